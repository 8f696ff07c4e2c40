/*
 * Signs a user in with an account and password, logging the screen start, cancel and submit
 * actions. After a successful login it routes to channel selection, the main page or the help
 * guide, depending on flags the server returned. A click starts the login through RalrebexService
 * with a LoginListener that saves the session and turns the reply into a Message. loginHandler
 * then fetches the user's channels on what 4 and does the routing on what 5. Password recovery is
 * reachable from both a button and an options-menu item.
 */
package com.ralrebex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.ralrebex.application.RalrebexToast;
import com.ralrebex.net.EventListener;
import com.ralrebex.net.RalrebexService;
import com.ralrebex.setting.RalrebexUserHelpActivity;
import com.ralrebex.sql.DbTools;
import com.ralrebex.tools.CommondVar;
import com.ralrebex.tools.Console;
import com.ralrebex.tools.HttpHelper;
import com.ralrebex.tools.JsonUtils;
import com.ralrebex.tools.LogRecord;
import com.ralrebex.tools.Store;
import com.ralrebex.tools.Tools;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录界面
 * 
 * 
 */
public class RalrebexLoginActivity extends RalrebexBaseActivity implements
		View.OnClickListener {
	private Button btnOk, btnBack, btnfindPs;
	private EditText etxtUseId, etxtPs;

	private RalrebexToast toast;
	public static final String TAG = "RalrebexLoginActivity";
	private Menu mMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ralrebex_login_new);
		this.showStubView();
		toast = new RalrebexToast(this);

		LogRecord.getInstance(this).setLogData(this, LogRecord.KYLogADActionTypeStartToLogin, "", "",
				"");

	}

	/**
	 * Must run after setContentView, as onCreate does, or every findViewById lookup returns null.
	 */
	protected void showStubView() {
		this.etxtUseId = (EditText) this.findViewById(R.id.EditText01);
		this.etxtPs = (EditText) findViewById(R.id.EditText02);
		this.btnfindPs = (Button) findViewById(R.id.btnfindps);

		btnOk = (Button) this.findViewById(R.id.Button02);
		btnBack = (Button) this.findViewById(R.id.Button01);
		btnfindPs.setOnClickListener(this);

		this.btnOk.setOnClickListener(this);
		this.btnBack.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Button01:
			LogRecord.getInstance(this).setLogData(this, LogRecord.KYLogADActionTypeLoginCancel,
					"", "", "");
			finish();
			break;
		case R.id.Button02:
			String userId = etxtUseId.getText().toString();
			String psString = etxtPs.getText().toString();

			// Only exactly empty strings are rejected here. Whitespace-only input and the phone
			// format are not checked on this screen.
			if ("".equals(userId) || "".equals(psString)) {
				toast.showToast(getResources().getText(R.string.idps_error)
						.toString());
			} else {
				LogRecord.getInstance(this).setLogData(this, LogRecord.KYLogADActionTypeLoginLogin,
						"", "", "");

				// The typed account is kept on the listener because the listener stores it as the
				// user's account, alongside the user id from the reply.
				LoginListener listener = new LoginListener(this, loginHandler);
				listener.mAccount = userId;
				listener.mPassword = psString;
				Tools.showProgressDialog(this, "正在登录...");
				RalrebexService.getInstance(getApplicationContext())
						.loginSysByPhone(listener, userId, psString);
			}
			break;
		case R.id.btnfindps:
			Intent it = new Intent(RalrebexLoginActivity.this,
					RalrebexFindPsActivity.class);
			startActivity(it);
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		super.onCreateOptionsMenu(menu);

		getMenuInflater().inflate(R.menu.ralrebex_login_menu, menu);
		mMenu = menu;
		return true;
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for the recovery item to mark it handled; other items take the superclass
		// result.
		boolean isOk = false;
		switch (item.getItemId()) {
		case R.id.find_password:
			Intent intent = new Intent(RalrebexLoginActivity.this,
					RalrebexFindPsActivity.class);
			startActivity(intent);
			isOk = true;
			break;
		default:
			isOk = super.onOptionsItemSelected(item);
			break;
		}
		return isOk;
	};

	/** 登录 */
	public class LoginListener implements EventListener {

		private Context mContext;
		private Handler handler;
		public String mAccount, mPassword;

		public LoginListener(Context c, Handler handler) {
			mContext = c;
			this.handler = handler;
		}

		@Override
		public void status() {

		}

		@Override
		public void data(byte[] data, int len) {

		}

		@Override
		public void error(int id, String description) {

		}

		@Override
		public void onResult(int type, String data) {
			// Maps the reply exactly as the phone-reset screen's login listener does. Code "0"
			// with a non-blank user id gives 4 after the flags, user and preferences are saved,
			// and "0" without an id gives -1. Another code gives -2 with the code in obj, and a
			// parse exception or nonzero type gives -3.
			Message message = new Message();
			if (type == 0) {
				try {
					JsonUtils utils = new JsonUtils(data);
					String reCode = utils.getResultCode();
					if ("0".equals(reCode)) {
						Store.setPreference(mContext, "is_selected_channel",
								utils.getSelectedChannelState());
						Store.setPreference(mContext, "is_read_new_required",
								utils.getReadNewRequiredState());
						String result = utils.getResultLogin();
						if (null != result && !"".equals(result.trim())) {
							CommondVar.user.setUser_id(result);
							CommondVar.user.setAccount(mAccount);
							CommondVar.user.setPassword(null);// 不留明文密码
							DbTools.initUser(mContext, CommondVar.user);
							Map<String, String> map = new HashMap<String, String>();
							map.put("UseLogin", String.valueOf("1"));
							map.put("UserName", mAccount);
							map.put("UserPassword", "");
							map.put("UserID", result);
							// mContext must be an Activity for this cast; this activity passes
							// itself when creating the listener.
							Store.setPerference((Activity) mContext, map);
							message.what = 4;
						} else {
							message.what = -1;
						}
					} else {
						message.what = -2;
						message.obj = reCode;
					}
				} catch (Exception e) {
					message.what = -3;
					message.obj = e;
				}
			} else {
				Console.e(TAG, "Network Error!");
				message.what = -3;
			}
			handler.sendMessage(message);
		}
	}

	private Handler loginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Tools.dialogDismiss();
			switch (msg.what) {
			case -1:
				toast.showToast(getResources().getText(R.string.ralrebex_login_no)
						.toString());
				break;
			case 4:
				if (getCurrentFocus() != null) {
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(RalrebexLoginActivity.this
									.getCurrentFocus().getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
				}

				// Passing this handler makes the channel request's reply come back here. Case 5 is
				// the only branch that leaves the screen after a successful login.
				HttpHelper.getUserChannels(RalrebexLoginActivity.this, this,
						CommondVar.user.getUser_id());
				break;
			case -2:
				Tools.getErrorByCode(RalrebexLoginActivity.this,
						msg.obj.toString());
				break;
			case -3:
				Tools.exceptionDeal(RalrebexLoginActivity.this, (Exception) msg.obj);
				break;

			case 5:
				String intrest = Store.getPreference(RalrebexLoginActivity.this,
						"is_selected_channel");
				// Example: is_selected_channel "1" with is_read_new_required "1" opens the main
				// page with intent_from 0. A channel flag of "0" opens RalrebexSubActivity
				// whatever the read flag is.
				if (intrest != null && (("").equals(intrest) || "0".equals(intrest))) {
					// 选择兴趣爱好
					Intent intent = new Intent(RalrebexLoginActivity.this,
							RalrebexSubActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("from", "regist");
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
				} else {
					// 引导页--新增频道
					String read_new = Store.getPreference(
							RalrebexLoginActivity.this, "is_read_new_required");
					if (read_new != null && "1".equals(read_new)) {
						// 主页
						Intent intent = new Intent(RalrebexLoginActivity.this,
								MainPageActivity.class);
						intent.putExtra("intent_from", 0) ;
						startActivity(intent);
					} else {
						Intent intent = new Intent(RalrebexLoginActivity.this,
								RalrebexUserHelpActivity.class);
						intent.putExtra("type", true);
						startActivity(new Intent(intent));
					}

					finish();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	protected void onDestroy() {
		// Dismisses a progress dialog left open if the screen closes while a login is still
		// pending.
		Tools.dialogDismiss();
		super.onDestroy();
	}
}
