/*
 * Footer row view that implements ItemView with empty methods, so preparing, binding and pausing
 * images do nothing for it.
 */
package com.ralrebex.itemviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ralrebex.items.Item;

public class FootItemView extends LinearLayout implements ItemView {

	public FootItemView(Context context,AttributeSet attrs) {
		super(context,attrs);
	}
	
	public FootItemView(Context context) {
		super(context);
	}


	
	@Override
	public void prepareItemView() {
		
	}

	@Override
	public void setObject(Item aItem, int position) {

	}

	@Override
	public void setImageViewPause(boolean pause) {

	}

}
