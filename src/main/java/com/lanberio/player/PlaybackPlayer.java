/*
 * Plays back recorded lessons through the native SDK held by the base player. One of the init
 * methods fills a PlaybackBean, and startPlayback downloads the room's playback.dat and caches it
 * per room under a tag taken from the response. realStart then hands the local file to one of four
 * SDK start calls. SDK results and callbacks become Handler messages through sendMessage2Main, and
 * handleMessage and disposeStatucode turn them into PlaybackMessageCallback calls and view updates
 * on the handler's thread. Positions map onto a 0..500 seek bar scale against totalTime, and most
 * background tasks check sdk for null again because release clears it on another thread.
 */
package com.lanberio.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;
import android.widget.SeekBar;

import com.lanberio.analysis.AnalysisCollectUtils;
import com.lanberio.analysis.AvDownAnalysis;
import com.lanberio.bean.PlaybackBean;
import com.lanberio.callback.ISeekbarDragCallback;
import com.lanberio.callback.PlaybackMessageCallback;
import com.lanberio.player.base.BasePlayer;
import com.lanberio.util.BitmapUtils;
import com.lanberio.util.CommonUtils;
import com.lanberio.util.ConnectUtils;
import com.lanberio.util.Constants;
import com.lanberio.util.FileUtil;
import com.lanberio.util.ImageLoader;
import com.lanberio.util.OkhttpUtils;
import com.lanberio.util.PreferencesUtils;
import com.lanberio.util.ThreadPoolManager;
import com.lanberio.util.ThreadSingle;
import com.lanberio.util.log.LogUtils;
import com.lanberio.widget.JYVideoView;
import com.lanberio.widget.PlaybackPlayerView;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

import okhttp3.Response;

public class PlaybackPlayer extends BasePlayer implements SeekBar.OnSeekBarChangeListener{
    private File downLoadFileDir;
    private String downPath;
    private PlaybackMessageCallback cb;
    /**
     * Starts at 1, not 0, so the divisions by totalTime in the progress math cannot divide by zero
     * before totalTimeCallBack supplies the real course length.
     */
    private long totalTime = 1;
    private Bitmap bitmap = null;
    private PlaybackPlayerView mPlaybackPlayerView;
    private PlaybackBean playbackBean;
    /**
     * Set true by SDK start code 0 and by recovery, and false by pause and release; it gates audio
     * pushing and the handling of codes 100010 and 100011.
     */
    public boolean playing = false;
    /**
     * True once the SDK reports start code 0, and cleared at play end and in release's stop task;
     * seekTo does nothing while it is false, and reStart uses it to choose between restarting and
     * a full start.
     */
    private boolean playstart = false;
    /**
     * Last known position in the SDK's time units. It is fed by durationCallBack or a finished
     * drag, passed as the start offset to every SDK start call so a restart resumes here, and
     * reset to 0 at play end.
     */
    private long currentTime = 0;
    /**
     * Result of PlaybackBean.checkParam from the last startPlayback: -1 stops the start with
     * status 300000, and 1 makes realStart use the URL-based SDK start.
     */
    int checkResult;
    private float speed = 1.0f;

    private String path;
    private ISeekbarDragCallback iSeekbarDragCallback;
    /**
     * Position at the start of a drag, reported to analytics together with the seek target.
     */
    private long mStartSeekTime;
    protected long mEndTime;
    protected long mBeginTime;
    /**
     * Filled by startTimestampCallBack and read only when the analytics collector is built.
     */
    private long realCourseStartTime;
    public void setSeekbarDragCallback(ISeekbarDragCallback callback){
        this.iSeekbarDragCallback = callback;
    }

    /**
     * True between onStartTrackingTouch and onStopTrackingTouch.
     */
    public boolean isseeking() {
        return isseetstart;
    }

    public void authInit(String jpartnerId, String jappKey) {
        sdk.initPartnerIdAndAppKey(jpartnerId, jappKey);
        LogUtils.d(logType, "pid : " + jpartnerId);

    }

    /**
     * Builds the bean for a uid-based start; path is pathPreURL + roomId + separator, and
     * startLocalDownLoad later appends playback.dat to it. Each init call replaces any previous
     * bean and callback.
     */
    public void initPlayInfo(String juid, String jnickname, String jroomId, int playMod, int timeout,
                             int role, PlaybackMessageCallback cb) {

        this.cb = cb;
        path = pathPreURL + jroomId + File.separator;
        this.roomId = jroomId;
        playbackBean = new PlaybackBean(juid, jnickname, jroomId, path, playMod, timeout,role);
        setBasecallback(cb);
        LogUtils.d(logType, "juid : " + juid + ",jnickname : " + jnickname + ",jroomId :" + jroomId + ",playMod：" + playMod + ",path:" + path);
    }
    /**
     * Leaves the uid empty and stores the code; a non-empty code makes realStart choose
     * startDBYPBBYCode, unless authInfo is also set.
     */
    public void initPlayInfoByCode(String code, String jnickname, String jroomId, int playMod, int timeout,
                             int role, PlaybackMessageCallback cb) {

        this.cb = cb;
        path = pathPreURL + jroomId + File.separator;
        playbackBean = new PlaybackBean("", jnickname, jroomId, path, playMod, timeout,role);
        playbackBean.code = code;
        setBasecallback(cb);
        LogUtils.d(logType, "code : " + code + ",jnickname : " + jnickname + ",jroomId :" + jroomId + ",playMod：" + playMod + ",path:" + path);
    }

    /**
     * Uses the empty bean constructor and fills only path, timeout, room and authInfo; a non-empty
     * authInfo makes realStart use startDBYPBAuthInfo ahead of the code and uid starts.
     */
    public void initPlayInfoByAuthInfo( String authInfo,String jroomId, int timeout,  PlaybackMessageCallback cb) {
        this.cb = cb;
        path = pathPreURL + jroomId + File.separator;

         playbackBean = new PlaybackBean();
        playbackBean.path = path;
        playbackBean.timeOut = timeout;
        playbackBean.jroomId = jroomId;
        playbackBean.authInfo = authInfo;
        setBasecallback(cb);
        LogUtils.d(logType, "initPlayInfoByAuthInfo jroomId : "
                + jroomId );
    }

    /**
     * Switches the route first, so the following start or restart downloads from the new base URL.
     */
    public void changePlaybackURL(int index) {
        changeURL(index);
        reStart();
    }

    /**
     * Returns 0 when the global config or its URL list is absent; changePlaybackURL takes effect
     * only for indexes below this count.
     */
    public int getCanChangeUrlCounts(){
        if (Constants.GlobalConfigure.comon != null && Constants.GlobalConfigure.comon.PLAYBACK_URL != null) {
            return Constants.GlobalConfigure.comon.PLAYBACK_URL.size();
        }
        return 0;
    }

    /**
     * After a successful start it pauses and then restarts asynchronously (stop SDK, download
     * again); otherwise it runs all of startPlayback's checks.
     */
    private void reStart() {
        if(playstart){
            pause();
            restart();
        }else{
            startPlayback();
        }

    }

    /**
     * Replaces pathPreURL itself, so init calls made later also build their paths from the chosen
     * route. An index at or past the list size leaves the path unchanged and only logs.
     */
    private void changeURL(int index) {
        if (Constants.GlobalConfigure.comon != null && Constants.GlobalConfigure.comon.PLAYBACK_URL != null
                && Constants.GlobalConfigure.comon.PLAYBACK_URL.size() > index) {
            pathPreURL = Constants.GlobalConfigure.comon.PLAYBACK_URL.get(index).url;
            playbackBean.path = pathPreURL + File.separator + playbackBean.jroomId + File.separator;
            LogUtils.d(logType, "currenturl : " + playbackBean.path);
        } else {
            LogUtils.d(logType, "change route null!");
        }
    }

    /**
     * URL-based variant; realStart calls startDBYPBURL with jurl only when checkParam returns 1
     * for this bean.
     */
    public void initPlayInfo(String jurl, String jroomId, int playMod, int timeout, PlaybackMessageCallback cb) {
        this.cb = cb;
        path = pathPreURL + jroomId + File.separator;
        playbackBean = new PlaybackBean(jurl, path, playMod, timeout,jroomId);
        setBasecallback(cb);
        LogUtils.d(logType, "jurl : " + jurl + ",jroomId : " + jroomId + ",playMod :" + playMod);

    }

    public void setVideoView(JYVideoView teacherImg, JYVideoView studentImg) {
        mPlaybackPlayerView.setVideoView(teacherImg, studentImg);
    }

    public void setPushVideoType(boolean push) {
        LogUtils.d(logType, "setPushVideoType :" + push);
    }

    /**
     * Silently returns until message 290 has set isrelleyOk, and throws when the parsed time falls
     * outside 0..totalTime; the view is moved first and the SDK seek follows.
     */
    public void setProgress(String time) throws Exception {
        if (!isrelleyOk) {
            return;
        }
        long seektime = CommonUtils.stringTime2long(time);
        if (seektime < 0 || seektime > totalTime) {
            throw new Exception("你传入的时间超出了播放时间");
        }
        // Example: seektime 30 and totalTime 120 give 500*30*1000/1000/120 = 125 in long
        // arithmetic; the 0.5 is added after that integer division, so 125.5 is cast back to 125.
        int progress = (int) (500 * seektime * 1000 / 1000 / totalTime + 0.5);
        mPlaybackPlayerView.setSeekProgress(progress);
        seekTo((int) seektime);

    }

    private String pathPreURL = Constants.PLAYBACK_URL;

    /**
     * Clamps to 1.0..2.0 (0.5 gives 1.0, 3.0 gives 2.0) and returns the clamped value at once,
     * while the SDK receives it later on a pool thread.
     */
    public float setSpeedPlay(float speed) {
        if (speed < 1.0f) {
            this.speed = 1.0f;
        } else if (speed > 2.0f) {
            this.speed = 2.0f;
        } else {
            this.speed = speed;
        }

        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
               if (sdk != null) {
                   sdk.setPlaySpeed(PlaybackPlayer.this.speed);
               }
            }
        });
        return this.speed;
    }

    /**
     * Both seek bar setters throw a RuntimeException on null and otherwise forward the bar to the
     * view.
     */
    public void setSeekBar(SeekBar seekBar) {
        if(seekBar == null){
            throw new RuntimeException("SeekBar不能为空");
        }
        mPlaybackPlayerView.setOutSeekbar(seekBar);
    }
    public void setLanSeekBar(SeekBar seekBar) {
        if(seekBar == null){
            throw new RuntimeException("SeekBar不能为空");
        }
        mPlaybackPlayerView.setLanSeekBar(seekBar);
    }

    /**
     * Marks the SDK and this player as non-live; called from the constructor after the base player
     * is set up.
     */
    protected void init(Context context) {
        super.init();
        LogUtils.e("playbackcode", "init : new sdk");
        sdk.setPlayType(false);
        isLive = false;
    }

    /**
     * loadfilecount counts 100010 codes since the last 100011, and failcount accumulates codes
     * 100007 to 100009 and is sent with each media-load-failed report.
     */
    int loadfilecount = 0;
    int failcount = 0;

    /**
     * The view is required; view and player are bound both ways before init, then OpenGL ES 2.0
     * support is probed, which selects the video path in pushVideoDatabuffer.
     */
    public PlaybackPlayer(Context context, PlaybackPlayerView playbackPlayerView) {
        super(context);
        setLogType("TYPE_ONLineLive_PLAY : ");
        if (playbackPlayerView == null) {
            throw new RuntimeException("PlaybackPlayerView不能为null");
        }
        mPlaybackPlayerView = playbackPlayerView;
        mPlaybackPlayerView.setPlayer(this);
        setPlayerViewListener(mPlaybackPlayerView);
        init(context);
        isSupportOpengles20 = CommonUtils.detectOpenGLES20(context);
        LogUtils.d(logType, "isSupportOpengles20 : " + isSupportOpengles20);

    }


    /**
     * Set when message 290 (total time) is handled; setProgress ignores calls before that.
     */
    private boolean isrelleyOk = false ;
    /**
     * Checks run in this order: network (reported only when cb is set), missing bean (300007),
     * then checkParam (300000). The later steps call cb directly, so an init method must have set
     * a callback first.
     */
    public void startPlayback() {
        if(!ConnectUtils.CheckNetWork(mContext) &&(cb != null)){
            cb.networkNotConnected();
            return;
        }
        if (playbackBean == null) {
            if (cb != null) cb.statusCode(300007, "");
            return;
        }
        checkResult = playbackBean.checkParam();
        if (checkResult == -1) {
            cb.statusCode(300000, "");
            return;
        }


        cb.loadStart();

        startLocalDownLoad();

    }

    private void startLocalDownLoad() {
        // The temp directory is derived once and reused by every later download, including
        // restarts.
        if (TextUtils.isEmpty(downPath)) {
            downPath = mContext.getExternalCacheDir().getAbsolutePath() +Constants.ONLINE_PLAY_BACK_LOGPATH_TEMP_SHORT;
            downLoadFileDir = new File(downPath);
        }
        if(!downLoadFileDir.exists()){downLoadFileDir.mkdirs();}
        StringBuffer stringBuffer = new StringBuffer();
        String url = stringBuffer.append(playbackBean.path).append("playback.dat").toString();
        // The response is handled on ThreadSingle's executor, so the file writing and copying run
        // off the OkHttp callback.
        OkhttpUtils.getInstance().get(url, new OkhttpUtils.ResultCallback<Object>() {
            @Override
            public void onSuccess(final Object object) {
                ThreadSingle.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (object instanceof Response) {
                            final Response response = (Response) object;
                            // The body goes to a temp file first; the per-room private cache is
                            // only touched after the tag comparison below.
                            FileUtil.wiriteFile(new File(downLoadFileDir, Constants.ONLINE_PLAY_BACK_LOGPATH_TEMP_SHORT),response);
                            final File realprivateDir = new File(mContext.getExternalCacheDir().getAbsolutePath() +Constants.ONLINE_PLAY_BACK_LOGPATH_PRIVATE);
                            if (realprivateDir.exists() || realprivateDir.mkdirs()) {
                                final String downLoadTag = FileUtil.getTag(response);
                                // Tag stored for this room by an earlier successful copy, or "-1"
                                // when this room has not been cached yet.
                                String realtag = PreferencesUtils.getString(mContext, playbackBean.jroomId, "-1");
                                final String realPath = mContext.getExternalCacheDir().getAbsolutePath() +Constants.ONLINE_PLAY_BACK_LOGPATH_PRIVATE + playbackBean.jroomId;
                                final String realFilePath = realPath + File.separator +"playback.dat";
                                File realPathDir = new File(realPath);
                                if (!realPathDir.exists()) {
                                    realPathDir.mkdir();
                                }
                                // The cached file is reused only when the tags match and the room
                                // directory holds at least one file; otherwise the download counts
                                // as new data.
                                boolean isDirEmpty =(realPathDir.listFiles() == null) || (realPathDir.listFiles().length<=0);
                                if (realtag.equals(downLoadTag)&&!isDirEmpty) {
                                    // The fresh temp copy is redundant here, so it and its
                                    // directory are removed before starting from the cache.
                                    if(downLoadFileDir!= null && (downLoadFileDir.listFiles() != null) &&(downLoadFileDir.listFiles().length>0)) {
                                        downLoadFileDir.listFiles()[0].delete();
                                        downLoadFileDir.delete();
                                    }
                                    realStart(realFilePath);
                                } else  if(downLoadFileDir!= null && (downLoadFileDir.listFiles() != null) &&(downLoadFileDir.listFiles().length>0)) {
                                    File sfile = downLoadFileDir.listFiles()[0];
                                    File  desFile = new  File(realFilePath);
                                    try {
                                        FileUtil.fileCopy(sfile,desFile);
                                        PreferencesUtils.putString(mContext, playbackBean.jroomId, downLoadTag);
                                        sfile.delete();
                                        downLoadFileDir.delete();
                                    } catch (IOException e) {
                                        downLoadFileDir.delete();
                                        e.printStackTrace();
                                        LogUtils.d(logType, " down load complete copy failed " + e.toString());
                                    }
                                    // Runs after both success and failure of the copy; realStart
                                    // is reached only in this branch and the cache-hit branch.
                                    realStart(realFilePath);

                                }
                            } else {
                                LogUtils.d(logType, "down load completed create real private store false");
                            }
                        }
                    }
                });

            }

            @Override
            public void onFail(Exception e) {
                LogUtils.d(logType, "download error: " + e.toString());
                // Reported as a start that found no playback data.
                sendMessage2Main(280,-1,0,null);
            }
        });
    }

    /**
     * Gives the SDK the local file, then picks the start call in this order: authInfo, code,
     * checkResult 1 with the URL, else uid. Each starts at currentTime, and the result is posted
     * as message 280 so disposeStatucode handles it on the handler's thread.
     */
    private void realStart(String realFilePath) {
        LogUtils.d(logType, "srealStart pathPreURL：" + realFilePath);
        int result = 0;
        if(sdk != null){
            sdk.setOnlinePlaylocalPath(realFilePath);
            if(TextUtils.isEmpty(playbackBean.authInfo)){
                if (TextUtils.isEmpty(playbackBean.code)) {
                    if (checkResult == 1) {
                        result = sdk.startDBYPBURL(playbackBean.jurl, playbackBean.path, 0, (int) currentTime, playbackBean.playMod, playbackBean.timeOut);
                    } else {
                        result = sdk.startDBYPB(playbackBean.juid, playbackBean.jnickname, playbackBean.jroomId, playbackBean.path, 0, (int) currentTime, playbackBean.playMod, playbackBean.jrole, playbackBean.timeOut);
                    }
                } else {
                    result = sdk.startDBYPBBYCode(playbackBean.code, playbackBean.jnickname, playbackBean.path, 0, (int) currentTime, playbackBean.playMod, playbackBean.jrole ,playbackBean.timeOut);
                }
            }else{
                result = sdk.startDBYPBAuthInfo(playbackBean.path , 0,(int) currentTime,0,playbackBean.authInfo,playbackBean.timeOut);
            }
        }

        LogUtils.d(logType, "startPlayback start : start result：" + result);
        sendMessage2Main(280,result,0,null);
    }

    /**
     * While true, durationCallBack ignores SDK positions so the bar is not pulled away from the
     * user's finger.
     */
    private boolean isseetstart =false;
    /**
     * Tells the callback it is playing (message 305 with 1) before the SDK check, so the callback
     * fires even after release; then resumes analytics and the SDK.
     */
    public void recovery() {
        sendMessage2Main(305,1,0,0);
        if(sdk == null){
            return;
        }
        if(mAnalysisCollectUtils != null) {
            mAnalysisCollectUtils.resume();
        }
        playing = true;
        if(sdk != null) {
            int recoveryResult = sdk.recoveryPBApi();
            LogUtils.d(logType, "playbackcod recovery : " + recoveryResult);
        }

    }

    /**
     * True resumes, false pauses.
     */
    public void play(boolean iszanting) {
        if (iszanting) {
            recovery();
        } else {
            pause();
        }
    }

    /**
     * Mirrors recovery: the callback hears paused (305 with 0) first, then the SDK and analytics
     * are paused.
     */
    public void pause() {
        sendMessage2Main(305, 0, 0, 0);
        if(sdk == null){
            return;
        }
        playing = false;
        int pauseResult = sdk.pausePBApi();
        if(mAnalysisCollectUtils != null) {
            mAnalysisCollectUtils.pause();
        }
        LogUtils.d(logType, "playbackcod pause : " + pauseResult);
    }


    @Override
    public void release() {
        super.release();
        playing = false;
        if (sdk != null) {
            sdk.setCallback(null);
            ThreadSingle.getInstance().execute(new Runnable() {
                @Override
                public void run() {

                    sdk.stopDBYPB();
                    LogUtils.d(logType, "playbackcode release : destory");
                    playstart = false;
                    sdk = null;
                }
            });

        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (mPlaybackPlayerView != null) {
            mPlaybackPlayerView.destory();
            mPlaybackPlayerView = null;
        }
        if (mAnalysisCollectUtils != null) {
            mAnalysisCollectUtils.stop();
        }
        ImageLoader.getinstance().destoryImageLoader();
        Runtime.getRuntime().gc();
    }

    /**
     * Reached through message 280 with an SDK start or status code. Code 0 marks playback started,
     * reads the course begin and end times and builds and starts the analytics collector.
     */
    @Override
    protected void disposeStatucode(int code) {
        if (cb == null) {
            return;
        }
        switch (code) {
            case -1:
                cb.connectFail("连接超时");
                LogUtils.e("code : " + code);
                break;
            case 0:
                playstart = true;
                playing = true;
                cb.connected();
                mBeginTime = sdk.getBeginTime();
                mEndTime = sdk.getEndTime();
                initAnalysisCollectUtils();
                mAnalysisCollectUtils.start();
                LogUtils.e("code : " + code );
                break;
            case 1:
            case 2:
                break;
            case 100013://缓存文件出错
                restart();
                break;
            case 300:
            case 301:
                break;
            // These codes still report connected, then pass the code to the callback and send a
            // load-failure report with the running failure count.
            case 100007:
            case 100008:
            case 100009:

                cb.connected();
                cb.statusCode(code, "");
                LogUtils.e("code : " + code);
                failcount++;
                AvDownAnalysis.getInstance().sendMediaLoadFailed(pathPreURL, failcount);
                break;
            // Ignored while paused. Only the first 100010 since the last 100011 pauses the SDK;
            // later ones only repeat loadStart.
            case 100010:
                if (!playing) {
                    return;
                }
                cb.loadStart();
                loadfilecount++;
                if (loadfilecount == 1) {
                    if (sdk != null) {
                        sdk.pausePBApi();
                    }

                }
                break;
            case 901:
                cb.connected();
                cb.statusCode(code, "");
                LogUtils.e("code : " + code);
                break;
            // Resets the 100010 counter and resumes the SDK on a pool thread; message 309 then
            // reports connected.
            case 100011:
                if (!playing) {
                    return;
                }
                loadfilecount = 0;
                if (sdk != null) {
                    ThreadPoolManager.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {

                            if (sdk != null) {
                                                sdk.recoveryPBApi();
                                    sendMessage2Main(309, 0, 0, 0);

                            }
                        }
                    });
                    LogUtils.e("code : " + code);

                }
                break;
            // Any other code is reported, then the SDK is paused, resumed and sought back to
            // currentTime.
            default:
                cb.statusCode(code, "");
                cb.connectFail("网络不太好，正在努力加载中...");
                pause();
                recovery();
                seekTo((int) currentTime);
                LogUtils.e("code : " + code);
                break;

        }

    }

    /**
     * Stops the SDK and downloads again on a pool thread; startLocalDownLoad leads back to
     * realStart, which resumes from currentTime.
     */
    private void restart() {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if(sdk != null) {
                    sdk.stopDBYPB();
                    startLocalDownLoad();
                }

            }
        });
    }

    @Override
    public void totalTimeCallBack(long realCourseLength) {
        // Posts the formatted length as 290, which also enables setProgress.
        totalTime = realCourseLength;
                    sendMessage2Main(290,0,0,CommonUtils.long2TimeString(realCourseLength));
    }

    @Override
    public void durationCallBack(long duration) {
        if (isseetstart) {
            return;
        }
        currentTime = duration;
        if (duration < 0) {
            currentTime = 0;
        }
        if (mAnalysisCollectUtils != null) {
            mAnalysisCollectUtils.setCurrentTime(currentTime);
        }
        sendMessage2Main(289, (int) (duration * 500 / totalTime), 0, CommonUtils.long2TimeString(currentTime));
    }

    @Override
    public void playEndCallBack() {
        // Handled as message 263, which stops the SDK.
        sendMessage2Main(263,0,0,null);
    }

    @Override
    public void startTimestampCallBack(long realCourseStartTime) {
        this.realCourseStartTime = realCourseStartTime;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 278:
                mPlaybackPlayerView.showBmpFrame(msg.arg1, (Bitmap) msg.obj);
                if(videoCallback != null) {
                    videoCallback.showvideo(msg.arg1);
                }
                break;
            case 288:
                if (cb != null) {
                    cb.connected();
                }
                break;
            case 289:
                // arg2 is 1 only for drag updates from onProgressChanged; the bar already sits
                // where the user put it, so only the time text changes.
                if (msg.arg2 == 0) {
                    mPlaybackPlayerView.setSeekProgress(msg.arg1);
                }
                if (cb != null) {
                    cb.currentTime((String) msg.obj);
                }
                break;
            case 280:
                disposeStatucode(msg.arg1);
                break;
            case 281:
                if (cb != null) cb.loadStart();
                // Message 281 is posted by seekTo before the SDK seek, so the callback sees
                // loading and the view drops its slide while seeking.
                mPlaybackPlayerView.setNoPPt();
                break;
            case 290:
                // This flag makes setProgress usable from here on.
                isrelleyOk = true;
                if (cb != null) {
                    cb.getTotalTime((String) msg.obj);
                }
                break;
            case 263:
                // Resets the position so the next start begins at 0; with playstart false, reStart
                // takes the full startPlayback path.
                currentTime = 0;
                mPlaybackPlayerView.playFinish();
                sdk.stopDBYPB();
                if(cb != null) {
                    cb.playFinish();
                }
                playstart = false;
                break;
            case 305:
                if(cb != null) {
                    cb.playPuase((msg.arg1 == 1)?true:false);
                }
                break;
            case 297:
                if(cb != null) {
                    cb.connectFail("网络不太好，正在努力加载中...");
                }
                break;
            case 309:
                if(cb != null) {
                    cb.connected();
                }
                break;
            case 296:
                // arg1 is the role value chosen in destroyVideoPlayer: 1 teacher, 2 student.
                mPlaybackPlayerView.hideBmpFrame(msg.arg1);
                if(videoCallback != null) {
                    videoCallback.hidenVideo(msg.arg1);
                }
                break;
            default:
                break;
        }
    }




    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drag changes are handled: progress 100 with totalTime 3600 shows 100*3600/500 =
        // 720.
        if (isseetstart) {

            long realtime = seekBar.getProgress() * totalTime / 500;
            sendMessage2Main(289, 0, 1, CommonUtils.long2TimeString(realtime));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Setting the flag stops durationCallBack from moving the bar during the drag.
        isseetstart = true;
        mStartSeekTime = seekBar.getProgress() * totalTime / 500;
        if(iSeekbarDragCallback != null) {
            iSeekbarDragCallback.startDrag();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Clears the flag first so SDK positions apply again. 500 is shown as 499, while
        // currentTime uses the raw progress: 250 with totalTime 3600 gives 1800.
        isseetstart = false;
        int progress = seekBar.getProgress();
        if (progress == 500) {
            progress = 499;
        }
        mPlaybackPlayerView.setSeekProgress(progress);
        currentTime = seekBar.getProgress() * totalTime / 500;
        seekTo((int) currentTime);
        if(iSeekbarDragCallback != null) {
            iSeekbarDragCallback.endDrag();
        }
    }

    private void seekTo(final int currentTime) {
        // Ignored until start code 0 sets playstart. On a pool thread, result >= 0 reports
        // connected through 288, and a negative result reports connectFail through 297.
        if (!playstart) {
            return;
        }

        sendMessage2Main(281,0,0,null);
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // release may null the SDK on another thread before this task runs.
                if (sdk == null) {
                    return;
                }
                int result = sdk.seekTo(currentTime);
                if (result >= 0) {
                    if (mAnalysisCollectUtils != null) {
                        mAnalysisCollectUtils.seek(mStartSeekTime, currentTime);
                    }
                    sendMessage2Main(288,result,0,null);
                } else {
                    sendMessage2Main(297,result,0,null);
                }
            }
        });
    }



    /**
     * Messages are dropped once release has cleared the handler; handleMessage defines what arg1,
     * arg2 and obj mean for each what value.
     */
    private void sendMessage2Main(int what  ,int arg1 ,int arg2 ,Object object){
        if (mHandler != null) {
            Message msg = Message.obtain();
            msg.what = what;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            msg.obj = object;
            mHandler.sendMessage(msg);
        }
    }



    /**
     * Does nothing after release has cleared the view.
     */
    public void setWeaterMarkText(String text , int textColor ){
        if(mPlaybackPlayerView != null){
            mPlaybackPlayerView.getDuobeiDrawView().setWatermarkContent(text,textColor);
        }
    }

    @Override
    public int initAudioPcm(String uid) {
        // Starts the load-time measure for this uid's audio before the base player sets up audio.
        AvDownAnalysis.getInstance().setmediaLoadTimeTemp(true, uid, audioHandler);
        return super.initAudioPcm(uid);
    }

    @Override
    public int initVideoPlay(String uid) {
        if(sdk != null){
            if (sdk.getRoleByUid(uid, false) == 1) {//此接口获取老师
                AvDownAnalysis.getInstance().setmediaLoadTimeTemp(false, uid, videoCount);
            }
        }


        return super.initVideoPlay(uid);
    }

    @Override
    public void pushPcmData(int handle, byte[] buf, int len) {
        // Audio arriving while paused is discarded before timing and playback.
        if(!playing){
            return;
        }
        AvDownAnalysis.getInstance().sendMediaTime(true, pathPreURL, handle);
        super.pushPcmData(handle, buf, len);
    }

    @Override
    public void pushVideoDatabuffer(int handle, ByteBuffer ybuf, ByteBuffer ubuf, ByteBuffer vbuf
            , int stride, int width, int height) {
        // The GL path is used only when ES 2.0 is supported and isUseOpengl is set; a handle
        // present in both maps feeds both views, and only teacher frames are timed.
        if(isSupportOpengles20 && isUseOpengl) {
            if (teacherVideoMap.containsValue(handle)) {
                AvDownAnalysis.getInstance().sendMediaTime(false, pathPreURL, handle);
                dealVideoTeacher(ybuf, ubuf, vbuf,  width, height);
            }
            if (studentVideoMap.containsValue(handle)) {
                dealVideoStudent(ybuf, ubuf, vbuf, width, height);
            }
        }else{
            dealOldWay( handle,  ybuf, width, height);
        }
    }

    /**
     * Bitmap fallback: arg1 1 marks a teacher frame and 2 a student frame, and both branches
     * overwrite the same bitmap field before posting it as message 278.
     */
    private void dealOldWay(int handle, ByteBuffer ybuf, int width, int height) {
        if (teacherVideoMap.containsValue(handle)) {
            bitmap = BitmapUtils.createTeacherBitmap(ybuf, width, height);
            sendMessage2Main(278,1,0,bitmap);
        }
        if (studentVideoMap.containsValue(handle)) {
            bitmap = BitmapUtils.createMyBitmap(ybuf, width, height);
            sendMessage2Main(278,2,0,bitmap);
        }
    }

    @Override
    public void destroyVideoPlayer(int handle) {
        // The view is destroyed and hidden only when the last player of that role goes away. If
        // the handle is in both maps and both counts reach 0, the student value 2 wins.
        int defalutrole = 0;
        if (teacherVideoMap.containsValue(handle)) {
            TEACHER_VIDEO_INIT_COUNTS--;
            if(TEACHER_VIDEO_INIT_COUNTS == 0) {
                defalutrole = 1;
            }
        }
        if (studentVideoMap.containsValue(handle)) {
            STUDENT_VIDEO_INIT_COUNTS--;
            if(STUDENT_VIDEO_INIT_COUNTS == 0) {
                defalutrole = 2;
            }

        }
        // Counts drop on each call whose handle is found, but the base player releases the handle
        // and the view is hidden only when a count has just reached 0.
        LogUtils.d("TYPE_ONLineLive_PLAY : ","VideoPlayer destroy defalutrole: " + defalutrole
                + ",handle : " + handle);
        if(defalutrole != 0){
            super.destroyVideoPlayer(handle);
            sendMessage2Main(296,defalutrole,0,null);
        }

    }

    @Override
    protected void initAnalysisCollectUtils() {
        super.initAnalysisCollectUtils();
        mAnalysisCollectUtils = new AnalysisCollectUtils.Builder().setApiId(mApiId).setCourseType("1vn").setLive(false)
                .setRole(role).setRoomId(roomId).setCourseStartTime(realCourseStartTime).setSysId(userId).build();
        initAnysis();
    }
}
