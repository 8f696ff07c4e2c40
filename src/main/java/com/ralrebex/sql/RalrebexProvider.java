/*
 * Exposes one SQLite database of five tables through a content provider, and a static shared
 * matcher resolves its URIs into table names. Each CRUD method maps its URI through
 * getMatchTableName and runs the matching SQLiteDatabase call. On success it calls notifyChange on
 * the same URI, which wakes cursors that query registered with setNotificationUri. bulkInsert and
 * applyBatch wrap their work in one transaction, so the writes commit together or roll back if an
 * exception escapes. The helper builds the schema on first open and rebuilds it on a version
 * change.
 */
package com.ralrebex.sql;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.ralrebex.tools.Console;

import java.util.ArrayList;

public class RalrebexProvider extends ContentProvider {
    /** Debug Tag */
    private static final String TAG = RalrebexProvider.class.getSimpleName();
    public static final String SCHEME = "content://";
    public static final String AUTHORITY = "com.ralrebex.provider";
    public static final String MATHCHER_TYPE_ALL = "com.ralrebex.provider.item/readerdata";
    public static final String MATHCHER_TYPE_ITEM = "com.ralrebex.provider.dir/readerdata";
    public static final String MATHCHER_TYPE_PRIVATE = "com.ralrebex.provider.private/readerdata";
    /**
     * Appended to a table path, it makes a path plus one numeric segment, such as
     * READER_RESOURCES/42, match the _ID code.
     */
    public static final String WILDCARDS = "/#";

    /**
     * Raising this number makes onUpgrade drop and recreate every table, so all stored rows are
     * lost on upgrade.
     */
    private static final int DATABASE_VERSION = 6;
    private static final String DATABASE_NAME = "ralrebex_reader.db";
    public static final String OLD_DATABASE_NAME = "KUYUNDATABASE.db";

    static final int URL_USER = 0;
    static final int URL_USER_ID = 1;
    static final int URL_USERSUB = 2;
    static final int URL_USERSUB_ID = 3;
    static final int URL_READERRESOURCES = 4;
    static final int URL_READERRESOURCES_ID = 5;
    static final int URL_USERFAV = 6;
    static final int URL_USERFAV_ID = 7;
    static final int URL_REQUESTMESSAGE = 8;
    static final int URL_REQUESTMESSAGE_ID = 9;

    /**
     * Shared with subclasses, which add their own paths from their static blocks; a URI that fits
     * no path matches as NO_MATCH.
     */
    protected static final UriMatcher mUriMatcher;

    static {
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        mUriMatcher.addURI(AUTHORITY, "USER", URL_USER);
        mUriMatcher.addURI(AUTHORITY, "USER" + WILDCARDS, URL_USER_ID);
        mUriMatcher.addURI(AUTHORITY, "USER_SUBSCRIBE", URL_USERSUB);
        mUriMatcher.addURI(AUTHORITY, "USER_SUBSCRIBE" + WILDCARDS,
                URL_USERSUB_ID);
        mUriMatcher.addURI(AUTHORITY, "READER_RESOURCES", URL_READERRESOURCES);
        mUriMatcher.addURI(AUTHORITY, "READER_RESOURCES" + WILDCARDS,
                URL_READERRESOURCES_ID);
        mUriMatcher.addURI(AUTHORITY, "USER_FAVORITES", URL_USERFAV);
        mUriMatcher.addURI(AUTHORITY, "USER_FAVORITES" + WILDCARDS,
                URL_USERFAV_ID);
        mUriMatcher.addURI(AUTHORITY, "REQUEST_MESSAGE",
                URL_REQUESTMESSAGE);
        mUriMatcher.addURI(AUTHORITY, "REQUEST_MESSAGE" + WILDCARDS,
                URL_REQUESTMESSAGE_ID);
    }

    protected DatabaseHelper mOpenHelper;

    /**
     * The database file is opened lazily: it is created, and onCreate run, on the first
     * getReadableDatabase or getWritableDatabase call, not when the helper is built.
     */
    protected class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTable(db);
            Console.d(TAG, "DB CREATE");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Data is discarded rather than migrated: tables are dropped and recreated at the
            // current schema, whatever the old version was.
            dropTable(db);
            onCreate(db);
            Console.d(TAG, "DB DROP");
        }

        /**
         * NVARCHAR columns get text affinity under SQLite's type rules, so they store strings;
         * INTEGER columns hold numbers and flags.
         */
        private void createTable(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE USER ("
                    + "USER_ID NVARCHAR PRIMARY KEY,"
                    + "NAME NVARCHAR,"
                    + "HEAD_IMG NVARCHAR,"
                    + "SIGNATURE NVARCHAR,"
                    + "PHONE_NUM NVARCHAR,"
                    + "EMAIL NVARCHAR,"
                    + "SEX INTEGER,"
                    + "BIRTHDAY NVARCHAR,"
                    + "COMPANY NVARCHAR,"
                    + "SCHOOL NVARCHAR,"
                    + "ISBIND_WEIBO_SINA INTEGER,"
                    + "ISBIND_WEIBO_TENCENT INTEGER,"
                    + "ISBIND_ACCOUNT_QQ INTEGER,"
                    + "ISBIND_ACCOUNT_XIAONEI INTEGER,"
                    + "KEY_SINA NVARCHAR,"
                    + "SECRET_SINA NVARCHAR,"
                    + "KEY_TENCENT NVARCHAR,"
                    + "SECRET_TENCENT NVARCHAR,"
                    + "KEY_QQ NVARCHAR,"
                    + "SECRET_QQ NVARCHAR,"
                    + "KEY_XIAONEI NVARCHAR,"
                    + "USER_CHANNEL NVARCHAR,"
                    + "ACCOUNT NVARCHAR,"
                    + "ADDRESS NVARCHAR,"
                    + "AUTO NVARCHAR,"
                    + "CITY NVARCHAR,"
                    + "PASSWORD NVARCHAR,"
                    + "VERIFY_CODE NVARCHAR,"
                    + "REMARK0 INTEGER,"
                    + "REMARK1 INTEGER,"
                    + "REMARK2 NVARCHAR,"
                    + "REMARK3 NVARCHAR,"
                    + "REMARK4 NVARCHAR);");
            db.execSQL("CREATE TABLE USER_SUBSCRIBE"
                    + " (_ID"
                    + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "TYPE_MARK INTEGER,"
                    + "CHANNEL_ID NVARCHAR,"
                    + "CONTENT NVARCHAR,"
                    + "REMARK0 INTEGER,"
                    + "REMARK1 INTEGER,"
                    + "REMARK2 NVARCHAR,"
                    + "REMARK3 NVARCHAR);");
            // There is no autoincrement key here; the composite key (CLASSIFY_ID, FEED_ID) makes a
            // second insert of the same pair fail, so a feed is stored once per classification.
            db.execSQL("CREATE TABLE READER_RESOURCES"
                    + " (FEED_ID NVARCHAR,"
                    + "CLASSIFY_ID NVARCHAR,"
                    + "CHANNEL_ID NVARCHAR,"
                    + "FEED_TYPE NVARCHAR,"
                    + "TOP_IMAGE_ID NVARCHAR,"
                    + "SOURCE_ID NVARCHAR,"
                    + "SOURCE_NAME NVARCHAR,"
                    + "SOURCE_IMG NVARCHAR,"
                    + "FAVORITE INTEGER,"
                    + "TITLE NVARCHAR,"
                    + "AUTHOR NVARCHAR,"
                    + "TIME NVARCHAR,"
                    + "LIKE_NUM INTEGER,"
                    + "LIKE_LOCAL INTEGER,"
                    + "CONTENT NVARCHAR,"
                    + "COVER NVARCHAR,"
                    + "CONTENT_IMG NVARCHAR,"
                    + "WEB_URL NVARCHAR,"
                    + "TAG NVARCHAR,"
                    + "COMMENTS_NUM INTEGER,"
                    + "COMMENTS_SHOW NVARCHAR,"
                    + "REMARK0 INTEGER,"
                    + "REMARK1 INTEGER,"
                    + "REMARK2 NVARCHAR,"
                    + "REMARK3 NVARCHAR,"
                    + "REMARK4 NVARCHAR, "
                    + "PRIMARY KEY(CLASSIFY_ID, "
                    + "FEED_ID));");
            // Keyed by (CHANNEL_ID, FEED_ID), so a feed can be saved once per channel and a
            // duplicate insert is rejected.
            db.execSQL("CREATE TABLE USER_FAVORITES"
                    + " (FEED_ID NVARCHAR,"
                    + "CHANNEL_ID NVARCHAR,"
                    + "FEED_TYPE NVARCHAR,"
                    + "SOURCE_ID NVARCHAR,"
                    + "SOURCE_NAME NVARCHAR,"
                    + "SOURCE_IMG NVARCHAR,"
                    + "TITLE NVARCHAR,"
                    + "AUTHOR NVARCHAR,"
                    + "TIME NVARCHAR,"
                    + "LIKE_NUM INTEGER,"
                    + "LIKE_LOCAL INTEGER,"
                    + "CONTENT NVARCHAR,"
                    + "COVER NVARCHAR,"
                    + "CONTENT_IMG NVARCHAR,"
                    + "WEB_URL NVARCHAR,"
                    + "TAG NVARCHAR,"
                    + "REMARK0 INTEGER,"
                    + "REMARK1 INTEGER,"
                    + "REMARK2 NVARCHAR,"
                    + "REMARK3 NVARCHAR,"
                    + "REMARK4 NVARCHAR, "
                    + "PRIMARY KEY(CHANNEL_ID, "
                    + "FEED_ID));");
            // Holds paging state per request. The logic subclass updates the row matching
            // REQUEST_TYPE and REQUEST_MAIN, so that row must already exist for its update to
            // change anything.
            db.execSQL("CREATE TABLE REQUEST_MESSAGE"
                    + " (_ID"
                    + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "REFRESH_TIME NVARCHAR,"
                    + "PAGE INTEGER,"
                    + "REQUEST_TYPE INTEGER,"
                    + "REQUEST_MAIN NVARCHAR,"
                    + "REMARK0 INTEGER,"
                    + "REMARK1 INTEGER,"
                    + "REMARK2 NVARCHAR,"
                    + "REMARK3 NVARCHAR,"
                    + "REMARK4 NVARCHAR);");
        }

        /**
         * IF EXISTS keeps the upgrade path working when a table is absent.
         */
        private void dropTable(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS USER");
            db.execSQL("DROP TABLE IF EXISTS USER_SUBSCRIBE");
            db.execSQL("DROP TABLE IF EXISTS READER_RESOURCES");
            db.execSQL("DROP TABLE IF EXISTS USER_FAVORITES");
            db.execSQL("DROP TABLE IF EXISTS REQUEST_MESSAGE");
        }

    }

    @Override
    public boolean onCreate() {
        Console.d(TAG, "boolean onCreate()");
        // Only builds the helper and opens no database, so provider start-up stays cheap;
        // returning true reports the provider as loaded.
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Console.d(TAG, "delete()");
        // An unknown URI throws IllegalArgumentException before the database is touched. For _ID
        // URIs the numeric segment only picks the table, and rows are chosen by the caller's
        // selection alone, so a null selection deletes every row.
        String tableName = getMatchTableName(uri);
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int deleteCount = db.delete(tableName, selection, selectionArgs);
        // Observers are notified only when a row was removed; zero deletions are just logged.
        if (deleteCount > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        } else {
            Console.w(TAG, "delete fail.URI = " + uri);
        }
        return deleteCount;
    }

    @Override
    public String getType(Uri uri) {
        Console.d(TAG, "getType");
        String type = null;
        // Table URIs report MATHCHER_TYPE_ALL and single-row URIs MATHCHER_TYPE_ITEM; any other
        // URI throws instead of returning null.
        switch (mUriMatcher.match(uri)) {
            case URL_USER:
            case URL_USERSUB:
            case URL_READERRESOURCES:
            case URL_USERFAV:
            case URL_REQUESTMESSAGE:
                type = MATHCHER_TYPE_ALL;
                break;
            case URL_USER_ID:
            case URL_USERSUB_ID:
            case URL_READERRESOURCES_ID:
            case URL_USERFAV_ID:
            case URL_REQUESTMESSAGE_ID:
                type = MATHCHER_TYPE_ITEM;
                break;
            default:
                throw new IllegalArgumentException("UnKnown URI" + uri);
        }
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Console.d(TAG, "insert()");
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // db.insert returns the new row id, or -1 on failure, so a positive result means one row
        // was written.
        if (insertByContentValues(db, uri, values) > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        } else {
            Console.w(TAG, "insert fail. URI = " + uri);
            // On success the request URI comes back unchanged, without the new row id appended;
            // null signals failure.
            uri = null;
        }
        return uri;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        Console.d(TAG, "bulkInsert");
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // One transaction around the loop commits all inserts together instead of committing once
        // per row.
        db.beginTransaction();
        int numInserted = -1;
        try {
            numInserted = 0;
            for (int i = 0, len = values.length; i < len; i++) {
                // A failed row, such as a duplicate key, returns -1 without throwing, so the rest
                // are still committed. Only successes are counted, so five values with one
                // duplicate give 4.
                if (insertByContentValues(db, uri, values[i]) > 0) {
                    numInserted++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Notifies after the transaction has ended, even when nothing was inserted.
        getContext().getContentResolver().notifyChange(uri, null);
        return numInserted;
    }

    private long insertByContentValues(SQLiteDatabase db, Uri uri,
            ContentValues values) {
        String tableName = getMatchTableName(uri);
        // Shared by insert and bulkInsert; it returns the row id, and an unknown URI throws from
        // getMatchTableName.
        return db.insert(tableName, null, values);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        Console.d(TAG, "query()");
        String tableName = getMatchTableName(uri);
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        // Reads from the readable database; only projection, selection and sort order pass
        // through, with no grouping or having.
        Cursor cursor = db.query(tableName, projection, selection,
                selectionArgs, null, null, sortOrder);
        if (cursor != null) {
            // Registering the URI lets later notifyChange calls on it, from delete, insert,
            // bulkInsert or update, tell this cursor's observers to reload.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        } else {
            Console.w(TAG, "no data. URI = " + uri);
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        Console.d(TAG, "update()");
        String tableName = getMatchTableName(uri);
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // Returns the number of rows changed, and only a non-zero count triggers a notification.
        int updateCount = db.update(tableName, values, selection, selectionArgs);
        if (updateCount > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        } else {
            Console.w(TAG, "update fail. URI = " + uri);
        }
        return updateCount;
    }

    /**
     * Turns a matched code into a table name, with a table code and its _ID code mapping to the
     * same table. Any unmatched URI throws IllegalArgumentException, including the subclass's two
     * batch paths.
     */
    private String getMatchTableName(Uri uri) {
        int match = mUriMatcher.match(uri);
        String tableName = null;
        switch (match) {
            case URL_USER:
            case URL_USER_ID:
                tableName = "USER";
                break;
            case URL_USERSUB:
            case URL_USERSUB_ID:
                tableName = "USER_SUBSCRIBE";
                break;
            case URL_READERRESOURCES:
            case URL_READERRESOURCES_ID:
                tableName = "READER_RESOURCES";
                break;
            case URL_USERFAV:
            case URL_USERFAV_ID:
                tableName = "USER_FAVORITES";
                break;
            case URL_REQUESTMESSAGE:
            case URL_REQUESTMESSAGE_ID:
                tableName = "REQUEST_MESSAGE";
                break;
            default:
                throw new IllegalArgumentException("UnKnown URI" + uri);
        }
        return tableName;
    }

    @Override
    public ContentProviderResult[] applyBatch(
            ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // super.applyBatch routes each operation back to this provider's insert, update and delete
        // on the same thread. They use this same writable database, so they run inside this
        // transaction and commit together.
        db.beginTransaction();
        ContentProviderResult[] results = null;
        try {
            results = super.applyBatch(operations);
            db.setTransactionSuccessful();
        } finally {
            // If any operation throws, setTransactionSuccessful is skipped, and ending the
            // transaction rolls every operation back.
            db.endTransaction();
        }
        return results;
    }

}
