/*
 * A ListView that listens to its own scroll state and pauses image loading in the visible rows
 * while a fling is running, then resumes it when scrolling becomes a touch drag or stops. It can
 * hold an ItemAdapter or a CommondBaseAdapter, and the one that is set decides how rows are
 * searched. With an ItemAdapter each row view is told to pause as a whole. With a
 * CommondBaseAdapter, the view ids that the adapter lists are looked up inside each row.
 */
package com.ralrebex.override;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

import com.ralrebex.adapter.ItemAdapter;
import com.ralrebex.itemviews.ItemView;

import java.util.ArrayList;

public class BaseCommondListview extends ListView implements OnScrollListener {
	private static final String TAG = BaseCommondListview.class.getSimpleName();
	private boolean isEnable = true;
	private CommondBaseAdapter adapter;
	private ItemAdapter itemAdapter;
	private Context context;

	/*
	 * 构造函数
	 */

	public BaseCommondListview(Context context) {
		super(context);
		this.context = context;
		// The view registers itself as its own scroll listener, so a later outside
		// setOnScrollListener call would replace it and stop the pausing.
		setOnScrollListener(this);
	}

	public BaseCommondListview(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setOnScrollListener(this);
	}

	public BaseCommondListview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		setOnScrollListener(this);
	}

	public void setCommondAdapter(CommondBaseAdapter adapter) {
		this.adapter = adapter;
		super.setAdapter(adapter);
	}

	public void setItemAdapter(ItemAdapter adapter) {
		this.itemAdapter = adapter;
		super.setAdapter(adapter);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	/*
	 * 快速滑动时暂停图片加载，其余状态恢复
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case SCROLL_STATE_FLING:
			searchAsyncImageViews(view, true);
			break;
		case SCROLL_STATE_IDLE:
			searchAsyncImageViews(view, false);
			break;
		case SCROLL_STATE_TOUCH_SCROLL:
			searchAsyncImageViews(view, false);
			break;
		}
	}

	/*
	 * 暂停或恢复当前可见子项中AsyncImageView的图片加载
	 */
	private void searchAsyncImageViews(ViewGroup viewGroup, boolean pause) {
		int child = viewGroup.getChildCount();
		for (int j = 0; j < child; j++) {
			// The ItemAdapter wins when both fields are set, and every child must then be an
			// ItemView or the cast throws ClassCastException.
			if (itemAdapter != null) {
				ItemView itemView = (ItemView) viewGroup.getChildAt(j);
				itemView.setImageViewPause(pause);
			} else if (adapter != null) {
				ArrayList<Integer> imageViewIntegers = adapter
						.getImageViewIntegers();
				if (imageViewIntegers == null || imageViewIntegers.size() == 0)
					continue;
				int areas = imageViewIntegers.size();
				for (int i = 0; i < areas; i++) {
					AsyncImageView imageView = (AsyncImageView) viewGroup
							.getChildAt(j)
							.findViewById(
									imageViewIntegers.get(i));
					// A row that lacks one of the ids, or hides that view, is skipped for that id.
					if (imageView != null
							&& imageView.getVisibility() == View.VISIBLE) {
						imageView.setPaused(pause);
					}
				}
			}
		}
	}
}
