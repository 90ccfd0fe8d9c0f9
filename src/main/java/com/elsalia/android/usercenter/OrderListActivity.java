/*
 * Screen listing the user's orders. initView sets the list's layout manager. initData fetches the
 * orders through FenziRequest and installs a new OrderListAdapter when the reply arrives. A failed
 * call and a reply rejected by ObjectHelper.isIllegal both give the adapter a null list.
 */
package com.elsalia.android.usercenter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.elsalia.android.R;
import com.elsalia.android.fenzi_core.BaseActivity;
import com.elsalia.android.fenzi_core.ObjectHelper;
import com.elsalia.android.fenzi_core.http.RequestListener;
import com.elsalia.android.fenzi_core.view.TitleBarView;
import com.elsalia.android.http.FenziRequest;
import com.elsalia.android.usercenter.bean.MyOrderList;

/**
 * 我的订单: the user's orders, or the empty view.
 */
public class OrderListActivity extends BaseActivity {

    private RecyclerView recyclerView;

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        TitleBarView titleBar = findViewById(R.id.tb_order_list);
        titleBar.setCenterText(R.string.user_center_order);
        recyclerView = findViewById(R.id.rv_order_list);
        // A RecyclerView with no layout manager skips layout and shows no rows, so the manager is
        // set here, before any adapter arrives.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void initData() {
        super.initData();
        FenziRequest.getInstance().getMyOrderList(new RequestListener<MyOrderList>() {
            @Override
            public void onResponse(MyOrderList myOrderList) {
                // A new adapter is created on each reply instead of updating an existing one,
                // because none is attached before this point.
                recyclerView.setAdapter(new OrderListAdapter(OrderListActivity.this,
                        ObjectHelper.isIllegal(myOrderList) ? null : myOrderList.data));
            }

            @Override
            public void onFailure(Throwable t) {
                // On failure the screen looks the same as for a rejected reply: an adapter with a
                // null list.
                recyclerView.setAdapter(new OrderListAdapter(OrderListActivity.this, null));
            }
        });
    }

    @Override
    public int getRootLayout() {
        return R.layout.activity_order_list;
    }
}
