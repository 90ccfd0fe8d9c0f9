/*
 * run takes the default EGL display, picks an 8-bit RGB ES 2.0 config, and creates a context and a
 * window surface on the SurfaceTexture. It makes them current, lets the renderer build its
 * program, then loops while the shared running flag is set, swapping buffers only when a frame was
 * drawn. stopRender clears the flag, so the loop ends within one 100 ms poll; release also
 * interrupts a poll that is waiting. On exit the EGL objects are torn down in reverse order.
 */
package com.lanberio.opengles.video_textureview;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;

import java.util.concurrent.atomic.AtomicBoolean;

/** Owns an OpenGL ES 2.0 context on a TextureView's SurfaceTexture and draws the frames its renderer gets. */
public class GLRenderThread extends Thread {
    private final SurfaceTexture surface;
    /**
     * This flag is shared with the owner, which can end the loop by clearing it.
     */
    private final AtomicBoolean running;
    private final GLRendererImpl renderer;

    public GLRenderThread(SurfaceTexture surface, AtomicBoolean running, boolean isLive) {
        super("GLRenderThread");
        this.surface = surface;
        this.running = running;
        this.renderer = new GLRendererImpl(isLive);
    }

    public GLRendererImpl getRenderer() {
        return renderer;
    }

    public void stopRender() {
        running.set(false);
    }

    public void release() {
        stopRender();
        interrupt();
    }

    @Override
    public void run() {
        EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // If the surface is missing or EGL fails to initialize, the thread ends before anything is
        // created.
        if (surface == null || !EGL14.eglInitialize(display, version, 0, version, 1)) return;
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        EGL14.eglChooseConfig(display, new int[]{EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_NONE}, 0, configs, 0, 1, count, 0);
        EGLContext context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        EGLSurface window = EGL14.eglCreateWindowSurface(display, configs[0], surface, new int[]{EGL14.EGL_NONE}, 0);
        // The context must be current before onSurfaceCreated, because building the program makes
        // GL calls.
        EGL14.eglMakeCurrent(display, window, window, context);
        renderer.onSurfaceCreated();
        try {
            while (running.get()) {
                // drawFrame waits up to 100 ms and returns false on timeout, so the flag is
                // checked again at least that often.
                if (renderer.drawFrame(100)) EGL14.eglSwapBuffers(display, window);
            }
        } catch (InterruptedException ignored) {
        }
        // Teardown also runs after an interrupt, since the catch only ends the loop.
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroySurface(display, window);
        EGL14.eglDestroyContext(display, context);
        EGL14.eglTerminate(display);
    }
}
