/*
 * Holds one user's profile, contact and login fields, four third-party binding flags with their
 * key and secret strings, and a list of Channel objects, and converts all of it to and from one
 * database row. user2ContentValues writes every field under an upper-case column name and flattens
 * the channel list into a JSON array string. cursor2User reads the same columns back from the
 * first row of a Cursor and parses that string into Channels again. The two static methods share
 * column names only as literal strings, so a column renamed or added in one must be changed in the
 * other as well.
 */
package com.ralrebex.object;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User implements Serializable {
	private static final long serialVersionUID = 1L;
	private String user_id;// 用户ID
	private String email;// 邮箱
	private String phone;// 号码
	private String verify_code;// 验证码
	private String name;// 用户昵称
	private String account;// 用户帐号
	private String city;// 城市
	private String gexing;// 个性签名
	private String sex;// 性别
	private String birth;// 生日
	private String company;// 公司名称
	private String address;// 地址
	private String school;// 毕业学校
	private String auto;// 是否自动登录
	private String password;// 密码
	private String head_image;// 头像URL
	private String weibokey;// 新浪微博Key
	private String weiboSecret;// 新浪微博Secret
	private String weiboQQkey;// 腾讯微博Key
	private String weiboQQSecret;// 腾讯微博Secret
	private String qqZoneKey;// QQ空间登陆key
	private String qqZoneSecret;// QQ空间登陆secret
	private String xiaoneiKey;// 校内Key
	/**
	 * The four binding flags default to 0 and are stored as integers; nothing in this class reads
	 * a meaning into them beyond copying them to and from the row.
	 */
	private int isBindeQQ = 0;// 是否绑定腾讯微博
	private int isBindQQZONE = 0;// 是否绑定QQ空间
	private int isBindWEIBO = 0;// 是否绑定新浪微博
	private int isBindXIAONEI = 0;// 是否绑定校内网
	/**
	 * Stays null until setUserChannels is called or cursor2User finds a non-empty USER_CHANNEL
	 * column, so callers of getUserChannels must handle null.
	 */
	private ArrayList<Channel> userChannels = null;

	public String getQqZoneKey() {
		return qqZoneKey;
	}

	public void setQqZoneKey(String qqZoneKey) {
		this.qqZoneKey = qqZoneKey;
	}

	public String getQqZoneSecret() {
		return qqZoneSecret;
	}

	public void setQqZoneSecret(String qqZoneSecret) {
		this.qqZoneSecret = qqZoneSecret;
	}

	public int getIsBindQQZONE() {
		return isBindQQZONE;
	}

	public void setIsBindQQZONE(int isBindQQZONE) {
		this.isBindQQZONE = isBindQQZONE;
	}

	public String getXiaoneiKey() {
		return xiaoneiKey;
	}

	public void setXiaoneiKey(String xiaoneiKey) {
		this.xiaoneiKey = xiaoneiKey;
	}

	public int getIsBindXIAONEI() {
		return isBindXIAONEI;
	}

	public void setIsBindXIAONEI(int isBindXIAONEI) {
		this.isBindXIAONEI = isBindXIAONEI;
	}

	public int getIsBindWEIBO() {
		return isBindWEIBO;
	}

	public void setIsBindWEIBO(int isBindWEIBO) {
		this.isBindWEIBO = isBindWEIBO;
	}

	public int getIsBindeQQ() {
		return isBindeQQ;
	}

	public void setIsBindeQQ(int isBindeQQ) {
		this.isBindeQQ = isBindeQQ;
	}

	public ArrayList<Channel> getUserChannels() {
		return userChannels;
	}

	/**
	 * Stores the caller's list reference rather than a copy, so later changes to that list show
	 * through this User.
	 */
	public void setUserChannels(ArrayList<Channel> userChannels)
			throws IOException {
		this.userChannels = userChannels;
	}

	public String getWeiboQQkey() {
		return weiboQQkey;
	}

	public void setWeiboQQkey(String weiboQQkey) {
		this.weiboQQkey = weiboQQkey;
	}

	public String getWeiboQQSecret() {
		return weiboQQSecret;
	}

	public void setWeiboQQSecret(String weiboQQSecret) {
		this.weiboQQSecret = weiboQQSecret;
	}

	public String getHead_image() {
		return head_image;
	}

	public void setHead_image(String head_image) {
		this.head_image = head_image;
	}

	public String getWeibokey() {
		return weibokey;
	}

	public void setWeibokey(String weibokey) {
		this.weibokey = weibokey;
	}

	public String getWeiboSecret() {
		return weiboSecret;
	}

	public void setWeiboSecret(String weiboSecret) {
		this.weiboSecret = weiboSecret;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getGexing() {
		return gexing;
	}

	public void setGexing(String gexing) {
		this.gexing = gexing;
	}

	public String getAccount() {
		return account;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirth() {
		return birth;
	}

	public void setBirth(String birth) {
		this.birth = birth;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getAuto() {
		return auto;
	}

	public void setAuto(String auto) {
		this.auto = auto;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getVerify_code() {
		return verify_code;
	}

	public void setVerify_code(String verify_code) {
		this.verify_code = verify_code;
	}

	/**
	 * Turns a JSON array into Channels through Channel.json2Channel and drops any element for
	 * which that returns null. A null array gives an empty list, not null. Every element must be a
	 * JSON object, or getJSONObject throws JSONException and the whole conversion fails.
	 */
	private static ArrayList<Channel> jsonArray2ChannelList(JSONArray ja)
			throws JSONException {
		ArrayList<Channel> channels = new ArrayList<Channel>();
		if (ja != null) {
			int size = ja.length();
			for (int i = 0; i < size; i++) {
				JSONObject jo = ja.getJSONObject(i);
				Channel channel = Channel.json2Channel(jo);
				if (channel != null) {
					channels.add(channel);
				}
			}
		}
		return channels;
	}

	/**
	 * Reverses jsonArray2ChannelList, turning each Channel into one object from
	 * Channel.channel2Json in list order. A null or empty list yields an empty array, which
	 * serializes as "[]".
	 */
	private static JSONArray channelList2JsonArray(ArrayList<Channel> channels)
			throws JSONException {
		JSONArray ja = new JSONArray();
		if (channels != null && channels.size() != 0) {
			for (int i = 0; i < channels.size(); i++) {
				Channel channel = channels.get(i);
				JSONObject jo = Channel.channel2Json(channel);
				ja.put(jo);
			}
		}
		return ja;
	}

	/**
	 * Builds the row for one user, which must not be null. A null string field is put as a null
	 * value, so its column is written as SQL NULL.
	 */
	public static ContentValues user2ContentValues(User user)
			throws JSONException {
		ContentValues values = new ContentValues();

		values.put("USER_ID", user.getUser_id());
		values.put("NAME", user.getName());
		values.put("HEAD_IMG", user.getHead_image());
		values.put("SIGNATURE", user.getGexing());
		values.put("PHONE_NUM", user.getPhone());
		values.put("EMAIL", user.getEmail());
		values.put("SEX", user.getSex());
		values.put("BIRTHDAY", user.getBirth());
		values.put("COMPANY", user.getCompany());
		values.put("SCHOOL", user.getSchool());
		// Flags are not paired with columns by name: isBindWEIBO goes to ISBIND_WEIBO_SINA,
		// isBindeQQ to ISBIND_WEIBO_TENCENT and isBindQQZONE to ISBIND_ACCOUNT_QQ. cursor2User
		// uses the same pairing.
		values.put("ISBIND_WEIBO_SINA", user.getIsBindWEIBO());
		values.put("ISBIND_WEIBO_TENCENT", user.getIsBindeQQ());
		values.put("ISBIND_ACCOUNT_QQ", user.getIsBindQQZONE());
		values.put("ISBIND_ACCOUNT_XIAONEI", user.getIsBindXIAONEI());
		values.put("KEY_SINA", user.getWeibokey());
		values.put("SECRET_SINA", user.getWeiboSecret());
		values.put("KEY_TENCENT", user.getWeiboQQkey());
		values.put("SECRET_TENCENT", user.getWeiboQQSecret());
		values.put("KEY_QQ", user.getQqZoneKey());
		values.put("SECRET_QQ", user.getQqZoneSecret());
		values.put("KEY_XIAONEI", user.getXiaoneiKey());
		// Channels are kept in one text column. For example, a null list becomes "[]", and reading
		// that back in cursor2User gives an empty list rather than null, because "[]" has length
		// 2.
		JSONArray ja = channelList2JsonArray(user.getUserChannels());
		values.put("USER_CHANNEL", ja.toString());

		values.put("ACCOUNT", user.getAccount());
		values.put("ADDRESS", user.getAddress());
		values.put("AUTO", user.getAuto());
		values.put("CITY", user.getCity());
		values.put("PASSWORD", user.getPassword());
		values.put("VERIFY_CODE", user.getVerify_code());
		return values;
	}

	/**
	 * Reads only the first row and returns null when the cursor is null or has no rows. Every
	 * column read here must be in the cursor, because getColumnIndex gives -1 for a missing name
	 * and that index goes straight into getString or getInt. The cursor is left open.
	 */
	public static User cursor2User(Cursor cursor) throws JSONException,
			IOException {
		User user = null;
		if (cursor != null && cursor.getCount() > 0) {
			user = new User();
			// A new cursor sits before its first row, so without this move none of the reads below
			// would have a row to read.
			cursor.moveToFirst();
			int index;

			index = cursor.getColumnIndex("USER_ID");
			user.setUser_id(cursor.getString(index));

			index = cursor.getColumnIndex("NAME");
			user.setName(cursor.getString(index));

			index = cursor.getColumnIndex("HEAD_IMG");
			user.setHead_image(cursor.getString(index));

			index = cursor.getColumnIndex("SIGNATURE");
			user.setGexing(cursor.getString(index));

			index = cursor.getColumnIndex("PHONE_NUM");
			user.setPhone(cursor.getString(index));

			index = cursor.getColumnIndex("EMAIL");
			user.setEmail(cursor.getString(index));

			index = cursor.getColumnIndex("SEX");
			user.setSex(cursor.getString(index));

			index = cursor.getColumnIndex("BIRTHDAY");
			user.setBirth(cursor.getString(index));

			index = cursor.getColumnIndex("COMPANY");
			user.setCompany(cursor.getString(index));

			index = cursor.getColumnIndex("SCHOOL");
			user.setSchool(cursor.getString(index));

			index = cursor.getColumnIndex("ISBIND_WEIBO_SINA");
			user.setIsBindWEIBO(cursor.getInt(index));

			index = cursor.getColumnIndex("ISBIND_WEIBO_TENCENT");
			user.setIsBindeQQ(cursor.getInt(index));

			index = cursor.getColumnIndex("ISBIND_ACCOUNT_QQ");
			user.setIsBindQQZONE(cursor.getInt(index));

			index = cursor.getColumnIndex("ISBIND_ACCOUNT_XIAONEI");
			user.setIsBindXIAONEI(cursor.getInt(index));

			index = cursor.getColumnIndex("KEY_SINA");
			user.setWeibokey(cursor.getString(index));

			index = cursor.getColumnIndex("SECRET_SINA");
			user.setWeiboSecret(cursor.getString(index));

			index = cursor.getColumnIndex("KEY_TENCENT");
			user.setWeiboQQkey(cursor.getString(index));

			index = cursor.getColumnIndex("SECRET_TENCENT");
			user.setWeiboQQSecret(cursor.getString(index));

			index = cursor.getColumnIndex("KEY_QQ");
			user.setQqZoneKey(cursor.getString(index));

			index = cursor.getColumnIndex("SECRET_QQ");
			user.setQqZoneSecret(cursor.getString(index));

			index = cursor.getColumnIndex("KEY_XIAONEI");
			user.setXiaoneiKey(cursor.getString(index));

			index = cursor.getColumnIndex("ACCOUNT");
			user.setAccount(cursor.getString(index));

			index = cursor.getColumnIndex("ADDRESS");
			user.setAddress(cursor.getString(index));

			index = cursor.getColumnIndex("AUTO");
			user.setAuto(cursor.getString(index));

			index = cursor.getColumnIndex("CITY");
			user.setCity(cursor.getString(index));

			index = cursor.getColumnIndex("PASSWORD");
			user.setPassword(cursor.getString(index));

			index = cursor.getColumnIndex("VERIFY_CODE");
			user.setVerify_code(cursor.getString(index));

			// Channels are set only when the stored text is non-empty, so a null or empty column
			// leaves userChannels null. Malformed JSON throws JSONException out of this method.
			index = cursor.getColumnIndex("USER_CHANNEL");
			String jaString = cursor.getString(index);
			if (jaString != null && jaString.length() > 0) {
				JSONArray ja = new JSONArray(jaString);
				user.setUserChannels(jsonArray2ChannelList(ja));
			}
		}
		return user;
	}

}
