/*
 * Shows decoded video frames in a GLSurfaceView. Producer threads call update with plane buffers;
 * each frame is copied into fresh arrays, wrapped in a VideoBean, offered to a queue bounded at
 * 10, and a render is requested. On the GL thread, onDrawFrame polls one bean per call and uploads
 * and draws it through the program chosen at construction: three-plane I420, or RGB when
 * livePlaying. update(w, h) sets the size stamped onto later beans, so it has to be called before
 * frames of a new size.
 */
package com.lanberio.opengles;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.view.View;

import com.lanberio.callback.OpenglSupport;
import com.lanberio.util.log.LogUtils;

import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 显示和播放的Render
 */
public class GLFrameRenderer implements GLSurfaceView.Renderer {

    private GLProgramBase prog;

    // Screen
    private int mScreenWidth, mScreenHeight;

    private GLSurfaceView mTargetSurface;
    public Context context;

    private int mVideoWidth, mVideoHeight;
    private LinkedBlockingQueue<VideoBean> byteBuffersQueue;
    /**
     * When all 10 slots are full, the whole queue is dropped rather than blocking the producer.
     */
    private final int ByteCounts = 10;
    private boolean livePlaying;

    /**
     * livePlaying fixes both the program type and which update branch runs, for the renderer's
     * lifetime.
     */
    public GLFrameRenderer(GLSurfaceView surface, DisplayMetrics dm, boolean livePlaying) {
        byteBuffersQueue = new LinkedBlockingQueue<>(ByteCounts);
        mTargetSurface = surface;
        this.mScreenWidth = dm.widthPixels;
        this.mScreenHeight = dm.heightPixels;
        this.livePlaying = livePlaying;//是直播的话，使用RGB

        if (!livePlaying)
            this.prog = new GLProgram(0);//使用 I420播放
        else
            this.prog = new GLprogramRGB(0);
    }

    public void setOpenglSupport(OpenglSupport openglSupport) {
        this.prog.setOpenglSupport(openglSupport);
    }

    // 初始化回调
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        LogUtils.d("TYPE_REMOTE_VIDEO : ", "GLFrameRenderer :: onSurfaceCreated");
        // Builds the program only when it reports itself unbuilt.
        if (!prog.isProgramBuilt()) {
            prog.buildProgram();
            LogUtils.d("TYPE_REMOTE_VIDEO : ", "GLFrameRenderer :: buildProgram done");
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        LogUtils.d("TYPE_REMOTE_VIDEO : ", "GLFrameRenderer :: onSurfaceChanged: " + "width: " + width + ",height : " + height);
        // The viewport spans the whole surface, so frames are stretched to it.
        GLES20.glViewport(0, 0, width, height);
    }

    /**
     * glViewport needs the current GL context, so this only takes effect when called on the GL
     * thread.
     */
    public void setWidth_Height(int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }


    @Override
    public synchronized void onDrawFrame(GL10 gl) {
        if (livePlaying) {
            VideoBean yuvBean = byteBuffersQueue.poll();
            if (yuvBean == null)
                return;

            if (yuvBean.rgbBuffer != null) {
                // Rewinds so the upload starts at the first byte.
                yuvBean.rgbBuffer.position(0);
                GLES20.glClearColor(0.0f, 0f, 0f, 1.f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                prog.buildTextures(yuvBean.rgbBuffer, yuvBean.width, yuvBean.height);
                prog.drawFrame();
            }
        } else {
            VideoBean yuvBean = byteBuffersQueue.poll();
            if (yuvBean == null)
                return;

            if (yuvBean.yBuffer != null) {
                GLES20.glClearColor(0.0f, 0f, 0f, 1.f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                prog.buildTextures(yuvBean.yBuffer, yuvBean.uBuffer, yuvBean.vBuffer, yuvBean.width, yuvBean.height);
                prog.drawFrame();

            }
        }
    }

    /**
     * Example: 640x480 after 0x0 calls createBuffers (if screen dimensions are positive) and
     * stores the size; the same size again or any non-positive value does nothing.
     */
    public void update(int w, int h) {

        if (w > 0 && h > 0) {
            if (mVideoWidth != w || mVideoHeight != h) {
                if (mScreenWidth > 0 && mScreenHeight > 0) {
                    prog.createBuffers();
                }

                if (w != mVideoWidth || h != mVideoHeight) {
                    mVideoWidth = w;
                    mVideoHeight = h;
                }
            }
        }
    }

    private byte[] yBytes, uBytes, vBytes, rgbBytes;

    /**
     * Each get reads limit() bytes from the current position, so the caller's buffers must be at
     * position 0, and their positions are advanced.
     */
    public void update(ByteBuffer bufY, ByteBuffer bufU, ByteBuffer bufV, ByteBuffer bufrgb) {
        if (!livePlaying) {//使用I420播放
            // Each frame gets arrays of its own: a queued bean may still be read on the GL thread
            // while the next frame is copied.
            yBytes = new byte[bufY.limit()];
            uBytes = new byte[bufU.limit()];
            vBytes = new byte[bufV.limit()];

            bufY.get(yBytes);
            bufU.get(uBytes);
            bufV.get(vBytes);

            VideoBean bean = new VideoBean();
            bean.yBuffer = ByteBuffer.wrap(yBytes);
            bean.uBuffer = ByteBuffer.wrap(uBytes);
            bean.vBuffer = ByteBuffer.wrap(vBytes);
            // Size comes from the last update(w, h), not from the buffers.
            bean.height = mVideoHeight;
            bean.width = mVideoWidth;

            //准备数据，队列满了直接清空
            if (!byteBuffersQueue.offer(bean)) {
                // The rejected bean is not re-offered, so the current frame is dropped along with
                // the queued ones.
                byteBuffersQueue.clear();
            }
            mTargetSurface.requestRender();
        } else {
            //直播播放RGB的图片，View不可见时直接返回
            if (mTargetSurface.getVisibility() != View.VISIBLE)
                return;

            rgbBytes = new byte[bufrgb.limit()];

            bufrgb.get(rgbBytes);

            ByteBuffer rgbBuffer = ByteBuffer.wrap(rgbBytes);
            VideoBean bean = new VideoBean();
            bean.rgbBuffer = rgbBuffer;
            bean.height = mVideoHeight;
            bean.width = mVideoWidth;

            //准备数据，队列满了直接清空
            if (!byteBuffersQueue.offer(bean)) {
                byteBuffersQueue.clear();
            }
            mTargetSurface.requestRender();
        }
    }

    public boolean isInitSuccess() {
        return this.prog.initScuuesss();
    }

    /**
     * The queue is left null and update and onDrawFrame use it unchecked, so release must be the
     * last call.
     */
    public void release() {
        if (byteBuffersQueue != null) {
            byteBuffersQueue.clear();
            byteBuffersQueue = null;
        }
        if (rgbBytes != null) {
            rgbBytes = null;
        }
    }

    //播放队列的Bean
    public static class VideoBean {
        /**
         * I420 mode fills the three plane buffers and live mode fills only rgbBuffer; width and
         * height are copied from update(w, h).
         */
        public ByteBuffer yBuffer;
        public ByteBuffer uBuffer;
        public ByteBuffer vBuffer;
        public ByteBuffer rgbBuffer;
        public int width;
        public int height;
    }

}
