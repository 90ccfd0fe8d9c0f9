/*
 * Declares the two layers of the slide area as two nested contracts. DrawViewCallback paints
 * strokes, text, drawn objects and a watermark over the slide, turns client drawing on or off, and
 * follows page changes and the end of play. PPTPageCallback shows the slide image from a bitmap, a
 * URI or an initial URI string, and starts a player for a room with a nickname and user token.
 */
package com.lanberio.callback;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;

import com.lanberio.bean.DrawObj;
import com.lanberio.bean.DrawPointBean;
import com.lanberio.bean.DrawTextBean;
import com.lanberio.widget.PPTDraw.PPTPageView;

import java.util.ArrayList;
import java.util.List;

/** The slide area's two layers: the drawing over the slide, and the slide image. */
public interface DuobeiNativeViewCallback {

    interface DrawViewCallback {
        void drawclean();

        void drawLine(ArrayList<DrawPointBean> points, int color);

        void drawText(DrawTextBean text);

        void draw(List<DrawObj> objs);

        void canClientDraw(boolean canDraw);

        void onDestory();

        void setWatermarkContent(String content, int color);

        /**
         * The watermark paint can be read and replaced as a whole, so a caller can adjust it and
         * set it back.
         */
        Paint getWatermarkPaint();

        void setWatermarkPaint(Paint paint);

        void slideChange(int current, String path);

        void pptChanged(int current, String path);

        void playFinish(String finishImage);
    }

    interface PPTPageCallback {
        PPTPageView getPPTView();

        void setImageBitmap(Bitmap bitmap);

        void setImageURI(Uri uri);

        void setInitImageURI(String uri);

        void initPlayer(String url, String roomId, String nickName, String userToken);
    }
}
