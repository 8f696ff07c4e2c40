package com.ralrebex.object;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一条评论
 */
public class Pinglun implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final String ID = "comment_id";
	private static final String CONTENT = "content";
	private static final String NAME = "user_name";
	private static final String TIME = "time";
	private static final String USERID = "user_id";
	private static final String URL = "user_head_id";

	private String id;
	private String content;
	private String name;
	private String time;
	private String userid;
	private String url;

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public static String getCommListJson(List<Pinglun> list) throws JSONException {
		if (list == null) {
			return null;
		}
		JSONArray ja = new JSONArray();
		for (Pinglun p : list) {
			JSONObject jo = new JSONObject();
			jo.put(ID, p.id);
			jo.put(CONTENT, p.content);
			jo.put(NAME, p.name);
			jo.put(TIME, p.time);
			jo.put(USERID, p.userid);
			jo.put(URL, p.url);
			ja.put(jo);
		}
		return ja.toString();
	}

	public static List<Pinglun> getCommList(String json) throws JSONException {
		List<Pinglun> list = new ArrayList<Pinglun>();
		if (json != null) {
			JSONArray ja = new JSONArray(json);
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				Pinglun p = new Pinglun();
				p.id = jo.optString(ID, null);
				p.content = jo.optString(CONTENT, null);
				p.name = jo.optString(NAME, null);
				p.time = jo.optString(TIME, null);
				p.userid = jo.optString(USERID, null);
				p.url = jo.optString(URL, null);
				list.add(p);
			}
		}
		return list;
	}
}
