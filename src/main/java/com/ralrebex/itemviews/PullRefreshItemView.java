/*
 * Row view that implements ItemView with empty bodies, so prepareItemView, setObject and
 * setImageViewPause do nothing and ignore the item and position passed in.
 */
package com.ralrebex.itemviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ralrebex.items.Item;

public class PullRefreshItemView extends LinearLayout implements ItemView{

	public PullRefreshItemView(Context context,AttributeSet attrs) {
		super(context,attrs);
	}
	
	public PullRefreshItemView(Context context) {
		super(context);
	}

	@Override
	public void prepareItemView() {
		
	}

	@Override
	public void setObject(Item aItem, int posintion) {
		
	}

	@Override
	public void setImageViewPause(boolean pause) {
		
	}
}
