/*
 * A full-screen control layer over the player. It inflates a layout chosen by the caller and wires
 * up its chat list, chat input, function buttons, broadcast bar and landscape chat overlay. The
 * room kind (live or playback, video or voice) is fixed at construction and pushed to the children
 * in initUI. The chat list height is computed after the first layout pass from the screen size,
 * minus the fixed bars and a 4:3 video area. release frees the chat views and nulls them, so
 * methods that touch those views must not run afterwards.
 */
package com.weldero.ui.control.layer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lanberio.util.CommonUtils;
import com.weldero.callback.IQuitCallback;
import com.weldero.ui.control.BroadCast;
import com.weldero.ui.control.ChatInputUi;
import com.weldero.ui.control.ChatSystemUI;
import com.weldero.ui.control.FunctionBtns;
import com.weldero.utils.ResourcesUtils;
import com.weldero.utils.StatusBar;

public class LayerNormalUI extends FrameLayout implements View.OnClickListener {

    private Context context;
    protected boolean isLivePlay;// 直播或回放
    protected boolean isVideoTypeRoom;// true:视频 false:普通(语音)类型
    public ChatSystemUI chatSystemUI;
    public ChatInputUi chatInputUi;
    private View rootView;
    public ImageView iv_back;
    public FunctionBtns functionBtns;
    public ImageView iv_reset_screen_orientation;
    public ChatSystemUI chat_system_ui_land;
    public ImageView iv_show_chat_switch;
    /**
     * Flipped on each click of the switch; it decides both the switch icon and the landscape chat
     * visibility.
     */
    private boolean showLandScapeChat = true;// 显示横屏聊天界面
    private IQuitCallback iQuitCallback;


    public ProgressBar load;
    public View view_bg;
    public View mAnchorView;
    public BroadCast mBroadCast;

    /**
     * rootViewLayoutId must contain every id looked up in initUI; a missing one yields null, and
     * the setup call that follows fails.
     */
    public LayerNormalUI(Context context, int rootViewLayoutId, boolean isLivePlay, boolean isVideoTypeRoom) {
        super(context);
        this.context = context;
        this.isLivePlay = isLivePlay;
        this.isVideoTypeRoom = isVideoTypeRoom;
        rootView = LayoutInflater.from(context).inflate(rootViewLayoutId, this);
        initUI();
    }

    public void setiQuitCallback(IQuitCallback iQuitCallback) {
        this.iQuitCallback = iQuitCallback;
    }

    private void initUI() {
        load = rootView.findViewById(getId("progress_bar"));
        iv_back = rootView.findViewById(getId("iv_back"));
        iv_back.setOnClickListener(this);
        iv_reset_screen_orientation = rootView.findViewById(getId("iv_reset_screen_orientation"));
        iv_reset_screen_orientation.setOnClickListener(this);
        chatSystemUI = rootView.findViewById(getId("chat_system_ui"));
        chatInputUi = rootView.findViewById(getId("chat_input_ui"));
        functionBtns = rootView.findViewById(getId("function_btns"));
        chatInputUi.initMessageInputDialot();
        // Posting defers the height calculation until the view is attached and laid out.
        chatSystemUI.post(new Runnable() {
            @Override
            public void run() {
                resetChatSystemUiHeight();
            }
        });
        mBroadCast = rootView.findViewById(getId("broadcat"));
        mBroadCast.closeBroadCast();
        mAnchorView = rootView.findViewById(getId("v_anchor"));
        functionBtns.updateUiByRoomType(isLivePlay, isVideoTypeRoom);
        chatInputUi.updateUiByRoomType(isLivePlay, isVideoTypeRoom);
        // The hint text differs between live and playback rooms.
        chatInputUi.updateChatContentHint(isLivePlay ? "说点什么..." : "1200条");


        chat_system_ui_land = rootView.findViewById(getId("chat_system_ui_land"));
        // Configured once for landscape here, then hidden together with its switch.
        chat_system_ui_land.updateUiByrientation(true, isVideoTypeRoom);
        chat_system_ui_land.setVisibility(GONE);
        iv_show_chat_switch = rootView.findViewById(getId("iv_show_chat_switch"));
        iv_show_chat_switch.setOnClickListener(this);
        iv_show_chat_switch.setVisibility(GONE);

        view_bg = rootView.findViewById(getId("view_bg"));
        view_bg.setVisibility(GONE);
    }

    /**
     * 重新布局聊天区域
     */
    private void resetChatSystemUiHeight() {
        int screenHeight = CommonUtils.getScreenHeight(context.getApplicationContext());
        int chatInputUiHeight = CommonUtils.dp2px(context.getApplicationContext(), 42);
        int functionBtnHeight = CommonUtils.dp2px(context.getApplicationContext(), 32);

        int gapHeight = 0;
        // The video area is 3/4 of the screen width, e.g. 810 for a width of 1080.
        int videoHeight = CommonUtils.getScreenWidth(context.getApplicationContext()) * 3 / 4;
        int statusBarHeight = StatusBar.getStatusBarHeight(context.getApplicationContext());
        // 播放控制界面
        int playBackControlViewHeight = CommonUtils.dp2px(context.getApplicationContext(), 10);
        // Chat space is what remains: screen height minus the input bar (42 dp), the function
        // buttons (32 dp), the video area, the status bar and a 10 dp playback strip. For example,
        // on a 1080 x 1920 screen at density 3 with a 72 px status bar, 1920 - 126 - 96 - 810 - 72
        // - 30 = 786 px.
        gapHeight = screenHeight - chatInputUiHeight - functionBtnHeight - videoHeight - statusBarHeight - playBackControlViewHeight;
        chatSystemUI.resetAdapterHeight(gapHeight, videoHeight);
        // The anchor gets the video height, so it spans the same height as the video area.
        resetAnchorViewHeight(videoHeight);
    }

    /**
     * 重新设置锚点View的高度
     */
    protected void resetAnchorViewHeight(int height) {
        ViewGroup.LayoutParams layoutParams = mAnchorView.getLayoutParams();
        layoutParams.height = height;
        mAnchorView.setLayoutParams(layoutParams);
    }


    protected int getId(String name) {
        return ResourcesUtils.getId(context, name);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == getId("iv_reset_screen_orientation")) {
            functionBtns.resetScreenOrientation();
        } else if (id == getId("iv_show_chat_switch")) {
            showLandScapeChat = !showLandScapeChat;
            iv_show_chat_switch.setImageResource(getDrawableId(showLandScapeChat ? "btn_barrage_on" : "btn_barrage_off"));
            chat_system_ui_land.setVisibility(showLandScapeChat ? VISIBLE : GONE);
        } else if (id == getId("iv_back")) {
            // Back only forwards to the quit callback; with none set, nothing happens.
            if (iQuitCallback != null)
                iQuitCallback.quit();
        }
    }

    private int getDrawableId(String drawableName) {
        return ResourcesUtils.getDrawableId(context, drawableName);
    }

    public void transOriention(boolean isPortrait) {
    }

    /**
     * Each view is released at most once, because the null checks skip views already freed by an
     * earlier call.
     */
    public void release() {
        if (chatSystemUI != null) {
            chatSystemUI.release();
            chatSystemUI = null;
        }
        if (chat_system_ui_land != null) {
            chat_system_ui_land.release();
            chat_system_ui_land = null;
        }
        if (chatInputUi != null) {
            chatInputUi.release();
            chatInputUi = null;
        }
    }

    /**
     * 横竖屏转换
     */
    public void updateUiByrientation(boolean portrait, boolean isLive, boolean isVideo) {
        // Children take a landscape flag, hence !portrait; the video flag passed on is the one
        // given at construction.
        chatInputUi.updateUiByrientation(!portrait, isVideoTypeRoom, isLive);
        functionBtns.updateUiByrientation(!portrait, isVideoTypeRoom, isLive);
        chatSystemUI.updateUiByrientation(!portrait, isVideoTypeRoom);
    }
}
