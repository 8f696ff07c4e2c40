/*
 * Supplies rows for a list of recommended apps. Each row shows an app logo, a name and a
 * description, taken from the OfferApp at that position. Rows are inflated once and then reused,
 * with their child views cached in a Holder stored as the view's tag, so each call to getView only
 * rebinds data.
 */
package com.ralrebex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrebex.activity.R;
import com.ralrebex.object.OfferApp;
import com.ralrebex.override.AsyncImageView;
import com.ralrebex.setting.SettingAppOfferActivity;
import com.ralrebex.tools.Console;
import com.ralrebex.tools.Tools;

import java.util.List;

/**
 * 应用推荐
 */
public class AppOfferAdapter extends BaseAdapter {
	
	/**
	 * Backing list, held by reference; its size drives getCount and its order gives the row
	 * positions.
	 */
	private List<OfferApp> offerList;
	private LayoutInflater mInflater;
	private Context mContext;
	
	public AppOfferAdapter(SettingAppOfferActivity context, List<OfferApp> list){
		offerList = list;
		// The inflater is fetched once here so getView does not look it up for every row.
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
	}
	

	public int getCount() {
		return this.offerList.size();
	}


	public Object getItem(int position) {
		return offerList.get(position);
	}


	public long getItemId(int position) {
		return position;
	}


	/**
	 * Reuses convertView when the list hands one back; otherwise inflates offer_item and caches
	 * its three child views in a new Holder. The data binding below runs in both cases, so a
	 * recycled row never keeps the previous app's text or logo.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		OfferApp mOffer = offerList.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.offer_item, null);
			holder = new Holder();
			holder.logo = (AsyncImageView) convertView.findViewById(R.id.offer_item_logo);
			holder.name = (TextView) convertView.findViewById(R.id.offer_item_name);
			holder.desc = (TextView) convertView.findViewById(R.id.offer_item_desc);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The logo field is not loaded directly; Tools.getPicUrl turns it into the URL used for
		// the list-size image, and AsyncImageView loads from that URL.
		holder.logo.setUrl(Tools.getPicUrl(mContext, mOffer.appLogo, Tools.RALREBEX_IMAGE_POSITION_LIST));
		Console.e("AO", mOffer.appLogo);
		holder.name.setText(mOffer.name);
		holder.desc.setText(mOffer.description);
		return convertView;
	}
	
	/**
	 * Per-row cache of child views, stored via setTag so findViewById runs only when a row is
	 * first created.
	 */
	private static class Holder{
		AsyncImageView logo;
		TextView name;
		TextView desc;
	}
	

}
