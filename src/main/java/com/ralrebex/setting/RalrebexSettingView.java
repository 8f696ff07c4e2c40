/*
 * Builds the main settings panel as a FrameLayout that inflates its layout once and routes each
 * button to another screen or action. Most buttons start activities from the stored context. The
 * share button hands a fixed text to Tools.sendOther, the rating button opens the app's store
 * page, and the feedback button shows a RalrebexSettingFeedDialog that is kept and reused. The
 * context must be an Activity that also implements View.OnClickListener, because the back button's
 * clicks go to it and the account entry casts it to Activity.
 */
package com.ralrebex.setting;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.ralrebex.activity.R;
import com.ralrebex.tools.Tools;

public class RalrebexSettingView  extends FrameLayout implements View.OnClickListener{


	View view;
	ImageButton mBackButton;
	Button btnAccount;
	Button btnAppSetting;
	Button btnAbout;
	Button btnShare;
	Button btnRate;
	Button btnFeedback;
	Button btnPrivacyAgreement;
	Button btnHelp;
	Button appOffer;
	Context mContext;
	private RalrebexSettingFeedDialog dialog;
	/**
	 * Sent as plain text by the share button.
	 */
	private static final String SHARE_CONTENT = "#悦享推荐#我正在使用悦享阅读，专属于我的个性化阅读应用，满足8种阅读需求：互联网新闻阅读，资讯、体育、娱乐类视频，杂志等媒体阅读，微博阅读，图片浏览，自定义频道阅读，阅读兴趣社交，收藏和随后阅读。精彩随身携带，你也快来试试看吧！ http://www.reader.example";
	public RalrebexSettingView(Context context) {
		super(context);
		mContext = context;
		bindControl();
	}
	
 	private void bindControl(){
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		
		// The guard adds the layout only once. The findViewById calls below search this
		// FrameLayout's children, so the inflated view must be added first.
		if (view == null) {
			LayoutInflater mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = mLayoutInflater.inflate(R.layout.ralrebex_setting, null);
			addView(view,layoutParams);
		}
		btnAccount = (Button)findViewById(R.id.Button01);
		btnAppSetting = (Button)findViewById(R.id.Button02);
		btnAbout = (Button)findViewById(R.id.Button06);
		btnShare = (Button)findViewById(R.id.Button07);
		btnRate = (Button)findViewById(R.id.Button08);
		btnFeedback = (Button)findViewById(R.id.Button09);
		btnPrivacyAgreement = (Button)findViewById(R.id.Button10);
		btnHelp = (Button)findViewById(R.id.Button11);
		mBackButton = (ImageButton)findViewById(R.id.setting_back);
		appOffer = (Button)findViewById(R.id.app_offer);
		btnAccount.setOnClickListener(this);
		btnAppSetting.setOnClickListener(this);
		btnAbout.setOnClickListener(this);
		btnShare.setOnClickListener(this);
		btnRate.setOnClickListener(this);
		btnFeedback.setOnClickListener(this);
		btnPrivacyAgreement.setOnClickListener(this);
		btnHelp.setOnClickListener(this);
		appOffer.setOnClickListener(this);
		// The cast throws ClassCastException at construction if the context does not implement
		// OnClickListener.
		mBackButton.setOnClickListener((OnClickListener)mContext);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Button01:
			// Opens the account screen only when Tools.testUser returns true for the activity.
			if(Tools.testUser((Activity) mContext)){
				Intent i = new Intent(mContext, RalrebexSettingAccount.class);
	 			mContext.startActivity(i);
			}
			break;
		case R.id.Button02:
 			Intent i = new Intent(mContext, RalrebexSettingAppSetting.class);
 			mContext.startActivity(i);
			break;
		case R.id.Button06:
			Intent j = new Intent(mContext, RalrebexSettingAboutActivity.class);
 			mContext.startActivity(j);
			break;
		case R.id.app_offer:
 			Intent k = new Intent(mContext, SettingAppOfferActivity.class);
 			mContext.startActivity(k);
			break;
		case R.id.Button07:
			//推荐给好友
			Tools.sendOther(mContext, SHARE_CONTENT, "text/plain", "邀请你使用悦享阅读");
			break;
		case R.id.Button08:
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Tries the store app's market scheme first; if no activity can handle it, the
				// same details page is opened over https instead.
				intent.setData(Uri
						.parse("market://details?id="+mContext.getPackageName()));
				mContext.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri
						.parse("https://market.android.com/details?id=" + mContext.getPackageName()));
				mContext.startActivity(intent);
			}
			break;
		case R.id.Button09:
			// Created lazily on the first tap and reused afterwards; its show override clears the
			// old text each time.
			if(dialog == null)
				dialog = new RalrebexSettingFeedDialog(mContext, R.style.share_dialog);
			dialog.show();
			break;
		case R.id.Button10:
			Intent k2 = new Intent(mContext, RalrebexSettingPrivacyagreementActivity.class);
  			mContext.startActivity(k2);
			break;
		case R.id.Button11:
			Intent l = new Intent(mContext, RalrebexUserHelpActivity.class);
			mContext.startActivity(l);
			break;
		}
	}
}
