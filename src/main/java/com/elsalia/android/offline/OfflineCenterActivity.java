/*
 * Lists the courses already downloaded for offline use, with a title-bar action that opens the
 * unfinished-downloads screen. The list is rebuilt on every onResume: a ThreadManager thread scans
 * the offline cache through OfflineCenterManager, then hands the result to the UI thread, where a
 * fresh adapter replaces the old one.
 */
package com.elsalia.android.offline;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elsalia.android.R;
import com.elsalia.android.fenzi_core.BaseActivity;
import com.elsalia.android.fenzi_core.ThreadManager;
import com.elsalia.android.fenzi_core.view.TitleBarView;

import java.util.List;

/**
 * ************************************************
 * <p/>
 * 主界面 APP 离线中心
 */
public class OfflineCenterActivity extends BaseActivity {

    private RecyclerView recyclerView;

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        TitleBarView titleBar = findViewById(R.id.tb_offline_center);
        titleBar.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(OfflineCenterActivity.this, OfflineUncompletedActivity.class));
            }
        });
        titleBar.setCenterText(R.string.title_bar_offline_center);
        titleBar.setRightText(R.string.title_bar_offline_center_right_text);

        recyclerView = findViewById(R.id.rv_offline_center);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        getOfflineList();
    }

    private void getOfflineList() {
        // The scan reads every cached JSON file and measures folders on disk, so it runs off the
        // main thread; only the adapter swap returns to the UI thread, the one thread allowed to
        // touch views.
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final List<CourseClass> list = OfflineCenterManager.getOfflineList();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setAdapter(list);
                    }
                });
            }
        });
    }

    private void setAdapter(List<CourseClass> list) {
        // A new adapter is built on each resume, so the list shows what the cache held at that
        // scan, including deletions made on other screens.
        recyclerView.setAdapter(new OfflineCenterAdapter(this, list));
    }

    @Override
    public int getRootLayout() {
        return R.layout.activity_offline_center;
    }
}
