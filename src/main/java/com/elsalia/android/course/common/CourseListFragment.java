/*
 * Hosts the course schedule tab. newInstance packs the module list and course id into arguments,
 * and initData unpacks them into a CommonCourseListAdapter. Between onStart and onStop the
 * fragment listens on the event bus for download-success events so the list can redraw its
 * download markers.
 */
package com.elsalia.android.course.common;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elsalia.android.EventBusEvents;
import com.elsalia.android.R;
import com.elsalia.android.course.bean.CourseDetailPub;
import com.elsalia.android.fenzi_core.BaseFragment;
import com.elsalia.android.fenzi_core.EventBusManager;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CourseListFragment extends BaseFragment {

    private static final String KEY_LIST = "list";
    private static final String KEY_COURSE_ID = "course_id";

    private RecyclerView recyclerView;

    private CommonCourseListAdapter adapter;

    public static CourseListFragment newInstance(ArrayList<CourseDetailPub.Data.Module> list, String id) {
        Bundle args = new Bundle();
        args.putSerializable(KEY_LIST, list);
        // The id is stored with putSerializable and read back with getString under the same key,
        // which returns the stored String object.
        args.putSerializable(KEY_COURSE_ID, id);
        CourseListFragment fragment = new CourseListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getRootLayout() {
        return R.layout.fragment_course_list;
    }

    @Override
    public void initView(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        super.initView(rootView, savedInstanceState);
        recyclerView = rootView.findViewById(R.id.rv_course_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    @Override
    public void initData() {
        super.initData();
        if (getArguments() == null) {
            return;
        }
        ArrayList<CourseDetailPub.Data.Module> list = (ArrayList<CourseDetailPub.Data.Module>) getArguments().getSerializable(KEY_LIST);
        String id = getArguments().getString(KEY_COURSE_ID);
        // recyclerView must already be set by initView here, since the adapter is attached to it
        // directly.
        adapter = new CommonCourseListAdapter(getContext(), list, id);
        recyclerView.setAdapter(adapter);
    }


    @Override
    public void onStart() {
        super.onStart();
        // Registered only while the fragment is started. Because the subscription is sticky,
        // registering also delivers the most recently posted sticky download-success event, if
        // any, so the list refreshes each time the fragment starts again.
        EventBusManager.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBusManager.unregister(this);
    }

    /**
     * Runs on the main thread because it touches the RecyclerView adapter. Rebinding makes
     * CommonCourseListAdapter re-read each room's download status.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusEvents.Offline.DownloadSuccessEvent event) {
        adapter.notifyDataSetChanged();
    }

}
