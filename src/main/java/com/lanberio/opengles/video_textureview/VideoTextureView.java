/*
 * A RelativeLayout that hosts one small TextureView child and renders into it through a
 * GLRenderThread, which is started, resized, stopped and released by the same surface callbacks as
 * in HTextureView. A ViewDragHelper lets the user drag the child around inside the layout's padded
 * area, but only after setCanMove(true). Touch handling is split: onInterceptTouchEvent lets the
 * helper decide whether to take over a gesture, and onTouchEvent feeds it the remaining events.
 */
package com.lanberio.opengles.video_textureview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 
 * @ClassName: VideoTextureView
 * @Description: 显示视频控件
 */
@SuppressLint("NewApi")
public class VideoTextureView extends RelativeLayout implements
		TextureView.SurfaceTextureListener {
	private TextureView videoView;
	private ViewDragHelper mDragger;
	private GLRenderThread mRendererThread;

	private Context context;

	private boolean orientation_portarait = true;
	private boolean canMove;
	protected boolean isLive = true;
	

	public VideoTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		init();
	}

	public VideoTextureView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VideoTextureView(Context context) {
		this(context, null);
	}

	private void init() {
		videoView = new TextureView(context);
		// LayoutParams takes pixels, so the child is 100 by 75 pixels whatever the screen density.
		addView(videoView, new ViewGroup.LayoutParams(100, 75));
		videoView.setSurfaceTextureListener(this);
		mDragger = ViewDragHelper.create(this, 1.0f,
				new ViewDragHelper.Callback() {

					// A touched child, which here is only the video view, is captured only while
					// setCanMove(true) is in effect.
					@Override
					public boolean tryCaptureView(View child, int pointerId) {
						return canMove;
					}

					@Override
					public int clampViewPositionHorizontal(View child, int left,
							int dx) {
						// Keeps the child fully inside the padded width. For example, width 500,
						// child 100 and padding 10 on each side allow left from 10 to 390, so 450
						// clamps to 390 and -5 to 10.
						final int leftBound = getPaddingLeft();
						final int rightBound = getWidth() - child.getWidth()
								- getPaddingRight();

						return Math.min(Math.max(left, leftBound), rightBound);
					}

					@Override
					public int clampViewPositionVertical(View child, int top,
							int dy) {
						// Same clamp vertically: top stays between the top padding and the height
						// minus the child height and the bottom padding.
						final int topBound = getPaddingTop();
						final int bottomBound = getHeight() - child.getHeight()
								- getPaddingBottom();

						return Math.min(Math.max(top, topBound), bottomBound);
					}
				});
	}

	public void setLive(boolean isLive) {
		this.isLive = isLive;
	}
	public void setCanMove(boolean canMove) {
		this.canMove = canMove;
	}

	public void stop() {
		if (mRendererThread != null) {
			mRendererThread.stopRender();
		}
	}

	public void release() {
		stop();
		if (mRendererThread != null) {
			mRendererThread.release();
		}
	}

	public void setOrientation(boolean orientation_portarait) {
		this.orientation_portarait = orientation_portarait;
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
										  int height) {
		// Renders into the child's SurfaceTexture, not the layout's; isLive is read at this
		// moment, so set it beforehand.
		mRendererThread = new GLRenderThread(videoView.getSurfaceTexture(),
				new AtomicBoolean(true),isLive);
		mRendererThread.getRenderer().setViewport(width, height);
		mRendererThread.start();
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
											int height) {
		if (mRendererThread != null && mRendererThread.getRenderer() != null)
			mRendererThread.getRenderer().resize(width, height);

	}

	/**
	 * The render thread of this surface is stopped; the next available surface starts a new one.
	 * Returning false leaves releasing the SurfaceTexture to its owner.
	 */
	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		release();
		return false;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {

	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The helper watches the gesture and, once it captures the child, claims the events so
		// that they arrive at onTouchEvent.
		return mDragger.shouldInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		mDragger.processTouchEvent(e);
		// Returning true keeps the rest of the gesture coming here, so the helper sees every move
		// and the final release.
		return true;
	}

	public TextureView getVideoView() {
		return videoView;
	}

	public GLRendererImpl getRenderer() {
		// Null until the child's surface has become available.
		if (null == mRendererThread) {
			return null;
		}
		return mRendererThread.getRenderer();
	}
}
