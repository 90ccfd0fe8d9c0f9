/*
 * Renders a course's module list in a RecyclerView, with one row per module, or a single
 * placeholder row when the list is null or empty. Practice modules (module_type 2) show a
 * start-to-end time range and only a toast when tapped. Other modules show a duration or hour
 * text, optionally followed by the teacher. When tapped, they play the offline copy if
 * OfflineClassManager reports the room fully downloaded, and otherwise open DuobeiBridgeActivity
 * with the course and module ids.
 */
package com.elsalia.android.course.common;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsalia.android.R;
import com.elsalia.android.course.bean.CourseDetailPub;
import com.elsalia.android.duobei.DuobeiBridgeActivity;
import com.elsalia.android.duobei.DuobeiManager;
import com.elsalia.android.fenzi_core.DateHelper;
import com.elsalia.android.fenzi_core.ObjectHelper;
import com.elsalia.android.fenzi_core.ToastManager;
import com.elsalia.android.offline.OfflineClassManager;

import java.util.List;

public class CommonCourseListAdapter extends RecyclerView.Adapter {

    /**
     * Compared as a string against module.show_type. A match replaces hour_text with the formatted
     * hour value.
     */
    private static final String TYPE_SHOW_DURATION = "2";

    private Context mContext;

    private List<CourseDetailPub.Data.Module> mList;

    private static final int VIEW_TYPE_EMPTY = 0;
    private static final int VIEW_TYPE_ITEM = 1;

    /**
     * Course id forwarded to DuobeiBridgeActivity when a non-practice module without a finished
     * download is tapped.
     */
    private String mCourseId;

    /**
     * Compared with module.module_type to choose the practice layout for a row.
     */
    private static final int TAG_TYPE_PRACTISE = 2;

    public CommonCourseListAdapter(Context context, List<CourseDetailPub.Data.Module> list, String id) {
        mContext = context;
        mList = list;
        mCourseId = id;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // viewType comes from getItemViewType, which returns VIEW_TYPE_EMPTY only when there is
        // nothing to list.
        if (viewType == VIEW_TYPE_EMPTY) {
            return new EmptyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.empty_homepage_course, viewGroup, false));
        } else {
            return new CourseViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_stage_class, viewGroup, false));
        }
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // The placeholder holder has no fields, so only CourseViewHolder is bound. This also keeps
        // mList.get from running when the list is null or empty.
        if (viewHolder instanceof CourseViewHolder) {
            final CourseDetailPub.Data.Module module = mList.get(i);
            if (ObjectHelper.isIllegal(module)) {
                return;
            }
            CourseViewHolder courseViewHolder = (CourseViewHolder) viewHolder;
            courseViewHolder.tvName.setText(module.module_name);

            // Holders are recycled, so each branch sets the tag, action icon, description, click
            // listener and download-status visibility itself. Leaving any of them out would let a
            // row keep the previous module's value.
            if (module.module_type == TAG_TYPE_PRACTISE) {
                courseViewHolder.ivTag.setImageResource(R.drawable.stage_tag_practise);
                courseViewHolder.ivAction.setImageResource(R.drawable.stage_class_practise);

                // The range is built from four conversions of the same server pattern. The start
                // becomes a full date plus hour:minute, then "~" follows, then the end becomes
                // month-day plus hour:minute, with a space between the date and time parts.
                String time = DateHelper.getStringDate(module.start_time, "yyyy-MM-dd HH:mm:ss", "yyyy年MM月dd日");
                time += " ";
                time += DateHelper.getStringDate(module.start_time, "yyyy-MM-dd HH:mm:ss", "HH:mm");
                time += "~";
                time += DateHelper.getStringDate(module.end_time, "yyyy-MM-dd HH:mm:ss", "MM月dd日");
                time += " ";
                time += DateHelper.getStringDate(module.end_time, "yyyy-MM-dd HH:mm:ss", "HH:mm");
                courseViewHolder.tvDescription.setText(time);

                courseViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastManager.show(mContext, "暂不支持，请在服务号内提交作业");
                    }
                });

                courseViewHolder.tvDownloadStatus.setVisibility(View.GONE);

            } else {
                courseViewHolder.ivTag.setImageResource(R.drawable.stage_tag_class);
                courseViewHolder.ivAction.setImageResource(R.drawable.stage_class_play);

                // hour_text is the default description. When show_type equals "2", it is replaced
                // by the stage_description_class string filled with module.hour run through
                // DateHelper.minToHHMM.
                String des = module.hour_text;
                if (TYPE_SHOW_DURATION.equals(module.show_type)) {
                    des = String.format(mContext.getResources().getString(R.string.stage_description_class), DateHelper.minToHHMM(module.hour));
                }

                // With show_teacher set, a space and the offline_class_teacher line are appended
                // to whichever description was chosen above.
                if (module.show_teacher) {
                    des += " ";
                    des += ObjectHelper.format(mContext, R.string.offline_class_teacher, module.teacher_name);
                    courseViewHolder.tvDescription.setText(des);
                } else {
                    courseViewHolder.tvDescription.setText(des);
                }


                // The download state is read at bind time. A later notifyDataSetChanged, as
                // CourseListFragment issues on a download-success event, is what makes a finished
                // download show up on its row.
                if (OfflineClassManager.getStatus(module.room_id) == OfflineClassManager.STATUS_DOWNLOAD_COMPLETE) {
                    courseViewHolder.tvDownloadStatus.setVisibility(View.VISIBLE);
                    courseViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DuobeiManager.skip2OfflinePlaybackActivity(mContext, module.room_id);
                        }
                    });
                } else {
                    courseViewHolder.tvDownloadStatus.setVisibility(View.GONE);
                    courseViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Online playback goes through the bridge activity with the adapter's
                            // course id and this module's id, plus an empty third argument.
                            DuobeiBridgeActivity.start(mContext, DuobeiBridgeActivity.buildParams(mCourseId, module.module_id, ""));
                        }
                    });
                }

            }
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list still reports one item so the placeholder row appears. For example,
        // an empty list gives count 1, and getItemViewType returns 0 at position 0.
        if (mList == null || mList.size() == 0) {
            return 1;
        } else {
            return mList.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (mList == null || mList.size() == 0) {
            return VIEW_TYPE_EMPTY;
        } else {
            return VIEW_TYPE_ITEM;
        }
    }


    /**
     * Holds the item_stage_class row views, looked up once when the holder is created and reused
     * on every bind.
     */
    class CourseViewHolder extends RecyclerView.ViewHolder {

        TextView tvName;
        ImageView ivTag;
        TextView tvDescription;
        ImageView ivAction;
        TextView tvDownloadStatus;

        CourseViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_stage_class_name);
            ivTag = itemView.findViewById(R.id.iv_stage_class_tag);
            tvDescription = itemView.findViewById(R.id.tv_stage_class_description);
            ivAction = itemView.findViewById(R.id.iv_stage_class_action);
            tvDownloadStatus = itemView.findViewById(R.id.tv_stage_class_download);
        }

    }

    class EmptyViewHolder extends RecyclerView.ViewHolder {

        EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }
}
