/*
 * Background thread started by CrashHandler.uncaughtException to upload the cached crash records.
 * It reads and sends the cache only while holding the handler's locks from tryLock2, and it passes
 * itself to ReportSender.sendReports as the callback. onResult deletes the cache file when the
 * result code is 0.
 */
package cn.jiguang.tagalias;

import cn.jiguang.core.report.ReportCallback;
import cn.jiguang.core.report.ReportSender;
import cn.jiguang.log.JLogger;

import org.json.JSONArray;
import org.json.JSONObject;

final class CrashUploader extends Thread implements ReportCallback {
    private static final String[] strings = decode(new String[]{"", "", "", ""});
    /**
     * Shared handler whose context, locks and cache methods this thread uses.
     */
    final CrashHandler crashHandler;

    CrashUploader(final CrashHandler handler) {
        this.crashHandler = handler;
    }

    /**
     * Decodes the obfuscated string table.
     */
    private static String[] decode(String[] encoded) {
        // Same position-keyed XOR as in CrashHandler, with its own five key values.
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] cs = encoded[n].toCharArray();
            for (int i = 0; i < cs.length; i++) {
                int k = i % 5;
                cs[i] = (char) (cs[i] ^ (k == 0 ? 18 : k == 1 ? 110 : k == 2 ? 111 : k == 3 ? 72 : 88));
            }
            decoded[n] = new String(cs).intern();
        }
        return decoded;
    }

    @Override
    public final void onResult(final int requestCode) {
        JLogger.warn(strings[2], strings[3] + requestCode);
        if (requestCode == 0) {
            CrashHandler.deleteCache(this.crashHandler.context);
        }
    }

    @Override
    public final void run() {
        if (this.crashHandler.context == null) {
            JLogger.warn(strings[2], strings[1]);
            return;
        } else {
            // If another thread or process holds the lock, nothing is sent and only a debug line
            // is logged; the lock is released once sendReports returns.
            if (this.crashHandler.tryLock2(this.crashHandler.context)) {
                final JSONObject report = CrashHandler.buildReport(this.crashHandler.context);
                if (report != null) {
                    ReportSender.sendReports(this.crashHandler.context, new JSONArray().put(report), this);
                }
                this.crashHandler.releaseLock();
            } else {
                JLogger.debug(strings[2], strings[0]);
            }
        }
    }
}
