/*
 * Extends BaseBean with user id, name, avatar, creation-time strings and an is_open flag.
 */
package com.elsalia.android.login;

import com.elsalia.android.fenzi_core.http.BaseBean;

public class UserInfo extends BaseBean {
    public String user_id;
    public String user_name;
    public String avatar;
    public String created_time;
    public boolean is_open;
}
