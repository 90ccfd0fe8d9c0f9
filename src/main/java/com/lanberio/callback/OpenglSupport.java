package com.lanberio.callback;

/** Told when video cannot be drawn with OpenGL ES. */
public interface OpenglSupport {
    void unSupportUseOpenGL(String message);
}
