/*
 * Playback version of the slide and video layer; it binds the teacher texture view and the
 * playback player view from R ids.
 */
package com.weldero.ui.control.layer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lanberio.util.CommonUtils;
import com.lanberio.widget.PlaybackPlayerView;
import com.weldero.utils.Screens;

import d.com.weldero.R;

public class PlaybackLayerPPTVideo extends LayerPPT_VIdeo {

    public PlaybackPlayerView mPlaybackPlayerView;

    public PlaybackLayerPPTVideo(Context context, int layoutId) {
        super(context, layoutId);
    }


    @Override
    protected void initControl(View rootView) {
        teacherTextureView = rootView.findViewById(R.id.tv_video_teacher);
        mPlaybackPlayerView = rootView.findViewById(R.id.pptLayout);

        // When Screens.getOrientation reports true, the playback view is sized to the screen width
        // with a 4:3 height, e.g. 1080 wide gives 810 high; otherwise the layout's own size is
        // kept.
        if (Screens.getOrientation(context.getApplicationContext())) {
            // The MATCH_PARENT sizes are replaced by the exact values set just below.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            int playWidth = CommonUtils.getScreenWidth(context.getApplicationContext());
            layoutParams.width = playWidth;
            layoutParams.height = playWidth * 3 / 4;
            mPlaybackPlayerView.setLayoutParams(layoutParams);
        }

    }


}
