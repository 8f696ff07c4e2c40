/*
 * Base for adapters used with BaseCommondListview, which pauses the AsyncImageViews found under
 * the ids this method returns.
 */
package com.ralrebex.override;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/*
 * 抽象类Adapter，继承此类，并重载getImageViewIntegers方法，将adapter中所有的AsyncImageView的id写入
 */
public abstract class CommondBaseAdapter extends BaseAdapter {
	public Context context;

	public CommondBaseAdapter(Context context) {

		this.context = context;
	}

	public abstract ArrayList<Integer> getImageViewIntegers();
}
