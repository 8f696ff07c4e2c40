/*
 * Registers a new account by email and password, or passes the user on to phone registration. The
 * host base class supplies the title bar. This class sets its title and buttons in init and
 * inflates the form from a ViewStub in showStubView. After local checks it asks the service to
 * register. RegListener then stores the new user in memory, in the database and in preferences,
 * and posts a code. The "binduser" extra decides which handler reacts: the plain one opens a
 * follow-up screen, and the bind one loads the user's channels before opening the main page.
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

public class RalrebexRegistActivity extends RalrebexTitleHostActivity implements View.OnClickListener {

	public static final String TAG = "RalrebexRegistActivity";
	
	public static final int RESULT_PHONE = 200;
	public static final int RESULT_EMAIL = 201;
	/**
	 * Codes RegListener posts: 1 for success and -1 for a reply without a user id. Codes -2 and -3
	 * carry a result code or an exception.
	 */
	public static final int REGIST_OK = 1;
	public static final int REGIST_RRROR = -1;
	public static final int REGIST_EX  = 0;

	/**
	 * Request code used when opening phone registration.
	 */
	private static final int REQUEST_PHONE = 100;
	private static final int REQUEST_EMAIL = 101;

	private Button    btnPhone;
	private EditText  etxtEmaIl;
	private EditText  etxtPs;
	private EditText  etxtPsAgain;

	private RalrebexToast toast;

	/**
	 * A value of 1 selects the bind flow. Any other value, including the default 0 when the extra
	 * is absent, selects plain registration.
	 */
	private int isBind;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isBind = this.getIntent().getIntExtra("binduser", 0);
		toast = new RalrebexToast(this);
		// Logs that the registration screen was opened. Cancel, submit and the switch to phone
		// registration are logged below in the same way.
		LogRecord.getInstance(this).setLogData(this,LogRecord.KYLogADActionTypeStartToRegister,"","","");
	}

	@Override
	protected void init() {
		// Fills the shared device id only while it is still an empty string.
		if("".equals(CommondVar.imei))
			CommondVar.imei = Tools.getImei(this);

		txtTitle.setText(getResources().getText(R.string.ralrebex_regist_title));
		btnOk.setText(getResources().getText(R.string.ralrebex_regist));

		btnOk.setOnClickListener(this);
		btnBack.setOnClickListener(this);
	}

	@Override
	protected void showStubView() {
		ViewStub stub = (ViewStub)findViewById(R.id.view_kuyunregist);
		// viewBelow is the inflated form. The field lookups must follow inflate, because the
		// stub's children are not in the view tree before it.
		viewBelow = stub.inflate();
		btnPhone = (Button)viewBelow.findViewById(R.id.btnphone);
		etxtEmaIl = (EditText)viewBelow.findViewById(R.id.txt_email);
		etxtPs = (EditText)viewBelow.findViewById(R.id.txt_ps);
		etxtPsAgain = (EditText)viewBelow.findViewById(R.id.txt_psagain);

		btnPhone.setOnClickListener(this);
	}

	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.btnback:
			LogRecord.getInstance(this).setLogData(this,LogRecord.KYLogADActionTypeEmailRegCancel,"","","");
			finish();
			break;

		case R.id.btnok: {
			String email = etxtEmaIl.getText().toString();
			String ps = etxtPs.getText().toString();
			String psAgain = etxtPsAgain.getText().toString();
			// Checks run in order: a blank email or password (spaces only count as blank), the
			// email format, the password rule, then the confirmation match. The first failure
			// shows its toast and leaves the switch with break.
			if("".equals(email.trim()) || "".equals(ps.trim())){
				toast.showToast(getResources().getText(R.string.idps_error).toString());
				break;
			} else {
				if(!Tools.isEmail(email)){
					toast.showToast(getResources().getText(R.string.email_error).toString());
					break;
				}

				if(!Tools.isPs(ps)){
					toast.showToast(getResources().getText(R.string.user_error_ps).toString());
					break;
				}

				if(!ps.equals(psAgain)){
					toast.showToast(getResources().getText(R.string.psagain_error).toString());
					break;
				}

				LogRecord.getInstance(this).setLogData(this,LogRecord.KYLogADActionTypeEmailRegRegister,"","","");

				// Both branches send the same request. They differ only in the handler and the
				// final flag, which tells the service whether this registration binds a user.
				if (1 == isBind) {
					RegListener RegisterListener = new RegListener(this, bindHandler);
					RegisterListener.mEmail = email;
					RegisterListener.mPassword = ps;
					Tools.showProgressDialog(this, "loading......");
					RalrebexService.getInstance(getApplicationContext()).registByEmail(RegisterListener, email, ps, true);
				} else {
					RegListener RegisterListener = new RegListener(this, registHandler);
					RegisterListener.mEmail = email;
					RegisterListener.mPassword = ps;
					Tools.showProgressDialog(this, "loading......");
					RalrebexService.getInstance(getApplicationContext()).registByEmail(RegisterListener, email, ps, false);
				}
			}
		}
		break;

		case R.id.btnphone: {
			// binduser is passed on so the phone screen follows the same flow.
			Intent intent = new Intent(RalrebexRegistActivity.this,RalrebexRegistPhoneActivity.class);
			intent.putExtra("binduser",isBind);
			LogRecord.getInstance(this).setLogData(this,LogRecord.KYLogADActionTypeEmailRegToPhoneReg,"","","");
			startActivityForResult(intent,REQUEST_PHONE);
		}
		break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy(){
		Tools.dialogDismiss();
		super.onDestroy();
	}

	/**
	 * Holds the email and password of one request. mContext must be an Activity, because it is
	 * cast for Store.setPerference.
	 */
	public class RegListener implements EventListener {

		public String mEmail;
		public String mPassword;

		private Context mContext;
		private Handler mHandler;


		public RegListener(Context context, Handler handler) {
			this.mContext = context;
			this.mHandler = handler;
		}

		public void status() {
		}

		public void data(byte[] data, int length) {
		}

		public void error(int status, String errorString) {
		}

		/**
		 * A non-zero status becomes -3. A result code other than "0" becomes -2 carrying the code.
		 */
		public void onResult(int status, String data) {
			Message msg = new Message();
			if (status == 0) {
				JsonUtils jsonUtils = new JsonUtils(data);	
				String reCode = jsonUtils.getResultCode();
				if ("0".equals(reCode)) {					
					try {
						String userId = jsonUtils.getUserId();
						// A reply with code "0" but a blank user id counts as REGIST_RRROR.
						if(userId != null && !"".equals(userId.trim())){
							User user = new User();
							user.setUser_id(userId);
							user.setAccount(mEmail);
							user.setEmail(mEmail);
							// The new user becomes the app-wide signed-in user and is written to
							// the local database. Failures in these steps are caught and reported
							// as -3 with the exception.
							CommondVar.user = user;
							DbTools.initUser(mContext, user);

							Map<String,String> map = new HashMap<String,String>();
							// Stores the login state with UseLogin "1", the email as user name and
							// the new user id.
							map.put("UseLogin", String.valueOf("1"));
							map.put("UserName", mEmail);
							map.put("UserPassword", "");// 不留明文密码
							map.put("UserID", userId);
							Store.setPerference((Activity)this.mContext, map);

							msg.what = REGIST_OK;
						} else {
							msg.what = REGIST_RRROR;
						}
					} catch (Exception e) {
						Console.e(TAG, "SQLException");
						msg.what = -3;
						msg.obj  = e;
					}					
				} else {
					Console.e(TAG, "RESULT_RECODE");
					msg.what = -2;
					msg.obj = reCode;
				}
			} else {
				Console.e(TAG, "Network Error!");
				msg.what = -3;
			}
			mHandler.sendMessage(msg);
		}

	}

	/**
	 * Plain registration flow. Errors are shown in place, and success moves on to the next screen.
	 */
	Handler registHandler = new Handler(){ 
		public void handleMessage(Message msg){
			Tools.dialogDismiss();
			switch(msg.what){
			case -3:			
				Tools.exceptionDeal(RalrebexRegistActivity.this, (Exception)msg.obj);
				break;
			case -2:
				Tools.getErrorByCode(RalrebexRegistActivity.this, msg.obj.toString());
				break;			
			case REGIST_EX:
				toast.showToast(getResources().getText(R.string.net_error_usere).toString());
				break;
			case REGIST_RRROR:
				toast.showToast(getResources().getText(R.string.regist_error).toString());
				break;
			case REGIST_OK:
				// Hides the keyboard only when a view has focus, because getCurrentFocus returns
				// null otherwise.
				if(getCurrentFocus() != null) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(RalrebexRegistActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);    									
				}
				// Opens the next screen tagged "from"="regist" and closes this one, so back does
				// not return to the form.
				Intent next = new Intent(RalrebexRegistActivity.this, RalrebexSubActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("from","regist");					
				next.putExtras(bundle);				
				startActivity(next);
				finish();

				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	//bind
	Handler bindHandler = new Handler() {
		// Bind flow. Errors are handled as in registHandler, but success does not leave the screen
		// at once.
		public void handleMessage(Message msg) {
			Tools.dialogDismiss();
			switch (msg.what) {
			case -3:
				Tools.exceptionDeal(RalrebexRegistActivity.this, (Exception)msg.obj);
				break;
			case -2:
				Tools.getErrorByCode(RalrebexRegistActivity.this, msg.obj.toString());
				break;
			case REGIST_EX:
				toast.showToast(getResources().getText(R.string.net_error_usere).toString());
				break;
			case REGIST_RRROR:
				toast.showToast(getResources().getText(R.string.regist_error).toString());
				break;
			case REGIST_OK:
				if(getCurrentFocus() != null) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(RalrebexRegistActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);    									
				}
				// This handler is passed on, and its case 5 below is the step that opens the main
				// page. CommondVar.user was set by RegListener before REGIST_OK was posted.
				HttpHelper.getUserChannels(RalrebexRegistActivity.this,this, CommondVar.user.getUser_id());
				break;
			case 5:
				// Opens the main page with "intent_from" 0 and closes registration.
				Intent next = new Intent(RalrebexRegistActivity.this, MainPageActivity.class);
				next.putExtra("intent_from", 0);
				startActivity(next);
				finish();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
}
