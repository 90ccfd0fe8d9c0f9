package com.weldero.ui.control.question_answer;

import android.content.Context;

/**
 * The true-or-false question: 对 is option 1, 错 option 2.
 */
public class JudgetAnswerDialog extends ChooseAnswerDialog {
    static final String[] LABELS = {"对", "错"};

    public JudgetAnswerDialog(Context context) {
        super(context);
    }

    @Override
    public void show() {
        drawOptions("判断题", LABELS);
        super.show();
    }
}
