/*
 * Abstract holder for the layer that shows slides and the teacher video. It inflates a layout with
 * no parent, lets subclasses bind views in initControl, and exposes the root through getRootView
 * for the caller to attach.
 */
package com.weldero.ui.control.layer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.lanberio.opengles.video_textureview.HTextureView;
import com.weldero.utils.ToastUtils;

public abstract class LayerPPT_VIdeo  {

    public View rootView;
    public HTextureView teacherTextureView;
    public Context context;

    public LayerPPT_VIdeo(Context context, int layoutId) {
        super();
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(layoutId, null);
        // Runs from the constructor before subclass field initializers, so subclass fields set
        // here must have no initializer, or that initializer overwrites them.
        initControl(rootView);
    }

    protected abstract void initControl(View rootView);

    public void transOriention(boolean isPortrait) {

    }

    public View getRootView() {
        return rootView;
    }

    protected void toast(String text) {
        ToastUtils.showLongToast(context, text);
    }

    /**
     * Scales the teacher view from its top-left corner to cover playWidth by playHeight; a 640 x
     * 480 view with 1280 x 960 gives scale 2 on both axes. The view must be set and laid out
     * first.
     */
    public void scaleVideo(int playWidth, int playHeight) {
        int surfaceWidth = teacherTextureView.getWidth();
        int surfaceHeight = teacherTextureView.getHeight();
        teacherTextureView.setPivotX(0);
        teacherTextureView.setPivotY(0);
        float scallX = playWidth * 1.0F / surfaceWidth;
        float scallY = playHeight * 1.0F / surfaceHeight;
        teacherTextureView.setScaleX(scallX);
        teacherTextureView.setScaleY(scallY);
        ((View) teacherTextureView.getParent()).scrollTo(0, 0);
    }

    public void setTeacherTextureView(HTextureView teacherTextureView) {
        this.teacherTextureView = teacherTextureView;
    }
}
