package com.lanberio.bean;

import java.util.ArrayList;

/** One thing drawn on a slide: a stroke (points and colour) or a text. */
public class DrawObj {
    public ArrayList<DrawPointBean> points;
    public int color;
    public DrawTextBean text;

    public DrawObj(ArrayList<DrawPointBean> points, int color) {
        this.points = points;
        this.color = color;
    }

    public DrawObj(DrawTextBean text) {
        this.text = text;
    }
}
