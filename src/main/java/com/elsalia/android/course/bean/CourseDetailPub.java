/*
 * Holds the course-detail response. Under data sit the course's dates, images, lecturers, name and
 * introduction, along with its list of modules and its list of question entries. Module and
 * Problem implement Serializable, so their objects can be put into a Bundle or Intent extra.
 */
package com.elsalia.android.course.bean;

import com.elsalia.android.fenzi_core.http.BaseBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CourseDetailPub extends BaseBean {


    public Data data;

    public static class Data {
        public int course_id;
        public String class_end_day;
        public String class_start_day;
        public String img_url;
        public String img_focus;
        public List<String> lector;
        public String course_name;
        public String introduction;
        /**
         * Declared as ArrayList with Serializable elements, which lets the list itself go into a
         * Bundle as a Serializable.
         */
        public ArrayList<Module> list;
        public ArrayList<Problem> problem;



        public static class Module implements Serializable {
            public String room_id;
            public String end_time;
            public String module_id;
            public String module_name;
            public String start_time;
            public int module_type;
            public int module_status;
            public String teacher_name;
            public boolean show_teacher;
            public String hour;
            public String hour_text;
            public String show_type;

        }

        // Field names match the JSON keys
        public static class Problem implements Serializable {
            public String q;
            public String a;
        }

    }
}
