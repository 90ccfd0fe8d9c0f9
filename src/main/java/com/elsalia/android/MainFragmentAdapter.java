/*
 * Pager adapter that creates the home page and user center fragments once in its constructor and
 * serves those same instances by position, taking page titles from the array passed in.
 */
package com.elsalia.android;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.elsalia.android.course.HomePageFragment;
import com.elsalia.android.usercenter.UserCenterFragment;

import java.util.ArrayList;
import java.util.List;

public class MainFragmentAdapter extends FragmentPagerAdapter {

    private List<Fragment> mFragmentList = new ArrayList<>();
    private String[] mTitleArray;

    public MainFragmentAdapter(FragmentManager fm, String[] titleArray) {
        super(fm);
        mFragmentList.add(new HomePageFragment());
        mFragmentList.add(new UserCenterFragment());
        mTitleArray = titleArray;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

		/**
		 * Indexes the given array by page position, so the array needs at least as many entries as
		 * there are pages (two).
		 */
		@Nullable @Override public CharSequence getPageTitle(int position) {
			return mTitleArray[position];
		}
}
