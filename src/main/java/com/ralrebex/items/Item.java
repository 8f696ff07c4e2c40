package com.ralrebex.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.ralrebex.itemviews.ItemView;

/**
 * 列表项的数据，由 ItemAdapter 显示；每个子类对应一种 ItemView
 */
public abstract class Item {

	/** 能否点击，ItemAdapter.isEnabled 返回它 */
	public boolean enabled;

	public Item() {
		enabled = true;
	}

	public abstract ItemView newView(Context context, ViewGroup parent);

	/**
	 * 从布局创建 ItemView，不挂到 parent 上
	 */
	public static ItemView createCellFromXml(Context context, int layoutId, ViewGroup parent) {
		return (ItemView) LayoutInflater.from(context).inflate(layoutId, parent, false);
	}
}
