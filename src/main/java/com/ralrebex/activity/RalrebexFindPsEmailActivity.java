/*
 * Requests a password reset by email. onClick checks that the field is not blank and passes
 * Tools.isEmail, then shows a progress dialog and calls findPsByEmailOrPhone. FindPSListener maps
 * the JSON result code to a what value for findPsHandler. findPsHandler dismisses the dialog and
 * reacts; on success it shows a toast, opens the login screen and finishes this one.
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
import com.ralrebex.tools.Console;
import com.ralrebex.tools.JsonUtils;
import com.ralrebex.tools.Tools;

public class RalrebexFindPsEmailActivity extends RalrebexBaseActivity implements View.OnClickListener {
	public static final String TAG = "RalrebexFindPsEmailActivity";

	/**
	 * what value for result code "2030", shown to the user as an unregistered email.
	 */
	private static final int STATE_ACCOUNTNULL = -10;
	
	private Button btnOk;
	private ImageButton btnBack;
	private EditText txtEmail;
	private RalrebexToast toast;
	/**
	 * The listener writes the latest result code here, and the handler reads it back for the -2
	 * case instead of reading msg.obj.
	 */
	private String reCode = "-1";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ralrebex_findps_email);
		btnOk = (Button)findViewById(R.id.btnok);
		btnBack = (ImageButton)findViewById(R.id.btnback);
		txtEmail = (EditText)findViewById(R.id.EditText01);
		
		btnBack.setOnClickListener(this);
		btnOk.setOnClickListener(this);
		toast = new RalrebexToast(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnback:
			finish();
			break;
		case R.id.btnok:
			String email = txtEmail.getText().toString();
			// The blank check trims the text, but the untrimmed text is what gets validated and
			// sent.
			if("".equals(email.trim())){
				toast.showToast(getResources().getText(R.string.ralrebex_person_emailnull).toString());
			}else{
				if(!Tools.isEmail(email)){
					toast.showToast(getResources().getText(R.string.email_error).toString());
					return;
				}
				EventListener listener = new FindPSListener(this, findPsHandler);
				Tools.showProgressDialog(this, "Loading......");
				RalrebexService.getInstance(getApplicationContext()).findPsByEmailOrPhone(listener, 0, email, "", "");
			}
			break;
		}
	}
	
	private Handler findPsHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Tools.dialogDismiss();
			switch(msg.what){
			// The listener produces 4 for success, -10 for an unregistered email, -2 for any other
			// server code, and -3 for a parse or network failure. It never sends -1.
			case 4:
				toast.showToast(getResources().getText(R.string.ralrebex_findps_ok).toString());
				Intent it = new Intent(RalrebexFindPsEmailActivity.this, RalrebexLoginActivity.class);
				startActivity(it);
				finish();
				break;
			case -1:
				toast.showToast(getResources().getText(R.string.ralrebex_findps_fail).toString());
				break;
			case STATE_ACCOUNTNULL:
				toast.showToast("该邮箱尚未注册");
				break;
			case -3:
				// On the network-error path msg.obj is null.
				Tools.exceptionDeal(RalrebexFindPsEmailActivity.this, (Exception)msg.obj);
				break;
			case -2:
				Tools.getErrorByCode(RalrebexFindPsEmailActivity.this, reCode);
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onDestroy() {
		Tools.dialogDismiss();
		super.onDestroy();
	}

	public class FindPSListener implements EventListener{
		private Context mContext;
		private Handler mHandler;
		
		public FindPSListener(Context context, Handler handler){
			mContext = context;
			mHandler = handler;
		}
		
		@Override
		public void status() {
		}

		@Override
		public void data(byte[] bys, int size) {
		}

		@Override
		public void error(int errorCode, String msg) {
		}

		@Override
		public void onResult(int type, String result) {
			Message message = new Message();
			if(type == 0){
				try{
					JsonUtils jsonUtils = new JsonUtils(result);
					// reCode is stored before branching, so the handler sees it. For example, "0"
					// maps to 4, "2030" to -10, and "1001" to -2. If the JSON fails to parse,
					// reCode keeps its previous value.
					reCode = jsonUtils.getResultCode();
					if("0".equals(reCode)){
						message.what = 4;
					}else if("2030".equals(reCode)) {
						message.what = STATE_ACCOUNTNULL;
					} else {
						message.what = -2;
						message.obj = reCode;
					}
				}catch(Exception e){
					message.obj = e;
					message.what = -3;
				}
			}else{
				Console.e(TAG, "Network Error!");
				message.what = -3;
			}
			mHandler.sendMessage(message);
		}
		
	}
}
