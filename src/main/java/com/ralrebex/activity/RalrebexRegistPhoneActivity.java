/*
 * Runs the phone-number sign-up screen, which also acts as an account-bind screen when the
 * launching intent carries binduser = 1. onClick validates the form and hands a listener to
 * RalrebexService. Each listener turns the reply into a Message code and sends it to one of three
 * Handlers: 4 for success, -1 for empty data, -2 for a server result code, -3 for an exception or
 * network failure, and REGIST_EX for result code 2036. The Handlers are created with the
 * no-argument constructor while the activity is built, so they run on that thread's looper
 * whatever thread the reply arrives on. On success, sign-up opens RalrebexSubActivity, while bind
 * first fetches user channels and opens MainPageActivity on code 5.
 */
package com.ralrebex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.ralrebex.application.RalrebexToast;
import com.ralrebex.net.EventListener;
import com.ralrebex.net.RalrebexService;
import com.ralrebex.object.User;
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

public class RalrebexRegistPhoneActivity extends RalrebexTitleHostActivity implements View.OnClickListener {
	public static final String TAG = "RalrebexRegistPhoneActivity";
	private Button btnYanzheng;
	private EditText txtYanzh, txtPhone, txtPs, txtPsagain;
	private String userId = "";
	/**
	 * A value of 1 selects bind mode: registration passes true to registByPhone, replies go to
	 * bindByPhoneHandler, and the get-code log event is skipped. Any other value, including the
	 * default 0 when the extra is missing, means plain sign-up.
	 */
	private int isBind;
	private RalrebexToast toast;
	/**
	 * The value 0 does not clash with the other codes the handlers switch on (-1, -2, -3, 4, 5).
	 */
	public static final int REGIST_EX = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isBind = getIntent().getIntExtra("binduser", 0);
		toast = new RalrebexToast(this);
	}

	@Override
	protected void init() {
		txtTitle.setText(getResources().getText(R.string.ralrebex_regist_phone_title));
		btnOk.setText(getResources().getText(R.string.ralrebex_regist));
		btnOk.setOnClickListener(this);
		btnBack.setOnClickListener(this);
	}

	@Override
	protected void showStubView() {
		// The form fields exist only after the stub is inflated here and stay null until then, so
		// onClick depends on this having run.
		ViewStub vstub = (ViewStub) findViewById(R.id.view_kuyunregistphone);
		viewBelow = vstub.inflate();
		btnYanzheng = (Button) viewBelow.findViewById(R.id.btnyanzheng);
		txtPhone = (EditText) viewBelow.findViewById(R.id.etxt_phone);
		txtYanzh = (EditText) viewBelow.findViewById(R.id.etxt_yanzheng);
		txtPs = (EditText) viewBelow.findViewById(R.id.etxt_ps);
		txtPsagain = (EditText) viewBelow.findViewById(R.id.etxt_psagain);
		btnYanzheng.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnback:
			LogRecord.getInstance(this).setLogData(this,
					LogRecord.KYLogADActionTypePhoneRegCancel, "", "", "");
			finish();
			break;
		case R.id.btnok:
			String sps = txtPs.getText().toString();
			String sPsagain = txtPsagain.getText().toString();
			String sPhone = txtPhone.getText().toString();
			String sYanzh = txtYanzh.getText().toString();
			// Checks run in order and only the first failure is shown. For example, password "   "
			// with an invalid phone reports phone_ps_error, because the trimmed password is empty.
			// The code field is compared untrimmed, so a lone space passes that check.
			if ("".equals(sps.trim()) || "".equals(sPhone.trim())) {
				toast.showToast(getResources().getText(R.string.phone_ps_error).toString());
			} else if (!Tools.isPhone(sPhone)) {
				toast.showToast(getResources().getText(R.string.phone_error).toString());
			} else if ("".equals(sYanzh)) {
				toast.showToast(getResources().getText(R.string.yanzheng_error).toString());
			} else if (!Tools.isPs(sps)) {
				toast.showToast(getResources().getText(R.string.user_error_ps).toString());
			} else if (!sps.equals(sPsagain)) {
				toast.showToast(getResources().getText(R.string.psagain_error).toString());
			} else {// 注册
				LogRecord.getInstance(this).setLogData(this,
						LogRecord.KYLogADActionTypePhoneRegRegister, "", "", "");
				// Both branches build the same listener and differ only in the handler and the
				// last flag to registByPhone. mPhone is set before the call because the listener
				// reads it when the reply arrives.
				if (1 == isBind) {
					RegListener RegisterListener = new RegListener(this, bindByPhoneHandler);
					RegisterListener.mPhone = sPhone;
					RegisterListener.mPassword = sps;
					// Whichever handler receives the reply closes this dialog; onDestroy closes it
					// otherwise.
					Tools.showProgressDialog(this, "Loading......");
					RalrebexService.getInstance(getApplicationContext()).registByPhone(RegisterListener, sPhone, sps, sYanzh, true);
				} else {
					RegListener RegisterListener = new RegListener(this, registByPhoneHandler);
					RegisterListener.mPhone = sPhone;
					RegisterListener.mPassword = sps;
					Tools.showProgressDialog(this, "Loading......");
					RalrebexService.getInstance(getApplicationContext()).registByPhone(RegisterListener, sPhone, sps, sYanzh, false);
				}
			}

			break;
		case R.id.btnyanzheng:
			String stringPhone = txtPhone.getText().toString();
			if (!Tools.isPhone(stringPhone)) {
				toast.showToast(getResources().getText(R.string.phone_error).toString());
			} else {// 获取验证码
				// Bind mode skips only the log event; the code request is the same in both modes.
				if (1 != isBind) {
					LogRecord.getInstance(this).setLogData(this,
							LogRecord.KYLogADActionTypePhoneRegGetCode, "", "", "");
				}
				GetCodeListener listener = new GetCodeListener(
						RalrebexRegistPhoneActivity.this, getYanzhengHandler);
				listener.mPhone = stringPhone;
				Tools.showProgressDialog(RalrebexRegistPhoneActivity.this,
						"正在获取验证码");
				RalrebexService.getInstance(getApplicationContext())
						.registByPhoneGetVCode(listener, stringPhone);
			}

			break;
		default:
			break;
		}

	}

	private Handler getYanzhengHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissing before the switch closes the dialog for every code, including ones no
			// case matches.
			Tools.dialogDismiss();
			switch (msg.what) {
			case -1:
				toast.showToast(getResources().getText(R.string.phone_yanzheng_error).toString());
				break;
			case -2:
				// For -2, obj holds the server result code string that the listener stored.
				Tools.getErrorByCode(RalrebexRegistPhoneActivity.this,
						msg.obj.toString());
				break;
			case -3:
				Tools.exceptionDeal(RalrebexRegistPhoneActivity.this,
						(Exception) (msg.obj));
				break;
			case 4:
				toast.showToast(getResources().getText(R.string.phone_yanzheng_ok).toString());
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * 注册账号在登陆成功的Handle
	 */
	private Handler registByPhoneHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Tools.dialogDismiss();
			switch (msg.what) {
			case -1:
				toast.showToast(getResources().getText(R.string.regist_error).toString());
				break;
			case -2:
				Tools.getErrorByCode(RalrebexRegistPhoneActivity.this,
						msg.obj.toString());
				break;
			case -3:
				Tools.exceptionDeal(RalrebexRegistPhoneActivity.this,
						(Exception) (msg.obj));
				break;
			case REGIST_EX:
				toast.showToast(getResources().getText(R.string.net_error_usere).toString());
				break;
			case 4:
				// getCurrentFocus returns null when no view has focus, so the keyboard is hidden
				// only when one does.
				if (null != getCurrentFocus()) {
					InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					m.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
				// 注册成功
				Intent intent = new Intent(RalrebexRegistPhoneActivity.this, RalrebexSubActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("from", "regist");
				intent.putExtras(bundle);
				startActivity(intent);
				// The launching activity receives RESULT_PHONE if it started this screen for a
				// result.
				setResult(RalrebexRegistActivity.RESULT_PHONE);
				RalrebexRegistPhoneActivity.this.finish();
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * 注册账号在登陆成功的Handle
	 */
	private Handler bindByPhoneHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Tools.dialogDismiss();
			switch (msg.what) {
			case -1:
				toast.showToast(getResources().getText(R.string.regist_error).toString());
				break;
			case -2:
				Tools.getErrorByCode(RalrebexRegistPhoneActivity.this,
						msg.obj.toString());
				break;
			case -3:
				Tools.exceptionDeal(RalrebexRegistPhoneActivity.this,
						(Exception) (msg.obj));
				break;
			case REGIST_EX:
				toast.showToast(getResources().getText(R.string.net_error_usere).toString());
				break;
			case 4:
				if (null != getCurrentFocus()) {
					InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					m.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
				// This handler is passed on so the channel fetch can report back here. Code 5
				// below then opens MainPageActivity, so bind mode finishes only after this second
				// reply.
				HttpHelper.getUserChannels(RalrebexRegistPhoneActivity.this,
						this, CommondVar.user.getUser_id());
				break;
			case 5:
				// 注册成功
				Intent intent = new Intent(RalrebexRegistPhoneActivity.this, MainPageActivity.class);
				intent.putExtra("intent_from", 0);
				startActivity(intent);
				setResult(RalrebexRegistActivity.RESULT_PHONE);
				RalrebexRegistPhoneActivity.this.finish();
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Maps the registration reply to a Message for the handler given at construction. On result
	 * code "0" with a non-blank user id, it saves the user with DbTools, writes login preferences
	 * and sets CommondVar.user before sending 4, so the bind handler can read CommondVar.user.
	 */
	public class RegListener implements EventListener {
		private Context mContext;
		public String mPhone;
		public String mPassword;
		private Handler H;

		public RegListener(Context c, Handler h) {
			mContext = c;
			H = h;
		}

		@Override
		public void status() {
		}

		@Override
		public void onResult(int type, String data) {
			Message m = new Message();
			// Type 0 means a reply body arrived; any other type is logged and reported as -3.
			if (type == 0) {
				JsonUtils jsonUtils = new JsonUtils(data);
				String reCode = jsonUtils.getResultCode();
				if ("0".equals(reCode)) {
					try {
						String userId = jsonUtils.getUserId();
						if (userId != null && !"".equals(userId.trim())) {
							User user = new User();
							user.setUser_id(userId);
							user.setAccount(mPhone);
							user.setPhone(mPhone);
							DbTools.initUser(mContext, user);
							Map<String, String> map = new HashMap<String, String>();// 记录到配置文件
							map.put("UseLogin", String.valueOf("1"));
							map.put("UserName", mPhone);
							map.put("UserPassword", "");// 不留明文密码
							map.put("UserID", userId);
							// mContext is cast to Activity here, so the listener must be built
							// with an Activity, as onClick does.
							Store.setPerference((Activity) mContext, map);
							CommondVar.user = user;
							m.what = 4;
						} else {// 数据为空
							m.what = -1;
						}
					} catch (Exception e) {
						m.obj = e;
						m.what = -3;
					}
				} else if ("2036".equals(reCode)) {
					m.what = REGIST_EX;
				} else {
					m.obj = reCode;
					m.what = -2;
				}
			} else {
				Console.e(TAG, "Network Error!");
				m.what = -3;
			}
			H.sendMessage(m);
		}

		@Override
		public void error(int id, String description) {
		}

		@Override
		public void data(byte[] data, int length) {
		}
	}

	/**
	 * Maps the verification-code reply: result code "0" gives 4, any other non-blank code gives -2
	 * with the code in obj, a null or blank code gives -1, and an exception while parsing gives
	 * -3.
	 */
	public class GetCodeListener implements EventListener {
		private Context mContext;
		public String mPhone;
		private Handler H;

		public GetCodeListener(Context c, Handler h) {
			mContext = c;
			H = h;
		}

		@Override
		public void status() {
		}

		@Override
		public void onResult(int type, String data) {
			Message m = new Message();
			if (type == 0) {
				try {
					String reCode = new JsonUtils(data).getResultCode();
					if (reCode != null && !"".equals(reCode.trim())) {
						if ("0".equals(reCode)) {
							m.what = 4;
						} else {
							m.what = -2;
							m.obj = reCode;
						}
					} else {// 数据为空
						m.what = -1;
					}
				} catch (Exception e) {
					m.obj = e;
					m.what = -3;
				}
			} else {
				Console.e(TAG, "Network Error!");
				m.what = -3;
			}
			H.sendMessage(m);
		}

		@Override
		public void error(int id, String description) {
		}

		@Override
		public void data(byte[] data, int length) {
		}
	}

	@Override
	protected void onDestroy() {
		// Closes any progress dialog still showing for a pending request before the activity's
		// window goes away.
		Tools.dialogDismiss();
		super.onDestroy();
	}
}
