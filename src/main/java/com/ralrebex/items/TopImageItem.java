/*
 * Holds up to three top-story channels for the topstory_pic_three layout, and at construction
 * copies each one's cover and title into separate url and imageTitle fields.
 */
package com.ralrebex.items;

import android.content.Context;
import android.view.ViewGroup;

import com.ralrebex.activity.R;
import com.ralrebex.itemviews.ItemView;
import com.ralrebex.object.Content_Channel;
import com.ralrebex.object.TopStory;

import java.util.ArrayList;

public class TopImageItem extends Item {

	public ArrayList<Content_Channel> channels;
	public int size = 0;
	public String url1 = "", url2 = "", url3 = "";
	public String imageTitle1 = "", imageTitle2 = "", imageTitle3 = "";
	private TopStory mTopStory;
	public TopImageItem(ArrayList<Content_Channel> channalList,
			TopStory topStory) {
		channels = channalList;
		mTopStory = topStory;
		setUrl();
	}

	private void setUrl() {
		size = channels.size();
		// The cases fall through, so size 3 fills slots 3, 2 and 1, size 2 fills 2 and 1, and size
		// 1 fills only 1; any other size, including 0, leaves every slot an empty string.
		switch (size) {
		case 3:
			url3 = channels.get(2).getCover();
			imageTitle3 = channels.get(2).getTitle();
		case 2:
			url2 = channels.get(1).getCover();
			imageTitle2 = channels.get(1).getTitle();
		case 1:
			url1 = channels.get(0).getCover();
			imageTitle1 = channels.get(0).getTitle();
			break;
		}

	}

	@Override
	public ItemView newView(Context context, ViewGroup parent) {
		return Item.createCellFromXml(context, R.layout.topstory_pic_three,
				parent);
	}
	
	public TopStory getTopStory(){
		return mTopStory;
	}

}
