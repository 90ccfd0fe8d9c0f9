/*
 * Uses one GL program and one texture that is created on the first frame. buildTextures does the
 * whole draw for each frame: it binds the program and the two fixed attribute buffers, uploads the
 * RGB565 frame into texture unit 0 with linear filtering and edge clamping, and draws the
 * four-vertex strip. That is why drawFrame has nothing left to do.
 */
package com.lanberio.opengles;

import android.opengl.GLES20;

import java.nio.ByteBuffer;

/** Draws a live frame: packed RGB565, one texture. */
public class GLprogramRGB extends GLProgramBase {
    /**
     * -1 means the texture has not been generated or the uniform has not been looked up yet.
     */
    private int texture = -1, textureShader = -1;

    public GLprogramRGB(int shaderIndex) {
    }

    @Override
    protected String getVertexShader() {
        return "attribute vec4 vPosition;\nattribute vec2 a_texCoord;\nvarying vec2 v_texCoord;\n"
                + "void main(){ gl_Position = vPosition; v_texCoord = a_texCoord; }\n";
    }

    @Override
    protected String getFragmentShader() {
        // Alpha is forced to 1 because the RGB texture has no alpha channel.
        return "precision mediump float;\nvarying vec2 v_texCoord;\nuniform sampler2D rgb_texture;\n"
                + "void main(){ gl_FragColor = vec4(texture2D(rgb_texture, v_texCoord).rgb, 1.0); }\n";
    }

    @Override
    public void initShaderField() {
        _positionHandle = GLES20.glGetAttribLocation(_program, "vPosition");
        _coordHandle = GLES20.glGetAttribLocation(_program, "a_texCoord");
        textureShader = GLES20.glGetUniformLocation(_program, "rgb_texture");
        checkGlError("initShaderField");
    }

    @Override
    public void buildTextures(ByteBuffer rgb, int width, int height) {
        GLES20.glUseProgram(_program);
        // The texture is generated on the first frame and reused after that.
        if (texture < 0) {
            int[] t = new int[1];
            GLES20.glGenTextures(1, t, 0);
            texture = t[0];
        }
        // The stride of 8 is two floats of 4 bytes each.
        GLES20.glVertexAttribPointer(_positionHandle, 2, GLES20.GL_FLOAT, false, 8, _vertice_buffer);
        GLES20.glEnableVertexAttribArray(_positionHandle);
        GLES20.glVertexAttribPointer(_coordHandle, 2, GLES20.GL_FLOAT, false, 8, _coord_buffer);
        GLES20.glEnableVertexAttribArray(_coordHandle);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        // 5_6_5 reads 2 bytes per pixel, so rgb must hold width × height × 2 bytes; for example,
        // 640 × 480 needs 614400.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, width, height, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_SHORT_5_6_5, rgb);
        // In ES 2.0 a texture is incomplete and samples black unless its min filter avoids
        // mipmaps, and non-power-of-two sizes also need edge clamping.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // Points the sampler at unit 0, the unit made active above.
        GLES20.glUniform1i(textureShader, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(_positionHandle);
        GLES20.glDisableVertexAttribArray(_coordHandle);
    }

    @Override
    public void drawFrame() {
    }
}
