/*
 * Shows a course's detail page. start() puts a product id in the launch Intent, and initData reads
 * it back and requests the course detail. The response goes to showContent, which fills a header
 * (background image, title, name and date range) and a ViewPager of three fragments from
 * CommonCourseFragmentAdapter, then links the pager to a TabLayout. The id is kept in courseId so
 * the title bar's right button can open the offline download screen for the same course.
 */
package com.elsalia.android.course.common;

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

import com.elsalia.android.R;
import com.elsalia.android.course.bean.CourseDetailPub;
import com.elsalia.android.fenzi_core.BaseActivity;
import com.elsalia.android.fenzi_core.DateHelper;
import com.elsalia.android.fenzi_core.ImageManager;
import com.elsalia.android.fenzi_core.ObjectHelper;
import com.elsalia.android.fenzi_core.http.RequestListener;
import com.elsalia.android.fenzi_core.view.TitleBarView;
import com.elsalia.android.http.FenziRequest;
import com.elsalia.android.offline.OfflineClassDownloadActivity;

import java.util.HashMap;
import java.util.Map;

public class CommonCourseActivity extends BaseActivity {

    private ImageView ivBackground;
    private TextView tvDate;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TitleBarView titleBarView;
    private TextView tvName;

    /**
     * Set from the launch Intent in initData and read only inside the title-bar click listener, so
     * the listener uses whatever value the field holds at click time.
     */
    private String courseId;

    /**
     * The extra key "product_id" must match the key initData reads back, and the same string is
     * also used as the request parameter name.
     */
    public static void start(Context context, String productId) {
        Intent intent = new Intent(context, CommonCourseActivity.class);
        intent.putExtra("product_id", productId);
        context.startActivity(intent);
    }

    @Override
    public int getRootLayout() {
        return R.layout.activity_common_course;
    }


    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        titleBarView = findViewById(R.id.tb_common_course);
        titleBarView.setRightImage(R.drawable.offline_download);
        titleBarView.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OfflineClassDownloadActivity.start(CommonCourseActivity.this, courseId);
            }
        });
        ivBackground = findViewById(R.id.iv_common_course_background);
        tvDate = findViewById(R.id.tv_common_course_date);
        viewPager = findViewById(R.id.vp_common_course);
        tabLayout = findViewById(R.id.tl_common_course);
        tvName = findViewById(R.id.tv_common_course_name);
        // Uniform auto-size scales the course name's text size to fit the view's bounds, so a long
        // name is resized rather than cut off.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(tvName, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
    }

    @Override
    public void initData() {
        super.initData();
        courseId = getIntent().getStringExtra("product_id");
        Map<String, Object> params = new HashMap<>();
        params.put("product_id", courseId);
        // All view filling happens in showContent once the response arrives. Before that, the
        // header and pager show only their layout defaults.
        FenziRequest.getInstance().getCourseDetailPub(params, new RequestListener<CourseDetailPub>() {
            @Override
            public void onResponse(CourseDetailPub courseDetailPub) {
                showContent(courseDetailPub);
            }

            @Override
            public void onFailure(Throwable e) {

            }
        });

    }


    private void showContent(CourseDetailPub courseDetailPub) {
        // A response or data body that ObjectHelper.isIllegal rejects stops here before any view
        // is touched. The header, pager and tabs then stay empty.
        if (ObjectHelper.isIllegal(courseDetailPub) || ObjectHelper.isIllegal(courseDetailPub.data)) {
            return;
        }

        ImageManager.load(this, courseDetailPub.data.img_focus, ivBackground);
        titleBarView.setCenterText(courseDetailPub.data.course_name);
        tvName.setText(courseDetailPub.data.course_name);
        // Both dates are parsed with the server's date-time pattern and re-rendered as
        // year-month-day text. The start and end strings fill the two placeholders of
        // common_course_date, in that order.
        String startDate = DateHelper.getStringDate(courseDetailPub.data.class_start_day, "yyyy-MM-dd HH:mm:ss", "yyyy年MM月dd日");
        String endDate = DateHelper.getStringDate(courseDetailPub.data.class_end_day, "yyyy-MM-dd HH:mm:ss", "yyyy年MM月dd日");
        tvDate.setText(String.format(getResources().getString(R.string.common_course_date), startDate, endDate));

        // The adapter builds its fragments from this same data object, so the pager only exists
        // after a successful response.
        CommonCourseFragmentAdapter adapter = new CommonCourseFragmentAdapter(getSupportFragmentManager(), courseDetailPub.data);
        viewPager.setAdapter(adapter);
        // One tab is added per adapter page. setupWithViewPager then ties the TabLayout to the
        // pager, so tab titles come from the adapter's getPageTitle.
        for (int i = 0, size = adapter.getCount(); i < size; i++) {
            tabLayout.addTab(tabLayout.newTab());
        }
        tabLayout.setupWithViewPager(viewPager);
        //默认选中第2项
        tabLayout.getTabAt(1).select();
    }
}
