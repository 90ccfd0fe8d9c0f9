/*
 * A TextView that is focusable from construction and always claims focus, so a marquee keeps
 * running even while another view holds real focus.
 */
package com.weldero.ui.control;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class AutoMarqueeTextView extends AppCompatTextView{

    public AutoMarqueeTextView(Context context) {
        super(context);
        // Each constructor also makes the view really focusable, so it can take focus normally as
        // well.
        setFocusable(true);
    }

    public AutoMarqueeTextView(Context context, AttributeSet attrs,
                               int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFocusable(true);
    }

    public AutoMarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
    }


    // Always report focus so the marquee keeps scrolling.
    @Override
    public boolean isFocused() {
        return true;
    }
}
