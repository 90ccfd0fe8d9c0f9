/*
 * Holds a plan-list response: a list of days, each with its unlock and unfolded flags and its own
 * list of tasks, plus a stage and a show type.
 */
package com.elsalia.android.course.bean;

import com.elsalia.android.fenzi_core.http.BaseBean;

import java.util.List;

public class MyPlanList extends BaseBean {
    public List<Plan> list;
    public String stage;
    public int show_type;

    public static class Plan {

        public String day;
        public boolean day_unlock;
        public boolean is_unfold;
        public List<Task> list;

        public static class Task {

            public boolean task_status;
            public String task_hour;
            public String task_type;
            public String task_id;
            public String task_name;
            public String room_id;
            public String mark_id;
        }
    }


}
