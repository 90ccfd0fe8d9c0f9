package com.lanberio.bean;

/**
 * A text written on the whiteboard: its place as fractions (0..1) of the slide's width and height
 * (x left, y baseline), its colour and its size as a fraction of the slide's width.
 */
public class DrawTextBean {
    public String text;
    public float x;
    public float y;
    public int color;
    public float size;

    public DrawTextBean(String text, float x, float y, int color, float size) {
        this.text = text;
        this.x = x;
        this.y = y;
        this.color = color;
        this.size = size;
    }
}
