/*
 * Shows short toasts centred on screen, using a custom layout. The class extends RelativeLayout,
 * but only its stored Context is used, to inflate R.layout.ralrebex_toast.
 */
package com.ralrebex.application;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrebex.activity.R;

public class RalrebexToast extends RelativeLayout {
	
	private Context mContext;
	
	public RalrebexToast(Context context) {
		super(context);
		mContext = context;
	}
	
	/**
	 * Each call inflates a new view and creates a new Toast, so repeated calls show separate
	 * toasts one after another instead of updating one.
	 */
	public void showToast(String txt) {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.ralrebex_toast, null);
		TextView tView = (TextView)view.findViewById(R.id.toast_text);
		tView.setText(txt);
		Toast toast = new Toast(mContext);
		toast.setGravity(Gravity.CENTER,0 , 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(view);
		toast.show();		
				
	}

}
