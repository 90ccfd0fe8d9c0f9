/*
 * Turns each room state the presenter reports into a UI outcome. Most cases are handed to the
 * LoginUI view, while the live and playback cases start LivePlayActivity or OnlinePlaybackActivity
 * with the raw auth response, the room's video flag and the nickname LoginUI cached on its last
 * valid check. setActivity and setViewCallback must both be called before the presenter
 * dispatches, because the methods use these fields without null checks, apart from unsupportType.
 */
package com.weldero.ui.activity.entrance;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;

import com.weldero.bean.AuthInfoBean;
import com.weldero.ui.activity.LivePlayActivity;
import com.weldero.ui.activity.OnlinePlaybackActivity;
import com.weldero.ui.presenter.entrance.Entrance;
import com.weldero.utils.ToastUtils;

public class DefaultInviteCodeAuthInfoImp implements Entrance.ContractView {
    private Activity activity;
    private LoginUI loginUI;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setViewCallback(LoginUI loginUI) {
        this.loginUI = loginUI;
    }

    @Override
    public void classNotBegin(AuthInfoBean bean) {
        loginUI.classNotBegin(bean);

    }

    @Override
    public void classLiving(AuthInfoBean bean) {
        loginUI.classLiving();
        // A user role of "1" gets only the unsupported notice and no activity is started; any
        // other role, including null, goes on to the live screen.
        if ("1".equals(bean.getAuthInfo().getUserRole())) {
            //先不支持手机端直播老师上视频
            unsupportType();
            return;
        }
        Intent intent = new Intent(activity, LivePlayActivity.class);
        intent.putExtra("authInfo", bean.getResponse());
        intent.putExtra("video", bean.getAuthInfo().isRoomVideo());
        intent.putExtra("nickname", loginUI.getNickName());
        activity.startActivity(intent);
    }

    @Override
    public void classCanPlayback(AuthInfoBean bean) {
        loginUI.classCanPlayback();
        Intent intent = new Intent(activity, OnlinePlaybackActivity.class);
        intent.putExtra("authInfo", bean.getResponse());
        intent.putExtra("video", bean.getAuthInfo().isRoomVideo());
        intent.putExtra("nickname", loginUI.getNickName());
        intent.putExtra("roomId", bean.getAuthInfo().getRoomId());
        activity.startActivity(intent);
    }

    @Override
    public void classNoBodyJoin(AuthInfoBean bean) {
        loginUI.classNoBodyJoin(bean);
    }

    @Override
    public void classTransPlaybackFailed(AuthInfoBean bean) {
        loginUI.classTransPlaybackFailed(bean);
    }

    @Override
    public void classTraningPlayback(AuthInfoBean bean) {
        // Only a toast is shown here; LoginUI's own conversion-state panel is not shown for this
        // case.
        ToastUtils.showToast(Gravity.CENTER, 0, 0, "活动回放转换中，请稍后查看", activity.getApplicationContext());
    }

    @Override
    public void classNullAuthInfo(int errorCode) {
        // The presenter passes 0 when the response reports success as "false"; any other code
        // shows the generic room-state message instead.
        if(errorCode == 0){
            loginUI.showErrorCodeView();//邀请码有误
        }else{
            loginUI.showErrorCodeView("教室状态异常");
        }
    }

    @Override
    public void deal1v1Course() {
        loginUI.deal1v1Course();
    }

    @Override
    public void unsupportType() {
        if(activity != null) {
            ToastUtils.showLongToast(activity,   "暂时不支持移动端直播老师上视频");
        }
    }
}
