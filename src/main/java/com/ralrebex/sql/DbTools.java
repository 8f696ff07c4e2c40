/*
 * Static helpers that read and write the app's tables through the ContentResolver, using the URIs
 * and column names declared in RalrebexDBTable. Changes with several steps are gathered into
 * ContentProviderOperation lists and sent in one applyBatch call. In each list, the deletes come
 * before the inserts they make room for. The current user row is found by the user id kept in
 * Store preferences. Each channel's refresh state lives in the request table under a (request
 * type, channel id) pair: initRefresh creates that row, and updateRefresh and updateChannelData
 * later rewrite its time and page.
 */
package com.ralrebex.sql;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import com.ralrebex.object.Content_Channel;
import com.ralrebex.object.RefreshRecode;
import com.ralrebex.object.User;
import com.ralrebex.tools.Console;
import com.ralrebex.tools.Store;

import java.util.ArrayList;
import java.util.List;

/**
 * DataBase操作方法集合
 *
 */
public class DbTools {
	
	/**
	 * Log tag passed to Console for the refresh and timing messages below.
	 */
	private static  final String TAG = "DbTools";
	/**
	 * Private so the class is used only through its static methods.
	 */
	private DbTools(){
		
	}
	
	/**
	 * Selection that matches one refresh record; every caller passes two arguments in this order,
	 * the request type as text and then the channel id.
	 */
	private static final String UPDATE_REQUEST = RalrebexDBTable.RequestMessageTable.COLUMS_REQUEST_TYPE
										+ "=? AND "
										+ RalrebexDBTable.RequestMessageTable.COLUMS_REQUEST_MAIN +"=?";
	
	/**
	 * Selection for the cached rows of one channel, keyed on CLASSIFY_ID, which is the column
	 * updateChannelData fills with the channel id for non-favorite rows.
	 */
	private static final String RESOURCE_CHANNEL_ID = RalrebexDBTable.ReaderResourcesTable.COLUMS_CLASSIFY_ID + "=?";
	
	/**
	* 方法功能:数据库帮助类  创建或更新用户数据表记录
	* @param context 上下文
	* @param user 用户对象
	 * @throws Exception 
	*/
	public static void createOrUpdateUser(Context context,User user) throws Exception {
		final Uri USER_CONTENT_URI = RalrebexDBTable.UserTable.CONTENT_URI;
		// The row to inspect is chosen by the id remembered in preferences, not by the incoming
		// user's id, so a change of account shows up as a mismatch below.
		String oldUserId =  Store.getPreference(context, Store.USER_ID);
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = null;
		
		try {
			cursor  = resolver.query(USER_CONTENT_URI, null, RalrebexDBTable.UserTable.COLUMS_USER_ID + "=?", new String[] { oldUserId }, null);
			ContentValues values = User.user2ContentValues(user);
			if(cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				int id_index =  cursor.getColumnIndex(RalrebexDBTable.UserTable.COLUMS_USER_ID);
				String oldId = cursor.getString(id_index);
				// The query filtered on the stored id, so this compares the stored id with the new
				// one. Stored "A" and new "B" sends the call to initUser, which clears the table
				// and inserts B; stored "A" and new "A" falls through to an update in place. The
				// return still runs the finally block, so the cursor is closed.
				if(oldId == null || !oldId.equals(user.getUser_id())) {
					initUser(context, user);
					return;
				}
				// Updates by the id carried in the new values, which on this path equals the
				// stored id.
				resolver.update(USER_CONTENT_URI, values, RalrebexDBTable.UserTable.COLUMS_USER_ID + "=?", new String[] { values.getAsString(RalrebexDBTable.UserTable.COLUMS_USER_ID) });
			} else {
				// No row exists under the stored id, for example on a first login or when the
				// preference is missing, so the user is inserted without clearing any other rows.
				resolver.insert(USER_CONTENT_URI, values);
			}
			
		} finally {
			if(cursor != null  && !cursor.isClosed()) {
				cursor.close();
				cursor = null;
			}
		}
	}
	
	/**
	* 方法功能:初始化用户数据表记录
	* @param context 上下文
	*/
	public static void initUser(Context context) {
		ContentResolver resolver = context.getContentResolver();
		// A null selection deletes every row, which leaves no current user in the table.
		resolver.delete(RalrebexDBTable.UserTable.CONTENT_URI, null, null);
	}
	
	/**
	 * 方法功能:初始化用户数据
	 * @param context 上下文
	 * @param user 用户对象
	 */
	public static void initUser(Context context,User user)  throws Exception{
		final Uri userUri = RalrebexDBTable.UserTable.CONTENT_URI;
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// The delete must stay ahead of the insert in the list; if the order were reversed, the
		// batch would remove the row it had just added.
		ops.add(ContentProviderOperation
				.newDelete(userUri)
				.withSelection(null, null)
				.build());
		ops.add(ContentProviderOperation
				.newInsert(userUri)
				.withValues(User.user2ContentValues(user))
				.build());
		context.getContentResolver().applyBatch(RalrebexLogicProvider.AUTHORITY, ops);
	}
	
	/**
	* 方法功能:获取当前用户数据库中的信息
	* @param context 上下文
	* @return  user 用户信息
	* @throws Exception
	*/
	public static User getFaceUser(Context context) throws Exception{
		User user = null;
		// Looks the user up by the id saved in preferences; the caller receives whatever
		// User.cursor2User makes of the cursor, including an empty one.
		String oldUserId =  Store.getPreference(context, Store.USER_ID);
		final Uri USER_CONTENT_URI = RalrebexDBTable.UserTable.CONTENT_URI;
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor  = null;
		try {
			cursor = resolver.query(USER_CONTENT_URI, null, RalrebexDBTable.UserTable.COLUMS_USER_ID + "=?", new String[] { oldUserId }, null);
			user = User.cursor2User(cursor);
		}finally {
			if(cursor != null  && !cursor.isClosed())
				cursor.close();
		}
		return user;
	}
	
	/**
	* 方法功能:清除缓存的频道文章数据
	* @param context 上下文
	*/
	public static void clearCachData(Context context) throws Exception {
		ContentResolver resolver = context.getContentResolver();
		// Removes every cached article row for all channels; the user, request, favorite and
		// subscribe tables are left untouched.
		resolver.delete(RalrebexDBTable.ReaderResourcesTable.CONTENT_URI, null, null);
	}
	
	/**
	* 方法功能:清除所有数据，包括用户表
	* @param context 上下文
	*/
	public static void clearAllData(Context context) throws Exception {
		// Empties all five tables declared in RalrebexDBTable in one batch. Because the refresh
		// records go too, the next initRefresh starts each channel again at page 1 with an empty
		// time.
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ops.add(ContentProviderOperation
				.newDelete(RalrebexDBTable.UserTable.CONTENT_URI)
				.withSelection(null, null)
				.build());
		ops.add(ContentProviderOperation
				.newDelete(RalrebexDBTable.ReaderResourcesTable.CONTENT_URI)
				.withSelection(null, null)
				.build());
		ops.add(ContentProviderOperation
				.newDelete(RalrebexDBTable.RequestMessageTable.CONTENT_URI)
				.withSelection(null, null)
				.build());
		ops.add(ContentProviderOperation
				.newDelete(RalrebexDBTable.UserFavoritesTable.CONTENT_URI)
				.withSelection(null, null)
				.build());
		ops.add(ContentProviderOperation
				.newDelete(RalrebexDBTable.UserSubscribeTable.CONTENT_URI)
				.withSelection(null, null)
				.build());
		context.getContentResolver().applyBatch(RalrebexLogicProvider.AUTHORITY, ops);
	}
	
	/*
	 * Read the refresh record for the given type and channel, creating one (page 1, empty time) if none exists
	 */
	public static RefreshRecode initRefresh(Context context, int type, String channel_id) {
		RefreshRecode recoder = null;
		Cursor resouce = null;
		try {
			resouce = context.getContentResolver().query(RalrebexDBTable.RequestMessageTable.CONTENT_URI,
														 null,
														 UPDATE_REQUEST,
														 new String[]{"" + type, channel_id },
														 null);
			// A null cursor and an empty one are handled alike: a fresh record with page 1 and an
			// empty time is built and written to the table, so that later updates keyed on the
			// same pair find a row.
			if(resouce == null || resouce.getCount() == 0) {
				recoder = new RefreshRecode();
				recoder.setRequest_type(type);
				recoder.setRequest_main(channel_id);
				recoder.setPage(1);
				recoder.setTime("");
				ContentValues value = RefreshRecode.getContentValues(recoder);
				context.getContentResolver().insert(RalrebexDBTable.RequestMessageTable.CONTENT_URI, value);
				
			} else {
				// An existing row is parsed from the cursor by RefreshRecode and returned without
				// any write.
				recoder = RefreshRecode.getRefreshRecodeFromDB(resouce);
			}
		} finally {
			if(resouce != null)
				resouce.close();
		}
		if(recoder != null)
			Console.e(TAG, "init message: time = " + recoder.getTime() + "  page = " + recoder.getPage());
		return recoder;
	}
	
	/**
	 * Update refresh time and page of the channel's refresh record (request type 1)
	 * @param context
	 * @param channel_id
	 * @param lastTime
	 * @param page
	 */
	public static void updateRefresh(Context context, String channel_id, String lastTime, int page) {
		ContentValues values = new ContentValues();
		values.put(RalrebexDBTable.RequestMessageTable.COLUMS_REFRESH_TIME, lastTime);
		values.put(RalrebexDBTable.RequestMessageTable.COLUMS_PAGE, page);
		// Only updates existing rows: if initRefresh has not yet created the row for this channel,
		// nothing matches and nothing is stored. The request type is fixed to RECODE_TYPE_TOPSTORY
		// rather than passed in.
		context.getContentResolver().update(RalrebexDBTable.RequestMessageTable.CONTENT_URI,
											values,
											UPDATE_REQUEST,
											new String[]{ "" + RefreshRecode.RECODE_TYPE_TOPSTORY, channel_id} );
	}
	
	
	/**
	 * put new data into database
	 * @param context
	 * @param isFav   whether add data to favorite table or common table
	 * @param isDelete  whether delete data before perform operation
	 * @param type
	 * @param channelId
	 * @param lastTime
	 * @param page
	 * @param listCon
	 * @throws RemoteException
	 * @throws OperationApplicationException
	 */
	public static void updateChannelData(Context context, boolean isFav, boolean isDelete, int type, String channelId, String lastTime, int page, ArrayList<Content_Channel> listCon)  
		 throws RemoteException, OperationApplicationException {
		Console.e(TAG, "channelId=" + channelId);
		long start = System.currentTimeMillis();
		Uri resource;
		// isFav picks the destination table for the delete and the inserts; the update of the
		// refresh record always goes to the request table.
		if(isFav)
			resource = RalrebexDBTable.UserFavoritesTable.CONTENT_URI;
		else
			resource = RalrebexDBTable.ReaderResourcesTable.CONTENT_URI;
		Uri request = RalrebexDBTable.RequestMessageTable.CONTENT_URI;
		ContentValues valuesReq = new ContentValues();
		valuesReq.put(RalrebexDBTable.RequestMessageTable.COLUMS_REFRESH_TIME, lastTime);
		valuesReq.put(RalrebexDBTable.RequestMessageTable.COLUMS_PAGE, page);
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// The optional delete comes first so it clears the channel's old rows before the new ones
		// are added. Reader rows are keyed on (CLASSIFY_ID, FEED_ID), so re-adding a feed already
		// stored for this channel without the delete would collide with that key.
		if(isDelete)
			ops.add(ContentProviderOperation
					.newDelete(resource)
					.withSelection(RESOURCE_CHANNEL_ID, new String[]{ channelId })
					.build());
		// The refresh time and page are written in the same batch as the content. For example,
		// isDelete true with three items gives five operations: one delete, one update and three
		// inserts. An empty list still sends the update, plus the delete when isDelete is true.
		ops.add(ContentProviderOperation
				.newUpdate(request)
				.withSelection(UPDATE_REQUEST, new String[]{ "" + type, channelId} )
				.withValues(valuesReq)
				.build());
		
		ContentValues[] resoucesValues = new ContentValues[listCon.size()];
		for(int n = 0; n < listCon.size(); n++) {
			resoucesValues[n] = Content_Channel.getValuesForAllContent(listCon.get(n), isFav);
			// Stamping the channel id is what lets getContentListFromDB and the delete above find
			// these rows by channel.
			if(!isFav)
				resoucesValues[n].put(RalrebexDBTable.ReaderResourcesTable.COLUMS_CLASSIFY_ID, channelId);
			
			ops.add(ContentProviderOperation
					.newInsert(resource)
					.withValues(resoucesValues[n])
					.build());
		}
		
		context.getContentResolver().applyBatch(RalrebexLogicProvider.AUTHORITY, ops);
		long end = System.currentTimeMillis();
		Console.e(TAG, "total time=" + (end - start));
	}
	
	/**
	 * replace the contents of user_favorite table with the given list
	 * @param resolver
	 * @param list
	 */
	public static void updateFavData(ContentResolver resolver,  List<Content_Channel> list) {
		int length = list.size();
		ContentValues[] values = new ContentValues[length];
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// Every favorite is deleted and then the whole list is inserted, so afterwards the table
		// holds exactly this list.
		ops.add(ContentProviderOperation
				.newDelete(RalrebexDBTable.UserFavoritesTable.CONTENT_URI)
				.withSelection(null, null)
				.build());
		// Items are inserted from last to first, so the first item gets the highest rowid. Because
		// getContentListFromDB reads favorites by ROWID DESC, the list [a, b, c] is inserted as c,
		// b, a and read back as a, b, c.
		for (int i = length - 1; i >= 0; i--) {
			values[i] = Content_Channel.getValuesForAllContent(list.get(i), true);
			ops.add(ContentProviderOperation
					.newInsert(RalrebexDBTable.UserFavoritesTable.CONTENT_URI)
					.withValues(values[i])
					.build());

		}
		// Failures are printed and swallowed, so the caller gets no sign that the table was not
		// replaced.
		try {
			resolver.applyBatch(RalrebexLogicProvider.AUTHORITY, ops);
		} catch (RemoteException e) {
			Console.printStackTrace(e);
		} catch (OperationApplicationException e) {
			Console.printStackTrace(e);
		}

	}
	
	/**
	 * Returns either the cached rows of one channel in ascending rowid order, or all favorites in
	 * descending rowid order, converted to Content_Channel objects.
	 */
	public static ArrayList<Content_Channel> getContentListFromDB(ContentResolver resolver, boolean isFav, String channelId) {
		Cursor cursor = null;
		Uri uri;
		String selection = "", sortOrder;
		String[] selectionArgs = null;
		
		if (!isFav) {
			selection = RESOURCE_CHANNEL_ID;
			// A null channelId becomes the literal text "null" at this point.
			selectionArgs = new String[]{ String.valueOf(channelId) };
			sortOrder = RalrebexDBTable.DEFAULT_DATA_ORDER;
			uri = RalrebexDBTable.ReaderResourcesTable.CONTENT_URI;
		} else {
			// The favorites branch leaves channelId out of the query entirely.
			sortOrder = RalrebexDBTable.DESC_DATA_ORDER;
			uri = RalrebexDBTable.UserFavoritesTable.CONTENT_URI;
		}
		cursor = resolver.query(uri, null, selection, selectionArgs, sortOrder);
		ArrayList<Content_Channel> listCon = Content_Channel.getContentListByCursor(cursor, isFav);

		// The cursor is closed only after Content_Channel has finished building the list from it.
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
		return listCon;
	}
		
	
}
