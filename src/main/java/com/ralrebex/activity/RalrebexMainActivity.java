/*
 * Entry screen offering password login, registration, social login, or continuing with already
 * chosen channels (the Button04 path). The continue path submits the subscription through
 * RalrebexService and SetSubscribeListener. On success dingyueHandler saves login mode "2" and
 * opens the main or help screen. A sliding drawer holds a two-page image pager whose PicBar
 * indicator follows page changes while the drawer is open. BACK closes the drawer, or needs a
 * second press within EXIT_TIMEOUT ms to finish, after which onDestroy ends the process.
 */
package com.ralrebex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SlidingDrawer;

import com.ralrebex.application.RalrebexToast;
import com.ralrebex.application.SubscribeSysChannleWrapper;
import com.ralrebex.net.EventListener;
import com.ralrebex.net.RalrebexService;
import com.ralrebex.override.HorizontalPager;
import com.ralrebex.override.PicBar;
import com.ralrebex.setting.RalrebexUserHelpActivity;
import com.ralrebex.sql.DbTools;
import com.ralrebex.tools.CommondVar;
import com.ralrebex.tools.Console;
import com.ralrebex.tools.JsonUtils;
import com.ralrebex.tools.LogRecord;
import com.ralrebex.tools.Store;
import com.ralrebex.tools.Tools;

import java.util.HashMap;
import java.util.Map;

public class RalrebexMainActivity extends RalrebexBaseActivity {
	public static final String TAG = "RalrebexMainActivity";
	private Button btnLogin;
	private Button btnRegist;
	private Button btnWeibo;
	private Button btnOk;
	private HorizontalPager pager;
	private PicBar picBar;
	private ImageView img1;
	private ImageView img2;
	private SlidingDrawer mDrawer;
	private ImageView imgArrow;
	/**
	 * Set only by the drawer open and close listeners. It decides whether BACK closes the drawer
	 * and whether the pager updates the indicator.
	 */
	private boolean mDrawerOpen = false;
	private int mWidth;
	private SubscribeSysChannleWrapper sub;
	/**
	 * Stays true for EXIT_TIMEOUT ms after a first BACK press. If it is true when onDestroy runs,
	 * the process is ended.
	 */
	private boolean mIsExit = false;
    private static final int EXIT_TIMEOUT = 2000;
	/**
	 * Receives only the delayed message from onKeyDown, which ends the exit window by clearing
	 * mIsExit.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mIsExit = false;
			super.handleMessage(msg);
		}

	};
	private RalrebexToast toast;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ralrebex_test_login);

		toast = new RalrebexToast(this);

		mWidth = getResources().getDimensionPixelSize(
				R.dimen.top_picbar_sub_max_width);
		btnLogin = (Button) findViewById(R.id.Button01);
		btnRegist = (Button) findViewById(R.id.Button02);
		btnWeibo = (Button) findViewById(R.id.Button03);
		btnOk = (Button) findViewById(R.id.Button04);
		mDrawer = (SlidingDrawer) findViewById(R.id.slidingdrawer);
		imgArrow = (ImageView) findViewById(R.id.ImageView01);
		picBar = (PicBar) findViewById(R.id.picBar);
		picBar.setMaxWidth(mWidth);
		initImage();
		btnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(RalrebexMainActivity.this,
						RalrebexLoginActivity.class);
				RalrebexMainActivity.this.startActivity(it);
			}
		});
		btnRegist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(RalrebexMainActivity.this,
						RalrebexRegistActivity.class);
				RalrebexMainActivity.this.startActivity(it);
			}
		});
		btnWeibo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(RalrebexMainActivity.this,
						RalrebexLoginWeiboActivity.class);
				RalrebexMainActivity.this.startActivity(it);
			}
		});
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Continuing needs at least one channel in the current user. A null or empty list
				// only shows a toast.
				if (CommondVar.user.getUserChannels() != null
						&& CommondVar.user.getUserChannels().size() > 0) {
					SetSubscribeListener listener = new SetSubscribeListener(RalrebexMainActivity.this,dingyueHandler);
					Tools.showProgressDialog(RalrebexMainActivity.this, "正在提交...");
					RalrebexService.getInstance(getApplicationContext()).setMySubscribe(listener, 0);
				} else {
					toast.showToast(getResources().getText(R.string.ralrebex_aaaa)
							.toString());
				}
			}
		});
		mDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {

			@Override
			public void onDrawerOpened() {
				imgArrow.setBackgroundResource(R.drawable.ralrebex_whyjiantouxia);
				mDrawerOpen = true;
			}
		});
		mDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {

			@Override
			public void onDrawerClosed() {
				imgArrow.setBackgroundResource(R.drawable.ralrebex_whyjiantou);
				mDrawerOpen = false;
			}
		});
		// Built after the views are set up. What initComm does is decided by
		// SubscribeSysChannleWrapper.
		sub = new SubscribeSysChannleWrapper(this, true);
		sub.initComm();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Tools.dialogDismiss();
    	// Any destruction that happens while the two-second window is open, not only the second
    	// BACK press, ends the process here.
    	if( mIsExit == true ){		
    		System.exit(0);
    	}
	};

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean stopDefaultAction;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mDrawerOpen) {
				mDrawer.animateClose();
			} else {
				// Example: BACK at 0 ms shows the toast and arms the window, and the delayed
				// message clears it at 2000 ms. A second press at 1500 ms finishes the activity,
				// while one at 2500 ms only shows the toast again.
				if( !mIsExit ){		
					toast.showToast(getResources().getString(R.string.exit_timeout));
					mIsExit = true;
					handler.sendEmptyMessageDelayed(0, EXIT_TIMEOUT);
				}else{
					// Resets "isstart" to "0" before finishing through the double press.
					Store.setPreference(this, "isstart", "0");
					LogRecord.getInstance(this).setLogData(this, LogRecord.KYLogADActionTypeApplicationTerminal,"","","");
					RalrebexMainActivity.this.finish();
				}				
			}
			// BACK never reaches super.onKeyDown. On this path the activity ends only through the
			// finish call on a second press.
			stopDefaultAction = false;
		} else {
			stopDefaultAction = super.onKeyDown(keyCode, event);
		}
		return stopDefaultAction;
	}

	private void initImage() {
		img1 = new ImageView(this);
		img1.setBackgroundResource(R.drawable.why1);
		img2 = new ImageView(this);
		img2.setBackgroundResource(R.drawable.why2);
		pager = (HorizontalPager) findViewById(R.id.pager);
		pager.addView(img1);
		pager.addView(img2);
		picBar.setMaxWidth(mWidth);
		// Matches the two ImageViews added to the pager above. Position 0 is the first image.
		picBar.setNumPages(2);
		picBar.setPosition(0);

		pager.addOnScrollListener(new HorizontalPager.OnScrollListener() {
			@Override
			public void onViewScrollFinished(int currentPage) {
				// While the drawer is closed, page changes leave the indicator where it was and
				// are not logged.
				if (mDrawerOpen) {
					picBar.setPosition(currentPage);
					LogRecord
							.getInstance(RalrebexMainActivity.this)
							.setLogData(RalrebexMainActivity.this,
									LogRecord.KYLogADActionTypeStartShowWhyLogin, "", "", "");
				}
			}

			@Override
			public void onScroll(int scrollX) {

			}
		});

	}
	/**
	 * Distinct from the -2 and -3 error codes that SetSubscribeListener also posts to
	 * dingyueHandler.
	 */
	public static final int SUCCESS_SUBSCRIBE  = -9;
	Handler dingyueHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			Tools.dialogDismiss();
			switch (msg.what) {
				case SUCCESS_SUBSCRIBE:{
						Map<String, String> map = new HashMap<String, String>();
						// Login mode "2", beside the 3 to 6 written by the social login listener.
						map.put("UseLogin", String.valueOf("2"));
						map.put("UserID", CommondVar.user.getUser_id());
						Store.setPerference(RalrebexMainActivity.this, map);
						// Marks channels as chosen, so a later social login (case 5) does not send
						// the user back to the subscription screen.
						Store.setPreference(RalrebexMainActivity.this, "is_selected_channel", "1");
						String result = Store.getPreference(RalrebexMainActivity.this, "is_read_new_required");
			    		// Same choice as the social login screen: "1" opens the main page, and
			    		// anything else, including null, opens the help screen.
			    		if(result!=null && "1".equals(result)) {
			    			Intent i = new Intent();
							i.setClass(RalrebexMainActivity.this, MainPageActivity.class);
							startActivity(i);
			    		} else  {
			    			Intent i = new Intent();
							i.setClass(RalrebexMainActivity.this, RalrebexUserHelpActivity.class);
							i.putExtra("type", true);
							RalrebexMainActivity.this.startActivity(new Intent(i));
			    		}
			    		LogRecord.getInstance(RalrebexMainActivity.this).setLogData(RalrebexMainActivity.this, LogRecord.KYLogADActionTypeStartGuest,"","","");
			    		RalrebexMainActivity.this.finish();
						
				}break;				
				case -3:
					Tools.exceptionDeal(RalrebexMainActivity.this, (Exception)msg.obj);
					break;
				case -2: {// 反馈消息
					Tools.getErrorByCode(RalrebexMainActivity.this, msg.obj.toString());
				}
				break;
			}
			super.handleMessage(msg);
		}

	};
	
	public class SetSubscribeListener implements EventListener {

		private Context mContext;
		private Handler H;
		
		public SetSubscribeListener(Context c, Handler h)
		{
			mContext = c;
			H = h;
		}

		@Override
		public void status() {
			
		}

		@Override
		public void data(byte[] data, int size) {
			
		}

		@Override
		public void onResult(int type, String data) {
			
			Message m = new Message();
			if (type == 0) {
				try {
					JsonUtils jsonUtils = new JsonUtils(data);
					String reCode = jsonUtils.getResultCode();
					String userid = jsonUtils.getUserId();
					// The user id is adopted before the result code is checked, so even an error
					// reply can set it, but only when the user has none yet. A null userid also
					// passes this test and only writes null over null.
					if(!"".equals(userid)&&CommondVar.user.getUser_id()==null)  {
						CommondVar.user.setUser_id(userid);
					}
					if ("0".equals(reCode)) {
						m.what = SUCCESS_SUBSCRIBE;
						// The user is saved to the database only on success, before the handler
						// navigates away.
						DbTools.createOrUpdateUser(mContext, CommondVar.user);
					} else {
						m.what = -2;// 服务器返回错误代码，需要判断进行提示
						m.obj = reCode;
					}
				} catch (Exception e) {
					// Json解析错误
					m.obj = e;
					m.what = -3;
				}
				
			} else {
				// A non-zero type posts -3 without an exception object attached.
				Console.e(TAG, "Network Error!");
				m.what = -3;
			}
			
			H.sendMessage(m);
		}

		@Override
		public void error(int type, String msg) {
			
		}
		
	}

}
