/*
 * Wraps an anonymous SQLiteOpenHelper opened at schema version 9 and forwards its create, upgrade,
 * downgrade and open callbacks to onCreate2, onUpgrade2, onDowngrade2 and onOpen2, so subclasses
 * supply only the schema steps, while getDatabase passes that one helper to AsyncDatabase.open.
 */
package cn.jpush.im.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base class that sets up an SQLiteOpenHelper for AsyncDatabase.
 */
abstract class BaseDbHelper {
	
	private final SQLiteOpenHelper dbHelper;
	
	public BaseDbHelper(Context context, String dbName) {
		// Version 9 is the target the helper compares with the stored version to pick onCreate,
		// onUpgrade or onDowngrade.
		dbHelper = new SQLiteOpenHelper(context, dbName, null, 9) {
			
			@Override
			public final void onUpgrade(SQLiteDatabase db, int oldVersion,
					int newVersion) {
				onUpgrade2(db, oldVersion, newVersion);
			}
			
			@Override
			public final void onOpen(SQLiteDatabase db) {
				// The base open step runs before the subclass hook.
				super.onOpen(db);
				onOpen2(db);
			}
			
			@Override
			public final void onDowngrade(SQLiteDatabase db, int oldVersion,
					int newVersion) {
				onDowngrade2(db, oldVersion, newVersion);
			}
			
			@Override
			public final void onCreate(SQLiteDatabase db) {
				onCreate2(db);
			}
		};
	}
	
	protected final AsyncDatabase getDatabase() {
		return AsyncDatabase.open(dbHelper);
	}
	
	public abstract void onCreate2(SQLiteDatabase db);
	public abstract void onDowngrade2(SQLiteDatabase db, int oldVersion,
			int newVersion);
	public abstract void onUpgrade2(SQLiteDatabase db, int oldVersion,
			int newVersion);
	public void onOpen2(SQLiteDatabase db) {
		// Nothing by default.
	}
}
