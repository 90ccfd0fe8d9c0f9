/*
 * A route-picker panel that slides in and out over its parent. It has one layout for portrait and
 * one for landscape, and both grids share a single adapter. The orientation flag set through
 * setOrientationPortrait decides which panel openSetting and closeSetting animate, so set it
 * before opening. Tapping a grid cell marks that position as selected in the adapter and passes
 * the position to the route callback. Tapping either close icon slides the current panel away.
 */
package com.weldero.ui.control;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanberio.util.ScreentUtils;
import com.lanberio.util.log.LogUtils;
import com.weldero.callback.IChangeRouteCallback;
import com.weldero.ui.adapter.SettingAdapter;
import com.weldero.utils.ResourcesUtils;

public class SettingUI extends RelativeLayout implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Context context;
    private View rootView;
    private GridView gv_rountes;
    private ImageView iv_close;
    private GridView gv_rountes_land;
    private ImageView iv_close_land;
    /**
     * Shared by both grids, so a selection or route count change appears in whichever panel is
     * visible.
     */
    private SettingAdapter adapter;
    private View ll_rootview_portrait, ll_rootview_land;

    private boolean orientationPortrait = true;// true:竖屏

    public boolean isOrientationPortrait() {
        return orientationPortrait;
    }

    /**
     * Optional; when null, item clicks still update the selection but notify no one.
     */
    private IChangeRouteCallback changeRouteCallback;


    public SettingUI(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    /**
     * Also pushes the flag to the adapter. The adapter is built in init, which every constructor
     * reaches, so this can be called right after construction.
     */
    public void setOrientationPortrait(boolean orientationPortrait) {
        this.orientationPortrait = orientationPortrait;
        adapter.setOrientationPortrait(orientationPortrait);
    }

    public void setChangeRouteCallback(IChangeRouteCallback changeRouteCallback) {
        this.changeRouteCallback = changeRouteCallback;
    }

    public SettingUI(Context context) {
        this(context, null);
    }

    public SettingUI(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    protected int getId(String name) {
        return ResourcesUtils.getId(context, name);
    }

    private void init() {
        // Inflating with this as root attaches the layout to this view and returns this, so
        // rootView is the SettingUI itself.
        rootView = LayoutInflater.from(context).inflate(ResourcesUtils.getLayoutId(context, "ui_setting"), this);
        gv_rountes = findViewById(getId("gv_rountes"));
        iv_close = findViewById(getId("iv_close"));
        gv_rountes_land = findViewById(getId("gv_rountes_land"));
        iv_close_land = findViewById(getId("iv_close_land"));
        ll_rootview_portrait = findViewById(getId("ll_rootview_portrait"));
        ll_rootview_land = findViewById(getId("ll_rootview_land"));
        // Taking clicks on the landscape container stops taps on the panel from passing to views
        // beneath it; onClick does nothing else for it.
        findViewById(getId("rl_land_view_container")).setOnClickListener(this);
        // The landscape panel starts hidden; each animator then sets both panels' visibility
        // itself.
        ll_rootview_land.setVisibility(GONE);
        iv_close.setOnClickListener(this);
        iv_close_land.setOnClickListener(this);
        adapter = new SettingAdapter(context, 3);
        gv_rountes.setAdapter(adapter);
        gv_rountes_land.setAdapter(adapter);
        gv_rountes.setOnItemClickListener(this);
        gv_rountes_land.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Ids are resolved by name on each click, so the layout ids must match these names.
        if (id == getId("iv_close") || id == getId("iv_close_land")) {
            closeSetting();
        } else if (id == getId("rl_land_view_container")) {
            // 点击容器时不做处理,仅拦截点击事件
        }
    }

    /**
     * 关闭设置界面
     */
    private void closeSetting() {
        if (orientationPortrait) {
            setPortraitValueAnimator(false);
        } else {
            setLandValueAnimator(false);
        }
    }

    /**
     * Opening moves topMargin from the px value of 386 dp down to 0, sliding the panel up into
     * place. Closing moves it from 0 to the full screen height, pushing the panel below the view.
     * If dip2px returns 772, opening runs 772 to 0 over 1000 ms.
     */
    private void setPortraitValueAnimator(boolean isOpen) {
        if (context == null) {
            return;
        }
        // Visibility is forced before animating, so a closed panel is left visible but moved off
        // screen rather than set to GONE.
        rootView.setVisibility(VISIBLE);
        ll_rootview_portrait.setVisibility(VISIBLE);
        ll_rootview_land.setVisibility(GONE);
        int topMarginValue = 0;
        if (isOpen)
            topMarginValue = ScreentUtils.dip2px(context, 386);
        else
            topMarginValue = ScreentUtils.getScreenHeight(context, orientationPortrait);
        ValueAnimator valueAnimator = ValueAnimator.ofInt(isOpen ? topMarginValue : 0, isOpen ? 0 : topMarginValue);
        valueAnimator.setDuration(1000);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Integer currentValue = (Integer) valueAnimator.getAnimatedValue();
                // The cast holds only if the panel's parent is a RelativeLayout.
                RelativeLayout.LayoutParams layoutParams = (LayoutParams) ll_rootview_portrait.getLayoutParams();
                layoutParams.topMargin = currentValue;
                layoutParams.rightMargin = 0;
                ll_rootview_portrait.setLayoutParams(layoutParams);
            }
        });
        valueAnimator.start();
    }


    /**
     * Landscape slides sideways. When opening, rightMargin goes from minus the px value of 386 dp
     * to 0, so the panel enters from the right edge; closing returns it to that negative margin.
     * topMargin is held at 0.
     */
    private void setLandValueAnimator(boolean isOpen) {
        if (context == null) {
            return;
        }
        rootView.setVisibility(VISIBLE);
        ll_rootview_portrait.setVisibility(GONE);
        ll_rootview_land.setVisibility(VISIBLE);
        int rightMarginValue = ScreentUtils.dip2px(context, 386);
        ValueAnimator valueAnimator = ValueAnimator.ofInt(isOpen ? -rightMarginValue : 0, isOpen ? 0 : -rightMarginValue);
        valueAnimator.setDuration(1000);
        valueAnimator.start();
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Integer currentValue = (Integer) valueAnimator.getAnimatedValue();
                RelativeLayout.LayoutParams layoutParams = (LayoutParams) ll_rootview_land.getLayoutParams();
                layoutParams.topMargin = 0;
                layoutParams.rightMargin = currentValue;
                ll_rootview_land.setLayoutParams(layoutParams);
            }
        });
        valueAnimator.start();
    }

    public void openSetting() {
        if (orientationPortrait) {
            setPortraitValueAnimator(true);
        } else {
            setLandValueAnimator(true);
        }
    }

    /**
     * Changes how many cells both grids show, then refreshes them.
     */
    public void setRouteCounts(int counts) {
        adapter.setRouteCounts(counts);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtils.d("setOnItemClickListener", "setOnItemClickListener:" + position);
        adapter.setSelectedRouteIndex(position);
        // Refreshes the grids so the new selection is redrawn before the callback runs.
        adapter.notifyDataSetChanged();
        if (changeRouteCallback != null) {
            changeRouteCallback.changeRoute(position);
        }
    }
}
