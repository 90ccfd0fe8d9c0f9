/*
 * Stand-in for the Umeng SDK's WeChat callback screen (see UMShareAPI): with no WeChat app here
 * nothing calls back, so it only closes.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
