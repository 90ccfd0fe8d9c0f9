package com.weldero.ui.control.question_answer;

import android.content.Context;

import org.json.JSONObject;

/**
 * A true-or-false question's results (see ChooseAnswerResultDialog): 对 is option 1, 错 option 2.
 */
public class JudgetAnswerResultDialog extends ChooseAnswerResultDialog {

    public JudgetAnswerResultDialog(Context context) {
        super(context);
    }

    public void getResultMessge(JSONObject result, int myOption) {
        showResult(result, JudgetAnswerDialog.LABELS, myOption);
    }
}
