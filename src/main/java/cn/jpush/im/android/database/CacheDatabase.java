/*
 * Keeps one per-user SQLite cache database as a process-wide singleton whose file name is built
 * from a user id, plus an AsyncDatabase session shared by all callers and counted by refCount.
 * getInstance builds the instance lazily, switchUser closes the current session and rebuilds the
 * instance for another user, and acquireDatabase opens a new session only on the first acquire
 * after a reset. Schema work runs through onCreate2, a version-keyed onUpgrade2 and onDowngrade2,
 * which runs fixed statements and then the create path again. An UpgradeCallback set by switchUser
 * fires at most once, on the next open.
 */
package cn.jpush.im.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.jpush.im.android.DbManager;
import cn.jpush.im.android.GlobalContext;
import cn.jpush.im.android.database.upgrade.HashIdMigration;
import cn.jpush.im.android.database.upgrade.SchemaUpgrader;
import cn.jpush.im.android.util.Logger;

import java.util.concurrent.atomic.AtomicInteger;

public final class CacheDatabase extends BaseDbHelper {

    private static long userId;
    private static String dbName;
    private static CacheDatabase instance;
    /**
     * Counts acquireDatabase calls since the last reset in switchUser; only the call that raises
     * it to 1 opens a new session.
     */
    private static AtomicInteger refCount;
    /**
     * Shared by every caller of acquireDatabase; switchUser ends and closes it before replacing
     * the instance.
     */
    private static AsyncDatabase session;

    private CacheDatabase(Context context) {
        super(context, dbName);
    }

    /**
     * The context is used only on the first call; later calls return the existing instance even if
     * the current user id has changed, until switchUser replaces it.
     */
    public static synchronized CacheDatabase getInstance(Context context) {
        if (instance == null) {
            userId = DbManager.getCurrentUserId();
            // A zero user id uses a fixed table entry instead of the number; for user 42 the name
            // is "42" followed by strings[0].
            dbName = (userId == 0 ? strings[23] : userId) + strings[0];
            Logger.logDebug(strings[7], strings[24] + dbName);
            return instance = new CacheDatabase(context);
        }
        return instance;
    }

    /**
     * Set by switchUser and cleared by onOpen2 right after it is invoked, so one switch triggers
     * it at most once.
     */
    private static UpgradeCallback upgradeCallback;

    public interface UpgradeCallback {
        void onReady();
    }

    public static synchronized void switchUser(final long uid, UpgradeCallback callback) {
        CacheDatabase.upgradeCallback = callback;
        userId = uid;
        // Unlike getInstance, a zero uid is not special-cased here.
        dbName = userId + strings[0];
        if(session != null && session.isOpen()) {
            // An open transaction is ended before close; this method never marks it successful.
            if(session.inTransaction()) {
                session.endTransaction();
            }
            session.close();
        }
        instance = new CacheDatabase(GlobalContext.appContext);
        session = instance.getDatabase();
        // Resetting the count to 0 and closing the session means the next acquireDatabase reaches
        // 1 and calls getDatabase again for the new user.
        refCount.set(0);
        session.close();
    }

    private static final String[] strings ;

    static {
        String[] encoded = {
                "", "", "", "", "",
                "", "", "", "", "",
                "", "", "", "", "",
                "", "", "", "", "",
                "", "", "", "", "",
                "", "", "", "", "",
                ""
        };
        String[] decoded = new String[31];
        // Decodes the obfuscated string table.
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            int i = 0;
            do {
                int key;
                switch (i % 5) {
                    case 0: key = 28; break;
                    case 1: key = 52; break;
                    case 2: key = 34; break;
                    case 3: key = 54; break;
                    default: key = 22; break;
                }
                chars[i] = (char) (chars[i] ^ key);
                i++;
            } while (i < chars.length);
            decoded[n] = new String(chars).intern();
        }
        strings = decoded;
        refCount = new AtomicInteger();
    }

    @Override
    public final void onOpen2(SQLiteDatabase db) {
        super.onOpen2(db);
        if (upgradeCallback != null) {
            upgradeCallback.onReady();
            upgradeCallback = null;
        }
    }

    @Override
    public final void onUpgrade2(SQLiteDatabase db, int oldVersion,
                                 int newVersion) {
    	Logger.logDebug(strings[7], strings[13] + dbName + strings[5] + oldVersion
                + strings[8] + newVersion);

        // First batch: the branches are exclusive, so only the statements for the exact old
        // version 1 to 4 run; other versions commit an empty transaction.
        db.beginTransaction();

        if (1 == oldVersion) {
            db.execSQL(strings[10]);
            db.execSQL(strings[2]);
            db.execSQL(strings[11]);
        } else if (2 == oldVersion) {
            db.execSQL(strings[11]);
        } else if (3 == oldVersion) {
            db.execSQL(strings[11]);
        } else if(4 == oldVersion){
        	db.execSQL(strings[11]);
        }

        db.setTransactionSuccessful();
        db.endTransaction();

        // Second batch covers old versions 1 to 3 only; a version-4 database skips it.
        db.beginTransaction();

        if (1 == oldVersion) {
            db.execSQL(strings[9]);
        } else if (2 == oldVersion) {
            db.execSQL(strings[15]);
            db.execSQL(strings[3]);
        } else if (3 == oldVersion) {
            db.execSQL(strings[3]);
        }
        db.setTransactionSuccessful();
        db.endTransaction();

        db.beginTransaction();
        // Third batch uses cumulative checks: old version 3 runs all four statements, while old
        // version 6 fails the first two and runs only strings[14] and strings[12].
        if (4 >= oldVersion) {
            db.execSQL(strings[1]);
        }

        if (5 >= oldVersion) {
            db.execSQL(strings[4]);
        }

        if(7 >= oldVersion){
        	db.execSQL(strings[14]);
        }

        if(8 >= oldVersion) {
            db.execSQL(strings[12]);
        }

        db.setTransactionSuccessful();
        db.endTransaction();

        // Both migrations get the same old version and run after the three transactions above have
        // ended.
        HashIdMigration.migrate(db, oldVersion);
        SchemaUpgrader.upgrade(db, oldVersion);

        Logger.logDebug(strings[7], strings[6]);
    }

    public final AsyncDatabase acquireDatabase() {
        synchronized (CacheDatabase.class) {
            // The class lock keeps this increment and the session assignment from interleaving
            // with the reset in switchUser; instance must already be set by getInstance or
            // switchUser.
            if(refCount.incrementAndGet() == 1) {
                return session = instance.getDatabase();
            } else {
                return session;
            }
        }
    }

    @Override
    public final void onCreate2(SQLiteDatabase db) {
        db.execSQL(strings[27]);
        db.execSQL(strings[30]);
        db.execSQL(strings[28]);

        db.execSQL(strings[25]);
        db.execSQL(strings[29]);
        db.execSQL(strings[26]);
        // strings[9] is also what onUpgrade2 runs in its second batch for old version 1.
        db.execSQL(strings[9]);
    }

    @Override
    public final void onDowngrade2(SQLiteDatabase db, int oldVersion,
                                   int newVersion) {
        Logger.logDebug(strings[7], strings[21] + dbName + strings[5]
                + oldVersion + strings[8] + newVersion);

        db.execSQL(strings[16]);
        db.execSQL(strings[19]);
        db.execSQL(strings[18]);
        db.execSQL(strings[22]);
        db.execSQL(strings[20]);
        // After the statements above, the create path runs exactly as it does for a new database.
        onCreate2(db);
        Logger.logDebug(strings[7], strings[17]);
    }
}
