package com.ralrebex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralrebex.items.Item;
import com.ralrebex.itemviews.ItemView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 显示 Item 列表；每个 Item 类是一种视图类型
 */
public class ItemAdapter extends BaseAdapter {

	// 空适配器挂上 ListView 时类型数就要够，Item 子类不超过这个数
	private static final int VIEW_TYPE_COUNT = 10;

	private final Context mContext;
	private List<Item> mItems = new ArrayList<Item>();
	private final HashMap<Class<?>, Integer> mTypes = new HashMap<Class<?>, Integer>();

	public ItemAdapter(Context context) {
		mContext = context;
	}

	/**
	 * 替换全部内容；复制一份，调用者的列表之后在别的线程改动也不影响这里
	 */
	public void setItem(List<Item> items) {
		mItems = new ArrayList<Item>(items);
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Item getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		Class<?> c = mItems.get(position).getClass();
		Integer type = mTypes.get(c);
		if (type == null) {
			type = mTypes.size();
			mTypes.put(c, type);
		}
		return type;
	}

	@Override
	public boolean isEnabled(int position) {
		return mItems.get(position).enabled;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Item item = mItems.get(position);
		ItemView view = (ItemView) convertView;
		if (view == null) {
			view = item.newView(mContext, parent);
			view.prepareItemView();
		}
		view.setObject(item, position);
		return (View) view;
	}
}
