/*
 * Stores one group-member-added notification per group ID. User names, app keys and joined users
 * are saved as JSON arrays, next to an event ID and a row ID. saveEvent first checks
 * asynchronously whether the group already has a row, then updates that row or inserts a new one
 * through DatabaseOps' async methods. The find and exists methods query synchronously through
 * DatabaseOps.query and hand the cursor to a private reader that closes any non-null cursor. Most
 * public methods return false, null or 0 when Checker.checkSdkInstance rejects their label.
 */
package cn.jpush.im.android.db;

import android.content.ContentValues;
import android.database.Cursor;

import cn.jpush.im.android.GlobalContext;
import cn.jpush.im.android.api.content.EventNotificationContent;
import cn.jpush.im.android.database.CacheDatabase;
import cn.jpush.im.android.model.EventNotificationRecord;
import cn.jpush.im.android.task.Callback;
import cn.jpush.im.android.task.Task;
import cn.jpush.im.android.util.Checker;
import cn.jpush.im.android.util.JsonUtils;
import cn.jpush.im.android.util.Logger;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存入群事件通知的类
 */
public final class EventNotificationStore {
    /**
     * Index 3 is the table and 6 the selection matching a group ID; 2, 8, 9, 4, 7 and 18 are the
     * columns for row ID, event ID, user names, app keys, joined users and group ID. The array is
     * package-private.
     */
    static final String[] strings;
    static {
        String[] array = new String[19];
        // 每个字符与按位置循环的密钥异或
        String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mod = i % 5;
                // Uses the same positional XOR as DatabaseOps but with key 123, 76, 61, 115, 72.
                // For example, position 7 gives 7 % 5 = 2 and uses 61.
                chars[i] = (char) (chars[i] ^ (mod == 0 ? 123 : mod == 1 ? 76 : mod == 2 ? 61 : mod == 3 ? 115 : 72));
            }
            array[index] = new String(chars).intern();
        }
        strings = array;
    }

    /**
     * 读取游标中的第一条记录
     */
    private static EventNotificationRecord readNotification(Cursor cursor, long groupId){
        // Stays null when the cursor is null or has no rows.
        EventNotificationRecord eventNotification = null;
        try {
            if(cursor != null && cursor.getCount() > 0){
                // The break after the first row means only one record is read, even if several
                // rows share the group ID.
                while (cursor.moveToNext()){
                    if(cursor != null){
                        long eventId = cursor.getLong(cursor.getColumnIndex(strings[8]));
                        String userNames = cursor.getString(cursor.getColumnIndex(strings[9]));
                        String joinList = cursor.getString(cursor.getColumnIndex(strings[7]));
                        String appKeys = cursor.getString(cursor.getColumnIndex(strings[4]));
                        // The TypeToken subclass keeps the String element type so Gson can decode
                        // each JSON array into a List<String>.
                        List<String> userNameList = JsonUtils.fromJsonWithType(userNames,
                                new TypeToken<List<String>>(){});
                        List<String> joinUsers = JsonUtils.fromJsonWithType(joinList,
                                new TypeToken<List<String>>(){});
                        List<String> appKeysList = JsonUtils.fromJsonWithType(appKeys,
                                new TypeToken<List<String>>(){});
                        // If the join list cannot be decoded, it is replaced with an empty list.
                        // User names and app keys are passed on exactly as decoded.
                        if(joinUsers != null){
                            // The type is always group_member_added, whatever the stored row
                            // holds.
                            eventNotification = new EventNotificationRecord(groupId, eventId,
                                    EventNotificationContent.EventNotificationType.group_member_added,
                                    userNameList, appKeysList, joinUsers);
                        }else{
                            eventNotification = new EventNotificationRecord(groupId, eventId,
                                    EventNotificationContent.EventNotificationType.group_member_added, userNameList,
                                    appKeysList, new ArrayList<String>());
                        }
                    }

                    break;
                }
            }
        }finally {
            // The cursor is closed even if a column lookup or JSON decode throws.
            if(cursor != null){
                cursor.close();
            }
        }
        return eventNotification;
    }

    private static long readFirstId(Cursor cursor){
        // 0 is returned when the cursor is null or has no rows.
        long rowId = 0;
        try {
            if(cursor != null && cursor.getCount() > 0){
                while(cursor.moveToNext()){
                    rowId = cursor.getLong(cursor.getColumnIndex(strings[2]));
                    break;
                }
            }
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return rowId;
    }

    private static boolean hasRows(Cursor cursor){
        // Only the row count matters, and the cursor is closed on both paths.
        if (cursor != null && cursor.getCount() > 0){
            cursor.close();
            return true;
        }
        if(cursor != null){
            cursor.close();
        }
        return false;
    }

    /**
     * 已有该群的记录则更新，否则插入
     */
    public static Task<Boolean> saveEvent(final long groupId, final long rowId,
                                          final EventNotificationRecord notification){
        // Resolves to whether a row for groupId exists. A failed check counts as "no row", so the
        // flow then goes to the insert branch.
        Task<Boolean> exists;
        if(!Checker.checkSdkInstance(strings[10])){
            exists = Task.forResult(false);
        }else{
            String table = strings[3];
            String selection = strings[6];
            String[] selectionArgs = new String[]{String.valueOf(groupId)};
            // Uses the same label scheme as DatabaseOps.query, strings[11] plus the table name,
            // but queries asynchronously.
            Task<Cursor> cursorTask = !Checker.checkSdkInstance(strings[11] + table)
                    ? Task.<Cursor>forResult(null)
                    : CacheDatabase.getInstance(GlobalContext.context).acquireDatabase()
                            .queryAsync(Task.forResult(null), table, selection, selectionArgs);
            // hasRows turns the cursor into a boolean and closes it inside the continuation.
            exists = cursorTask.continueWith(new Callback<Cursor, Boolean>() {
                @Override
                public Boolean then(Task<Cursor> task) throws Exception {
                    return hasRows(task.getResult());
                }
            });
        }
        // continueWithTask lets each branch return its own task, and that task's result becomes
        // the result of saveEvent.
        return exists.continueWithTask(new Callback<Boolean, Task<Boolean>>() {
            @Override
            public Task<Boolean> then(final Task<Boolean> d) throws Exception {
               if(d.getResult()){
                   if (!Checker.checkSdkInstance(strings[5])){
                       return Task.forResult(false);
                   }
                   Logger.logDebug(strings[1], strings[0] + groupId);
                   // The update writes every column except group ID, which stays the match key.
                   ContentValues cv = new ContentValues();
                   cv.put(strings[8], notification.getEventId());
                   cv.put(strings[2], rowId);
                   cv.put(strings[9], JsonUtils.toJson(notification.getUserNames()));
                   cv.put(strings[4], JsonUtils.toJson(notification.getAppKeys()));
                   cv.put(strings[7], JsonUtils.toJson(notification.getJoinUsers()));
                    // Uses the same selection and argument as the existence query, so it targets
                    // the row that was found.
                    return DatabaseOps.updateAsync(strings[3], cv, strings[6], new String[]{String.valueOf(groupId)});
                }else {
                   return insertAsync(groupId, rowId, notification).continueWith(new Callback<Long, Boolean>() {
                       @Override
                       public Boolean then(Task<Long> task) throws Exception {
                           // An insert counts as saved only if its result is above 0. For example,
                           // 5 gives true, while the 0 fallback from a failed check gives false.
                           return task.getResult() > 0;
                       }
                   });
               }
            }
        });
    }

    public static Task<Boolean> deleteByGroupId(long groupId){
        if(!Checker.checkSdkInstance(strings[14])){
            return Task.forResult(false);
        }
        // Deletes every row matching the group ID, not just the first.
        return DatabaseOps.deleteAsync(strings[3], strings[6], new String[]{String.valueOf(groupId)});
    }

    public static EventNotificationRecord findByGroupId(long groupId){
        if(!Checker.checkSdkInstance(strings[15])){
            return null;
        }
        // Passing null columns returns all columns, which readNotification needs for its four
        // lookups.
        Cursor cursor = DatabaseOps.query(strings[3], null,  strings[6],
                new String[]{String.valueOf(groupId)}, null, null);
        return readNotification(cursor, groupId);
    }

    public static Long findRowIdByGroupId(long groupId){
        if(!Checker.checkSdkInstance(strings[12])){
            return 0L;
        }
        // Projects only the row-ID column, which is all readFirstId reads.
        Cursor cursor = DatabaseOps.query(strings[3], new String[]{strings[2]}, strings[6],
                new String[]{String.valueOf(groupId)}, null, null);
        return readFirstId(cursor);
    }

    public static boolean existsByGroupId(long groupId){
        if(!Checker.checkSdkInstance(strings[13])){
            return false;
        }
        Cursor cursor = DatabaseOps.query(strings[3], null, strings[6],
                new String[]{String.valueOf(groupId)}, null, null);
       // hasRows closes the cursor before returning.
       return hasRows(cursor);
    }

    private static Task<Long> insertAsync(long groupId, long rowId, EventNotificationRecord notification){
        if(!Checker.checkSdkInstance(strings[16])){
            return Task.forResult(0L);
        }
        Logger.logDebug(strings[1], strings[17] + groupId);
        // Unlike the update, the insert also sets the group-ID column, so later queries filtered
        // by strings[6] can find the row.
        ContentValues cv = new ContentValues();
        cv.put(strings[18], groupId);
        cv.put(strings[2], rowId);
        cv.put(strings[8], notification.getEventId());
        cv.put(strings[9], JsonUtils.toJson(notification.getUserNames()));
        cv.put(strings[4], JsonUtils.toJson(notification.getAppKeys()));
        cv.put(strings[7], JsonUtils.toJson(notification.getJoinUsers()));
        return DatabaseOps.insertAsync(strings[3], cv);

    }

}
