/*
 * Carries one channel entry for a list row, either a regular row tied to its channel list or a top
 * row tied to a TopStory; newView uses the main_list_item layout.
 */
package com.ralrebex.items;

import android.content.Context;
import android.view.ViewGroup;

import com.ralrebex.activity.R;
import com.ralrebex.itemviews.ItemView;
import com.ralrebex.object.Content_Channel;
import com.ralrebex.object.TopStory;

import java.util.ArrayList;

public class ChannelItem extends Item {
	// get title,coverid,source_id
	public Content_Channel content;
	public ArrayList<Content_Channel> list;
	/**
	 * Set this to true only on items built with a TopStory, because ChannelItemView then reads
	 * getTopStory() instead of list.
	 */
	public boolean isTop = false;
	private TopStory mTopStory;

	public ChannelItem(Content_Channel content, ArrayList<Content_Channel> list) {
		this.content = content;
		enabled = true;
		this.list = list;
	}

	public ChannelItem(Content_Channel content, boolean isTop,
			TopStory topStory) {
		this.isTop = isTop;
		enabled = true;
		this.content = content;
		mTopStory = topStory;
	}
	@Override
	public ItemView newView(Context context, ViewGroup parent) {
		return Item.createCellFromXml(context, R.layout.main_list_item, parent);
	}
	
	public void setIsTop(boolean isTop){
		this.isTop = isTop;
	}
	
	public TopStory getTopStory(){
		return mTopStory;
	}
}
