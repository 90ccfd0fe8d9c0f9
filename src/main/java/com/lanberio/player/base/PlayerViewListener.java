/*
 * Declares what a player shows on its slide area: a page image by URL and index, colored strokes,
 * text, clearing, vertical scrolling, a placeholder before slides arrive, and the video
 * SurfaceView.
 */
package com.lanberio.player.base;

import android.view.SurfaceView;

import com.lanberio.bean.DrawTextBean;

import java.util.ArrayList;

/** What a player shows on its slide area. */
public interface PlayerViewListener {
    void refreshPPT(String url, int page);

    void presentationDrawLine(ArrayList points, int color);

    void presentationDrawText(DrawTextBean text);

    void presentationClean();

    void pptScroll(double y);

    void setBeforePpt(String imgUrl, int backgroundResId);

    SurfaceView getDbSurfaceview();
}
