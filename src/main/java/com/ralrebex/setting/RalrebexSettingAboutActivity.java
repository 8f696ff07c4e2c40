/*
 * Shows the app's about screen, with the installed version name, a back button, a version-check
 * button and two buttons that follow the service account on Sina or Tencent weibo. Each network
 * request gets an EventListener whose onResult parses the JSON reply and posts a Message to a
 * Handler. The Message code is 4 for success, -2 for a nonzero result code, -3 for an exception or
 * network failure, and RESULT_VERSION for a version reply. When the chosen weibo is not bound yet,
 * the user is first sent to bind it. The bind result comes back through onActivityResult,
 * BindWeiboListener stores the keys in CommondVar.user and the database, and weiboLoginHandler
 * then sends the follow request.
 */
package com.ralrebex.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralrebex.activity.RalrebexBaseActivity;
import com.ralrebex.activity.R;
import com.ralrebex.activity.RalrebexWeiboActivity;
import com.ralrebex.application.RalrebexToast;
import com.ralrebex.net.EventListener;
import com.ralrebex.net.RalrebexService;
import com.ralrebex.object.ClientVerify;
import com.ralrebex.sql.DbTools;
import com.ralrebex.tools.CommondVar;
import com.ralrebex.tools.Console;
import com.ralrebex.tools.JsonUtils;
import com.ralrebex.tools.Tools;

import java.util.HashMap;

public class RalrebexSettingAboutActivity extends RalrebexBaseActivity implements View.OnClickListener{
	public static final String TAG = "RalrebexSettingAboutActivity";
	/**
	 * Message code for a successful version reply; it is distinct from the success code 4 and the
	 * error codes -2 and -3 that the same handler also receives.
	 */
	public static final int RESULT_VERSION = -10;
	ImageButton imgBack;
	Button btnUpdate, btnSina, btnTencen;
	// 1 = Sina weibo, 2 = Tencent weibo
	private int weibo_code = 0;
	private RalrebexToast toast;
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ralrebex_setting_about);
		toast = new RalrebexToast(this);
		bindControl();
	}
	/**
	 * Routes the clicks of all four buttons to onClick, then fills the version label from
	 * Tools.getAppVersionName.
	 */
	private void bindControl(){
		imgBack = (ImageButton)findViewById(R.id.ImageButton01);
		btnUpdate = (Button)findViewById(R.id.button1);
		btnSina = (Button)findViewById(R.id.button2);
		btnTencen = (Button)findViewById(R.id.button3);
		imgBack.setOnClickListener(this);
		btnUpdate.setOnClickListener(this);
		btnSina.setOnClickListener(this);
		btnTencen.setOnClickListener(this);
		TextView txtVersion = (TextView)findViewById(R.id.text2);
		txtVersion.setText(Tools.getAppVersionName(this));
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ImageButton01:
			finish();
			break;
		case R.id.button1:
			// The progress dialog stays up until handler receives the reply, since handleMessage
			// dismisses it before anything else.
			Tools.showProgressDialog(this,
					"Loading......");
			VersionListener verListener = new VersionListener(this,
					handler);
			RalrebexService.getInstance(getApplicationContext())
					.getClientVersion(verListener);
			break;
		case R.id.button2:
			// Kept in the field so that weiboLoginHandler can send the follow request for this
			// same weibo after a bind finishes.
			weibo_code = RalrebexWeiboActivity.INTENT_WEIBO_SINA;
			// A nonzero bind flag means the account is already bound, so the follow request goes
			// out at once; otherwise Tools.sendBindWeibo starts the bind flow, whose result
			// arrives in onActivityResult.
			if (CommondVar.user.getIsBindWEIBO() != 0) {
				FollowKYListener listener = new FollowKYListener(this,handler);
				RalrebexService.getInstance(getApplicationContext())
							.setFollowRalrebex(listener, weibo_code);
			} else {
				Tools.sendBindWeibo(this, RalrebexWeiboActivity.INTENT_WEIBO_SINA,R.string.ralrebex_bind_sina);
			}
			break;
		case R.id.button3:
			weibo_code = RalrebexWeiboActivity.INTENT_WEIBO_TENCEN;
			// Same as the Sina branch, but checks the Tencent bind flag.
			if (CommondVar.user.getIsBindeQQ() != 0) {
				FollowKYListener listener = new FollowKYListener(this,handler);
				RalrebexService.getInstance(getApplicationContext())
							.setFollowRalrebex(listener, weibo_code);
			} else {
				Tools.sendBindWeibo( this, RalrebexWeiboActivity.INTENT_WEIBO_TENCEN,R.string.ralrebex_bind_tencen);
			}
			break;
		}
	}
	@Override
	protected void onDestroy() {
		// Calls Tools.dialogDismiss before teardown, since a version check or follow request can
		// still be pending when the user leaves.
		Tools.dialogDismiss();
		super.onDestroy();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a non-empty url extra is handled, whatever the request and result codes are;
		// Tools.getToken turns the url into a map from which userKey and userSecret are read.
		if (data != null && data.getStringExtra("url") != null
					&& !"".equals(data.getStringExtra("url"))) {
				String url = data.getStringExtra("url");
				HashMap<String, String> map = Tools.getToken(url);
				String userKey = map.get("userKey");
				String userSecret = map.get("userSecret");
				// The weibo to bind comes from the weibo_code extra, 0 when absent; this local
				// shadows the field that weiboLoginHandler reads.
				int weibo_code = data.getIntExtra("weibo_code", 0);
				BindWeiboListener listener = new BindWeiboListener(
						this, weiboLoginHandler);
				// The listener keeps the keys and code so it can write them into CommondVar.user
				// once the server accepts the bind.
				listener.mWeiboCode = weibo_code;
				listener.mUserKey = userKey;
				listener.mUserSecret = userSecret;
				RalrebexService
						.getInstance(getApplicationContext())
						.BindByWEIBO(listener, userKey, userSecret,
								weibo_code);
		}
	}
	/**
	 * Handles bind replies: -3 and -2 are reported through the Tools error helpers, and 4 (bind
	 * accepted) shows a progress dialog and sends the follow request for the weibo chosen in
	 * onClick, whose reply goes to handler.
	 */
	private Handler weiboLoginHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -3:
				Tools.exceptionDeal(RalrebexSettingAboutActivity.this, (Exception) msg.obj);
				break;
			case -2:
				Tools.getErrorByCode(RalrebexSettingAboutActivity.this,
						msg.obj.toString());
				break;
				case 4:
					FollowKYListener listener = new FollowKYListener(
							RalrebexSettingAboutActivity.this, handler);
					Tools.showProgressDialog(RalrebexSettingAboutActivity.this,
							"Loading......");
					RalrebexService.getInstance(getApplicationContext())
							.setFollowRalrebex(listener, weibo_code);
					break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * 推送绑定订阅结果返回listener
	 */
	public class FollowKYListener implements EventListener {
		private Context mContext;
		/**
		 * Target of the result Message; the handler's code, not the listener, touches the views.
		 */
		private Handler H;

		public FollowKYListener(Context c, Handler h) {
			mContext = c;
			H = h;
		}

		public void status() {

		}

		public void data(byte[] data, int len) {

		}

		/**
		 * type 0 means a reply arrived: result code "0" maps to 4, and any other code is passed on
		 * as -2 with the code in obj. A parse exception becomes -3 with the exception in obj,
		 * while a nonzero type gives -3 with obj left null.
		 */
		public void onResult(int type, String data) {
			Message m = new Message();
			Console.e(TAG, data);
			if (type == 0) {
				try {
					String reCode = new JsonUtils(data).getResultCode();
					if ("0".equals(reCode)) {
						m.what = 4;
					} else {
						m.obj = reCode;
						m.what = -2;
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

		public void error(int id, String description) {

		}
	}
	/**
	 * Reports the outcome of BindByWEIBO with the same 4/-2/-3 codes; mWeiboCode, mUserKey and
	 * mUserSecret must be set before the request is sent, because onResult reads them.
	 */
	public class BindWeiboListener implements EventListener {
		private Context mContext;
		private Handler H;
		public String mUserKey, mUserSecret;
		public int mWeiboCode;

		public BindWeiboListener(Context c, Handler h) {
			mContext = c;
			H = h;
		}

		public void status() {

		}

		public void data(byte[] data, int len) {

		}

		public void onResult(int type, String data) {
			Console.e(TAG, "binddata = " + data);
			Message m = new Message();
			if (type == 0) {
				try {
					String reCode = new JsonUtils(data).getResultCode();
					if ("0".equals(reCode)) {
						m.what = 4;
						// Only the Sina and Tencent codes update key, secret and bind flag; for
						// any other code the user is left as it is, but it is still saved and 4 is
						// still sent.
						switch (mWeiboCode) {
						case RalrebexWeiboActivity.INTENT_WEIBO_SINA:
							CommondVar.user.setWeibokey(mUserKey);
							CommondVar.user.setWeiboSecret(mUserSecret);
							CommondVar.user.setIsBindWEIBO(1);
							break;
						case RalrebexWeiboActivity.INTENT_WEIBO_TENCEN:
							CommondVar.user.setWeiboQQkey(mUserKey);
							CommondVar.user.setWeiboQQSecret(mUserSecret);
							CommondVar.user.setIsBindeQQ(1);
							break;
						}
						// Writes the updated user to the local database as well as keeping it in
						// the in-memory CommondVar.user.
						DbTools.createOrUpdateUser(mContext, CommondVar.user);
					} else {
						m.what = -2;
						m.obj = reCode;
					}
				} catch (Exception e) {
					m.what = -3;
					m.obj = e;
				}
			} else {
				Console.e(TAG, "Network Error!");
				m.what = -3;
			}
			H.sendMessage(m);
		}

		public void error(int id, String description) {

		}
	}
	/**
	 * 检查版本号返回的Handler
	 */
	private Handler handler = new Handler() {
		// Shared by the version check and the follow requests. It first dismisses the progress
		// dialog. Then RESULT_VERSION shows the version result, -2 and -3 go to the Tools error
		// helpers, and 4 shows the followed toast.
		public void handleMessage(Message msg) {
			Tools.dialogDismiss();
			switch (msg.what) {
				case RESULT_VERSION:
					ClientVerify clientVerify = (ClientVerify) msg.obj;
					showClientMessage(clientVerify);
					break;
				case -2:
					Tools.getErrorByCode(RalrebexSettingAboutActivity.this, msg.obj
							.toString());
					break;
				case -3:
					Tools.exceptionDeal(RalrebexSettingAboutActivity.this, (Exception) msg.obj);
					break;
				case 4:
					toast.showToast(getResources().getText(R.string.ralrebex_followkuyun).toString());
					break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * 版本检查返回的listener
	 */
	public class VersionListener implements EventListener {
		private Context mContext;
		private Handler H;

		public VersionListener(Context c, Handler h) {
			mContext = c;
			H = h;
		}

		public void status() {

		}

		public void data(byte[] data, int len) {

		}

		/**
		 * On result code "0", the ClientVerify from getClientVersion travels in obj under
		 * RESULT_VERSION; other outcomes follow the same -2 and -3 rules as FollowKYListener.
		 */
		public void onResult(int type, String data) {
			Message m = new Message();
			if (type == 0) {
				try {
					JsonUtils jsonUtils = new JsonUtils(data);
					String reCode = jsonUtils.getResultCode();
					if ("0".equals(reCode)) {
						m.what = RESULT_VERSION;
						m.obj = jsonUtils.getClientVersion();
					} else {
						m.what = -2;
						m.obj = reCode;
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

		public void error(int id, String description) {

		}
	}
	/**
	 * newVersion "0" means the client is current and only shows a toast. With "1", a mustUpdate of
	 * "0" asks the user in a dialog, while "1" starts the update at once. Any other value in
	 * either field does nothing.
	 */
	private void showClientMessage(final ClientVerify clientVerify) {
		String newVersion = clientVerify.getNewVersion();
		if ("0".equals(newVersion)) {
			toast.showToast("已是最新版本");
		} else if ("1".equals(newVersion)) {
			if ("0".equals(clientVerify.getMustUpdate())) {
				new AlertDialog.Builder(this)
						.setTitle("更新信息")
						.setMessage(clientVerify.getUpdateMessage())
						.setPositiveButton("更新",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										updateClient(clientVerify
												.getUpdateURL());
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									// Cancel only closes the dialog.
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();
			} else if ("1".equals(clientVerify.getMustUpdate())) {
				updateClient(clientVerify.getUpdateURL());
			}
		}
	}

	private void updateClient(String url) {
		// A false result from Tools.updateClient is the only failure signal here, and it is shown
		// as a toast.
		if (!Tools.updateClient(url, this)) {
			toast.showToast(getString(R.string.caozuo_error));
		}
	}
}
