/*
 * Lets the user pick one of three levels for either text size or picture size, chosen by the int
 * extra from the caller (0 for text, 1 for picture). onCreate turns that extra into a setting key
 * ("1" or "2"). init then labels the three buttons from the matching resource array and checks the
 * radio button at the stored index. Each new pick updates the radio group, saves the index locally
 * and sends it over HTTP. Leaving by the back icon or the back key returns the label resource of
 * the current pick.
 */
package com.ralrebex.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import com.ralrebex.activity.RalrebexBaseActivity;
import com.ralrebex.activity.R;
import com.ralrebex.tools.HttpHelper;
import com.ralrebex.tools.Store;

public class RalrebexSettingChoiceActivity extends RalrebexBaseActivity implements View.OnClickListener{
	
	ImageButton imgBack;
	Button btnH;
	Button btnL;
	Button btnM;
	RadioGroup radioGroup;
	private String settingCode = "";
	/** 字体0
	 *  图片1 **/
	private int code = 0;
	/**
	 * The three arrays are parallel: index 0, 1 or 2 picks the button label and the radio button
	 * for the same level, and the stored setting holds that index.
	 */
	public static final int[] txtSize = {R.string.ralrebex_setting_appsetting_charsize_h
										,R.string.ralrebex_setting_appsetting_charsize_l
										,R.string.ralrebex_setting_appsetting_charsize_m};
	public static final int[] picSize = {R.string.ralrebex_setting_appsetting_picsize_h
										,R.string.ralrebex_setting_appsetting_picsize_l
										,R.string.ralrebex_setting_appsetting_picsize_m};
	private static final int[] radiobuttonArray = {R.id.radio1, R.id.radio2, R.id.radio3};
	/** 默认大字体 */
	private int position = 0;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ralrebex_setting_appsetting_size);
		Intent it = getIntent();
		if(it != null){
			// A missing extra defaults to 0, the text-size case.
			code = it.getIntExtra(RalrebexSettingAppSetting.INTENT_RESULT_NAME, RalrebexSettingAppSetting.INTENT_RESULT_CHARSIZE);
			switch (code) {
			case RalrebexSettingAppSetting.INTENT_RESULT_CHARSIZE:
				settingCode = UserSetting.CHARSIZE;
				break;
			case RalrebexSettingAppSetting.INTENT_RESULT_PICSIZE:
				settingCode = UserSetting.PICSIZE;
				break;
			default:
				break;
			}
		}
		bindControl();
	}

	private void bindControl() {
		imgBack = (ImageButton) findViewById(R.id.ImageButton01);
		btnH = (Button) findViewById(R.id.button01);
		btnL = (Button) findViewById(R.id.button02);
		btnM = (Button) findViewById(R.id.button03);
		radioGroup = (RadioGroup) findViewById(R.id.radiogroup);

		imgBack.setOnClickListener(this);
		btnH.setOnClickListener(this);
		btnL.setOnClickListener(this);
		btnM.setOnClickListener(this);
		init();
	}
	
	private void init() {
		/** 初始化Text文字， RadioGroup选中项*/
		int[] array = getTextArray();
		btnH.setText(array[0]);
		btnL.setText(array[1]);
		btnM.setText(array[2]);
		// The stored string must parse to 0, 1 or 2, because it indexes radiobuttonArray directly.
		position = getStoreData();
		radioGroup.check(radiobuttonArray[position]);
	}
	
	private int[] getTextArray() {
		int[] array = null;
		switch (code) {
		case RalrebexSettingAppSetting.INTENT_RESULT_CHARSIZE:
			array = txtSize;
			break;
		case RalrebexSettingAppSetting.INTENT_RESULT_PICSIZE:
			array = picSize;
			break;
		default:
			break;
		}
		return array;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ImageButton01:
			// The request's own code (0 or 1) becomes the result code, and the extra holds a
			// string resource id, not the index; for example, a text-size pick at position 2
			// returns txtSize[2].
			setResult(code, new Intent().putExtra(RalrebexSettingAppSetting.INTENT_RESULT_NAME, getResult()));
			finish();
			break;
		case R.id.button01:
			// Tapping the level that is already selected does nothing, so the local save and the
			// network request are not repeated.
			if(position != 0)
				setButtonOnClick(0);
			break;
		case R.id.button02:
			if(position != 1)
				setButtonOnClick(1);
			break;
		case R.id.button03:
			if(position != 2)
				setButtonOnClick(2);
			break;
		default:
			break;
		}
	}
	private void setButtonOnClick(int index) {
		radioGroup.check(radiobuttonArray[index]);
		position = index;
		storeData();
	}

	private int getResult(){
		return getTextArray()[position];
	}
	/** 本地存储并提交设置 */
	private void storeData() {
		// Both writes use the same key and index, so the local copy read by init and by the
		// calling screen matches the value sent.
		Store.setUserSetting(this, settingCode, position);
		HttpHelper.setUserSetting(this, settingCode, position);
	}
	private int getStoreData() {
		return Integer.parseInt(Store.getUserSetting(this, settingCode));
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if(keyCode == KeyEvent.KEYCODE_BACK ){
			// Mirrors the back icon, so leaving by the hardware key also sets the result before
			// finishing.
			setResult(code, new Intent().putExtra(RalrebexSettingAppSetting.INTENT_RESULT_NAME, getResult()));
			finish();
			flag = false;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
