package com.weldero.ui.control.question_answer;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanberio.util.CommonUtils;
import com.weldero.utils.ResourcesUtils;

import org.json.JSONObject;

/**
 * A choice question's results: each option's count and share of the answers, and the user's own
 * answer. The results are the room's counts by option id: {"1": 3, "2": 5, ...}.
 */
public class ChooseAnswerResultDialog extends Dialog {
    protected final Context context;
    private final TextView tv_result_title;
    private final LinearLayout ll_results;
    private final TextView tv_my_answer;

    public ChooseAnswerResultDialog(Context context) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourcesUtils.getLayoutId(context, "answer_result_dialog"));
        tv_result_title = findViewById(ResourcesUtils.getId(context, "tv_result_title"));
        ll_results = findViewById(ResourcesUtils.getId(context, "ll_results"));
        tv_my_answer = findViewById(ResourcesUtils.getId(context, "tv_my_answer"));
    }

    /**
     * @param isStopAnswer whether the teacher has ended the question
     */
    public void stopAnswer(boolean isStopAnswer) {
        tv_result_title.setText(isStopAnswer ? "答题已结束" : "答题结果");
    }

    /**
     * @param result   the counts by option id, null before any came
     * @param type     the question's type, the number of its options
     * @param myOption the user's option, -1 when not answered
     */
    public void getAnswerResult(JSONObject result, int type, int myOption) {
        showResult(result, ChooseAnswerDialog.labels(type), myOption);
    }

    protected void showResult(JSONObject result, String[] labels, int myOption) {
        int[] counts = new int[labels.length];
        int total = 0;
        for (int i = 0; i < labels.length; i++) {
            counts[i] = result == null ? 0 : result.optInt(String.valueOf(i + 1));
            total += counts[i];
        }
        ll_results.removeAllViews();
        for (int i = 0; i < labels.length; i++) {
            AnswerUi row = new AnswerUi(context);
            row.getBtn().setText(labels[i]);
            row.getBtn().setSelected(i + 1 == myOption);
            row.getProgressResultBar().setResult(counts[i], total);
            ll_results.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CommonUtils.dp2px(context, 44)));
        }
        tv_my_answer.setText(myOption > 0 && myOption <= labels.length ? "我的答案: " + labels[myOption - 1] : "未作答");
    }
}
