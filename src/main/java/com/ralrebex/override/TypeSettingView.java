/*
 * Draws content by handing each onDraw to TextFormWork, along with its parent as the layout that
 * receives picture views.
 */
package com.ralrebex.override;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class TypeSettingView extends View {

	private TextFormWork mFormWork;

	public TypeSettingView(Context context) {
		super(context);
	}

	public TypeSettingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFormWork(TextFormWork formWork) {
		mFormWork = formWork;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mFormWork != null) {
			// The parent must be a RelativeLayout, as TypeSettingRelativeLayout provides.
			mFormWork.onDrawCanvas(canvas, (RelativeLayout) getParent());
		}
	}

}
