/*
 * Shows the comments on one content item and lets the user post a new one. The item arrives as a
 * serialized Content_Channel in the intent, and GetCommentsListener fills a list from the server.
 * That one list object goes to the service, both listeners and the ViewPingAdapter, so every
 * change reaches the adapter. Posting goes through CommentsListener, which adds the new comment
 * locally once the server accepts it. Both listeners report to the one handler by message code,
 * and leaving via back returns the updated item to the caller.
 */
package com.ralrebex.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.ralrebex.adapter.ViewPingAdapter;
import com.ralrebex.application.RalrebexToast;
import com.ralrebex.net.EventListener;
import com.ralrebex.net.RalrebexService;
import com.ralrebex.object.Content_Channel;
import com.ralrebex.object.Pinglun;
import com.ralrebex.override.BaseCommondListview;
import com.ralrebex.tools.CommondVar;
import com.ralrebex.tools.Console;
import com.ralrebex.tools.Dates;
import com.ralrebex.tools.JsonUtils;
import com.ralrebex.tools.Ordinary;
import com.ralrebex.tools.Tools;

import java.io.IOException;
import java.util.ArrayList;

public class RalrebexPinglunActivity extends RalrebexBaseActivity implements View.OnClickListener {
	public static final String TAG = "RalrebexPinglunActivity";
	
	/**
	 * Result code the caller receives together with the updated item under "talk".
	 */
	public static final int RESULT_TALK_BAKE = 10;
	
	/**
	 * Message code for a first load that produced a non-empty list.
	 */
	public static final int LIST_LOADED = -10;
	
	private ImageButton 	    btnBack;
	private ImageButton 	    btnHome;
	
	private Button				btnPublish;
	
	private EditText			txtPing;
	
	private BaseCommondListview pinglunListView;
	
	private ViewPingAdapter 	adapter;
	
	private Content_Channel	channel;
	
	/**
	 * Kept so setDataBack can return its result on the same intent that started this screen.
	 */
	private Intent it;
	
	private RalrebexToast toast;
	
	private int pingCount = 0 ;
	/**
	 * Filled from the "refer" extra, and it stays -1 when no extras arrive.
	 */
	private int faCode     = -1;

	/**
	 * Created in init only when extras exist, which is why setDataBack checks it for null.
	 */
	private ArrayList<Pinglun> list;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.ralrebex_pinglun);
		
		// Keeps the keyboard closed when the screen opens so the list stays in view.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		bindControl();
		
		init();
		
		toast = new RalrebexToast(this);
	}
	
	private void bindControl(){
		btnBack            = (ImageButton)findViewById(R.id.ImageButton01);
		btnHome            = (ImageButton)findViewById(R.id.ImageButton02);
		pinglunListView    = (BaseCommondListview)findViewById(R.id.ListView01);
		btnPublish         = (Button)findViewById(R.id.Button01);
		txtPing            = (EditText)findViewById(R.id.EditText01);
		
		btnBack.setOnClickListener(this);
		btnHome.setOnClickListener(this);
		btnPublish.setOnClickListener(this);
		
		// A transparent cache hint keeps the list from filling rows with a solid colour while it
		// scrolls.
		pinglunListView.setCacheColorHint(Color.TRANSPARENT);
		pinglunListView.setDividerHeight(0);
	}
	
	private void init(){
		it = getIntent();
		
		if(it != null){
			Bundle bundle = it.getExtras();
			
			if (bundle!=null) {		
				faCode = bundle.getInt("refer");
				channel = (Content_Channel)bundle.getSerializable("content");
				
				// The list must exist before either request, because both listeners add to this
				// same instance.
				list = new ArrayList<Pinglun>();
				
				GetCommentsListener listener = new GetCommentsListener(this, handler);
				// Set before the request so onResult can record the loaded comments on the item
				// and in the list.
				listener.mChannel = channel;
				listener.mList = list; 
				Tools.showProgressDialog(this, "Loading......");
				RalrebexService.getInstance(getApplicationContext()).getPinglunList(listener, channel, list);

		    }	
		}
	}

	public void onClick(View v) {

		switch(v.getId()){
		
		case R.id.ImageButton01:			
			setDataBack();			
			finish();
			break;
			
		case R.id.Button01:
			// Only a fully empty text is rejected, so a text of spaces is still sent.
			String pinglun = txtPing.getText().toString();
		    if("".equals(pinglun))
		    { 
		    	toast.showToast(getResources().getText(R.string.ralrebex_pinglunerror).toString()); 
		    	return;
		    }
		    CommentsListener listener = new CommentsListener(this, handler);
		    listener.mPinglun = pinglun;
		    listener.mList = list;
		    Tools.showProgressDialog(this, "Loading......");
		    RalrebexService.getInstance(getApplicationContext()).setAddFeedComments(listener, pinglun, channel, list);			
			break;
			
		case R.id.ImageButton02:
			
			// Home goes to the main page without setting a result, so the caller does not receive
			// the updated comments.
			Intent it = new Intent(RalrebexPinglunActivity.this,MainPageActivity.class);
			startActivity(it);
			finish();
			
			break;
			
		default:
			break;
		}
		
	}	
	
	/**
	 * Copies the current list and its size into the item before returning it. With three comments,
	 * for example, the count becomes "3". An empty or missing list leaves the item's own values as
	 * they were. An IOException from the setters is swallowed, so the result is still set.
	 */
	private void setDataBack(){
		try {
			if(list != null && list.size() != 0){
				channel.setPinglun_List(list);					
				channel.setComment_number(Integer.valueOf(list.size()).toString());
			}			
		} catch (IOException e) {
		}
		Bundle bundle = new Bundle();
		bundle.putSerializable("talk", channel);
		it.putExtras(bundle);
		setResult(RESULT_TALK_BAKE, it);
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK)
            setDataBack();
        return super.onKeyDown(keyCode, event);
    }
	
	/**
	 * Both listeners post here, and every message closes the progress dialog before its case runs.
	 */
	private Handler handler = new Handler(){ 
		public void handleMessage(Message msg){
		super.handleMessage(msg);
		Tools.dialogDismiss();
		
		switch(msg.what){		
		case LIST_LOADED: 
			// The adapter wraps the shared list, which already holds the fetched rows.
			adapter = new ViewPingAdapter(RalrebexPinglunActivity.this,list,0);
			pinglunListView.setAdapter(adapter);
			break;
			
		case Ordinary.RESULT_OK:	
			// No adapter exists yet if the first load came back empty or failed. In that case the
			// first posted comment creates one, and later posts only refresh it.
			if(adapter == null){
				adapter = new ViewPingAdapter(RalrebexPinglunActivity.this,list,0);
				pinglunListView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
			
			toast.showToast(getResources().getText(R.string.ralrebex_pinglunok).toString());
			
			break;
		case Ordinary.RESULT_FAIL:
			toast.showToast(getResources().getText(R.string.ralrebex_pinglun_error).toString());
			break;
		case Ordinary.RESULT_EXCEPTION:			
			Tools.exceptionDeal(RalrebexPinglunActivity.this, (Exception)msg.obj);
			break;
		case Ordinary.RESULT_RECODE:
			Tools.getErrorByCode(RalrebexPinglunActivity.this, msg.obj.toString());
			break;
		default:
			break;
		}
		
		}
	};
	
	@Override
	protected void onDestroy(){
		Tools.dialogDismiss();
		super.onDestroy();
	}
	
	/**
	 * Loads the existing comments. On result code "0" it appends them to the shared list and
	 * records them on the item. If none came back, msg.what keeps Message's default 0, and the
	 * handler still runs and closes the dialog. Another result code is passed on as RESULT_RECODE,
	 * while parse errors or a non-zero status become RESULT_EXCEPTION.
	 */
	public class GetCommentsListener implements EventListener {
		
		public Content_Channel mChannel;
		public ArrayList<Pinglun> mList;
		private Context mContext;
		private Handler mHandler;
		
		
		public GetCommentsListener(Context context, Handler handler) {
			this.mContext = context;
			this.mHandler = handler;
		}
		
		public void status() {
		}
		
		public void data(byte[] data, int length) {
		}

		public void error(int status, String errorString) {
		}

		public void onResult(int status, String data) {
			Message msg = new Message();
			if (status == 0) {
				try {
					JsonUtils jsonUtils = new JsonUtils(data);

					String reCode = jsonUtils.getResultCode();
					if ("0".equals(reCode)) {

						mList.addAll(jsonUtils.getPinglunList());

						if (mList != null && mList.size() != 0) {

							msg.what = LIST_LOADED;
							mChannel.setPinglun_List(mList);
						}
					} else {
						msg.what = Ordinary.RESULT_RECODE;
						msg.obj = reCode;
					}
				} catch (Exception e) {
					msg.obj = e;
					msg.what = Ordinary.RESULT_EXCEPTION;
				}
			} else {
				Console.e(TAG, "Network Error!");
				msg.what = Ordinary.RESULT_EXCEPTION;
			}
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Posts one comment, whose text is held in mPinglun, and adds it to the shared list once the
	 * server accepts it.
	 */
	public class CommentsListener implements EventListener {
		
		public String mPinglun;
		public ArrayList<Pinglun> mList;
		
		private Context mContext;
		private Handler mHandler;
		
		
		public CommentsListener(Context context, Handler handler) {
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
		 * On acceptance the new comment is built locally instead of reloading the list. It holds
		 * the typed text and the current date. When a signed-in user has a non-empty id, it also
		 * holds that id and the user's name, or the id again when the name is empty.
		 */
		public void onResult(int status, String data) {
			Message msg = new Message();
			if (status == 0) {
				try {
					JsonUtils jsonUtils = new JsonUtils(data);
					String reCode = jsonUtils.getResultCode();
					if ("0".equals(reCode)) {

		                msg.what = Ordinary.RESULT_OK;
						
						Pinglun pinglun = new Pinglun();		
						pinglun.setContent(mPinglun);
						pinglun.setTime(Dates.getStringCurrentDate());
						
					    if(CommondVar.user != null && !"".equals(CommondVar.user.getUser_id())){
					    	pinglun.setUserid(CommondVar.user.getUser_id());
					    	String name = CommondVar.user.getName();
					    	if(name == null || "".equals(name)) name = CommondVar.user.getUser_id();
					    	pinglun.setName(name);
					    }
					    
					    // Index 0 puts the newest comment at the top of the list.
					    mList.add(0, pinglun);
					} else {
						// A rejected post sends RESULT_FAIL without the server code, unlike the
						// load listener.
						msg.what = Ordinary.RESULT_FAIL;
					}
				} catch (Exception e) {
					msg.obj = e;
					msg.what = Ordinary.RESULT_EXCEPTION;
				}
			} else {
				Console.e(TAG, "Network Error!");
				msg.what = Ordinary.RESULT_EXCEPTION;
			}
			mHandler.sendMessage(msg);
		}
	}
}
