/*
 * Shows the login screen, with a third-party platform login and, when the server allows it, a
 * guest login. The platform path asks UmengManager for the user's profile, maps it into a request
 * body and sends it through FenziRequest.login, while the guest path calls guestLogin with no
 * body. Both answers meet in doLoginSuccess, which passes the response to LoginManager and closes
 * the screen. Guest support is asked again on every onResume, so tvGuest must already be bound in
 * onCreate.
 */
package com.elsalia.android.login;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.elsalia.android.R;
import com.elsalia.android.fenzi_core.ObjectHelper;
import com.elsalia.android.fenzi_core.http.RequestListener;
import com.elsalia.android.http.FenziRequest;
import com.elsalia.android.login.bean.LoginResponse;
import com.elsalia.android.login.bean.SupportGuest;
import com.elsalia.android.umeng.UmengManager;

import java.util.HashMap;
import java.util.Map;

/**
 * ************************************************
 * <p/>
 * 登录
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Kept as a field because showGuest changes its visibility from the onResume network callback,
     * after onCreate has returned.
     */
    private TextView tvGuest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        TextView tvWX = findViewById(R.id.tv_login_wx);
        tvGuest = findViewById(R.id.tv_login_guest);

        tvWX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengManager.getPlatformInfo(LoginActivity.this, new UmengManager.UmengAuthListener() {

                    @Override
                    public void onComplete(Map<String, String> info) {
                        // Server field names differ from the platform's keys: name is sent as
                        // nickname, openid as open_id and uid as u_id.
                        Map<String, Object> param = new HashMap<>();
                        param.put("nickname", info.get("name"));
                        param.put("open_id", info.get("openid"));
                        param.put("u_id", info.get("uid"));
                        String url = info.get("iconurl");
                        // The avatar URL is sent as Base64 text rather than raw, and an empty or
                        // missing URL becomes an empty string so getBytes is never called on null;
                        // Base64.DEFAULT wraps long output and ends it with a line break, which
                        // becomes part of the sent value.
                        param.put("avatar", TextUtils.isEmpty(url) ? "" : Base64.encodeToString(url.getBytes(), Base64.DEFAULT));
                        FenziRequest.getInstance().login(param, new RequestListener<LoginResponse>() {

                            @Override
                            public void onResponse(LoginResponse loginResponse) {
                                doLoginSuccess(loginResponse);
                            }

                            @Override
                            public void onFailure(Throwable error) {

                            }
                        });
                    }

                    @Override
                    public void onError() {
                        // An auth error keeps the user on this screen, still logged out.
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onStart() {

                    }
                });
            }
        });

        tvGuest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guest login sends no user data, and its answer takes the same success path as
                // the platform login.
                FenziRequest.getInstance().guestLogin(new RequestListener<LoginResponse>() {
                    @Override
                    public void onResponse(LoginResponse loginResponse) {
                        doLoginSuccess(loginResponse);
                    }

                    @Override
                    public void onFailure(Throwable error) {

                    }
                });
            }
        });
    }

    /**
     * LoginManager.login stores the session and posts the sticky login event before this screen
     * finishes. A failed answer keeps the user on this screen.
     */
    private void doLoginSuccess(LoginResponse loginResponse) {
        // The data check matters because LoginManager.save reads id and token from it; an answer
        // without data returns here before any session change.
        if (ObjectHelper.isIllegal(loginResponse) || loginResponse.data == null) return;
        LoginManager.login(loginResponse);
        finish();
    }

    /**
     * Back is swallowed, so this screen closes only after a successful login.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asked on every resume, so the button follows the server's current answer each time the
        // user comes back; a failed request leaves the button as it was.
        FenziRequest.getInstance().isSupportGuest(new RequestListener<SupportGuest>() {
            @Override
            public void onResponse(SupportGuest supportGuest) {
                showGuest(supportGuest);
            }

            @Override
            public void onFailure(Throwable error) {

            }
        });
    }

    /**
     * Only a valid answer with is_support exactly 1 shows the button; 0, 2 or missing data hide it
     * with GONE, so it takes no layout space.
     */
    private void showGuest(SupportGuest supportGuest) {
        if (!ObjectHelper.isIllegal(supportGuest) &&
                supportGuest.data != null && supportGuest.data.is_support == 1) {
            tvGuest.setVisibility(View.VISIBLE);
        } else {
            tvGuest.setVisibility(View.GONE);
        }
    }
}
