package com.ralrebex.override;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.ralrebex.activity.R;
import com.ralrebex.adapter.MyChannelAdapter;
import com.ralrebex.object.Channel;

/**
 * 我的频道列表：按住行上的把手（mychannel_item_pusher）上下拖，松手处的行就是新位置。
 * 第 0 行（系统频道）不能拖，也不能放到它上面。
 */
public class DragListView extends ListView {

	// 被拖的行，没在拖时为 -1
	private int mDragPos = -1;
	private int mDragY;
	// 按下点离行顶的距离
	private int mOffsetY;
	// 跟着手指走的行图
	private Bitmap mDragBitmap;
	private final Paint mPaint = new Paint();

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setAlpha(160);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN
				&& startDrag((int) ev.getX(), (int) ev.getY())) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	// 按在第 1 行起的可见把手上才开始拖
	private boolean startDrag(int x, int y) {
		int pos = pointToPosition(x, y);
		if (pos < 1) {
			return false;
		}
		View row = getChildAt(pos - getFirstVisiblePosition());
		View handle = row.findViewById(R.id.mychannel_item_pusher);
		if (handle == null || handle.getVisibility() != VISIBLE) {
			return false;
		}
		Rect r = new Rect();
		handle.getDrawingRect(r);
		offsetDescendantRectToMyCoords(handle, r);
		if (!r.contains(x, y)) {
			return false;
		}
		mDragPos = pos;
		mDragY = y;
		mOffsetY = y - row.getTop();
		mDragBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
		row.draw(new Canvas(mDragBitmap));
		invalidate();
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mDragPos < 0) {
			return super.onTouchEvent(ev);
		}
		int y = (int) ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			mDragY = y;
			// 靠近上下边时滚动列表
			int edge = getHeight() / 6;
			if (y < edge) {
				smoothScrollBy(-edge / 3, 50);
			} else if (y > getHeight() - edge) {
				smoothScrollBy(edge / 3, 50);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			drop(y);
			// 继续收尾
		case MotionEvent.ACTION_CANCEL:
			mDragPos = -1;
			mDragBitmap = null;
			invalidate();
			break;
		}
		return true;
	}

	// 放到手指下的那一行，最靠前是第 1 行
	private void drop(int y) {
		int to = pointToPosition(getWidth() / 2, y);
		if (to == INVALID_POSITION) {
			to = y < getChildAt(0).getTop() ? getFirstVisiblePosition() : getLastVisiblePosition();
		}
		to = Math.max(to, 1);
		if (to != mDragPos) {
			MyChannelAdapter adapter = (MyChannelAdapter) getAdapter();
			Channel channel = adapter.getItem(mDragPos);
			adapter.remove(mDragPos);
			adapter.insert(channel, to);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mDragBitmap != null) {
			canvas.drawBitmap(mDragBitmap, 0, mDragY - mOffsetY, mPaint);
		}
	}
}
