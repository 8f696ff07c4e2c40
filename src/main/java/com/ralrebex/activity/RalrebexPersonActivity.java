/*
 * Shows and edits the signed-in user's profile, held in the shared CommondVar.user object. The
 * fields are filled either straight from that object or from a fresh server fetch, depending on
 * the "from" extra. Edits come from in-place text fields, pickers and child activities whose
 * replies land in onActivityResult. Saving and fetching go through RalrebexService with the two
 * inner listeners. Each listener turns the server reply into a Message and posts it to
 * refreshHandler, which dismisses the progress dialog and updates the views on the main thread.
 */
package com.ralrebex.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralrebex.application.RalrebexToast;
import com.ralrebex.net.EventListener;
import com.ralrebex.net.RalrebexService;
import com.ralrebex.object.CityAddress;
import com.ralrebex.setting.RoundButton;
import com.ralrebex.sql.DbTools;
import com.ralrebex.tools.CommondVar;
import com.ralrebex.tools.Console;
import com.ralrebex.tools.JsonUtils;
import com.ralrebex.tools.Store;
import com.ralrebex.tools.Tools;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;

/**
 * In the mode where fromString is false, a successful save moves on to RalrebexSubActivity with
 * from=regist, and the Back key is swallowed. When it is true, the profile is fetched first and a
 * successful save closes the screen.
 */
public class RalrebexPersonActivity extends RalrebexBaseActivity implements View.OnClickListener {
	public static final String TAG = "RalrebexPersonActivity";
	private EditText txtName;
	private EditText txtCompany;
	//txt_id
	private TextView txtUserId;
	//txt_userid
	private TextView txtLoginName;
	private EditText txtSchool;
	private TextView txtDate;
	private TextView txtSex;
	private TextView txtGexing;
	private TextView txtSuozaidi;
	private TextView txtEmail;
	private TextView txtPhone;
	private Calendar calendar;
	private Button btnSex;
	private RelativeLayout relSuozaidi;
	Button btnnext;
	private ImageButton btnBack;
	private Button btnGexing;
	private Button btnPhone;
	private Button btnEmail;
	private Button btnBirth;
	private Button btnPs;
	/**
	 * Starts true, but initGet overwrites it with bundle.getBoolean("from") whenever extras exist.
	 * That returns false if the key is missing, so a bundle without "from" selects the prefilled
	 * mode.
	 */
	private boolean fromString= true ;
	/**
	 * Encodes the gender choice as 1, -1 or 0 for the first, second and third entries of sexArray.
	 * The same encoding is sent to the server and parsed back in the INIT branch.
	 */
	private int sex = 0 ;
	/**
	 * Receives the non-empty "fromstring" extra; otherwise it stays as the empty string.
	 */
	private String from= "";
	
	/**
	 * These constants serve as request codes for startActivityForResult, and onActivityResult also
	 * matches the returned resultCode against them.
	 */
	public static final int RESULT_GEXING = 0;
	public static final int RESULT_PHONE = 4;
	public static final int RESULT_PS = 5;
	public static final int RESULT_EMAIL = 6;
	/**
	 * The message code GetUserListener posts after a successful fetch. It is negative, so it
	 * cannot clash with the save-success code 4.
	 */
	public static final int INIT = -10;
	public static final String RESULT_TEXT = "text";
	/**
	 * Caps the name field at 25 characters through the LengthFilter set in init.
	 */
	private static final int MAX_INPUT = 25;
	private RalrebexToast toast;
	private String[] sexArray = new String[] { "男","女" ,"其他" };
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ralrebex_personmessage);
		// Must run before initGet, because initGet writes into the views that init looks up.
		init();
		initGet();
		headImageInit();
		toast = new RalrebexToast(this);
	}
	private void init() {
		calendar = Calendar.getInstance();
		btnnext = (Button) findViewById(R.id.btnnext);
		
		txtEmail = (TextView)findViewById(R.id.txt_email);
		txtPhone = (TextView)findViewById(R.id.txt_phone);
		txtLoginName = (TextView)findViewById(R.id.txt_userid);
		txtUserId = (TextView)findViewById(R.id.txt_id);
		txtName = (EditText)findViewById(R.id.etxt_name);
		txtName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_INPUT)});
		txtCompany = (EditText)findViewById(R.id.txt_gongzuo);
		txtSchool = (EditText)findViewById(R.id.txt_school);
		txtSuozaidi = (TextView)findViewById(R.id.txt_suozaidi);
		btnBirth = (Button)findViewById(R.id.RelativeLayout4);
		btnGexing = (Button)findViewById(R.id.RelativeLayout1);
		btnPhone = (Button)findViewById(R.id.RelativeLayout2);
		txtDate = (TextView)findViewById(R.id.txt_birth);
		txtGexing = (TextView)findViewById(R.id.txt_gexing);
		btnEmail = (Button)findViewById(R.id.RelativeLayout3);
		btnPs = (Button)findViewById(R.id.RelativeLayout8);
		btnBack = (ImageButton)findViewById(R.id.ImageButton01);
		btnSex = (Button)findViewById(R.id.RelativeLayoutx);
		txtSex = (TextView)findViewById(R.id.txt_sex);
		relSuozaidi= (RelativeLayout) findViewById(R.id.RelativeLayout6) ;
		btnGexing.setOnClickListener(this);
		btnPhone.setOnClickListener(this);
		btnEmail.setOnClickListener(this);
		btnBirth.setOnClickListener(this);
		btnPs.setOnClickListener(this);
		btnnext.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnSex.setOnClickListener(this);
		relSuozaidi.setOnClickListener(this);
	}
	
	/**
	 * Builds an avatar-source chooser with two choices. The first launches the camera and writes
	 * the picture to a timestamped file on external storage, kept in mImageCaptureUri. The second
	 * opens a content picker for any image type, using the PICK_FROM_FILE request code.
	 */
	private void headImageInit(){
    	String[] items = new String[] {
    			getResources().getString(R.string.head_img_photo),
    			getResources().getString(R.string.head_img_con)};
    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.select_dialog_item, items);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.head_img_title));
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (item == 0) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					mImageCaptureUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
									"tmp_avatar_" + String.valueOf(System.currentTimeMillis()) + ".jpg"));
					intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
					// If no camera app is installed, the ActivityNotFoundException is swallowed
					// and nothing happens.
					try {
						intent.putExtra("return-data", true);
						startActivityForResult(intent, PICK_FROM_CAMERA);
					} catch (ActivityNotFoundException e) {
					}
				} else {
					Intent intent = new Intent();
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(Intent.createChooser(intent, "Complete action using"), PICK_FROM_FILE);
				}
			}
		});
		builder.create();
    }
	/**
	 * Chooses how the form is filled. With "from" false, it copies fields from the in-memory
	 * CommondVar.user at once. With "from" true, it starts an asynchronous fetch and leaves
	 * rendering to the INIT branch of refreshHandler. If there is no intent or no extras, neither
	 * runs and the fields stay as laid out.
	 */
	private void initGet(){
		Intent it = getIntent();
		if(it != null){
			Bundle bundle = it.getExtras();
			if(bundle != null){
				fromString = bundle.getBoolean("from");
				if(!fromString){
					txtEmail.setText(CommondVar.user.getEmail());
					setLoginName(); 
					txtUserId.setText(getResources().getText(R.string.ralrebex_person_id) + CommondVar.user.getUser_id());
					txtDate.setText(CommondVar.user.getBirth());
					txtGexing.setText(CommondVar.user.getGexing());
					txtCompany.setText(CommondVar.user.getCompany());
					txtSchool.setText(CommondVar.user.getSchool());
					// A non-empty phone hides the row's arrow and shows the number in black. An
					// empty phone keeps the arrow and shows the grey default hint, which tells the
					// user the row can still be tapped (see the RelativeLayout2 click case).
					if(CommondVar.user.getPhone() != null && !"".equals(CommondVar.user.getPhone())){
						((RoundButton) btnPhone).setIsDraw(false);//设置不画箭头
						txtPhone.setTextColor(Color.BLACK);
						txtPhone.setText(CommondVar.user.getPhone());
					}else{
						((RoundButton) btnPhone).setIsDraw(true);//画箭头
						txtPhone.setTextColor(Color.GRAY);
						txtPhone.setText(getResources().getString(R.string.ralrebex_phone_default));
					}
					if(CommondVar.user.getEmail()!= null && !"".equals(CommondVar.user.getEmail())){
						((RoundButton) btnEmail).setIsDraw(false);//设置不画箭头
						txtEmail.setTextColor(Color.BLACK);
						txtEmail.setText(CommondVar.user.getEmail());
					}else{
						((RoundButton) btnEmail).setIsDraw(true);//画箭头
						txtEmail.setTextColor(Color.GRAY);
						txtEmail.setText(getResources().getString(R.string.ralrebex_email_default));
					}
					if(CommondVar.user.getCompany() != null && !"".equals(CommondVar.user.getCompany())){
						txtCompany.setTextColor(Color.BLACK);
						txtCompany.setText(CommondVar.user.getCompany());
					}else{
						txtCompany.setTextColor(Color.GRAY);
						txtCompany.setText(getResources().getString(R.string.ralrebex_company_default));
					}
					if(CommondVar.user.getSchool() != null && !"".equals(CommondVar.user.getSchool())){
						txtSchool.setTextColor(Color.BLACK);
						txtSchool.setText(CommondVar.user.getSchool());
					}else{
						txtSchool.setTextColor(Color.GRAY);
						txtSchool.setText(getResources().getString(R.string.ralrebex_school_default));
					}
				}else{
					if(bundle.getString("fromstring")!=null && !"".equals(bundle.getString("fromstring"))){
						from = bundle.getString("fromstring");
					}
					btnnext.setText(getResources().getString(R.string.ralrebex_accept));
					EventListener  getUserListener = new GetUserListener(this,
						    refreshHandler);
					// The progress dialog opened here is closed by Tools.dialogDismiss at the top
					// of refreshHandler, whatever message code arrives.
					Tools.showProgressDialog(this, "正在获取个人信息");
					RalrebexService.getInstance(getApplicationContext()).getUser(getUserListener);
					btnBack.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	/**
	 * Receives every result from both listeners. INIT (-10) renders a fetched profile, -1 shows a
	 * failure toast, -2 maps a server result code to an error, -3 reports an exception, and 4
	 * means the save succeeded.
	 */
	private Handler refreshHandler = new Handler() {
		public void handleMessage(Message msg) {
			Tools.dialogDismiss();
			switch (msg.what) {
			case INIT:
				if(CommondVar.user.getPhone() != null && !"".equals(CommondVar.user.getPhone())){
					((RoundButton) btnPhone).setIsDraw(false);//设置不画箭头
					txtPhone.setTextColor(Color.BLACK);
					txtPhone.setText(CommondVar.user.getPhone());
				}else{
					((RoundButton) btnPhone).setIsDraw(true);//画箭头
					txtPhone.setTextColor(Color.GRAY);
					txtPhone.setText(getResources().getString(R.string.ralrebex_phone_default));
				}
				if(CommondVar.user.getEmail()!= null && !"".equals(CommondVar.user.getEmail())){
					((RoundButton) btnEmail).setIsDraw(false);//设置不画箭头
					txtEmail.setTextColor(Color.BLACK);
					txtEmail.setText(CommondVar.user.getEmail());
				}else{
					((RoundButton) btnEmail).setIsDraw(true);//画箭头
					txtEmail.setTextColor(Color.GRAY);
					txtEmail.setText(getResources().getString(R.string.ralrebex_email_default));
				}
				String str = "";
				if(CommondVar.user.getSex() !=null && !"".equals(CommondVar.user.getSex())){
					// Maps the stored gender code back to a label. For example, "-1" sets sex to
					// -1 and str to the second sexArray label. Any other integer leaves str empty,
					// and non-numeric text makes parseInt throw.
					sex =Integer.parseInt(CommondVar.user.getSex());
					switch(sex){
						case 1:str = "男";
							break;
						case -1:str = "女";
							break;
						case 0:str = "其他";
							break;
					}
				}
				setLoginName();
				txtUserId.setText(getResources().getText(R.string.ralrebex_person_id) + CommondVar.user.getUser_id());
				txtDate.setText(CommondVar.user.getBirth());
				txtGexing.setText(CommondVar.user.getAuto());
				txtName.setText(CommondVar.user.getName());
				// Positions are looked up only while they are still 0. A province or city already
				// picked in changeCityAdd therefore survives a later refresh. For example, a
				// stored province at index 3 sets addressPositon to 3, and then the city is
				// searched only within CityAddress.city[3].
				if(!"".equals(CommondVar.user.getAddress()))
					if(addressPositon == 0){
						addressPositon = Arrays.asList(CityAddress.Province).indexOf(CommondVar.user.getAddress());
					}
				if(!"".equals(CommondVar.user.getCity()))
					if(cityPositon == 0){
						cityPositon = Arrays.asList(CityAddress.city[addressPositon]).indexOf(CommondVar.user.getCity());
					}
				txtSuozaidi.setText(CityAddress.Province[addressPositon]+ " " +CityAddress.city[addressPositon][cityPositon]);
				txtSex.setText(str);
				txtCompany.setText(CommondVar.user.getCompany());
				txtSchool.setText(CommondVar.user.getSchool());
				break;
			case -1:
				toast.showToast(getResources().getText(R.string.ralrebex_baocun_fail).toString());
				break;
			case -2:
				Tools.getErrorByCode(RalrebexPersonActivity.this,msg.obj.toString());
				break;
			case -3:
				Tools.exceptionDeal(RalrebexPersonActivity.this, (Exception) msg.obj);
				break;
			case 4:
				// Save succeeded. In the prefilled (registration) mode the flow continues to the
				// next screen without finishing this one. Otherwise a success toast is shown and
				// the screen closes.
				if(!fromString){
					Intent next = new Intent(RalrebexPersonActivity.this,RalrebexSubActivity.class);
					Bundle bundle =new Bundle();
					bundle.putString("from", "regist");
					next.putExtras(bundle);
					startActivity(next);
				}else{
				toast.showToast(getResources().getText(R.string.ralrebex_baocun_success).toString());
				finish();
			}
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Runs after onActivityResult, so the phone and email arrows reflect any value a child
	 * activity has just written into CommondVar.user.
	 */
	@Override
	protected void onResume() {
		if(CommondVar.user.getPhone() != null && !"".equals(CommondVar.user.getPhone())){
			((RoundButton) btnPhone).setIsDraw(false);//设置不画箭头
			txtPhone.setTextColor(Color.BLACK);
		}else{
			((RoundButton) btnPhone).setIsDraw(true);//画箭头
			txtPhone.setTextColor(Color.GRAY);
		}
		if(CommondVar.user.getEmail()!= null && !"".equals(CommondVar.user.getEmail())){
			((RoundButton) btnEmail).setIsDraw(false);//设置不画箭头
		}else{
			((RoundButton) btnEmail).setIsDraw(true);//画箭头
		}
		super.onResume();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ImageButton01:
			finish();
			break;
		case R.id.btnnext:
			// Hides the soft keyboard only when some view has focus, because getCurrentFocus can
			// return null.
			if(getCurrentFocus()!=null){
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			// The listener keeps copies of the submitted values. When the save succeeds it can
			// copy them into CommondVar.user without reading the views again.
			SavePersonListener saveListener = new SavePersonListener(
				    this, refreshHandler);
			saveListener.mCity = CityAddress.city[addressPositon][cityPositon];
			saveListener.mDate = txtDate.getText().toString();
			saveListener.mGexing = txtGexing.getText().toString();
			saveListener.mSchool = txtSchool.getText().toString();
			saveListener.mName = txtName.getText().toString();
			saveListener.mGender = sex;
			Tools.showProgressDialog(this,"Loading......");
			RalrebexService.getInstance(getApplicationContext()).savePersonMessage(saveListener,
					CityAddress.city[addressPositon][cityPositon],
					CityAddress.Province[addressPositon],
					txtName.getText().toString(), 
					txtCompany.getText().toString(), 
					txtSchool.getText().toString(), 
					txtGexing.getText().toString(), 
					txtDate.getText().toString(), 
					sex);
			break;
		// Gender picker. The chosen index is stored as the encoded value: index 0 gives 1, index 1
		// gives -1, index 2 gives 0.
		case R.id.RelativeLayoutx:
			new AlertDialog.Builder(this).setItems(sexArray,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which) {
					txtSex.setText(sexArray[which]);
					switch(which){
					case 0:
						sex = 1;
						break;
					case 1:
						sex = -1;
						break;
					case 2:
						sex = 0;
						break;
					}
				}
			}).show();
			break;
		// Opens the phone editor only while no phone is stored. Once a number exists, tapping the
		// row does nothing.
		case R.id.RelativeLayout2:
			if(CommondVar.user.getPhone() == null || "".equals(CommondVar.user.getPhone())){
				Intent phoneIntent = new Intent(this,RalrebexPersonPhoneActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("userid", CommondVar.user.getUser_id());
				phoneIntent.putExtras(bundle);
				startActivityForResult(phoneIntent, RESULT_PHONE);
			}
			break;
		case R.id.RelativeLayout4:
			new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {
						// monthOfYear is zero-based, hence the +1. Month index 0 with day 5 gives
						// month 1 and day 5, written without zero padding as year-1-5. The picker
						// opens at the current date from the calendar taken in init.
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							StringBuffer sb = new StringBuffer();
							sb.append(String.valueOf(year)).append("-")
									.append(String.valueOf(monthOfYear + 1))
									.append("-")
									.append(String.valueOf(dayOfMonth));
							txtDate.setText(sb.toString());
						}
					}, calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH)
					).show();
			break;
		case R.id.RelativeLayout6:
			changeCityAdd();
			break;
		case R.id.RelativeLayout1:
			Intent gexingIntent = new Intent(this,RalrebexPersonGexingActivity.class);
			Bundle bundle1 =new Bundle();
			bundle1.putString("text", txtGexing.getText().toString());
			gexingIntent.putExtras(bundle1);
			startActivityForResult(gexingIntent,RESULT_GEXING);
			break;
		// Like the phone row, the email editor opens only while the stored email is empty.
		case R.id.RelativeLayout3:
			if(CommondVar.user.getEmail() == null || "".equals(CommondVar.user.getEmail())){
				Intent emailIntent = new Intent(this,RalrebexPersonEmailActivity.class);
				startActivityForResult(emailIntent, RESULT_EMAIL);
			}
			break;
		// Passes the user id and current password to the password screen. The RESULT_PS reply is
		// handled in onActivityResult.
		case R.id.RelativeLayout8:
			Intent psIntent = new Intent(this,RalrebexPersonPsActivity.class);
			Bundle bundle8 =new Bundle();
			bundle8.putString("id", CommondVar.user.getUser_id());
			bundle8.putString("ps", CommondVar.user.getPassword());
			psIntent.putExtras(bundle8);
			startActivityForResult(psIntent,RESULT_PS);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Replies with no data intent are ignored. Otherwise the switch is on resultCode, and the
		// returned text is written both to the view and to CommondVar.user.
		if(data != null){
			switch(resultCode){
			case RESULT_GEXING:
				String gexing = data.getExtras().getString(RESULT_TEXT);
				txtGexing.setText(gexing);
				CommondVar.user.setGexing(gexing);
				break;
			case RESULT_EMAIL:
				String email = data.getExtras().getString(RESULT_TEXT);
				txtEmail.setText(email);
				CommondVar.user.setEmail(email);
				break;
			case RESULT_PHONE:
				String phone = data.getExtras().getString(RESULT_TEXT);
				txtPhone.setText(phone);
				CommondVar.user.setPhone(phone);
				break;
			// After a password change, the in-memory password is cleared and the stored
			// "UserPassword" preference is blanked.
			case RESULT_PS:// 改过密码，不留明文密码
				CommondVar.user.setPassword(null);
				Store.setPreference(this, "UserPassword", "");
				break;
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false without calling super stops the Back key from being handled in the
		// prefilled mode. The user must leave this screen through the save flow.
		if(keyCode == KeyEvent.KEYCODE_BACK && !fromString){
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onDestroy() {
		// Closes any progress dialog still open, so none is left behind if the screen is destroyed
		// before a listener replies.
		Tools.dialogDismiss();
		super.onDestroy();
	}
	
	/**
	 * Login types "3" to "6" from the "UseLogin" preference show a fixed third-party login label.
	 * Any other value shows the account name, or falls back to the stored "UserName" preference
	 * when the account is empty.
	 */
	private void setLoginName(){
		String loginType = Store.getPreference(this, "UseLogin");
		String loginName = "";
		if("3".equals(loginType)){
			loginName = "新浪微博登录";
		}else if("4".equals(loginType)){
			loginName = "腾讯微博登录";
		}else if("5".equals(loginType)){
			loginName = "人人网账号登录";
		}else if("6".equals(loginType)){
			loginName = "QQ账号登录";
		}else{
			if(CommondVar.user.getAccount() != null && !"".equals(CommondVar.user.getAccount())){
				loginName = CommondVar.user.getAccount();
			}else{
				loginName = Store.getPreference(this, "UserName");
			}
		}
		txtLoginName.setText(getResources().getText(
				R.string.ralrebex_person_userid) + loginName);
	}
	ArrayAdapter<String> provinceAdapter;
	ArrayAdapter<String> cityAdapter;
	/**
	 * These selections persist across openings of changeCityAdd and are also read when saving and
	 * rendering. cityPositon always indexes within CityAddress.city[addressPositon].
	 */
	int cityPositon=0;
	int addressPositon =0;
	/**
	 * Opens a dialog with a province spinner and a dependent city spinner, both preset to the
	 * current positions. Only the confirm button writes the chosen pair into txtSuozaidi.
	 */
	private void changeCityAdd(){
		View v = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.ralrebex_person_city, null);
		Spinner provinceSpinner = (Spinner)v.findViewById(R.id.spinner1);
		final Spinner citySpinner= (Spinner)v.findViewById(R.id.spinner2);
		provinceAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,CityAddress.Province);
		provinceSpinner.setAdapter(provinceAdapter);
		provinceSpinner.setSelection(addressPositon);
		cityAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,CityAddress.city[addressPositon]);
		citySpinner.setAdapter(cityAdapter);
		citySpinner.setSelection(cityPositon);
		provinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent,
					View view, int position, long id) {
				addressPositon = position;
				// The city list depends on the province, so its adapter is rebuilt for each
				// province change.
				cityAdapter = new ArrayAdapter<String>(RalrebexPersonActivity.this, android.R.layout.simple_spinner_item,CityAddress.city[addressPositon]);
				citySpinner.setAdapter(cityAdapter);
				// Keeps cityPositon in range for the new province. For example, position 7 in a
				// province with only 5 cities resets to 0.
				if(cityPositon > CityAddress.city[addressPositon].length-1) cityPositon = 0;
				citySpinner.setSelection(cityPositon);
			}

			public void onNothingSelected(AdapterView<?> parent) {}
		});
		citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent,
					View view, int position, long id) {
				cityPositon = position;
			}
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		new AlertDialog.Builder(this)
		.setView(v)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				txtSuozaidi.setText(CityAddress.Province[addressPositon]+ " " +CityAddress.city[addressPositon][cityPositon]);
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		}).show();
	}
	private Bitmap headImg = null;
	private String fileName = "";
	private static final int CROP_FROM_CAMERA = 2;
	private static final int PICK_FROM_CAMERA = 1;
	private static final int PICK_FROM_FILE = 3;
	private Uri mImageCaptureUri;
	
	/**
	 * Receives the save reply. It only acts in onResult; the other callbacks are empty.
	 */
	public class SavePersonListener implements EventListener {
		public String mCity;
		public String mDate;
		public String mGexing;
		public String mName;
		public String mSchool;
		public int mGender;		
		private Handler handler;
		private Context mContext;

		public SavePersonListener(Context c, Handler h) {
			mContext = c;
			handler = h;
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

		/**
		 * A type of 0 means a reply body arrived. A result code of "0" copies the saved fields
		 * into CommondVar.user and persists them through DbTools, then posts 4. Any other code
		 * posts -2 with the code, and parse failures post -3 with the exception. Any other type is
		 * logged and posted as -3 without an exception. The province comes from the outer
		 * addressPositon at the time the reply arrives, while the city was captured at click time.
		 */
		@Override
		public void onResult(int type, String data) {
			Message m = new Message();
			if (type == 0) {
				try {
					String reCode = new JsonUtils(data).getResultCode();
					if ("0".equals(reCode)) {
						if(reCode !=null && !"".equals(reCode.trim())){
						m.what = 4;
						CommondVar.user.setAddress(CityAddress.Province[addressPositon]);
						CommondVar.user.setCity(mCity);
						CommondVar.user.setBirth(mDate);
						CommondVar.user.setAuto(mGexing);
						CommondVar.user.setSchool(mSchool);
						CommondVar.user.setName(mName);
						CommondVar.user.setSex(String.valueOf(mGender));
						DbTools.createOrUpdateUser(mContext,CommondVar.user);
						} else{
							m.what = -1;
						}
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
			handler.sendMessage(m);
		}
	}
	
	/**
	 * Receives the profile fetch. On success it lets JsonUtils load the user and then posts INIT,
	 * so refreshHandler renders from CommondVar.user.
	 */
	public class GetUserListener implements EventListener {
		private Handler handler;
		private Context mContext;
		public GetUserListener(Context c, Handler h) {
			mContext = c;
			handler = h;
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
			if (type == 0) {
				try {
					JsonUtils jsonUtils = new JsonUtils(data);
					String reCode = jsonUtils.getResultCode();
					// A non-zero result code posts -1, which shows the save-failure toast. Parse
					// exceptions post -3 with the exception.
					if ("0".equals(reCode)) {
						jsonUtils.getUserById(mContext);
						m.what = INIT;
					}else{
						m.what = -1;
					}
				} catch (Exception e) {
					m.obj = e;
					m.what = -3;
				}
			} else {
				Console.e(TAG, "Network Error!");
				m.what = -3;
			}
			handler.sendMessage(m);
		}
	}
}
