/*
 * Declares the backend's GET endpoints as a Retrofit interface. RequestManager.createService turns
 * it into a proxy whose methods return Call objects that have not yet run, and FenziRequest
 * enqueues them. Every path is relative, so it resolves against the base URL, which Retrofit
 * requires to end with a slash.
 */
package com.elsalia.android.http;

import com.elsalia.android.course.bean.CourseDetailPub;
import com.elsalia.android.course.bean.MyPlanInfo;
import com.elsalia.android.course.bean.MyPlanList;
import com.elsalia.android.course.bean.ProductList;
import com.elsalia.android.duobei.ClassEntryUrl;
import com.elsalia.android.login.bean.LoginResponse;
import com.elsalia.android.login.bean.SupportGuest;
import com.elsalia.android.login.bean.UserInfo;
import com.elsalia.android.offline.CourseClass;
import com.elsalia.android.usercenter.bean.MyOrderList;
import com.elsalia.android.usercenter.bean.UserAddress;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface FenziHttpService {

    /**
     * Takes no arguments, so any query parameters come only from the client's interceptors.
     */
    @GET("Product/GetProductList")
    Call<ProductList> getProductList();

    /**
     * QueryMap entries become query parameters through their toString values. Retrofit rejects a
     * null map, a null key or a null value with an IllegalArgumentException.
     */
    @GET("Plan/GetMyPlanInfo")
    Call<MyPlanInfo> getMyPlanInfo(@QueryMap Map<String, Object> queryMap);

    @GET("Plan/GetMyPlanList")
    Call<MyPlanList> getMyPlanList(@QueryMap Map<String, Object> queryMap);

    @GET("Product/GetCourseDetailPub")
    Call<CourseDetailPub> getCourseDetailPub(@QueryMap Map<String, Object> queryMap);

    @GET("Common/GetUserAddress")
    Call<UserAddress> getUserAddress();

    @GET("Order/GetMyOrderList")
    Call<MyOrderList> getMyOrderList();

    @GET("Product/GetCourseClassList")
    Call<CourseClass> getCourseClassList(@QueryMap Map<String, Object> queryMap);

    @GET("Common/GetUserInfo")
    Call<UserInfo> getUserInfo();

    @GET("Common/AppLogin")
    Call<LoginResponse> login(@QueryMap Map<String, Object> queryMap);

    @GET("support/guest_login")
    Call<LoginResponse> guestLogin();

    @GET("Common/ClassEntryUrl")
    Call<ClassEntryUrl> getClassEntryUrl(@QueryMap Map<String, Object> queryMap);

    /**
     * 请求是否支持游客进入学院
     */
    @GET("support/is_support_guest")
    Call<SupportGuest> isSupportGuest();
}
