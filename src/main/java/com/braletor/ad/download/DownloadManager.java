/*
 * Downloads a URL to a file path with one shared OkHttpClient. The body is streamed to disk on
 * OkHttp's worker thread, and progress, completion and errors are posted to the main thread
 * through one Handler. currentCall holds the latest call so that cancelDown can stop it. On the
 * main looper the callback gets any onProgress calls first, then onResponse with the path or
 * onError.
 */
package com.braletor.ad.download;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads one file at a time with OkHttp; the callbacks run on the main thread.
 */
public class DownloadManager {

    private static final OkHttpClient client = new OkHttpClient();
    /**
     * Posting through this handler moves every callback onto the main thread, whichever thread
     * OkHttp uses.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Only the most recent call is kept; cancelDown clears it.
     */
    private static Call currentCall;

    public interface ResultCallback {
        void onError(Request request, Exception e);

        void onResponse(Object response);

        void onProgress(long total, long progress);
    }

    /**
     * Cancelling makes OkHttp report an IOException, which reaches the callback as onError.
     */
    public static void cancelDown() {
        if (currentCall != null) {
            currentCall.cancel();
            currentCall = null;
        }
    }

    public static void downloadApk(String url, final String path, final ResultCallback callback) {
        final Request request;
        try {
            // Request.Builder.url throws IllegalArgumentException for an address it cannot parse,
            // such as "htp:/cherry apk". The error then goes to onError with a null request, and
            // nothing is enqueued.
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            postError(null, e, callback);
            return;
        }
        currentCall = client.newCall(request);
        currentCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postError(request, e, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        // A status outside 2xx becomes an IOException so it takes the same onError
                        // path; a 404 reports "HTTP 404".
                        throw new IOException("HTTP " + response.code());
                    }
                    // contentLength is -1 when the server sends no length, and onProgress then
                    // gets -1 as its total.
                    final long total = response.body().contentLength();
                    InputStream in = response.body().byteStream();
                    FileOutputStream out = new FileOutputStream(new File(path));
                    byte[] buf = new byte[8192];
                    long done = 0;
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                        done += len;
                        // A final copy is made for each chunk, because the posted Runnable runs
                        // later while done keeps growing.
                        final long progress = done;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onProgress(total, progress);
                            }
                        });
                    }
                    out.close();
                    in.close();
                    // Posted after the last progress post, so the main thread sees onResponse
                    // after every onProgress.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(path);
                        }
                    });
                } catch (IOException e) {
                    postError(request, e, callback);
                } finally {
                    // Closing the response releases the connection on success and failure alike.
                    response.close();
                }
            }
        });
    }

    private static void postError(final Request request, final Exception e, final ResultCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(request, e);
            }
        });
    }
}
