/*
 * Main screen activity: on creation it adds the tabbed main fragment to its container and,
 * whenever the login check reports no logged-in user, opens the login screen on top of it.
 */
package com.elsalia.android;

import android.content.Intent;
import android.os.Bundle;

import com.elsalia.android.fenzi_core.BaseActivity;
import com.elsalia.android.fenzi_core.FragmentHelper;
import com.elsalia.android.login.LoginActivity;
import com.elsalia.android.login.LoginManager;

public class MainActivity extends BaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    FragmentHelper.addFragment(new MainFragment(), getSupportFragmentManager(), R.id.main_container);
    if (!LoginManager.isLogin()) {
      startActivity(new Intent(this, LoginActivity.class));
    }
  }

  @Override
  public int getRootLayout() {
    return R.layout.activity_main;
  }
}
