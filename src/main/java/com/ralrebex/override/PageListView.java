/*
 * Tracks the first visible row index and the pixel top of the first child, so
 * ListViewPositionRecord can save and later restore the scroll spot. The row index is updated on
 * every scroll event, and each scroll state change refreshes the top and marks the pair as new.
 */
package com.ralrebex.override;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import com.ralrebex.override.ListViewPositionRecord.Position;

public class PageListView extends BaseCommondListview implements
		OnScrollListener {
	private int firstItem = 0;
	private int top = 0;
	private boolean isChange = false;

	public PageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		firstItem = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		getMyTop();
	}

	/**
	 * Hands out the tracked position once per scroll state change. The first call after a change
	 * returns (firstItem, top) and clears the flag, and later calls return (-1, -1) until the list
	 * scrolls again.
	 */
	public Position getPosition() {
		Position position;
		if (isChange) {
			isChange = false;
			position = new Position(firstItem, top);
		} else {
			position = new Position(-1, -1);
		}
		return position;
	}

	private void getMyTop() {
		// With no children, top keeps its old value, yet the position is still marked as new.
		ViewGroup item = (ViewGroup) getChildAt(0);
		if (item != null) {
			top = item.getTop();
		}
		isChange = true;
	}
}
