/*
 * Stores and looks up IM user records, each a pair of user name and app key, in a SQLite table.
 * getUser and save each open a fresh helper on the application context, run one query or insert,
 * and close the helper again, so no connection is held between calls. getUser returns the first
 * matching row. save always inserts, so saving the same pair twice leaves duplicate rows.
 */
package com.lanvivio.yixueyingxiang.app.chatting.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanvivio.yixueyingxiang.app.framework.application.SoftApplication;

/**
 * A local record of an IM user, keyed by user name and app key, kept in the chatting database
 * (table "users").
 */
public class UserEntry {
    private static final String TABLE = "users";
    private static final String COLUMN_USERNAME = "Username";
    private static final String COLUMN_APPKEY = "AppKey";

    private String username;
    private String appKey;

    public UserEntry(String username, String appKey) {
        this.username = username;
        this.appKey = appKey;
    }

    /**
     * @return the stored entry of this user name and app key, or null when there is none
     */
    public static UserEntry getUser(String username, String appKey) {
        DbHelper helper = new DbHelper(SoftApplication.getContextObject());
        // The selection is parameterised, so names containing quotes match literally; moveToFirst
        // then takes only the first of any duplicate rows.
        Cursor cursor = helper.getReadableDatabase().query(TABLE,
                new String[]{COLUMN_USERNAME, COLUMN_APPKEY},
                COLUMN_USERNAME + " = ? AND " + COLUMN_APPKEY + " = ?",
                new String[]{username, appKey}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return new UserEntry(cursor.getString(0), cursor.getString(1));
            }
            return null;
        } finally {
            // Closing in finally releases the cursor and the database on both the found and the
            // not-found paths.
            cursor.close();
            helper.close();
        }
    }

    /**
     * Stores this entry as a new row.
     */
    public void save() {
        ContentValues values = new ContentValues();
        values.put(COLUMN_USERNAME, username);
        values.put(COLUMN_APPKEY, appKey);
        DbHelper helper = new DbHelper(SoftApplication.getContextObject());
        // Nothing here checks for an existing row, so each call adds another one.
        helper.getWritableDatabase().insert(TABLE, null, values);
        helper.close();
    }

    private static class DbHelper extends SQLiteOpenHelper {
        private static final String DB_NAME = "chatting.db";
        /**
         * Version 1 with an empty onUpgrade: raising the version would leave the existing table
         * unchanged.
         */
        private static final int DB_VERSION = 1;

        DbHelper(Context context) {
            super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_USERNAME + " TEXT, "
                    + COLUMN_APPKEY + " TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
