/*
 * Captures uncaught exceptions, merges each crash into a JSON array of records kept in a private
 * app file, and uploads that array as a report. init installs the singleton as the default handler
 * and keeps the previous one. uncaughtException loads the cache, merges the new crash with
 * buildRecord, rewrites the file, starts a CrashUploader and then hands the crash on. Reading and
 * sending the cache, from report or from the uploader, happens only between a successful tryLock2
 * and releaseLock, which together hold an in-process lock and a file lock. The enabled flag
 * mirrors the crash-log setting in RuntimeInfo.
 */
package cn.jiguang.tagalias;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.jiguang.core.config.RuntimeInfo;
import cn.jiguang.core.report.ReportSender;
import cn.jiguang.log.JLogger;
import cn.jiguang.util.AndroidUtil;
import cn.jiguang.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.channels.FileLock;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义UncaughtExceptionHandler类，用于捕获应用内出现的异常和错误，记录相关信息，生成崩溃日志。
 */
public final class CrashHandler implements
        Thread.UncaughtExceptionHandler {
    private static final String[] strings = decode(new String[]{"", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", ""});
    /**
     * Eagerly created singleton; getInstance callers and each uploader's back-reference share its
     * lock, file lock and context.
     */
    private static CrashHandler instance = new CrashHandler();
    Context context;
    /**
     * In-process half of the guard taken by tryLock2; fileLock is the cross-process half on a
     * separate lock file, and releaseLock frees both.
     */
    private Lock lock;
    private FileLock fileLock;
    /**
     * Handler that was installed before init, captured so crashes can still be passed on to it.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    public boolean enabled;

    private CrashHandler() {
        this.lock = new ReentrantLock();
        this.defaultHandler = null;
        this.enabled = true;
        // The true assignment above is overwritten here, so the starting state follows the setting
        // stored in RuntimeInfo.
        this.enabled = RuntimeInfo.isCrashLogEnabled();
    }

    /**
     * Decodes the obfuscated string table.
     */
    private static String[] decode(String[] encoded) {
        // Each character is XORed with one of five keys picked by its index modulo 5, so the key
        // sequence restarts every five characters; XOR with the same key again restores the input,
        // and each result is interned.
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] cs = encoded[n].toCharArray();
            for (int i = 0; i < cs.length; i++) {
                int k = i % 5;
                cs[i] = (char) (cs[i] ^ (k == 0 ? 81 : k == 1 ? 80 : k == 2 ? 106 : k == 3 ? 29 : 73));
            }
            decoded[n] = new String(cs).intern();
        }
        return decoded;
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    /**
     * Build crash record list for uploading
     */
    private JSONArray buildRecord(Context ctx, JSONArray cache, Throwable ex, String extra) {
        // Records are matched by the full printed stack trace, so two crashes of the same type but
        // from different call paths stay separate entries.
        String stacktrace = null;
        StringWriter info = new StringWriter();
        PrintWriter printer = new PrintWriter(info);
        ex.printStackTrace(printer);
        stacktrace = info.toString();
        // The cache array passed in is reused and changed in place; a null cache starts an empty
        // array.
        JSONArray r = cache;
        if (cache == null) {
            r = new JSONArray();
        }
        String errType = extra + ex.toString();
        try {
            String[] elems = errType.split("");
            if (elems.length > 1) {
                for (int i = elems.length - 1; i >= 0; --i) {
                    if (elems[i].endsWith(strings[10]) || elems[i].endsWith(strings[5])) {
                        errType = elems[i];
                        break;
                    }
                }
            }
        } catch (NullPointerException e) {
            // do nothing
        } catch (PatternSyntaxException e) {
            // do nothing
        }
        try {
            JSONObject obj = null;
            int index = 0;
            // Only the first record whose stack trace is equal is updated: its count goes up by
            // one and its time is refreshed, in the same object that sits in r.
            for (int i = 0; i < r.length(); i++) {
                JSONObject obj_i = r.optJSONObject(i);
                if (obj_i != null && stacktrace.equals(obj_i.getString(strings[12]))) {
                    obj = obj_i;
                    index = i;
                    int count = obj.getInt(strings[13]) + 1;
                    obj.put(strings[13], count);
                    obj.put(strings[8], RuntimeInfo.currentTime());
                    break;
                }
            }

            // A matched record is moved to the end, so the array stays ordered by latest
            // occurrence; for example, with records A, B, C and a crash equal to A's, the result
            // is B, C, A with A's count raised by one.
            if (obj != null) {
                r = removeAt(r, index);
                r.put(obj);
            } else {
                obj = new JSONObject();
                obj.put(strings[8], RuntimeInfo.currentTime());
                obj.put(strings[12], stacktrace);
                obj.put(strings[11], errType);
                obj.put(strings[13], 1);
                // The network type is read from ctx, the argument, even when only the field
                // context is set.
                if (this.context != null || ctx != null) {
                    obj.put(strings[7], AndroidUtil.getNetworkType(ctx));
                }
                // App version name and code are added only when the field context is set; a null
                // versionName is replaced with strings[6].
                if (this.context != null) {
                    PackageManager pm = this.context.getPackageManager();
                    PackageInfo pinfo = pm.getPackageInfo(this.context.getPackageName(),
                            PackageManager.GET_ACTIVITIES);
                    if (pinfo != null) {
                        String versionName = pinfo.versionName == null ? strings[6] : pinfo.versionName;
                        String versionCode = pinfo.versionCode + "";
                        obj.put(strings[9], versionName);
                        obj.put(strings[4], versionCode);
                    }
                }
                // A new record is appended only here, so a JSONException or NameNotFoundException
                // thrown while it is being filled returns r without it.
                r.put(obj);
            }

            return r;
        } catch (JSONException e) {
        } catch (PackageManager.NameNotFoundException e){
            // do nothing
        }
        return r;
    }

    /**
     * Builds a new array without the element at removeIndex instead of changing j; a null array
     * gives null, and an index outside the range gives a full copy.
     */
    private static JSONArray removeAt(JSONArray j, int removeIndex) {
        if (j == null) {
            return null;
        }
        JSONArray res = new JSONArray();
        for (int i = 0; i < j.length(); i++) {
            if (i != removeIndex) {
                try {
                    res.put(j.get(i));
                } catch (JSONException e) {
                    // do nothing
                }
            }
        }
        return res;
    }

    /**
     * Report cached crash records
     *
     * @param ctx    context
     */
    public static void report(Context ctx, String s, String extras) {
        // Acts only when s equals strings[20]; an empty s, a null ctx or reporting disabled in
        // RuntimeInfo ends without sending, and a failed tryLock2 only logs. The cache file is
        // deleted right after sendReport returns, then the lock is released.
        JLogger.debug(strings[1], strings[21] + s + strings[16] + extras);
        if (StringUtil.isEmpty(s)) {
            JLogger.debug(strings[1], strings[17]);
            return;
        }
        JSONObject report = null;
        if (s.equals(strings[20])) {
            final CrashHandler h = getInstance();
            if (ctx == null) {
                JLogger.warn(strings[1], strings[15]);
                return;
            } else if (RuntimeInfo.isReportEnabled()) {
                if (h.tryLock2(ctx)) {
                    report = buildReport(ctx);
                    if (report != null) {
                        ReportSender.sendReport(ctx, report);
                        deleteCache(ctx);
                    }
                    h.releaseLock();
                } else {
                    JLogger.debug(strings[1], strings[18]);
                }
            }
        } else {
            JLogger.warn(strings[1], strings[19]);
        }
    }

    /**
     * Replaces the whole cache file with the array's JSON text in app-private mode; an empty text
     * or a null ctx writes nothing, and a write failure is ignored.
     */
    private static void saveCache(Context ctx, JSONArray j) {
        FileOutputStream out = null;
        String content = j.toString();
        if (content == null || content.length() <= 0) return;
        if (ctx == null) return;
        try {
            out = ctx.openFileOutput(strings[3], Context.MODE_PRIVATE);
            out.write(content.getBytes());
            out.flush();
            out.close();
        } catch (IOException ioe) {
        }
    }

    /**
     * Frees the file lock, then the in-process lock; call it only after tryLock2 returned true on
     * the same thread, since ReentrantLock.unlock throws IllegalMonitorStateException for a thread
     * that does not hold it.
     */
    final void releaseLock() {
        if (this.fileLock != null) {
            try {
                this.fileLock.release();
            } catch (IOException ignored) {
            }
        }
        lock.unlock();
    }

    /**
     * Called after a report is sent, before the cache is rewritten on a crash, and from the
     * uploader's callback on result code 0; a null ctx only logs a warning.
     */
    public static void deleteCache(Context ctx) {
        if (ctx == null) {
            JLogger.warn(strings[1], strings[14]);
            return;
        }
        File f = new File(ctx.getFilesDir(), strings[3]);
        if (f.exists()) f.delete();
    }

    /**
     * Wraps the cached record array with the report time, strings[20] (the same value report
     * checks s against), the network type and any collected tags. Returns null when there is no
     * cache; an exception while filling leaves only the fields put so far.
     */
    public static JSONObject buildReport(Context context) {
        JSONArray cacheArray = loadCache(context);
        if (cacheArray == null) return null;
        JSONObject ret = new JSONObject();
        try {
            ret.put(strings[24], cacheArray);
            ret.put(strings[26], RuntimeInfo.reportTime());
            ret.put(strings[23], strings[20]);
            ret.put(strings[22], AndroidUtil.getNetworkType(context));
            Map<String, String> ti = ReportTags.collect(context);
            JSONObject tags = new JSONObject(ti);
            if (tags.length() > 0) {
                ret.put(strings[25], tags);
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Returns null when the file is absent or empty or its text does not parse; read errors are
     * printed, and the stream is closed in finally.
     */
    private static JSONArray loadCache(Context ctx) {
        JSONArray cacheArray = null;
        if (!new File(ctx.getFilesDir(), strings[3]).exists()) return null;
        FileInputStream in = null;
        try {
            in = ctx.openFileInput(strings[3]);
            byte[] buffer = new byte[1024];
            StringBuffer cache = new StringBuffer();
            int sz;
            while ((sz = in.read(buffer)) != -1) {
                cache.append(new String(buffer, 0, sz));
            }
            if (cache.toString().length() > 0) cacheArray = new JSONArray(cache.toString());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return cacheArray;
    }

    /**
     * Takes the in-process lock without waiting, then tries a non-blocking lock on the channel of
     * the file named by strings[0], which stops another process of the app from using the cache at
     * the same time. If the file lock is not obtained, the in-process lock is released again, so
     * false means nothing is held and releaseLock must not be called.
     */
    final boolean tryLock2(Context ctx) {
        if (ctx == null) {
            JLogger.warn(strings[1], strings[2]);
            return false;
        }
        boolean result = false;
        if (lock.tryLock()) {
            FileOutputStream out = null;
            try {
                out = ctx.openFileOutput(strings[0], Context.MODE_PRIVATE);
                this.fileLock = out.getChannel().tryLock();
                result = this.fileLock != null;
            } catch (IOException ignore) {
            }
            if (!result) {
                lock.unlock();
            }
        }
        return result;
    }

    /**
     * The previous default handler is recorded only on the first call, so a second init does not
     * store this handler as its own fallback.
     */
    public final void init(final Context ctx) {
        this.context = ctx;
        if (this.defaultHandler == null) {
            this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * Both enable and disable replace the stored context, and they write the setting to
     * RuntimeInfo only when the flag actually changes.
     */
    public final void enable(Context ctx) {
        this.context = ctx;
        if (!this.enabled) {
            this.enabled = true;
            RuntimeInfo.setCrashLogEnabled(true);
        }
    }

    public final void disable(Context ctx) {
        this.context = ctx;
        if (this.enabled) {
            this.enabled = false;
            RuntimeInfo.setCrashLogEnabled(false);
        }
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable ex) {
        // When enabled, the crash is merged into the loaded cache, the file is deleted and written
        // again with the result, and a CrashUploader thread is started; the crashing thread waits
        // at most 2000 ms for it, so a slow upload cannot hold it longer.
        JSONArray report = null;
        if (this.enabled) {
            JLogger.debug(strings[1], strings[27]);

            report = buildRecord(this.context, loadCache(this.context), ex, "");
            deleteCache(this.context);
            saveCache(this.context, report);
            CrashUploader uploader = new CrashUploader(this);
            uploader.start();
            try {
                uploader.join(2000L);
            } catch (InterruptedException ignored) {
            }
        } else {
            JLogger.debug(strings[1], strings[28]);
        }
        // The crash is passed to the earlier handler unless that handler is this one, which would
        // call back into itself; afterwards the crash is rethrown wrapped in a RuntimeException.
        if (this.defaultHandler != this) {
            this.defaultHandler.uncaughtException(thread, ex);
        }
        throw new RuntimeException(ex);
    }
}
