/*
 * Holds the lists of channel items parsed for the category and focus views: a top image list, a
 * daily feed list and two more image and text lists. getAllChannelList joins them into one new
 * list for use as a whole.
 */
package com.ralrebex.object;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 分类列表和焦点列表的解析类
 *
 */
public class TopStory implements Serializable{

	private static final long serialVersionUID = 1L;

	private ArrayList<Content_Channel> image_list2;

	private ArrayList<Content_Channel> text_list2;
	
	private ArrayList<Content_Channel> top_image_list;//顶部
	
	private ArrayList<Content_Channel> feed_list;// 每日关注

	public ArrayList<Content_Channel> getImage_list2() {
		return image_list2;
	}

	public void setImage_list2(ArrayList<Content_Channel> image_list2) {
		this.image_list2 = image_list2;
	}

	public ArrayList<Content_Channel> getText_list2() {
		return text_list2;
	}

	public void setText_list2(ArrayList<Content_Channel> text_list2) {
		this.text_list2 = text_list2;
	}

	public ArrayList<Content_Channel> getTop_image_list() {
		return top_image_list;
	}

	public void setTop_image_list(ArrayList<Content_Channel> top_image_list) {
		this.top_image_list = top_image_list;
	}

	public ArrayList<Content_Channel> getFeed_list() {
		return feed_list;
	}

	public void setFeed_list(ArrayList<Content_Channel> feed_list) {
		this.feed_list = feed_list;
	}
	
	/**
	 * Appends the lists in a fixed order (top images, feed, image list, text list) and skips null
	 * ones. It always returns a new list, empty when all are null. For example, 2 top items, a
	 * null feed, 3 images and 1 text give 6 items, with the 2 top items first.
	 */
	public ArrayList<Content_Channel> getAllChannelList() {
		ArrayList<Content_Channel> allList = new ArrayList<Content_Channel>();
		if (top_image_list != null)
			allList.addAll(top_image_list);
		if (feed_list != null)
			allList.addAll(feed_list);
		if (image_list2 != null)
			allList.addAll(image_list2);
		if (text_list2 != null)
			allList.addAll(text_list2);
		return allList;
	}

	
}
