/*
 * Receives callbacks from WeChat, both for requests the app made through the SDK and for messages
 * WeChat opens the app with. onCreate and onNewIntent each pass the launching intent to
 * handleIntent, which calls onReq or onResp on this activity. onReq stores a shown message's
 * extInfo in AppActivity.webqueryString. onResp packs the result code into JSON, adding the auth
 * code or mini-program message on success, and hands it to Lua. Both handlers finish the activity,
 * and onCreate starts AppActivity if no instance of it exists.
 */
package com.renlelia.paohuzi.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.renlelia.paohuzi.AppActivity;
import com.renlelia.paohuzi.Helper;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	
	/**
	 * Built in onCreate and reused by onNewIntent, so onNewIntent depends on onCreate having run
	 * first.
	 */
	private IWXAPI api;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		api = WXAPIFactory.createWXAPI(this, Constants.APP_ID, true);
		api.registerApp(Constants.APP_ID);
        api.handleIntent(getIntent(), this);
        super.onCreate(savedInstanceState);

		Log.e("微211221221", "wxxwwww"+"uri");

        // If WeChat launches this activity while the game activity does not exist, AppActivity is
        // started so the game comes up.
        if (AppActivity.instance == null) {
            Intent i = new Intent(this, AppActivity.class) ;
            startActivity(i);
        }
    }

	
	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that getIntent() returns the new one, which is then passed
        // to handleIntent.
        setIntent(intent);
        api.handleIntent(getIntent(), this);
    }

	@Override
	public void onReq(BaseReq req) {
		Log.e("wxxwwww，onReq", "wxxwwww" + AppActivity.webqueryString) ;
		switch (req.getType()) {
		case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
			break;
		case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
			ShowMessageFromWX.Req showReq = (ShowMessageFromWX.Req) req;
			WXMediaMessage wxMsg = showReq.message;
			// The cast expects an app-extend media object. A null extInfo leaves the previous
			// webqueryString unchanged.
			WXAppExtendObject obj = (WXAppExtendObject) wxMsg.mediaObject;

			if (obj.extInfo != null) {
				AppActivity.webqueryString= obj.extInfo;
			}
			break;
		default:
			break;
		}
		Log.e("wxxwwww，会回调到该方法", "wxxwwww" + AppActivity.webqueryString) ;

		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.e("wxxwwww，onResp", "wxxwwww" + resp.toString()) ;
        JSONObject root = new JSONObject();
		
    	try {
			root.put("errCode", resp.errCode) ;

			Log.e("errCode", resp.errCode + "");

			int type = resp.getType() ;

			Log.e("resp.getType()", resp.getType() + "");
			
			// Only success adds fields: an auth response adds its code and a mini-program response
			// adds its extMsg. Cancel, denial and any other error code send errCode alone.
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
                if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                	root.put("code", ((SendAuth.Resp)resp).code);
                } else if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
                    root.put("extraData", ((WXLaunchMiniProgram.Resp) resp).extMsg);
                }
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				break;
			}
			
			// Reads the pending Lua callback id from the game activity, which is dereferenced
			// without a null check.
			int callback = AppActivity.instance.getCallBack();
			Log.e("codecallback", root.toString()) ;

			// A positive callback id sends the result to that Lua handler. Otherwise the response
			// type chooses a global function, and types other than login and share are not forwarded.
			if(callback > 0) {
				Helper.CallBackLua(root.toString() ,callback, true);
			} else {
					// 登录
				if (type == ConstantsAPI.COMMAND_SENDAUTH) {
					Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("OCCallLuaFunc_WChatLogin", root.toString());
				}else if(type == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
					// 分享
					Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("OCCallLuaFunc_WChatshare", root.toString());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Runs even after a JSONException, so this activity closes after every response.
		finish();
	}

}
