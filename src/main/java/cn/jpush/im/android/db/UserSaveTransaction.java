/*
 * Transaction body that saves a batch of users one at a time through UserDao.saveOrUpdateUserSync,
 * applying the same notification and column-group flags to each.
 */
package cn.jpush.im.android.db;

import cn.jpush.im.android.model.MemberDisplay;
import cn.jpush.im.android.tasks.Task;
import cn.jpush.im.android.util.Logger;

import java.util.List;

final class UserSaveTransaction implements DatabaseOps.Transaction {
	/**
	 * Three strings filled in the static block and used only as logger arguments.
	 */
	private static final String[] type;
	final boolean includeBlacklist;
	final boolean includeNoDisturb;
	final boolean includeNotes;
	final boolean notify;
	/**
	 * Raw list; run casts each element to MemberDisplay, so any other element type throws
	 * ClassCastException.
	 */
	final List users;

	UserSaveTransaction(List users, boolean notify, boolean isUpdateBlacklist, boolean isUpdateNoDisturb, boolean isUpdateNotes) {
		this.users = users;
		this.notify = notify;
		this.includeBlacklist = isUpdateBlacklist;
		this.includeNoDisturb = isUpdateNoDisturb;
		this.includeNotes = isUpdateNotes;
	}

	/**
	 * Saves users in list order and keeps going past a failed save, because each boolean result is
	 * ignored. Returns null rather than a task.
	 */
	@Override
	public Task<Void> run() {
		Logger.logDebug(type[2], type[0]);
		for (Object user : this.users) {
			UserDao.saveOrUpdateUserSync((MemberDisplay)user, this.notify, this.includeBlacklist, this.includeNoDisturb, this.includeNotes);
		}

		Logger.logDebug(type[2], type[1]);
		return null;
	}

	static {
		// The default branch stores entry 0, state 0 stores entry 1, and state 1 stores entry 2
		// and ends the loop.
		String[] strings = new String[3];
		String encoded = "";
		int state = -1;

		decode:
		while (true) {
			char[] chars = encoded.toCharArray();
			int length = chars.length;
			int position = 0;
			// every character, at least the first, is XORed with a five-value repeating key
			do {
				int keyIndex = position % 5;
				chars[position] = (char)(chars[position] ^ (keyIndex == 0 ? 68 : keyIndex == 1 ? 112 : keyIndex == 2 ? 104 : keyIndex == 3 ? 125 : 39));
				++position;
			} while (position < length);

			String decoded = (new String(chars)).intern();
			switch(state) {
			case 0:
				strings[1] = decoded;
				encoded = "";
				state = 1;
				break;
			case 1:
				strings[2] = decoded;
				break decode;
			default:
				strings[0] = decoded;
				encoded = "";
				state = 0;
			}
		}

		type = strings;
	}
}
