/*
 * Shows the logged-in user's purchased courses in a pull-to-refresh list and opens a course when a
 * row is tapped. fetchData runs on first load, on each swipe refresh and on a login event. Without
 * a login, on failure or on an unusable response it shows the empty placeholder; otherwise it
 * keeps only purchased products and installs a fresh adapter. A tap first checks the phone-state
 * and storage permissions; if they are missing it requests them and parks a listener that
 * onRequestPermissionsResult later resolves into a page jump or a denial alert. Each completion
 * path stops the refresh spinner.
 */
package com.elsalia.android.course;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elsalia.android.EventBusEvents;
import com.elsalia.android.FenziApplication;
import com.elsalia.android.R;
import com.elsalia.android.course.bean.ProductList;
import com.elsalia.android.course.common.CommonCourseActivity;
import com.elsalia.android.course.stage.StageCourseActivity;
import com.elsalia.android.fenzi_core.AlertManager;
import com.elsalia.android.fenzi_core.BaseFragment;
import com.elsalia.android.fenzi_core.EventBusManager;
import com.elsalia.android.fenzi_core.ObjectHelper;
import com.elsalia.android.fenzi_core.PermissionHelper;
import com.elsalia.android.fenzi_core.http.RequestListener;
import com.elsalia.android.fenzi_core.view.TitleBarView;
import com.elsalia.android.http.FenziRequest;
import com.elsalia.android.login.LoginManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomePageFragment extends BaseFragment {

    private static final String TAG = "HomePageFragment";

    /**
     * Checked together on every row tap, and all of them must be granted before a course page
     * opens.
     */
    private static final String[] PERMISSIONS = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private RecyclerView mRecyclerView;
    /**
     * Set for the latest tap that needed a permission request and read by
     * onRequestPermissionsResult; it keeps that tap's position and list.
     */
    private PermissionHelper.PermissionsListener mPermissionsListener;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public void initView(@NonNull View root, @Nullable Bundle savedInstanceState) {
        super.initView(root, savedInstanceState);
        TitleBarView titleBarView = root.findViewById(R.id.tb_homepage);
        titleBarView.setCenterText(R.string.title_bar_course_center);
        titleBarView.hideBack();
        mRecyclerView = root.findViewById(R.id.rv_homepage);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mSwipeRefreshLayout = root.findViewById(R.id.srl_homepage);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.fenzi_theme);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchData();
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        fetchData();
    }

    @Override
    public int getRootLayout() {
        return R.layout.fragment_homepage;
    }

    private void hideRefresh() {
        mSwipeRefreshLayout.setRefreshing(false);
    }

    private void fetchData() {
        // Without a login the server is not asked, and the placeholder stays until a login event
        // triggers another fetch.
        if (!LoginManager.isLogin()) {
            showEmptyPage();
            return;
        }
        FenziRequest.getInstance().getProductList(new RequestListener<ProductList>() {
            @Override
            public void onResponse(ProductList response) {
                if (ObjectHelper.isIllegal(response)) {
                    showEmptyPage();
                } else {
                    setHomePageCourseAdapter(response.list);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                showEmptyPage();
            }
        });
    }

    private void showEmptyPage() {
        setHomePageCourseAdapter(null);
        hideRefresh();
    }

    private void setHomePageCourseAdapter(List<ProductList.Product> productList) {
        // Built fresh each time and captured by the click listener, so a tapped position indexes
        // the same filtered list the adapter shows.
        final List<ProductList.Product> purchasedProductList = new ArrayList<>();
        if (!ObjectHelper.isIllegal(productList)) {
            for (ProductList.Product product : productList) {
                // Entries reported unusable or not purchased are dropped; for example, three
                // products with one purchased give a one-row list.
                if (!ObjectHelper.isIllegal(product) && product.is_purchased) {
                    purchasedProductList.add(product);
                }
            }
        }
        // A new adapter replaces the previous one on each fetch instead of updating it in place.
        HomePageCourseAdapter adapter = new HomePageCourseAdapter(getContext(), purchasedProductList);
        mRecyclerView.setAdapter(adapter);
        adapter.setOnItemClick(new HomePageCourseAdapter.OnItemClick() {
            @Override
            public void onClick(final int position) {
                boolean isGranted = PermissionHelper.isGranted(getContext(), PERMISSIONS);
                if (isGranted) {
                    doPageJump(position, purchasedProductList);
                } else {
                    // Request code 0 is not checked in onRequestPermissionsResult. The listener is
                    // stored right after this call, and the result arrives later through that
                    // callback.
                    requestPermissions(PERMISSIONS, 0);
                    mPermissionsListener = new PermissionHelper.PermissionsListener() {
                        @Override
                        public void onGranted() {
                            doPageJump(position, purchasedProductList);
                        }

                        @Override
                        public void onDenied() {
                            showPermissionsDeniedAlert();
                        }
                    };
                }
            }
        });
        hideRefresh();
    }

    private void doPageJump(int position, List<ProductList.Product> productList) {
        ProductList.Product product = productList.get(position);
        if (isStageCourse(product)) {
            StageCourseActivity.start(getContext(), product.product_id);
        } else {
            CommonCourseActivity.start(getContext(), product.product_id);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Null until a tap has needed a permission request, so any results delivered before then
        // are ignored.
        if (mPermissionsListener == null) {
            return;
        }
        if (PermissionHelper.isGranted(grantResults)) {
            mPermissionsListener.onGranted();
        } else {
            mPermissionsListener.onDenied();
        }
    }

    public void showPermissionsDeniedAlert() {
        // There is no context once the fragment is detached, and in that case no alert is shown.
        if (getContext() == null) {
            return;
        }
        String message = getString(R.string.alert_permissions_denied)
                + getString(R.string.permissions_read_phone_state)
                + getString(R.string.permissions_write_external_storage);
        // The positive button sends the user to the app's system settings page to grant the
        // permissions by hand; the negative callback does nothing.
        AlertManager.show(getContext(), message, getString(R.string.alert_permissions_denied_positive), new AlertManager.AlertListener() {
            @Override
            public void onPositive() {
                toAppSetting(getContext());
            }

            @Override
            public void onNegative() {

            }
        });
    }

    public void toAppSetting(Context context) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A package URI carrying this app's own package name makes the settings screen open this
        // app's details.
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(intent);
    }

    private boolean isStageCourse(ProductList.Product product) {
        if (ObjectHelper.isIllegal(product)) {
            return false;
        }
        // Only classification 1 counts as a stage course; for example, 0 or 2, or an unusable
        // product, leads to CommonCourseActivity.
        return product.classification == 1;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so events arrive only while the fragment is
        // started.
        EventBusManager.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBusManager.unregister(this);
    }

    /**
     * Sticky, so a login event posted before registration is still delivered on register, on the
     * main thread, and starts a fetch.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusEvents.LoginSuccessEvent event) {
        fetchData();
    }

}
