/*
 * Shows the downloaded classes of one course and lets the user delete them all. start packs the
 * CourseClass into the intent; initData reads it back, and showContent fills the title and the
 * list. The title bar's right button asks for confirmation, deletes each class by room_id through
 * OfflineCenterManager and closes the screen. showContent uses the title bar and recycler view
 * found in initView, so those views must be set up first.
 */
package com.elsalia.android.offline;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elsalia.android.R;
import com.elsalia.android.fenzi_core.AlertManager;
import com.elsalia.android.fenzi_core.BaseActivity;
import com.elsalia.android.fenzi_core.ObjectHelper;
import com.elsalia.android.fenzi_core.view.TitleBarView;

import java.util.List;

public class OfflineCompleteActivity extends BaseActivity {

    /**
     * Extra key shared by start, which writes the course, and initData, which reads it.
     */
    private static final String KEY_COURSE_CLASS_BEAN = "course_class_bean";

    private TitleBarView titleBarView;
    private RecyclerView recyclerView;

    /**
     * Kept so the delete-all callback can reach the classes being shown. It stays null when no
     * course arrived, which makes delete-all a no-op.
     */
    private List<CourseClass.ClassBean> classList;

    public static void start(@NonNull Context context, CourseClass courseClassBean) {
        Intent intent = new Intent(context, OfflineCompleteActivity.class);
        // The course travels as a Serializable extra, which matches the getSerializableExtra cast
        // in initData.
        intent.putExtra(KEY_COURSE_CLASS_BEAN, courseClassBean);
        context.startActivity(intent);
    }

    @Override
    public int getRootLayout() {
        return R.layout.activity_offline_complete;
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        titleBarView = findViewById(R.id.tb_offline_complete);
        titleBarView.setRightImage(R.drawable.offline_delete);
        titleBarView.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertManager.show(OfflineCompleteActivity.this,
                        getString(R.string.alert_offline_delete_all),
                        getString(R.string.alert_offline_delete_all_positive),
                        new AlertManager.AlertListener() {
                            @Override
                            public void onPositive() {
                                // With no list loaded, confirming does nothing and the screen
                                // stays open.
                                if (ObjectHelper.isIllegal(classList)) {
                                    return;
                                }

                                for (CourseClass.ClassBean classBean : classList) {
                                    // Entries rejected by isIllegal are skipped rather than ending
                                    // the loop, so the remaining classes are still deleted.
                                    if (ObjectHelper.isIllegal(classBean)) {
                                        continue;
                                    }

                                    OfflineCenterManager.delete(classBean.room_id);
                                }

                                // The screen closes after deleting instead of refreshing a list
                                // that no longer has content.
                                finish();
                            }

                            @Override
                            public void onNegative() {

                            }
                        });
            }
        });

        recyclerView = findViewById(R.id.rv_offline_complete);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void initData() {
        super.initData();

        CourseClass courseClass = (CourseClass) getIntent().getSerializableExtra(KEY_COURSE_CLASS_BEAN);
        showContent(courseClass);
    }

    private void showContent(CourseClass courseClassBean) {
        // A missing or rejected course leaves the title blank and the list without an adapter.
        if (ObjectHelper.isIllegal(courseClassBean)) {
            return;
        }

        classList = courseClassBean.class_list;

        titleBarView.setCenterText(courseClassBean.course_name);

        // The adapter is given the same class_list field that classList refers to.
        recyclerView.setAdapter(new OfflineCompleteAdapter(this, courseClassBean.class_list));
    }
}
