/*
 * Holds one news item fetched from a subscribed channel and maps it to and from a database row.
 * getValuesForAllContent turns an item into ContentValues, and getContentByCursor rebuilds an item
 * from the cursor's current row. getContentListByCursor walks a whole cursor through
 * getContentByCursor. In all three, the boolean current limits the row to the shared columns and
 * leaves out favorite, comments, top image and classify id. Tags, images and comments are stored
 * as single strings made by Tools, Images and Pinglun.
 */
package com.ralrebex.object;

import android.content.ContentValues;
import android.database.Cursor;

import com.ralrebex.tools.Console;
import com.ralrebex.tools.Tools;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 订阅频道获取的一条新闻
 */
public class Content_Channel  implements Serializable{
	
	private static final long serialVersionUID = 1L;
	/**
	 * Not in any column mapping here, so it exists only in memory and is false on every item
	 * rebuilt from a cursor.
	 */
	private boolean isClick = false;//是否点击过
	private String comment_number;
	private String like_number;
	private String collId;//收藏id
	private String channel_id;//频道id
	private String source_id;// 来源id

	private List<String> listTag;// 标签

	/**
	 * Stored as the LIKE_LOCAL integer column.
	 */
	private int liked;// 是否点过赞，1表示点过，0表示没点过
	private String image_title;
	private String relative_count;// 相关文章总数
	private List<Pinglun> pinglun_List;//评论

	private String source_url;

	private String authorName;

	private String content;

	private String feed_id;

	private String feed_type;

	private String title;

	private String time;

	private String source_name;

	private List<Images> feed_images;

	private String source_image_id;

	private String feed_image_id;// 频道图片可以点击的时候显示的图片

	/**
	 * Neither mapping method writes or reads this, so rows rebuilt here keep 0 unless setId is
	 * called.
	 */
	private int id;//数据库时候使用的
	
	private String channel_classifyId;//频道分类id 区分是每日关注的新闻
	
	/**
	 * Starts as an empty string, not null, so an item read with current true still has "" here.
	 */
	private String topImageUrl = "";//区分是每日关注的新闻
	
	private String cover;//是否是专题
	
	/**
	 * Items read with current true get 1 here no matter what the row holds.
	 */
	private int favorite;//是否收藏
	
	
	public String getChannel_classifyId() {
		return channel_classifyId;
	}



	public void setChannel_classifyId(String channel_classifyId) {
		this.channel_classifyId = channel_classifyId;
	}



	public String getTopImageUrl() {
		return topImageUrl;
	}



	public void setTopImageUrl(String topImageUrl) {
		this.topImageUrl = topImageUrl;
	}



	public String getCover() {
		return cover;
	}



	public void setCover(String cover) {
		this.cover = cover;
	}



	public int getFavorite() {
		return favorite;
	}



	public void setFavorite(int favorite) {
		this.favorite = favorite;
	}



	public boolean isClick() {
		return isClick;
	}



	public String getFeed_image_id() {
		return feed_image_id;
	}



	public int getId() {
		return id;
	}



	public void setId(int id) {
		this.id = id;
	}



	public void setFeed_image_id(String feed_image_id) {
		this.feed_image_id = feed_image_id;
	}



	public void setClick(boolean isClick) {
		this.isClick = isClick;
	}

	

	public String getCollId() {
		return collId;
	}



	public void setCollId(String collId) {
		this.collId = collId;
	}



	public String getChannel_id() {
		return channel_id;
	}

	public void setChannel_id(String channel_id) {
		this.channel_id = channel_id;
	}

	public String getSource_id() {
		return source_id;
	}

	public void setSource_id(String source_id) {
		this.source_id = source_id;
	}

	public List<String> getListTag() {
		return listTag;
	}

	/**
	 * Declares IOException though it only assigns, so callers such as getContentByCursor must
	 * handle it.
	 */
	public void setListTag(List<String> listTag) throws IOException {
		this.listTag = listTag;
	}

	public int getLiked() {
		return liked;
	}

	public void setLiked(int liked) {
		this.liked = liked;
	}

	public String getImage_title() {
		return image_title;
	}

	public void setImage_title(String image_title) {
		this.image_title = image_title;
	}

	public String getRelative_count() {
		return relative_count;
	}

	public void setRelative_count(String relative_count) {
		this.relative_count = relative_count;
	}

	public List<Pinglun> getPinglun_List() {
		return pinglun_List;
	}

	public void setPinglun_List(List<Pinglun> pinglun_List) throws IOException {
		this.pinglun_List = pinglun_List;
	}

	public String getSource_url() {
		return source_url;
	}

	public void setSource_url(String source_url) {
		this.source_url = source_url;
	}

	public String getAuthorName() {
		return authorName;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFeed_id() {
		return feed_id;
	}

	public void setFeed_id(String feed_id) {
		this.feed_id = feed_id;
	}

	public String getFeed_type() {
		return feed_type;
	}

	public void setFeed_type(String feed_type) {
		this.feed_type = feed_type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getSource_name() {
		return source_name;
	}

	public void setSource_name(String source_name) {
		this.source_name = source_name;
	}

	public String getSource_image_id() {
		return source_image_id;
	}

	public void setSource_image_id(String source_image_id) {
		this.source_image_id = source_image_id;
	}

	public String getLike_number() {
		return like_number;
	}

	public void setLike_number(String like_number) {
		this.like_number = like_number;
	}

	public String getComment_number() {
		return comment_number;
	}

	public void setComment_number(String comment_number) {
		this.comment_number = comment_number;
	}

	public List<Images> getFeed_images() {
		return feed_images;
	}

	public void setFeed_images(List<Images> feed_images) throws IOException {
		this.feed_images = feed_images;
	}


	public int describeContents() {
		return 0;
	}

	/**
	 * Copies the persisted fields into column-named ContentValues. isClick, id, collId,
	 * image_title, relative_count and feed_image_id are never written. Null string fields and a
	 * null tag list are put as null values.
	 */
	public static ContentValues getValuesForAllContent(Content_Channel one,boolean current) {
		ContentValues newValues = null;
		try {
			newValues = new ContentValues();
			newValues.put("FEED_ID", one.getFeed_id());
			newValues.put("CHANNEL_ID", one.getChannel_id());
			newValues.put("SOURCE_ID", one.getSource_id());
			newValues.put("SOURCE_NAME", one.getSource_name());
			newValues.put("SOURCE_IMG", one.getSource_image_id());
			newValues.put("FEED_TYPE", one.getFeed_type());
			newValues.put("TITLE", one.getTitle());
			newValues.put("AUTHOR", one.getAuthorName());
			newValues.put("TIME", one.getTime());
			newValues.put("LIKE_NUM", one.getLike_number());
			newValues.put("LIKE_LOCAL", one.getLiked());
			newValues.put("CONTENT", one.getContent());
			newValues.put("COVER", one.getCover());
			newValues.put("CONTENT_IMG", Images
					.getImgListJson(one.getFeed_images()));
			newValues.put("WEB_URL", one.getSource_url());
			newValues.put("TAG", getTagListJson(one.getListTag()));
			// With current true, only the 16 shared columns are filled; the 5 below are added only
			// when current is false.
			if (!current){
				newValues.put("FAVORITE", one.getFavorite());
				newValues.put("COMMENTS_SHOW", Pinglun
						.getCommListJson(one.getPinglun_List()));
				newValues.put("COMMENTS_NUM", one.getComment_number());
				newValues.put("TOP_IMAGE_ID", one.getTopImageUrl());
				newValues.put("CLASSIFY_ID", one.getChannel_classifyId());
			}
		} catch (Exception e) {
			// Any failure, including a null item, gives null instead of a partial row, so callers
			// must check for null before inserting.
			Console.printStackTrace(e);
			newValues = null;
		}
		return newValues;
	}
	
	
	

	/**
	 * Reads the row the cursor is already on and does not move it. Every named column must be in
	 * the cursor's projection. A null cursor gives null.
	 */
	public static Content_Channel getContentByCursor(Cursor cursor,boolean current) throws IOException, JSONException {
		 Content_Channel one = null;
		if(cursor!=null){
			one = new Content_Channel();   
			 
			one.setFeed_id(cursor.getString(cursor.getColumnIndex("FEED_ID")));
			one.setChannel_id(cursor.getString(cursor.getColumnIndex("CHANNEL_ID")));
			one.setSource_id(cursor.getString(cursor.getColumnIndex("SOURCE_ID")));
			one.setSource_name(cursor.getString(cursor.getColumnIndex("SOURCE_NAME")));
			one.setSource_image_id(cursor.getString(cursor.getColumnIndex("SOURCE_IMG")));
			one.setFeed_type(cursor.getString(cursor.getColumnIndex("FEED_TYPE")));
			one.setTitle(cursor.getString(cursor.getColumnIndex("TITLE")));
			one.setAuthorName(cursor.getString(cursor.getColumnIndex("AUTHOR")));
			one.setTime(cursor.getString(cursor.getColumnIndex("TIME")));
			one.setLike_number(cursor.getString(cursor.getColumnIndex("LIKE_NUM")));
			one.setLiked(cursor.getInt(cursor.getColumnIndex("LIKE_LOCAL")));
			one.setContent(cursor.getString(cursor.getColumnIndex("CONTENT")));
			one.setCover(cursor.getString(cursor.getColumnIndex("COVER")));
			// The stored image string is turned back into a list by Images.getImageList, the
			// reverse of getImgListJson above.
			one.setFeed_images(Images.getImageList(cursor.getString(cursor.getColumnIndex("CONTENT_IMG"))));
			one.setSource_url(cursor.getString(cursor.getColumnIndex("WEB_URL")));
			// TAG holds the string from getTagListJson, and getTagList turns it back into a list.
			one.setListTag(getTagList(cursor.getString(cursor.getColumnIndex("TAG"))));
			if(!current){
				one.setFavorite(cursor.getInt(cursor.getColumnIndex("FAVORITE")));
				one.setTopImageUrl(cursor.getString(cursor.getColumnIndex("TOP_IMAGE_ID")));
				one.setComment_number(cursor.getString(cursor.getColumnIndex("COMMENTS_NUM")));
				one.setChannel_classifyId(cursor.getString(cursor.getColumnIndex("CLASSIFY_ID")));
				one.setPinglun_List(Pinglun.getCommList(cursor.getString(cursor.getColumnIndex("COMMENTS_SHOW"))));
			} else {
				// Rows read with current true carry no FAVORITE column, so the item is marked
				// favorite (1). topImageUrl stays "", and comment_number, channel_classifyId and
				// pinglun_List stay null.
				one.setFavorite(1);
			}
		}
		return one;
	}
	
	/**
	 * Builds one item per row in cursor order. For example, a cursor with 3 rows gives a list of
	 * 3. The cursor is left past its last row and is not closed.
	 */
	public static ArrayList<Content_Channel> getContentListByCursor(Cursor cursor,boolean current){
		try {
			// A null or empty cursor gives null, not an empty list, so callers must check for
			// null.
			if(cursor!=null&&cursor.getCount()!=0){
				ArrayList<Content_Channel> all = new ArrayList<Content_Channel>();
				// Rewinds first, so rows already passed by earlier reads are still included.
				cursor.moveToFirst();
				while(!cursor.isAfterLast()){
					 Content_Channel one = getContentByCursor(cursor,current);
					 all.add(one);
					 cursor.moveToNext();
				}
				
				return all;
			}
		} catch (Exception e) {
			// One failing row drops the whole list: the partial result is discarded and null is
			// returned.
			Console.printStackTrace(e);
		}
		
		return null;
	}
	
	/**
	 * A null list gives null, which getValuesForAllContent stores as a null TAG value. Otherwise
	 * Tools.getString makes the string.
	 */
	public static String getTagListJson(List<String> listTag) throws JSONException{
		String re = null;
		if(listTag!=null){
			re = Tools.getString(listTag);
		}
		return re;
	}
	
	
	/**
	 * Passes the stored TAG string straight to Tools.getList and returns its result as is.
	 */
	public static ArrayList<String> getTagList(String Tag) throws JSONException{
		
		return Tools.getList(Tag);
	}
	


}
