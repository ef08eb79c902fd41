/*
 * Stores and reads message rows in SQLite tables whose names the caller passes in, with all column
 * names and SQL fragments taken from `strings` arrays built by `decode` when each class loads.
 * `syncMessages` hands `DatabaseOps.runInTransaction` a job that calls `conversation.beginSync()`
 * and then, for each message, inserts a row with its server id and create time and reports that id
 * back through `onMessageSynced`. `insertRow` queues an asynchronous id/value insert. `queryIds`
 * reads the id column back into a set. `clearRecords` runs one SQL statement built around a table
 * name.
 */
package cn.jpush.im.android.db;

import android.content.ContentValues;
import android.database.Cursor;

import cn.jpush.im.android.entity.Conversation2;
import cn.jpush.im.android.entity.InternalMessage;
import cn.jpush.im.android.task.Task;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public final class MessageDao2 {

    /**
     * Indexes 4 and 5 are the column names for `insertRow`, and `queryIds` reads index 4 back.
     * Index 3 goes to `DatabaseOps.query`, and indexes 0 to 2 are the pieces `clearRecords` joins.
     */
    private static final String[] strings;

    static {
        strings = new String[]{
                decode("", 45, 113, 99, 85, 90),
                decode("", 45, 113, 99, 85, 90),
                decode("", 45, 113, 99, 85, 90),
                decode("", 45, 113, 99, 85, 90),
                decode("", 45, 113, 99, 85, 90),
                decode("", 45, 113, 99, 85, 90)
        };
    }

    /**
     * Reverses the XOR obfuscation of the string constants; the key repeats every five chars.
     */
    private static String decode(String encoded, int key0, int key1, int key2, int key3, int key4) {
        // Each char is XORed with one of five keys chosen by `index % 5`, so positions 0, 5, 10…
        // use `key0` and positions 4, 9… use `key4`; the string's length never changes.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = key0;
                    break;
                case 1:
                    key = key1;
                    break;
                case 2:
                    key = key2;
                    break;
                case 3:
                    key = key3;
                    break;
                default:
                    key = key4;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        // Interning makes equal decoded constants share a single `String` instance.
        return new String(chars).intern();
    }

    public static Task<Void> syncMessages(final Conversation2 conversation, final Collection<InternalMessage> messages, final String tableName) {
        return DatabaseOps.runInTransaction(new DatabaseOps.Transaction() {

            // This array belongs to the anonymous transaction and is separate from the outer
            // `strings`; index 0 names the server-id column and index 1 the create-time column.
            private static final String[] strings;

            static {
                strings = new String[]{
                        decode("", 6, 25, 30, 13, 78),
                        decode("", 6, 25, 30, 13, 78)
                };
            }

            @Override
            public final Task<Void> run() {
                // `beginSync` runs before any insert, so the conversation is told a sync has
                // started before the first `onMessageSynced` callback arrives.
                conversation.beginSync();
                for (InternalMessage message : messages) {
                    long serverMessageId = message.getServerMessageId();
                    ContentValues contentvalues = new ContentValues();
                    contentvalues.put(strings[0], Long.valueOf(serverMessageId));
                    contentvalues.put(strings[1], Long.valueOf(message.getCreateTime()));
                    // Rows are inserted synchronously inside the transaction job, so each row is
                    // written before its id is reported to the conversation on the next line.
                    DatabaseOps.insertSync(tableName, contentvalues);
                    conversation.onMessageSynced(serverMessageId);
                }

                // The job returns no `Task`; the caller gets only the `Task` that
                // `runInTransaction` returns.
                return null;
            }
        });
    }

    public static Task<Long> insertRow(long id, long value, String tableName) {
        ContentValues values = new ContentValues();
        values.put(strings[4], Long.valueOf(id));
        values.put(strings[5], Long.valueOf(value));
        // Unlike `syncMessages`, this returns at once with a `Task` for the insert result instead
        // of writing synchronously.
        return DatabaseOps.insertAsync(tableName, values);
    }

    public static Set<Long> queryIds(String str) {
        Set<Long> ids = new HashSet<Long>();
        Cursor cursor = DatabaseOps.query(str, null, null, null, strings[3], null);
        try {
            // A null cursor or one with zero rows gives an empty set. Otherwise `moveToNext` walks
            // from before the first row until it returns false.
            if (cursor != null && cursor.getCount() > 0) {
                do {
                    if (!cursor.moveToNext()) {
                        break;
                    }
                    // The column index is looked up again for every row; each value is boxed into
                    // the set, so duplicate ids collapse into one entry.
                    ids.add(Long.valueOf(cursor.getLong(cursor.getColumnIndex(strings[4]))));
                } while (true);
            }
        } finally {
            // The `finally` block closes the cursor even when reading a row throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return ids;
    }

    public static void clearRecords(String str) {
        StringBuilder stringbuilder = new StringBuilder();
        // The table name is placed twice between three fixed fragments, unquoted, so it must be a
        // valid SQL identifier or `execSql` receives a broken statement.
        stringbuilder.append(strings[1]);
        stringbuilder.append(str);
        stringbuilder.append(strings[0]);
        stringbuilder.append(str);
        stringbuilder.append(strings[2]);
        DatabaseOps.execSql(stringbuilder.toString());
    }
}
