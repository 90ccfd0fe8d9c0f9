/*
 * Binds one stage's days to a RecyclerView: each row is a day header plus a container of task
 * rows, and the task rows are inflated again on every bind. The constructor seeds mUnfoldArray
 * from each plan's is_unfold flag. onBindViewHolder reapplies that flag, and the header click
 * listener flips it, so the expanded state lives in the adapter rather than in the recycled
 * holders. Task rows split by task_type: "3" gets a name-only row, TAG_TYPE_PRACTISE a row that
 * only shows a toast, and any other type a playback row routed by OfflineClassManager's download
 * status. A null or empty list produces a single placeholder row.
 */
package com.elsalia.android.course.stage;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elsalia.android.R;
import com.elsalia.android.course.bean.MyPlanList;
import com.elsalia.android.duobei.DuobeiBridgeActivity;
import com.elsalia.android.duobei.DuobeiManager;
import com.elsalia.android.fenzi_core.DateHelper;
import com.elsalia.android.fenzi_core.ObjectHelper;
import com.elsalia.android.fenzi_core.ToastManager;
import com.elsalia.android.offline.OfflineClassManager;

import java.util.List;

/**
 * 阶段课的适配器
 */
public class StageClassAdapter extends RecyclerView.Adapter {

    private static final String TAG_TYPE_PRACTISE = "2";//练习

    private static final int VIEW_TYPE_EMPTY = 0;//无数据
    private static final int VIEW_TYPE_ITEM = 1;//item

    private Context mContext;
    private List<MyPlanList.Plan> mList;
    /**
     * Expanded flag per day, keyed by adapter position; a position with no entry reads as
     * collapsed.
     */
    private SparseBooleanArray mUnfoldArray;
    private String mCourseId;

    StageClassAdapter(Context context, List<MyPlanList.Plan> list, String courseId) {
        this.mContext = context;
        this.mList = list;
        this.mCourseId = courseId;

        //默认展开 is_unfold 的天数
        mUnfoldArray = new SparseBooleanArray();
        // Only plans that pass ObjectHelper.isIllegal get an entry; three legal days where only
        // the second has is_unfold give {0:false, 1:true, 2:false}.
        if (!ObjectHelper.isIllegal(mList)) {
            for (int i = 0; i < mList.size(); i++) {
                if (!ObjectHelper.isIllegal(mList.get(i))) {
                    if (mList.get(i).is_unfold) {
                        mUnfoldArray.put(i, true);
                    } else {
                        mUnfoldArray.put(i, false);
                    }
                }

            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // VIEW_TYPE_EMPTY comes only from a null or empty list, for which getItemCount reports one
        // row, so exactly one placeholder is inflated.
        if (viewType == VIEW_TYPE_EMPTY) {
            return new EmptyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.empty_homepage_course, viewGroup, false));
        } else {
            return new StageClassViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_stage, viewGroup, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // The placeholder holder has no views to fill, and returning here also keeps mList.get
        // away from a null or empty list.
        if (!(holder instanceof StageClassViewHolder)) {
            return;
        }

        MyPlanList.Plan plan = mList.get(position);
        if (ObjectHelper.isIllegal(plan)) {
            return;
        }

        final StageClassViewHolder classHolder = (StageClassViewHolder) holder;

        classHolder.tvDate.setText(String.format(mContext.getResources().getString(R.string.stage_date), plan.day));

        // Task rows are inflated fresh on each bind, so the container is cleared first; otherwise
        // a recycled holder would show the previous day's tasks followed by this day's.
        classHolder.llClassContainer.removeAllViews();

        List<MyPlanList.Plan.Task> taskList = plan.list;
        if (!ObjectHelper.isIllegal(taskList)) {
            for (MyPlanList.Plan.Task task : taskList) {
                setClassView(task, classHolder.llClassContainer);
            }
        }

        // Visibility is reapplied from mUnfoldArray on every bind, because a recycled holder still
        // carries the previous day's expanded or collapsed state.
        if (mUnfoldArray.get(position, false)) {
            classHolder.llClassContainer.setVisibility(View.VISIBLE);
        } else {
            classHolder.llClassContainer.setVisibility(View.GONE);
        }

        // Unlocked days get the day icon, the day color and a header that toggles the task
        // container. Locked days get the lock label and gray text, and their header listener is
        // cleared so a recycled holder cannot keep an unlocked day's toggle.
        if (plan.day_unlock) {
            classHolder.tvDate.setCompoundDrawablesWithIntrinsicBounds(R.drawable.stage_class_day, 0, 0, 0);
            classHolder.tvDate.setTextColor(ContextCompat.getColor(mContext, R.color.stage_class_day));
            classHolder.tvDateLock.setVisibility(View.GONE);
            classHolder.rlDayContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read from the holder at click time rather than taken from
                    // the bound position, so the toggle follows the row if items shift. The view
                    // and mUnfoldArray change together, so the next rebind shows the same state.
                    if (mUnfoldArray.get(holder.getAdapterPosition())) {
                        ((StageClassViewHolder) holder).llClassContainer.setVisibility(View.GONE);
                        mUnfoldArray.put(holder.getAdapterPosition(), false);
                    } else {
                        ((StageClassViewHolder) holder).llClassContainer.setVisibility(View.VISIBLE);
                        mUnfoldArray.put(holder.getAdapterPosition(), true);
                    }
                }
            });

        } else {//锁定状态
            classHolder.tvDate.setCompoundDrawablesWithIntrinsicBounds(R.drawable.stage_class_day_unlock, 0, 0, 0);
            classHolder.tvDate.setTextColor(ContextCompat.getColor(mContext, R.color.common_text_gray));
            classHolder.tvDateLock.setVisibility(View.VISIBLE);
            classHolder.rlDayContainer.setOnClickListener(null);
        }
    }

    private void setClassView(final MyPlanList.Plan.Task task, LinearLayout container) {
        if (ObjectHelper.isIllegal(task)) {
            return;
        }

        // Only task_type "3" takes the compact layout; TAG_TYPE_PRACTISE and every other value,
        // including null, go to setDefaultClassView, which splits them further.
        if ("3".equals(task.task_type)) {
            setType3ClassView(task, container);
        } else {
            setDefaultClassView(task, container);
        }

    }

    //type=3的布局
    private void setType3ClassView(MyPlanList.Plan.Task task, LinearLayout container) {
        View type3Layout = LayoutInflater.from(mContext).inflate(R.layout.item_stage_class_for_type_3, container, false);
        TextView tvName = type3Layout.findViewById(R.id.tv_stage_class_type_3_name);
        tvName.setText(task.task_name);
        // Clearing the listener keeps a type 3 row inert when tapped.
        type3Layout.setOnClickListener(null);
        container.addView(type3Layout);
    }

    //默认布局
    private void setDefaultClassView(final MyPlanList.Plan.Task task, LinearLayout container) {
        View classLayout = LayoutInflater.from(mContext).inflate(R.layout.item_stage_class, container, false);
        TextView tvName = classLayout.findViewById(R.id.tv_stage_class_name);
        ImageView ivTag = classLayout.findViewById(R.id.iv_stage_class_tag);
        TextView tvDescription = classLayout.findViewById(R.id.tv_stage_class_description);
        ImageView ivAction = classLayout.findViewById(R.id.iv_stage_class_action);
        TextView tvDownload = classLayout.findViewById(R.id.tv_stage_class_download);

        // Practise rows put task_hour into the description unconverted and cannot be opened in the
        // app; a tap only shows a toast.
        if (TAG_TYPE_PRACTISE.equals(task.task_type)) {//作业
            ivTag.setImageResource(R.drawable.stage_tag_practise);
            tvDescription.setText(String.format(mContext.getResources().getString(R.string.stage_description_practise), task.task_hour));
            ivAction.setImageResource(R.drawable.stage_class_practise);
            tvDownload.setVisibility(View.GONE);
            classLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastManager.show(mContext, "暂不支持，请在服务号内提交作业");
                }
            });

        } else {//课程
            ivTag.setImageResource(R.drawable.stage_tag_class);
            // Class rows pass task_hour through DateHelper.minToHHMM before formatting, unlike the
            // practise branch.
            tvDescription.setText(String.format(mContext.getResources().getString(R.string.stage_description_class), DateHelper.minToHHMM(task.task_hour)));
            ivAction.setImageResource(R.drawable.stage_class_play);

            //已下载显示下载标签，跳转至离线回放Activity；未下载,跳转至普通回放Activity
            if (OfflineClassManager.getStatus(task.room_id) == OfflineClassManager.STATUS_DOWNLOAD_COMPLETE) {
                tvDownload.setVisibility(View.VISIBLE);
                classLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //进入离线回放页面
                        DuobeiManager.skip2OfflinePlaybackActivity(mContext, task.room_id);
                    }
                });

            } else {
                tvDownload.setVisibility(View.GONE);
                classLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Online playback is opened with the adapter's course id plus the task's
                        // mark_id and task_id.
                        DuobeiBridgeActivity.start(mContext, DuobeiBridgeActivity.buildParams(mCourseId, task.mark_id, task.task_id));
                    }
                });

            }
        }

        tvName.setText(task.task_name);

        container.addView(classLayout);
    }

    @Override
    public int getItemCount() {
        // A null or empty list still counts as one row so the placeholder appears: 0 plans gives
        // 1, while 5 plans gives 5.
        return mList == null || mList.size() == 0 ? 1 : mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mList != null && mList.size() != 0 ? VIEW_TYPE_ITEM : VIEW_TYPE_EMPTY;
    }

    class StageClassViewHolder extends RecyclerView.ViewHolder {
        TextView tvDate;
        LinearLayout llClassContainer;
        TextView tvDateLock;
        RelativeLayout rlDayContainer;

        StageClassViewHolder(View itemView) {
            super(itemView);

            tvDate = itemView.findViewById(R.id.tv_stage_date);
            llClassContainer = itemView.findViewById(R.id.ll_stage_class_container);
            tvDateLock = itemView.findViewById(R.id.tv_stage_date_lock);
            rlDayContainer = itemView.findViewById(R.id.rl_stage_class_day_container);
        }
    }

    class EmptyViewHolder extends RecyclerView.ViewHolder {

        EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }
}
