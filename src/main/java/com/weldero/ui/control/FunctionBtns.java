/*
 * Builds a strip of playback control buttons from the "function_btns" layout, with one row for
 * portrait and one for landscape, and sends every tap through a single onClick. Each action goes
 * to an IFunctionCallback, and most actions do nothing until setCallback has been called. Three
 * flags record the current state: onlyAudio, zoomOutVideo and videoSmallest. A flag is flipped
 * after its callback call, and the flags pick which icon each button shows. The host calls
 * updateUiByrientation to choose a row and the buttons that suit the room type. hideLandSetting
 * switches on isOfflinePlay, and after that updateUiByRoomType no longer changes the settings
 * button.
 */
package com.weldero.ui.control;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanberio.util.CommonUtils;
import com.weldero.callback.IFunctionCallback;
import com.weldero.utils.ResourcesUtils;
import com.weldero.utils.ToastUtils;

public class FunctionBtns extends RelativeLayout implements View.OnClickListener{

    private Context context;

    /**
     * Only one of these two rows is meant to be visible at a time; updateUiByrientation keeps them
     * opposite.
     */
    private View ll_btns_portrait,ll_btns_land;

    private ImageView iv_audio_only, iv_ppt_video_change, iv_landscape_screen, iv_chat_land,
            iv_raise_hand_land, iv_audio_only_land, iv_hide_video_land, iv_ppt_video_change_land,
            iv_settings_land;

    private IFunctionCallback callback;

    /**
     * True means the next audio-only tap turns video off. The value is passed to closeVideo and
     * then flipped.
     */
    private boolean onlyAudio = true;
    /**
     * Passed to exchangePPT_Video before it is flipped; false means the two views are swapped away
     * from the default.
     */
    private boolean zoomOutVideo = true;
    /**
     * Toggled by the hide-video button. Together with zoomOutVideo it chooses one of four
     * iv_hide_video_land icons.
     */
    private boolean videoSmallest;
    /**
     * Set only by hideLandSetting and never cleared, so settings-button visibility stays locked
     * once offline play is marked.
     */
    private boolean isOfflinePlay = false;

    /**
     * Updates the flag only; the hide-video icon keeps its image until the next swap or hide tap.
     */
    public void setVideoSmallest(boolean videoSmallest) {
        this.videoSmallest = videoSmallest;
    }

    public void setCallback(IFunctionCallback callback) {
        this.callback = callback;
    }

    public FunctionBtns(Context context) {
        this(context, null);
    }

    public FunctionBtns(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FunctionBtns(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    /**
     * Looks up a view id from its resource name at runtime, so onClick resolves these names again
     * on every tap.
     */
    protected int getId(String name) {
        return ResourcesUtils.getId(this.context, name);
    }

    private void init() {
        LayoutInflater.from(this.context).inflate(ResourcesUtils.getLayoutId(this.context, "function_btns"), this);
        ll_btns_portrait = findViewById(getId("ll_btns_portrait"));
        ll_btns_land = findViewById(getId("ll_btns_land"));
        iv_audio_only = findViewById(getId("iv_audio_only"));
        iv_ppt_video_change = findViewById(getId("iv_ppt_video_change"));
        iv_landscape_screen = findViewById(getId("iv_landscape_screen"));
        iv_chat_land = findViewById(getId("iv_chat_land"));
        iv_raise_hand_land = findViewById(getId("iv_raise_hand_land"));
        iv_audio_only_land = findViewById(getId("iv_audio_only_land"));
        iv_hide_video_land = findViewById(getId("iv_hide_video_land"));
        iv_ppt_video_change_land = findViewById(getId("iv_ppt_video_change_land"));
        iv_settings_land = findViewById(getId("iv_settings_land"));
        iv_audio_only.setOnClickListener(this);
        iv_ppt_video_change.setOnClickListener(this);
        iv_landscape_screen.setOnClickListener(this);
        iv_chat_land.setOnClickListener(this);
        iv_raise_hand_land.setOnClickListener(this);
        iv_audio_only_land.setOnClickListener(this);
        iv_hide_video_land.setOnClickListener(this);
        iv_ppt_video_change_land.setOnClickListener(this);
        iv_settings_land.setOnClickListener(this);
        // The landscape row starts hidden, so the portrait row shows until updateUiByrientation is
        // called.
        ll_btns_land.setVisibility(GONE);
    }

    private int getDrawableId(String name) {
        return ResourcesUtils.getDrawableId(this.context, name);
    }

    @Override
    public void onClick(View v) { //处理一些点击类，重置按钮状态之类的事件
        int id = v.getId();
        // Portrait and landscape copies of a button share one branch, so both rows give the same
        // action.
        if (id == getId("iv_audio_only") || id == getId("iv_audio_only_land")) { //仅音频
            closeVideo();
        } else if (id == getId("iv_ppt_video_change") || id == getId("iv_ppt_video_change_land")) { //切换视频
            // With no callback this check is skipped: the icon still changes below, but
            // exchangePPT_Video does nothing.
            if (callback != null && !callback.canExchanagePPT_Video()) {
                ToastUtils.showShortToast(getContext(), "暂时不支持横屏下有聊天切换功能！");
                return;
            }
            // The icon is chosen from zoomOutVideo before exchangePPT_Video flips it, so it
            // matches the state after the swap. Example: videoSmallest true and zoomOutVideo false
            // gives btn_video_off_fullscreen; zoomOutVideo then becomes true, which is the same
            // pair the hide-video branch maps to that icon.
            if (videoSmallest) {
                if (!zoomOutVideo) {
                    iv_hide_video_land.setImageResource(getDrawableId("btn_video_off_fullscreen"));
                } else {
                    iv_hide_video_land.setImageResource(getDrawableId("btn_courseware_off"));
                }
            } else {
                if (!zoomOutVideo) {
                    iv_hide_video_land.setImageResource(getDrawableId("btn_video_default"));
                } else {
                    iv_hide_video_land.setImageResource(getDrawableId("btn_courseware_default"));
                }
            }
            exchangePPT_Video();
        } else if (id == getId("iv_landscape_screen")) { //恢复屏幕为竖屏
            resetScreenOrientation();
        } else if (id == getId("iv_chat_land")) {//聊天
            if (callback != null) {
                callback.showChat();
            }
        } else if (id == getId("iv_raise_hand_land")) {//举手
            // This icon stays until sendRaiseHandSuccess or closeClientSendVoice replaces it.
            iv_raise_hand_land.setImageResource(getDrawableId("icon_raise_hand"));
            if (callback != null) {
                callback.raiseHand();
            }
        } else if (id == getId("iv_hide_video_land")) {//隐藏/显示视频
            if (callback != null) {
                // The flag is flipped before the callback, so hideVideo receives the new state,
                // and the icon is read from that new value.
                videoSmallest = !videoSmallest;
                callback.hideVideo(videoSmallest);
                if (videoSmallest) {
                    if (zoomOutVideo) {
                        iv_hide_video_land.setImageResource(getDrawableId("btn_video_off_fullscreen"));
                    } else {
                        iv_hide_video_land.setImageResource(getDrawableId("btn_courseware_off"));
                    }
                } else {
                    if (zoomOutVideo) {//当前正在缩小视频显示
                        iv_hide_video_land.setImageResource(getDrawableId("btn_video_default"));
                    } else {//当前正在缩小PPT显示视频
                        iv_hide_video_land.setImageResource(getDrawableId("btn_courseware_default"));
                    }
                }
            }
        } else if (id == getId("iv_settings_land")) {//设置
            if (callback != null) {
                callback.showSetings();
            }
        }
    }


    /**
     * The callback receives the current flag, and the flag is flipped afterwards. Starting from
     * true, the first tap calls closeVideo(true) and shows btn_video_recover on both copies; the
     * next tap calls closeVideo(false) and restores btn_audio_only.
     */
    private void closeVideo() {
        if (callback != null) {
            callback.closeVideo(onlyAudio);
            if (onlyAudio) {//将要关闭视频，显示视频按钮
                iv_audio_only.setImageResource(getDrawableId("btn_video_recover"));
                iv_audio_only_land.setImageResource(getDrawableId("btn_video_recover"));
            } else {//将要显示视频，显示音频按钮
                iv_audio_only.setImageResource(getDrawableId("btn_audio_only"));
                iv_audio_only_land.setImageResource(getDrawableId("btn_audio_only"));
            }
            onlyAudio = !onlyAudio;
        }
    }

    /**
     * The callback receives the state before the toggle; without a callback neither the call nor
     * the flip happens.
     */
    private void exchangePPT_Video() {
        if (callback != null) {
            callback.exchangePPT_Video(zoomOutVideo);
            zoomOutVideo = !zoomOutVideo;
        }
    }

    /**
     * If the views are swapped (zoomOutVideo false), they are swapped back first so the default
     * arrangement is restored before the orientation changes.
     */
    public void resetScreenOrientation() {
        if (callback != null) {
            if (!zoomOutVideo) {//缩小的是PPT，将猜换回来
                exchangePPT_Video();
            }
            callback.resetScreenOrientation();
        }
    }

    /**
     * 设置按钮状态
     */
    public void setOnlyAudio(boolean onlyAudio) {
        // Sets the flag only; the audio-only icons are not redrawn here.
        this.onlyAudio = onlyAudio;//纯音频状态
    }

    public void setZoomOutVideo(boolean zoomOutVideo) {
        this.zoomOutVideo = zoomOutVideo;
    }

    /**
     * The PPT/video swap button shows only in a video room. In a live room, audio-only follows the
     * same rule; for example, a live room without video hides both buttons. Outside a live room,
     * audio-only is always hidden and settings is shown unless offline play was marked.
     */
    public void updateUiByRoomType(boolean isLiveRoom, boolean isVideoRoom) {
        iv_ppt_video_change.setVisibility(isVideoRoom ? VISIBLE : GONE);
        if (isLiveRoom) {
            iv_audio_only.setVisibility(isVideoRoom ? VISIBLE : GONE);
            if (!isOfflinePlay){
                iv_settings_land.setVisibility(GONE);
            }
        } else {
            iv_audio_only.setVisibility(GONE);
            if (!isOfflinePlay){
                iv_settings_land.setVisibility(VISIBLE);
            }
            // The cast requires this button's parent to be a LinearLayout. The 9dp left margin is
            // added only in a video room.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iv_ppt_video_change.getLayoutParams();
            if (isVideoRoom) {
                layoutParams.leftMargin = CommonUtils.dp2px(getContext(), 9.0F);
            }
            iv_ppt_video_change.setLayoutParams(layoutParams);
        }
    }

    public void updateUiByrientation(boolean isLand, boolean isVideoRoom, boolean isLiveRoom) {
        // Room-type visibility is applied first, so the row toggles below build on it.
        updateUiByRoomType(isLiveRoom, isVideoRoom);
        ll_btns_portrait.setVisibility(isLand ? GONE : VISIBLE);
        ll_btns_land.setVisibility(isLand ? VISIBLE : GONE);
        // Offline play in a room without video hides the landscape row even when in landscape.
        if (isOfflinePlay && !isVideoRoom) {
            ll_btns_land.setVisibility(GONE);
        }
        if (isLand) {
            // In a live room, chat and raise-hand are left as they are; only the other three
            // buttons follow the video-room flag.
            if (isLiveRoom) {
                iv_audio_only_land.setVisibility(isVideoRoom ? VISIBLE : GONE);
                iv_hide_video_land.setVisibility(isVideoRoom ? VISIBLE : GONE);
                iv_ppt_video_change_land.setVisibility(isVideoRoom ? VISIBLE : GONE);
            } else {
                iv_audio_only_land.setVisibility(GONE);
                iv_chat_land.setVisibility(GONE);
                iv_raise_hand_land.setVisibility(GONE);
                iv_hide_video_land.setVisibility(isVideoRoom ? VISIBLE : GONE);
                iv_ppt_video_change_land.setVisibility(isVideoRoom ? VISIBLE : GONE);
            }
        }
    }

    public void sendRaiseHandSuccess(){
        iv_raise_hand_land.setImageResource(getDrawableId("ani_client_send_voice"));
        // The cast requires "ani_client_send_voice" to be an animation drawable. Turning off
        // one-shot makes it loop until closeClientSendVoice replaces the image.
        AnimationDrawable animationDrawable = (AnimationDrawable) iv_raise_hand_land.getDrawable();
        animationDrawable.setOneShot(false);
        animationDrawable.start();
    }

    public void closeClientSendVoice(){
        iv_raise_hand_land.setImageResource(getDrawableId("btn_raise_hand_fullscreen"));
    }

    public void hideLandSetting(){
        // Setting this flag stops later updateUiByRoomType calls from showing settings again.
        isOfflinePlay = true;
        iv_settings_land.setVisibility(GONE);
    }
}
