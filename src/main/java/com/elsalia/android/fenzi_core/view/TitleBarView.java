/*
 * Title bar that inflates its own layout into itself and wires the back button to close the
 * hosting Activity. Callers set the centre text and may fill a right-hand text or image. Both
 * right-hand views get the same click listener through setOnRightClickListener.
 */
package com.elsalia.android.fenzi_core.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elsalia.android.R;

/**
 * Title bar: back (closes the screen), centre text, and a right text or image.
 */
public class TitleBarView extends RelativeLayout {
    private final View mBack;
    private final TextView mCenter;
    private final TextView mRightText;
    private final ImageView mRightImage;

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_title_bar, this);
        // A background given in the XML attributes is kept; only a bar without one gets the theme
        // colour.
        if (getBackground() == null) {
            setBackgroundResource(R.color.fenzi_theme);
        }
        mBack = findViewById(R.id.iv_title_bar_back);
        mCenter = findViewById(R.id.tv_title_bar_center);
        mRightText = findViewById(R.id.tv_title_bar_right);
        mRightImage = findViewById(R.id.iv_title_bar_right);
        mBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the view's context is not an Activity, for example a wrapping context,
                // pressing back does nothing.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
    }

    public void setCenterText(int resId) {
        mCenter.setText(resId);
    }

    public void setCenterText(String text) {
        mCenter.setText(text);
    }

    /**
     * GONE also removes the button's space from the layout, unlike INVISIBLE.
     */
    public void hideBack() {
        mBack.setVisibility(GONE);
    }

    public void setRightImage(int drawableRes) {
        mRightImage.setImageResource(drawableRes);
        // The image is made visible when it is set, so a caller only has to supply the drawable.
        mRightImage.setVisibility(VISIBLE);
    }

    public void setRightText(int resId) {
        mRightText.setText(resId);
        mRightText.setVisibility(VISIBLE);
    }

    public void setOnRightClickListener(OnClickListener listener) {
        // The listener fires for whichever right view is tapped, and the View argument tells the
        // two apart.
        mRightText.setOnClickListener(listener);
        mRightImage.setOnClickListener(listener);
    }
}
