/*
 * Declares the schema of the app's five SQLite tables and the content URIs through which DbTools
 * reaches them. Each nested class holds a table name, a URI made of the shared provider authority
 * plus that name, the column-name constants used in selections and ContentValues, and CREATE_TABLE
 * and DROP_TABLE statements built from those same constants. As a result, changing a constant
 * changes both the schema and every query that uses it. Every table carries five spare REMARK
 * columns: REMARK0 and REMARK1 are INTEGER, and REMARK2 to REMARK4 are NVARCHAR.
 */
package com.ralrebex.sql;

import android.net.Uri;
import android.provider.BaseColumns;

/*
 * 列名（包括表名）的异常情况，要手动添加或删除：
 * 	1、ALTER TABLE table_name RENAME TO new_table_name 修改表名
 *	2、ALTER TABLE table_name ADD column_name datatype  添加列名 
 *	3、插入数据可以通过事务执行，极大提高效率
 * 
 */

public class RalrebexDBTable {

	// 数据库默认升序
	public static final String DEFAULT_DATA_ORDER = "ROWID ASC";
	// 数据库默认降序
	public static final String DESC_DATA_ORDER = "ROWID DESC";

	/**
	 * @category 用于保存用户刷新频道文章请求信息表
	 */
	public static class RequestMessageTable implements BaseColumns {

		/**
		 * Holds one refresh record per request type and channel pair. The schema puts no unique
		 * constraint on that pair, so uniqueness rests on DbTools.initRefresh inserting a row only
		 * when its lookup finds none.
		 */
		public static final String TABLE_NAME = "REQUEST_MESSAGE";

		/**
		 * Every table's URI uses the authority com.ralrebex.provider, so the URIs differ only in
		 * their final path segment, the table name.
		 */
		public final static Uri CONTENT_URI = Uri
				.parse("content://com.ralrebex.provider/" + TABLE_NAME);

		/**
		 * Spelled "_ID" while BaseColumns._ID is lowercase; SQLite column names ignore case, so
		 * both refer to the same column.
		 */
		public static final String COLUMS_ID = "_ID";
		/**
		 * Stored as text; initRefresh starts it as an empty string, and later writes store
		 * whatever value the caller passes.
		 */
		public static final String COLUMS_REFRESH_TIME = "REFRESH_TIME"; // 上次刷新时间
		/**
		 * initRefresh starts it at 1, and updateRefresh and updateChannelData overwrite it with
		 * the caller's page.
		 */
		public static final String COLUMS_PAGE = "PAGE"; // 上次刷新所在的页数
		/**
		 * DbTools binds the type as a string; because this column has INTEGER affinity, SQLite
		 * converts a numeric string argument to a number before comparing, so "1" matches a stored
		 * 1.
		 */
		public static final String COLUMS_REQUEST_TYPE = "REQUEST_TYPE"; // 请求数据类型
		/**
		 * DbTools stores the channel id here and always matches it together with REQUEST_TYPE.
		 */
		public static final String COLUMS_REQUEST_MAIN = "REQUEST_MAIN"; // 请求后根据用户的选择保存数据参考值
		public static final String COLUMS_REMARK0 = "REMARK0"; // int型扩展字段0
		public static final String COLUMS_REMARK1 = "REMARK1"; // int型扩展字段1
		public static final String COLUMS_REMARK2 = "REMARK2"; // 字符串型扩展字段2
		public static final String COLUMS_REMARK3 = "REMARK3"; // 字符串型扩展字段3

		public static final String COLUMS_REMARK4 = "REMARK4"; // 字符串型扩展字段4

		/**
		 * NVARCHAR is not a native SQLite type; under SQLite's affinity rules, any declared type
		 * containing "CHAR" gets TEXT affinity, so these columns hold text. AUTOINCREMENT makes
		 * _ID an alias of ROWID whose values are never reused after deletes.
		 */
		public final static String CREATE_TABLE = "CREATE TABLE "
				+ TABLE_NAME
				+ " "
				+ "("
				+ COLUMS_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ COLUMS_REFRESH_TIME
				+ " NVARCHAR,"
				+ COLUMS_PAGE
				+ " INTEGER,"
				+ COLUMS_REQUEST_TYPE
				+ " INTEGER,"
				+ COLUMS_REQUEST_MAIN
				+ " NVARCHAR,"
				+ COLUMS_REMARK0
				+ " INTEGER,"
				+ COLUMS_REMARK1
				+ " INTEGER,"
				+ COLUMS_REMARK2
				+ " NVARCHAR,"
				+ COLUMS_REMARK3
				+ " NVARCHAR," + COLUMS_REMARK4 + " NVARCHAR" + ");";

		/**
		 * IF EXISTS makes the statement succeed even when the table is absent.
		 */
		public final static String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

	}


	/**
	 * Cache of channel article rows; DbTools.updateChannelData writes it and getContentListFromDB
	 * reads it one channel at a time.
	 */
	public static class ReaderResourcesTable implements BaseColumns {

		public static final String TABLE_NAME = "READER_RESOURCES";

		public final static Uri CONTENT_URI = Uri
				.parse("content://com.ralrebex.provider/" + TABLE_NAME);

		public static final String COLUMS_FEED_ID = "FEED_ID"; // 频道流唯一标识
		/**
		 * DbTools writes the channel id passed to updateChannelData into this column, and filters
		 * on it when reading or deleting a channel's cache.
		 */
		public static final String COLUMS_CLASSIFY_ID = "CLASSIFY_ID"; // 对应频道唯一标识
		public static final String COLUMS_FEED_TYPE = "FEED_TYPE"; // 标识的是文章（ARTILCE）/英雄（HERO）
		public static final String COLUMS_TOP_IMAGE_ID = "TOP_IMAGE_ID"; // 顶部栏用数据
		public static final String COLUMS_SOURCE_NAME = "SOURCE_NAME"; // 发布者名字
		public static final String COLUMS_SOURCE_ID = "SOURCE_ID"; // 发布者ID
		public static final String COLUMS_SOURCE_IMG = "SOURCE_IMG"; // 发布者头像

		public static final String COLUMS_FAVORITE = "FAVORITE"; // 是否添加喜欢状态:0未添加关注，1已添加关注,2不推荐此文章

		public static final String COLUMS_TITLE = "TITLE"; // 文章标题
		public static final String COLUMS_AUTHOR = "AUTHOR"; // 文章作者
		public static final String COLUMS_TIME = "TIME"; // 发布时间
		public static final String COLUMS_LIKE_NUM = "LIKE_NUM"; // 喜欢全量
		public static final String COLUMS_LIKE_LOCAL = "LIKE_LOCAL"; // 喜欢局部量
		public static final String COLUMS_CONTENT = "CONTENT"; // content内容
		public static final String COLUMS_COVER = "COVER"; // 封面：默认选取第一张图
		public static final String COLUMS_CONTENT_IMG = "CONTENT_IMG"; // 文本的图片集合
		public static final String COLUMS_WEB_URL = "WEB_URL"; // web连接地址
		public static final String COLUMS_TAG = "TAG"; // 标签
		public static final String COLUMS_COMMENTS_NUM = "COMMENTS_NUM"; // 评论数
		public static final String COLUMS_COMMENTS_SHOW = "COMMENTS_SHOW"; // 评论数显示信息
		/**
		 * Separate from CLASSIFY_ID, and DbTools neither sets it nor filters on it; only
		 * CLASSIFY_ID ties a row to the channel it was fetched for.
		 */
		public static final String COLUMS_CHANNEL_ID = "CHANNEL_ID"; // 频道id
		public static final String COLUMS_REMARK0 = "REMARK0"; // int型扩展字段0
		public static final String COLUMS_REMARK1 = "REMARK1"; // int型扩展字段1
		public static final String COLUMS_REMARK2 = "REMARK2"; // 字符串型扩展字段2
		public static final String COLUMS_REMARK3 = "REMARK3"; // 字符串型扩展字段3
		public static final String COLUMS_REMARK4 = "REMARK4"; // 字符串型扩展字段4

		/**
		 * The composite key (CLASSIFY_ID, FEED_ID) lets one feed be cached under several channels,
		 * but only once per channel; a second insert of the same pair breaks the key. Since no
		 * single column is an INTEGER PRIMARY KEY, the table keeps a separate implicit ROWID,
		 * which DEFAULT_DATA_ORDER sorts by so rows come back in insertion order.
		 */
		public final static String CREATE_TABLE = "CREATE TABLE "
				+ TABLE_NAME
				+ " "
				+ "("
				+ COLUMS_FEED_ID
				+ " NVARCHAR,"
				+ COLUMS_CLASSIFY_ID
				+ " NVARCHAR,"
				+ COLUMS_CHANNEL_ID
				+ " NVARCHAR,"
				+ COLUMS_FEED_TYPE
				+ " NVARCHAR,"
				+ COLUMS_TOP_IMAGE_ID
				+ " NVARCHAR,"
				+ COLUMS_SOURCE_ID
				+ " NVARCHAR,"
				+ COLUMS_SOURCE_NAME
				+ " NVARCHAR,"
				+ COLUMS_SOURCE_IMG
				+ " NVARCHAR,"
				+ COLUMS_FAVORITE
				+ " INTEGER,"
				+ COLUMS_TITLE
				+ " NVARCHAR,"
				+ COLUMS_AUTHOR
				+ " NVARCHAR,"
				+ COLUMS_TIME
				+ " NVARCHAR,"
				+ COLUMS_LIKE_NUM
				+ " INTEGER,"
				+ COLUMS_LIKE_LOCAL
				+ " INTEGER,"
				+ COLUMS_CONTENT
				+ " NVARCHAR,"
				+ COLUMS_COVER
				+ " NVARCHAR,"
				+ COLUMS_CONTENT_IMG
				+ " NVARCHAR,"
				+ COLUMS_WEB_URL
				+ " NVARCHAR,"
				+ COLUMS_TAG
				+ " NVARCHAR,"
				+ COLUMS_COMMENTS_NUM
				+ " INTEGER,"
				+ COLUMS_COMMENTS_SHOW
				+ " NVARCHAR,"
				+ COLUMS_REMARK0
				+ " INTEGER,"
				+ COLUMS_REMARK1
				+ " INTEGER,"
				+ COLUMS_REMARK2
				+ " NVARCHAR,"
				+ COLUMS_REMARK3
				+ " NVARCHAR,"
				+ COLUMS_REMARK4
				+ " NVARCHAR, PRIMARY KEY("
				+ COLUMS_CLASSIFY_ID + ", " + COLUMS_FEED_ID + ")" + ");";
		/**
		 * Used the same way as the other DROP_TABLE constants; it removes the cached rows along
		 * with the table.
		 */
		public final static String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

	}

	/**
	 * Favorites table holding a subset of the reader columns: it has no CLASSIFY_ID, TOP_IMAGE_ID,
	 * FAVORITE, COMMENTS_NUM or COMMENTS_SHOW. DbTools reads it with the highest rowid first.
	 */
	public static class UserFavoritesTable implements BaseColumns {

		public static final String TABLE_NAME = "USER_FAVORITES";

		public final static Uri CONTENT_URI = Uri
				.parse("content://com.ralrebex.provider/" + TABLE_NAME);

		public static final String COLUMS_FEED_ID = "FEED_ID"; // 频道流唯一标识
		/**
		 * Part of this table's primary key together with FEED_ID. DbTools never writes it itself,
		 * so its value comes only from the ContentValues built for each item.
		 */
		public static final String COLUMS_CHANNEL_ID = "CHANNEL_ID"; // 对应频道唯一标识
		public static final String COLUMS_FEED_TYPE = "FEED_TYPE"; // 标识的是文章（ARTILCE）/英雄（HERO）
		public static final String COLUMS_SOURCE_NAME = "SOURCE_NAME"; // 发布者名字
		public static final String COLUMS_SOURCE_ID = "SOURCE_ID"; // 发布者ID
		public static final String COLUMS_SOURCE_IMG = "SOURCE_IMG"; // 发布者头像
		public static final String COLUMS_TITLE = "TITLE"; // 文章标题
		public static final String COLUMS_AUTHOR = "AUTHOR"; // 文章作者
		public static final String COLUMS_TIME = "TIME"; // 发布时间
		public static final String COLUMS_LIKE_NUM = "LIKE_NUM"; // 喜欢全量
		public static final String COLUMS_LIKE_LOCAL = "LIKE_LOCAL"; // 喜欢局部量
		public static final String COLUMS_CONTENT = "CONTENT"; // content内容
		public static final String COLUMS_COVER = "COVER"; // 封面：默认选取第一张图
		public static final String COLUMS_CONTENT_IMG = "CONTENT_IMG"; // 文本的图片集合
		public static final String COLUMS_WEB_URL = "WEB_URL"; // web连接地址
		public static final String COLUMS_TAG = "TAG"; // 标签
		public static final String COLUMS_REMARK0 = "REMARK0"; // int型扩展字段0
		public static final String COLUMS_REMARK1 = "REMARK1"; // int型扩展字段1
		public static final String COLUMS_REMARK2 = "REMARK2"; // 字符串型扩展字段2
		public static final String COLUMS_REMARK3 = "REMARK3"; // 字符串型扩展字段3
		public static final String COLUMS_REMARK4 = "REMARK4"; // 字符串型扩展字段4

		/**
		 * Keyed on (CHANNEL_ID, FEED_ID), so a list given to DbTools.updateFavData that contains
		 * two items with the same pair would break the key during the inserts that follow the full
		 * delete.
		 */
		public final static String CREATE_TABLE = "CREATE TABLE "
				+ TABLE_NAME
				+ " "
				+ "("
				+ COLUMS_FEED_ID
				+ " NVARCHAR,"
				+ COLUMS_CHANNEL_ID
				+ " NVARCHAR,"
				+ COLUMS_FEED_TYPE
				+ " NVARCHAR,"
				+ COLUMS_SOURCE_ID
				+ " NVARCHAR,"
				+ COLUMS_SOURCE_NAME
				+ " NVARCHAR,"
				+ COLUMS_SOURCE_IMG
				+ " NVARCHAR,"
				+ COLUMS_TITLE
				+ " NVARCHAR,"
				+ COLUMS_AUTHOR
				+ " NVARCHAR,"
				+ COLUMS_TIME
				+ " NVARCHAR,"
				+ COLUMS_LIKE_NUM
				+ " INTEGER,"
				+ COLUMS_LIKE_LOCAL
				+ " INTEGER,"
				+ COLUMS_CONTENT
				+ " NVARCHAR,"
				+ COLUMS_COVER
				+ " NVARCHAR,"
				+ COLUMS_CONTENT_IMG
				+ " NVARCHAR,"
				+ COLUMS_WEB_URL
				+ " NVARCHAR,"
				+ COLUMS_TAG
				+ " NVARCHAR,"
				+ COLUMS_REMARK0
				+ " INTEGER,"
				+ COLUMS_REMARK1
				+ " INTEGER,"
				+ COLUMS_REMARK2
				+ " NVARCHAR,"
				+ COLUMS_REMARK3
				+ " NVARCHAR,"
				+ COLUMS_REMARK4
				+ " NVARCHAR, PRIMARY KEY(" + COLUMS_CHANNEL_ID + ", " + COLUMS_FEED_ID + ")" + ");";
		public final static String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

	}

	/**
	 * @category 表示用户选择的频道表
	 */
	public static class UserSubscribeTable implements BaseColumns {

		/**
		 * Cleared by DbTools.clearAllData; no other method in DbTools reads or writes it.
		 */
		public static final String TABLE_NAME = "USER_SUBSCRIBE";

		public final static Uri CONTENT_URI = Uri
				.parse("content://com.ralrebex.provider/" + TABLE_NAME);

		public static final String COLUMS_ID = "_ID";
		public static final String COLUMS_TYPE_MARK = "TYPE_MARK"; // 频道标签
		public static final String COLUMS_CHANNEL_ID = "CHANNEL_ID"; // 对应频道唯一标识
		public static final String COLUMS_CONTENT = "CONTENT"; // 订阅汇报频道或标签的json数据
		public static final String COLUMS_REMARK0 = "REMARK0"; // int型扩展字段0
		public static final String COLUMS_REMARK1 = "REMARK1"; // int型扩展字段1
		public static final String COLUMS_REMARK2 = "REMARK2"; // 字符串型扩展字段2
		public static final String COLUMS_REMARK3 = "REMARK3"; // 字符串型扩展字段3
		public static final String COLUMS_REMARK4 = "REMARK4"; // 字符串型扩展字段4

		/**
		 * _ID is AUTOINCREMENT and CHANNEL_ID has no constraint, so the same channel can appear in
		 * several rows.
		 */
		public final static String CREATE_TABLE = "CREATE TABLE "
				+ TABLE_NAME
				+ " "
				+ "("
				+ COLUMS_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ COLUMS_TYPE_MARK
				+ " INTEGER,"
				+ COLUMS_CHANNEL_ID
				+ " NVARCHAR,"
				+ COLUMS_CONTENT
				+ " NVARCHAR,"
				+ COLUMS_REMARK0
				+ " INTEGER,"
				+ COLUMS_REMARK1
				+ " INTEGER,"
				+ COLUMS_REMARK2
				+ " NVARCHAR," + COLUMS_REMARK3 + " NVARCHAR," + COLUMS_REMARK4 + " NVARCHAR" + ");";

		public final static String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

	}

	/**
	 * @category 表示用户个人信息表
	 */
	public static class UserTable implements BaseColumns {

		/**
		 * Holds the signed-in user's profile and account-binding columns; DbTools finds the
		 * current row by the USER_ID saved in preferences.
		 */
		public static final String TABLE_NAME = "USER";

		public final static Uri CONTENT_URI = Uri
				.parse("content://com.ralrebex.provider/" + TABLE_NAME);

		/**
		 * The primary key, so there is at most one row per id. DbTools.createOrUpdateUser updates
		 * the row in place when the incoming id equals the stored one, and otherwise clears the
		 * table before inserting.
		 */
		public static final String COLUMS_USER_ID = "USER_ID"; // 用户ID
		public static final String COLUMS_NAME = "NAME"; // 用户姓名
		public static final String COLUMS_HEAD_IMG = "HEAD_IMG"; // 头像
		public static final String COLUMS_SIGNATURE = "SIGNATURE"; // 签名
		public static final String COLUMS_PHONE_NUM = "PHONE_NUM"; // 电话
		public static final String COLUMS_EMAIL = "EMAIL"; // 邮箱
		public static final String COLUMS_SEX = "SEX"; // 性别:0为未知，1为男，2为女
		public static final String COLUMS_BIRTHDAY = "BIRTHDAY"; // 生日
		public static final String COLUMS_COMPANY = "COMPANY"; // 公司
		public static final String COLUMS_SCHOOL = "SCHOOL"; // 学校
		public static final String COLUMS_ISBIND_WEIBO_SINA = "ISBIND_WEIBO_SINA"; 	// 微博绑定状态:0为未绑定，1为绑定
		public static final String COLUMS_ISBIND_WEIBO_TENCENT = "ISBIND_WEIBO_TENCENT"; 	// 腾讯绑定状态:0为未绑定，1为绑定
		public static final String COLUMS_ISBIND_ACCOUNT_QQ = "ISBIND_ACCOUNT_QQ"; 	// QQ绑定状态:0为未绑定，1为绑定
		public static final String COLUMS_ISBIND_ACCOUNT_XIAONEI = "ISBIND_ACCOUNT_XIAONEI"; 	// 人人绑定状态：0为未绑定，1为绑定
		/**
		 * Key and secret columns come in pairs for each linked service and are NVARCHAR like the
		 * other text columns.
		 */
		public static final String COLUMS_KEY_SINA = "KEY_SINA";
		public static final String COLUMS_SECRET_SINA = "SECRET_SINA";
		public static final String COLUMS_KEY_TENCENT = "KEY_TENCENT";
		public static final String COLUMS_SECRET_TENCENT = "SECRET_TENCENT";
		public static final String COLUMS_KEY_QQ = "KEY_QQ";
		public static final String COLUMS_SECRET_QQ= "SECRET_QQ";
		public static final String COLUMS_KEY_XIAONEI = "KEY_XIAONEI"; 

    /* 
     * 微博来源
     * Weibo, Tencent weibo, Renren, QQ 
     */
	    
		public static final String COLUMS_USER_CHANNEL = "USER_CHANNEL"; // 用户偏好频道(json格式)
		public static final String COLUMS_ACCOUNT = "ACCOUNT"; // 用户账号
		public static final String COLUMS_ADDRESS = "ADDRESS"; // 用户详细地址
		public static final String COLUMS_AUTO = "AUTO";
		public static final String COLUMS_CITY = "CITY"; 
		public static final String COLUMS_PASSWORD = "PASSWORD"; 
		public static final String COLUMS_VERIFY_CODE = "VERIFY_CODE"; 
		public static final String COLUMS_REMARK0 = "REMARK0"; // int型扩展字段0
		public static final String COLUMS_REMARK1 = "REMARK1"; // int型扩展字段1
		public static final String COLUMS_REMARK2 = "REMARK2"; // 字符串型扩展字段2
		public static final String COLUMS_REMARK3 = "REMARK3"; // 字符串型扩展字段3
		public static final String COLUMS_REMARK4 = "REMARK4"; // 字符串型扩展字段4

		/**
		 * USER_ID is declared NVARCHAR PRIMARY KEY rather than INTEGER PRIMARY KEY, so it is not a
		 * ROWID alias. Inserting a second row with an existing USER_ID breaks the key, which is
		 * why DbTools.initUser deletes before it inserts.
		 */
		public final static String CREATE_TABLE = "CREATE TABLE "
				+ TABLE_NAME
				+ " "
				+ "("
				+ COLUMS_USER_ID
				+ " NVARCHAR PRIMARY KEY,"
				+ COLUMS_NAME
				+ " NVARCHAR,"
				+ COLUMS_HEAD_IMG
				+ " NVARCHAR,"
				+ COLUMS_SIGNATURE
				+ " NVARCHAR,"
				+ COLUMS_PHONE_NUM
				+ " NVARCHAR,"
				+ COLUMS_EMAIL
				+ " NVARCHAR,"
				+ COLUMS_SEX
				+ " INTEGER,"
				+ COLUMS_BIRTHDAY
				+ " NVARCHAR,"
				+ COLUMS_COMPANY
				+ " NVARCHAR,"
				+ COLUMS_SCHOOL
				+ " NVARCHAR,"
				+ COLUMS_ISBIND_WEIBO_SINA
				+ " INTEGER,"
				+ COLUMS_ISBIND_WEIBO_TENCENT
				+ " INTEGER,"
				+ COLUMS_ISBIND_ACCOUNT_QQ
				+ " INTEGER,"
				+ COLUMS_ISBIND_ACCOUNT_XIAONEI
				+ " INTEGER,"
				+ COLUMS_KEY_SINA
				+ " NVARCHAR,"
			 	+ COLUMS_SECRET_SINA
			 	+ " NVARCHAR,"
				+ COLUMS_KEY_TENCENT
				+ " NVARCHAR,"
			 	+ COLUMS_SECRET_TENCENT
			 	+ " NVARCHAR,"
				+ COLUMS_KEY_QQ
				+ " NVARCHAR,"
			 	+ COLUMS_SECRET_QQ
			 	+ " NVARCHAR,"
				+ COLUMS_KEY_XIAONEI
			 	+ " NVARCHAR,"
				+ COLUMS_USER_CHANNEL
				+ " NVARCHAR,"
				+ COLUMS_ACCOUNT
				+ " NVARCHAR,"
				+ COLUMS_ADDRESS
				+ " NVARCHAR,"
				+ COLUMS_AUTO
				+ " NVARCHAR,"
				+ COLUMS_CITY
				+ " NVARCHAR,"
				+ COLUMS_PASSWORD
				+ " NVARCHAR,"
				+ COLUMS_VERIFY_CODE
				+ " NVARCHAR,"
				+ COLUMS_REMARK0
				+ " INTEGER,"
				+ COLUMS_REMARK1
				+ " INTEGER,"
				+ COLUMS_REMARK2
				+ " NVARCHAR,"
				+ COLUMS_REMARK3
				+ " NVARCHAR,"
				+ COLUMS_REMARK4 + " NVARCHAR" + ");";

		/**
		 * Dropping this table also discards the profile row that the id kept in preferences points
		 * to.
		 */
		public final static String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

	}

}
