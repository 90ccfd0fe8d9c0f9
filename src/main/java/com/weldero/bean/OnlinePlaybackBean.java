/*
 * Serializable bean holding a partner ID, app key and room number as strings, each read and
 * written through a plain getter and setter pair.
 */
package com.weldero.bean;

import java.io.Serializable;

public class OnlinePlaybackBean implements Serializable {

    private String partnerId;// 发布商ID
    private String appkey;// appkey
    private String roomID;// 房间号

    public String getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public String getAppkey() {
        return appkey;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public String getRoomID() {
        return roomID;
    }

    /**
     * Setters do no checks, so null or empty values are stored as given.
     */
    public void setRoomID(String roomID) {
        this.roomID = roomID;
    }
}
