/*
 * Fills a grid of numbered route choices, one cell per route, labelled "线路1", "线路2" and so on. The
 * selected index, 0 by default, shows a check image and blue text. Other cells are grey in
 * portrait and white in landscape. The setters only change fields, so the owner must refresh the
 * grid after calling them.
 */
package com.weldero.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldero.utils.ResourcesUtils;

public class SettingAdapter extends BaseAdapter {
    private  int COUNT;
    private LayoutInflater mInflater;
    /**
     * Static, so every instance and ItemViewTag use the context from the most recently constructed
     * adapter, stored as given.
     */
    private static Context context;
    private boolean orientationPortrait=true;
    // 默认选中首条线路
    private int selectedRouteIndex = 0;
    public SettingAdapter(Context context, int count) {
        this.COUNT = count;
        SettingAdapter.context =context;
        mInflater = LayoutInflater.from(context);
    }
    public void setRouteCounts(int count) {
        this.COUNT = count;
    }
    public void setOrientationPortrait(boolean orientationPortrait){
        this.orientationPortrait =orientationPortrait;
    }
    public void setSelectedRouteIndex(int index) {
        this.selectedRouteIndex = index;
    }

    @Override
    public int getCount() {
        return COUNT;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewTag viewTag;
        // Recycled cells keep their ItemViewTag as the tag, so the views are looked up once per
        // inflated cell.
        if(convertView==null){
            convertView = mInflater.inflate(ResourcesUtils.getLayoutId(context, "gridview_item"),null);
            viewTag = new ItemViewTag(convertView, position);
            convertView.setTag(viewTag);
        } else{
            viewTag = (ItemViewTag) convertView.getTag();
        }
        viewTag.rountName.setText("线路"+(position+1));
        // Both branches set the check visibility and the text colour, so a recycled cell never
        // keeps its old selection state.
        if(selectedRouteIndex == position){
            viewTag.ivselect.setVisibility(View.VISIBLE);
            viewTag.rountName.setTextColor(Color.parseColor("#2782d7"));
        }else{
            viewTag.ivselect.setVisibility(View.GONE);
            if(orientationPortrait)
                viewTag.rountName.setTextColor(Color.parseColor("#9b9b9b"));
            else
                viewTag.rountName.setTextColor(Color.WHITE);
        }
        return convertView;
    }

    static class ItemViewTag{
        public ImageView ivselect;
        public TextView rountName;
        public ItemViewTag(View view, int position) {
            this.ivselect = view.findViewById(ResourcesUtils.getId(context, "iv_selected"));
            this.rountName = view.findViewById(ResourcesUtils.getId(context, "tv_rounte_name"));
        }
    }
}
