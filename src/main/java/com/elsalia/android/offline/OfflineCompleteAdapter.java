/*
 * Binds the rows of the downloaded-class list: the name, the size in megabytes, and either a
 * duration with the teacher or a free text line, depending on show_type. Tapping a row opens
 * offline playback for its room. A confirmed long press deletes the room's files through
 * OfflineCenterManager and removes the row.
 */
package com.elsalia.android.offline;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.elsalia.android.BaseRVAdapter;
import com.elsalia.android.R;
import com.elsalia.android.duobei.DuobeiManager;
import com.elsalia.android.fenzi_core.AlertManager;
import com.elsalia.android.fenzi_core.DateHelper;
import com.elsalia.android.fenzi_core.ObjectHelper;

import java.util.List;

public class OfflineCompleteAdapter extends BaseRVAdapter {

    /**
     * The show_type value that selects the duration-plus-teacher description; any other value
     * shows hour_text.
     */
    private static final String TYPE_SHOW_DURATION = "2";

    public OfflineCompleteAdapter(Context context, List<CourseClass.ClassBean> dataList) {
        super(context, dataList);
    }

    @Override
    public int getItemLayout() {
        return R.layout.item_offline_complete;
    }

    @Override
    public void onBindBaseViewHolder(@NonNull BaseViewHolder holder, int position) {
        final CourseClass.ClassBean classBean = (CourseClass.ClassBean) mDataList.get(position);
        if (ObjectHelper.isIllegal(classBean)) {
            return;
        }

        TextView tvName = (TextView) holder.getView(R.id.tv_item_offline_complete_name);
        tvName.setText(classBean.class_name);
        TextView tvSize = (TextView) holder.getView(R.id.tv_item_offline_complete_size);
        // Integer division truncates at each step. For example, fz_size 5500000 becomes 5500000 /
        // 1024 = 5371, then 5371 / 1024 = 5, which is shown as "5MB".
        tvSize.setText((classBean.fz_size / 1024L / 1024L) + "MB");
        TextView tvDescription = (TextView) holder.getView(R.id.tv_item_offline_complete_description);
        // The constant is the receiver, so a null show_type falls through to hour_text without
        // throwing.
        if (TYPE_SHOW_DURATION.equals(classBean.show_type)) {
            tvDescription.setText(DateHelper.minToHHMM(classBean.hour)
                    + " " + ObjectHelper.format(mContext, R.string.offline_class_teacher, classBean.teacher_name));
        } else {
            tvDescription.setText(classBean.hour_text);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DuobeiManager.skip2OfflinePlaybackActivity(mContext, classBean.room_id);
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AlertManager.show(mContext, mContext.getString(R.string.alert_offline_delete),
                        new AlertManager.AlertListener() {
                            @Override
                            public void onPositive() {
                                // Files are deleted before the row is dropped, so the row
                                // disappears only after its data is gone.
                                OfflineCenterManager.delete(classBean.room_id);
                                // Removes by the position captured at bind time, then refreshes
                                // the whole list.
                                mDataList.remove(position);
                                notifyDataSetChanged();
                            }

                            @Override
                            public void onNegative() {

                            }
                        });
                // Consumed, so the long press does not also start playback.
                return true;
            }
        });
    }
}
