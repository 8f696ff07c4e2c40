/*
 * Builds signed form requests for a remote user and channel API and hands them to one shared
 * Network instance, with one method per server action. Most methods fill a HashMap with an Action
 * name, usually a cmd and the action's fields, ask JsonUtils.checkSign for a signature over that
 * map, and only when the result is non-empty put it under Sign and post the map. They return what
 * Network.requestURL returns, or -1 when no signature came back; the EventListener goes to
 * requestURL and this class never reads the reply itself. A few methods run their request on a new
 * thread through JsonUtils.initial, check for result code "0" and store the outcome with Store or
 * DbTools. Many methods read the logged-in user from CommondVar.user, so that object must be set
 * before they are called.
 */
package com.ralrebex.net;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.ralrebex.activity.RalrebexWeiboActivity;
import com.ralrebex.object.Content_Channel;
import com.ralrebex.object.Pinglun;
import com.ralrebex.sql.DbTools;
import com.ralrebex.tools.CommondVar;
import com.ralrebex.tools.Console;
import com.ralrebex.tools.JsonUtils;
import com.ralrebex.tools.Ordinary;
import com.ralrebex.tools.Store;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A process-wide singleton, so every caller shares one Network obtained once in the constructor.
 */
public class RalrebexService {
	/**
	 * Holds the application context passed in by getInstance, not an Activity, so the long-lived
	 * singleton does not keep a screen alive; it is used for signing and for the Store writes in
	 * getClassifyChannels.
	 */
	Context mContext;
	/**
	 * Obtained once from the application context; every requestURL call below and cancelRequest go
	 * through this same object.
	 */
	private Network mNetwork;
	/**
	 * Set lazily by getInstance and never cleared here, so the first caller's application context
	 * is kept for the life of the process.
	 */
	private static RalrebexService sInstance;

	/**
	 * Private so that getInstance is the only way to build the service.
	 */
	private RalrebexService(Context context) {
		this.mContext = context;
		mNetwork = Network.getInstance(mContext);
	}

	/**
	 * Synchronized so that two threads calling at once cannot both see null and build two
	 * instances; any Activity or Service may be passed because only its application context is
	 * kept.
	 */
	public static synchronized RalrebexService getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new RalrebexService(context.getApplicationContext());
		}
		return sInstance;
	}

	void showProgressDialog(String msg) {

	}

	// 使用邮箱注册
	public int registByEmail(EventListener listener, String email, String ps, boolean isBind) {
		// Stays -1 when checkSign returns an empty string, in which case nothing is sent and the
		// listener is never handed to Network.
		int resultCode = -1;
		showProgressDialog("");
		JsonUtils jsonUtils = new JsonUtils();
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("Action", "user");
		maps.put("cmd", "register");
		maps.put("register_type", "email");
		maps.put("email", email);
		maps.put("password", ps);
		// With isBind the logged-in user's id is put before signing, so it travels with the signed
		// fields; CommondVar.user must then be non-null or getUser_id throws.
		if (isBind) {
			maps.put("user_id", CommondVar.user.getUser_id());
		}
		// checkSign is given the map as it stands at this point, so any field that should be
		// covered must be put before this call; Sign is put only afterwards.
		String sign = jsonUtils.checkSign(mContext, maps, true);
		if (!"".equals(sign)) {
			maps.put("Sign", sign);
			// Action is carried both in the URL query string and in the posted form body.
			String url = "https://api.feedservice.example/kapi/api/user/?Action=user";
			HashMap<String, String> headers = new HashMap<String, String>();
			// No extra headers are sent; the int from requestURL is returned to the caller
			// unchanged.
			resultCode = mNetwork.requestURL(url, "POST", listener, headers, maps);
		}
		return resultCode;
	}

	// 使用手机号注册
	public int registByPhone(EventListener listener, String phone, String ps, String code, boolean isBind) {
		int resultCode = -1;
		JsonUtils jsonUtils = new JsonUtils();
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("Action", "user");
		maps.put("cmd", "register");
		maps.put("register_type", "phone");
		maps.put("phone", phone);
		maps.put("password", ps);
		// Both password and verify_code are put before signing, together with phone and
		// register_type.
		maps.put("verify_code", code);
		if (isBind) {
			maps.put("user_id", CommondVar.user.getUser_id());
		}
		String sign = jsonUtils.checkSign(mContext, maps, true);
		if (!"".equals(sign)) {
			maps.put("Sign", sign);
			String url = "https://api.feedservice.example/kapi/api/user/?Action=user";
			HashMap<String, String> headers = new HashMap<String, String>();
			resultCode = mNetwork.requestURL(url, "POST", listener, headers, maps);
		}
		return resultCode;
	}

	/**
	 * Requests a verification code under cmd verify_code and sends the number under the key phone,
	 * whereas findPsByPhoneGetVCode and bindPhone send it under mobile.
	 */
	public int registByPhoneGetVCode(EventListener listener, String stringPhone) {
		int resultCode = -1;
		JsonUtils jsonUtils = new JsonUtils();
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("Action", "user");
		maps.put("cmd", "verify_code");
		maps.put("phone", stringPhone);
		String sign = jsonUtils.checkSign(mContext, maps, true);
		if (!"".equals(sign)) {
			maps.put("Sign", sign);
			String url = "https://api.feedservice.example/kapi/api/user/?Action=user";
			HashMap<String, String> headers = new HashMap<String, String>();
			resultCode = mNetwork.requestURL(url, "POST", listener, headers, maps);
		}
		return resultCode;
	}

	public int savePersonMessage(EventListener listener, String suozaidi, String address, String name, String company,
			String school, String gexing, String date, int gender) {
		int resultCode = -1;
		JsonUtils jsonUtils = new JsonUtils();
		// suozaidi is sent as city and address as province, gender goes as its decimal string, and
		// remark is always an empty string.
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("Action", "user");
		maps.put("cmd", "upd");
		// getUser_id is called on CommondVar.user, so a profile update needs a logged-in user
		// object.
		maps.put("user_id", CommondVar.user.getUser_id());
		maps.put("nick_name", name);
		maps.put("company", company);
		maps.put("school", school);
		maps.put("birthday", date);
		maps.put("city", suozaidi);
		maps.put("autograph", gexing);
		maps.put("province", address);
		maps.put("remark", "");
		maps.put("sex", String.valueOf(gender));
		String sign = jsonUtils.checkSign(mContext, maps, true);
		if (!"".equals(sign)) {
			maps.put("Sign", sign);
			String url = "https://api.feedservice.example/kapi/api/user/?Action=user";
			HashMap<String, String> headers = new HashMap<String, String>();
			resultCode = mNetwork.requestURL(url, "POST", listener, headers, maps);
		}
		return resultCode;
	}

	// 获取用户信息
	public int getUser(EventListener listener) {
		int resultCode = -1;
		JsonUtils jsonUtils = new JsonUtils();
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("Action", "user");
		maps.put("cmd", "get");
		// Asks for the logged-in user's own profile by passing that user's id as target_user_id.
		maps.put("target_user_id", CommondVar.user.getUser_id());
		String sign = jsonUtils.checkSign(mContext, maps, true);
		if (!"".equals(sign)) {
			maps.put("Sign", sign);
			String url = "https://api.feedservice.example/kapi/api/user/?Action=user";
			HashMap<String, String> headers = new HashMap<String, String>();
			resultCode = mNetwork.requestURL(url, "POST", listener, headers, maps);
		}
		return resultCode;
	}


	// 从邮箱/手机号找回密码暂时一样
	public int findPsByEmailOrPhone(EventListener listener, int flag, String account, String ps, String verify_code) {
		int resultCode = -1;
		JsonUtils jsonUtils = new JsonUtils();
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("Action", "user");
		maps.put("cmd", "get_bak_password");
		// 1：手机 ,2：邮箱
		String sent_type = "";
		String psString = "";
		String verCode = "";
		// flag 0 sends sent_type "2" with empty verify_code and password; flag 1 sends sent_type
		// "1" with the given code and password; any other flag leaves all three as empty strings.
		switch (flag) {
		case 0:
			sent_type = "2";
			break;
		case 1:
			sent_type = "1";
			psString = ps;
			verCode = verify_code;
			break;
		}
		// All four keys are put whatever the flag, so the signed map always has the same set of
		// fields.
		maps.put("account", account);
		maps.put("sent_type", sent_type);
		maps.put("verify_code", verCode);
		maps.put("password", psString);
		String sign = jsonUtils.checkSign(mContext, maps, true);
		if (!"".equals(sign)) {
			maps.put("Sign", sign);
			String url = "https://api.feedservice.example/kapi/api/user/?Action=user";
			HashMap<String, String> headers = new HashMap<String, String>();
			resultCode = mNetwork.requestURL(url, "POST", listener, headers, maps);
		}
		return resultCode;
	}

	// 新手指导完成
	public int finishUserHelper(EventListener listener) {
		int resultCode = -1;
		JsonUtils jsonUtils = new JsonUtils();
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("Action", "user");
		// Sends only Action and cmd; no user id is added here.
		maps.put("cmd", "read_new_required");
		String sign = jsonUtils.checkSign(mContext, maps, true);
		if (!"".equals(sign)) {
			maps.put("Sign", sign);
			String url = "https://api.feedservice.example/kapi/api/user/?Action=user";
			HashMap<String, String> headers = new HashMap<String, String>();
			resultCode = mNetwork.requestURL(url, "POST", listener, headers, maps);
		}
		return resultCode;
	}

	public int findPsByPhoneGetVCode(EventListener listener, String stringPhone) {
		int resultCode = -1;
		JsonUtils jsonUtils = new JsonUtils();
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("Action", "user");
		maps.put("cmd", "get_bak_password_code");
		// Uses the key mobile, unlike registByPhoneGetVCode, which sends the same kind of number
		// under phone.
		maps.put("mobile", stringPhone);
		String sign = jsonUtils.checkSign(mContext, maps, true);
		if (!"".equals(sign)) {
			maps.put("Sign", sign);
			String url = "https://api.feedservice.example/kapi/api/user/?Action=user";
			HashMap<String, String> headers = new HashMap<String, String>();
			resultCode = mNetwork.requestURL(url, "POST", listener, headers, maps);
		}
		return resultCode;
	}

	// 登录 cmd 为 login
	public int loginSysByPhone(EventListener listener, String account, String password) {
		int resultCode = -1;
		JsonUtils jsonUtils = new JsonUtils();
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("Action", "user");
		maps.put("cmd", "login");
		// account is passed through as given; nothing here checks that it is a phone number.
		maps.put("account", account);
		maps.put("password", password);
		String sign = jsonUtils.checkSign(mContext, maps, true);
		if (!"".equals(sign)) {
			maps.put("Sign", sign);
			String url = "https://api.feedservice.example/kapi/api/user/?Action=user";
			HashMap<String, String> headers = new HashMap<String, String>();
			resultCode = mNetwork.requestURL(url, "POST", listener, headers, maps);
		}
		return resultCode;
	}

	// 使用Weibo登录/注册
	public int loginByWEIBO(EventListener listener, HashMap<String, String> mapResult, String userKey,
			String userSecret, int weibo_code, boolean isBind) {
		int resultCode = -1;
		JsonUtils jsonUtils = new JsonUtils();
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("Action", "user");
		maps.put("cmd", "login_weibo");
		// userKey and userSecret go out as weibo_token and weibo_tokenSecret, and weibo_code as
		// its decimal string under weibo_type.
		maps.put("weibo_token", userKey);
		maps.put("weibo_tokenSecret", userSecret);// 密钥
		maps.put("weibo_type", String.valueOf(weibo_code));
		// As in the register methods, isBind adds the logged-in user's id before signing and needs
		// CommondVar.user to be set.
		if (isBind) {
			maps.put("user_id", CommondVar.user.getUser_id());
		}
		String sign = jsonUtils.checkSign(mContext, maps, true);
		if (!"".equals(sign)) {
			maps.put("Sign", sign);
			String url = "https://api.feedservice.example/kapi/api/user/?Action=user";
			HashMap<String, String> headers = new HashMap<String, String>();
			resultCode = mNetwork.requestURL(url, "POST", listener, headers, maps);
		}
		return resultCode;
	}

	// 功能：是否绑定Weibo
	public int BindByWEIBO(EventListener listener, String userKey, String userSecret, int weibo_code) {
		int resultCode = -1;
		JsonUtils jsonUtils = new JsonUtils();
		HashMap<String, String> maps = new HashMap<String, String>();
		// Uses Action userWeibo with cmd weibo_check and posts to the userWeibo URL, not the user
		// one; no user id is sent.
		maps.put("Action", "userWeibo");
		maps.put("cmd", "weibo_check");
		maps.put("weibo_token", userKey);
		maps.put("weibo_tokenSecret", userSecret);// 密钥
		maps.put("weibo_type", String.valueOf(weibo_code));
		String sign = jsonUtils.checkSign(mContext, maps, true);
		if (!"".equals(sign)) {
			maps.put("Sign", sign);
			String url = "https://api.feedservice.example/kapi/api/user/?Action=userWeibo";
			HashMap<String, String> headers = new HashMap<String, String>();
			resultCode = mNetwork.requestURL(url, "POST", listener, headers, maps);
		}
		return resultCode;
	}
	
	public int setDelResource(EventListener listener ,ArrayList<Content_Channel> content){
		int resultCode = -1;
		JsonUtils jsonUtils = new JsonUtils();
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("Action", "userFavorite");
		maps.put("type", "0");
		maps.put("group_id", "0");
		maps.put("cmd", "del");
		StringBuffer feedIdList=new StringBuffer();
		// Joins the feed ids with commas: ids 12 and 34 give "12,34," before the trim below and
		// "12,34" after; an empty list leaves res_ids as an empty string.
		for (int i = 0; i < content.size(); i++) {
			feedIdList.append(content.get(i).getFeed_id()).append(",");
		}
		// 去掉末尾的逗号
		if (feedIdList.length() > 0) {
			feedIdList.deleteCharAt(feedIdList.length()-1);
		}
		// type and group_id are both "0", the same values setAddResource and getCollByUserId send
		// for favorites.
		maps.put("res_ids", feedIdList.toString());
		String sign = jsonUtils.checkSign(mContext, maps, true);
		if (!"".equals(sign)) {
			maps.put("Sign", sign);
			String url = "http://api.feedservice.example/kapi/api/user/?Action=userFavorite";
			HashMap<String, String> headers = new HashMap<String, String>();
			resultCode = mNetwork.requestURL(url, "POST", listener, headers, maps);
		}
		return resultCode;
	}

	public int getContentOtherDate(EventListener listener, Content_Channel mContent) {
		int resultCode = -1;
		JsonUtils jsonUtils = new JsonUtils();
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("Action", "resourceAbout");
		// The lookup is keyed by the item's feed_id and channel_id, so mContent must be non-null.
		maps.put("feed_id", mContent.getFeed_id());
		maps.put("channel_id", mContent.getChannel_id());
		String sign = jsonUtils.checkSign(mContext, maps, true);
		if (!"".equals(sign)) {
			maps.put("Sign", sign);
			String url = "http://api.feedservice.example/kapi/api/channel/?Action=resourceAbout";
			HashMap<String, String> headers = new HashMap<String, String>();
			resultCode = mNetwork.requestURL(url, "POST", listener, headers, maps);
		}
		return resultCode;
	}

	public static void changePsByEmail(Context context, Handler bindEmail) {

	}

	public static void changePsByPhone(Context context, Handler bindEmail) {

	}

	public int bindPhone(EventListener listener, String phone, String yanzhengString) {
		int resultCode = -1;
		JsonUtils jsonUtils = new JsonUtils();
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("Action", "user");
		maps.put("cmd", "mobile_check");
		maps.put("mobile", phone);
		maps.put("verify_code", yanzhengString);
		// Sends the number under mobile with its verify code and the logged-in user's id, so
		// CommondVar.user must be set.
		maps.put("user_id", CommondVar.user.getUser_id());
		String sign = jsonUtils.checkSign(mContext, maps, true);
		if (!"".equals(sign)) {
			maps.put("Sign", sign);
			String url = "https://api.feedservice.example/kapi/api/user/?Action=user";
			HashMap<String, String> headers = new HashMap<String, String>();
			resultCode = mNetwork.requestURL(url, "POST", listener, headers, maps);
		}
		return resultCode;
	}

	public int bindEmail(EventListener listener, String email) {
		int resultCode = -1;
		JsonUtils jsonUtils = new JsonUtils();
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("Action", "user");
		// Unlike bindPhone, no verify code is sent, only the email and the logged-in user's id.
		maps.put("cmd", "email_check");
		maps.put("email", email);
		maps.put("user_id", CommondVar.user.getUser_id());
		String sign = jsonUtils.checkSign(mContext, maps, true);
		if (!"".equals(sign)) {
			maps.put("Sign", sign);
			String url = "https://api.feedservice.example/kapi/api/user/?Action=user";
			HashMap<String, String> headers = new HashMap<String, String>();
			resultCode = mNetwork.requestURL(url, "POST", listener, headers, maps);
		}
		return resultCode;
	}

	public int changePs(EventListener listener, String userId, String newPassword, String oldPassword) {
		int resultCode = -1;
		JsonUtils jsonUtils = new JsonUtils();
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("Action", "user");
		maps.put("cmd", "change_pwd");
		// The signature lists newPassword before oldPassword, but the old one goes under password
		// and the new one under new_password, so callers must keep that argument order.
		maps.put("user_id", userId);
		maps.put("password", oldPassword);
		maps.put("new_password", newPassword);
		String sign = jsonUtils.checkSign(mContext, maps, true);
		if (!"".equals(sign)) {
			maps.put("Sign", sign);
			String url = "https://api.feedservice.example/kapi/api/user/?Action=user";
			HashMap<String, String> headers = new HashMap<String, String>();
			resultCode = mNetwork.requestURL(url, "POST", listener, headers, maps);
		}
		return resultCode;
	}

	public int getPinglunList(EventListener listener, Content_Channel channel, ArrayList<Pinglun> list) {
		int resultCode = -1;
		JsonUtils jsonUtils = new JsonUtils();
		HashMap<String, String> maps = new HashMap<String, String>();
		// Fetches by feed_id and channel_id only; no page field is sent.
		maps.put("Action", "resourceComment");
		maps.put("feed_id", channel.getFeed_id());
		maps.put("channel_id", channel.getChannel_id());
		String sign = jsonUtils.checkSign(mContext, maps, true);
		if (!"".equals(sign)) {
			maps.put("Sign", sign);
			String url = "http://api.feedservice.example/kapi/api/channel/?Action=resourceComment";
			HashMap<String, String> headers = new HashMap<String, String>();
			resultCode = mNetwork.requestURL(url, "POST", listener, headers, maps);
		}
		return resultCode;
	}

	public int setAddFeedComments(EventListener listener, String content, Content_Channel channel,
			ArrayList<Pinglun> list) {
		int resultCode = -1;
		JsonUtils jsonUtils = new JsonUtils();
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("Action", "userComment");
		maps.put("feed_id", channel.getFeed_id());
		maps.put("channel_id", channel.getChannel_id());
		// The comment text goes under content, with refer fixed at "0".
		maps.put("content", content);
		maps.put("refer", "0");
		String sign = jsonUtils.checkSign(mContext, maps, true);
		if (!"".equals(sign)) {
			maps.put("Sign", sign);
			String url = "http://api.feedservice.example/kapi/api/channel/?Action=userComment";
			HashMap<String, String> headers = new HashMap<String, String>();
			resultCode = mNetwork.requestURL(url, "POST", listener, headers, maps);
		}
		return resultCode;
	}

	public int setMySubscribe(EventListener listener, int flag) {
		int resultCode = -1;
		JsonUtils jsonUtils = new JsonUtils();
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("Action", "userChannel");
		maps.put("cmd", "batch_deal");
		StringBuffer idList=new StringBuffer();
		// Sends the id of every channel currently in CommondVar.user's list, joined with commas as
		// in setDelResource, so the local list must already hold the wanted subscriptions before
		// this call; an empty list sends an empty channel_id.
		for (int i = 0; i < CommondVar.user.getUserChannels().size(); i++) {
			idList.append(CommondVar.user.getUserChannels().get(i).getChannel_id()).append(",");
		}
		// 去掉末尾的逗号
		if (idList.length() > 0) {
			idList.deleteCharAt(idList.length()-1);
		}
		maps.put("channel_id", idList.toString());
		String sign = jsonUtils.checkSign(mContext, maps, true);
		if (!"".equals(sign)) {
			maps.put("Sign", sign);
			String url = "http://api.feedservice.example/kapi/api/user/?Action=userChannel";
			HashMap<String, String> headers = new HashMap<String, String>();
			resultCode = mNetwork.requestURL(url, "POST", listener, headers, maps);
		}
		return resultCode;
	}

	public int setAuthorOrResource(EventListener listener, Content_Channel content, int flag, int add) {
		int resultCode = -1;
		JsonUtils jsonUtils = new JsonUtils();
		HashMap<String, String> maps = new HashMap<String, String>();
		String url = "";
		// add 0 gives cmd add and 1 gives del; any other value leaves cmd out of the map.
		switch (add) {
		case 0:
			maps.put("cmd", "add");
			break;
		case 1:
			maps.put("cmd", "del");
			break;
		}
		// flag 0 targets the author by name on the userAuthor URL and flag 1 the source by
		// source_id on the userSource URL; any other flag leaves Action unset and url empty.
		switch (flag) {
		case 0:
			maps.put("Action", "userAuthor");
			maps.put("author", content.getAuthorName());
			url = "http://api.feedservice.example/kapi/api/user/?Action=userAuthor";
			break;
		case 1:
			maps.put("Action", "userSource");
			maps.put("source_id", content.getSource_id());
			url = "http://api.feedservice.example/kapi/api/user/?Action=userSource";
			break;
		}
		// Both kinds also carry the item's feed id as res_id and its channel id.
		maps.put("res_id", content.getFeed_id());
		maps.put("channel_id", content.getChannel_id());
		String sign = jsonUtils.checkSign(mContext, maps, true);
		if (!"".equals(sign)) {
			maps.put("Sign", sign);
			HashMap<String, String> headers = new HashMap<String, String>();
			resultCode = mNetwork.requestURL(url, "POST", listener, headers, maps);
		}
		return resultCode;
	}

	public int setAddOrDelTag(EventListener listener, String tag, Content_Channel content, int add) {
		int resultCode = -1;
		JsonUtils jsonUtils = new JsonUtils();
		HashMap<String, String> maps = new HashMap<String, String>();
		// Same add mapping as setAuthorOrResource: 0 is add, 1 is del, and other values send no
		// cmd.
		switch (add) {
		case 0:
			maps.put("cmd", "add");
			break;
		case 1:
			maps.put("cmd", "del");
			break;
		}
		maps.put("Action", "userTag");
		maps.put("tag", tag);
		maps.put("feed_id", content.getFeed_id());
		maps.put("channel_id", content.getChannel_id());
		String sign = jsonUtils.checkSign(mContext, maps, true);
		if (!"".equals(sign)) {
			maps.put("Sign", sign);
			String url = "http://api.feedservice.example/kapi/api/user/?Action=userTag";
			HashMap<String, String> headers = new HashMap<String, String>();
			resultCode = mNetwork.requestURL(url, "POST", listener, headers, maps);
		}
		return resultCode;
	}

	public int setLikeOr(Content_Channel content, int like, EventListener listener) {
		int resultCode = -1;
		JsonUtils jsonUtils = new JsonUtils();
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("Action", "userLike");
		// like is sent as its decimal string, so 1 becomes "1"; its range is not checked here.
		maps.put("liked", String.valueOf(like));
		maps.put("feed_id", content.getFeed_id());
		maps.put("refer", "0");
		maps.put("channel_id", content.getChannel_id());
		String sign = jsonUtils.checkSign(mContext, maps, true);
		if (!"".equals(sign)) {
			maps.put("Sign", sign);
			String url = "http://api.feedservice.example/kapi/api/user/?Action=userLike";
			HashMap<String, String> headers = new HashMap<String, String>();
			resultCode = mNetwork.requestURL(url, "POST", listener, headers, maps);
		}
		return resultCode;
	}

	public int setAddResource(Content_Channel content, EventListener listener) {
		int resultCode = -1;
		JsonUtils jsonUtils = new JsonUtils();
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("Action", "userFavorite");
		// Adds one item by res_id with type and group_id "0", the values setDelResource uses to
		// remove items; origin and length are sent as empty strings.
		maps.put("cmd", "add");
		maps.put("type", "0");
		maps.put("group_id", "0");
		maps.put("origin", "");
		maps.put("length", "");
		maps.put("channel_id", content.getChannel_id());
		maps.put("res_id", content.getFeed_id());
		maps.put("refer", "0");
		String sign = jsonUtils.checkSign(mContext, maps, true);
		if (!"".equals(sign)) {
			maps.put("Sign", sign);
			String url = "http://api.feedservice.example/kapi/api/user/?Action=userFavorite";
			HashMap<String, String> headers = new HashMap<String, String>();
			resultCode = mNetwork.requestURL(url, "POST", listener, headers, maps);
		}
		return resultCode;
	}

	public int setUserAdvice(EventListener listener, String content) {
		int resultCode = -1;
		JsonUtils jsonUtils = new JsonUtils();
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("Action", "userAdvice");
		// Sends the text alone; no user id is put here.
		maps.put("content", content);
		String sign = jsonUtils.checkSign(mContext, maps, true);
		if (!"".equals(sign)) {
			maps.put("Sign", sign);
			String url = "http://api.feedservice.example/kapi/api/user/?Action=userAdvice";
			HashMap<String, String> headers = new HashMap<String, String>();
			resultCode = mNetwork.requestURL(url, "POST", listener, headers, maps);
		}
		return resultCode;
	}

	public int setFollowRalrebex(EventListener listener, int weibo_code) {
		int resultCode = -1;
		JsonUtils jsonUtils = new JsonUtils();
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("Action", "userWeibo");
		maps.put("cmd", "following");
		maps.put("weibo_type", String.valueOf(weibo_code));
		// The stored token pair is chosen by weibo_code: INTENT_WEIBO_SINA reads getWeibokey and
		// getWeiboSecret, INTENT_WEIBO_TENCEN reads getWeiboQQkey and getWeiboQQSecret, and any
		// other code sends only weibo_type without a token.
		switch (weibo_code) {
		case RalrebexWeiboActivity.INTENT_WEIBO_SINA:
			maps.put("weibo_token", CommondVar.user.getWeibokey());
			maps.put("weibo_tokenSecret", CommondVar.user.getWeiboSecret());
			break;
		case RalrebexWeiboActivity.INTENT_WEIBO_TENCEN:
			maps.put("weibo_token", CommondVar.user.getWeiboQQkey());
			maps.put("weibo_tokenSecret", CommondVar.user.getWeiboQQSecret());
			break;
		}
		String sign = jsonUtils.checkSign(mContext, maps, true);
		if (!"".equals(sign)) {
			maps.put("Sign", sign);
			String url = "https://api.feedservice.example/kapi/api/user/?Action=userWeibo";
			HashMap<String, String> headers = new HashMap<String, String>();
			resultCode = mNetwork.requestURL(url, "POST", listener, headers, maps);
		}
		return resultCode;
	}

	public int getUserSetting(EventListener listener) {
		int resultCode = -1;
		JsonUtils jsonUtils = new JsonUtils();
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("Action", "userSetting");
		// Reads the settings with cmd get; setUserSetting below writes them with cmd update on the
		// same URL.
		maps.put("cmd", "get");
		String sign = jsonUtils.checkSign(mContext, maps, true);
		if (!"".equals(sign)) {
			maps.put("Sign", sign);
			String url = "http://api.feedservice.example/kapi/api/user/?Action=userSetting";
			HashMap<String, String> headers = new HashMap<String, String>();
			resultCode = mNetwork.requestURL(url, "POST", listener, headers, maps);
		}
		return resultCode;
	}

	/**
	 * Static and fire-and-forget: the request runs on its own thread, and the local copy in Store
	 * changes only after the server answers result code "0".
	 */
	public static void setUserSetting(final Activity activity, final String settingCode, final int value) {
		// settingCode and value are joined with an underscore, so code "font" with value 2 gives
		// "font_2".
		final String setting = settingCode + "_" + value;
		Thread thread = new Thread() {
			public void run() {
				try {
					JsonUtils jsonUtils = new JsonUtils();
					HashMap<String, String> maps = new HashMap<String, String>();
					maps.put("Action", "userSetting");
					maps.put("cmd", "update");
					maps.put("setting", setting);
					String sign = jsonUtils.checkSign(activity, maps, true);
					if (!"".equals(sign)) {
						maps.put("Sign", sign);
						String url = "http://api.feedservice.example/kapi/api/user/?Action=userSetting";
						// initial gets the URL and the signed map, and getResultCode is read right
						// after it on this worker thread, which is why the block runs off the
						// caller's thread.
						jsonUtils.initial(url, maps);
						String reCode = jsonUtils.getResultCode();
						// Any other code, or any exception caught below, leaves the stored setting
						// as it was and gives the caller no signal.
						if ("0".equals(reCode)) {
							Store.setUserSetting(activity, settingCode, value);
						}
					}
				} catch (Exception e) {
				}
			}
		};
		thread.start();
	}

	public int getClientVersion(EventListener listener) {
		int resultCode = -1;
		JsonUtils jsonUtils = new JsonUtils();
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("Action", "clientVerify");
		String sign = jsonUtils.checkSign(mContext, maps, true);
		if (!"".equals(sign)) {
			maps.put("Sign", sign);
			String url = "http://api.feedservice.example/kapi/api/channel/?Action=clientVerify";
			// Action is removed only after signing, so the signature covers it while it travels
			// only in the URL query string.
			maps.remove("Action");
			HashMap<String, String> headers = new HashMap<String, String>();
			resultCode = mNetwork.requestURL(url, "POST", listener, headers, maps);
		}
		return resultCode;
	}

	/*
	 * 获取系统频道列表
	 */
	public int getSystemChannels(EventListener listener) {
		int resultCode = -1;
		JsonUtils jsonUtils = new JsonUtils();
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("Action", "syschannel");
		// cmd is put as an empty string rather than left out, so the key is part of the signed
		// map.
		maps.put("cmd", "");
		String sign = jsonUtils.checkSign(mContext, maps, true);
		if (!"".equals(sign)) {
			maps.put("Sign", sign);
			String url = "http://api.feedservice.example/kapi/api/user/?Action=syschannel";
			HashMap<String, String> headers = new HashMap<String, String>();
			resultCode = mNetwork.requestURL(url, "POST", listener, headers, maps);
		}
		return resultCode;
	}

	/**
	 * Runs on a new thread; on any code other than "0", or on an exception, nothing is stored and
	 * no message reaches the handler.
	 */
	public static void getUserChannels(final Activity activity, final Handler handler, final String userId) {
		Thread thread = new Thread() {
			public void run() {
				try {
					JsonUtils jsonUtils = new JsonUtils();
					HashMap<String, String> mapValue = new HashMap<String, String>();
					mapValue.put("Action", "channel");
					mapValue.put("user_id", userId);
					String sign = jsonUtils.checkSign(activity, mapValue, true);
					if (!"".equals(sign)) {
						mapValue.put("Sign", sign);
						String url = "http://api.feedservice.example/kapi/api/channel/?Action=channel";
						jsonUtils.initial(url, mapValue);
						String reCode = jsonUtils.getResultCode();
						if ("0".equals(reCode)) {
							// The list is replaced and the user saved through DbTools before
							// RESULT_OK_CHANNELS is sent, so the handler's receiver can read the
							// stored channels.
							CommondVar.user.setUserChannels(jsonUtils.getChannels());
							DbTools.createOrUpdateUser(activity, CommondVar.user);
							handler.sendEmptyMessage(Ordinary.RESULT_OK_CHANNELS);
						}
					}
				} catch (Exception e) {
				}
			}
		};
		thread.start();
	}

	public int getClassifyChannels(EventListener listener) {
		// The fetch runs on a background thread and the method returns -1 at once; the outcome is
		// readable only later through Store, as the time under SYSCHANNELCLASS_TIME and the list
		// in SYSCHANNELCLASS_FILENAME.
		Thread thread = new Thread() {
			public void run() {
				try {
					JsonUtils jsonUtils = new JsonUtils();
					HashMap<String, String> maps = new HashMap<String, String>();
					maps.put("Action", "syschannel");
					maps.put("cmd", "classify");
					String sign = jsonUtils.checkSign(mContext, maps, true);
					if (!"".equals(sign)) {
						maps.put("Sign", sign);
						String url = "http://api.feedservice.example/kapi/api/channel/?Action=syschannel";
						jsonUtils.initial(url, maps);
						String reCode = jsonUtils.getResultCode();
						if ("0".equals(reCode)) {
							// Wall-clock milliseconds, written as a decimal string and only when
							// the server answered "0".
							long time = System.currentTimeMillis();
							Store.setPreference(mContext, Store.SYSCHANNELCLASS_TIME, String.valueOf(time));
							ArrayList<HashMap<String, Object>> list = jsonUtils.getClassifyChannels();
							Store.writeToFile(mContext, Store.SYSCHANNELCLASS_FILENAME, list);
						}
					}
				} catch (Exception e) {
				}
			}
		};
		thread.start();
		return -1;
	}

	public int getChannelSearchHint(EventListener listener) {
		int resultCode = -1;
		JsonUtils jsonUtils = new JsonUtils();
		HashMap<String, String> maps = new HashMap<String, String>();
		// Sends Action clientVerify like getClientVersion, but keeps Action in the body and posts
		// to the user path instead of the channel path.
		maps.put("Action", "clientVerify");
		String sign = jsonUtils.checkSign(mContext, maps, true);
		if (!"".equals(sign)) {
			maps.put("Sign", sign);
			String url = "http://api.feedservice.example/kapi/api/user/?Action=clientVerify";
			HashMap<String, String> headers = new HashMap<String, String>();
			resultCode = mNetwork.requestURL(url, "POST", listener, headers, maps);
		}
		return resultCode;
	}

	public int getSearchChannels(EventListener listener, String keyword, int page) {
		int resultCode = -1;
		JsonUtils jsonUtils = new JsonUtils();
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("Action", "seachChannel");
		maps.put("cmd", "search");
		maps.put("keyword", keyword);
		// page is sent exactly as given, without the +1 that the list loaders below apply.
		maps.put("page", String.valueOf(page));
		String sign = jsonUtils.checkSign(mContext, maps, true);
		if (!"".equals(sign)) {
			maps.put("Sign", sign);
			String url = "http://api.feedservice.example/kapi/api/user/?Action=seachChannel";
			HashMap<String, String> headers = new HashMap<String, String>();
			resultCode = mNetwork.requestURL(url, "POST", listener, headers, maps);
		}
		return resultCode;
	}

	public static void getUserTag(final Activity activity) {
		Thread thread = new Thread() {
			public void run() {
				try {
					JsonUtils jsonUtils = new JsonUtils();
					HashMap<String, String> maps = new HashMap<String, String>();
					maps.put("Action", "userChannelSync");
					maps.put("cmd", "");
					String sign = jsonUtils.checkSign(activity, maps, true);
					if (!"".equals(sign)) {
						maps.put("Sign", sign);
						String url = "http://api.feedservice.example/kapi/api/user/?Action=userChannelSync";
						jsonUtils.initial(url, maps);
						String reCode = jsonUtils.getResultCode();
						if ("0".equals(reCode)) {
							// On "0", setUserSub applies the reply for this activity and the
							// current time is recorded under USER_IS_TAG; failures and exceptions
							// leave both untouched.
							jsonUtils.setUserSub(activity);
							long time = System.currentTimeMillis();
							Store.setPreference(activity, Store.USER_IS_TAG, String.valueOf(time));
						}
					}
				} catch (Exception e) {
				}
			}
		};
		thread.start();
	}

	public int getChannelContent(EventListener listener, int loadType, String channelId, int page, String lastTime) {
		int resultCode = -1;
		JsonUtils jsonUtils = new JsonUtils();
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("Action", "resourcelist");
		maps.put("channel_id", channelId);
		// loadType 2 asks for the next page: with page 3 it sends page "4" plus last_time; any
		// other loadType restarts at page "1" and sends no last_time.
		if (2 == loadType) {
			maps.put("last_time", lastTime);
			maps.put("page", String.valueOf(page + 1));
		} else {
			maps.put("page", String.valueOf(1));
		}
		String sign = jsonUtils.checkSign(mContext, maps, true);
		if (!"".equals(sign)) {
			maps.put("Sign", sign);
			String url = "http://api.feedservice.example/kapi/api/channel/?Action=resourcelist";
			HashMap<String, String> headers = new HashMap<String, String>();
			resultCode = mNetwork.requestURL(url, "POST", listener, headers, maps);
		}
		return resultCode;
	}

	public int getTopContent(Activity context, EventListener listener, int loadType, int page, String lastTime) {
		int resultCode = -1;
		JsonUtils jsonUtils = new JsonUtils();
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("Action", "topstory");
		// loadType 0 or 1 sends page "1"; 2 sends page+1 with last_time as in getChannelContent;
		// any other loadType sends neither key.
		if (loadType == 0 || loadType == 1) {
			maps.put("page", String.valueOf(1));
		} else if (2 == loadType) {
			maps.put("page", String.valueOf(page + 1));
			maps.put("last_time", lastTime);
		}
		String sign = jsonUtils.checkSign(mContext, maps, true);
		if (!"".equals(sign)) {
			maps.put("Sign", sign);
			String url = "http://api.feedservice.example/kapi/api/channel/?Action=topstory";
			HashMap<String, String> headers = new HashMap<String, String>();
			resultCode = mNetwork.requestURL(url, "POST", listener, headers, maps);
		}
		return resultCode;
	}

	public int getCollByUserId(EventListener listener, String feedId) {
		// Logs the requested id through Console before the request is built.
		Console.e("more_id", "" + feedId);
		int resultCode = -1;
		JsonUtils jsonUtils = new JsonUtils();
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("Action", "userFavorite");
		maps.put("cmd", "get");
		maps.put("type", "0");
		maps.put("group_id", "0");
		// The id goes under res_id with type and group_id "0", matching the favorites calls in
		// setAddResource and setDelResource.
		maps.put("res_id", feedId);
		String sign = jsonUtils.checkSign(mContext, maps, true);
		if (!"".equals(sign)) {
			maps.put("Sign", sign);
			String url = "http://api.feedservice.example/kapi/api/user/?Action=userFavorite";
			HashMap<String, String> headers = new HashMap<String, String>();
			resultCode = mNetwork.requestURL(url, "POST", listener, headers, maps);
		}
		return resultCode;
	}

	// 推荐应用
	public int getOfferApps(EventListener listener) {
		int resultCode = -1;
		JsonUtils jsonUtils = new JsonUtils();
		HashMap<String, String> maps = new HashMap<String, String>();
		// Only Action is signed and sent.
		maps.put("Action", "partnerApp");
		String sign = jsonUtils.checkSign(mContext, maps, true);
		if (!"".equals(sign)) {
			maps.put("Sign", sign);
			String url = "http://api.feedservice.example/kapi/api/channel/?Action=partnerApp";
			HashMap<String, String> headers = new HashMap<String, String>();
			resultCode = mNetwork.requestURL(url, "POST", listener, headers, maps);
		}
		return resultCode;
	}
	
	/**
	 * Posts the caller's map unchanged to the resourcelist URL; no Sign is computed or added here,
	 * so the map must already hold every field the request needs.
	 */
	public int requestChannel(EventListener listener,HashMap<String, String> map){
	     String url = "http://api.feedservice.example/kapi/api/channel/?Action=resourcelist";
	     HashMap<String, String> headers = new HashMap<String, String>();
		 return mNetwork.requestURL(url, "POST", listener, headers,map);
	}
	

	/**
	 * Passes the id straight to Network.cancel, the same Network instance whose requestURL results
	 * the methods above return.
	 */
	public void cancelRequest(int id) {
		mNetwork.cancel(id);
	}

}
