/*
 * Extends BaseBean with a nested Data object carrying user token, id, name and avatar strings.
 */
package com.elsalia.android.login;

import com.elsalia.android.fenzi_core.http.BaseBean;

public class LoginResponse extends BaseBean {

    public static class Data {
        public String user_token;
        public String user_id;
        public String user_name;
        public String avatar;
    }

    public Data data;
}
