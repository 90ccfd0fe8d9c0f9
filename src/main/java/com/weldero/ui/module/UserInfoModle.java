package com.weldero.ui.module;

import com.weldero.bean.AuthInfoBean;

/** Holds the auth info of the room last entered, for the class screens. */
public class UserInfoModle {
    private static final UserInfoModle sInstance = new UserInfoModle();

    private AuthInfoBean userInfoBean;

    public static UserInfoModle getModleInstance() {
        return sInstance;
    }

    public void setUserInfoBean(AuthInfoBean userInfoBean) {
        this.userInfoBean = userInfoBean;
    }

    /** The user's id in the room, null before a room is entered. */
    public String getUserID() {
        if (userInfoBean == null || userInfoBean.getAuthInfo() == null) {
            return null;
        }
        return userInfoBean.getAuthInfo().getUserId();
    }
}
