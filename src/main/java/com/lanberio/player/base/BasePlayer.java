/*
 * Bridges a live-class SDK callback interface to the app's views and listeners. init registers
 * this object with the DBYSDK singleton, so SDK events arrive on the DBCallback methods here. Most
 * of those methods post a numbered message through mHandler, and handleMessage later turns each
 * number into a call on the base callback or the player view listener. Video frames go straight to
 * a GL renderer or a texture view, while PCM audio goes to one AudioPlayer. release shuts down
 * media, then the handler, then the views, so that no queued message runs against freed state.
 */
package com.lanberio.player.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.lanberio.analysis.AnalysisCollectUtils;
import com.lanberio.analysis.AuthInfoUtils;
import com.lanberio.analysis.AvDownAnalysis;
import com.lanberio.analysis.bean.AuthinfoBase;
import com.lanberio.bean.DrawPointBean;
import com.lanberio.bean.DrawTextBean;
import com.lanberio.bean.MessageBean;
import com.lanberio.callback.BaseCallbackNewAdded;
import com.lanberio.callback.DBCallback;
import com.lanberio.callback.DBHandlerCallback;
import com.lanberio.callback.OpenglSupport;
import com.lanberio.callback.ReconnectionCallback;
import com.lanberio.callback.VideoCallback;
import com.lanberio.common.DBYHelper;
import com.lanberio.live.DBYSDK;
import com.lanberio.media.player.AudioPlayer;
import com.lanberio.opengles.GLFrameRenderer;
import com.lanberio.opengles.GLFrameSurface;
import com.lanberio.opengles.video_textureview.HTextureView;
import com.lanberio.util.CommonUtils;
import com.lanberio.util.ImageLoader;
import com.lanberio.util.JsonUtils;
import com.lanberio.util.OkhttpUtils;
import com.lanberio.util.PlayerUtils;
import com.lanberio.util.log.LogUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class BasePlayer implements DBCallback, DBHandlerCallback {
	/**
	 * Reset to 0 by clear(); this class never reads it.
	 */
	protected int audioHandler = 0;
	/**
	 * Every getLogInfo call appends one entry here, in call order.
	 */
	protected List<MessageBean> logMessageBeanList = new ArrayList<>();
	protected DBYSDK sdk;
	/**
	 * Passed to the analysis builder in initAnalysisCollectUtils; the default of 2 holds unless a
	 * subclass changes it.
	 */
	protected int role = 2;
	private int appserrcount = 0;
	/**
	 * Read when views and renderers are attached, so it must be set before the setters below are
	 * called.
	 */
	protected boolean isLive = true;

	protected HTextureView teacherTextureView;
	private int oldWidth_teacher = -1;
	private int oldHeight_teacher = -1;
	/**
	 * When false, initVideoPlay skips initRender, so GL surfaces are never made visible by new
	 * streams.
	 */
	protected boolean isUseOpengl = true;
    private int oldWidth_student = -1;
    private int oldHeight_student = -1;
	protected GLFrameRenderer renderer_teacher;
	private GLFrameRenderer renderer_student;

	protected String logType = "TYPE_LIVE_PLAY : ";
	protected boolean isOne2More = true;

	protected GLFrameSurface teacherFrameSurface;
	protected GLFrameSurface studentFrameSurface;
	protected boolean isSupportOpengles20;

	protected HTextureView studentTextureView;
	protected Context mContext;
	protected AuthinfoBase mAuthinfoBase;
	protected AnalysisCollectUtils mAnalysisCollectUtils;

	private boolean isreconnect;

	private ReconnectionCallback reconnectcb;

	/**
	 * Only stores the context; init must still be called to register with the SDK.
	 */
	protected BasePlayer(Context context){
		mContext = context;
	}

	public void setLogType(String type){
		logType = type;
	}

	private BaseCallbackNewAdded newAddedBaseCallback;
	public void setNewAddedBaseCallback(BaseCallbackNewAdded newAddedBaseCallback) {
		this.newAddedBaseCallback = newAddedBaseCallback;
	}

	public void setTeacherTextureView(HTextureView teacherTextureView) {
		// A null view throws a NullPointerException on the next line, and isLive is copied only at
		// this moment.
		this.teacherTextureView = teacherTextureView;
		this.teacherTextureView.setLive(isLive);

	}

	public void setStudentTextureView(HTextureView studentTextureView) {
		this.studentTextureView = studentTextureView;
		this.studentTextureView.setLive(isLive);
	}

	public boolean isUseGLSurfaceView(){
		return useGLSurfaceView;
	}

	public void setUseGLSurfaceView(boolean useGLSurfaceView){
		this.useGLSurfaceView = useGLSurfaceView;
	}

	/**
	 * Reaches only renderers that already exist, so call it after the frame surface setters.
	 */
	public void setOpenglSupport(OpenglSupport openglSupport){
		if (renderer_student!= null){
			renderer_student.setOpenglSupport(openglSupport);
		}

		if (renderer_teacher != null){
			renderer_teacher.setOpenglSupport(openglSupport);
		}
	}

	public void setUseOpengl(boolean use){
		this.isUseOpengl = use;
		LogUtils.d(logType, "setOpenglSupport : " + this.isUseOpengl);
	}

	/**
	 * A null surface throws. The EGL version is set in initFrameSurface before setRenderer, and
	 * the render mode after it, which is the order GLSurfaceView demands. Calling this again
	 * replaces the teacher renderer without releasing the old one here.
	 */
	public void setTeacherFrameSurface(GLFrameSurface teacherFrameSurface) throws Exception {
		if (null == teacherFrameSurface){
			throw new Exception("传入的surfaceview不能weinull");
		}

		this.teacherFrameSurface = teacherFrameSurface;
		initFrameSurface(this.teacherFrameSurface);
		renderer_teacher = new GLFrameRenderer(this.teacherFrameSurface,this.teacherFrameSurface.getResources().getDisplayMetrics(),isLive);
		teacherFrameSurface.setRenderer(renderer_teacher);
		teacherFrameSurface.setRenderMode(GLFrameSurface.RENDERMODE_WHEN_DIRTY);
	}

	public void setStudentFrameSurface(GLFrameSurface studentFrameSurface) throws Exception{
		if (null ==  studentFrameSurface){
			throw new Exception("传入的surfaceview不能weinull");
		}
		this.studentFrameSurface = studentFrameSurface;
		initFrameSurface(this.studentFrameSurface);
		renderer_student = new GLFrameRenderer(this.studentFrameSurface,this.studentFrameSurface.getResources().getDisplayMetrics(),isLive);
		studentFrameSurface.setRenderer(renderer_student);
		studentFrameSurface.setRenderMode(GLFrameSurface.RENDERMODE_WHEN_DIRTY);
	}

	/**
	 * Puts the surface above other windows with a transparent format, so the video can sit over
	 * other content.
	 */
	private void initFrameSurface(GLFrameSurface surface){
		surface.setZOrderOnTop(true);
		surface.setZOrderMediaOverlay(true);
		surface.setEGLContextClientVersion(2);
		surface.getHolder().setFormat(PixelFormat.TRANSPARENT);
	}

	/**
	 * The GL path is used when there is no teacher texture view or when useGLSurfaceView is set.
	 * Frames are dropped silently until the renderer reports a successful init. Exactly one form
	 * of pixel data is expected: either separate Y/U/V planes or a single buffer, with the unused
	 * argument left null by the overloads below.
	 */
	private void dealVideoTeacher(ByteBuffer ydata, ByteBuffer udata, ByteBuffer vdata, int w, int h, ByteBuffer data) {
		if (teacherTextureView == null || useGLSurfaceView) {
			if (teacherFrameSurface == null) {
				return;
			}

			if (renderer_teacher == null) {
				return;
			}

			if (!renderer_teacher.isInitSuccess()){
				return;
			}

			// setWidth_Height runs only when the size changes, for example from 640x480 to
			// 1280x720, while update(w, h) runs on every frame.
			if (oldWidth_teacher != w || oldHeight_teacher != h) {
				renderer_teacher.setWidth_Height(w, h);
				LogUtils.d(logType,"dealVideoTeacher width: "+w+",height : " + h);
			}

			oldWidth_teacher = w;
			oldHeight_teacher = h;

			renderer_teacher.update(w, h);
			renderer_teacher.update(ydata, udata, vdata,data);

		} else {
			if (teacherTextureView != null) {
				if (teacherTextureView.getRenderer() != null) {
					teacherTextureView.getRenderer().updateWidth_Height(w, h);
					teacherTextureView.getRenderer().addVideoByte(ydata, udata, vdata, data);
				}
			}
		}
	}

	protected void dealVideoTeacher(ByteBuffer data, int w, int h) {
		dealVideoTeacher(null, null, null, w, h, data);
	}

	protected void dealVideoTeacher(ByteBuffer ydata, ByteBuffer udata, ByteBuffer vdata, int w, int h) {
		dealVideoTeacher(ydata, udata, vdata, w, h, null);
	}

	/**
	 * Same routing and size caching as the teacher path, but using the student surface, renderer
	 * and size fields.
	 */
	protected void dealVideoStudent(ByteBuffer yData, ByteBuffer uData, ByteBuffer vData, int w, int h,ByteBuffer data){
		if (studentTextureView == null || useGLSurfaceView) {
			if (studentFrameSurface == null) {
				return;
			}

			if (renderer_student == null) {
				return;
			}

			if (!renderer_student.isInitSuccess()){
				return;
			}

			if (oldWidth_student != w || oldHeight_student != h) {
				renderer_student.setWidth_Height(w, h);
				LogUtils.d(logType,"dealVideoStudent width: "+w+",height : " + h);
			}

			oldWidth_student = w;
			oldHeight_student = h;

			renderer_student.update(w, h);
			renderer_student.update(yData,uData,vData,data);
		} else {
			if (studentTextureView != null) {
				if (studentTextureView.getRenderer() != null) {
					studentTextureView.getRenderer().updateWidth_Height(w,h);
					studentTextureView.getRenderer().addVideoByte(yData,uData,vData,data);
				}
			}
		}
	}

	protected void dealVideoStudent(ByteBuffer data,int w,int h){
		dealVideoStudent(null, null, null, w, h, data);
	}

	protected void dealVideoStudent(ByteBuffer ydata, ByteBuffer udata, ByteBuffer vdata, int w, int h){
		dealVideoStudent(ydata, udata, vdata, w, h, null);
	}


	private BaseCallback mBaseCallback;

	/**
	 * Receives kickoff, content, PPT and connection events from handleMessage; if it is null,
	 * disposeStatucode drops every status code, including reconnect ones.
	 */
	protected void setBasecallback(BaseCallback callback) {
		mBaseCallback = callback;
	}

	protected void setPlayerViewListener(PlayerViewListener viewListener) {
		mPlayerViewListener = viewListener;
	}

	private PlayerViewListener mPlayerViewListener;

	public void setReconnectionCallback(ReconnectionCallback cb) {
		reconnectcb = cb;
	}

	protected VideoCallback videoCallback;
	protected boolean useGLSurfaceView = false;
	
	public void setVideoCallback(VideoCallback videoCb) {
		videoCallback = videoCb;
	}

	/**
	 * From here on, SDK callbacks land on this instance; the second version argument is a fixed
	 * string.
	 */
	protected void init(){
		sdk = DBYSDK.getInstance();
		sdk.setCallback(this);
		sdk.setVersion(DBYHelper.packagename+"_"+DBYHelper.mVersionName, "2.5.4.2");
		getLogInfo("normal", "init", "context");
		LogUtils.d(logType, "init : sdk");
	}


	public void setBeforePpt(String imgUrl,int backgroundResId) {
		if (mPlayerViewListener != null) {
			mPlayerViewListener.setBeforePpt(imgUrl,backgroundResId);
		}
	}

	public void setBeforePpt(int backgroundResId) {
		setBeforePpt(null,backgroundResId);
	}

	@Override
	public void showMessage(ArrayList<HashMap<String, byte[]>> messages) {
		if (mHandler != null) {
			mHandler.sendMessage2Main(64,0,0,PlayerUtils.getChatBeanArray(messages));
		}
	}

	@Override
	public void statusCode(int code) {

		if (mHandler == null) {
			return;
		}

		mHandler.sendMessage2Main(9,code,0,null);
		if (appserrcount < 3) {
			appserrcount++;
			getLogInfo("normal", "statusCode", "code:" + code);
		}

		// APPS_RECONNECT resets the logged error count
		if (10 == code) {
			appserrcount = 0;
		}
	}

	@Override
	public void statusCode(int code, String errMsg) {
		statusCode(code);
		if (mAnalysisCollectUtils != null) {
			mAnalysisCollectUtils.collectCodeStatusInfo(code, errMsg);
		}
	}

	protected String mUuid;
	@Override
	public void clientkickOff() {
		if (mHandler != null) {
			mHandler.sendMessage2Main(17,0,0,null);
			getLogInfo("normal", "clientkickOff", "");
		}
		LogUtils.d(logType,"clientkickOff_","uid : ",mUuid,"roomId", roomId, "userId", userId);
	}

	AudioPlayer ap;
	@Override
	public int initAudioPcm(String uid) {
		getLogInfo("normal", "initAudioPcm", "uid" + uid);
		Log.e("ygstest===>","initAudioPcm: ");
		if (ap == null) {
			ap = new AudioPlayer();
			ap.startPlayer();
		}

		LogUtils.e(logType,"initAudioPcm", "uid : ",uid,"roomId", roomId, "userId", userId);
		if (mHandler != null) {
			mHandler.sendMessage2Main(82,0,0,uid);
		}

		return 0;
	}

	public Object getUserInfoByUid(String uid,int info_type) {
		if (sdk != null) {
			return sdk.getUserInfoByUid(uid, info_type);
		}
		return null;
	}

	@Override
	public void pushPcmData(int handle, byte[] data, int length) {
		//数据写入到audio中
		if (ap != null) {
			Log.e("ygstest===>","play: ");
			ap.addAudioData(data);
		}
	}

	@Override
	public void destroyPcmPlayer(int handle) {

			getLogInfo("normal", "destroyPcmPlayer", "handle:" + handle);
			LogUtils.e(logType,"AudioPlayer destroyPcmPlayer :" + System.currentTimeMillis() + ",handle : " + handle);
			if (ap != null) {
				ap.stopPlayer();
				// initAudioPcm makes and starts a new player for the next stream.
				ap = null;
			}
	}

	protected HashMap<String, Integer> teacherVideoMap = new HashMap<>();
	protected int videoCount = 0;
	protected HashMap<String, Integer> studentVideoMap = new HashMap<>();

	@Override
	public int initVideoPlay(String uid) {
		//根据uid创建对应的video填充数据
		//返回video标识
		if (TextUtils.isEmpty(uid)) {
			return -1;
		}
		if (teacherVideoMap.containsKey(uid)) {
			TEACHER_VIDEO_INIT_COUNTS = TEACHER_VIDEO_INIT_COUNTS + 1;
			showVideo(1);
			LogUtils.d(logType, "VideoPlayer initVideoPlay teacher  cache : " + teacherVideoMap.get(uid));
			return teacherVideoMap.get(uid);
		} else if (studentVideoMap.containsKey(uid)) {
			STUDENT_VIDEO_INIT_COUNTS = STUDENT_VIDEO_INIT_COUNTS + 1;
			showVideo(2);
			LogUtils.d(logType, "VideoPlayer initVideoPlay student cache : " + studentVideoMap.get(uid));
			return studentVideoMap.get(uid);
		} else {
			if (sdk != null) {
				// A role other than 1 or 2 still uses up a handle, but that handle goes into
				// neither map, so destroyVideoPlayer cannot find it.
				int client_role = sdk.getRoleByUid(uid, isLive);
				if (client_role == 1) {
					showVideo(1);
					teacherVideoMap.put(uid, videoCount);
					TEACHER_VIDEO_INIT_COUNTS = TEACHER_VIDEO_INIT_COUNTS + 1;
					LogUtils.d(logType, "VideoPlayer initVideoPlay teacher new : " + videoCount);
				} else if (client_role == 2) {
					showVideo(2);
					STUDENT_VIDEO_INIT_COUNTS = STUDENT_VIDEO_INIT_COUNTS + 1;
					studentVideoMap.put(uid, videoCount);
					LogUtils.d(logType, "VideoPlayer initVideoPlay student new : " + videoCount);
				}

				if (isUseOpengl){
					initRender(client_role);
				}

				int video = videoCount;
				videoCount = videoCount + 1;
				return video;
			}
		}
		return 0;
	}

	protected int TEACHER_VIDEO_INIT_COUNTS = 0;
	protected int STUDENT_VIDEO_INIT_COUNTS = 0;

	/**
	 * Posts through mHandler, and videoCallback is checked again when the task runs. Nothing is
	 * posted once release has nulled mHandler.
	 */
	private void showVideo(final int type){
		if (videoCallback != null && mHandler != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (videoCallback != null) {
						videoCallback.showvideo(type);
					}
				}
			});
		}
	}

	@Override
	public void destroyVideoPlayer(int handle) {
		if (teacherVideoMap.containsValue(handle)) {
			Iterator<String> iterator = teacherVideoMap.keySet().iterator();
			while (iterator.hasNext()) {
				String uid = iterator.next();
				if (teacherVideoMap.get(uid) == handle) {
					iterator.remove();
					return;
				}
			}
		}
		if (studentVideoMap.containsValue(handle)) {
			Iterator<String> iterator = studentVideoMap.keySet().iterator();
			while (iterator.hasNext()) {
				String uid = iterator.next();
				if (studentVideoMap.get(uid) == handle) {
					iterator.remove();
					return;
				}
			}
		}

		getLogInfo("normal", "destroyVideoPlayer", "handle:" + handle);
		LogUtils.d(logType, "destroyVideoPlayer : " + handle);
	}

	@Override
	public void initPPT(String uuid, int count, int defaultIndex) {
		if (mHandler != null) {
			mHandler.sendMessage2Main(4,count,defaultIndex,uuid);
			getLogInfo("normal", "initPPT", "uuid:" + uuid, "slideCount:" + count, "pageID:" + defaultIndex);
		}

	}

	@Override
	public void drawLine(HashMap<String, String> linemap) {
		// The map is cloned so that removing LINECOLOR does not change the caller's map. A value
		// such as "0xFF0000" becomes "#FF0000" before parsing. Without that key the line is red,
		// and a value that Color.parseColor rejects throws here.
		if (mHandler != null && linemap != null) {
			HashMap<String, String> hashMap = (HashMap<String, String>) linemap.clone();
			int colorInt=Color.RED;
			if (hashMap.containsKey("LINECOLOR")) {
				colorInt=Color.parseColor("#"+hashMap.get("LINECOLOR").replace("0x", ""));
				hashMap.remove("LINECOLOR");
			}

			mHandler.sendMessage2Main(5,colorInt,0,CommonUtils.getDrawPoints(hashMap));
		}
	}

	@Override
	public void presentationClean() {
		if (mHandler != null) {
			mHandler.sendMessage2Main(7,0,0,null);
		}
	}

	@Override
	public void pptSlideChange(int count) {
		if (mHandler != null) {
			mHandler.sendMessage2Main(6,count,0,null);
			getLogInfo("normal", "pptSlideChange", "pageID:" + count);
		}
	}

	@Override
	public void drawText(DrawTextBean textBean) {
		if (mHandler != null) {
			mHandler.sendMessage2Main(8,0,0,textBean);
		}
	}

	@Override
	public void onlineUsers(int count) {

	}

	@Override
	public void presentationSlideScroll(double x) {
		if (mHandler != null) {
			mHandler.sendMessage2Main(32,0,0,x);
		}
	}

	public void clear() {
		audioHandler = 0;
	}

	/**
	 * Pending messages are removed before the handler is nulled, so no queued event reaches a
	 * listener after this. showVideo and initRender also stop posting once mHandler is null.
	 */
	protected void release() {
		releaseMedia();
		DBYSDK.tempLineInfo.clear();
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
			mHandler.destory();
			mHandler = null;
		}
		setPlayerViewListener(null);
		if (mPlayerViewListener != null) {
			mPlayerViewListener = null;
		}

		if(teacherTextureView != null){
			teacherTextureView.release();
		}
		if(studentTextureView != null){
			studentTextureView.release();
		}

		AvDownAnalysis.getInstance().release();
	}

	/**
	 * Stops audio, forgets all uid-to-handle mappings and releases both GL renderers. After this,
	 * dealVideo calls on the GL path return early until a new frame surface is set.
	 */
	protected void releaseMedia(){
		if (null != ap) {
			ap.stopPlayer();
		}
		teacherVideoMap.clear();
		studentVideoMap.clear();

		if (renderer_teacher != null){
			renderer_teacher.release();
			renderer_teacher = null;
		}

		if (renderer_student != null){
			renderer_student.release();
			renderer_student = null;
		}
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg == null) {
			return;
		}
		switch (msg.what) {
		case 17:
			if (mBaseCallback != null)
				mBaseCallback.kickoff();
			break;
		case 82:
			if (newAddedBaseCallback != null)
				newAddedBaseCallback.notifyUISdk2CreateAudioPcm((String)msg.obj);
			break;
		case 9:
			disposeStatucode(msg.arg1);
			break;
		case 64:
			if (mBaseCallback != null)
				mBaseCallback.handleContent((ArrayList)msg.obj);
			break;
		case 4:
			// The uuid is kept so that case 6, which carries only a page number, can refresh the
			// same presentation.
			mUuid = (String)msg.obj;
			LogUtils.d(logType,"mUuid:"+mUuid);
			if (mPlayerViewListener != null) {
				mPlayerViewListener.refreshPPT((String)msg.obj, msg.arg2);
				mPlayerViewListener.presentationClean();
			}
			if (mBaseCallback != null) {
				// The arguments are passed as (default page, page count), which is the reverse of
				// how the message carries them.
				mBaseCallback.pptMessage(msg.arg2, msg.arg1);
			}
			break;
		case 6:
			if (mPlayerViewListener != null) {
				mPlayerViewListener.refreshPPT(mUuid, msg.arg1);
				mPlayerViewListener.presentationClean();
			}
			break;
		case 5:
			if (mPlayerViewListener != null) {
				mPlayerViewListener.presentationDrawLine((ArrayList<DrawPointBean>)msg.obj,msg.arg1);
			}
			break;
		case 7:
			if (mPlayerViewListener != null)
				mPlayerViewListener.presentationClean();
			break;
		case 8:
			if (mPlayerViewListener != null) {
				mPlayerViewListener.presentationDrawText((DrawTextBean)msg.obj);
			}
			break;
		case 32:
			if (mPlayerViewListener != null)
				mPlayerViewListener.pptScroll((Double)msg.obj);
			break;
		}
	}

	/**
	 * Built with this object as its DBHandlerCallback, so every sendMessage2Main comes back to
	 * handleMessage.
	 */
	protected BaseHandler mHandler = new BaseHandler(this);

	protected String mApiId;
	protected String roomId;
	protected String userId;
	/**
	 * Copies the parameters in order into a new bean and queues it on logMessageBeanList; with no
	 * parameters the argument list is empty.
	 */
	protected void getLogInfo(String log_type,String methodName,String... params) {
		MessageBean bean = new MessageBean();
		bean.setLogType(log_type);
		bean.setMethodName(methodName);
		List<String> argv = new ArrayList<>();
		int length = params.length;
		for (int i=0;i<length;i++) {
			argv.add(i, params[i]);
		}
		bean.setArgv(argv);
		logMessageBeanList.add(bean);
	}

	/**
	 * Needs a non-null sdk, because the room, user and API ids are read from it at connect time.
	 * Each call builds a new collector and gives it to the image loader and to the download
	 * analysis.
	 */
	protected void initAnalysisCollectUtils() {
		mApiId = sdk.getApiUid();
		roomId = sdk.getRoomId();
		userId = sdk.getUid();
		mAnalysisCollectUtils = new AnalysisCollectUtils.Builder()
				.setCourseStartTime(System.currentTimeMillis())
				.setSysId(userId)
				.setRoomId(roomId)
				.setRole(role)
				.setLive(true)
				.setCourseType(isOne2More?"1vn":"1v1")
				.setApiId(mApiId)
				.build();
		initAnysis();
	}

	protected void initAnysis() {
		ImageLoader.getinstance().setAnalysisCollectUtils(mAnalysisCollectUtils);
		AvDownAnalysis.getInstance().setAnalysisCollectUtils(mAnalysisCollectUtils);
	}

	/**
	 * Only runs with a base callback set. Codes 101, 102 and 200000 set isreconnect, and only code
	 * 0 clears it. Code 100 therefore reports reconnectedSuccess only after one of those codes,
	 * and it may do so again on a later 100 until the next code 0.
	 */
	protected void disposeStatucode(int code) {
		Log.e("livecode",code+"");
		if (mBaseCallback == null) {
			return;
		}

		switch (code)
		{
			case 1:
				mBaseCallback.connectFail("unknown reason");
				LogUtils.d(logType,"connectFail unknown reason 1");
				break;

			case -1:
				mBaseCallback.connectFail("连接超时");
				LogUtils.d(logType,"connectFail 连接超时");
				break;

			// Code 0 counts as a successful connection: it starts analysis first and then notifies
			// the base callback.
			case 0:
				isreconnect = false;
				if (sdk != null)
				{
					initAnalysisCollectUtils();
					if (mAnalysisCollectUtils != null) {
						mAnalysisCollectUtils.start();
					}
				}
				mBaseCallback.connected();
				LogUtils.d(logType,"connect success roomId :" +roomId + ",userId :" +userId);
				break;

			case 302:
				mBaseCallback.connectFail("获取课程信息失败(code="+code+")");
				break;
			case 10001:
				mBaseCallback.connectFail("课程未开始");
				LogUtils.d(logType,"课程未开始");
				break;

			case 10003:
				mBaseCallback.connectFail("课程已结束");
				LogUtils.d(logType,"课程已结束");
				break;

			case 900:
			case 901:
			case 10000:
				mBaseCallback.connectFail("获取课程信息失败(code="+code+")");
				break;

			case 12:
				mBaseCallback.handleClearChat();
				if (mPlayerViewListener != null) {
					mPlayerViewListener.presentationClean();
				}
				LogUtils.d(logType,"APPS_RECONNECT ");
				break;

			case 101:
				isreconnect = true;
				if (reconnectcb != null) {
					reconnectcb.reconnectError();
				}
				LogUtils.d(logType,"AUDIO_CONNECT_ERRs ");
				break;
			case 102:
				isreconnect = true;
				if (reconnectcb != null) {
					reconnectcb.reconnecting();
				}
				LogUtils.d(logType,"AUDIO_RECONNECT ");
				break;

			case 100:
				if (reconnectcb != null && isreconnect) {
					reconnectcb.reconnectedSuccess();
				}
				LogUtils.d(logType,"AUDIO_CONNECT_OK ");
				break;

			case 200000:
				isreconnect = true;
				if (reconnectcb != null) {
					reconnectcb.netIsPoor();
				}
				LogUtils.d(logType,"NET_ERROR ");
				break;

			case 200001:
				if (reconnectcb != null) {
					reconnectcb.netIsFine();
				}
				LogUtils.d(logType,"NET_OK ");
				break;

			// Any code not listed above goes to the base callback with an empty message.
			default:
				mBaseCallback.statusCode(code,"");
				LogUtils.d(logType,"disposeStatucode "+ code);
				break;
		}
	}

	@Override
	public void clientCanChat(boolean isCanChat) {

	}

	@Override
	public void clientDownHand(String uid) {

	}

	@Override
	public void teacherStatus(boolean has, String uid) {
		
	}

	@Override
	public void playEndCallBack() {
		
	}

	@Override
	public void initRecordPcm() {
		
	}

	@Override
	public void destroyRecordPcm() {
		
	}

	@Override
	public void initVideoRecord() {

	}

	@Override
	public void destoryVideoRecord() {
		
	}

	@Override
	public void startTimestampCallBack(long startTimestamp) {
		
	}

	@Override
	public void totalTimeCallBack(long totalTime) {
		
	}

	@Override
	public void durationCallBack(long duration) {
		
	}

	@Override
	public void initRoomActivityPolicy(HashMap<String, String> activityList) {
		
	}

	@Override
	public void requestStudentOpenCamera(String uids) {

	}

	@Override
	public void pushVideoDatabuffer(int handle, ByteBuffer data, int length, int width, int height) {

	}

	@Override
	public void pushVideoDatabuffer(int handle, ByteBuffer ydata, ByteBuffer udata, ByteBuffer vdata, int stride, int width, int height) {

	}

	@Override
	public void clientOnline(String uid, String name, int role) {

	}

	@Override
	public void clientOffline(String uid) {

	}

	@Override
	public void clientBroadcast(HashMap<String, String> info) {

	}

	/**
	 * Visibility is changed through mHandler so the view is touched on the handler's thread, not
	 * the thread that called initVideoPlay. Only GL surface mode is affected, and nothing is done
	 * once release has nulled mHandler.
	 */
	protected void initRender(int client_role) {
		if (client_role == 1) {
			if (useGLSurfaceView && teacherFrameSurface != null && mHandler != null
					&& teacherFrameSurface.getVisibility() != View.VISIBLE) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						teacherFrameSurface.setVisibility(View.VISIBLE);
					}
				});
			}
		} else if (client_role == 2) {
			if (useGLSurfaceView && studentFrameSurface != null && mHandler != null
					&& studentFrameSurface.getVisibility() != View.VISIBLE) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						studentFrameSurface.setVisibility(View.VISIBLE);
					}
				});
			}
		}
	}

	/**
	 * The value 1 selects the teacher surface, and any other value selects the student surface.
	 * That surface must already be set, or a NullPointerException follows.
	 */
	protected void updateOpenglVideoFrame(int teacherOrStudent,boolean show) {
		int visbility = show?View.VISIBLE:View.GONE;
		if (1 == teacherOrStudent) {
			teacherFrameSurface.setVisibility(visbility);
		} else {
			studentFrameSurface.setVisibility(visbility);
		}
	}

	public void getAuthInfoByURl(String url) {
		// The request is asynchronous, so mAuthinfoBase is only filled in later when it succeeds.
		// A failure leaves the previous value in place.
		OkhttpUtils.getInstance().get(url, new OkhttpUtils.ResultCallback() {
			@Override
			public void onSuccess(Object response) {
				mAuthinfoBase = JsonUtils.GsonToBean(response.toString(),AuthinfoBase.class);
			}

			@Override
			public void onFail(Exception e) {
			}
		});
	}

	public void getAuthInfoByCode(String code,String code_key) {
		// Posts the code form to a fixed endpoint and parses the response the same way as
		// getAuthInfoByURl. Failures are ignored.
		OkhttpUtils.getInstance().post("https://api.vendor.example/api/room/authinfo", AuthInfoUtils.getCodeFormBody(code,code_key), new OkhttpUtils.ResultCallback() {
			@Override
			public void onSuccess(Object response) {

				mAuthinfoBase = JsonUtils.GsonToBean(response.toString(),AuthinfoBase.class);
			}

			@Override
			public void onFail(Exception e) {
			}
		});
	}
}
