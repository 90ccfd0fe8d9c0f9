/*
 * buildProgram runs once on the GL thread. It compiles both shaders, links them, lets the subclass
 * look up its attribute and uniform locations, and then makes the vertex and texture-coordinate
 * buffers. The success flag is set only after all of these steps, and the renderer checks it
 * before drawing. Subclasses then use _program, the handles and the two buffers in buildTextures
 * to upload and draw each frame.
 */
package com.lanberio.opengles;

import android.opengl.GLES20;

import com.lanberio.callback.OpenglSupport;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * An OpenGL ES 2.0 program that draws a video frame over the whole viewport. Subclasses give the
 * shaders, look up their fields and upload the frame's textures. Runs on a thread with a current
 * EGL context.
 */
public abstract class GLProgramBase {
    /**
     * Two floats per vertex, in triangle-strip order, covering clip space from bottom left to top
     * right.
     */
    private static final float[] VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /**
     * Texture coordinates are flipped vertically. Vertex (-1,-1) samples (0,1), so the frame's
     * first row, uploaded at t = 0, appears at the top of the screen.
     */
    private static final float[] COORDS = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    protected int _program, _positionHandle, _coordHandle, _video_width, _video_height;
    protected FloatBuffer _vertice_buffer, _coord_buffer;
    /**
     * built marks that a build was attempted; success is set only when every step passed.
     */
    private boolean built, success;
    private OpenglSupport openglSupport;

    protected abstract String getVertexShader();

    protected abstract String getFragmentShader();

    public abstract void initShaderField();

    public abstract void drawFrame();

    /** I420 frame (playback). */
    public void buildTextures(ByteBuffer y, ByteBuffer u, ByteBuffer v, int width, int height) {
    }

    /** Packed frame (live). */
    public void buildTextures(ByteBuffer rgb, int width, int height) {
    }

    public void setOpenglSupport(OpenglSupport openglSupport) {
        this.openglSupport = openglSupport;
    }

    public boolean isProgramBuilt() {
        return built;
    }

    public boolean initScuuesss() {
        return success;
    }

    /** Compiles and links the shaders; a failure is told to the OpenglSupport. */
    public void buildProgram() {
        // This is set before any step can throw, so a failed build still counts as attempted.
        built = true;
        try {
            _program = GLES20.glCreateProgram();
            GLES20.glAttachShader(_program, shader(GLES20.GL_VERTEX_SHADER, getVertexShader()));
            GLES20.glAttachShader(_program, shader(GLES20.GL_FRAGMENT_SHADER, getFragmentShader()));
            GLES20.glLinkProgram(_program);
            int[] status = new int[1];
            GLES20.glGetProgramiv(_program, GLES20.GL_LINK_STATUS, status, 0);
            // Any throw from here, from shader() or from the subclass's checkGlError goes to the
            // catch below and leaves success false.
            if (status[0] != GLES20.GL_TRUE) throw new RuntimeException("link: " + GLES20.glGetProgramInfoLog(_program));
            initShaderField();
            createBuffers();
            success = true;
        } catch (RuntimeException e) {
            // On any failure drawing is skipped, because initScuuesss stays false.
            if (openglSupport != null) openglSupport.unSupportUseOpenGL("设备不支持OpenGL ES 2.0: " + e.getMessage());
        }
    }

    private int shader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) throw new RuntimeException("shader: " + GLES20.glGetShaderInfoLog(shader));
        return shader;
    }

    public void createBuffers() {
        _vertice_buffer = floats(VERTICES);
        _coord_buffer = floats(COORDS);
    }

    private static FloatBuffer floats(float[] a) {
        // Each float takes 4 bytes, and glVertexAttribPointer reads the data from a direct buffer
        // in native byte order.
        FloatBuffer b = ByteBuffer.allocateDirect(a.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Rewinding to 0 makes GL read from the first element.
        b.put(a).position(0);
        return b;
    }

    protected void checkGlError(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) throw new RuntimeException(op + ": glError " + error);
    }
}
