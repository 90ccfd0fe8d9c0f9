/*
 * Feeds the stage ViewPager one StageFragment per plan-name entry, each given that entry's stage
 * number and the shared course id, and uses the entry's name as its tab title.
 */
package com.elsalia.android.course.stage;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.elsalia.android.course.bean.MyPlanInfo;
import com.elsalia.android.fenzi_core.ObjectHelper;

import java.util.List;

/**
 * 阶段课的适配器
 */
public class StageFragmentAdapter extends FragmentPagerAdapter {

    private List<MyPlanInfo.Data.PlanName> mPlanNameList;
    private String mCourseId;

    public StageFragmentAdapter(FragmentManager fm, List<MyPlanInfo.Data.PlanName> list, String courseId) {
        super(fm);
        this.mPlanNameList = list;
        this.mCourseId = courseId;
    }

    @Override
    public Fragment getItem(int position) {
        return StageFragment.newInstance(mPlanNameList.get(position).stage, mCourseId);
    }

    @Override
    public int getCount() {
        // A null list shows no pages, so getItem is never asked for a position in it.
        return mPlanNameList == null ? 0 : mPlanNameList.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // A missing list or entry yields an empty title rather than null.
        if (ObjectHelper.isIllegal(mPlanNameList)) {
            return "";
        }
        MyPlanInfo.Data.PlanName planName = mPlanNameList.get(position);
        if (ObjectHelper.isIllegal(planName)) {
            return "";
        }

        return planName.name;
    }
}
