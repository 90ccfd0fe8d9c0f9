package com.lanberio.callback;

import com.lanberio.bean.DrawPointBean;

import java.util.ArrayList;

/** Gets the strokes the user draws on the slide. */
public interface ClientCallback {
    void publicDrawLineMsg(ArrayList<DrawPointBean> points);
}
