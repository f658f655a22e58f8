/*
 * Receives WeChat payment results and forwards their error code to Lua as JSON. It handles intents
 * through the API object owned by AppActivity instead of building its own, so AppActivity.instance
 * must exist when this activity starts or gets a new intent.
 */
package com.renlelia.paohuzi.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.renlelia.paohuzi.AppActivity;
import com.renlelia.paohuzi.Helper;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private IWXAPI api;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppActivity.instance.getWChatApi().handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		AppActivity.instance.getWChatApi().handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
        JSONObject sendObj = new JSONObject();
        try {
			sendObj.put("errCode", resp.errCode);

			int callback = AppActivity.instance.getCallBack();

			// A positive callback id sends the JSON to that Lua handler; otherwise the global pay
			// function gets it, for example {"errCode":0} on success.
			if(callback > 0) {
				Helper.CallBackLua(sendObj.toString(),callback, true);
			} else {
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("OCCallLuaFunc_WChatpay", sendObj.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
        // Finishes after every response, including when building the JSON fails.
        finish();
	}
}
