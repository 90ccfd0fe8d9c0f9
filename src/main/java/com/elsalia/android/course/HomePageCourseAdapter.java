/*
 * Feeds a RecyclerView with course products, or with a single placeholder row when the list is
 * null or empty. getItemCount and getItemViewType test the list the same way, so an empty list
 * yields one row of VIEW_TYPE_EMPTY. onCreateViewHolder turns that row into an EmptyViewHolder,
 * which onBindViewHolder leaves untouched. A non-empty list gives one HomePageCourseViewHolder per
 * product, filled with the name, date and lecturer tags, and taps are passed back as adapter
 * positions through OnItemClick.
 */
package com.elsalia.android.course;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elsalia.android.R;
import com.elsalia.android.course.bean.ProductList;
import com.elsalia.android.fenzi_core.ObjectHelper;

import java.util.List;

public class HomePageCourseAdapter extends RecyclerView.Adapter {

    private static final int VIEW_TYPE_EMPTY = 0;
    private static final int VIEW_TYPE_ITEM = 1;

    private Context mContext;
    /**
     * Held by reference, not copied, so the positions passed to OnItemClick index into this same
     * list.
     */
    private List<ProductList.Product> mProductList;
    /**
     * Read only while binding, so a listener set after rows are bound reaches them only when they
     * are bound again.
     */
    private OnItemClick mOnItemClick;

    public HomePageCourseAdapter(Context context, List<ProductList.Product> productList) {
        mContext = context;
        mProductList = productList;
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        mOnItemClick = onItemClick;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType, which picks one type for the whole list rather than
        // one per position.
        if (viewType == VIEW_TYPE_EMPTY) {
            return new EmptyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.empty_homepage_course, parent, false));
        } else {
            return new HomePageCourseViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_homepage_course, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HomePageCourseViewHolder) {
            ProductList.Product product = mProductList.get(position);
            HomePageCourseViewHolder homePageHolder = (HomePageCourseViewHolder) holder;
            homePageHolder.tvName.setText(product.product_name);
            // The resource string is used as a format pattern, with time_str as its argument.
            homePageHolder.tvDate.setText(String.format(mContext.getResources().getString(R.string.item_homepage_course_date), product.time_str));
            List<String> lector = product.lector;
            // Holders are recycled, so the previous product's tags are cleared before this one's
            // are added; without this they would pile up.
            homePageHolder.llTagContainer.removeAllViews();
            if (!ObjectHelper.isIllegal(lector)) {
                for (String tag : lector) {
                    // Inflated against the container for its layout params but not attached,
                    // because addView attaches it on the next line.
                    TextView tv = (TextView) LayoutInflater.from(mContext).inflate(R.layout.tv_homepage_course_tag, homePageHolder.llTagContainer, false);
                    tv.setText(tag);
                    homePageHolder.llTagContainer.addView(tv);
                }
            }
            if (mOnItemClick != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Read the position at click time, not the bound position, so later
                        // inserts or moves don't shift it. This is RecyclerView.NO_POSITION
                        // (-1) while a layout is pending, and such a tap opens nothing.
                        int position = holder.getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            mOnItemClick.onClick(position);
                        }
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // An empty or null list still reports one row so the placeholder can show; for example, a
        // list of 0 products gives a count of 1.
        if (mProductList == null || mProductList.size() == 0) {
            return 1;
        } else {
            return mProductList.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (mProductList == null || mProductList.size() == 0) {
            return VIEW_TYPE_EMPTY;
        } else {
            return VIEW_TYPE_ITEM;
        }
    }

    public interface OnItemClick {
        void onClick(int position);
    }

    class EmptyViewHolder extends RecyclerView.ViewHolder {

        EmptyViewHolder(View itemView) {
            super(itemView);
        }

    }

    class HomePageCourseViewHolder extends RecyclerView.ViewHolder {

        TextView tvName, tvDate;
        LinearLayout llTagContainer;

        HomePageCourseViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_item_homepage_course_name);
            tvDate = itemView.findViewById(R.id.tv_item_homepage_course_date);
            llTagContainer = itemView.findViewById(R.id.ll_item_homepage_course_tag);
        }

    }

}
