/*
 * Lists app offers fetched from the server and opens an offer's store link with ACTION_VIEW when
 * it is tapped. onCreate shows a progress dialog and starts the request before the views are
 * looked up, and the list gets its adapter only once the handler receives the data. OfferListener
 * converts the reply into a Message: what 4 with the OfferApp list, -1 for an empty list, -2 with
 * a non-zero result code, -3 for other reply types or parse failures. The handler stores the list,
 * builds the adapter and dismisses the dialog in every case.
 */
package com.ralrebex.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.ralrebex.activity.R;
import com.ralrebex.adapter.AppOfferAdapter;
import com.ralrebex.net.EventListener;
import com.ralrebex.net.RalrebexService;
import com.ralrebex.object.OfferApp;
import com.ralrebex.tools.Console;
import com.ralrebex.tools.JsonUtils;

import java.util.ArrayList;
import java.util.List;

public class SettingAppOfferActivity extends Activity implements View.OnClickListener {
	
	private ListView offerList;
	private AppOfferAdapter mAdapter;
	private ImageButton back;
	private ProgressDialog progressDialog;
	
	/**
	 * Set only by the handler or createFakeDate; item clicks index into it by position, so it must
	 * be the same list the adapter shows.
	 */
	private List<OfferApp> mOffers;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_offer);
		progressDialog = new ProgressDialog(this);
		getDate();
		findView();
		setListener();
	}
	
	public void getDate() {
		progressDialog.show();
		OfferListener offerListener = new OfferListener(handler);
		RalrebexService.getInstance(getApplicationContext()).getOfferApps(offerListener);
	}
	
	public void findView() {
		offerList = (ListView)findViewById(R.id.setting_offer_list);
		offerList.setDividerHeight(0);
		back = (ImageButton)findViewById(R.id.setting_offer_back);
	}
	
	public void setListener() {
		offerList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String url = mOffers.get(position).appstoreURL;
				if (url.indexOf("http://") < 0 && url.indexOf("https://") < 0) {
					url = "http://" + url;
				}
				Console.e("AO", "appstoreURL = " + url);
				Uri content_url = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW,content_url);
				startActivity(intent);
			}
		});
		
		back.setOnClickListener(this);
	}
	
	public void init() {
		// Runs from the handler after mOffers is set; findView must already have run so that
		// offerList exists.
		mAdapter = new AppOfferAdapter(this, mOffers);
		offerList.setAdapter(mAdapter);
	}
	
	@Override
	protected void onDestroy() {
		// Dismissing here keeps a showing dialog from outliving the activity's window.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.setting_offer_back:
				finish();
				break;
		}
	}
	
	public class OfferListener implements EventListener{
		
		private Handler handler;
		
		
		public OfferListener(Handler handler){
			this.handler=handler;
		}
		@Override
		public void status() {}
		@Override
		public void data(byte[] data, int len) {}
		@Override
		public void error(int id, String description) {}

		@Override
		public void onResult(int type, String data) {
			Console.e("AO", data);
			Message m = new Message();
			if(type == 0){
				try {
					JsonUtils jsonUtils = new JsonUtils(data);
					String reCode = jsonUtils.getResultCode();
					Console.e("AO", "reCode = " + reCode);
					
					if ("0".equals(reCode)) {
						List<OfferApp> offerApps= jsonUtils.getOfferApps();
						if(!offerApps.isEmpty() && offerApps.size() > 0){
							m.what=4;
							m.obj=offerApps;
						}else{
							m.what=-1;
						}
 					} else {
						m.what=-2;
						m.obj=reCode;
 					}
				} catch (Exception e) {
					m.obj=e;
					m.what=-3;
					Console.e("AO", e.toString());
				}
				} else {
					m.what = -3;
				}
				// Sent for every reply, whatever its outcome, so the handler always gets to
				// dismiss the dialog.
				handler.sendMessage(m);
		
		}
	}

	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 4://get App Offer List
				// Unchecked cast; the listener puts a List<OfferApp> in obj only for what 4.
				mOffers = (List<OfferApp>)msg.obj;
				init();
				progressDialog.dismiss();
				break;
			case -1:progressDialog.dismiss();
					break;
			case -2://get App Offer List error
					progressDialog.dismiss();
					break;
			case -3:
					progressDialog.dismiss();
					break;
			default:progressDialog.dismiss();
			}    
		}
	}; 
	
	/**
	 * Fills the list with ten placeholder entries and shows them without any network request.
	 */
	public void createFakeDate() {
		mOffers = new ArrayList<OfferApp> ();
		OfferApp mApp = new OfferApp();
		for (int i = 0; i < 10; i++) {
			mApp.name = "App";
			mApp.description = "This is a App.";
			mOffers.add(mApp);
		}
		init();
	}

}
