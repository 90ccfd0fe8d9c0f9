/*
 * Before each test, signs in as the guest and selects the user centre tab. Then checks the avatar,
 * name and id, the activity each row starts, the row that only shows a toast, and the address,
 * order list and settings screens, ending with sign-out. Another case signs out and back in with
 * WeChat as a user with no address. Screens that tests go on to use are opened through
 * AppScreens.next, and the intents of other rows are read from the shadow's queue of started
 * activities.
 */
package com.elsalia.android;

import static com.elsalia.android.AppScreens.rows;
import static com.elsalia.android.AppScreens.texts;
import static com.elsalia.android.AppScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsalia.android.login.LoginActivity;
import com.elsalia.android.login.LoginManager;
import com.elsalia.android.offline.OfflineCenterActivity;
import com.elsalia.android.usercenter.AddressActivity;
import com.elsalia.android.usercenter.OrderListActivity;
import com.elsalia.android.usercenter.SettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The user centre and its rows; the address, order list and settings screens. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    private AppScreens screens;
    /**
     * Shared by setUp and the tests; every test starts signed in on this screen.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        screens = new AppScreens();
        // The sign-in needs the main screen that start opens, so the order here matters.
        main = screens.start();
        screens.signInAsGuest(main);
        ((TabLayout) main.findViewById(R.id.tl_main)).getTabAt(1).select();
    }

    @After
    public void tearDown() {
        screens.close();
    }

    @Test
    public void userCentreShowsTheUserAndEachRowOpensWhatItNames() {
        ImageView avatar = main.findViewById(R.id.civ_user_center_avatar);
        // The avatar counts as loaded only once it is a bitmap not made from avatar_default, since
        // the placeholder is also a drawable.
        waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable
                && shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.avatar_default);
        assertEquals("游客同学", ((TextView) main.findViewById(R.id.tv_user_center_name)).getText().toString());
        assertEquals("ID：10001", ((TextView) main.findViewById(R.id.tv_user_center_id)).getText().toString());

        // Each clickRow call takes one intent off the shadow's queue, so rows are checked one at a
        // time and none is left over.
        assertEquals(AddressActivity.class.getName(), clickRow(R.id.uciv_address).getComponent().getClassName());
        assertEquals(OrderListActivity.class.getName(), clickRow(R.id.uciv_order).getComponent().getClassName());
        assertEquals(OfflineCenterActivity.class.getName(), clickRow(R.id.uciv_offline).getComponent().getClassName());
        assertEquals(SettingActivity.class.getName(), clickRow(R.id.uciv_setting).getComponent().getClassName());
        Intent qa = clickRow(R.id.uciv_qa);
        assertEquals(FenziWebViewActivity.class.getName(), qa.getComponent().getClassName());
        assertEquals("https://mp.weixin.qq.com/s/-l_Mn10nHppUweYLkr41wA", qa.getStringExtra("url"));

        // This row starts nothing. The null check also shows the earlier clickRow calls left no
        // intent behind.
        main.findViewById(R.id.uciv_pg).performClick();
        assertEquals("暂未开放", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        assertTrue(texts(main.findViewById(R.id.uciv_address)).contains("收货地址"));
    }

    @Test
    public void addressOrdersAndSettingsShowTheUserAndSignOutReturnsToLogin() {
        main.findViewById(R.id.uciv_address).performClick();
        // next(main) opens the screen from the intent the click started.
        Activity address = screens.next(main);
        // Waits for the consignee line because the address comes from the server after the screen
        // opens.
        waitFor(() -> texts(address.findViewById(android.R.id.content)).contains("王小明 13800000001"));
        assertTrue(texts(address.findViewById(android.R.id.content)).contains("上海市 浦东新区 世纪大道 100 号"));

        main.findViewById(R.id.uciv_order).performClick();
        Activity orders = screens.next(main);
        RecyclerView list = orders.findViewById(R.id.rv_order_list);
        // Rows appear once the server answers. The first order has a second line with its
        // shipment, and the second has none.
        waitFor(() -> rows(list).size() == 2);
        assertEquals(Arrays.asList(
                "高一数学 阶段课|2024-03-15 09:30:00 ￥399.00 x1\n顺丰速运 SF1000200030",
                "写作入门 公共课|2024-03-20 20:10:00 ￥99.00 x1"), rows(list));

        main.findViewById(R.id.uciv_setting).performClick();
        Activity settings = screens.next(main);
        TextView user = settings.findViewById(R.id.tv_setting_user);
        // The line stays empty until the server answers, so a non-empty text means the user data
        // arrived.
        waitFor(() -> user.getText().length() > 0);
        assertEquals("游客同学（ID：10001） 注册于 2024-03-01 10:00:00", user.getText().toString());
        settings.findViewById(R.id.tv_setting_logout).performClick();
        // Sign-out finishes the settings screen, clears the session and starts the login screen,
        // all within the click.
        assertTrue(settings.isFinishing());
        assertFalse(LoginManager.isLogin());
        assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aUserWithoutAnAddressIsToldSo() {
        // signed out and in again with WeChat as user 10002, who has no address
        main.findViewById(R.id.uciv_setting).performClick();
        Activity settings = screens.next(main);
        settings.findViewById(R.id.tv_setting_logout).performClick();
        LoginActivity login = screens.next(settings);
        login.findViewById(R.id.tv_login_wx).performClick();
        waitFor(login::isFinishing);

        main.findViewById(R.id.uciv_address).performClick();
        Activity address = screens.next(main);
        TextView consignee = address.findViewById(R.id.tv_address_consignee);
        // The consignee field gets text even for a user without an address, so waiting for
        // non-empty text also covers this case.
        waitFor(() -> consignee.getText().length() > 0);
        assertEquals("暂无收货地址", consignee.getText().toString());
    }

    /**
     * Clicks a row on main and returns the intent it started, or null when it started nothing.
     */
    private Intent clickRow(int id) {
        main.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }
}
