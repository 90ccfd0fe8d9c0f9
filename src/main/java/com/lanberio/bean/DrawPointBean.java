package com.lanberio.bean;

/** A point of a whiteboard stroke, as fractions (0..1) of the slide's width and height. */
public class DrawPointBean {
    public float x;
    public float y;

    public DrawPointBean(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
