/*
 * Runs one Alipay payment as a short-lived FragmentActivity. onCreate reads the "payInfo" and
 * "callback" intent extras, calls payV2 on a worker thread and posts the result map to mHandler as
 * an SDK_PAY_FLAG message. The handler reports the PayResult status to Helper.CallBackLua and then
 * finishes the activity, so the activity lives for a single payment.
 */
package com.renlelia.paohuzi.ali;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.renlelia.paohuzi.Helper;

import java.util.Map;

public class MyAliPay extends FragmentActivity {
    private static final int SDK_PAY_FLAG = 1;
    private int callback = 0;

    /**
     * Clears callback after reporting, so a second SDK_PAY_FLAG message cannot notify the caller
     * twice. finish() runs for every message code, including unknown ones.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SDK_PAY_FLAG: {
                @SuppressWarnings("unchecked")
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                payResult.getResult();
                String resultStatus = payResult.getResultStatus();
                if (callback != 0) {
                    Helper.CallBackLua(resultStatus, callback, false);
                    callback = 0;
                }
                break;
            }
            default:
                break;
            }
            MyAliPay.this.finish();
        };
    };

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        final String payInfo = (String) this.getIntent().getSerializableExtra("payInfo");
        Log.e("payInfo-=-=>",payInfo);
        // A missing "callback" extra yields 0, which turns off the report in mHandler.
        callback = this.getIntent().getIntExtra("callback", 0);
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(MyAliPay.this);
                Map<String, String> result = alipay.payV2(payInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // payV2 blocks, so it runs on its own thread
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


}
