/*
 * Holds a study-plan response whose fields Gson fills from JSON, as the SerializedName annotation
 * shows. Under data sit the course, stage, day and today's task progress, plus the named plan
 * stages.
 */
package com.elsalia.android.course.bean;

import com.elsalia.android.fenzi_core.http.BaseBean;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MyPlanInfo extends BaseBean {

    public Data data;


    public static class Data {
        public boolean prompt;
        public String province_type_id;
        public String course_status;
        public String start_time;
        public String stage;
        /**
         * class is a Java keyword, so the JSON key is mapped onto class_id.
         */
        @SerializedName("class")
        public String class_id;
        public String course_id;
        public String course_name;
        public String img_pc;
        public String img_qq;
        public String img_focus;
        public String day_total;
        public String day_now;
        public boolean unlock;
        public boolean today_task_show_type;
        public String today_task_total;
        public String today_task_finished;
        public List<PlanName> plan_names;

        public static class PlanName {
            public String name;
            public int stage;
        }

    }

}
