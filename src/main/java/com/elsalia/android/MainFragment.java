/*
 * Main tab screen: a view pager backed by the two-page adapter is linked to a tab layout, and each
 * tab then gets a custom view built from the shared title and icon arrays at the same index.
 */
package com.elsalia.android;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsalia.android.fenzi_core.BaseFragment;

public class MainFragment extends BaseFragment {
	//	标签的文字
	private static final String[] titles = {"首页", "我的"};
	//	标签的图片
	private int[] icons = {R.drawable.selector_tab_home, R.drawable.selector_tab_user_center};

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		ViewPager vp_main = view.findViewById(R.id.vp_main);
		MainFragmentAdapter fragmentAdapter =
				new MainFragmentAdapter(getChildFragmentManager(), titles);
		vp_main.setAdapter(fragmentAdapter);

		TabLayout tl_main = view.findViewById(R.id.tl_main);
		tl_main.addTab(tl_main.newTab());
		tl_main.addTab(tl_main.newTab());

		// setupWithViewPager rebuilds the tabs from the adapter's pages, so the two tabs added
		// above are replaced and the custom views have to be set after this call.
		tl_main.setupWithViewPager(vp_main);
		tl_main.getTabAt(0).setCustomView(getTabView(0));
		tl_main.getTabAt(1).setCustomView(getTabView(1));
	}

	/**
	 * Inflates one tab view; position indexes both arrays, so it must be 0 or 1.
	 */
	public View getTabView(int position) {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.item_tab, null);
		TextView textView = view.findViewById(R.id.tv_tab);
		textView.setText(titles[position]);
		ImageView iv_tab = view.findViewById(R.id.iv_tab);
		iv_tab.setImageResource(icons[position]);
		return view;
	}

	@Override
	public int getRootLayout() {
		return R.layout.fragment_main;
	}
}
