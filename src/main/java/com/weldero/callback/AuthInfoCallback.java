/*
 * Callback pair reporting whether fetching auth info succeeded, passing the bean only on success.
 */
package com.weldero.callback;

import com.weldero.bean.AuthInfoBean;

/**
 * 获取认证信息的返回接口调用
 */
public interface AuthInfoCallback {

    void getAuthInfoSuccess(AuthInfoBean authInfoBean);

    void getAuthInfoFail();
}
