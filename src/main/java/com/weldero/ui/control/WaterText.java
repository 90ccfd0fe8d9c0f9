/*
 * A text view that overlays a watermark string at a random spot within a set area and moves it
 * every updateTime milliseconds. onDraw paints the string once, clears reDraw, and posts a delayed
 * task that sets reDraw again and invalidates, so each draw schedules the next move.
 * setRanageWidthHeight must supply the area; otherwise the string stays at x 0, y 0.
 */
package com.weldero.ui.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.weldero.ui.UIExecuter;

import java.util.Random;

/**
 * 水印,自定义View
 */
public class WaterText extends AppCompatTextView {

    private Paint clientPaint;
    private int rangeWidth;
    private int rangeHeight;
    private String waterText = "";
    /**
     * Milliseconds between moves; zero or a negative value is reset to three seconds at the next
     * draw.
     */
    private int updateTime = DEFAULT_UPDATE_TIME;
    /**
     * Gate that allows only one watermark draw per update period.
     */
    private boolean reDraw = true;
    private Random random;
    private static final int DEFAULT_UPDATE_TIME = 3 * 1000;


    public String getWaterText() {
        return waterText;
    }

    public void setWaterText(String waterText) {
        this.waterText = waterText;
    }

    public int getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(int updateTime) {
        this.updateTime = updateTime;
    }

    public Paint getClientPaint() {
        return clientPaint;
    }

    public void setClientPaint(Paint clientPaint) {
        this.clientPaint = clientPaint;
    }

    public WaterText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public WaterText(Context context) {
        this(context, null);
    }

    public WaterText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    private void init() {
        random = new Random();
        initPaint();
    }

    private void initPaint() {
        clientPaint = new Paint();
        clientPaint.setColor(Color.GREEN);
        clientPaint.setStyle(Paint.Style.STROKE);
        clientPaint.setAntiAlias(true);
        clientPaint.setStrokeWidth(1F);
        clientPaint.setTextSize(30);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With empty text or a null paint from setClientPaint, only the normal text view is drawn.
        if (clientPaint == null || TextUtils.isEmpty(waterText))
            return;
        if (updateTime <= 0)
            updateTime = DEFAULT_UPDATE_TIME;
        if (!reDraw)
            return;
        // Width is estimated as text size times character count: size 30 with 6 characters gives
        // 180 px.
        int width = (int) (clientPaint.getTextSize() * (waterText.length()));
        Rect bounds = new Rect();
        // Height is measured from the first character only.
        clientPaint.getTextBounds(waterText, 0, 1, bounds);
        int height = bounds.height();
        // The random offsets keep the whole estimated string inside the range: with a range of 500
        // and a width of 180, x falls between 0 and 319.
        int x = rangeWidth - width > 0 ? random.nextInt(rangeWidth - width) : 0;
        int y = rangeHeight - height > 0 ? random.nextInt(rangeHeight - height) : 0;
        canvas.drawText(waterText, x, y, clientPaint);
        reDraw = false;
	    UIExecuter.getInstance().postDelay(updateTime, new Runnable() {
            @Override
            public void run() {
                reDraw = true;
                invalidate();
            }
        });
    }


    public void setRanageWidthHeight(int width, int height) {
        this.rangeWidth = width;
        this.rangeHeight = height;
    }
}
