package com.lanberio.bean;

import android.text.TextUtils;

/** What an online playback starts with: the user and room, or a class URL, invite code or auth info. */
public class PlaybackBean {
    public String juid, jnickname, jroomId, path, jurl, code, authInfo;
    public int playMod, timeOut, jrole;

    public PlaybackBean() {
    }

    public PlaybackBean(String juid, String jnickname, String jroomId, String path, int playMod, int timeOut, int jrole) {
        this.juid = juid;
        this.jnickname = jnickname;
        this.jroomId = jroomId;
        this.path = path;
        this.playMod = playMod;
        this.timeOut = timeOut;
        this.jrole = jrole;
    }

    public PlaybackBean(String jurl, String path, int playMod, int timeOut, String jroomId) {
        this.jurl = jurl;
        this.path = path;
        this.playMod = playMod;
        this.timeOut = timeOut;
        this.jroomId = jroomId;
    }

    /** -1 when the start cannot be made, 1 for a class URL, 0 for auth info, invite code or user and room. */
    public int checkParam() {
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(jroomId)) return -1;
        if (!TextUtils.isEmpty(authInfo) || !TextUtils.isEmpty(code)) return 0;
        if (!TextUtils.isEmpty(jurl)) return 1;
        return TextUtils.isEmpty(juid) ? -1 : 0;
    }
}
