package com.ralrebex.override;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 页码条：一页一段，当前页高亮
 */
public class PagerControl extends View {

	private static final int BAR_COLOR = 0x40FFFFFF;
	private static final int HIGHLIGHT_COLOR = 0xFFFFFFFF;

	private int mNumPages;
	private int mCurrentPage;
	private final Paint mPaint = new Paint();

	public PagerControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setNumPages(int numPages) {
		mNumPages = numPages;
		invalidate();
	}

	public void setCurrentPage(int currentPage) {
		mCurrentPage = currentPage;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mNumPages <= 0) {
			return;
		}
		float seg = (float) getWidth() / mNumPages;
		mPaint.setColor(BAR_COLOR);
		canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
		mPaint.setColor(HIGHLIGHT_COLOR);
		canvas.drawRect(mCurrentPage * seg, 0, (mCurrentPage + 1) * seg, getHeight(), mPaint);
	}
}
