/*
 * Builds Retrofit service proxies that share one OkHttpClient.Builder, with Gson converting
 * bodies. Interceptors queued through addInterceptors move onto that builder at the next
 * createService. So they must be queued before that call, and they then apply to every service
 * created after it too.
 */
package com.elsalia.android.fenzi_core.http;

import android.support.annotation.NonNull;

import com.elsalia.android.fenzi_core.ObjectHelper;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RequestManager {
    private static volatile RequestManager mInstance;

    private List<Interceptor> mInterceptors;
    /**
     * This builder is shared across calls. build() takes a snapshot, so a client built earlier
     * does not gain interceptors added later.
     */
    private OkHttpClient.Builder mBuilder;

    public RequestManager() {
        mInterceptors = new ArrayList<>();
        mBuilder = new OkHttpClient.Builder();
    }

    public static RequestManager getInstance() {
        if (mInstance == null) {
            synchronized (RequestManager.class) {
                if (mInstance == null) {
                    mInstance = new RequestManager();
                }
            }
        }

        return mInstance;
    }

    /**
     * Example: addInterceptors(a) then createService(x) gives a client with a. Then
     * addInterceptors(b) and createService(y) gives a client with both a and b. Each call builds a
     * new client and a new Retrofit instance.
     */
    public <T> T createService(@NonNull String baseUrl, @NonNull Class<T> service) {
        if (!ObjectHelper.isIllegal(mInterceptors)) {
            for (Interceptor interceptor : mInterceptors) {
                mBuilder.addInterceptor(interceptor);
            }
            // They are on the shared builder now; another call must not add them a second time.
            mInterceptors.clear();
        }

        return new Retrofit.Builder()
                .client(mBuilder.build())
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(service);
    }

    public RequestManager addInterceptors(@NonNull Interceptor interceptor) {
        mInterceptors.add(interceptor);
        return this;
    }
}
