/*
 * Downloads an APK to download/phz.apk on external storage on a worker thread, then hands it to
 * the system installer. checkUpdateInfo stores the URL and paths in static fields and calls
 * showNoticeDialog, which shows a progress dialog and starts the thread. The runnable appends
 * 1024-byte chunks to the file and signals mHandler with DOWN_LOAD after each read, DOWN_FINSHED
 * at end of stream and DOWNLOAD_FAILED on any exception. The handler then updates the views,
 * installs, or offers a retry. mLoadedByteLength survives a failure, so a retry requests only the
 * remaining bytes.
 */
package com.renlelia.paohuzi;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

public class UpdateManger {
    private boolean IS_Cancel = false;// 是否取消更新
    private Dialog mDownloadDialog; // 进度条
    private ProgressBar mProgressBar; // 下载百分比
    private TextView textView;// 显示下载文件大小
    private static final int DOWN_LOAD = 1; // 更新进度
    private static final int DOWN_FINSHED = 2; // 下载完成
    private static final int DOWNLOAD_FAILED = 3;// 下载失败
    /**
     * Counts bytes written to updateFile across all attempts. When it is above zero, the next run
     * resumes with a Range request instead of clearing the file.
     */
    private int mLoadedByteLength = 0;// 已下载的字节

    public static String mPath = "";
    public static String saveFileName = ""; // 文件名
    /**
     * Taken from Content-Length only on a request without Range, so a resumed run keeps the total
     * from the first attempt.
     */
    private int length = 0;// 文件长度
    public static String apkUrl = "";// 网址
    public Context mContext;// 上下文

    private File updateDir = null;
    private File updateFile = null;
    private int intProgress;
    private Thread downloadThread;

    /**
     * Total and downloaded sizes in MB with one decimal. The download thread writes them and
     * onChangeProgress shows them.
     */
    public static String apkSize_MB;
    public static String apkSize_MB2;

    /**
     * Created without a Looper argument, so messages run on the thread that constructs this
     * object. Construct it on the main thread so the handler can touch views.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case DOWN_LOAD:
                    onChangeProgress(intProgress);
                    break;
                case DOWN_FINSHED:
                    // The installer starts at once, and the dialog from installdialog stays behind
                    // it as a way to start it again.
                    installAPK();
                    mDownloadDialog.dismiss();
                    installdialog();
                    break;
                case DOWNLOAD_FAILED:
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage("游戏下载错误，是否继续下载？");
                    builder.setTitle("跑胡子下载提示");

                    builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Starts a fresh thread with the same runnable. mLoadedByteLength is
                            // kept, so the download resumes rather than restarts.
                            onDownloadApk();
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Helper.exitApp();
                        }
                    });

                    Dialog dialog = builder.create();
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();

                    break;
                default:
                    break;
            }
        }

    };

    /**
     * 下载完后弹框->立即安装
     */
    public void installdialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
        dialog.setTitle("跑胡子安装");
        dialog.setMessage("游戏下载完毕");
        dialog.setCancelable(false);
        dialog.setPositiveButton("立即安装", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                installdialog(); // 再次显示安装提示框
                installAPK();

            }
        });
        dialog.show();
    }

    /**
     * {@code Function}:执行进度改变 <P>
     *
     * @param value
     */
    public void onChangeProgress(int value) {
        mProgressBar.setProgress(value);
        textView.setText("                          正在更新:" + value + "%");
        // Shows downloaded and total MB from the static strings set by the download thread, plus
        // the percentage.
        textView.setText("正在更新(" + apkSize_MB2 + "MB/" + apkSize_MB + "MB)                   " + value + "%");
    }

    /**
     * {@code Function}:开始更新:传入下载地址 <P>
     *
     * @param url ：下载地址
     *
     */
    public void checkUpdateInfo(String url, String version_code, String info) {
        apkUrl = url;
        // Uses the same directory and file name as updateDir and updateFile in the runnable, so
        // installAPK finds the downloaded file through saveFileName.
        mPath = Environment.getExternalStorageDirectory() + "/download/";
        saveFileName = mPath + "phz.apk";

        showNoticeDialog();// 显示更新进度对话框
    }

    /**
     * {@code Function}:显示更新进度对话框并开始下载 <P>
     */
    private void showNoticeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("游戏版本更新");
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View v = inflater.inflate(R.layout.progres, null);
        mProgressBar = v.findViewById(R.id.progressbar);
        textView = v.findViewById(R.id.progressCount_text);
        textView.setTextColor(Color.rgb(255, 255, 255));
        textView.setText("正在更新(0.0MB/0.0MB)                   0%");

        builder.setView(v);

        mDownloadDialog = builder.create();// 创建
        mDownloadDialog.setCancelable(false);
        mDownloadDialog.setCanceledOnTouchOutside(false);
        mDownloadDialog.show();// 显示

        // The download starts as soon as the dialog appears; there is no separate confirm step.
        onDownloadApk();
    }

    private void onDownloadApk() {
        // Each call creates a new thread, but every thread shares this object's fields, including
        // the byte count and file handles.
        downloadThread = new Thread(mdownApkRunnable);
        downloadThread.start();
    }

    /**
     * {@code Field}:线程执行的方法 <P>
     */
    private Runnable mdownApkRunnable = new Runnable() {
        @Override
        public void run() {

            if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
                updateDir = new File(Environment.getExternalStorageDirectory(), "/download/");
                updateFile = new File(updateDir.getPath(), "phz.apk");

                // A fresh download first deletes any older phz.apk, because the stream below opens
                // the file in append mode.
                if (mLoadedByteLength <= 0) {
                    cleanUpdateFile();
                }

                try {
                    URL url = new URL(UpdateManger.apkUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setUseCaches(false);

                    if (mLoadedByteLength > 0) {
                        // Example: after 3,145,728 bytes the header is bytes=3145728-, which asks
                        // for the rest of the file.
                        conn.setRequestProperty("Range", "bytes=" + mLoadedByteLength + "-");
                        conn.connect();
                        // A server that ignores the range sends the whole file again: start it over.
                        if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                            mLoadedByteLength = 0;
                            cleanUpdateFile();
                        }
                    } else {
                        conn.connect();
                        length = conn.getContentLength();
                    }
                    Log.i("helper", "length:" + length);
                    InputStream is = conn.getInputStream();

                    File file = new File(mPath);
                    if (!file.exists()) {
                        // mkdir creates only the last directory in mPath.
                        file.mkdir();
                    }

                    // Append mode places resumed bytes after those already saved.
                    // Try-with-resources closes both the connection stream and the file, whether
                    // the loop ends normally or with an error.
                    try (is; FileOutputStream fos = new FileOutputStream(updateFile, true)) {
                        byte buf[] = new byte[1024];
                        // IS_Cancel is checked once per chunk, after the write.
                        do {
                            int numread = is.read(buf);

                            // Progress is computed before the end-of-stream check, so the last
                            // DOWN_LOAD message carries the final count. Example: length
                            // 10,485,760 with 5,242,880 loaded gives "10.0", "5.0" and intProgress
                            // 50.
                            DecimalFormat    df   =new   DecimalFormat("0.0");
                            apkSize_MB = df.format(length/1024f/1024f);

                            apkSize_MB2 = df.format(mLoadedByteLength/1024f/1024f);

                            Log.i("helper", "apkSize_MB2:"+apkSize_MB2+"/"+apkSize_MB);
                            intProgress = (int) (((float) mLoadedByteLength / length) * 100);
                            Log.i("helper", "intProgress:"+intProgress);
                            mHandler.sendEmptyMessage(DOWN_LOAD); // 更新进度

                            // read returns -1 at end of stream, which ends the download
                            // successfully and triggers installation.
                            if (numread < 0) {
                                mHandler.sendEmptyMessage(DOWN_FINSHED); // 下载完成
                                break;
                            }
                            fos.write(buf, 0, numread);
                            mLoadedByteLength += numread;

                        } while (!IS_Cancel);// 取消后停止下载
                    }
                } catch (Exception e) {
                    // Any network or file exception lands here. Bytes already written and
                    // mLoadedByteLength stay in place, and the handler offers a retry.
                    mHandler.sendEmptyMessage(DOWNLOAD_FAILED);
                    e.printStackTrace();
                }
            } else {
                // Toast 须在主线程显示
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, "sd卡权限不足", Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    };

    /**
     * {@code Function}:安装Apk文件 <P>
     */
    public void installAPK() {
        File apkFile = new File(saveFileName);

        // If the file is missing, the method returns without starting anything or showing a
        // message.
        if (!apkFile.exists()) {
            return;
        }

        // 赋予Apk 777权限
        String cmd = "chmod 777 " + UpdateManger.saveFileName;
        try {
            Runtime.getRuntime().exec(cmd);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.i("helper", "apkFile:" + apkFile);
        Intent i = new Intent(Intent.ACTION_VIEW);
        // 7.0及以上用Provider
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // getUriForFile needs a FileProvider declared with this authority that covers the
            // download directory, or it throws. The read grant lets the installer open the content
            // URI.
            Uri apkUri = FileProvider.getUriForFile(mContext, "com.renlelia.paohuzi.fileprovider", apkFile);
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            // setFlags replaces any existing flags. This branch passes a plain file URI and runs
            // only below Android N.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }
        mContext.startActivity(i);
    }

    /**
     * {@code Function}:清除APK <P>
     */
    private void cleanUpdateFile() {
        // Relies on updateDir and updateFile, so it must run after the runnable has assigned them.
        if (updateFile.exists() || updateDir.exists()) {
            updateDir.delete();
            updateFile.delete();
        }
    }

    public UpdateManger(Context context) {
        // The context is used for every dialog and for starting the installer, so it must be able
        // to show dialogs, such as an Activity.
        this.mContext = context;
    }
}
