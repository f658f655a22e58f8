/*
 * Plays a full-screen reward video ad and then lets the user close it or follow a download link.
 * onCreate builds the views and an ExoPlayer, starts a one-second countdown, and asks the ad
 * server for video ads; prepareResource then loads the chosen ad's URL. The remaining time lives
 * in the shared YTAdParam: the player listener resets it from the video when ready and zeroes it
 * at the end, the timer ticks it down, and a close tap is ignored while time remains and the label
 * shows seconds. Server callbacks move to the UI thread before touching views or the player, and
 * close() releases player and timer before finishing.
 */
package com.braletor.ad;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.braletor.ad.download.DownloadHelper;
import com.braletor.ad.http.CommonResult;
import com.braletor.ad.http.NetUtils;
import com.braletor.ad.model.ChannelBean;
import com.braletor.ad.model.YTAdBean;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Reads its parameters and listener from YTAdSdk static fields in onCreate, so they must be set
 * before the activity starts, as YTRewardVideoAd does.
 */
public class YTRewardVideoActivity extends Activity {

    private PlayerView mPlayerView;
    private TextView mTimeView;
    private ImageView mIvBg;
    /**
     * Timer and task driving the one-second countdown; stopTimer cancels and nulls both together,
     * because a cancelled Timer accepts no new tasks.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;
    private long time;
    private boolean isDownload;
    /**
     * Shared with YTAdSdk; its time value is the remaining countdown in milliseconds, written by
     * the player listener and by each timer tick.
     */
    private YTAdParam mYTAdParam;
    private ExoPlayer mExoPlayer;
    private String url;
    /**
     * Ad chosen in prepareResource; until then it is null, and both reporting and the download
     * flow return early.
     */
    private YTAdBean.VideoAdsBean mVideoAdsBean;

    /**
     * Registered in initializePlayer and removed in destroy; it switches the visible views and
     * sets the countdown from the playback state.
     */
    private Player.EventListener mEventListener = new Player.EventListener() {
        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
            LogUtils.d("onTimelineChanged = " + reason);
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
            LogUtils.d("onLoadingChanged = " + isLoading);
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            LogUtils.d("playWhenReady = " + playWhenReady + "playbackState = " + playbackState);
            switch (playbackState) {
                case Player.STATE_IDLE: {
                    break;
                }
                case Player.STATE_BUFFERING: {
                    LogUtils.d("onPlayerStateChanged: 缓存中");
                    break;
                }
                case Player.STATE_READY: {
                    LogUtils.d("onPlayerStateChanged: 正在播放");
                    mIvBg.setVisibility(View.GONE);
                    mPlayerView.setVisibility(View.VISIBLE);
                    mTimeView.setVisibility(View.VISIBLE);
                    // Restarts the countdown from the time left in the video, e.g. a 30000 ms clip
                    // at position 0 gives 30000, shown as 29s after the next tick; a later READY
                    // after buffering or resume recomputes it from the current position.
                    mYTAdParam.setTime(mExoPlayer.getDuration() - mExoPlayer.getContentPosition());
                    LogUtils.d("onReadingStarted=" + mExoPlayer.getDuration());
                    if (null != YTAdSdk.mYTRewardVideoListener) {
                        YTAdSdk.mYTRewardVideoListener.readyToPlay(url);
                    }
                    break;
                }
                case Player.STATE_ENDED: {
                    LogUtils.d("onPlayerStateChanged: 播放完成");
                    // Reported before the views switch; the report returns early when no ad was
                    // chosen.
                    reportVideoAds();
                    mIvBg.setVisibility(View.VISIBLE);
                    mPlayerView.setVisibility(View.GONE);
                    if (null != YTAdSdk.mYTRewardVideoListener) {
                        YTAdSdk.mYTRewardVideoListener.playCompleted(url);
                    }
                    if (null != mTimeView) {
                        //播放完成关闭
                        mYTAdParam.setTime(0);
                        mTimeView.setText("关闭");
                    }

                    // Without auto close the screen stays on the background image until the close
                    // label is tapped, since back presses do nothing.
                    if (mYTAdParam.isAutoClose()) {
                        //播放完成自动关闭
                        close();
                    }
                    break;
                }
                default: {
                }
            }
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
            LogUtils.d("repeatMode = " + repeatMode);
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            LogUtils.d("shuffleModeEnabled = " + shuffleModeEnabled);
        }

        @Override
        public void onPlayerError(ExoPlaybackException exoPlaybackException) {
            if (null != exoPlaybackException) {
                LogUtils.d("onPlayerError =" + url);
                LogUtils.d(exoPlaybackException);
                // The player is released before the listener hears the error; the message falls
                // back to the exception's own text when it has no cause.
                close();
                if (null != YTAdSdk.mYTRewardVideoListener) {
                    YTAdSdk.mYTRewardVideoListener.error(exoPlaybackException.getCause() == null ? exoPlaybackException.getMessage() : exoPlaybackException.getCause().getMessage());
                }
            }
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            LogUtils.d("onPositionDiscontinuity" + reason);
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            if (playbackParameters == null) {
                return;
            }
            LogUtils.d("PlaybackParameters: pitch = " + playbackParameters.pitch +
                    "-speed=" + playbackParameters.speed + "-");
        }

        @Override
        public void onSeekProcessed() {
        }
    };
    /**
     * Set by pause, destroy and stopTimer; the timer task checks it each tick, so the countdown
     * freezes while the activity is paused.
     */
    private boolean isPause;
    private boolean playWhenReady;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both window calls come before setContentView, as a window feature cannot be requested
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.ad_layout_vedio);
        // Read once here; a null value makes getVideoAds return without loading anything and makes
        // each countdown tick do nothing.
        mYTAdParam = YTAdSdk.mYTAdParam;
        initView();
        // Order matters: initView must find mPlayerView before initializePlayer attaches the
        // player to it, and the player must exist before the ad request's result calls loadVideo.
        initializePlayer();
        getVideoAds();//获取视频地址
    }

    public void initView() {
        mTimeView = findViewById(R.id.ad_tv_video_text);
        mIvBg = findViewById(R.id.ad_iv_video_bg);
        TextView download = findViewById(R.id.ad_btn_video_download);
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked at tap time, so this branch follows the real install state even though
                // the label set below is fixed when the view is built.
                if (DownloadHelper.checkAppInstalled(YTAdSdk.sContext, "com.braletor.cherry")) {
                    //目标应用已安装
                    if (null != YTAdSdk.mYTRewardVideoListener) {
                        //安装了点击查看按钮，不是适配的下载按钮
                        YTAdSdk.mYTRewardVideoListener.clickDownload(false, url);
                    }
                    Intent launchIntent = YTAdSdk.sContext.getPackageManager().getLaunchIntentForPackage("com.braletor.cherry");
                    // A null launch intent, for an app with no launcher activity, is skipped
                    // without any feedback.
                    if (launchIntent != null) {
                        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(launchIntent);
                    }
                } else {
                    getDownloadUrl();
                }

            }
        });
        mTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close is allowed when the label already reads the close text, when there are no
                // parameters, or when the remaining time is zero or less; earlier taps do nothing.
                if ("关闭".equals(mTimeView.getText().toString()) || null == mYTAdParam || mYTAdParam.getTime() <= 0) {
                    if (null != YTAdSdk.mYTRewardVideoListener) {
                        YTAdSdk.mYTRewardVideoListener.clickClose();
                    }
                    close();
                }
            }
        });
        // The label is chosen once here: the enter text when the target app is installed, the
        // try-to-play text otherwise.
        download.setText(DownloadHelper.checkAppInstalled(YTAdSdk.sContext, "com.braletor.cherry") ? "点击进入" : "点击试玩");
        mPlayerView = findViewById(R.id.ad_pv_video);
        // The controller is hidden, never auto-shown, and hidden again by the listener below the
        // moment it becomes visible, so playback controls do not stay over the ad.
        mPlayerView.hideController();
        mPlayerView.setControllerHideOnTouch(false);
        mPlayerView.setControllerAutoShow(false);
        mPlayerView.setControllerHideDuringAds(false);
        mPlayerView.setControllerVisibilityListener(new PlaybackControlView.VisibilityListener() {
            @Override
            public void onVisibilityChange(int visibility) {
                if (visibility == View.VISIBLE) {
                    mPlayerView.hideController();
                }
            }
        });
    }

    /**
     * Hands the URL to an app that can view it, such as a browser, which then handles the
     * download; this activity downloads nothing itself.
     */
    private void downloadUc(String downloadUrl) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        Uri uri = Uri.parse(downloadUrl);
        intent.setData(uri);
        startActivity(intent);
    }

    private void initializePlayer() {
        // Player with default renderers, track selection and buffering; playWhenReady true makes
        // playback start as soon as loadVideo prepares a source.
        mExoPlayer = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(this), new DefaultTrackSelector(), new DefaultLoadControl());
        mPlayerView.setPlayer(mExoPlayer);
        mExoPlayer.setPlayWhenReady(true);
        mExoPlayer.addListener(mEventListener);
        // The countdown starts here, before any video is loaded, so it ticks whatever time the
        // parameters already hold until STATE_READY replaces it.
        startTime();
    }

    private void loadVideo(String url) {
        this.url = url;
        MediaSource mediaSource = buildMediaSource(Uri.parse(url));
        // resetPosition true starts playback from the beginning, while resetState false keeps the
        // player's existing state.
        mExoPlayer.prepare(mediaSource, true, false);
    }

    private void startTime() {
        if (null == mTimer) {
            mTimer = new Timer();
        }
        if (null == mTimerTask) {
            // Runs on the Timer's background thread; it only checks the pause flag and hands the
            // real work to the UI thread.
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    if (isPause) {
                        return;
                    }
                    schedule();
                }
            };
        }
        // No initial delay, then every 1000 ms, so the first tick happens at once.
        mTimer.schedule(mTimerTask, 0, 1000);
    }

    private void schedule() {
        // Each tick takes one second off the remaining time and shows whole seconds, e.g. 15500
        // becomes 14500 shown as 14s; at exactly zero it shows the close label, and a negative
        // value, reached from a remainder such as 500, leaves the label unchanged.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null == mYTAdParam) {
                    return;
                }
                if (mYTAdParam.getTime() < 0) {
                    return;
                }
                if (mYTAdParam.getTime() == 0) {
                    mYTAdParam.setTime(0);
                    mTimeView.setText("关闭");
                } else {
                    mYTAdParam.setTime(mYTAdParam.getTime() - 1000);
                    mTimeView.setText(mYTAdParam.getTime() / 1000 + "s");
                }
            }
        });
    }

    /**
     * Progressive HTTP source; the string passed in is the user agent sent with each request.
     */
    private MediaSource buildMediaSource(Uri uri) {
        return new ExtractorMediaSource.Factory(
                new DefaultHttpDataSourceFactory("exoplayer-codelab")).createMediaSource(uri);
    }

    public void destroy() {
        // Setting the pause flag first makes any further timer tick return before posting work to
        // the UI thread.
        isPause = true;
        // destroy runs from both close() and onDestroy; the null checks here and in stopTimer make
        // the second call find nothing left to release.
        if (null != mExoPlayer) {
            mExoPlayer.stop();
            mExoPlayer.removeListener(mEventListener);
            mExoPlayer = null;
        }
        if (null != mPlayerView) {
            mPlayerView = null;
        }
        stopTimer();
    }

    private void stopTimer() {
        isPause = true;
        if (null != mTimer) {
            // A cancelled Timer rejects new tasks, so both references are dropped and startTime
            // would have to build fresh ones.
            mTimer.cancel();
            mTimer = null;
        }
        if (null != mTimerTask) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    public void onAdPause() {
        if (null != mExoPlayer) {
            isPause = true;
            mExoPlayer.setPlayWhenReady(false);
        }
    }

    public void onAdResume() {
        if (null != mExoPlayer) {
            // Clearing the flag lets the countdown continue; onResume calls this right after
            // onCreate, which also lets playback start once a source is prepared.
            isPause = false;
            mExoPlayer.setPlayWhenReady(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        onAdResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        onAdPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroy();
    }

    /**
     * Does not call super, so the back key never leaves the ad; the screen ends only through
     * close() or a finish on a failed request.
     */
    @Override
    public void onBackPressed() {

    }


    /**
     * Player and timer are released before finishing, so no callback or tick runs against the
     * closing activity.
     */
    private void close() {
        destroy();
        finish();
    }

    /**
     * 获取视频信息
     */
    private void getVideoAds() {
        // Without parameters no request is made, and the screen stays on its background with the
        // countdown idle.
        if (null == mYTAdParam) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("sex", mYTAdParam.getSex());
        NetUtils.getInstance().postDataAsynToNet("https://api.example/v1/ads/get-video-ads", params, new NetUtils.MyNetCall() {
                    @Override
                    public void success(Call call, Response response) throws IOException {
                        LogUtils.d("请求视频地址成功");
                        if (response.isSuccessful()) {
                            // The response body can be read only once, so the string is kept for
                            // both logging and parsing.
                            String result = response.body().string();
                            LogUtils.d(result);
                            Type type = new TypeToken<CommonResult<YTAdBean>>() {
                            }.getType();
                            // Stays null on malformed JSON, which the UI-thread block below turns
                            // into an error and close.
                            CommonResult<YTAdBean> commonResult = null;
                            try {
                                commonResult = new Gson().fromJson(result, type);
                            } catch (JsonSyntaxException e) {
                                LogUtils.d(e);
                            }
                            // The player is prepared or closed on the UI thread it was built on.
                            final CommonResult<YTAdBean> adResult = commonResult;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (null == adResult) {
                                        YTAdSdk.error("解析视频地址失败");
                                        close();
                                        return;
                                    }
                                    // Stored globally in YTAdSdk before prepareResource asks
                                    // YTAdSdk.getAds() for the ad to play.
                                    YTAdSdk.ytAdBean = adResult.getData();
                                    prepareResource();
                                }
                            });
                        } else {
                            // A non-2xx response goes down the failure path, which reports the
                            // error and finishes.
                            failed(call, new IOException("Response code: " + response.code()));
                        }
                    }

                    @Override
                    public void failed(Call call, IOException e) {
                        LogUtils.d("请求视频地址失败");
                        LogUtils.d(e);
                        YTAdSdk.error("请求视频地址失败");
                        // finish() is used rather than close(); onDestroy still runs destroy to
                        // release the player and timer.
                        YTRewardVideoActivity.this.finish();
                    }
                }
        );
    }

    /**
     * 上报视频信息
     */
    private void reportVideoAds() {
        // Skipped when no ad was chosen, so nothing is reported for a video that never loaded.
        if (null == mYTAdParam || null == mVideoAdsBean) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("game_info", mYTAdParam.getExt());
        // The id is held in a local so both callbacks can log it.
        int id = mVideoAdsBean.getId();
        params.put("video_ads_id", id);
        NetUtils.getInstance().postDataAsynToNet("https://api.example/v1/ads/report-video-ads-log", params, new NetUtils.MyNetCall() {
                    @Override
                    public void success(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            LogUtils.d("上报成功: " + id);
                        }
                    }

                    @Override
                    public void failed(Call call, IOException e) {
                        LogUtils.d("上报失败: " + id);
                    }
                }
        );
    }

    private void getDownloadUrl() {
        // Without an ad there is no link to fetch; the user gets a short toast and the listener is
        // not told.
        if (null == mYTAdParam || null == mVideoAdsBean) {
            isDownload = false;
            LogUtils.d("下载失败： " + (null == mYTAdParam ? "mYTAdParam == null" : "mVideoAdsBean == null"));
            Toast.makeText(YTRewardVideoActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // The listener hears the click before the request, so it is told even if fetching the link
        // later fails.
        if (null != YTAdSdk.mYTRewardVideoListener) {
            //未安装，点击的是下载按钮
            YTAdSdk.mYTRewardVideoListener.clickDownload(true, url);
        }
        Map<String, Object> params = new HashMap<>();
        // The channel from the parameters is sent as the site; the reply is parsed for that
        // channel's Android download link.
        params.put("site", mYTAdParam.getChannel());
        NetUtils.getInstance().postDataAsynToNet("https://api.example/v1/ads/get-site-download", params, new NetUtils.MyNetCall() {
                    @Override
                    public void success(Call call, Response response) throws IOException {
                        isDownload = false;
                        if (response.isSuccessful()) {
                            LogUtils.d("获取渠道下载链接成功");
                            String result = response.body().string();
                            LogUtils.d(result);
                            Type type = new TypeToken<CommonResult<ChannelBean>>() {
                            }.getType();
                            CommonResult<ChannelBean> commonResult = new Gson().fromJson(result, type);
                            if (null == commonResult || null == commonResult.getData()) {
                                LogUtils.d("渠道下载地址解析失败");
                                return;
                            }
                            ChannelBean bean = commonResult.getData();
                            LogUtils.d("渠道下载地址:" + bean.getAndroid_url());
                            // The toast and the view intent run on the UI thread; an empty link
                            // shows a toast instead of opening anything.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (TextUtils.isEmpty(bean.getAndroid_url())) {
                                        Toast.makeText(YTAdSdk.sContext, "下载地址不能为空", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    downloadUc(bean.getAndroid_url());
                                }
                            });
                        }
                    }

                    @Override
                    public void failed(Call call, IOException e) {
                        isDownload = false;
                        LogUtils.d("获取渠道下载链接失败");
                        LogUtils.d(e);
                    }
                }
        );
    }

    private void prepareResource() {
        // Picks the ad to play and keeps it for reporting and downloads; when none is available
        // the screen reports an error and closes.
        mVideoAdsBean = YTAdSdk.getAds();
        if (null == mVideoAdsBean) {
            YTAdSdk.error("视频获取失败");
            close();
        } else {
            loadVideo(mVideoAdsBean.getUrl());
        }
    }
}
