package com.lanberio.util;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

/**
 * Video frames as bitmaps, where OpenGL ES 2.0 is missing: one reused bitmap for the teacher and
 * one for the own or student video. A frame is packed RGB565 (2 bytes a pixel); a frame of 1 byte
 * a pixel (a luma plane) is shown in grey.
 */
public class BitmapUtils {
    private static Bitmap teacher, mine;

    public static synchronized Bitmap createTeacherBitmap(ByteBuffer data, int width, int height) {
        return teacher = fill(teacher, data, width, height);
    }

    public static synchronized Bitmap createMyBitmap(ByteBuffer data, int width, int height) {
        return mine = fill(mine, data, width, height);
    }

    public static synchronized void cleanBitmap() {
        teacher = mine = null;
    }

    private static Bitmap fill(Bitmap bmp, ByteBuffer data, int w, int h) {
        if (bmp == null || bmp.getWidth() != w || bmp.getHeight() != h) bmp = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        ByteBuffer frame = data.duplicate();
        frame.rewind();
        if (frame.remaining() >= w * h * 2) {
            bmp.copyPixelsFromBuffer(frame);
        } else {
            int[] pixels = new int[w * h];
            for (int i = 0; i < pixels.length; i++) pixels[i] = 0xFF000000 | 0x010101 * (frame.get(i) & 0xFF);
            bmp.setPixels(pixels, 0, w, 0, 0, w, h);
        }
        return bmp;
    }
}
