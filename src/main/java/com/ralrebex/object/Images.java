package com.ralrebex.object;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻中的一张图片
 */
public class Images implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final String IMAGE_ID = "image_id";
	private static final String LENGTH = "length";

	private String image_id;
	private String image_width;

	public String getImage_id() {
		return image_id;
	}

	public void setImage_id(String image_id) {
		this.image_id = image_id;
	}

	public void setImage_width(String image_width) {
		this.image_width = image_width;
	}

	public static String getImgListJson(List<Images> list) throws JSONException {
		if (list == null) {
			return null;
		}
		JSONArray ja = new JSONArray();
		for (Images image : list) {
			JSONObject jo = new JSONObject();
			jo.put(IMAGE_ID, image.image_id);
			jo.put(LENGTH, image.image_width);
			ja.put(jo);
		}
		return ja.toString();
	}

	public static List<Images> getImageList(String json) throws JSONException {
		List<Images> list = new ArrayList<Images>();
		if (json != null) {
			JSONArray ja = new JSONArray(json);
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				Images image = new Images();
				image.image_id = jo.optString(IMAGE_ID, null);
				image.image_width = jo.optString(LENGTH, null);
				list.add(image);
			}
		}
		return list;
	}
}
