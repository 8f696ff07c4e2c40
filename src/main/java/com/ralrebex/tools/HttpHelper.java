/*
 * Sends signed requests to the server's user, channel, comment, weibo and settings actions and
 * reports the outcome to a caller-supplied Handler as a Message; almost every method does its
 * network work on a new background thread, while getNotificCount blocks the caller. The usual path
 * builds a parameter map, asks JsonUtils.checkSign for a signature, adds it under "Sign", then has
 * the same JsonUtils instance post the map, parse the reply and expose the result code, where "0"
 * means success. Successful logins, bindings and profile edits write through to the shared
 * CommondVar.user, to the local database via DbTools and to preferences via Store. Where a
 * ProgressDialog is used it is built on the calling thread and dismissed by the worker. The what
 * codes follow a loose scheme: 4 (or 9, 1, -9, -10 in some calls) for success, -2 with the server
 * code in obj, -3 with the caught exception in obj, and -1 or 10 for an empty reply.
 */
package com.ralrebex.tools;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ralrebex.activity.RalrebexWeiboActivity;
import com.ralrebex.object.Channel;
import com.ralrebex.object.Content_Channel;
import com.ralrebex.object.Pinglun;
import com.ralrebex.object.User;
import com.ralrebex.sql.DbTools;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 封装与服务端接口交互的网络请求，结果通过 Handler 回传
 */

public class HttpHelper {

	/**
	 * Values of setAdd's which argument: DINGYUE_ADD makes it send cmd add and DINGYUE_SHAN makes
	 * it send cmd del; setMySubscribe also compares its flag with DINGYUE_SHAN, but only to choose
	 * the dialog text.
	 */
	public static final int DINGYUE_ADD = 1;
	public static final int DINGYUE_SHAN = 0;
	private static final String TAG = "HttpHelper";
	/**
	 * Every member is static, so the constructor is private and the class is never instantiated.
	 */
	private HttpHelper() {
	}

	/**
	 * Registers an account by email and, on success, makes it the current user: CommondVar.user is
	 * replaced by a new User, DbTools.initUser stores it, and Store keeps the login type, email
	 * and user id with an empty password. The handler gets what 1 on success (not 4 as elsewhere),
	 * -1 when the code is "0" but no user id came back, -2 with the code in obj, or -3 with the
	 * exception.
	 */
	public static void registByEmail(final Context context,
			final Handler registHandler, String email, final String ps,
			boolean isBind) {
		final Message m = new Message();
		final ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("Loading......");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		JsonUtils jsonUtils = new JsonUtils();

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Action", "user");
		map.put("cmd", "register");
		map.put("register_type", "email");
		map.put("email", email);
		map.put("password", ps);
		// With isBind the existing account's id travels with the request, so CommondVar.user must
		// be non-null here or the call throws before any thread starts.
		if (isBind) {
			map.put("user_id", CommondVar.user.getUser_id());
		}
		// The signature covers the map as it stands, so every parameter must be put before this
		// call and Sign added only afterwards. An empty signature returns at once: the dialog is
		// never shown, no thread starts and the handler receives nothing.
		final String sign = jsonUtils.checkSign(context, map, true);
		if ("".equals(sign)) {
			return;
		}
		map.put("Sign", sign);

		// The worker fills in the single Message through one of the branches below and sends it
		// once at the end, whichever branch ran.
		Thread thread = new Thread() {
			public void run() {
				try {
					String url = "https://api.tvportal.example/kapi/api/user/?Action=user";
					// 解析返回的json文件

					jsonUtils.initial(url, map);

					String reCode = jsonUtils.getResultCode();

					if ("0".equals(reCode)) {
						String userId = jsonUtils.getUserId();
						if (userId == null || "".equals(userId.trim())) {
							m.what = -1;
						} else {
							User user = new User();
							user.setUser_id(userId);
							user.setAccount(email);
							user.setEmail(email);
							user.setPassword(null);// 不留明文密码
							CommondVar.user = user;
							DbTools.initUser(context, user);
							Map<String, String> loginInfo = new HashMap<String, String>();
							loginInfo.put(Store.USER_LOGIN_TYPE, Store.USER_TYPE_LOGIN);
							loginInfo.put("UserName", email);
							loginInfo.put("UserPassword", "");
							loginInfo.put(Store.USER_ID, userId);
							// The cast needs an Activity; any other Context throws
							// ClassCastException, which lands in the catch as what -3 even though
							// CommondVar.user and the database have already been updated.
							Store.setPerference((Activity) context, loginInfo);

							m.what = 1;
						}
					} else {
						m.what = -2;
						m.obj = reCode;
					}

				} catch (Exception e) {
					progressDialog.dismiss();
					m.obj = e;
					m.what = -3;
				}
				registHandler.sendMessage(m);
				progressDialog.dismiss();

			}

		};
		// The dialog is shown before the thread starts so it covers the whole request; the worker
		// dismisses it after posting the message.
		progressDialog.show();
		thread.start();
	}

	/**
	 * Registers by phone with a verification code, following registByEmail with three differences:
	 * success is what 4, result code "2036" is reported as what 0 with no obj, and CommondVar.user
	 * is assigned only after DbTools and Store succeed, so an exception in those steps leaves the
	 * previous user in place.
	 */
	public static void registByPhone(final Context context,
			final String phone, final String psString,
			final String yanzhengString,
			final Handler registByPhoneHandler, boolean isBind) {
		final Message m = new Message();
		final ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("Loading......");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		JsonUtils jsonUtils = new JsonUtils();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Action", "user");
		map.put("cmd", "register");
		map.put("register_type", "phone");
		map.put("phone", phone);
		map.put("password", psString);
		map.put("verify_code", yanzhengString);

		if (isBind) {
			map.put("user_id", CommondVar.user.getUser_id());
		}

		// checkSign gets false as its third argument here while email registration passes true; as
		// before, the map must be complete before signing.
		final String sign = jsonUtils.checkSign(context, map, false);
		if ("".equals(sign)) {
			return;
		}
		map.put("Sign", sign);

		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					String url = "https://api.tvportal.example/kapi/api/user/?Action=user";
					
					jsonUtils.initial(url, map);

					String reCode = jsonUtils.getResultCode();

					// Example: code "0" with user id "57" gives what 4 and stores "57" under
					// Store.USER_ID; code "2036" gives what 0; code "1001" gives what -2 with obj
					// "1001".
					if ("0".equals(reCode)) {
						// 从返回的数据中解析出userId
						String userId = jsonUtils.getUserId();
						if (userId == null || "".equals(userId.trim())) {
							m.what = -1;
						} else {
							m.what = 4;
							User user = new User();
							user.setUser_id(userId);
							user.setAccount(phone);
							user.setPhone(phone);
							user.setPassword(null);// 不留明文密码
							// 已经登陆,用户初始化用户操作
							DbTools.initUser(context, user);
							Map<String, String> loginInfo = new HashMap<String, String>();
							loginInfo.put(Store.USER_LOGIN_TYPE, Store.USER_TYPE_LOGIN);
							loginInfo.put("UserName", phone);
							loginInfo.put("UserPassword", "");
							loginInfo.put(Store.USER_ID, userId);
							Store.setPerference((Activity) context, loginInfo);
							CommondVar.user = user;

						}
					} else if ("2036".equals(reCode)) {
						
						m.what = 0;
					} else {
						m.what = -2;
						m.obj = reCode;
					}

				} catch (Exception e) {
					progressDialog.dismiss();
					m.obj = e;
					m.what = -3;
				}
				registByPhoneHandler.sendMessage(m);
				progressDialog.dismiss();
			}

		};
		progressDialog.show();
		thread.start();

	}

	/**
	 * Asks the server to send a verification code to the phone. A null or blank code gives what
	 * -1, any code but "0" gives -2 with the code, and "0" gives 4 after the phone is set on
	 * CommondVar.user and saved with DbTools.createOrUpdateUser, so a current user object must
	 * already exist.
	 */
	public static void registByPhoneGetVCode(final Context context,
			final String stringPhone, final Handler getYanzhengHandler) {
		final Message m = new Message();
		final ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("正在获取验证码");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		JsonUtils jsonUtils = new JsonUtils();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Action", "user");
		map.put("cmd", "verify_code");
		map.put("phone", stringPhone);

		final String sign = jsonUtils.checkSign(context, map, false);
		if ("".equals(sign)) {
			return;
		}
		map.put("Sign", sign);

		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					String url = "https://api.tvportal.example/kapi/api/user/?Action=user";
					jsonUtils.initial(url, map);

					String reCode = jsonUtils.getResultCode();

					if (reCode == null || "".equals(reCode.trim())) {
						
						m.what = -1;
					} else if (!"0".equals(reCode)) {
						m.what = -2;
						m.obj = reCode;
					} else {
						// 得到了验证码
						
						m.what = 4;
						CommondVar.user.setPhone(stringPhone);
						DbTools.createOrUpdateUser(context, CommondVar.user);
					}

				} catch (Exception e) {
					progressDialog.dismiss();
					m.obj = e;
					m.what = -3;
				}
				getYanzhengHandler.sendMessage(m);
				progressDialog.dismiss();
			}
		};
		progressDialog.show();
		thread.start();
	}

	/**
	 * Uploads profile fields for the current user and, only when the server answers "0", copies
	 * them into CommondVar.user and persists it. The mapping is not one to one: suozaidi is sent
	 * as city but kept locally as the address, address is sent only as province, and company is
	 * sent but not kept locally.
	 */
	public static void savePersonMeesage(Context context,
			final Handler refreshHandler, final String suozaidi, String address,
			final String name, final String company, final String school,
			final String gexing, final String date, final int sex) {

		final Message m = new Message();
		final ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("Loading......");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		final JsonUtils jsonUtils = new JsonUtils();

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Action", "user");
		map.put("cmd", "upd");
		// A logged-in CommondVar.user is required; its id selects the record the server updates.
		map.put("user_id", CommondVar.user.getUser_id());
		map.put("nick_name", name);
		map.put("company", company);
		map.put("school", school);
		map.put("birthday", date);
		map.put("city", suozaidi);
		map.put("autograph", gexing);
		map.put("province", address);
		map.put("remark", "");
		// sex travels as its decimal text, so 2 becomes "2" both in the request and later in the
		// local user; remark is always sent empty.
		map.put("sex", String.valueOf(sex));

		final String sign = jsonUtils.checkSign(context, map, false);
		if ("".equals(sign)) {
			return;
		}
		map.put("Sign", sign);

		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					String url = "https://api.tvportal.example/kapi/api/user/?Action=user";
					jsonUtils.initial(url, map);

					String reCode = jsonUtils.getResultCode();

					if ("0".equals(reCode)) {
						if (reCode == null || "".equals(reCode.trim())) {
							m.what = -1;
						} else {
							m.what = 4;
							CommondVar.user.setAddress(suozaidi);
							CommondVar.user.setBirth(date);
							CommondVar.user.setGexing(gexing);
							CommondVar.user.setSchool(school);
							CommondVar.user.setName(name);
							CommondVar.user.setSex(String.valueOf(sex));
							// The local user changes only after the server confirms, so a failed
							// or rejected request leaves CommondVar.user and the database
							// untouched.
							DbTools.createOrUpdateUser(context, CommondVar.user);
						}
					} else {
						m.what = -2;
						m.obj = reCode;
					}

				} catch (Exception e) {
					progressDialog.dismiss();
					m.what = -3;
					m.obj = e;
				}
				refreshHandler.sendMessage(m);
				progressDialog.dismiss();
			}

		};
		progressDialog.show();
		thread.start();

	}

	/**
	 * Fetches the current user's profile without a dialog; signing also runs on the worker. Code
	 * "0" lets jsonUtils.getUserById apply the reply and yields what -10, any other code yields -1
	 * without the code, and an exception yields -3. If signing fails the thread ends and no
	 * message is sent.
	 */
	public static void getUser(final Context context,
			final Handler refreshHandler) {

		final Message msg = new Message();

		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					JsonUtils jsonUtils = new JsonUtils();
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("Action", "user");
					map.put("cmd", "get");
					map.put("target_user_id", CommondVar.user.getUser_id());

					final String sign = jsonUtils.checkSign(context, map, true);
					if ("".equals(sign)) {
						return;
					}
					map.put("Sign", sign);
					// 获取用户信息
					String url = "https://api.tvportal.example/kapi/api/user/?Action=user";

					jsonUtils.initial(url, map);

					String reCode = jsonUtils.getResultCode();

					if ("0".equals(reCode)) {

						jsonUtils.getUserById(context);
						msg.what = -10;
					}

					else {
						msg.what = -1;
					}

				} catch (Exception e) {
					// 将异常赋值给msg
					msg.obj = e;
					msg.what = -3;
				}
				refreshHandler.sendMessage(msg);
			}
		};
		thread.start();

	}

	/**
	 * Sends the read_new_required command for the given user id without a dialog. Once the thread
	 * runs, the send sits in finally, so the handler is reached on every path: 4 for "0", -1 for a
	 * blank code, -2 with the code, -3 with the exception.
	 */
	public static void finishUserHelper(final Context context,
			final Handler handler, String userId) {

		final Message msg = new Message();
		JsonUtils jsonUtils = new JsonUtils();

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Action", "user");
		map.put("cmd", "read_new_required");
		map.put("user_id", userId);
		final String sign = jsonUtils.checkSign(context, map, false);
		if ("".equals(sign)) {
			return;
		}
		map.put("Sign", sign);

		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					String url = "https://api.tvportal.example/kapi/api/user/?Action=user";
					jsonUtils.initial(url, map);
					String reCode = jsonUtils.getResultCode();
					if (reCode == null || "".equals(reCode.trim())) {
						msg.what = -1;
					} else if (!"0".equals(reCode)) {
						msg.what = -2;
						msg.obj = reCode;
					} else {
						msg.what = 4;
					}

				} catch (Exception e) {
					msg.obj = e;
					msg.what = -3;
				} finally {
					handler.sendMessage(msg);
				}

			}
		};
		thread.start();

	}

	/**
	 * Requests password recovery and returns a map that the worker fills later: the caller
	 * receives it empty, and account and ps are put into it only when the server answers "0", so
	 * it should be read after the handler gets what 4. The dialog is shown before signing, and
	 * signing runs on the worker, so a signing failure reaches the handler as -3.
	 */
	public static HashMap<String, String> findPsByEmailOrPhone(final int flag,
			final Context context, final String account, final String ps,
			final String verify_code, final Handler handler) {
		final HashMap<String, String> accountInfo = new HashMap<String, String>();
		final ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("Loading......");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
		final Message msg = new Message();

		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					JsonUtils jsonUtils = new JsonUtils();

					HashMap<String, String> map = new HashMap<String, String>();
					map.put("Action", "user");
					map.put("cmd", "get_bak_password");
					String psString = "";
					String verCode = "";
					String sent_type = "";
					// flag 0 sends sent_type "2" with an empty password and verification code;
					// flag 1 sends sent_type "1" with the given password and code; any other flag
					// sends all three fields empty.
					switch (flag) {
					case 0:
						sent_type = "2";
						break;
					case 1:
						sent_type = "1";
						psString = ps;
						verCode = verify_code;
						break;
					default:
						break;
					}

					map.put("account", account);
					map.put("sent_type", sent_type);
					map.put("verify_code", verCode);
					map.put("password", psString);
					final String sign = jsonUtils
							.checkSign(context, map, true);
					if ("".equals(sign)) {
						throw new IllegalStateException("Sign");// 签名失败按异常处理：关进度框并告知handler
					}
					map.put("Sign", sign);

					String url = "https://api.tvportal.example/kapi/api/user/?Action=user";
					jsonUtils.initial(url, map);

					String reCode = jsonUtils.getResultCode();

					if ("0".equals(reCode)) {
						msg.what = 4;
						accountInfo.put("account", account);
						accountInfo.put("ps", ps);
					}

					else if (!"0".equals(reCode)) {

						// A non-zero code becomes the what value itself, so "2043" arrives as what
						// 2043 and handlers switch on server codes directly; a non-numeric code
						// makes parseInt throw and ends as -3, and a null code gives -2 with obj
						// null.
						if (reCode != null) {
							msg.what = Integer.parseInt(reCode);
						} else {
							msg.what = -2;
							msg.obj = reCode;
						}

					} else {

						msg.what = -1;
						
					}

				} catch (Exception e) {
					// 关闭进度条弹框
					progressDialog.dismiss();
					// 将异常赋值给msg
					msg.obj = e;
					msg.what = -3;
				}
				handler.sendMessage(msg);
				progressDialog.dismiss();

			}
		};
		thread.start();
		return accountInfo;

	}

	/**
	 * Requests a password-recovery code for the phone, which is sent under the key mobile rather
	 * than phone. Results: -1 for a blank code, -2 with the code, 4 for success; nothing local is
	 * changed.
	 */
	public static void findPsByPhoneGetVCode(Context context,
			final Handler getYanzhengHandler, final String stringPhone) {
		final Message m = new Message();
		final ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("Loading......");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		JsonUtils jsonUtils = new JsonUtils();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Action", "user");
		map.put("cmd", "get_bak_password_code");
		map.put("mobile", stringPhone);

		final String sign = jsonUtils.checkSign(context, map, false);
		if ("".equals(sign)) {
			return;
		}
		map.put("Sign", sign);

		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					String url = "https://api.tvportal.example/kapi/api/user/?Action=user";
					jsonUtils.initial(url, map);

					String reCode = jsonUtils.getResultCode();

					if (reCode == null || "".equals(reCode.trim())) {

						m.what = -1;
					} else if (!"0".equals(reCode)) {
						m.what = -2;
						m.obj = reCode;
					} else {
						// 得到了验证码
						m.what = 4;

					}

				} catch (Exception e) {
					progressDialog.dismiss();
					m.obj = e;
					m.what = -3;
				}
				getYanzhengHandler.sendMessage(m);
				progressDialog.dismiss();
			}
		};
		progressDialog.show();
		thread.start();

	}

	/**
	 * Logs in with account and password. On "0" it first stores the selected-channel and
	 * read-new-required flags from the reply, even if the user id then turns out empty; with a
	 * user id it updates CommondVar.user in place, initialises it through DbTools and saves the
	 * login info to Store. A null loginHandler is allowed, and the dialog is dismissed on every
	 * path.
	 */
	public static void loginSysByPhone(Context context, String account,
			final String password, final Handler loginHandler) {

		final Message m = new Message();
		final ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("正在登录...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		JsonUtils jsonUtils = new JsonUtils();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Action", "user");
		map.put("cmd", "login");
		map.put("account", account);
		map.put("password", password);
		final String sign = jsonUtils.checkSign(context, map, true);
		if ("".equals(sign)) {
			return;
		}
		map.put("Sign", sign);

		Thread thread = new Thread() {
			@Override
			public void run() {

				try {
					String url = "https://api.tvportal.example/kapi/api/user/?Action=user";
					jsonUtils.initial(url, map);

					String reCode = jsonUtils.getResultCode();
					if ("0".equals(reCode)) {

						Store.setPreference(context, Store.USER_IS_SELECTED_CHANNEL,
								jsonUtils.getSelectedChannelState());
						Store.setPreference(context, Store.USER_IS_READ_NEW_REQUIRED,
								jsonUtils.getReadNewRequiredState());
						// 从返回的数据中解析出userId
						String result = jsonUtils.getResultLogin();
						if (result == null || "".equals(result.trim())) {
							m.what = -1;
						} else {
							// 登陆成功，
							m.what = 4;
							// CommondVar.user is mutated rather than replaced, so it must already
							// exist; a null user throws here and the handler gets -3.
							CommondVar.user.setUser_id(result);
							CommondVar.user.setAccount(account);
							CommondVar.user.setPassword(null);// 不留明文密码
							// 已经登陆,用户初始化用户操作
							DbTools.initUser(context, CommondVar.user);

							// 存储登录信息仅供本地存储用
							Map<String, String> loginInfo = new HashMap<String, String>();
							loginInfo.put(Store.USER_LOGIN_TYPE, Store.USER_TYPE_LOGIN);
							loginInfo.put("UserName", account);
							loginInfo.put("UserPassword", "");
							loginInfo.put(Store.USER_ID, result);
							Store.setPerference((Activity) context, loginInfo);
						}
					} else {

						m.what = -2;
						m.obj = reCode;

					}
				} catch (Exception e) {
					m.what = -3;
					m.obj = e;
				}
				if (loginHandler != null) {
					loginHandler.sendMessage(m);
				}

				progressDialog.dismiss();
			}
		};
		progressDialog.show();
		thread.start();
	}

	/**
	 * Logs in with a weibo token pair. On "0" the parsed login fields are merged into the caller's
	 * mapResult, whose userid entry becomes the current user id, while the userId argument becomes
	 * the account and the stored UserName. weibo_code picks which key, secret and bound flag of
	 * CommondVar.user are set and which login type is stored; any other code sets none of them and
	 * stores no login type.
	 */
	public static void loginByWEIBO(Context context,
			final Handler weiboLoginHandler,
			final HashMap<String, String> mapResult, final String userKey,
			final String userSecret, final int weibo_code, final String userId,
			boolean isBind) {
		final Message m = new Message();
		final ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("正在登录...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		JsonUtils jsonUtils = new JsonUtils();

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Action", "user");
		map.put("cmd", "login_weibo");
		map.put("weibo_token", userKey);
		map.put("weibo_tokenSecret", userSecret);
		map.put("weibo_type", String.valueOf(weibo_code));

		if (isBind) {
			map.put("user_id", CommondVar.user.getUser_id());
		}

		// The isBind id is put before this line so it is covered by the signature.
		final String sign = jsonUtils.checkSign(context, map, true);
		if ("".equals(sign)) {
			return;
		}
		map.put("Sign", sign);

		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					String url = "https://api.tvportal.example/kapi/api/user/?Action=user";
					// 解析返回的json文件

					jsonUtils.initial(url, map);

					String reCode = jsonUtils.getResultCode();
					if ("0".equals(reCode)) {
						// mapResult belongs to the caller and is filled on the worker, so it
						// should be read only after the handler receives what 4.
						mapResult.putAll(jsonUtils.getWeiboLogin());

						m.what = 4;
						Store.setPreference(context, Store.USER_IS_SELECTED_CHANNEL,
								jsonUtils.getSelectedChannelState());
						Store.setPreference(context, Store.USER_IS_READ_NEW_REQUIRED,
								jsonUtils.getReadNewRequiredState());
						String name = jsonUtils.getNickName();
						// If getWeiboLogin gives no userid entry, Map.get returns null and both
						// the user id and the stored USER_ID become null.
						CommondVar.user.setUser_id(mapResult.get("userid"));
						CommondVar.user.setAccount(userId);
						CommondVar.user.setName(name);
						Map<String, String> loginInfo = new HashMap<String, String>();
						// 1代表微博 2代表qq登录
						switch (weibo_code) {
						case RalrebexWeiboActivity.INTENT_WEIBO_SINA:
							CommondVar.user.setWeibokey(userKey);
							CommondVar.user.setWeiboSecret(userSecret);
							CommondVar.user.setIsBindWEIBO(1);
							loginInfo.put(Store.USER_LOGIN_TYPE, Store.USER_TYPE_WEIBO_SINA);
							break;
						case RalrebexWeiboActivity.INTENT_WEIBO_TENCEN:
							CommondVar.user.setWeiboQQkey(userKey);
							CommondVar.user.setWeiboQQSecret(userSecret);
							CommondVar.user.setIsBindeQQ(1);
							loginInfo.put(Store.USER_LOGIN_TYPE, Store.USER_TYPE_WEIBO_TENCEN);
							break;
						default:
							break;
						}

						// 缓存登录信息
						loginInfo.put("UserName", userId);
						loginInfo.put("userkey", userKey);
						// Unlike the account logins, the token secret itself is saved as
						// UserPassword, next to the token under userkey.
						loginInfo.put("UserPassword", userSecret);
						loginInfo.put(Store.USER_ID, mapResult.get("userid"));
						Store.setPerference((Activity) context, loginInfo);
						// DbTools.initUser runs last, so a context that is not an Activity throws
						// in the Store step above and the database is left as it was.
						DbTools.initUser(context, CommondVar.user);
					} else {
						m.what = -2;
						m.obj = reCode;

					}
				} catch (Exception e) {
					progressDialog.dismiss();
					m.what = -3;
					m.obj = e;
				}
				if (weiboLoginHandler != null) {
					weiboLoginHandler.sendMessage(m);

				}
				progressDialog.dismiss();
			}

		};
		progressDialog.show();
		thread.start();

	}

	/**
	 * Checks a weibo token pair with weibo_check on the userWeibo action, without a dialog. On "0"
	 * the key, secret and bound flag matching weibo_code are set on CommondVar.user and saved with
	 * createOrUpdateUser; other codes give -2 with the code, exceptions -3, and a null handler is
	 * allowed.
	 */
	public static void BindByWEIBO(Context context,
			final Handler weiboLoginHandler, final String userKey,
			final String userSecret, final int weibo_code) {

		final Message m = new Message();

		JsonUtils jsonUtils = new JsonUtils();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Action", "userWeibo");
		map.put("cmd", "weibo_check");
		map.put("weibo_token", userKey);
		map.put("weibo_tokenSecret", userSecret);
		map.put("weibo_type", String.valueOf(weibo_code));

		final String sign = jsonUtils.checkSign(context, map, true);
		if ("".equals(sign)) {
			return;
		}
		map.put("Sign", sign);

		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					String url = "https://api.tvportal.example/kapi/api/user/?Action=userWeibo";
					// 解析返回的json文件

					jsonUtils.initial(url, map);

					String reCode = jsonUtils.getResultCode();
					if ("0".equals(reCode)) {

						m.what = 4;
						// 1代表微博 2代表qq登录
						switch (weibo_code) {
						case RalrebexWeiboActivity.INTENT_WEIBO_SINA:
							CommondVar.user.setWeibokey(userKey);
							CommondVar.user.setWeiboSecret(userSecret);
							CommondVar.user.setIsBindWEIBO(1);
							break;
						case RalrebexWeiboActivity.INTENT_WEIBO_TENCEN:
							CommondVar.user.setWeiboQQkey(userKey);
							CommondVar.user.setWeiboQQSecret(userSecret);
							CommondVar.user.setIsBindeQQ(1);
							break;
						default:
							break;
						}
						DbTools.createOrUpdateUser(context, CommondVar.user);
					} else {
						m.what = -2;
						m.obj = reCode;

					}
				} catch (Exception e) {
					m.what = -3;
					m.obj = e;
				}
				if (weiboLoginHandler != null) {
					weiboLoginHandler.sendMessage(m);

				}
			}

		};
		thread.start();

	}

	/**
	 * Builds and signs a change_pwd map; the worker then posts what 4 to bindEmail and dismisses
	 * the dialog. An empty signature returns before the dialog is shown and nothing is posted.
	 */
	public static void changePsByEmail(Context context, Handler bindEmail) {

		final Message m = new Message();
		final ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("Loading......");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		JsonUtils jsonUtils = new JsonUtils();

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Action", "user");
		map.put("cmd", "change_pwd");

		final String sign = jsonUtils.checkSign(context, map, true);
		if ("".equals(sign)) {
			return;
		}
		map.put("Sign", sign);

		Thread thread = new Thread() {
			@Override
			public void run() {
				try {

					m.what = 4;
					bindEmail.sendMessage(m);

				} catch (Exception e) {
					// 关闭进度条弹框
					progressDialog.dismiss();
					// 将异常赋值给msg
					m.what = -3;
					m.obj = e;

				}
				progressDialog.dismiss();
			}
		};
		progressDialog.show();
		thread.start();

	}

	/**
	 * Signs a change_pwd map as changePsByEmail does; the worker then posts what 9 to the handler
	 * and dismisses the dialog.
	 */
	public static void changePsByPhone(Context context, Handler bindEmail) {

		final Message m = new Message();
		final ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("Loading......");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		JsonUtils jsonUtils = new JsonUtils();

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Action", "user");
		map.put("cmd", "change_pwd");

		final String sign = jsonUtils.checkSign(context, map, true);
		if ("".equals(sign)) {
			return;
		}
		map.put("Sign", sign);

		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					m.what = 9;
				} catch (Exception e) {
					progressDialog.dismiss();
					m.obj = e;
					m.what = -3;
				}
				bindEmail.sendMessage(m);
				progressDialog.dismiss();
			}
		};
		progressDialog.show();
		thread.start();
	}

	/**
	 * Confirms a phone binding with a verification code for the current user id. Its codes differ
	 * from most calls: a null or blank code gives what 10, "0" gives 9, any other code -2 with the
	 * code, and an exception -3; nothing local changes on success.
	 */
	public static void bindPhone(Context context, String phone,
			String yanzhengString, final Handler getYanzhengHandler) {
		final Message m = new Message();
		final ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("Loading......");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		JsonUtils jsonUtils = new JsonUtils();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Action", "user");
		map.put("cmd", "mobile_check");
		map.put("mobile", phone);
		map.put("verify_code", yanzhengString);
		map.put("user_id", CommondVar.user.getUser_id());

		final String sign = jsonUtils.checkSign(context, map, false);
		if ("".equals(sign)) {
			return;
		}
		map.put("Sign", sign);

		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					String url = "https://api.tvportal.example/kapi/api/user/?Action=user";
					jsonUtils.initial(url, map);

					String recode = jsonUtils.getResultCode();

					if (recode == null || "".equals(recode.trim())) {
						m.what = 10;

					} else {
						if (!"0".equals(recode)) {
							m.what = -2;
							m.obj = recode;
						} else {
							m.what = 9;

						}
					}

				} catch (Exception e) {
					progressDialog.dismiss();
					m.obj = e;
					m.what = -3;
				}
				getYanzhengHandler.sendMessage(m);
				progressDialog.dismiss();
			}
		};
		progressDialog.show();
		thread.start();

	}

	/**
	 * Same scheme as bindPhone for an email address through email_check: 10 for a blank code, 9
	 * for "0", -2 with the code, -3 on exception. No verification code is sent, and
	 * CommondVar.user must exist for its id.
	 */
	public static void bindEmail(Context context, String email,
			final Handler getYanzhengHandler) {
		final Message m = new Message();
		final ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("Loading......");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		JsonUtils jsonUtils = new JsonUtils();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Action", "user");
		map.put("cmd", "email_check");
		map.put("email", email);
		map.put("user_id", CommondVar.user.getUser_id());

		final String sign = jsonUtils.checkSign(context, map, false);
		if ("".equals(sign)) {
			return;
		}
		map.put("Sign", sign);

		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					String url = "https://api.tvportal.example/kapi/api/user/?Action=user";
					jsonUtils.initial(url, map);

					String recode = jsonUtils.getResultCode();

					if (recode == null || "".equals(recode.trim())) {

						m.what = 10;
					} else {
						if (!"0".equals(recode)) {
							m.what = -2;
							m.obj = recode;
						} else {

							m.what = 9;

						}
					}

				} catch (Exception e) {
					progressDialog.dismiss();
					m.obj = e;
					m.what = -3;
				}
				getYanzhengHandler.sendMessage(m);
				progressDialog.dismiss();
			}
		};
		progressDialog.show();
		thread.start();
	}
	
	/**
	 * Changes the password of userId given the old and new values. On "0" the stored UserPassword
	 * preference is set to empty and the handler gets 4; a blank code gives -1, other codes -2
	 * with the code, exceptions -3.
	 */
	public static void changePs(Context context, String userId,
			final String newPassword, final String oldPassword, final Handler changeHandler) {
		final Message m = new Message();
		final ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("Loading......");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		JsonUtils jsonUtils = new JsonUtils();

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Action", "user");
		map.put("cmd", "change_pwd");
		map.put("user_id", userId);
		map.put("password", oldPassword);
		map.put("new_password", newPassword);

		final String sign = jsonUtils.checkSign(context, map, false);
		if ("".equals(sign)) {
			return;
		}
		map.put("Sign", sign);

		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					String url = "https://api.tvportal.example/kapi/api/user/?Action=user";
					jsonUtils.initial(url, map);

					String reCode = jsonUtils.getResultCode();

					if (reCode == null || "".equals(reCode.trim())) {

						m.what = -1;
					} else {
						if (!"0".equals(reCode)) {
							m.what = -2;
							m.obj = reCode;
						} else {
							// 修改密码成功
							Store.setPreference(context, "UserPassword", "");// 不留明文密码
							m.what = 4;

						}
					}

				} catch (Exception e) {
					progressDialog.dismiss();
					m.obj = e;
					m.what = -3;
				}
				changeHandler.sendMessage(m);
				progressDialog.dismiss();
			}

		};
		progressDialog.show();
		thread.start();
	}
	
	/**
	 * Loads the comments of a channel item into the caller's list on the worker. The dialog is
	 * shown at once and signing happens inside the thread, so a signing failure ends as -3. On "0"
	 * with a non-empty list, the list is also attached to channel with setPinglun_List and what is
	 * -10; an empty result leaves what at the Message default 0.
	 */
	public static void getPinglunList(Context context, final Content_Channel channel,
			final ArrayList<Pinglun> list, final Handler handler) {
		final ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("Loading......");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
		final Message msg = new Message();

		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					JsonUtils jsonUtils = new JsonUtils();

					HashMap<String, String> map = new HashMap<String, String>();
					map.put("Action", "resourceComment");
					map.put("feed_id", channel.getFeed_id());
					map.put("channel_id", channel.getChannel_id());

					final String sign = jsonUtils
							.checkSign(context, map, true);
					if ("".equals(sign)) {
						throw new IllegalStateException("Sign");// 签名失败按异常处理：关进度框并告知handler
					}
					map.put("Sign", sign);

					String url = "http://api.tvportal.example/kapi/api/channel/?Action=resourceComment";
					jsonUtils.initial(url, map);

					String reCode = jsonUtils.getResultCode();

					if ("0".equals(reCode)) {
						// addAll appends to whatever the list already holds, so the size check
						// counts earlier entries too: a list with 3 old comments and 0 new ones
						// still yields -10.
						list.addAll(jsonUtils.getPinglunList());
						if (list == null || list.size() == 0) {

						} else {
							msg.what = -10;
							channel.setPinglun_List(list);
						}

					} else {
						msg.what = -2;
						msg.obj = reCode;

					}

				} catch (Exception e) {
					// 关闭进度条弹框
					progressDialog.dismiss();
					// 将异常赋值给msg
					msg.obj = e;
					msg.what = -3;
				}
				handler.sendMessage(msg);
				progressDialog.dismiss();

			}
		};
		thread.start();
	}

	/**
	 * Posts a top-level comment (refer "0") and, on "0", inserts a local Pinglun at index 0 of the
	 * caller's list so it shows first without a reload. Its time is the device's current date; a
	 * non-zero code gives -1 without the code, and an exception -3.
	 */
	public static void setAddFeedComments(Context context,
			final String content, final Content_Channel channel,
			final ArrayList<Pinglun> list, final Handler handler) {
		final ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("Loading......");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
		final Message msg = new Message();

		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					JsonUtils jsonUtils = new JsonUtils();

					HashMap<String, String> map = new HashMap<String, String>();
					map.put("Action", "userComment");
					map.put("feed_id", channel.getFeed_id());
					map.put("channel_id", channel.getChannel_id());
					map.put("content", content);
					map.put("refer", "0");

					final String sign = jsonUtils
							.checkSign(context, map, true);
					if ("".equals(sign)) {
						throw new IllegalStateException("Sign");// 签名失败按异常处理：关进度框并告知handler
					}
					map.put("Sign", sign);

					String url = "http://api.tvportal.example/kapi/api/channel/?Action=userComment";
					jsonUtils.initial(url, map);

					String reCode = jsonUtils.getResultCode();

					if ("0".equals(reCode)) {
						msg.what = 4;
						Pinglun pinglun = new Pinglun();
						pinglun.setContent(content);
						pinglun.setTime(Dates.getStringCurrentDate());

						if (CommondVar.user != null) {
							// 代表已经登录
							if (!"".equals(CommondVar.user.getUser_id())) {
								pinglun.setUserid(CommondVar.user.getUser_id());
								String name = CommondVar.user.getName();
								// User id and name are filled only when CommondVar.user exists and
								// its id is not the empty string; example: id "88" with a null or
								// empty name shows the comment under the name "88".
								if (name == null || "".equals(name)) {
									name = CommondVar.user.getUser_id();
								}
								pinglun.setName(name);
							}
						}
						list.add(0, pinglun);
					} else {
						msg.what = -1;
					}

				} catch (Exception e) {
					// 关闭进度条弹框
					progressDialog.dismiss();
					// 将异常赋值给msg
					msg.obj = e;
					msg.what = -3;
				}
				handler.sendMessage(msg);
				progressDialog.dismiss();

			}
		};
		thread.start();
	}

	/**
	 * Sends the whole subscription list of CommondVar.user as one comma-joined channel_id in a
	 * batch_deal request; the flag only chooses the dialog text. Codes "0" and "3101" both count
	 * as success (what -9) and save the user through DbTools; other codes give -2 with the code,
	 * exceptions -3.
	 */
	public static void setMySubscribe(final Context context,
			final Handler dingyueHandler, int flag) {

		final ProgressDialog progressDialog = new ProgressDialog(context);

		if (flag != DINGYUE_SHAN) {
			progressDialog.setMessage("正在同步您的频道");
		} else {
			progressDialog.setMessage("正在提交...");
		}

		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
		final Message msg = new Message();

		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					JsonUtils jsonUtils = new JsonUtils();

					HashMap<String, String> map = new HashMap<String, String>();
					map.put("Action", "userChannel");
					map.put("cmd", "batch_deal");

					// Example: channels with ids 3, 7 and 12 build "3,7,12," and the trailing
					// comma is removed below, giving "3,7,12"; an empty subscription list sends an
					// empty string.
					StringBuffer channelIdList = new StringBuffer();
					for (int i = 0; i < CommondVar.user.getUserChannels()
							.size(); i++) {
						channelIdList.append(
								CommondVar.user.getUserChannels().get(i)
										.getChannel_id()).append(",");

					}
					// 去掉末尾的逗号
					if (channelIdList.length() > 0) {
						channelIdList.deleteCharAt(channelIdList.length() - 1);
					}

					map.put("channel_id", channelIdList.toString());

					final String sign = jsonUtils
							.checkSign(context, map, true);
					if ("".equals(sign)) {
						throw new IllegalStateException("Sign");// 签名失败按异常处理：关进度框并告知handler
					}
					map.put("Sign", sign);

					String url = "http://api.tvportal.example/kapi/api/user/?Action=userChannel";
					jsonUtils.initial(url, map);

					String reCode = jsonUtils.getResultCode();
					// A non-empty user id in the reply is adopted only when the local user has no
					// id, so an existing id is never overwritten; this runs before the code check
					// and so also happens on failure codes.
					String userId =jsonUtils.getUserId();
					if(!"".equals(userId)){
						//说明之前登录过
                        if(CommondVar.user.getUser_id() == null){
                        	CommondVar.user.setUser_id(userId);
                        }
					}
					if ("0".equals(reCode) || "3101".equals(reCode)) {
						msg.what = -9;

						DbTools.createOrUpdateUser(context, CommondVar.user);

					} else {
						msg.what = -2;
						msg.obj = reCode;

					}

				} catch (Exception e) {
					// 关闭进度条弹框
					progressDialog.dismiss();
					// 将异常赋值给msg
					msg.obj = e;
					msg.what = -3;
				}
				dingyueHandler.sendMessage(msg);
				progressDialog.dismiss();

			}
		};
		thread.start();
	}

	/**
	 * Sends one add request per subscribed channel, in list order, with a fresh JsonUtils and
	 * signature each time. Replies are not checked: the handler gets -10 once every request has
	 * been made, or -3 on the first exception, which skips the remaining channels. With no
	 * channels, -10 is sent at once.
	 */
	public static void setIsChick(final Context context,
			final Handler dingyueHandler) {
		final ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("Loading......");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();

		Thread thread = new Thread() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				msg.what = -10;
				try {
					if (CommondVar.user.getUserChannels() != null
							&& CommondVar.user.getUserChannels().size() > 0) {

						for (int i = 0; i < CommondVar.user.getUserChannels()
								.size(); i++) {
							JsonUtils jsonUtils = new JsonUtils();
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("Action", "userChannel");
							map.put("cmd", "add");
							map.put("channel_id", CommondVar.user
									.getUserChannels().get(i).getChannel_id());
							final String sign = jsonUtils.checkSign(context,
									map, true);
							if ("".equals(sign)) {
								throw new IllegalStateException("Sign");// 签名失败按异常处理：关进度框并告知handler
							}
							map.put("Sign", sign);
							String url = "http://api.tvportal.example/kapi/api/user/?Action=userChannel";
							jsonUtils.initial(url, map);
						}
					}
				} catch (Exception e) {

					progressDialog.dismiss();
					msg.obj = e;
					msg.what = -3;
				}
				dingyueHandler.sendMessage(msg);
				progressDialog.dismiss();
			}
		};
		thread.start();
	}

	/**
	 * Loads one page of system channels into the caller's list. index is zero-based and sent as
	 * index + 1, so index 0 requests page 1; when the current user has a null or empty id the
	 * device IMEI from Tools.getImei is sent as well.
	 */
	public static void getSysChannel(final Context context, final int index,
			final Handler dingyueHandler, final List<Channel> list) {

		final Message m = new Message();
		final ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("Loading......");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		JsonUtils jsonUtils = new JsonUtils();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Action", "syschannel");
		
		map.put("page", String.valueOf(index + 1));
		if(CommondVar.user.getUser_id() == null ||"".equals(CommondVar.user.getUser_id())){
			map.put("IMEI", Tools.getImei(context));
		}

		final String sign = jsonUtils.checkSign(context, map, true);
		if ("".equals(sign)) {
			return;
		}
		map.put("Sign", sign);

		Thread thread = new Thread() {
			@Override
			public void run() {

				try {
					String url = "http://api.tvportal.example/kapi/api/user/?Action=syschannel";

					jsonUtils.initial(url, map);

					String reCode = jsonUtils.getResultCode();
					// Results: 4 for a non-empty list, -1 for an empty one, -2 for another code
					// without the code itself; an exception only dismisses the dialog, so the
					// message arrives with what 0 and no obj.
					if ("0".equals(reCode)) {

						list.addAll(jsonUtils.getChannelList());
						if (list == null || list.size() == 0) {
							m.what = -1;
						} else {
							m.what = 4;
						}
					} else {

						m.what = -2;
					}

				} catch (Exception e) {
					progressDialog.dismiss();
				}
				dingyueHandler.sendMessage(m);

				progressDialog.dismiss();
			}
		};
		progressDialog.show();
		thread.start();

	}

	/**
	 * Adds or removes one channel subscription: which DINGYUE_ADD sends cmd add, DINGYUE_SHAN
	 * sends del, and any other value sends no cmd at all. The message starts as -10, which stays
	 * as the success value; a non-zero code turns it into -2 with the code, an exception into -3.
	 */
	public static void setAdd(final Context context, final String channelId,
			final Handler handler, final int which) {
		final ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("Loading......");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
		Thread thread = new Thread() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				msg.what = -10;
				try {

					JsonUtils jsonUtils = new JsonUtils();
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("Action", "userChannel");
					switch (which) {
					case DINGYUE_SHAN:
						map.put("cmd", "del");
						break;
					case DINGYUE_ADD:
						map.put("cmd", "add");
						break;
					default:
						break;
					}

					map.put("channel_id", channelId);
					final String sign = jsonUtils.checkSign(context, map, true);
					if ("".equals(sign)) {
						throw new IllegalStateException("Sign");// 签名失败按异常处理：关进度框并告知handler
					}
					map.put("Sign", sign);
					String url = "http://api.tvportal.example/kapi/api/user/?Action=userChannel";
					jsonUtils.initial(url, map);
					String reCode = jsonUtils.getResultCode();
					if (!"0".equals(reCode)) {
						msg.what = -2;
						msg.obj = reCode;
					}

				} catch (Exception e) {
					progressDialog.dismiss();
					msg.obj = e;
					msg.what = -3;
				}
				handler.sendMessage(msg);
				progressDialog.dismiss();
			}
		};
		thread.start();
	}

	/**
	 * Shares a channel item through send_msg with the given token pair and no dialog. A null
	 * content sends an empty res_id and a null feed_img an empty img_url. The reply code is not
	 * read, so any completed request posts what 4; a signing failure ends the thread with no
	 * message, and a null handler is allowed.
	 */
	public static void sendWEIBO(final Context context, final String feed_img,
			final Content_Channel content, final String share,
			final Handler handler, final int code, final String token,
			final String secret) {
		final Message msg = new Message();
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					JsonUtils jsonUtils = new JsonUtils();
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("Action", "userWeibo");
					map.put("cmd", "send_msg");
					map.put("weibo_type", String.valueOf(code));
					map.put("weibo_token", token);
					map.put("weibo_tokenSecret", secret);
					String res_id = "";
					if (content != null) {
						res_id = content.getFeed_id();
					}
					map.put("res_id", res_id);

					map.put("content", share);
					String imgUrl = "";
					if (feed_img != null) {
						imgUrl = feed_img;
					}
					map.put("img_url", imgUrl);

					final String sign = jsonUtils
							.checkSign(context, map, true);
					if ("".equals(sign)) {
						return;
					}
					map.put("Sign", sign);
					String url = "https://api.tvportal.example/kapi/api/user/?Action=userWeibo";
					jsonUtils.initial(url, map);
					msg.what = 4;
				} catch (Exception e) {
					msg.obj = e;
					msg.what = -3;

				}
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}
		};
		thread.start();
	}

	/**
	 * Uploads the image at imgPath together with the text through jsonUtils.uploadFile. This map
	 * is not signed; its entries are also put into the URL query by JsonUtils.getUrl. Results: 4
	 * for "0", -2 with the code, -3 on exception, and a null handler is allowed.
	 */
	public static void sendWEIBO(final Context context, final String imgPath,
			final String txtContent, final int code, final String token,
			final String secret, final Handler handler) {
		final Message msg = Message.obtain();
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {

					JsonUtils jsonUtils = new JsonUtils();
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("Action", "userWeibo");
					map.put("weibo_type", String.valueOf(code));
					map.put("weibo_token", token);
					map.put("weibo_tokenSecret", secret);
					// The one-argument URLEncoder.encode uses the platform default charset, so the
					// encoded text depends on the device setting.
					map.put("content", URLEncoder.encode(txtContent));
					map.put("test", "tenfen");
					map.put("user_id", CommondVar.user.getUser_id());
					String url = "https://api.tvportal.example/kapi/api/user/?" + JsonUtils.getUrl(map);
					jsonUtils.uploadFile(url, map, imgPath, "image/JPEG");
					String reCode = jsonUtils.getResultCode();
					if ("0".equals(reCode)) {
						msg.what = 4;
					} else {
						msg.what = -2;
						msg.obj = reCode;
					}
				} catch (Exception e) {
					msg.obj = e;
					msg.what = -3;
				}
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}
		};
		thread.start();

	}

	/**
	 * Sends a signed user request with an empty cmd and page "0" on a background thread; the reply
	 * and any exception are ignored, and there is no callback.
	 */
	public static void getUserTagById(final Context context, final String user_id) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					JsonUtils jsonUtils = new JsonUtils();
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("Action", "user");
					map.put("cmd", "");
					map.put("page", "0");
					final String sign = jsonUtils.checkSign(context, map, true);
					if ("".equals(sign)) {
						return;
					}
					map.put("Sign", sign);
					String url = "https://api.tvportal.example/kapi/api/user/?Action=user";
					jsonUtils.initial(url, map);
				} catch (Exception e) {
				}

			}
		};
		thread.start();

	}

	/**
	 * Submits feedback text under the userAdvice action without a dialog. Results: 4 for "0", -2
	 * with the code, -3 on exception; a signing failure sends nothing, and a null handler is
	 * allowed.
	 */
	public static void setUserAdvice(final Context context,
			final String content, final Handler handler) {
		final Message m = new Message();
		Thread thread = new Thread() {
			@Override
			public void run() {
					try {
					JsonUtils jsonUtils = new JsonUtils();
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("Action", "userAdvice");
					map.put("content", content);
					final String sign = jsonUtils.checkSign(context, map, true);
					if ("".equals(sign)) {
						return;
					}
					map.put("Sign", sign);
					String url = "http://api.tvportal.example/kapi/api/user/?Action=userAdvice";
					jsonUtils.initial(url, map);
					String reCode = jsonUtils.getResultCode();
					if ("0".equals(reCode)) {
						m.what = 4;
					} else {
						m.obj = reCode;
						m.what = -2;
					}

				} catch (Exception e) {

					m.obj = e;
					m.what = -3;
				}
				if (handler != null) {
					handler.sendMessage(m);
				}
			}

		};
		thread.start();
	}

	/**
	 * Sends a following command with the token pair stored on CommondVar.user: INTENT_WEIBO_SINA
	 * reads Weibokey and WeiboSecret, INTENT_WEIBO_TENCEN reads the QQ key and secret, and other
	 * codes send no token. Results follow the 4, -2, -3 scheme, and a null handler is allowed.
	 */
	public static void setFollowRalrebex(final Context context,
			final int weibo_code, final Handler handler) {
		final Message msg = new Message();
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					JsonUtils jsonUtils = new JsonUtils();
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("Action", "userWeibo");
					map.put("cmd", "following");
					map.put("weibo_type", String.valueOf(weibo_code));
					// 1代表微博 2代表qq登录
					switch (weibo_code) {
					case RalrebexWeiboActivity.INTENT_WEIBO_SINA:
						map.put("weibo_token", CommondVar.user.getWeibokey());
						map.put("weibo_tokenSecret",
								CommondVar.user.getWeiboSecret());
						break;
					case RalrebexWeiboActivity.INTENT_WEIBO_TENCEN:
						map.put("weibo_token", CommondVar.user.getWeiboQQkey());
						map.put("weibo_tokenSecret",
								CommondVar.user.getWeiboQQSecret());
						break;
					default:
						break;
					}
					final String sign = jsonUtils
							.checkSign(context, map, true);
					if ("".equals(sign)) {
						return;
					}
					map.put("Sign", sign);
					String url = "https://api.tvportal.example/kapi/api/user/?Action=userWeibo";
					jsonUtils.initial(url, map);
					String reCode = jsonUtils.getResultCode();
					if ("0".equals(reCode)) {
						msg.what = 4;
					} else {
						msg.obj = reCode;
						msg.what = -2;
					}

				} catch (Exception e) {

					msg.obj = e;
					msg.what = -3;
				}
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}

		};
		thread.start();
	}

	/**
	 * Fetches the user's settings in the background; on "0" jsonUtils.getSetting applies them
	 * through the activity. There is no callback, and signing failures, other codes and exceptions
	 * are all dropped silently.
	 */
	public static void getUserSetting(final Activity activity) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					JsonUtils jsonUtils = new JsonUtils();
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("Action", "userSetting");
					map.put("cmd", "get");
					final String sign = jsonUtils.checkSign(activity, map, true);
					if ("".equals(sign)) {
						return;
					}
					map.put("Sign", sign);
					String url = "http://api.tvportal.example/kapi/api/user/?Action=userSetting";
					jsonUtils.initial(url, map);
					String reCode = jsonUtils.getResultCode();
					if ("0".equals(reCode)) {
						jsonUtils.getSetting(activity);

					}

				} catch (Exception e) {

				}
			}

		};
		thread.start();

	}

	public static void setUserSetting(final Activity activity, final String settingCode, int value) {
		// The setting travels as code and value joined by an underscore, for example code "push"
		// with value 1 becomes "push_1".
		final String setting = settingCode +"_" + value;
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					JsonUtils jsonUtils = new JsonUtils();
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("Action", "userSetting");
					map.put("cmd", "update");
					map.put("setting", setting);
					final String sign = jsonUtils.checkSign(activity, map, true);
					if ("".equals(sign)) {
						return;
					}
					map.put("Sign", sign);
					String url = "http://api.tvportal.example/kapi/api/user/?Action=userSetting";
					jsonUtils.initial(url, map);
					String reCode = jsonUtils.getResultCode();
					// The value is written locally by Store.setUserSetting only after the server
					// answers "0", so a failed request leaves the local setting unchanged.
					if ("0".equals(reCode)) {
					    Store.setUserSetting(activity, settingCode, value);
				}} catch (Exception e) {

				}
			}

		};
		thread.start();
	}

	/**
	 * Fetches the client version with a progress dialog. On "0" the parsed version goes in obj
	 * with what -10; other codes give -2 with the code; a signing failure is turned into -3 so the
	 * dialog still closes and the handler hears about it.
	 */
	public static void getClientVersion(final Context context,
			final Handler handler) {
		final ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("Loading......");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		final Message msg = Message.obtain();
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {

					JsonUtils jsonUtils = new JsonUtils();
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("Action", "clientVerify");

					final String sign = jsonUtils
							.checkSign(context, map, true);
					if ("".equals(sign)) {
						throw new IllegalStateException("Sign");// 签名失败按异常处理：关进度框并告知handler
					}
					map.put("Sign", sign);

					String url = "http://api.tvportal.example/kapi/api/channel/?Action=clientVerify";
					// Action is signed but removed before sending, so the server gets it only from
					// the query already in the URL.
					map.remove("Action");
					jsonUtils.initial(url, map);
					String reCode = jsonUtils.getResultCode();

					if ("0".equals(reCode)) {
						msg.what = -10;
						msg.obj = jsonUtils.getClientVersion();
					}

					else if (!"0".equals(reCode)) {
						msg.what = -2;
						msg.obj = reCode;
					}
				} catch (Exception e) {
					// 关闭进度条弹框
					progressDialog.dismiss();
					// 将异常赋值给msg
					msg.obj = e;
					msg.what = -3;
				}
				if (handler != null) {
					handler.sendMessage(msg);
				}
				progressDialog.dismiss();
			}

		};
		progressDialog.show();
		thread.start();

	}

	/**
	 * Same request as getClientVersion without a dialog: -10 with the version, -2 with the code,
	 * -3 on exception, and a signing failure ends the thread with no message.
	 */
	public static void checkClientVersion(final Context context,
			final Handler handler) {
		final Message msg = Message.obtain();
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {

					JsonUtils jsonUtils = new JsonUtils();
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("Action", "clientVerify");

					final String sign = jsonUtils
							.checkSign(context, map, true);
					if ("".equals(sign)) {
						return;
					}
					map.put("Sign", sign);

					String url = "http://api.tvportal.example/kapi/api/channel/?Action=clientVerify";
					map.remove("Action");
					jsonUtils.initial(url, map);
					String reCode = jsonUtils.getResultCode();

					if ("0".equals(reCode)) {
						msg.what = -10;
						msg.obj = jsonUtils.getClientVersion();
					}

					else if (!"0".equals(reCode)) {
						msg.what = -2;
						msg.obj = reCode;
					}
				} catch (Exception e) {
					// 将异常赋值给msg
					msg.obj = e;
					msg.what = -3;
				}
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}

		};
		thread.start();

	}

	/**
	 * Runs on the caller's thread and blocks until the reply is parsed; the signed parameters go
	 * into the URL through JsonUtils.getUrl and the one-argument initial is used. It returns the
	 * unread count on "0" and 0 on a signing failure, another code or any exception, so a result
	 * of 0 does not tell an error from an empty inbox.
	 */
	public static int getNotificCount(Context context) {
		int count = 0;
		try {
			JsonUtils jsonUtils = new JsonUtils();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("Action", "notice");
			map.put("cmd", "getUnreadCount");
			final String sign = jsonUtils.checkSign(context, map, true);
			if ("".equals(sign)) {
				return count;
			}
			map.put("Sign", sign);
			String url = "http://api.tvportal.example/kapi/api/user/?" + JsonUtils.getUrl(map);
			// 解析返回的json文件

			jsonUtils.initial(url);// 初始化jsonutils，解析json

			// 得到返回结果码
			String reCode = jsonUtils.getResultCode();

			if ("0".equals(reCode)) {
				count = jsonUtils.getNotifCount();

			} else if (!"0".equals(reCode)) {

			}
		} catch (Exception e) {

		}
		return count;
	}
	
	/**
	 * Downloads the classified system channel list and caches it: the fetch time in milliseconds
	 * goes to Store under SYSCHANNEL_TIME and the list is written to the SYSCHANNEL_FILENAME file.
	 * Failures are ignored, leaving any earlier cache in place.
	 */
	public static void	getSystemChannels(final Activity activity){
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					JsonUtils jsonUtils = new JsonUtils();
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("Action", "syschannel");
					map.put("cmd", "");
					final String sign = jsonUtils.checkSign(activity, map, true);
					if ("".equals(sign)) {
						return;
					}
					map.put("Sign", sign);
					String url = "http://api.tvportal.example/kapi/api/user/?Action=syschannel";
					jsonUtils.initial(url, map);
					String reCode = jsonUtils.getResultCode();
					if ("0".equals(reCode)) {
						long time = System.currentTimeMillis();
						// The time is stored before the file is written, so if writeToFile throws,
						// the stored time is newer than the cached file.
						Store.setPreference(activity, Store.SYSCHANNEL_TIME,
								String.valueOf(time));
						ArrayList<HashMap<String, Object>> list = jsonUtils.getClassifyChannels();
						Store.writeToFile(activity, Store.SYSCHANNEL_FILENAME,
								list);

					}

				} catch (Exception e) {
					
				}
			}

		};
		thread.start();
		
	}
	
	
	/**
	 * Loads the subscriptions of userId, replaces the channel list of CommondVar.user with them,
	 * saves the user and then sends the empty message Ordinary.RESULT_OK_CHANNELS. Any other code,
	 * a signing failure or an exception sends nothing to the handler.
	 */
	public static void getUserChannels(final Activity activity,
			final Handler handler, final String userId) {
		Thread thread = new Thread() {

			@Override
			public void run() {
				try {
					JsonUtils jsonUtils = new JsonUtils();
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("Action", "channel");
					map.put("user_id", userId);

					final String sign = jsonUtils.checkSign(activity, map, true);
					if ("".equals(sign)) {
						return;
					}
					map.put("Sign", sign);

					// 获取订阅的频道
					String url = "http://api.tvportal.example/kapi/api/channel/?Action=channel";
					jsonUtils.initial(url, map);
					// 得到返回结果码
					String reCode = jsonUtils.getResultCode();
					if ("0".equals(reCode)) {
						CommondVar.user.setUserChannels(jsonUtils.getChannels());

						DbTools.createOrUpdateUser(activity, CommondVar.user);
						handler.sendEmptyMessage(Ordinary.RESULT_OK_CHANNELS);
					
					}

				} catch (Exception e) {
					
				}
			}

		};
		thread.start();
	}
	
	/**
	 * Uses the same caching scheme as getSystemChannels, with cmd classify on the channel endpoint
	 * and the keys SYSCHANNELCLASS_TIME and SYSCHANNELCLASS_FILENAME; failures are ignored.
	 */
	public static void getClassifyChannels(final Context c) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					JsonUtils jsonUtils = new JsonUtils();
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("Action", "syschannel");
					map.put("cmd", "classify");

					final String sign = jsonUtils.checkSign(c, map, true);
					if ("".equals(sign)) {
						return;
					}
					map.put("Sign", sign);

					// 获取频道分类
					String url = "http://api.tvportal.example/kapi/api/channel/?Action=syschannel";
					jsonUtils.initial(url, map);
					// 得到返回结果码
					String reCode = jsonUtils.getResultCode();
					if ("0".equals(reCode)) {
						long time = System.currentTimeMillis();
						Store.setPreference(c, Store.SYSCHANNELCLASS_TIME,
								String.valueOf(time));
						ArrayList<HashMap<String, Object>> list = jsonUtils
								.getClassifyChannels();
						Store.writeToFile(c, Store.SYSCHANNELCLASS_FILENAME,
								list);

					}

				} catch (Exception e) {
				}
			}

		};
		thread.start();
	}
	
	/**
	 * Requests search hints through the clientVerify action on the user endpoint. On "0" obj holds
	 * the hints and what is 4; when signing fails or the code is not "0" the message is still sent
	 * with what 0 and no obj, while an exception sends nothing.
	 */
	public static void getChannelSearchHint(final Context context,
			final Handler handler) {
		final Message msg = Message.obtain();
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {

					JsonUtils jsonUtils = new JsonUtils();
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("Action", "clientVerify");

					final String sign = jsonUtils
							.checkSign(context, map, true);
					if (!"".equals(sign)) {
						map.put("Sign", sign);

						String url = "http://api.tvportal.example/kapi/api/user/?Action=clientVerify";

						jsonUtils.initial(url, map);
						String reCode = jsonUtils.getResultCode();

						if ("0".equals(reCode)) {
							msg.what = 4;
							msg.obj = jsonUtils.getChannelSearchHint();
						}
					}
				
					handler.sendMessage(msg);
				} catch (Exception e) {
				
				}
			}

		};
		thread.start();

	}
	
	/**
	 * Searches channels by keyword; page is sent as given, not shifted by one as in getSysChannel.
	 * Results: 4 with the channel list in obj, -2 with the code, -3 on exception; a signing
	 * failure still posts a message with what 0. A null handler is allowed, and the dialog is
	 * dismissed on every path.
	 */
	public static void getSearchChannels(final Activity activity, final String keyword, final int page,
			final Handler handler) {
		final ProgressDialog progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage("Loading......");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		final Message msg = Message.obtain();
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {

					JsonUtils jsonUtils = new JsonUtils();
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("Action", "seachChannel");
					map.put("cmd", "search");
					map.put("keyword", keyword);
					map.put("page", String.valueOf(page));

					final String sign = jsonUtils
							.checkSign(activity, map, true);
					if (!"".equals(sign)) {
						map.put("Sign", sign);

						String url = "http://api.tvportal.example/kapi/api/user/?Action=seachChannel";

						jsonUtils.initial(url, map);
						String reCode = jsonUtils.getResultCode();

						if ("0".equals(reCode)) {
							msg.what = 4;
							msg.obj = jsonUtils.getChannels();
						} else {
							msg.what = -2;
							msg.obj = reCode;

						}
					}
				} catch (Exception e) {
					msg.what = -3;
					msg.obj = e;
					progressDialog.dismiss();
				}
				if(handler != null){
					handler.sendMessage(msg);
				}
				progressDialog.dismiss();
			}

		};
		progressDialog.show();
		thread.start();

	}
	
	/**
	 * Requests a channel sync in the background; on "0" jsonUtils.setUserSub applies the reply
	 * through the context and the current time in milliseconds is stored under USER_IS_TAG.
	 * Nothing is reported back, and failures are ignored.
	 */
	public static void getUserTag(final Context activity) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					JsonUtils jsonUtils = new JsonUtils();
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("Action", "userChannelSync");
					map.put("cmd", "");
					final String sign = jsonUtils.checkSign(activity, map, true);
					if ("".equals(sign)) {
						return;
					}
					map.put("Sign", sign);
					String url = "http://api.tvportal.example/kapi/api/user/?Action=userChannelSync";
					jsonUtils.initial(url, map);
					String reCode = jsonUtils.getResultCode();
					if ("0".equals(reCode)) {
						jsonUtils.setUserSub(activity);
						long time = System.currentTimeMillis();
						Store.setPreference(activity, Store.USER_IS_TAG,
								String.valueOf(time));
					}

				} catch (Exception e) {

				}
			}

		};
		thread.start();

	}


}
