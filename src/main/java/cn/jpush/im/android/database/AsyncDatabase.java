/*
 * Wraps one SQLiteDatabase with plain pass-through calls and Task-based async versions of insert,
 * update, delete and query. Every async version runs its SQL after the caller's task on
 * writeExecutor, a single-thread pool, so work queued through these methods runs one item at a
 * time in the order it was submitted. A last step on readExecutor then completes the returned
 * task. The plain methods run on the caller's thread and skip that queue. Instances come only from
 * open, which sets database before any other method can use it.
 */
package cn.jpush.im.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.jpush.im.android.task.Callback;
import cn.jpush.im.android.task.Task;
import cn.jpush.im.android.task.TaskExecutors;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

@SuppressWarnings("WeakerAccess, unused")
public final class AsyncDatabase {

    /**
     * With one thread, no two tasks queued here ever overlap, and they start in the order they
     * were submitted; this is what orders all async database work.
     */
    public static final ExecutorService writeExecutor = Executors.newFixedThreadPool(1);//读写队列
    /**
     * Every async chain uses this only for its last step and never runs SQL here; clearQueues
     * casts it to ThreadPoolExecutor, so it must be one for that call to work.
     */
    public static final ExecutorService readExecutor = TaskExecutors.defaultExecutor();

    private AsyncDatabase() {
    }

    /**
     * The only way to get an instance, since the constructor is private; it stores the helper's
     * database in the new instance before returning it.
     */
    static AsyncDatabase open(SQLiteOpenHelper openHelper) {
        final AsyncDatabase db = new AsyncDatabase();

        // Tests the read-only bit of openFlags: when it is set the helper's readable database is
        // used, otherwise the writable one.
        if ((db.openFlags & SQLiteDatabase.OPEN_READONLY) == SQLiteDatabase.OPEN_READONLY) {
            db.database = openHelper.getReadableDatabase();
        } else {
            db.database = openHelper.getWritableDatabase();
        }

        return db;
    }

    /**
     * Drops all database tasks that are still waiting in both executors.
     */
    public static void clearQueues() {
        ((ThreadPoolExecutor) readExecutor).getQueue().clear();
        ((ThreadPoolExecutor) writeExecutor).getQueue().clear();
    }

    /**
     * Set once by open; endTransaction, inTransaction, isOpen and close check it for null, while
     * the other methods expect it to be set.
     */
    SQLiteDatabase database;
    private int openFlags = 0;

    /**
     * With CONFLICT_IGNORE, a row that breaks a unique or other constraint is skipped without
     * throwing, and the call returns -1 instead of a new row id.
     */
    public final long insert(String table, ContentValues contentValues) {
        return database.insertWithOnConflict(table, null, contentValues,
                SQLiteDatabase.CONFLICT_IGNORE);
    }

    public final Cursor rawQuery(String sql, String[] selectionArgs) {
        return database.rawQuery(sql, selectionArgs);
    }

    /**
     * GROUP BY and HAVING are never applied here; a null limit selects the SQLiteDatabase overload
     * with no LIMIT argument, otherwise limit is passed as given.
     */
    public final Cursor query(String table, String[] projection, String selection,
                              String[] selectionArgs, String sortOrder, String limit) {
        String groupBy = null;
        String having = null;

        if (limit != null) {
            return database.query(table, projection, selection, selectionArgs,
                    groupBy, having, sortOrder, limit);
        } else {
            return database.query(table, projection, selection, selectionArgs,
                    groupBy, having, sortOrder);
        }

    }

    /**
     * The insert runs on writeExecutor after the given task, so it waits behind earlier async
     * work; the task's result is the new row id, or -1 when the conflict rule skipped the row.
     */
    public final Task<Long> insertAsync(Task<Void> task, final String tableName, final ContentValues values) {
        return task.continueWith(new Callback<Void, Long>() {
            @Override
            public Long call(Task<Void> task) throws Exception {
                long rlt = AsyncDatabase.this.insert(tableName, values);
                return rlt;
            }
        }, writeExecutor).continueWithTask(new Callback<Long, Task<Long>>() {
            // Returns the incoming task unchanged; its only effect is that the returned task
            // completes through readExecutor and not on the writer thread.
            @Override
            public Task<Long> call(Task<Long> task) throws Exception {
                return task;
            }
        }, readExecutor);
    }

    /**
     * Counts the changed rows on writeExecutor, then turns the count into a Boolean on
     * readExecutor: 0 gives false, and 1 or more gives true, the same rule update uses.
     */
    public final Task<Boolean> updateAsync(Task<Void> task, final String table, final ContentValues values,
                                           final String whereClause, final String[] whereArgs) {
        return task.continueWith(new Callback<Void, Integer>() {
            @Override
            public Integer call(Task<Void> task) throws Exception {
                return AsyncDatabase.this.database.update(table, values, whereClause, whereArgs);
            }
        }, writeExecutor)
                .continueWithTask(new Callback<Integer, Task<Boolean>>() {
                    @Override
                    public Task<Boolean> call(Task<Integer> task1) throws Exception {
                        return Task.forResult(task1.getResult() > 0);
                    }
                }, readExecutor);
    }

    /**
     * Unlike query, this version passes groupBy and having through; the three steps are chained,
     * so the returned task finishes only after the query has run and been counted on the writer
     * thread.
     */
    public final Task<Cursor> queryAsync(Task<Void> task, final String table, final String[] projection, final String selection,
                                         final String[] selectionArgs, final String groupBy, final String having,
                                         final String orderBy, final String limit) {
        return task.continueWith(new Callback<Void, Cursor>() {
            @Override
            public Cursor call(Task<Void> task) throws Exception {
                // A null limit picks the overload with no LIMIT argument.
                if (limit != null) {
                    return AsyncDatabase.this.database.query(table, projection, selection, selectionArgs,
                            groupBy, having, orderBy, limit);
                } else {
                    return AsyncDatabase.this.database.query(table, projection, selection, selectionArgs,
                            groupBy, having, orderBy);
                }
            }
        }, writeExecutor).continueWith(new Callback<Cursor, Cursor>() {
            @Override
            public Cursor call(Task<Cursor> task1) throws Exception {
                // The cursor is wrapped together with writeExecutor, and getCount is called here
                // on the writer thread because an Android SQLite cursor runs its query on first
                // access; this way the query has already run before the task completes.
                Cursor cursor = ExecutorCursor.wrap(task1.getResult(), writeExecutor);
                cursor.getCount();
                return cursor;
            }
        }, writeExecutor).continueWithTask(new Callback<Cursor, Task<Cursor>>() {
            // Same pass-through step as in insertAsync: it only moves completion onto
            // readExecutor.
            @Override
            public Task<Cursor> call(Task<Cursor> task1) throws Exception {
                return task1;
            }
        }, readExecutor);
    }

    /**
     * Same three-step chain as queryAsync, with the SQL text and its ? arguments passed straight
     * to rawQuery.
     */
    public final Task<Cursor> rawQueryAsync(Task<Void> task, final String sql, final String[] selectionArgs) {
        return task.continueWith(new Callback<Void, Cursor>() {
            @Override
            public Cursor call(Task<Void> task) throws Exception {
                return AsyncDatabase.this.rawQuery(sql, selectionArgs);
            }
        }, writeExecutor).continueWith(new Callback<Cursor, Cursor>() {
            @Override
            public Cursor call(Task<Cursor> task1) throws Exception {
                Cursor cursor = ExecutorCursor.wrap(task1.getResult(), writeExecutor);
                cursor.getCount();
                return cursor;
            }
        }, writeExecutor).continueWithTask(new Callback<Cursor, Task<Cursor>>() {
            @Override
            public Task<Cursor> call(Task<Cursor> task1) throws Exception {
                return task1;
            }
        }, readExecutor);
    }

    /**
     * Runs one statement that returns no result, on the caller's thread and outside writeExecutor.
     */
    public final void execSql(String sql) {
        database.execSQL(sql);
    }

    /**
     * False before open has set a handle and after close.
     */
    public final boolean isOpen() {
        return database != null && database.isOpen();
    }

    /**
     * Convenience method for updating rows in the database.
     *
     * @param table       the table to update in
     * @param values      a map from column names to new column values. null is a
     *                    valid value that will be translated to NULL.
     * @param whereClause the optional WHERE clause to apply when updating.
     *                    Passing null will update all rows.
     * @param whereArgs   You may include ?s in the where clause, which
     *                    will be replaced by the values from whereArgs. The values
     *                    will be bound as Strings.
     * @return true if at least one row was updated
     */
    public final boolean update(String table, ContentValues values,
                                String whereClause, String[] whereArgs) {
        return database.update(table, values, whereClause, whereArgs) > 0;
    }

    /**
     * Convenience method for deleting rows in the database.
     *
     * @param table       the table to delete from
     * @param whereClause the optional WHERE clause to apply when deleting.
     *                    Passing null will delete all rows.
     * @param whereArgs   You may include ?s in the where clause, which
     *                    will be replaced by the values from whereArgs. The values
     *                    will be bound as Strings.
     * @return true if at least one row was deleted
     */
    public final boolean delete(String table, String whereClause, String[] whereArgs) {
        return database.delete(table, whereClause, whereArgs) > 0;
    }

    /**
     * The delete version of updateAsync: the row count from writeExecutor becomes true when at
     * least one row was removed.
     */
    public final Task<Boolean> deleteAsync(Task<Void> task,
                                           final String table, final String whereClause, final String[] whereArgs) {
        return task.continueWith(new Callback<Void, Integer>() {
            @Override
            public Integer call(Task<Void> task) throws Exception {
                return AsyncDatabase.this.database.delete(table, whereClause, whereArgs);
            }
        }, writeExecutor).continueWithTask(new Callback<Integer, Task<Boolean>>() {
            @Override
            public Task<Boolean> call(Task<Integer> task1) throws Exception {
                return Task.forResult(task1.getResult() > 0);
            }
        }, readExecutor);
    }


    /**
     * Call beginTransaction, setTransactionSuccessful and endTransaction in that order on one
     * thread; if setTransactionSuccessful is skipped, endTransaction rolls back every change made
     * since beginTransaction.
     */
    public final void beginTransaction() {
        database.beginTransaction();
    }

    public final void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    /**
     * Commits or rolls back depending on whether setTransactionSuccessful was called, and does
     * nothing when no handle was ever set.
     */
    public final void endTransaction() {
        if (database != null) {
            database.endTransaction();
        }
    }

    public final boolean inTransaction() {
        return database != null && database.inTransaction();
    }

    /**
     * After this, isOpen reports false.
     */
    public final void close() {
        if (database != null) {
            database.close();
        }
    }

}
