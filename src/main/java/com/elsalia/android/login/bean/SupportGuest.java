/*
 * Server's guest-login switch; LoginActivity shows the guest button only when is_support equals 1.
 */
package com.elsalia.android.login.bean;

import com.elsalia.android.fenzi_core.http.BaseBean;

public class SupportGuest extends BaseBean {

    public Data data;

    public static class Data {
        public int is_support;
    }
}
