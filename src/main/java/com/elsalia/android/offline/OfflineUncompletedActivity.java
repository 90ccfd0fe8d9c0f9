/*
 * Lists classes whose downloads have not finished and offers a delete-all in the title bar.
 * initData fetches the list from OfflineCenterManager and hands it to OfflineUncompletedAdapter.
 * Delete-all asks for confirmation, removes each class's download by its URL and path, then closes
 * the screen. onDestroy calls removeListener on DownloadManager, pairing with the addListener
 * calls the adapter makes while binding rows.
 */
package com.elsalia.android.offline;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elsalia.android.R;
import com.elsalia.android.duobei.DuobeiManager;
import com.elsalia.android.fenzi_core.AlertManager;
import com.elsalia.android.fenzi_core.BaseActivity;
import com.elsalia.android.fenzi_core.DownloadManager;
import com.elsalia.android.fenzi_core.ObjectHelper;
import com.elsalia.android.fenzi_core.view.TitleBarView;

import java.util.List;

public class OfflineUncompletedActivity extends BaseActivity {

    private RecyclerView recyclerView;

    /**
     * Kept for the delete-all callback; a null list or one rejected by isIllegal makes confirming
     * do nothing.
     */
    private List<CourseClass.ClassBean> uncompletedList;

    @Override
    public int getRootLayout() {
        return R.layout.activity_offline_uncompleted;
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        TitleBarView titleBarView = findViewById(R.id.tb_offline_uncompleted);
        titleBarView.setCenterText(R.string.title_bar_offline_uncompleted);
        titleBarView.setRightImage(R.drawable.offline_delete);
        titleBarView.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertManager.show(OfflineUncompletedActivity.this,
                        getString(R.string.alert_offline_delete_all),
                        getString(R.string.alert_offline_delete_all_positive),
                        new AlertManager.AlertListener() {
                            @Override
                            public void onPositive() {
                                if (ObjectHelper.isIllegal(uncompletedList)) {
                                    return;
                                }

                                for (CourseClass.ClassBean classBean : uncompletedList) {
                                    if (ObjectHelper.isIllegal(classBean)) {
                                        continue;
                                    }

                                    // The URL and path are built from room_id exactly as the
                                    // adapter builds them, so the removal targets the same task
                                    // the row displays.
                                    DownloadManager.remove(DuobeiManager.getDownloadUrl(classBean.room_id),
                                            DuobeiManager.getDownloadPath(classBean.room_id));
                                }

                                // Closes right after removing, so the emptied list is never
                                // redrawn here.
                                finish();
                            }

                            @Override
                            public void onNegative() {

                            }
                        });
            }
        });

        recyclerView = findViewById(R.id.rv_offline_uncompleted);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void initData() {
        super.initData();

        // Loaded in initData after initView has created the recycler view that receives the
        // adapter.
        uncompletedList = OfflineCenterManager.getInstance().getUncompletedClassList();
        recyclerView.setAdapter(new OfflineUncompletedAdapter(this, uncompletedList));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Runs after the superclass teardown and pairs with the per-row listener registration in
        // OfflineUncompletedAdapter.
        DownloadManager.getInstance().removeListener();
    }
}
