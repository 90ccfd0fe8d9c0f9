package com.lanberio.opengles.video_textureview;

import android.opengl.GLES20;

import com.lanberio.opengles.GLProgram;
import com.lanberio.opengles.GLProgramBase;
import com.lanberio.opengles.GLprogramRGB;

import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Takes video frames from the player's thread (a copy each, so the caller may reuse its buffers)
 * and draws them on the GL thread of a GLRenderThread: live frames packed RGB565, playback I420.
 */
public class GLRendererImpl {
    private final boolean isLive;
    private final GLProgramBase prog;
    private final LinkedBlockingQueue<ByteBuffer[]> frames = new LinkedBlockingQueue<>(10);
    private volatile int width, height, viewWidth, viewHeight;
    private volatile boolean viewportChanged;

    public GLRendererImpl(boolean isLive) {
        this.isLive = isLive;
        prog = isLive ? new GLprogramRGB(0) : new GLProgram(0);
    }

    public void setViewport(int w, int h) {
        viewWidth = w;
        viewHeight = h;
        viewportChanged = true;
    }

    public void resize(int w, int h) {
        setViewport(w, h);
    }

    public void updateWidth_Height(int w, int h) {
        width = w;
        height = h;
    }

    public void addVideoByte(ByteBuffer y, ByteBuffer u, ByteBuffer v, ByteBuffer packed) {
        ByteBuffer[] frame = isLive ? new ByteBuffer[]{copy(packed)} : new ByteBuffer[]{copy(y), copy(u), copy(v)};
        if (frame[0] == null) return;
        if (!frames.offer(frame)) frames.clear();
    }

    private static ByteBuffer copy(ByteBuffer b) {
        if (b == null) return null;
        ByteBuffer c = ByteBuffer.allocateDirect(b.remaining());
        c.put(b.duplicate()).position(0);
        return c;
    }

    /** GL thread: builds the program once the context is current. */
    void onSurfaceCreated() {
        prog.buildProgram();
    }

    /** GL thread: draws the next frame; false when none came in time. */
    boolean drawFrame(long waitMs) throws InterruptedException {
        ByteBuffer[] f = frames.poll(waitMs, TimeUnit.MILLISECONDS);
        if (f == null || !prog.initScuuesss()) return false;
        if (viewportChanged) {
            viewportChanged = false;
            GLES20.glViewport(0, 0, viewWidth, viewHeight);
        }
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        if (isLive) {
            prog.buildTextures(f[0], width, height);
        } else {
            prog.buildTextures(f[0], f[1], f[2], width, height);
        }
        prog.drawFrame();
        return true;
    }
}
