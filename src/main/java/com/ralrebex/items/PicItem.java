/*
 * Holds up to three channels shown side by side in one picture row, plus the full channel list
 * those entries come from.
 */
package com.ralrebex.items;

import android.content.Context;
import android.view.ViewGroup;

import com.ralrebex.activity.R;
import com.ralrebex.itemviews.ItemView;
import com.ralrebex.object.Content_Channel;

import java.util.ArrayList;

public class PicItem extends Item {

	/**
	 * PicItemView hides the second and third cells when their content is null.
	 */
	public Content_Channel contentOne, contentTwo, contentThree;
	public ArrayList<Content_Channel> list;

	public PicItem(Content_Channel contentOne, Content_Channel contentTwo,
			Content_Channel contentThree, ArrayList<Content_Channel> list) {

		this.contentOne = contentOne;
		this.contentTwo = contentTwo;
		this.contentThree = contentThree;
		this.list = list;

	}

	@Override
	public ItemView newView(Context context, ViewGroup parent) {
		return Item.createCellFromXml(context, R.layout.channel_pic_layout_item, parent);
	}

}
