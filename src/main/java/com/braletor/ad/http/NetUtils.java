/*
 * Sends form-encoded POSTs through one shared OkHttpClient, held by a singleton that is created on
 * first use. The outcome goes to a MyNetCall on OkHttp's thread. success gets the open response
 * and may read it; the response is closed right after success returns or throws.
 */
package com.braletor.ad.http;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Form POSTs to the ad server with OkHttp; the answer arrives on OkHttp's thread. The system
 * property server.base, when set, replaces the scheme and host of each address.
 */
public class NetUtils {

    private static NetUtils sInstance;
    private final OkHttpClient client = new OkHttpClient();

    public interface MyNetCall {
        void success(Call call, Response response) throws IOException;

        void failed(Call call, IOException e);
    }

    /**
     * synchronized so that two threads arriving first cannot create two instances.
     */
    public static synchronized NetUtils getInstance() {
        if (sInstance == null) {
            sInstance = new NetUtils();
        }
        return sInstance;
    }

    public void postDataAsynToNet(String url, Map<String, Object> params, final MyNetCall myNetCall) {
        String base = System.getProperty("server.base");
        if (base != null) {
            url = base + url.replaceFirst("^\\w+://[^/]+", "");
        }
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            // Each value goes through String.valueOf, so a number 2 is sent as "2" and a null
            // value as "null".
            body.add(param.getKey(), String.valueOf(param.getValue()));
        }
        Request request = new Request.Builder().url(url).post(body.build()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                myNetCall.failed(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (Response answer = response) {
                    myNetCall.success(call, answer);
                }
            }
        });
    }
}
