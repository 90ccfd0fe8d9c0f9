/*
 * Draws planar YUV frames with GLES2: the Y, U and V planes are uploaded as three one-byte
 * luminance textures and converted to RGB in the fragment shader. The base class gets the shader
 * sources from getVertexShader and getFragmentShader. After linking, initShaderField looks up the
 * attribute and uniform locations. buildTextures performs the full per-frame draw, ending in
 * glDrawArrays, which is why drawFrame is empty. The texture names are created on first use and
 * recreated whenever the frame size changes.
 */
package com.lanberio.opengles;

import android.opengl.GLES20;

import com.lanberio.util.log.LogUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class GLProgram extends GLProgramBase {
    /**
     * -1 means no texture yet; buildTextures creates them when textureY is negative.
     */
    private int textureY = -1, textureU = -1, textureV = -1;
    private int textureShaderY = -1, textureShaderU = -1, textureShaderV = -1;
    /**
     * U and V are centred by subtracting 0.5; the mat3 takes columns, so R = Y + 1.13983V, G = Y -
     * 0.39465U - 0.58060V, B = Y + 2.03211U.
     */
    private String FRAGMENT_SHADER =
            "#ifdef GL_ES                                       \n" +
                    "precision highp float;                             \n" +
                    "#endif                                             \n" +
                    "varying vec2 v_texCoord;                           \n" +
                    "uniform sampler2D y_texture;                       \n" +
                    "uniform sampler2D u_texture;                      \n" +
                    "uniform sampler2D v_texture;                      \n" +
                    "void main (void){                                  \n" +
                    "vec3 yuv;" +
                    "vec3 rgb;" +
                    "yuv.r = texture2D(y_texture,v_texCoord).r;\n" +
                    "yuv.g = texture2D(u_texture,v_texCoord).r - 0.5;" +
                    "yuv.b = texture2D(v_texture,v_texCoord).r - 0.5; " +
                    "rgb = mat3(1.0,     1.0,    1.0," +
                    "0.0,-0.39465,2.03211," +
                    "1.13983,-0.58060,0.0)*yuv;" +
                    "gl_FragColor = vec4(rgb, 1.0);" + "}                                                  \n";
    /**
     * Positions are passed through unchanged as clip-space coordinates; texture coordinates go
     * straight to the fragment shader.
     */
    private String VERTEX_SHADER =
            "attribute vec4 vPosition;\n" +
                    "attribute vec2 a_texCoord;                         \n" +
                    "varying vec2 v_texCoord;                           \n" +
                    "void main(){                                       \n" +
                    "   gl_Position = vPosition;                       \n" +
                    "   v_texCoord = a_texCoord;                        \n" +
                    "}                                                  \n";

    /**
     * Any index outside 0 to 4 throws.
     */
    public GLProgram(int shaderIndex) {
        if (shaderIndex < 0 || shaderIndex > 4)
            throw new RuntimeException("Index can only be 0 to 4");

        setup();
    }

    // 获取顶点着色器
    @Override
    protected String getVertexShader() {
        return VERTEX_SHADER;
    }

    //获取片段着色器代码
    @Override
    protected String getFragmentShader() {
        return FRAGMENT_SHADER;
    }

    //初始化着色器
    @Override
    public void initShaderField() {
        //获取着色器入口属性参数地。这个函数必须在 glLinkProgram后调用
        _positionHandle = GLES20.glGetAttribLocation(_program, "vPosition");
        LogUtils.d("TYPE_REMOTE_VIDEO : ", "_positionHandle = " + _positionHandle);
        checkGlError("glGetAttribLocation vPosition");
        // Only a missing vPosition is fatal; a -1 location for a_texCoord or the samplers goes
        // unchecked, and GL ignores glUniform1i on location -1.
        if (_positionHandle == -1) {
            throw new RuntimeException("Could not get attribute location for vPosition");
        }
        _coordHandle = GLES20.glGetAttribLocation(_program, "a_texCoord");
        LogUtils.d("TYPE_REMOTE_VIDEO : ", "_coordHandle = " + _coordHandle);
        checkGlError("glGetAttribLocation a_texCoord");

        // These names must match the sampler names in FRAGMENT_SHADER.
        textureShaderY = GLES20.glGetUniformLocation(_program, "y_texture");
        checkGlError("glGetUniformLocation");
        textureShaderU = GLES20.glGetUniformLocation(_program, "u_texture");
        checkGlError("glGetUniformLocation");
        textureShaderV = GLES20.glGetUniformLocation(_program, "v_texture");
        checkGlError("glGetUniformLocation");
    }

    @Override
    public void buildTextures(ByteBuffer yBuffer, ByteBuffer uBuffer, ByteBuffer vBuffer, int width, int height) {
        // glUniform1i below applies to the program in use, so this must come first.
        GLES20.glUseProgram(_program);
        checkGlError("glUseProgram");

        // Compared against the base fields, so the first frame counts as a change whenever its
        // size differs from their starting values.
        boolean videoSizeChanged = (width != _video_width || height != _video_height);
        if (videoSizeChanged) {
            _video_width = width;
            _video_height = height;
            LogUtils.d("TYPE_REMOTE_VIDEO : ", "buildTextures videoSizeChanged: w=" + _video_width + " h=" + _video_height);
        }

        // building textures for YUV data
        if (textureY < 0 || videoSizeChanged) {
            // Old names are deleted before new ones are generated so repeated size changes do not
            // pile up textures; on first build textureY is -1 and this is skipped.
            if (textureY >= 0) {
                LogUtils.d("TYPE_REMOTE_VIDEO : ", "glDeleteTextures YUV");
                GLES20.glDeleteTextures(3, new int[]{textureY, textureU, textureV}, 0);
                checkGlError("glDeleteTextures");
            }
            // GL_TEXTURE0, GL_TEXTURE1, GL_TEXTURE2, ..., must be used for textures
            int[] textures = new int[3];
            GLES20.glGenTextures(3, textures, 0);
            checkGlError("glGenTextures");
            textureY = textures[0];
            LogUtils.d("TYPE_REMOTE_VIDEO : ", "glGenTextures Y = " + textureY);
            textureU = textures[1];
            LogUtils.d("TYPE_REMOTE_VIDEO : ", "glGenTextures U = " + textureU);
            textureV = textures[2];
            LogUtils.d("TYPE_REMOTE_VIDEO : ", "glGenTextures V = " + textureV);
        }

        // Two floats of 4 bytes each per vertex gives the stride of 8.
        GLES20.glVertexAttribPointer(_positionHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, _vertice_buffer);
        checkGlError("glVertexAttribPointer _positionHandle");
        GLES20.glEnableVertexAttribArray(_positionHandle);
        checkGlError("glEnableVertexAttribArray");
        GLES20.glVertexAttribPointer(_coordHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, _coord_buffer);
        checkGlError("glVertexAttribPointer _coordHandle");
        GLES20.glEnableVertexAttribArray(_coordHandle);
        checkGlError("glEnableVertexAttribArray");

        // Units 0, 1 and 2 are tied to the Y, U and V samplers by the glUniform1i values that
        // follow.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        bindTexture(textureY, yBuffer, width, height);
        GLES20.glUniform1i(textureShaderY, 0);
        checkGlError("textureShaderY");

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        // Chroma planes are half size in each dimension, e.g. 640x480 gives 320x240 = 76800 bytes
        // each; odd sizes truncate, e.g. 641/2 = 320.
        bindTexture(textureU, uBuffer, width / 2, height / 2);
        GLES20.glUniform1i(textureShaderU, 1);
        checkGlError("textureShaderUV");

        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        bindTexture(textureV, vBuffer, width / 2, height / 2);
        GLES20.glUniform1i(textureShaderV, 2);
        checkGlError("textureShaderV");

        // Four vertices as a triangle strip make two triangles covering the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        checkGlError("glDrawArrays");
        // Blocks until the draw completes before the attribute arrays are disabled.
        GLES20.glFinish();
        GLES20.glDisableVertexAttribArray(_positionHandle);
        GLES20.glDisableVertexAttribArray(_coordHandle);
    }

    //设置纹理贴图参数
    private void bindTexture(int texture, Buffer buffer, int w, int h) {
        // glTexImage2D reallocates storage on every call; with GL_LUMINANCE the buffer must hold
        // w*h bytes.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        checkGlError("glBindTexture");
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, w, h, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, buffer);
        checkGlError("glTexImage2D");
        // GLES2 requires CLAMP_TO_EDGE and no mipmaps for non-power-of-two textures, which video
        // sizes often are.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        checkGlError("glTexParameteri");
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        checkGlError("glTexParameteri");
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        checkGlError("glTexParameteri");
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        checkGlError("glTexParameteri");
    }

    /**
     * Called from the constructor and does nothing.
     */
    public void setup() {
    }

    /**
     * The draw already happens at the end of buildTextures, so this is intentionally empty.
     */
    @Override
    public void drawFrame() {
    }

}
