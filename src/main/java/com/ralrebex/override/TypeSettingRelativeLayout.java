/*
 * Hosts a TypeSettingView as child 0, with picture views added after it by TextFormWork.
 * setContent removes those pictures and restarts layout; when layout ends, TypeSettingHandler
 * sizes the view to the reported pixel height, recomputes the visible range and resumes picture
 * loading. A scrolling parent calls setScrollY and then refreshView to redraw the visible part.
 */
package com.ralrebex.override;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ralrebex.activity.R;
import com.ralrebex.object.Content_Channel;
import com.ralrebex.tools.Tools;

public class TypeSettingRelativeLayout extends RelativeLayout {

	private Context mContext;

	private TypeSettingView view;

	private TextFormWork mFormWork;

	private Content_Channel mContent;

	private int mWdith;

	private int mHeight;

	private int mScrollY = 0;

	private int mTopOffset;

	private int mViewHeight = 0;

	private int mTopoffsetTitle;

	public TypeSettingRelativeLayout(Context context) {
		super(context);
		mContext = context;
		init();
	}

	private void init() {
		// The context must be an Activity; the view starts at screen height until layout reports
		// its real height.
		int[] wh = Tools.getScreenWH((Activity) mContext);
		mWdith = wh[0];
		mHeight = wh[1];

		view = new TypeSettingView(mContext);

		int outOffset = getResources().getDimensionPixelSize(
				R.dimen.type_setting_outoffset_leftright);

		mTopoffsetTitle = getResources().getDimensionPixelSize(R.dimen.top_height);

		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, mHeight);
		layoutParams.leftMargin = outOffset;
		layoutParams.rightMargin = outOffset;
		addView(view, layoutParams);

		mFormWork = new TextFormWork(mWdith, mContext, new TypeSettingHandler());
		view.setFormWork(mFormWork);
	}

	public void setContent(Content_Channel content) {
		mContent = content;
		clearPic();
		mFormWork.setContent(mContent);
	}

	public void setTopOffset(int top) {
		mTopOffset = top;
	}

	@Override
	public void setScrollY(int scrollY) {
		// Only records the parent's scroll offset for measureScroll; it does not scroll this
		// layout.
		mScrollY = scrollY;
	}

	private void measureScroll() {
		int[] measureVisable = mathTextViewVisable(mScrollY);
		mFormWork.setScrollY(measureVisable);
	}

	public void refreshView() {
		measureScroll();
		view.invalidate();
	}

	public void setPausePicLoad(boolean pause){
		mFormWork.setOnPausePicLoad(pause);
	}
	
	/**
	 * Maps the parent's scroll to pixels of this view, which begins at offset: with offset 300,
	 * visible height 1000 and view height 5000, scrollY 500 gives [200, 1200] and scrollY 100
	 * gives [0, 800].
	 */
	private int[] mathTextViewVisable(int scrollY) {
		int offset = mTopOffset + mTopoffsetTitle;
		int h = mViewHeight;
		int start;
		int end;
		int[] range = new int[2];
		int height = Tools.getVisibleHigh((Activity) mContext);
		int init = height - offset;
		if (scrollY >= offset) {
			start = scrollY - offset;
			if (start + height < h) {
				end = start + height;
			} else {
				end = h;
			}
		} else {
			start = 0;
			end = init + scrollY;
		}

		range[0] = start;
		range[1] = end;

		return range;
	}

	private void clearPic() {
		// Keeps child 0, the text view, and removes every picture view.
		removeViews(1, getChildCount() - 1);
	}

	public class TypeSettingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			int h = msg.what;
			ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
			layoutParams.height = h;
			view.setLayoutParams(layoutParams);
			mViewHeight = h;
			refreshView();
			setPausePicLoad(false);
		}
	}
}
