package com.lanberio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** Shows video frames as bitmaps where OpenGL ES 2.0 is missing. */
public class JYVideoView extends ImageView {
    public JYVideoView(Context context) {
        this(context, null);
    }

    public JYVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }
}
