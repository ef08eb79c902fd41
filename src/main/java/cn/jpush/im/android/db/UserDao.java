/*
 * Static data access for user rows in the table named by type[9], keyed either by the numeric id
 * column type[0] or by the user-name and app-key pair. Writes build column values with
 * getContentValues and run through DatabaseOps, either synchronously or as Task chains. Successful
 * writes fan out to ConversationCache, UserIdUtil and conversation titles through notifyUserChange
 * or notifyNameChange. Reads turn cursors back into MemberDisplay objects with readUser(Cursor)
 * and single-row helpers that close the cursor. Many entry points first call
 * Checker.checkSdkInstance and return false, zero, null or an empty result when it fails.
 */
package cn.jpush.im.android.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.model.MemberDisplay;
import cn.jpush.im.android.tasks.Callback;
import cn.jpush.im.android.tasks.Task;
import cn.jpush.im.android.util.ArrayUtils;
import cn.jpush.im.android.util.Checker;
import cn.jpush.im.android.util.Logger;
import cn.jpush.im.android.util.UserIdUtil;

import java.util.ArrayList;
import java.util.List;

public final class UserDao {
	/**
	 * Forty-two strings built once in the static block, used as the table name, column names,
	 * query prefixes and where-clause suffixes, and logger arguments, so changing their order
	 * changes every query.
	 */
	private static final String[] type;

	public UserDao() {
	}

	/**
	 * Reads the integer in columnName from the first row only and returns 0 when the cursor is
	 * null or empty. On every non-null path the cursor is closed, including when reading throws;
	 * the error is rethrown after closing.
	 */
	private static int handleInt(Cursor cursor, String columnName) {
		int value = 0;
		if (cursor != null && cursor.getCount() > 0) {
			try {
				if (cursor.moveToNext()) {
					value = cursor.getInt(cursor.getColumnIndex(columnName));
				}
			} catch (Throwable e) {
				cursor.close();
				throw e;
			}
		} else if (cursor == null) {
			return value;
		}

		cursor.close();
		return value;
	}

	/**
	 * Callers pass the key column name as selection and its value in selectionArgs, and type[8] is
	 * appended to that name to form the where clause. Only columnName is fetched; for example,
	 * getBlacklist(42) reads type[1] from the row whose type[0] is "42".
	 */
	private static int getIntForColumn(String selection, String[] selectionArgs, String columnName) {
		return handleInt(DatabaseOps.query(type[9], new String[]{columnName}, selection + type[8], selectionArgs, null, null), columnName);
	}

	/**
	 * Matches on user name alone, using the caller's SQLiteDatabase rather than DatabaseOps, so
	 * the app key plays no part. Returns the id of the first matching row, or 0 when the instance
	 * check fails, no row matches or the cursor is null.
	 */
	protected static long getUserId(SQLiteDatabase db, String userName) {
		long userId = 0L;
		if (!Checker.checkSdkInstance(type[41])) {
			return 0L;
		}

		Cursor cursor = db.query(type[9], new String[]{type[0]}, ArrayUtils.buildWhereClause(
				new String[]{type[22]}), new String[]{userName}, null, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			try {
				if (cursor.moveToNext()) {
					userId = cursor.getLong(cursor.getColumnIndex(type[0]));
				}
			} catch (Throwable e) {
				cursor.close();
				throw e;
			}
		} else if (cursor == null) {
			return userId;
		}

		cursor.close();
		return userId;
	}

	/**
	 * Always writes the id, name, profile text, gender text, star and address columns. The three
	 * flags add, in order, the blacklist column, the no-disturb column, and the friend flag with
	 * both note columns, so an update leaves unselected groups as stored.
	 */
	private static ContentValues getContentValues(MemberDisplay user, boolean isUpdateBlacklist, boolean isUpdateNoDisturb, boolean isUpdateNotes) {
		ContentValues values = new ContentValues();
		values.put(type[0], Long.valueOf(user.getUserID()));
		values.put(type[22], user.getUserName());
		values.put(type[21], user.getNickname());
		values.put(type[18], user.getSignature());
		values.put(type[13], user.getGenderText());
		values.put(type[24], user.getLocation());
		values.put(type[12], user.getRegion());
		values.put(type[19], user.getAvatar());
		values.put(type[25], user.getAppKey());
		values.put(type[20], Integer.valueOf(user.getStar()));
		values.put(type[7], user.getAddress());
		if (isUpdateBlacklist) {
			values.put(type[1], Integer.valueOf(user.getBlacklist()));
		}

		if (isUpdateNoDisturb) {
			values.put(type[15], Integer.valueOf(user.getNoDisturb()));
		}

		if (isUpdateNotes) {
			// The friend flag is stored as 1 for a friend and 0 otherwise, and readUser(Cursor)
			// treats only 1 as a friend.
			byte friendFlag = 0;
			if (user.isFriend()) {
				friendFlag = 1;
			}

			values.put(type[14], Integer.valueOf(friendFlag));
			values.put(type[10], user.getNotename());
			values.put(type[23], user.getNoteText());
		}

		return values;
	}

	/**
	 * friendFlag is stored as given, so any int is accepted, but readUser(Cursor) counts only the
	 * value 1 as a friend.
	 */
	protected static Task<Boolean> updateFriendFlag(long userId, int friendFlag) {
		ContentValues values = new ContentValues();
		values.put(type[14], Integer.valueOf(friendFlag));
		return updateUserByValues(values, userId);
	}

	protected static Task<Boolean> updateGender(long userId, UserInfo.Gender gender) {
		String gString = "";
		switch(gender) {
		case male:
			gString = "";
			break;
		case female:
			gString = "";
			break;
		default:
			break;
		}

		// Only the gender text column is written; readers rebuild the Gender enum from this text.
		ContentValues values = new ContentValues();
		values.put(type[13], gString);
		return updateUserByValues(values, userId);
	}

	protected static Task<Boolean> updateNickname(long userId, String nickname) {
		ContentValues values = new ContentValues();
		values.put(type[21], nickname);
		return updateUserByValues(values, userId);
	}

	/**
	 * Stored as 1 or 0, the same encoding getBlacklist later returns as an int.
	 */
	protected static Task<Boolean> updateBlacklist(long userId, boolean isInBlacklist) {
		int flag = 0;
		if (isInBlacklist) {
			flag = 1;
		}

		ContentValues values = new ContentValues();
		values.put(type[1], Integer.valueOf(flag));
		return updateUserByValues(values, userId);
	}

	/**
	 * Shared tail of the single-field updaters: it updates the row whose type[0] equals userId. A
	 * failed instance check returns an already-completed false task without touching the database.
	 */
	private static Task<Boolean> updateUserByValues(final ContentValues values, final long userId) {
		return !Checker.checkSdkInstance(type[35]) ? Task.forResult(Boolean.valueOf(false)) : DatabaseOps.updateAsync(type[9], values, ArrayUtils.buildWhereClause(new String[]{type[0]}), new String[]{String.valueOf(userId)}).continueWith(new Callback<Boolean, Boolean>() {
			@Override
			public Boolean call(Task<Boolean> task) throws Exception {
				boolean result = ((Boolean)task.getResult()).booleanValue();
				if (result) {
					// The update is keyed by id only, so the name and app key come from
					// UserIdUtil's mapping rather than from values.
					String userName = UserIdUtil.getUserNameById(userId);
					String appKey = UserIdUtil.getAppKeyById(userId);
					// The cache and title refresh run only inside the continuation and only after
					// the update reports success.
					ConversationCache.getInstance().updateUserInfo(userName, appKey, values);
					UserDao.notifyNameChange(userId, userName, appKey, values);
				}

				return Boolean.valueOf(result);
			}
		});
	}

	/**
	 * Upsert by user name and app key: a presence query runs first and its result picks between
	 * insertUser and updateUserAsync, with all column groups and notification enabled. A null user
	 * is logged and yields false without any query.
	 */
	public static Task<Boolean> saveUser(final MemberDisplay user) {
		if (user == null) {
			Logger.logErrorAlt(type[5], type[28]);
			return Task.forResult(Boolean.valueOf(false));
		} else {
			// The Gender enum on user is set from its gender text before anything is written or
			// notified.
			normalizeGender(user);
			String userName = user.getUserName();
			String appKey = user.getAppKey();
			Task<Boolean> query;
			if (!Checker.checkSdkInstance(type[27])) {
				query = Task.forResult(Boolean.valueOf(false));
			} else {
				StringBuilder stringBuilder = new StringBuilder(type[26]);
				String[] columns = new String[2];
				columns[0] = type[22];
				columns[1] = type[25];
				String querySql = stringBuilder.append(ArrayUtils.buildWhereClause(columns)).toString();
				String[] selectionArgs = new String[]{userName, appKey};
				// RecordPresenceCallback maps the cursor to a flag and closes it before the
				// continuation below inspects the result.
				query = DatabaseOps.queryAsync(querySql, selectionArgs).continueWith(new RecordPresenceCallback());
			}

			return query.continueWithTask(new Callback<Boolean, Task<Boolean>>() {
				@Override
				public Task<Boolean> call(Task<Boolean> task) throws Exception {
					if (!task.getResult().booleanValue()) {
						return UserDao.insertUser(user).continueWith(new Callback<Long, Boolean>() {
							@Override
							public Boolean call(Task<Long> task) throws Exception {
								// The insert succeeds only when the returned row id is positive,
								// so 0 or a negative id reports false.
								return Boolean.valueOf(task.getResult() > 0L);
							}
						});
					} else {
						return UserDao.updateUserAsync(user, true, true, true, true);
					}
				}
			});
		}
	}

	protected static MemberDisplay getUserInfoByUserId(long userId) {
		return getUserInfo(ArrayUtils.buildWhereClause(new String[]{type[0]}), new String[]{String.valueOf(userId)});
	}

	/**
	 * Both name and app key must match, unlike getUserId, which matches on name alone.
	 */
	protected static MemberDisplay getUserInfoByUserName(String userName, String appKey) {
		String[] columns = new String[2];
		columns[0] = type[22];
		columns[1] = type[25];
		return getUserInfo(ArrayUtils.buildWhereClause(columns), new String[]{userName, appKey});
	}

	/**
	 * Queries all columns and, through getSingleUserInfo, returns the last matching row as a
	 * MemberDisplay. Returns null when nothing matches or the instance check fails.
	 */
	private static MemberDisplay getUserInfo(String selection, String[] selectionArgs) {
		if (!Checker.checkSdkInstance(type[27])) {
			return null;
		}

		return getSingleUserInfo(DatabaseOps.query(type[9], null, selection, selectionArgs, null, null));
	}

	/**
	 * Returns null, not an empty list, when the instance check fails. Otherwise it returns every
	 * row selected with type[30], each converted by readUser(Cursor).
	 */
	public static List<UserInfo> getAllUser() {
		if (!Checker.checkSdkInstance(type[29])) {
			return null;
		}

		return handleUsers(DatabaseOps.query(type[9], null, type[30], null, null, null));
	}

	/**
	 * Adds a row only if its id can still be removed from userIds, so ids not asked for are
	 * skipped and a repeated id is dropped. For example, ids [5, 7] with rows 5, 5, 9, 7 yield
	 * users 5 and 7 in cursor order. userIds is consumed.
	 */
	private static List<MemberDisplay> readUser(Cursor cursor, List<MemberDisplay> result, List<Long> userIds) {
		if (cursor != null && cursor.getCount() > 0) {
			try {
				while (cursor.moveToNext()) {
					MemberDisplay user = readUser(cursor);
					if (userIds.remove(Long.valueOf(user.getUserID()))) {
						result.add(user);
					}
				}
			} catch (Throwable e) {
				cursor.close();
				throw e;
			}
		} else if (cursor == null) {
			return result;
		}

		cursor.close();
		return result;
	}

	/**
	 * Builds one query from type[2] plus the id list, optionally followed by type[3] and rowCount,
	 * and returns the matching users in cursor order. An empty id list is logged and returns an
	 * empty list without querying.
	 */
	protected static List<MemberDisplay> readUser(List<Long> userIdList, int rowCount) {
		List<MemberDisplay> ret = new ArrayList<>();
		if (!Checker.checkSdkInstance(type[4])) {
			return ret;
		} else {
			// The row filter consumes this copy, which leaves the caller's list untouched.
			List<Long> forAppend = new ArrayList<>();
			forAppend.addAll(userIdList);
			String selection = null;
			String queryIds = constructUserIdsQuery(userIdList);
			if (TextUtils.isEmpty(queryIds)) {
				Logger.logDebug(type[5], type[6]);
			} else {
				StringBuilder builder = new StringBuilder(type[2]);
				builder.append(queryIds);
				selection = builder.toString();
				// A rowCount of -1 leaves the suffix off; any other value, including 0, is
				// appended after type[3].
				if (-1 != rowCount) {
					builder = new StringBuilder(selection);
					builder.append(type[3]);
					builder.append(rowCount);
					selection = builder.toString();
				}
			}

			if (selection == null) {
				return ret;
			} else {
				Cursor cursor = DatabaseOps.querySync(selection, null);
				return readUser(cursor, ret, forAppend);
			}
		}
	}

	/**
	 * Synchronous upsert. For an existing name and app-key pair it updates only the flagged column
	 * groups and notifies when needNotify is set. Otherwise it inserts all columns and notifies
	 * whenever the insert id is positive, regardless of needNotify. Returns whether the write
	 * succeeded; a null user is logged and gives false.
	 */
	public static boolean saveOrUpdateUserSync(MemberDisplay user, boolean needNotify, boolean isUpdateBlacklist, boolean isUpdateNoDisturb, boolean isUpdateNotes) {
		boolean saved = false;
		if (user == null) {
			Logger.logErrorAlt(type[5], type[40]);
			saved = false;
		} else {
			normalizeGender(user);
			String userName = user.getUserName();
			String appKey = user.getAppKey();
			if (existsUser(userName, appKey)) {
				if (!Checker.checkSdkInstance(type[35])) {
					saved = false;
				} else if (user == null) {
					saved = false;
				} else {
					ContentValues values = getContentValues(user, isUpdateBlacklist, isUpdateNoDisturb, isUpdateNotes);
					// The match is on name and app key, not id, so the id column from user is
					// written over whatever the row held.
					String whereClause = ArrayUtils.buildWhereClause(new String[]{type[22], type[25]});
					String[] whereArgs = new String[]{user.getUserName(), user.getAppKey()};
					boolean updateResult = DatabaseOps.updateSync(type[9], values, whereClause, whereArgs);
					if (updateResult && needNotify) {
						notifyUserChange(user, values);
					}

					saved = updateResult;
				}
			} else {
				// Inserts ignore the flags, so a new row gets every column group.
				ContentValues insertValues = getContentValues(user, true, true, true);
				long insertResult = DatabaseOps.insertSync(type[9], insertValues);
				if (insertResult > 0L) {
					notifyUserChange(user, insertValues);
				}

				saved = insertResult > 0L;
			}
		}

		return saved;
	}

	protected static Task<Boolean> updateNoteName(long userId, String nameNote) {
		ContentValues values = new ContentValues();
		values.put(type[10], nameNote);
		return updateUserByValues(values, userId);
	}

	protected static Task<Boolean> updateNoDisturb(long userId, boolean isNoDisturb) {
		int isNoDisturbInt = 0;
		if (isNoDisturb) {
			isNoDisturbInt = 1;
		}

		ContentValues values = new ContentValues();
		values.put(type[15], Integer.valueOf(isNoDisturbInt));
		return updateUserByValues(values, userId);
	}

	/**
	 * Inserts every column asynchronously and passes the insert task through unchanged, so callers
	 * see the raw row id. Notification happens only when that id is positive.
	 */
	protected static Task<Long> insertUser(final MemberDisplay user) {
		final ContentValues values = getContentValues(user, true, true, true);
		return DatabaseOps.insertAsync(type[9], values).continueWithTask(new Callback<Long, Task<Long>>() {
			@Override
			public Task<Long> call(Task<Long> task) throws Exception {
				long insertResult = ((Long)task.getResult()).longValue();
				if (insertResult > 0L) {
					UserDao.notifyUserChange(user, values);
				}

				return task;
			}
		});
	}

	/**
	 * Async form of the update branch in saveOrUpdateUserSync, matching on name and app key. A
	 * failed instance check or a null user gives an already-completed false task. Notification
	 * follows only a successful update with needNotify set.
	 */
	protected static Task<Boolean> updateUserAsync(final MemberDisplay user, final boolean needNotify, boolean isUpdateBlacklist, boolean isUpdateNoDisturb, boolean isUpdateNotes) {
		if (Checker.checkSdkInstance(type[35]) && user != null) {
			final ContentValues values = getContentValues(user, isUpdateBlacklist, isUpdateNoDisturb, isUpdateNotes);
			String whereClause = ArrayUtils.buildWhereClause(new String[]{type[22], type[25]});
			String[] whereArgs = new String[]{user.getUserName(), user.getAppKey()};
			return DatabaseOps.updateAsync(type[9], values, whereClause, whereArgs).continueWith(new Callback<Boolean, Boolean>() {
				@Override
				public Boolean call(Task<Boolean> task) throws Exception {
					boolean updateResult = ((Boolean)task.getResult()).booleanValue();
					if (updateResult && needNotify) {
						UserDao.notifyUserChange(user, values);
					}

					return Boolean.valueOf(updateResult);
				}
			});
		} else {
			return Task.forResult(Boolean.valueOf(false));
		}
	}

	/**
	 * Maps the current row to a MemberDisplay without moving the cursor, leaving iteration and
	 * closing to the caller. Friend status is true only for a stored flag of 1. A row with an
	 * empty app key gets the current one in the result and, when the instance check passes and the
	 * row has a user name, also in the table.
	 */
	private static MemberDisplay readUser(Cursor cursor) {
		if (cursor == null) {
			return null;
		} else {
			MemberDisplay memberDisplay = new MemberDisplay();
			boolean isFriend = true;
			memberDisplay.setUserID(cursor.getLong(cursor.getColumnIndex(type[0])));
			memberDisplay.setUserName(cursor.getString(cursor.getColumnIndex(type[22])));
			memberDisplay.setNickname(cursor.getString(cursor.getColumnIndex(type[21])));
			memberDisplay.setNotename(cursor.getString(cursor.getColumnIndex(type[10])));
			memberDisplay.setNoteText(cursor.getString(cursor.getColumnIndex(type[23])));
			memberDisplay.setSignature(cursor.getString(cursor.getColumnIndex(type[18])));
			memberDisplay.setLocation(cursor.getString(cursor.getColumnIndex(type[24])));
			memberDisplay.setRegion(cursor.getString(cursor.getColumnIndex(type[12])));
			memberDisplay.setAddress(cursor.getString(cursor.getColumnIndex(type[7])));
			memberDisplay.setStar(cursor.getInt(cursor.getColumnIndex(type[20])));
			memberDisplay.setBlacklist(cursor.getInt(cursor.getColumnIndex(type[1])));
			memberDisplay.setNoDisturb(cursor.getInt(cursor.getColumnIndex(type[15])));
			String gString = cursor.getString(cursor.getColumnIndex(type[13]));
			if (cursor.getInt(cursor.getColumnIndex(type[14])) != 1) {
				isFriend = false;
			}

			memberDisplay.setFriend(isFriend);
			if (gString.equals("")) {
				memberDisplay.setGender(UserInfo.Gender.unknown);
			} else if (gString.equals("")) {
				memberDisplay.setGender(UserInfo.Gender.male);
			} else if (gString.equals("")) {
				memberDisplay.setGender(UserInfo.Gender.female);
			}

			memberDisplay.setGenderText(gString);
			memberDisplay.setAvatar(cursor.getString(cursor.getColumnIndex(type[19])));
			String appKey = cursor.getString(cursor.getColumnIndex(type[25]));
			if (TextUtils.isEmpty(appKey)) {
				// rows stored without an app key fall back to the current one and are patched in the database
				memberDisplay.setAppKey(JCoreInterface.getAppKey());
				String userName = memberDisplay.getUserName();
				if (Checker.checkSdkInstance(type[33])) {
					if (userName == null) {
						Logger.logWarnAlt(type[5], type[32]);
					} else {
						ContentValues values = new ContentValues();
						values.put(type[25], JCoreInterface.getAppKey());
						// The app-key update is keyed by user name alone and not awaited, so the
						// returned object carries the current app key even if that write later
						// fails.
						DatabaseOps.updateAsync(type[9], values, ArrayUtils.buildWhereClause(new String[]{type[22]}), new String[]{userName});
						return memberDisplay;
					}
				}

				Task.forResult(Boolean.valueOf(false));
			} else {
				memberDisplay.setAppKey(appKey);
			}

			return memberDisplay;
		}
	}

	/**
	 * String counterpart of getIntForColumn with the same selection building. handleString returns
	 * the first row's value, or an empty string when nothing is found.
	 */
	private static String getStringForColumn(String selection, String[] selectionArgs, String columnName) {
		return handleString(DatabaseOps.query(type[9], new String[]{columnName}, selection + type[8], selectionArgs, null, null), columnName);
	}

	/**
	 * Picks the single-chat conversation title after a write. A non-empty new note name wins.
	 * Otherwise a non-empty new nickname is used only when the stored note name is empty, and in
	 * every other case the title is left alone. For example, a nickname of "Ann" with no note name
	 * sets the title to "Ann" only if the row has no note name.
	 */
	private static void notifyNameChange(long userId, String userName, String appKey, ContentValues values) {
		// Every caller invokes this after the write has been applied, so the stored note name
		// already reflects any note name in values.
		String oldNoteName = getStringForColumn(type[0], new String[]{String.valueOf(userId)}, type[10]);
		boolean chatTitleUpdate = false;
		String newChatTitle = values.getAsString(type[21]);
		String newNotename = values.getAsString(type[10]);
		if (!TextUtils.isEmpty(newNotename)) {
			Logger.logDebug(type[5], type[38]);
			newChatTitle = newNotename;
			chatTitleUpdate = true;
		} else if (TextUtils.isEmpty(oldNoteName) && !TextUtils.isEmpty(newChatTitle)) {
			Logger.logDebug(type[5], type[36]);
			chatTitleUpdate = true;
		} else {
			newChatTitle = null;
		}

		if (chatTitleUpdate) {
			Logger.logDebug(type[5], type[37] + newChatTitle);
			ConversationCache.getInstance().updateConversationTitle(ConversationType.single, userName, appKey, newChatTitle);
		}

	}

	/**
	 * Fans out a successful write: the title through notifyNameChange, the avatar file path as
	 * conversation extra when an avatar file is set, the values into ConversationCache, and the
	 * name/app-key-to-id mapping into UserIdUtil.
	 */
	private static void notifyUserChange(MemberDisplay memberDisplay, ContentValues values) {
		String userName = memberDisplay.getUserName();
		String appKey = memberDisplay.getAppKey();
		long userId = memberDisplay.getUserID();
		notifyNameChange(userId, userName, appKey, values);
		if (memberDisplay.getAvatarFile() != null) {
			Logger.logDebug(type[5], type[11] + memberDisplay.getAvatarFile());
			ConversationCache.getInstance().updateConversationExtra(ConversationType.single, userName, appKey, memberDisplay.getAvatarFile().getAbsolutePath());
		}

		ConversationCache.getInstance().updateUserInfo(userName, appKey, values);
		UserIdUtil.cacheUserId(userName, appKey, userId);
	}

	/**
	 * Runs the type[26] query filtered by name and app key and passes the cursor to
	 * isRecordPresent, which closes it. Returns false when the instance check fails.
	 */
	protected static boolean existsUser(String userName, String appKey) {
		return !Checker.checkSdkInstance(type[27]) ? false : isRecordPresent(DatabaseOps.querySync(type[26] + ArrayUtils.buildWhereClause(new String[]{type[22], type[25]}), new String[]{userName, appKey}));
	}

	/**
	 * Returns a two-element array holding the name, then the app key, from the first row with that
	 * id. Both entries stay null when no row matches, and the result itself is null when the
	 * instance check fails.
	 */
	protected static String[] getUserNameAndAppKeyByUserId(long userId) {
		if (!Checker.checkSdkInstance(type[39])) {
			return null;
		} else {
			String[] columns = new String[]{type[22], type[25]};
			Cursor cursor = DatabaseOps.query(type[9], columns, ArrayUtils.buildWhereClause(new String[]{type[0]}), new String[]{String.valueOf(userId)}, null, null);
			return readUserNameAndAppKey(cursor);
		}
	}

	protected static int getBlacklist(long userId) {
		return getIntForColumn(type[0], new String[]{String.valueOf(userId)}, type[1]);
	}

	/**
	 * Returns 0 both when the check fails and when no row matches, so 0 also stands for a missing
	 * user.
	 */
	protected static long getUserIdByUserNameAndAppKey(String userName, String appKey) {
		if (!Checker.checkSdkInstance(type[31])) {
			return 0L;
		} else {
			String[] columns = new String[]{type[0]};
			Cursor cursor = DatabaseOps.query(type[9], columns, ArrayUtils.buildWhereClause(new String[]{type[22], type[25]}), new String[]{userName, appKey}, null, null);
			return handleUserId(cursor);
		}
	}

	protected static Task<Boolean> updateNoteText(long userId, String introduce) {
		ContentValues values = new ContentValues();
		values.put(type[23], introduce);
		return updateUserByValues(values, userId);
	}

	/**
	 * Sets the Gender enum on user from its gender text. That text must not be null, because
	 * equals is called on it.
	 */
	private static void normalizeGender(MemberDisplay user) {
		String genderText = user.getGenderText();
		if (genderText.equals("")) {
			user.setGender(UserInfo.Gender.unknown);
		} else {
			if (genderText.equals("")) {
				user.setGender(UserInfo.Gender.male);
			} else {
				if (genderText.equals("")) {
					user.setGender(UserInfo.Gender.female);
				}

			}
		}
	}

	protected static int getNoDisturb(long userId) {
		return getIntForColumn(type[0], new String[]{String.valueOf(userId)}, type[15]);
	}

	protected static Task<Boolean> updateSignature(long userId, String signature) {
		ContentValues values = new ContentValues();
		values.put(type[18], signature);
		return updateUserByValues(values, userId);
	}

	/**
	 * Reads the integer column type[17] from every row, keeping the last value, and reports
	 * whether it is positive. Null or empty cursors give false. The cursor is closed in every
	 * case, and the count is logged.
	 */
	static boolean isRecordPresent(Cursor cursor) {
		int count;
		if (cursor != null && cursor.getCount() > 0) {
			count = 0;
			try {
				while (cursor.moveToNext()) {
					count = cursor.getInt(cursor.getColumnIndex(type[17]));
				}
			} finally {
				cursor.close();
			}
		} else {
			if (cursor != null) {
				cursor.close();
			}

			count = 0;
		}

		Logger.logDebug(type[5], type[16] + count);
		return count > 0;
	}

	/**
	 * Returns the raw stored flag, or 0 when no row matches.
	 */
	protected static int getFriendFlag(long userId) {
		return getIntForColumn(type[0], new String[]{String.valueOf(userId)}, type[14]);
	}

	/**
	 * Same contract as handleInt but for text: first row only, an empty string for a null or empty
	 * cursor, and the cursor closed on every non-null path. A stored SQL NULL comes back as null,
	 * not as an empty string.
	 */
	private static String handleString(Cursor cursor, String columnName) {
		String ret = "";
		if (cursor != null && cursor.getCount() > 0) {
			try {
				if (cursor.moveToNext()) {
					ret = cursor.getString(cursor.getColumnIndex(columnName));
				}
			} catch (Throwable e) {
				cursor.close();
				throw e;
			}
		} else if (cursor == null) {
			return ret;
		}

		cursor.close();
		return ret;
	}

	protected static Task<Boolean> updateLocation(long userId, String address) {
		ContentValues values = new ContentValues();
		values.put(type[24], address);
		return updateUserByValues(values, userId);
	}

	private static String[] readUserNameAndAppKey(Cursor cursor) {
		String[] ret = new String[2];
		if (cursor != null && cursor.getCount() > 0) {
			try {
				if (cursor.moveToNext()) {
					ret[0] = cursor.getString(cursor.getColumnIndex(type[22]));
					ret[1] = cursor.getString(cursor.getColumnIndex(type[25]));
				}
			} catch (Throwable e) {
				cursor.close();
				throw e;
			}
		} else if (cursor == null) {
			return ret;
		}

		cursor.close();
		return ret;
	}

	/**
	 * Reads the id column from the first row. Null or empty cursors give 0, and the cursor is
	 * closed after reading or on error.
	 */
	private static long handleUserId(Cursor cursor) {
		long userId = 0L;
		if (cursor != null && cursor.getCount() > 0) {
			try {
				if (cursor.moveToNext()) {
					userId = cursor.getLong(cursor.getColumnIndex(type[0]));
				}
			} catch (Throwable e) {
				cursor.close();
				throw e;
			}
		} else if (cursor == null) {
			return userId;
		}

		cursor.close();
		return userId;
	}

	protected static Task<Boolean> updateRegion(long userId, String location) {
		ContentValues values = new ContentValues();
		values.put(type[12], location);
		return updateUserByValues(values, userId);
	}

	protected static String getNoteName(long userId) {
		return getStringForColumn(type[0], new String[]{String.valueOf(userId)}, type[10]);
	}

	/**
	 * Converts every row with readUser(Cursor) into a list typed as UserInfo, each MemberDisplay
	 * being added as one. A null or empty cursor gives an empty list.
	 */
	private static List<UserInfo> handleUsers(Cursor cursor) {
		List<UserInfo> userList = new ArrayList<>();
		if (cursor != null && cursor.getCount() > 0) {
			try {
				while (cursor.moveToNext()) {
					userList.add(readUser(cursor));
				}
			} catch (Throwable e) {
				cursor.close();
				throw e;
			}
		} else if (cursor == null) {
			return userList;
		}

		cursor.close();
		return userList;
	}

	protected static String getNoteText(long userId) {
		return getStringForColumn(type[0], new String[]{String.valueOf(userId)}, type[23]);
	}

	protected static Task<Boolean> updateAddress(long userId, String address) {
		ContentValues values = new ContentValues();
		values.put(type[7], address);
		return updateUserByValues(values, userId);
	}

	protected static Task<Boolean> updateAvatar(long userId, String path) {
		ContentValues values = new ContentValues();
		values.put(type[19], path);
		return updateUserByValues(values, userId);
	}

	/**
	 * Starts with type[34], then appends each id in list order with a separator after it. Returns
	 * null for a null or empty list, which readUser(List, int) treats as nothing to query.
	 */
	private static String constructUserIdsQuery(List<Long> userIdList) {
		if (userIdList != null && userIdList.size() > 0) {
			StringBuilder builder = new StringBuilder();
			builder.append(type[34]);
			int size = userIdList.size();

			for(int index = 0; index < size; ++index) {
				String separator;
				if (index == size - 1) {
					builder.append(userIdList.get(index));
					separator = "";
				} else {
					builder.append(userIdList.get(index));
					separator = "";
				}

				builder.append(separator);
			}

			return builder.toString();
		} else {
			return null;
		}
	}

	/**
	 * Walks every row and keeps only the last one read, so with duplicate matches the final row
	 * wins. Returns null when the cursor is null or empty.
	 */
	private static MemberDisplay getSingleUserInfo(Cursor cursor) {
		MemberDisplay info = null;
		if (cursor != null && cursor.getCount() > 0) {
			try {
				while (cursor.moveToNext()) {
					info = readUser(cursor);
				}
			} catch (Throwable e) {
				cursor.close();
				throw e;
			}
		} else if (cursor == null) {
			return info;
		}

		cursor.close();
		return info;
	}

	static {
		// Fills the 42 entries in order with a small state machine. The default branch stores
		// entry 0 and moves to state 0, and each state n from 0 to 39 stores entry n+1 and moves
		// to n+1. State 40 stores entry 41 and leaves the loop.
		String[] strings = new String[42];
		String encoded = "";
		int state = -1;
		int index = 0;

		decode:
		while (true) {
			char[] chars = encoded.toCharArray();
			int length = chars.length;
			int position = 0;
			// every character, at least the first, is XORed with a five-value repeating key
			do {
				int keyIndex = position % 5;
				int key;
				if (keyIndex == 1) {
					key = 45;
				} else if (keyIndex == 2) {
					key = 28;
				} else if (keyIndex == 3) {
					key = 40;
				} else {
					key = 4;
				}

				chars[position] = (char) (chars[position] ^ key);
				++position;
			} while (position < length);

			// Interning makes equal entries share one String instance.
			String decoded = (new String(chars)).intern();
			int nextState = state;
			switch(state) {
			case 0:
				strings[index] = decoded;
				encoded = "";
				++index;
				nextState = 1;
				break;
			case 1:
				strings[index] = decoded;
				encoded = "";
				nextState = 2;
				++index;
				break;
			case 2:
				strings[index] = decoded;
				encoded = "";
				nextState = 3;
				++index;
				break;
			case 3:
				strings[index] = decoded;
				encoded = "";
				nextState = 4;
				++index;
				break;
			case 4:
				strings[index] = decoded;
				encoded = "";
				nextState = 5;
				++index;
				break;
			case 5:
				strings[index] = decoded;
				encoded = "";
				nextState = 6;
				++index;
				break;
			case 6:
				strings[index] = decoded;
				encoded = "";
				nextState = 7;
				++index;
				break;
			case 7:
				strings[index] = decoded;
				encoded = "";
				nextState = 8;
				++index;
				break;
			case 8:
				strings[index] = decoded;
				encoded = "";
				nextState = 9;
				++index;
				break;
			case 9:
				strings[index] = decoded;
				encoded = "";
				nextState = 10;
				++index;
				break;
			case 10:
				strings[index] = decoded;
				encoded = "";
				nextState = 11;
				++index;
				break;
			case 11:
				strings[index] = decoded;
				encoded = "";
				nextState = 12;
				++index;
				break;
			case 12:
				strings[index] = decoded;
				encoded = "";
				nextState = 13;
				++index;
				break;
			case 13:
				strings[index] = decoded;
				encoded = "";
				nextState = 14;
				++index;
				break;
			case 14:
				strings[index] = decoded;
				encoded = "";
				nextState = 15;
				++index;
				break;
			case 15:
				strings[index] = decoded;
				encoded = "";
				nextState = 16;
				++index;
				break;
			case 16:
				strings[index] = decoded;
				encoded = "";
				nextState = 17;
				++index;
				break;
			case 17:
				strings[index] = decoded;
				encoded = "";
				nextState = 18;
				++index;
				break;
			case 18:
				strings[index] = decoded;
				nextState = 19;
				encoded = "";
				++index;
				break;
			case 19:
				strings[index] = decoded;
				nextState = 20;
				encoded = "";
				++index;
				break;
			case 20:
				strings[index] = decoded;
				nextState = 21;
				encoded = "";
				++index;
				break;
			case 21:
				strings[index] = decoded;
				nextState = 22;
				encoded = "";
				++index;
				break;
			case 22:
				strings[index] = decoded;
				nextState = 23;
				encoded = "";
				++index;
				break;
			case 23:
				strings[index] = decoded;
				nextState = 24;
				encoded = "";
				++index;
				break;
			case 24:
				strings[index] = decoded;
				nextState = 25;
				encoded = "";
				++index;
				break;
			case 25:
				strings[index] = decoded;
				nextState = 26;
				encoded = "";
				++index;
				break;
			case 26:
				strings[index] = decoded;
				encoded = "";
				nextState = 27;
				++index;
				break;
			case 27:
				strings[index] = decoded;
				nextState = 28;
				encoded = "";
				++index;
				break;
			case 28:
				strings[index] = decoded;
				nextState = 29;
				encoded = "";
				++index;
				break;
			case 29:
				strings[index] = decoded;
				nextState = 30;
				encoded = "";
				++index;
				break;
			case 30:
				strings[index] = decoded;
				nextState = 31;
				encoded = "";
				++index;
				break;
			case 31:
				strings[index] = decoded;
				nextState = 32;
				encoded = "";
				++index;
				break;
			case 32:
				strings[index] = decoded;
				nextState = 33;
				encoded = "";
				++index;
				break;
			case 33:
				strings[index] = decoded;
				nextState = 34;
				encoded = "";
				++index;
				break;
			case 34:
				strings[index] = decoded;
				nextState = 35;
				encoded = "";
				++index;
				break;
			case 35:
				strings[index] = decoded;
				nextState = 36;
				encoded = "";
				++index;
				break;
			case 36:
				strings[index] = decoded;
				nextState = 37;
				encoded = "";
				++index;
				break;
			case 37:
				strings[index] = decoded;
				nextState = 38;
				encoded = "";
				++index;
				break;
			case 38:
				strings[index] = decoded;
				encoded = "";
				nextState = 39;
				++index;
				break;
			case 39:
				strings[index] = decoded;
				nextState = 40;
				encoded = "";
				++index;
				break;
			case 40:
				strings[index] = decoded;
				// State 40 is the last, so neither index nor encoded is advanced.
				break decode;
			default:
				strings[index] = decoded;
				encoded = "";
				nextState = 0;
				++index;
			}

			state = nextState;
		}

		// Assigned once, after all 42 entries are set.
		type = strings;
	}
}
