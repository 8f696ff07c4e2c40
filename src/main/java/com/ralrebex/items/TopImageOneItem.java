/*
 * Holds one top-story channel for the topstory_pic_one layout, copying the first channel's cover
 * and title into url and imageTitle at construction.
 */
package com.ralrebex.items;

import android.content.Context;
import android.view.ViewGroup;

import com.ralrebex.activity.R;
import com.ralrebex.itemviews.ItemView;
import com.ralrebex.object.Content_Channel;
import com.ralrebex.object.TopStory;

import java.util.ArrayList;

public class TopImageOneItem extends Item {
	public ArrayList<Content_Channel> channels;
	public String url = "", imageTitle = "";
	private TopStory mTopStory;
	public TopImageOneItem(ArrayList<Content_Channel> channalList,
			TopStory topStory) {
		channels = channalList;
		mTopStory = topStory;
		init();
	}

	private void init() {
		// Reads only element 0, so the list must not be empty or ArrayList.get throws
		// IndexOutOfBoundsException; extra elements are ignored.
		url = channels.get(0).getCover();
		imageTitle = channels.get(0).getTitle();
	}

	@Override
	public ItemView newView(Context context, ViewGroup parent) {
		return Item.createCellFromXml(context, R.layout.topstory_pic_one,
				parent);
	}
	
	public TopStory getTopStory(){
		return mTopStory;
	}
}
