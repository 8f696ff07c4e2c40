package com.ralrebex.override;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * 图片位置条：numPages 段居中排开，第 position 段高亮；position 可等于 numPages（都不亮）
 */
public class PicBar extends View {

	private static final int NORMAL_COLOR = 0xFFCCCCCC;
	private static final int HIGHLIGHT_COLOR = 0xFF3399CC;

	private int mMaxWidth = Integer.MAX_VALUE;
	private int mNumPages;
	private int mPosition;
	private Drawable mNormal;
	private Drawable mHighlight;
	private final Paint mPaint = new Paint();

	public PicBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 每段的最大宽度
	 */
	public void setMaxWidth(int maxWidth) {
		mMaxWidth = maxWidth;
		invalidate();
	}

	public void setNumPages(int numPages) {
		mNumPages = numPages;
		invalidate();
	}

	public void setPosition(int position) {
		mPosition = position;
		invalidate();
	}

	/**
	 * 用图片代替默认颜色
	 */
	public void setInit(int normalDrawable, int highlightDrawable) {
		mNormal = getResources().getDrawable(normalDrawable);
		mHighlight = getResources().getDrawable(highlightDrawable);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mNumPages <= 0) {
			return;
		}
		int seg = Math.min(mMaxWidth, getWidth() / mNumPages);
		int left = (getWidth() - seg * mNumPages) / 2;
		for (int i = 0; i < mNumPages; i++) {
			int l = left + i * seg;
			boolean on = i == mPosition;
			if (mNormal != null) {
				Drawable d = on ? mHighlight : mNormal;
				d.setBounds(l, 0, l + seg, getHeight());
				d.draw(canvas);
			} else {
				mPaint.setColor(on ? HIGHLIGHT_COLOR : NORMAL_COLOR);
				canvas.drawRect(l, 0, l + seg, getHeight(), mPaint);
			}
		}
	}
}
