package com.ralrebex.net;

/**
 * 网络请求回调。onResult的type为0时data是服务器返回的内容，其它为失败
 */
public interface EventListener {

	void status();

	void data(byte[] data, int len);

	void error(int id, String description);

	void onResult(int type, String data);
}
