/*
 * Hosts two full-size layers in one frame: a page layer underneath for slide images and a draw
 * layer on top for strokes, text and the watermark. Each interface call is forwarded to one or
 * both layers. Drawing, watermark and client-draw calls reach only the draw layer. Image,
 * start-image and player calls reach only the page layer. Slide changes, presentation changes and
 * play-finish reach both, page layer first, so both stay on the same page. onDestory sets both
 * fields to null, and the forwarding methods do not check for null, so no forwarding call may
 * follow it.
 */
package com.lanberio.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.lanberio.bean.DrawObj;
import com.lanberio.bean.DrawPointBean;
import com.lanberio.bean.DrawTextBean;
import com.lanberio.callback.ClientCallback;
import com.lanberio.callback.DuobeiNativeViewCallback;
import com.lanberio.util.DBYResourcesUtils;
import com.lanberio.widget.PPTDraw.PPTDrawView;
import com.lanberio.widget.PPTDraw.PPTPageView;

import java.util.ArrayList;
import java.util.List;

public class DuobeiNativeViewNew extends FrameLayout implements DuobeiNativeViewCallback.DrawViewCallback, DuobeiNativeViewCallback.PPTPageCallback {

    private Context context;

    public PPTPageView mPPTPageView;

    public PPTDrawView mPPTDrawView;

    public DuobeiNativeViewNew(Context context) {
        this(context, null);
    }

    public DuobeiNativeViewNew(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DuobeiNativeViewNew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        // One params object is shared by both children, and each fills this frame in both
        // directions, so the two layers cover exactly the same area.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // The page layer is added first, so it is drawn underneath the draw layer.
        mPPTPageView = new PPTPageView(context);
        mPPTPageView.setLayoutParams(layoutParams);
        this.addView(mPPTPageView, layoutParams);

        // The draw layer is added last, so it is drawn on top, and the frame offers touches to it
        // before the page layer.
        mPPTDrawView = new PPTDrawView(context);
        mPPTDrawView.setLayoutParams(layoutParams);
        // The id is looked up at runtime from its resource name rather than taken from a compiled
        // constant.
        mPPTDrawView.setId(DBYResourcesUtils.getId(context, "ppt_drawline_view"));
        this.addView(mPPTDrawView, layoutParams);
    }

    public void setClientCallback(ClientCallback clientCallback) {
        // Only the draw layer gets the client callback. The page layer never sees it.
        mPPTDrawView.setClientCallback(clientCallback);
    }

    @Override
    public void drawclean() {
        mPPTDrawView.drawclean();
    }

    @Override
    public void drawLine(ArrayList<DrawPointBean> pointList, int color) {
        mPPTDrawView.drawLine(pointList, color);
    }

    @Override
    public void drawText(DrawTextBean textBean) {
        mPPTDrawView.drawText(textBean);
    }

    @Override
    public void draw(List<DrawObj> objList) {
        mPPTDrawView.draw(objList);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The layers stay, so the view works again when it is attached again.
        mPPTDrawView.onDestory();
    }

    @Override
    public void canClientDraw(boolean canClientDraw) {
        mPPTDrawView.canClientDraw(canClientDraw);
    }

    @Override
    public void onDestory() {
        // The null checks make a second onDestory do nothing, instead of releasing the draw layer
        // twice.
        if (mPPTDrawView != null) {
            mPPTDrawView.onDestory();
            mPPTDrawView = null;
        }

        // The page layer gets no release call of its own. The reference is only dropped.
        if (mPPTPageView != null) {
            mPPTPageView = null;
        }
    }

    @Override
    public void setWatermarkContent(String content, int color) {
        mPPTDrawView.setWatermarkContent(content, color);
    }

    @Override
    public void slideChange(int current, String bitmapPath) {
        // Both layers get the same page index and image path, so the strokes stay on the page they
        // belong to.
        mPPTPageView.slideChange(current, bitmapPath);
        mPPTDrawView.slideChange(current, bitmapPath);
    }

    @Override
    public Paint getWatermarkPaint() {
        return mPPTDrawView.getWatermarkPaint();
    }

    @Override
    public void setWatermarkPaint(Paint mWatermarkPaint) {
        mPPTDrawView.setWatermarkPaint(mWatermarkPaint);
    }

    @Override
    public void pptChanged(int current, String bitmapPath) {
        mPPTPageView.pptChanged(current, bitmapPath);
        mPPTDrawView.pptChanged(current, bitmapPath);
    }

    @Override
    public void playFinish(String finishImage) {
        mPPTPageView.playFinish(finishImage);
        mPPTDrawView.playFinish(finishImage);
    }

    @Override
    public void setInitImageURI(String uri) {
        // The start image goes only to the page layer. The draw layer keeps its strokes.
        mPPTPageView.setInitImageURI(uri);
    }

    @Override
    public void initPlayer(String url, String roomId, String nickName, String userToken) {
        mPPTPageView.initPlayer(url, roomId, nickName, userToken);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        mPPTPageView.setImageBitmap(bitmap);
    }

    @Override
    public PPTPageView getPPTView() {
        // This returns the live page layer, or null once onDestory has run.
        return mPPTPageView;
    }

    @Override
    public void setImageURI(Uri uri) {
        mPPTPageView.setImageURI(uri);
    }
}
