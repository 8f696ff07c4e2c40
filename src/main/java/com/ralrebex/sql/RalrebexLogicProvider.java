/*
 * Adds two batch URIs under a second authority, and each one both refreshes a paging record and
 * stores a page of rows in one transaction. The static block registers them in the base class's
 * shared matcher, which already exists because the superclass is initialized first. bulkInsert and
 * getType handle these two codes and pass every other URI to the base class.
 */
package com.ralrebex.sql;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.ralrebex.object.RefreshRecode;

public class RalrebexLogicProvider extends RalrebexProvider {
    /** Debug Tag */
    private static final String TAG = RalrebexLogicProvider.class.getSimpleName();
    public static final String AUTHORITY = "com.ralrebex.reader.provider";
    /**
     * Codes 11 and 12 sit apart from the base codes 0 to 9, so the shared matcher keeps them
     * distinct.
     */
    private static final int URL_LOAD_LISTMORE = 11;
    private static final int URL_LOAD_FAVMORE = 12;
    static {
        mUriMatcher.addURI(AUTHORITY, "READER_RESOURCESREQUEST_MESSAGE", URL_LOAD_LISTMORE);
        mUriMatcher.addURI(AUTHORITY, "USER_FAVORITESREQUEST_MESSAGE", URL_LOAD_FAVMORE);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int numInserted = -1;
        String tableMain = "";
        String updateWhere = "";
        switch (mUriMatcher.match(uri)) {
            case URL_LOAD_LISTMORE:
            case URL_LOAD_FAVMORE:
                SQLiteDatabase db = mOpenHelper.getWritableDatabase();
                db.beginTransaction();
                // The target table comes from REQUEST_TYPE in the first row: RECODE_TYPE_TOPSTORY
                // or RECODE_TYPE_CHANNEL write rows 1..n into READER_RESOURCES, and
                // RECODE_TYPE_FAC writes them into USER_FAVORITES.
                int requestType = values[0].getAsInteger("REQUEST_TYPE");
                switch (requestType) {
                    case RefreshRecode.RECODE_TYPE_TOPSTORY:
                    case RefreshRecode.RECODE_TYPE_CHANNEL:
                        tableMain = "READER_RESOURCES";
                        break;
                    case RefreshRecode.RECODE_TYPE_FAC:
                        tableMain = "USER_FAVORITES";
                    default:
                        break;
                }
                String requestMain = values[0].getAsString("REQUEST_MAIN");
                // The first row updates the request record, the rest go into the main table
                updateWhere = "REQUEST_TYPE=? AND REQUEST_MAIN=?";
                db.update("REQUEST_MESSAGE", values[0], updateWhere,
                        new String[] { String.valueOf(requestType), String.valueOf(requestMain) });
                try {
                    // The count is the full array length, so three values return 3 although only
                    // two reach the main table. Failed inserts are not subtracted, and no change
                    // notification is sent here.
                    numInserted = values.length;
                    for (int i = 1; i < values.length; i++) {
                        db.insert(tableMain, null, values[i]);
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                break;

            default:
                // Other URIs use the base insert loop, which throws for codes it does not map.
                numInserted = super.bulkInsert(uri, values);
                break;
        }
        return numInserted;
    }

    @Override
    public String getType(Uri uri) {
        String type = null;
        switch (mUriMatcher.match(uri)) {
            case URL_LOAD_LISTMORE:
            case URL_LOAD_FAVMORE:
                type = MATHCHER_TYPE_PRIVATE;
                break;
            default:
                type = super.getType(uri);
                break;
        }
        return type;
    }
}
