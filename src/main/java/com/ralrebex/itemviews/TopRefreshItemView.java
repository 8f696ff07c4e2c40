/*
 * Item view with no behaviour of its own: all three ItemView methods are empty, so it ignores the
 * item and position it is given.
 */
package com.ralrebex.itemviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.ralrebex.items.Item;

public class TopRefreshItemView extends RelativeLayout implements ItemView {

	public TopRefreshItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void prepareItemView() {
	}

	@Override
	public void setObject(Item item, int position) {
	}

	@Override
	public void setImageViewPause(boolean pause) {
	}

}
