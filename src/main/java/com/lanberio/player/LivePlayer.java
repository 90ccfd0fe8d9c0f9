/*
 * Runs a live classroom session on top of the base player's sdk. User actions such as chat,
 * voting, raising a hand, mic and camera requests, drawing, pause, resume and stop are queued as
 * numbered messages on a private HandlerThread, where AsyCalback calls the sdk one message at a
 * time. Sdk callbacks, camera frames and microphone PCM come back through the implemented
 * interfaces. Results and events are posted as numbered messages to the base class's mHandler, and
 * handleMessage turns them into calls on LiveMessageCallback and the raise-hand, mic and answer
 * callbacks. Shared state includes RoomPolicyConfig.configMap, canChat, raiseHandBean and the
 * publishers. The constructor needs a non-null view, a callback must be set before start, and
 * release tears everything down so the instance cannot be started again.
 */
package com.lanberio.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceView;

import com.lanberio.bean.ChatBean;
import com.lanberio.bean.DrawPointBean;
import com.lanberio.bean.RaiseHandBean;
import com.lanberio.callback.AnswerCallback;
import com.lanberio.callback.ClientCallback;
import com.lanberio.callback.LiveMessageCallback;
import com.lanberio.callback.MicRequestCallback;
import com.lanberio.callback.RaiseHandCallback;
import com.lanberio.callback.VideoPositionChange;
import com.lanberio.media.publisher.AudioPublisher;
import com.lanberio.media.publisher.VideoPublisher;
import com.lanberio.opengles.GLFrameSurface;
import com.lanberio.player.base.BasePlayer;
import com.lanberio.type.QuestionType;
import com.lanberio.type.VoteType;
import com.lanberio.util.BitmapUtils;
import com.lanberio.util.CommonUtils;
import com.lanberio.util.ConnectUtils;
import com.lanberio.util.ImageLoader;
import com.lanberio.util.LogMessageUtil;
import com.lanberio.util.PlayerUtils;
import com.lanberio.util.RoomPolicyConfig;
import com.lanberio.util.ThreadPoolManager;
import com.lanberio.util.log.LogUtils;
import com.lanberio.widget.JYVideoView;
import com.lanberio.widget.LivePlayerView;

import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the camera frame sink, the microphone PCM sink and the sdk's event listener at the same
 * time.
 */
public class LivePlayer extends BasePlayer implements VideoPublisher.FrameCallback, AudioPublisher.AudioCallback, ClientCallback {
    public VideoPositionChange videoPositionChange;
    public void setVideoPositionChange(VideoPositionChange videoPositionChange) {
        this.videoPositionChange = videoPositionChange;
    }

    /**
     * While true, camera switching, client drawing and outgoing draw lines are skipped, and the
     * camera and mic requests in message 130 are not sent.
     */
    private boolean isOne2More = true;//默认为多人模式
    private boolean canChat = true;//当前用户是否可以聊天
    /**
     * Static, so the chat rate limit is shared by every LivePlayer in the process and carries over
     * to a newly created player.
     */
    private static long lastChatTime;//上次聊天的时间
    private LiveMessageCallback cb;
    private String pid, appkey;
    private String lessonUrl, yaoqingCode, nickname;
    private VideoPublisher videoPublisher;
    private AudioPublisher audioPublisher;
    /**
     * Set to true when message 40 starts the camera and to false when message 41 stops it;
     * changePreview does nothing while it is false.
     */
    private boolean canOpenCamera = false;
    private RaiseHandCallback raiseHandCallback;
    private MicRequestCallback micRequestCallback;
    /**
     * Created lazily by raiseHand. Case 136 records the raise result and sets the state to -1,
     * initVideoRecord sets it to 2 and initRecordPcm sets it to 0, and clientDownHand reads it.
     */
    private RaiseHandBean raiseHandBean;
    private String cameraTeacherId;
    /**
     * The last online count that was reported. onlineUsers posts only when the count changes, and
     * clear resets it to 0 so the next count is reported again.
     */
    private int currentOnlineStudentCount = 0;
    private String authInfo;
    private AnswerCallback answerCallback;
    /**
     * Replaced with an empty object at each vote start (message 35) and passed to
     * PlayerUtils.processVoteInfo with each vote result (message 38).
     */
    private JSONObject voteResult;

    //为true时不处理收到的视频数据
    private boolean isChangePlayerView = false;

    private LivePlayerView mLivePlayerView;

    /**
     * Binds the view to this player before init starts the background thread, so the view is in
     * place before any message can arrive.
     */
    public LivePlayer(Context context, LivePlayerView view) {
        super(context);
        setLogType("TYPE_LIVE_PLAY : ");
        if (view == null) throw new RuntimeException("传入的LivePlayerView不能为空");
        mLivePlayerView = view;
        mLivePlayerView.setPlayer(this);
        setPlayerViewListener(mLivePlayerView);
        // mContext ends up holding the application context, not the context that was passed in.
        init(context.getApplicationContext());
        isSupportOpengles20 = CommonUtils.detectOpenGLES20(context);//检测设备是否支持openglES 2.0
    }

    public void setLivePlayerView(LivePlayerView view) {
        mLivePlayerView = view;
        mLivePlayerView.setPlayer(this);
        setPlayerViewListener(mLivePlayerView);
    }

    public LivePlayerView getLivePlayerView() {
        return mLivePlayerView;
    }

    public void setAuth(String pid, String appKey) {
        this.pid = pid;
        this.appkey = appKey;
        LogUtils.d(logType, "pid : " + pid);
    }

    /**
     * Throws if no LiveMessageCallback is set. With no network it reports networkNotConnected and
     * queues nothing; otherwise it reports loading and queues 128, which runs startdby on the
     * background thread.
     */
    public void start() {
        if (cb == null) throw new RuntimeException("LiveMessageCallback=null");
        if (!ConnectUtils.CheckNetWork(mContext)) {
            cb.networkNotConnected();
            return;
        }
        cb.loading();
        sendAsyThreadMessage(128, 0, 0, null);
    }

    /**
     * The fields these setPlayInfo overloads fill decide the join path in startdby: lessonUrl
     * wins, then yaoqingCode, then authInfo, and otherwise pid/appkey with userId, roomId and
     * role. This overload does not set a callback, so setLiveMessageCallback is needed before
     * start.
     */
    public void setPlayInfo(String url, String nickname, boolean isOne2More) {
        this.lessonUrl = url;
        this.nickname = nickname;
        this.isOne2More = isOne2More;
        LogUtils.d(logType, "url : " + url + ",nickname:" + nickname);
    }

    public void setPlayInfo(String yaoqingCode, String nickname, boolean isOne2More, LiveMessageCallback cb) {
        this.yaoqingCode = yaoqingCode;
        this.nickname = nickname;
        this.cb = cb;
        this.isOne2More = isOne2More;
        setBasecallback(this.cb);
        LogUtils.d(logType, "code : " + yaoqingCode + ",nickname:" + nickname);
    }

    /**
     * Sets neither the callback nor isOne2More, so both keep their earlier values.
     */
    public void setPlayInfo(String authinfo, String nickname) {
        this.authInfo = authinfo;
        this.nickname = nickname;
    }

    public void setLiveMessageCallback(LiveMessageCallback cb) {
        this.cb = cb;
        setBasecallback(cb);
    }

    public void setRaiseHandCallback(RaiseHandCallback callback) {
        this.raiseHandCallback = callback;
    }

    public void setMicRequestCallback(MicRequestCallback callback) {
        this.micRequestCallback = callback;
    }

    public void setAnswerCallback(AnswerCallback callback) {
        this.answerCallback = callback;
    }

    /**
     * Fills the userId, roomId and role fields of the base class, which startdby uses only when no
     * URL, code or authInfo is set.
     */
    public void setPlayInfo(String uId, String roomId, String nickname, int role, boolean isOne2More, LiveMessageCallback cb) {
        this.userId = uId;
        this.roomId = roomId;
        this.nickname = nickname;
        this.cb = cb;
        this.isOne2More = isOne2More;
        this.role = role;
        setBasecallback(this.cb);
    }

    public void setVideoView(JYVideoView one2moreView, JYVideoView one2oneView) {
        mLivePlayerView.setVideoView(one2moreView, one2oneView);
    }

    public void setDbsurfaceview(GLFrameSurface glFrameSurface) {
        if (mLivePlayerView != null) {
            mLivePlayerView.setDbSurfaceview(glFrameSurface);
        }
    }

    public void setSurfaceView(SurfaceView videoView) {
        mLivePlayerView.setSurfaceView(videoView);
    }

    /**
     * 请求上麦权限
     */
    public void sendMicReq(boolean state) {
        // The flag travels as arg1 (1 or 0) and is turned back into a boolean in case 137.
        sendAsyThreadMessage(137, state ? 1 : 0, 0, null);
    }

    /**
     * 主动举手
     */
    public void raiseHand() {
        // The bean has to exist before message 136 runs, or the raise result and the waiting state
        // are not recorded.
        if (raiseHandBean == null) {
            raiseHandBean = new RaiseHandBean();
        }
        sendAsyThreadMessage(136, 0, 0, null);
    }

    public void openVideo(boolean isVideo) {
        mLivePlayerView.setisOpenVideo(isVideo);
    }

    /**
     * The result of sdk.sendanswerbroadcast comes back as message 70; an arg1 of 1 calls
     * answerSuccess and any other value calls answerFial.
     */
    public void vote(int optId) {
        if (sdk == null) return;
        sendAsyThreadMessage(132, optId, 0, null);
    }

    public void setUserCameraStatus(int number) {
        // Maps the input to a status: 300012 gives 0, 200013 gives 100 and any other number gives
        // 200. The status is sent to the teacher id that requestStudentOpenCamera stored.
        int status = 200;
        if (number == 300012) {
            status = 0;
        } else if (number == 200013) {
            status = 100;
        }
        sendAsyThreadMessage(146, status, 0, null);
    }

    /**
     * 切换摄像头
     * @param cameraid  摄像头id
     */
    public void exchangeCamera(int cameraid) {
        // Works only in one-to-one mode, with a surface view set and a publisher that
        // initVideoRecord has created.
        if (isOne2More) return;
        if (mLivePlayerView.getSurfaceView() == null) return;
        if (videoPublisher == null) return;
        videoPublisher.exchangeCamera(cameraid);
    }

    public void switchToDev(int devId) {
        if (sdk == null) return;
        sdk.switchToDev(devId);
    }

    public void openVideoRec(boolean isOpenVideo) {
        sendAsyThreadMessage(145, isOpenVideo ? 1 : 0, 0, null);
    }

    public void setPushVideoType(boolean type) {
        LogUtils.d(logType, "setPushVideoType : " + type);
    }

    /**
     * @param canDraw
     * 是否可以画画
     */
    public void canClientDraw(boolean canDraw) {
        // Ignored in multi-person mode; the flag goes to the view's drawing widget.
        if (isOne2More) return;
        if (mLivePlayerView != null) {
            mLivePlayerView.getDuobeiDrawView().canClientDraw(canDraw);
        }
    }


    /**
     * @param content
     * 设置学生端水印内容
     * @param textColor
     * 字体颜色
     */
    public void setWeaterMarkText(String content, int textColor) {
        if (mLivePlayerView != null) {
            mLivePlayerView.getDuobeiDrawView().setWatermarkContent(content, textColor);
        }
    }


    /**
     * Needs a surface view, a publisher and an open camera (canOpenCamera set by message 40)
     * before the preview is switched.
     */
    public void changePreview() {
        if (mLivePlayerView.getSurfaceView() == null) return;
        if (videoPublisher == null) return;
        if (!canOpenCamera) return;
        videoPublisher.changePreview();
        sendAsyThreadMessage(96, 0, 0, null);
    }

    /**
     * sdk is used straight after super.init(), so it must exist by then. Starting the background
     * thread here means sendAsyThreadMessage works from the constructor on; before that,
     * mChildHandler is null and messages are dropped.
     */
    private void init(Context ctx) {
        super.init();
        isLive = true;
        sdk.setPlayType(isLive);
        mContext = ctx;
        initThreadHandle();//开启子线程接收中心hanler
        new SurfaceView(ctx).getHolder().setFixedSize(320, 240);
    }

    /**
     * Runs on mHandler's thread for every message posted through sendMessage2Main. The base class
     * handles the message first, then this switch handles the same code. Cases 40 and 41 return
     * early when their preconditions fail.
     */
    @Override
    public void handleMessage(Message msg) {
        if (msg == null) return;
        int what = msg.what;
        super.handleMessage(msg);
        switch (what) {
            case 1:
                if (cb != null) {
                    // arg1 is 1 for online and 0 for offline, as teacherStatus encodes it.
                    if (msg.arg1 == 1) {
                        cb.statusCode(300001, "老师上线了");
                    } else {
                        cb.statusCode(300002, "老师下线了");
                    }
                }
                break;
            case 2:
                if (cb != null) {
                    cb.onlineUserCount(msg.arg1);
                }
                break;
            case 20:
                // arg1 picks the view slot set by dealOldWay: 1 for the teacher or multi-person
                // picture and 2 for the other party.
                mLivePlayerView.showBmpFrame(msg.arg1, (Bitmap) msg.obj);
                if (videoCallback != null) {
                    videoCallback.showvideo(msg.arg1);
                }
                break;
            case 21:
                break;
            case 22:
                mLivePlayerView.hideBmpFrame(msg.arg1);
                if (videoCallback != null) {
                    videoCallback.hidenVideo(msg.arg1);
                }
                break;
            case 35:
                voteResult = new JSONObject();//每次开始投票都清空上次或别人投票结果
                int qt = ((JSONObject) msg.obj).optInt("qt");
                if (cb != null) {
                    cb.voteStart(QuestionType.questionMap.get(qt));
                }
                break;
            case 36:
                if (cb != null) {
                    cb.voteEnd();
                }
                break;
            case 37:
                if (cb != null) {
                    cb.voteClose();
                }
                break;
            case 38:
                //问卷结果
                JSONObject voteinfo = PlayerUtils.processVoteInfo((JSONObject) msg.obj, voteResult);
                if (cb != null) {
                    cb.voteInfo(voteinfo);
                }
                break;
            case 18:
                //发送聊天过快
                if (cb != null) {
                    cb.statusCode(300003, "");
                }
                break;
            case 24:
                //全员禁言
                if (cb != null) {
                    cb.statusCode(300005, "全员禁言");
                }
                break;
            case 144:
                //特定禁言
                if (cb != null) {
                    cb.statusCode(300006, "你被老师禁言了");
                }
                break;
            case 65:
                cb.teacherOnline();
                break;
            case 40:
                // Returns without starting the camera when there is no surface view, so
                // canOpenCamera stays false. videoPublisher was already created by
                // initVideoRecord, which posts this message.
                if (mLivePlayerView.getSurfaceView() == null) return;
                canOpenCamera = true;
                videoPublisher.setSurfaceView(mLivePlayerView.getSurfaceView());//添加预览布局
                videoPublisher.setFrameCallback(this);
                videoPublisher.startPublishVideo();
                break;
            case 41:
                if (videoPublisher == null) return;
                canOpenCamera = false;
                videoPublisher.stopPublishVideo();
                break;
            case 72:
                if (cb != null) {
                    cb.statusCode(300009, "摄像头打开失败，请检查是否开启摄像头权限");
                } break;
            case 73:
                cb.statusCode(300010, "麦克风打开失败，请检查是否开启录音权限");
                break;
            case 48:
                if (micRequestCallback != null) micRequestCallback.startSendMic();
                if (audioPublisher != null) {
                    audioPublisher.setAudioCallback(this);
                    audioPublisher.startPublishAudio();
                }
                break;
            case 49:
                if (micRequestCallback != null) micRequestCallback.closeMic();
                if (audioPublisher != null) audioPublisher.stopPublishAudio();
                break;
            case 50:
                cb.statusCode(300011, "");
                break;
            //举手成功、失败回调
            case 68:
                // 1 means success and 0 means failure. Any other value, such as the -1 that case
                // 136 posts when raising is denied or chat is muted, calls banHand.
                int code = msg.arg1;
                if (raiseHandCallback != null) {
                    if (code == 1) {
                        raiseHandCallback.handSuccess();
                    } else if (code == 0) {
                        raiseHandCallback.handFail();
                    } else {
                        raiseHandCallback.banHand();
                    }
                }
                break;
            //客户端收到服务器举手状态，老师同意或者结束举手状态
            case 69:
                if (raiseHandCallback != null) raiseHandCallback.downHand();
                break;
            //客户端请求的打开摄像头状态
            case 51:
                if (raiseHandCallback != null) raiseHandCallback.requestCamera();
                break;
            //回答老师提问
            case 70:
                int answerResult = msg.arg1;
                if (answerCallback != null) {
                    if (answerResult == 1) {
                        answerCallback.answerSuccess();
                    } else {
                        answerCallback.answerFial();
                    }
                }
                break;
            //聊天返回
            case 71:
                int sendResult = msg.arg1;
                // arg1 is the result of sdk.sendTextMsg and obj is the original text. Only a
                // result of 0 echoes the text locally as a ChatBean under the user's own nickname.
                String content = (String) msg.obj;
                try {
                    //聊天成功
                    String decodedContent = URLDecoder.decode(content.replaceAll("%(?![0-9a-fA-F]{2})", "%25")
                            .replaceAll("\\+", "%2B"), "UTF-8");
                    if (cb != null && sendResult == 0)
                        cb.handleContent(new ChatBean(nickname, 2, decodedContent, System.currentTimeMillis(), true));
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.e(" LiveMessage.SENDMESSAGES UnsupportedEncodingException :" + e);
                }
                break;
        }
    }

    /**
     * SDK回调，老师上下线通知
     */
    @Override
    public void teacherStatus(boolean status, String info) {
        // Relays the sdk notification as message 1 so the callback is invoked from handleMessage.
        sendMessage2Main(1, status ? 1 : 0, 0, info);
    }

    @Override
    public void onlineUsers(int onlineCount) {
        // Reporting is skipped when denyOnlineNumber holds anything other than "false". Otherwise
        // only changes are posted; for example, counts 5, 5 and 6 post 5 and then 6.
        String denyOnlineNumber = RoomPolicyConfig.configMap.get("denyOnlineNumber");
        if (denyOnlineNumber != null && !denyOnlineNumber.equals("false")) return;
        if (currentOnlineStudentCount != onlineCount) {
            currentOnlineStudentCount = onlineCount;
            sendMessage2Main(2, onlineCount, currentOnlineStudentCount, null);
        }
    }

    /**
     * While true, pushVideoDatabuffer drops every incoming frame.
     */
    public void setChangePlayerView(boolean state) {
        isChangePlayerView = state;
    }

    /**
     * SDK 回调 房间策略的行为通知
     */
    @Override
    public void initRoomActivityPolicy(HashMap<String, String> map) {
        // announceContent and videoPosition are dispatched to callbacks and never stored. Every
        // other key is written to RoomPolicyConfig.configMap, which sendMessage, onlineUsers and
        // case 136 read later. A videoPosition value that is not numeric is caught and ignored.
        for (String key : map.keySet()) {
            String value = map.get(key);
            if ("announceContent".equals(key)) {
                //公告
                if (cb != null) {
                    cb.handleAnnounceMessage(value);
                }
            } else if ("videoPosition".equals(key)) {
                //视频模式切换
                if (videoPositionChange != null) {
                    try {
                        videoPositionChange.videoPositionChange(Integer.parseInt(value));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                RoomPolicyConfig.configMap.put(key, value);
            }
            // Posts message 21; this class's switch takes no action for 21.
            if ("denyOnlineNumber".equals(key) && value.equals("true")) {
                //在线人数通知
                sendMessage2Main(21, 0, 0, null);
            }
        }
    }

    /**
     * SDK 获取视频的回调
     */
    @Override
    public void pushVideoDatabuffer(int handle, ByteBuffer data, int length, int width, int height) {
        // On the OpenGL path the handle is looked up among the values of the teacher and student
        // maps, and a handle found in neither is dropped.
        if (isChangePlayerView) return;
        //支持opengles2.0时使用页面分割，否则使用旧实现方式
        if (isSupportOpengles20 && isUseOpengl) {
            if (teacherVideoMap.containsValue(handle)) {
                dealVideoTeacher(data, width, height);
            } else if (studentVideoMap.containsValue(handle)) {
                dealVideoStudent(data, width, height);
            }
        } else {
            //兼容在sdk中的实现代码  不使用opengl 2.0
            dealOldWay(handle, data, length, width, height);
        }
    }

    /**
     * In multi-person mode every frame is drawn into slot 1, but only while the view reports video
     * as open. In one-to-one mode a teacher handle uses createTeacherBitmap in slot 1, and any
     * other handle goes to slot 2.
     */
    private void dealOldWay(int handle, ByteBuffer data, int length, int width, int height) {
        if (isOne2More) {
            if (mLivePlayerView == null) return;
            if (mLivePlayerView.getisopenVideo()) {
                sendMessage2Main(20, 1, 1, BitmapUtils.createMyBitmap(data, width, height));
            }
        } else {
            if (teacherVideoMap.containsValue(handle)) {
                sendMessage2Main(20, 1, 0, BitmapUtils.createTeacherBitmap(data, width, height));
            } else {
                sendMessage2Main(20, 2, 0, BitmapUtils.createMyBitmap(data, width, height));
            }
        }
    }

    @Override
    public void destroyVideoPlayer(int handle) {
        // The student map is checked first, so a handle in both maps gives type 2 and a handle in
        // neither gives 0. The type is worked out before the base class handles the handle.
        int type = 0;
        if (studentVideoMap.containsValue(handle)) {
            type = 2;
        } else if (teacherVideoMap.containsValue(handle)) {
            type = 1;
        }
        sendMessage2Main(22, type, 0, null);

        super.destroyVideoPlayer(handle);//调用父类的处理
    }

    @Override
    public void clientCanChat(boolean result) {
        canChat = result;
    }

    @Override
    public void clientBroadcast(HashMap<String, String> map) {
        // The "t" value is mapped to a message code through VoteType.voteMap; unmapped types fall
        // to 39 and are dropped. If the "json" text fails to parse, the message is still posted
        // with a null object.
        if (map == null) return;
        String data = map.get("json");
        String type = map.get("t");
        JSONObject jsonData = null;
        int liveMessageType;
        if (VoteType.voteMap.get(type) != null) {
            liveMessageType = VoteType.voteMap.get(type);
        } else {
            liveMessageType = 39;
        }
        if (liveMessageType != 39) {
            try {
                jsonData = new JSONObject(data);
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtils.e("clientBroadcast : JSONException " + e);
            }
            sendMessage2Main(liveMessageType, 0, 0, jsonData);
        }
    }

    @Override
    public void initVideoRecord() {
        // One publisher is created and then reused. Starting the camera itself happens in
        // handleMessage under message 40.
        if (videoPublisher == null) {
            videoPublisher = new VideoPublisher(mContext);
        }
        if (raiseHandBean != null) {
            raiseHandBean.raiseHandServer2ClientState = 2;//客户端得到通知同意打开摄像头或麦克风
        }
        sendMessage2Main(40, 0, 0, null);
        getLogInfo("normal", "initVideoRecord", "");
    }

    @Override
    public void destoryVideoRecord() {
        sendMessage2Main(41, 0, 0, null);
        getLogInfo("normal", "destoryVideoRecord", "");
    }

    @Override
    public void initRecordPcm() {
        // State 0 on the bean marks that the mic was granted, which clientDownHand treats as
        // answered.
        if (audioPublisher == null) {
            audioPublisher = new AudioPublisher();
        }
        if (raiseHandBean != null) {
            raiseHandBean.raiseHandServer2ClientState = 0;
        }
        sendMessage2Main(48, 0, 0, null);
        getLogInfo("normal", "initRecordPcm", "");
    }

    @Override
    public void destroyRecordPcm() {
        sendMessage2Main(49, 0, 0, null);
        getLogInfo("normal", "destroyRecordPcm", "");
    }

    @Override
    public void requestStudentOpenCamera(String teacherId) {
        // The stored id becomes the target of the camera-status message 146.
        cameraTeacherId = teacherId;//老师的用户id
        sendMessage2Main(51, 0, 0, null);
    }

    @Override
    public void clientDownHand(String uId) {
        // Ignored until userId is known. It is also skipped while the last raise succeeded and the
        // state has moved off -1 to 2 or 0; otherwise it reports downHand only when the uid is
        // this user's.
        if (userId == null) return;
        boolean isFirstHand = (raiseHandBean != null && raiseHandBean.raiseHand2ServerResult && raiseHandBean.raiseHandServer2ClientState != -1);
        if (isFirstHand) return;
        if (userId.equals(uId)) {
            sendMessage2Main(69, 0, 0, null);
        }
    }

    /**
     * 发送聊天信息
     */
    public int sendMessage(String msg) {
        // Returns -1 when the text is empty, all chat is banned, this user is muted or the rate
        // limit is hit; -2 when the text is over 256 chars; and 0 when it is queued. The checks
        // run in that order, so an over-long message sent too soon gets -1.
        if (msg == null || TextUtils.isEmpty(msg)) return -1;
        //全员禁言
        String denyPublicChat = RoomPolicyConfig.configMap.get("denyPublicChat");
        if (denyPublicChat != null && denyPublicChat.equals("true")) {
            sendMessage2Main(24, 0, 0, null);
            return -1;
        }
        if (!canChat) {
            sendMessage2Main(144, 0, 0, null);
            return -1;
        }
        //频率限制
        long currentTime = System.currentTimeMillis();
        String sendChatRate = RoomPolicyConfig.configMap.get("sendChatRate");
        // The rate is in seconds, default 1. For example, with a rate of "3", a last chat at 10000
        // ms and now at 12000 ms, 2000 < 3000, so the message is refused. A non-numeric value
        // throws NumberFormatException.
        int chatRate = sendChatRate == null ? 1 : Integer.parseInt(sendChatRate);
        if (currentTime - lastChatTime < chatRate * 1000) {
            Message message = Message.obtain();
            message.what = 18;
            mHandler.sendMessage(message);
            return -1;
        }
        //长度限制
        if (msg.length() > 256) {
            return -2;//信息太长
        }
        sendAsyThreadMessage(131, 0, 0, msg);
        // Updated only when a message is queued; refused attempts do not restart the wait.
        lastChatTime = currentTime;
        return 0;
    }

    /**
     * 已调用stopApi时，release不再调用sdk的stopDBY（停止仍在队列中未执行时除外）
     */
    private boolean isdostop;
    public void stopApi() {
        // The flag is set right after 129 is queued, so a later release skips its own stopDBY;
        // clearrcyThread clears it again if release drops the stop before it has run.
        sendAsyThreadMessage(129, 0, 0, null);
        isdostop = true;
    }

    /**
     * 播放器实现此方法，实现释放播放器资源,需要在子线程调用stopAPI
     */
    @Override
    public void release() {
        // The order matters: the base resources go first, then lastRelease shuts the background
        // thread (which may clear isdostop), then the sdk callback is dropped before stopDBY is
        // considered.
        super.release();//释放父类通用STOPAPI之外的资源
        lastRelease();//释放本类的资源
        if (sdk != null) {
            sdk.setCallback(null);//异步调用，先置空，防止其他不必要的回调
            // When stopApi's 129 has run or is running, stopDBY is not called a second time.
            // Otherwise it runs on a pool thread so release returns without waiting for it.
            if (!isdostop) {
                //执行关闭
                ThreadPoolManager.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        sdk.stopDBY();
                        sdk = null;
                    }
                });
            }
        }
    }

    /**
     * After this, mHandler and mChildHandler are null, so every later post is dropped, and nothing
     * recreates the thread; this instance cannot be started again.
     */
    private void lastRelease() {
        clearrcyThread();
        BitmapUtils.cleanBitmap();
        if (videoPublisher != null) {
            videoPublisher.stopPublishVideo();
        }
        if (audioPublisher != null) {
            audioPublisher.stopPublishAudio();
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (cb != null) {
            cb = null;
        }
        if (mLivePlayerView != null) {
            mLivePlayerView.destory();
            mLivePlayerView = null;
        }
        ImageLoader.getinstance().destoryImageLoader();
        Runtime.getRuntime().gc();
    }

    @Override
    public void clear() {
        // Resetting the count lets the next onlineUsers value be reported even if it equals the
        // old one.
        super.clear();
        currentOnlineStudentCount = 0;
        mLivePlayerView.clear();
        getLogInfo("normal", "clear", "");
    }

    public void pause() {
        getLogInfo("normal", "pause", "");
        // Collects the room log before pausing, then queues 133 for the background thread.
        LogMessageUtil.getRoomInfo(roomId,userId,logMessageBeanList);
        sendAsyThreadMessage(133, 0, 0, null);
    }

    public void recovery() {
        sendAsyThreadMessage(134, 0, 0, null);
        getLogInfo("normal", "recovery", "");
    }

    /**
     * 相机回调实现的回调 把摄像机采集到的视频数据回传给sdk发送
     */
    @Override
    public void onPreviewFrame(byte[] data, int length, int rotation) {
        // Frames are passed with VideoPublisher's current width and height, not sizes taken from
        // the frame. Nothing is sent once sdk is null.
        if (sdk == null) return;
        sdk.recordVideoData(data, length, VideoPublisher.CURRENT_WIDTH, VideoPublisher.CURRENT_HEIGHT, rotation);
    }

    @Override
    public void cameraOpenFail() {
        sendMessage2Main(72, 0, 0, null);
    }

    /**
     * 把麦克风采集到的音频数据回传给sdk发送
     */
    @Override
    public void onGetPcmFrame(byte[] data, int length) {
        if (sdk != null) {
            sdk.recordAudioData(data, length);
        }
    }

    @Override
    public void AudioOPenFail() {
        sendMessage2Main(73, 0, 0, null);
    }

    /**
     * 发送绘图信息
     */
    @Override
    public void publicDrawLineMsg(ArrayList<DrawPointBean> list) {
        // The points go to the background thread as message 135, and sendDrawLine converts and
        // sends them.
        sendAsyThreadMessage(135, 0, 0, list);
    }

    public void isLand(boolean isLand) {
        if (videoPublisher != null) {
            videoPublisher.isLand(isLand);
        }
    }

    /**
     * 设置课程设置
     */
    @Override
    public void clientOnline(String uid, String nickname, int role) {
        // The arguments are ignored; every notification re-runs the course setup in message 130.
        sendAsyThreadMessage(130, 0, 0, null);
    }

    /**
     * 异步处理事件的java回调
     */
    private AsyCalback mAsyCalback;
    private HandlerThread mAsyThread;
    private Handler mChildHandler;

    /**
     * Every sdk call queued through mChildHandler runs on this one thread in the order it was
     * posted, so the start from message 128 finishes before any later queued chat or vote.
     */
    private void initThreadHandle() {
        mAsyThread = new HandlerThread("javacallcpp");
        mAsyThread.start();
        mAsyCalback = new AsyCalback();
        mChildHandler = new Handler(mAsyThread.getLooper(), mAsyCalback);
    }

    public class AsyCalback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            // With no sdk, messages are consumed with no effect. Returning false lets the Handler
            // run its own handleMessage, which a plain Handler leaves empty.
            if (sdk == null) return false;
            int what = msg.what;
            boolean state;
            switch (what) {
                case 128:
                    //开启直播
                    startdby();
                    break;
                case 129:
                    // The stop result goes back as arg1 of message 50, which handleMessage reports
                    // as status 300011.
                    int res = sdk.stopDBY();
                    if (mAnalysisCollectUtils != null) {
                        mAnalysisCollectUtils.stop();
                    }
                    sendMessage2Main(50, res, 0, null);
                    //不中断，继续执行下面的课程设置处理
                case 130:
                    //公共课程设置
                    if (!isOne2More) {
                        if (PlayerUtils.checkSendAV(role)) {
                            //打开摄像头
                            sdk.sendCamReq(true);
                            //请求上麦
                            sdk.sendMicReq(true);
                        }
                    }
                    break;
                case 131:
                    String content = (String) msg.obj;
                    // The send result and the original text travel together as message 71.
                    sendMessage2Main(71, sdk.sendTextMsg(content), 0, content);
                    break;
                case 133:
                    //暂停
                    sdk.pauseApi();
                    if (mAnalysisCollectUtils != null) {
                        mAnalysisCollectUtils.pause();
                    }
                    break;
                case 134:
                    //恢复
                    sdk.recoveryApi();
                    if (mAnalysisCollectUtils != null) {
                        mAnalysisCollectUtils.resume();
                    }
                    break;
                //回答老师提问
                case 132:
                    sendMessage2Main(70, sdk.sendanswerbroadcast(msg.arg1), 0, null);
                    break;
                case 135:
                    //发送绘图信息
                    sendDrawLine((ArrayList<DrawPointBean>) msg.obj);
                    break;
                //发送举手或者下麦请求
                case 136:
                    //不允许举手时返回-1
                    String denyRaiseHand = RoomPolicyConfig.configMap.get("denyRaiseHand");
                    // When raising is denied by policy or chat is muted, -1 is reported and the
                    // method returns before raising, so no 15-second down-hand is scheduled.
                    if ((denyRaiseHand != null && denyRaiseHand.equals("true")) || !canChat) {
                        sendMessage2Main(68, -1, 0, null);
                        return false;
                    }
                    int raiseShand = sdk.raiseHand();
                    if (raiseHandBean != null) {
                        raiseHandBean.raiseHand2ServerResult = (raiseShand == 1);
                        raiseHandBean.raiseHandUid = userId;
                        raiseHandBean.raiseHandServer2ClientState = -1;//等待老师通知中
                    }
                    sendMessage2Main(68, raiseShand, 0, null);
                    // Scheduled after every raise that passes the checks, whatever the raise
                    // result; message 147 then sends downHand for this user.
                    sendAsyThreadMessageDelay(147, 0, 0, null, 15 * 1000);//15秒没回应下麦
                    break;
                //客户端发送打开音频请求
                case 137:
                    state = (msg.arg1 == 1);
                    sdk.sendMicReq(state);
                    break;
                //客户端主动结束举手
                case 147:
                    // Sends the down-hand JSON for this user through the sdk's JSON channel.
                    sdk.sendMsgByJson("call.handler.downHand", PlayerUtils.getDownHandStr(userId));
                    break;
                //客户端发送同意接收对方视频的请求
                case 145:
                    state = (msg.arg1 == 1);
                    sdk.sendReceivedVideoReq(state);
                    break;
                //学生端告诉老师是否已经开启摄像头
                case 146:
                    int sendToStatus = msg.arg1;
                    // Uses the teacher id stored by requestStudentOpenCamera together with the
                    // status that setUserCameraStatus mapped.
                    sdk.sendMsgByJson("call.handler.sendToClient", PlayerUtils.setSendMyCameraJson(cameraTeacherId, sendToStatus));
                    break;
                default:
                    break;
            }
            return false;
        }
    }

    /**
     * 开启直播
     */
    private void startdby() {
        // UDP is switched off before joining. Each join path uses a 5000 timeout, and the result
        // goes to the main handler as message 9, which this class's switch does not handle itself.
        if (sdk == null) return;
        sdk.setUsingUdp(false);
        int res;
        if (!TextUtils.isEmpty(lessonUrl)) {
            res = sdk.startDBYURL(lessonUrl, 5000);
            sdk.setJoinRoomType(lessonUrl);
            getLogInfo("normal", "startDBYURL", "lessonUrl:" + lessonUrl, "timeout:" + 5000);
            LogUtils.d(logType, "startDBYURL : " + "lessonUrl:" + lessonUrl + ",timeout:" + 5000);
        } else if (!TextUtils.isEmpty(yaoqingCode)) {
            res = sdk.startDBYCode(yaoqingCode, nickname, 5000);
            sdk.setJoinRoomType(yaoqingCode);
            getLogInfo("normal", "startDBYCode", "yaoqingCode:" + yaoqingCode, "nickname:" + nickname, "timeout:" + 5000);
            LogUtils.d(logType, "startDBYCode : " + "yaoqingCode:" + yaoqingCode + ",nickname:" + nickname);
        } else if (!TextUtils.isEmpty(authInfo)) {
            res = sdk.startDBYByAuthInfo(authInfo, 5000);
            // authInfo is masked in both log lines.
            getLogInfo("normal", "startDBYByAuthInfo", "authInfo:***");
            LogUtils.d(logType, "startDBYByAuthInfo : " + "authInfo:***");
        } else {
            sdk.initPartnerIdAndAppKey(pid, appkey);
            res = sdk.startDBY(userId, nickname, roomId, role, 5000);
            getLogInfo("normal", "startDBY", "userId:" + userId, "nickname:" + nickname, "roomId:" + roomId, "role:" + role, "timeout:" + 5000);
            LogUtils.d(logType, "startDBY : " + "userId:" + userId + ",nickname:" + nickname + ",roomId:" + roomId);
        }
        sendMessage2Main(9, res, 0, null);
    }


    private void sendDrawLine(ArrayList<DrawPointBean> beanlist) {
        // Nothing is sent in multi-person mode, or when PlayerUtils.changeLine returns null.
        if (isOne2More) return;//多人模式
        if (sdk == null) return;
        float[] sendLinePoint = PlayerUtils.changeLine(beanlist);
        if (sendLinePoint == null) return;
        sdk.publicDrawLineMsg(sendLinePoint, sendLinePoint.length);
    }

    /**
     * Messages are dropped once lastRelease has cleared mHandler.
     */
    private void sendMessage2Main(int what, int arg1, int arg2, Object obj) {
        if (mHandler != null) {
            Message msg = Message.obtain();
            msg.what = what;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            msg.obj = obj;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Messages are dropped once clearrcyThread has cleared mChildHandler.
     */
    private void sendAsyThreadMessage(int what, int arg1, int arg2, Object obj) {
        if (mChildHandler != null) {
            Message message = Message.obtain();
            message.what = what;
            message.arg1 = arg1;
            message.arg2 = arg2;
            message.obj = obj;
            mChildHandler.sendMessage(message);
        }
    }

    /**
     * delayTime is in milliseconds; case 136 passes 15000.
     */
    private void sendAsyThreadMessageDelay(int what, int arg1, int arg2, Object obj, int delayTime) {
        if (mChildHandler != null) {
            Message message = Message.obtain();
            message.what = what;
            message.arg1 = arg1;
            message.arg2 = arg2;
            message.obj = obj;
            mChildHandler.sendMessageDelayed(message, delayTime);
        }
    }

    /**
     * The thread is told to quit before the pending stop is checked and the queue is cleared.
     * quitSafely exists only from API 18, so older devices use quit.
     */
    private void clearrcyThread() {
        if (mAsyCalback != null) {
            mAsyCalback = null;
        }
        if (mAsyThread != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                mAsyThread.quitSafely();
            } else {
                mAsyThread.quit();
            }
            mAsyThread = null;
        }
        if (mChildHandler != null) {
            // A stop that stopApi queued and that has not run yet is dropped here, so release
            // has to stop the SDK itself.
            if (mChildHandler.hasMessages(129)) {
                isdostop = false;
            }
            mChildHandler.removeCallbacksAndMessages(null);
            mChildHandler = null;
        }
    }
}
