/*
 * Serializable response base; ObjectHelper treats response_code other than 1 as failed.
 */
package com.elsalia.android.fenzi_core.http;

import java.io.Serializable;

public class BaseBean implements Serializable {

    public int response_code;
}
