/*
 * Settings screen that shows the signed-in user's name, id and creation time fetched from the
 * server, and offers sign-out. Sign-out calls LoginManager.logout, opens LoginActivity and
 * finishes this screen.
 */
package com.elsalia.android.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.elsalia.android.R;
import com.elsalia.android.fenzi_core.BaseActivity;
import com.elsalia.android.fenzi_core.ObjectHelper;
import com.elsalia.android.fenzi_core.http.RequestListener;
import com.elsalia.android.fenzi_core.view.TitleBarView;
import com.elsalia.android.http.FenziRequest;
import com.elsalia.android.login.LoginActivity;
import com.elsalia.android.login.LoginManager;
import com.elsalia.android.login.bean.UserInfo;

/**
 * 设置: the account (GetUserInfo) and sign out, which ends the session and opens the login screen.
 */
public class SettingActivity extends BaseActivity {

    private TextView tvUser;

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        TitleBarView titleBar = findViewById(R.id.tb_setting);
        titleBar.setCenterText(R.string.user_center_setting);
        tvUser = findViewById(R.id.tv_setting_user);
        findViewById(R.id.tv_setting_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginManager.logout();
                startActivity(new Intent(SettingActivity.this, LoginActivity.class));
                // Finishing removes the settings screen from the back stack, so pressing back on
                // the login screen cannot return to it after sign-out.
                finish();
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        FenziRequest.getInstance().getUserInfo(new RequestListener<UserInfo>() {
            @Override
            public void onResponse(UserInfo userInfo) {
                // When ObjectHelper.isIllegal rejects the reply, the user line keeps whatever text
                // the layout gave it.
                if (!ObjectHelper.isIllegal(userInfo)) {
                    // The arguments fill R.string.user_info in order: name, id, then creation
                    // time.
                    tvUser.setText(ObjectHelper.format(SettingActivity.this, R.string.user_info,
                            userInfo.user_name, userInfo.user_id, userInfo.created_time));
                }
            }

            @Override
            public void onFailure(Throwable t) {

            }
        });
    }

    @Override
    public int getRootLayout() {
        return R.layout.activity_setting;
    }
}
