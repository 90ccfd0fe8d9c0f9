/*
 * A tip overlay shown while playing without Wi-Fi. pausePlaying shows it and asks the callback to
 * pause; its play button or playContinue hides it and asks the callback to resume. isShowing reads
 * the whole view's visibility as the showing state.
 */
package com.weldero.ui.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.weldero.utils.ResourcesUtils;

/**
 * 未连接WIFI时,可以选择继续播放
 */
public class WifiUnconnectedTipsView extends RelativeLayout implements View.OnClickListener {

    /**
     * May stay null; every call checks it before use.
     */
    private WiFiTipsCallback callback;

    private Context context;
    private View rootView;

    public void setCallback(WiFiTipsCallback callback) {
        this.callback = callback;
    }

    public interface WiFiTipsCallback {
        void pausePlaying();

        void playContinue();
    }

    public WifiUnconnectedTipsView(Context context) {
        this(context, null);
    }

    public WifiUnconnectedTipsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WifiUnconnectedTipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        // rootView is this view itself, because inflating with this as root attaches the layout
        // and returns the root.
        rootView = LayoutInflater.from(context).inflate(ResourcesUtils.getLayoutId(context, "view_wifi_unconnected"), this);
        findViewById(getId("rl_btn_play")).setOnClickListener(this);
    }

    protected int getId(String name) {
        return ResourcesUtils.getId(context, name);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Same effect as playContinue, except the callback resumes first and the view hides
        // afterwards.
        if (id == getId("rl_btn_play")) {
            if (callback != null)
                callback.playContinue();
            hideWifiUnconnectedTips();
        }
    }

    /**
     * 隐藏提示界面
     */
    public void hideWifiUnconnectedTips() {
        // Hides the view without notifying the callback.
        rootView.setVisibility(GONE);
    }

    public void pausePlaying() {
        rootView.setVisibility(VISIBLE);
        if (callback != null)
            callback.pausePlaying();
    }

    public void playContinue() {
        rootView.setVisibility(View.GONE);
        if (callback != null)
            callback.playContinue();
    }

    public boolean isShowing() {
        return rootView.getVisibility() == View.VISIBLE;
    }
}
