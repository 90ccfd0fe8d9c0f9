/*
 * A TextureView that acts as its own SurfaceTextureListener: when its surface becomes available it
 * starts a GLRenderThread on that SurfaceTexture, passes later size changes to the thread's
 * renderer, and stops and releases the thread when the surface is destroyed. Separately, while
 * setCanMove(true) is in effect and the view is in portrait, a finger drag moves the view by
 * changing its translation. That translation is clamped to the screen width and to a band kept
 * clear of the PPT height. setLive must be called before the surface appears to affect the thread
 * it starts.
 */
package com.lanberio.opengles.video_textureview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.Scroller;

import com.lanberio.util.ScreentUtils;
import com.lanberio.util.view_help.ViewHelper;

import java.util.concurrent.atomic.AtomicBoolean;

@SuppressLint("NewApi")
public class HTextureView extends TextureView implements TextureView.SurfaceTextureListener {

	/**
	 * Null until the first surface becomes available; each later available surface replaces it
	 * with a new thread.
	 */
	private GLRenderThread mRendererThread;
	private int screenWidth,screenHeight;
	private Context context;

	private Scroller mScroller;
	private boolean orientation_portarait = true;
	private boolean canMove;
	/**
	 * Raw screen coordinates of the previous touch, saved at the end of every event that gets past
	 * the early returns, so the first MOVE after a DOWN measures from the down point.
	 */
	private int mLastX, mLastY;
	private int mPPTWidth, mPPTHeight;
	/**
	 * Passed to each new GLRenderThread, so changing it affects only the thread made for the next
	 * surface.
	 */
	protected boolean isLive = true;
	
	
	public HTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		mScroller = new Scroller(context);
		init();
	}

	public HTextureView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HTextureView(Context context) {
		this(context, null);
	}

	private void init() {
		this.setSurfaceTextureListener(this);
	}

	public void setLive(boolean isLive) {
		this.isLive = isLive;
	}
	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
										  int height) {
		// The viewport is set on the renderer before start() so it is in place before the thread
		// runs.
		mRendererThread = new GLRenderThread(getSurfaceTexture(),
				new AtomicBoolean(true),isLive);
		mRendererThread.getRenderer().setViewport(width, height);
		mRendererThread.start();
	}

	public GLRendererImpl getRenderer() {
		// No renderer exists until onSurfaceTextureAvailable has run, so callers must handle null.
		if (null == mRendererThread) {
			return null;
		}
		return mRendererThread.getRenderer();
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
											int height) {
		if (mRendererThread != null && mRendererThread.getRenderer() != null)
			mRendererThread.getRenderer().resize(width, height);
	}


	/**
	 * The render thread of this surface is stopped; the next available surface starts a new one.
	 * Returning false tells TextureView not to release the SurfaceTexture, so releasing it falls
	 * to whoever owns it.
	 */
	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		release();
		return false;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}


	public void setCanMove(boolean canMove) {
		this.canMove = canMove;
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Touches are consumed even while dragging is off or in landscape, so views beneath never
		// receive them; the saved last position is also left unchanged.
		if (!canMove) {
			return true;
		}
		if (!orientation_portarait) {
			return true;
		}
		// Raw coordinates are used because coordinates relative to this view would shift as the
		// view itself is translated.
		int x = (int) ev.getRawX();
		int y = (int) ev.getRawY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			int tempDx = x - mLastX;
			int tempDy = y - mLastY;
			// The candidate offset is the current translation plus the finger's movement since the
			// previous event.
			int tempX = (int) (tempDx + ViewHelper.getTranslationX(this));
			int tempY = (int) (tempDy + ViewHelper.getTranslationY(this));
			screenWidth = ScreentUtils.getScreenWidth(context, orientation_portarait);
			screenHeight = ScreentUtils.getScreenHeight(context, orientation_portarait);
			int maxX = 0, maxUpY = 0, maxDownY = 0 ;
			if (orientation_portarait) {
				maxX = screenWidth - getWidth();
				maxUpY = mPPTHeight + ScreentUtils.dip2px(getContext(), 32);
				maxDownY = screenHeight - mPPTHeight - ScreentUtils.dip2px(getContext(), 32) - getHeight();
			} else {
				maxX = screenWidth - getWidth();
				maxDownY = 0;
				maxUpY = screenHeight - getHeight();
			}
			// Horizontal moves only go left of the laid-out position, by at most maxX. For
			// example, a 1080 screen and a 300 wide view give maxX 780: -500 is applied, while
			// -800 or +20 leave X unchanged.
			if (tempX < 0 && Math.abs(tempX )<= maxX) {
				ViewHelper.setTranslationX(this, tempX);
			}
			// Downward offsets stop at maxDownY and upward ones at maxUpY. Both keep
			// mPPTHeight plus the 32dp margin clear, so set the PPT height before dragging.
			if (tempY <= maxDownY && tempY > 0) {
				ViewHelper.setTranslationY(this, tempY);
			}
			if (Math.abs(tempY) <= maxUpY && tempY < 0) {
				ViewHelper.setTranslationY(this, tempY);
			}
			break;
		}
		mLastX = x;
		mLastY = y;
		
		return true;
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		// The Scroller moves the parent's content, not this view; invalidate keeps computeScroll
		// being called until the scroll finishes.
		if (mScroller.computeScrollOffset()) {
			((View) getParent()).scrollTo(mScroller.getCurrX(),
					mScroller.getCurrY());
			invalidate();
		}
	}
	
	public void stop() {
		if (mRendererThread != null) {
			mRendererThread.stopRender();
		}
	}

	/**
	 * Stops rendering, then releases the thread; both steps do nothing while no surface has yet
	 * been available.
	 */
	public void release() {
		stop();
		if (mRendererThread != null) {
			mRendererThread.release();
		}
	}

	public void setOrientation(boolean orientation_portarait) {
		this.orientation_portarait = orientation_portarait;
	}
	
	public void setPPTWidth(int pPTWidth) {
		mPPTWidth = pPTWidth;
	}
	
	public void setPPTHeight(int pPTHeight) {
		mPPTHeight = pPTHeight;
	}
	/**重置位置*/
	public void resetTranslation() {
		ViewHelper.setTranslationX(this, 0);
		ViewHelper.setTranslationY(this, 0);
	}
}
