/*
 * Shows a full-screen splash ad before opening AppActivity. onCreate reads ad settings from
 * SharedPreferences and initializes the ad SDK through TTAdManagerHolder. On success it arms a
 * 3700 ms fallback message and requests the splash ad; on failure it moves on to the main screen
 * at once. The load listener mounts the ad view and a countdown skip button, and it reports ad
 * events through getAdJsonString and Helper.CallBackLua whenever callback is nonzero. Every exit
 * goes through goToMainActivity, which saves timing and then either starts AppActivity or, when
 * the intent carried "paramStr", only reports and finishes.
 */
package com.renlelia.paohuzi.csj;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.renlelia.paohuzi.ActivityCollector;
import com.renlelia.paohuzi.AppActivity;
import com.renlelia.paohuzi.Helper;
import com.renlelia.paohuzi.R;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity implements WeakHandler.IHandler {

    private static final String TAG = "SplashActivity";
    /**
     * The same 3700 ms is both the delay of the fallback MSG_GO_MAIN and the load timeout passed
     * to loadSplashAd.
     */
    private static final int AD_TIME_OUT = 3700;
    private static final int MSG_GO_MAIN = 1;
    /**
     * Its delayed MSG_GO_MAIN is the fallback exit. onSplashAdLoad and goToMainActivity both clear
     * it with removeCallbacksAndMessages(null).
     */
    private final WeakHandler mHandler = new WeakHandler(this);
    /**
     * Set by each load outcome (error, timeout, loaded), so the fallback in handleMsg does not
     * navigate a second time.
     */
    private boolean mHasLoaded;
    private FrameLayout mSplashContainer;
    private String mid = "0";
    /**
     * Set in onStop. When the activity resumes after being stopped, onResume skips the rest of the
     * splash and goes to the main screen.
     */
    private boolean mForceGoMain;
    private boolean mHasCompleted = false;

    private Timer timer;
    private TTAdNative mTTAdNative;
    private long endTime;
    private long startTime;
    private int isShow=1;
    private int interval=5;
    private String codeId=AdConstants.CODE_ID_SPASH;
    private int deepLinkType=1;
    /**
     * Becomes 1 only when the ad's own countdown runs out; goToMainActivity saves it under
     * "isFinished".
     */
    private int isFinished=0;
    private int isForbidBackKey=0;
    /**
     * True when the launch intent has a non-empty "paramStr" extra. In that case goToMainActivity
     * calls Helper.reportSplash and finishes instead of starting AppActivity.
     */
    private boolean isOnlyFinish=false;

    /**
     * Message codes that TTAdManagerHolder delivers to the init handler created in onCreate.
     */
    static final int SDK_INIT_SUCC = 1;
    static final int SDK_INIT_FAIL = 2;
    private static final int TIME_INTERVAL= 5;


    private   int width=1920;
    private   int height=1080;
    /**
     * 0 means no report. One-shot events reset it to 0 after reporting, so every later guarded
     * report stays silent.
     */
    private   int callback=0;
    private   String rewardType="1";
    private   int rewardAmount=0; //奖励的数量
    private   String  rewardName="";//奖励的名称
    private   String  extraString="";//传给csj的字段


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "---onCreate---");
        super.onCreate(savedInstanceState);
        // When the intent only brought an existing task to the front, finishing here avoids
        // showing the splash and starting AppActivity a second time.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        ActivityCollector.addActivity(this);
        setContentView(R.layout.activity_splash);
        mSplashContainer=findViewById(R.id.splash_container);
        //隐藏状态栏
        Window  window= getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null&&!TextUtils.isEmpty(bundle.getString("paramStr") )) {
            Log.d(TAG,"-----关闭-----");
            isOnlyFinish=true;

        }



        // initData must run before the SDK init so that codeId, deepLinkType and mid are set when
        // loadSplashAd builds the AdSlot.
        initData();

        Log.d(TAG,"endTime:"+endTime);
        Log.d(TAG,"isShow:"+isShow);
        Log.d(TAG,"interval:"+interval);

        TTAdManagerHolder.init( this, AdConstants.APP_ID, new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case SDK_INIT_SUCC: {
                        mTTAdNative = TTAdManagerHolder.get().createAdNative(SplashActivity.this);
                        // The fallback is posted before the request, so a load that never calls
                        // back still leaves the screen after 3700 ms.
                        mHandler.sendEmptyMessageDelayed(MSG_GO_MAIN, AD_TIME_OUT);
                        loadSplashAd();
                        break;
                    }
                    case SDK_INIT_FAIL: {
                        // Init failure skips the ad through an immediate MSG_GO_MAIN. mHasLoaded
                        // is still false at that point, so handleMsg navigates.
                        mHandler.sendEmptyMessageDelayed(MSG_GO_MAIN, 0);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Each setting falls back to its field default when its key is absent. For example, an empty
     * file gives codeId = CODE_ID_SPASH, deepLinkType 1 (deep links allowed), isForbidBackKey 0
     * and mid "0".
     */
    private void initData() {
        //获取数据
        SharedPreferences  share= this.getSharedPreferences(AdConstants.SHARE_AD, MODE_PRIVATE);
        endTime=share.getLong("endTime",0);
        isShow=share.getInt("isShow",1);
        interval=share.getInt("interval",5);
        codeId=share.getString("codeId",AdConstants.CODE_ID_SPASH);
        deepLinkType=share.getInt("deepLinkType",1);
        isForbidBackKey=share.getInt("isForbidBackKey",0);
        mid=share.getString("mid","0");
    }
    @Override
    protected void onResume() {
        // mForceGoMain is only true after onStop has run, so the first resume lets the splash
        // proceed normally.
        if (mForceGoMain) {
            mHandler.removeCallbacksAndMessages(null);
            goToMainActivity();
        }
        super.onResume();
    }
    @Override
    protected void onStop() {
        super.onStop();
        mForceGoMain = true;
    }
    /**
     * 加载开屏广告
     */
    private void loadSplashAd() {
        // A stored deepLinkType of 1 enables deep links; any other value disables them.
        boolean isSupportDpLink=deepLinkType==1;

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int mWidth = dm.widthPixels;
        int mHeight = dm.heightPixels;

        // Requests images at the full screen pixel size, for example 1080x2340 on a portrait
        // phone, and passes mid as the user id.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(isSupportDpLink)
                .setImageAcceptedSize(mWidth, mHeight)
                .setUserID(mid)
                .setMediaExtra(extraString) //用户透传ID
                .setOrientation(TTAdConstant.VERTICAL)//期望视频的播放方向
                .build();
        //请求广告，对请求回调的广告作渲染处理
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d(TAG,"onError:"+message);
                mHasLoaded = true;
                if(callback != 0){
                    // Here the SDK's own error code, not SPLASH_CODE_ERROR, goes into the JSON
                    // "code" field.
                    Helper.CallBackLua(getAdJsonString(AdConstants.SPLASH_LOAD_ERROR,code,rewardType), callback, true);
                    callback=0;
                }
                goToMainActivity();
            }

            @Override
            public void onTimeout() {
                mHasLoaded = true;
                Log.d(TAG, "开屏广告加载超时");
                if(callback != 0){
                    Helper.CallBackLua(getAdJsonString(AdConstants.SPLASH_TIMEOUT,AdConstants.SPLASH_CODE_ERROR,rewardType), callback, true);
                    callback=0;
                }
                goToMainActivity();

            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                Log.d(TAG, "开屏广告请求成功");
                mHasLoaded = true;

                // With the fallback removed, only the ad callbacks, the skip button or onResume
                // can leave the screen from here on.
                mHandler.removeCallbacksAndMessages(null);
                if (ad == null) {
                    goToMainActivity();
                    return;
                }
                //获取SplashView
                final View view = ad.getSplashView();
                if (view != null) {
                    mSplashContainer.removeAllViews();
                    //把SplashView 添加到ViewGroup中
                    mSplashContainer.addView(view);

                    DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);
                    int mWidth = dm.widthPixels;
                    int mHeight = dm.heightPixels;
                    // The skip button is a fifth of the screen wide and a sixth tall, pinned to
                    // the top-right corner. On a 1080x2340 screen that is 216x390 px.
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mWidth/5, mHeight/6);
                    params.gravity= Gravity.RIGHT;
                    //初始化5秒按钮
                    Button myButton = new Button(SplashActivity.this.getApplicationContext());
                    myButton.setText("跳过(5s)");
                    myButton.setTextSize(26);
                    myButton.setTextColor(Color.WHITE);
                    // Hidden at first. The countdown handler shows it once fewer than 5 seconds
                    // remain, which is from the second tick on.
                    myButton.setVisibility(View.INVISIBLE);
                    myButton.getPaint().setFakeBoldText(true);
                    myButton.setBackgroundResource(R.drawable.btn_skip);

                    mSplashContainer.addView(myButton,params );
                    // Timer ticks arrive here as messages instead of touching the button from the
                    // Timer thread.
                    final Handler handler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            // Ticks carry 5, 4, 3, 2, 1 and then 0. At 0 the label drops the
                            // seconds and the timer stops, but the screen stays until the button
                            // or an ad callback leaves it.
                            if (msg.what > 0) {
                                myButton.setText("跳过(" + msg.what + "s)");
                                if(msg.what<5){
                                    myButton.setVisibility(View.VISIBLE);
                                }
                            } else {
                                myButton.setText("跳过");
                                timer.cancel();
                            }
                        }
                    };

                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        // countdown-- sends the current value and then decrements. The first tick
                        // is sent at once (delay 0) and shows 5, and another follows every 1000
                        // ms.
                        int countdown = TIME_INTERVAL; // 倒计时时间
                        @Override
                        public void run() {
                            Message msg = new Message();
                            msg.what = countdown--;
                            handler.sendMessage(msg);
                        }
                    }, 0, 1000);

                    // Leaving through this button sends no callback report, unlike the ad's own
                    // onAdSkip.
                    myButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            //点击跳过
                            goToMainActivity();

                        }
                    });
                    // SPLASH_SHOW is reported as soon as the view is mounted, and callback is
                    // cleared afterwards. As a result, onAdShow's own report is skipped.
                    if(callback != 0){
                        Helper.CallBackLua(getAdJsonString(AdConstants.SPLASH_SHOW,AdConstants.SPLASH_CODE_OK,rewardType), callback, false);
                        callback=0;
                    }
                    //设置SplashView的交互监听器
                    ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, int type) {
                            if(callback != 0){
                                Helper.CallBackLua(getAdJsonString(AdConstants.SPLASH_CLICK,AdConstants.SPLASH_CODE_OK,rewardType), callback, false);
                            }
                        }

                        @Override
                        public void onAdShow(View view, int type) {
                            Log.d(TAG,"开始展示---onAdShow");
                            // startTime is set only here. goToMainActivity saves timing only when
                            // startTime is positive, so exits before the ad shows write nothing.
                            startTime=System.currentTimeMillis();
                            if(callback != 0){
                                Helper.CallBackLua(getAdJsonString(AdConstants.SPLASH_SHOW,AdConstants.SPLASH_CODE_OK,rewardType), callback, false);
                            }
                        }

                        @Override
                        public void onAdSkip() {
                            Log.d(TAG,"点击跳过----onAdSkip");
                            endTime=System.currentTimeMillis();
                            if(callback != 0){
                                Helper.CallBackLua(getAdJsonString(AdConstants.SPLASH_STATE_SKIP,AdConstants.SPLASH_CODE_OK,rewardType), callback, true);
                                callback=0;
                            }
                            goToMainActivity();
                        }

                        @Override
                        public void onAdTimeOver() {
                            Log.d(TAG,"onAdTimeOver-开屏广告倒计时结束");
                            isFinished=1;
                            if(callback != 0){
                                Helper.CallBackLua(getAdJsonString(AdConstants.SPLASH_STATE_OVER,AdConstants.SPLASH_CODE_OK,rewardType), callback, true);
                                callback=0;
                                mHasCompleted = true;
                            }
                            goToMainActivity();


                        }
                    });
                    // Download listeners are attached only to ads whose interaction type is an app
                    // download.
                    if (ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                        ad.setDownloadListener(new TTAppDownloadListener() {

                            boolean hasShow = false;

                            @Override
                            public void onIdle() {
                            }

                            @Override
                            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                                if (!hasShow) {
                                    hasShow = true;
                                }
                            }

                            @Override
                            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                            }

                            @Override
                            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

                                // The download reports leave callback set, so later download
                                // stages can still report.
                                if(callback != 0){
                                    Helper.CallBackLua(getAdJsonString(AdConstants.SPLASH_STATE_DOWN_FAILED,AdConstants.SPLASH_CODE_ERROR,rewardType), callback, false);
                                }

                            }

                            @Override
                            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                                if(callback != 0){
                                    Helper.CallBackLua(getAdJsonString(AdConstants.SPLASH_STATE_DOWN_FINISHED,AdConstants.SPLASH_CODE_OK,rewardType), callback, false);
                                }
                            }

                            @Override
                            public void onInstalled(String fileName, String appName) {
                                if(callback != 0){
                                    Helper.CallBackLua(getAdJsonString(AdConstants.SPLASH_STATE_DOWN_INSTALLED,AdConstants.SPLASH_CODE_OK,rewardType), callback, false);
                                }
                            }
                        });
                    }
                } else {

                    if(callback != 0){
                        Helper.CallBackLua(getAdJsonString(AdConstants.SPLASH_LOAD_ERROR,AdConstants.SPLASH_CODE_ERROR,rewardType), callback, true);
                        callback=0;
                    }
                    goToMainActivity();
                }
            }
        }, AD_TIME_OUT);
    }

    /**
     * Records endTime and cancels the fallback. It then stores startTime, endTime and isFinished
     * only if the ad was shown, and finally leaves the screen.
     */
    private void goToMainActivity() {
        endTime = System.currentTimeMillis();
        mHandler.removeCallbacksAndMessages(null);
        if(startTime >0){

            SharedPreferences sp =getSharedPreferences(AdConstants.SHARE_AD, MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();

            editor.putLong("startTime",startTime);
            editor.putLong("endTime",endTime);
            editor.putInt("isFinished", isFinished);

            // commit() writes synchronously, so the values are stored before the activity
            // finishes.
            editor.commit();
            Log.d(TAG,"save:"+isFinished);
        }



        if(!isOnlyFinish){
            try {
                Log.d(TAG,"---关闭已有的AppActivity--");
                Intent intent = new Intent(SplashActivity.this, AppActivity.class);
                // Passes the launch intent's data URI on to AppActivity, so any link data the
                // splash was started with reaches the main screen.
                Uri uri = getIntent().getData();
                if (uri != null) {
                    intent.setData(uri);
                }
                startActivity(intent);
            }catch (Exception ex){

            }

            this.finish();
        }else{
            Helper.reportSplash();
            this.finish();
        }

    }



    private void showToast(String msg) {
        TToast.show(this, msg);
    }




    /**
     * Target of MSG_GO_MAIN. It navigates only if no load outcome has arrived yet: for example,
     * after 3700 ms with no SDK response, or right after SDK init failed.
     */
    @Override
    public void handleMsg(Message msg) {
        //超时后仍未加载到广告，直接进入主页面
        if (msg.what == MSG_GO_MAIN) {
            if (!mHasLoaded) {
                goToMainActivity();
            }
        }
    }



    /**
     * Builds, for example, {"state":51,"code":0,"rewardType":"1","codeId":...,"appId":...}. codeId
     * is always the constant CODE_ID_SPASH, not the value loaded from preferences. A JSONException
     * is only logged, and whatever was put so far is returned.
     */
    public String getAdJsonString(int state,int code,String reward){
        JSONObject jsonobj = new JSONObject();
        try {
            jsonobj.put ("state", state);
            jsonobj.put("code", code);
            jsonobj.put("rewardType",reward);
            jsonobj.put("codeId", AdConstants.CODE_ID_SPASH);
            jsonobj.put("appId", AdConstants.APP_ID);

        }catch (JSONException e){
            Log.d(TAG,"jsonobjErro:"+ e.toString());
        }

        return jsonobj.toString();
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is swallowed only when the stored isForbidBackKey is 1. Otherwise, and for every
        // other key, the default dispatch runs.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

            if(isForbidBackKey==1){
                return true;
            }else{
                return super.dispatchKeyEvent(event);
            }

        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        // Cancels the countdown so its Timer thread stops sending ticks after the activity is
        // gone. timer is null when no ad view was mounted.
        super.onDestroy();
        ActivityCollector.removeActivity(this);
        if(timer != null){
            timer.cancel();
        }

    }
}
