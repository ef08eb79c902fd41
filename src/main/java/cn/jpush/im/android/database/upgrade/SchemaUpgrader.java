/*
 * Applies schema changes in one transaction, each gated by a version threshold that includes its
 * value, so an older database gets every later step in order. The step for version 4 and below
 * also rewrites each row's stored JSON member list as a JSON list of user ids, found through
 * UserIdHelper with the current app key. tableExists guards the version-6 step, so that statement
 * runs only when its lookup finds no row.
 */
package cn.jpush.im.android.database.upgrade;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.im.android.utils.JsonUtils;
import cn.jpush.im.android.utils.Logger;
import cn.jpush.im.android.utils.UserIdHelper;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Upgrade database schemas after corresponding versions
 */
public final class SchemaUpgrader {

    /**
     * Example: version 5 skips the first block and runs the steps for 5, 6 and 8; version 9 runs
     * none of them but still opens and commits an empty transaction.
     */
    public static void upgrade(SQLiteDatabase db, int version) {

        db.beginTransaction();

        if (4 >= version) {
            db.execSQL(strings[3]);
            if (4 >= version) {
                final String tableName = strings[0];
                // Replace each stored member list with the ids of those members
                Cursor cur = db.query(tableName, new String[] {strings[5], strings[1]}, null, null, null, null, null);
                if (cur != null && cur.getCount() > 0) {
                    try {
                        ContentValues values = new ContentValues();
                        TypeToken<ArrayList<MemberInfo>> typeToken = new TypeToken<ArrayList<MemberInfo>>() {};

                        // values is reused for every row, and each put replaces its single
                        // strings[1] entry, so each update writes only that column for the row
                        // whose id matches strings[7].
                        while (cur.moveToNext()) {
                            long id = cur.getLong(cur.getColumnIndex(strings[5]));
                            String originMembers = cur.getString(cur.getColumnIndex(strings[1]));

                            ArrayList<MemberInfo> member = JsonUtils.fromJson(originMembers, typeToken);

                            List<Long> memberIds = UserIdHelper.getUserIds(db, member, JCoreInterface.getAppKey());

                            // The parsed MemberInfo list has become ids, which are turned back
                            // into JSON and replace the original text.
                            String newMembers = JsonUtils.toJson(memberIds);
                            values.put(strings[1], newMembers);

                            db.update(tableName, values, strings[7], new String[] {String.valueOf(id)});
                        }
                    } finally {
                        cur.close();
                    }
                } else {
                    if (cur != null) {
                        cur.close();
                    }
                }
            }
        }

        if (5 >= version) {
            db.execSQL(strings[2]);
        }

        if (6 >= version) {
            final String tableName = strings[0];
            final String newColumnName = strings[4];
            // Runs strings[6] only when the lookup reports no match, so a database that already
            // has the column is left as it is.
            if (!tableExists(db, tableName, newColumnName)) {
                db.execSQL(strings[6]);
            }
        }

        if (8 >= version) {
            db.execSQL(strings[8]);
        }

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Returns true exactly when strings[11], run with the table and column names as its arguments,
     * gives at least one row; any exception is logged and counts as false.
     */
    private static boolean tableExists(SQLiteDatabase db, String tableName, String columnName) {
        boolean result = false;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(strings[11], new String[] {tableName, "" + columnName + ""});

            // moveToFirst returns false on an empty result, so no rows means false.
            if (cursor != null && cursor.moveToFirst()) {
                result = true;
            }
        } catch (Exception ex) {
            Logger.warn(strings[12], strings[9] + ex.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        Logger.debug(strings[12], strings[13] + columnName + strings[10] + result);
        return result;
    }

    private static final String[] strings;

    // The strings are stored XOR-encoded with a repeating five-character key.
    static {
        String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            int i = 0;
            do {
                char key;
                switch (i % 5) {
                    case 0:
                        key = '\021';
                        break;
                    case 1:
                        key = '\014';
                        break;
                    case 2:
                        key = 'Z';
                        break;
                    case 3:
                        key = '\r';
                        break;
                    default:
                        key = '+';
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
                i++;
            } while (i < chars.length);
            decoded[n] = new String(chars).intern();
        }
        strings = decoded;
    }
}
