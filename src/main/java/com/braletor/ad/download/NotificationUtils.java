/*
 * Shows and updates one notification under a fixed id on a low-importance "download" channel. The
 * constructor sets the icon and text, and notifyProgress redraws a progress bar that cannot be
 * swiped away. completeProgress swaps the bar for a dismissable entry whose tap opens the APK
 * installer. Every call reuses the same builder, so each setting stays for later calls unless
 * overwritten.
 */
package com.braletor.ad.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import java.io.File;

/**
 * One notification for a download: its progress, then a tap that installs the file.
 */
public class NotificationUtils {

    private static final String CHANNEL_ID = "download";
    /**
     * With one id, each notify replaces the previous notification instead of adding another.
     */
    private static final int NOTIFY_ID = 1001;

    private final Context mContext;
    private final NotificationManager mManager;
    private final Notification.Builder mBuilder;

    public NotificationUtils(Context context, int icon, String title, String content) {
        mContext = context;
        mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android 8 a notification needs a channel, and creating an existing channel
            // again is allowed.
            mManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_LOW));
            mBuilder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            mBuilder = new Notification.Builder(context);
        }
        // setOnlyAlertOnce keeps repeated progress updates from sounding or vibrating after the
        // first.
        mBuilder.setSmallIcon(icon).setContentTitle(title).setContentText(content).setOnlyAlertOnce(true);
    }

    public void notifyProgress(int max, int progress, String title, String content) {
        mBuilder.setContentTitle(title).setContentText(content).setProgress(max, progress, false).setOngoing(true);
        mManager.notify(NOTIFY_ID, mBuilder.build());
    }

    public void completeProgress(String title, String content, File apk) {
        // Wraps DownloadHelper's install intent. FLAG_UPDATE_CURRENT puts the newest APK into an
        // existing pending intent, and FLAG_IMMUTABLE stops receivers from changing it.
        PendingIntent install = PendingIntent.getActivity(mContext, 0, DownloadHelper.installIntent(mContext, apk),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // setProgress(0, 0, false) removes the bar, and auto-cancel dismisses the entry once it is
        // tapped.
        mBuilder.setContentTitle(title).setContentText(content).setProgress(0, 0, false).setOngoing(false)
                .setAutoCancel(true).setContentIntent(install);
        mManager.notify(NOTIFY_ID, mBuilder.build());
    }
}
