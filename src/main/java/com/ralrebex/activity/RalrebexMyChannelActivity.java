/*
 * Lets the user view and edit their channel list. The user's channels are read from shared state,
 * a fixed system channel is put at the front, and the list is shown in a draggable list sized to
 * fit the screen. Rows can expand to show a delete button; the static view field remembers the
 * expanded row, and a touch on the layout or the list first collapses it. Leaving by the done
 * button or the back key removes the system channel again and saves the list back to the user.
 */
package com.ralrebex.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.ralrebex.adapter.MyChannelAdapter;
import com.ralrebex.object.Channel;
import com.ralrebex.override.DragListView;
import com.ralrebex.tools.CommondVar;
import com.ralrebex.tools.Store;
import com.ralrebex.tools.Tools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class RalrebexMyChannelActivity extends Activity implements View.OnClickListener {

	private Button backButton;
	/**
	 * Holds the user's channels, with the system channels inserted at the front while this screen
	 * is open.
	 */
	private ArrayList<Channel> channels;
	private RelativeLayout myChannelLayout;

	private MyChannelAdapter adapter;
	public MyChannelView myChannelView;

	/**
	 * Non-null while a list row is expanded; doAnimation collapses that row and clears it. It is
	 * static, so it outlives one activity instance and is reset in initUI.
	 */
	public static View view = null;
	public String[] sysChannelName = {"酷云精选"};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.channel_mychannel);
		initUI();
	}

	private void initUI() {
        backButton = (Button) findViewById(R.id.channel_done);
        
		myChannelLayout = (RelativeLayout) findViewById(R.id.channel_my_channel);


		backButton.setOnClickListener(this);
		channels = CommondVar.user.getUserChannels();
		
		//系统频道
		addSystemChannel();
		myChannelView = new MyChannelView(this);

		myChannelLayout.addView(myChannelView.getView());


		// Cleared so that no row from an earlier visit still counts as expanded.
		view = null;
	}

	private void addSystemChannel(){
		for(int i=0; i < sysChannelName.length; i++){
			Channel sysChannel = new Channel();
			sysChannel.setChannel_title(sysChannelName[i]);
			// Inserting at index i keeps the system channels in array order ahead of the user's
			// own channels.
			channels.add(i, sysChannel);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.channel_done:
			//移除系统频道，准备设置用户频道
			try {
				// Removing index 0 undoes addSystemChannel only because sysChannelName has exactly
				// one entry. An IOException from saving is dropped and the screen closes anyway.
				channels.remove(0);
				CommondVar.user.setUserChannels(channels);
			} catch (IOException e) {
			}
			finish();
			break;
		default:
			break;
		}
	}

	public class MyChannelView {
		private View view;
		private Context mContext;
		public DragListView listView;

		public MyChannelView(Context context) {
			this.mContext = context;
			initUI();

		}

		public void initUI() {
			view = LayoutInflater.from(mContext).inflate(R.layout.channel_listview, null);

			listView = (DragListView)view.findViewById(R.id.listview);
			listView.setCacheColorHint(Color.TRANSPARENT);
			listView.setSelector(android.R.color.transparent);
			listView.setDividerHeight(0);
			
			int top = getResources().getDimensionPixelSize(R.dimen.top_height);				//获取顶部的高度
			int offer = getResources().getDimensionPixelSize(R.dimen.mychannel_list_height);	//获取列表底部的高度
			int height = Tools.getVisibleHigh((Activity) mContext);		//获取可见区域的高度

			ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();

			// The list fills what is left of the visible area; for example a visible height of
			// 1200 px, a top bar of 96 px and a bottom part of 120 px give a list 984 px high.
			layoutParams.height = height - offer - top;
			listView.setLayoutParams(layoutParams);

			// The adapter gets the channel list, system channel included, plus a list of maps read
			// from the channel file.
			adapter = new MyChannelAdapter(mContext,channels, (ArrayList<HashMap<String, Object>>)Store.getDataFromFile((Activity)mContext,"sys_ralrebex_channel.txt"));

			listView.setAdapter(adapter);
			listView.setSelector(android.R.color.transparent);

			//空白监听事件
			myChannelLayout.setOnTouchListener(new android.view.View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean ret = true;
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						if(RalrebexMyChannelActivity.view != null){
							doAnimation(RalrebexMyChannelActivity.view);
							// After collapsing, returning false lets the framework pass the down
							// event on to the layout's own handling.
							ret = false;
							break;
						}
						//没有展开的项时按普通触摸处理
					default:
						ret = myChannelLayout.onTouchEvent(event);
						break;
					}
					return ret;
				}
			});
			//listview监听事件
			listView.setOnTouchListener(new android.view.View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean ret = true;
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						if(RalrebexMyChannelActivity.view != null){
							// Same rule as the layout: a down event with a row expanded only
							// collapses that row.
							doAnimation(RalrebexMyChannelActivity.view);
							ret = false;
							break;
						}
						//没有展开的项时按普通触摸处理
					default:
						ret = listView.onTouchEvent(event);
						break;
					}
					return ret;
				}
			});

		}

		public View getView(){
			return view;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if (keyCode == KeyEvent.KEYCODE_BACK){
			try {
				// Same exit path as the done button, so the system channel is stripped whichever
				// way the user leaves.
				channels.remove(0);
				CommondVar.user.setUserChannels(channels);
			} catch (IOException e) {
				
			}
		    finish();
		    return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Collapses an expanded row: turns its edit icon back, hides delete, shows pusher and clears
	 * the static view so later touches are handled normally.
	 */
	public static void doAnimation(View v){
		ImageButton edit = (ImageButton)v.findViewById(R.id.mychannel_item_edit);
		ImageButton pusher = (ImageButton)v.findViewById(R.id.mychannel_item_pusher);
		Button delete = (Button)v.findViewById(R.id.mychannel_item_delete);

		edit.clearAnimation();
		edit.startAnimation(turnAnimation(false));

		view = null;

		delete.setVisibility(View.GONE);
		pusher.setVisibility(View.VISIBLE);
	}

	/**
	 * Rotates about the view's centre over 300 ms; true turns from 0 to -90 degrees, false from
	 * -90 back to 0, and fillAfter keeps the icon at the end angle.
	 */
	public static RotateAnimation turnAnimation(boolean delete){
		RotateAnimation anim;
		float start,end;
		if(delete){ 
			start = 0.0f;
			end = -90.0f;
		}
		else{ 
			start = -90.0f;
			end = 0.0f;
		}
		anim = new RotateAnimation(start,end,Animation.RELATIVE_TO_SELF,0.5F,Animation.RELATIVE_TO_SELF,0.5F);
		anim.setDuration(300);
		anim.setFillAfter(true); 
		return anim;
	}

}
