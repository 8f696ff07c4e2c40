/*
 * Lets a user reset a forgotten password by phone. One button requests a verification code for the
 * typed number. The other submits the number, the code and a new password; on success it logs in
 * with that password and routes to the next screen. Each network call starts from a click with a
 * progress dialog. Its listener turns the reply into a Message, 4 meaning success, -2 a server
 * result code carried in obj and -3 an exception or network failure, and posts it to a matching
 * Handler that dismisses the dialog and reacts.
 */
package com.ralrebex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.ralrebex.application.RalrebexToast;
import com.ralrebex.net.EventListener;
import com.ralrebex.net.RalrebexService;
import com.ralrebex.setting.RalrebexUserHelpActivity;
import com.ralrebex.sql.DbTools;
import com.ralrebex.tools.CommondVar;
import com.ralrebex.tools.Console;
import com.ralrebex.tools.HttpHelper;
import com.ralrebex.tools.JsonUtils;
import com.ralrebex.tools.Store;
import com.ralrebex.tools.Tools;

import java.util.HashMap;
import java.util.Map;

/**
 * 通过手机找回密码的activity
 * 
 * 
 */
public class RalrebexFindPsPhoneActivity extends RalrebexBaseActivity implements
		View.OnClickListener {
	private Button btnOk, btnYanzheng ;
	private ImageButton btnBack;
	private EditText txtPhone, txtPs, txtYanzh;
	private String phone = "", ps = "";
	private RalrebexToast toast;
	private static final String TAG = "RalrebexFindPsPhoneActivity";
	/** 手机号未在系统中注册 */
	private static final int STATE_ACCOUNTNULL = -10;
	/**
	 * Written by FindPSListener just before it posts its message and read by findPsHandler on what
	 * 4. It holds the keys account and ps only when the server returned result code "0"; otherwise
	 * it is an empty map.
	 */
	private HashMap<String, String> map;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ralrebex_findps_phone);
		this.btnOk = (Button) findViewById(R.id.btnok);
		this.btnBack = (ImageButton) findViewById(R.id.btnback);
		this.btnYanzheng = (Button)findViewById(R.id.btnyanzheng);
		this.txtPhone = (EditText) findViewById(R.id.etxt_phone);
		this.txtYanzh = (EditText) findViewById(R.id.etxt_yanzheng);
		this.txtPs = (EditText) findViewById(R.id.etxt_ps);
		btnBack.setOnClickListener(this);
		this.btnOk.setOnClickListener(this);
		this.btnYanzheng.setOnClickListener(this);
		toast = new RalrebexToast(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatches the three buttons. A network call is made only after the local checks pass,
		// and each call shows a progress dialog that the matching handler dismisses.
		switch (v.getId()) {
		case R.id.btnback:
			finish();
			break;
		case R.id.btnok:
			String psString = txtPs.getText().toString();
			String phone = txtPhone.getText().toString();
			String yanzhengString = txtYanzh.getText().toString();
			// Blank phone or password, after trimming, is reported first. Only then are the phone
			// format, the code and the password format checked, in that order, so a malformed
			// phone with an empty code shows only the phone error. The code is tested untrimmed,
			// so a code made of spaces passes here.
			if (!"".equals(psString.trim()) && !"".equals(phone.trim())) {
				if (!Tools.isPhone(phone)) {
					toast.showToast(getResources()
							.getText(R.string.phone_error).toString());
				} else if ("".equals(yanzhengString)) {
					toast.showToast(getResources()
							.getText(R.string.yanzheng_error).toString());
				} else if (!Tools.isPs(psString)) {
					toast.showToast(getResources()
							.getText(R.string.user_error_ps).toString());
				} else {
					// The listener keeps the account and new password so that a successful reset
					// can log in with them without reading the fields again.
					FindPSListener listener = new FindPSListener(this,
							findPsHandler);
					listener.mAccount = phone;
					listener.mPassword = psString;
					Tools.showProgressDialog(this, "Loading......");
					RalrebexService.getInstance(getApplicationContext())
							.findPsByEmailOrPhone(listener, 1, phone,
									psString, yanzhengString);
				}
			} else {
				toast.showToast(getResources()
						.getText(R.string.phone_ps_error).toString());
			}

			break;
		case R.id.btnyanzheng:
			String stringPhone = txtPhone.getText().toString();
			// Only the phone format is checked before requesting a code; the code and password
			// fields are not looked at here.
			if (!Tools.isPhone(stringPhone)) {
				toast.showToast(getResources()
						.getText(R.string.phone_error).toString());
			} else {
				GetCodeListener codeListener = new GetCodeListener(this,getYanzhengHandler);
				Tools.showProgressDialog(this, "Loading......");
				RalrebexService.getInstance(getApplicationContext()).findPsByPhoneGetVCode(codeListener, stringPhone);
			}
			break;
		default:
			break;
		}
	}

	/** 找回密码 */
	public class FindPSListener implements EventListener {

		private Context mContext;
		private Handler handler;
		public String mAccount, mPassword;

		public FindPSListener(Context c, Handler handler) {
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
			// Type 0 means a reply arrived, and its result code picks the message. "0" gives 4
			// with the credentials placed in the map, "2030" gives STATE_ACCOUNTNULL, and any
			// other code gives -2 with the code in obj. A parse exception gives -3 with the
			// exception in obj, and a nonzero type gives -3 with obj left null.
			Message message = new Message();
			HashMap<String, String> hashMap  = new HashMap<String,String>();
			if (type == 0) {
				try {
					JsonUtils utils = new JsonUtils(data);
					String reCode = utils.getResultCode();
					if ("0".equals(reCode)) {
						message.what = 4;
						hashMap.put("account", mAccount);
						hashMap.put("ps", mPassword);
					} else if ("2030".equals(reCode)) { // 手机号未在系统中注册
						message.what = STATE_ACCOUNTNULL;
					} else {
						message.what = -2;
						message.obj = reCode;
					}
				} catch (Exception e) {
					message.obj = e;
					message.what = -3;
				}
			} else {
				Console.e(TAG, "Network Error!");
				message.what = -3;
			}
			// The map is replaced before the message is sent, so the handler reads this attempt's
			// credentials rather than an earlier one's; on any failure it becomes an empty map.
			map = hashMap;
			handler.sendMessage(message);
		}
	}

	private Handler findPsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs first for every message, so the progress dialog is closed whatever the outcome.
			Tools.dialogDismiss();
			switch (msg.what) {
			case -1:
				toast.showToast(getResources()
						.getText(R.string.ralrebex_findps_fail).toString());
				break;
			case 4:
				// Proceeds only if the listener stored both credentials; otherwise nothing more
				// happens after the dialog is dismissed.
				if (map != null && map.get("account")!=null && map.get("ps") != null ) {
					// 用新密码自动登录
					LoginListener listener = new LoginListener(RalrebexFindPsPhoneActivity.this, loginHandler) ;
					listener.mAccount = map.get("account") ;
					listener.mPassword = map.get("ps") ;
					Tools.showProgressDialog(RalrebexFindPsPhoneActivity.this, "正在登录...");
					// The auto-login reuses loginHandler below, so a successful reset ends in the
					// same routing as a normal login.
					RalrebexService.getInstance(getApplicationContext()).loginSysByPhone(listener, map.get("account"), map.get("ps"));
				}
				break;
			case -2:
				Tools.getErrorByCode(RalrebexFindPsPhoneActivity.this,
						msg.obj.toString());
				break;
			case -3:
				// For a network failure obj is null; the cast of null succeeds, so exceptionDeal
				// is then called with null.
				Tools.exceptionDeal(RalrebexFindPsPhoneActivity.this,
						(Exception) msg.obj);
				break;
			case STATE_ACCOUNTNULL:
				toast.showToast("该邮箱尚未注册") ;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	/** 发送验证码 */
	public class GetCodeListener implements EventListener {

		private Context mContext;
		private Handler handler;

		public GetCodeListener(Context c, Handler handler) {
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
			// Same mapping as the reset listener but without the unregistered-number case. "0"
			// gives 4, which getYanzhengHandler shows as the code-sent toast.
			Message message = new Message();
			if (type == 0) {
				try {
					JsonUtils utils = new JsonUtils(data);
					String reCode = utils.getResultCode();
					if ("0".equals(reCode)) {
						message.what = 4;
					} else {
						message.what = -2;
						message.obj = reCode;
					}
				} catch (Exception e) {
					message.obj = e;
					message.what = -3;
				}
			} else {
				Console.e(TAG, "Network Error!");
				message.what = -3;
			}
			handler.sendMessage(message);
		}
	}

	private Handler getYanzhengHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Tools.dialogDismiss();
			switch (msg.what) {
			case -1:
				toast.showToast(getResources()
						.getText(R.string.phone_yanzheng_error).toString());
				break;
			case 4:
				toast.showToast(getResources()
						.getText(R.string.phone_yanzheng_ok).toString());
				break;
			case -2:
				Tools.getErrorByCode(RalrebexFindPsPhoneActivity.this,
						msg.obj.toString());
				break;
			case -3:
				Tools.exceptionDeal(RalrebexFindPsPhoneActivity.this,
						(Exception) msg.obj);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};
	@Override
	protected void onDestroy() {
		// Closes any progress dialog still showing if the activity is destroyed before a reply
		// arrives.
		Tools.dialogDismiss();
		super.onDestroy();
	}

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
			// On code "0" the two server flags are saved first, because case 5 of loginHandler
			// reads them back. A login counts only when the returned user id is non-blank;
			// otherwise it gives -1. The global user gets the id and account with a null password,
			// and the preferences get UseLogin "1" with an empty UserPassword, so the plain
			// password is stored in neither place.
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
							// mContext must be an Activity for this cast; the activity passes
							// itself in when it builds the listener.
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
	/** 登录 */
	private Handler loginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Tools.dialogDismiss();
			switch (msg.what) {
			case -1:
				toast.showToast(getResources()
						.getText(R.string.ralrebex_login_no).toString());
				break;
			case 4:
				if (getCurrentFocus() != null) {
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(RalrebexFindPsPhoneActivity.this
									.getCurrentFocus().getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
				}
				// The handler itself is handed to getUserChannels. None of the listeners here send
				// what 5, so the navigation in case 5 is driven by that call's reply.
				HttpHelper.getUserChannels(RalrebexFindPsPhoneActivity.this, this,
						CommondVar.user.getUser_id());
				break;
			case -2:
				Tools.getErrorByCode(RalrebexFindPsPhoneActivity.this,
						msg.obj.toString());
				break;
			case -3:
				Tools.exceptionDeal(RalrebexFindPsPhoneActivity.this,
						(Exception) msg.obj);
				break;
			case 5:
				String intrest = Store.getPreference(
						RalrebexFindPsPhoneActivity.this, "is_selected_channel");
				// A channel flag of "" or "0" sends the user to channel selection, marked as
				// coming from regist. A missing flag or any other value falls to the else branch,
				// where a read flag of "1" opens the main page and anything else opens the help
				// guide. Example: flags "1" and "0" lead to the help page.
				if (intrest != null && ("".equals(intrest) || "0".equals(intrest))) {
					// 选择兴趣爱好
					Intent intent = new Intent(RalrebexFindPsPhoneActivity.this, RalrebexSubActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("from", "regist");
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
				} else {
					// 引导页--新增频道
					String read_new = Store.getPreference(
							RalrebexFindPsPhoneActivity.this,
							"is_read_new_required");
					if (read_new != null && "1".equals(read_new)) {
						// 主页
						Intent intent = new Intent(RalrebexFindPsPhoneActivity.this,
								MainPageActivity.class);
						intent.putExtra("intent_from", 0) ;
						startActivity(intent);
					} else {
						Intent intent = new Intent(RalrebexFindPsPhoneActivity.this,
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

}
