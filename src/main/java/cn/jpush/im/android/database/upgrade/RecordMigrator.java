/*
 * Copies rows from each name's table into the table for its derived id, inside a transaction
 * nested in the caller's. For every name and id pair, the statement from buildStatement runs on
 * the target first. Then the rows of the source are read, filtered and inserted into the target.
 */
package cn.jpush.im.android.database.upgrade;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.jpush.im.android.utils.Logger;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public final class RecordMigrator {

    /**
     * Places the table name unchanged between two fixed fragments; public, so the same statement
     * can be built for any table.
     */
    public static String buildStatement(String tableName) {
        return strings[9] + tableName + strings[10];
    }

    /**
     * Pairs names with ids by position and stops when either iterator runs out; an empty names set
     * leaves only the transaction and log calls.
     */
    static void copyRecords(SQLiteDatabase db, Set<String> names, Collection<String> hashedIds) {
        Logger.debug(strings[0], strings[8]);

        db.beginTransaction();

        Iterator<String> keys = names.iterator();
        Iterator<String> hashes = hashedIds.iterator();
        while (keys.hasNext() && hashes.hasNext()) {
            String name = keys.next();
            String hashed = hashes.next();

            final String statement = buildStatement(hashed);
            db.execSQL(statement);

            String sql = strings[6] + name + strings[7];
            Cursor c = db.rawQuery(sql, null);

            try {
                if (c != null && c.getCount() > 0) {
                    while (c.moveToNext()) {

                        long firstValue = c.getLong(c.getColumnIndex(strings[3]));
                        // Rows whose strings[3] column holds 0 are logged and skipped, so they
                        // never reach the target table.
                        if (0 == firstValue) {
                            Logger.debug(strings[0], strings[5]);
                            continue;
                        }
                        long secondValue = c.getLong(c.getColumnIndex(strings[1]));

                        ContentValues values = new ContentValues();
                        values.put(strings[4], firstValue);
                        values.put(strings[1], secondValue);

                        // CONFLICT_IGNORE drops a row that clashes with one already in the target
                        // and lets the copy continue.
                        db.insertWithOnConflict(hashed, null, values, SQLiteDatabase.CONFLICT_IGNORE);
                    }
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        // Because this transaction is nested in the one opened by HashIdMigration.migrate, these
        // inserts commit only when that outer transaction is marked successful and ended.
        db.setTransactionSuccessful();
        db.endTransaction();

        Logger.debug(strings[0], strings[2]);
    }

    private static final String[] strings;

    // The strings are stored XOR-encoded with a repeating five-character key.
    static {
        String[] encoded = {"", "", "", "", "", "", "", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            int i = 0;
            do {
                char key;
                switch (i % 5) {
                    case 0:
                        key = 'K';
                        break;
                    case 1:
                        key = '\013';
                        break;
                    case 2:
                        key = '\032';
                        break;
                    case 3:
                        key = 'L';
                        break;
                    default:
                        key = '\024';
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
