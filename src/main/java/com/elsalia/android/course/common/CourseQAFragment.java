/*
 * Hosts the Q&A tab. newInstance stores the problem list as a Serializable argument. initData
 * reads the list back and attaches a CourseQAAdapter to the RecyclerView that initView found and
 * gave a vertical LinearLayoutManager. initData depends on initView having set recyclerView first.
 */
package com.elsalia.android.course.common;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elsalia.android.R;
import com.elsalia.android.course.bean.CourseDetailPub;
import com.elsalia.android.fenzi_core.BaseFragment;

import java.util.ArrayList;

public class CourseQAFragment extends BaseFragment {

    private static final String KEY_LIST = "list";

    private RecyclerView recyclerView;

    public static CourseQAFragment newInstance(ArrayList<CourseDetailPub.Data.Problem> list) {
        Bundle args = new Bundle();
        args.putSerializable(KEY_LIST, list);
        CourseQAFragment fragment = new CourseQAFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getRootLayout() {
        return R.layout.fragment_course_qa;
    }

    @Override
    public void initView(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        super.initView(rootView, savedInstanceState);
        recyclerView = rootView.findViewById(R.id.rv_course_qa);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    @Override
    public void initData() {
        super.initData();
        if (getArguments() == null) {
            return;
        }
        // A null list is passed through as is, and CourseQAAdapter then shows its single
        // placeholder row.
        ArrayList<CourseDetailPub.Data.Problem> list = (ArrayList<CourseDetailPub.Data.Problem>) getArguments().getSerializable(KEY_LIST);
        recyclerView.setAdapter(new CourseQAAdapter(getContext(), list));
    }
}
