/*
 * A playback bar built from the "prgessbar" layout, with a play/pause button, current and total
 * time labels, a speed label and a seek bar. Taps on the play button and speed label go to
 * IProgressbarCallback and are ignored when no callback is set. The host sets the labels and the
 * play icon through the public setters. It reads the SeekBar from getSeekBar to attach its own
 * listener, since this class sets none.
 */
package com.weldero.ui.control;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.weldero.callback.IProgressbarCallback;
import com.weldero.utils.ResourcesUtils;

public class ProgreeBatUI extends RelativeLayout implements View.OnClickListener {

    private Context context;

    private ImageView iv_start;
    private TextView tv_current_time, tv_total_time, tv_play_speed;
    private SeekBar seek_bar;

    private IProgressbarCallback callback;

    public void setCallback(IProgressbarCallback callback) {
        this.callback = callback;
    }

    public ProgreeBatUI(Context context) {
        this(context, null);
    }

    public ProgreeBatUI(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgreeBatUI(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        LayoutInflater.from(this.context).inflate(ResourcesUtils.getLayoutId(this.context, "prgessbar"), this);
        iv_start = findViewById(getId("iv_start"));
        tv_current_time = findViewById(getId("tv_current_time"));
        tv_total_time = findViewById(getId("tv_total_time"));
        tv_play_speed = findViewById(getId("tv_play_speed"));
        seek_bar = findViewById(getId("seek_bar"));

        // Only these two views get click handling; the seek bar is wired by the host through
        // getSeekBar.
        tv_play_speed.setOnClickListener(this);
        iv_start.setOnClickListener(this);
    }

    private int getId(String name) {
        return ResourcesUtils.getId(this.context, name);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == getId("iv_start")) { //开始、暂停切换
            if (callback != null) {
                callback.statPlay();
            }
        } else if (id == getId("tv_play_speed")) {//切换播放速度
            if (callback != null) {
                callback.changePlaySpeed();
            }
        }
    }

    /**
     * Float concatenation gives, for example, 1.5f as "1.5X" and 1f as "1.0X".
     */
    public void resetPlaySpeedTip(float speedTip) {
        tv_play_speed.setText(speedTip + "X");
    }

    public void resetCurrentTime(String timeStr) {
        // Null or empty input is ignored, so the label keeps its previous time.
        if (!TextUtils.isEmpty(timeStr)) {
            tv_current_time.setText(timeStr);
        }
    }

    public void resetTotalTime(String timeStr) {
        if (!TextUtils.isEmpty(timeStr)) {
            tv_total_time.setText(timeStr);
        }
    }

    public void changeStartBtnDraw(boolean isStart) {
        // True shows the pause icon, meaning playback is running; false shows play.
        iv_start.setImageResource(getDrawableId(isStart ? "btn_pause" : "btn_play"));
    }

    private int getDrawableId(String name) {
        return ResourcesUtils.getDrawableId(this.context, name);
    }

    public SeekBar getSeekBar() {
        return this.seek_bar;
    }
}
