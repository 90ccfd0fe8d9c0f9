package com.elsalia.android.duobei;

import com.elsalia.android.fenzi_core.http.BaseBean;

/**
 * Answer of Common/ClassEntryUrl: the entry URL of a class's room.
 */
public class ClassEntryUrl extends BaseBean {

    public Data data;

    public static class Data {
        public String url;
    }
}
