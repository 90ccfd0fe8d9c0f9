/*
 * Holds a response body that says whether the user has a saved address and, in data, the
 * consignee's name, phone, city, city id and address.
 */
package com.elsalia.android.usercenter.bean;

import com.elsalia.android.fenzi_core.http.BaseBean;

public class UserAddress extends BaseBean {
    public boolean have_address;
    public Data    data;

    public static class Data {
        public String consignee_city;
        public String consignee_phone;
        public String consignee;
        public String consignee_address;
        public String consignee_city_id;
    }
}
