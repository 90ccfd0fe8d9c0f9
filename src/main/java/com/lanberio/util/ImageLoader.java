package com.lanberio.util;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lanberio.analysis.AnalysisCollectUtils;

/** Loads slide images (a URL or a file path) into their view. */
public class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();

    public static ImageLoader getinstance() {
        return INSTANCE;
    }

    public void display(ImageView view, String urlOrPath) {
        Glide.with(view.getContext().getApplicationContext()).load(urlOrPath).into(view);
    }

    /** Slide load figures would go to the class's analytics, which sends nothing here. */
    public void setAnalysisCollectUtils(AnalysisCollectUtils utils) {
    }

    public void destoryImageLoader() {
    }
}
