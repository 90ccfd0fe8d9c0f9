/*
 * A RelativeLayout that inflates the player layout and wires its PPT and drawing views to the
 * PlayerViewListener calls. It turns slide numbers into image URLs, scales scroll offsets to the
 * view width, and forwards lines, text and clears to the drawing view. It also shows and hides
 * bitmap frames on the teacher and student image views supplied through setVideoView. Views and
 * ids are looked up by name through DBYResourcesUtils, and one drawing view serves as both the
 * draw callback and the PPT page callback. After destory those callbacks are null, so unchecked
 * calls such as refreshPPT, the drawing methods and setBitmap must not follow it.
 */
package com.lanberio.player.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanberio.bean.DrawTextBean;
import com.lanberio.callback.DuobeiNativeViewCallback;
import com.lanberio.util.DBYResourcesUtils;
import com.lanberio.widget.DuobeiNativeViewNew;
import com.lanberio.widget.JYScrollView;
import com.lanberio.widget.JYVideoView;

import java.util.ArrayList;

public class BasePlayerView extends RelativeLayout implements PlayerViewListener {
	protected Context mContext;

	protected JYScrollView jyScrollView;
	public DuobeiNativeViewNew mDuobeiNativeViewNew;


	protected DuobeiNativeViewCallback.DrawViewCallback drawViewCallback;
	protected DuobeiNativeViewCallback.PPTPageCallback pptPageCallback;

	protected JYVideoView teacherImg;
	protected JYVideoView studentImg;

	protected RelativeLayout mRootlayout;
	private boolean canMove = false;
	/**
	 * Static, so one value applies to every instance. When it is false at construction, initView
	 * is skipped and every view and callback field stays null.
	 */
	protected static boolean loadsource = true;

	
	
	public BasePlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.mContext = context;
		if (loadsource) {
			initView();
		}

	}

	public BasePlayerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BasePlayerView(Context context) {
		this(context, null);
	}



	public void initView() {
		// Resources are resolved by name at run time, so the layout and the ids below must exist
		// under exactly these names.
		LayoutInflater.from(mContext).inflate(DBYResourcesUtils.getLayoutId(mContext,"dbsdk_player"), this);
		jyScrollView = findViewById(getId("scrollView"));	
		mRootlayout = findViewById(getId("rl_live_root"));
		
		
		mDuobeiNativeViewNew = findViewById(getId("drawView"));
		// The same view takes drawing commands and supplies the PPT image view.
		drawViewCallback = mDuobeiNativeViewNew;
		pptPageCallback = mDuobeiNativeViewNew;
		jyScrollView.setFocusable(false);
	}

	protected int getId(String id) {
		return DBYResourcesUtils.getId(mContext, id);
	}



	/** 更新ppt图片 */
	@Override
	public void refreshPPT(String url, int currentPage) {

		pptPageCallback.getPPTView().loadFromInternet(url + "/slide-" + currentPage + ".jpg");
		pptScroll(0);

	}

	/** 在presentation上面画线 */
	@Override
	public void presentationDrawLine(ArrayList points,int color) {
		
		drawViewCallback.drawLine(points,color);
	}
	
	/** 在presentation上输入文字 */
	@Override
	public void presentationDrawText(DrawTextBean text) {
		
		drawViewCallback.drawText(text);
	}
	
	/** 清除presentation上的内容 */
	@Override
	public void presentationClean() {
		drawViewCallback.drawclean();
	}
	
	
	/** ppt 滚动 */
	@Override
	public void pptScroll(double y) {
		// y is scaled from a 640-wide reference to the current width: y 320 on a view measured
		// 1080 wide scrolls to 540. Before measurement the width is 0, so any y scrolls to 0.
		jyScrollView.scrollTo(0, (int) (y * jyScrollView.getMeasuredWidth() / 640.0));
	}

	
	



	/**ppt尚未上传时的背景图*/
	@Override
	public void setBeforePpt(String imgUrl, int backgroundResId) {
		if (pptPageCallback == null) {
			return;
		}
		// A null or empty URL falls back to the background resource.
		if (!TextUtils.isEmpty(imgUrl)) { 
			pptPageCallback.getPPTView().loadFromInternet( imgUrl);
		}else{
			pptPageCallback.getPPTView().setBackgroundResource(backgroundResId);
		}
	}
	
	public DuobeiNativeViewCallback.DrawViewCallback getDuobeiDrawView(){
		return this.drawViewCallback;
	}

	
	@Override
	public SurfaceView getDbSurfaceview() {
		// The base view supplies no SurfaceView.
		return null;
	}

	public void setPlayer(BasePlayer player) {
	}

	public void setVideoView(JYVideoView teacherImg, JYVideoView studentImg) {
		this.teacherImg = teacherImg;
		this.studentImg = studentImg;
	}

	
	/**
	 * 设置根布局背景
	 * 
	 * @param resid
	 */
	public void setPlayerBackground(int resid) {
		if (mRootlayout != null) {
			mRootlayout.setBackgroundResource(resid);
		}
	}

	/**
	 * 显示bitmap
	 * 
	 * @param role
	 *            1老师 2学生
	 * @param bitmap
	 */
	public void showBmpFrame(int role, Bitmap bitmap) {
		// Role 1 selects the teacher view; any other value, not only 2, selects the student view.
		if (role == 1) {
			if (teacherImg != null) {
				teacherImg.setVisibility(View.VISIBLE);
				teacherImg.setImageBitmap(bitmap);
			}
		} else {
			if (studentImg != null) {
				studentImg.setVisibility(View.VISIBLE);
				studentImg.setImageBitmap(bitmap);
			}
		}

	}

	/**
	 * 隐藏bitamp
	 * 
	 * @param role
	 */
	public void hideBmpFrame(int role) {
		if (role == 1) {
			// Acts only on a visible view, so hiding twice does nothing the second time.
			if (teacherImg != null && teacherImg.getVisibility() == View.VISIBLE) {
				teacherImg.setImageBitmap(null);
				teacherImg.setVisibility(View.GONE);
			}

		} else {
			if (studentImg != null && studentImg.getVisibility() == View.VISIBLE) {
				studentImg.setImageBitmap(null);
				studentImg.setVisibility(View.GONE);
			}
		}
	}


	/**
	 * 清除资源
	 * */
	public void clear() {
		if (teacherImg != null) {
			teacherImg.setImageBitmap(null);
		}
		if (studentImg != null) {
			studentImg.setImageBitmap(null);
		}
	}
	

	/**
	 * 销毁资源
	 * */
	public void destory() {
		// setPlayer does nothing in this class.
		setPlayer(null);
		if (mDuobeiNativeViewNew != null) {
			mDuobeiNativeViewNew = null;
		}
		if (drawViewCallback != null) {
			drawViewCallback = null;
		}
		if (pptPageCallback != null) {
			pptPageCallback = null;
		}
	}
	
	
	public void setBitmap(Bitmap bitmap) {
		// Unlike the watermark methods, this has no null check and fails after destory or when
		// initView was skipped.
		pptPageCallback.setImageBitmap(bitmap);
	}
	
	public Paint getWatermarkPaint() {
		if (drawViewCallback != null) {
			return drawViewCallback.getWatermarkPaint();
		} else {
			return null;
		}
	}
	
	/**
	 * 设置水印画笔
	 * @param watermarkPaint
	 */
	public void setWatermarkPaint(Paint watermarkPaint){
		if (drawViewCallback != null) {
			drawViewCallback.setWatermarkPaint(watermarkPaint);
		}
	}

}
