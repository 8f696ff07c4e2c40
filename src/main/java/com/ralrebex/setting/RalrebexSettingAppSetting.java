/*
 * Shows the app settings screen: two checkboxes write their states through Tools as they change,
 * and two buttons open RalrebexSettingChoiceActivity to edit either text size or picture size. Other
 * buttons change brightness, clear the cache or close the screen. The size labels are not updated
 * from the activity result. Instead, onResume re-reads the stored indices under keys "1" and "2"
 * and maps them through the chooser's resource arrays, so a choice saved by the chooser appears
 * when this screen returns to the front.
 */
package com.ralrebex.setting;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralrebex.activity.RalrebexBaseActivity;
import com.ralrebex.activity.R;
import com.ralrebex.application.RalrebexToast;
import com.ralrebex.tools.Store;
import com.ralrebex.tools.Tools;

public class RalrebexSettingAppSetting extends RalrebexBaseActivity implements View.OnClickListener{
	
	private ImageButton imgBack;
	private Button btnChar, btnPic, btnClear, btnBrightness;
	private AlertDialog.Builder dialog;
	TextView txtChar, txtPic;
	private RalrebexToast toast;
	/** 0是字体，1是图片*/
	private int recode;
	/**
	 * Extra key shared with RalrebexSettingChoiceActivity, used both for the request (which size to
	 * edit) and for the value returned.
	 */
	public static final String INTENT_RESULT_NAME = "sizecode";
	/** 字体Result */
	public static final int INTENT_RESULT_CHARSIZE = 0;
	/** 图片Result */
	public static final int INTENT_RESULT_PICSIZE = 1;
	public static final int RESULT_RECODE = 0;
	private CheckBox checkBoxNopic;
	private CheckBox checkBoxWifiRefresh;
	private int bright = 0;
	private int mBrightChange = 0;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ralrebex_setting_appsetting);
		bindControl();
		toast = new RalrebexToast(this);
	}

	private void bindControl(){
		imgBack = (ImageButton) findViewById(R.id.ImageButton01);
		btnChar = (Button) findViewById(R.id.charsize);
		btnPic = (Button) findViewById(R.id.picsize);
		btnClear = (Button) findViewById(R.id.clearcach);
		
		txtChar = (TextView)findViewById(R.id.charsizetext);
		txtPic = (TextView)findViewById(R.id.picsizetext);
		btnBrightness = (Button)findViewById(R.id.btn_brightless_change);
		checkBoxNopic = (CheckBox)findViewById(R.id.checkbox_changepic);
		checkBoxWifiRefresh = (CheckBox)findViewById(R.id.checkbox_wifirefresh);
		
		imgBack.setOnClickListener(this);
		btnChar.setOnClickListener(this);
		btnPic.setOnClickListener(this);
		btnClear.setOnClickListener(this);
		btnBrightness.setOnClickListener(this);
		// The initial states are set before the listeners are attached, so setting them here does
		// not trigger a write back through Tools.
		checkBoxNopic.setChecked(Tools.getNopicState(this));
		checkBoxWifiRefresh.setChecked(Tools.getWifiRefreshState(this));
		checkBoxNopic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Tools.noPicStateChange(RalrebexSettingAppSetting.this,isChecked);
			}
		});
		checkBoxWifiRefresh.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Tools.wifiRefreshStateChange(RalrebexSettingAppSetting.this, !isChecked);
			}
		});
	}
	
	private void initUI() {
		/* 初始化UI, 显示用户当前的字体和图片设置*/
		txtChar.setText(RalrebexSettingChoiceActivity.txtSize[Integer.parseInt(Store.getUserSetting(this, UserSetting.CHARSIZE))]);
		txtPic.setText(RalrebexSettingChoiceActivity.picSize[Integer.parseInt(Store.getUserSetting(this, UserSetting.PICSIZE))]);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ImageButton01:
			finish();
			break;
		case R.id.charsize:
			// INTENT_RESULT_CHARSIZE is 0, which the chooser maps to setting key "1"; the picture
			// case (1) maps to key "2".
			sendToSetting(INTENT_RESULT_CHARSIZE);
			break;
		case R.id.picsize:
			sendToSetting(INTENT_RESULT_PICSIZE);
			break;
		case R.id.btn_brightless_change:
			Tools.screenLightChange(this);
			break;
		case R.id.clearcach:
			clearCach();
			break;
		default:
			break;
		}
	}

	private void sendToSetting(int which){
		Intent it = new Intent(RalrebexSettingAppSetting.this, RalrebexSettingChoiceActivity.class);
		it.putExtra(INTENT_RESULT_NAME, which);
		startActivityForResult(it, RESULT_RECODE);
		recode = which;
	}
	
	@Override
	protected void onResume() {
		// Runs on every return to the foreground, including after the chooser finishes, and that
		// is how a new size choice reaches the labels.
		initUI();
		super.onResume();
	}
	private void clearCach(){
		try {
			Tools.clearCach(this, handler);
		} catch (InterruptedException e) {
			;
		}
	}
	/**
	 * Built with the no-argument constructor, so it belongs to the thread that creates the
	 * activity and runs handleMessage there. Every message it receives, whatever its what value,
	 * shows the cache-cleared toast.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			toast.showToast(getResources().getText(R.string.ralrebex_clearcach_ok).toString());
			super.handleMessage(msg);
		}
	};
}
