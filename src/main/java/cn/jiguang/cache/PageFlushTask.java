/*
 * Decides, on the tracker's background thread after onPageResume, whether the resume opens a new
 * session: the gap from the last end time to the tracker's startTime must exceed
 * sessionTimeoutSeconds in milliseconds. For a new session it writes a fresh record plus any page
 * data saveSession cached, clearing that cache under the shared lock. Otherwise it only restores
 * the stored device hash.
 */
package cn.jiguang.cache;

import android.content.Context;

import cn.jiguang.analytics.store.LocalStore;
import cn.jiguang.common.config.RuntimeInfo;
import cn.jiguang.common.sdkstate.CacheStore;
import cn.jiguang.log.JLogger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

final class PageFlushTask implements Runnable
{
    final PageTracker tracker;
    final Context context;
    
    PageFlushTask(final PageTracker tracker, final Context context) {
        this.tracker = tracker;
        this.context = context;
    }
    
    @Override
    public final void run() {
        // Returns before touching firstRun, so a later task still does the first-run LocalStore
        // lookup.
        if (!RuntimeInfo.isReady()) {
            JLogger.w(PageTracker.strings[0], PageTracker.strings[12]);
            return;
        }
        if (this.tracker.firstRun) {
            this.tracker.firstRun = false;
            JLogger.d(PageTracker.strings[0], PageTracker.strings[8]);
            final long value = LocalStore.getInstance().get(this.context, PageTracker.strings[6], -1L);
            // -1 means saveSession never stored an end time, which counts as new; with the default
            // 30 s timeout a 45,000 ms gap reports and a 20,000 ms gap does not.
            this.tracker.shouldReport = (value == -1L || this.tracker.startTime - value > this.tracker.sessionTimeoutSeconds * 1000L);
        }
        else {
            this.tracker.shouldReport = (this.tracker.startTime - this.tracker.endTime > this.tracker.sessionTimeoutSeconds * 1000L);
        }
        if (this.tracker.shouldReport) {
            JLogger.d(PageTracker.strings[0], PageTracker.strings[11]);
            final JSONArray jsonArray = new JSONArray();
            final JSONObject record = this.tracker.buildRecord(this.context, this.tracker.startTime);
            if (record != null) {
                jsonArray.put(record);
            }
            JSONObject loadCache = null;
            synchronized (this.tracker.lock) {
                loadCache = this.tracker.loadCache(this.context);
                if (loadCache != null && loadCache.length() > 0) {
                    try {
                        loadCache.put(PageTracker.strings[10], PageTracker.strings[9]);
                        loadCache.put(PageTracker.strings[7], RuntimeInfo.getSdkVersion());
                    }
                    catch (Exception ex2) {}
                    // Clearing the stored copy, cachedJson and pageList together stops the next
                    // saveSession from writing these durations again.
                    CacheStore.write(this.context, PageTracker.strings[5], null);
                    this.tracker.cachedJson = null;
                    this.tracker.pageList = new ArrayList<PageDuration>();
                }
            }
            if (loadCache != null && loadCache.length() > 0) {
                jsonArray.put(loadCache);
            }
            // The array holds the new record and the merged cache, either of which may be absent,
            // so it can be written empty.
            CacheStore.write(this.context, jsonArray);
        }
        else {
            this.tracker.deviceHash = LocalStore.getInstance().get(this.context, PageTracker.strings[13], null);
        }
    }
}
