/*
 * Builds a reusable menu row: it inflates view_user_center_item into itself, then sets the row's
 * label and icon from the ucivLabel and ucivSrc XML attributes.
 */
package com.elsalia.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elsalia.android.R;

public class UserCenterItemView extends RelativeLayout {

    /**
     * Rows created in code pass no attributes, so the label and icon stay as the inflated layout
     * defines them.
     */
    public UserCenterItemView(Context context) {
        super(context);
        init(context,null);
    }

    public UserCenterItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public UserCenterItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }


    /**
     * Every constructor calls this after super, so the child views exist before callers attach
     * listeners.
     */
    private void init(Context context, @Nullable AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_user_center_item, this);
        TextView tvItemName = findViewById(R.id.tv_item_user_center_name);
        ImageView ivIcon = findViewById(R.id.iv_item_user_center_icon);
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.UserCenterItemView);
            // Either attribute may be missing; getString and getDrawable then return null, which
            // leaves the label empty or the icon blank.
            String text = ta.getString(R.styleable.UserCenterItemView_ucivLabel);
            Drawable drawable = ta.getDrawable(R.styleable.UserCenterItemView_ucivSrc);
            tvItemName.setText(text);
            ivIcon.setImageDrawable(drawable);
            // Recycled only after both values are read, since the TypedArray must not be used once
            // returned.
            ta.recycle();
        }


    }
}
