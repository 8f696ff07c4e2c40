package com.ralrebex.net;

import android.content.Context;

import com.ralrebex.tools.Console;
import com.ralrebex.tools.JsonUtils;
import com.ralrebex.tools.LogRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 异步网络请求：每个请求在自己的线程里发送表单，结果交给EventListener
 */
public class Network {
	private static final String TAG = "Network";

	private static Network sInstance;

	private final Context mContext;

	private final AtomicInteger mNextId = new AtomicInteger(1);
	private final Set<Integer> mRunning = ConcurrentHashMap.newKeySet();

	private Network(Context context) {
		mContext = context;
	}

	public static synchronized Network getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new Network(context);
		}
		return sInstance;
	}

	/**
	 * @return 请求id，大于0
	 */
	public int requestURL(final String url, String method, final EventListener listener, HashMap<String, String> headers,
			final HashMap<String, String> params) {
		final List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		final int id = mNextId.getAndIncrement();
		mRunning.add(id);
		new Thread() {
			public void run() {
				String body = null;
				String error = null;
				try {
					body = new JsonUtils().initial(url, pairs);
				} catch (Exception e) {
					error = String.valueOf(e);
				}
				if (!mRunning.remove(id)) {
					return;
				}
				if (body != null && params.containsKey("signflag")) {
					LogRecord.getInstance(mContext).clearLog(mContext);
				}
				// 回调逐个执行：同一监听类的两个回复（如首页两次 topstory）不能同时改同一份列表
				synchronized (Network.this) {
					if (body != null) {
						listener.onResult(0, body);
					} else {
						Console.e(TAG, url + " " + error);
						listener.error(id, error);
						listener.onResult(-1, error);
					}
				}
			}
		}.start();
		return id;
	}

	public void cancel(int id) {
		mRunning.remove(id);
	}
}
