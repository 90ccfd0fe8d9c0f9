package com.lanberio.widget.PPTDraw;

import android.content.Context;
import android.widget.ImageView;

import com.lanberio.util.ImageLoader;

/** The slide image, from a URL or a file path, stretched over the slide area as the strokes are. */
public class PPTPageView extends ImageView {
    public PPTPageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_XY);
    }

    public void loadFromInternet(String urlOrPath) {
        ImageLoader.getinstance().display(this, urlOrPath);
    }

    public void slideChange(int current, String path) {
        loadFromInternet(path);
    }

    public void pptChanged(int current, String path) {
        loadFromInternet(path);
    }

    public void playFinish(String finishImage) {
        loadFromInternet(finishImage);
    }

    public void setInitImageURI(String uri) {
        loadFromInternet(uri);
    }

    public void initPlayer(String url, String roomId, String nickName, String userToken) {
        loadFromInternet(url);
    }
}
