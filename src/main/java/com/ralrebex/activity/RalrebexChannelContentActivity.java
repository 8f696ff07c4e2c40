/*
 * Shows one channel, passed as a serializable PAR_NAME extra, and lets the user subscribe to it or
 * unsubscribe from it. init reads the channel and sets isSub and the button image from its
 * membership in CommondVar.user's channel list. initView then inflates a picture layout for type
 * "1" or a text-paging layout for type "0". onClick toggles membership and writes the list back
 * through setUserChannels.
 */
package com.ralrebex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrebex.application.RalrebexToast;
import com.ralrebex.object.Channel;
import com.ralrebex.tools.CommondVar;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 进入每个频道信息的Activity
 */
public class RalrebexChannelContentActivity extends RalrebexBaseActivity implements View.OnClickListener{
	
	public static final String PAR_NAME = "channel";
	
	private ImageButton btnBack;
	private TextView txtTitle;
	private ImageButton btnSub;
	
	private RelativeLayout relMain;
	
	LayoutInflater mInflater;
	
	View view;
	
	private Channel channel;
	
	private boolean isSub = false;
	
	private RalrebexToast toast;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channel_contentlist);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		findView();
		toast = new RalrebexToast(this);
		init();
	}
	
	private void findView(){
		btnBack = (ImageButton)findViewById(R.id.btnback);
		txtTitle = (TextView)findViewById(R.id.txttitle);
		btnSub = (ImageButton)findViewById(R.id.btnsub);
		
		relMain = (RelativeLayout)findViewById(R.id.relmain);
		
		btnBack.setOnClickListener(this);
		btnSub.setOnClickListener(this);
	}
	
	private void init(){
		Intent it = getIntent();
		if(it.getSerializableExtra(PAR_NAME) != null){
			channel = (Channel)it.getSerializableExtra(PAR_NAME);
		}else{
			finish();
		}
		// Membership is decided by the list's contains, so it follows Channel's equality.
		isSub = CommondVar.user.getUserChannels().contains(channel);
		txtTitle.setText(channel.getChannel_title());
		if(isSub){
			btnSub.setBackgroundResource(R.drawable.cs_cancel_subscribed_button3);
		}else{
			btnSub.setBackgroundResource(R.drawable.cs_subscribed_button3);
		}
		initView();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnback:
			finish();
			break;
			
		case R.id.btnsub:
			ArrayList<Channel> userList = CommondVar.user.getUserChannels();
			if(!isSub){
				v.setBackgroundResource(R.drawable.cs_cancel_subscribed_button3);
				userList.add(channel);
			}else{
				// Unsubscribing is refused when the user has exactly one channel. The break skips
				// the save, so both the list and isSub stay as they were.
				if(CommondVar.user.getUserChannels().size() != 1){
					v.setBackgroundResource(R.drawable.cs_subscribed_button3);
					userList.remove(channel);
				}else {
					toast.showToast("至少得订阅一个频道");
					break;
				}
			}
			try {
				CommondVar.user.setUserChannels(userList);
				// isSub flips only if setUserChannels returns without an IOException. The button
				// image and the list have already been changed before this call.
				isSub = !isSub;
			} catch (IOException e) {
			}
			break;
		}
	}
	
	/**
	 * 进入频道内容页
	 * @param mContext
	 * @param channel
	 */
	public static void JumpChannelContent(Context mContext, Channel channel){
		Intent it = new Intent(mContext, RalrebexChannelContentActivity.class);
		it.putExtra(PAR_NAME, channel);
		mContext.startActivity(it);
	}
	
	/**
	 * 根据频道类型加载各种内容
	 */
	private void initView(){
		String type = channel.getChannel_type();
		if("1".equals(type)){
			view = mInflater.inflate(R.layout.channel_pic_layout, null);
			relMain.addView(view);
		}else if("0".equals(type)){
			view = mInflater.inflate(R.layout.channel_text_paging, null);
			relMain.addView(view);
		}else{
			// Any type other than "0" or "1" closes the screen and shows a toast.
			finish();
			toast.showToast("暂时没完成此类频道");
		}
		
	}
	
}
