/*
 * Starts an Alipay payV2 request for an order string on a new worker thread, using
 * AppActivity.instance as the host activity. It then returns to the UI thread, wraps the result
 * map in PayResult and hands its result status string to Helper.CallBackLua. A callback id of 0
 * means the status is read but nobody is notified.
 */
package com.renlelia.paohuzi.ali;

import com.alipay.sdk.app.PayTask;
import com.renlelia.paohuzi.AppActivity;
import com.renlelia.paohuzi.Helper;

import java.util.Map;

public class AliPayBridge
{
    private static final int SDK_PAY_FLAG = 1;
    private int callback = 0;

    public static void pay(final String orderInfo, final int callback) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run()
            {
                PayTask alipay = new PayTask(AppActivity.instance);
                final Map result = alipay.payV2(orderInfo, true);
                // Returning to the UI thread means Helper.CallBackLua is called from there rather
                // than from the payment worker thread.
                AppActivity.instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run(){
                        PayResult payResult = new PayResult(result);
                        payResult.getResult();
                        String resultStatus = payResult.getResultStatus();
                        if (callback != 0) {
                            Helper.CallBackLua(resultStatus, callback, true);
                        }
                    }
                });
            }
        };
        // payV2 blocks, so it runs on its own thread
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
