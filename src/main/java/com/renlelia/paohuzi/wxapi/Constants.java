/*
 * Holds the WeChat app id, merchant id and API key as mutable statics, plus a second set prefixed
 * DY. A JSON string can replace the first set at run time.
 */
package com.renlelia.paohuzi.wxapi;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renlelia.paohuzi.AppActivity;

public class Constants {
    // APP_ID 替换为你的应用从官方网站申请到的合法appId
    public static String APP_ID = "YOUR_WECHAT_APP_ID";
    public static String API_KEY = "YOUR_WECHAT_API_KEY";
    public static String MCH_ID = "YOUR_WECHAT_MCH_ID";

    public static String DY_APP_ID = "YOUR_DY_WECHAT_APP_ID";
    public static String DY_API_KEY = "YOUR_DY_WECHAT_API_KEY";
    public static String DY_MCH_ID = "YOUR_DY_WECHAT_MCH_ID";

    public static void initChannelInfo(String jsonStr) {
        JSONObject json = JSON.parseObject(jsonStr);
        String appId = json.getString("appId");
        String mechId = json.getString("mechId");
        String apiKey = json.getString("apiKey");
        // All three keys must be present and non-empty. If any is missing, the old values stay and
        // WeChat is not registered again.
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(mechId) && !TextUtils.isEmpty(apiKey)) {
            Log.e("channelInfo", "xxx");
            Log.i("qsphztest", "initChannelInfo");
            Constants.APP_ID = appId;
            Constants.MCH_ID = mechId;
            Constants.API_KEY = apiKey;
            // Registers with WeChat again so the new app id takes effect; AppActivity.instance is
            // dereferenced here, so it must already be set.
            AppActivity.instance.regToWx();
        }
    }
}
