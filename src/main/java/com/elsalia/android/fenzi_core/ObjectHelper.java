/*
 * Holds null and empty checks, plus resource formatting and integer parsing that build on them.
 */
package com.elsalia.android.fenzi_core;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.elsalia.android.fenzi_core.http.BaseBean;

import java.util.List;

public class ObjectHelper {

    /**
     * Null, a BaseBean whose response_code is not 1, an empty CharSequence and an empty List all
     * count as illegal. Any other object, even an empty Map, does not. Example: a bean with
     * response_code 0 returns true.
     */
    public static boolean isIllegal(Object object) {
        if (null == object) {
            return true;
        } else if (object instanceof BaseBean) {
            BaseBean bean = (BaseBean) object;
            return bean.response_code != 1;
        } else if (object instanceof CharSequence) {
            return TextUtils.isEmpty((CharSequence)object);
        } else if (object instanceof List) {
            List list = (List) object;
            return list.size() == 0;
        } else {
            return false;
        }
    }

    public static String format(@NonNull Context context, int format, Object... args) {
        return String.format(context.getResources().getString(format), args);
    }

    /**
     * Null, "" and unparsable text such as "12a" all give 0, so a result of 0 cannot be told apart
     * from a real zero.
     */
    public static int strToInt(String str) {
        try {
            if (isIllegal(str)) {
                return 0;
            } else {
                return Integer.parseInt(str);
            }
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
