/*
 * The setSelected override recolours the button whenever its selected state changes. The
 * constructor calls it with false, so a new button starts in the unselected colours.
 */
package com.weldero.ui.control.question_answer.common;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * An answer option's button: its label (A, B, ... or 对/错), shown chosen while selected.
 */
public class ChooseButton extends AppCompatTextView {

    public ChooseButton(Context context) {
        this(context, null);
    }

    public ChooseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setSelected(false);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Blue background and white text while selected; light grey background and dark text
        // otherwise.
        setBackgroundColor(Color.parseColor(selected ? "#2782d7" : "#eeeef2"));
        setTextColor(selected ? Color.WHITE : Color.parseColor("#4a4a4a"));
    }
}
