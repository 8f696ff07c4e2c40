package com.ralrebex.model;

import com.ralrebex.object.Content_Channel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * 内存中各频道的新闻列表，供加载线程、网络回调和UI线程共用。
 * 一个频道被lock时，写入等待unlock；没有lock时unlock不做任何事
 */
public class ChannelDataSet {

	private static ChannelDataSet sInstance;

	private final HashMap<String, ArrayList<Content_Channel>> mData = new HashMap<String, ArrayList<Content_Channel>>();
	private final HashSet<String> mLocked = new HashSet<String>();

	private ChannelDataSet() {
	}

	public static synchronized ChannelDataSet getInstance() {
		if (sInstance == null) {
			sInstance = new ChannelDataSet();
		}
		return sInstance;
	}

	public synchronized void addChannelData(String channelId, ArrayList<Content_Channel> list) {
		while (mLocked.contains(channelId)) {
			try {
				wait();
			} catch (InterruptedException e) {
				return;
			}
		}
		mData.put(channelId, list);
	}

	public synchronized ArrayList<Content_Channel> getChannelData(String channelId) {
		return mData.get(channelId);
	}

	public synchronized void lockChannelData(String channelId) {
		mLocked.add(channelId);
	}

	public synchronized void unlockChannelData(String channelId) {
		if (mLocked.remove(channelId)) {
			notifyAll();
		}
	}
}
