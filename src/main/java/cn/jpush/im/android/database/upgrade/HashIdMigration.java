/*
 * Upgrades the tables kept per name in an older database, inside one transaction. readHashes first
 * maps every name in one table to a derived id. migrate then runs version-gated statements for
 * each name, and for versions up to 8 it passes the names and ids to RecordMigrator.copyRecords to
 * fill each id's table.
 */
package cn.jpush.im.android.database.upgrade;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.jpush.im.android.utils.Logger;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Runs the per-entry statements of an upgrade and hands the records over to {@link RecordMigrator}.
 */
public final class HashIdMigration {

    /**
     * Builds a map from name to id. Each id is the prefix strings[2] plus the absolute hashCode of
     * the two other columns joined. For the parts "a" and "b", k is "ab" with hashCode 3105. A
     * null part joins as the text null, and a later row with the same name replaces the earlier
     * one.
     */
    private static Map<String, String> readHashes(SQLiteDatabase db) {
        Map<String, String> hashes = new HashMap<String, String>();

        Cursor cursor = db.query(strings[1], new String[] {strings[0], strings[5], strings[4]},
                null, null, null, null, null);

        try {
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String name = cursor.getString(cursor.getColumnIndex(strings[0]));
                    String firstPart = cursor.getString(cursor.getColumnIndex(strings[5]));
                    String secondPart = cursor.getString(cursor.getColumnIndex(strings[4]));

                    String k = firstPart + secondPart;
                    // Math.abs returns Integer.MIN_VALUE unchanged, so that one hash gives a
                    // suffix with a minus sign.
                    String hashedId = strings[2] + Math.abs(k.hashCode());

                    hashes.put(name, hashedId);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Logger.debug(strings[3], strings[6] + hashes);
        return hashes;
    }

    public static void migrate(final SQLiteDatabase db, int version) {

        db.beginTransaction();

        Map<String, String> hashes = readHashes(db);
        Set<String> names = hashes.keySet();
        Collection<String> hashedIds = hashes.values();

        for (String name : names) {
            // The thresholds include their value: version 4 runs all five statements per name,
            // versions 5 to 8 run only the last two, and versions above 8 run none and skip the
            // copy.
            if (4 >= version) {
                db.execSQL(strings[9] + name + strings[10]);
                db.execSQL(strings[9] + name + strings[7]);
                db.execSQL(strings[9] + name + strings[8]);
            }

            if (8 >= version) {
                db.execSQL(strings[9] + name + strings[11]);
                db.execSQL(strings[9] + name + strings[12]);
            }
        }

        if (8 >= version) {

            // copyRecords pairs names with ids by position, which depends on keySet and values of
            // one unmodified HashMap iterating in the same order; its own transaction is nested in
            // this one.
            RecordMigrator.copyRecords(db, names, hashedIds);
        }

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    private static final String[] strings;

    // The strings are stored XOR-encoded with a repeating five-character key.
    static {
        String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            int i = 0;
            do {
                char key;
                switch (i % 5) {
                    case 0:
                        key = 'v';
                        break;
                    case 1:
                        key = '\'';
                        break;
                    case 2:
                        key = '%';
                        break;
                    case 3:
                        key = ':';
                        break;
                    default:
                        key = 'R';
                        break;
                }
                // Character i uses the key at position i mod 5, so characters 0, 5 and 10 share a
                // key; this runs once when the class loads, and each index into strings always
                // points to the same entry.
                chars[i] = (char) (chars[i] ^ key);
                i++;
            } while (i < chars.length);
            decoded[n] = new String(chars).intern();
        }
        strings = decoded;
    }
}
