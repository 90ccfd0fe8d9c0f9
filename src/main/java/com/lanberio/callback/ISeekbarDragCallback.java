package com.lanberio.callback;

/** Told when the user starts and ends dragging a playback seek bar. */
public interface ISeekbarDragCallback {
    void startDrag();

    void endDrag();
}
