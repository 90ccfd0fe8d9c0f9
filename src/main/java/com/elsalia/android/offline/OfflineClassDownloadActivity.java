/*
 * Shows the classes of one course and lets the user pick some and download them for offline use.
 * The course id arrives in the Intent built by start; initData fetches the class list, binds it,
 * and caches the course JSON on a ThreadManager thread so the offline center can list it later.
 * The download button follows the adapter's reported state, checks for Wi-Fi or earlier consent to
 * mobile data, then starts one download per selected room, records each as unfinished and attaches
 * a listener that refreshes the list; onDestroy removes listeners.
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
import android.widget.TextView;

import com.elsalia.android.R;
import com.elsalia.android.duobei.DuobeiManager;
import com.elsalia.android.fenzi_core.AlertManager;
import com.elsalia.android.fenzi_core.BaseActivity;
import com.elsalia.android.fenzi_core.ConnectManager;
import com.elsalia.android.fenzi_core.DownloadManager;
import com.elsalia.android.fenzi_core.LogHelper;
import com.elsalia.android.fenzi_core.ObjectHelper;
import com.elsalia.android.fenzi_core.ThreadManager;
import com.elsalia.android.fenzi_core.http.RequestListener;
import com.elsalia.android.fenzi_core.view.TitleBarView;
import com.elsalia.android.http.FenziRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * ************************************************
 * <p/>
 * 离线课程详情列表界面
 */
public class OfflineClassDownloadActivity extends BaseActivity {

    private static final String TAG = OfflineClassDownloadActivity.class.getSimpleName();
    /**
     * Intent extra key shared by start and initData; both must use this same name.
     */
    private static final String KEY_COURSE_ID = "course_id";

    private RecyclerView recyclerView;
    private TextView tvDownload;
    private OfflineClassDownloadAdapter adapter;
    /**
     * Set in initData and read by doDownload, which passes it on as the course every downloaded
     * room is linked to.
     */
    private String courseId;

    public static void start(@NonNull Context context, String courseId) {
        Intent intent = new Intent(context, OfflineClassDownloadActivity.class);
        intent.putExtra(KEY_COURSE_ID, courseId);
        context.startActivity(intent);
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        TitleBarView titleBar = findViewById(R.id.tb_offline_class_download);
        titleBar.setCenterText(R.string.title_bar_offline_class_download);
        recyclerView = findViewById(R.id.rv_offline_class_download);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        tvDownload = findViewById(R.id.btn_offline_class_download);
    }

    @Override
    public void initData() {
        super.initData();
        // A missing extra gives null, which is then sent as the course_id parameter.
        courseId = getIntent().getStringExtra(KEY_COURSE_ID);

        Map<String, Object> param = new HashMap<>();
        param.put("course_id", courseId);
        FenziRequest.getInstance().getCourseClassList(param, new RequestListener<CourseClass>() {
            @Override
            public void onResponse(final CourseClass courseClass) {
                // The list is bound first; caching runs on a ThreadManager thread because it
                // writes a file, and courseClass is final so the Runnable can capture it.
                setAdapter(courseClass);
                ThreadManager.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        //缓存
                        OfflineCenterManager.save(courseId, courseClass);
                    }
                });
            }

            @Override
            public void onFailure(Throwable error) {
                //显示空界面
                showEmpty();
            }
        });
    }

    private void showEmpty() {
        // Also hides the download button, so no download can start without a class list.
        adapter = new OfflineClassDownloadAdapter(this, null);
        recyclerView.setAdapter(adapter);

        tvDownload.setVisibility(View.GONE);
    }

    private void setAdapter(CourseClass courseClass) {
        // A missing or invalid response takes the same empty path as a network failure.
        if (ObjectHelper.isIllegal(courseClass)) {
            showEmpty();
            return;
        }

        adapter = new OfflineClassDownloadAdapter(this, courseClass.class_list);
        recyclerView.setAdapter(adapter);
        // The button's enabled state only mirrors the flag the adapter reports through this
        // listener.
        adapter.setDownloadEnableListener(new OfflineClassDownloadAdapter.DownloadEnableListener() {
            @Override
            public void status(boolean isEnable) {
                if (isEnable) {
                    tvDownload.setEnabled(true);
                } else {
                    tvDownload.setEnabled(false);
                }
            }
        });

        tvDownload.setVisibility(View.VISIBLE);
        tvDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Downloading goes ahead on Wi-Fi, or on any connection once mobile data has been
                // accepted; otherwise the alert asks first.
                if (ConnectManager.wifiConnected(OfflineClassDownloadActivity.this) || DownloadManager.getInstance().isUseMobile()) {
                    doDownload();
                } else {
                    showForbidWifiAlert();
                }
            }
        });
    }

    /**
     * 非wifi下载提示
     */
    private void showForbidWifiAlert() {
        // After the user accepts once, later taps pass the isUseMobile check in the click handler
        // and go straight to doDownload; declining changes nothing.
        AlertManager.show(this, getString(R.string.alert_forbid_wifi_download), getString(R.string.alert_forbid_wifi_download_positive), getString(R.string.alert_forbid_wifi_download_negative), new AlertManager.AlertListener() {
            @Override
            public void onPositive() {
                //用户同意后执行下载
                doDownload();
                //防止多次弹窗
                DownloadManager.getInstance().setUseMobile(true);
            }

            @Override
            public void onNegative() {

            }
        });
    }

    /**
     * 执行下载
     */
    private void doDownload() {
        //选中数据
        final Map<String, CourseClass.ClassBean> map = adapter.getSelectorMap();
        // Selector keys are room ids, and each becomes a Duobei url and path pair that also
        // identifies the download for addListener. After the loop the selection map is cleared,
        // the list refreshed and the button greyed, so a second tap does not queue the same rooms
        // again.
        for (final String key : map.keySet()) {
            final String url = DuobeiManager.getDownloadUrl(key);
            final String path = DuobeiManager.getDownloadPath(key);

            // The manager's own listener links the room to this screen's courseId when the
            // download completes.
            OfflineCenterManager.download(key, courseId, url, path);
            //未完成课程记录
            OfflineCenterManager.getInstance().addUncompletedClass(key, map.get(key));
            //设置监听器
            DownloadManager.getInstance().addListener(url, path, new DownloadManager.DownloadListener() {
                @Override
                public void pending() {
                    LogHelper.i(TAG, "pending");
                    // The whole list is refreshed because no row position is tracked for this
                    // room.
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void progress(int percent) {
                    LogHelper.i(TAG, "percent " + percent);
                }

                @Override
                public void completed() {
                    LogHelper.i(TAG, "completed url: " + url + " path: " + path);

                    DuobeiManager.unZip(url, path);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void error(Throwable error) {
                    LogHelper.i(TAG, "error " + error.getMessage());
                }
            });
        }

        //清空Map
        map.clear();
        //通知列表刷新
        adapter.notifyDataSetChanged();
        //置灰
        tvDownload.setEnabled(false);
    }

    @Override
    protected void onDestroy() {
        // The anonymous listeners hold references to this activity and its adapter, so they are
        // removed when the activity is destroyed.
        super.onDestroy();
        //移除监听
        DownloadManager.getInstance().removeListener();
    }

    @Override
    public int getRootLayout() {
        return R.layout.fragment_offline_class_download;
    }
}
