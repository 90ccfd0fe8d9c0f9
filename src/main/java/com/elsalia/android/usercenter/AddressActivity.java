/*
 * Screen showing the user's delivery address. initView finds the title bar and the two text views.
 * initData requests the address through FenziRequest, and both success and failure go to
 * showAddress, which fills the views or shows the no-address text.
 */
package com.elsalia.android.usercenter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.elsalia.android.R;
import com.elsalia.android.fenzi_core.BaseActivity;
import com.elsalia.android.fenzi_core.ObjectHelper;
import com.elsalia.android.fenzi_core.http.RequestListener;
import com.elsalia.android.fenzi_core.view.TitleBarView;
import com.elsalia.android.http.FenziRequest;
import com.elsalia.android.usercenter.bean.UserAddress;

/**
 * 收货地址: the user's one delivery address, or a note that there is none.
 */
public class AddressActivity extends BaseActivity {

    private TextView tvConsignee;
    private TextView tvDetail;

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        TitleBarView titleBar = findViewById(R.id.tb_address);
        titleBar.setCenterText(R.string.user_center_address);
        tvConsignee = findViewById(R.id.tv_address_consignee);
        tvDetail = findViewById(R.id.tv_address_detail);
    }

    @Override
    public void initData() {
        super.initData();
        FenziRequest.getInstance().getUserAddress(new RequestListener<UserAddress>() {
            @Override
            public void onResponse(UserAddress userAddress) {
                showAddress(userAddress);
            }

            @Override
            public void onFailure(Throwable t) {
                // A failure is shown the same way as having no address, so a network error reads
                // as an empty address.
                showAddress(null);
            }
        });
    }

    private void showAddress(UserAddress userAddress) {
        // Shows the no-address text when ObjectHelper.isIllegal rejects the reply, when
        // have_address is false, or when data is missing. The data null check also guards the
        // field reads below.
        if (ObjectHelper.isIllegal(userAddress) || !userAddress.have_address || userAddress.data == null) {
            tvConsignee.setText(R.string.address_none);
            // The detail line is cleared so that only the no-address message shows.
            tvDetail.setText("");
            return;
        }
        UserAddress.Data data = userAddress.data;
        // The format arguments fill R.string.address_consignee in order: consignee name, then
        // phone.
        tvConsignee.setText(ObjectHelper.format(this, R.string.address_consignee, data.consignee, data.consignee_phone));
        tvDetail.setText(ObjectHelper.format(this, R.string.address_detail, data.consignee_city, data.consignee_address));
    }

    @Override
    public int getRootLayout() {
        return R.layout.activity_address;
    }
}
