/*
 * Lists the classes of a course for offline download and lets the user pick which ones to fetch.
 * Each row asks OfflineClassManager for its room's download status. Finished or running rows are
 * disabled and hide their selector, and the other rows can be toggled. Selected classes are kept
 * in a map keyed by room_id, which callers read through getSelectorMap. A DownloadEnableListener
 * is told true on each selection and false once the last selection is cleared.
 */
package com.elsalia.android.offline;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsalia.android.BaseRVAdapter;
import com.elsalia.android.R;
import com.elsalia.android.duobei.DuobeiManager;
import com.elsalia.android.fenzi_core.ObjectHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OfflineClassDownloadAdapter extends BaseRVAdapter {

    /**
     * Selected classes keyed by room_id, so a room appears at most once. The map outlives
     * individual binds and decides each selector's state whenever a row is rebound.
     */
    private Map<String, CourseClass.ClassBean> selectorMap = new HashMap<>();
    private DownloadEnableListener downloadEnableListener;

    public OfflineClassDownloadAdapter(Context context, List<CourseClass.ClassBean> dataList) {
        super(context, dataList);
    }

    @Override
    public int getFootLayout() {
        return R.layout.view_foot_offline_class_download;
    }

    @Override
    public int getEmptyLayout() {
        return R.layout.empty_offline_download;
    }

    @Override
    public int getItemLayout() {
        return R.layout.item_offline_class;
    }

    @Override
    public void onBindBaseViewHolder(@NonNull BaseViewHolder holder, int position) {
        final CourseClass.ClassBean classBean = (CourseClass.ClassBean) mDataList.get(position);
        if (ObjectHelper.isIllegal(classBean)) {
            return;
        }

        TextView tvName = (TextView) holder.getView(R.id.tv_offline_class_name);
        TextView tvTeache = (TextView) holder.getView(R.id.tv_offline_class_teacher);
        TextView tvStatus = (TextView) holder.getView(R.id.tv_offline_class_status);
        final ImageView ivSelector = (ImageView) holder.getView(R.id.iv_offline_class_selector);

        tvName.setText(classBean.class_name);
        tvTeache.setText(ObjectHelper.format(mContext, R.string.offline_class_teacher, classBean.teacher_name));

        // The URL and path are derived from room_id alone and passed on so the status check looks
        // at the same files the download uses.
        String url = DuobeiManager.getDownloadUrl(classBean.room_id);
        String path = DuobeiManager.getDownloadPath(classBean.room_id);

        // A complete status, or a running or unzip-pending one, locks the row. Any other status,
        // including the default 0, leaves it selectable.
        int status = OfflineClassManager.getStatus(classBean.room_id, url, path);
        if (status == OfflineClassManager.STATUS_DOWNLOAD_COMPLETE) {
            tvStatus.setText(R.string.offline_class_status_complete);
            // A disabled item view does not perform clicks, so finished or in-progress classes
            // cannot be added to the selection.
            holder.itemView.setEnabled(false);
            ivSelector.setVisibility(View.INVISIBLE);
        } else if (status == OfflineClassManager.STATUS_DOWNLOAD_PROGRESS || status == OfflineClassManager
                .STATUS_DOWNLOAD_UNZIP) {
            tvStatus.setText(R.string.offline_class_status_progress);
            holder.itemView.setEnabled(false);
            ivSelector.setVisibility(View.INVISIBLE);
        } else {
            // The status text is cleared explicitly because a recycled holder may still show a
            // previous row's text.
            tvStatus.setText("");
            holder.itemView.setEnabled(true);
            ivSelector.setVisibility(View.VISIBLE);
        }

        // The selector state is recomputed from the map on every bind, since a recycled holder
        // keeps the selected flag of whatever row it showed before.
        if (selectorMap.containsKey(classBean.room_id)) {
            ivSelector.setSelected(true);
        } else {
            ivSelector.setSelected(false);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toggle reads the selector's current state, which the bind step has just
                // synced with the map.
                if (ivSelector.isSelected()) {
                    ivSelector.setSelected(false);
                    selectorMap.remove(classBean.room_id);
                    // Only the deselection that empties the map reports false. For example,
                    // selecting A and then B reports true twice, deselecting A reports nothing,
                    // and deselecting B reports false.
                    if (selectorMap.isEmpty()) {
                        if (downloadEnableListener != null) {
                            downloadEnableListener.status(false);
                        }
                    }
                } else {
                    ivSelector.setSelected(true);
                    selectorMap.put(classBean.room_id, classBean);
                    // Reported on every selection, not only the first, so the listener may receive
                    // true several times in a row.
                    if (downloadEnableListener != null) {
                        downloadEnableListener.status(true);
                    }
                }
            }
        });
    }

    public void setDownloadEnableListener(DownloadEnableListener downloadEnableListener) {
        this.downloadEnableListener = downloadEnableListener;
    }

    /**
     * Returns the live field itself, so changes made by a caller alter which rows show as selected
     * on their next bind.
     */
    public Map<String, CourseClass.ClassBean> getSelectorMap() {
        return selectorMap;
    }

    /**
     * Receives whether at least one class is selected, after each toggle that changes that answer
     * as described above.
     */
    public interface DownloadEnableListener {
        void status(boolean enable);
    }
}
