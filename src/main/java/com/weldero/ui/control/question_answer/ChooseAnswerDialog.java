/*
 * The constructor finds the title, the option row and the submit button by name in the
 * "answer_dialog" layout. drawOptions then fills the row with one ChooseButton per label, each
 * tagged with its 1-based option number. A click on an option records that number, selects only
 * that button and enables submit. Submit with nothing chosen does nothing.
 */
package com.weldero.ui.control.question_answer;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanberio.util.CommonUtils;
import com.weldero.ui.activity.LivePlayActivity;
import com.weldero.ui.control.question_answer.common.ChooseButton;
import com.weldero.utils.ResourcesUtils;

/**
 * The choice question: one button an option, and a submit that hands the chosen option (1 for
 * A, 2 for B, ...) to LivePlayActivity.vote.
 */
public class ChooseAnswerDialog extends Dialog implements View.OnClickListener {
    protected final Context context;
    private final TextView tv_answer_title;
    private final LinearLayout ll_options;
    private final TextView tv_submit;
    /**
     * -1 means nothing is chosen; option numbers start at 1. drawOptions resets it, so every
     * redraw starts unanswered.
     */
    private int chosen = -1;

    public ChooseAnswerDialog(Context context) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout must be set before the findViewById calls below, which would return null
        // otherwise.
        setContentView(ResourcesUtils.getLayoutId(context, "answer_dialog"));
        tv_answer_title = findViewById(getId("tv_answer_title"));
        ll_options = findViewById(getId("ll_options"));
        tv_submit = findViewById(getId("tv_submit"));
        tv_submit.setOnClickListener(this);
    }

    protected int getId(String name) {
        return ResourcesUtils.getId(context, name);
    }

    /**
     * @param type the question's type, the number of its options
     */
    public void drawAnswerDialog(int type) {
        // Type 4, for example, gives buttons A, B, C and D, voted as 1 to 4.
        drawOptions("选择题", labels(type));
    }

    static String[] labels(int count) {
        String[] labels = new String[count];
        for (int i = 0; i < count; i++) {
            // 'A' + i for i = 2 is 'C'. A count of 0 gives an empty array and no buttons.
            labels[i] = String.valueOf((char) ('A' + i));
        }
        return labels;
    }

    protected void drawOptions(String title, String[] labels) {
        tv_answer_title.setText(title);
        ll_options.removeAllViews();
        chosen = -1;
        tv_submit.setEnabled(false);
        int size = CommonUtils.dp2px(context, 44);
        for (int i = 0; i < labels.length; i++) {
            ChooseButton button = new ChooseButton(context);
            button.setText(labels[i]);
            // onClick reads this number back from the tag.
            button.setTag(i + 1);
            button.setOnClickListener(this);
            // Width 0 with weight 1 splits the row equally among the buttons.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, size, 1);
            lp.leftMargin = lp.rightMargin = CommonUtils.dp2px(context, 6);
            ll_options.addView(button, lp);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == tv_submit) {
            if (chosen > 0) {
                ((LivePlayActivity) context).vote(chosen);
                dismiss();
            }
            return;
        }
        // Every other view with this listener is an option button, whose tag is an Integer.
        chosen = (Integer) v.getTag();
        for (int i = 0; i < ll_options.getChildCount(); i++) {
            ll_options.getChildAt(i).setSelected(i + 1 == chosen);
        }
        tv_submit.setEnabled(true);
    }
}
