/*
 * Contract for list row views; the implementations here expect prepareItemView to run before
 * setObject binds an item and its position.
 */
package com.ralrebex.itemviews;

import com.ralrebex.items.Item;

public interface ItemView {

	public void prepareItemView();
	
	
	public void setObject(Item aItem,int posintion);


	/**
	 * 控制异步加载图片是否停止
	 * @param pause
	 */
	public void setImageViewPause(boolean pause);
}
