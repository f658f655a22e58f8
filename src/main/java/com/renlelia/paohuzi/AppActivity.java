/*
 * Hosts the Cocos2d-x game and links Lua calls to Android services. These cover WeChat login,
 * sharing, payment and mini-program launch; RongIM chat rooms and voice messages; AMap location;
 * reward video ads from two ad SDKs; runtime permissions; and clipboard, battery and Wi-Fi
 * readings. Static entry points reach the activity through the static instance, which onCreate
 * sets, so onCreate must run before they are called. Main-thread work goes through onSend as a
 * Bundle whose "what" key picks a case in mHandler. Results return to Lua through
 * Helper.CallBackLua with integer handles, or through global Lua functions run on the GL thread.
 */
package com.renlelia.paohuzi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bianfeng.splitscreenlib.YmnH5GameSdk;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.renlelia.paohuzi.ali.MyAliPay;
import com.renlelia.paohuzi.csj.AdConstants;
import com.renlelia.paohuzi.csj.TTAdManagerHolder;
import com.renlelia.paohuzi.utils.MyOrientoinListener;
import com.renlelia.paohuzi.wxapi.Constants;
import com.renlelia.paohuzi.wxapi.MD5;
import com.renlelia.paohuzi.wxapi.Util;
import com.braletor.ad.YTAdParam;
import com.braletor.ad.YTAdSdk;
import com.braletor.ad.YTRewardVideoAd;
import com.braletor.ad.YTRewardVideoListener;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.ymnsdk.replugin.RepluginSdkJavaBridging;
import com.ymnsdk.replugin.listener.RepluginListener;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.VoiceMessage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

@SuppressLint("NewApi")
public class AppActivity extends Cocos2dxActivity implements ActivityCompat.OnRequestPermissionsResultCallback{
    /**
     * Used both as a Handler message code and as the "what" value that
     * processRequestPermissionInHandler puts into its bundle. Its value sits apart from the other
     * message codes (10 to 20 and 11112 to 11115), so the switch in mHandler can tell them apart.
     */
    private static final int REQUST_PERMISSION = 11111;
    private static final String TAG = "xwdebug";
    public static AppActivity     instance = null;
    public static final String AgreeName = "tmp_agree_qspaohuzi.txt";
    /**
     * Holds the absolute Wi-Fi RSSI written by wifiIntentReceiver, so a smaller number means a
     * stronger signal (for example -55 dBm is stored as 55). It stays 100 until the first Wi-Fi
     * state broadcast arrives while the activity is resumed.
     */
    private static int currwifiLevel = 100;

    //微信登陆
    private String image_url;//分享图片路径
    private String m_provide;//
    private String share_des;//描述

    /**
     * Time in whole epoch seconds when startClubRecord began recording. stopClubRecord subtracts
     * it from the current second to get the voice message duration, so a recording started at
     * second 1000 and stopped at 1007 is sent as 7.
     */
    private int nClubStartTime = 0;
    private MediaRecorder myAudioRecorder = null;
    private MediaPlayer mMediaPlayer = null;
    /**
     * Set by onResume and onPause. playClubAudio checks it and refuses to start playback while the
     * activity is in the background.
     */
    public boolean isPause = false;
    /**
     * mAudioFile is the temporary .amr file created by startClubRecord, and outputFile is its
     * absolute path. stopClubRecord copies from outputFile, so it has nothing to send until a
     * recording has been started at least once.
     */
    private File mAudioFile = null;
    private String mPlayFileName = "";
    private String outputFile = null;

    /**
     * Battery percentage computed by mIntentReceiver from the level and scale extras. It stays 100
     * until a battery broadcast is received while resumed, and getPhonePower reports it as is.
     */
    private static int currBatteryLevel = 100;
 	public static boolean IsclientInitSuccess = false;

    public BaiduLBS baiduLBs;
    public static String myLoction = "";
    public static boolean isLocationOk = true;
    /**
     * Set to true in onCreate once this instance is the live one.
     */
    public static boolean isEngineStart;
    /**
     * Delay in milliseconds. onCreate raises it to 10000 on the first launch after install; every
     * later launch keeps the 3000 default because the stored flag is already set.
     */
    public static int TK_DELAY_TIME = 3000;

    private static Dialog mProgressDialog;
    /**
     * The last toast shown by toastMessage. Keeping it lets the next message cancel it, so rapid
     * messages replace each other instead of queueing.
     */
    private static Toast mToast;
    public static Tencent mTencent;
    private static final String APP_ID = "YOUR_QQ_APP_ID";
    /**
     * Filled in onCreate. clipSetString and clipGetString both go through it, so they can only be
     * used after onCreate has run.
     */
    private static ClipboardManager myClipboard;
    private static ClipData myClip;
    /**
     * Static so that closeSplash can dismiss the dialog from a static context. It also lets
     * showSplash skip creating a second dialog while one is still up.
     */
    public static Dialog splash = null;
    /**
     * Static guard that makes pluginInit do its setup once per process, even if the activity is
     * recreated.
     */
    private static boolean isPluginInit = false;
    /**
     * Values of Message.what, also passed as the "what" entry of onSend bundles. Only codes that
     * have a case in mHandler's switch lead to any action; the rest fall to the default branch.
     */
    private static final int WCHAT_LOGIN = 10;
    static final int WCHAT_PAY = 11;
    private static final int WCHAT_SHARE = 12;
    static final int RC_INIT = 13;
    static final int RC_ENTER_ROOM = 14;
    static final int RC_QUITE_ROOM = 15;
    static final int START_RECORD = 16;
    static final int CANCEL_RECORD = 17;
    static final int STOP_RECORD = 18;
    static final int PLAY_RECORD = 19;
    static final int UPDATE_ON = 20;
    /**
     * Message codes for the Helper TalkingData calls handled in mHandler. Their bundles carry
     * "userid", and for TK_PAY also "orderid", "payType", "currencyType" and an int "amount".
     */
    public static final int TK_REGISTER  	= 11114;
    public static final int TK_PAY    		= 11115;
    /**
     * Becomes true when RongIMClient.connect reports success in connectRongYun. Nothing in this
     * class sets it back to false.
     */
    public static boolean RCOK = false;
    /**
     * Lua callback handle shared by the WeChat pay, login, share and mini-program flows and by the
     * RongIM callbacks. Each onSend or WeChat call overwrites it, so only the latest request's
     * handle is answered. rongYunCallBack releases it after a single use.
     */
    private int tencentCallback;
    //高德的交互
    public AMapLocationClient locationClient = null;

    public AMapLocationClientOption locationOption = null;

    public int splashCallBack = 0;

    /**
     * GAODE_IMPL and INIT_TALKINGDATA are mHandler message codes that forward to Helper on the UI
     * thread.
     */
    static final int GAODE_IMPL = 11112;
    public static final int INIT_TALKINGDATA = 11113;
    /**
     * Limits the "downloading" log to once per download. onIdle resets it so the next download
     * logs again.
     */
    private boolean mHasShowDownloadActive = false;
    public TTAdNative mTTAdNative;
    /**
     * Lua handle for the current ad SDK reward-video request. Terminal events (load error, missing
     * ad client, close) set it to 0, so later events from the same ad send nothing.
     */
    public int adRewardCallback = 0;
    /**
     * The ad returned by onRewardVideoAdLoad. showReward clears it right after showing, so the
     * same loaded ad is never shown twice.
     */
    private TTRewardVideoAd mttRewardVideoAd;
    /**
     * Taken from the most recent showRewardAd or showQSRewardAd parameters and echoed in every ad
     * JSON. Both ad flows share it, so starting one flow changes the value the other one reports.
     */
    String rewardType = "1";
    private static final String TAG_QIANSHOU_AD = "qianshou_ad";
    /**
     * Created once in onCreate and reused for every showQSRewardAd request.
     */
    private YTRewardVideoAd mYTRewardVideoAd;
    private long startTime = 0;
    private long endTime = 0;
    private int isFinished = 0;
    /**
     * Lua handle for the second ad SDK's reward-video flow. Unlike adRewardCallback, no event in
     * that flow resets it.
     */
    public int qsRewardCallback = 0;

    /**
     * 微信支付service
     */
    private IWXAPI api;
    /**
     * Order fields for the current WeChat payment: "notify_url", "orderid" and "price". doWChatPay
     * stores it, and genProductArgs reads it later on the AsyncTask's background thread.
     */
    private Bundle payBundle;
    /**
     * Route or room info taken from the launch intent or deep link. getWebqueryString hands it to
     * Lua once and then clears it.
     */
    public static String webqueryString = "";//////存放路由信息
    private IntentFilter mIntentFilter;
    private IntentFilter wifiIntentFilter;
    /**
     * Describes how the user clicked the ad: 0 is set at the start of each ad request, and 1 or 2
     * come from clickDownload depending on isEffective. Every later getAdJsonString call includes
     * this value as "clickType".
     */
    private int adClickType = 0;

    /**
     * Created on the thread that builds the activity, which is the main thread, so every case
     * below runs on the UI thread. onSend posts to it from a worker thread, and each case reads
     * its arguments from the message bundle under fixed keys such as "jsonParams", "fileName" or
     * "url".
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WCHAT_PAY:
                    doWChatPay(msg.getData());
                    break;
                case RC_INIT:
                    connectRongYun(msg.getData().getString("jsonParams"));
                    break;
                case RC_ENTER_ROOM:
                    joinChatRoom(msg.getData().getString("jsonParams"));
                    break;
                case RC_QUITE_ROOM:
                    quitChatRoom(msg.getData().getString("jsonParams"));
                    break;
                case START_RECORD: {
                    // The RECORD_AUDIO permission is checked before MediaRecorder is touched.
                    // Without it the user only sees a toast; no Lua callback is fired.
                    boolean hasPermission = isUserHasPermission("android.permission.RECORD_AUDIO");
                    Log.i("xwdebug", "startClubRecord hasP " + hasPermission);
                    if (hasPermission) {
                        startClubRecord();
                    } else {
                        Toast.makeText(AppActivity.this, "请打开录音权限", Toast.LENGTH_LONG).show();
                    }
                    break;
                }
                case CANCEL_RECORD:
                    // Cancel and stop do nothing at all when the permission is missing, so a
                    // recording can only exist if the permission was present at start.
                    if (isUserHasPermission("android.permission.RECORD_AUDIO")) {
                        cancelClubRecord();
                    }
                    break;
                case STOP_RECORD:
                    if (isUserHasPermission("android.permission.RECORD_AUDIO")) {
                        stopClubRecord(msg.getData().getString("jsonParams"));
                    }
                    break;
                case PLAY_RECORD:
                    playClubAudio(msg.getData().getString("fileName"));
                    break;
                case UPDATE_ON: {
                    Log.i("qsphztest", "Permission.Group.STORAGE1");
                    // The whole storage group is required because createHidePath and the update
                    // download both write to external storage. The hidden folder is created before
                    // the download starts.
                    if (isUserHasPermissions(Permission.Group.STORAGE)) {
                        createHidePath();
                        loadAPK(msg.getData().getString("url"), msg.getData().getString("fileName"),
                                msg.getData().getString("path"));
                    } else {
                        Toast.makeText(AppActivity.this, "请打开SD权限", Toast.LENGTH_LONG).show();
                    }
                    break;
                }
                case REQUST_PERMISSION: {
                    // The code is the listenerMap key chosen by _RequestPermission. Android
                    // returns it unchanged to onRequestPermissionsResult, which uses it to find
                    // the waiting listener.
                    String[] permissions = msg.getData().getStringArray("array");
                    int code = msg.getData().getInt("code");
                    ActivityCompat.requestPermissions(AppActivity.instance, permissions, code);
                    break;
                }
                case GAODE_IMPL:
                    Helper.callGaodeImpl(msg.getData().getInt("callback"));
                    break;
                case INIT_TALKINGDATA:
                    Helper.DoInitTalkingDataImpl();
                    break;
                case TK_REGISTER:
                    Helper.DoTKDataRegisterImpl(msg.getData().getString("userid"));
                    break;
                case TK_PAY: {
                    String userId = msg.getData().getString("userid");
                    String orderId = msg.getData().getString("orderid");
                    String payType = msg.getData().getString("payType");
                    String currencyType = msg.getData().getString("currencyType");
                    // The amount is read as an int while the other fields are strings, so the
                    // sender must put it with putInt or it reads as 0.
                    Helper.DoTKDataOnPayImpl(userId, orderId, msg.getData().getInt("amount"), currencyType, payType);
                    break;
                }
                default:
                    break;
            }
        }
    };

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When a launch only brings an existing task to the front, this new instance finishes at
        // once. That happens before instance is set or any SDK starts, so the running instance
        // stays the only live one.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        ActivityCollector.addActivity(this);
        myOrientoinListener = new MyOrientoinListener(this);
        Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        myOrientoinListener.enable();
        ///////////
        isEngineStart = true;
        // Set before the SDK setup below, because the static helpers and many callbacks reach the
        // activity through instance and Helper.mContext.
        AppActivity.instance = this;
        Helper.mContext = instance;
        //读取tk数据发送的配置信息：首次运行时把发送延迟改为10秒
        SharedPreferences qssharepref = instance.getApplicationContext().getSharedPreferences("tk_delay", Context.MODE_PRIVATE);
        // A missing key reads as 0, so only the first launch writes 1 and switches TK_DELAY_TIME
        // to 10000 ms. The static value is changed only for that process.
        int tkdelaysec = qssharepref.getInt("tk_delay_sec",0);
        Log.i("xwdebug", "talkingdata tk_delay_sec = " + tkdelaysec);
        if(tkdelaysec == 0){
            SharedPreferences.Editor qseditor = qssharepref.edit();
            qseditor.putInt("tk_delay_sec", 1);
            TK_DELAY_TIME = 10000;
            qseditor.commit();
        }
        ////////////让游戏界面不锁屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // On API 28 and later, content is laid out into the display cutout along the short edges,
        // so the game fills notched screens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        //使游戏界面全屏 隐藏导航栏
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                AppActivity.hideBottomUI(getWindow().getDecorView());
            }
        });

        AppActivity.hideBottomUI(getWindow().getDecorView());
        showSplash();
        /////
        String newBackInfo = getIntent().getStringExtra("backinfo");
        if(!TextUtils.isEmpty(newBackInfo)){
            Log.e("backInfo",newBackInfo);
            webqueryString = newBackInfo;
            getIntent().removeExtra("backinfo");
        }
        //解析启动链接中的房间信息
        Uri data = this.getIntent().getData();
        if(data != null){
            String host = data.getHost();
            String path  = data.getPath();
            String mScheme = data.getScheme();
            // The link is used only when the host ends with the package name and the scheme ends
            // with "qianshoupaohuzi". Links that do not match leave webqueryString as it was.
            if(!TextUtils.isEmpty(host) && host.endsWith("com.renlelia.paohuzi") && !TextUtils.isEmpty(mScheme) && mScheme.endsWith("qianshoupaohuzi")){
                String query = data.getQuery();
                Log.d(TAG, "mRoomId--query" + query);
                Log.d(TAG, "path:" + path);
                // A path ending in "joinRoom" passes the raw query through unchanged. Any other
                // path builds the string from parameters, and only when type is "1". For example
                // ?type=1&roomid=123&clubID=9 gives "roomid=123&clubID=9", while a missing clubID
                // gives just "roomid=123".
                if(TextUtils.isEmpty(path) || !path.endsWith("joinRoom")){
                    String roomIdStr = data.getQueryParameter("roomid");
                    String clubIdStr = data.getQueryParameter("clubID");
                    String type = data.getQueryParameter("type");
                    Log.d(TAG, "roomIdStr:"+roomIdStr);
                    Log.d(TAG, "clubIdStr:"+clubIdStr);
                    Log.d(TAG, "type:"+type);
                    if(!TextUtils.isEmpty(type)) {
                        if(type.equals("1")) {
                            webqueryString = "roomid=" + roomIdStr;
                            if(!TextUtils.isEmpty(clubIdStr))
                                webqueryString += "&clubID="+clubIdStr;
                            Log.d(TAG, "webqueryString1:"+webqueryString);
                        }
                        Log.d(TAG, "webqueryString2:"+webqueryString);
                    }
                } else {
                    webqueryString =query;
                }
            }
        }
        // The filters are built here, but the receivers are registered in onResume and
        // unregistered in onPause. Battery and Wi-Fi readings therefore update only while the game
        // is in the foreground.
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);

        wifiIntentFilter = new IntentFilter();
        wifiIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        YmnH5GameSdk.getInstance().onCreate(this);
        YTAdSdk.init(getApplicationContext(), false);
        //调用千手广告
        mYTRewardVideoAd = new YTRewardVideoAd();
        RepluginSdkJavaBridging.onCreate(this);
        // Packs the plugin SDK's code and message into {"code":..,"msg":..} and calls the global
        // Lua function RepluginSDKCallBack on the GL thread, where this class makes all its Lua
        // bridge calls.
        RepluginSdkJavaBridging.addRePluginLister(new RepluginListener() {
            @Override
            public void sendRepluginCodeAndMsg(final int code, final String msg) {
                final JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("code", code);
                    jsonObject.put("msg", msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("RepluginSDKCallBack", jsonObject.toString());
                    }
                });
            }
        });
        //只在主进程和推送进程中初始化融云
        if(instance.getApplicationInfo().packageName.equals(GameApp.getCurProcessName(instance.getApplicationContext())) ||
                "io.rong.push".equals(GameApp.getCurProcessName(instance.getApplicationContext()))){
            Log.d("test",instance.getApplicationContext().toString());
            RongIMClient.init(instance.getApplication(), "YOUR_RONGCLOUD_APP_KEY");
            Log.i("qsphztest", "RongIMClient.init");
        }
        /**
         *bugly 初始化
         */
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        CrashReport.setAppChannel(this, String.valueOf(Helper.getChannelID()));
        CrashReport.setAppVersion(this, Helper.getAppVersion());
        CrashReport.setAppPackage(this, "com.renlelia.paohuzi");
    }

    /**
     * 创建隐藏文件夹
     */
    public void createHidePath(){
        // The package name is Base64-encoded with NO_WRAP so the folder name has no line break.
        // The leading dot keeps the folder hidden. Nothing happens if the folder already exists,
        // and the result of mkdirs is not checked.
        String encodePackageName = android.util.Base64.encodeToString(getPackageName().getBytes(), android.util.Base64.NO_WRAP);
        //外部存储根目录下以点开头的隐藏目录
        String noMediaPath=Environment.getExternalStorageDirectory()+"/."+ encodePackageName +"/";
        File noMedia=new File(noMediaPath);
        if (!noMedia.exists()){
            noMedia.mkdirs();
        }
    }

    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        setIntent(intent);
        String newBackInfo = getIntent().getStringExtra("backinfo");
        if(!TextUtils.isEmpty(newBackInfo)){
            webqueryString = newBackInfo;
            getIntent().removeExtra("backinfo");
        }
        Uri data = this.getIntent().getData();
        if(data != null){
            String host = data.getHost();
            String path  = data.getPath();
            String mScheme = data.getScheme();
            if(!TextUtils.isEmpty(host) && host.endsWith("com.renlelia.paohuzi") && !TextUtils.isEmpty(mScheme) && mScheme.endsWith("qianshoupaohuzi")){
                if(!TextUtils.isEmpty(path) && path.endsWith("joinRoom")){
                    String query = data.getQuery();
                    Log.d(TAG, "mRoomId--query" + query);
                    webqueryString =query;
                }else {
                    String roomIdStr = data.getQueryParameter("roomid");
                    String clubIdStr = data.getQueryParameter("clubID");
                    String type = data.getQueryParameter("type");
                    if ("1".equals(type)) {
                        webqueryString = "roomid=" + roomIdStr;
                        if(!TextUtils.isEmpty(clubIdStr))
                            webqueryString += "&clubID="+clubIdStr;
                        Log.d(TAG, "webqueryString1:"+webqueryString);
                    }
                    Log.d(TAG, "webqueryString2:"+webqueryString);
                }
            }
        }
        RepluginSdkJavaBridging.onNewIntent(intent);
    }
    //region 微信操作
    public void regToWx() {
        Log.i("qsphztest", "regToWx");
        // The third argument turns on signature checking for this IWXAPI. installWchat creates one
        // without it when api is still null.
        api = WXAPIFactory.createWXAPI(this, Constants.APP_ID, true);
        api.registerApp(Constants.APP_ID);
    }
    public static void loadAPK(String url,String fileName,String path)
    {
        Log.i("download", "1111 url=" + url + "\nfileName=" + fileName + "\npath=" + path);
        // Static wrapper that hands the work to UpdateManger through the live instance, so it
        // needs onCreate to have run.
        new UpdateManger(AppActivity.instance).checkUpdateInfo(url, fileName,path);
    }

    /**
     * Requires api to have been created by regToWx or installWchat. If WeChat is missing, Lua gets
     * {"errCode":1234} on tencentCallback and nothing else happens. Otherwise the bundle is stored
     * for GetPrepayIdTask, which reads it on a background thread.
     */
    private void doWChatPay(Bundle bundle) {
        if (!api.isWXAppInstalled()) {
            try {
                JSONObject wxData = new JSONObject();
                wxData.put("errCode", 1234);
                Helper.CallBackLua(wxData.toString(), tencentCallback, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }
        payBundle = bundle;
        new GetPrepayIdTask().execute();
    }

    /**
     * Composites every pixel over white and returns a new opaque ARGB_8888 bitmap of the same
     * size; null input gives null. Pixels are read row by row into pix, so position equals i *
     * width + j.
     */
    public static Bitmap changeColor(Bitmap oldBitmap){
        if(oldBitmap == null){
            return null;
        }
        int width = oldBitmap.getWidth();
        int height = oldBitmap.getHeight();

        int[] pix = new int[width * height];
        int position = 0;
        for(int i = 0;i < height;i++){
            for(int j = 0;j < width;j++){
                int color = oldBitmap.getPixel(j, i);
                color = getMixtureWhite(color);
                pix[position++] = color;
            }
        }
        return Bitmap.createBitmap(pix, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Each channel is blended with white using the pixel's alpha, and Color.rgb then yields a
     * fully opaque color, which drops the alpha.
     */
    private static int getMixtureWhite(int color) {
        //获取色值中的 alpha red green blue
        int alpha = Color.alpha(color);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        red = getSingleMixtureWhite(red,alpha);
        green = getSingleMixtureWhite(green,alpha);
        blue = getSingleMixtureWhite(blue,alpha);
        return Color.rgb(red, green, blue);
    }

    private static int getSingleMixtureWhite(int color,int alpha) {
        //(a原色值 * a透明度 / 255) + （255 - a透明度） 颜色值越小颜色越深
        int mixture=color * alpha / 255 + 255 - alpha;
        return mixture>255?255:mixture;
    }

    private String buildTransaction(final String type) {
        // The WeChat transaction id is the type prefix followed by the current millisecond time,
        // for example "img" plus the millis. A null type gives just the millis.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Joins each pair as name=value& in list order, appends key=DY_API_KEY, and returns the
     * uppercase MD5 hex. The list is not sorted here, so callers add pairs in ascending name
     * order. For example [a=1, b=2] signs "a=1&b=2&key=K".
     */
    private String genAppSign(List<NameValuePair> params) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < params.size(); i++) {
            sb.append(params.get(i).getName());
            sb.append('=');
            sb.append(params.get(i).getValue());
            sb.append('&');
        }
        sb.append("key=");
        sb.append(Constants.DY_API_KEY);  //商户API密钥
        String appSign = MD5.getMessageDigest(sb.toString().getBytes()).toUpperCase();
        Log.e("orion", appSign);
        return appSign;
    }

    private String genProductArgs() {
        StringBuffer xml = new StringBuffer();
        try {
            // A random number from 0 to 9999, MD5-hashed below, serves as the nonce_str.
            String nonceStr = String.valueOf(new Random().nextInt(10000));
            xml.append("</xml>");
            List<NameValuePair> packageParams = new LinkedList<NameValuePair>();
            // Pairs are added in ascending name order, as genAppSign expects. The sign is computed
            // over them and added last, so it never covers itself. Any exception, such as
            // payBundle being null, makes the method return null.
            packageParams.add(new BasicNameValuePair("appid", Constants.DY_APP_ID));      //appId
            packageParams.add(new BasicNameValuePair("body", "weixin"));
            packageParams.add(new BasicNameValuePair("mch_id", Constants.DY_MCH_ID));    //商户id
            packageParams.add(new BasicNameValuePair("nonce_str", MD5.getMessageDigest(nonceStr.getBytes())));
            packageParams.add(new BasicNameValuePair("notify_url", payBundle.getString("notify_url")));
            packageParams.add(new BasicNameValuePair("out_trade_no", payBundle.getString("orderid")));   //交易订单号
            packageParams.add(new BasicNameValuePair("spbill_create_ip", "127.0.0.1"));
            packageParams.add(new BasicNameValuePair("total_fee", payBundle.getString("price")));        //价格
            packageParams.add(new BasicNameValuePair("trade_type", "APP"));
            String sign = genAppSign(packageParams);
            packageParams.add(new BasicNameValuePair("sign", sign));
            return toXml(packageParams);
        }catch (Exception e){
            return null;
        }
    }



    /**
     * Wraps each pair as <name>value</name> inside a single <xml> root, in list order. For example
     * [appid=x] becomes "<xml><appid>x</appid></xml>".
     */
    private String toXml(List<NameValuePair> params) {
        StringBuilder sb = new StringBuilder();
        sb.append("<xml>");
        for (int i = 0; i < params.size(); i++) {
            sb.append("<" + params.get(i).getName() + ">");
            sb.append(params.get(i).getValue());
            sb.append("</" + params.get(i).getName() + ">");
        }
        sb.append("</xml>");

        Log.e("orion", sb.toString());
        return sb.toString();
    }

    /**
     * Builds a flat map from each tag below the <xml> root to its text, using nextText. A repeated
     * tag keeps its last value. Any parse error, including a nested element that nextText cannot
     * read as text, is logged and returns null.
     */
    public Map<String, String> decodeXml(String content) {

        try {
            Map<String, String> xml = new HashMap<String, String>();
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(content));
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {

                String nodeName = parser.getName();
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:

                        break;
                    case XmlPullParser.START_TAG:

                        if (!"xml".equals(nodeName)) {
                            xml.put(nodeName, parser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                event = parser.next();
            }

            return xml;
        } catch (Exception e) {
            Log.e("orion", e.toString());
        }
        return null;

    }

    /**
     * doInBackground posts the order XML and decodes the reply off the UI thread. onPostExecute
     * then runs on the UI thread, builds a signed PayReq from the reply's prepay_id and opens
     * WeChat. When doInBackground returns null, onPostExecute sends nothing.
     */
    private class GetPrepayIdTask extends AsyncTask<Void, Void, Map<String,String>> {

        @Override
        protected void onPostExecute(Map<String,String> result) {
            if (result != null) {
                PayReq req = new PayReq();
                req.appId			= Constants.DY_APP_ID;  //appId
                req.partnerId		= Constants.DY_MCH_ID;  //商户Id
                req.prepayId		= result.get("prepay_id");
                req.packageValue	= "Sign=WXPay";
                // The client request gets its own nonce and a timestamp in whole seconds; both are
                // covered by the second signature below.
                req.nonceStr		= MD5.getMessageDigest(String.valueOf(new Random().nextInt(10000)).getBytes());
                req.timeStamp		= String.valueOf(System.currentTimeMillis() / 1000);


                // Signing pairs use the lower-case names, in ascending order, that genAppSign
                // expects.
                List<NameValuePair> signParams = new LinkedList<NameValuePair>();
                signParams.add(new BasicNameValuePair("appid", req.appId));      //appId
                signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
                signParams.add(new BasicNameValuePair("package", req.packageValue));
                signParams.add(new BasicNameValuePair("partnerid", req.partnerId));    //商户id
                signParams.add(new BasicNameValuePair("prepayid",req.prepayId));
                signParams.add(new BasicNameValuePair("timestamp",req.timeStamp));

                req.sign			= genAppSign(signParams);
                // The request goes through a fresh IWXAPI registered with DY_APP_ID, not through
                // api, which is registered with Constants.APP_ID.
                final IWXAPI msgApi = WXAPIFactory.createWXAPI(AppActivity.this, null);
                // 将该app注册到微信
                msgApi.registerApp(Constants.DY_APP_ID);        //  appId
                msgApi.sendReq(req);
            }
        }

        @Override
        protected Map<String,String> doInBackground(Void... params) {

            String url = "https://api.mch.weixin.qq.com/pay/unifiedorder";
            String entity = genProductArgs();
            Log.e("orion", entity);

            byte[] buf = Util.httpPost(url, entity);
            // An empty or failed reply sends {"errCode":-1} from this background thread. It goes
            // to the handle saved by the last onSend or WeChat call if that is positive; otherwise
            // the global Lua function OCCallLuaFunc_WChatpay is called.
            if (buf == null || buf.length <= 0) {
                try {
                    JSONObject wxData = new JSONObject();
                    wxData.put("errCode", -1);
                    int callback = instance.getCallBack();
                    if(callback > 0)
                        Helper.CallBackLua(wxData.toString(), callback, true);
                    else
                        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("OCCallLuaFunc_WChatpay",wxData.toString());
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                return null;
            }

            String content = new String(buf);
            Log.e("orion", content);
            return decodeXml(content);

        }
    }

    /**
     * Only the value 101 does anything: it opens MyAliPay with the bundle's extras. Any other
     * value is ignored.
     */
    public void sendMessage(int what,Bundle bundle){
        switch (what){
            case 101://支付宝支付
                Intent myalipay = new Intent();
                myalipay.setClass(AppActivity.this, MyAliPay.class);
                myalipay.putExtras(bundle);
                startActivity(myalipay);
                break;
        }

    }

    /**
     * 检查安装微信
     */
    public int installWchat()
    {

        // Creates and registers api with Constants.APP_ID when no earlier call has, so later
        // WeChat calls have an api to use. Returns 1 when WeChat is installed and 0 when it is
        // not.
        if(api == null){
            Log.i("qsphztest", "installWchat1");
            Log.i("qsphztest", "WXAPIFactory.createWXAPI");
            instance.api = WXAPIFactory.createWXAPI(instance, Constants.APP_ID);
            instance.api.registerApp(Constants.APP_ID);}
        else{
            Log.i("qsphztest", "installWchat0");
        }
        if(api.isWXAppInstalled())
            return 1;
        else
            return 0;
    }
    //endregion

    public void onSend(final int callback,final Bundle bundle) {
        // The callback is stored before the thread starts, so the handler case sees the new
        // handle. Every call overwrites tencentCallback, including permission requests, which pass
        // 0. The message reaches mHandler asynchronously even when onSend is called from the UI
        // thread.
        this.tencentCallback = callback;
        new Thread(){
            @Override
            public void run() {
                Message message = new Message();
                message.setData(bundle);
                message.what = bundle.getInt("what");
                mHandler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Returns the shared tencentCallback, which GetPrepayIdTask reads when it reports a failed
     * request.
     */
    public int getCallBack(){
        return tencentCallback;
    }

    public IWXAPI getWChatApi() {
        return api;
    }
    /**
     * 隐藏进度条
     */
    public final static void dismissDialog(){
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * 显示提示消息
     */
    public final static void toastMessage(final Activity activity, final String message,final String type){
        // Logs at warn for "w", error for "e" and debug for any other type, including null. The
        // toast is then shown on the UI thread, so this method can be called from any thread.
        if("w".equals(type)) Log.w("cocos2d-x", message);
        else if("e".equals(type)) Log.e("cocos2d-x", message);
        else Log.d("cocos2d-x", message);

        activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                if(mToast != null){
                    mToast.cancel();
                    mToast = null;
                }
                mToast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
                mToast.show();
            }
        });
    }

    /**
     * Runs the same steps as a normal resume: it clears isPause, registers both receivers and
     * resumes the H5 game SDK.
     */
    public void openurl_onResume(){
        onResume();
    }

    /**
     * Created and enabled in onCreate and disabled in onDestroy.
     */
    public MyOrientoinListener myOrientoinListener;
    public boolean isAutoRot=true;
    @Override
    protected void onResume() {
        isPause = false;
        super.onResume();
        // Registered here and unregistered in onPause, so the battery and Wi-Fi broadcasts update
        // the cached values only while the activity is in the foreground.
        registerReceiver(mIntentReceiver, mIntentFilter);
        registerReceiver(wifiIntentReceiver, wifiIntentFilter);
        YmnH5GameSdk.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        isPause = true;
        super.onPause();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the catch keeps that from crashing onPause.
        try {
            if (mIntentReceiver != null) {
                unregisterReceiver(mIntentReceiver);
            }
            if (wifiIntentReceiver != null) {
                unregisterReceiver(wifiIntentReceiver);
            }
        } catch (Exception e){
            Log.e("onPause", e.toString());
        }
    }

    /**
     * LUA调用JAVA获取手机电量
     *
     * */
    public static void getPhonePower(int callback) {
        // Sends the cached percentage as a string, for example "57".
        Helper.CallBackLua(""+currBatteryLevel, callback, true);
    }


    /**
     * LUA调用JAVA获取路由信息，取出后清空
     *
     * */
    public static void getWebqueryString(int callback){
        // Read-once: the value is sent and then cleared, so a second call returns "" until a new
        // intent or deep link fills it again.
        Helper.CallBackLua(""+webqueryString, callback, true);
        webqueryString = "";
    }

    /**
     * LUA调用JAVA获取手机wifi信号
     *
     * */
    public static void getWiFiLevel(int callback) {
        Helper.CallBackLua(""+currwifiLevel, callback, true);
    }

    /**
     * 创建桌面快捷方式
     *
     * */
    @SuppressWarnings("deprecation")
    private void createDeskShortCut(){
        // The first call broadcasts a legacy install-shortcut request. isNeedInstall is then
        // stored as false whatever the launcher did, so every later call sends nothing.
        SharedPreferences sharePref = getSharedPreferences("needInstall", Context.MODE_PRIVATE);
        boolean isNeedInstall = sharePref.getBoolean("isNeedInstall", true);
        if(isNeedInstall){
            Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            //快捷方式名称
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
            shortcut.putExtra("duplicate", false); // 不允许重复创建

            Intent myIntent = new Intent(Intent.ACTION_MAIN);
            myIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            myIntent.setComponent(new ComponentName(this.getPackageName(), this.getPackageName() + ".AppActivity"));
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, myIntent);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(this, R.drawable.icon));
            sendBroadcast(shortcut);
        }
        SharedPreferences.Editor editor = sharePref.edit();
        editor.putBoolean("isNeedInstall", false);
        editor.commit();
    }

    protected void showSplash() {
        // Returns at once if a splash is already up, so there is at most one at a time. Otherwise
        // it shows a non-cancelable full-screen dialog, re-hides system bars whenever they appear,
        // and dismisses itself after 2000 ms.
        if (splash != null)
            return;
        splash = new Dialog(this, R.style.Splash);
        splash.setContentView(R.layout.splashscreen);
        splash.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                try {
                    if(splash != null)
                        AppActivity.hideBottomUI(splash.getWindow().getDecorView());
                }catch(Exception e){

                }
            }
        });
        try{
            if(splash != null)
                AppActivity.hideBottomUI(splash.getWindow().getDecorView());
        }catch(Exception e){

        }
        splash.setCancelable(false);
        if(splash != null)
            splash.show();

        // dismiss after 2000ms
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(splash != null){
                    try{
                        splash.dismiss();
                    }catch (Exception e){}
                    catch (Error e){}
                }
                splash = null;
            }
        }, 2000);
    }

    /**
     * Lets the game end the splash early. The delayed runnable from showSplash then finds null and
     * only clears the field again.
     */
    public static void closeSplash(){
        if(splash != null){
            splash.dismiss();
        }
        splash = null;
    }
    /**
     * 检查安装微博
     */
    private boolean CheckInstall(String packageName) {
        boolean installed = false;
        try {
            // getPackageInfo throws NameNotFoundException for a missing package; the empty catch
            // turns that into false.
            if (getPackageManager().getPackageInfo(packageName, 0) == null) {
                Log.i("cocos2d-x", "sina - weibo  not  install!!!");
            } else {
                Log.i("cocos2d-x", "sina - weibo install!!!");
                installed = true;
            }
        } catch (Exception e) {
        }
        return installed;
    }
    public static native void CropComplete(String value);
    public static native void Network(String value);
    /**
     * Safe to call from any thread. It hops to the UI thread and then to the GL thread, and only
     * there calls the global Lua function OCCallLuaFunc with the JSON.
     */
    public static void OCCallLuaFunc(final String jsonParams) {
        instance.runOnUiThread(new Runnable() {
            public void run() {
                instance.runOnGLThread(new Runnable() {
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("OCCallLuaFunc", jsonParams);
                    }
                });
            }
        });
    }

    public static void rongYunCallBack(final String jsonParams,String tag){
        // The handle is captured now, so if tencentCallback is overwritten before the GL thread
        // runs, the reply still goes to the right handle. It is released after one call, so each
        // handle gets exactly one RongIM reply.
        final int tencentCallback = instance.tencentCallback;
        Log.d("test",tag + "=====" + jsonParams);
        instance.runOnUiThread(new Runnable() {
            public void run() {
                instance.runOnGLThread(new Runnable() {
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(tencentCallback, jsonParams);
                        Cocos2dxLuaJavaBridge.releaseLuaFunction(tencentCallback);
                    }
                });
            }
        });
    }

    /**
     * Expects JSON with a "Token" key. It connects only in the main process; success sets RCOK,
     * and errors are only logged. A malformed or missing token sends nothing back to Lua.
     */
    private  void connectRongYun(String param){
        try {
            JSONObject obj = new JSONObject(param);
            final String token = obj.getString("Token");
            Log.i(TAG, "RC_INIT token " + token);
            if(getApplicationInfo().packageName.equals(GameApp.getCurProcessName(getApplicationContext()))){
                RongIMClient.connect(token, new RongIMClient.ConnectCallback() {
                    @Override
                    public void onSuccess(String userId) {
                        AppActivity.RCOK = true;
                    }

                    @Override
                    public void onError(RongIMClient.ConnectionErrorCode connectionErrorCode) {
                        Log.i(TAG, "--onError " + connectionErrorCode);
                    }

                    @Override
                    public void onDatabaseOpened(RongIMClient.DatabaseOpenStatus databaseOpenStatus) {

                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The JSON must contain "TargetId" and an int "MessageCount"; the count is read but -1 is what
     * gets passed to joinChatRoom. Lua receives {"success":true} or
     * {"success":false,"status":<error code>} through rongYunCallBack.
     */
    private void joinChatRoom(String params)
    {
        try{
            JSONObject jsonObject = new JSONObject(params);
            String targetId = jsonObject.getString("TargetId");
            jsonObject.getInt("MessageCount");
            Log.d("test", "enter"+targetId);
            RongIMClient.getInstance().joinChatRoom(targetId, -1, new RongIMClient.OperationCallback() {
                @Override
                public void onSuccess() {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("success", true);
                        rongYunCallBack(obj.toString(),"joinChatRoom");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("success", false);
                        obj.put("status", errorCode);
                        rongYunCallBack(obj.toString(),"joinChatRoom");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Needs "TargetId". Neither result is reported to Lua; success is only logged.
     */
    private void quitChatRoom(String params){
        try{
            JSONObject jsonObject = new JSONObject(params);
            String targetId = jsonObject.getString("TargetId");
            RongIMClient.getInstance().quitChatRoom(targetId, new RongIMClient.OperationCallback() {
                @Override
                public void onSuccess() {
                    Log.d("test","quit success");
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                }
            });
        }catch (JSONException e){e.printStackTrace();}
    }
    /**
     * The parameter is parsed as a Uri, for example the file Uri produced by stopClubRecord. Any
     * previous player is released first, so only one clip plays at a time. prepare is synchronous
     * and runs on the UI thread.
     */
    private void playClubAudio(String param)
    {
        Log.d("test", "playClubAudio"+param);
        if(isPause) {
            Log.d("test", "已禁止播放");
            return;
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        mMediaPlayer = new MediaPlayer();
        try {
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            Uri uri = Uri.parse(param);
            mMediaPlayer.setDataSource(getApplicationContext(), uri);
            // When playback ends, the player is released and {"tag":"playAudioFinish"} is sent
            // through OCCallLuaFunc so Lua can update its state.
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    Log.d("test","播放完毕");
                    if(mMediaPlayer != null) {
                        mMediaPlayer.release();
                        mMediaPlayer = null;
                    }
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("tag", "playAudioFinish");
                        OCCallLuaFunc(obj.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            if(mMediaPlayer!=null)
            {
                mMediaPlayer.prepare();
                mMediaPlayer.start();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

    }

    private void startClubRecord()
    {
        Log.d("test","startClubRecord");
        try {
            // Any earlier recorder is reset and released before a new one is made, so only one
            // recorder holds the microphone.
            if(myAudioRecorder != null) {
                myAudioRecorder.reset();
                myAudioRecorder.release();
                myAudioRecorder = null;
            }
            myAudioRecorder = new MediaRecorder();
            myAudioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            myAudioRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            myAudioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            // createTempFile with no directory puts the AMR-NB file in the default temp directory.
            // Its path is kept in outputFile for stopClubRecord.
            mAudioFile = File.createTempFile("myrecording", ".amr");
            outputFile = mAudioFile.getAbsolutePath();
            myAudioRecorder.setOutputFile(mAudioFile.getAbsolutePath());
            // On a recorder error, the recorder is stopped and released and the field is cleared,
            // so a later stop finds null and skips straight to sending the file.
            myAudioRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener(){
                @Override
                public void onError(MediaRecorder recorder, int what, int extra){
                    myAudioRecorder.stop();
                    myAudioRecorder.release();
                    myAudioRecorder = null;
                }
            });
            if(myAudioRecorder!=null) {
                myAudioRecorder.prepare();
                // The start second is recorded just before start, so the duration measured in
                // stopClubRecord includes recording time only.
                nClubStartTime = (int) (System.currentTimeMillis() / 1000);
                myAudioRecorder.start();
            }
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Discards the recording by resetting and releasing the recorder; nothing is sent to Lua.
     */
    private void cancelClubRecord()
    {
        if(myAudioRecorder != null) {
            myAudioRecorder.reset();
            myAudioRecorder.release();
            myAudioRecorder = null;
        }
    }

    /**
     * Stops the recorder and copies the temporary AMR into the cache dir as "voice<seconds>.amr".
     * It then sends the file as a chat-room VoiceMessage with the sender's UserId as extra. The
     * JSON must carry "TargetId" and "UserId"; if either is missing nothing is sent.
     */
    private void stopClubRecord(String params)
    {
        try {
            if(myAudioRecorder != null) {
                myAudioRecorder.stop();
                myAudioRecorder.release();
                myAudioRecorder = null;
            }
        } catch(Exception e){
            e.printStackTrace();
        }

        try {
            JSONObject obj = new JSONObject(params);
            String targetId = obj.getString("TargetId");
            final String UserId = obj.getString("UserId");
            int timeSec = (int) (System.currentTimeMillis() / 1000);
            final File file = new File(getCacheDir(),"voice"+timeSec+".amr");
            try {
                // When no recording was ever started there is no file to copy, and the method
                // returns without any Lua callback.
                if(outputFile == null) {
                return;
            }

            try (InputStream inputStream = new FileInputStream(outputFile);
                 OutputStream outputStream = new FileOutputStream(file)) {

                // Copies in 1024-byte chunks until read returns -1. try-with-resources closes both
                // streams even if a write fails.
                byte[] b = new byte[1024];
                int len;
                while ((len = inputStream.read(b)) != -1) {
                    outputStream.write(b, 0, len);
                }

                outputStream.flush();
            }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Whole seconds since startClubRecord; for example a start at 1000 and a send at 1007
            // gives 7.
            int duration =(int)(System.currentTimeMillis()/1000) - nClubStartTime;
            final Uri uri = Uri.fromFile(file);

            VoiceMessage voiceMessage = VoiceMessage.obtain(uri, duration);
            voiceMessage.setExtra(UserId);
            Log.e("voice msg", targetId);
            Log.e("voice msg uri", uri.toString());
            Log.e("voice msg uid", UserId);
            RongIMClient.getInstance().sendMessage(
                    Conversation.ConversationType.CHATROOM,
                    targetId,
                    voiceMessage,
                    "",
                    "",
                    new IRongCallback.ISendMessageCallback() {
                        @Override
                        public void onAttached(io.rong.imlib.model.Message message) {

                        }

                        @Override
                        public void onSuccess(io.rong.imlib.model.Message message) {
                            JSONObject obj = new JSONObject();
                            try {
                                Log.d("test",uri.toString());
                                obj.put("success", true);
                                obj.put("fileName", uri.toString());
                                obj.put("duration", duration);
                                rongYunCallBack(obj.toString(), "sendMessage");
                                obj.put("tag", "receiveMsg");
                                obj.put("userId", UserId);
                                OCCallLuaFunc(obj.toString());
                                playClubAudio(uri.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(io.rong.imlib.model.Message message, RongIMClient.ErrorCode errorCode) {
                            JSONObject obj = new JSONObject();
                            try {
                                obj.put("success", false);
                                obj.put("status", errorCode);
                                rongYunCallBack(obj.toString(),"sendMessage");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Probes real microphone access by starting a 44.1 kHz stereo 16-bit AudioRecord and checking
     * whether it reached the recording state. The recorder is released in both branches, so the
     * probe never keeps the microphone.
     */
    public static boolean isHasPermission(Context context){
        int recordBuffer = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, recordBuffer);
        try {
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        boolean isRecording;
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            audioRecord.release();
            isRecording = false;
        } else {
            audioRecord.stop();
            audioRecord.release();
            isRecording = true;
        }
        return isRecording;
    }

    public void doWChatLodin(final int callback) {
        // Stores the Lua handle and asks WeChat for authorisation with scope snsapi_userinfo; api
        // must already exist.
        this.tencentCallback = callback;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        api.sendReq(req);
    }

    /**
     * Needs the keys "appId", "userName", "path" and "miniProType". A non-empty appId makes a
     * separate IWXAPI for that id; otherwise the shared api sends the request. If WeChat is
     * missing, Lua gets {"errCode":1234}.
     */
    public void openMiniPro(String params, final int callback) {
        this.tencentCallback = callback;
        if (!api.isWXAppInstalled()) {
            try {
                JSONObject wxData = new JSONObject();
                wxData.put("errCode", 1234);
                Helper.CallBackLua(wxData.toString(), tencentCallback, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }
        try {
            JSONObject data = new JSONObject(params);
            String appId = data.getString("appId");
            String userName = data.getString("userName");
            String path = data.getString("path");
            int miniProType = data.getInt("miniProType");
            IWXAPI iwxapi = api;
            if(!TextUtils.isEmpty(appId)){
                iwxapi = WXAPIFactory.createWXAPI(this,appId);
            }
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = userName;
            req.path = path;////拉起小程序页面的可带参路径
            req.miniprogramType = miniProType;
            iwxapi.sendReq(req);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void doWChatShare(final int callback,String params){
        this.tencentCallback = callback;
        Log.d("weixinshare", "share!!!" + "SDK:" + params);
        // The params are parsed with fastjson. The WeChat check comes after parsing, so a missing
        // WeChat is reported only for input that parses.
        com.alibaba.fastjson.JSONObject parsed = JSON.parseObject(params);
        if(!api.isWXAppInstalled()){
            try {
                JSONObject wxData = new JSONObject();
                wxData.put("errCode", 1234);
                Helper.CallBackLua(wxData.toString(), tencentCallback, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }
        int mTargetScene = 0;
        //分享场景：0对话 1朋友圈 2收藏
        String shareType = parsed.getString("shareType");
        // "0" means chat, "1" timeline and "2" favorites; any other value leaves mTargetScene at
        // 0.
        if(shareType.equals("0")) mTargetScene = SendMessageToWX.Req.WXSceneSession;
        if(shareType.equals("1")) mTargetScene = SendMessageToWX.Req.WXSceneTimeline;
        if(shareType.equals("2")) mTargetScene = SendMessageToWX.Req.WXSceneFavorite;
        String title = parsed.getString("title");
        String description = parsed.getString("desc");
        String whichPicture = parsed.getString("whichPicture");//0默认图标 1分享图片
        String Picturepath = parsed.getString("Picturepath");//图片路径
        String miniProId = parsed.getString("miniProId");//小程序ID
        String shareUrl = parsed.getString("shareUrl");//分享链接
        String miniProPath = parsed.getString("path");//小程序页面路径
        int env_type = parsed.getIntValue("env_type");//小程序环境
        // whichPicture "0" sends the bundled icon5 as thumbnail. Without miniProId it sends an
        // app-extend message when isAppExtend is 1, otherwise a web link. With miniProId it sends
        // a mini-program card. Any value other than "0" or "1" sends nothing.
        if(whichPicture.equals("0")){//默认图标
            if(TextUtils.isEmpty(miniProId)){
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                WXMediaMessage msg = new WXMediaMessage();
                msg.title = title;
                msg.description = description;
                Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.icon5);
                msg.setThumbImage(thumb);
                if(parsed.getIntValue("isAppExtend") == 1){
                    req.transaction = buildTransaction("appdata");
                    String extInfo = parsed.getString("extInfo");
                    WXAppExtendObject appdata = new WXAppExtendObject();
                    appdata.extInfo = extInfo;
                    msg.mediaObject = appdata;
                }else {
                    req.transaction = buildTransaction("webpage");
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = shareUrl;
                    msg.mediaObject = webpage;
                }
                req.message = msg;
                req.scene = mTargetScene;
                boolean result = api.sendReq(req);
                Log.d("weixinshare", "share!!!" + "sendReq:" + result);
            }else {
                WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
                miniProgramObj.webpageUrl = shareUrl; // 兼容低版本的网页链接
                miniProgramObj.miniprogramType = env_type;// 正式版:0，测试版:1，体验版:2
                miniProgramObj.userName = miniProId;     // 小程序原始id
                miniProgramObj.path = miniProPath;            //小程序页面路径
                WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
                msg.title = title;                    // 小程序消息title
                msg.description = description;               // 小程序消息desc
                Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon5);
                msg.thumbData = Util.bmpToByteArray(bmp, true);
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("webpage");
                req.message = msg;
                req.scene = mTargetScene;
                api.sendReq(req);
            }

        }else if(whichPicture.equals("1")){//分享图片
            // The image path is relative to the app files dir. When it lacks .png or .jpg, the
            // .png file is tried first, then .jpg; if neither exists a toast is shown and no Lua
            // callback fires.
            String imagePath = getContext().getFilesDir() + "/" + Picturepath;
            if(!imagePath.endsWith(".png") && !imagePath.endsWith(".jpg")){
                if(new File(imagePath + ".png").exists()) imagePath += ".png";
                else if(new File(imagePath + ".jpg").exists()) imagePath += ".jpg";
                else {Toast.makeText(this, "请检查分享图片是否存在", Toast.LENGTH_SHORT).show(); return;}
            }
            BitmapFactory.Options options=new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;//图片是565压缩的
            Bitmap bmp = BitmapFactory.decodeFile(imagePath,options);
            int IMG_THUMB_SIZE_SHORT = 400;
            int img_thumb_size_width ,img_thumb_size_height;
            int width=bmp.getWidth();
            int height=bmp.getHeight();
            // The thumbnail's longer side becomes 400 and the other side keeps the ratio. 1280x720
            // gives 400x225, 720x1280 gives 225x400, and a square goes to the else branch and
            // becomes 400x400.
            if(width>height){
                img_thumb_size_width=IMG_THUMB_SIZE_SHORT;
                img_thumb_size_height=bmp.getHeight()*IMG_THUMB_SIZE_SHORT/bmp.getWidth();
            }
            else {
                img_thumb_size_height = IMG_THUMB_SIZE_SHORT;
                img_thumb_size_width = bmp.getWidth() * IMG_THUMB_SIZE_SHORT / bmp.getHeight();
            }
            // The full image bytes are taken before the scaled copy is made, and bmp is recycled
            // only after both uses.
            WXImageObject imgObj = new WXImageObject(Util.bmpToByteArray(bmp, false));
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, img_thumb_size_width, img_thumb_size_height, false);
            bmp.recycle();
            msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("img");
            //一次转发中只会传递一个数据类型。
            req.message = msg;
            //SendMessageToWX.Req.WXSceneSession 对话 /WXSceneTimeline 朋友圈
            req.scene = mTargetScene;
            api.sendReq(req);
        }

    }

    /**
     * Decodes the file with sample size be, so be=2 halves each side, writes it as quality-100
     * JPEG to filesDir/filename and returns that path. It returns "" when the file cannot be
     * decoded.
     */
    public static String compressPixelStr(String pathName,int be,String filename){
        String url = "";
        Environment.getExternalStorageDirectory();
        //file文件表示的是要压缩的图片，通过filepath路径获取的
        File file  = new File(pathName);
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;        // 只读取图片的宽和高，不分配像素内存
        BitmapFactory.decodeFile(file.getAbsolutePath(), newOpts);
        newOpts.inJustDecodeBounds = false;
        newOpts.inSampleSize = be;        // 设置缩放比例后重新读入文件
        Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath(), newOpts);
        if (bm == null) {
            return url;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        //第一个参数表示压缩的格式
        //第二个参数表示压缩质量
        //baos表示保存压缩后的图片数据
        bm.compress(Bitmap.CompressFormat.JPEG,100,baos);
        try {
            //filename代表的是保存压缩后图片的文件名
            url = getContext().getFilesDir() + "/" + filename;
            try (FileOutputStream ops = new FileOutputStream(new File(url))) {
                ops.write(baos.toByteArray());
                ops.flush();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return url;
    }
    /*
     * 按采样率压缩图片,be=2是将图片边长缩小为原来的1/2
     */
    public static Bitmap compressPixel(String Imgpath, int be) {
        Bitmap bm = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = be;//
            options.inJustDecodeBounds = false;
            options.inTempStorage=new byte[16*1024];
            bm = BitmapFactory.decodeFile(Imgpath, options);
            if (bm != null) {
                return bm;
            } else {
                InputStream inputStream;
                try {
                    inputStream = new FileInputStream(Imgpath);
                    bm = BitmapFactory.decodeStream(inputStream, null, options);
                    inputStream.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return bm;
    }
    //复制到系统剪贴板
    public static boolean clipSetString(String str)
    {
        // Always returns true; any failure while setting the clip is swallowed.
        try {
            myClip = ClipData.newPlainText("text", str);
            myClipboard.setPrimaryClip(myClip);
        } catch (Exception e) {
        }
        return true;
    }


    /**
     * 隐藏底部虚拟键盘
     * @param view
     */
    public static void hideBottomUI(View view){
        int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN; // hide status bar
        int currentApiVersion = Build.VERSION.SDK_INT;
        if (currentApiVersion >= Build.VERSION_CODES.KITKAT) {
            //4.4版本新增的SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            uiFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            uiFlags |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        view.setSystemUiVisibility(uiFlags);
    }

    //获取剪贴板的数据
    public String clipGetString()
    {
        try {
            ClipData clip = myClipboard.getPrimaryClip();
            if (clip == null) {
                return "";
            }
            ClipData.Item item = clip.getItemAt(0);
            return item.getText().toString();
        } catch (Exception e) {
            return "";
        }
    }

    public boolean openWXApp()
    {
        // Returns true whatever openWXApp reports.
        api.openWXApp();
        return true;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("weixinshare", "share!!!" + "sendReq:" + isPause);
        // Only request codes 10103 and 10104 with non-null data are forwarded to
        // Tencent.onActivityResultData, with no listener. Every other result is dropped, and super
        // is not called.
        if (requestCode == 10103) {
            if (data != null) {
                Tencent.onActivityResultData(requestCode, resultCode, data, null);
            }
        } else if (requestCode == 10104) {
            if (data != null) {
                Tencent.onActivityResultData(requestCode, resultCode, data, null);
            }
        }
    }

    private  BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            int level = intent.getIntExtra("level", 0);
            int scale = intent.getIntExtra("scale", 0);
            // Integer percentage, truncated: level 57 of scale 100 gives 57, and level 45 of scale
            // 50 gives 90.
            currBatteryLevel = level * 100 / scale;
        }
    };

    private BroadcastReceiver wifiIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on Wi-Fi state changes, not on signal changes. Each time, it stores the
            // absolute value of the current connection's RSSI, so -55 dBm becomes 55.
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
            @SuppressLint("WifiManagerLeak") WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int i = Math.abs(wifiInfo.getRssi());
            Log.e("wifi_level", "1111:"+i);
            currwifiLevel = i;
        }
    };
    /**
     * 把图片保存到应用外部文件目录的download文件夹
     * @param name    文件名
     * @param mBitmap 图片
     */
    public void writeBitmap(String name, Bitmap mBitmap) {
        // Requests the storage group first and writes only when it is granted; denial does
        // nothing. The file goes to the app's external files dir under download/, and any existing
        // file with that name is deleted first.
        XXPermissions.with(this)
                .permission(Permission.Group.STORAGE)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {
                        String filePath = getExternalFilesDir(null) + "/download/";
                        File mFile = new File(filePath);
                        if (!mFile.exists()) {
                            mFile.mkdirs();
                        }
                        File fil = new File(filePath + name);
                        if (fil.exists()) {
                            fil.delete();
                        }
                        FileOutputStream fos = null;
                        try {
                            fos = new FileOutputStream(fil);
                            // The format comes from the lower-cased extension: png is written
                            // lossless at 100 and jpg or jpeg at quality 75. A name with no
                            // extension or another extension leaves the newly created file empty.
                            if (name != null && !"".equals(name)) {
                                int i = name.lastIndexOf(".");
                                if (i != -1) {
                                    i++;
                                    if (i < name.length()) {
                                        String str = name.substring(i).toLowerCase();
                                        if ("png".equals(str)) {
                                            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                        } else if ("jpg".equals(str) || "jpeg".equals(str)) {
                                            mBitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos);
                                        }
                                    }
                                }
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                if (fos != null) {
                                    fos.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {

                    }
                });

    }

    @Override
    protected void onDestroy() {
        // Undoes onCreate's registrations: removes this activity from ActivityCollector, destroys
        // both SDKs and stops the orientation listener.
        super.onDestroy();
        ActivityCollector.removeActivity(this);
        YmnH5GameSdk.getInstance().onDestory();
        RepluginSdkJavaBridging.onDestory();
        if (myOrientoinListener != null) {
            myOrientoinListener.disable();
        }
    }

    /**
     * Ensures the AMap client and its options are built only once, on the first successful
     * initLocation call.
     */
    public boolean bInitLocationDone = false;
    /**
     * 初始化定位
     *
     */
    public void initLocation(final int gaode_callback){
        //初始化client
        if(!bInitLocationDone) {
            try {
                AMapLocationClient.updatePrivacyShow(getApplicationContext(), true, true);
                AMapLocationClient.updatePrivacyAgree(getApplicationContext(), true);
                locationClient = new AMapLocationClient(getApplicationContext());
                locationOption = getDefaultOption();
                //设置定位参数
                locationClient.setLocationOption(locationOption);
                //设置定位监听
                locationClient.setLocationListener(locationListener);
                bInitLocationDone = true;
            }catch (Exception e)
            {
                Log.d("xwdebug", "高德地图初始化失败");
            }
        }
        locationCallBack = gaode_callback;
        startLocation();
    }
    /**
     *
     * 定位监听
     */
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("succ",0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (null != location) {
                try {
                    obj.put("errorCode", location.getErrorCode());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (location.getErrorCode() == 0) {
                    try {
                        Helper.printLog("gaode succ "+location.getLocationType());
                        obj.put("succ",1);

                        //定位类型 location.getLocationType()
                        obj.put("locationType", location.getLocationType());
                        //纬度 location.getLatitude()
                        obj.put("latitude", location.getLatitude());
                        //经度 location.getLongitude()
                        obj.put("longitude", location.getLongitude());
                        //精度 location.getAccuracy()
                        obj.put("accuracy", location.getAccuracy());
                        //定位提供者 location.getProvider()
                        obj.put("provider", location.getProvider());
                        //速度 location.getSpeed()
                        obj.put("speed", location.getSpeed());
                        //角度 location.getBearing()
                        obj.put("bearing", location.getBearing());
                        //卫星数 location.getSatellites()
                        obj.put("satellites", location.getSatellites());
                        //国家信息 location.getCountry()
                        obj.put("country", location.getCountry());
                        // 省 location.getProvince()
                        obj.put("province", location.getProvince());
                        // 城 location.getCity()
                        obj.put("city", location.getCity());
                        // 城市编码 location.getCityCode()
                        obj.put("cityCode", location.getCityCode());
                        //城区信息 location.getDistrict()
                        obj.put("district", location.getDistrict());
                        //区域编码 location.getAdCode()
                        obj.put("adCode", location.getAdCode());
                        //地址 location.getAddress()
                        obj.put("address", location.getAddress());
                        //位置名称 location.getPoiName()
                        obj.put("poiName", location.getPoiName());
                        //定位时间 location.getTime()
                        obj.put("time", location.getTime());
                        // 街道信息 location.getStreet()
                        obj.put("street", location.getStreet());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    //定位失败
                    Helper.printLog("gaode errcode "+location.getErrorCode());
                    Helper.printLog("gaode errInfo "+location.getErrorInfo());
                }
            } else {
                Helper.printLog("gaode  is null");
            }
            Helper.CallBackLua(obj.toString(), locationCallBack, false);
            stopLocation();
        }
    };

    /**
     * Lua handle for the pending location request, set by initLocation and read by
     * locationListener.
     */
    private int locationCallBack;

    /**
     * 默认的定位参数
     *
     */
    private AMapLocationClientOption getDefaultOption(){
        // High accuracy without GPS priority, a 30 s network timeout, a 2 s interval, address
        // lookup and cached fixes allowed. setLocationProtocol is static, so it applies to every
        // AMap client in the process.
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//高精度定位模式
        mOption.setGpsFirst(false);//不优先使用gps
        mOption.setHttpTimeOut(30000);//网络请求超时时间30秒
        mOption.setInterval(2000);//定位间隔2秒
        mOption.setNeedAddress(true);//返回逆地理地址信息
        mOption.setOnceLocation(false);//非单次定位
        mOption.setOnceLocationLatest(false);//不等待wifi刷新
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//网络请求使用HTTP协议
        mOption.setSensorEnable(false);//不使用传感器
        mOption.setWifiScan(true); //开启wifi扫描
        mOption.setLocationCacheEnable(true); //使用缓存定位
        return mOption;
    }

    /**
     * 开始定位
     *
     */
    private void startLocation(){
        // 设置定位参数
        locationClient.setLocationOption(locationOption);
        // 启动定位
        locationClient.startLocation();
    }

    /**
     * 停止定位
     *
     */
    private void stopLocation(){
        // 停止定位
        locationClient.stopLocation();
    }

    /**
     * 跳转视频广告
     * @param adParam 调用Lua传来的参数
     * @param callback Lua 回调方法.
     */
    public void showRewardAd(String adParam, int callback) {
        adClickType = 0;
        adRewardCallback = callback;
        String codeId = AdConstants.CODE_ID;
        String mid = "0";
        int width = 0;//广告宽度
        int height = 0;//广告高度
        String extraString = "";//其他
        try {
            JSONObject jsonobj = new JSONObject(adParam);
            jsonobj.getInt("orientation");
            mid = jsonobj.getString("mid");//用户ID
            jsonobj.getString("rewardName");
            jsonobj.getInt("width");
            jsonobj.getInt("height");
            jsonobj.getInt("rewardAmount");
            extraString = jsonobj.getString("extraString");
            rewardType = jsonobj.getString("rewardType");
            Log.d("ad", "codeId-1:" + AdConstants.CODE_ID);
            Log.d("ad", "codeId-2:" + codeId);
        } catch (JSONException e) {
            Log.d("ad", "loadAd err:" + e.toString());
        }

        //创建广告请求参数AdSlot
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;//获的屏幕的宽度
        height = dm.heightPixels;//获的屏幕的高度
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdConstants.CODE_ID) //广告位id
                .setSupportDeepLink(true)
                .setImageAcceptedSize(width, height)
                .setUserID(mid)//用户id
                .setMediaExtra(extraString)//附加参数
                .setOrientation(TTAdConstant.VERTICAL)//期望视频的播放方向
                .build();
        // If initTTAdv has not created the ad client, Lua gets state 6 with code 1 and the handle
        // is cleared, so nothing else follows.
        if(null == mTTAdNative) {
            if (adRewardCallback != 0) {
                Helper.CallBackLua(getAdJsonString(6, 1, rewardType,1,""), adRewardCallback, true);
                adRewardCallback = 0;
            }
            return;
        }
        //请求广告，调用激励视频广告异步请求接口
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // A load error ends the flow: state 6 carries the SDK's code and message, and the
                // handle is cleared.
                Log.d("ad","加载错误：" + code + message);
                if(adRewardCallback != 0) {
                    Helper.CallBackLua(getAdJsonString(6,code,rewardType,1,message), adRewardCallback, true);
                    adRewardCallback = 0;
                }
            }

            //视频广告加载后，视频资源缓存到本地的回调，在此回调后，播放本地视频，流畅不阻塞。
            @Override
            public void onRewardVideoCached() {
                if(adRewardCallback != 0) {
                    Helper.CallBackLua(getAdJsonString(7,0,rewardType,1,"onRewardVideoCached"), adRewardCallback, false);
                }
                showReward();
            }

            //视频广告素材加载到，如title,视频url等，不包含视频文件
            @SuppressLint("ShowToast")
            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd rewardVideoAd) {

                mttRewardVideoAd = rewardVideoAd;
                mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        Log.d("ad","rewardVideoAd show");
                        if(adRewardCallback != 0) {
                            Helper.CallBackLua(getAdJsonString(1,0,rewardType,1,"onAdShow"), adRewardCallback, false);
                        }
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        Log.d("ad","rewardVideoAd bar click");
                    }

                    // Closing is terminal: state 3 is sent and the handle is cleared, so download
                    // events after the close reach no Lua code.
                    @Override
                    public void onAdClose() {
                        Log.d("ad", "关闭广告界面，回调lua层");
                        if(adRewardCallback != 0) {
                            Helper.CallBackLua(getAdJsonString(3,0,rewardType,1,"onAdClose"), adRewardCallback, true);
                            adRewardCallback = 0;
                        }
                    }

                    //视频播放完成回调
                    @Override
                    public void onVideoComplete() {
                        Log.d("ad", "-----视频播放完毕");
                        if(adRewardCallback != 0) {
                            Helper.CallBackLua(getAdJsonString(4,0,rewardType,1,"onVideoComplete"), adRewardCallback, false);
                        }
                    }

                    @Override
                    public void onVideoError() {
                        Log.d("ad","rewardVideoAd error");
                        if(adRewardCallback != 0) {
                            Helper.CallBackLua(getAdJsonString(8,-999,rewardType,1,"onVideoError"), adRewardCallback, true);
                        }
                    }

                    //视频播放完成后，奖励验证回调，rewardVerify：是否有效，rewardAmount：奖励数量，rewardName：奖励名称
                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errcode, String errmsg) {
                        if(adRewardCallback != 0) {
                            Helper.CallBackLua(getAdJsonString(5,0,rewardType,1,"onRewardVerify"), adRewardCallback, false);
                        }
                    }

                    @Override
                    public void onSkippedVideo() {
                        Log.d("ad","rewardVideoAd has onSkippedVideo");
                    }

                    @Override
                    public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {


                    }
                });
                // Download progress is reported as states 11 (failed), 12 (finished) and 13
                // (installed); pause and active events are only logged.
                mttRewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {
                        mHasShowDownloadActive = false;
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        if (!mHasShowDownloadActive) {
                            mHasShowDownloadActive = true;
                            Log.d("ad","下载中，点击下载区域暂停");
                        }
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        Log.d("ad","下载暂停，点击下载区域继续");
                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        Log.d("ad","下载失败，点击下载区域重新下载");
                        if(adRewardCallback != 0) {
                            Helper.CallBackLua(getAdJsonString(11,-999,rewardType,1,"onDownloadFailed"), adRewardCallback, false);
                        }
                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        Log.d("ad","下载完成，点击下载区域重新下载");
                        if(adRewardCallback != 0) {
                            Helper.CallBackLua(getAdJsonString(12,0,rewardType,1,"onDownloadFinished"), adRewardCallback, false);
                        }
                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                        Log.d("ad","安装完成，点击下载区域打开");
                        if(adRewardCallback != 0) {
                            Helper.CallBackLua(getAdJsonString(13,0,rewardType,1,"onInstalled"), adRewardCallback, true);
                        }
                    }
                });
            }
            @Override
            public void onRewardVideoCached(TTRewardVideoAd rewardVideoAd) {

            }
        });
    }

    /****
     * 检查是否加载完毕，如果加载完毕，则直接调用展示方法
     * @return
     */
    public boolean showReward(){
        if(mttRewardVideoAd != null) {
            //该方法直接展示广告
            mttRewardVideoAd.showRewardVideoAd(AppActivity.instance, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");
            mttRewardVideoAd = null;
            return true;
        }else {
            Log.d("ad","请先加载广告！");
        }
        return false;
    }

    /**
     * 跳转千手视频广告
     * @param param 调用Lua传来的参数
     * @param callback Lua 回调方法.
     */
    public void showQSRewardAd(String param, int callback){
        adClickType = 0;
        qsRewardCallback = callback;
        int orientation = 2;//值为1表示竖屏广告，值为2表示横屏广告
        String newExt="";//扩展存储字段，会在回调方法中传回
        boolean autoClose = true;//点击下载按钮时是否关闭全屏视频广告
        try {
            JSONObject jsonobj = new JSONObject(param);
            orientation = jsonobj.getInt("orientation");
            newExt = jsonobj.getString("extraString");
            rewardType = jsonobj.getString("rewardType");
            autoClose = jsonobj.getInt("autoClose") != 0;//是否自动关闭 0:false 否则 true
        }
        catch (JSONException e) {
            Log.d(TAG_QIANSHOU_AD, "loadAd err:" + e.toString());
        }

        //创建广告请求参数
        Log.d(TAG_QIANSHOU_AD,"加载广告.");
        YTAdParam ytAdParam = new YTAdParam.Builder()
                .setAutoClose(autoClose)
                .setOrientation(orientation)
                .setExt(newExt)
                .build();
        // Every event is reported with companyType 2. Errors use state 8 and code -999, but
        // qsRewardCallback is never cleared, so later events from this ad still reach Lua.
        mYTRewardVideoAd.loadYTRewardVideo(this, ytAdParam, new YTRewardVideoListener() {
            /**
             * 缓存完成
             * @param pvid
             */
            @Override
            public void readyToPlay(String pvid) {
                Log.d(TAG_QIANSHOU_AD,"--readyToPlay--"+pvid);
            }

            /**
             * 已经播放
             */
            @Override
            public void playing() {
                Log.d(TAG_QIANSHOU_AD,"--readyToPlay--");
                if(qsRewardCallback != 0) {
                    Helper.CallBackLua(getAdJsonString(4,0,rewardType,2,"playing"), qsRewardCallback, false);
                }
            }

            /**
             * 播放结束
             * @param pvid
             */
            @Override
            public void playCompleted(String pvid) {
                Log.d(TAG_QIANSHOU_AD,"--playCompleted--"+pvid);
                if(qsRewardCallback != 0) {
                    Helper.CallBackLua(getAdJsonString(4,0,rewardType,2,pvid), qsRewardCallback, false);
                }
            }

            /**
             * 准备下载
             */
            @Override
            public void downloadPrepare() {
                Log.d(TAG_QIANSHOU_AD,"--downloadPrepare--");
                if(qsRewardCallback != 0) {
                    Helper.CallBackLua(getAdJsonString(0,0,rewardType,2,"downloadPrepare"), qsRewardCallback, false);
                }
            }

            /**
             * 下载中
             */
            @Override
            public void downLoading() {
                if(qsRewardCallback != 0) {
                    Helper.CallBackLua(getAdJsonString(0,0,rewardType,2,"downLoading"), qsRewardCallback, false);
                }
            }

            /**
             * 下载完成
             */
            @Override
            public void downLoadComplete() {
                Log.d(TAG_QIANSHOU_AD,"--downLoadComplete--");
                if(qsRewardCallback != 0) {
                    Helper.CallBackLua(getAdJsonString(12,0,rewardType,2,"downLoadComplete"), qsRewardCallback, false);
                }
            }
            //视频广告关闭时调用
            @Override
            public void clickClose() {
                Log.d(TAG_QIANSHOU_AD,"--clickClose--");
                if(qsRewardCallback != 0) {
                    Helper.CallBackLua(getAdJsonString(12,0,rewardType,2,"clickClose"), qsRewardCallback, false);
                }
            }
            //视频广告错误返回
            @Override
            public void error(String msg) {
                Log.d(TAG_QIANSHOU_AD,"--error--"+msg);
                if(qsRewardCallback != 0) {
                    Helper.CallBackLua(getAdJsonString(8,-999,rewardType,2,msg), qsRewardCallback, true);
                }
            }
            /**
             * 点击下载广告回调.
             * @param isEffective 是否有效
             * @param domain 域名
             */
            @Override
            public void clickDownload(boolean isEffective, String domain){
                if (isEffective) {
                    adClickType = 1;
                }else {
                    adClickType = 2;
                }

            }
        });

    }

    /**
     * Builds the JSON shared by both ad flows. The code uses states 0 (download preparing), 1
     * (shown), 3 (closed), 4 (playing or complete), 5 (reward verified), 6 (load error), 7
     * (cached), 8 (video error), 11, 12 and 13 (download failed, finished or closed, installed).
     * companyType is 1 for the first SDK and 2 for the second.
     */
    public String getAdJsonString(int state, int code,String rewardType,int companyType,String msg){
        JSONObject jsonobj = new JSONObject();
        try {
            jsonobj.put("state", state);
            jsonobj.put("code", code);
            jsonobj.put("rewardType", rewardType);
            jsonobj.put("codeId", AdConstants.CODE_ID);
            jsonobj.put("appId", AdConstants.APP_ID);
            jsonobj.put("companyType", companyType);
            jsonobj.put("clickType", adClickType);
            jsonobj.put("msg", msg);
        } catch (JSONException e) {
            Log.d("ad", "jsonobjErro:" + e.toString());
        }
        return jsonobj.toString();
    }

    //初始化穿山甲的广告
    public static void initTTAdv(){
        // Needs instance and an initialised TTAdManagerHolder. Until this runs, showRewardAd
        // reports state 6.
        TTAdManager ttAdManager = TTAdManagerHolder.get();
        instance.mTTAdNative = ttAdManager.createAdNative(instance);
    }
    /////////////第三方插件初始化
    //////////// 百度定位、穿山甲广告和QQ的初始化
    public static void pluginInit(){
        Log.i("qsphztest", "pluginInit");
        if(!isPluginInit){
            isPluginInit = true;
            instance.baiduLBs = new BaiduLBS();
            instance.baiduLBs.init();

            initTTAdv();//穿山甲的广告初始化

            if(mTencent==null) {
                mTencent = Tencent.createInstance(APP_ID, instance.getApplicationContext());
                Log.i("qsphztest", "mTencent createInstance");
            }

        }else{
            Log.i("qsphztest", "pluginInit is did before");
        }
    }

    /**
     * Returns -1 when the permission is already granted. Otherwise it returns the epoch second
     * stored after the last denial, or 0 when none was stored.
     */
    public static int isShowPermissionTip(String permission)
    {
        if(isUserHasPermission(permission))
            return -1;
        SharedPreferences qssharepref = instance.getApplicationContext().getSharedPreferences("permission_save", Context.MODE_PRIVATE);
        int r = qssharepref.getInt(permission,0);
        Log.i("xwdebug", "isShowPermissionTip r = " + r);
        return r;
    }

    /**
     * Stores the epoch second until which the tip for this permission should stay hidden, keyed by
     * the permission name.
     */
    private static void savePermisisonShowTipStatus(String permission,int nTime){
        SharedPreferences qssharepref = instance.getApplicationContext().getSharedPreferences("permission_save", Context.MODE_PRIVATE);
        SharedPreferences.Editor qseditor = qssharepref.edit();
        qseditor.putInt(permission, nTime);
        qseditor.commit();
    }

    /**
     * Returns true only when every permission is granted, and stops at the first one that is not;
     * an empty array returns true.
     */
    public static boolean isUserHasPermissions(String[] permissions)
    {
        for(int i = 0;i < permissions.length;i++){
            String per = permissions[i];
            Log.i("xwdebug", "isUserHasPermission per = " + permissions);
            int flag;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flag = ContextCompat.checkSelfPermission(AppActivity.instance.getApplicationContext(), per);
            } else {
                flag = PermissionChecker.checkSelfPermission(AppActivity.instance.getApplicationContext(), per);
            }
            Log.i("xwdebug", "isUserHasPermission flag " + flag);
            if(flag != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }
    //boolean
    public static boolean isUserHasPermission(String permission)
    {
        Log.i("xwdebug", "isUserHasPermission per = " + permission);
        int flag;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.i("xwdebug", "isUserHasPermission 111");
            flag = ContextCompat.checkSelfPermission(AppActivity.instance.getApplicationContext(),permission);
        } else {
            Log.i("xwdebug", "isUserHasPermission 2");
            flag = PermissionChecker.checkSelfPermission(AppActivity.instance.getApplicationContext(), permission);
        }
        Log.i("xwdebug", "isUserHasPermission flag " + flag);
        return flag == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Wraps a single permission in an array and delegates, so Lua gets the same "1" or "0" reply.
     */
    public static void OnRequestUserPermission(String permission,final int callback)
    {
        Log.i("xwdebug", "OnRequestUserPermission 1 callback = "+callback);
        String[] per = new String[1];
        per[0] = permission;
        OnRequestUserPermissions(per,callback);
        Log.i("xwdebug", "OnRequestUserPermission 1 callback = "+callback);
    }
    //permissions 列表
    //callback 回调
    public static void OnRequestUserPermissions(String[] permissions,final int callback)
    {
        Log.i("xwdebug", "OnRequestUserPermissions 1 callback = "+callback);
        UserPermissionListener tmpListener = new UserPermissionListener() {
            @Override
            public void hasPermission(String[] permissions) {
                if(callback > 0){
                    Helper.CallBackLua("1", callback, true);
                }
            }
            @Override
            public void noPermission(String[] permissions) {
                if(callback > 0){
                    Helper.CallBackLua("0", callback, true);
                }
            }
        };
        Log.i("xwdebug", "OnRequestUserPermissions 2 callback="+callback);
        instance._RequestPermission(permissions, tmpListener);
    }
    /**
     * Maps the decimal string of each request code to its waiting listener.
     * onRequestPermissionsResult removes the entry, so each listener is answered once.
     */
    private HashMap<String, UserPermissionListener> listenerMap = new HashMap<String, UserPermissionListener>();
    /**
     * Starts at 10000 and goes up by one for every request that opens a dialog, so pending
     * requests never share a code.
     */
    private int listenerCounter = 10000;
    /**
     * permissions must hold at least one entry, since permissions[0] is read for logging. Only the
     * missing permissions are requested: asking for [CAMERA, RECORD_AUDIO] with CAMERA already
     * granted requests RECORD_AUDIO alone under code 10000 and leaves the counter at 10001. If
     * none are missing, the listener is called at once.
     */
    public void _RequestPermission(String[] permissions, UserPermissionListener listener)
    {
        Log.i("xwdebug", "RequestPermission  " + permissions[0]);
        ArrayList<String> noPermisisonList = new ArrayList<String>();
        //检查权限
        for(int i = 0; i < permissions.length; i++){
            String per = permissions[i];
            boolean isOK = isUserHasPermission(per);
            if(!isOK){
                noPermisisonList.add(per);
            }
        }
        //
        if(noPermisisonList.size() == 0){
            //全部都有权限了
            if(listener != null){
                listener.hasPermission(permissions);
            }
            Log.i("xwdebug", "RequestPermission hasPermission" + permissions[0]);
        }else{
            //有部分或者全部都没有权限
            String[] noPermissionArray = new String[noPermisisonList.size()];
            for(int i = 0; i < noPermissionArray.length;i++){
                noPermissionArray[i] = noPermisisonList.get(i);
            }
            Log.i("xwdebug", "noPermissionArray  " + noPermissionArray[0]);
            // The listener is stored before the request is posted, so the result can never arrive
            // before its listener is in the map.
            instance.listenerMap.put(listenerCounter+"",listener);//先存储 再回调
            //执行请求
            processRequestPermissionInHandler(noPermissionArray,listenerCounter);
            listenerCounter++;
        }
    }

    /**
     * Sends the request through onSend with callback 0, which clears tencentCallback. mHandler
     * then calls ActivityCompat.requestPermissions on the UI thread.
     */
    public void processRequestPermissionInHandler(String[] noPermisisonArray,int code)
    {
        Log.i("xwdebug", "processRequestPermissionInHandler 1  " + noPermisisonArray[0]);
        Bundle bundle = new Bundle();
        bundle.putInt("what",REQUST_PERMISSION);
        bundle.putStringArray("array", noPermisisonArray);
        bundle.putInt("code",code);
        instance.onSend(0,bundle);
        Log.i("xwdebug", "processRequestPermissionInHandler  2 " + noPermisisonArray[0]);
    }
    //复写onRequestPermissionsResult回调函数
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i("xwdebug", "onRequestPermissionsResult requestCode = "+requestCode);
        Log.i("xwdebug", "onRequestPermissionsResult permissions.length = "+permissions.length);
        for (int i = 0; i < permissions.length; i++){
            Log.i("xwdebug", "onRequestPermissionsResult permissions = "+permissions[i]);
        }
        // Results with an unknown request code are ignored. Each permission is re-checked here
        // instead of reading grantResults.
        if(listenerMap.containsKey(requestCode+"")){
            UserPermissionListener listener = listenerMap.getOrDefault(requestCode+"",null);
            ArrayList<String> okList = new ArrayList<String>();
            ArrayList<String> failList = new ArrayList<String>();
            for(int i = 0; i < permissions.length; i++){
                String per = permissions[i];
                int flag;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    flag = ContextCompat.checkSelfPermission(this,per);
                } else {
                    flag = PermissionChecker.checkSelfPermission(this,per);
                }
                Log.i("xwdebug", "check "+per+" | result = "+flag + " "+(flag == PackageManager.PERMISSION_GRANTED));
                if(flag != PackageManager.PERMISSION_GRANTED){//没有能获取到权限 作部分处理
                    // After a denial, the tip is hidden for 315,360,000 seconds (about ten years)
                    // when no rationale should be shown, or for 86,400 seconds (one day) when it
                    // should.
                    boolean showRationale = shouldShowRequestPermissionRationale(per);
                    Log.i("xwdebug", "shouldShowRequestPermissionRationale "+showRationale);
                    if(!showRationale){//不再请求，10年内不提示
                        savePermisisonShowTipStatus(per,(int)(System.currentTimeMillis() / 1000 + 60 * 60 * 24 * 365 * 10));
                    }else{
                        savePermisisonShowTipStatus(per, (int)(System.currentTimeMillis() / 1000 + 60 * 60 * 24));//1天不在提示
                    }
                    failList.add(per);
                }else{
                    okList.add(per);
                }
            }
            String[] ok = new String[okList.size()];
            for(int i = 0; i < okList.size();i++){
                ok[i] = okList.get(i);
            }
            String[] fail = new String[failList.size()];
            for(int i = 0; i < failList.size();i++){
                fail[i] = failList.get(i);
            }
            if(listener != null){
                // The listener gets hasPermission only when every permission in this request was
                // granted, and otherwise noPermission with just the denied ones.
                if(ok.length == permissions.length)
                    listener.hasPermission(ok);
                else
                    listener.noPermission(fail);
            }
            //callback end
            listenerMap.remove(requestCode+"");
        }
    }
}
