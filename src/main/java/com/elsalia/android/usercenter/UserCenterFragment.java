/*
 * Builds the user center screen: initView looks up six menu rows and three header views, gives
 * each row a click action, and fills the header from LoginManager through showContent. The
 * fragment is subscribed to the event bus only between onStart and onStop. While subscribed, a
 * LoginSuccessEvent calls showContent again, so the avatar, name and ID show the logged-in user's
 * data.
 */
package com.elsalia.android.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.elsalia.android.EventBusEvents;
import com.elsalia.android.FenziApplication;
import com.elsalia.android.FenziWebViewActivity;
import com.elsalia.android.R;
import com.elsalia.android.fenzi_core.BaseFragment;
import com.elsalia.android.fenzi_core.EventBusManager;
import com.elsalia.android.fenzi_core.ImageManager;
import com.elsalia.android.fenzi_core.ObjectHelper;
import com.elsalia.android.fenzi_core.ToastManager;
import com.elsalia.android.login.LoginManager;
import com.elsalia.android.offline.OfflineCenterActivity;
import com.elsalia.android.widget.UserCenterItemView;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserCenterFragment extends BaseFragment {
    /**
     * Header views assigned in initView and filled by showContent, so showContent must not run
     * before initView has set them.
     */
    private CircleImageView civAvatar;
    private TextView        tvName;
    private TextView        tvId;

    @Override
    public void initView(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        super.initView(rootView, savedInstanceState);

        final UserCenterItemView addressItem = rootView.findViewById(R.id.uciv_address);
        final UserCenterItemView orderItem = rootView.findViewById(R.id.uciv_order);
        final UserCenterItemView pgItem = rootView.findViewById(R.id.uciv_pg);
        final UserCenterItemView localItem = rootView.findViewById(R.id.uciv_offline);
        final UserCenterItemView settingItem = rootView.findViewById(R.id.uciv_setting);
        final UserCenterItemView qaItem = rootView.findViewById(R.id.uciv_qa);
        civAvatar = rootView.findViewById(R.id.civ_user_center_avatar);
        tvName = rootView.findViewById(R.id.tv_user_center_name);
        tvId = rootView.findViewById(R.id.tv_user_center_id);

        // This row opens no screen; it only shows a fixed toast message.
        pgItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastManager.show(getContext(), "暂未开放");
            }
        });

        addressItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), AddressActivity.class));
            }
        });

        orderItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), OrderListActivity.class));
            }
        });

        localItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), OfflineCenterActivity.class));
            }
        });

        settingItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SettingActivity.class));
            }
        });

        qaItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This row opens a fixed web page inside FenziWebViewActivity rather than a native
                // screen.
                FenziWebViewActivity.start(getContext(), "https://mp.weixin.qq.com/s/-l_Mn10nHppUweYLkr41wA");
            }
        });

        // Called last, after all three header fields are assigned, to show whatever LoginManager
        // holds at this point; the login event handler below refreshes the same fields later.
        showContent();
    }

    private void showContent() {
        // avatar_default is passed to ImageManager as the default image for the avatar view.
        ImageManager.load(this, LoginManager.getAvatar(), civAvatar, R.drawable.avatar_default);
        tvName.setText(LoginManager.getUserName());
        // The user id is formatted into the user_center_id string resource, using the application
        // instance as the Context rather than the fragment's own.
        tvId.setText(ObjectHelper.format(FenziApplication.getInstance(), R.string.user_center_id, LoginManager.getUserId()));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop limits delivery to while the fragment is
        // started; because the subscriber is sticky, a LoginSuccessEvent posted as sticky while
        // the fragment was stopped still reaches onEvent on the next registration.
        EventBusManager.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBusManager.unregister(this);
    }

    /**
     * Handled on the main thread because showContent updates views; the event's contents are
     * unused, since showContent reads everything from LoginManager again.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusEvents.LoginSuccessEvent event) {
        // 登录成功显示或刷新基本信息
        showContent();
    }

    @Override
    public int getRootLayout() {
        return R.layout.fragment_usercenter;
    }


}
