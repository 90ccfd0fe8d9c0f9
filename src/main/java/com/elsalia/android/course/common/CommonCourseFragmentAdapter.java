/*
 * Supplies the course page's three tabs. The constructor builds the introduction, schedule and Q&A
 * fragments from one course data object, in that fixed order. getItem, getCount and getPageTitle
 * all index into that list and the matching title array.
 */
package com.elsalia.android.course.common;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.elsalia.android.course.bean.CourseDetailPub;

import java.util.ArrayList;
import java.util.List;

public class CommonCourseFragmentAdapter extends FragmentPagerAdapter {

    /**
     * Titles line up by index with mFragmentList, so positions 0 to 2 map to the three fragments
     * added in the constructor.
     */
    private static final String[] titleArray = new String[]{"课程介绍", "课程表", "常见问题"};

    private List<Fragment> mFragmentList = new ArrayList<>();

    public CommonCourseFragmentAdapter(FragmentManager fm, CourseDetailPub.Data data) {
        super(fm);
        mFragmentList.add(CourseIntroduceFragment.newInstance(data.introduction));
        mFragmentList.add(CourseListFragment.newInstance(data.list, String.valueOf(data.course_id)));
        mFragmentList.add(CourseQAFragment.newInstance(data.problem));
    }

    @Override
    public Fragment getItem(int i) {
        return mFragmentList.get(i);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return titleArray[position];
    }
}
