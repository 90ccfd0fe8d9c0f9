/*
 * OkHttp interceptor that copies its stored key–value pairs onto every outgoing request URL as
 * query parameters. The Builder seeds the map once, and updateQueryParam can change values later
 * from any thread, because writers and intercept lock the same map.
 */
package com.elsalia.android.fenzi_core.http;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Puts the stored query parameters on every request.
 */
public class BasicParamsInterceptor implements Interceptor {

    private final Map<String, String> mQueryParams = new LinkedHashMap<>();

    private BasicParamsInterceptor() {
    }

    public void updateQueryParam(String key, String value) {
        synchronized (mQueryParams) {
            // A null value is stored as an empty string, so the parameter is still sent as key=
            // with no value.
            mQueryParams.put(key, value == null ? "" : value);
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl.Builder url = request.url().newBuilder();
        synchronized (mQueryParams) {
            for (Map.Entry<String, String> param : mQueryParams.entrySet()) {
                // setQueryParameter replaces any parameter of the same name already in the URL, so
                // the stored value wins over one the caller added.
                url.setQueryParameter(param.getKey(), param.getValue());
            }
        }
        return chain.proceed(request.newBuilder().url(url.build()).build());
    }

    public static class Builder {
        private final BasicParamsInterceptor mInterceptor = new BasicParamsInterceptor();

        public Builder addQueryParam(String key, String value) {
            mInterceptor.updateQueryParam(key, value);
            return this;
        }

        public BasicParamsInterceptor build() {
            return mInterceptor;
        }
    }
}
