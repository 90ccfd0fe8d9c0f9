/*
 * Shows one stage course. start passes the course id as the "course_id" extra, and initData reads
 * it and requests the plan info with it sent as "product_id". The response then fills the header
 * texts, the tabs and the lock banner in showMyPlanInfo. Tabs come from a StageFragmentAdapter
 * over plan_names, one StageFragment per stage, with the current stage's tab preselected. A failed
 * request, or a response rejected by ObjectHelper.isIllegal, leaves the views unfilled.
 */
package com.elsalia.android.course.stage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.TextViewCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsalia.android.FenziWebViewActivity;
import com.elsalia.android.R;
import com.elsalia.android.course.bean.MyPlanInfo;
import com.elsalia.android.fenzi_core.BaseActivity;
import com.elsalia.android.fenzi_core.ImageManager;
import com.elsalia.android.fenzi_core.ObjectHelper;
import com.elsalia.android.fenzi_core.http.RequestListener;
import com.elsalia.android.fenzi_core.view.TitleBarView;
import com.elsalia.android.http.FenziRequest;
import com.elsalia.android.offline.OfflineClassDownloadActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 阶段课页面
 */
public class StageCourseActivity extends BaseActivity {

    private TitleBarView titleBarView;
    private TextView tvStageCourseName;
    private TextView tvStageCourseDateProcess;
    private TextView tvStageCourseTodayProcess;
    private TextView tvStageClassNum;
    private ViewPager vpStage;
    private TabLayout tlStage;
    private View vStageCourseLock;
    private TextView tvStageCourseStartDate;
    private ImageView ivPC;
    private ImageView ivQQ;
    private ImageView ivBackground;

    private String courseId;

    public static void start(Context context, String courseId) {
        Intent intent = new Intent(context, StageCourseActivity.class);
        intent.putExtra("course_id", courseId);
        context.startActivity(intent);
    }

    @Override
    public void initView(@Nullable Bundle saveInstance) {
        super.initView(saveInstance);

        titleBarView = findViewById(R.id.tb_stage_course);
        // The listener reads courseId when tapped, so it uses the value that initData stores from
        // the intent.
        titleBarView.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OfflineClassDownloadActivity.start(StageCourseActivity.this, courseId);
            }
        });
        titleBarView.setRightImage(R.drawable.offline_download);

        tvStageCourseName = findViewById(R.id.tv_stage_course_name);
        //设置自动适应文本，适合展示高度为一行
        TextViewCompat.setAutoSizeTextTypeWithDefaults(tvStageCourseName, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);

        tvStageCourseDateProcess = findViewById(R.id.tv_stage_course_date_process);
        tvStageCourseTodayProcess = findViewById(R.id.tv_stage_course_today_process);
        tvStageClassNum = findViewById(R.id.tv_stage_class_num);

        vpStage = findViewById(R.id.vp_stage_course);
        tlStage = findViewById(R.id.tl_stage_course);

        vStageCourseLock = findViewById(R.id.rl_stage_course_lock);
        tvStageCourseStartDate = findViewById(R.id.tv_stage_course_start_date);

        ivPC = findViewById(R.id.iv_stage_course_pc);
        ivQQ = findViewById(R.id.iv_stage_course_qq);
        ivBackground = findViewById(R.id.iv_stage_course_background);
    }

    @Override
    public void initData() {
        super.initData();

        // The key must match the "course_id" extra written by start.
        courseId = getIntent().getStringExtra("course_id");

        Map<String, Object> params = new HashMap<>();
        params.put("product_id", courseId);

        FenziRequest.getInstance().getMyPlanInfo(params, new RequestListener<MyPlanInfo>() {
            @Override
            public void onResponse(MyPlanInfo response) {
                // Both the response and its data are checked because showMyPlanInfo dereferences
                // myPlanInfo.data throughout.
                if (ObjectHelper.isIllegal(response)) {
                    return;
                }
                if (ObjectHelper.isIllegal(response.data)) {
                    return;
                }

                titleBarView.setCenterText(response.data.course_name);

                showMyPlanInfo(response);
            }

            @Override
            public void onFailure(Throwable throwable) {
            }
        });

    }

    private void showMyPlanInfo(final MyPlanInfo myPlanInfo) {
        tvStageCourseName.setText(myPlanInfo.data.course_name);
        tvStageCourseDateProcess.setText(String.format(getResources().getString(R.string.stage_course_date_process), myPlanInfo.data.day_now, myPlanInfo.data.day_total));
        tvStageCourseTodayProcess.setText(String.format(getResources().getString(R.string.stage_course_today_process), myPlanInfo.data.today_task_finished, myPlanInfo.data.today_task_total));
        tvStageClassNum.setText(String.format(getResources().getString(R.string.stage_class_num), myPlanInfo.data.class_id));

        // setupWithViewPager builds the tabs from the adapter's page titles, so it must follow
        // setAdapter, and the tab selection below must follow both.
        vpStage.setAdapter(new StageFragmentAdapter(getSupportFragmentManager(), myPlanInfo.data.plan_names, myPlanInfo.data.course_id));
        tlStage.setupWithViewPager(vpStage);

        //默认选中当前阶段
        int stage = ObjectHelper.strToInt(myPlanInfo.data.stage);
        // Stages count from 1 while tabs count from 0, so stage "2" selects tab 1. getTabAt
        // returns null for an index outside the tabs, such as -1 when stage converts to 0, and the
        // default tab then stays selected.
        TabLayout.Tab tab = tlStage.getTabAt(stage - 1);
        if (tab != null) {
            tab.select();
        }

        //是否显示下一阶段解锁
        if (myPlanInfo.data.unlock) {
            vStageCourseLock.setVisibility(View.GONE);
        } else {
            vStageCourseLock.setVisibility(View.VISIBLE);

            // The start date is cut by character position: characters 5–6 give the month and 8–9
            // the day. A shorter or illegal value leaves the date text unchanged.
            if (!ObjectHelper.isIllegal(myPlanInfo.data.start_time) && myPlanInfo.data.start_time.length() >= 10) {
                //yyyy-MM-dd
                String month = myPlanInfo.data.start_time.substring(5, 7);
                String day = myPlanInfo.data.start_time.substring(8, 10);
                tvStageCourseStartDate.setText(String.format(getString(R.string.stage_course_start_date), month, day));
            }
        }

        // Both listeners capture this response, so they open the img_pc or img_qq URL from the
        // latest loaded plan info.
        ivPC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FenziWebViewActivity.start(StageCourseActivity.this, myPlanInfo.data.img_pc);
            }
        });

        ivQQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FenziWebViewActivity.start(StageCourseActivity.this, myPlanInfo.data.img_qq);
            }
        });

        // stage_course_default_bg is passed as the fallback drawable for the img_focus background.
        ImageManager.load(this, myPlanInfo.data.img_focus, ivBackground, R.drawable.stage_course_default_bg);
    }

    @Override
    public int getRootLayout() {
        return R.layout.activity_stage_course;
    }

}
