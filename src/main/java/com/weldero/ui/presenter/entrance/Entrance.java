package com.weldero.ui.presenter.entrance;

import com.weldero.bean.AuthInfoBean;

/** The invite-code entrance: the presenter asks for a room's auth info, the view shows where it leads. */
public interface Entrance {

    interface ContractView {
        void classNotBegin(AuthInfoBean bean);

        void classLiving(AuthInfoBean bean);

        void classCanPlayback(AuthInfoBean bean);

        void classNoBodyJoin(AuthInfoBean bean);

        void classTransPlaybackFailed(AuthInfoBean bean);

        void classTraningPlayback(AuthInfoBean bean);

        /** errorCode 0: the invite code was rejected. */
        void classNullAuthInfo(int errorCode);

        void deal1v1Course();

        void unsupportType();
    }

    interface Presenter {
        void getRoomInfo(String inviteCode, String nickName);

        void setContractView(ContractView contractView);
    }
}
