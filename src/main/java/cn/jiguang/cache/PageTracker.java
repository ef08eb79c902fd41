/*
 * Measures how long each page stays open and groups those times into sessions, with all state in
 * one shared instance. Resume calls stamp startTime and queue a task that tests for a new session;
 * stop calls turn the elapsed time into a PageDuration in whole seconds and queue an end task, and
 * every task runs in order on one background thread. saveSession merges durations into a JSON
 * object kept in memory and in CacheStore under lock, which the resume tasks write out and clear
 * when a new session starts.
 */
package cn.jiguang.cache;

import android.app.Application;
import android.content.Context;

import cn.jiguang.analytics.store.LocalStore;
import cn.jiguang.common.config.RuntimeInfo;
import cn.jiguang.info.DateFormats;
import cn.jiguang.common.sdkstate.CacheStore;
import cn.jiguang.log.JLogger;
import cn.jiguang.util.CommonUtils;
import cn.jiguang.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageTracker
{
    /**
     * The context's class name for onPageResume or the caller's name for onPageResumeNamed; a stop
     * must match it.
     */
    private String currentPage;
    private ExecutorService executor;
    /**
     * Durations in seconds; saveSession serializes the whole list each time, and only the resume
     * tasks replace it with an empty list.
     */
    ArrayList<PageDuration> pageList;
    private boolean enabled;
    boolean firstFlush;
    /**
     * A gap of more than this many seconds between an end and the next start begins a new session.
     */
    long sessionTimeoutSeconds;
    long startTime;
    long endTime;
    /**
     * Start of the last page ended by onPageStop, used by saveSession when no session start is
     * stored.
     */
    long lastStartTime;
    boolean shouldReport;
    /**
     * True until a resume task first runs; that run compares against the end time stored in
     * LocalStore rather than endTime.
     */
    boolean firstRun;
    /**
     * Set by buildRecord for a new session or reloaded from LocalStore when a session continues.
     */
    String deviceHash;
    private boolean running;
    private static PageTracker instance;
    JSONObject cachedJson;
    /**
     * Guards cachedJson, pageList and the CacheStore entry shared by saveSession and the resume
     * tasks.
     */
    Object lock;
    private WeakReference<JSONObject> cachedJsonRef;
    static final String[] strings;
    /**
     * Set by the first onPageResume or onPageStop that passes checkContext; nothing here resets
     * them.
     */
    public static boolean sStarted;
    public static boolean sStopped;
    
    private PageTracker() {
        this.executor = Executors.newSingleThreadExecutor();
        this.currentPage = null;
        this.deviceHash = null;
        this.pageList = new ArrayList<PageDuration>();
        this.sessionTimeoutSeconds = 30L;
        this.startTime = 0L;
        this.endTime = 0L;
        this.shouldReport = false;
        this.firstRun = true;
        this.firstFlush = true;
        this.running = false;
        this.enabled = true;
        this.lastStartTime = 0L;
        this.cachedJsonRef = null;
        this.cachedJson = null;
        this.lock = new Object();
    }
    
    public static PageTracker getInstance() {
        if (PageTracker.instance == null) {
            synchronized (PageTracker.class) {
                PageTracker.instance = new PageTracker();
            }
        }
        return PageTracker.instance;
    }
    
    /**
     * Builds the record for a new session and, as side effects, stores this.startTime as the
     * session start and a new deviceHash in LocalStore. The hash input is the device id part and
     * the secondary id, each skipped when empty, followed by the startTime argument, so each
     * session gets its own hash. Returns null when the runtime is not ready or a put fails; the
     * hash is already stored by then.
     */
    JSONObject buildRecord(final Context context, final long startTime) {
        LocalStore.getInstance().put(context, PageTracker.strings[15], this.startTime);
        final StringBuilder sb = new StringBuilder();
        final String deviceIdPart = CommonUtils.getDeviceIdPart(context);
        if (!StringUtils.isEmpty(deviceIdPart)) {
            sb.append(deviceIdPart);
        }
        final String secondaryId = CommonUtils.getSecondaryId(context);
        if (!StringUtils.isEmpty(secondaryId)) {
            sb.append(secondaryId);
        }
        sb.append(startTime);
        LocalStore.getInstance().put(context, PageTracker.strings[13], this.deviceHash = CommonUtils.md5(sb.toString()));
        final JSONObject jsonObject = new JSONObject();
        try {
            if (!RuntimeInfo.isReady()) {
                JLogger.w(PageTracker.strings[0], PageTracker.strings[16]);
                return null;
            }
            putSdkInfo(jsonObject);
            jsonObject.put(PageTracker.strings[7], RuntimeInfo.getSdkVersion());
            jsonObject.put(PageTracker.strings[13], this.deviceHash);
            jsonObject.put(PageTracker.strings[10], PageTracker.strings[14]);
            return jsonObject;
        }
        catch (JSONException ex) {
            return null;
        }
    }
    
    /**
     * Copies the first two elements of the split formatted date into the object under two fixed
     * keys; a JSONException reaches the caller.
     */
    private static void putSdkInfo(final JSONObject jsonObject) throws JSONException {
        final String formatDate = DateFormats.formatDate();
        final String s = formatDate.split("")[0];
        final String s2 = formatDate.split("")[1];
        jsonObject.put(PageTracker.strings[20], s);
        jsonObject.put(PageTracker.strings[21], s2);
    }
    
    /**
     * Persists endTime, merges pageList into the cached JSON and writes it to CacheStore, all
     * under lock so a resume task cannot clear the cache midway; a null context does nothing.
     */
    final void saveSession(final Context context) {
        if (context != null) {
            synchronized (this.lock) {
                LocalStore.getInstance().put(context, PageTracker.strings[6], this.endTime);
                LocalStore.getInstance().put(context, PageTracker.strings[28], this.endTime);
                // Only on the first save, and only when no new session was declared, are durations
                // cached before this instance existed put back in front of pageList.
                if (this.firstFlush) {
                    this.firstFlush = false;
                    if (!this.shouldReport && this.loadCache(context) != null) {
                        final JSONArray storedPages = this.loadCache(context).optJSONArray(PageTracker.strings[26]);
                        if (storedPages != null) {
                            // Durations kept from an earlier run come before the current ones
                            final ArrayList<PageDuration> restored = new ArrayList<PageDuration>();
                            for (int i = 0; i < storedPages.length(); i++) {
                                try {
                                    final JSONObject entry = storedPages.optJSONObject(i);
                                    if (entry != null) {
                                        // Each stored entry is a one-key object mapping page name
                                        // to seconds; keyless entries are skipped and unreadable
                                        // values are only logged.
                                        final Iterator<String> keys = entry.keys();
                                        if (keys.hasNext()) {
                                            final String name = keys.next();
                                            final long duration = entry.getLong(name);
                                            restored.add(new PageDuration(name, duration));
                                        }
                                    }
                                }
                                catch (Exception ex) {
                                    JLogger.i(PageTracker.strings[0], ex.getMessage());
                                }
                            }
                            restored.addAll(this.pageList);
                            (this.pageList = new ArrayList<PageDuration>()).addAll(restored);
                        }
                    }
                }
                // loadCache returns the object held in cachedJson, so the puts below also change
                // the in-memory copy.
                final JSONObject loaded = this.loadCache(context);
                final JSONObject data = loaded == null ? new JSONObject() : loaded;
                final JSONArray pages = new JSONArray();
                for (int i = 0; i < this.pageList.size(); i++) {
                    final PageDuration pageDuration = this.pageList.get(i);
                    final JSONObject item = new JSONObject();
                    try {
                        item.put(pageDuration.name, pageDuration.duration);
                        pages.put(item);
                    }
                    catch (JSONException ex) {}
                }
                if (pages.length() > 0) {
                    try {
                        data.put(PageTracker.strings[26], pages);
                    }
                    catch (JSONException ex) {}
                }
                // An empty object is never written, so a cache cleared by a resume task stays
                // cleared until pages are recorded.
                if (data.length() > 0) {
                    try {
                        final long savedStart = LocalStore.getInstance().get(context, PageTracker.strings[15], 0L);
                        long duration;
                        // 0 means no session start is stored. The fallback uses the last page's
                        // start: an endTime 95,400 ms after lastStartTime gives 95 s, a
                        // non-positive gap gives 10 s, and that start is then saved for later
                        // calls.
                        if (savedStart == 0L) {
                            final long elapsed = this.endTime - this.lastStartTime;
                            // 10 seconds when no positive elapsed time is known
                            duration = elapsed > 0L ? elapsed / 1000L : 10L;
                            LocalStore.getInstance().put(context, PageTracker.strings[15], this.lastStartTime);
                        }
                        else {
                            // Session length so far in whole seconds: 125,700 ms after the stored
                            // start gives 125.
                            duration = (this.endTime - savedStart) / 1000L;
                        }
                        data.put(PageTracker.strings[25], duration);
                        data.put(PageTracker.strings[7], RuntimeInfo.getSdkVersion());
                        data.put(PageTracker.strings[13], this.deviceHash);
                        putSdkInfo(data);
                    }
                    catch (Exception ex) {}
                    this.cachedJson = data;
                    if (data != null) {
                        try {
                            // Size is counted in bytes of the charset named by strings[27]; a
                            // failure here is ignored and the write still happens.
                            CacheStore.updateSize(context, data.toString().getBytes(PageTracker.strings[27]).length);
                        }
                        catch (UnsupportedEncodingException ex) {}
                        catch (Exception ex2) {
                            JLogger.i(PageTracker.strings[0], ex2.getMessage());
                        }
                    }
                    CacheStore.write(context, PageTracker.strings[5], data);
                }
            }
        }
    }
    
    /**
     * Rejects when tracking is disabled, when context is null, or when it is the Application
     * object; only other contexts pass, and their class name becomes the page name. s only labels
     * the log message.
     */
    private boolean checkContext(final Context context, final String s) {
        if (!this.enabled) {
            JLogger.e(PageTracker.strings[0], PageTracker.strings[18]);
            return false;
        }
        if (context == null) {
            JLogger.e(PageTracker.strings[0], PageTracker.strings[17]);
            return false;
        }
        if (context instanceof Application) {
            JLogger.v(PageTracker.strings[0], new StringBuilder(PageTracker.strings[19]).append(s).toString());
            return false;
        }
        return true;
    }
    
    /**
     * Memoizes the CacheStore entry in cachedJson: a null read is retried on the next call, and a
     * non-null value is reused until cachedJson is set to null.
     */
    final JSONObject loadCache(final Context context) {
        if (this.cachedJson == null) {
            this.cachedJson = CacheStore.read(context, PageTracker.strings[5]);
        }
        return this.cachedJson;
    }
    
    /**
     * Starts timing a page named by the context's class and queues PageFlushTask, which reads
     * startTime from this object when it runs. Any exception from execute, such as a rejected
     * task, is dropped.
     */
    public final void onPageResume(final Context context) {
        if (!this.checkContext(context, PageTracker.strings[1])) {
            return;
        }
        PageTracker.sStarted = true;
        try {
            this.running = false;
        }
        catch (ClassCastException ex) {}
        catch (Exception ex2) {
            ex2.printStackTrace();
        }
        if (this.running) {
            JLogger.v(PageTracker.strings[0], PageTracker.strings[2]);
            return;
        }
        this.running = true;
        this.startTime = System.currentTimeMillis();
        this.currentPage = context.getClass().getName();
        try {
            this.executor.execute(new PageFlushTask(this, context));
        }
        catch (Exception ex3) {}
    }
    
    /**
     * Skips checkContext, so any context is accepted, and refuses a second start while a page is
     * running; queues PageSaveTask.
     */
    public final void onPageResumeNamed(final Context context, final String currentPage) {
        if (this.running) {
            JLogger.v(PageTracker.strings[0], PageTracker.strings[29]);
            return;
        }
        this.running = true;
        this.currentPage = currentPage;
        this.startTime = System.currentTimeMillis();
        try {
            this.executor.execute(new PageSaveTask(this, context));
        }
        catch (Exception ex) {}
    }
    
    /**
     * Ends the page started by onPageResume when the context's class matches currentPage and
     * queues PageEndTask.
     */
    public final void onPageStop(final Context context) {
        if (!this.checkContext(context, PageTracker.strings[22])) {
            return;
        }
        PageTracker.sStopped = true;
        try {
            this.running = true;
        }
        catch (ClassCastException ex) {}
        catch (Exception ex2) {
            ex2.printStackTrace();
        }
        if (!this.running) {
            JLogger.v(PageTracker.strings[0], PageTracker.strings[23]);
            return;
        }
        this.running = false;
        if (this.currentPage != null && this.currentPage.equals(context.getClass().getName())) {
            this.endTime = System.currentTimeMillis();
            // Truncated to whole seconds: a 12,999 ms visit records 12.
            final PageDuration pageDuration = new PageDuration(this.currentPage, (this.endTime - this.startTime) / 1000L);
            this.pageList.add(pageDuration);
            this.lastStartTime = this.startTime;
            try {
                this.executor.execute(new PageEndTask(this, context));
            }
            catch (Exception ex3) {}
            return;
        }
        // On a mismatch running is already cleared, so no duration is kept and the next start is
        // allowed.
        JLogger.e(PageTracker.strings[0], PageTracker.strings[24]);
    }
    
    /**
     * Matched by string and needs no context check; unlike onPageStop it leaves lastStartTime
     * unchanged.
     */
    public final void onPageStopNamed(final Context context, final String currentPage) {
        if (!this.running) {
            JLogger.v(PageTracker.strings[0], PageTracker.strings[4]);
            return;
        }
        this.running = false;
        if (this.currentPage != null && this.currentPage.equals(currentPage)) {
            this.endTime = System.currentTimeMillis();
            final PageDuration pageDuration = new PageDuration(this.currentPage, (this.endTime - this.startTime) / 1000L);
            this.pageList.add(pageDuration);
            try {
                this.executor.execute(new NamedPageEndTask(this, context));
            }
            catch (Exception ex) {}
            return;
        }
        JLogger.v(PageTracker.strings[0], PageTracker.strings[3]);
    }
    
    /**
     * Records the time so far of a page still running without ending it: running and startTime
     * stay as they are while endTime moves to now. Exceptions, including a rejected task, are
     * ignored.
     */
    public final void flushPage(final Context context) {
        try {
            if (this.currentPage != null && this.running) {
                this.endTime = System.currentTimeMillis();
                final PageDuration pageDuration = new PageDuration(this.currentPage, (this.endTime - this.startTime) / 1000L);
                this.pageList.add(pageDuration);
                this.executor.execute(new PageUpdateTask(this, context));
            }
        }
        catch (Exception ex) {}
    }
    
    static {
        final String[] encoded = new String[] {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", ""
        };
        // Results are used only by index, as log text, JSON keys and a charset name.
        final String[] decoded = new String[30];
        // Each string is XOR-decoded with a repeating five-value key
        for (int n = 0; n < 30; n++) {
            final char[] charArray = encoded[n].toCharArray();
            int pos = 0;
            do {
                final int key;
                switch (pos % 5) {
                    case 0: {
                        key = 110;
                        break;
                    }
                    case 1: {
                        key = 18;
                        break;
                    }
                    case 2: {
                        key = 99;
                        break;
                    }
                    case 3: {
                        key = 115;
                        break;
                    }
                    default: {
                        key = 2;
                        break;
                    }
                }
                charArray[pos] = (char)(charArray[pos] ^ key);
                pos++;
            } while (pos < charArray.length);
            decoded[n] = new String(charArray).intern();
        }
        strings = decoded;
        instance = null;
        sStarted = false;
        sStopped = false;
    }
}
