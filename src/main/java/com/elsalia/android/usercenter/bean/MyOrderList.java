/*
 * Holds a response body with a list of orders, each carrying product name and picture, count,
 * total, creation time, order id and shipping details.
 */
package com.elsalia.android.usercenter.bean;

import com.elsalia.android.fenzi_core.http.BaseBean;

import java.util.List;

public class MyOrderList extends BaseBean {
    public List<Data> data;

    public static class Data {
        public String  express_company;
        public String  product_name;
        public String  express_num;
        public String  total;
        public int     count;
        public String  created_time;
        public String  order_id;
        public String  product_pic;
        /**
         * Tells whether this order has shipping information, separate from express_company and
         * express_num.
         */
        public boolean have_express;
    }
}
