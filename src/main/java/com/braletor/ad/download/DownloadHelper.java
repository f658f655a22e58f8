/*
 * Checks whether a package is installed and starts the system installer for an APK. The install
 * intent is built in one place so that NotificationUtils can reuse it for its tap action.
 */
package com.braletor.ad.download;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

public class DownloadHelper {

    /**
     * A package the PackageManager does not know throws NameNotFoundException, which is read as
     * not installed.
     */
    public static boolean checkAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void installApkFile(Context context, File apk) {
        context.startActivity(installIntent(context, apk));
    }

    /**
     * The intent that asks Android to install apk; from Android 7 on the file goes through the
     * app's FileProvider (authority: package name + ".fileprovider").
     */
    static Intent installIntent(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed so startActivity also works from a non-activity context, such as the application
        // or a PendingIntent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
            // The installer can read the content Uri only through this grant.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            // Before Android 7 a plain file Uri is passed.
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        return intent;
    }
}
