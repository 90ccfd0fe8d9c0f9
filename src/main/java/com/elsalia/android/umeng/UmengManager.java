/*
 * Bridges the Umeng share SDK's WeChat profile request to an app-level listener. The bridge drops
 * the SDK's platform and action arguments, so callers never deal with SHARE_MEDIA types.
 */
package com.elsalia.android.umeng;

import android.app.Activity;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public class UmengManager {

    /**
     * Each callback corresponds to the UMAuthListener method of the same name, which forwards to
     * it.
     */
    public interface UmengAuthListener {
        void onComplete(Map<String, String> info);

        void onError();

        void onCancel();

        void onStart();
    }

    /**
     * Asks the WeChat profile (keys name, openid, uid, iconurl) through the Umeng SDK.
     */
    public static void getPlatformInfo(Activity activity, final UmengAuthListener listener) {
        UMShareAPI.get(activity).getPlatformInfo(activity, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
                listener.onStart();
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                // The SDK's map is passed on as it is, without a null check.
                listener.onComplete(data);
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                // The Throwable is dropped, so callers learn only that the request failed, not
                // why.
                listener.onError();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                listener.onCancel();
            }
        });
    }
}
