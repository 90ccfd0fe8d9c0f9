package com.lanberio.callback;

/** The teacher's layout: 1 video zoomed out. */
public interface VideoPositionChange {
    void videoPositionChange(int position);
}
