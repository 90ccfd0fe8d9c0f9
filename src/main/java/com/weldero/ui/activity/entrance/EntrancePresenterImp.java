/*
 * Requests auth info for an invite code and nickname through LivePlayHelp and routes the result to
 * whichever ContractView was set with setContractView. On success, realDeal picks exactly one view
 * callback from the response's success flag, course type and status, and only after that is the
 * bean stored in the UserInfoModle singleton; a null bean is dropped. On failure a toast is posted
 * through UIExecuter. Every view call is skipped while no view is set.
 */
package com.weldero.ui.activity.entrance;

import android.content.Context;

import com.weldero.bean.AuthInfoBean;
import com.weldero.callback.AuthInfoCallback;
import com.weldero.ui.UIExecuter;
import com.weldero.ui.module.UserInfoModle;
import com.weldero.ui.presenter.entrance.Entrance;
import com.weldero.utils.LivePlayHelp;
import com.weldero.utils.ToastUtils;

/**
 * 入口presenterImp
 */

public class EntrancePresenterImp implements Entrance.Presenter {
    private Entrance.ContractView mView;
    private Context context;

    public EntrancePresenterImp(Context context) {
        this.context = context;
    }

    @Override
    public void getRoomInfo(String inviteCode, String nickName) {
        // 请求Authinfo
        LivePlayHelp.getAuthinfo(inviteCode, nickName, new AuthInfoCallback() {
            @Override
            public void getAuthInfoSuccess(AuthInfoBean authInfoBean) {
                if(authInfoBean != null){
                    realDeal(authInfoBean);
                    UserInfoModle.getModleInstance().setUserInfoBean(authInfoBean);
                }
            }

            @Override
            public void getAuthInfoFail() {
                // Posted through UIExecuter rather than shown in place, unlike the success path,
                // which calls the view directly on whichever thread the callback arrives.
                UIExecuter.getInstance().postRunable(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showShortToast(context, "获取authInfo失败");
                    }
                });

            }
        });

    }

    private void dealNullAuthInfo(int errorType) {
        if (mView != null) {
            mView.classNullAuthInfo(errorType);
        }
    }

    private void deal1v1Course() {
        if (mView != null) {
            mView.deal1v1Course();
        }
    }

    /**
     * Checks run in order and the first match wins: success "false" beats course type "1", which
     * beats status. Example: success "true", course type "0" and status 3 lead to
     * classCanPlayback; a null success string does not count as "false".
     */
    private void realDeal(AuthInfoBean authInfoBean) {
        if("false".equals(authInfoBean.getSuccess())){
            dealNullAuthInfo(0);
            return;
        }
        if ("1".equals(authInfoBean.getCourseType())) {
            deal1v1Course();
            return;
        }
        // Status values outside 1 to 6 fall through the switch with no view call.
        switch (authInfoBean.getStatus()) {
            case 1:
                //直播未开始
                if (mView != null) {
                    mView.classNotBegin(authInfoBean);
                }
                break;
            case 2:
                //直播中
                if (mView != null) {
                    mView.classLiving(authInfoBean);
                }
                break;
            case 3:
                //可回放
                if (mView != null) {
                    mView.classCanPlayback(authInfoBean);
                }
                break;
            case 4:
                //无人进入教室
                if (mView != null) {
                    mView.classNoBodyJoin(authInfoBean);
                }
                break;
            case 5:
                //转换失败
                if (mView != null) {
                    mView.classTransPlaybackFailed(authInfoBean);
                }
                break;
            case 6:
                //回放转化中
                if (mView != null) {
                    mView.classTraningPlayback(authInfoBean);
                }
                break;
        }
    }

    @Override
    public void setContractView(Entrance.ContractView contractView) {
        mView = contractView;
    }
}
