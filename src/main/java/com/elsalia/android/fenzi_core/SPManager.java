/*
 * Hands out SharedPreferences files by name and keeps each handle in a map, so repeat lookups skip
 * Context.getSharedPreferences. On top of that it offers string get, put and remove. Each write
 * takes a new Editor and uses apply, so the in-memory value changes at once and the disk write
 * happens in the background.
 */
package com.elsalia.android.fenzi_core;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public class SPManager {
    private static volatile SPManager mInstance;

    /**
     * Keyed by file name and filled lazily by getSPF. The constructor is public, so each separate
     * instance has its own map.
     */
    private Map<String, SharedPreferences> mCache;

    public SPManager() {
        mCache = new HashMap<>();
    }

    public static SPManager getInstance() {
        // Uses double-checked locking. The volatile field lets other threads see the instance only
        // once it is fully built.
        if (mInstance == null) {
            synchronized (SPManager.class) {
                if (mInstance == null) {
                    mInstance = new SPManager();
                }
            }
        }
        return mInstance;
    }

    public String getString(Context context, String spName, String key, String defaultValue) {
        SharedPreferences preferences = getSPF(context, spName);
        return preferences.getString(key, defaultValue);
    }

    public void put(Context context, String spName, String key, String value) {
        SharedPreferences.Editor editor = getEditor(context, spName);
        editor.putString(key, value);
        editor.apply();
    }

    public void remove(Context context, String spName, String key) {
        SharedPreferences.Editor editor = getEditor(context, spName);
        editor.remove(key);
        editor.apply();
    }

    public SharedPreferences getSPF(Context context, @NonNull String spName) {
        if (mCache.containsKey(spName)) {
            SharedPreferences preferences = mCache.get(spName);
            if (preferences != null) {
                return preferences;
            }
        }

        // The file opens in MODE_PRIVATE. The context passed on the first lookup of a name is the
        // one used, and later contexts for that name are ignored.
        SharedPreferences preferences = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        mCache.put(spName, preferences);
        return preferences;
    }

    public SharedPreferences.Editor getEditor(Context context, String spName) {
        SharedPreferences preferences = getSPF(context, spName);
        return preferences.edit();
    }
}
