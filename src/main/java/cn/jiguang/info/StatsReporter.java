/*
 * Keeps per-screen usage counters in a StatsDatabase and uploads them as one JSON report.
 * saveRecord builds a key from the current activity, event, action and app version, then either
 * inserts a new row or adds to the counters of the existing row. syncAll sends a report of summary
 * counts, brief rows and detailed rows through StatsStore when RuntimeInfo enables statistics, and
 * then deletes expired rows. The database methods are static synchronized, so saves, uploads and
 * cleanup run one at a time on the class, each opening the database for its own work.
 */
package cn.jiguang.info;

import android.content.Context;
import android.database.Cursor;

import cn.jiguang.core.data.RuntimeInfo;
import cn.jiguang.core.data.StatsDatabase;
import cn.jiguang.core.data.StatsRecord;
import cn.jiguang.core.sdkstate.StatsStore;
import cn.jiguang.log.JLogger;
import cn.jiguang.util.ActivityUtils;
import cn.jiguang.util.AndroidUtil;
import cn.jiguang.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StatsReporter {
    /**
     * Holds JSON field names, the log tag at index 16, and log messages.
     */
    private static final String[] STRINGS;

    static {
        String[] strings = new String[29];
        strings[0] = decode("");
        strings[1] = decode("");
        strings[2] = decode("");
        strings[3] = decode("");
        strings[4] = decode("");
        strings[5] = decode("");
        strings[6] = decode("");
        strings[7] = decode("");
        strings[8] = decode("");
        strings[9] = decode("");
        strings[10] = decode("");
        strings[11] = decode("");
        strings[12] = decode("");
        strings[13] = decode("");
        strings[14] = decode("");
        strings[15] = decode("");
        strings[16] = decode("");
        strings[17] = decode("");
        strings[18] = decode("");
        strings[19] = decode("");
        strings[20] = decode("");
        strings[21] = decode("");
        strings[22] = decode("");
        strings[23] = decode("");
        strings[24] = decode("");
        strings[25] = decode("");
        strings[26] = decode("");
        strings[27] = decode("");
        strings[28] = decode("");
        STRINGS = strings;
    }

    // Reverses the XOR obfuscation of a string literal, cycling through five key values.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        do {
            int position = index % 5;
            int key = position == 0 ? 25 : position == 1 ? 92 : position == 2 ? 83 : position == 3 ? 47 : 127;
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    /**
     * Writes the five fields shared with toBriefJson plus a nested object carrying the exit-back,
     * exit-activity and exit-foreground counters; on JSONException it prints the trace and returns
     * whatever was put so far.
     */
    private static JSONObject toJson(StatsRecord record) {
        JSONObject object = new JSONObject();
        try {
            object.put(STRINGS[7], record.getActivity());
            object.put(STRINGS[4], record.getAction());
            object.put(STRINGS[6], record.getAppVersion());
            object.put(STRINGS[2], record.getEvent());
            object.put(STRINGS[3], record.getReenterCount());
            JSONObject counts = new JSONObject();
            counts.put(STRINGS[0], record.getExitBackCount());
            counts.put(STRINGS[1], record.getExitActCount());
            counts.put(STRINGS[8], record.getExitForeCount());
            object.put(STRINGS[5], counts);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * The upload runs before clearExpired, so rows about to be deleted as expired can still appear
     * in the report first; a null context does nothing.
     */
    public static void syncAll(Context context) {
        if (context != null) {
            uploadRecords(context);
            clearExpired(context);
        }
    }

    public static synchronized void saveRecord(Context context, int event, long elapsedTime, int exitType) {
        JLogger.verbose(STRINGS[16], STRINGS[22]);
        String activity = ActivityUtils.getCurrentActivity(context);
        String action = RuntimeInfo.getCurrentAction() == null ? "" : RuntimeInfo.getCurrentAction();
        // The parts are joined with no separator: activity "Main", event 2, an empty action and
        // version "1.0" give the key "Main21.0".
        String statsKey = activity + "" + event + "" + action + "" + AndroidUtil.getAppVersion();
        JLogger.info(STRINGS[16], STRINGS[26] + statsKey + STRINGS[23] + elapsedTime);
        // Buckets for the elapsed time: up to 1s, 1s to 3s, over 3s.
        int pos1 = 0;
        int pos2 = 0;
        int pos3 = 0;
        // Only exit type 0 fills a bucket, and then exactly one: 1000 ms sets pos1, 2500 ms sets
        // pos2 and 3001 ms sets pos3; any other exit type leaves all three at 0.
        if (exitType == 0) {
            pos1 = elapsedTime <= 1000 ? 1 : 0;
            pos2 = (elapsedTime <= 1000 || elapsedTime > 3000) ? 0 : 1;
            if (elapsedTime > 3000) {
                pos3 = 1;
            }
        }
        // A null database skips saving entirely; a failed open logs and returns before the close
        // call at the end.
        StatsDatabase statsStore = StatsDatabase.getInstance(context);
        if (statsStore != null) {
            if (!statsStore.open(true)) {
                JLogger.error(STRINGS[16], STRINGS[10]);
                return;
            } else if (statsStore.hasRecord(statsKey)) {
                JLogger.verbose(STRINGS[16], STRINGS[27] + statsKey + STRINGS[21]);
                Cursor cursor = null;
                try {
                    cursor = statsStore.query(statsKey);
                    if (cursor == null) {
                        JLogger.warn(STRINGS[16], STRINGS[28]);
                    }
                    // A null cursor is only logged, and readRecord still runs; a null record means
                    // nothing is updated.
                    StatsRecord record = statsStore.readRecord(cursor);
                    if (record != null) {
                        // Adds the new exit type to the stored one, increments the reenter count,
                        // adds each bucket flag and keeps the stored total time. For example, a
                        // row with reenter 3 and exit-back 2 that is saved again after 500 ms with
                        // exit type 0 becomes reenter 4 and exit-back 3.
                        statsStore.updateRecord(statsKey, activity, action, AndroidUtil.getAppVersion(), "" + event,
                                record.getExitType() + exitType, record.getReenterCount() + 1,
                                record.getExitBackCount() + pos1, record.getExitActCount() + pos2,
                                record.getExitForeCount() + pos3, record.getTotalTime() + 0);
                    } else {
                        JLogger.warn(STRINGS[16], STRINGS[25]);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception e) {
                    // Exceptions while reading or updating are swallowed after the cursor is
                    // closed, and the database is still closed below; other throwables close the
                    // cursor and propagate.
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Throwable th) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    throw th;
                }
            } else {
                JLogger.verbose(STRINGS[16], STRINGS[27] + statsKey + STRINGS[24]);
                // A first save stores the exit type, a reenter count of 1, the bucket flags and a
                // total time of 0.
                statsStore.insertRecord(statsKey, activity, action, AndroidUtil.getAppVersion(), "" + event,
                        exitType, 1, pos1, pos2, pos3, 0);
            }
            statsStore.close();
        }
    }

    /**
     * Holds the same five fields as toJson without the nested counter object, and is used for the
     * brief list.
     */
    private static JSONObject toBriefJson(StatsRecord record) {
        JSONObject object = new JSONObject();
        try {
            object.put(STRINGS[7], record.getActivity());
            object.put(STRINGS[4], record.getAction());
            object.put(STRINGS[6], record.getAppVersion());
            object.put(STRINGS[2], record.getEvent());
            object.put(STRINGS[3], record.getReenterCount());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Does nothing when RuntimeInfo has statistics disabled; otherwise the report carries the uid,
     * a fixed type value, the formatted timestamp, two record counts, the brief list and the
     * detail list.
     */
    private static synchronized void uploadRecords(Context context) {
        if (RuntimeInfo.isStatsEnabled()) {
            JSONObject report = new JSONObject();
            StatsDatabase statsStore = StatsDatabase.getInstance(context);
            Cursor cursor = null;
            try {
                report.put(STRINGS[11], RuntimeInfo.getUid());
                report.put(STRINGS[19], STRINGS[17]);
                // The timestamp from RuntimeInfo is formatted by a new formatter with the pattern
                // at STRINGS[20].
                report.put(STRINGS[18], new SimpleDateFormat(STRINGS[20]).format(new Date(RuntimeInfo.getTimestamp())));
                // When open(false) fails, the method logs, closes the database and returns with
                // nothing reported.
                if (!statsStore.open(false)) {
                    JLogger.error(STRINGS[16], STRINGS[10]);
                    if (statsStore != null) {
                        statsStore.close();
                        return;
                    }
                    return;
                }
                // The same counting call, once with true and once with false, supplies the two
                // totals.
                report.put(STRINGS[12], statsStore.countRecords(true));
                report.put(STRINGS[13], statsStore.countRecords(false));
                JSONArray briefs = new JSONArray();
                cursor = statsStore.queryBriefRecords();
                // The do-while reads the cursor's current row before the first moveToNext, so it
                // expects the query to return a cursor already on a row; rows that read as null or
                // have an empty key are logged and skipped.
                if (cursor != null) {
                    do {
                        StatsRecord record = statsStore.readRecord(cursor);
                        if (record == null || StringUtils.isEmpty(record.getKey())) {
                            JLogger.info(STRINGS[16], STRINGS[15]);
                        } else {
                            briefs.put(toBriefJson(record));
                        }
                    } while (cursor.moveToNext());
                    cursor.close();
                }
                report.put(STRINGS[9], briefs);
                JSONArray details = new JSONArray();
                cursor = statsStore.queryDetailRecords();
                if (cursor != null) {
                    do {
                        StatsRecord record2 = statsStore.readRecord(cursor);
                        if (record2 == null || StringUtils.isEmpty(record2.getKey())) {
                            JLogger.info(STRINGS[16], STRINGS[15]);
                        } else {
                            details.put(toJson(record2));
                        }
                    } while (cursor.moveToNext());
                    cursor.close();
                }
                report.put(STRINGS[14], details);
                // The database is closed before StatsStore.report sends the JSON, so it is not
                // held open while the report is sent.
                statsStore.close();
                StatsStore.report(context, report);
                if (cursor != null) {
                    cursor.close();
                }
                if (statsStore != null) {
                    statsStore.close();
                }
            } catch (JSONException e) {
                // JSON and other exceptions are logged with the stack trace and swallowed after
                // cleanup, so a failure before the report call means nothing is sent; other
                // throwables are rethrown after cleanup.
                JLogger.error(STRINGS[16], "");
                e.printStackTrace();
                if (cursor != null) {
                    cursor.close();
                }
                if (statsStore != null) {
                    statsStore.close();
                }
            } catch (Exception e2) {
                JLogger.error(STRINGS[16], "");
                e2.printStackTrace();
                if (cursor != null) {
                    cursor.close();
                }
                if (statsStore != null) {
                    statsStore.close();
                }
            } catch (Throwable th) {
                if (cursor != null) {
                    cursor.close();
                }
                if (statsStore != null) {
                    statsStore.close();
                }
                throw th;
            }
        }
    }

    /**
     * Opens with the same true argument as saveRecord and deletes expired rows; syncAll calls it
     * after the upload.
     */
    private static synchronized void clearExpired(Context context) {
        StatsDatabase statsStore = StatsDatabase.getInstance(context);
        if (statsStore != null) {
            statsStore.open(true);
            statsStore.deleteExpired();
            statsStore.close();
        }
    }
}
