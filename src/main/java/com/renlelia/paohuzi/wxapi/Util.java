/*
 * Two helpers: a blocking XML POST over HttpURLConnection that returns the raw reply, and a PNG
 * encoder for bitmaps. httpPost waits on the network, so it cannot run on Android's main thread.
 */
package com.renlelia.paohuzi.wxapi;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Util {

    /**
     * POSTs entity to url and returns the response body, or null on any failure. The system
     * property server.base, when set, replaces the scheme and host of url.
     */
    public static byte[] httpPost(String url, String entity) {
        String base = System.getProperty("server.base");
        if (base != null) {
            // Same rewrite as in NetUtils: server.base replaces the scheme and host, and the path
            // is kept.
            url = base + url.replaceFirst("^\\w+://[^/]+", "");
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(entity.getBytes("UTF-8"));
            out.close();
            // Any status but 200, including other 2xx codes, returns null without reading the
            // body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                result.write(buf, 0, len);
            }
            in.close();
            return result.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality value 100.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            // After recycle, the caller must not draw or read bmp again.
            bmp.recycle();
        }
        return output.toByteArray();
    }
}
