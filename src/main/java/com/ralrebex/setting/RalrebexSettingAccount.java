/*
 * Shows the account settings screen, with the user's display name, the bind status for four social
 * accounts (Sina weibo, Tencent weibo, Xiaonei and QQ Zone), a profile button and a logout button.
 * Tapping an account starts Tools.sendBindWeibo, and the result returns through onActivityResult,
 * which sends BindByWEIBO with the key and secret read from the returned url. BindWeiboListener
 * stores the keys and bind flag in the global CommondVar.user and the database, then posts a
 * Message to weiboLoginHandler, which marks the row bound. init reads CommondVar.user and runs
 * again on each onResume, so the labels follow changes made to that shared user.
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
import com.ralrebex.activity.RalrebexPersonActivity;
import com.ralrebex.activity.RalrebexWeiboActivity;
import com.ralrebex.activity.R;
import com.ralrebex.net.EventListener;
import com.ralrebex.net.RalrebexService;
import com.ralrebex.sql.DbTools;
import com.ralrebex.tools.CommondVar;
import com.ralrebex.tools.Console;
import com.ralrebex.tools.JsonUtils;
import com.ralrebex.tools.Tools;

import java.util.HashMap;

public class RalrebexSettingAccount extends RalrebexBaseActivity implements View.OnClickListener{
	public static final String TAG = "RalrebexSettingAccount";
	private ImageButton imgBack;
	private Button btnMessage,btnSina,btnTencen,btnXiaonei,btnQQ,btnLogout;
	private TextView txtName,txtSinaBind,txtTencenBind,txtXiaonei,txtQQ;
	// 1 = Sina weibo, 2 = Tencent weibo, 3 = Xiaonei, 4 = QQ Zone
	private int weibo_code;
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ralrebex_setting_account);
		bindControl();
	}
	
	/**
	 * Routes the clicks of the back button and all six buttons to onClick, then calls init to show
	 * the current name and bind state.
	 */
	private void bindControl(){
		imgBack = (ImageButton)findViewById(R.id.ImageButton01);
		btnMessage = (Button)findViewById(R.id.RelativeLayout03);
		btnSina = (Button)findViewById(R.id.RelativeLayout04);
		btnTencen = (Button)findViewById(R.id.RelativeLayout05);
		btnXiaonei = (Button)findViewById(R.id.btn_xiaonei);
		btnQQ = (Button)findViewById(R.id.btn_qq);
		btnLogout = (Button)findViewById(R.id.Button01);
		txtName =(TextView)findViewById(R.id.TextView06);
		txtSinaBind = (TextView)findViewById(R.id.btnsina);
		txtTencenBind = (TextView)findViewById(R.id.btntencen);
		txtXiaonei = (TextView)findViewById(R.id.txt_xiaonei);
		txtQQ = (TextView)findViewById(R.id.txt_qq);
		imgBack.setOnClickListener(this);
		btnMessage.setOnClickListener(this);
		btnSina.setOnClickListener(this);
		btnTencen.setOnClickListener(this);
		btnXiaonei.setOnClickListener(this);
		btnQQ.setOnClickListener(this);
		btnLogout.setOnClickListener(this);
		init();
	}
	/**
	 * Does nothing when no user is loaded. The name falls back to the user id when the name is
	 * null or empty. Each nonzero bind flag marks its row bound and makes its button unclickable;
	 * a zero flag leaves the row as it is, so init never re-enables a button.
	 */
	private void init(){
		if(CommondVar.user!=null){
			if(CommondVar.user.getName()==null||"".equals(CommondVar.user.getName())){
				txtName.setText(CommondVar.user.getUser_id());
			}else{
			txtName.setText(CommondVar.user.getName());
			}
			if (CommondVar.user.getIsBindWEIBO()!= 0) {
				txtSinaBind.setText(R.string.ralrebex_setting_account_okbind);
				btnSina.setClickable(false);
			}
			if (CommondVar.user.getIsBindeQQ()!= 0) {
				txtTencenBind.setText(R.string.ralrebex_setting_account_okbind);
				btnTencen.setClickable(false);
			}
			if (CommondVar.user.getIsBindXIAONEI()!= 0) {
				txtXiaonei.setText(R.string.ralrebex_setting_account_okbind);
				btnXiaonei.setClickable(false);
			}
			if (CommondVar.user.getIsBindQQZONE()!= 0) {
				txtQQ.setText(R.string.ralrebex_setting_account_okbind);
				btnQQ.setClickable(false);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ImageButton01:
			finish();
			break;
		case R.id.RelativeLayout03:
			Intent it = new Intent(RalrebexSettingAccount.this,
					RalrebexPersonActivity.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("from", true);
			bundle.putString("fromstring", "setting");
			it.putExtras(bundle);
			startActivity(it);
			break;
		case R.id.RelativeLayout04:
			// Records the chosen account so that weiboLoginHandler can update the right row;
			// onActivityResult later overwrites it with the code returned by the bind screen.
			weibo_code = RalrebexWeiboActivity.INTENT_WEIBO_SINA;
			Tools.sendBindWeibo(this,RalrebexWeiboActivity.INTENT_WEIBO_SINA,R.string.ralrebex_bind_sina);
			break;
		case R.id.RelativeLayout05:
			weibo_code = RalrebexWeiboActivity.INTENT_WEIBO_TENCEN;
			Tools.sendBindWeibo(this,RalrebexWeiboActivity.INTENT_WEIBO_TENCEN,R.string.ralrebex_bind_tencen);
			break;
		case R.id.btn_xiaonei:
			weibo_code = RalrebexWeiboActivity.INTENT_WEIBO_XIAONEI;
			Tools.sendBindWeibo(this,RalrebexWeiboActivity.INTENT_WEIBO_XIAONEI,R.string.ralrebex_bind_xiaonei);
			break;
		case R.id.btn_qq:
			weibo_code = RalrebexWeiboActivity.INTENT_WEIBO_QQ;
			Tools.sendBindWeibo(this,RalrebexWeiboActivity.INTENT_WEIBO_QQ,R.string.ralrebex_bind_qq);
			break;
		// Logout runs only after the user confirms in the dialog, and Tools.logoutLogin does the
		// work.
		case R.id.Button01:
			new AlertDialog.Builder(RalrebexSettingAccount.this)
					.setMessage(R.string.ralrebex_setting_logout_message)
			.setTitle(R.string.ralrebex_title)
					.setPositiveButton(
							R.string.ralrebex_setting_account_zhuxiao,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
									Tools.logoutLogin(RalrebexSettingAccount.this);
								}
							})
					.setNegativeButton(
							R.string.ralrebex_setting_account_cannel,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
									// Cancel only closes the dialog.
									return;
								}
							}).show();
			break;
		}
	}
	@Override  
    protected void onResume() {  
		// Re-reads the name and bind flags each time the screen comes back to the front.
		init();
        super.onResume();  
    }  
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a non-empty url extra is handled; Tools.getToken turns it into a map from which
		// userKey and userSecret are read.
		if (data != null && data.getStringExtra("url") != null
					&& !"".equals(data.getStringExtra("url"))) {
				String url = data.getStringExtra("url");
				HashMap<String, String> map = Tools.getToken(url);
				String userKey = map.get("userKey");
				String userSecret = map.get("userSecret");
				// Writes the field rather than a local, so the row that weiboLoginHandler updates
				// matches the account the bind screen reports.
				weibo_code = data.getIntExtra("weibo_code", 0);
				BindWeiboListener listener = new BindWeiboListener(
						this, weiboLoginHandler);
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
	 * -3 and -2 are reported through the Tools error helpers; 4 marks the row for weibo_code as
	 * bound and disables its button, as init does for a nonzero flag.
	 */
	private Handler weiboLoginHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -3:
				Tools.exceptionDeal(RalrebexSettingAccount.this, (Exception) msg.obj);
				break;
			case -2:
				Tools.getErrorByCode(RalrebexSettingAccount.this,
						msg.obj.toString());
				break;
				case 4:
					switch(weibo_code){
					case RalrebexWeiboActivity.INTENT_WEIBO_SINA:
						txtSinaBind.setText(R.string.ralrebex_setting_account_okbind);
						btnSina.setClickable(false);
						break;
					case RalrebexWeiboActivity.INTENT_WEIBO_TENCEN:
						txtTencenBind.setText(R.string.ralrebex_setting_account_okbind);
						btnTencen.setClickable(false);
						break;
					case RalrebexWeiboActivity.INTENT_WEIBO_XIAONEI:
						txtXiaonei.setText(R.string.ralrebex_setting_account_okbind);
						btnXiaonei.setClickable(false);
						break;
					case RalrebexWeiboActivity.INTENT_WEIBO_QQ:
						txtQQ.setText(R.string.ralrebex_setting_account_okbind);
						btnQQ.setClickable(false);
						break;
					}
					break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Reports the outcome of BindByWEIBO with codes 4, -2 and -3. mWeiboCode, mUserKey and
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

		/**
		 * type 0 means a reply arrived: result code "0" gives 4, and any other code gives -2 with
		 * the code in obj. A parse exception gives -3 with the exception in obj, and a nonzero
		 * type gives -3 with obj left null.
		 */
		public void onResult(int type, String data) {
			Message m = new Message();
			if (type == 0) {
				try {
					String reCode = new JsonUtils(data).getResultCode();
					if ("0".equals(reCode)) {
						m.what = 4;
						// Xiaonei stores only the key, while the other three accounts store key
						// and secret. Each case sets its bind flag to 1, which init reads as
						// bound; an unknown code changes nothing, yet the user is still saved.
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
						case RalrebexWeiboActivity.INTENT_WEIBO_XIAONEI:
							CommondVar.user.setXiaoneiKey(mUserKey);
							CommondVar.user.setIsBindXIAONEI(1);
							break;
						case RalrebexWeiboActivity.INTENT_WEIBO_QQ:
							CommondVar.user.setQqZoneKey(mUserKey);
							CommondVar.user.setQqZoneSecret(mUserSecret);
							CommondVar.user.setIsBindQQZONE(1);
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
	
}
