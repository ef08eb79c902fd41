/*
 * Stores, loads, updates and deletes chat messages in per-conversation SQLite tables, with the
 * table name passed into every call. Writes turn an InternalMessage into ContentValues through
 * toContentValues, and reads turn each cursor row back into a message through buildMessage and
 * readMessage. Each method first checks tableExists and returns 0, null, false or the caller's
 * list unchanged when the table is missing. Some updates are synchronous and return Boolean
 * (updateMessageColumns and the *Column methods), while others return a Task chained on
 * hasRecordsAsync. Loading a row can itself start asynchronous write-backs that repair the stored
 * app key or content type.
 */
package cn.jpush.im.android.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.im.android.DbManager;
import cn.jpush.im.android.task.Callback;
import cn.jpush.im.android.task.Task;
import cn.jpush.im.android.api.content.CustomContent;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.model.InternalMessage;
import cn.jpush.im.android.utils.ArrayUtils;
import cn.jpush.im.android.utils.Checker;
import cn.jpush.im.android.utils.JsonUtils;
import cn.jpush.im.android.utils.Logger;
import cn.jpush.im.android.utils.MessageFactory;

import com.google.gson.jpush.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class MessageDao {

	/**
	 * Column names, SQL prefixes and log text shared by the methods below; each index keeps one
	 * meaning, e.g. index 11 is the row-id column matched by every by-id where clause, and index 0
	 * is the first argument of every log call here.
	 */
	private static final String[] strings = decodeAll(new String[] {
		"", "", "", "", "", "", "", "", "", "", "",
		"", "", "", "", "", "", "", "", "", "", "",
		"", "", "", "", "", "", "", "", "", "", ""
	}, 92, 20, 119, 56, 81);

	// Strings used by the transaction in saveMessagesInTransaction.
	private static final String[] transactionStrings = decodeAll(new String[] {
		"", "", ""
	}, 35, 14, 86, 8, 68);

	// Strings used by the callback in updateMessage.
	private static final String[] updateStrings = decodeAll(new String[] {
		"", "", ""
	}, 23, 26, 39, 101, 124);

	// Strings used by the callback that stores a missing from-app-key.
	private static final String[] appKeyUpdateStrings = decodeAll(new String[] {
		"", "", ""
	}, 101, 81, 124, 28, 38);

	// The string tables are stored XOR-ed with a repeating five-value key.
	private static String[] decodeAll(String[] encoded, int k0, int k1, int k2, int k3, int k4) {
		String[] decoded = new String[encoded.length];
		// Each entry is decoded on its own, so the key restarts at the first character of every
		// string.
		for (int n = 0; n < encoded.length; n++) {
			decoded[n] = decode(encoded[n], k0, k1, k2, k3, k4);
		}
		return decoded;
	}

	private static String decode(String encoded, int k0, int k1, int k2, int k3, int k4) {
		char[] chars = encoded.toCharArray();
		int i = 0;
		do {
			int key;
			// The key is chosen by character position modulo 5: character 7 uses k2, and character
			// 10 wraps back to k0.
			switch (i % 5) {
				case 0:
					key = k0;
					break;
				case 1:
					key = k1;
					break;
				case 2:
					key = k2;
					break;
				case 3:
					key = k3;
					break;
				default:
					key = k4;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		} while (i < chars.length);
		// Interning lets equal decoded strings share one instance for the life of the class.
		return new String(chars).intern();
	}

	/**
	 * Finds the local row id for a server message id by querying only the row-id column, and
	 * returns 0 when no row matches; saveMessage and saveMessagesInTransaction treat that 0 as
	 * "not stored yet".
	 */
	public static int getIdByServerMessageId(long serverMessageId, String tablename) {
		String selection = ArrayUtils.buildSelection(new String[] {
			strings[8]
		});
		String selectionArgs[] = new String[] {
			String.valueOf(serverMessageId)
		};
		int messageId = 0;
		Cursor myCursor = JDbOperation.query(tablename, (new String[] {
			strings[11]
		}), selection, selectionArgs, null, null);
		// Both a null and an empty cursor mean no match; the cursor is still closed in the empty
		// case.
		if (myCursor == null || myCursor.getCount() <= 0) {
			if (myCursor != null) {
				myCursor.close();
			}
			return 0;
		}
		// Only the first matching row is read, so if a server id appears twice the first row
		// returned wins.
		myCursor.moveToNext();
		messageId = myCursor.getInt(myCursor.getColumnIndex(strings[11]));
		myCursor.close();
		return messageId;
	}

	/**
	 * Saves a batch inside one database transaction and writes each resulting row id back onto its
	 * message, so callers read ids from the messages they passed in.
	 */
	public static Task<Void> saveMessagesInTransaction(final long appId,
			final Collection<InternalMessage> messages, final String tableName) {
		JDbOperation.DbOperation callable = new JDbOperation.DbOperation() {

			@Override
			public final Task<Void> execute() {
				if (!tableExists(tableName).booleanValue()) {
					Logger.debug(transactionStrings[1], transactionStrings[0]);
					return null;
				}
				// The batch is dropped with a warning when the app id given by the caller no
				// longer equals DbManager.getAppId() at the time the transaction runs.
				if (appId != DbManager.getAppId()) {
					Logger.warn(transactionStrings[1], transactionStrings[2]);
					return null;
				}
				Task msgIdTask = null;
				for (InternalMessage message : messages) {
					ContentValues values = toContentValues(message);
					long serverMessageId = message.getServerMessageId().longValue();
					// A server id of 0 skips the lookup and always inserts; for a non-zero id
					// already stored, e.g. server id 500 at row 12, the message gets id 12 and its
					// values are not rewritten.
					int dbMessageId = serverMessageId == 0 ? 0 : getIdByServerMessageId(serverMessageId, tableName);
					if (dbMessageId == 0) {
						long messageId = JDbOperation.insert(tableName, values);
						// The row id from insert is narrowed to int to match setId.
						dbMessageId = (int) messageId;
					}
					message.setId(dbMessageId);
				}

				return msgIdTask;
			}
		};
		return JDbOperation.runInTransaction(callable);
	}

	/**
	 * Asynchronous update of one row: it first runs the table check in the background, then either
	 * chains updateAsync or yields a completed false Task.
	 */
	private static Task<Boolean> updateMessage(final String tableName, final int _id,
			final ContentValues contentValue) {
		Task msgNums = hasRecordsAsync(tableName);
		return msgNums.onSuccessTask(new Callback() {

			@Override
			public final Object then(Task task) throws Exception {
				Object result;
				// The result of the previous task is the Boolean from hasRecordsAsync, so true
				// means the table was found.
				if (((Boolean) task.getResult()).booleanValue()) {
					String selection = ArrayUtils.buildSelection(new String[] {
						updateStrings[1]
					});
					String selectionArgs[] = new String[] {
						String.valueOf(_id)
					};
					result = JDbOperation.updateAsync(tableName, contentValue,
						selection, selectionArgs);
				} else {
					Logger.debug(updateStrings[2], updateStrings[0]);
					result = Task.forResult(Boolean.valueOf(false));
				}
				return result;
			}

		});
	}

	/**
	 * Rewrites only the content JSON column; it returns a Task, unlike updateContentColumn, which
	 * blocks and returns a plain boolean.
	 */
	public static Task<Boolean> updateContent(String tableName, int _id, MessageContent content) {
		ContentValues contentValue = new ContentValues();
		contentValue.put(strings[9], content.toJson());
		return updateMessage(tableName, _id, contentValue);
	}

	/**
	 * Stores the status by its enum name, which buildMessage reads back with
	 * MessageStatus.valueOf.
	 */
	public static Task<Boolean> updateStatus(String tableName, int _id, MessageStatus status) {
		ContentValues contentValue = new ContentValues();
		contentValue.put(strings[10], status.toString());
		return updateMessage(tableName, _id, contentValue);
	}

	/**
	 * Loads the row whose row id equals messageId and attaches the caller's target and
	 * conversation type; it returns null when the table or the row is missing.
	 */
	public static InternalMessage getMessageById(int messageId, Object target,
			ConversationType conversationType, String tableName) {
		InternalMessage message = null;
		if (tableExists(tableName).booleanValue()) {
			String selection = ArrayUtils.buildSelection(new String[] {
				strings[11]
			});
			String selectionArgs[] = new String[] {
				String.valueOf(messageId)
			};
			Cursor myCursor = JDbOperation.query(tableName, null, selection,
				selectionArgs, strings[13], null);
			message = readFirstMessage(myCursor, tableName, target, conversationType);
		} else {
			Logger.debug(strings[0], strings[16]);
		}
		return message;
	}

	/**
	 * Builds a message from the first row only and closes the cursor on every path, including when
	 * readMessage throws.
	 */
	private static InternalMessage readFirstMessage(Cursor cursor, String tableName, Object target,
			ConversationType conversationType) {
		InternalMessage message = null;
		if (cursor == null || cursor.getCount() <= 0) {
			if (cursor != null) {
				cursor.close();
			}
			return null;
		}
		try {
			if (cursor.moveToFirst()) {
				message = readMessage(tableName, cursor, target, conversationType);
			}
		} finally {
			cursor.close();
		}
		return message;
	}

	/**
	 * Takes the first row of the whole table in the order given by strings[20]; no filter is
	 * applied.
	 */
	public static InternalMessage getLastMessage(Object target, ConversationType conversationType,
			String tableName) {
		InternalMessage message = null;
		if (tableExists(tableName).booleanValue()) {
			Cursor myCursor = JDbOperation.query(tableName, null, null,
				null, strings[20], "");
			message = readFirstMessageOrNull(myCursor, tableName, target, conversationType);
		} else {
			Logger.debug(strings[0], strings[21]);
		}
		return message;
	}

	/**
	 * Turns the cursor's current row into a message, and the caller must already have positioned
	 * the cursor. Rows with an unrecognised type string are rebuilt from the stored raw message.
	 */
	private static InternalMessage buildMessage(final String tableName, Cursor cursor) {
		InternalMessage message;
		if (cursor != null) {
			String strType = cursor.getString(cursor.getColumnIndex(strings[23]));
			long createTime = cursor.getLong(cursor.getColumnIndex(strings[17]));
			long msgId = cursor.getLong(cursor.getColumnIndex(strings[8]));
			int id = cursor.getInt(cursor.getColumnIndex(strings[11]));
			ContentType type;
			// A type string that matches no ContentType constant is mapped to unknown instead of
			// failing the whole read.
			try {
				type = ContentType.valueOf(strType);
			} catch (IllegalArgumentException e) {
				type = ContentType.unknown;
			}
			if (type == ContentType.unknown) {
				Logger.info(strings[0], strings[28]);
				// For unknown types the message is rebuilt by MessageFactory from the raw message
				// column and the stored direction, not from the content JSON column.
				message = MessageFactory.createMessage(cursor.getString(cursor.getColumnIndex(strings[26])),
					MessageDirect.valueOf(cursor.getString(cursor.getColumnIndex(strings[27]))),
					createTime, msgId, false);
			} else {
				message = new InternalMessage();
				MessageContent content = MessageContent.fromJson(cursor.getString(cursor
					.getColumnIndex(strings[9])), type);
				message.setContent(content);
				message.setContentType(type);
				message.setContentTypeString(strType);
				message.setCreateTime(createTime);
				message.setServerMessageId(Long.valueOf(msgId));
			}
			// MessageFactory may hand back a message whose content type is known, which the block
			// at the end of this method relies on.
			if (message != null) {
				// init() runs before the stored fields are applied, so the values read from the
				// row come last.
				message.init();
				message.setId(id);
				message.setFromName(cursor.getString(cursor.getColumnIndex(strings[30])));
				message.setFromID(cursor.getString(cursor.getColumnIndex(strings[32])));
				message.setDirect(MessageDirect.valueOf(cursor.getString(cursor.getColumnIndex(strings[27]))));
				message.setStatus(MessageStatus.valueOf(cursor.getString(cursor.getColumnIndex(strings[10]))));
				message.setFlag(Integer.valueOf(cursor.getInt(cursor.getColumnIndex(strings[31]))));
				// The target list is stored as a JSON array and parsed back as a list of Long
				// values.
				List targetList = JsonUtils.fromJson(cursor.getString(cursor.getColumnIndex(strings[29])),
					new TypeToken<List<Long>>() {});
				message.setTargetList(targetList);
				String fromAppKey = cursor.getString(cursor.getColumnIndex(strings[25]));
				// A row with an empty app key gets the current app key in memory at once; the
				// stored row is updated only when Checker.check passes, and then asynchronously,
				// so this method does not wait for it.
				if (TextUtils.isEmpty(fromAppKey)) {
					message.setFromAppKey(JCoreInterface.getAppKey());
					// The row id is copied into a final local so the callback below can use it
					// after this method has returned.
					final int _id = message.getId();
					if (!Checker.check(strings[24])) {
						Task.forResult(Boolean.valueOf(false));
					} else {
						final ContentValues contentValue = new ContentValues();
						contentValue.put(strings[25], JCoreInterface.getAppKey());
						Task hasMsg = hasRecordsAsync(tableName);
						hasMsg.onSuccessTask(new Callback() {

							@Override
							public final Object then(Task task) throws Exception {
								Object result;
								if (((Boolean) task.getResult()).booleanValue()) {
									String selection = ArrayUtils.buildSelection(new String[] {
										appKeyUpdateStrings[0]
									});
									String selectionArgs[] = new String[] {
										String.valueOf(_id)
									};
									result = JDbOperation.updateAsync(tableName, contentValue,
										selection, selectionArgs);
								} else {
									Logger.debug(appKeyUpdateStrings[1], appKeyUpdateStrings[2]);
									result = Task.forResult(Boolean.valueOf(false));
								}
								return result;
							}
						});
					}
				} else {
					message.setFromAppKey(fromAppKey);
				}
				// When the stored type was unknown but the rebuilt message now has a known type,
				// the new type and its content JSON are written back as two separate asynchronous
				// updates, so a later load can take the normal branch.
				if (type == ContentType.unknown && message.getContentType() != ContentType.unknown) {
					int _id = message.getId();
					ContentType newType = message.getContentType();
					ContentValues contentValues = new ContentValues();
					contentValues.put(strings[23], newType.toString());

					updateMessage(tableName, _id, contentValues);
					updateContent(tableName, message.getId(), message.getContent());
				}
			}
		} else {
			message = null;
		}
		return message;
	}

	/**
	 * Adds the caller's target and conversation type, which are not stored in the row; null from
	 * buildMessage is passed through unchanged.
	 */
	private static InternalMessage readMessage(String tableName, Cursor cursor, Object target,
			ConversationType conversationType) {
		InternalMessage message = buildMessage(tableName, cursor);
		if (message == null) {
			return null;
		}
		message.setTarget(target);
		message.setConversationType(conversationType);
		return message;
	}

	/**
	 * Synchronous single-column update; false means the table was missing or update reported
	 * failure.
	 */
	public static boolean updateCreateTime(String tableName, int _id, long time) {
		ContentValues contentValue = new ContentValues();
		contentValue.put(strings[17], Long.valueOf(time));
		return updateMessageColumns(tableName, _id, contentValue).booleanValue();
	}

	public static boolean updateServerMessageId(String tableName, int _id, Long serverMsgId) {
		ContentValues contentValue = new ContentValues();
		contentValue.put(strings[8], serverMsgId);
		return updateMessageColumns(tableName, _id, contentValue).booleanValue();
	}

	/**
	 * Returns the Boolean from JDbOperation.delete, or false without touching the database when
	 * the table is missing.
	 */
	public static Boolean deleteMessageById(int _id, String tableName) {
		if (tableExists(tableName).booleanValue()) {
			return JDbOperation.delete(tableName,
				ArrayUtils.buildSelection(new String[] {
					strings[11]
				}),
				new String[] {
					String.valueOf(_id)
				});
		} else {
			Logger.debug(strings[0], strings[12]);
			return Boolean.valueOf(false);
		}
	}

	/**
	 * Null selection and arguments delete every row but keep the table; dropTable removes the
	 * table itself.
	 */
	public static Boolean deleteAllMessages(String tableName) {
		if (tableExists(tableName).booleanValue()) {
			return JDbOperation.delete(tableName, null, null);
		} else {
			Logger.debug(strings[0], strings[18]);
			return Boolean.valueOf(false);
		}
	}

	/**
	 * Inserts a message, or reuses the existing row when its non-zero server id is already stored.
	 * It sets the message id and returns it, or returns 0 and leaves the id unset when the table
	 * is missing; getServerMessageId must not be null.
	 */
	public static Long saveMessage(InternalMessage message, String tableName) {
		long msgId = 0;
		int dbMessageId = 0;
		ContentValues contentValues = toContentValues(message);
		boolean booleanValue = tableExists(tableName).booleanValue();
		if (booleanValue) {
			if (0 == message.getServerMessageId().longValue()) {
				long messageId = JDbOperation.insert(tableName, contentValues);
				msgId = messageId;
			} else {
				dbMessageId = getIdByServerMessageId(message.getServerMessageId().longValue(),
					tableName);
				if (dbMessageId == 0) {
					long messageId = JDbOperation.insert(tableName, contentValues);
					msgId = messageId;
				} else {
					msgId = dbMessageId;
				}
			}
			// Set only when the table exists, so on a missing table the message keeps whatever id
			// it had.
			message.setId((int) msgId);
		} else {
			Logger.debug(strings[0], strings[15]);
		}
		return Long.valueOf(msgId);
	}

	/**
	 * Appends one message per remaining row to the caller's list, in cursor order, and closes the
	 * cursor; if readMessage returns null, the null is still added.
	 */
	private static <T extends Message> List<T> readMessages(Cursor cursor, List<T> messages,
			String tableName, Object target, ConversationType conversationType) {
		if (cursor != null && cursor.getCount() > 0) {
			try {
				while (cursor.moveToNext()) {
					T message = (T) readMessage(tableName, cursor, target, conversationType);
					messages.add(message);
				}
			} finally {
				cursor.close();
			}
		} else if (cursor != null) {
			cursor.close();
		}
		return messages;
	}

	/**
	 * Loads every row of the table in the strings[13] order into the given list; on a missing
	 * table the list comes back unchanged.
	 */
	public static <T extends Message> List<T> getMessages(ArrayList<T> messages, Object target,
			ConversationType conversationType, String tableName) {
		if (tableExists(tableName).booleanValue()) {
			Cursor cursor = JDbOperation.query(tableName, null, null,
				null, strings[13], null);
			messages = (ArrayList<T>) readMessages(cursor, messages, tableName, target,
				conversationType);
		} else {
			Logger.debug(strings[0], strings[14]);
		}
		return messages;
	}

	public static <T extends Message> List<T> getMessagesInRange(ArrayList<T> messages,
			String direct, int lower, int upper, Object target, ConversationType conversationType,
			String tableName) {
		if (tableExists(tableName).booleanValue()) {
			// The query is built as raw SQL from the table name, the direct text and upper then
			// lower appended as numbers, with no bound arguments.
			StringBuilder query = new StringBuilder(strings[3]).append(tableName);
			query.append(strings[6]).append(direct);
			query.append(strings[5]).append(upper).append(strings[7]).append(lower);
			Cursor cursor = JDbOperation.rawQuery(query.toString(), null);
			messages = (ArrayList<T>) readMessages(cursor, messages, tableName, target, conversationType);
		} else {
			Logger.debug(strings[0], strings[4]);
		}
		return messages;
	}

	/**
	 * Maps a message onto the columns that buildMessage reads back; the row id column is left out,
	 * so insert assigns it.
	 */
	private static ContentValues toContentValues(InternalMessage message) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(strings[30], message.getFromName());
		contentValues.put(strings[32], message.getFromID());
		contentValues.put(strings[27], message.getDirect().toString());
		contentValues.put(strings[29], JsonUtils.toJson(message.getTargetList()));
		String key;
		String jsone;

		// Custom content is serialised through CustomContent's own toJson; both branches write to
		// the same content column.
		if (ContentType.custom == message.getContentType()) {
			key = strings[9];
			jsone = ((CustomContent) message.getContent()).toJson();
		} else {
			key = strings[9];
			jsone = message.getContent().toJson();
		}

		contentValues.put(key, jsone);

		contentValues.put(strings[23], message.getContentType().toString());
		contentValues.put(strings[10], message.getStatus().toString());
		contentValues.put(strings[17], message.getCreateTime());
		contentValues.put(strings[25], message.getFromAppKey());
		contentValues.put(strings[8], message.getServerMessageId());
		contentValues.put(strings[26], message.rawMessage);
		// The flag must be non-null here because it is unboxed with intValue().
		contentValues.put(strings[31], message.getFlag().intValue());
		return contentValues;
	}

	/**
	 * Same result as readFirstMessage: null for a null or empty cursor, otherwise the first row,
	 * with the cursor closed either way.
	 */
	private static InternalMessage readFirstMessageOrNull(Cursor cursor, String tableName,
			Object target, ConversationType conversationType) {
		if (cursor == null || cursor.getCount() <= 0) {
			if (cursor != null) {
				cursor.close();
			}

			return null;
		} else {

			InternalMessage message = null;
			try {
				if (cursor.moveToFirst()) {
					message = readMessage(tableName, cursor, target, conversationType);
				}

				return message;
			} finally {
				cursor.close();
			}
		}
	}

	/**
	 * Synchronous update of the row with the given row id; the by-id setters above share it.
	 */
	private static Boolean updateMessageColumns(String tableName, int _id,
			ContentValues contentValue) {
		if (tableExists(tableName).booleanValue()) {
			return JDbOperation.update(
				tableName,
				contentValue,
				ArrayUtils.buildSelection(new String[] {
					strings[11]
				}),
				new String[] {
					String.valueOf(_id)
				});
		}
		Logger.debug(strings[0], strings[22]);
		return Boolean.valueOf(false);
	}

	/**
	 * Runs the strings[1] statement followed by the table name, and only when tableExists finds
	 * the table.
	 */
	public static void dropTable(String tableName) {
		if (tableExists(tableName).booleanValue()) {
			JDbOperation.execSQL((new StringBuilder(strings[1])).append(tableName).toString());
		} else {
			Logger.debug(strings[0], strings[2]);
		}
	}

	/**
	 * Closes the cursor in both branches, so callers must not use it afterwards, and reports
	 * whether it held at least one row.
	 */
	private static boolean hasRows(Cursor cursor) {
		Boolean hasRows = Boolean.valueOf(false);
		if (cursor != null && cursor.getCount() > 0) {
			hasRows = Boolean.valueOf(true);
			cursor.close();
		} else if (cursor != null) {
			cursor.close();
		}
		return hasRows.booleanValue();
	}

	/**
	 * Blocking counterpart of updateContent, giving the database result directly.
	 */
	public static boolean updateContentColumn(String tableName, int _id, MessageContent content) {
		ContentValues contentValue = new ContentValues();
		contentValue.put(strings[9], content.toJson());
		return updateMessageColumns(tableName, _id, contentValue).booleanValue();
	}

	/**
	 * Blocking counterpart of updateStatus; the status is stored by its enum name.
	 */
	public static boolean updateStatusColumn(String tableName, int _id, MessageStatus status) {
		ContentValues contentValue = new ContentValues();
		contentValue.put(strings[10], status.toString());
		return updateMessageColumns(tableName, _id, contentValue).booleanValue();
	}

	/**
	 * Runs the strings[19] query with the table name appended and treats any returned row as proof
	 * that the table exists. Every DAO method opens with this call.
	 */
	public static Boolean tableExists(String tableName) {
		String query = (new StringBuilder(strings[19])).append(tableName).append("").toString();
		Cursor cursor = JDbOperation.rawQuery(query, null);
		return Boolean.valueOf(hasRows(cursor));
	}

	/**
	 * Runs the same query as tableExists but in the background, then maps the cursor to a Boolean
	 * through hasRows, which also closes it.
	 */
	private static Task<Boolean> hasRecordsAsync(String tableName) {
		Task msgNums = JDbOperation.rawQueryAsync((new StringBuilder(strings[19])).append(tableName).append("")
			.toString(), null);
		return msgNums.onSuccess(new Callback() {

			@Override
			public final Object then(Task task) throws Exception {
				return Boolean.valueOf(hasRows((Cursor) task.getResult()));
			}

		});
	}

}
