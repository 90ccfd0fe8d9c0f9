/*
 * Player view for offline playback. It inflates the player layout into itself and finds the root
 * layout, the drawing view and the scroll view. It then copies these into the base view's fields
 * so the inherited methods act on them. Background and start-slide setters work on these views, so
 * they depend on initView having run.
 */
package com.lanberio.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanberio.player.base.BasePlayerView;
import com.lanberio.util.DBYResourcesUtils;

public class OfflinePlayerView extends BasePlayerView {

    private RelativeLayout mRootlayout;
    public DuobeiNativeViewNew duobeiNativeViewNew;
    public JYScrollView mJYScrollView;

    public OfflinePlayerView(Context context) {
        this(context, null);
    }

    public OfflinePlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OfflinePlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void initView() {
        // Passing this as the root attaches the inflated children directly to this view.
        View view = LayoutInflater.from(mContext).inflate(DBYResourcesUtils.getLayoutId(mContext, "dbsdk_player"), this);
        mRootlayout = findViewById(getId("rl_live_root"));
        duobeiNativeViewNew = view.findViewById(getId("drawView"));
        mJYScrollView = view.findViewById(getId("scrollView"));
        // The base view's methods (refreshPPT, pptScroll, presentation*) use its own fields.
        mDuobeiNativeViewNew = duobeiNativeViewNew;
        // The one drawing view serves as both the draw callback and the page callback.
        drawViewCallback = duobeiNativeViewNew;
        pptPageCallback = duobeiNativeViewNew;
        jyScrollView = mJYScrollView;
    }

    @Override
    protected int getId(String id) {
        return DBYResourcesUtils.getId(mContext, id);
    }

    @Override
    public void setPlayerBackground(int resourceId) {
        // The root layout is null until initView has run, and then this setter does nothing.
        if (mRootlayout != null) {
            mRootlayout.setBackgroundResource(resourceId);
        }
    }

    @Override
    public void setBeforePpt(String url, int restrurceId) {
        // A non-empty URL is loaded into the page layer. Otherwise the resource id becomes that
        // layer's background.
        if (!TextUtils.isEmpty(url)) {
            duobeiNativeViewNew.getPPTView().loadFromInternet(url);
        } else {
            duobeiNativeViewNew.getPPTView().setBackgroundResource(restrurceId);
        }
    }

}
