/*
 * Runs online playback in an activity: it reads room and login details from the launching Intent,
 * sizes the player area and progress bar to a 4:3 box of the screen width, and builds a
 * PlaybackPlayer from those details. The player reports back through the PlaybackMessageCallback
 * methods, which drive the loading view, time labels, chat lists and the kickoff dialog. The
 * progress bar and settings panel call back through IProgressbarCallback and IChangeRouteCallback
 * to start, pause, change speed or switch route. isPlayerStart, set on connect and cleared on
 * finish or kickoff, decides whether a start request begins playback or toggles pause, and each
 * lifecycle method checks the player for null first.
 */
package com.weldero.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.lanberio.bean.ChatBean;
import com.lanberio.callback.ISeekbarDragCallback;
import com.lanberio.callback.OpenglSupport;
import com.lanberio.callback.PlaybackMessageCallback;
import com.lanberio.player.PlaybackPlayer;
import com.lanberio.player.base.BasePlayerView;
import com.lanberio.util.CommonUtils;
import com.lanberio.widget.PlaybackPlayerView;
import com.weldero.callback.IChangeRouteCallback;
import com.weldero.callback.IProgressbarCallback;
import com.weldero.ui.UIExecuter;
import com.weldero.ui.activity.base.BasePlayActivity;
import com.weldero.ui.control.ProgreeBatUI;
import com.weldero.ui.control.SettingUI;
import com.weldero.utils.LayoutParam;
import com.weldero.utils.ResourcesUtils;
import com.weldero.utils.Screens;

import java.util.ArrayList;

/**
 * 在线回放页面
 */
public class OnlinePlaybackActivity extends BasePlayActivity implements PlaybackMessageCallback, IProgressbarCallback, IChangeRouteCallback {
     private PlaybackPlayerView mPlaybackPlayerView;
     private PlaybackPlayer playbackPlayer;
     /**
      * Passed as the timeout argument to whichever of the three player init calls initPlayer
      * chooses.
      */
     private static final int TIME_OUT = 30000;
     /**
      * True from connected() until playFinish() or kickoff(); statPlay, onStart and the kickoff
      * dialog read it to avoid starting playback twice.
      */
     private boolean isPlayerStart;
     /**
      * Flipped before each play() call in statPlay, so the first toggle after connecting passes
      * false.
      */
     private boolean isPausePlaying = true;
     private int playMod = 0;
     private int role = 2;
     private String mInvitedCode;// 动态码
     private String authInfo;
     private String pid;
     private String appkey;
     private String roomId;
     private String uid;
     private String jnickname;
     private ProgreeBatUI progreeBatUI;
     private SettingUI settingUI;

     /** 播放速度 */
     private float speed = 1.0f;// 倍速播放
     /**
      * Speeds that changePlaySpeed cycles through, indexed by speed_index modulo the array length.
      */
     private float uncustomed_speeds[] ={1.0f,1.3f,1.5f,2.0f};
     /**
      * Starts at 1, so the first speed press selects 1.3f rather than the 1.0f already playing; a
      * route change resets it to 0.
      */
     private int speed_index = 1;
    @Override
    public int getLayout() {
        return ResourcesUtils.getLayoutId(this, "activity_online_playback");
    }

    @Override
    public void initUI() {
        // Assigned before super.initUI() so getBasePlayerView() already returns this view while
        // the base setup runs.
        mPlaybackPlayerView = this.findViewById(this.getId("pptLayout"));
        super.initUI();
        /** 播放之前的ppt 图片资源 */
        mPlaybackPlayerView.setBeforePpt(null, this.getDrawableId("default_ppt"));

        if(Screens.getOrientation(this.getApplicationContext())){
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);

            //大窗口。就是按比例显示出来的窗口。
            int p_width = CommonUtils.getScreenWidth(this);
            lp.width = p_width;
            // Four-thirds aspect box: a 1080 px wide screen gives a height of 1080*3/4 = 810 px,
            // and the teacher texture view is given the same size.
            lp.height = p_width*3/4;
            mPlaybackPlayerView.setLayoutParams(lp);//重新设置
            teacherTextureView.setPPTWidth(p_width);
            teacherTextureView.setPPTHeight(lp.height);
        }
        progreeBatUI = this.findViewById(this.getId("probat_ui"));
        progreeBatUI.setCallback(this);

        settingUI = this.findViewById(this.getId("ui_settings"));
        settingUI.setChangeRouteCallback(this);



        //获取用户信息
        this.initData();

        //调整调节器的位置
        this.resetProgreeBatUIPosition();

        chatInputUi.forbiddenOpenInputhDailog();//禁止打开聊天框
    }

    /**
     * 调整播放进度条的位置
     */
    private void  resetProgreeBatUIPosition(){
        //调整大小
        int height = CommonUtils.getScreenWidth(OnlinePlaybackActivity.this)*3/4;
        // The bar is placed over the lower edge of the 4:3 player area, not the bottom of the
        // screen.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)progreeBatUI.getLayoutParams();
        // With a 1080 px screen width the top margin is 810 px minus 43 dp, so the bar ends up
        // just inside the bottom of the player area.
        int topMargin = height - CommonUtils.dp2px(getApplicationContext(),43);
        int sideMargin = CommonUtils.dp2px(getApplicationContext(),7);
        LayoutParam.setRelativeMargin(layoutParams,topMargin,0,sideMargin,sideMargin);
        // Passing 0 removes ALIGN_PARENT_BOTTOM, which the landscape layout adds; without this the
        // portrait top margin would be ignored in favour of bottom alignment.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,0);
        progreeBatUI.setLayoutParams(layoutParams);
    }


    private void initData() {
        // A nickname from the Intent is kept; otherwise getNickName() is tried and, when it is
        // empty, a fixed prefix plus Math.random() is used so the name is never empty.
        if(TextUtils.isEmpty(jnickname)){
            jnickname = TextUtils.isEmpty(this.getNickName()) ? "duobei_" + Math.random() : this.getNickName();
        }
        // getUid() returns null in this class, so the uid is the prefixed random value unless a
        // subclass overrides it.
        uid = TextUtils.isEmpty(this.getUid()) ? "duobei_" + Math.random() : this.getUid();
    }

    @Override
    public void initPlayer() {
        playbackPlayer = new PlaybackPlayer(
                getApplicationContext(),
                mPlaybackPlayerView);
        playbackPlayer.setVideoCallback(this);

        // Rendering must be configured before the init call below starts the player.
        useOpenglRenderVideo();

        // Login source is picked in priority order: invite code, then authInfo, then enterRoomUrl;
        // an absent Intent extra is null and so falls through to the next branch.
        if(!TextUtils.isEmpty(mInvitedCode)){//动态码
            playbackPlayer.initPlayInfoByCode(this.mInvitedCode,this.jnickname, this.roomId, playMod, TIME_OUT,
                    role, this);
        }else if(!TextUtils.isEmpty(authInfo)) {
            playbackPlayer.initPlayInfoByAuthInfo(this.authInfo, this.roomId,
                    TIME_OUT, this);
        }else {
            playbackPlayer.initPlayInfo(this.enterRoomUrl, this.roomId, 0, TIME_OUT, this);
        }
        // Hands the progress bar's SeekBar to the player so position updates and user seeks go
        // through it.
        playbackPlayer.setSeekBar(progreeBatUI.getSeekBar());

        playbackPlayer.setSeekbarDragCallback(new ISeekbarDragCallback(){
            @Override
            public void startDrag() {//拖动进度条开始
                // The control buttons would otherwise hide on their 5-second timer while the user
                // is still dragging.
                OnlinePlaybackActivity.this.cancelHideFunctionBtnsAfter5Seconds();
            }

            @Override
            public void endDrag() {//拖动进度条结束
                // Restarts the 5-second auto-hide once the drag is over.
                OnlinePlaybackActivity.this.hideFunctionBtnsAfter5Seconds();
            }
        });
        // Route count is read once here, so the settings panel shows the count known right after
        // init.
        settingUI.setRouteCounts(playbackPlayer.getCanChangeUrlCounts());// 设置线路数量
    }

    private void useOpenglRenderVideo() {
        playbackPlayer.setUseOpengl(this.useOpenGl);
        playbackPlayer.setUseGLSurfaceView(false);//使用那个控件 渲染视频图像
        playbackPlayer.setTeacherTextureView(teacherTextureView);
        // Without OpenGL ES 2.0 the frames come as bitmaps, shown in this view.
        playbackPlayer.setVideoView(findViewById(getId("iv_video_teacher")), null);
        // If OpenGL rendering turns out to be unsupported, a posted task shows the message, clears
        // useOpenGl and tells the player to stop using it.
        playbackPlayer.setOpenglSupport(new OpenglSupport() {

            @Override
            public void unSupportUseOpenGL(String message) {
                UIExecuter.getInstance().postRunable(new Runnable() {
                    @Override
                    public void run() {
                        OnlinePlaybackActivity.this.toast(message);
                        OnlinePlaybackActivity.this.useOpenGl = false;
                        OnlinePlaybackActivity.this.playbackPlayer.setUseOpengl(useOpenGl);
                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
         // The first onResume only clears isFirstRunning; recovery() runs on later resumes, after
         // an onPause has paused the player.
         if (!isFirstRunning) {
            if (playbackPlayer != null)
                playbackPlayer.recovery();
         }
        if (isFirstRunning) {
            isFirstRunning = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback is paused whenever the activity leaves the foreground, and the keep-screen-on
        // flag is dropped with it.
        if (playbackPlayer != null) {
            playbackPlayer.pause();
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 清除屏幕常亮
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(playbackPlayer!=null){
            // Nulling the field makes the null checks in later lifecycle and dialog callbacks skip
            // the released player.
            playbackPlayer.release();
            playbackPlayer = null;
        }
    }


    @Override
    public void changeScreenUI(int screenOritentation) {
        super.changeScreenUI(screenOritentation);
        if(screenOritentation == Configuration.ORIENTATION_LANDSCAPE){//横屏状态
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)progreeBatUI.getLayoutParams();
            int sideMargin = CommonUtils.dp2px(getApplicationContext(),91);
            // In landscape the bar is pinned to the bottom, 7 dp up, with 91 dp side margins.
            LayoutParam.setRelativeMargin(layoutParams,0,CommonUtils.dp2px(getApplicationContext(),7),sideMargin,sideMargin);
            // Re-adds the bottom rule that resetProgreeBatUIPosition removes for portrait.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            progreeBatUI.setLayoutParams(layoutParams);
            settingUI.setOrientationPortrait(false);//横屏设置
        }else if(screenOritentation == Configuration.ORIENTATION_PORTRAIT){
            //调整大小
            this.resetProgreeBatUIPosition();
            settingUI.setOrientationPortrait(true);
        }
    }

    @Override
    public void getIntentInfo() {
        Intent intent = this.getIntent();
        if (intent != null) {
            pid = intent.getStringExtra("pid");
            appkey = intent.getStringExtra("appkey");
            roomId = intent.getStringExtra("roomId");
            isVideoTypeRoom = intent.getBooleanExtra("video", false);
            mInvitedCode = intent.getStringExtra("code");

            // The extra key is read as "cose_url"; its value is the fallback login source in
            // initPlayer.
            enterRoomUrl =  intent.getStringExtra("cose_url");

            authInfo = intent.getStringExtra("authInfo");
            jnickname = intent.getStringExtra("nickname");
        }
    }

    @Override
    public BasePlayerView getBasePlayerView() {
        return mPlaybackPlayerView;
    }

    /**
     * 是否为直播回放
     */
    @Override
    public boolean isLivingPlayType() {
        return false;
    }

    /**
     * Returns null here; a subclass can override it to supply a fixed uid for initData.
     */
    protected String getUid() {
        return null;
    }


    /**
     * 切换在线回放线路
     *
     * @param i
     *            切换线路index
     */
    private void changePlaybackRoute(int i) {

        /** 线路数量 */
        int routeCounts = playbackPlayer.getCanChangeUrlCounts();
        // With no alternative routes, or an index at or past the count, only a toast is shown and
        // the current route keeps playing.
        if(routeCounts == 0){
            this.toast("没有可以切换的线路！");
            return;
        }
        //要切换的线路大于最大值
        if(i >= routeCounts){
            this.toast("可以切换的线路错误！");
            return;
        }
        // 切换线路
        playbackPlayer.changePlaybackURL(i);
        // Resetting to 0 makes the following changePlaySpeed apply 1.0f and leave speed_index at
        // 1, so the next press moves to 1.3f.
        speed_index = 0;
        changePlaySpeed();

        // Route number shown one-based: index 0 is reported as 1.
        this.toast("在线回放已经切换 : "+(i+1));
    }


    @Override
    public void handleClearChat() {

    }

    @Override
    protected void quit() {
        this.finish();
    }

    @Override
    public void loadStart() {
        load.setVisibility(View.VISIBLE);
        progreeBatUI.changeStartBtnDraw(true);
    }

    @Override
    public void handleContent(ChatBean bean) {
        chatSystemUI.addChat(bean);
        chat_system_ui_land.addChat(bean);
        // The hint shows the raw total here, with no 999+ cap.
        chatInputUi.updateChatContentHint(chatSystemUI.getAllChatSize() + "条");
    }

    @Override
    public void networkNotConnected() {
        toast("网络未连接");
    }

    @Override
    public void getTotalTime(String totalTime) {
        progreeBatUI.resetTotalTime(totalTime);
    }

    @Override
    public void currentTime(String currentTime) {
        progreeBatUI.resetCurrentTime(currentTime);
    }

    @Override
    public void playPuase(boolean isPlaying) {
        progreeBatUI.changeStartBtnDraw(isPlaying);
    }

    @Override
    public void playFinish() {
        isPlayerStart = false;
    }

    @Override
    public void handleContent(ArrayList<ChatBean> chatBeans) {
        if (chatBeans != null && chatBeans.size() > 0) {
            chatSystemUI.addChat(chatBeans, false);
            chat_system_ui_land.addChat(chatBeans, false);
            int size = chatSystemUI.getAllChatSize();
            // Totals of 1000 or more are shown as "999+条", so 1000 messages read 999+ and 999
            // reads 999.
            if (size >= 1000){
                chatInputUi.updateChatContentHint("999+条");
            }else {
                chatInputUi.updateChatContentHint(size + "条");
            }
        }
    }

    @Override
    public void pptMessage(int page, int count) {

    }

    @Override
    public void kickoff() {
        // Playback stops on kickoff, so the loading view is hidden and isPlayerStart is cleared
        // before the dialog is built.
        load.setVisibility(View.GONE);
        // Kicked off, playback has stopped, so the re-enter button may start it again.
        isPlayerStart = false;
        int layoutId = ResourcesUtils.getLayoutId(OnlinePlaybackActivity.this,"kickoff_count_layout");
        final Dialog dialog = new Dialog(OnlinePlaybackActivity.this);
        View inflate = LayoutInflater.from(OnlinePlaybackActivity.this).inflate(layoutId,null);
        inflate.findViewById(this.getId("tv_enter_roomagain")).setOnClickListener(new View.OnClickListener() {//重新进入房间
            @Override
            public void onClick(View v) {
                // Taps are ignored after release or once playback has started again.
                if(playbackPlayer == null || isPlayerStart){//正在播放中
                    return;
                }
                playbackPlayer.startPlayback();//重新播放
                dialog.dismiss();
            }
        });
        inflate.findViewById(this.getId("ll_exit_room")).setOnClickListener(new View.OnClickListener() {//退出房间
            @Override
            public void onClick(View v) {
                OnlinePlaybackActivity.this.quit();
            }
        });
        dialog.setContentView(inflate);
        dialog.getWindow().setAttributes(dialog.getWindow().getAttributes());
        // The dialog cannot be dismissed by back or an outside touch, so the user must re-enter or
        // exit.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void connected() {
        load.setVisibility(View.GONE);
        progreeBatUI.changeStartBtnDraw(true);
        // From here on statPlay toggles pause instead of starting playback again.
        isPlayerStart = true;
    }

    @Override
    public void connectFail(String message) {
        load.setVisibility(View.GONE);
        toast(message);
    }

    @Override
    public void statusCode(int code, String reason) {
        load.setVisibility(View.GONE);
        // A status code with an empty reason only hides the loading view.
        if (!TextUtils.isEmpty(reason))
            toast(reason);
    }

    /**
     * Returns null here; initData then falls back to a generated name unless a subclass overrides
     * this.
     */
    protected String getNickName() {
        return null;
    }

    @Override
    public void statPlay() {
        // Before connection, or after finish or kickoff, the button starts playback; while
        // connected it flips isPausePlaying and passes the new value to play().
        if (!isPlayerStart) {
            playbackPlayer.startPlayback();
        } else {
            isPausePlaying = !isPausePlaying;
            playbackPlayer.play(isPausePlaying);
        }
    }

    @Override
    public void changePlaySpeed() {
        // Modulo keeps the index in range: speed_index 5 gives 5 % 4 = 1, that is 1.3f.
        float speed = uncustomed_speeds[speed_index%uncustomed_speeds.length];
        playbackPlayer.setSpeedPlay(speed);
        progreeBatUI.resetPlaySpeedTip(speed);
        speed_index++;
    }

    @Override
    public void changeRoute(int routeIndex) {
        changePlaybackRoute(routeIndex);
    }

    @Override
    public void openSettings() {
        // Opened from the portrait controls, so the panel uses its portrait layout.
        settingUI.setOrientationPortrait(true);
        settingUI.openSetting();
    }

    @Override
    public void showSetings() {
        //横屏时候显示
        this.hideAllFunctionBtns();
        settingUI.setOrientationPortrait(false);
        settingUI.openSetting();
    }



    @Override
    protected void showAllFunctionBtns() {
        super.showAllFunctionBtns();
        progreeBatUI.setVisibility(View.VISIBLE);
    }

    @Override
    protected void hideAllFunctionBtns() {
        super.hideAllFunctionBtns();
        progreeBatUI.setVisibility(View.GONE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts playback when the activity becomes visible and the player exists but is not yet
        // playing.
        if (playbackPlayer != null && !isPlayerStart){
            playbackPlayer.startPlayback();
        }
    }

    @Override
    public void playContinue() {
        if (playbackPlayer != null) {
            playbackPlayer.recovery();// 直播回复
        }
    }

    @Override
    public void pausePlaying() {
        if (playbackPlayer != null) {
            playbackPlayer.pause();//直播暂停
        }
    }
}
