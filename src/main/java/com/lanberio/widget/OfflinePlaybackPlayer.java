/*
 * Offline playback player that turns recorded course events into screen updates. dispatchEvent
 * reads each JSON event, records the slide time where one applies, and passes a payload to
 * handleEvent tagged with a numeric code. handleMessageOnUIThread switches on those same codes to
 * refresh slides, draw, clean and report progress through the presenter and the optional message
 * callback. Seeking maps a time onto a 0–500 progress scale before calling seekTo. setCallback and
 * init supply the room, the callback and the decryption key used by the base player.
 */
package com.lanberio.widget;

import android.content.Context;
import android.os.Message;
import android.widget.SeekBar;

import com.lanberio.bean.DrawObj;
import com.lanberio.bean.DrawPointBean;
import com.lanberio.bean.DrawTextBean;
import com.lanberio.callback.OfflinePlaybackMessageCallback;
import com.lanberio.util.CommonUtils;
import com.lanberio.util.FileUtil;
import com.lanberio.util.JsonUtils;
import com.lanberio.widget.offplayer_base.OfflinePlayerBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfflinePlaybackPlayer extends OfflinePlayerBase {

    /**
     * 点播构造方法
     * 初始化播放器
     *
     * @param context
     * @param playbackPlayerView 代表整个播放器UI对象
     */
    public OfflinePlaybackPlayer(Context context, OfflinePlayerView playbackPlayerView) {
        super(context, playbackPlayerView);
    }

    /**
     * @param roomId
     */
    public void setCallback(String roomId, OfflinePlaybackMessageCallback callback) {
        this.roomId = roomId;
        this.cb = callback;
    }

    /**
     * 设置解密密钥
     */
    public void init(String des_key) {
        this.des_key = des_key;
    }

    @Override
    public void play() {
        super.play();
    }

    @Override
    public void setPlaybackSpeed(float speed) {
        super.setPlaybackSpeed(speed);
    }//设置倍速

    @Override
    protected void courseFinish() {
        super.courseFinish();
    }//课程播放结束

    @Override
    public void pause() {
        super.pause();
    }

    @Override
    public void destroy() {
        super.destroy();

        // The presenter is destroyed after the base player has released its own state.
        if (playbackPresenter != null) {
            playbackPresenter.destroy();
        }
    }

    public long getCurrentPosition() {
        // The position is the base player's current time, in the same units as the duration.
        return baseTime;
    }

    /**
     * 拖动进度条改变播放进度
     *
     * @param currentTime
     */
    public void scrollProgress(long currentTime) {
        // Seeking is ignored until the base player marks everything ready.
        if (!allisOk) return;
        // The time is clamped into the range from 0 to the duration, so a drag past either end
        // lands on that end.
        if (currentTime < 0) {
            currentTime = 0;
        } else if (currentTime > playInfoBean.getDuration()) {
            currentTime = playInfoBean.getDuration();
        }
        // This maps the time onto 0–500 in long arithmetic. Example: time 50000 with duration
        // 200000 gives 500·50000·1000/1000/200000 = 125. A duration of 0 throws an
        // ArithmeticException.
        int seek = (int) (500L * currentTime * 1000L / 1000L / playInfoBean.getDuration() + 0.5);
        playbackPresenter.setSeekProgress(seek);
        seekTo(currentTime);
    }

    public void onConfigChanged() {
        // A configuration change pauses playback rather than keeping it running.
        pause();
    }

    public void setWeaterMarkText(final String text, final int textColor) {
        if (playbackPresenter != null) {
            playbackPresenter.getDuobeiDrawView().setWatermarkContent(text, textColor);
        }
    }

    public void setSeekBar(SeekBar seekbar) {
        // A null seek bar is ignored and the presenter's bar stays as it was.
        if (seekbar != null) {
            playbackPresenter.setmOutSeekbar(seekbar);
        }
    }

    public void setLanSeekBar(SeekBar seekbar) {
        if (seekbar != null) {
            playbackPresenter.setmOutLanSeekbar(seekbar);
            //在全屏中设置滑动条
        }
    }

    // 设置进度
    public void setProgress(final String progress) throws Exception {
        // Unlike scrollProgress, an out-of-range time is rejected with an exception rather than
        // clamped.
        long currentTime = CommonUtils.stringTime2long(progress);
        if (currentTime < 0 || currentTime > playInfoBean.getDuration()) {
            throw new Exception("你传入的时间超出了播放时间");
        }
        int seek = (int) (500L * currentTime * 1000L / 1000L / playInfoBean.getDuration() + 0.5);
        playbackPresenter.setSeekProgress(seek);
        seekTo(currentTime);
    }

    public float getSpeed() {
        return speed;
    }

    @Override
    public void handleMessageOnUIThread(Message msg) {
        switch (msg.what) {

            // Playback finished: after the callback runs, the slide is reset to page 1 and logged.
            case 263: // 播放结束
                if (cb != null) {
                    cb.playFinish();
                }
                String pptPicPath = getPPTPath(1);
                logList.add("TYPE_PLAY_FINISH " + pptPicPath);
                playbackPresenter.refreshPPt(true, pptPicPath);
                break;

            case 260: // ppt 切换
                String pptPath = (String) msg.obj;
                // A missing slide file is reported through the callback, but the refresh still
                // runs with that path.
                if (!FileUtil.isExists(pptPath) && cb != null) { // 判断文件是否存在
                    cb.handleErrorMessage(new Exception("课程资源丢失了，重新下载试一试"));
                }
                playbackPresenter.refreshPPt(true, pptPath);
                break;
            case 259: // ppt 翻页
                String pptPicPathS = (String) msg.obj;
                if (!FileUtil.isExists(pptPicPathS) && cb != null) { // 判断文件是否存在
                    cb.handleErrorMessage(new Exception("课程资源丢失了，重新下载试一试"));
                }
                playbackPresenter.refreshPPt(true, pptPicPathS);
                break;
            case 258: // 清除涂鸦
                playbackPresenter.drawclean();
                break;
            case 306: // ppt 滚动
                playbackPresenter.pptScroll((Integer) msg.obj);
                break;
            case 272:
                playbackPresenter.draw((List<DrawObj>) msg.obj);
                break;
            case 273:
                playbackPresenter.drawLine((ArrayList<DrawPointBean>) msg.obj);
                break;
            case 274:
                playbackPresenter.drawText((DrawTextBean) msg.obj);
                break;
            // Example: current time 30000 with duration 120000 gives 30000·500/120000 = 125 on the
            // 0–500 scale.
            case 257: // 当前播放时间
                long currentTime = (long) msg.obj;
                String curTime = CommonUtils.long2TimeString(currentTime);
                int seek = (int) ((currentTime * 500) / playInfoBean.getDuration());
                // The presenter's own progress moves only when arg2 is 0. The callback gets the
                // time and position in every case.
                if (msg.arg2 == 0) {
                    playbackPresenter.currentTime(seek);
                }
                if (cb != null) {
                    cb.currentTime(curTime, seek);
                }
                break;
            case 262:
                // Loading finished, so shouldSeek is cleared before the callback is told.
                shouldSeek = false;
                if (cb != null) {
                    cb.loadFinish();
                }
                break;
            case 261://开始播放
                // Strokes from before are cleared when playback starts.
                playbackPresenter.drawclean();
                if (cb != null) {
                    cb.loadStart();
                }
                break;
            case 277: // 错误信息
                if (cb != null) {
                    cb.handleErrorMessage((Exception) msg.obj);
                }

                break;
            case 276:
                if (cb != null) {
                    cb.loadFinish();
                }
                break;
            case 275:
                try {
                    // Any parse failure is reported as a lost resource, and the handler returns
                    // early.
                    onParseEventOk((String) msg.obj);
                } catch (Exception e) {
                    if (cb != null) {
                        cb.handleErrorMessage(new Exception("资源文件丢失了，重新下载试一试"));
                    }
                    e.printStackTrace();
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * @param e
     */
    @Override
    protected void dispatchEvent(JSONObject e) throws JSONException {
        // A null event is skipped. An unknown type also falls through the switch without effect.
        if (e == null) {
            return;
        }
        String eventType = e.optString("type");
        JSONArray args = e.optJSONArray("arguments");
        switch (eventType) {
            case "presentationSlideChanged":
                // Slide changes, presentation changes and draw-clean update the last slide time.
                // Here getLong throws if recordTime is absent, while draw-clean uses optLong,
                // which falls back to 0.
                LAST_SCREENT_TIME = e.getLong("recordTime");
                // The page number is the second argument. The scroll case below reads its offset
                // from the first.
                String pptPicPath = getPPTPath(args.optInt(1));
                handleEvent(pptPicPath, 259);
                logList.add("pptPicPath TYPE_PRESENTATION_SLIDE_CHANGED : " + pptPicPath);
                break;
            case "presentationSlideScroll":
                handleEvent(args.optInt(0), 306);
                break;
            case "presentationChanged":
                LAST_SCREENT_TIME = e.getLong("recordTime");
                if (args != null && args.getJSONObject(0) != null) {
                    int currentPageNum = args.getJSONObject(0).optInt("currentSlidePageNumber");
                    // The presentation UUID is stored on the play info before getPPTPath builds
                    // the page path.
                    playInfoBean.getPPTBean().setUuid(args.getJSONObject(0).getString("uuid")); // 保存这次会话ppt 的UUid
                    String pptPicPathC = getPPTPath(currentPageNum);
                    handleEvent(pptPicPathC, 260);
                    logList.add("pptPicPath TYPE_PRESENTATION_CHANGED : " + pptPicPathC);
                }
                break;
            case "clientPublicChat":
                if (args != null && args.getJSONObject(0) != null) {
                    // Chat messages bypass the code table and are sent on as their JSON text.
                    sendChatMessage(args.getJSONObject(0).toString());
                }
                break;
            case "presentationDrawClean":
                LAST_SCREENT_TIME = e.optLong("recordTime");
                handleEvent(null, 258);
                break;
            case "presentationDrawText":
                handleEvent(JsonUtils.getDrawTextBean(args), 274);
                break;
            case "presentationDrawLine":
                handleEvent(getDrawPointList(args), 273);
                break;
        }
    }
}
