/*
 * Response bean with a user's id, name, avatar, creation time and an is_open flag.
 */
package com.elsalia.android.login.bean;

import com.elsalia.android.fenzi_core.http.BaseBean;

public class UserInfo extends BaseBean {
    public String user_id;
    public String user_name;
    public String created_time;
    public String avatar;
    public boolean is_open;
}
