/*
 * Chat input bar for a classroom screen. It inflates the "chat_message_input" layout, finds each
 * child view by resource name through ResourcesUtils, and passes clicks to an IChat callback for
 * broadcast, raise hand, settings, sending text and toggling the small video window. Text can come
 * from the inline EditText or from a MessageDialog that calls back into sendMessage, and both
 * paths end in realSendMessage. The host must call setiChat, and must call initMessageInputDialot
 * before showMessageInputDialog, because showing does nothing while the dialog is null.
 * Orientation and room-type updates decide which controls are visible, and onLayout watches the
 * bottom edge to dismiss the dialog and hide the bar in landscape.
 */
package com.weldero.ui.control;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanberio.util.ScreentUtils;
import com.weldero.callback.IChat;
import com.weldero.utils.ResourcesUtils;
import com.weldero.utils.ToastUtils;

/**
 * 发送消息、广播发言、聊天设置 等UI
 */

public class ChatInputUi extends RelativeLayout implements View.OnClickListener, MessageDialog.SendMessageCallback {
    private EditText ed_chat_content;
    private TextView tv_chat_content_count;
    private ImageView iv_raise_hand;				//举手
    private ImageView iv_broadcast_tips;
    private ImageView iv_broadcast;				//广播
    private ImageView iv_send_chat;				//发送消息
    private ImageView iv_video_small;				//小窗口
    private ImageView iv_settings;				//聊天设置
    private View rl_broad_cast;				//广播发言部分
    private View v_seting_divider;			//聊天设置与发言部分的隔断线
    private View rootView;
    private Context context;
    private IChat iChat;
    /**
     * Flipped by each hideVideo click. Together with zoomOutVideo it picks one of four icons for
     * iv_video_small.
     */
    private boolean videoSmallest;							//小窗
    private boolean zoomOutVideo = false;														//全屏 true：直播  false：课件
    private boolean isOrientationLandscape;            //是否横屏
    /**
     * Set by updateUiByrientation so that the next layout change larger than 100dp is skipped once
     * in onLayout instead of dismissing the dialog.
     */
    private boolean orientationLuseOneTime = false;
    private MessageDialog mInputMsgDialog;
    /**
     * Bottom edge from the previous onLayout pass, compared with the new one to detect jumps
     * larger than 100dp.
     */
    private int  oldBottom;
    private View ll_chat_container;
    public ChatInputUi(Context context) {
        this(context, null);
    }

    public ChatInputUi(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Set only by hideSetting; it makes later updateUiByRoomType calls keep iv_settings hidden in
     * non-live rooms.
     */
    private boolean hideSetting;
    public ChatInputUi(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    public void setiChat(IChat iChat) {
        this.iChat = iChat;
    }

    /**
     * Stores the mode and refreshes the small-window icon with the same four-way choice hideVideo
     * uses, e.g. videoSmallest true and zoomOutVideo false gives btn_video_off_fullscreen.
     */
    public void setZoomOutVideo(boolean zoomOutVideo) {
        this.zoomOutVideo = zoomOutVideo;

        if (videoSmallest) {
            if(!zoomOutVideo){
                iv_video_small.setImageResource(getDrawableId("btn_video_off_fullscreen"));
            }else{
                iv_video_small.setImageResource(getDrawableId("btn_courseware_off"));
            }
        } else {
            if(!zoomOutVideo){
                iv_video_small.setImageResource(getDrawableId("btn_video_default"));
            }else{
                iv_video_small.setImageResource(getDrawableId("btn_courseware_default"));
            }
        }
    }
    /**
     * Looks up a view id from its resource name at runtime, so views are found by string rather
     * than by generated R constants.
     */
    protected int getId(String key) {
        return ResourcesUtils.getId(context, key);
    }
    private void init() {
        // Inflating with this as root attaches the layout and returns this view itself, so
        // rootView is the whole ChatInputUi.
        rootView = LayoutInflater.from(context).inflate(ResourcesUtils.getLayoutId(context,"chat_message_input"),this);
        iv_broadcast = findViewById(getId("iv_broadcast"));
        iv_video_small = findViewById(getId("iv_video_small"));
        iv_raise_hand = findViewById(getId("iv_raise_hand"));
        iv_send_chat = findViewById(getId("iv_send_chat"));
        iv_settings = findViewById(getId("iv_settings"));
        ed_chat_content = findViewById(getId("ed_chat_content"));
        tv_chat_content_count = findViewById(getId("tv_chat_content_count"));
        iv_broadcast_tips = findViewById(getId("iv_broadcast_tips"));
        v_seting_divider = findViewById(getId("v_seting_divider"));
        // The broadcast tip starts hidden; showBroadcastTips reveals it and opening the broadcast
        // hides it again.
        iv_broadcast_tips.setVisibility(GONE);
        rl_broad_cast = findViewById(getId("rl_broad_cast"));
        iv_broadcast.setOnClickListener(this);
        iv_video_small.setOnClickListener(this);
        iv_raise_hand.setOnClickListener(this);
        iv_settings.setOnClickListener(this);
        iv_send_chat.setOnClickListener(this);
        ll_chat_container = findViewById(getId("ll_chat_container"));
        // Tapping the text container opens the dialog input instead of focusing the inline field.
        ll_chat_container.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        // Each id is resolved again by name for the comparison; clicks from any other view fall
        // through with no action.
        if (v.getId() == getId("iv_broadcast") ) {
            openBroadCast();
        } else if(v.getId() == getId("iv_video_small")){
            hideVideo();
        } else if (v.getId() == getId("iv_raise_hand")) {
            sendRaiseHandRequest();
        } else if(v.getId() == getId("iv_settings")){
            openSettings();
        }else if (v.getId() == getId("iv_send_chat")){
            sendChatMessage();
        }else if(v.getId() == getId("ll_chat_container")){
            showMessageInputDialog();
        }
    }
    /**
     * A disabled container no longer delivers clicks to onClick, so the input dialog can't be
     * opened from it.
     */
    public void forbiddenOpenInputhDailog(){
        ll_chat_container.setEnabled(false);
    }
    /**
     * 打开广播
     */
    private void openBroadCast() {
        hideBroadcastTips();
        if (iChat != null) {
            iChat.openBroadCast();
        }
    }
    /**
     * 发送聊天消息
     */
    private void sendChatMessage() {
        String message = ed_chat_content.getText().toString();
        // Empty text shows a toast and sends nothing, but whitespace-only text is not empty and
        // still goes through.
        if (TextUtils.isEmpty(message)) {
            ToastUtils.showLongToast(context, "聊天信息不能为空");
            return;
        }
        realSendMessage(message);
    }
    /**
     * Shared by the inline send button and the dialog callback. The field is cleared only when a
     * callback is set, so the typed text stays while iChat is null.
     */
    private void realSendMessage(String message){
        if (iChat != null) {
            iChat.sendMessage(message);
            ed_chat_content.setText("");
        }
    }
    /**
     * 打开设置
     */
    private void openSettings() {
        if (iChat != null) {
            iChat.openSettings();
        }
    }
    /**
     * 发送举手请求
     */
    private void sendRaiseHandRequest() {
        if (iChat != null) {
            iChat.raiseHand();
        }
        // The raised-hand icon changes even when no callback is registered.
        iv_raise_hand.setImageResource(getDrawableId("icon_raise_hand"));
    }
    /**
     * 隐藏显示小窗口
     */
    private void hideVideo() {
        if (iChat != null) {
            // The flag flips only when a callback exists, so the icon and the host's video state
            // change together.
            videoSmallest = !videoSmallest;
            iChat.hideVideo(videoSmallest);
            if (videoSmallest) {
                if(!zoomOutVideo){
                    iv_video_small.setImageResource(getDrawableId("btn_video_off_fullscreen"));
                }else{
                    iv_video_small.setImageResource(getDrawableId("btn_courseware_off"));
                }
            } else {
                if(!zoomOutVideo){
                    iv_video_small.setImageResource(getDrawableId("btn_video_default"));
                }else{
                    iv_video_small.setImageResource(getDrawableId("btn_courseware_default"));
                }
            }
        }
    }
    /**
     * 根据class和live变化
     * @param isVideoShown    老师视频是否显示
     */
    public void updateByVideoState(boolean isVideoShown) {
        if(!isVideoShown){
            iv_video_small.setImageResource(getDrawableId("btn_video_off_fullscreen"));
        }else{
            iv_video_small.setImageResource(getDrawableId("btn_video_default"));
        }
    }
    /**
     * Drops the context and callback. After this, resource lookups receive a null context,
     * setDialogWidth returns early, and clicks no longer reach IChat.
     */
    public void release() {
        if (context != null) {
            context = null;
        }
        if (iChat != null) {
            iChat = null;
        }
    }

    /**
     * 房间类型切换
     *
     * @param isLiveRoom 现在是否直播房间
     * @param canShow 是否显示小窗口
     */
    public void updateUiByRoomType(boolean isLiveRoom, boolean canShow) {
        // Live room: the broadcast section is shown, settings and its divider are hidden, and the
        // container sits flush left on the input background.
        if (isLiveRoom) {
            iv_video_small.setVisibility(canShow?View.VISIBLE:View.GONE);
            iv_settings.setVisibility(GONE);
            v_seting_divider.setVisibility(GONE);
            rl_broad_cast.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ll_chat_container.getLayoutParams();
            layoutParams.leftMargin = 0;
            ll_chat_container.setBackgroundResource(getDrawableId("chat_content_input_bg"));
            ll_chat_container.setLayoutParams(layoutParams);
        } else {
            rl_broad_cast.setVisibility(GONE);
            if(hideSetting){
                iv_settings.setVisibility(GONE);
            }else{
                iv_settings.setVisibility(VISIBLE);
            }
            v_seting_divider.setVisibility(VISIBLE);
            iv_raise_hand.setVisibility(GONE);
            iv_video_small.setVisibility(canShow?View.VISIBLE:View.GONE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ll_chat_container.getLayoutParams();

            layoutParams.leftMargin = ScreentUtils.dip2px(getContext().getApplicationContext(),8);
            ll_chat_container.setBackgroundResource(0);
            ll_chat_container.setLayoutParams(layoutParams);
        }
        // The inline field and send button accept input only in live rooms.
        iv_send_chat.setEnabled(isLiveRoom);
        ed_chat_content.setEnabled(isLiveRoom);
    }
    /**
     * 旋转屏幕升级UI
     *
     * @param isLandscape   是否横屏
     * @param canShow       是否可以显示小窗口
     * @param isLiveRoom    是否直播房间
     */
    public void updateUiByrientation(boolean isLandscape, boolean canShow, boolean isLiveRoom) {
        // Landscape hides the whole bar and arms the one-time skip used in onLayout.
        orientationLuseOneTime = isLandscape;
        this.isOrientationLandscape = isLandscape;
        rootView.setVisibility(isLandscape?GONE:VISIBLE);
        updateUiByRoomType(isLiveRoom,canShow);
    }
    public void showChatInput(){
        // Because rootView is this view, this toggles the visibility of the whole bar.
        rootView.setVisibility(rootView.getVisibility()==VISIBLE?GONE:VISIBLE);
    }

    public void updateChatContentHint(String text) {
        tv_chat_content_count.setText(text);
    }
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Example at a 300px threshold: oldBottom 1000 and b 1800 gives a jump of 800 with
        // oldBottom-b = -800 <= 0. The bottom moved down, so the dialog is dismissed and, in
        // landscape, the bar is hidden, unless the rotation flag is armed. The reverse move, 1800
        // to 1000, only resets the flag.
        if ( Math.abs(oldBottom - b)> ScreentUtils.dip2px(getContext(),100)) {
            if(!orientationLuseOneTime&&oldBottom-b<=0){
                if(mInputMsgDialog!=null&&mInputMsgDialog.isShowing()){
                    mInputMsgDialog.dismiss();
                }
                //横屏时隐藏输入栏
                if(isOrientationLandscape){
                    rootView.setVisibility(GONE);
                }
            }
            // Cleared after any large change, so only the first one after a landscape update is
            // skipped.
            orientationLuseOneTime =false;
        }
        // Updated on every pass, including small changes, so the next comparison uses the latest
        // edge.
        oldBottom = b;
    }
    /**
     * Width and orientation are reapplied on each show because the orientation may have changed
     * since the dialog was created.
     */
    public void showMessageInputDialog(){
        if(mInputMsgDialog!=null){
            setDialogWidth();
            mInputMsgDialog.setOrientation(isOrientationLandscape);
            mInputMsgDialog.show();
        }
    }
    /**
     * Creates the dialog only once; later calls do nothing. The dialog closes on back press or on
     * a touch outside it.
     */
    public void initMessageInputDialot(){
        if(mInputMsgDialog==null){
            mInputMsgDialog = new MessageDialog(context);
            mInputMsgDialog.setCallback(this);
            setDialogWidth();
            mInputMsgDialog.setCancelable(true);
            mInputMsgDialog.setCanceledOnTouchOutside(true);
        }
    }
    private void setDialogWidth(){
        if(context==null){
            return;
        }
        // The width comes from ScreentUtils.getScreenWidth with the landscape flag inverted. The
        // dialog window spans that width at the bottom of the screen, which relies on
        // mInputMsgDialog already existing.
        int screenW = ScreentUtils.getScreenWidth(context,!isOrientationLandscape);
        WindowManager.LayoutParams lay = mInputMsgDialog.getWindow().getAttributes();
        lay.width = screenW;
        lay.gravity = Gravity.BOTTOM; //垂直方向 靠底部
        mInputMsgDialog.getWindow().setAttributes(lay);
    }

    /**
     * MessageDialog callback; it goes straight to realSendMessage without the empty-text check in
     * sendChatMessage.
     */
    @Override
    public void sendMessage(String content) {
        realSendMessage(content);
    }
    /**
     * 显示广播Tip
     */
    public void showBroadcastTips(){
        iv_broadcast_tips.setVisibility(VISIBLE);
    }
    public void hideBroadcastTips(){
        iv_broadcast_tips.setVisibility(GONE);
    }
    public void sendRaiseHandSuccess(){
        // The raise-hand animation is skipped in landscape.
        if(isOrientationLandscape){
            return;
        }
        //  使用图片帧动画
        iv_raise_hand.setImageResource(getDrawableId("ani_client_send_voice"));
        // The cast needs ani_client_send_voice to resolve to an animation-list drawable.
        // setOneShot(false) loops the frames until another image replaces it, as
        // closeClientSendVoice does.
        AnimationDrawable animationDrawable = (AnimationDrawable) iv_raise_hand.getDrawable();
        animationDrawable.setOneShot(false);
        animationDrawable.start();
    }
    private int getDrawableId(String key) {
        return ResourcesUtils.getDrawableId(context,key);
    }

    public void closeClientSendVoice() {
        iv_raise_hand.setImageResource(getDrawableId("btn_raise_hand"));
    }
	/**
	 * A persistent flag, so later room-type updates do not show settings again.
	 */
	public void hideSetting(){
		hideSetting = true;
        iv_settings.setVisibility(GONE);
    }
}
