/*
 * Frame layout that shows an ExoPlayer's video in a small movable texture view aligned to the
 * right edge of its content frame, plus an optional error text. setPlayer detaches the shared
 * ComponentListener and the texture from the previous player and attaches them to the new one.
 * From then on the listener reacts to player state, track and video size changes and to the
 * texture's layout passes. The rotation the player reports is kept in a field and reapplied as a
 * matrix transform whenever the size or layout changes. The nested texture view lets the user drag
 * it within bounds derived from the screen size and a set slide height.
 */
package com.lanberio.widget.offplayer_base;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanberio.util.DBYResourcesUtils;
import com.lanberio.util.ScreentUtils;
import com.lanberio.util.view_help.ViewHelper;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.util.ErrorMessageProvider;
import com.google.android.exoplayer2.video.VideoListener;

public class PlayerView extends FrameLayout {

  private OfflineTextureView surfaceView;
  private RelativeLayout contentFrame;

  /**
   * Resolves a view id by name at runtime through the resource utility instead of generated
   * constants; it reads the context field, so it only works once the constructor has assigned it.
   */
  protected int getId(String name) {
    return DBYResourcesUtils.getId(context, name);
  }

  @Nullable private final TextView errorMessageView;

  @Nullable private ErrorMessageProvider<? super ExoPlaybackException> errorMessageProvider;
  private ComponentListener componentListener;
  @Nullable private CharSequence customErrorMessage;
  private ExoPlayer player;
  /**
   * Degrees of rotation the decoder left unapplied, stored by onVideoSizeChanged and reused on
   * every layout pass.
   */
  private int textureViewRotation;

  private Context context;

  public PlayerView(Context context) {
    this(context, null);
  }

  public PlayerView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    // Assigned before the first getId call, because getId reads this field.
    this.context = context;
    // Content frame.
    LayoutInflater.from(context).inflate(DBYResourcesUtils.getLayoutId(context, "exo_simple_plaer_view"), this);

    // The inflated layout must hold a RelativeLayout under this name, since the assignment and the
    // alignment rule below depend on that type; the texture gets a fixed 100 by 75 dp size.
    contentFrame = findViewById(getId("exo_content_frame"));
    RelativeLayout.LayoutParams params =
        new RelativeLayout.LayoutParams(ScreentUtils.dip2px(context, 100),
            ScreentUtils.dip2px(context, 75));
    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

    surfaceView = new OfflineTextureView(context);
    surfaceView.setLayoutParams(params);
    // Index 0 draws the texture beneath any children already in the frame.
    contentFrame.addView(surfaceView, 0);

    // Error message view.
    errorMessageView = findViewById(getId("exo_error_message"));
    if (errorMessageView != null) {
      errorMessageView.setVisibility(View.GONE);
    }

    // Setting the player .
    componentListener = new ComponentListener();
    // Reapplies the rotation each time the surface is laid out.
    surfaceView.addOnLayoutChangeListener(componentListener);
  }

  public OfflineTextureView getVideoView() {
    return surfaceView;
  }

  /**
   * A custom message always wins; otherwise the provider's text is shown only while the player is
   * idle and reports an error, and the view is hidden in every other case, including when no
   * provider is set.
   */
  private void updateErrorMessage() {
    if (errorMessageView != null) {
      if (customErrorMessage != null) {
        errorMessageView.setText(customErrorMessage);
        errorMessageView.setVisibility(VISIBLE);
        return;
      }
      ExoPlaybackException error = null;
      if (player != null && player.getPlaybackState() == Player.STATE_IDLE) {
        if(errorMessageProvider != null){
          error = player.getPlaybackError();
        }
      }
      if (error != null) {
        // The provider returns a pair whose second value is the message text.
        errorMessageView.setText(errorMessageProvider.getErrorMessage(error).second);
        errorMessageView.setVisibility(VISIBLE);
      } else {
        errorMessageView.setVisibility(GONE);
      }
    }
  }

  /**
   * Passing the current player does nothing; passing null detaches the old one and leaves the view
   * unbound. The old player's listeners and texture are removed first, so it stops rendering into
   * this surface and stops calling back.
   */
  public void setPlayer(ExoPlayer player) {
    if (this.player == player) {
      return;
    }
    if (this.player != null) {
      this.player.removeListener(componentListener);
      ExoPlayer.VideoComponent oldVideoComponent = this.player.getVideoComponent();
      if (oldVideoComponent != null) {
        oldVideoComponent.removeVideoListener(componentListener);
        TextureView textureView = null;
        // The check fails only when the field is null, because its declared type already extends
        // TextureView.
        if ((surfaceView instanceof TextureView)) {
          textureView = surfaceView;
          oldVideoComponent.clearVideoTextureView(textureView);
        }
      }
    }

    // Set before the refresh calls below, since they read this field.
    this.player = player;
    updateBuffering();
    updateErrorMessage();
    updateForCurrentTrackSelections(true);
    if (player != null) {
      ExoPlayer.VideoComponent newVideoComponent = player.getVideoComponent();
      if (newVideoComponent != null) {
        TextureView textureView = null;
        if ((surfaceView instanceof TextureView)) {
          textureView = surfaceView;

          newVideoComponent.setVideoTextureView(textureView);
        }
        newVideoComponent.addVideoListener(componentListener);
      }
      player.addListener(componentListener);
    }
  }

  private void updateBuffering() {}

  private void updateForCurrentTrackSelections(boolean isNewPlayer) {
    if (player == null || player.getCurrentTrackGroups().isEmpty()) {
      return;
    }
    TrackSelectionArray trackSelections = player.getCurrentTrackSelections();
    // Renderer index i matches selection slot i, so getRendererType(i) tells whether that slot
    // holds a video track.
    for (int i = 0; i < trackSelections.length; i++) {
      if (player.getRendererType(i) == C.TRACK_TYPE_VIDEO
          && trackSelections.get(i) != null) {
        hideArtwork();
        return;
      }
    }
    closeShutter();
    hideArtwork();
  }

  private void closeShutter() {}

  private void hideArtwork() {}

  /**
   * Clears the transform when the view has no size yet or needs no rotation. Otherwise it rotates
   * about the centre and scales the rotated bounds back into the view: a 400x300 view rotated 90
   * degrees maps to a 300x400 rectangle, giving scales of 400/300 (about 1.33) by 300/400 (0.75).
   */
  private static void applyTextureViewRotation(TextureView textureView, int textureViewRotation) {
    Matrix transformMatrix = new Matrix();
    float textureViewWidth = textureView.getWidth();
    float textureViewHeight = textureView.getHeight();
    if (textureViewWidth == 0 || textureViewHeight == 0 || textureViewRotation == 0) {
      textureView.setTransform(null);
    } else {
      float pivotX = textureViewWidth / 2;
      float pivotY = textureViewHeight / 2;
      transformMatrix.postRotate(textureViewRotation, pivotX, pivotY);

      RectF originalTextureRect = new RectF(0, 0, textureViewWidth, textureViewHeight);
      RectF rotatedTextureRect = new RectF();
      transformMatrix.mapRect(rotatedTextureRect, originalTextureRect);
      transformMatrix.postScale(
          textureViewWidth / rotatedTextureRect.width(),
          textureViewHeight / rotatedTextureRect.height(),
          pivotX,
          pivotY);
      textureView.setTransform(transformMatrix);
    }
  }

  /**
   * One instance serves player events, video events and the texture's layout changes, so all three
   * update the same fields of the outer view.
   */
  public final class ComponentListener
      implements Player.EventListener, VideoListener,  View.OnLayoutChangeListener {

    // VideoListener implementation

    @Override
    public void onVideoSizeChanged(
        int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
      if (contentFrame == null) {
        return;
      }

      if ((surfaceView instanceof TextureView)) {
        // Try to apply rotation transformation when our surface is a TextureView.
        textureViewRotation = unappliedRotationDegrees;

        applyTextureViewRotation(surfaceView, textureViewRotation);
      }
    }

    @Override
    public void onRenderedFirstFrame() {}

    // Player.EventListener implementation

    @Override
    public void onTracksChanged(TrackGroupArray tracks, TrackSelectionArray selections) {
      updateForCurrentTrackSelections(false);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
      // Runs on every playback state change, so the error text is recomputed each time the player
      // enters or leaves the idle state.
      updateBuffering();
      updateErrorMessage();
    }

    @Override
    public void onPositionDiscontinuity(int reason) {}

    // OnLayoutChangeListener implementation

    @Override
    public void onLayoutChange(
        View view,
        int left,
        int top,
        int right,
        int bottom,
        int oldLeft,
        int oldTop,
        int oldRight,
        int oldBottom) {
      // The constructor registers this listener on the texture view, which is what makes the cast
      // hold.
      applyTextureViewRotation((TextureView) view, textureViewRotation);
    }
  }

  /**
   * Texture view that follows drag gestures by changing its translation while moving is enabled,
   * with limits taken from the screen size and the height given through setPPTHeight.
   */
  public static class OfflineTextureView extends TextureView {

    private int mPPTWidth;
    private int mPPTHeight;

    /**
     * Raw screen coordinates of the previous touch event, used to turn each move into a delta.
     */
    private int mLastX;
    private int mLastY;
    private boolean canMove;
    private boolean orientation_portarait = true;
    private int screenHeight;
    private int screenWidth;
    private Context context;

    public OfflineTextureView(Context context) {
      this(context, null);
    }

    public OfflineTextureView(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
    }

    public OfflineTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      this.context = context;
      init();
    }

    private void init() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

      // Touches are consumed but ignored while dragging is off or the view is not in portrait, so
      // it never moves then and views beneath do not get the events.
      if (!canMove || !orientation_portarait) {
        return true;
      }

      int x = (int) event.getRawX();
      int y = (int) event.getRawY();

      switch (event.getAction()) {
        // Down only records the start point, through the update at the end of the method.
        case MotionEvent.ACTION_DOWN:
          break;
        case MotionEvent.ACTION_MOVE:
          int offsetX = x - mLastX;
          int offsetY = y - mLastY;

          // The target is the current translation plus the finger delta; at translationX -50, a
          // move of -20 px gives toX -70.
          int toX = (int) (ViewHelper.getTranslationX(this) + offsetX);
          int toY = (int) (ViewHelper.getTranslationY(this) + offsetY);

          screenWidth = ScreentUtils.getScreenWidth(context, orientation_portarait);
          screenHeight = ScreentUtils.getScreenHeight(context, orientation_portarait);
          int maxX;
          int maxUpY;
          int maxDownY;
          // With a 1920 px screen height, a 600 px slide height, 32 dp at 96 px and a 225 px tall
          // view, maxUpY is 696 and maxDownY is 1920 - 600 - 96 - 225 = 999.
          if (orientation_portarait) {
            maxX = screenWidth - getWidth();
            maxUpY = mPPTHeight + ScreentUtils.dip2px(getContext(), 32);
            maxDownY = screenHeight - mPPTHeight - ScreentUtils.dip2px(getContext(), 32) - getHeight();
          } else {
            maxX = screenWidth - getWidth();
            maxDownY = 0;
            maxUpY = screenHeight - getHeight();
          }
          // Only negative (leftward) targets within maxX apply; with a 1080 px screen width and a
          // 300 px wide view, toX is applied only from -1 to -780.
          if (toX < 0) {
            if (Math.abs(toX) <= maxX) {
              ViewHelper.setTranslationX(this, toX);
            }
          }
          // Downward targets apply when positive and not past maxDownY, upward ones below when
          // negative and within maxUpY; a zero target is never applied, and a move out of range
          // leaves the translation unchanged instead of clamping it.
          if (!(toY > maxDownY)) {
            if ((toY > 0)) {
              ViewHelper.setTranslationY(this, toY);
            }
          }
          if (Math.abs(toY) <= maxUpY) {
            if (toY < 0) {
              ViewHelper.setTranslationY(this, toY);
            }
          }

          break;
        case MotionEvent.ACTION_CANCEL:

          break;
      }

      // Updated for every action that reaches here, including down and cancel, so the next move is
      // measured from the latest finger position.
      mLastX = x;
      mLastY = y;

      return true;
    }

    /**
     * Dragging needs this to be true; with false, every touch is ignored.
     */
    public void setOrientation(boolean orientation_portarait) {
      this.orientation_portarait = orientation_portarait;
    }

    public void setCanMove(boolean canMove) {
      this.canMove = canMove;
    }

    public void setPPTWidth(int pptWidth) {
      this.mPPTWidth = pptWidth;
    }

    public void setPPTHeight(int pptHeight) {
      this.mPPTHeight = pptHeight;
    }

    /**
     * Returns the view to its laid-out position, undoing any drag.
     */
    public void resetTranslation() {
      ViewHelper.setTranslationX(this, 0);
      ViewHelper.setTranslationY(this, 0);
    }
  }
}
