package com.elsalia.android.fenzi_core.http;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BaseRequest {

    /**
     * The body (null on an HTTP error) goes to onResponse, a failed call to onFailure.
     */
    protected <T> Callback<T> callback(final RequestListener<T> listener) {
        return new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                listener.onResponse(response.body());
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                listener.onFailure(t);
            }
        };
    }
}
