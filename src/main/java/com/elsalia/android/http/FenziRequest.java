/*
 * Single entry point for the app's API calls. It builds the Retrofit service once, with common
 * query parameters and a debug or release host. It then offers one method per endpoint, and each
 * one enqueues its call asynchronously. Every request method has the same shape: it passes the
 * listener through the inherited callback helper, which must give a Retrofit Callback for enqueue
 * to accept it. The interceptor is kept in a field so refresh can update the user id and token on
 * the object the client already holds.
 */
package com.elsalia.android.http;

import com.elsalia.android.FenziApplication;
import com.elsalia.android.course.bean.CourseDetailPub;
import com.elsalia.android.course.bean.MyPlanInfo;
import com.elsalia.android.course.bean.MyPlanList;
import com.elsalia.android.course.bean.ProductList;
import com.elsalia.android.duobei.ClassEntryUrl;
import com.elsalia.android.fenzi_core.AppManager;
import com.elsalia.android.fenzi_core.FenziDebugManager;
import com.elsalia.android.fenzi_core.http.BaseRequest;
import com.elsalia.android.fenzi_core.http.BasicParamsInterceptor;
import com.elsalia.android.fenzi_core.http.RequestListener;
import com.elsalia.android.fenzi_core.http.RequestManager;
import com.elsalia.android.login.LoginManager;
import com.elsalia.android.login.bean.LoginResponse;
import com.elsalia.android.login.bean.SupportGuest;
import com.elsalia.android.login.bean.UserInfo;
import com.elsalia.android.offline.CourseClass;
import com.elsalia.android.umeng.ChannelManager;
import com.elsalia.android.usercenter.bean.MyOrderList;
import com.elsalia.android.usercenter.bean.UserAddress;

import java.util.Map;

import retrofit2.http.QueryMap;

public class FenziRequest extends BaseRequest {
    private static final String TAG = "FenziRequest";

    /**
     * This is the release host; debug builds take their host from FenziDebugManager instead.
     */
    private static final String BASE_URL = "https://api.course-app.example/";
    private static volatile FenziRequest mInstance;

    private FenziHttpService mFenziHttpService;
    /**
     * This is the same instance RequestManager attached to the client, so refresh works on it
     * directly instead of rebuilding the service.
     */
    private BasicParamsInterceptor mParamsInterceptor;

    /**
     * Uses double-checked locking on a volatile field. The first caller pays for reading the
     * parameter values and building the service.
     */
    public static FenziRequest getInstance() {
        if (mInstance == null) {
            synchronized (FenziRequest.class) {
                if (mInstance == null) {
                    mInstance = new FenziRequest();
                }
            }
        }
        return mInstance;
    }

    public FenziRequest() {
        // The user id and token are read once here. Later changes to them reach the interceptor
        // only through refresh.
        mParamsInterceptor = new BasicParamsInterceptor.Builder()
                .addQueryParam(FenziHttpConstants.CLIENT_TYPE, FenziHttpConstants.ANDROID)
                .addQueryParam(FenziHttpConstants.USER_ID, LoginManager.getUserId())
                .addQueryParam(FenziHttpConstants.USER_TOKEN, LoginManager.getUserToken())
                .addQueryParam(FenziHttpConstants.CHANNEL, ChannelManager.getChannel(FenziApplication.getInstance()))
                .addQueryParam(FenziHttpConstants.VERSION, AppManager.getVersionName(FenziApplication.getInstance()))
                .build();

        String baseUrl;
        // The debug host must be a valid base URL ending in a slash, or Retrofit throws inside
        // createService.
        if (AppManager.isDebug()) {
            baseUrl = FenziDebugManager.getDebugHost(FenziApplication.getInstance());
        } else {
            baseUrl = BASE_URL;
        }

        // addInterceptors must come before createService, because RequestManager moves queued
        // interceptors onto its builder only inside createService.
        mFenziHttpService = RequestManager.getInstance()
                .addInterceptors(mParamsInterceptor)
                .createService(baseUrl, FenziHttpService.class);
    }

    /**
     * Reads the user id and token again from LoginManager and passes them to the interceptor. The
     * service is not rebuilt.
     */
    public void refresh() {
        mParamsInterceptor.updateQueryParam(FenziHttpConstants.USER_ID, LoginManager.getUserId());
        mParamsInterceptor.updateQueryParam(FenziHttpConstants.USER_TOKEN, LoginManager.getUserToken());
    }

    /**
     * Returns at once, like every request method below. The result arrives later through the
     * listener.
     */
    public void getProductList(RequestListener<ProductList> listener) {
        mFenziHttpService.getProductList()
                .enqueue(callback(listener));
    }

    /**
     * queryMap carries this endpoint's own parameters. Retrofit rejects null keys or values in it.
     */
    public void getMyPlanInfo(Map<String, Object> queryMap, RequestListener<MyPlanInfo> listener) {
        mFenziHttpService.getMyPlanInfo(queryMap)
                .enqueue(callback(listener));
    }

    public void getMyPlanList(Map<String, Object> queryMap, RequestListener<MyPlanList> listener) {
        mFenziHttpService.getMyPlanList(queryMap)
                .enqueue(callback(listener));
    }

    public void getCourseDetailPub(@QueryMap Map<String, Object> queryMap, RequestListener<CourseDetailPub> listener) {
        mFenziHttpService.getCourseDetailPub(queryMap)
                .enqueue(callback(listener));
    }

    public void getUserAddress(RequestListener<UserAddress> listener) {
        mFenziHttpService.getUserAddress()
                .enqueue(callback(listener));
    }

    public void getMyOrderList(RequestListener<MyOrderList> listener) {
        mFenziHttpService.getMyOrderList()
                .enqueue(callback(listener));
    }

    public void getCourseClassList(Map<String, Object> queryMap, RequestListener<CourseClass> listener) {
        mFenziHttpService.getCourseClassList(queryMap)
                .enqueue(callback(listener));
    }

    public void getUserInfo(RequestListener<UserInfo> listener) {
        mFenziHttpService.getUserInfo()
                .enqueue(callback(listener));
    }

    /**
     * login and guestLogin both produce a LoginResponse; only login takes a query map.
     */
    public void login(Map<String, Object> queryMap, RequestListener<LoginResponse> listener) {
        mFenziHttpService.login(queryMap)
                .enqueue(callback(listener));
    }

    public void guestLogin(RequestListener<LoginResponse> listener) {
        mFenziHttpService.guestLogin()
                .enqueue(callback(listener));
    }

    public void getClassEntryUrl(Map<String, Object> queryMap, RequestListener<ClassEntryUrl> listener) {
        mFenziHttpService.getClassEntryUrl(queryMap)
                .enqueue(callback(listener));
    }

    /**
     * 请求是否支持游客进入学院
     */
    public void isSupportGuest(RequestListener<SupportGuest> listener) {
        // Like the others, it reports through callback(listener) instead of returning a result.
        mFenziHttpService.isSupportGuest()
                .enqueue(callback(listener));
    }
}
