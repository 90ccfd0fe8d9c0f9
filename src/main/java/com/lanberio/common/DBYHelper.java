package com.lanberio.common;

/** The app's package and version, sent to the class engine. */
public class DBYHelper {
    public static String packagename;
    public static String mVersionName;
}
