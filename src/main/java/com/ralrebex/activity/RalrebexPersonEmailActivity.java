/*
 * Binds an email address to the account. A click on the confirm button checks that the entry is
 * not blank and is an email, shows a progress dialog and sends the request. BindEmailListener
 * turns the reply into a Message code, and the bindEmail handler dismisses the dialog and reports
 * the outcome. On success the address is returned to the calling activity and this screen closes.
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
import android.widget.ImageView;

import com.ralrebex.application.RalrebexToast;
import com.ralrebex.net.EventListener;
import com.ralrebex.net.RalrebexService;
import com.ralrebex.tools.Console;
import com.ralrebex.tools.JsonUtils;
import com.ralrebex.tools.Tools;

public class RalrebexPersonEmailActivity extends RalrebexBaseActivity implements
		View.OnClickListener {
	public static final String TAG = "RalrebexPersonEmailActivity";
	/**
	 * Message codes shared by BindEmailListener and the bindEmail handler, next to -2 for a server
	 * result code and -3 for an exception or a failed request.
	 */
	public static final int BIND_OK = 9;
	public static final int BIND_FAIL = 10;
	private EditText txtEmail;
	private Button btnOk;
	private ImageView btnBack;
	private String emailString;
	private RalrebexToast toast;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ralrebex_person_email);
		init();
		toast=new RalrebexToast(this);
	}

	private void init() {
		txtEmail = (EditText) findViewById(R.id.EditText01);
		btnOk = (Button) findViewById(R.id.ImageView02);
		btnBack = (ImageView) findViewById(R.id.ImageView01);
		btnOk.setOnClickListener(this);
		btnBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ImageView01:
			finish();
			break;
		case R.id.ImageView02:
			String email = txtEmail.getText().toString();
			// Blank or whitespace-only entries are rejected before the format check; the untrimmed
			// text is what gets validated and sent.
			if ("".equals(email.trim())) {
				toast.showToast(getResources().getText(R.string.ralrebex_person_emailnull).toString());
				break;
			}
			if (!Tools.isEmail(email)) {
				toast.showToast(getResources().getText(R.string.email_error).toString());
				return;
			}
			// Kept in a field so the success branch can hand the bound address back in the result
			// Intent.
			emailString = email;
			BindEmailListener bindListener = new BindEmailListener(this,bindEmail);
			Tools.showProgressDialog(this, "Loading......");
			RalrebexService.getInstance(getApplicationContext()).bindEmail(bindListener, email);
			break;

		default:
			break;
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so its messages are handled
	 * there and may touch views and the toast.
	 */
	private Handler bindEmail = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is dismissed before any branch, so every reply ends the loading state.
			Tools.dialogDismiss();
			switch(msg.what){
			case -3:
				Tools.exceptionDeal(RalrebexPersonEmailActivity.this, (Exception)msg.obj);
				break;
			case -2:
				Tools.getErrorByCode(RalrebexPersonEmailActivity.this, msg.obj.toString());
				break;
			case -1:
				toast.showToast(getResources().getText(R.string.phone_yanzheng_error).toString());
				break;
			case 4:
				toast.showToast(getResources().getText(R.string.phone_yanzheng_ok).toString());
				break;
			case BIND_OK:
				toast.showToast(getResources().getText(R.string.ralrebex_bind_ok).toString());
				Intent intent1 = new Intent();
				intent1.putExtra("text", emailString);
				// The caller receives the address under "text" together with RESULT_EMAIL.
				setResult(RalrebexPersonActivity.RESULT_EMAIL, intent1);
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
		// a reply arrives.
		Tools.dialogDismiss();
		super.onDestroy();
	}

	public class BindEmailListener implements EventListener{

		private Context mContext;
		private Handler H;

		public BindEmailListener(Context c,Handler h){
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
					if (!"0".equals(reCode)) {
						m.what = -2;
						m.obj = reCode;
					}else{
						m.what = BIND_OK;
					}
				} catch (Exception e) {
					m.obj = e;
					m.what = -3;
				}
			}else{
				// Any other type is also posted as -3, with no exception attached.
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
