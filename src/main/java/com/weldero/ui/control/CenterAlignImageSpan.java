/*
 * An ImageSpan that draws its image centered on the vertical middle of the text instead of sitting
 * on the baseline.
 */
package com.weldero.ui.control;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class CenterAlignImageSpan extends ImageSpan {

    public CenterAlignImageSpan(Drawable b) {
        super(b);
    }

    public CenterAlignImageSpan(Bitmap b) {
        super(b);
    }

    // Draws the image vertically centered on the text line.
    @Override
    public void draw(Canvas canvas, CharSequence text,
                     int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // (2y + descent + ascent)/2 is the midpoint between glyph top and bottom, because ascent
        // is negative; half the image height is then subtracted. With y=100, ascent=-40,
        // descent=10 and bounds bottom 20, this gives 85-10=75.
        int transY = (y+y+fm.descent+fm.ascent)/2 - b.getBounds().bottom/2;

        canvas.save();
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }
}
