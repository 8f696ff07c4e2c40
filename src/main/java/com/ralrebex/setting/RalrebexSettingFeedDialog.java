/*
 * A feedback dialog: the right button sends the typed text through RalrebexService with a
 * SetAdviceListener, and the listener turns the reply into a Message for the dialog's handler. The
 * Message what values are the protocol between them. A value of 4 means the server answered with
 * result code "0", and -2 carries any other result code string. A value of -3 carries an exception
 * or marks a network failure. The handler shows a toast and closes the dialog on success, and
 * passes the other cases to Tools.
 */
package com.ralrebex.setting;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralrebex.activity.R;
import com.ralrebex.application.RalrebexToast;
import com.ralrebex.net.EventListener;
import com.ralrebex.net.RalrebexService;
import com.ralrebex.tools.Console;
import com.ralrebex.tools.JsonUtils;
import com.ralrebex.tools.Tools;

public class RalrebexSettingFeedDialog extends Dialog implements android.view.View.OnClickListener{
	public static final String TAG = "RalrebexSettingFeedDialog";
	Button btnCannel;
	Button btnOk;
	EditText editText;
	Context mContext;
	public RalrebexSettingFeedDialog(Context context, int theme){
		super(context, theme);
		mContext = context;
	}
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ralrebex_dialog_feedback);
		
		btnCannel = (Button)findViewById(R.id.btnleft);
		btnOk = (Button)findViewById(R.id.btnright);
		editText = (EditText)findViewById(R.id.edittext);
		
		btnCannel.setOnClickListener(this);
		btnOk.setOnClickListener(this);
		
		editText.setHint("    "+mContext.getResources().getText(R.string.ralrebex_setting_dialog_hint));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnleft:
			this.dismiss();
			break;
		case R.id.btnright:
			String content = editText.getText().toString();
			
			// Trimming makes whitespace-only input count as empty, so it is rejected with a toast
			// instead of being sent.
			if("".equals(content.trim())){
				RalrebexToast toast = new RalrebexToast(mContext);
				toast.showToast(mContext.getResources().getText(R.string.ralrebex_input_none).toString());
			} else {
				SetAdviceListener listener = new SetAdviceListener(mContext, handler);
				RalrebexService.getInstance(mContext).setUserAdvice(listener, content);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Created on the thread that constructs the dialog, so replies are handled there, whatever
	 * thread calls onResult.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -3:
				Tools.exceptionDeal(mContext, (Exception)msg.obj);
				break;
			case -2:
				Tools.getErrorByCode(mContext, msg.obj.toString());
				break;
			case 4:
				RalrebexToast toast = new RalrebexToast(mContext);
				toast.showToast(mContext.getResources().getText(R.string.ralrebex_send_ok).toString());
				// The dialog stays open on the error cases, which keeps the typed text for another
				// try.
				dismiss();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	@Override
	public void show() {
		// Dialog.show runs onCreate on the first display, and that is where editText is bound, so
		// clearing must come after super.show. Clearing also removes text left over from an
		// earlier use of the same instance.
		super.show();
		editText.setText("");
	}
	public class SetAdviceListener implements EventListener{
    	private Context mContext;
    	private Handler H;
    	public SetAdviceListener(Context c, Handler h){
    		mContext = c;
    		H = h;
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
			Message m = new Message();
			// Type 0 is treated as a received response. Any other type is logged and reported as
			// -3 with no obj set.
			if(type==0){
				try {
					String reCode = new JsonUtils(data).getResultCode();
					if("0".equals(reCode)){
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
				//提示网络错误！！！
				Console.e(TAG, "Network Error!");
				m.what = -3;
			}
			H.sendMessage(m);
		}
	
	}
}
