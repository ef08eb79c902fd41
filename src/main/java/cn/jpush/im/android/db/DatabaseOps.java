/*
 * Runs SQL against the database that CacheDatabase hands out for the global context. Before any
 * work, each method passes a label from the strings table (plus the table name where there is one)
 * to Checker.checkSdkInstance. If that check fails, the method returns a fixed fallback instead.
 * The synchronous methods return the database call's result directly. The async ones seed the
 * database's async calls with Task.forResult(null) and return the resulting task. runInTransaction
 * wraps a caller's work in a begin/end transaction on AsyncDatabase.executor.
 */
package cn.jpush.im.android.db;

import android.content.ContentValues;
import android.database.Cursor;

import cn.jpush.im.android.GlobalContext;
import cn.jpush.im.android.database.AsyncDatabase;
import cn.jpush.im.android.database.CacheDatabase;
import cn.jpush.im.android.task.Task;
import cn.jpush.im.android.util.Checker;

import java.util.concurrent.Callable;

/**
 * 数据库操作封装类
 */
public final class DatabaseOps {
    /**
     * 操作的回调接口，在其中进行具体的数据库操作。若整个方法返回成功，则事务提交；若出现异常，则事务回滚。
     */
    public interface Transaction {
        /**
         * All work must be finished when this call returns, because the caller marks the
         * transaction successful as soon as run() returns without throwing.
         */
        Task<Void> run();
    }

    /**
     * Labels for the Checker calls, fixed per operation: for example, index 1 for query and 3 for
     * insertSync. Filled once by the static initializer.
     */
    private static final String[] strings;
    static {
        String[] array = new String[9];
        // 每个字符与按位置循环的密钥异或
        String[] encoded = {"", "", "", "", "", "", "", "", ""};
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mod = i % 5;
                // Each character is XORed with one of five key values chosen by position modulo 5,
                // so position 6 uses 53 again, since 6 % 5 = 1.
                chars[i] = (char) (chars[i] ^ (mod == 0 ? 103 : mod == 1 ? 53 : mod == 2 ? 73 : mod == 3 ? 116 : 1));
            }
            // Interning makes equal labels share one String instance.
            array[index] = new String(chars).intern();
        }
        strings = array;
    }

    /**
     * SQL query
     */
    protected static Cursor query(String table, String[] columns, String selection,
                                  String[] selectionArgs, String groupBy, String having){
        // The label is the fixed string followed by the table name. A failed check yields a null
        // cursor, so callers must handle null.
        if(!Checker.checkSdkInstance(strings[1] + table)){
            return null;
        }
        // The database is fetched on every call rather than cached in a field.
        AsyncDatabase database = CacheDatabase.getInstance(GlobalContext.context).acquireDatabase();
        // The caller must close the returned cursor, as EventNotificationStore's readers do.
        return database.query(table, columns, selection, selectionArgs, groupBy, having);
    }

    protected static long insertSync(String table, ContentValues contentValues){
        if(!Checker.checkSdkInstance(strings[3] + table)){
            // When the check fails the result is 0, which EventNotificationStore treats as "not
            // saved".
            return 0;
        }
        AsyncDatabase database = CacheDatabase.getInstance(GlobalContext.context).acquireDatabase();
        return database.insert(table, contentValues);
    }

    public static boolean updateSync(String table, ContentValues cv, String whereClause, String[] whereArgs){
        if(!Checker.checkSdkInstance(strings[4] + table)){
            return false;
        }
        AsyncDatabase database = CacheDatabase.getInstance(GlobalContext.context).acquireDatabase();
        return database.update(table, cv, whereClause, whereArgs);
    }

    protected static boolean deleteSync(String table, String whereClause, String[] whereAtgs){
        if(!Checker.checkSdkInstance(strings[8] + table)){
            return false;
        }
        AsyncDatabase database = CacheDatabase.getInstance(GlobalContext.context).acquireDatabase();
        return database.delete(table, whereClause, whereAtgs);
    }

    protected static Cursor querySync(String sql, String[] selectionArgs){
        // Raw SQL calls have no table name, so only the fixed label is checked.
        if(!Checker.checkSdkInstance(strings[7])){
            return null;
        }
        AsyncDatabase database = CacheDatabase.getInstance(GlobalContext.context).acquireDatabase();
        return database.rawQuery(sql, selectionArgs);
    }

    protected static void execSql(String sql){
        // Returns nothing, so a failed check is invisible to the caller.
        if(!Checker.checkSdkInstance(strings[0])){
            return;
        }
        AsyncDatabase database = CacheDatabase.getInstance(GlobalContext.context).acquireDatabase();
        database.execSql(sql);
    }


    protected static Task<Long> insertAsync(String table, ContentValues contentValues){
        if(!Checker.checkSdkInstance(strings[6] + table)){
            return Task.forResult(0L);
        }
        AsyncDatabase database = CacheDatabase.getInstance(GlobalContext.context).acquireDatabase();
        // The async insert gets an already-completed predecessor task, so it has nothing earlier
        // to wait for.
        return database.insertAsync(Task.forResult(null), table, contentValues);
    }

    protected static  Task<Boolean> updateAsync(String table, ContentValues cv, String whereClause,
                                                String[] whereArgs){
        if(!Checker.checkSdkInstance(strings[5] + table)){
            // The false fallback keeps the Task<Boolean> type, so callers can chain continuations
            // the same way in both cases.
            return Task.forResult(false);
        }
        AsyncDatabase database = CacheDatabase.getInstance(GlobalContext.context).acquireDatabase();
        return database.updateAsync(Task.forResult(null), table, cv, whereClause, whereArgs);
    }

    protected static  Task<Boolean> deleteAsync(String table, String whereClause, String[] whereArgs){
        if(!Checker.checkSdkInstance(strings[8] + table)){
            return Task.forResult(false);
        }
        AsyncDatabase database = CacheDatabase.getInstance(GlobalContext.context).acquireDatabase();
        return database.deleteAsync(Task.forResult(null), table, whereClause, whereArgs);
    }

    protected static  Task<Cursor> queryAsync(String sql, String[] selectionArgs){
        if(!Checker.checkSdkInstance(strings[7])){
            // A failed check completes with a null cursor, so continuations must handle null.
            return Task.forResult(null);
        }
        AsyncDatabase database = CacheDatabase.getInstance(GlobalContext.context).acquireDatabase();
        return database.rawQueryAsync(Task.forResult(null), sql, selectionArgs);
    }

    public static Task<Void> runInTransaction(final Transaction transaction){
        if(!Checker.checkSdkInstance(strings[2])){
            // A failed check completes with null, the same value a successful transaction
            // produces.
            return Task.forResult(null);
        }
        // Task.call moves the whole transaction onto AsyncDatabase.executor, so the caller gets a
        // task back instead of blocking.
        return Task.call(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                AsyncDatabase database = CacheDatabase.getInstance(GlobalContext.context).acquireDatabase();
                database.beginTransaction();
                try {
                    transaction.run();
                    // Any exception from run() skips this line and propagates out of call() once
                    // the finally block has ended the transaction.
                    database.setTransactionSuccessful();
                }finally {
                    // The finally block guarantees the transaction is always ended, even when
                    // run() throws.
                    database.endTransaction();
                }
                return null;
            }
        }, AsyncDatabase.executor);
    }


}
