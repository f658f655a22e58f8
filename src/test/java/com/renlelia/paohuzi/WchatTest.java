/*
 * Robolectric tests of the WeChat bridge: channel credentials, registration, login, pay, share,
 * mini program launches, and messages from WeChat. The WeChat SDK talks to WeChat through started
 * activities, broadcasts and a content provider. sentToWeChat, lastRegistration and WeChatProvider
 * read those back, and fromWeChat plays WeChat's answer by starting the entry activities.
 * installWeChat fakes an installed WeChat. The tests change Constants' static ids,
 * AppActivity.webqueryString and the "server.base" property, and the @After method restores them.
 * For pay, a local HttpServer stands in for the unified-order service and records the XML order it
 * receives.
 */
package com.renlelia.paohuzi;

import android.app.Activity;
import android.app.Application;
import android.content.*;
import android.content.pm.*;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.renlelia.paohuzi.wxapi.*;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.*;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WchatTest {

    private static final String WX = "com.tencent.mm";
    /**
     * Read when each test instance is created, before the test changes anything, so tearDown can
     * put the ids back.
     */
    private final List<String> defaults = ids();
    private HttpServer server;
    /**
     * Written on the server's thread and read by the test thread.
     */
    private volatile String ordered;

    @After
    public void tearDown() {
        Constants.APP_ID = defaults.get(0);
        Constants.MCH_ID = defaults.get(1);
        Constants.API_KEY = defaults.get(2);
        AppActivity.webqueryString = "";
        System.clearProperty("server.base");
        if (server != null) server.stop(0);
    }

    @Test
    public void channelCredentialsNeedAllThreeThenRegisterWithWeChat() {
        GameTest.startGame();
        installWeChat();
        // An empty mechId leaves all three ids as they were.
        Constants.initChannelInfo("{\"appId\":\"wxNEW\",\"mechId\":\"\",\"apiKey\":\"KEY\"}");
        assertEquals(defaults, ids());
        Constants.initChannelInfo("{\"appId\":\"wxNEW\",\"mechId\":\"M1\",\"apiKey\":\"KEY\"}");
        assertEquals(Arrays.asList("wxNEW", "M1", "KEY"), ids());
        // Only once all three are given are they set and registered with WeChat under the new app
        // id.
        assertEquals("weixin://registerapp?appid=wxNEW", lastRegistration());
    }

    @Test
    public void installedCheckRegistersOnFirstUseAndOpenStartsWeChat() {
        gameWithWeChat();
        // installWchat() inside gameWithWeChat has already registered the app.
        assertEquals("weixin://registerapp?appid=" + Constants.APP_ID, lastRegistration());
        assertTrue(Wchat.openWXApp());
        assertEquals(new ComponentName(WX, WX + ".ui.LauncherUI"), app().getNextStartedActivity().getComponent());
    }

    @Test
    public void loginAnswerReachesLuaCallbackOrTheGlobalFunction() {
        gameWithWeChat();
        Wchat.login(7);
        // Login sends an auth request for the user-info scope.
        assertEquals("snsapi_userinfo", new SendAuth.Req(sentToWeChat()).scope);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "CODE7";
        // The entry activity finishes once it has handled the answer.
        assertTrue(fromWeChat(WXEntryActivity.class, resp).isFinishing());
        assertEquals("{\"errCode\":0,\"code\":\"CODE7\"}", GameTest.luaCallback(7));
        // With callback id 0, the answer goes to the global Lua function instead, after the main
        // looper runs.
        Wchat.login(0);
        fromWeChat(WXEntryActivity.class, resp);
        GameTest.idle();
        assertTrue(GameTest.lua().contains("OCCallLuaFunc_WChatLogin <- {\"errCode\":0,\"code\":\"CODE7\"}"));
    }

    @Test
    public void payPostsSignedOrderSendsSignedPayReqAndItsAnswerReachesLua() throws Exception {
        orderServer(true);
        gameWithWeChat();
        // The arguments are callback id, notify URL, order number, total fee, app id, merchant id
        // and API key.
        Wchat.pay(9, "http://game/notify", "ORD9", "600", "wxPAY", "MCH9", "K9");
        Bundle[] sent = new Bundle[1];
        GameTest.waitFor("the PayReq", () -> (sent[0] = sentToWeChat()) != null);
        // The nonce is random, so it is taken from the order the server received. The parameters
        // are in alphabetical order, as a sign string needs.
        String order = "appid=wxPAY&body=weixin&mch_id=MCH9&nonce_str=" + field(ordered, "nonce_str")
                + "&notify_url=http://game/notify&out_trade_no=ORD9&spbill_create_ip=127.0.0.1&total_fee=600&trade_type=APP";
        // The regex turns each "k=v&" into "<k>v</k>", so "appid=wxPAY&body=weixin" becomes
        // "<appid>wxPAY</appid><body>weixin</body>". The sign is the uppercase MD5 of the string
        // with "&key=K9" appended.
        assertEquals("<xml>" + order.replaceAll("(\\w+)=([^&]*)&?", "<$1>$2</$1>") + "<sign>" + sign(order + "&key=K9") + "</sign></xml>", ordered);

        PayReq req = new PayReq();
        req.fromBundle(sent[0]);
        // The prepay id is the one the test server built from the order number.
        assertEquals(sign("appid=wxPAY&noncestr=" + req.nonceStr + "&package=Sign=WXPay&partnerid=MCH9&prepayid=prepay-ORD9&timestamp="
                + req.timeStamp + "&key=K9"), req.sign);
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        fromWeChat(WXPayEntryActivity.class, resp);
        // A user cancel, errCode -2, is passed to Lua unchanged.
        assertEquals("{\"errCode\":-2}", GameTest.luaCallback(9));
    }

    @Test
    public void payWithNoServerAnswerGivesMinusOneAndEmptyIdsFallBackToDefaults() throws Exception {
        orderServer(false);
        gameWithWeChat();
        Wchat.pay(3, "http://game/notify", "ORD3", "600", "", "", "");
        // With the port closed the order fails and Lua gets -1.
        assertEquals("{\"errCode\":-1}", GameTest.luaCallback(3));
        // Empty ids fall back to the defaults captured before the test.
        assertEquals(defaults, Arrays.asList(Constants.DY_APP_ID, Constants.DY_MCH_ID, Constants.DY_API_KEY));
    }

    @Test
    public void weChatMissingAnswers1234OnceAndSendsNothing() throws Exception {
        orderServer(false);
        GameTest.startGame();
        assertEquals(0, Wchat.installWchat());
        Wchat.pay(4, "http://game/notify", "ORD4", "600", "", "", "");
        assertEquals("{\"errCode\":1234}", GameTest.luaCallback(4));
        // A late second answer from another thread would have time to arrive here, and 629 checks
        // that exactly one was sent.
        Thread.sleep(500);
        GameTest.idle();
        assertEquals(1, GameTest.lua().stream().filter(l -> l.startsWith("function 4 <- ")).count());
        Wchat.Wxshare("{\"shareType\":\"0\",\"whichPicture\":\"0\",\"shareUrl\":\"http://game/s\"}", 5);
        assertEquals("{\"errCode\":1234}", GameTest.luaCallback(5));
        Wchat.openMiniPro("{\"appId\":\"\",\"userName\":\"gh_1\",\"path\":\"p\",\"miniProType\":0}", 6);
        assertEquals("{\"errCode\":1234}", GameTest.luaCallback(6));
        // Without WeChat, none of the three calls starts anything.
        assertNull(app().getNextStartedActivity());
    }

    @Test
    public void shareBuildsWebPageAppDataOrMiniProgramMessageForTheScene() {
        gameWithWeChat();
        String common = "\"title\":\"T\",\"desc\":\"D\",\"whichPicture\":\"0\",\"shareUrl\":\"http://game/s\"";
        // shareType 2 shares a web page to favorites; shareType 1 with isAppExtend, at 646, shares
        // app data to the timeline.
        Wchat.Wxshare("{\"shareType\":\"2\"," + common + "}", 1);
        SendMessageToWX.Req req = new SendMessageToWX.Req(sentToWeChat());
        assertEquals(SendMessageToWX.Req.WXSceneFavorite, req.scene);
        assertEquals("T http://game/s", req.message.title + " " + ((WXWebpageObject) req.message.mediaObject).webpageUrl);

        Wchat.Wxshare("{\"shareType\":\"1\",\"isAppExtend\":1,\"extInfo\":\"roomid=5\"," + common + "}", 1);
        req = new SendMessageToWX.Req(sentToWeChat());
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("roomid=5", ((WXAppExtendObject) req.message.mediaObject).extInfo);

        // The SDK itself adds "@app" and ".html", and sends a mini program to a chat only.
        Wchat.Wxshare("{\"shareType\":\"0\",\"miniProId\":\"gh_9\",\"path\":\"pages/r\",\"env_type\":2," + common + "}", 1);
        req = new SendMessageToWX.Req(sentToWeChat());
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        WXMiniProgramObject mini = (WXMiniProgramObject) req.message.mediaObject;
        // env_type 2 comes through as the mini program type.
        assertEquals(Arrays.asList("gh_9@app", "pages/r.html", 2), Arrays.asList(mini.userName, mini.path, mini.miniprogramType));
        // A mini program share must carry a thumbnail.
        assertTrue(req.message.thumbData.length > 0);
    }

    @Test
    public void shareImageFromFilesDirWithThumbnailOrToastWhenMissing() throws Exception {
        File dir = new File(gameWithWeChat().getFilesDir(), "shot");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "s.jpg"))) {
            // A 1000x100 picture, so the scaled thumbnail's 10:1 ratio can be checked.
            Bitmap.createBitmap(1000, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        String params = "{\"shareType\":\"0\",\"whichPicture\":\"1\",\"Picturepath\":\"shot/%s\"}";
        Wchat.Wxshare(String.format(params, "s"), 1);
        WXMediaMessage msg = new SendMessageToWX.Req(sentToWeChat()).message;
        byte[] image = ((WXImageObject) msg.mediaObject).imageData;
        // The image is sent at full width, and the thumbnail at 400x40.
        assertEquals(1000, BitmapFactory.decodeByteArray(image, 0, image.length).getWidth());
        Bitmap thumb = BitmapFactory.decodeByteArray(msg.thumbData, 0, msg.thumbData.length);
        assertEquals(Arrays.asList(400, 40), Arrays.asList(thumb.getWidth(), thumb.getHeight()));

        Wchat.Wxshare(String.format(params, "none"), 1);
        assertEquals("请检查分享图片是否存在", ShadowToast.getTextOfLatestToast());
        // A missing picture only shows a toast; nothing goes to WeChat.
        assertNull(sentToWeChat());
    }

    @Test
    public void miniProgramLaunchIsAskedOfWeChatAndItsAnswerReachesLua() {
        gameWithWeChat();
        // Registered under the authority the SDK queries to launch a mini program.
        WeChatProvider provider = Robolectric.setupContentProvider(WeChatProvider.class, "com.tencent.mm.sdk.comm.provider");
        Wchat.openMiniPro("{\"appId\":\"\",\"userName\":\"gh_1\",\"path\":\"pages/a?x=1\",\"miniProType\":1}", 8);
        // The query arguments the SDK passed: the app id, userName, path, type as text, and a last
        // empty argument.
        assertEquals(Arrays.asList(Constants.APP_ID, "gh_1", "pages/a?x=1", "1", ""), provider.launched);
        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        resp.extMsg = "back";
        fromWeChat(WXEntryActivity.class, resp);
        // The mini program's extMsg reaches Lua as extraData.
        assertEquals("{\"errCode\":0,\"extraData\":\"back\"}", GameTest.luaCallback(8));
    }

    @Test
    public void messageFromWeChatSetsRoomQueryAndStartsTheGameAndRefreshRegisters() {
        // With no running game, a message from WeChat must start AppActivity itself.
        AppActivity.instance = null;
        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        WXAppExtendObject ext = new WXAppExtendObject();
        ext.extInfo = "roomid=42&clubID=7";
        req.message = new WXMediaMessage(ext);
        Bundle message = new Bundle();
        req.toBundle(message);
        fromWeChat(WXEntryActivity.class, message);
        // The app-data extInfo becomes the room query.
        assertEquals("roomid=42&clubID=7", AppActivity.webqueryString);
        assertEquals(AppActivity.class.getName(), app().getNextStartedActivity().getComponent().getClassName());

        installWeChat();
        // WeChat's refresh broadcast makes the app register again.
        ctx().sendBroadcast(new Intent(ConstantsAPI.ACTION_REFRESH_WXAPP));
        GameTest.idle();
        assertEquals("weixin://registerapp?appid=" + Constants.APP_ID, lastRegistration());
    }

    @Test
    public void md5AndPaySignOfKnownValues() throws Exception {
        // The well-known MD5 of "abc".
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.getMessageDigest("abc".getBytes()));
        Constants.DY_API_KEY = "19f6360dc5bba244e3e737c414b53ef6";
        // genAppSign is private, so it is called by reflection; the key it appends is the
        // DY_API_KEY set just above.
        Method genAppSign = AppActivity.class.getDeclaredMethod("genAppSign", List.class);
        genAppSign.setAccessible(true);
        assertEquals("9A0A8659F005D6984697E2CA0A9CF3B7", genAppSign.invoke(GameTest.startGame().get(), Arrays.asList(
                new BasicNameValuePair("appid", "wxd930ea5d5a258f4f"), new BasicNameValuePair("body", "test"),
                new BasicNameValuePair("device_info", "1000"), new BasicNameValuePair("mch_id", "10000100"),
                new BasicNameValuePair("nonce_str", "ibuaiVcKdpRxkhJA"))));
    }

    /** WeChat's content provider, as far as a mini program launch asks it. */
    public static class WeChatProvider extends ContentProvider {
        /**
         * The selection arguments of the last launch query; null until one arrives.
         */
        List<String> launched;

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] args, String o) {
            // Only launch queries are recorded; every query gets a null cursor.
            if (uri.getPath().equals("/launchWXMiniprogram")) launched = Arrays.asList(args);
            return null;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private static List<String> ids() {
        return Arrays.asList(Constants.APP_ID, Constants.MCH_ID, Constants.API_KEY);
    }

    private static AppActivity gameWithWeChat() {
        AppActivity game = GameTest.startGame().get();
        installWeChat();
        // With WeChat installed, installWchat() returns 1.
        assertEquals(1, Wchat.installWchat());
        return game;
    }

    /** A unified-order service on this machine answering a prepay_id made from the order; or a dead port. */
    private void orderServer(boolean answering) throws Exception {
        // Port 0 picks a free port, read back for the "server.base" property.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pay/unifiedorder", exchange -> {
            // The \A delimiter makes next() read the whole request body.
            String body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
            ordered = body;
            byte[] answer = ("<xml><return_code>SUCCESS</return_code><prepay_id>prepay-" + field(body, "out_trade_no")
                    + "</prepay_id></xml>").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        System.setProperty("server.base", "http://127.0.0.1:" + server.getAddress().getPort());
        // When not answering, the server is stopped after its port is published, so the order
        // request reaches a closed port.
        if (!answering) server.stop(0);
    }

    private static String field(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">").matcher(xml);
        // The first element's text, matched non-greedily; null when the element is missing.
        return m.find() ? m.group(1) : null;
    }

    private static String sign(String s) {
        // Uppercase hex MD5, the form both pay signs are compared in.
        return MD5.getMessageDigest(s.getBytes()).toUpperCase();
    }

    private static Application ctx() {
        return RuntimeEnvironment.getApplication();
    }

    private static ShadowApplication app() {
        return shadowOf(ctx());
    }

    /** WeChat on the device: the signature the SDK checks, its build info (pay entry, API level) and launcher. */
    private static void installWeChat() {
        PackageInfo wx = new PackageInfo();
        wx.packageName = WX;
        try {
            // The SDK checks WeChat's signature against this constant, read by reflection so the
            // fake package passes.
            Field sig = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
            sig.setAccessible(true);
            wx.signatures = new Signature[]{new Signature((String) sig.get(null))};
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        wx.applicationInfo = new ApplicationInfo();
        wx.applicationInfo.packageName = WX;
        wx.applicationInfo.metaData = new Bundle();
        wx.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", WX + ".plugin.wallet_index.ui.OrderHandlerUI");
        wx.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 638058496);
        ShadowPackageManager pm = shadowOf(ctx().getPackageManager());
        pm.installPackage(wx);
        ComponentName launcher = new ComponentName(WX, WX + ".ui.LauncherUI");
        // The launcher activity with a MAIN/LAUNCHER filter is what openWXApp starts.
        pm.addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(launcher, main);
    }

    /** The extras of the last request the SDK started WeChat with, or null. */
    private static Bundle sentToWeChat() {
        Bundle sent = null;
        // Drains every started intent, keeping the last WeChat request, so a later call sees only
        // newer requests.
        for (Intent i; (i = app().getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && WX.equals(i.getComponent().getPackageName()) && i.hasExtra("_wxapi_command_type")) sent = i.getExtras();
        }
        return sent;
    }

    /** What the SDK last asked WeChat to register. */
    private static String lastRegistration() {
        String content = null;
        for (Intent i : app().getBroadcastIntents()) {
            // Scans all broadcasts sent; the last registration wins.
            if (ConstantsAPI.ACTION_HANDLE_APP_REGISTER.equals(i.getAction())) content = i.getStringExtra("_mmessage_content");
        }
        return content;
    }

    private static <T extends Activity> T fromWeChat(Class<T> to, BaseResp resp) {
        Bundle answer = new Bundle();
        resp.toBundle(answer);
        return fromWeChat(to, answer);
    }

    /** WeChat's part: starts the entry activity with its answer and the extras handleIntent checks. */
    private static <T extends Activity> T fromWeChat(Class<T> to, Bundle answer) {
        Intent intent = new Intent(ctx(), to).putExtras(answer).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_appPackage", WX).putExtra("_mmessage_content", "weixin://answer").putExtra("_mmessage_sdkVersion", 1)
                .putExtra("_mmessage_checksum", MD5.getMessageDigest(("weixin://answer1" + WX + "mMcShCsTr").substring(1, 9).getBytes()).getBytes());
        // setup() runs the entry activity's lifecycle, which handles the answer.
        return Robolectric.buildActivity(to, intent).setup().get();
    }
}
