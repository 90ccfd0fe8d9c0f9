/*
 * Adapts a plain list to RecyclerView rows of three kinds: data rows bound by the subclass, an
 * optional footer and an optional empty-state row, each given by a layout id where NONE means
 * absent. getItemCount and getItemViewType derive the kinds from the list size alone,
 * onCreateViewHolder inflates the matching layout, and only data rows are bound.
 */
package com.elsalia.android;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * One row per item, then the footer if there is one; with no items, the empty layout alone if
 * there is one.
 */
public abstract class BaseRVAdapter extends RecyclerView.Adapter<BaseRVAdapter.BaseViewHolder> {
    /**
     * A NONE layout is never counted as a row, so it is never inflated.
     */
    public static final int NONE = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_EMPTY = 2;
    private static final int TYPE_FOOT = 3;

    protected Context mContext;
    /**
     * May be null, which counts as empty.
     */
    protected List mDataList;

    public BaseRVAdapter(Context context, List dataList) {
        mContext = context;
        mDataList = dataList;
    }

    public abstract void onBindBaseViewHolder(@NonNull BaseViewHolder holder, int position);

    public abstract int getItemLayout();

    public int getEmptyLayout() {
        return NONE;
    }

    public int getFootLayout() {
        return NONE;
    }

    private int getDataSize() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public int getItemCount() {
        if (getDataSize() == 0) {
            // With no data there is one empty row or none; with 5 items and a footer the count is
            // 6.
            return getEmptyLayout() == NONE ? 0 : 1;
        }
        return getDataSize() + (getFootLayout() == NONE ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        if (getDataSize() == 0) return TYPE_EMPTY;
        // Positions past the data are the footer: with 5 items, position 5 is TYPE_FOOT.
        return position < getDataSize() ? TYPE_ITEM : TYPE_FOOT;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_ITEM ? getItemLayout() : viewType == TYPE_EMPTY ? getEmptyLayout() : getFootLayout();
        return new BaseViewHolder(LayoutInflater.from(mContext).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        // Empty and footer rows stay as inflated and are never passed to the subclass.
        if (getItemViewType(position) == TYPE_ITEM) {
            onBindBaseViewHolder(holder, position);
        }
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        private final SparseArray<View> mViews = new SparseArray<>();

        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Looks each id up once per holder and caches the view, so rebinding a recycled row skips
         * findViewById.
         */
        public View getView(int id) {
            View view = mViews.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                mViews.put(id, view);
            }
            return view;
        }
    }
}
