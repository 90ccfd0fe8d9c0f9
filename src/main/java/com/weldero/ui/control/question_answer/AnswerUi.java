/*
 * Inflates a layout looked up by name at runtime into this RelativeLayout, then keeps references
 * to the choose button and progress result bar found in it. The getters return those references
 * for callers to set up.
 */
package com.weldero.ui.control.question_answer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.weldero.ui.control.question_answer.common.ChooseButton;
import com.weldero.ui.control.question_answer.common.ProgressResultBar;
import com.weldero.utils.ResourcesUtils;

public class AnswerUi  extends RelativeLayout{
    private ChooseButton mBtn;
    private ProgressResultBar progressResultBar;
    private Context context;

    /**
     * Chains to the three-argument constructor, so every construction path runs initUI once.
     */
    public AnswerUi(Context context) {
        this(context, null);
    }

    public AnswerUi(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnswerUi(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // initUI and getId read this field, so it must be set before initUI runs.
        this.context = context;
        initUI();
    }

    private void initUI() {
        int layoutId = ResourcesUtils.getLayoutId(context, "answer_ui");
        // Passing this as the root attaches the inflated views to this layout, so the findViewById
        // calls below search them.
        LayoutInflater.from(context).inflate(layoutId, this);
        mBtn = this.findViewById(getId("choose_btn"));
        progressResultBar = this.findViewById(getId("progress_bar"));

    }

    // Resource ids are resolved by name at runtime.
    protected int getId(String name) {
        return ResourcesUtils.getId(context, name);
    }



    public ChooseButton getBtn() {
        return mBtn;
    }

    public ProgressResultBar getProgressResultBar() {
        return progressResultBar;
    }
}
