/*
 * Lists a course's question-and-answer pairs, numbering each question by its position. It falls
 * back to a single placeholder row when the list is null or empty. getItemViewType and
 * getItemCount agree on that empty case, so onCreateViewHolder inflates the placeholder layout and
 * onBindViewHolder never indexes the list.
 */
package com.elsalia.android.course.common;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elsalia.android.R;
import com.elsalia.android.course.bean.CourseDetailPub;
import com.elsalia.android.fenzi_core.ObjectHelper;

import java.util.List;

public class CourseQAAdapter extends RecyclerView.Adapter {

    private static final int VIEW_TYPE_EMPTY = 0;
    private static final int VIEW_TYPE_ITEM = 1;

    private Context mContext;

    private List<CourseDetailPub.Data.Problem> mList;

    public CourseQAAdapter(Context context, List<CourseDetailPub.Data.Problem> list) {
        this.mContext = context;
        this.mList = list;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        if (viewType == VIEW_TYPE_EMPTY) {
            return new EmptyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.empty_homepage_course, viewGroup, false));
        } else {
            return new QAViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_qa, viewGroup, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // Only QAViewHolder has content to bind. The placeholder is left exactly as inflated.
        if (viewHolder instanceof QAViewHolder) {
            CourseDetailPub.Data.Problem problem = mList.get(i);
            // A problem entry that ObjectHelper.isIllegal rejects leaves its recycled row showing
            // whatever text it held before.
            if (ObjectHelper.isIllegal(problem)) {
                return;
            }

            // Numbering is one-based: position 0 with question text q becomes "1." followed by q,
            // and position 4 becomes "5.".
            String q = (i + 1) + "." + problem.q;
            QAViewHolder qa = (QAViewHolder) viewHolder;
            qa.tvQ.setText(q);
            qa.tvA.setText(problem.a);
        }

    }

    @Override
    public int getItemCount() {
        // One row is reported for a null or empty list so the empty layout is shown instead of a
        // blank list.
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
     * Looks up the question and answer text views of item_qa once per holder.
     */
    class QAViewHolder extends RecyclerView.ViewHolder {

        TextView tvQ;
        TextView tvA;

        QAViewHolder(View itemView) {
            super(itemView);
            tvQ = itemView.findViewById(R.id.tv_qa_q);
            tvA = itemView.findViewById(R.id.tv_qa_a);
        }
    }


    class EmptyViewHolder extends RecyclerView.ViewHolder {

        EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }
}
