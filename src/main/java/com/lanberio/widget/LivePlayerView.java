/*
 * Player view for live sessions. It keeps the live player, the surfaces it draws into and an
 * open-video flag. When the player is set, it is also made the client callback of the inherited
 * drawing view, if that view exists. Orientation changes are reported to the player as landscape
 * or not.
 */
package com.lanberio.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.lanberio.opengles.GLFrameSurface;
import com.lanberio.player.LivePlayer;
import com.lanberio.player.base.BasePlayer;
import com.lanberio.player.base.BasePlayerView;

public class LivePlayerView extends BasePlayerView {
    private LivePlayer mLivePlayer;

    private SurfaceView mSurfaceView;

    private GLFrameSurface mDbSurfaceview;

    /**
     * Video counts as open until setisOpenVideo changes it. The flag only matters for one-to-many
     * frames.
     */
    private boolean isopenvideo = true;

    public LivePlayerView(Context context) {
        this(context, null);
    }

    public LivePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setPlayer(BasePlayer basePlayer) {
        // Any player other than a LivePlayer fails this cast with a ClassCastException.
        mLivePlayer = (LivePlayer) basePlayer;
        // If the inherited drawing view is not yet created, the player is stored but not wired as
        // its client callback.
        if (mDuobeiNativeViewNew != null) {
            mDuobeiNativeViewNew.setClientCallback(mLivePlayer);
        }
    }


    public void setDbSurfaceview(GLFrameSurface dbSurfaceview) {
        this.mDbSurfaceview = dbSurfaceview;
    }

    public void setSurfaceView(SurfaceView surfaceView) {
        this.mSurfaceView = surfaceView;
    }

    public void showBmpFrame(int role, int one2More, Bitmap bitmap) {
        // Only a one2More of 1 (one-to-many mode) honours isopenvideo: with video closed the frame
        // is hidden. Every other value always shows it.
        if (one2More == 1) {
            if (isopenvideo) {
                showBmpFrame(role, bitmap);
            } else {
                hideBmpFrame(role);
            }
        } else {
            showBmpFrame(role, bitmap);
        }

    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Configuration changes are ignored until setPlayer has run.
        if (mLivePlayer == null) {
            return;
        }
        // Any orientation other than landscape, including undefined, is reported to the player as
        // not landscape.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            mLivePlayer.isLand(true);

        } else {
            mLivePlayer.isLand(false);

        }
    }

    public SurfaceView getSurfaceView() {
        return mSurfaceView;
    }

    @Override
    public GLFrameSurface getDbSurfaceview() {
        return mDbSurfaceview;
    }

    public void setisOpenVideo(boolean isopen) {
        isopenvideo = isopen;
    }

    public boolean getisopenVideo() {
        return isopenvideo;
    }
}
