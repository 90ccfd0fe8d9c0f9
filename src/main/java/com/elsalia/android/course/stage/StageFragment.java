/*
 * Loads and lists one stage's days. newInstance stores the stage number and course id in the
 * arguments, initData requests the plan list for them, and the result is handed to a new
 * StageClassAdapter. While started, the fragment listens for offline download events and rebinds
 * the list, so finished downloads show their label and open offline playback.
 */
package com.elsalia.android.course.stage;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elsalia.android.EventBusEvents;
import com.elsalia.android.R;
import com.elsalia.android.course.bean.MyPlanList;
import com.elsalia.android.fenzi_core.BaseFragment;
import com.elsalia.android.fenzi_core.EventBusManager;
import com.elsalia.android.fenzi_core.ObjectHelper;
import com.elsalia.android.fenzi_core.http.RequestListener;
import com.elsalia.android.http.FenziRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 阶段课中的每一个页面
 */
public class StageFragment extends BaseFragment {

    private RecyclerView mRecyclerView;
    private StageClassAdapter mAdapter;
    private String mCourseId;

    public static StageFragment newInstance(int stage, String courseId) {
        Bundle bundle = new Bundle();
        bundle.putInt("stage", stage);
        // The course id is stored under "product_id", the same key initData reads back and sends
        // to the server.
        bundle.putString("product_id", courseId);

        StageFragment stageFragment = new StageFragment();
        stageFragment.setArguments(bundle);
        return stageFragment;
    }

    @Override
    public int getRootLayout() {
        return R.layout.fragment_stage;
    }

    @Override
    public void initView(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        super.initView(rootView, savedInstanceState);

        mRecyclerView = rootView.findViewById(R.id.rv_stage);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    @Override
    public void initData() {
        super.initData();

        // Without arguments there is no stage or course to request, so nothing loads.
        if (getArguments() == null) {
            return;
        }

        mCourseId = getArguments().getString("product_id");

        Map<String, Object> params = new HashMap<>();
        params.put("product_id", mCourseId);
        params.put("stage", getArguments().getInt("stage"));

        FenziRequest.getInstance().getMyPlanList(params, new RequestListener<MyPlanList>() {
            @Override
            public void onResponse(MyPlanList response) {
                if (ObjectHelper.isIllegal(response)) {
                    return;
                }

                setAdapter(response.list);
            }

            @Override
            public void onFailure(Throwable throwable) {

            }
        });
    }

    private void setAdapter(List<MyPlanList.Plan> list) {
        // An illegal list leaves the RecyclerView without an adapter and mAdapter null, a case
        // onEvent handles by ignoring the event.
        if (ObjectHelper.isIllegal(list)) {
            return;
        }

        mAdapter = new StageClassAdapter(getContext(), list, mCourseId);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events are received only between onStart and onStop; because the subscription is sticky,
        // a download event posted earlier is delivered as soon as this registers.
        EventBusManager.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBusManager.unregister(this);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusEvents.Offline.DownloadSuccessEvent event) {
        //粘性事件可能在列表数据加载前到达
        if (mAdapter != null) {
            // A full rebind makes StageClassAdapter read each task's download status again.
            mAdapter.notifyDataSetChanged();
        }
    }
}
