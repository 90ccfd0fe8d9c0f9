/*
 * Ties the playback player to up to two seek bars: each bound bar gets the same range and the
 * player as listener, and progress is pushed to every bar that is set. Seeking and finishing clear
 * the board through the base view's callbacks.
 */
package com.lanberio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.lanberio.player.PlaybackPlayer;
import com.lanberio.player.base.BasePlayer;
import com.lanberio.player.base.BasePlayerView;

/** The online playback's slide area and its seek bars (0..500), which the PlaybackPlayer follows. */
public class PlaybackPlayerView extends BasePlayerView {
    private PlaybackPlayer player;
    private SeekBar outSeekBar, lanSeekBar;

    public PlaybackPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setPlayer(BasePlayer player) {
        // The cast throws ClassCastException for any other player type.
        this.player = (PlaybackPlayer) player;
    }

    public void setOutSeekbar(SeekBar seekBar) {
        outSeekBar = bind(seekBar);
    }

    public void setLanSeekBar(SeekBar seekBar) {
        lanSeekBar = bind(seekBar);
    }

    private SeekBar bind(SeekBar seekBar) {
        seekBar.setMax(500);
        // The listener is whichever player is set at this moment, so setPlayer must come before a
        // bar is bound, or that bar gets a null listener.
        seekBar.setOnSeekBarChangeListener(player);
        return seekBar;
    }

    public void setSeekProgress(int progress) {
        if (outSeekBar != null) outSeekBar.setProgress(progress);
        if (lanSeekBar != null) lanSeekBar.setProgress(progress);
    }

    /** While seeking: no slide until the engine sends the one at the new time. */
    public void setNoPPt() {
        if (pptPageCallback != null) pptPageCallback.getPPTView().setImageDrawable(null);
        if (drawViewCallback != null) drawViewCallback.drawclean();
    }

    public void playFinish() {
        setSeekProgress(0);
        if (drawViewCallback != null) drawViewCallback.drawclean();
    }
}
