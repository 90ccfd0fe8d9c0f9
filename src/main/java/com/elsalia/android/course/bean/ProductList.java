/*
 * Holds the product-list response: products, carousel pictures and two flags. HomePageFragment
 * reads list and keeps the entries whose is_purchased is true, and the adapter shows product_name,
 * time_str and lector in each row.
 */
package com.elsalia.android.course.bean;

import com.elsalia.android.fenzi_core.http.BaseBean;

import java.util.List;

public class ProductList extends BaseBean {

    public List<Product> list;
    public List<CarouselPicture> carousel_picture;
    public boolean is_show;
    public boolean have_list;

    public static class CarouselPicture {
        public String url;
        public String p_type;
        public String pic;
        public String course_id;
    }

    public static class Product {
        public String product_id;
        public String type_id;
        public String province_type_id;
        public String product_name;
        public String price;
        public String limit;
        public String tag;
        public boolean is_free;
        public float new_price;
        public String time_str;
        public String time_value;
        public int product_status;
        public int purchased_num;
        public int total_num;
        public int product_type;
        public boolean is_purchased;
        public boolean can_purchase;
        /**
         * HomePageFragment opens StageCourseActivity when this equals 1 and CommonCourseActivity
         * otherwise.
         */
        public int classification;
        /**
         * Plain names shown as tags on the home page row; lector_detail also carries an avatar and
         * introduction for each lecturer.
         */
        public List<String> lector;
        public List<Lector> lector_detail;
        public int show_status;

        public static class Lector {
            public String avatar;
            public String name;
            public String introduction;
        }
    }
}
