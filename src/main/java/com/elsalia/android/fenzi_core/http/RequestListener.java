/*
 * Receives either the parsed response of type T or the Throwable.
 */
package com.elsalia.android.fenzi_core.http;

public interface RequestListener<T> {

    void onResponse(T t);

    void onFailure(Throwable t);
}
