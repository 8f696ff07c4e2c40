/*
 * Pairs a channel entry with the position it was given, for a row built from the
 * ralrebex_text_part_contentpic layout.
 */
package com.ralrebex.items;

import android.content.Context;
import android.view.ViewGroup;

import com.ralrebex.activity.R;
import com.ralrebex.itemviews.ItemView;
import com.ralrebex.object.Content_Channel;

public class ReaderContentPic extends Item {
	public Content_Channel content;
	/**
	 * Stored as passed; nothing here checks or derives it.
	 */
	public int position;

	public ReaderContentPic(Content_Channel content, int position) {
		this.content = content;
		this.position = position;
	}

	@Override
	public ItemView newView(Context context, ViewGroup parent) {
		return Item.createCellFromXml(context,
				R.layout.ralrebex_text_part_contentpic, parent);
	}

}
