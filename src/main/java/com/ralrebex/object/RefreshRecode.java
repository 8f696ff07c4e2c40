/*
 * Keeps the last refresh time and page for one request type and request key, and maps it to and
 * from a database row. getRefreshRecodeFromDB reads the first row of a cursor, and
 * getContentValues writes the same four columns back.
 */
package com.ralrebex.object;

import android.content.ContentValues;
import android.database.Cursor;

import com.ralrebex.tools.Console;

public class RefreshRecode {
	
	private int request_type;//请求类型
	
	private String request_main;//请求字段
	
	private String time;//上次刷新时间
	
	private int page;//上次页数
	
	/**
	 * Request type codes stored in REQUEST_TYPE; the values are 1, 2 and 4.
	 */
	public static final int RECODE_TYPE_TOPSTORY = 1;
	
	public static final int RECODE_TYPE_CHANNEL = 2;

	public static final int RECODE_TYPE_FAC = 4;
	
	

	public int getRequest_type() {
		return request_type;
	}

	public void setRequest_type(int request_type) {
		this.request_type = request_type;
	}

	public String getRequest_main() {
		return request_main;
	}

	public void setRequest_main(String request_main) {
		this.request_main = request_main;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}
	
	/**
	 * Uses only the first row, even when the cursor holds more, and moves the cursor there first.
	 * A null or empty cursor gives null.
	 */
	public static RefreshRecode getRefreshRecodeFromDB(Cursor cursor){
		RefreshRecode recode = null;
		if(cursor!=null&&cursor.getCount()>0){
			cursor.moveToFirst();
			 recode = new RefreshRecode();
			 recode.setTime(cursor.getString(cursor.getColumnIndex("REFRESH_TIME")));
			 recode.setRequest_type(cursor.getInt(cursor.getColumnIndex("REQUEST_TYPE")));
			 recode.setRequest_main(cursor.getString(cursor.getColumnIndex("REQUEST_MAIN")));
			 recode.setPage(cursor.getInt(cursor.getColumnIndex("PAGE")));
		}
		return recode;
		
	}
	
	/**
	 * A null recode makes the getter calls throw; the catch then returns null, so callers must
	 * check before writing the row.
	 */
	public static ContentValues getContentValues(RefreshRecode recode){
		ContentValues newValues = null;
		try {
			newValues= new ContentValues();
			newValues.put("REFRESH_TIME", recode.getTime());
			newValues.put("PAGE", recode.getPage());
			newValues.put("REQUEST_TYPE", recode.getRequest_type());
			newValues.put("REQUEST_MAIN", recode.getRequest_main());
		} catch (Exception e) {
			Console.printStackTrace(e);
			newValues = null;
		}
			return newValues;
	}
}
