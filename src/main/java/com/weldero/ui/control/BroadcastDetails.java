/*
 * A broadcast detail panel with separate portrait and landscape layouts that slides in and out
 * using a one-second margin animation, plus a switch that turns the broadcast banner on or off.
 * The orientationPortrait flag, set by the caller before opening or closing, picks which container
 * is made visible and animated. setBroadCastInfo writes the same text and a timestamp into both
 * layouts, so either one can be shown. Switch changes are reported through IBroadCastDetail, and
 * close taps notify the same callback before the slide-out starts.
 */
package com.weldero.ui.control;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.lanberio.util.ScreentUtils;
import com.weldero.callback.IBroadCastDetail;
import com.weldero.utils.DateUtils;
import com.weldero.utils.ResourcesUtils;

public class BroadcastDetails extends RelativeLayout implements View.OnClickListener{

    private ImageView iv_close_land, iv_close;

    private Context context;

    private Switch broadcatSwitch_portrait;

    private LinearLayout rl_portrait_container, rl_landscape_container;

    private TextView tv_broad_time_portrait, tv_broad_details_portrait, tv_broad_time_land, tv_broad_details_land;

    /**
     * showBroadCast mirrors the switch state. firstInit limits the showBroadCast callback to the
     * first time the switch turns on while a callback is set.
     */
    private boolean showBroadCast = true, firstInit = true;
    private IBroadCastDetail castDetailCallback;

    /**
     * Defaults to portrait. It must be set before openBroadDetails or a close tap, since both read
     * it to choose the layout and the screen height.
     */
    private boolean orientationPortrait = true;

    public void setCastDetailCallback(@NonNull IBroadCastDetail castDetailCallback) {
        this.castDetailCallback = castDetailCallback;
    }

    public boolean isOrientationPortrait() {
        return orientationPortrait;
    }

    public void setOrientationPortrait(boolean orientationPortrait) {
        this.orientationPortrait = orientationPortrait;
    }

    public boolean isShowBroadCast() {
        return showBroadCast;
    }

    public BroadcastDetails(Context context) {
        this(context, null);
    }

    public BroadcastDetails(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BroadcastDetails(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
        // The switch is checked before its listener is attached, so the default on state reaches
        // no callback.
        initSwitch();
    }

    protected int getId(String id) {
        return ResourcesUtils.getId(context, id);
    }

    private void init() {
        View rootView = LayoutInflater.from(context).inflate(ResourcesUtils.getLayoutId(context, "broadcast_details"), this);
        rl_portrait_container = findViewById(getId("rl_portrait_container"));
        rl_landscape_container = findViewById(getId("rl_landscape_container"));

        iv_close_land = findViewById(getId("iv_close_land_details"));
        iv_close = findViewById(getId("iv_close_details"));

        tv_broad_time_portrait = findViewById(getId("tv_broad_time_portrait"));
        tv_broad_time_land = findViewById(getId("tv_broad_time_land"));

        tv_broad_details_portrait = findViewById(getId("tv_broad_details_portrait"));
        tv_broad_details_land = findViewById(getId("tv_broad_details_land"));

        broadcatSwitch_portrait = findViewById(getId("broadcatSwitch_portrait"));

        // Setting listeners makes the content containers clickable, so taps on them are consumed
        // here with no action instead of reaching views behind the panel.
        rootView.findViewById(getId("rl_portrait_content_container")).setOnClickListener(this);
        rootView.findViewById(getId("rl_land_content_container")).setOnClickListener(this);
        iv_close_land.setOnClickListener(this);
        iv_close.setOnClickListener(this);
    }

    private void initSwitch() {
        setSwitchState(true);
        broadcatSwitch_portrait.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (compoundButton.isChecked()) {
                    showBroadCast = true;
                    // Only the first switch-on after a callback is set calls showBroadCast; later
                    // switch-ons only update the flag, while every switch-off calls hideBroadCast.
                    // With no callback set, firstInit stays true, so the call still happens once a
                    // callback arrives.
                    if (castDetailCallback != null) {
                        if (castDetailCallback != null && (firstInit)) {
                            castDetailCallback.showBroadCast();
                        }
                        firstInit = false;
                    }
                } else {
                    showBroadCast = false;
                    if (castDetailCallback != null) {
                        castDetailCallback.hideBroadCast();
                    }
                }
            }
        });
    }

    /**
     * setChecked notifies the listener only when the state actually changes, so passing the
     * current value triggers no callback.
     */
    public void setSwitchState(boolean checked) {
        broadcatSwitch_portrait.setChecked(checked);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == getId("iv_close_land_details")) {
            closeBroadDetails();
            return;
        }
        if (viewId == getId("iv_close_details")) {
            closeBroadDetails();
            return ;
        }
    }

    /**
     * The callback hears of the close before the slide-out animation begins.
     */
    private void closeBroadDetails() {
        if (castDetailCallback != null) {
            castDetailCallback.closeBroadCastDetail();
        }
        if (orientationPortrait) {
            setPortraitValueAnimator(false);
        } else {
            setLandValueAnimator(false);
        }
    }

    public void openBroadDetails() {
        if (orientationPortrait) {
            setPortraitValueAnimator(true);
        } else {
            setLandValueAnimator(true);
        }
    }

    // Slides the portrait panel in or out by animating its top margin.
    private void setPortraitValueAnimator(boolean show) {
        if (context == null) {
            return ;
        }
        rl_portrait_container.setVisibility(VISIBLE);
        rl_landscape_container.setVisibility(GONE);
        // Showing starts the top margin at 386 dp converted to pixels and slides it to 0. Hiding
        // slides it from 0 to the full screen height, pushing the panel past the bottom edge.
        int offset = show ?ScreentUtils.dip2px(context, 386.0F): ScreentUtils.getScreenHeight(context, orientationPortrait);

        ValueAnimator animator = ValueAnimator.ofInt(show?offset:0,show?0:offset);
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer margin = (Integer)animation.getAnimatedValue();
                // The cast requires the container's parent to be a RelativeLayout, since the
                // layout params type comes from the parent.
                RelativeLayout.LayoutParams layoutParams = (LayoutParams) rl_portrait_container.getLayoutParams();
                layoutParams.topMargin = margin;
                rl_portrait_container.setLayoutParams(layoutParams);
            }
        });
        animator.start();
    }

    // Slides the landscape panel in or out by animating its right margin.
    private void setLandValueAnimator(boolean show) {
        if (context == null) {
            return ;
        }
        rl_portrait_container.setVisibility(GONE);
        rl_landscape_container.setVisibility(VISIBLE);
        // The hidden state sits at a right margin of minus the screen height and the shown state
        // at 0, so show and hide run the same range in opposite directions.
        int offset = -ScreentUtils.getScreenHeight(context, orientationPortrait);
        ValueAnimator animator = ValueAnimator.ofInt(show?offset:0,show?0:offset);
        animator.setDuration(1000);
        animator.start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer margin = (Integer)animation.getAnimatedValue();
                RelativeLayout.LayoutParams layoutParams = (LayoutParams) rl_landscape_container.getLayoutParams();
                layoutParams.rightMargin = margin;
                rl_landscape_container.setLayoutParams(layoutParams);
            }
        });
        animator.start();
    }

    public void setBroadCastInfo(String broadCastInfo) {
        // Null or empty text leaves the previous message and time in place.
        if (TextUtils.isEmpty(broadCastInfo)) {
            return ;
        }
        tv_broad_details_portrait.setText(broadCastInfo);
        tv_broad_details_land.setText(broadCastInfo);
        // The time shown is the moment of this call, and both layouts get the same formatted
        // value.
        tv_broad_time_portrait.setText(DateUtils.getNowTime("yyyy-MM-dd HH:mm"));
        tv_broad_time_land.setText(DateUtils.getNowTime("yyyy-MM-dd HH:mm"));
    }

    public boolean isContainsBroadcast() {
        // Checking only the portrait text is enough, because setBroadCastInfo writes both layouts
        // together.
        return !TextUtils.isEmpty(tv_broad_details_portrait.getText().toString());
    }
}
