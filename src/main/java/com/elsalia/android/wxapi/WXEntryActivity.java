package com.elsalia.android.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 用于接受微信的回调
 */
public class WXEntryActivity extends WXCallbackActivity {

}
