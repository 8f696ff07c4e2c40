/*
 * Shows the entry screen before sign-in: two swipeable images with a page indicator, plus three
 * buttons that each open another activity. onCreate binds the buttons and the indicator, sizes the
 * indicator, then fills the pager. Each finished swipe logs an event and moves the indicator to
 * the page the pager settled on. The back key logs a cancel event and closes the screen.
 */
package com.ralrebex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ralrebex.override.HorizontalPager;
import com.ralrebex.override.PicBar;
import com.ralrebex.tools.LogRecord;

public class RalrebexMainLoginActivity extends RalrebexBaseActivity {
	
	private Button btnLogin,btnRegist,btnWeibo;
	private ImageView img1,img2;
	private PicBar picBar;
	private HorizontalPager pager;
	private int mWidth;
	
	
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ralrebex_login);
		
		btnLogin=(Button)findViewById(R.id.Button01);
		btnRegist=(Button)findViewById(R.id.Button02);
		btnWeibo=(Button)findViewById(R.id.Button03);
		
		picBar=(PicBar)findViewById(R.id.picBar);
		// The indicator's maximum width comes from a dimension resource in pixels, so it follows
		// the screen density.
		mWidth = getResources().getDimensionPixelSize(R.dimen.top_picbar_sub_max_width);
		picBar.setMaxWidth(mWidth);
		// Must run after picBar is assigned, because initImage sets the indicator's page count and
		// position.
		initImage();
		
		btnLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(RalrebexMainLoginActivity.this,RalrebexLoginActivity.class);
				startActivity(it);
			}
		});
		
		btnRegist.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(RalrebexMainLoginActivity.this, RalrebexRegistActivity.class);
				// Registration and the Weibo screen both receive binduser set to 1; the plain
				// login screen gets no extras.
				i.putExtra("binduser", 1);
				startActivity(i);
			}
		});
		
		btnWeibo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(RalrebexMainLoginActivity.this, RalrebexLoginWeiboActivity.class);
				i.putExtra("binduser", 1);
				startActivity(i);
			}
		});
		
	}
	
	@Override
    public void onDestroy() {
        
        super.onDestroy();
    }
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The cancel event is logged before finish, while this activity is still a usable
			// context.
			LogRecord.getInstance(RalrebexMainLoginActivity.this).setLogData(RalrebexMainLoginActivity.this, LogRecord.KYLogADActionTypeStartCancel, "", "", "");
			this.finish();
			consumed = false;
		}else {
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}
	
	private void initImage(){
		img1=new ImageView(this);
		img1.setBackgroundResource(R.drawable.why1);
		
		img2=new ImageView(this);
		img2.setBackgroundResource(R.drawable.why2);
		
		pager = (HorizontalPager) findViewById(R.id.pager);
		pager.addView(img1);
		pager.addView(img2);
		// The page count matches the two images added above, and the indicator starts on the first
		// page; adding images needs this count raised to match.
		picBar.setNumPages(2);
		picBar.setPosition(0);
		pager.addOnScrollListener(new HorizontalPager.OnScrollListener() {
			
			@Override
			public void onScroll(int scrollX) {
				
			}
			
			@Override
			public void onViewScrollFinished(int currentPage) {
				// Logs a view event on each finished scroll, then syncs the indicator to the page
				// index the pager reports.
				LogRecord.getInstance(RalrebexMainLoginActivity.this).setLogData(RalrebexMainLoginActivity.this, LogRecord.KYLogADActionTypeStartShowWhyLogin, "", "", "");
				picBar.setPosition(currentPage);	
			}
		});
	}

}
