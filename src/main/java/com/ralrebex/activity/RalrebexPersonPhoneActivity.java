/*
 * Binds a phone number to the account in two steps that share one handler. The code button checks
 * the number and asks the service for a verification code; GetCodeListener maps a good reply to
 * code 4. The confirm button checks the number and that a code was entered, then sends both.
 * BindPhoneListener stores the number on the shared user, saves it to the database and posts
 * BIND_OK, after which the handler returns the number to the caller and closes. Each request shows
 * a progress dialog that the handler dismisses.
 */
package com.ralrebex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.ralrebex.application.RalrebexToast;
import com.ralrebex.net.EventListener;
import com.ralrebex.net.RalrebexService;
import com.ralrebex.sql.DbTools;
import com.ralrebex.tools.CommondVar;
import com.ralrebex.tools.Console;
import com.ralrebex.tools.JsonUtils;
import com.ralrebex.tools.Tools;

public class RalrebexPersonPhoneActivity extends RalrebexBaseActivity implements
		View.OnClickListener {
	public static final String TAG = "RalrebexPersonPhoneActivity";
	public static final int BIND_OK = 9;
	public static final int BIND_FAIL = 10;
	public static final int YANZHENG_ERROR = 11;
	private EditText txtPhone, txtYanzheng;
	private Button btnYanzheng, btnOk;
	private ImageButton btnBack;
	/**
	 * Read from the "userid" extra; the screen finishes when no Intent or no extras arrive.
	 */
	private String idString;
	private RalrebexToast toast;
	private String phone;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ralrebex_person_phone);
		init();
		toast=new RalrebexToast(this);
	}

	private void init() {
		btnOk = (Button) findViewById(R.id.ImageView02);
		btnYanzheng = (Button) findViewById(R.id.btnyanzheng);
		txtPhone = (EditText) findViewById(R.id.etxt_phone);
		txtYanzheng = (EditText) findViewById(R.id.EditText01);
		btnBack = (ImageButton) findViewById(R.id.ImageView01);
		btnOk.setOnClickListener(this);
		btnYanzheng.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		Intent it = getIntent();
		if (it != null) {
			Bundle bundle = it.getExtras();
			if (bundle != null) {
				idString = bundle.getString("userid");
			}else {
				finish();
			}
		}else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ImageView01:
			finish();
			break;
		case R.id.ImageView02:
			// Stored in a field because BindPhoneListener reads it when the reply arrives.
			phone = txtPhone.getText().toString();
			String yanzhengString = txtYanzheng.getText().toString();
			if (!Tools.isPhone(phone)) {
				toast.showToast(getResources().getText(R.string.phone_error).toString());
				return;
			}
			// Only emptiness is checked here; the code itself is judged by the server.
			if ("".equals(yanzhengString)) {
				toast.showToast(getResources().getText(R.string.yanzheng_error).toString());
				return;
			}

			BindPhoneListener bindListener = new BindPhoneListener(this,getYanzhengHandler);
			Tools.showProgressDialog(this, "Loading......");
			RalrebexService.getInstance(getApplicationContext()).bindPhone(bindListener, phone, yanzhengString);
			break;
		case R.id.btnyanzheng:
			String stringPhone = txtPhone.getText().toString();
			if (!Tools.isPhone(stringPhone)) {
				toast.showToast(getResources().getText(R.string.phone_error).toString());
				return;
			}
			GetCodeListener listener = new GetCodeListener(this, getYanzhengHandler);
			listener.mPhone = stringPhone;
			// Both requests show a progress dialog that getYanzhengHandler dismisses when the
			// reply comes in.
			Tools.showProgressDialog(this, "正在获取验证码");
			RalrebexService.getInstance(getApplicationContext()).registByPhoneGetVCode(listener, stringPhone);

			break;

		default:
			break;
		}
	}

	/**
	 * Shared by both listeners: 4 means a code was sent, BIND_OK means the number was bound, -2
	 * carries a server result code and -3 an exception or a failed request.
	 */
	private Handler getYanzhengHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed before any branch, so every reply ends the loading state.
			Tools.dialogDismiss();
			switch (msg.what) {
			case -2:
				Tools.getErrorByCode(RalrebexPersonPhoneActivity.this, msg.obj.toString());
				break;
			case -1:
				toast.showToast(getResources().getText(R.string.phone_yanzheng_error).toString());
				break;
			case -3:
				Tools.exceptionDeal(RalrebexPersonPhoneActivity.this, (Exception) msg.obj);
				break;
			case 4:
				toast.showToast(getResources().getText(R.string.phone_yanzheng_ok).toString());
				break;
			case BIND_OK:
				toast.showToast(getResources().getText(R.string.ralrebex_bind_ok).toString());
				Intent intent1 = new Intent();
				intent1.putExtra("text", phone);
				// Returns the bound number under "text" with RESULT_PHONE.
				setResult(RalrebexPersonActivity.RESULT_PHONE, intent1);
				finish();
				break;
			case BIND_FAIL:
				toast.showToast(getResources().getText(R.string.ralrebex_bind_fail).toString());
				break;
			}
			super.handleMessage(msg);
		}
	};


	@Override
	protected void onDestroy() {
		// Dismissing here keeps the progress dialog from outliving the screen if it closes before
		// a reply.
		Tools.dialogDismiss();
		super.onDestroy();
	}

	public class GetCodeListener implements EventListener{
			
			private Context mContext;
			private Handler H;
			public String mPhone;
			
			public GetCodeListener(Context c,Handler h){
				mContext = c;
				H = h;
			}

			@Override
			public void onResult(int type,String data){
				Message m = new Message();
				// Type 0 means a reply arrived: result code "0" becomes 4, any other code becomes
				// -2 carrying it, and a reply that fails to parse becomes -3.
				if(type == 0){
					try {
						JsonUtils json = new JsonUtils(data);
						String reCode = json.getResultCode();
						if(!"0".equals(reCode)){
							m.what = -2;
							m.obj = reCode;
						}else{
							m.what = 4;
						}
					} catch (Exception e) {
						m.obj = e;
						m.what = -3;
					}
				}else{
					Console.e(TAG, "Network Error!");
					m.what = -3;
				}
				H.sendMessage(m);
			}

			@Override
			public void status() {
				
			}

			@Override
			public void data(byte[] data,int len) {
			
			}

			@Override
			public void error(int id,String description) {
				
			}

		}

	public class BindPhoneListener implements EventListener{

		private Context mContext;
		private Handler H;

		public BindPhoneListener(Context c,Handler h){
			mContext = c;
			H = h;
		}

		@Override
		public void onResult(int type,String data){
			Message m = new Message();
			if(type == 0){
				try {
					JsonUtils json = new JsonUtils(data);
					String reCode = json.getResultCode();
					if(!"0".equals(reCode)){
						m.what = -2;
						m.obj = reCode;
					}else{
						// Reads the activity's phone field at reply time, so it holds the number
						// from the most recent confirm click; the user object is updated before
						// DbTools writes it.
						CommondVar.user.setPhone(phone);
				        DbTools.createOrUpdateUser(mContext, CommondVar.user);
						m.what = BIND_OK;
					}
				} catch (Exception e) {
					m.obj = e;
					m.what = -3;
				}
			}else{
				// Any other type is posted as -3, with no exception attached.
				Console.e(TAG, "Network Error!");
				m.what = -3;
			}
			H.sendMessage(m);
		}

		@Override
		public void status() {
			
		}

		@Override
		public void data(byte[] data,int len) {
		
		}

		@Override
		public void error(int id,String description) {
			
		}

	}
}
