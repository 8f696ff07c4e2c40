/*
 * Footer row of the list that carries no data; its view comes from the list_footer layout.
 */
package com.ralrebex.items;

import android.content.Context;
import android.view.ViewGroup;

import com.ralrebex.activity.R;
import com.ralrebex.itemviews.ItemView;

public class FootItem extends Item {

	@Override
	public ItemView newView(Context context, ViewGroup parent) {
		 return Item.createCellFromXml(context, R.layout.list_footer, parent);
	}

}
