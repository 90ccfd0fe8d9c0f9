/*
 * Runs a live-class screen. Intent extras are read first, then a LivePlayer is built on the player
 * view and joins by invite code, auth info or room URL, and its callbacks are routed to the chat,
 * broadcast, vote and mic widgets that this class shares with BasePlayActivity. Lifecycle methods
 * drive the player: onStart starts it, onResume recovers it after the first run, and onPause
 * pauses it. Vote handling keeps shared state across voteStart, vote, voteEnd, voteInfo, voteClose
 * and onClick. That state is answerType, isAnswerd, isStopAnswer, mYourChooseOptions and
 * mLastObject, and it decides which answer or result dialog opens.
 */
package com.weldero.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.lanberio.bean.ChatBean;
import com.lanberio.callback.LiveMessageCallback;
import com.lanberio.callback.MicRequestCallback;
import com.lanberio.callback.OpenglSupport;
import com.lanberio.callback.RaiseHandCallback;
import com.lanberio.callback.VideoPositionChange;
import com.lanberio.player.LivePlayer;
import com.lanberio.player.base.BasePlayerView;
import com.lanberio.util.CommonUtils;
import com.lanberio.util.ScreentUtils;
import com.lanberio.widget.LivePlayerView;
import com.weldero.callback.IBroadCastCallback;
import com.weldero.callback.IBroadCastDetail;
import com.weldero.ui.UIExecuter;
import com.weldero.ui.activity.base.BasePlayActivity;
import com.weldero.ui.control.SettingUI;
import com.weldero.ui.control.question_answer.ChooseAnswerDialog;
import com.weldero.ui.control.question_answer.ChooseAnswerResultDialog;
import com.weldero.ui.control.question_answer.JudgetAnswerDialog;
import com.weldero.ui.control.question_answer.JudgetAnswerResultDialog;
import com.weldero.utils.ResourcesUtils;
import com.weldero.utils.Screens;
import com.weldero.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class LivePlayActivity extends BasePlayActivity implements LiveMessageCallback , VideoPositionChange,MicRequestCallback, IBroadCastDetail, IBroadCastCallback {
    /**
     * Join data read by getIntentInfo; a non-empty invite code takes precedence over authInfo and
     * the room URL in initPlayer.
     */
    private String mInvitedCode;
    private String mNickname;
    private LivePlayer player;

    private SettingUI settingUI;
    private LivePlayerView mPlayerView;

    /**
     * Used to join only when mInvitedCode is empty; it is the second choice before enterRoomUrl.
     */
    private String authInfo;
    private ImageButton mAnswerButton;
    private JudgetAnswerDialog mJudgetAnswerDialog;
    private JudgetAnswerResultDialog mJudgetAnswerResultDialog;
    private ChooseAnswerDialog mMChooseAnswerDialog;
    private ChooseAnswerResultDialog mMChooseResultDialog;
    /**
     * 0 means no vote is open. voteStart sets it to the vote type, vote() turns 30 into 301 once
     * an answer is sent, and voteClose resets it to 0.
     */
    private int answerType = 0;
    /**
     * Latest voteInfo payload, kept even when results are not shown, so onClick can redraw the
     * choice result after the vote has stopped.
     */
    private JSONObject mLastObject;
    /**
     * Set by voteEnd and cleared by voteStart; onClick reads it to open the result dialog in
     * stopped mode.
     */
    private boolean isStopAnswer = false;
    /**
     * True after vote() or voteEnd, and voteInfo shows results only while it is true; voteClose
     * clears it.
     */
    private boolean isAnswerd = false;
    /**
     * -1 means no option was chosen in the current vote; voteStart resets it and vote() records
     * the choice.
     */
    private int mYourChooseOptions = -1;
    /**
     * The value is in dp; each dialog opener converts it with dip2px before setting the window
     * width.
     */
    private static final int DIALOG_DEFAULT = 355;//抢答对话框宽度

    @Override
    public int getLayout() {
        return ResourcesUtils.getLayoutId(this, "activity_live_play");
    }

    @Override
    public void initUI() {

        // Looked up before super.initUI(), so getBasePlayerView() already returns this view and
        // not null while the base class initializes.
        mPlayerView = findViewById(getId("pptLayout"));
        super.initUI();
        mPlayerView.setBeforePpt(null,getDrawableId("default_ppt"));
        settingUI = findViewById(getId("ui_settings"));
        broadcastDetails = findViewById(getId("broadcast_details"));
        broadcastDetails.setVisibility(View.GONE);
        //根据屏幕宽度计算播放器高宽
        if (Screens.getOrientation(getApplicationContext())) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            int screenWidth = CommonUtils.getScreenWidth(this);
            lp.width = screenWidth;
            // Keeps a 4:3 box: a 1080 px wide screen gives a height of 1080 * 3 / 4 = 810 px. The
            // teacher texture view then gets the same PPT size.
            lp.height = lp.width * 3 / 4;
            mPlayerView.setLayoutParams(lp);

            teacherTextureView.setPPTWidth(screenWidth);
            teacherTextureView.setPPTHeight(lp.height);
        }
        mAnswerButton = findViewById(getId("ib_live_answer"));
        // The activity is the listener; onClick reopens the vote dialog that matches the current
        // answerType.
        mAnswerButton.setOnClickListener(this);
        mAnswerButton.setVisibility(View.GONE);
        // Registers this activity for the detail panel's callbacks and for the short broadcast's
        // callbacks (closeBroadCastDetail, showBroadCast, hideBroadCast and others).
        broadcastDetails.setCastDetailCallback(this);
        mBroadCast.setiBroadCastCallback(this);
        tv_only_video_tips = findViewById(getId("tv_only_video_tips"));




    }

    @Override
    public void initPlayer() {


        // Built with the application context and bound to the player view. initPlayer reads fields
        // that getIntentInfo sets, so the intent must be parsed first.
        player = new LivePlayer(getApplicationContext(),mPlayerView);
        player.setPushVideoType(false);
        player.setVideoCallback(this);
        player.setVideoPositionChange(this);


        // Join precedence. With a code, setPlayInfo gets this activity as an extra argument and no
        // LiveMessageCallback is set. With authInfo or the room URL, the activity is registered as
        // the LiveMessageCallback.
        if (!TextUtils.isEmpty(mInvitedCode)) {
            player.setPlayInfo(mInvitedCode, mNickname, true, this);

        }else if (!TextUtils.isEmpty(authInfo)){
            player.setPlayInfo(authInfo,mNickname);
            player.setLiveMessageCallback(this);

        }else {
            player.setPlayInfo(enterRoomUrl, mNickname, true);
            player.setLiveMessageCallback(this);
        }
        // Configures the rendering targets and the OpenGL fallback before the callbacks below are
        // attached.
        useOpenglRenderVideo();

        player.setMicRequestCallback(this);
        player.setNewAddedBaseCallback(this);
        // The watermark is drawn with green text at size 36 and alpha 100 out of 255.
        Paint paint = mPlayerView.getWatermarkPaint();
        paint.setTextSize(36);
        paint.setAlpha(100);
        paint.setColor(Color.GREEN);
        player.setRaiseHandCallback(new RaiseHandCallback() {
            @Override
            public void handSuccess() {
                toast("举手成功");

            }

            @Override
            public void handFail() {
                toast("举手失败");
            }

            @Override
            public void downHand() {

                // When the teacher revokes the raised hand, voice sending is closed on both the
                // chat input and the function buttons.
                chatInputUi.closeClientSendVoice();
                functionBtns.closeClientSendVoice();
                toast("客户端被取消举手发言");

            }

            @Override
            public void banHand() {
                toast("老师禁止了举手");
            }

            @Override
            public void requestCamera() {

            }
        });

    }

    @Override
    public void getIntentInfo() {
        // Missing extras leave the strings null and the video flag false. The room URL is read
        // under the key "cose_url" exactly as written.
        Intent intent = getIntent();
        if (intent != null) {
            mInvitedCode = intent.getStringExtra("code");
            mNickname = intent.getStringExtra("nickname");
            isVideoTypeRoom = intent.getBooleanExtra("video", false);
            enterRoomUrl = intent.getStringExtra("cose_url");
            authInfo = intent.getStringExtra("authInfo");
        }
    }

    @Override
    public BasePlayerView getBasePlayerView() {
        return mPlayerView;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (player != null) {
            player.start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume only clears the flag. Every later resume calls recovery to undo the
        // pause done in onPause.
        if (!isFirstRunning) {
            if (player != null) {
                player.recovery();
            }

        }
        if (isFirstRunning) {
            isFirstRunning = false;
        }

    }

    @Override
    protected void onPause() {
        // Clears the keep-screen-on flag before the player is paused.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (player != null) {
            player.pause();
        }
        super.onPause();
    }

    @Override
    public void quit() {
        // Shows the loading view and asks the player to stop; this method does not finish the
        // activity itself.
        load.setVisibility(View.VISIBLE);
        if (player != null) {

            player.stopApi();

        }
    }

    private void useOpenglRenderVideo() {
        useOpenGl = true;
        player.setUseOpengl(useOpenGl);
        // GLSurfaceView is turned off, so OpenGL output goes to teacherTextureView.
        player.setUseGLSurfaceView(false);
        player.setTeacherTextureView(teacherTextureView);
        // Without OpenGL ES 2.0 the frames come as bitmaps, shown in this view.
        player.setVideoView(findViewById(getId("iv_video_teacher")), null);

        player.setOpenglSupport(new OpenglSupport() {
            /**
             * 回调方法
             */
            @Override
            public void unSupportUseOpenGL(final String message) {

                // The fallback runs through UIExecuter. It shows the player's message and switches
                // OpenGL off, so frames go to the bitmap view set above.
                UIExecuter.getInstance().postRunable(new Runnable() {
                    @Override
                    public void run() {

                        ToastUtils.showLongToast(LivePlayActivity.this, message);
                        useOpenGl = false;
                        player.setUseOpengl(useOpenGl);
                    }
                });
            }
        });


    }


    @Override
    public void loading() {
        load.setVisibility(View.VISIBLE);
    }

    @Override
    public void handleContent(ChatBean bean) {
        // Each chat item is added to both the portrait and the landscape chat lists, so either
        // orientation stays current.
        chatSystemUI.addChat(bean);
        chat_system_ui_land.addChat(bean);
    }

    @Override
    public void handleContent(ArrayList<ChatBean> beans) {

        chatSystemUI.addChat(beans, true);
        chat_system_ui_land.addChat(beans, true);
    }

    @Override
    public void handleAnnounceMessage(final String message) {
        // Empty or null announcements are ignored, so the details panel keeps its last text.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        UIExecuter.getInstance().postRunable(new Runnable() {
            @Override
            public void run() {
                if (broadcastDetails != null) {
                    // The full text goes to the details panel, and a short form is shown in a way
                    // that depends on the panel's orientation.
                    broadcastDetails.setBroadCastInfo(message);
                    //展示简短公告
                    if (broadcastDetails.isOrientationPortrait()) {
                        //简短公告有自己的展现逻辑
                        showPortraitShortBroadcast(message);
                    } else {
                        showLandShortBroadcast(message);
                    }


                }
                if (chatInputUi != null) {
                    chatInputUi.showBroadcastTips();
                }
        }
        });
    }

    private void showPortraitShortBroadcast(String message) {
        if (broadcastDetails.isShowBroadCast() && mBroadCast != null) {
            // Queued only when the panel's show switch is on and the broadcast view exists.
            mBroadCast.addBroadCast(message);

        }
    }

    private void showLandShortBroadcast(String message) {
        if (broadcastDetails.isShowBroadCast()) {
            // Landscape does not use the message; it re-shows whatever the broadcast view already
            // holds.
            mBroadCast.showLandBroadCast();
        }
    }

    @Override
    public void connected() {
        toast("连接成功");
        load.setVisibility(View.GONE);

    }


    @Override
    public void connectFail(String message) {
        load.setVisibility(View.GONE);
        toast(message);
    }

    @Override
    public void kickoff() {

        // A dialog that cannot be cancelled: re-entering restarts the player and dismisses the
        // dialog, while the exit option goes through quit().
        final View dialogview = LayoutInflater.from(this).inflate(ResourcesUtils.getLayoutId(this, "kickoff_count_layout"), null);


        final Dialog dialog = new Dialog(this);
        dialogview.findViewById(getId("tv_enter_roomagain")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed only when a player exists; otherwise it stays open.
                if (player != null) {
                    player.start();
                    dialog.dismiss();
                }
            }
        });
        dialogview.findViewById(getId("ll_exit_room")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                quit();
            }
        });
        dialog.setContentView(dialogview);
        dialog.getWindow().setAttributes(dialog.getWindow().getAttributes());
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }




    @Override
    public void networkNotConnected() {
        toast("网络未连接");
    }

    public void vote(final int option) {
        // Records the choice for the result dialogs. Moving 30 to 301 makes voteInfo and onClick
        // pick the judgment result dialog and not the answer dialog.
        mYourChooseOptions = option;
        if (player != null) {
            player.vote(option);
        }
        if (answerType == 30) {
            answerType = 301;
        }
        isAnswerd = true;
    }

    private void openJudgetAnswerDialog() {
        if (mJudgetAnswerDialog == null) {
            mJudgetAnswerDialog = new JudgetAnswerDialog(this);
        }
        // The width is applied on every open, and the dialog instance is reused after it is first
        // created.
        WindowManager.LayoutParams lp = mJudgetAnswerDialog.getWindow().getAttributes();
        lp.width = ScreentUtils.dip2px(getApplicationContext(), DIALOG_DEFAULT);
        mJudgetAnswerDialog.getWindow().setAttributes(lp);
        mJudgetAnswerDialog.setCancelable(true);
        mJudgetAnswerDialog.setCanceledOnTouchOutside(true);
        // Closing any vote dialog resets the answer button image that voteStart and onClick had
        // switched.
        mJudgetAnswerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mAnswerButton.setImageResource(getDrawableId("question_answer_btn_show"));
            }
        });
        mJudgetAnswerDialog.show();
    }

    private void openJudgetAnswerResultDialog() {
        if (mJudgetAnswerResultDialog == null) {
            mJudgetAnswerResultDialog = new JudgetAnswerResultDialog(this);
        }

        WindowManager.LayoutParams lp = mJudgetAnswerResultDialog.getWindow().getAttributes();
        lp.width = ScreentUtils.dip2px(getApplicationContext(), DIALOG_DEFAULT);
        mJudgetAnswerResultDialog.getWindow().setAttributes(lp);
        mJudgetAnswerResultDialog.setCancelable(true);
        mJudgetAnswerResultDialog.setCanceledOnTouchOutside(true);
        mJudgetAnswerResultDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mAnswerButton.setImageResource(getDrawableId("question_answer_btn_show"));
            }
        });
        mJudgetAnswerResultDialog.show();
    }

    private void openChooseAnswerDialog(int type) {
        if (mMChooseAnswerDialog == null) {
            mMChooseAnswerDialog = new ChooseAnswerDialog(this);
        }
        WindowManager.LayoutParams lp = mMChooseAnswerDialog.getWindow().getAttributes();
        lp.width = ScreentUtils.dip2px(getApplicationContext(), DIALOG_DEFAULT);
        mMChooseAnswerDialog.getWindow().setAttributes(lp);
        mMChooseAnswerDialog.setCancelable(true);
        mMChooseAnswerDialog.setCanceledOnTouchOutside(true);
        // Shown before the dismiss listener is set, then drawn for this vote type.
        mMChooseAnswerDialog.show();
        mMChooseAnswerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mAnswerButton.setImageResource(getDrawableId("question_answer_btn_show"));
            }
        });
        mMChooseAnswerDialog.drawAnswerDialog(type);
    }

    private void openChooseAnswerResultDialog(boolean isStopAnswer) {
        if (mMChooseResultDialog == null) {
            mMChooseResultDialog = new ChooseAnswerResultDialog(this);
        }
        WindowManager.LayoutParams lp = mMChooseResultDialog.getWindow().getAttributes();
        lp.width = ScreentUtils.dip2px(getApplicationContext(), DIALOG_DEFAULT);
        mMChooseResultDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mAnswerButton.setImageResource(getDrawableId("question_answer_btn_show"));
            }
        });
        mMChooseResultDialog.getWindow().setAttributes(lp);
        mMChooseResultDialog.setCancelable(true);
        mMChooseResultDialog.setCanceledOnTouchOutside(true);
        mMChooseResultDialog.show();
        // Uses the parameter and not the isStopAnswer field: stopped mode is passed true only from
        // onClick.
        mMChooseResultDialog.stopAnswer(isStopAnswer);
    }

    @Override
    public void voteStart(int type) {
        mAnswerButton.setImageResource(getDrawableId("question_answer_btn"));
        // Type 30 opens the judgment dialog, and any other type opens the choice dialog drawn for
        // that type.
        answerType = type;
        if (type == 30) {
            openJudgetAnswerDialog();
        } else {
            openChooseAnswerDialog(type);
        }
        // A new vote clears the stopped state and the answer from the previous vote and shows the
        // answer button.
        isStopAnswer = false;
        mYourChooseOptions = -1;
        mAnswerButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void voteEnd() {
        // Dismisses whichever answer dialog is open. Setting isAnswerd makes later voteInfo show
        // results even if the user never voted.
        if (mJudgetAnswerDialog != null && mJudgetAnswerDialog.isShowing()) {
            mJudgetAnswerDialog.dismiss();
        }

        if (mMChooseAnswerDialog != null&&mMChooseAnswerDialog.isShowing()) {
            mMChooseAnswerDialog.dismiss();
        }
        isAnswerd = true;
        isStopAnswer = true;
    }

    @Override
    public void voteClose() {
        // Resets the vote state, closes any result dialog and hides the answer button until the
        // next voteStart.
        answerType = 0;


        if (mJudgetAnswerResultDialog != null && mJudgetAnswerResultDialog.isShowing()) {
            mJudgetAnswerResultDialog.dismiss();
        }
        if (mMChooseResultDialog != null && mMChooseResultDialog.isShowing()) {
            mMChooseResultDialog.dismiss();
        }
        isAnswerd = false;
        mAnswerButton.setVisibility(View.GONE);
    }

    @Override
    public void voteInfo(JSONObject msg) {
        // Example: for a type 30 vote where the user chose option 1, answerType is 301, so the
        // judgment result dialog gets msg and 1. For other types, the choice result dialog gets
        // msg, the type and the option, which is -1 when none was chosen.
        mLastObject = msg;
        if (isAnswerd) {
            if (answerType == 301) {
                if (mJudgetAnswerResultDialog == null||!mJudgetAnswerResultDialog.isShowing()) {
                    openJudgetAnswerResultDialog();
                }
                // openJudgetAnswerResultDialog creates the dialog when it is null, so it exists by
                // this point.
                mJudgetAnswerResultDialog.getResultMessge(msg, mYourChooseOptions);
            } else {
                if (mMChooseResultDialog == null|| !mMChooseResultDialog.isShowing()) {
                    openChooseAnswerResultDialog(false);
                }
                // Likewise, openChooseAnswerResultDialog creates the dialog if needed, so this
                // call has a target.
                mMChooseResultDialog.getAnswerResult(msg, answerType, mYourChooseOptions);
            }
        }
    }

    @Override
    public void statusCode(int code, String message) {

        // The two codes are checked separately, and a non-empty message is shown as a toast for
        // any code.
        if(code == 300010){
            chatInputUi.closeClientSendVoice();
        }
        if (!"".equals(message)) {
            toast(message);
        }
        if(code==300011){
            // For this code the loading view is hidden, the player is released and the activity
            // finishes, but only when a player exists.
            if(player!=null){
                load.setVisibility(View.GONE);
                player.release();
                if(!isFinishing()){
                    finish();
                }

            }
        }

    }

    @Override
    public void onlineUserCount(int userSize) {
        chatSystemUI.setRoomStudentCounts(userSize);
        chat_system_ui_land.setRoomStudentCounts(userSize);
    }



    @Override
    public void videoPositionChange(int position) {

        // When Screens.getOrientation is false and the landscape chat is showing, swapping is
        // refused with a toast and nothing moves.
        if (!Screens.getOrientation(getApplicationContext())&&!isLandChatHidden()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    ToastUtils.showShortToast(getApplicationContext(),"暂时不支持横屏下有聊天切换功能！");
                }
            });
            return ;
        }

        // Position 1 zooms out the video and swaps PPT and video; any other value restores the
        // layout. Both paths run on the UI thread.
        if (position == 1) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    functionBtns.setZoomOutVideo(true);
                    changePPT_VideoPosition(true);

                }
            });

        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    functionBtns.setZoomOutVideo(false);
                    changePPT_VideoPosition(false);
                }
            });
        }
    }



    @Override
    public void sendMessage(String msg) {
        player.sendMessage(msg);
    }


    @Override
    public void pptMessage(int page, int count) {

    }

    @Override
    public void handleClearChat() {

    }

    @Override
    public void teacherOnline() {

    }

    @Override
    public void openSettings() {
        toast("敬请期待");
    }

    @Override
    public void raiseHand() {
        // The toast appears before the request is sent; the outcome arrives later through
        // RaiseHandCallback.
        toast("你已提交语音申请");

        player.raiseHand();
    }
    @Override
    public void closeVideo( boolean isToClose) {
        if(player!=null){
            // Video receiving is the inverse of the flag, and the audio-only tip is shown while
            // video is closed.
            player.openVideoRec(!isToClose);

            ll_only_audio_tips_on_video_show.setVisibility(isToClose?View.VISIBLE:View.GONE);
        }
    }

    @Override
    public void showvideo(int role) {
        super.showvideo(role);
        ll_only_audio_tips_on_video_show.setVisibility(View.GONE);
    }

    @Override
    public void hidenVideo(int role) {
        super.hidenVideo(role);
        ll_only_audio_tips_on_video_show.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // Switches on the vote state. Type 30 reopens the judgment dialog, and 301 reopens an
        // existing, hidden result dialog. For other non-zero types: before answering, the choice
        // dialog opens; once stopped, the result dialog opens in stopped mode and is redrawn from
        // mLastObject; otherwise it opens without stopped mode.
        if (v.getId() == getId("ib_live_answer")) {
            mAnswerButton.setImageResource(getDrawableId("question_answer_btn"));
            if (answerType == 30) {
                openJudgetAnswerDialog();
            } else if (answerType == 301) {
                if (mJudgetAnswerResultDialog!= null&&!mJudgetAnswerResultDialog.isShowing()) {
                    openJudgetAnswerResultDialog();
                }
            } else if (answerType != 0) {
                if (!isAnswerd) {
                    openChooseAnswerDialog(answerType);
                } else if (isStopAnswer) {
                    openChooseAnswerResultDialog(true);
                    if (mMChooseResultDialog == null ||!mMChooseResultDialog.isShowing()) {
                        openChooseAnswerResultDialog(false);
                    }
                    mMChooseResultDialog.getAnswerResult(mLastObject, answerType, mYourChooseOptions);
                } else {
                    openChooseAnswerResultDialog(false);
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Bottom margin of the answer button: 10 dp in landscape, 52 dp otherwise, converted to px
        // for this device.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mAnswerButton.getLayoutParams();
        int dp = 0;
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dp = 10;
        } else {
            dp = 52;
        }
        lp.bottomMargin = ScreentUtils.dip2px(getApplicationContext(), dp);
        mAnswerButton.setLayoutParams(lp);
    }



    @Override
    public void showSetings() {
        toast("敬请期待");
    }

    @Override
    public void startSendMic() {
        //UI层提示刷新UI

        chatInputUi.sendRaiseHandSuccess();
        functionBtns.sendRaiseHandSuccess();
        toast("您现在可以发言了");

    }

    @Override
    public void closeMic() {

        chatInputUi.closeClientSendVoice();
        functionBtns.closeClientSendVoice();
    }

    @Override
    public void notifyUISdk2CreateAudioPcm(String peerId) {

        // Looks up the peer by uid with the argument 1. Only role 2 produces the speaking toast. A
        // missing or non-numeric role makes parseInt throw NumberFormatException, which is caught,
        // so nothing is shown.
        HashMap<String,String> userInfo =(HashMap<String,String>) player.getUserInfoByUid(peerId, 1);
        try {
            if(Integer.parseInt(userInfo.get("role"))==2){
                toast(userInfo.get("username")+"正在语音发言中");
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back in portrait stops the player and returns false without calling super, so the
        // default back handling in onKeyDown is skipped. Other keys and orientations go to super.
        if(keyCode == KeyEvent.KEYCODE_BACK && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ) {
            if(player!=null){

                player.stopApi();
                return false;
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean isLivingPlayType() {
        return true;
    }

    @Override
    public void closeBroadCastDetail() {

        chatInputUi.hideBroadcastTips();
    }

    @Override
    public void showBroadCast() {
        // With no stored broadcast text, a toast is shown and the broadcast view stays closed.
        if (TextUtils.isEmpty(mBroadCast.getLastBroadCastInfo())) {
            toast("公告为空");
        }else {

            mBroadCast.openBroadCast();
        }


    }


    @Override
    public void hideBroadCast() {
        mBroadCast.closeBroadCast();

        // Hiding also turns the details switch off, so new announcements are not queued in
        // portrait until it is switched on again.
        broadcastDetails.setSwitchState(false);
    }

    @Override
    public void playContinue() {
        // Resumes through recovery, as onResume does after the first run; it does nothing when no
        // player exists.
        if (player != null) {
            player.recovery();
        }
    }

    @Override
    public void pausePlaying() {
        if (player != null) {
            player.pause();
        }
    }
}
