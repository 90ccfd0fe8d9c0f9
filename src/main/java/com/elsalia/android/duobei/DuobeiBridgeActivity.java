/*
 * Static helpers pack the course, class and task ids into a HashMap that travels as a Serializable
 * extra. onCreate passes that map to FenziRequest while a spinner shows. The listener then either
 * forwards the returned URL to UrlLoadingActivity or shows the failure toast, and finishes the
 * activity in both cases.
 */
package com.elsalia.android.duobei;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ProgressBar;

import com.elsalia.android.R;
import com.elsalia.android.fenzi_core.ObjectHelper;
import com.elsalia.android.fenzi_core.ToastManager;
import com.elsalia.android.fenzi_core.http.RequestListener;
import com.elsalia.android.http.FenziHttpConstants;
import com.elsalia.android.http.FenziRequest;
import com.weldero.ui.activity.entrance.UrlLoadingActivity;

import java.util.HashMap;

/**
 * Bridge from a timetable row to the class: asks the server for the class's entry URL and opens
 * the URL entry screen with it. On a failed answer it tells the user and closes, back to the
 * timetable.
 */
public class DuobeiBridgeActivity extends AppCompatActivity {
    /**
     * This extra key is shared by start and onCreate.
     */
    private static final String EXTRA_PARAMS = "params";

    /**
     * The keys are field names from FenziHttpConstants; the map is passed unchanged to
     * getClassEntryUrl.
     */
    public static HashMap<String, Object> buildParams(String courseId, String classId, String taskId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put(FenziHttpConstants.COURSE_ID, courseId);
        params.put(FenziHttpConstants.CLASS_ID, classId);
        params.put(FenziHttpConstants.TASK_ID, taskId);
        return params;
    }

    public static void start(Context context, HashMap<String, Object> params) {
        Intent intent = new Intent(context, DuobeiBridgeActivity.class);
        intent.putExtra(EXTRA_PARAMS, params);
        context.startActivity(intent);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A bare ProgressBar fills the screen while the answer is awaited.
        setContentView(new ProgressBar(this));
        // The cast matches the HashMap that start put in the extra.
        HashMap<String, Object> params = (HashMap<String, Object>) getIntent().getSerializableExtra(EXTRA_PARAMS);
        FenziRequest.getInstance().getClassEntryUrl(params, new RequestListener<ClassEntryUrl>() {
            @Override
            public void onResponse(ClassEntryUrl classEntryUrl) {
                // Each level of the answer is checked before data.url is read.
                if (ObjectHelper.isIllegal(classEntryUrl) || ObjectHelper.isIllegal(classEntryUrl.data)
                        || ObjectHelper.isIllegal(classEntryUrl.data.url)) {
                    fail();
                    return;
                }
                // The URL goes out under the extra key url.
                Intent intent = new Intent(DuobeiBridgeActivity.this, UrlLoadingActivity.class);
                intent.putExtra("url", classEntryUrl.data.url);
                startActivity(intent);
                // Finishing removes the bridge, so going back from the class screen skips this
                // spinner.
                finish();
            }

            @Override
            public void onFailure(Throwable t) {
                // A failed request takes the same path as an unusable answer.
                fail();
            }
        });
    }

    private void fail() {
        ToastManager.show(this, getString(R.string.class_entry_failed));
        finish();
    }
}
