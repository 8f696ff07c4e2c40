package com.ralrebex.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.ralrebex.application.PageViewOnSelectionInterface;

/**
 * 每个 PageViewOnSelectionInterface 一页，页面就是它的 getView()
 */
public class PageSeleAdapter extends PagedAdapter {

	private final PageViewOnSelectionInterface[] mPages;

	public PageSeleAdapter(PageViewOnSelectionInterface[] pages) {
		mPages = pages;
	}

	@Override
	public int getCount() {
		return mPages.length;
	}

	@Override
	public Object getItem(int position) {
		return mPages[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mPages[position].getView();
	}
}
