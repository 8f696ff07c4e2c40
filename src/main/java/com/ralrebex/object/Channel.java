/*
 * Holds one channel's descriptive strings, a flag and an integer type, and converts them to and
 * from an org.json object using the key constants below. json2Channel and channel2Json form a
 * round trip: string fields left null are omitted on write and stay null on read, while isChick
 * and type must be present when reading. Two channels are equal when their channel_id strings
 * match.
 */
package com.ralrebex.object;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Channel implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * JSON keys shared by both conversion methods; renaming one changes the format in both
	 * directions at once.
	 */
	private static final String CHANNEL_ID = "channel_id";
	private static final String CHANNEL_TITLE = "channel_title";
	private static final String CHANNEL_IMAGE_ID = "channel_imageId";
	private static final String CHANNEL_IMAGE_ID_H = "channel_imageIdH";
	private static final String CHANNEL_TYPE = "channel_type";
	private static final String CHANNEL_SOURCE = "channel_source";
	private static final String IS_SUB = "is_sub";
	private static final String IS_CHICK = "isChick";
	private static final String CLASSIFY_NAME = "classify_name";
	private static final String TYPE = "type";
	
	private String channel_id;
	private String channel_title;
	private String channel_imageId;
	private String channel_imageIdH;
	private String channel_type;
	private String channel_source;
	private String is_sub;
	private boolean isChick;
	private String classify_name;
	private int type;
	private int id;
	
	
	
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	
	public String getClassify_name() {
		return classify_name;
	}
	public void setClassify_name(String classify_name) {
		this.classify_name = classify_name;
	}

	public String getChannel_imageIdH() {
		return channel_imageIdH;
	}
	public void setChannel_imageIdH(String channel_imageIdH) {
		this.channel_imageIdH = channel_imageIdH;
	}
	public boolean isChick() {
		return isChick;
	}
	public void setChick(boolean isChick) {
		this.isChick = isChick;
	}
	public String getIs_sub() {
		return is_sub;
	}
	public void setIs_sub(String is_sub) {
		this.is_sub = is_sub;
	}
	public String getChannel_source() {
		return channel_source;
	}
	public void setChannel_source(String channel_source) {
		this.channel_source = channel_source;
	}
	public String getChannel_id() {
		return channel_id;
	}
	public void setChannel_id(String channel_id) {
		this.channel_id = channel_id;
	}
	public String getChannel_title() {
		return channel_title;
	}
	public void setChannel_title(String channel_title) {
		this.channel_title = channel_title;
	}
	public String getChannel_imageId() {
		return channel_imageId;
	}
	public void setChannel_imageId(String channel_imageId) {
		this.channel_imageId = channel_imageId;
	}
	public String getChannel_type() {
		return channel_type;
	}
	public void setChannel_type(String channel_type) {
		this.channel_type = channel_type;
	}
		
	/**
	 * Same test as equals but takes a Channel directly; ids compare by content, and two null ids
	 * count as equal.
	 */
	public boolean isequal(Channel c2) {
		return this.getChannel_id() == null ? c2.getChannel_id() == null : this.getChannel_id().equals(c2.getChannel_id());
	}
	
	/**
	 * Identity is channel_id alone, so channels that differ only in title or image still match in
	 * sets and list lookups; hashCode uses the same key so the two stay consistent.
	 */
	@Override
	public boolean equals(Object o) {
		Channel c2 = (Channel)o;
		return this.getChannel_id() == null ? c2.getChannel_id() == null : this.getChannel_id().equals(c2.getChannel_id());
	}
	
	@Override
	public int hashCode() {
		// A null id hashes to 0, matching equals treating two null ids as equal.
		return this.getChannel_id() == null ? 0 : this.getChannel_id().hashCode();
	}
	
	/**
	 * Returns null for null input. Each string is read only when its key is present and not JSON
	 * null, otherwise the field stays null; e.g. {"channel_id":"7","isChick":true,"type":2} yields
	 * id "7", isChick true, type 2 and every other string null.
	 */
	public static Channel json2Channel(JSONObject jsobj) throws JSONException {
		if (jsobj== null) {
			return null;
		} else {
			Channel ch = new  Channel();
			if (!jsobj.isNull(CHANNEL_ID))
				ch.channel_id = jsobj.getString(CHANNEL_ID);
			if (!jsobj.isNull(CHANNEL_TITLE))
				ch.channel_title = jsobj.getString(CHANNEL_TITLE);
			if (!jsobj.isNull(CHANNEL_IMAGE_ID))
				ch.channel_imageId = jsobj.getString(CHANNEL_IMAGE_ID);
			if (!jsobj.isNull(CHANNEL_IMAGE_ID_H))
				ch.channel_imageIdH = jsobj.getString(CHANNEL_IMAGE_ID_H);
			if (!jsobj.isNull(CHANNEL_TYPE))
				ch.channel_type = jsobj.getString(CHANNEL_TYPE);
			if (!jsobj.isNull(CHANNEL_SOURCE))
				ch.channel_source = jsobj.getString(CHANNEL_SOURCE);
			if (!jsobj.isNull(IS_SUB))
				ch.is_sub = jsobj.getString(IS_SUB);
			// No presence check: getBoolean throws JSONException when isChick is absent or not
			// boolean, so input must always carry it.
			ch.isChick = jsobj.getBoolean(IS_CHICK);
			if(!jsobj.isNull(CLASSIFY_NAME))
			    ch.classify_name = jsobj.getString(CLASSIFY_NAME);
			// Likewise getInt throws when type is missing or not numeric.
			ch.type = jsobj.getInt(TYPE);
			return ch;
		}
	}
	
	/**
	 * org.json's put drops a key whose value is null, so unset strings are absent and read back as
	 * null; the primitives isChick and type are always written.
	 */
	public static JSONObject channel2Json(Channel channel) throws JSONException {
		JSONObject jsobj = new JSONObject();
		jsobj.put(CHANNEL_ID, channel.channel_id);
		jsobj.put(CHANNEL_TITLE, channel.channel_title);
		jsobj.put(CHANNEL_IMAGE_ID, channel.channel_imageId);
		jsobj.put(CHANNEL_IMAGE_ID_H, channel.channel_imageIdH);
		jsobj.put(CHANNEL_TYPE, channel.channel_type);
		jsobj.put(CHANNEL_SOURCE, channel.channel_source);
		jsobj.put(IS_SUB,channel.is_sub);
		jsobj.put(IS_CHICK,channel.isChick);
		jsobj.put(CLASSIFY_NAME,channel.classify_name);
		jsobj.put(TYPE,channel.type);
		return jsobj;
	}
}
