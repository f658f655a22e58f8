/*
 * Starts a reward video ad: stores the parameters and listener in YTAdSdk's static fields, which
 * YTRewardVideoActivity reads in onCreate, then launches it.
 */
package com.braletor.ad;

import android.app.Activity;
import android.content.Intent;

public class YTRewardVideoAd {

    public void loadYTRewardVideo(Activity mActivity, YTAdParam mYTAdParam, YTRewardVideoListener listener){
        YTAdSdk.mYTAdParam = mYTAdParam;
        YTAdSdk.mYTRewardVideoListener = listener;

        Intent intent = new Intent(mActivity, YTRewardVideoActivity.class);
        mActivity.startActivity(intent);
    }

}
