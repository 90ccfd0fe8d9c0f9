package com.lanberio.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Constants {
    /** Where online playback files are, as <PLAYBACK_URL><roomId>/playback.dat: the setting "playback_url". */
    public static String PLAYBACK_URL = setting("playback_url");
    /** The folder under the cache and the file name of a playback.dat being downloaded. */
    public static final String ONLINE_PLAY_BACK_LOGPATH_TEMP_SHORT = "/playback_download";
    /** The folder under the cache that holds each room's playback.dat. */
    public static final String ONLINE_PLAY_BACK_LOGPATH_PRIVATE = "/playback/";

    /** The platform's configuration: the playback routes one can switch to (the setting "playback_routes", comma separated). */
    public static class GlobalConfigure {
        public static Comon comon = new Comon(setting("playback_routes"));

        public static class Comon {
            public List<Route> PLAYBACK_URL = new ArrayList<>();

            Comon(String routes) {
                for (String url : routes.split(",")) {
                    if (!url.trim().isEmpty()) PLAYBACK_URL.add(new Route(url.trim()));
                }
            }
        }

        public static class Route {
            public String url;

            Route(String url) {
                this.url = url;
            }
        }
    }

    /** A setting of the app: the "settings" preference KEY, by default the string resource setting_KEY. */
    public static String setting(String key) {
        try {
            Context c = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            int res = c.getResources().getIdentifier("setting_" + key, "string", c.getPackageName());
            return c.getSharedPreferences("settings", Context.MODE_PRIVATE).getString(key, c.getString(res));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
