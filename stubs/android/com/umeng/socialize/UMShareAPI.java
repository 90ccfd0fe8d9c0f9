/*
 * Stand-in for the Umeng share/sign-in SDK (not on Maven Central; no WeChat app here): only the
 * members the app calls. A sign-in answers with the WeChat profile (name, openid, uid, iconurl)
 * held by the setting "wechat_profile" (a JSON object; string resource setting_wechat_profile),
 * or with an error when the setting is empty or not a profile.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UMShareAPI {
    private final Context context;

    private UMShareAPI(Context context) {
        this.context = context.getApplicationContext();
    }

    public static UMShareAPI get(Context context) {
        return new UMShareAPI(context);
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        int id = context.getResources().getIdentifier("setting_wechat_profile", "string", context.getPackageName());
        String profile = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
                .getString("wechat_profile", id == 0 ? "" : context.getString(id));
        final Map<String, String> data = new HashMap<>();
        Throwable error = null;
        try {
            JSONObject json = new JSONObject(profile);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                data.put(key, json.getString(key));
            }
        } catch (JSONException e) {
            error = e;
        }
        final Throwable failure = error;
        listener.onStart(platform);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (failure != null) {
                    listener.onError(platform, 2, failure);
                } else {
                    listener.onComplete(platform, 2, data);
                }
            }
        });
    }
}
