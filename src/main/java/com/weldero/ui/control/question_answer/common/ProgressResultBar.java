/*
 * setResult stores the share, sets the text and asks for a redraw. onDraw paints a grey track
 * across the full width, then an orange fill up to share times the width.
 */
package com.weldero.ui.control.question_answer.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * An option's share of the answers: a bar filled to that share, with the count and the
 * percentage as its text ("3人 60%").
 */
public class ProgressResultBar extends AppCompatTextView {
    private final Paint paint = new Paint();
    private float share;

    public ProgressResultBar(Context context) {
        this(context, null);
    }

    public ProgressResultBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        setTextColor(Color.parseColor("#4a4a4a"));
    }

    public void setResult(int count, int total) {
        // A total of 0 gives share 0 and "0人 0%" with no division by zero; 3 of 5 gives 0.6 and
        // "3人 60%".
        share = total > 0 ? count / (float) total : 0;
        setText(count + "人 " + Math.round(share * 100) + "%");
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(Color.parseColor("#eeeef2"));
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(Color.parseColor("#f5862d"));
        canvas.drawRect(0, 0, getWidth() * share, getHeight(), paint);
        // The base class draws the text last, so it sits over both rectangles.
        super.onDraw(canvas);
    }
}
