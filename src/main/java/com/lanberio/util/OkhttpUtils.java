/*
 * Sends GET and POST requests through one shared OkHttpClient and reports each result on OkHttp's
 * worker thread, not the caller's. A network failure and a non-2xx answer both reach onFail; only
 * a 2xx answer reaches onSuccess.
 */
package com.lanberio.util;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Asynchronous HTTP: a successful answer goes to onSuccess as the open okhttp3.Response (the receiver reads and closes it). */
public class OkhttpUtils {
    private static final OkhttpUtils INSTANCE = new OkhttpUtils();
    /**
     * One client for every request lets OkHttp share its connection pool and dispatcher across
     * calls.
     */
    private final OkHttpClient client = new OkHttpClient();

    public static OkhttpUtils getInstance() {
        return INSTANCE;
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T response);

        public abstract void onFail(Exception e);
    }

    public void get(String url, ResultCallback callback) {
        enqueue(new Request.Builder().url(url).build(), callback);
    }

    public void post(String url, RequestBody body, ResultCallback callback) {
        enqueue(new Request.Builder().url(url).post(body).build(), callback);
    }

    @SuppressWarnings("unchecked")
    private void enqueue(Request request, final ResultCallback callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFail(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    callback.onSuccess(response);
                } else {
                    // The failed answer's body is closed here because the callback never receives
                    // it; its code and URL stay readable after close.
                    response.close();
                    callback.onFail(new IOException("HTTP " + response.code() + " " + call.request().url()));
                }
            }
        });
    }
}
