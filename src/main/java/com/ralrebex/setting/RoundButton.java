/*
 * A Button that, unless switched off, paints an arrow image near its right edge on top of the
 * normal button drawing, with its insets read from dimension resources.
 */
package com.ralrebex.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.Button;

import com.ralrebex.activity.R;

public class RoundButton extends Button {
	
	private Context mContext;
	private int drawId = R.drawable.jiantou;
	private boolean isDraw = true;
	
	public RoundButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}
	
	/**
	 * invalidate forces a redraw so turning the arrow on or off shows at once.
	 */
	public void setIsDraw(boolean flag) {
		this.isDraw = flag;
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isDraw) {
			int width = this.getWidth();
			int high = this.getHeight();
			int offer = mContext.getResources().getDimensionPixelSize(R.dimen.button_offer);
			int offer_high = mContext.getResources().getDimensionPixelSize(R.dimen.button__high_offer);
			// The bitmap is decoded from resources on every draw.
			Bitmap bitmap = getBitmap(drawId);
			if (bitmap != null && canvas != null) {
				// x keeps the bitmap offer pixels from the right edge; y centres it vertically and
				// shifts it down by half of offer_high, e.g. height 60, bitmap 20, offer_high 4
				// gives y = 22.
				canvas.drawBitmap(bitmap, width - bitmap.getWidth() - offer, 
						(high - bitmap.getHeight() + offer_high) / 2, null);
			}
		}
	}
	
	private Bitmap getBitmap(int res) {
		return BitmapFactory.decodeResource(mContext.getResources(), res);
	}

}
