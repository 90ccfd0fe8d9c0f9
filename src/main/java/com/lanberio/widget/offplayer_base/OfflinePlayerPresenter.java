/*
 * The offline player calls in with what it replays: slide loads, wipes, scroll offsets, shape
 * lists, strokes and text go straight to the view's presentation methods or its native view, and
 * clock ticks come through currentTime. The dragging flag is the shared state. It is true from
 * onStartTrackingTouch to onStopTrackingTouch, and while it is true clock ticks leave the bars
 * alone and the user's progress changes become drag previews. Both bars share this one listener
 * and the 0..500 scale, so a progress p stands for p * duration / 500 of the player's time.
 * destroy detaches both listeners before tearing down the view.
 */
package com.lanberio.widget.offplayer_base;

import android.widget.SeekBar;

import com.lanberio.bean.DrawObj;
import com.lanberio.bean.DrawPointBean;
import com.lanberio.bean.DrawTextBean;
import com.lanberio.callback.DuobeiNativeViewCallback;
import com.lanberio.widget.OfflinePlayerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows what the offline player replays on its OfflinePlayerView (slide, strokes, text, scroll)
 * and keeps the outer seek bars (0..500) in step with the clock; a drag on one seeks the player.
 */
public class OfflinePlayerPresenter implements SeekBar.OnSeekBarChangeListener {

    private final OfflinePlayerView view;
    private final OfflinePlayerBase player;
    /**
     * Either bar stays null until its setter runs, so every use checks it first.
     */
    private SeekBar mOutSeekbar;
    private SeekBar mOutLanSeekbar;
    /**
     * True only between a touch starting and ending on either bar.
     */
    private boolean dragging;

    OfflinePlayerPresenter(OfflinePlayerView view, OfflinePlayerBase player) {
        this.view = view;
        this.player = player;
    }

    public DuobeiNativeViewCallback.DrawViewCallback getDuobeiDrawView() {
        return view.getDuobeiDrawView();
    }

    public void setmOutSeekbar(SeekBar seekBar) {
        mOutSeekbar = seekBar;
        // 500 must match the divisor in onProgressChanged and onStopTrackingTouch, or seeks land
        // at the wrong time.
        seekBar.setMax(500);
        seekBar.setOnSeekBarChangeListener(this);
    }

    public void setmOutLanSeekbar(SeekBar seekBar) {
        mOutLanSeekbar = seekBar;
        seekBar.setMax(500);
        seekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * Writes one value to both bars so the portrait and landscape bars stay in step.
     */
    public void setSeekProgress(int progress) {
        if (mOutSeekbar != null) {
            mOutSeekbar.setProgress(progress);
        }
        if (mOutLanSeekbar != null) {
            mOutLanSeekbar.setProgress(progress);
        }
    }

    /** The clock's position; left alone while the user drags a bar. */
    public void currentTime(int progress) {
        if (!dragging) {
            setSeekProgress(progress);
        }
    }

    /** Shows the slide image at path; clean also wipes the strokes of the slide before. */
    public void refreshPPt(boolean clean, String path) {
        if (clean) {
            view.presentationClean();
        }
        view.mDuobeiNativeViewNew.getPPTView().loadFromInternet(path);
        // A newly loaded slide starts scrolled back to offset 0.
        view.pptScroll(0);
    }

    public void drawclean() {
        view.presentationClean();
    }

    public void pptScroll(double offset) {
        view.pptScroll(offset);
    }

    public void draw(List<DrawObj> objs) {
        view.mDuobeiNativeViewNew.draw(objs);
    }

    /** points: a stroke of the player's getDrawPointList, which carries its colour. */
    public void drawLine(ArrayList<DrawPointBean> points) {
        // The cast throws ClassCastException for any list that is not an OfflinePlayerBase.Stroke.
        view.presentationDrawLine(points, ((OfflinePlayerBase.Stroke) points).color);
    }

    public void drawText(DrawTextBean text) {
        view.presentationDrawText(text);
    }

    public void destroy() {
        if (mOutSeekbar != null) {
            mOutSeekbar.setOnSeekBarChangeListener(null);
        }
        if (mOutLanSeekbar != null) {
            mOutLanSeekbar.setOnSeekBarChangeListener(null);
        }
        view.destory();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // setProgress calls from setSeekProgress report fromUser false, so clock updates never
        // trigger a preview.
        if (dragging && fromUser) {
            // duration is a long, so the product cannot overflow int; integer division truncates,
            // e.g. progress 250 with duration 600000 gives 300000, the midpoint.
            player.dragPreview(progress * player.playInfoBean.getDuration() / 500);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        dragging = true;
        if (player.seekbarDragCallback != null) {
            player.seekbarDragCallback.startDrag();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        dragging = false;
        // Copies the dragged bar's final position to both bars, so the other bar jumps there too.
        setSeekProgress(seekBar.getProgress());
        // dragging is cleared first, so the clock ticks after this seek move the bars again.
        player.seekTo(seekBar.getProgress() * player.playInfoBean.getDuration() / 500);
        if (player.seekbarDragCallback != null) {
            player.seekbarDragCallback.endDrag();
        }
    }
}
