/*
 * Binds rows for unfinished downloads, each with a progress bar and a pause or resume icon. Every
 * bind registers a DownloadManager listener for the row's URL and path: progress moves the bar,
 * and completion unzips the archive and drops the row. The icon pauses a running download or
 * restarts a paused one with a new listener. A confirmed long press removes the download task and
 * the row. Both ways of dropping a row go through remove by room_id rather than by position.
 */
package com.elsalia.android.offline;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elsalia.android.BaseRVAdapter;
import com.elsalia.android.R;
import com.elsalia.android.duobei.DuobeiManager;
import com.elsalia.android.fenzi_core.AlertManager;
import com.elsalia.android.fenzi_core.DownloadManager;
import com.elsalia.android.fenzi_core.LogHelper;
import com.elsalia.android.fenzi_core.ObjectHelper;

import java.util.Iterator;
import java.util.List;

public class OfflineUncompletedAdapter extends BaseRVAdapter {

    private static final String TAG = OfflineUncompletedAdapter.class.getSimpleName();

    public OfflineUncompletedAdapter(Context context, List<CourseClass.ClassBean> dataList) {
        super(context, dataList);
    }

    @Override
    public int getEmptyLayout() {
        return R.layout.empty_offline_uncompleted;
    }

    @Override
    public int getItemLayout() {
        return R.layout.item_offline_uncompleted;
    }

    @Override
    public void onBindBaseViewHolder(@NonNull BaseViewHolder holder, final int position) {
        final CourseClass.ClassBean classBean = (CourseClass.ClassBean) mDataList.get(position);
        if (ObjectHelper.isIllegal(classBean)) {
            return;
        }

        TextView tvName = (TextView) holder.getView(R.id.tv_item_offline_uncompleted_name);
        tvName.setText(classBean.class_name);
        final ProgressBar pb = (ProgressBar) holder.getView(R.id.pb_item_offline_uncompleted);
        // The URL and path are final so the listeners and click handlers below can capture them;
        // both derive from room_id alone.
        final String url = DuobeiManager.getDownloadUrl(classBean.room_id);
        final String path = DuobeiManager.getDownloadPath(classBean.room_id);

        // The progress bar is captured here, so updates from this listener go to the bar of the
        // holder bound in this call.
        DownloadManager.getInstance().addListener(url, path, new DownloadManager.DownloadListener() {
            @Override
            public void pending() {
                LogHelper.i(TAG, "pending");
            }

            @Override
            public void progress(int percent) {
                LogHelper.i(TAG, "percent " + percent);
                doDownloadProgress(percent, pb);
            }

            @Override
            public void completed() {
                LogHelper.i(TAG, "completed url: " + url + " path: " + path);
                doDownloadCompleted(url, path, classBean);
            }

            @Override
            public void error(Throwable error) {
                // Errors are only logged; the row stays in the list with its last progress.
                LogHelper.i(TAG, "error " + error.getMessage());
            }
        });

        final ImageView ivStatus = (ImageView) holder.getView(R.id.iv_item_offline_uncompleted_status);
        // The icon is chosen from DownloadManager's pause state rather than a stored field, so
        // each rebind reflects the current state.
        if (DownloadManager.isPause(url, path)) {
            ivStatus.setImageResource(R.drawable.offline_download_ing);
        } else {
            ivStatus.setImageResource(R.drawable.offline_download_pause);
        }
        ivStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pause state is read again at click time instead of reusing the value seen
                // when the row was bound.
                if (DownloadManager.isPause(url, path)) {
                    ivStatus.setImageResource(R.drawable.offline_download_pause);

                    // Resuming starts the download with a new listener that updates the same bar
                    // and runs the same completion path; its pending and error callbacks do
                    // nothing.
                    DownloadManager.getInstance().download(url, path, new DownloadManager.DownloadListener() {
                        @Override
                        public void pending() {

                        }

                        @Override
                        public void progress(int percent) {
                            doDownloadProgress(percent, pb);
                        }

                        @Override
                        public void completed() {
                            doDownloadCompleted(url, path, classBean);
                        }

                        @Override
                        public void error(Throwable e) {

                        }
                    });
                } else {
                    // The icon is swapped after pausing, mirroring the bind-time choice for a
                    // paused task.
                    DownloadManager.pause(url, path);
                    ivStatus.setImageResource(R.drawable.offline_download_ing);
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AlertManager.show(mContext, mContext.getString(R.string.alert_offline_delete),
                        new AlertManager.AlertListener() {
                            @Override
                            public void onPositive() {
                                // The download task is removed before the row, using the same URL
                                // and path the row was bound with.
                                DownloadManager.remove(url, path);
                                // By room_id, not the bound position: another download may have
                                // completed and left the list since this row was bound.
                                remove(classBean.room_id);
                            }

                            @Override
                            public void onNegative() {

                            }
                        });
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }

    private void doDownloadCompleted(String url, String path, CourseClass.ClassBean classBean) {
        // The unzip runs first; the unzipped folder is what OfflineClassManager treats as
        // complete, and the row then leaves this list.
        DuobeiManager.unZip(url, path);

        remove(classBean.room_id);
    }

    private void doDownloadProgress(int percent, ProgressBar pb) {
        // The animated setProgress(int, boolean) exists only from API 24 (N), so older devices use
        // the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            pb.setProgress(percent, true);
        } else {
            pb.setProgress(percent);
        }
    }

    /**
     * Removes every entry whose room_id equals roomId, going through the iterator so removal
     * inside the loop does not throw ConcurrentModificationException. roomId must be non-null,
     * and entries with a null room_id never match.
     */
    private void remove(String roomId) {
        Iterator<CourseClass.ClassBean> iterator = mDataList.iterator();
        while (iterator.hasNext()) {
            CourseClass.ClassBean classBean = iterator.next();
            if (roomId.equals(classBean.room_id)) {
                iterator.remove();
                // A refresh is triggered for each match, so duplicate room ids cause one full
                // refresh per removed entry.
                notifyDataSetChanged();
            }
        }
    }
}
