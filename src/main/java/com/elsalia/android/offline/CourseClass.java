/*
 * A course with its class list, parsed from the server and also written to and read back from the
 * offline cache folder as JSON.
 */
package com.elsalia.android.offline;

import com.elsalia.android.fenzi_core.http.BaseBean;

import java.io.Serializable;
import java.util.List;

public class CourseClass extends BaseBean implements Serializable {

    public String class_end_day;
    public String lector;
    public String course_name;
    public String course_id;
    public String class_start_day;

    public List<ClassBean> class_list;


    public static class ClassBean implements Serializable {
        public boolean show_teacher;
        public String show_type;
        public String room_id;
        public String hour_text;
        public String class_id;
        public String class_name;
        public String hour;
        public String teacher_name;
        /**
         * Overwritten by OfflineCenterManager.getOfflineList with the size of the class's unzipped
         * folder.
         */
        public long fz_size;
    }
}
