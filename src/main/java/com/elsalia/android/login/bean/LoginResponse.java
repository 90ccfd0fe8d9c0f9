/*
 * Parsed login answer; its data carries the id, token, name and avatar that LoginManager.save
 * stores.
 */
package com.elsalia.android.login.bean;

import com.elsalia.android.fenzi_core.http.BaseBean;

public class LoginResponse extends BaseBean {

    public Data data;

    public static class Data {
        public String user_id;
        public String user_token;
        public String user_name;
        public String avatar;
    }
}
