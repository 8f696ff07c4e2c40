/*
 * Shows a full-screen, swipeable help tour of four images and records, on the server and in
 * preferences, that the user has read it. onCreate reads whether to open the main page afterwards,
 * binds a PagedView to HelpAdapter and a PicBar page indicator, then at once reports completion
 * through RalrebexService. The listener turns the server reply into a Message for the handler,
 * which stores the read flag on success or shows an error for a non-zero result code. The tour
 * ends by tapping the last image or by swiping onto the trailing empty page, and both paths open
 * MainPageActivity only when the flag is set.
 */
package com.ralrebex.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ralrebex.activity.RalrebexBaseActivity;
import com.ralrebex.activity.MainPageActivity;
import com.ralrebex.activity.R;
import com.ralrebex.adapter.PagedAdapter;
import com.ralrebex.net.EventListener;
import com.ralrebex.net.RalrebexService;
import com.ralrebex.override.PagedView;
import com.ralrebex.override.PicBar;
import com.ralrebex.tools.Console;
import com.ralrebex.tools.JsonUtils;
import com.ralrebex.tools.Store;
import com.ralrebex.tools.Tools;

public class RalrebexUserHelpActivity extends RalrebexBaseActivity {
	public static final String TAG =  "RalrebexUserHelpActivity";
	private PagedView pageView;
	private PicBar picBar;
	/**
	 * Four help images followed by a 0 entry that serves as an extra blank page; reaching it ends
	 * the activity, so the adapter counts five pages.
	 */
	private int[] imgIdArray = {R.drawable.ralrebex_userhelp_1,
								R.drawable.ralrebex_userhelp_2,
								R.drawable.ralrebex_userhelp_3,
								R.drawable.ralrebex_userhelp_4,
								0};
	/**
	 * Taken from the boolean extra "type", false when absent; when true, closing the tour launches
	 * MainPageActivity marked as coming from login.
	 */
	private boolean mStartMainPage ;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = getIntent();
		if(i != null){
			mStartMainPage =i.getBooleanExtra("type", false);
		}
		setContentView(R.layout.ralrebex_userhelp);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
									WindowManager.LayoutParams.FLAG_FULLSCREEN);
		bindControl();
		UserHelperListener  listener = new UserHelperListener(this, handler);
		// The completion report is sent as soon as the tour opens, before any page has been
		// viewed.
		RalrebexService.getInstance(getApplicationContext()).finishUserHelper(listener);
	}

	private void bindControl() {
		picBar = (PicBar) findViewById(R.id.picbar);
		pageView = (PagedView) findViewById(R.id.pageview);
		pageView.setAdapter(new HelpAdapter());
		pageView.setOnPageChangeListener(new PagedView.OnPagedViewChangeListener() {
			@Override
			public void onStopTracking(PagedView pagedView) {}

			@Override
			public void onStartTracking(PagedView pagedView) {}

			@Override
			public void onPageChanged(PagedView pagedView, int previousPage,
					int newPage) {
				// Only page indices inside the array are forwarded to the indicator.
				if (newPage < imgIdArray.length) {
					picBar.setPosition(newPage);
				}
			}
		});
	    picBar.setInit(R.drawable.ralrebex_bar, R.drawable.ralrebex_bar_h);
		// One less than the array length, so the blank closing page gets no indicator dot: 5
		// entries give 4 dots.
		picBar.setNumPages(imgIdArray.length -1);
	}

	public class UserHelperListener implements EventListener {
		private Context mContext;
		private Handler handler;
		public UserHelperListener(Context context, Handler handler) {
			mContext = context;
			this.handler = handler;
		}
		@Override
		public void status() {}
		@Override
		public void data(byte[] data, int len) {}
		@Override
		public void error(int id, String description) {}

		@Override
		public void onResult(int type, String data) {
			Console.e("data", data);
			Message m = new Message();
			// Any type other than 0, or a parse exception, leaves what at 0, which the handler
			// ignores.
			if (type == 0) {
				try {
					String reCode = new JsonUtils(data).getResultCode();
					if(!("0".equals(reCode))){
						m.what = -2;
						m.obj = reCode;
					}else{
						m.what = 4;
					}
				} catch (Exception e) {
				}
			}
			handler.sendMessage(m);
		
		}
	}
	/**
	 * Back is swallowed, so the tour can only be left through the last image or the blank page.
	 */
	@Override
	public void onBackPressed() {
	}
	private class HelpAdapter extends PagedAdapter {
		@Override
		public int getCount() {
			return imgIdArray.length;
		}
		
		@Override
		public Object getItem(int position) {
			return imgIdArray[position];
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The trailing empty page closes the help screen
			if (position == imgIdArray.length-1){
				if(mStartMainPage){
					Intent i = new Intent(RalrebexUserHelpActivity.this,MainPageActivity.class);
					i.putExtra(MainPageActivity.INTENT_FROM_PAGE, MainPageActivity.INTENT_FROM_PAGE_LOGIN);
					startActivity(i);
				}
				finish();
			}
			if (convertView == null) {
				convertView = new ImageView(RalrebexUserHelpActivity.this);
			}
			// For the blank page this sets resource 0, which leaves the view with no background.
			convertView.setBackgroundResource(imgIdArray[position]);
			// Only the last real image, index 3 of 5, becomes clickable, giving a tap alternative
			// to swiping onto the blank page.
			if (position == (imgIdArray.length-2)){
				convertView.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						if(mStartMainPage){
							Intent i = new Intent(RalrebexUserHelpActivity.this,MainPageActivity.class);
							i.putExtra(MainPageActivity.INTENT_FROM_PAGE, MainPageActivity.INTENT_FROM_PAGE_LOGIN);
							startActivity(i);
						}
						finish();
					}
				});
			}
			return convertView;
		}
	}
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				// Storing "1" under this key marks the help tour as read for later launches.
				Store.setPreference(RalrebexUserHelpActivity.this,
						Store.USER_IS_READ_NEW_REQUIRED, "1");
				break;
			case -2:
				// obj carries the non-zero result code placed there by the listener.
				Tools.getErrorByCode(RalrebexUserHelpActivity.this,msg.obj.toString());
				break;
			}
		}
	};
}
