/*
 * Plays back a recorded class offline: a slide view, an optional teacher video frame, a progress
 * bar with play, speed and seek controls, and a replayed chat list. getIntentInfo reads the secret
 * key, room id and video flag, and initPlayer later hands these to OfflinePlaybackPlayer along
 * with the views built in initUI. The player then calls back to update the times, the loading
 * spinner and both chat panels. isPlaying is the shared play state: statPlay and the first onStart
 * toggle it, the play button draws it, and onResume restarts playback from it after onPause has
 * paused.
 */
package com.weldero.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.lanberio.bean.ChatBean;
import com.lanberio.callback.ISeekbarDragCallback;
import com.lanberio.callback.OfflinePlaybackMessageCallback;
import com.lanberio.player.base.BasePlayerView;
import com.lanberio.util.CommonUtils;
import com.lanberio.widget.OfflinePlaybackPlayer;
import com.lanberio.widget.OfflinePlayerView;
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
import java.util.List;

public class OfflinePlaybackActivity extends BasePlayActivity
					implements OfflinePlaybackMessageCallback,
					IProgressbarCallback,IChangeRouteCallback{

	private OfflinePlayerView mPlaybackPlayerView;//ppt图片容器
	private OfflinePlaybackPlayer playbackPlayer;
	private ProgreeBatUI progreeBatUI;  // 进度条 ui
	private SettingUI settingUI; // 设置 ui
	/**
	 * Key read from the "appsecret" extra and passed to the player's init; it stays null if the
	 * extra is absent.
	 */
	private String desKey;
	private boolean isPausePlaying = true;
	/**
	 * True while the button shows the playing state; onPause pauses the player without clearing
	 * it, so onResume can restart.
	 */
	private boolean isPlaying = false;
	private boolean isPlayerStart;
	private String roomId;
	private String jnickname;

	// 1.0x,1.3x,1.5x,2.0x
	private float[] uncustomed_speeds= new float[]{1.0f, 1.3f, 1.5f, 2.0f};
	/**
	 * Starts at 1, so the first speed tap picks 1.3x rather than the current 1.0x.
	 */
	private int speed_index = 1;

	@Override
	public int getLayout() {
		return ResourcesUtils.getLayoutId(this, "activity_offline_playback");
	}
	@Override
	public void initUI() {
		mPlaybackPlayerView = findViewById(getId("pptLayout"));
		super.initUI();
		videoFrame = findViewById(getId("video_frame_teacher"));
		mPlaybackPlayerView.setBeforePpt(null,getDrawableId("default_ppt"));
		// In portrait the slide area takes the full width at a 4:3 ratio, e.g. width 1080 gives
		// height 810.
		boolean isVertical = Screens.getOrientation(getApplicationContext());
		//处于竖屏
		if(isVertical){
			RelativeLayout.LayoutParams pptLayountParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			int screenWidth = CommonUtils.getScreenWidth(this);
			pptLayountParam.width = screenWidth;
			pptLayountParam.height = screenWidth * 3 / 4;
			mPlaybackPlayerView.setLayoutParams(pptLayountParam);
			// Both video views get the same slide size, so their placement is measured against the
			// same area the slides fill.
			teacherTextureView.setPPTWidth(screenWidth);
			teacherTextureView.setPPTHeight(pptLayountParam.height);
			videoFrame.getVideoView().setPPTWidth(screenWidth);
			videoFrame.getVideoView().setPPTHeight(pptLayountParam.height);
		}
		progreeBatUI = findViewById(getId("probat_ui"));
		progreeBatUI.setCallback(this);

		settingUI = findViewById(getId("ui_settings"));
		settingUI.setChangeRouteCallback(this);

		initData();
		// Runs after the progress bar is found, since it reads and rewrites that bar's layout
		// params.
		resetProgreeBatUIPosition();
		chatInputUi.forbiddenOpenInputhDailog();// 禁止输入框操作
		chatInputUi.hideSetting();
		functionBtns.hideLandSetting();

		chatSystemUI.updateText("离线回放");//更新聊天系统消息页面
		videoFrame.getVideoView().setCanMove(true);
	}

	/**
	 * Places the bar over the bottom of the 4:3 slide area: top margin = slide height minus 43dp,
	 * e.g. 810 - 129 = 681px at density 3.
	 */
	private void resetProgreeBatUIPosition() {
		RelativeLayout.LayoutParams layoutParams = (LayoutParams) progreeBatUI.getLayoutParams();
		int pptHeight = CommonUtils.getScreenWidth(this)*3/4;
		int seekBarHeight = CommonUtils.dp2px(getApplicationContext(), 43);
		int margin = pptHeight - seekBarHeight;
		int margin_sides = CommonUtils.dp2px(getApplicationContext(), 7);
		LayoutParam.setRelativeMargin(layoutParams, margin, 0, margin_sides, margin_sides);
		// Passing 0 removes the bottom anchor that landscape mode adds, so the top margin decides
		// the position again.
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,0);
		progreeBatUI.setLayoutParams(layoutParams);
	}

	protected String getNickName() {
		return null;
	}
	/**
	 * getNickName returns null here, so an empty name always becomes "duobei_" plus a random
	 * double.
	 */
	private void initData() {
		if(TextUtils.isEmpty(jnickname)){
			jnickname = TextUtils.isEmpty(getNickName()) ? "duobei_"+Math.random():getNickName();
		}
	}
	@Override
	public void initPlayer() {
		playbackPlayer = new OfflinePlaybackPlayer(getApplicationContext(),mPlaybackPlayerView);
		playbackPlayer.init(desKey);
		playbackPlayer.setVideoVideoContainer(videoFrame);
		playbackPlayer.setCallback(roomId,this);
		// The player is given the progress bar's own seek bar, so it can drive that bar during
		// playback.
		playbackPlayer.setSeekBar(progreeBatUI.getSeekBar());
		videoFrame.setVisibility(isVideoTypeRoom ? View.VISIBLE : View.GONE);
		// While the user drags the seek bar, controls are kept on screen; on release the 5-second
		// auto-hide timer starts again.
		playbackPlayer.setSeekbarDragCallback(new ISeekbarDragCallback() {
			@Override
			public void startDrag() {
				cancelHideFunctionBtnsAfter5Seconds();
			}

			@Override
			public void endDrag() {
				hideFunctionBtnsAfter5Seconds();
			}
		});
	}
	@Override
	public void loadStart() {
		load.setVisibility(View.VISIBLE);
		progreeBatUI.changeStartBtnDraw(true);
	}
	@Override
	public void loadFinish() {
		load.setVisibility(View.GONE);
	}
	@Override
	public BasePlayerView getBasePlayerView() {
		return mPlaybackPlayerView;
	}
	@Override
	public void getIntentInfo() {
		Intent intent = getIntent();
		if (intent != null) {
			desKey = intent.getStringExtra("appsecret");
			roomId = intent.getStringExtra("roomId");
			isVideoTypeRoom = intent.getBooleanExtra("video",false);
		}
		// The room type is set even when there is no intent.
		ROOM_TYPE = ROOM_TYPE_OFFLINE_PLAY;
	}

	@Override
	public boolean isLivingPlayType() {
		return false;
	}
	@Override
	protected void quit() {
		finish();
	}

	@Override
	public void pausePlaying() {
	}

	@Override
	public void playContinue() {
	}

	@Override
	public void exit() {
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Only the first start begins playback (isPlaying is false then) and shows the playing
		// state; later starts leave it to onResume, which restarts what onPause paused.
		if(!isFirstRunning){
			return;
		}
		if(isPlaying){
			playbackPlayer.pause();
		}else{
			playbackPlayer.play();
		}
		isPlaying = !isPlaying;
		playPuase(isPlaying);
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Skipped on the first resume, since onStart has already started playback. Later resumes
		// restart what onPause paused when the button shows playing.
		if(!isFirstRunning){
			if(playbackPlayer!=null && isPlaying)
				playbackPlayer.play();
		}
		if(isFirstRunning){
			isFirstRunning = false;
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		if(playbackPlayer != null){
			playbackPlayer.pause();
		}
		// Lets the screen turn off while playback is paused.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(playbackPlayer != null){
			playbackPlayer.destroy();
			// Cleared so the null checks in onPause and onResume skip a destroyed player.
			playbackPlayer = null;
		}
	}

	@Override
	public void statusCode(int statusCode) {
		// Any status code, whatever its value, only hides the loading spinner.
		load.setVisibility(View.GONE);
	}

	@Override
	public void currentTime(String time, int seek) {
		progreeBatUI.resetCurrentTime(time);

	}

	@Override
	public void initPPT(String times, String title, String url) {
		// Only the total duration is used from the slide info; the title and url are ignored.
		progreeBatUI.resetTotalTime(times);
	}


	/**
	 * 切换屏幕方向
	 * @param orientation (Configuration.ORIENTATION_PORTRAIT,Configuration.ORIENTATION_LANDSCAPE)
	 */
	@Override
	public void changeScreenUI(int orientation) {
		super.changeScreenUI(orientation);
		// Landscape anchors the bar to the bottom with 91dp sides and a 7dp bottom margin;
		// portrait goes back to the slide-relative placement.
		if(orientation == Configuration.ORIENTATION_LANDSCAPE){
			RelativeLayout.LayoutParams layoutParams = (LayoutParams) progreeBatUI.getLayoutParams();
			int margin_sides = CommonUtils.dp2px(getApplicationContext(), 91);
			int margin_bottom = CommonUtils.dp2px(getApplicationContext(), 7);
			LayoutParam.setRelativeMargin(layoutParams, 0, margin_bottom, margin_sides, margin_sides);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			progreeBatUI.setLayoutParams(layoutParams);
			settingUI.setOrientationPortrait(false);
		}
		else if(orientation == Configuration.ORIENTATION_PORTRAIT){
			resetProgreeBatUIPosition();
			settingUI.setOrientationPortrait(true);
		}
	}

	@Override
	public void handleContentList(final List<ChatBean> chatLists) {
		// Work is posted through UIExecuter rather than run inline; empty or null lists change
		// nothing.
		UIExecuter.getInstance().postRunable(new Runnable() {
			@Override
			public void run() {
				if(chatLists!=null && chatLists.size()>0){
					// The list must be an ArrayList or the cast throws; the portrait and landscape
					// panels get the same list, and the count is read from the portrait one.
					chatSystemUI.addChat((ArrayList<ChatBean>)chatLists, false,false);
					chat_system_ui_land.addChat((ArrayList<ChatBean>)chatLists, false,false);
					int sizeTemp = chatSystemUI.getAllChatSize();
					// Counts of 1000 or more show as "999+条", e.g. 999 shows "999条" and 1000 shows
					// "999+条".
					if(sizeTemp >= 1000){
						chatInputUi.updateChatContentHint("999+条");
					}else{
						chatInputUi.updateChatContentHint((sizeTemp)+"条");
					}
				}
			}
		});
	}

	@Override
	public void handleContentList(final List<ChatBean> chatLists, final boolean isSeeking) {
		UIExecuter.getInstance().postRunable(new Runnable() {
			@Override
			public void run() {
				if(chatLists!=null&&chatLists.size()>0){
					// isSeeking is forwarded to both panels so they know the messages came from a
					// seek.
					chatSystemUI.addChat((ArrayList<ChatBean>)chatLists, false,isSeeking);
					chat_system_ui_land.addChat((ArrayList<ChatBean>)chatLists, false,isSeeking);
					int sizeTemp = chatSystemUI.getAllChatSize();
					if (sizeTemp>=1000) {
						chatInputUi.updateChatContentHint("999+条");
					}else {
						chatInputUi.updateChatContentHint((sizeTemp)+"条");
					}
				}
			}
		});

	}

	@Override
	public void handleContent(final ChatBean chatBean) {
		UIExecuter.getInstance().postRunable(new Runnable() {

			@Override
			public void run() {
				chatSystemUI.addChat(chatBean);
				chat_system_ui_land.addChat(chatBean);
				int sizeTemp = chatSystemUI.getAllChatSize();
				// This single-message path writes the raw count without the 999+ cap.
				chatInputUi.updateChatContentHint((sizeTemp)+"条");
			}
		});

	}

	@Override
	public void handleErrorMessage(final Exception e) {
		// The exception's toString text is shown to the user as a toast.
		toast(e.toString());
	}

	/**
	 * 更新播放/暂停按钮的显示状态
	 * @param currentStatus 是否处于播放状态
	 */
	public void playPuase(boolean currentStatus) {
		// true draws the playing state, false the paused state.
		progreeBatUI.changeStartBtnDraw(currentStatus);
	}

	@Override
	public void playFinish() {
		isPlayerStart = false;
	}

	@Override
	public void changeRoute(int curretnRoute) {
		//离线回放不需要切路
	}

	@Override
	public void statPlay() {
		// Toggles between play and pause, then redraws the button from the new state.
		if (!isPlaying) {
			playbackPlayer.play();
		} else {
			playbackPlayer.pause();
		}
		isPlaying = !isPlaying;
		playPuase(isPlaying);
	}

	@Override
	public void changePlaySpeed() {
		// Cycles through the four speeds with a modulo: starting at index 1, taps give 1.3x, 1.5x,
		// 2.0x, 1.0x, then 1.3x again.
		float speed = uncustomed_speeds[speed_index % uncustomed_speeds.length];
		playbackPlayer.setPlaybackSpeed(speed);
		progreeBatUI.resetPlaySpeedTip(speed);
		speed_index ++;
	}

	@Override
	public void openSettings() {
		settingUI.setOrientationPortrait(true);
		settingUI.openSetting();
	}

	@Override
	public void showSetings() {
		hideAllFunctionBtns();
		settingUI.setOrientationPortrait(false);
		settingUI.openSetting();
	}

	@Override
	protected void showAllFunctionBtns() {
		super.showAllFunctionBtns();
		// The progress bar is shown and hidden together with the base class's function buttons.
		progreeBatUI.setVisibility(View.VISIBLE);
	}

	@Override
	protected void hideAllFunctionBtns() {
		super.hideAllFunctionBtns();
		progreeBatUI.setVisibility(View.GONE);
	}
}
