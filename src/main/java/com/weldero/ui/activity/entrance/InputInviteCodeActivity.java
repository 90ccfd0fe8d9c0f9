/*
 * Hosts the LoginUI widget and wires it to the entrance flow. It builds the presenter and the
 * contract view, points both at this activity and the widget, and maps the widget's enter action
 * to a room lookup and its back action to closing the activity.
 */
package com.weldero.ui.activity.entrance;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.weldero.ui.presenter.entrance.Entrance;
import com.weldero.utils.ResourcesUtils;

/**
 * 输入邀请码的activity
 */

public class InputInviteCodeActivity extends AppCompatActivity {
    private LoginUI loginUI;
    private Entrance.Presenter presenter;

    protected int getId(String id) {
        return ResourcesUtils.getId(this, id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourcesUtils.getLayoutId(this, "activity_input_invite_code"));
        init();
    }

    private void init() {
        // The "activity_input_invite_code" layout must hold a LoginUI under id "login_ui"; the cast and every
        // later call depend on it.
        loginUI = findViewById(getId("login_ui"));
        setLoginUI();
    }

    private void setLoginUI(){
        // The contract view must be set on the presenter before any enterRoom click, or the lookup
        // result reaches no view.
        presenter = new EntrancePresenterImp(this);
        DefaultInviteCodeAuthInfoImp contractView = new DefaultInviteCodeAuthInfoImp();
        contractView.setActivity(this);
        contractView.setViewCallback(loginUI);
        presenter.setContractView(contractView);

        loginUI.setIenterRoom(new LoginUI.EnterRoom() {
            @Override
            public void enterRoom() {
                 // These getters return the values LoginUI trimmed in its last validation, which
                 // runs just before this callback.
                 presenter.getRoomInfo( loginUI.getInviteCode(),loginUI.getNickName());

            }

            @Override
            public void logoutRoom() {
                InputInviteCodeActivity.this.finish();
            }
        });
    }
}
