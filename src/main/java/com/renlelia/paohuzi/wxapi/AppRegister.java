/*
 * Registers the current Constants.APP_ID with the WeChat SDK each time this receiver gets a
 * broadcast, creating a new API object for each call.
 */
package com.renlelia.paohuzi.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver
{
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		final IWXAPI api = WXAPIFactory.createWXAPI(context, null);
		
		api.registerApp(Constants.APP_ID);
	}
}
