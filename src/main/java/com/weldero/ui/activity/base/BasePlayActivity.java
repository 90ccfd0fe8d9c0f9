/*
 * Abstract base activity for a class playback screen. It shows the player view from
 * getBasePlayerView (the PPT view in the layout code), a teacher video surface, chat panels,
 * function buttons, a watermark and a Wi-Fi warning overlay. onCreate runs a fixed sequence:
 * content view, subclass intent parsing, view lookup, player setup, initial video position, then a
 * delayed landscape check. Whenever the orientation, the zoom state or the landscape chat panel
 * changes, the code recomputes RelativeLayout params for the PPT view, the video surfaces, the
 * audio-only tip and the overlays, mostly at a 4:3 ratio. A delayed UIExecuter runnable hides the
 * control buttons after a period without interaction. A broadcast receiver, registered from
 * onResume to onPause, pauses or continues playback according to Wi-Fi state.
 */
package com.weldero.ui.activity.base;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lanberio.callback.BaseCallbackNewAdded;
import com.lanberio.callback.VideoCallback;
import com.lanberio.opengles.video_textureview.HTextureView;
import com.lanberio.player.base.BasePlayerView;
import com.lanberio.util.CommonUtils;
import com.lanberio.util.ScreentUtils;
import com.lanberio.widget.offplayer_base.PlayerView;
import com.weldero.callback.IChat;
import com.weldero.callback.IFunctionCallback;
import com.weldero.ui.UIExecuter;
import com.weldero.ui.control.BroadCast;
import com.weldero.ui.control.BroadcastDetails;
import com.weldero.ui.control.ChatInputUi;
import com.weldero.ui.control.ChatSystemUI;
import com.weldero.ui.control.FunctionBtns;
import com.weldero.ui.control.WaterText;
import com.weldero.ui.control.WifiUnconnectedTipsView;
import com.weldero.utils.LayoutParam;
import com.weldero.utils.ResourcesUtils;
import com.weldero.utils.Screens;
import com.weldero.utils.StatusBar;
import com.weldero.utils.ToastUtils;

/**
 * Function buttons, chat input and the broadcast view register this activity as their callback in
 * initUI, so their events come back into the overrides below. Subclasses fill in the abstract
 * hooks at the end of the class.
 */
public abstract class BasePlayActivity extends AppCompatActivity implements VideoCallback,IChat,IFunctionCallback, View.OnClickListener, BaseCallbackNewAdded, WifiUnconnectedTipsView.WiFiTipsCallback {
    /**
     * When ROOM_TYPE equals this value, initUI does not touch the teacher texture view's
     * visibility and leaves it as the layout declared it.
     */
    protected static final int ROOM_TYPE_OFFLINE_PLAY = 3;
    /**
     * Small-window size in dp for whichever surface is not in the main area; 100 by 75 keeps 4:3.
     * dp2px converts it at each use, so at 3 px per dp it becomes 300 by 225 px.
     */
    private static final int DEFAULT_VIDEO_WIDTH = 100;
    private static final int DEFAULT_VIDEO_HEIGHT = 75;
    /**
     * Milliseconds the control buttons stay visible before hideAllFunctionsRunnable runs.
     */
    private static final int HIDE_FUNCTIONS_TIME_OUT = 5000;
    /**
     * Milliseconds onCreate waits before checking whether the screen is already in landscape and,
     * if so, applying the landscape layout.
     */
    private static final int FIRST_INIT_CHANGE_ORIENTAION_DELAY = 1000;

    /**
     * Set from isLivingPlayType at the top of initUI, before the updateUiByRoomType calls that
     * read it. It also picks the chat hint and allows the landscape chat input button to open the
     * input.
     */
    protected boolean isLivePlay;
    /**
     * initUI reads this value to decide the texture view's visibility and each panel's room-type
     * UI, so it has to be set before initUI runs, which leaves getIntentInfo as the place to set
     * it.
     */
    protected boolean isVideoTypeRoom;
    protected String enterRoomUrl;
    /**
     * Holds the application context. getId and getDrawableId resolve resources through it, so it
     * is assigned in onCreate before any view lookup.
     */
    protected Context mContext;
    /**
     * Its height follows the PPT area: three quarters of the screen width in portrait and 0 in
     * landscape.
     */
    protected View mAnchorView;

    protected ProgressBar load;
    protected ChatSystemUI chatSystemUI;
    protected FunctionBtns functionBtns;
    protected HTextureView teacherTextureView;
    protected ChatInputUi chatInputUi;
    protected BroadcastDetails broadcastDetails;
    protected BroadCast mBroadCast;
    protected ImageView iv_back;
    protected View ll_only_audio_tips_on_video_show;

    protected ImageView iv_reset_screen_orientation;
    protected ChatSystemUI chat_system_ui_land;
    private ImageView iv_close_land_chat;

    /**
     * Optional second player. Every layout step null-checks it and gives its inner video view the
     * same size and params as teacherTextureView.
     */
    protected PlayerView videoFrame;

    /**
     * True while the video fills the main area and the PPT view is the small window.
     * exchangePPT_Video stores it and hideVideo reads it to decide which of the two to hide.
     */
    private boolean isVideo2ZoomOut = false;
    protected ImageView iv_openchat_content;
    private View view_bg;
    /**
     * Click target that is visible while the function buttons are hidden; tapping it shows them
     * again. changeScreenUI and showLandscapeChat resize it to the PPT area.
     */
    private View view_cover;
    /**
     * Toggled together with functionBtns in updateAllFunctionBtns.
     */
    private View rl_ease_btn;

    private WaterText water_text;
    protected WifiUnconnectedTipsView wifiUnconnectedTipsView;
    protected View rl_video_container;
    /**
     * Visible only while the buttons are shown, and a tap on it hides them at once. It is given
     * the same params object as the watermark in initUI and as the PPT view in changeScreenUI, so
     * it covers that area.
     */
    private View v2hide_btns_right_now;
    protected View tv_only_video_tips;
    /**
     * Created on the first onResume and reused, so onPause can unregister the same instance that
     * was registered.
     */
    private NetWorkStateReceiver netWorkStateReceiver;
    private ImageView iv_openchat_input;

    /**
     * Looks a drawable up by resource name through mContext, the same way getId looks up view ids.
     */
    protected int getDrawableId(String resString) {
        return ResourcesUtils.getDrawableId(mContext, resString);
    }

    /**
     * When false, showvideo and hidenVideo leave the teacher texture view's visibility alone and
     * only update the chat input.
     */
    protected boolean useOpenGl = true;

    /**
     * Non-static inner receiver, so it can reach wifiUnconnectedTipsView and tipsWifiUnconnected
     * on the enclosing activity.
     */
    public class NetWorkStateReceiver extends BroadcastReceiver {

        /**
         * The filter built in onResume adds only ConnectivityManager.CONNECTIVITY_ACTION, which is
         * this same string. The custom action below is accepted by onReceive but is not in that
         * filter.
         */
        private static final String ANDROID_NET_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
        public static final String CUSTOM_ANDROID_NET_CHANGE_ACTION = "com.lanberio.uncustom_sdk.CONNECTIVITY_CHANGE";

        @Override
        public void onReceive(final Context context, Intent intent) {

            // The action is compared case-insensitively against both strings; any other action is
            // ignored without touching playback.
            if (intent.getAction().equalsIgnoreCase(ANDROID_NET_CHANGE_ACTION) ||
                    intent.getAction().equalsIgnoreCase(CUSTOM_ANDROID_NET_CHANGE_ACTION)) {
                ConnectivityManager manager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                // Lists every network type. A null array skips the loop and falls through to the
                // disconnected path.
                NetworkInfo[] networkInfo = manager.getAllNetworkInfo();
                boolean isConnected = false;
                if (networkInfo != null)
                    for (NetworkInfo info : networkInfo) {
                        // 跳过非wifi网络
                        if (info.getType() != ConnectivityManager.TYPE_WIFI)
                            continue;
                        // Only Wi-Fi entries reach here. The first connected one continues
                        // playback and returns; a disconnected Wi-Fi entry does not end the scan,
                        // so a later connected one still counts.
                        isConnected = info.isConnected();
                        if (isConnected) {
                            if (wifiUnconnectedTipsView != null) {
                                wifiUnconnectedTipsView.playContinue();
                            }
                            return;
                        }
                    }
                // Reached when no Wi-Fi entry is connected, for example when only mobile data is
                // up or the array is null, and playback is then paused through the tips view.
                tipsWifiUnconnected();
            }
        }
    }

    protected boolean isFirstRunning = true;
    /**
     * -1 is not a valid room type. initUI compares it with ROOM_TYPE_OFFLINE_PLAY, so a subclass
     * that wants offline behaviour must set it before initUI.
     */
    protected int ROOM_TYPE = -1;//先置为无效

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters: views exist only after setContentView, getId needs mContext,
        // and the later steps read fields that earlier steps fill in.
        super.onCreate(savedInstanceState);
        // Stops the screen from sleeping while this activity is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(getLayout());
        // With ADJUST_NOTHING the soft keyboard neither resizes nor pans the window, so the sizes
        // computed here stay in place when the chat input opens.
        setSoftInputModle(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        mContext = this.getApplicationContext();
        // Runs before initUI so the room flags it reads are already set.
        getIntentInfo();
        // initUI already calls getBasePlayerView, so a subclass must return a usable view before
        // initPlayer has run.
        initUI();
        // Runs before initVideoPosition, so a videoFrame created here is positioned together with
        // the teacher view.
        initPlayer();
        initVideoPosition();
        // Uses view_bg, which initUI assigns, to post the delayed landscape check. After that
        // comes the first five-second hide timer, then the full-screen flag.
        changeByOritentation();
        //倒计时5秒后将所有控制按钮隐藏掉
        hideFunctionBtnsAfter5Seconds();
        //设置full屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Runs last, so the permission dialog appears over a fully built screen.
        getPermisssion();
    }

    /**
     * Runtime permissions only exist from API 23, so older versions skip the check. The dialog
     * appears if either recording or camera permission is missing.
     */
    private void getPermisssion() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                showPermissionTip();
            }
        }
    }

    /**
     * The dialog cannot be cancelled and has only a positive button that requests both permissions
     * with request code 0, which onRequestPermissionsResult matches.
     */
    private void showPermissionTip() {
        new AlertDialog.Builder(this).setTitle("权限通知")
                .setMessage("需要开启录音和拍照权限,否则影响部分功能使用")
                .setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(BasePlayActivity.this, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}, 0);
                    }
                }).setCancelable(false).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 0, the one used in showPermissionTip, is handled here.
        if (requestCode == 0 && Build.VERSION.SDK_INT >= 23) {
            boolean allGranted = true;
            // The loop does not break early, and one denial is enough to clear the flag. An empty
            // grantResults array leaves allGranted true, so no toast appears.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                }
            }
            // If any permission was refused, a long toast tells the user to grant it manually in
            // settings.
            if (!allGranted) {
                Toast.makeText(this, "请到setting中手动给予权限", Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * A single runnable instance is kept so that removePost can cancel exactly this pending hide.
     */
    private Runnable hideAllFunctionsRunnable = new Runnable() {
        @Override
        public void run() {
            hideAllFunctionBtns();
        }
    };

    /**
     * Each call posts one more delayed run of the hide runnable on UIExecuter, 5000 ms out.
     * showAllFunctionBtns calls it every time the buttons appear.
     */
    protected void hideFunctionBtnsAfter5Seconds() {
        UIExecuter.getInstance().postDelay(HIDE_FUNCTIONS_TIME_OUT, hideAllFunctionsRunnable);
    }

    /**
     * The pending delayed run is removed first, so it cannot fire again after the immediate hide
     * posted next.
     */
    protected void hideFunctionBtnsRightNow() {
        cancelHideFunctionBtnsAfter5Seconds();
        UIExecuter.getInstance().postRunable(hideAllFunctionsRunnable);
    }

    protected void cancelHideFunctionBtnsAfter5Seconds() {
        UIExecuter.getInstance().removePost(hideAllFunctionsRunnable);
    }

    /**
     * The code treats a true Screens.getOrientation result as portrait. After the 1000 ms delay, a
     * false result applies the landscape layout; the portrait layout was already set up by initUI
     * and initVideoPosition.
     */
    private void changeByOritentation() {
        view_bg.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!Screens.getOrientation(getApplicationContext())){
                    changeScreenUI(Configuration.ORIENTATION_LANDSCAPE);
                }
            }
        },FIRST_INIT_CHANGE_ORIENTAION_DELAY);
    }

    /**
     * Looks up every view, wires the click listeners and callbacks, applies the room type to each
     * panel, and sizes the portrait watermark and Wi-Fi overlay. The landscape layout is left to
     * changeScreenUI.
     */
    protected void initUI() {
        isLivePlay = isLivingPlayType();
        load = findViewById(getId("progress_bar"));
        teacherTextureView = findViewById(getId("tv_video_teacher"));

        iv_back = findViewById(getId("iv_back"));
        iv_back.setOnClickListener(this);
        iv_reset_screen_orientation = findViewById(getId("iv_reset_screen_orientation"));
        iv_reset_screen_orientation.setOnClickListener(this);
        chatSystemUI = findViewById(getId("chat_system_ui"));
        chatInputUi = findViewById(getId("chat_input_ui"));
        functionBtns = findViewById(getId("function_btns"));

        functionBtns.setCallback(this);
        chatInputUi.setiChat(this);
        chatInputUi.initMessageInputDialot();

        // Posting defers the height calculation to a later pass of the UI thread's queue instead
        // of running it inside onCreate.
        chatSystemUI.post(new Runnable() {
            @Override
            public void run() {
                resetChatSystemUiHeight();
            }
        });

        mBroadCast = findViewById(getId("broadcat"));
        // The broadcast view starts closed and is opened only through the IChat callback it is
        // given next.
        mBroadCast.closeBroadCast();
        mBroadCast.setiChat(this);
        mAnchorView = findViewById(getId("v_anchor"));

        // Outside offline play, the teacher video is visible only for video-type rooms; offline
        // rooms keep the visibility from the layout.
        if (ROOM_TYPE != ROOM_TYPE_OFFLINE_PLAY) {
            if (!isVideoTypeRoom) {
                teacherTextureView.setVisibility(View.GONE);
            } else {
                teacherTextureView.setVisibility(View.VISIBLE);
            }
        }
        functionBtns.updateUiByRoomType(isLivePlay, isVideoTypeRoom);
        chatInputUi.updateUiByRoomType(isLivePlay, isVideoTypeRoom);
        rl_video_container = findViewById(getId("rl_video_container"));

        // Live play gets a typing prompt as the hint; playback gets a zero message count instead.
        chatInputUi.updateChatContentHint(isLivePlay ? "说点什么..." : "0条");

        chat_system_ui_land = findViewById(getId("chat_system_ui_land"));
        // The landscape chat panel is configured for landscape and then hidden until
        // showLandscapeChat makes it visible.
        chat_system_ui_land.updateUiByrientation(true, isVideoTypeRoom);
        chat_system_ui_land.setVisibility(View.GONE);
        // The teacher video starts draggable. changePPT_VideoPosition later turns dragging off
        // while the video fills the main area.
        teacherTextureView.setCanMove(true);
        iv_openchat_content = findViewById(getId("iv_openchat_content"));
        iv_openchat_content.setOnClickListener(this);
        iv_openchat_content.setVisibility(View.GONE);
        view_bg = findViewById(getId("view_bg"));
        view_cover = findViewById(getId("view_cover"));

        view_cover.setOnClickListener(this);
        rl_ease_btn = findViewById(getId("rl_ease_btn"));

        // view_bg starts hidden. changeScreenUI shows it in landscape and hides it again in
        // portrait.
        view_bg.setVisibility(View.GONE);
        chat_system_ui_land.hideChatContentEmptyTips();
        v2hide_btns_right_now = findViewById(getId("v2hide_btns_right_now"));
        v2hide_btns_right_now.setOnClickListener(this);
        chatSystemUI.updateUiByRoomType(isLivePlay, isVideoTypeRoom);
        chat_system_ui_land.updateUiByRoomType(isLivePlay, isVideoTypeRoom);
        //视频只有声音的情况下,代替显示的view
        ll_only_audio_tips_on_video_show = findViewById(getId("ll_only_audio_tips_on_video_show"));

        water_text = findViewById(getId("water_text"));

        // Portrait only: the watermark covers a 4:3 area at full screen width, for example 1080 px
        // wide and 1080 * 3 / 4 = 810 px tall.
        if (Screens.getOrientation(getApplicationContext())) {
            // 根据宽高比例 重设水印位置大小
            RelativeLayout.LayoutParams myRelativeLayoutParams_playerViewPPT_View = (RelativeLayout.LayoutParams) water_text.getLayoutParams();
            myRelativeLayoutParams_playerViewPPT_View.width = ScreentUtils.getScreenWidth(getApplicationContext(), true);
            myRelativeLayoutParams_playerViewPPT_View.height = myRelativeLayoutParams_playerViewPPT_View.width * 3 / 4;
            water_text.setLayoutParams(myRelativeLayoutParams_playerViewPPT_View);
            water_text.setRanageWidthHeight(myRelativeLayoutParams_playerViewPPT_View.width, myRelativeLayoutParams_playerViewPPT_View.height);

            // The hide-now target gets the same params object as the watermark, so it covers the
            // same area.
            v2hide_btns_right_now.setLayoutParams(myRelativeLayoutParams_playerViewPPT_View);

        }

        // Gives the player view a default drawable to show before any slide content is present.
        getBasePlayerView().setBeforePpt(null, getDrawableId("default_ppt_resource"));
        wifiUnconnectedTipsView = findViewById(getId("view_wifi_tips"));
        wifiUnconnectedTipsView.setCallback(this);
        // In portrait the Wi-Fi overlay gets full screen width and a 4:3 height; in landscape,
        // changeScreenUI sets its size instead.
        if (Screens.getOrientation(getApplicationContext())) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.width = CommonUtils.getScreenWidth(this);
            layoutParams.height = layoutParams.width * 3 / 4 ;
            wifiUnconnectedTipsView.setLayoutParams(layoutParams);
        }

        // The overlay starts hidden, and playback is then paused or continued only through the
        // receiver and the WiFiTipsCallback.
        wifiUnconnectedTipsView.hideWifiUnconnectedTips();
        iv_openchat_input = findViewById(getId("iv_openchat_input"));
        iv_close_land_chat = findViewById(getId("iv_close_land_chat"));
        iv_close_land_chat.setOnClickListener(this);
        iv_openchat_input.setOnClickListener(this);
    }

    /**
     * Resolves a view id from its resource name through mContext on every call. onClick uses it
     * too, so ids are compared by name each time a view is clicked.
     */
    protected int getId(String idStr) {
        return ResourcesUtils.getId(mContext, idStr);
    }

    private void resetChatSystemUiHeight() {
        // The chat list gets whatever height is left under the PPT area. For example, at 3 px per
        // dp on a 1080 by 1920 screen with a 72 px status bar: 1920 - 126 - 96 - 810 - 72 - 30 =
        // 786 px.
        int screenHeight = CommonUtils.getScreenHeight(getApplicationContext());
        int actionBarHeight = CommonUtils.dp2px(getApplicationContext(), 42);
        int functionBtnsHeight = CommonUtils.dp2px(getApplicationContext(), 32);
        int pptHeight = CommonUtils.getScreenWidth(getApplicationContext()) * 3 / 4;
        int paddingHeight = CommonUtils.dp2px(getApplicationContext(), 10);
        int chatContentHeight = screenHeight - actionBarHeight - functionBtnsHeight - pptHeight - StatusBar.getStatusBarHeight(getApplicationContext())
                -paddingHeight;
        // Both the chat height and the PPT height go to the chat panel, and the anchor view is
        // then set to the PPT height.
        chatSystemUI.resetAdapterHeight(chatContentHeight, pptHeight);
        resetAnchorViewHeight(pptHeight);
    }

    /**
     * description：设置锚点view高度
     */
    protected void resetAnchorViewHeight(int h) {
        // Only the height of the existing params is changed, so the anchor's other layout settings
        // are kept.
        ViewGroup.LayoutParams lp = mAnchorView
                .getLayoutParams();
        lp.height = h;
        mAnchorView.setLayoutParams(lp);
    }

    /**
     * Places the teacher video, the audio-only tip and any videoFrame just under the PPT area and
     * the button row, at getVideoPortraitTop.
     */
    protected void initVideoPosition() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) teacherTextureView.getLayoutParams();
        layoutParams.topMargin = getVideoPortraitTop();
        teacherTextureView.setLayoutParams(layoutParams);
        if (ll_only_audio_tips_on_video_show != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ll_only_audio_tips_on_video_show.getLayoutParams();
            params.topMargin = getVideoPortraitTop();
            ll_only_audio_tips_on_video_show.setLayoutParams(params);
        }
        if (videoFrame != null) {
            // The video frame gets the same params object that teacherTextureView holds, so both
            // share one instance from here on.
            videoFrame.getVideoView().setLayoutParams(layoutParams);
        }
    }

    private int getVideoPortraitTop() {
        // Top offset of the small video in portrait: the 4:3 PPT height plus 32 dp for the button
        // row. For example, 1080 * 3 / 4 + 96 = 906 px at 3 px per dp.
        return CommonUtils.getScreenWidth(BasePlayActivity.this) * 3 / 4 + CommonUtils.dp2px(getApplicationContext(), 32);
    }

    private void changeScreenOritentation() {
        // Toggles orientation: when Screens reports portrait it requests landscape, otherwise it
        // requests portrait.
        if (Screens.getOrientation(getApplicationContext())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * description：设置软键盘模式
     */
    private void setSoftInputModle(int softInputMode) {
        getWindow().setSoftInputMode(softInputMode);
    }

    /**
     * Only type 1 with OpenGL on makes the texture view visible; every type marks the chat input
     * as having video.
     */
    @Override
    public void showvideo(int type) {
        if (useOpenGl && type == 1) {
            teacherTextureView.setVisibility(View.VISIBLE);
        }
        chatInputUi.updateByVideoState(true);
    }

    /**
     * Mirrors showvideo. chatInputUi is null-checked here, unlike in showvideo.
     */
    @Override
    public void hidenVideo(int type) {
        if (useOpenGl && type == 1) {
            teacherTextureView.setVisibility(View.GONE);
        }
        if (chatInputUi != null) {
            chatInputUi.updateByVideoState(false);
        }
    }

    @Override
    public void sendMessage(String message) {

    }

    /**
     * Nothing happens while broadcastDetails is null. With no announcement, a toast is shown and
     * the details stay closed; otherwise the details open and the chat input's broadcast tip is
     * cleared.
     */
    @Override
    public void openBroadCast() {
        if (broadcastDetails != null) {
            if (!broadcastDetails.isContainsBroadcast()) {
                toast("当前并无公告");
                return;
            }
            if (broadcastDetails.getVisibility() != View.VISIBLE) {
                broadcastDetails.setVisibility(View.VISIBLE);
            }
            broadcastDetails.openBroadDetails();
            chatInputUi.hideBroadcastTips();
        }
    }

    /**
     * Set by hideVideo. While true, exchangePPT_Video keeps only the view that fills the main area
     * visible.
     */
    private boolean isHideVideo = false;

    /**
     * If hiding is on, the small window is hidden: a small video hides the video container, and a
     * large video hides the PPT view. If hiding is off, both stay visible. The new zoom state is
     * then stored and the layout rebuilt.
     */
    @Override
    public void exchangePPT_Video(boolean isVideo2ZoomOut) {
        if (isHideVideo) {
            if (!isVideo2ZoomOut) {
                rl_video_container.setVisibility(View.GONE);
                getBasePlayerView().setVisibility(View.VISIBLE);
            } else {
                rl_video_container.setVisibility(View.VISIBLE);
                getBasePlayerView().setVisibility(View.GONE);
            }
        } else {
            rl_video_container.setVisibility(View.VISIBLE);
            getBasePlayerView().setVisibility(View.VISIBLE);
        }
        this.isVideo2ZoomOut = isVideo2ZoomOut;
        chatInputUi.setZoomOutVideo(isVideo2ZoomOut);
        changePPT_VideoPosition(isVideo2ZoomOut);
    }

    /**
     * Drag offsets on both video views are reset first, then dragging is allowed only while the
     * video is the small window. After that the portrait or landscape layout is chosen from
     * Screens.getOrientation.
     */
    protected void changePPT_VideoPosition(boolean isVideo) {
        teacherTextureView.resetTranslation();
        teacherTextureView.setCanMove(!isVideo);
        if (videoFrame != null) {
            videoFrame.getVideoView().resetTranslation();
            videoFrame.getVideoView().setCanMove(!isVideo);
        }

        if (Screens.getOrientation(getApplicationContext())) {
            changePPT_VideoPositionP(isVideo);
        } else {
            changePPT_VideoPositionL(isVideo);
        }
        // The video-only tip, when present, shows exactly while the video is in the main area.
        if (tv_only_video_tips != null) {
            tv_only_video_tips.setVisibility(isVideo ? View.VISIBLE : View.GONE);
        }

    }

    private void changePPT_VideoPositionP(boolean isVideo) {
        if (isVideo) {
            changePPT_VideoPositionP_ZoomOut();
        } else {
            changePPT_VideoPositionP_ZoomIn();
        }
    }

    private void changePPT_VideoPositionP_ZoomOut() {
        // Portrait, video large: the video takes the full screen width at 4:3, for example 1080 by
        // 810 px. The PPT view shrinks to the 100 by 75 dp window placed at getVideoPortraitTop.
        int videoWidth = CommonUtils.getScreenWidth(getApplicationContext());
        int videoHeight = videoWidth * 3 / 4;

        scaleVideo(videoWidth, videoHeight);
        RelativeLayout.LayoutParams myRelativeLayoutParams = (RelativeLayout.LayoutParams) teacherTextureView.getLayoutParams();
        // Rules and margins on the teacher view are reset to the top-level position before its
        // params are applied. The video frame then gets this same object with the full size
        // written into it.
        LayoutParam.setRelativeRule(myRelativeLayoutParams, true, false, false, false);
        LayoutParam.setRelativeMargin(myRelativeLayoutParams, 0, 0, 0, 0);
        teacherTextureView.setLayoutParams(myRelativeLayoutParams);

        if (videoFrame != null) {
            myRelativeLayoutParams.width = videoWidth;
            myRelativeLayoutParams.height = videoHeight;
            videoFrame.getVideoView().setLayoutParams(myRelativeLayoutParams);
        }


        if (ll_only_audio_tips_on_video_show != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ll_only_audio_tips_on_video_show.getLayoutParams();
            LayoutParam.setRelativeRule(params, true, false, false, false);
            LayoutParam.setRelativeMargin(params, 0, 0, 0, 0);
            params.height = videoHeight;
            params.width = videoWidth;
            ll_only_audio_tips_on_video_show.setLayoutParams(params);
        }
        // 根据宽高比例 重设视频位置大小
        RelativeLayout.LayoutParams myRelativeLayoutParams_playerViewPPT_View = (RelativeLayout.LayoutParams) getBasePlayerView().getLayoutParams();
        // The PPT view becomes the small window, with a 2 dp right margin followed by the rule and
        // margin reset through LayoutParam.
        myRelativeLayoutParams_playerViewPPT_View.width = CommonUtils.dp2px(getApplicationContext(), DEFAULT_VIDEO_WIDTH);
        myRelativeLayoutParams_playerViewPPT_View.height = CommonUtils.dp2px(getApplicationContext(), DEFAULT_VIDEO_HEIGHT);
        myRelativeLayoutParams_playerViewPPT_View.rightMargin = CommonUtils.dp2px(getApplicationContext(), 2);
        LayoutParam.setRelativeRule(myRelativeLayoutParams_playerViewPPT_View, false, false, false, true);
        LayoutParam.setRelativeMargin(myRelativeLayoutParams_playerViewPPT_View, getVideoPortraitTop(), 0, 0, 0);
        getBasePlayerView().setLayoutParams(myRelativeLayoutParams_playerViewPPT_View);
    }

    private void changePPT_VideoPositionP_ZoomIn() {
        // Portrait, video small: the reverse of the zoom-out case. The teacher video goes to the
        // 100 by 75 dp window at getVideoPortraitTop with a 2 dp fourth margin, and the PPT view
        // gets full width at 4:3.
        int videoWidth = CommonUtils.dp2px(getApplicationContext(), DEFAULT_VIDEO_WIDTH);
        int videoHeight = CommonUtils.dp2px(getApplicationContext(), DEFAULT_VIDEO_HEIGHT);

        scaleVideo(videoWidth, videoHeight);

        RelativeLayout.LayoutParams myRelativeLayoutParams = (RelativeLayout.LayoutParams) teacherTextureView.getLayoutParams();
        LayoutParam.setRelativeRule(myRelativeLayoutParams, false, false, false, true);
        LayoutParam.setRelativeMargin(myRelativeLayoutParams, getVideoPortraitTop(), 0, 0, CommonUtils.dp2px(getApplicationContext(), 2));
        teacherTextureView.setLayoutParams(myRelativeLayoutParams);

        if (videoFrame != null) {
            myRelativeLayoutParams.width = CommonUtils.dp2px(getApplicationContext(), DEFAULT_VIDEO_WIDTH);
            myRelativeLayoutParams.height = CommonUtils.dp2px(getApplicationContext(), DEFAULT_VIDEO_HEIGHT);
            videoFrame.getVideoView().setLayoutParams(myRelativeLayoutParams);
        }

        if (ll_only_audio_tips_on_video_show != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ll_only_audio_tips_on_video_show.getLayoutParams();
            LayoutParam.setRelativeRule(params, false, false, false, true);
            LayoutParam.setRelativeMargin(params, getVideoPortraitTop(), 0, 0, CommonUtils.dp2px(getApplicationContext(), 2));
            params.width = CommonUtils.dp2px(getApplicationContext(), DEFAULT_VIDEO_WIDTH);
            params.height = CommonUtils.dp2px(getApplicationContext(), DEFAULT_VIDEO_HEIGHT);
            ll_only_audio_tips_on_video_show.setLayoutParams(params);
        }
        // 根据宽高比例 重设视频位置大小
        RelativeLayout.LayoutParams myRelativeLayoutParams_playerViewPPT_View = (RelativeLayout.LayoutParams) getBasePlayerView().getLayoutParams();
        myRelativeLayoutParams_playerViewPPT_View.width = CommonUtils.getScreenWidth(getApplicationContext());
        myRelativeLayoutParams_playerViewPPT_View.height = CommonUtils.getScreenWidth(getApplicationContext()) * 3 / 4;
        LayoutParam.setRelativeRule(myRelativeLayoutParams_playerViewPPT_View, true, false, false, false);
        LayoutParam.setRelativeMargin(myRelativeLayoutParams_playerViewPPT_View, 0, 0, 0, 0);
        getBasePlayerView().setLayoutParams(myRelativeLayoutParams_playerViewPPT_View);
    }

    private void scaleVideo(int videoWidth, int videoHeight) {
        // Resizes the teacher view visually through scale factors instead of layout params. Each
        // factor is the target size divided by the view's current measured size, so it only makes
        // sense once the view has been laid out.
        int originVideoWidth = teacherTextureView.getWidth();
        int originVideoHeight = teacherTextureView.getHeight();

        //左上角为轴点
        teacherTextureView.setPivotX(0);
        // Pivoting at the top-left corner makes the scaled image grow right and down from the
        // view's layout position.
        teacherTextureView.setPivotY(0);

        //目标画面大小/原本画面大小 等于缩放比例
        float scaleX = videoWidth * 1.0f / originVideoWidth;
        // Example: a view measured at 300 by 225 px scaled to 1080 by 810 gives scaleX = scaleY =
        // 3.6.
        float scaleY = videoHeight * 1.0f / originVideoHeight;

        // After scaling, the parent is scrolled back to 0,0 so that no earlier scroll offset moves
        // the rescaled video.
        teacherTextureView.setScaleX(scaleX);
        teacherTextureView.setScaleY(scaleY);

        ((View)teacherTextureView.getParent()).scrollTo(0,0);
    }

    private void changePPT_VideoPositionL(boolean isVideo) {
        if (isVideo) {
            changePPT_VideoPositionL_ZoomOut();
        } else {
            changePPT_VideoPositionL_ZoomIn();
        }
    }

    /**
     * desc:横屏视频大窗口
     */
    private void changePPT_VideoPositionL_ZoomOut() {
        // Landscape, video large: the video takes the full screen height and a 4:3 width. For
        // example, a 2160 by 1080 screen gives 1440 by 1080 px.
        int videoHeight = ScreentUtils.getScreenHeight(getApplicationContext(), false);
        int videoWidth = videoHeight * 4 / 3;
        int screenWidth = ScreentUtils.getScreenWidth(getApplicationContext(), false);
        scaleVideo(videoWidth,videoHeight);

        RelativeLayout.LayoutParams myRelativeLayoutParams = (RelativeLayout.LayoutParams) teacherTextureView.getLayoutParams();
        LayoutParam.setRelativeRule(myRelativeLayoutParams, false, false, true, false);
        // The margin centres the video horizontally: (2160 - 1440) / 2 = 360 px, reduced by 5 dp
        // when applied, which is 345 px at 3 px per dp.
        int marginRight = (screenWidth - videoWidth) / 2;
        LayoutParam.setRelativeMargin(myRelativeLayoutParams, 0, 0, marginRight - ScreentUtils.dip2px(getApplicationContext(), 5), 0);
        teacherTextureView.setLayoutParams(myRelativeLayoutParams);

        if (videoFrame != null) {
            myRelativeLayoutParams.width = videoWidth;
            myRelativeLayoutParams.height = videoHeight;
            videoFrame.getVideoView().setLayoutParams(myRelativeLayoutParams);
        }

        if (ll_only_audio_tips_on_video_show != null) {
            // 根据宽高比例 重设视频位置大小
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ll_only_audio_tips_on_video_show.getLayoutParams();
            LayoutParam.setRelativeRule(params, false, false, true, false);
            LayoutParam.setRelativeMargin(params, 0, 0, marginRight - ScreentUtils.dip2px(getApplicationContext(), 5), 0);
            params.height = videoHeight;
            params.width = videoWidth;
            ll_only_audio_tips_on_video_show.setLayoutParams(params);
        }
        // The PPT view becomes the 100 by 75 dp window with the same top offset the portrait
        // layout uses and a 2 dp fourth margin.
        RelativeLayout.LayoutParams myRelativeLayoutParams_playerViewPPT_View = (RelativeLayout.LayoutParams) getBasePlayerView().getLayoutParams();
        myRelativeLayoutParams_playerViewPPT_View.width = CommonUtils.dp2px(getApplicationContext(), DEFAULT_VIDEO_WIDTH);
        myRelativeLayoutParams_playerViewPPT_View.height = CommonUtils.dp2px(getApplicationContext(), DEFAULT_VIDEO_HEIGHT);
        LayoutParam.setRelativeRule(myRelativeLayoutParams_playerViewPPT_View, false, true, true, false);
        LayoutParam.setRelativeMargin(myRelativeLayoutParams_playerViewPPT_View, getVideoPortraitTop(), 0, 0, CommonUtils.dp2px(getApplicationContext(), 2));
        getBasePlayerView().setLayoutParams(myRelativeLayoutParams_playerViewPPT_View);
    }

    /**
     * desc:横屏视频小窗口
     */
    private void changePPT_VideoPositionL_ZoomIn() {

        // Landscape, video small: the teacher video goes to the 100 by 75 dp window at
        // getVideoPortraitTop and the PPT view fills the main area.
        int originWidth = CommonUtils.dp2px(getApplicationContext(), DEFAULT_VIDEO_WIDTH);
        int originHeight = CommonUtils.dp2px(getApplicationContext(), DEFAULT_VIDEO_HEIGHT);

        scaleVideo(originWidth, originHeight);

        RelativeLayout.LayoutParams myRelativeLayoutParams = (RelativeLayout.LayoutParams) teacherTextureView.getLayoutParams();
        LayoutParam.setRelativeRule(myRelativeLayoutParams, false, true, true, false);
        LayoutParam.setRelativeMargin(myRelativeLayoutParams, getVideoPortraitTop(), 0, 0, 0);
        teacherTextureView.setLayoutParams(myRelativeLayoutParams);

        if (videoFrame!=null) {
            myRelativeLayoutParams.width = CommonUtils.dp2px(getApplicationContext(), DEFAULT_VIDEO_WIDTH);
            myRelativeLayoutParams.height = CommonUtils.dp2px(getApplicationContext(), DEFAULT_VIDEO_HEIGHT);
            videoFrame.getVideoView().setLayoutParams(myRelativeLayoutParams);
        }

        if (ll_only_audio_tips_on_video_show != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ll_only_audio_tips_on_video_show.getLayoutParams();
            LayoutParam.setRelativeRule(params, false, true, true, false);
            LayoutParam.setRelativeMargin(params, getVideoPortraitTop(), 0, 0, CommonUtils.dp2px(getApplicationContext(), 2));
            params.height = originHeight;
            params.width = originWidth;
            ll_only_audio_tips_on_video_show.setLayoutParams(params);
        }

        // 根据宽高比例 重设视频位置大小
        RelativeLayout.LayoutParams myRelativeLayoutParams_playerViewPPT_View = (RelativeLayout.LayoutParams) getBasePlayerView().getLayoutParams();
        // The PPT view gets the full landscape screen width and a 4:3 height, with 10 dp passed as
        // the fourth margin.
        myRelativeLayoutParams_playerViewPPT_View.width = ScreentUtils.getScreenWidth(getApplicationContext(), false);
        myRelativeLayoutParams_playerViewPPT_View.height = myRelativeLayoutParams_playerViewPPT_View.width * 3 / 4;
        LayoutParam.setRelativeRule(myRelativeLayoutParams_playerViewPPT_View, true, false, false, false);
        LayoutParam.setRelativeMargin(myRelativeLayoutParams_playerViewPPT_View, 0, 0, 0, CommonUtils.dp2px(getApplicationContext(), 10));
        getBasePlayerView().setLayoutParams(myRelativeLayoutParams_playerViewPPT_View);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Android calls this instead of recreating the activity only for the configuration changes
        // the manifest declares as handled. An open broadcast view is closed on every such change.
        super.onConfigurationChanged(newConfig);
        changeScreenUI(newConfig.orientation);
        if (mBroadCast.isShowing()) {
            mBroadCast.closeBroadCast();
        }
    }

    protected void changeScreenUI(int orientation) {

        // Drag offsets are cleared before the layout is rebuilt for the new orientation, so a
        // dragged video does not keep its old position.
        teacherTextureView.resetTranslation();
        if (videoFrame != null) {
            videoFrame.getVideoView().resetTranslation();
        }

        RelativeLayout.LayoutParams myRelativeLayoutParams_playerViewPPT_View = (RelativeLayout.LayoutParams) getBasePlayerView().getLayoutParams();
        ViewGroup.LayoutParams cover_layoutParams = view_cover.getLayoutParams();
        // The cover width goes back to MATCH_PARENT, which undoes the narrower width set by
        // showLandscapeChat.
        cover_layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

        RelativeLayout.LayoutParams myRelativeLayoutParams_playerViewPPT_View_WaterText = (RelativeLayout.LayoutParams) water_text.getLayoutParams();
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {//配置为横屏

            // Landscape: the anchor height drops to 0, and the teacher video becomes a 100 dp by
            // 75 dp window (300 by 225 px at 3 px per dp) while the PPT view matches the parent.
            teacherTextureView.setOrientation(false);
            if (videoFrame != null) {
                videoFrame.getVideoView().setOrientation(false);
            }
            // 横屏 重设视频位置大小
            resetAnchorViewHeight(0);

            chatInputUi.updateUiByrientation(true, isVideoTypeRoom, isLivePlay);
            functionBtns.updateUiByrientation(true, isVideoTypeRoom, isLivePlay);
            chatSystemUI.updateUiByrientation(true, isVideoTypeRoom);
            iv_back.setVisibility(View.GONE);
            iv_reset_screen_orientation.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams myRelativeLayoutParams = (RelativeLayout.LayoutParams) teacherTextureView.getLayoutParams();
            LayoutParam.setRelativeRule(myRelativeLayoutParams, false, true, true, false);
            LayoutParam.setRelativeMargin(myRelativeLayoutParams, 0, 0, 0, 0);
            teacherTextureView.setLayoutParams(myRelativeLayoutParams);

            int videoWidth = CommonUtils.dp2px(getApplicationContext(), DEFAULT_VIDEO_WIDTH);
            int videoHeight = videoWidth * 3 / 4;

            scaleVideo(videoWidth, videoHeight);

            if (videoFrame != null) {
                myRelativeLayoutParams.width = videoWidth;
                myRelativeLayoutParams.height = videoHeight;
                videoFrame.getVideoView().setLayoutParams(myRelativeLayoutParams);
            }

            if (ll_only_audio_tips_on_video_show != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ll_only_audio_tips_on_video_show.getLayoutParams();
                LayoutParam.setRelativeRule(params, false, true, true, false);
                LayoutParam.setRelativeMargin(params, 0, 0, 0, 0);
                params.height = videoHeight;
                params.width = videoWidth;
                ll_only_audio_tips_on_video_show.setLayoutParams(params);
            }

            // In landscape the PPT view fills the width and wraps its content in height, instead
            // of using a fixed 4:3 size.
            myRelativeLayoutParams_playerViewPPT_View.width = ViewGroup.LayoutParams.MATCH_PARENT;
            myRelativeLayoutParams_playerViewPPT_View.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            LayoutParam.setRelativeRule(myRelativeLayoutParams_playerViewPPT_View, true, false, false, false);

            // Both chat lists are hidden. The open-chat button and view_bg appear, so the
            // landscape chat is shown only on request.
            chatSystemUI.setVisibility(View.GONE);
            chat_system_ui_land.setVisibility(View.GONE);
            iv_openchat_content.setVisibility(View.VISIBLE);
            view_bg.setVisibility(View.VISIBLE);
            if (broadcastDetails != null) {
                broadcastDetails.setOrientationPortrait(false);
            }
            cover_layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

            // The watermark gets full screen height and a 4:3 width, shifted by half the
            // difference. For example, height 1080 gives width 1440 and a left margin of (1440 -
            // 1080) / 2 = 180 px.
            myRelativeLayoutParams_playerViewPPT_View_WaterText.height = ScreentUtils.getScreenHeight(getApplicationContext(), false);
            myRelativeLayoutParams_playerViewPPT_View_WaterText.width = myRelativeLayoutParams_playerViewPPT_View_WaterText.height * 4 / 3;
            myRelativeLayoutParams_playerViewPPT_View_WaterText.leftMargin = (myRelativeLayoutParams_playerViewPPT_View_WaterText.width - myRelativeLayoutParams_playerViewPPT_View_WaterText.height) / 2;

            int width = ScreentUtils.getScreenWidth(this, false);
            int height = width * 3 / 4;
            ViewGroup.LayoutParams layoutParams = wifiUnconnectedTipsView.getLayoutParams();
            layoutParams.height = height;
            layoutParams.width = width;
            wifiUnconnectedTipsView.setLayoutParams(layoutParams);
            // The hide-now target shares the PPT view's params so it covers the same area. The
            // landscape chat buttons start hidden.
            v2hide_btns_right_now.setLayoutParams(myRelativeLayoutParams_playerViewPPT_View);
            trigerChatLandBtns(true);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            //配置为竖屏
            teacherTextureView.setOrientation(true);
            // Portrait: the anchor height returns to the PPT height, the back button replaces the
            // rotate button, and the PPT view returns to full width at 4:3.
            if (videoFrame != null) {
                videoFrame.getVideoView().setOrientation(true);
            }
            // The landscape chat buttons are hidden on this path as well, since they only belong
            // beside the landscape chat panel.
            trigerChatLandBtns(true);

            resetAnchorViewHeight(CommonUtils.getScreenWidth(getApplicationContext()) * 3 / 4);
            chatInputUi.updateUiByrientation(false, isVideoTypeRoom, isLivePlay);
            functionBtns.updateUiByrientation(false, isVideoTypeRoom, isLivePlay);

            chatSystemUI.updateUiByrientation(false, isVideoTypeRoom);
            iv_back.setVisibility(View.VISIBLE);
            iv_reset_screen_orientation.setVisibility(View.GONE);

            myRelativeLayoutParams_playerViewPPT_View.width = CommonUtils.getScreenWidth(getApplicationContext());
            myRelativeLayoutParams_playerViewPPT_View.height = myRelativeLayoutParams_playerViewPPT_View.width * 3 / 4;
            LayoutParam.setRelativeRule(myRelativeLayoutParams_playerViewPPT_View, true, false, false, false);
            LayoutParam.setRelativeMargin(myRelativeLayoutParams_playerViewPPT_View, 0, 0, 0, 0);

            RelativeLayout.LayoutParams myRelativeLayoutParams = (RelativeLayout.LayoutParams) teacherTextureView.getLayoutParams();
            // The teacher video returns to the small window at getVideoPortraitTop, the same place
            // initVideoPosition puts it.
            LayoutParam.setRelativeRule(myRelativeLayoutParams, false, false, false, true);
            LayoutParam.setRelativeMargin(myRelativeLayoutParams, getVideoPortraitTop(), 0, 0, 0);
            teacherTextureView.setLayoutParams(myRelativeLayoutParams);

            int videoWidth = CommonUtils.dp2px(getApplicationContext(), DEFAULT_VIDEO_WIDTH);
            int videoHeight = videoWidth * 3 / 4;

            scaleVideo(videoWidth, videoHeight);

            if (videoFrame != null) {
                myRelativeLayoutParams.width = videoWidth;
                myRelativeLayoutParams.height = videoHeight;
                videoFrame.getVideoView().setLayoutParams(myRelativeLayoutParams);
            }

            if (ll_only_audio_tips_on_video_show != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ll_only_audio_tips_on_video_show.getLayoutParams();
                LayoutParam.setRelativeRule(params, false, false, false, true);
                LayoutParam.setRelativeMargin(params, getVideoPortraitTop(), 0, 0, 0);
                params.height = videoHeight;
                params.width = videoWidth;
                ll_only_audio_tips_on_video_show.setLayoutParams(params);
            }

            // The portrait chat list is shown again and the landscape panel, open-chat button and
            // view_bg are hidden.
            chat_system_ui_land.setVisibility(View.GONE);
            chatSystemUI.setVisibility(View.VISIBLE);
            iv_openchat_content.setVisibility(View.GONE);
            view_bg.setVisibility(View.GONE);
            if (broadcastDetails != null) {
                broadcastDetails.setOrientationPortrait(true);
            }
            // The cover height matches the PPT height, so tapping below the PPT area does not
            // bring the buttons back.
            cover_layoutParams.height = myRelativeLayoutParams_playerViewPPT_View.height;
            myRelativeLayoutParams_playerViewPPT_View_WaterText.width = ScreentUtils.getScreenWidth(getApplicationContext(), true);
            myRelativeLayoutParams_playerViewPPT_View_WaterText.height = myRelativeLayoutParams_playerViewPPT_View_WaterText.width * 3 / 4;
            myRelativeLayoutParams_playerViewPPT_View_WaterText.leftMargin = 0;
            int width = CommonUtils.getScreenWidth(getApplicationContext());
            // This height equals the PPT height, so the Wi-Fi overlay covers exactly the PPT area.
            int height = myRelativeLayoutParams_playerViewPPT_View.width * 3 / 4;
            ViewGroup.LayoutParams layoutParams = wifiUnconnectedTipsView.getLayoutParams();
            layoutParams.height = height;
            layoutParams.width = width;
            wifiUnconnectedTipsView.setLayoutParams(layoutParams);
            v2hide_btns_right_now.setLayoutParams(myRelativeLayoutParams_playerViewPPT_View);
        }

        // Shared tail for both orientations. For any other orientation value neither branch runs,
        // and the current params are written back unchanged apart from the cover width.
        water_text.setRanageWidthHeight(myRelativeLayoutParams_playerViewPPT_View_WaterText.width,
                myRelativeLayoutParams_playerViewPPT_View_WaterText.height);
        water_text.setLayoutParams(myRelativeLayoutParams_playerViewPPT_View_WaterText);

        view_cover.setLayoutParams(cover_layoutParams);

        // 重设视频位置大小
        getBasePlayerView().setLayoutParams(myRelativeLayoutParams_playerViewPPT_View);
        RelativeLayout.LayoutParams functionBtns_layout_params = (RelativeLayout.LayoutParams) functionBtns.getLayoutParams();

        // The 7 dp right margin undoes the 208 dp margin set by showLandscapeChat.
        functionBtns_layout_params.rightMargin = (ScreentUtils.dip2px(getApplicationContext(), 7));
        functionBtns.setLayoutParams(functionBtns_layout_params);

    }

    /**
     * true hides both landscape chat buttons and false shows them; the two buttons always change
     * together.
     */
    private void trigerChatLandBtns(boolean isHide) {
        iv_close_land_chat.setVisibility(isHide ? View.GONE : View.VISIBLE);
        iv_openchat_input.setVisibility(isHide ? View.GONE : View.VISIBLE);

    }

    @Override
    public void resetScreenOrientation() {
        // Used by function buttons, the back key in landscape and the rotate button, which goes
        // through functionBtns.
        changeScreenOritentation();
    }

    @Override
    public void showChat() {
        // Portrait opens the inline chat input; any other orientation uses the input dialog.
        int ori = getResources().getConfiguration().orientation;
        if (Configuration.ORIENTATION_PORTRAIT == ori) {
            chatInputUi.showChatInput();
        } else {
            chatInputUi.showMessageInputDialog();
        }
    }

    @Override
    public void hideVideo(boolean isHide) {
        // With hiding on, only the view in the main area stays visible: the video container when
        // the video is zoomed out, otherwise the PPT view. Turning it off shows both.
        this.isHideVideo = isHide;
        if (isHide) {
            if (isVideo2ZoomOut) {
                rl_video_container.setVisibility(View.VISIBLE);
                getBasePlayerView().setVisibility(View.GONE);
            } else {
                rl_video_container.setVisibility(View.GONE);
                getBasePlayerView().setVisibility(View.VISIBLE);
            }
        } else {
            rl_video_container.setVisibility(View.VISIBLE);
            getBasePlayerView().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void closeVideo(boolean isClose) {

    }


    protected void toast(String message) {
        // Centred toast with no offset, shown through the application context.
        ToastUtils.showToast(Gravity.CENTER, 0, 0, message, getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        // The chat panels and the chat input are released after the framework's own teardown, each
        // only if initUI assigned it.
        super.onDestroy();
        if (chatSystemUI != null) {
            chatSystemUI.release();
        }
        if (chat_system_ui_land != null) {
            chat_system_ui_land.release();
        }
        if (chat_system_ui_land != null) {
            chat_system_ui_land.release();
        }
        if (chatInputUi != null) {
            chatInputUi.release();
        }
    }

    @Override
    public void onClick(View v) {
        // Ids are resolved by name and compared one after another; a click from any other view
        // does nothing.
        int id = v.getId();
        if (id == getId("iv_back")) {
            quit();
        } else if (id == getId("iv_reset_screen_orientation")) {
            functionBtns.resetScreenOrientation();
        } else if (id == getId("iv_openchat_content")) {
            showLandscapeChat();
        } else if (id == getId("view_cover")) {
            showAllFunctionBtns();
        } else if (id == getId("v2hide_btns_right_now")) {
            hideFunctionBtnsRightNow();
        } else if (id == getId("iv_openchat_input")) {
            openChatInputLand();
        } else if (id == getId("iv_close_land_chat")) {
            reset2DefaultLandUI();
        }
    }

    /**
     * desc:打开横屏的输入状态栏
     */
    private void openChatInputLand() {
        // The landscape input only opens during live play; in playback the button does nothing.
        if (!isLivePlay) return;
        showChat();
    }

    /**
     * desc: 将横屏状态恢复为默认状态
     */
    private void reset2DefaultLandUI() {
        // Closes the landscape chat panel and rebuilds the default landscape layout through
        // changeScreenUI, then sets the function buttons to the zoomed-out, smallest-video state.
        chat_system_ui_land.setVisibility(View.GONE);
        iv_openchat_content.setVisibility(View.VISIBLE);
        trigerChatLandBtns(true);
        changeScreenUI(Configuration.ORIENTATION_LANDSCAPE);
        functionBtns.setZoomOutVideo(true);
        functionBtns.setVideoSmallest(true);
    }

    private void showLandscapeChat() {
        // Opens the landscape chat panel: the open button is hidden, the close and input buttons
        // appear, and the function buttons are set to the zoomed-out, smallest-video state.
        chat_system_ui_land.setVisibility(View.VISIBLE);
        iv_openchat_content.setVisibility(View.GONE);
        trigerChatLandBtns(false);

        functionBtns.setZoomOutVideo(true);
        functionBtns.setVideoSmallest(true);

        ViewGroup.LayoutParams layoutParams = chat_system_ui_land.getLayoutParams();
        // The chat panel is fixed at 201 dp wide.
        layoutParams.width = ScreentUtils.dip2px(getApplicationContext(), 201);

        RelativeLayout.LayoutParams myRelativeLayoutParams_playerViewPPT_View = (RelativeLayout.LayoutParams) getBasePlayerView().getLayoutParams();
        // The PPT view takes the screen width minus 221 dp, at 4:3. For example, a 2160 px wide
        // screen at 3 px per dp gives 2160 - 663 = 1497 px wide and 1122 px tall.
        myRelativeLayoutParams_playerViewPPT_View.width = ScreentUtils.getScreenWidth(getApplicationContext(), false) - ScreentUtils.dip2px(getApplicationContext(), 221);
        myRelativeLayoutParams_playerViewPPT_View.height = myRelativeLayoutParams_playerViewPPT_View.width * 3 / 4;
        LayoutParam.setRelativeRule(myRelativeLayoutParams_playerViewPPT_View, false, false, false, false);
        // The space not used by the panel and the PPT view is halved and passed as the third
        // margin: (2160 - (603 + 1497)) / 2 = 30 px.
        int ease_margin = ScreentUtils.dip2px(getApplicationContext(), 201) + myRelativeLayoutParams_playerViewPPT_View.width;
        LayoutParam.setRelativeMargin(myRelativeLayoutParams_playerViewPPT_View, 0, 0, (ScreentUtils.getScreenWidth(getApplicationContext(), false) - ease_margin) / 2, 0);
        // Clearing the rules first and then adding CENTER_VERTICAL centres the PPT view vertically
        // next to the panel.
        myRelativeLayoutParams_playerViewPPT_View.addRule(RelativeLayout.CENTER_VERTICAL);
        getBasePlayerView().setLayoutParams(myRelativeLayoutParams_playerViewPPT_View);


        int videoWidth = CommonUtils.dp2px(getApplicationContext(), DEFAULT_VIDEO_WIDTH);
        int videoHeight = CommonUtils.dp2px(getApplicationContext(), DEFAULT_VIDEO_HEIGHT);

        // The teacher video shrinks to the 100 by 75 dp window with the same rules as the
        // landscape small window.
        scaleVideo(videoWidth, videoHeight);

        RelativeLayout.LayoutParams myRelativeLayoutParams = (RelativeLayout.LayoutParams) teacherTextureView.getLayoutParams();
        LayoutParam.setRelativeRule(myRelativeLayoutParams, false, true, true, false);
        LayoutParam.setRelativeMargin(myRelativeLayoutParams, getVideoPortraitTop(), 0, 0, 0);
        teacherTextureView.setLayoutParams(myRelativeLayoutParams);

        if (ll_only_audio_tips_on_video_show != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ll_only_audio_tips_on_video_show.getLayoutParams();
            LayoutParam.setRelativeRule(params, false, true, true, false);
            LayoutParam.setRelativeMargin(params, getVideoPortraitTop(), 0, 0, CommonUtils.dp2px(getApplicationContext(), 2));
            params.height = videoHeight;
            params.width = videoWidth;
            ll_only_audio_tips_on_video_show.setLayoutParams(params);
        }

        ViewGroup.LayoutParams cover_layoutParams = view_cover.getLayoutParams();
        // The cover only spans the PPT view's width, so taps on the chat panel do not bring the
        // buttons back.
        cover_layoutParams.width = myRelativeLayoutParams_playerViewPPT_View.width;

        view_cover.setLayoutParams(cover_layoutParams);
        RelativeLayout.LayoutParams functionBtns_layout_params = (RelativeLayout.LayoutParams) functionBtns.getLayoutParams();
        // The buttons get a 208 dp right margin, wider than the 201 dp chat panel. changeScreenUI
        // puts the margin back to 7 dp.
        functionBtns_layout_params.rightMargin = ScreentUtils.dip2px(getApplicationContext(), 208);
        functionBtns.setLayoutParams(functionBtns_layout_params);
    }

    /**
     * The cover is hidden so it stops taking taps, the buttons and the hide-now target appear, and
     * the five-second hide timer is restarted.
     */
    protected void showAllFunctionBtns() {
        view_cover.setVisibility(View.GONE);
        updateAllFunctionBtns(View.VISIBLE);
        v2hide_btns_right_now.setVisibility(View.VISIBLE);
        hideFunctionBtnsAfter5Seconds();
    }

    protected void hideAllFunctionBtns() {
        // Reverse of showAllFunctionBtns: the cover comes back to catch the next tap, and the
        // buttons and hide-now target are hidden.
        view_cover.setVisibility(View.VISIBLE);
        v2hide_btns_right_now.setVisibility(View.GONE);
        updateAllFunctionBtns(View.GONE);
    }

    /**
     * 更新当前界面功能按钮的可见性
     *
     * @param visibility
     */
    private void updateAllFunctionBtns(int visibility) {
        // Returns early when functionBtns already has the requested visibility, so repeated calls
        // do nothing. Both orientation branches apply the same change, and any other orientation
        // value leaves the buttons as they are.
        if (functionBtns.getVisibility() == visibility) return;
        if (Configuration.ORIENTATION_PORTRAIT == this.getResources().getConfiguration().orientation) {
            rl_ease_btn.setVisibility(visibility);
            functionBtns.setVisibility(visibility);
        } else if (Configuration.ORIENTATION_LANDSCAPE == this.getResources().getConfiguration().orientation) {
            rl_ease_btn.setVisibility(visibility);
            functionBtns.setVisibility(visibility);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In landscape, back rotates to portrait instead of leaving. The super call is skipped, so
        // the default back handling from this key-down does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            resetScreenOrientation();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 设置画笔
     *
     * @param clientPaint
     */
    protected void setWatermarkPaint(Paint clientPaint) {
        // A null paint throws a RuntimeException, so a watermark paint must be set explicitly and
        // cannot be cleared this way.
        if (clientPaint == null) {
            throw new RuntimeException("设置水印画笔不能为空!");
        }
        water_text.setClientPaint(clientPaint);
    }

    /**
     * 设置水印文本
     *
     * @param watermarkText
     */
    protected void setWaterText(String watermarkText) {
        // Sets the watermark text on the same view whose area changeScreenUI resizes.
        water_text.setText(watermarkText);
    }

    @Override
    public void raiseHand() {

    }

    @Override
    public void showSetings() {
    }

    /**
     * desc: 提示wifi无网
     */
    private void tipsWifiUnconnected() {
        // Called from the receiver when no Wi-Fi is connected; pausing is handed to the tips view.
        wifiUnconnectedTipsView.pausePlaying();
    }

    @Override
    protected void onResume() {
        // Registers the receiver before super.onResume with a new filter each time. Every
        // registration here is matched by the unregister in onPause.
        if (netWorkStateReceiver == null) {
            netWorkStateReceiver = new NetWorkStateReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(netWorkStateReceiver, filter);
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Unregisters the instance that onResume registered, pairing each resume with a pause.
        if (netWorkStateReceiver != null) {
            unregisterReceiver(netWorkStateReceiver);
        }
        super.onPause();
    }


    @Override
    public boolean canExchanagePPT_Video() {
        return isLandChatHidden();
    }

    protected boolean isLandChatHidden(){
        // A GONE or INVISIBLE panel both count as hidden.
        return chat_system_ui_land.getVisibility()!=View.VISIBLE;
    }

    @Override
    public void notifyUISdk2CreateAudioPcm(String peerId) {

    }

    //*************************************相关抽象方法********************************************//


    /**
     * desc：请求布局 必须实现的抽象方法
     */
    public abstract int getLayout();


    /**
     * 选择播放类型
     */
    public abstract boolean isLivingPlayType();

    /**
     * desc: 获取intent中的信息
     */
    public abstract void getIntentInfo();

    /**
     * desc:初始化播放器
     */
    public abstract void initPlayer();

    /**
     * desc: 退出
     */
    protected abstract void quit();

    /**
     * initUI and every layout method call this directly without a null check, so the subclass must
     * return its player view from initUI onward, before initPlayer has run.
     */
    public abstract BasePlayerView getBasePlayerView();
}
