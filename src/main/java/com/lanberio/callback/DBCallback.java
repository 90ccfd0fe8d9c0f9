package com.lanberio.callback;

import com.lanberio.bean.DrawTextBean;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;

/** What the class engine (DBYSDK) reports to the player, on the engine's own threads. */
public interface DBCallback {
    void statusCode(int code);

    void statusCode(int code, String errMsg);

    /** Chat lines, each with the byte values of "uid", "username", "role", "message", "time". */
    void showMessage(ArrayList<HashMap<String, byte[]>> messages);

    void clientkickOff();

    int initAudioPcm(String uid);

    void pushPcmData(int handle, byte[] data, int length);

    void destroyPcmPlayer(int handle);

    int initVideoPlay(String uid);

    /** Live: packed RGB565 frame (handle, data, length, width, height). */
    void pushVideoDatabuffer(int handle, ByteBuffer data, int length, int width, int height);

    /** Playback: I420 planes (handle, y, u, v, stride, width, height). */
    void pushVideoDatabuffer(int handle, ByteBuffer y, ByteBuffer u, ByteBuffer v, int stride, int width, int height);

    void destroyVideoPlayer(int handle);

    /** uuid is the slide deck's base URL; slides are at uuid + "/slide-" + n + ".jpg". */
    void initPPT(String uuid, int count, int defaultIndex);

    void pptSlideChange(int page);

    /** "LINECOLOR" is "0xRRGGBB"; the keys "0", "1", ... are the points "x,y" (see CommonUtils.getDrawPoints). */
    void drawLine(HashMap<String, String> line);

    void drawText(DrawTextBean textBean);

    void presentationClean();

    /** The scroll offset on a 640 wide slide. */
    void presentationSlideScroll(double y);

    void onlineUsers(int count);

    void teacherStatus(boolean online, String uid);

    void initRoomActivityPolicy(HashMap<String, String> policy);

    void clientBroadcast(HashMap<String, String> info);

    void clientCanChat(boolean canChat);

    void clientDownHand(String uid);

    void requestStudentOpenCamera(String teacherUid);

    void initVideoRecord();

    void destoryVideoRecord();

    void initRecordPcm();

    void destroyRecordPcm();

    void clientOnline(String uid, String name, int role);

    void clientOffline(String uid);

    void startTimestampCallBack(long startTimestamp);

    /** Playback times are in milliseconds. */
    void totalTimeCallBack(long totalTime);

    void durationCallBack(long duration);

    void playEndCallBack();
}
