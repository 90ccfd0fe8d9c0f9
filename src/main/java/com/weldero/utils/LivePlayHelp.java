package com.weldero.utils;

import com.google.gson.Gson;
import com.lanberio.util.Constants;
import com.weldero.bean.AuthInfoBean;
import com.weldero.callback.AuthInfoCallback;
import com.weldero.ui.UIExecuter;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches a room's auth info from the auth server, by invite code and nickname or by the room's
 * entry URL, and hands it to the callback on the main thread.
 */
public class LivePlayHelp {
    private static final OkHttpClient client = new OkHttpClient();

    /** Auth info for an invite code, posted to the auth server (setting "room_auth_url"). */
    public static void getAuthinfo(String inviteCode, String nickName, AuthInfoCallback callback) {
        String authUrl = Constants.setting("room_auth_url");
        FormBody form = new FormBody.Builder().add("code", inviteCode).add("nickname", nickName).build();
        fetch(new Request.Builder().url(authUrl).post(form).build(), callback);
    }

    /** Auth info for a room's entry URL, which answers it. */
    public static void getAuthinfo(String url, AuthInfoCallback callback) {
        fetch(new Request.Builder().url(url).build(), callback);
    }

    private static void fetch(Request request, final AuthInfoCallback callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.getAuthInfoFail();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final AuthInfoBean bean;
                try {
                    String body = response.body().string();
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    bean = new Gson().fromJson(body, AuthInfoBean.class);
                    if (bean != null) {
                        bean.setResponse(body);
                    }
                } catch (Exception e) {
                    callback.getAuthInfoFail();
                    return;
                } finally {
                    response.close();
                }
                UIExecuter.getInstance().postRunable(new Runnable() {
                    @Override
                    public void run() {
                        callback.getAuthInfoSuccess(bean);
                    }
                });
            }
        });
    }
}
