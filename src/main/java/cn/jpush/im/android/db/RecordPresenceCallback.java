/*
 * Continuation that turns a query task's cursor into a presence flag through
 * UserDao.isRecordPresent, which closes the cursor.
 */
package cn.jpush.im.android.db;

import android.database.Cursor;

import cn.jpush.im.android.tasks.Callback;
import cn.jpush.im.android.tasks.Task;

final class RecordPresenceCallback implements Callback<Cursor, Boolean> {
	@Override
	public Boolean call(Task<Cursor> task) throws Exception {
		return UserDao.isRecordPresent((Cursor)task.getResult());
	}
}
