/*
 * Repaints an ordered list of drawn objects on each invalidate, scaling stored fractions by the
 * view's current width and height. Remote strokes and texts are appended, draw replaces the list,
 * and slide, deck and finish changes clear it. User touches grow a stroke inside the same list and
 * report it on lift or cancel; the watermark is painted last, over everything.
 */
package com.lanberio.widget.PPTDraw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import com.lanberio.bean.DrawObj;
import com.lanberio.bean.DrawPointBean;
import com.lanberio.bean.DrawTextBean;
import com.lanberio.callback.ClientCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The layer over the slide: the strokes and texts written on it (places are fractions of the
 * slide), the watermark, and, when the user may draw, the user's own strokes, which go to the
 * ClientCallback.
 */
public class PPTDrawView extends View {
    private final List<DrawObj> objs = new ArrayList<>();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint watermarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String watermark;
    private ClientCallback clientCallback;
    private boolean canDraw;
    /**
     * The user's stroke in progress, null between gestures; it is the same list object that sits
     * in objs, so points added to it show on the next repaint.
     */
    private ArrayList<DrawPointBean> stroke;

    public PPTDrawView(Context context) {
        super(context);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        watermarkPaint.setColor(Color.GRAY);
    }

    public void setClientCallback(ClientCallback clientCallback) {
        this.clientCallback = clientCallback;
    }


    public void drawclean() {
        objs.clear();
        invalidate();
    }

    public void drawLine(ArrayList<DrawPointBean> points, int color) {
        objs.add(new DrawObj(points, color));
        invalidate();
    }

    public void drawText(DrawTextBean text) {
        objs.add(new DrawObj(text));
        invalidate();
    }

    /**
     * The given list's elements are copied into objs, so later changes to the caller's list itself
     * don't show here.
     */
    public void draw(List<DrawObj> list) {
        objs.clear();
        objs.addAll(list);
        invalidate();
    }

    public void canClientDraw(boolean canDraw) {
        this.canDraw = canDraw;
    }

    public void setWatermarkContent(String content, int color) {
        watermark = content;
        watermarkPaint.setColor(color);
        invalidate();
    }

    public Paint getWatermarkPaint() {
        return watermarkPaint;
    }

    public void setWatermarkPaint(Paint paint) {
        watermarkPaint = paint;
        invalidate();
    }

    /** A new slide: what was drawn on the last one goes. */
    public void slideChange(int current, String path) {
        drawclean();
    }

    public void pptChanged(int current, String path) {
        drawclean();
    }

    public void playFinish(String finishImage) {
        drawclean();
    }

    public void onDestory() {
        clientCallback = null;
        objs.clear();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!canDraw) return false;
        // Points are kept as fractions: a touch at (540, 300) on a 1080x600 view becomes (0.5,
        // 0.5).
        DrawPointBean p = new DrawPointBean(e.getX() / getWidth(), e.getY() / getHeight());
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            stroke = new ArrayList<>();
            objs.add(new DrawObj(stroke, Color.BLUE));
        }
        // A move or up with no stroke started by a down is consumed but not recorded.
        if (stroke == null) return true;
        stroke.add(p);
        invalidate();
        if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
            // By now the lift or cancel point is already in the stroke, so the callback gets every
            // point; clearing stroke makes later moves record nothing until the next down.
            if (clientCallback != null) clientCallback.publicDrawLineMsg(stroke);
            stroke = null;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        for (DrawObj o : objs) {
            if (o.text != null) {
                textPaint.setColor(o.text.color);
                // Text size is a fraction of the width: 0.04 on a 1000 px wide view gives 40 px.
                textPaint.setTextSize(o.text.size * w);
                canvas.drawText(o.text.text, o.text.x * w, o.text.y * h, textPaint);
            } else if (!o.points.isEmpty()) {
                Path path = new Path();
                path.moveTo(o.points.get(0).x * w, o.points.get(0).y * h);
                for (DrawPointBean p : o.points) path.lineTo(p.x * w, p.y * h);
                linePaint.setColor(o.color);
                canvas.drawPath(path, linePaint);
            }
        }
        if (watermark != null) {
            // Centred horizontally by its measured width; y is the text baseline at mid-height, so
            // the text sits just above the centre.
            canvas.drawText(watermark, (w - watermarkPaint.measureText(watermark)) / 2, h / 2f, watermarkPaint);
        }
    }
}
