/*
 * Shows a blocking agreement dialog on first launch and forwards to the csj SplashActivity once
 * the user has agreed, either now or on an earlier launch. onCreate reads a boolean from the
 * private SharedPreferences file "rule". If the flag is false, showAgreeView builds the dialog,
 * turns the two 《》-bracketed titles in content into tappable links, and waits for a button.
 * Agreeing stores the flag and calls startGame; refusing closes the activity without the flag, so
 * the dialog returns next time.
 */
package com.renlelia.paohuzi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

public class SplashActivity extends Activity {
    private SplashActivity mcontext;
    private String title = "用户协议与隐私政策";
    /**
     * Only the two titles in 《》 near the end become links. Names in [ ] stay plain text, because
     * showAgreeView searches only for 《 and 》.
     */
    private String content = "欢迎使用本产品！我们将根据[用户协议]和[隐私权政策]以及[儿童隐私保护声明]，来帮您了解我们在收集、使用、存储和共享您个人信息的情况以及您享有的相关权利。\n" +
            "\n" +
            "1. 根据[常见类型移动互联网应用程序必要个人信息范围规定]，本产品属于网络游戏类，主要功能为网络游戏产品和服务，必要个人信息为注册用户移动电话号码。\n" +
            "\n" +
            "2. 为了针对不同设备和软件版本为您提供适配的游戏服务功能、保障您的账号与使用安全，我们可能调用您的基础设备权限但不默认开启，将在实现功能或服务时逐项询问您是否允许使用该权限，您有权拒绝或同意后随时取消授权，具体权限调用情况见[隐私权政策]；\n" +
            "\n" +
            "3. 我们会采用业界先进的安全措施保护您的信息安全；\n" +
            "\n" +
            "4. 您可以查询、更正、删除、撤回授权个人信息，我们也提供账户注销的渠道；\n" +
            "\n" +
            "5. 未经您同意，我们不会从第三方处获取、共享或向其提供您的信息；\n" +
            "\n" +
            "您可通过阅读完整的《用户协议》和《游戏隐私政策》来了解详细信息。";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mcontext = this;
        if (hasShowRule(mcontext)) {
            startGame();
        } else {
            showAgreeView();
        }
    }

    private void showAgreeView() {
        final Dialog dialog = new Dialog(mcontext, R.style.POLICY_DIALOG);
        // Neither a touch outside nor the back key closes the dialog, so the user can leave it
        // only through tv_ok or tv_cancel.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.rule_layout);
        dialog.show();

        TextView tv_ok = dialog.findViewById(R.id.tv_ok);
        TextView tv_cancel = dialog.findViewById(R.id.tv_cancel);
        TextView tv_text = dialog.findViewById(R.id.tv_text);


        // Span ends are exclusive, hence the + 1. If the first 《 is at index i and its 》 at j, the
        // first link covers i through j, both brackets included.
        int start1 = content.indexOf("《");
        int end1 = content.indexOf("》") + 1;
        // Searching from start1 + 1 skips the first 《 and finds the second title. It gives -1 when
        // there is none, which the check below handles.
        int start2 = content.indexOf("《", start1 + 1);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(content);

        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Uri uri = Uri.parse("https://downloads.game-studio.example/protocol/index.htm");
                Intent it = new Intent();
                it.setAction("android.intent.action.VIEW");
                it.setData(uri);
                startActivity(it);
            }
        }, start1, end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_text.setText(builder);

        //设置点击文字前景色
        builder.setSpan(new ForegroundColorSpan(mcontext.getResources().getColor(R.color.link)), start1, end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod makes the ClickableSpans react to taps; without it the titles would
        // only be colored.
        tv_text.setMovementMethod(LinkMovementMethod.getInstance());
        tv_text.setText(builder);

        // The second link ends after the last 》 in content. With this text, that is the bracket
        // closing the second title.
        if (start2 != -1) {
            //设置点击监听
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    Uri uri = Uri.parse("https://downloads.game-studio.example/privacy/ys.htm");
                    Intent it = new Intent();
                    it.setAction("android.intent.action.VIEW");
                    it.setData(uri);
                    startActivity(it);
                }
            }, start2, content.lastIndexOf("》") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_text.setText(builder);

            //设置点击文字前景色
            builder.setSpan(new ForegroundColorSpan(mcontext.getResources().getColor(R.color.link)), start2, content.lastIndexOf("》") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_text.setMovementMethod(LinkMovementMethod.getInstance());
            tv_text.setText(builder);
        }

        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // commit saves synchronously before startGame runs, so every later launch skips
                // the dialog.
                putShowRule(mcontext);
                startGame();
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Finishing without writing the flag leaves hasShowRule false, so the dialog
                // appears again on the next start.
                mcontext.finish();
            }
        });
    }

    private void startGame(){
        Intent intent = new Intent();
        intent.setClass(SplashActivity.this, com.renlelia.paohuzi.csj.SplashActivity.class);
        // Any data URI that launched this activity is passed on, so the next activity sees the
        // same data.
        Uri data = getIntent().getData();
        if (data != null){
            intent.setData(data);
        }
        startActivity(intent);
        finish();
    }

    private boolean hasShowRule(Context context) {
        SharedPreferences sp = context.getSharedPreferences("rule", Context.MODE_PRIVATE);
        // A missing key reads as false, which is how a first launch is detected. putShowRule
        // writes the same file and key.
        return sp.getBoolean("rule", false);
    }

    private void putShowRule(Context context) {
        SharedPreferences sp = context.getSharedPreferences("rule", Context.MODE_PRIVATE);
        sp.edit().putBoolean("rule", true).commit();
    }

}
