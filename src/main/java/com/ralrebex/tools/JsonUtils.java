/*
 * Sends POST requests to a server and turns the JSON replies into the app's model objects. A
 * request method saves the raw reply text in body. getResultCode or getResultCodeS then parses
 * body and puts its "Response" object in jsonObject. The get... readers take fields, lists and
 * nested objects from that jsonObject, and many also keep the array they walk in jsonArray.
 * checkSign adds shared client fields from CommondVar to a parameter map and signs it; it also
 * records the context that initial later passes to LogRecord. Each new request or parse overwrites
 * the state left by the last one.
 */
package com.ralrebex.tools;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import com.ralrebex.object.Channel;
import com.ralrebex.object.ClientVerify;
import com.ralrebex.object.Content_Channel;
import com.ralrebex.object.Images;
import com.ralrebex.object.OfferApp;
import com.ralrebex.object.Pinglun;
import com.ralrebex.object.TopStory;
import com.ralrebex.object.User;
import com.ralrebex.sql.DbTools;
import com.ralrebex.sql.RalrebexDBTable;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
	private static final String TAG = "JsonUtils";

	/**
	 * Raw reply text from the last successful request or upload, or the text given to the
	 * one-argument constructor; getResultCode parses it.
	 */
	private String body;

	/**
	 * The "Response" object set by getResultCode or getResultCodeS. Most readers dereference it
	 * with no null check, so they must be called after one of those parses.
	 */
	private JSONObject jsonObject;
	private JSONArray jsonArray;
	/**
	 * Set only by checkSign and checkSignBak. initial passes it to LogRecord, so sign the
	 * parameters before sending them.
	 */
	private Context mContext;

	/**
	 * One client shared by every request method; each call applies its timeouts again. clear sets
	 * it to null, so any request after clear throws NullPointerException.
	 */
	private DefaultHttpClient httpClient = new DefaultHttpClient();

	/**
	 * HTTP status of the last request; 0 until a request completes.
	 */
	private int statusCode = 0;

	private static final String KEY = "YOUR_SIGN_KEY";

	/**
	 * Filled by getChannel, which also returns it.
	 */
	private ArrayList<Content_Channel> listChannel;

	public JsonUtils() {
	}

	/**
	 * Lets a caller parse text it already has: pass it here, then call getResultCode before any
	 * reader.
	 */
	public JsonUtils(String body) {
		this.body = body;
	}

	/**
	 * Drops the client and all parsed state, so after this the instance can neither send requests
	 * nor read results.
	 */
	public void clear() {
		httpClient = null;
		jsonObject = null;
		jsonArray = null;
		body = null;
		listChannel = null;
	}

	/**
	 * Sends a POST with no body. It returns true only on HTTP 200, after storing the reply in
	 * body. For any other status the entity is drained and false is returned; 408 is raised as
	 * SocketTimeoutException so callers can treat it like a network timeout. Connection errors
	 * from execute propagate as IOException.
	 */
	public boolean requestChannel(String url) throws IOException {
		boolean flag = false;
		HttpPost request = new HttpPost(url);
		HttpParams httpParameters = new BasicHttpParams();
		// Connection timeout is 20 s and read timeout is 25 s; setParams replaces the shared
		// client's parameters, so these also hold for later calls.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
		HttpConnectionParams.setSoTimeout(httpParameters, 25000);
		httpClient.setParams(httpParameters);
		HttpResponse response = httpClient.execute(request);
		statusCode = response.getStatusLine().getStatusCode();
		if (statusCode == HttpURLConnection.HTTP_OK) {
			body = EntityUtils.toString(response.getEntity());
			flag = true;
		} else {
			// Reading the rest of the entity releases the connection held by the shared client, so
			// it can be reused by the next request.
			EntityUtils.consume(response.getEntity());
			if (statusCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
				throw new SocketTimeoutException();
			}
		}
		return flag;
	}

	/**
	 * Same bare POST as requestChannel, but it returns the reply text on 200 and null for any
	 * other status.
	 */
	public String initial(String url) throws ClientProtocolException, IOException {
		String json = null;
		HttpPost request = new HttpPost(url);
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
		HttpConnectionParams.setSoTimeout(httpParameters, 25000);
		httpClient.setParams(httpParameters);
		HttpResponse response = httpClient.execute(request);
		statusCode = response.getStatusLine().getStatusCode();
		if (statusCode == HttpURLConnection.HTTP_OK) {
			body = EntityUtils.toString(response.getEntity());
			// The log is cleared only after a 200. After a failed request, getLogString keeps its
			// value, and a later checkSign can send it as signflag.
			LogRecord.getInstance(mContext).clearLog(mContext);
			if (body != null) {
				json = body;
			}
		} else {
			EntityUtils.consume(response.getEntity());
			if (statusCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
				throw new SocketTimeoutException();
			}
		}

		return json;
	}

	/**
	 * Sends the given pairs as a UTF-8 form body and returns the reply text on 200, or null
	 * otherwise. Unlike the one-argument overload, it leaves the log alone.
	 */
	public String initial(String url, List<? extends NameValuePair> nameValuePairs) throws ClientProtocolException, IOException {
		String json = null;
		HttpPost request = new HttpPost(url);
		request.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
		HttpConnectionParams.setSoTimeout(httpParameters, 25000);
		httpClient.setParams(httpParameters);
		HttpResponse response = httpClient.execute(request);
		statusCode = response.getStatusLine().getStatusCode();
		if (statusCode == HttpURLConnection.HTTP_OK) {
			body = EntityUtils.toString(response.getEntity());
			if (body != null) {
				json = body;
			}
		} else {
			EntityUtils.consume(response.getEntity());
			if (statusCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
				throw new SocketTimeoutException();
			}
		}

		return json;
	}

	/**
	 * Turns each map entry into a form pair, in the map's iteration order, and posts them as
	 * UTF-8. It returns true on 200 and leaves the reply in body for getResultCode; other statuses
	 * return false, and 408 throws.
	 */
	public boolean initial(String url, Map<String, String> keyvalue) throws ClientProtocolException, IOException {
		boolean flag = false;
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		for (Iterator<Entry<String, String>> entrys = keyvalue.entrySet().iterator(); entrys.hasNext();) {
			Map.Entry<String, String> entry = entrys.next();
			nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		HttpPost request = new HttpPost(url);
		request.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
		HttpConnectionParams.setSoTimeout(httpParameters, 25000);
		httpClient.setParams(httpParameters);
		HttpResponse response = httpClient.execute(request);
		statusCode = response.getStatusLine().getStatusCode();
		if (statusCode == HttpURLConnection.HTTP_OK) {
			body = EntityUtils.toString(response.getEntity());
			// The log is cleared only when the map carried "signflag", meaning checkSign included
			// the pending log in this request. For example, a signed map with a non-empty log gets
			// cleared after a 200; a map without signflag leaves the log untouched.
			if (keyvalue.containsKey("signflag")) {
				LogRecord.getInstance(mContext).clearLog(mContext);
			}
			if (body != null) {
				flag = true;
			}
		} else {
			EntityUtils.consume(response.getEntity());
			if (statusCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
				throw new SocketTimeoutException();
			}
		}
		return flag;
	}

	/**
	 * Writes a multipart/form-data body by hand over HttpURLConnection: one part per params entry,
	 * then a file part named "image" with filename image.jpg and the given mimeType, then the
	 * closing delimiter. It returns the trimmed reply, which is also stored in body. The current
	 * user's id from CommondVar.user goes in a "user_id" request header.
	 */
	public String uploadFile(String actionUrl, Map<String, String> params, String uploadFile, String mimeType) {
		String result = null;
		String LINEND = "\r\n";
		String MULTIPART_FROM_DATA = "multipart/form-data";
		String PREFIX = "--";
		try {
			// Fixed boundary literal. Each part starts with "--" plus the boundary on its own
			// line, and the body ends with "--" plus the boundary plus "--".
			String boundary = "we78FEK87fIUkjdf"; // 数据分隔线
			URL url;

			url = new URL(actionUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("user_id", CommondVar.user.getUser_id());
			conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA + ";boundary=" + boundary);
			StringBuilder sb = new StringBuilder();
			// 上传的表单参数部分
			sb.append(PREFIX);
			sb.append(boundary);
			sb.append(LINEND);
			// Every field part is its Content-Disposition header, a blank line, the value, and the
			// delimiter line that follows it.
			for (Map.Entry<String, String> entry : params.entrySet()) {
				sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINEND + LINEND);
				sb.append(entry.getValue() + LINEND);
				sb.append(PREFIX);
				sb.append(boundary);
				sb.append(LINEND);
			}
			// Opening the output stream commits the request headers, so all setRequestProperty
			// calls must come before this.
			DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
			outStream.write(sb.toString().getBytes());
			FileInputStream fStream = new FileInputStream(uploadFile);
			// 文件部分的分隔线与头信息
			StringBuilder split = new StringBuilder();
			split.append(PREFIX);
			split.append(boundary);
			split.append("\r\n");
			split.append("Content-Disposition: form-data;name=\"image\";filename=\"image.jpg\"\r\n");
			split.append("Content-Type: " + mimeType + "\r\n\r\n");
			outStream.write(split.toString().getBytes());

			// Copies the file in 1 KB chunks and writes only the len bytes each read returned. A
			// 2500-byte file goes out as 1024, 1024 and 452 bytes.
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = fStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
			// The CRLF ends the file data, and the delimiter with a trailing "--" marks the end of
			// the multipart body.
			outStream.writeBytes(LINEND);
			outStream.writeBytes(PREFIX + boundary + PREFIX + LINEND);

			fStream.close();
			outStream.flush();

			// getInputStream sends the request and waits for the reply; each byte read is appended
			// as one char.
			InputStream in = conn.getInputStream();
			StringBuffer b = new StringBuffer();
			int ch;
			while ((ch = in.read()) != -1) {
				b.append((char) ch);
			}
			outStream.close();

			body = b.toString().trim();
			result = body;
		} catch (Exception e) {
			result = null;
		}
		return result;
	}

	/****************************** 以下是各种类型JSON解析 ****************************/
	// 得到用户ID
	public String getUserId() {
		// Returns "" when "user_id" is absent.
		String userid = "";
		try {
			if (jsonObject.has("user_id")) {
				userid = jsonObject.getString("user_id");
			}
		} catch (JSONException e) {
		}
		return userid;
	}

	/*
	 * 得到关注数量
	 */
	public String getCount() {
		// getString throws JSONException when "count" is missing; that is caught and gives null.
		try {
			if (jsonObject.getString("count") != null) {
				return jsonObject.getString("count");
			} else {
				return null;
			}
		} catch (JSONException e) {

		}
		return null;
	}

	/**
	 * 获取手机验证码。
	 * 
	 * @return 验证码
	 */
	public String getPhoneCode() {

		// A missing "verify_code" makes getString throw; the catch turns that into null.
		try {
			if (jsonObject.getString("verify_code") != null) {
				return jsonObject.getString("verify_code");
			} else {
				return null;
			}
		} catch (JSONException e) {

		}
		return null;
	}

	/**
	 * Sorts feed_list into four lists. Nested arrays are image groups: the first non-empty one
	 * becomes top_image_list and later ones are appended to image_list2. Plain objects go to
	 * feed_list until image_list2 holds anything, then to text_list2. For example,
	 * [[A,B],C,[D],E,F] gives top=[A,B], feed=[C], image2=[D], text2=[E,F]. Any exception, such as
	 * a missing key in one item, makes the whole result null.
	 */
	@SuppressWarnings("unchecked")
	// 热点新闻
	public TopStory getTopStory(Activity activity, int feedType) {
		try {
			ArrayList<Content_Channel> topImageList = new ArrayList<Content_Channel>();
			ArrayList<Content_Channel> textList = new ArrayList<Content_Channel>();
			ArrayList<Content_Channel> imageList2 = new ArrayList<Content_Channel>();
			ArrayList<Content_Channel> textList2 = new ArrayList<Content_Channel>();
			// Feed ids already taken, across both kinds of element, so only the first item with a
			// given feed_id is kept.
			ArrayList<String> feedList = new ArrayList<String>();
			jsonArray = jsonObject.getJSONArray("feed_list");
			if (jsonArray != null) {

				TopStory topStory = new TopStory();
				for (int i = 0; i < jsonArray.length(); i++) {
					if (JSONArray.class.isInstance(jsonArray.opt(i))) {

						JSONArray arr = (JSONArray) jsonArray.opt(i);
						ArrayList<Content_Channel> topsList = new ArrayList<Content_Channel>();
						for (int j = 0; j < arr.length(); j++) {

							// Inner elements are cast to JSONObject. A non-object raises
							// ClassCastException, which the outer catch turns into a null result.
							JSONObject obj = (JSONObject) arr.opt(j);// 内层数组中的条目

							if (Tools.notDisplayChannel(obj.getString("feed_type"))) {
								Console.e(TAG, "discard video content!!");
								continue;
							}
							Content_Channel content_Channel = getContentChannel(obj);
							if(feedList.contains(content_Channel.getFeed_id())){
								continue;
							}else{
								feedList.add(content_Channel.getFeed_id());
							}
							topsList.add(content_Channel);
						}

						// An image group left empty after filtering and de-duplication is dropped,
						// so it cannot become the top group.
						if (topsList.size() != 0) {
							if (topImageList.size() != 0) {
								imageList2.addAll(topsList);
							} else {
								topImageList.addAll(topsList);
							}

						}

					} else if (JSONObject.class.isInstance(jsonArray.opt(i))) {
						// This local shadows the jsonObject field, so the field still holds the
						// Response object.
						JSONObject jsonObject = JSONObject.class.cast(jsonArray.opt(i));
						
						//过滤视频信息
						if(Tools.notDisplayChannel(jsonObject.getString("feed_type"))){
							Console.e(TAG, "discard video content!!");
							continue;
						}
						Content_Channel content_Channel = getContentChannel(jsonObject);
						if(feedList.contains(content_Channel.getFeed_id())){
							continue;
						}else{
							feedList.add(content_Channel.getFeed_id());
						}
						// The switch point: once any second image group has been seen, every later
						// plain item goes to text_list2.
						if (imageList2.size() != 0) {
							textList2.add(content_Channel);
						} else {
							textList.add(content_Channel);
						}

					}

				}
				// Only non-empty lists are set, so empty categories keep whatever TopStory starts
				// with.
				if (topImageList.size() != 0) {
					topStory.setTop_image_list(topImageList);
				}
				if (imageList2.size() != 0) {
					topStory.setImage_list2(imageList2);
				}
				if (textList.size() != 0) {
					topStory.setFeed_list(textList);
				}
				if (textList2.size() != 0) {
					topStory.setText_list2(textList2);
				}
				return topStory;
			} else {
				return null;
			}

		} catch (Exception e) {

		}

		return null;

	}

	/**
	 * Parses every feed_list item as-is, with no type filter and no feed_id de-duplication; image
	 * widths come from each image's "length" key. Every key read here, including "tags" and
	 * "feed_images", must be present, or the whole call returns null.
	 */
	public ArrayList<Content_Channel> getContentChannel(Context context) {

		try {
			ArrayList<Content_Channel> list = new ArrayList<Content_Channel>();
			jsonArray = jsonObject.getJSONArray("feed_list");
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject item = (JSONObject) jsonArray.opt(i);
					Content_Channel cc = new Content_Channel();
					cc.setFeed_id(item.getString("feed_id"));

					cc.setFeed_type(item.getString("feed_type"));

					cc.setTitle(item.getString("title"));
					cc.setTime(item.getString("time"));
					cc.setSource_image_id(item.getString("source_image_id"));
					cc.setSource_name(item.getString("source_name"));
					cc.setLike_number(item.getString("like_number"));

					cc.setCover(item.getString("cover"));
					cc.setSource_id(item.getString("source_id"));
					cc.setChannel_id(item.getString("channel_id"));
					cc.setComment_number(item.getString("comment_number"));
					cc.setContent(item.getString("content"));
					cc.setSource_url(item.getString("source_url"));
					cc.setAuthorName(item.getString("author_name"));
					JSONArray images = item.getJSONArray("feed_images");
					List<Images> iList = new ArrayList<Images>();
					if (images != null) {
						for (int j = 0; j < images.length(); j++) {
							JSONObject imageItem = (JSONObject) images.opt(j);
							Images image = new Images();
							image.setImage_id(imageItem.getString("image_id"));
							image.setImage_width(imageItem.getString("length"));
							iList.add(image);
						}
					}
					cc.setFeed_images(iList);

					JSONArray tagArray = item.getJSONArray("tags");
					List<String> tagList = new ArrayList<String>();
					if (tagArray != null) {
						for (int ai = 0; ai < tagArray.length(); ai++) {
							tagList.add(tagArray.getString(ai));
						}
					}
					cc.setListTag(tagList);
					list.add(cc);
				}
			}
			return list;
		} catch (Exception e) {
			return null;
		}
	}

	/***
	 * 得到所有分类标签
	 */
	public List<Channel> getAllChannel() {
		try {
			List<Channel> channelList = new ArrayList<Channel>();
			jsonArray = jsonObject.getJSONArray("channel_list");
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject item = (JSONObject) jsonArray.opt(i);
					Channel mChannel = new Channel();
					String channel_id = item.getString("channel_id");
					if ("SS28".equals(channel_id) || "SS29".equals(channel_id)) {
						Console.e(TAG, "discard some channel!!");
						continue;
					}
					mChannel.setChannel_id(channel_id);
					mChannel.setChannel_imageId(item.getString("channel_imageId"));
					mChannel.setChannel_source(item.getString("channel_source"));
					mChannel.setChannel_title(item.getString("channel_title"));
					mChannel.setChannel_type(item.getString("channel_type"));
					channelList.add(mChannel);
				}
				return channelList;
			} else {
				return null;
			}
		} catch (JSONException e) {

		}
		return null;
	}

	/**
	 * 获取用户信息并写入数据库
	 * 
	 * @throws Exception
	 */
	public void getUserById(Context context) throws Exception {
		JSONObject object = jsonObject.getJSONObject("info");
		if (object != null) {
			User user = CommondVar.user;
			user.setUser_id(object.getString("target_user_id"));
			user.setName(object.getString("nick_name"));
			user.setAuto(object.getString("autograph"));
			user.setAddress(object.getString("province"));
			user.setEmail(object.getString("email"));
			user.setPhone(object.getString("mobile"));
			user.setCompany(object.getString("company"));
			user.setSchool(object.getString("school"));
			user.setSex(object.getString("sex"));
			user.setBirth(object.getString("birthday"));
			user.setCity(object.getString("city"));
			user.setHead_image(object.getString("avatar"));

			DbTools.createOrUpdateUser(context, user);
		}
	}

	/*
	 * 得到列表中的内容
	 */

	public ArrayList<Content_Channel> getChannel() {
		try {

			String channel_id = jsonObject.getString("channel_id");
			jsonArray = jsonObject.getJSONArray("feed_list");
			listChannel = new ArrayList<Content_Channel>();
			if (jsonArray != null) {
				Console.e(TAG, "jsonArray.length()=" + jsonArray.length());
				ArrayList<String> feedList = new ArrayList<String>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject item = (JSONObject) jsonArray.opt(i);
					if (Tools.notDisplayChannel(item.getString("feed_type"))) {
						Console.e(TAG, "discard video content!!");
						continue;
					}
					
					// The feed_id is recorded only after its item is fully built, so the first
					// complete item with a given id wins.
					if(feedList.contains(item.getString("feed_id"))){
						Console.e(TAG, "already contain this feed_id");
						continue;
					}
					Content_Channel cc = new Content_Channel();
					cc.setFeed_id(item.getString("feed_id"));// 得到feed_id

					cc.setFeed_type(item.getString("feed_type"));
					cc.setTitle(item.getString("title"));
					cc.setTime(item.getString("time"));// 得到时间戳
					cc.setSource_image_id(item.getString("source_image_id"));// 得到来源图片ID
					cc.setSource_id(item.getString("source_id"));// 得到source_id
					cc.setChannel_id(channel_id);
					cc.setSource_name(item.getString("source_name"));// 得到发布者
					cc.setLike_number(item.getString("like_number"));// 得到点赞数
					cc.setComment_number(item.getString("comment_number"));// 评论数
					cc.setContent(item.getString("content"));

					cc.setSource_url(item.getString("source_url"));
					cc.setAuthorName(item.getString("author_name"));
					cc.setCover(item.getString("cover"));
					JSONArray images = item.getJSONArray("feed_images");
					List<Images> iList = new ArrayList<Images>();
					if (images != null) {
						for (int j = 0; j < images.length(); j++) {
							JSONObject imageItem = (JSONObject) images.opt(j);
							Images image = new Images();
							image.setImage_id(imageItem.getString("image_id"));
							iList.add(image);
						}
					}
					cc.setFeed_images(iList);

					JSONArray tagArray = item.getJSONArray("tags");
					List<String> tagList = new ArrayList<String>();
					if (tagArray != null) {
						for (int ai = 0; ai < tagArray.length(); ai++) {
							tagList.add(tagArray.getString(ai));
						}
					}
					cc.setListTag(tagList);
					listChannel.add(cc);
					feedList.add(cc.getFeed_id());
				}
				return listChannel;
			} else {
				return null;
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * 得到分类标签数组
	 */
	public ArrayList<Channel> getChannelList() {
		try {
			jsonArray = jsonObject.getJSONArray("channel_list");
			ArrayList<Channel> list = new ArrayList<Channel>();
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject item = (JSONObject) jsonArray.opt(i);

					Channel channel = new Channel();
					String channelType = item.getString("channel_type");

					// 过滤视频
					if (Tools.notDisplayChannel(channelType)) {
						continue;
					}
					String channel_id = item.getString("channel_id");
					// 过滤部分频道
					if ("SS28".equals(channel_id) || "SS29".equals(channel_id)) {
						Console.e(TAG, "discard some channel!!");
						continue;
					}

					channel.setChannel_id(channel_id);// 标签ID
					channel.setChannel_imageId(item.getString("channel_image_id"));// 图片ID
					channel.setChannel_title(item.getString("channel_title"));// 标签名称
					channel.setChannel_type(channelType);
					channel.setChannel_imageIdH(item.getString("channel_default_image_id"));

					list.add(channel);

				}
			}
			return list;
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Copies counts, liked/favorite flags and the comment list from "feed_info" into the caller's
	 * cc and returns true. On an exception it returns false, but fields already copied into cc
	 * stay changed.
	 */
	public boolean getContentMoreById(Content_Channel cc, Context context) {

		try {

			// The local shadows the field; the Response object itself is not replaced.
			JSONObject jsonObject = this.jsonObject.getJSONObject("feed_info");
			if (jsonObject != null) {

				cc.setLike_number(jsonObject.getString("like_number"));
				cc.setLiked(jsonObject.getInt("liked"));
				cc.setFavorite(jsonObject.getInt("favorite"));
				cc.setComment_number(jsonObject.getString("comment_number"));
				cc.setRelative_count(jsonObject.getString("relative_number"));
				JSONArray arr = jsonObject.getJSONArray("comment_list");
				ArrayList<Pinglun> pingluList = new ArrayList<Pinglun>();
				for (int i = 0; i < arr.length(); i++) {
					JSONObject item = (JSONObject) arr.opt(i);
					Pinglun pl = new Pinglun();
					pl.setId(item.getString("comment_id"));
					pl.setContent(item.getString("content"));
					pl.setName(item.getString("user_name"));
					pl.setTime(item.getString("time"));

					pingluList.add(pl);
				}
				cc.setPinglun_List(pingluList);
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}

	}

	/**
	 * 获取评论列表
	 */
	public ArrayList<Pinglun> getPinglunList() {
		// Builds one Pinglun per comment_list entry; every field is required, and a missing one
		// makes the whole call return null.
		try {
			jsonArray = jsonObject.getJSONArray("comment_list");
			ArrayList<Pinglun> mPinglunList = new ArrayList<Pinglun>();
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject item = (JSONObject) jsonArray.opt(i);
					Pinglun p = new Pinglun();
					p.setUserid(item.getString("user_id"));
					p.setName(item.getString("user_name"));
					p.setUrl(item.getString("user_head_id"));
					p.setContent(item.getString("content"));
					p.setTime(item.getString("time"));
					mPinglunList.add(p);
				}
			}
			return mPinglunList;
		} catch (Exception e) {

		}
		return null;
	}

	/**
	 * 计算网络请求签名
	 */
	public String checkSignBak(Context context, HashMap<String, String> map, boolean isNeedLogid) {

		mContext = context;
		// With isNeedLogid, a non-empty user id is sent as "user_id"; otherwise the device's
		// "IMEI" is sent instead. Without isNeedLogid, neither is added.
		if (isNeedLogid == true && CommondVar.user != null && CommondVar.user.getUser_id() != null && !"".equals(CommondVar.user.getUser_id())) {
			map.put("user_id", CommondVar.user.getUser_id());
		} else if (isNeedLogid == true) {
			map.put("IMEI", CommondVar.imei);
		}
		map.put("APIVersion", CommondVar.APIVersion);
		map.put("Client-Agent", CommondVar.Client_Agent);
		map.put("Client-Type", "3");
		map.put("Client-Version-Type", "aphone");
		map.put("Rtime", CommondVar.Rtime);
		map.put("Longitude", CommondVar.Longitude);
		map.put("Latitude", CommondVar.Latitude);
		String logString = LogRecord.getInstance(context).getLogString();
		String sender = "";
		// Any pending log text rides along as "signflag", which initial(url, map) later checks
		// before clearing the log.
		if (!"".equals(logString)) {
			map.put("signflag", logString);
		}
		List<String> lstParamName = new ArrayList<String>();
		Iterator<String> iter = map.keySet().iterator();
		while (iter.hasNext()) {
			String name = iter.next();
			lstParamName.add(name);
		}
		if (lstParamName.size() < 1)
			return sender;
		StringBuffer sb = new StringBuffer();
		Comparator<String> comp = getDicComparator();
		// Keys are sorted ascending, ignoring case, e.g. APIVersion, Client-Agent, Client-Type,
		// Client-Version-Type, IMEI, Latitude, Longitude, Rtime. The sort is stable, so keys that
		// differ only in case keep HashMap order.
		Collections.sort(lstParamName, comp);
		try {
			for (int i = 0; i < lstParamName.size(); ++i) {
				String param = lstParamName.get(i);
				// Values are URL-encoded as UTF-8. A null value makes encode throw, and the catch
				// returns "" because sender is still empty at that point.
				sb.append(param).append("=").append(URLEncoder.encode(map.get(param), "UTF-8")).append("&");
			}
			// 去除多余的连接符
			sb.delete(sb.length() - 1, sb.length());
			sb.append("YOUR_SIGN_KEY");
			sender = sb.toString();
			// URLEncoder writes a space as "+", so "a b" becomes "a+b" and then "a%20b". A literal
			// plus was already encoded as "%2B", so only encoded spaces change here.
			sender = sender.replaceAll("\\+", "%20");
		} catch (Exception e) {
			return sender;
		}
		try {
			// The final string is passed through SHA1().mydigest; a failure there returns "".
			sender = new SHA1().mydigest(sender);

		} catch (Exception e) {
			return "";
		}
		return sender;
	}

	/**
	 * 计算网络请求签名
	 */
	public String checkSign(Context context, HashMap<String, String> map, boolean isNeedLogid) {

		mContext = context;
		if (isNeedLogid == true && CommondVar.user != null && CommondVar.user.getUser_id() != null && !"".equals(CommondVar.user.getUser_id())) {
			map.put("user_id", CommondVar.user.getUser_id());
			Console.e("user_id", CommondVar.user.getUser_id());
		} else if (isNeedLogid == true) {
			map.put("IMEI", CommondVar.imei);
		}
		map.put("APIVersion", CommondVar.APIVersion);
		map.put("Client-Agent", CommondVar.Client_Agent);
		map.put("Client-Type", "3");
		map.put("Client-Version-Type", "aphone");
		map.put("Rtime", CommondVar.Rtime);
		map.put("Longitude", CommondVar.Longitude);
		map.put("Latitude", CommondVar.Latitude);
		String logString = LogRecord.getInstance(context).getLogString();
		String sender = "";
		if (!"".equals(logString)) {
			map.put("signflag", logString);
		}
		List<String> lstParamName = new ArrayList<String>();
		Iterator<String> iter = map.keySet().iterator();
		while (iter.hasNext()) {
			String name = iter.next();
			lstParamName.add(name);
		}
		if (lstParamName.size() < 1)
			return sender;
		StringBuffer sb = new StringBuffer();
		Comparator<String> comp = getDicComparator();
		Collections.sort(lstParamName, comp);
		try {
			for (int i = 0; i < lstParamName.size(); ++i) {
				String param = lstParamName.get(i);
				sb.append(param).append("=").append(URLEncoder.encode(map.get(param), "UTF-8")).append("&");
			}
			Console.e("sb", sb.toString());
			// 去除多余的连接符
			sb.delete(sb.length() - 1, sb.length());
			sb.append("YOUR_SIGN_KEY");
			sender = sb.toString();
			sender = sender.replaceAll("\\+", "%20");
		} catch (Exception e) {
			return sender;
		}
		try {
			sender = new SHA1().mydigest(sender);

		} catch (Exception e) {
			return "";
		}
		return sender;
	}

	/**
	 * A raw Comparator: it casts both arguments to String, and compares lowercased forms, so
	 * "APIVersion" and "apiversion" compare as equal.
	 */
	class DicComparator implements Comparator {
		public int compare(Object obj1, Object obj2) // 字典升序排列，忽略大小写
		{
			return ((String) obj1).toLowerCase().compareTo(((String) obj2).toLowerCase());
		}
	}

	/**
	 * Created lazily on first use and reused for every later sort by this instance.
	 */
	private DicComparator comp = null;

	private DicComparator getDicComparator() {
		if (comp == null) {
			comp = new DicComparator();
		}
		return comp;
	}

	/*
	 * 得到get请求的url
	 */
	public static String getUrl(HashMap<String, String> map) {
		StringBuffer sb = new StringBuffer();

		for (String key : map.keySet()) {
			sb.append(key).append("=").append(map.get(key)).append("&");
		}

		return sb.deleteCharAt(sb.length() - 1).toString();
	}

	/**
	 * 判断返回码是否为0
	 * 
	 * @throws JSONException
	 */
	private boolean isOk() throws JSONException {

		// True only for the exact string "0". A null from a failed parse counts as not ok. Calling
		// this also parses body again and replaces jsonObject.
		if ("0".equals(getResultCode())) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * 解析Response并返回result-code
	 */
	public String getResultCode() {
		// Must run before any reader: it parses body and replaces jsonObject with its "Response"
		// object. Malformed text or a missing key gives null; if only "result-code" is missing,
		// jsonObject has already been replaced.
		try {
			JSONObject jsonObjects = new JSONObject(body);
			jsonObject = jsonObjects.getJSONObject("Response");
			if (jsonObject != null) {
				return jsonObject.getString("result-code");
			}
		} catch (JSONException e) {
		}
		return null;
	}

	/**
	 * 
	 * @return 得到is_weibo_check
	 * @throws JSONException
	 */
	public String getCode() throws JSONException {

		// Null only when nothing has been parsed; a missing key throws JSONException.
		return jsonObject != null ? jsonObject.getString("is_weibo_check") : null;
	}

	/**
	 * 
	 * @return 得到时间戳
	 * @throws JSONException
	 */
	public String getTime() throws JSONException {
		return jsonObject != null ? jsonObject.getString("TimeStamp") : null;
	}

	/**
	 * 获取用户姓名
	 * 
	 * @throws JSONException
	 */
	public String getNickName() throws JSONException {
		// Throws JSONException when "nick_name" is missing.
		return jsonObject.getString("nick_name");
	}

	/**
	 * 获取返回码
	 * 
	 * @throws JSONException
	 */
	public String getResultCodeS() throws JSONException {
		// Same as getResultCode, but parse errors propagate instead of becoming null.
		JSONObject jsonObjects = new JSONObject(body);
		jsonObject = jsonObjects.getJSONObject("Response");
		return jsonObject != null ? jsonObject.getString("result-code") : null;
	}

	/**
	 * 获取是否已选择标签
	 * 
	 * @throws JSONException
	 */
	public String getSelectedChannelState() throws JSONException {
		// An int value of 1 maps to "1" and any other int to "0"; a non-numeric value throws.
		return jsonObject.getInt("is_selected_channel") == 1 ? "1" : "0";
	}

	/**
	 * 获取is_read_new_required状态
	 * 
	 * @throws JSONException
	 */
	public String getReadNewRequiredState() throws JSONException {

		// Same 1 → "1", other int → "0" mapping as getSelectedChannelState.
		return jsonObject.getInt("is_read_new_required") == 1 ? "1" : "0";
	}

	/**
	 * 获取登录
	 * 
	 * @throws JSONException
	 */
	public String getResultLogin() throws JSONException {

		// Copies login and account-binding fields into CommondVar.user, creating it if needed, and
		// returns the user id. A missing key returns null, but fields copied before it stay set. A
		// non-numeric is_sweibo_check or is_qweibo_check throws NumberFormatException, which is
		// not caught here.
		try {
			if (jsonObject.getString("user_id") != null) {
				if (CommondVar.user == null) {
					CommondVar.user = new User();
				}
				CommondVar.user.setUser_id(jsonObject.getString("user_id"));// 保存user_id

				CommondVar.user.setName(jsonObject.getString("nick_name"));// 得到名字

				CommondVar.user.setWeibokey(jsonObject.getString("sweibo_token"));
				CommondVar.user.setWeiboSecret(jsonObject.getString("sweibo_token_secret"));
				CommondVar.user.setWeiboQQkey(jsonObject.getString("qweibo_token"));
				CommondVar.user.setWeiboQQSecret(jsonObject.getString("qweibo_token_secret"));
				CommondVar.user.setIsBindWEIBO(Integer.parseInt(jsonObject.getString("is_sweibo_check")));
				CommondVar.user.setIsBindeQQ(Integer.parseInt(jsonObject.getString("is_qweibo_check")));

				CommondVar.user.setXiaoneiKey(jsonObject.getString("rweibo_token"));
				CommondVar.user.setIsBindXIAONEI(jsonObject.getInt("is_rweibo_check"));

				CommondVar.user.setQqZoneKey(jsonObject.getString("qzweibo_token"));
				CommondVar.user.setQqZoneSecret(jsonObject.getString("qzweibo_token_secret"));
				CommondVar.user.setIsBindQQZONE(jsonObject.getInt("is_qzweibo_check"));

				return jsonObject.getString("user_id");
			}
		} catch (JSONException e) {

		}
		return null;
	}

	public HashMap<String, String> getWeiboLogin() throws JSONException {
		// The user id is stored under "userid", not "user_id". If either key is missing, the whole
		// map is discarded and null is returned.
		HashMap<String, String> loginmap = new HashMap<String, String>();

		try {
			if (jsonObject.getString("user_id") != null) {
				loginmap.put("userid", jsonObject.getString("user_id"));
			}
			if (jsonObject.getString("first_register") != null) {

				loginmap.put("first_register", jsonObject.getString("first_register"));
			}

		} catch (JSONException e) {
			return null;
		}
		return loginmap;
	}

	/**
	 * Shared item parser for getTopStory. Unlike getChannel, it takes channel_id from each item
	 * and also reads image widths. "image_id" is the only optional key; every other key is
	 * required.
	 */
	private Content_Channel getContentChannel(JSONObject json) throws Exception {
		Content_Channel cc = new Content_Channel();
		
		
		cc.setFeed_id(json.getString("feed_id"));
		cc.setChannel_id(json.getString("channel_id"));
		cc.setFeed_type(json.getString("feed_type"));
		cc.setTitle(json.getString("title"));
		cc.setTime(json.getString("time"));
		cc.setSource_image_id(json.getString("source_image_id"));
		cc.setSource_name(json.getString("source_name"));
		cc.setLike_number(json.getString("like_number"));
		cc.setComment_number(json.getString("comment_number"));
		cc.setContent(json.getString("content"));
		cc.setSource_id(json.getString("source_id"));
		cc.setAuthorName(json.getString("author_name"));
		
		cc.setSource_url(json.getString("source_url"));
		JSONArray images = json.getJSONArray("feed_images");
		List<Images> iList = new ArrayList<Images>();
		if (images != null) {
			for (int j = 0; j < images.length(); j++) {
				JSONObject imageItem = (JSONObject) images.opt(j);
				Images img = new Images();
				img.setImage_id(imageItem.getString("image_id"));
				img.setImage_width(imageItem.getString("length"));
				iList.add(img);
			}
		}
		cc.setFeed_images(iList);
		if(json.has("image_id")){
			cc.setTopImageUrl(json.getString("image_id"));
		}
		cc.setCover(json.getString("cover"));
		JSONArray tagArray = json.getJSONArray("tags");
		List<String> tagList = new ArrayList<String>();
		if (tagArray != null) {
			for (int ai = 0; ai < tagArray.length(); ai++) {
				tagList.add(tagArray.getString(ai));
			}
		}
		cc.setListTag(tagList);
		
		return cc;
	}

	@SuppressWarnings("rawtypes")
	public void getSetting(Context context) throws JSONException {
		// Each setting_list entry is stored through Store.setUserSetting, keyed by "act" with
		// "status" parsed as an int. A non-numeric status throws NumberFormatException, and
		// entries already stored stay stored.
		JSONArray setObjArray = jsonObject.getJSONArray("setting_list");
		if (setObjArray != null) {
			for (int i = 0; i < setObjArray.length(); i++) {
				JSONObject object = (JSONObject) setObjArray.opt(i);
				String key = object.getString("act");
				String val = object.getString("status");
				Store.setUserSetting(context, key, Integer.parseInt(val));
			}
		}
	}

	public int getNotifCount() throws JSONException {
		// Integer form of "count"; throws if the key is missing or not numeric.
		return jsonObject.getInt("count");
	}

	public String getChannelSearchHint() throws JSONException {
		return jsonObject.getString("hot_words");
	}

	public ClientVerify getClientVersion() throws JSONException {
		ClientVerify cver = new ClientVerify();
		// Update details are read only when newVersion is exactly "1"; otherwise only newVersion
		// is set on the result.
		String newVer = jsonObject.getString("newVersion");
		cver.setNewVersion(newVer);
		if ("1".equals(newVer)) {
			cver.setMustUpdate(jsonObject.getString("mustUpdate"));
			cver.setUpdateMessage(jsonObject.getString("updateMessage"));
			cver.setUpdateURL(jsonObject.getString("updateURL"));
			cver.setUpdateVersion(jsonObject.getString("updateVersion"));
		}
		return cver;
	}

	/**
	 * For each kept channel, builds a map holding "main", a Channel that includes classify_name,
	 * and "sub", its subscribe_list channels. The same type and id filters apply at both levels,
	 * and sub-channels also get an int "type". Exceptions propagate to the caller.
	 */
	@SuppressWarnings("rawtypes")
	public ArrayList<HashMap<String, Object>> getClassifyChannels() throws JSONException {
		JSONArray list = jsonObject.getJSONArray("channel_list");
		ArrayList<HashMap<String, Object>> lstMap = null;
		if (list != null) {
			lstMap = new ArrayList<HashMap<String, Object>>();
			for (int i = 0; i < list.length(); ++i) {
				JSONObject item = (JSONObject) list.opt(i);
				if (Tools.notDisplayChannel(item.getString("channel_type"))) {
					continue;
				}
				String chId = item.getString("channel_id");
				if ("SS28".equals(chId) || "SS29".equals(chId)) {
					Console.e(TAG, "discard some channel!!");
					continue;
				}
				HashMap<String, Object> map = new HashMap<String, Object>();

				Channel mainCh = new Channel();
				mainCh.setChannel_id(item.getString("channel_id"));
				mainCh.setChannel_title(item.getString("channel_title"));
				mainCh.setChannel_type(item.getString("channel_type"));
				mainCh.setChannel_imageId(item.getString("channel_image_id"));
				mainCh.setChannel_imageIdH(item.getString("channel_default_image_id"));
				mainCh.setClassify_name(item.getString("classify_name"));
				map.put("main", mainCh);

				JSONArray subArr = item.getJSONArray("subscribe_list");
				ArrayList<Channel> subArrList = new ArrayList<Channel>();
				for (int si = 0; si < subArr.length(); ++si) {
					JSONObject subItem = (JSONObject) subArr.opt(si);
					if (Tools.notDisplayChannel(subItem.getString("channel_type"))) {
						continue;
					}
					String subChId = subItem.getString("channel_id");
					if ("SS28".equals(subChId) || "SS29".equals(subChId)) {
						Console.e(TAG, "discard some channel!!");
						continue;
					}
					Channel subch = new Channel();
					subch.setChannel_id(subItem.getString("channel_id"));
					subch.setChannel_title(subItem.getString("channel_title"));
					subch.setChannel_type(subItem.getString("channel_type"));
					subch.setChannel_imageId(subItem.getString("channel_image_id"));
					subch.setChannel_imageIdH(subItem.getString("channel_default_image_id"));
					subch.setType(subItem.getInt("type"));
					subArrList.add(subch);
				}
				map.put("sub", subArrList);
				lstMap.add(map);
			}
		}
		return lstMap;
	}

	/**
	 * Flat version of getClassifyChannels with the same filters and no sub-lists; exceptions
	 * propagate.
	 */
	public ArrayList<Channel> getChannels() throws JSONException {
		JSONArray list = jsonObject.getJSONArray("channel_list");
		ArrayList<Channel> chs = null;
		if (list != null) {
			chs = new ArrayList<Channel>();
			for (int i = 0; i < list.length(); ++i) {
				JSONObject item = (JSONObject) list.opt(i);
				if (Tools.notDisplayChannel(item.getString("channel_type"))) {
					continue;
				}
				String chId = item.getString("channel_id");
				if ("SS28".equals(chId) || "SS29".equals(chId)) {
					Console.e(TAG, "discard some channel!!");
					continue;
				}

				Channel ch = new Channel();
				ch.setChannel_id(item.getString("channel_id"));
				ch.setChannel_title(item.getString("channel_title"));
				ch.setChannel_type(item.getString("channel_type"));
				ch.setChannel_imageId(item.getString("channel_image_id"));
				ch.setChannel_imageIdH(item.getString("channel_default_image_id"));
				chs.add(ch);
			}
		}
		return chs;
	}

	/**
	 * Turns each channel's author, source and tag lists into rows of CHANNEL_ID, CONTENT and
	 * TYPE_MARK (1, 2, 0). For example, a channel C1 with authors [a], sources [s1,s2] and no tags
	 * gives 3 rows. No filtering is applied here, and this reader also leaves channel_list in
	 * jsonArray.
	 */
	public void setUserSub(Context context) throws JSONException, SQLException {
		JSONArray subArr = jsonArray = jsonObject.getJSONArray("channel_list");
		if (subArr != null) {
			ContentResolver resolver = context.getContentResolver();
			List<ContentValues> cvs = new ArrayList<ContentValues>();
			ContentValues cv = new ContentValues();
			for (int i = 0; i < subArr.length(); ++i) {
				JSONObject item = (JSONObject) subArr.opt(i);
				String chId = item.getString("channel_id");
				// TYPE_MARK: 1 作者, 2 来源, 0 标签
				JSONArray subChArr = item.getJSONArray("userAuthorList");
				for (int si = 0; si < subChArr.length(); ++si) {
					String sc = subChArr.getString(si);
					cv = new ContentValues();
					cv.put("CHANNEL_ID", chId);
					cv.put("CONTENT", sc);
					cv.put("TYPE_MARK", Integer.valueOf(1));
					cvs.add(cv);
				}
				subChArr = item.getJSONArray("userSourceList");
				for (int si = 0; si < subChArr.length(); ++si) {
					String sc = subChArr.getString(si);
					cv = new ContentValues();
					cv.put("CHANNEL_ID", chId);
					cv.put("CONTENT", sc);
					cv.put("TYPE_MARK", Integer.valueOf(2));
					cvs.add(cv);
				}
				subChArr = item.getJSONArray("userTagList");
				for (int si = 0; si < subChArr.length(); ++si) {
					String sc = subChArr.getString(si);
					cv = new ContentValues();
					cv.put("CHANNEL_ID", chId);
					cv.put("CONTENT", sc);
					cv.put("TYPE_MARK", Integer.valueOf(0));
					cvs.add(cv);
				}
			}
			int length = cvs.size();
			// All rows go in one bulkInsert after parsing ends, so a parse error inserts nothing,
			// and an empty result skips the insert.
			if (length > 0) {
				resolver.bulkInsert(RalrebexDBTable.UserSubscribeTable.CONTENT_URI, cvs
						.toArray(new ContentValues[length]));
			}
		}
	}

	public ArrayList<OfferApp> getOfferApps() {
		try {
			// Builds one OfferApp per app_list entry by setting its public fields. Any missing key
			// returns null instead of a partial list.
			jsonArray = jsonObject.getJSONArray("app_list");
			ArrayList<OfferApp> list = new ArrayList<OfferApp>();
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject item = (JSONObject) jsonArray.opt(i);
					OfferApp app = new OfferApp();
					app.name = item.getString("name");
					app.appLogo = item.getString("appLogo");
					app.appstoreURL = item.getString("appstoreURL");
					app.description = item.getString("description");
					list.add(app);
				}
			}
			return list;
		} catch (Exception e) {

		}
		return null;
	}

}
