/*
 * Gives fragments a fixed layout-then-hooks sequence, with the hooks run from onViewCreated so the
 * inflated root is available.
 */
package com.elsalia.android.fenzi_core;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Inflates getRootLayout, then calls initView and initData once the view is created.
 */
public abstract class BaseFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is not attached here, since the fragment manager adds the returned view to
        // container itself.
        return inflater.inflate(getRootLayout(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView receives the inflated root for its lookups; initData runs after it, each time
        // the view is created again.
        initView(view, savedInstanceState);
        initData();
    }

    public abstract int getRootLayout();

    public void initView(@NonNull View root, @Nullable Bundle savedInstanceState) {
    }

    public void initData() {
    }
}
