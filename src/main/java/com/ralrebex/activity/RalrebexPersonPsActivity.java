/*
 * Lets a signed-in user change a password. The screen reads the current password and the user id
 * from the launching intent, checks three text fields, and sends a change request through the
 * shared service. ChangePsListener turns the server reply into a Message code and posts it to
 * changeHandler, which shows the outcome. On success the handler returns a result to the caller
 * and closes the screen. The codes 4, -1, -2 and -3 link the listener to the handler, so they must
 * be changed together.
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

public class RalrebexPersonPsActivity extends RalrebexBaseActivity implements View.OnClickListener {
	
	public static final String TAG = "RalrebexPersonPsActivity";
	
	/**
	 * Current password from the "ps" extra. It becomes null when the extra is absent, and null
	 * later means the typed old password is sent instead.
	 */
	private String psString = "";
	/**
	 * User id from the "id" extra, sent with every change request.
	 */
	private String idString = "";
	
	private Button 		btnOk;
	private ImageView 	btnBack;
	
	private EditText 	txtOld;
	private EditText 	txtNew;
	private EditText 	txtAgain;
	
	private RalrebexToast  toast;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.ralrebex_person_ps);
        
        init();
        
        toast = new RalrebexToast(this);    
    }	
    
	private void init(){
		// The OK control is a Button and back is an ImageView, and the layout ids must match these
		// casts.
		btnOk      = (Button)findViewById(R.id.ImageView02);
		btnBack    = (ImageView)findViewById(R.id.ImageView01);
		
		txtOld     = (EditText)findViewById(R.id.EditText01);
		txtNew     = (EditText)findViewById(R.id.EditText02);
		txtAgain   = (EditText)findViewById(R.id.EditText03);
		
		btnBack.setOnClickListener(this);
		btnOk.setOnClickListener(this);
		
		// Without extras the screen finishes at once, because no request could name a user.
		Intent it = getIntent();
		if(it != null){
			Bundle bundle = it.getExtras();
			
			if(bundle != null){
				psString     = bundle.getString("ps");
				idString     = bundle.getString("id");
			}else{
				finish();
			}
		}else{
			finish();
		}
	}

	public void onClick(View v) {		
		switch(v.getId()){
		
		case R.id.ImageView01:
			finish();
			break;
		
		case R.id.ImageView02:		
		    final String psOld  =  txtOld.getText().toString();
		    final String ps        =  txtNew.getText().toString();
		    final String psAgain   =  txtAgain.getText().toString();
		    
		    // When a current password was supplied, the typed old one must equal it. With psString
		    // null the equals test gives false, so the negation is true, but the null test then
		    // fails and the check is skipped.
		    if(!psOld.equals(psString) && psString != null){
		    	toast.showToast(getResources().getText(R.string.ralrebex_person_psagain).toString());
		    	return;
		    }
		    // An empty confirmation is reported before the mismatch test, so the user sees the
		    // more specific message.
		    if("".equals(psAgain) || psAgain == null){
		    	toast.showToast(getResources().getText(R.string.psagain_noinput).toString());
		    	return;
		    }	    
		    // For example, "abc123" against "abc124" stops here. Tools.isPs applies the password
		    // format rule only once both entries agree.
		    if(!ps.equals(psAgain)){
		    	toast.showToast(getResources().getText(R.string.psagain_error).toString());
				return;    		   
		    }	    	
	    	if(!Tools.isPs(ps)){
				toast.showToast(getResources().getText(R.string.user_error_ps).toString());
				return;    		   
		    }	    	
		    // With no stored password the typed old one is sent as proof. Otherwise the stored
		    // value is sent, which the first check already made equal to the typed one.
		    if(psString == null){
    			ChangePsListener listener = new ChangePsListener(this, changeHandler);
    			Tools.showProgressDialog(this, "Loading......");
    			RalrebexService.getInstance(getApplicationContext()).changePs(listener, idString, psAgain, psOld);    		
		    } else {
    			ChangePsListener listener = new ChangePsListener(this, changeHandler);
    			RalrebexService.getInstance(getApplicationContext()).changePs(listener, idString, psAgain, psString);    			
		    }
			break;
			
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy(){
		// Closes any progress dialog still open so it does not outlive the activity.
		Tools.dialogDismiss();
		super.onDestroy();
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views whatever thread the listener reports from. Every message first closes
	 * the progress dialog.
	 */
	private Handler changeHandler = new Handler(){ 
		public void handleMessage(Message msg){
			Tools.dialogDismiss();
			switch(msg.what){
			case 4:
				
				// Code 4 is success: the caller receives RESULT_PS with an empty intent, then this
				// screen closes.
				toast.showToast(getResources().getText(R.string.ralrebex_person_psok).toString());
				Intent intent = new Intent();
				setResult(RalrebexPersonActivity.RESULT_PS,intent);
				finish();
				
				break;
			case -1:
				toast.showToast(getResources().getText(R.string.ralrebex_person_psfail).toString());
				break;	
			case -3:			
				Tools.exceptionDeal(RalrebexPersonPsActivity.this, (Exception)msg.obj);
				break;
			case -2:
				// For -2, msg.obj holds the server's result code string, which is turned into a
				// user message.
				Tools.getErrorByCode(RalrebexPersonPsActivity.this, msg.obj.toString());
				break;
			default:
				break;
			}
		super.handleMessage(msg);
		}
	};
	
	/**
	 * Only onResult does any work, and the other EventListener callbacks are left empty.
	 */
	public class ChangePsListener implements EventListener {
		
		private Context mContext;
		private Handler mHandler;
		
		public ChangePsListener(Context context, Handler handler) {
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
		 * Status 0 means a response arrived. A "0" result code in the JSON becomes 4 and any other
		 * code becomes -2 carrying that code. A parse exception becomes -3 carrying the exception,
		 * and any non-zero status also becomes -3.
		 */
		public void onResult(int status, String data) {
			Message msg = new Message();
			if (status == 0) {
				try {
					JsonUtils jsonUtils = new JsonUtils(data);
					String reCode = jsonUtils.getResultCode();
					if ("0".equals(reCode)) {
						msg.what = 4;
					} else {
						msg.what = -2;
						msg.obj = reCode;
					}
				} catch (Exception e) {
					msg.obj = e;
					msg.what = -3;
				}
			} else {
				Console.e(TAG, "Network Error!");
				msg.what = -3;
			}
			mHandler.sendMessage(msg);
		}
	}

}
