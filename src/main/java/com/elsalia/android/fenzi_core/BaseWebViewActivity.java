/*
 * Loads the url extra in the WebView of activity_web_view with JavaScript on.
 */
package com.elsalia.android.fenzi_core;

import android.support.annotation.Nullable;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elsalia.android.R;

/**
 * Shows the address of the "url" extra in a WebView.
 */
public class BaseWebViewActivity extends BaseActivity {

    @Override
    public int getRootLayout() {
        return R.layout.activity_web_view;
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        WebView webView = findViewById(R.id.wv_web_view);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
