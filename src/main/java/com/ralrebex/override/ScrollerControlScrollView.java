/*
 * Reports the vertical scroll offset to a listener and signals when scrolling has come to rest.
 * onScrollChanged passes each changed offset to scroll() and marks the state as scrolling, then
 * may call stopScroll() for the same offset. onTouchEvent also calls stopScroll() when a touch
 * ends with almost no finger movement.
 */
package com.ralrebex.override;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ScrollerControlScrollView extends ScrollView {

	/** 滑动状态停止 */
	public static final int SCROLL_STATE_STOP = 0;
	/** 滑动状态滑动中 */
	public static final int SCROLL_STATE_SCROLL = 1;
	/** 滑动状态变化量 */
	private static final int SCROLL_MIXOFFSET = 2;
	/**
	 * Largest finger travel in pixels, from down to up or cancel, that still counts as a release
	 * without a drag.
	 */
	private static final int ONTOUCH_MIXOFFSET = 2;
	private int mState = SCROLL_STATE_STOP;
	private OnScrollerListener mOnScrollerListener;
	private Context mContext;
	/**
	 * Y of the last ACTION_DOWN, used to measure how far the finger moved before release.
	 */
	private float mLastY = 0;

	public ScrollerControlScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public ScrollerControlScrollView(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * 设置滑动监听器
	 * 
	 * @param onScrollerListener
	 *            滑动监听器
	 */
	public void setOnScrollerListener(OnScrollerListener onScrollerListener) {
		mOnScrollerListener = onScrollerListener;
	}

	@Override
	public boolean onTouchEvent(android.view.MotionEvent ev) {
		int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			float dy = ev.getY() - mLastY;
			// For example, a press at y=300 released at y=302 gives dy=2, so stopScroll fires; a
			// release at y=310 leaves it to onScrollChanged.
			if (Math.abs(dy) <= ONTOUCH_MIXOFFSET) {
				// 当手指抬起时，ScrollView处于静止状态
				if (null != mOnScrollerListener) {
					mOnScrollerListener.stopScroll(getScrollY());
				}
			}
			mLastY = 0;
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (null != mOnScrollerListener && t != oldt) {
			mOnScrollerListener.scroll(t);
			mState = SCROLL_STATE_SCROLL;
		}
		// By operator precedence the state check applies only to the bottom case: a step of at
		// most 2 px, or offset 0, always fires stopScroll, while the bottom offset (child height
		// minus view height) fires only if the state is not already stop.
		if (null != mOnScrollerListener
				&& (Math.abs(t - oldt) <= SCROLL_MIXOFFSET || t == 0 || t == (getChildAt(0)
						.getMeasuredHeight() - getHeight())
						&& mState != SCROLL_STATE_STOP)) {
			// 当ScrollView滑到顶部、底部，或停止状态稳定时调用
			mOnScrollerListener.stopScroll(t);
			mState = SCROLL_STATE_STOP;
		}
	}

	public interface OnScrollerListener {
		/**
		 * 滑动监听
		 * 
		 * @param scrollY
		 *            垂直滑动距离
		 */
		void scroll(int scrollY);

		/**
		 * 滑动停止监听
		 * 
		 * @param scrollY
		 *            垂直滑動距離
		 */
		void stopScroll(int scrollY);
	}

}
