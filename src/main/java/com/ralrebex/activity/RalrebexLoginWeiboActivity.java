/*
 * Runs the social-network login and bind screen: a provider button starts Tools.sendBindWeibo, and
 * the returned intent's "url" is turned into a key and secret and sent to
 * RalrebexService.loginByWEIBO. The "binduser" extra picks one of two handlers and the final
 * boolean of that call. LoginWeiboListener parses the reply, fills the shared mapResult and
 * CommondVar.user, saves preferences and the database user, then posts a Message. The chosen
 * handler dismisses the progress dialog and, from the stored preferences, moves on to the
 * subscription, main or help screen.
 */
package com.ralrebex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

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

public class RalrebexLoginWeiboActivity extends RalrebexBaseActivity implements View.OnClickListener {

	/**
	 * Provider codes. onClick stores one in weibo_code for Tools.sendBindWeibo; the listener's
	 * switch compares them with the "weibo_code" extra returned in onActivityResult.
	 */
	public final static int INTENT_WEIBO_SINA    = 0x01;
	public final static int INTENT_WEIBO_TENCEN  = 0x02;
	public final static int INTENT_WEIBO_XIAONEI = 0x03;
	public final static int INTENT_WEIBO_QQ      = 0x04;
	
	public static final String TAG = "RalrebexLoginWeiboActivity";
	private String userKey;
	private String userSecret;
 	/**
 	 * 1 selects weibobindHandler and passes true to loginByWEIBO; any other value, including the
 	 * default 0 for a missing "binduser" extra, takes the login path.
 	 */
 	private int isBind;//是否绑定替换
 	/**
 	 * Created lazily in onActivityResult and merged with putAll in onResult. Values from an
 	 * earlier attempt in the same activity stay unless the new reply overwrites them. Both
 	 * handlers read "first_register" from it in case 4.
 	 */
 	private HashMap<String,String> mapResult;
 	LinearLayout btnSINA;
	LinearLayout btnTX;
	LinearLayout btnXIAONEI;
	LinearLayout btnQQ;
	private RalrebexToast toast;
	Button btnBACK;
	/**
	 * Static, so every instance of this activity shares it and it outlives the activity. Only
	 * onClick writes it.
	 */
	private static int weibo_code = -1;
	/**
	 * Message codes: -1 failure toast, -2 server result code in obj, -3 exception in obj, 4 login
	 * stored, 5 and 6 navigation. Every message first dismisses the progress dialog.
	 */
	private Handler weiboLoginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			Tools.dialogDismiss();
			switch (msg.what) {
				case -1: {// 失败
					toast.showToast(getResources().getText(R.string.ralrebex_login_no).toString());
				}
				break;
				case -3:
					// The listener sets obj only when JSON handling threw. For a non-zero result
					// type, -3 arrives with obj left unset.
					Tools.exceptionDeal(RalrebexLoginWeiboActivity.this, (Exception)msg.obj);
					break;
				case -2: {// 反馈消息
					Tools.getErrorByCode(RalrebexLoginWeiboActivity.this, msg.obj.toString());
				}
				break;
				case 4:{
					// "0".equals is false for null, so a reply without "first_register" falls
					// through to message 6 and the subscription screen, the same as "1".
					String firstRegister = mapResult.get("first_register");
					if("0".equals(firstRegister)) {
						// This handler is passed along here. LoginWeiboListener never sends 5, so
						// case 5 is reached only through other senders of this handler.
						HttpHelper.getUserChannels(RalrebexLoginWeiboActivity.this, this, CommondVar.user.getUser_id());
					} else {
						this.sendEmptyMessage(6);
					}
				}
				break;
				case 5:{
					String is_selected_channel = Store.getPreference(RalrebexLoginWeiboActivity.this, "is_selected_channel");
				    // An empty or "0" value opens the channel subscription screen. A null value,
				    // when nothing was stored, goes to the else branch like "1".
				    if(is_selected_channel!=null && ("".equals(is_selected_channel)||"0".equals(is_selected_channel))) {
				    	Intent i = new Intent();
						i.setClass(RalrebexLoginWeiboActivity.this,RalrebexSubActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("from", "regist");
						i.putExtras(bundle);
						startActivity(i);
						finish();
				    } else {
				    	// Only "1" opens the main page. Any other value, including null, opens the
				    	// help screen with "type" set to true.
				    	String result = Store.getPreference(RalrebexLoginWeiboActivity.this, "is_read_new_required");
				    	if(result!=null && "1".equals(result)) {
				    		Intent i = new Intent();
							i.setClass(RalrebexLoginWeiboActivity.this, MainPageActivity.class);
							startActivity(i);
				    	} else  {
				    		Intent i = new Intent();
							i.setClass(RalrebexLoginWeiboActivity.this, RalrebexUserHelpActivity.class);
							i.putExtra("type", true);
							RalrebexLoginWeiboActivity.this.startActivity(new Intent(i));
				    	}
				    	
					    finish();
				    }
				}
				break;	
				case 6:{
					Intent i = new Intent();
					i.setClass(RalrebexLoginWeiboActivity.this,RalrebexSubActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("from", "regist");
					i.putExtras(bundle);
					startActivity(i);
					finish();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Bind-mode counterpart. There is no case 6, and case 5 skips the channel-selection check and
	 * goes straight to the main or help screen.
	 */
	private Handler weibobindHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Tools.dialogDismiss();
			switch (msg.what) {
				case -1: {// 失败
					toast.showToast(getResources().getText(R.string.ralrebex_login_no).toString());
				}
				break;
				case -3:
					Tools.exceptionDeal(RalrebexLoginWeiboActivity.this, (Exception)msg.obj);
					break;
				case -2: {// 反馈消息
					Tools.getErrorByCode(RalrebexLoginWeiboActivity.this, msg.obj.toString());
				}
				break;
				case 4:{
					String firstRegister = mapResult.get("first_register");
					// A null or any non-empty value, such as "0" or "1", fetches channels. An
					// empty string does nothing more after the dialog is dismissed, so the user
					// stays on this screen.
					if(!"".equals(firstRegister)) {
						HttpHelper.getUserChannels(RalrebexLoginWeiboActivity.this, this, CommondVar.user.getUser_id());
					}
				}
				break;	
				case 5:
				{
					String result = Store.getPreference(RalrebexLoginWeiboActivity.this, "is_read_new_required");
		    		if(result!=null && "1".equals(result)) {
		    			Intent i = new Intent();
						i.setClass(RalrebexLoginWeiboActivity.this, MainPageActivity.class);
						startActivity(i);
		    		} else  {
		    			Intent i = new Intent();
						i.setClass(RalrebexLoginWeiboActivity.this, RalrebexUserHelpActivity.class);
						i.putExtra("type", true);
						RalrebexLoginWeiboActivity.this.startActivity(new Intent(i));
		    		}
				    finish();
				}break;
			}

			super.handleMessage(msg);
		}

	};
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ralrebex_login_weibo);
		isBind = getIntent().getIntExtra("binduser", 0);
		bindControl();
		toast = new RalrebexToast(this);
		// Logs that the social login screen was opened, after the toast and buttons are ready.
		LogRecord.getInstance(this).setLogData(this, LogRecord.KYLogADActionTypeStartToSNSLogin,"","","");
	}

	private void bindControl() {
		btnSINA = (LinearLayout) findViewById(R.id.Button01);
		btnTX = (LinearLayout) findViewById(R.id.Button02);
		btnXIAONEI = (LinearLayout) findViewById(R.id.Button03);
		btnQQ = (LinearLayout) findViewById(R.id.Button04);
		// Button01 to Button04 map to the Sina, Tencent, Xiaonei and QQ cases in onClick.
		btnBACK = (Button) findViewById(R.id.btnback);
		btnTX.setOnClickListener(this);
		btnSINA.setOnClickListener(this);
		btnXIAONEI.setOnClickListener(this);
		btnQQ.setOnClickListener(this);
		btnBACK.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.btnback) {
			finish();
			// finish does not return early, so the cancel event is still logged after it.
			LogRecord.getInstance(this).setLogData(this, LogRecord.KYLogADActionTypeSNSLoginCancel,"","","");
		} else {
	
			// bindControl gives this listener only to the back button and the four provider views.
			// Every non-back click therefore matches a case and replaces the -1.
			int titleId = -1;
			switch(v.getId()) {
			case R.id.Button01:
				weibo_code = INTENT_WEIBO_SINA;
				titleId = R.string.ralrebex_login_weibo_sina;
				// Only the Sina and Tencent choices write a log event.
				LogRecord.getInstance(this).setLogData(this, LogRecord.KYLogADActionTypeSNSLoginSina,"","","");
				break;
			case R.id.Button02:
				weibo_code = INTENT_WEIBO_TENCEN;
				titleId = R.string.ralrebex_login_weibo_tencen;
				LogRecord.getInstance(this).setLogData(this, LogRecord.KYLogADActionTypeSNSLoginTencent,"","","");
				break;
			case R.id.Button03:
				weibo_code = INTENT_WEIBO_XIAONEI;
				titleId = R.string.ralrebex_login_weibo_xiaonei;
				break;
			case R.id.Button04:
				weibo_code = INTENT_WEIBO_QQ;
				titleId = R.string.ralrebex_login_weibo_qq;
				break;
			}
			Tools.sendBindWeibo(this, weibo_code, titleId);
		}
	}
	@Override
	protected void onDestroy()
	{
		// Closes any progress dialog left open by a login that is still pending when the activity
		// goes away.
		Tools.dialogDismiss();
		super.onDestroy();
		
	}
	
	//点击weiboView中的微博后返回该Activity
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data)
	{
		// requestCode and resultCode are ignored. Any returned intent with a non-empty "url" extra
		// starts a login.
		if (data != null && data.getStringExtra("url") != null && !"".equals(data.getStringExtra("url"))) {
			String url = data.getStringExtra("url");
			// Tools.getToken turns the url into a map that is read through the "userKey" and
			// "userSecret" keys.
			HashMap<String, String> map = Tools.getToken(url);
			userKey = map.get("userKey");
			userSecret = map.get("userSecret");
			
			Console.e(TAG, "weibo token received");
			
			if (null == mapResult) {
				mapResult = new HashMap<String, String>();
			}
			
			// Both branches set up the listener the same way. They differ only in the handler that
			// gets the result and the bind flag passed to loginByWEIBO.
			if (1 == isBind) {	
				LoginWeiboListener listener = new LoginWeiboListener(this,weibobindHandler);
				listener.mAccount = "";
				// Taken from the returned extra, not the static weibo_code. The default 0 matches
				// no case in onResult, so no provider key and no "UseLogin" entry are stored.
				listener.mWeiboCode = data.getIntExtra("weibo_code", 0);
				listener.mUserKey = userKey;
				listener.mUserSecret = userSecret;
				Tools.showProgressDialog(this, "正在登录...");
				RalrebexService.getInstance(getApplicationContext()).loginByWEIBO(listener, mapResult, userKey, userSecret, data.getIntExtra("weibo_code", 0), true);
			} else {
				LoginWeiboListener listener = new LoginWeiboListener(this,weiboLoginHandler);
				listener.mAccount = "";
				listener.mWeiboCode = data.getIntExtra("weibo_code", 0);
				listener.mUserKey = userKey;
				listener.mUserSecret = userSecret;
				Tools.showProgressDialog(this, "正在登录...");
				RalrebexService.getInstance(getApplicationContext()).loginByWEIBO(listener, mapResult, userKey, userSecret, data.getIntExtra("weibo_code", 0), false);
			}
		}
	}
	
	/**
	 * Only onResult does any work. Each call posts exactly one Message to the handler it was built
	 * with, and that handler decides the next screen.
	 */
	public class LoginWeiboListener implements EventListener {

		private Context mContext;
		private Handler H;
		public String mAccount;
		public String mUserKey;
		public String mUserSecret;
		public int mWeiboCode;
		
		public LoginWeiboListener(Context c, Handler h)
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
			
			Console.e(TAG, data);
			Message m = new Message();
			// Type 0 means a reply body arrived. Any other type is treated as a network error and
			// sent as -3.
			if (type == 0) {
				try {
					JsonUtils jsonUtils = new JsonUtils(data);
					String reCode = jsonUtils.getResultCode();
					// "0" is the server's success code. Any other code goes to the handler as -2
					// with the code string, for Tools.getErrorByCode.
					if ("0".equals(reCode)) {
						// The merged map supplies "userid" below and "first_register" to the
						// handlers.
						mapResult.putAll(jsonUtils.getWeiboLogin());
						Store.setPreference(mContext, "is_selected_channel", jsonUtils.getSelectedChannelState());
						Store.setPreference(mContext, "is_read_new_required", jsonUtils.getReadNewRequiredState());
						
						String name = jsonUtils.getNickName();
						// The return value is discarded.
						jsonUtils.getResultLogin();
						CommondVar.user.setUser_id(mapResult.get("userid"));
						// mAccount is always set to "" by onActivityResult, so the stored account
						// and "UserName" are empty.
						CommondVar.user.setAccount(mAccount);
						CommondVar.user.setName(name);
						
						Map<String, String> map = new HashMap<String, String>();
						
						// Stores the token pair on the matching provider fields and records the
						// login mode in "UseLogin": Sina 3, Tencent 4, Xiaonei 5, QQ 6.
						switch (mWeiboCode)
						{
						case INTENT_WEIBO_SINA : {
							CommondVar.user.setWeibokey(mUserKey);
							CommondVar.user.setWeiboSecret(mUserSecret);
							CommondVar.user.setIsBindWEIBO(1);									
							map.put("UseLogin", String.valueOf("3"));
							break;
						}
						case INTENT_WEIBO_TENCEN : {
							CommondVar.user.setWeiboQQkey(mUserKey);
							CommondVar.user.setWeiboQQSecret(mUserSecret);
							CommondVar.user.setIsBindeQQ(1);
							map.put("UseLogin", String.valueOf("4"));
							break;
						}
						case INTENT_WEIBO_XIAONEI : {
							// Xiaonei keeps only the key. Its secret is still saved below under
							// "UserPassword".
							CommondVar.user.setXiaoneiKey(mUserKey);
							CommondVar.user.setIsBindXIAONEI(1);
							map.put("UseLogin", String.valueOf("5"));
							break;
						}
						case INTENT_WEIBO_QQ : {
							CommondVar.user.setQqZoneKey(mUserKey);
							CommondVar.user.setQqZoneSecret(mUserSecret);
							CommondVar.user.setIsBindQQZONE(1);
							map.put("UseLogin", String.valueOf("6"));
							break;
						}
						}
						map.put("UserName", mAccount);
						map.put("userkey", mUserKey);
						// For social logins the token secret is saved under the password key.
						map.put("UserPassword", mUserSecret);
						map.put("UserID", mapResult.get("userid"));
						// The cast requires mContext to be an Activity, which holds because
						// onActivityResult builds the listener with this activity.
						Store.setPerference((Activity)mContext, map);
						
						DbTools.initUser(mContext, CommondVar.user);
						
						// Message 4 is sent only after the user, preferences and database record
						// are all written, because case 4 reads mapResult and CommondVar.user.
						m.what = 4;
					} else {
						m.what = -2;// 服务器返回错误代码，需要判断进行提示
						m.obj = reCode;
					}

				} catch (Exception e) {
					// Json解析错误
					m.what = -3;
					m.obj = e;
				}

			} else {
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
