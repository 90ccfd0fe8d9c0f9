/*
 * Binds each cached course into a row: its name, a start and end date, one tag view per lector
 * entry, and a click that opens OfflineCompleteActivity for that course. The list comes from
 * OfflineCenterManager.getOfflineList through OfflineCenterActivity; the base adapter takes its
 * item and empty layouts from the two overrides below.
 */
package com.elsalia.android.offline;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elsalia.android.BaseRVAdapter;
import com.elsalia.android.R;
import com.elsalia.android.fenzi_core.ObjectHelper;

import java.util.List;

public class OfflineCenterAdapter extends BaseRVAdapter {

    public OfflineCenterAdapter(Context context, List<CourseClass> list) {
        super(context, list);
    }

    @Override
    public void onBindBaseViewHolder(@NonNull BaseViewHolder holder, int position) {
        final CourseClass bean = (CourseClass) mDataList.get(position);
        if (ObjectHelper.isIllegal(bean)) return;

        TextView tvName = (TextView) holder.getView(R.id.tv_item_offline_center_course_name);
        tvName.setText(bean.course_name);

        TextView tvDate = (TextView) holder.getView(R.id.tv_item_offline_center_course_date);
        String classStartDay = "";
        String classEndDay = "";
        if (!ObjectHelper.isIllegal(bean.class_start_day) &&
                bean.class_start_day.length() >= 10) {
            // Keeps only the first ten characters and turns dashes into dots, so a value in the
            // form yyyy-MM-dd HH:mm shows as yyyy.MM.dd; a shorter or invalid value leaves that
            // side of the range empty.
            classStartDay = bean.class_start_day.substring(0, 10).replace("-", ".");
        }
        if (!ObjectHelper.isIllegal(bean.class_end_day) &&
                bean.class_end_day.length() >= 10) {
            classEndDay = bean.class_end_day.substring(0, 10).replace("-", ".");
        }
        tvDate.setText(ObjectHelper.format(mContext, R.string.common_course_date, classStartDay, classEndDay));

        LinearLayout llTag = (LinearLayout) holder.getView(R.id.ll_item_offline_center_course_tag);
        // Rows are recycled, so tag views from an earlier binding must be removed first or they
        // would pile up with each rebind.
        llTag.removeAllViews();
        if (!ObjectHelper.isIllegal(bean.lector)) {
            // Lector is split on commas: "a,b" gives two tags, and "a,,b" gives three, the middle
            // one an empty tag view.
            String[] tags = bean.lector.split(",");
            for (String tag : tags) {
                TextView tvTag = (TextView) LayoutInflater.from(mContext).inflate(R.layout.tv_homepage_course_tag, llTag, false);
                tvTag.setText(tag);
                llTag.addView(tvTag);
            }
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // bean is final so the click listener can capture the course bound to this row.
                OfflineCompleteActivity.start(mContext, bean);
            }
        });
    }

    @Override
    public int getEmptyLayout() {
        return R.layout.empty_offline_center;
    }

    @Override
    public int getItemLayout() {
        return R.layout.item_offline_center;
    }
}
