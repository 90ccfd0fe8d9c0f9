/*
 * Fixes the creation order for subclasses, which supply a layout id and fill the optional hooks.
 */
package com.elsalia.android.fenzi_core;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

/**
 * Sets the content view from getRootLayout, then calls initView and initData.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initView so its views can be found there; initData follows once
        // they are set up.
        setContentView(getRootLayout());
        initView(savedInstanceState);
        initData();
    }

    public abstract int getRootLayout();

    public void initView(@Nullable Bundle savedInstanceState) {
    }

    public void initData() {
    }
}
