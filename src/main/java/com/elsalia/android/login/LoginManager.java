/*
 * Keeps the logged-in user's session in a private SharedPreferences file and tells the rest of the
 * app when it changes. login saves the response, calls refresh on FenziRequest and DuobeiManager,
 * then posts a sticky LoginSuccessEvent; logout wipes the file and refreshes only FenziRequest.
 * The id, token and name getters take their values from FenziDebugManager when AppManager reports
 * debug mode, so the stored values are not read there.
 */
package com.elsalia.android.login;

import android.content.Context;
import android.content.SharedPreferences;

import com.elsalia.android.EventBusEvents;
import com.elsalia.android.FenziApplication;
import com.elsalia.android.duobei.DuobeiManager;
import com.elsalia.android.fenzi_core.AppManager;
import com.elsalia.android.fenzi_core.EventBusManager;
import com.elsalia.android.fenzi_core.FenziDebugManager;
import com.elsalia.android.fenzi_core.ObjectHelper;
import com.elsalia.android.http.FenziRequest;
import com.elsalia.android.login.bean.LoginResponse;

/**
 * ************************************************
 * <p/>
 * 登录信息管理类
 */
public class LoginManager {

    private static final String SP_NAME = "fenzi_login";

    /**
     * 登录成功
     *
     * @param loginResponse
     */
    public static void login(LoginResponse loginResponse) {
        // Saving comes before the refreshes and the event, so code reacting to them already reads
        // the new id and token; apply updates memory at once and writes to disk in the background.
        save(loginResponse);
        //请求库刷新
        FenziRequest.getInstance().refresh();
        //多贝刷新
        DuobeiManager.refresh();

        //post登录成功事件
        EventBusManager.postSticky(new EventBusEvents.LoginSuccessEvent());
    }

    /**
     * 退出登录
     */
    public static void logout() {
        clear();
        //请求库刷新
        FenziRequest.getInstance().refresh();
    }

    public static void save(LoginResponse loginResponse) {
        // Invalid input returns early and leaves the values already stored untouched instead of
        // clearing them.
        if (ObjectHelper.isIllegal(loginResponse) || ObjectHelper.isIllegal(loginResponse.data)) return;

        SharedPreferences.Editor editor = getEditor();
        editor.putString("user_id", loginResponse.data.user_id);
        editor.putString("user_token", loginResponse.data.user_token);
        editor.putString("user_name", loginResponse.data.user_name);
        editor.putString("avatar", loginResponse.data.avatar);
        editor.apply();
    }

    public static void clear() {
        SharedPreferences.Editor editor = getEditor();
        // Removes every key in the fenzi_login file, so name and avatar go along with id and
        // token.
        editor.clear();
        editor.apply();
    }

    private static SharedPreferences.Editor getEditor() {
        return getSPF().edit();
    }

    private static SharedPreferences getSPF() {
        return FenziApplication.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isLogin() {
        // Logged in means both id and token pass ObjectHelper.isIllegal; in debug mode both come
        // from FenziDebugManager rather than the stored session.
        return !ObjectHelper.isIllegal(getUserId()) && !ObjectHelper.isIllegal(getUserToken());
    }

    public static String getUserId() {
        if (AppManager.isDebug()) {
            return FenziDebugManager.getDebugUserId(FenziApplication.getInstance());
        } else {
            return getSPF().getString("user_id", "");
        }
    }

    public static String getUserToken() {
        if (AppManager.isDebug()) {
            return FenziDebugManager.getDebugUserToken(FenziApplication.getInstance());
        } else {
            return getSPF().getString("user_token", "");
        }
    }

    public static String getUserName() {
        if (AppManager.isDebug()) {
            return FenziDebugManager.getDebugUserName(FenziApplication.getInstance());
        } else {
            return getSPF().getString("user_name", "");
        }
    }

    public static String getAvatar() {
        // Unlike the other getters, avatar has no debug branch and always reads the stored value.
        return getSPF().getString("avatar", "");
    }

}
