package com.lanberio.callback;

/** Told when a video shows or goes; 1 teacher, 2 student. */
public interface VideoCallback {
    void showvideo(int role);

    void hidenVideo(int role);
}
