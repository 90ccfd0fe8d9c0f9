/*
 * Shows broadcast text in a closable banner with two strips: a portrait strip that pages through a
 * queue of messages, and a landscape strip that hands off to the chat through IChat. Messages
 * enter through either addBroadCast overload into the allBroadCast queue, and showBroadCast takes
 * them out one at a time. Each tap on the close icon moves to the next message, and the banner
 * hides once the queue is empty. Whether rootView is visible decides if a new batch is shown at
 * once or waits in the queue.
 */
package com.weldero.ui.control;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldero.callback.IBroadCastCallback;
import com.weldero.callback.IChat;
import com.weldero.ui.UIExecuter;
import com.weldero.utils.ResourcesUtils;

import java.util.LinkedList;
import java.util.Vector;

public class BroadCast extends RelativeLayout implements View.OnClickListener{

    private ImageView iv_close;
    private TextView tv_broad_cast_content;

    /**
     * Latest text passed in; it stays readable through getLastBroadCastInfo after the banner moves
     * on or closes.
     */
    private String lastBroadCastInfo;

    private View rootView;

    /**
     * Messages not yet shown; each showBroadCast call takes the head.
     */
    private LinkedList<String> allBroadCast;

    private View ll_portrait_broadcast, rl_land_broad_cast;

    private IChat iChat;

    private Context context;

    private IBroadCastCallback iBroadCastCallback;


    public void setiChat(IChat iChat) {
        this.iChat = iChat;
    }

    public BroadCast(Context context) {
        this(context, null);
    }

    public void setiBroadCastCallback(IBroadCastCallback iBroadCastCallback) {
        this.iBroadCastCallback = iBroadCastCallback;
    }

    public String getLastBroadCastInfo() {
        return lastBroadCastInfo;
    }

    public BroadCast(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BroadCast(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    protected int getId(String id) {
        return ResourcesUtils.getId(context, id);
    }

    private void init() {
        allBroadCast = new LinkedList<>();
        // Inflating with this view as root attaches the layout and returns this view itself, so
        // rootView's visibility is the visibility of the whole banner.
        rootView = LayoutInflater.from(context).inflate(ResourcesUtils.getLayoutId(context, "broad_cast"), this);
        rl_land_broad_cast = findViewById(getId("rl_land_broad_cast"));
        ll_portrait_broadcast = findViewById(getId("ll_portrait_broadcast"));
        iv_close = findViewById(getId("iv_close"));
        tv_broad_cast_content = findViewById(getId("tv_broad_cast_content"));
        iv_close.setOnClickListener(this);
        rl_land_broad_cast.setOnClickListener(this);
    }

    public void addBroadCast(String broadCast) {
        rl_land_broad_cast.setVisibility(GONE);
        ll_portrait_broadcast.setVisibility(VISIBLE);
        this.lastBroadCastInfo = broadCast;
        // A single message replaces anything still queued and is shown at once, even while another
        // message is on screen.
        allBroadCast.clear();
        allBroadCast.add(broadCast);
        showBroadCast();
    }
    public void addBroadCast(Vector<String> broadCastList) {
        rl_land_broad_cast.setVisibility(GONE);
        ll_portrait_broadcast.setVisibility(VISIBLE);
        allBroadCast.addAll(broadCastList);
        // An empty vector makes lastElement throw NoSuchElementException.
        lastBroadCastInfo = broadCastList.lastElement();
        // While a message is showing, new ones wait in the queue and appear as the user closes the
        // current one.
        if (!isShowing()) {
            showBroadCast();
        }
    }

    // Shows the next queued broadcast, or hides the view when none is left.
    private void showBroadCast() {
        String broadContent = allBroadCast.poll();

        // A null from an empty queue, or an empty string entry, ends the sequence and hides the
        // banner, even if more entries follow.
        if (TextUtils.isEmpty(broadContent)) {
            closeBroadCast();
            return;
        }
        if (rootView.getVisibility() != VISIBLE) {
            showUI();
        }
        tv_broad_cast_content.setText(broadContent);
    }

    public void closeBroadCast() {
        if (rootView != null && rootView.getVisibility() != GONE) {
            rootView.setVisibility(GONE);
        }
    }

    private void showUI() {
        rootView.setVisibility(VISIBLE);
    }

    public void openBroadCast() {
        showUI();
    }

    public boolean isShowing() {
        return rootView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onClick(View view) {
        // Closing shows the next queued message instead of just hiding. The banner hides only when
        // the queue runs out, and the callback is told in both cases.
        if (view.getId() == getId("iv_close")) {
            showBroadCast();

            if (iBroadCastCallback != null) {
                iBroadCastCallback.hideBroadCast();
            }
            return ;
        } else {
            if (getId("rl_land_broad_cast") == view.getId()) {
                // Without an IChat set, taps on the landscape strip do nothing and the banner
                // stays up.
                if (iChat != null) {
                    iChat.openBroadCast();
                    closeBroadCast();
                }
            }
        }
    }

    public void showLandBroadCast() {
        rootView.setVisibility(View.VISIBLE);
        rl_land_broad_cast.setVisibility(View.VISIBLE);
        ll_portrait_broadcast.setVisibility(GONE);
        // The delayed close hides the whole banner 5000 ms later, whichever strip is showing at
        // that time.
        UIExecuter.getInstance().postDelay(5000, new Runnable() {
            @Override
            public void run() {
                closeBroadCast();
            }
        });
    }
}
