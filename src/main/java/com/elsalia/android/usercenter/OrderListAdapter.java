/*
 * RecyclerView adapter for the order list, built on BaseRVAdapter, which provides mDataList,
 * mContext and the view holder. This class gives the row and empty layouts and fills each row from
 * one order.
 */
package com.elsalia.android.usercenter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.TextView;

import com.elsalia.android.BaseRVAdapter;
import com.elsalia.android.R;
import com.elsalia.android.fenzi_core.ObjectHelper;
import com.elsalia.android.usercenter.bean.MyOrderList;

import java.util.List;

/**
 * One row an order: product, total and count, date, and the parcel when there is one.
 */
public class OrderListAdapter extends BaseRVAdapter {

    public OrderListAdapter(Context context, List<MyOrderList.Data> dataList) {
        super(context, dataList);
    }

    @Override
    public void onBindBaseViewHolder(@NonNull BaseViewHolder holder, int position) {
        // The cast relies on the constructor accepting only lists of MyOrderList.Data.
        MyOrderList.Data order = (MyOrderList.Data) mDataList.get(position);
        ((TextView) holder.getView(R.id.tv_item_order_name)).setText(order.product_name);
        String detail = ObjectHelper.format(mContext, R.string.order_detail, order.created_time, order.total, String.valueOf(order.count));
        if (order.have_express) {
            // The courier and tracking number are added on a second line only when have_express is
            // set; an order without a parcel keeps a single line.
            detail += "\n" + ObjectHelper.format(mContext, R.string.order_express, order.express_company, order.express_num);
        }
        ((TextView) holder.getView(R.id.tv_item_order_detail)).setText(detail);
    }

    @Override
    public int getItemLayout() {
        return R.layout.item_order;
    }

    @Override
    public int getEmptyLayout() {
        return R.layout.empty_order_list;
    }
}
