package com.lanvivio.yixueyingxiang.app.framework.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 磁盘缓存: each key is one file of a serialized object in the app's cache folder "DoCache".
 */
public class DoCacheUtil {
    private static final String CACHE_DIR = "DoCache";
    private static DoCacheUtil sInstance;
    private final File mCacheDir;

    private DoCacheUtil(File cacheDir) {
        this.mCacheDir = cacheDir;
    }

    public static synchronized DoCacheUtil get(Context context) {
        if (sInstance == null) {
            // The application context is kept, so the singleton holds on to no Activity.
            sInstance = new DoCacheUtil(new File(context.getApplicationContext().getCacheDir(), CACHE_DIR));
        }
        return sInstance;
    }

    private File getFile(String key) {
        // The file name is the key's hashCode. Keys with equal hash codes share one file, and a
        // put under one replaces the other.
        return new File(mCacheDir, String.valueOf(key.hashCode()));
    }

    /**
     * Replaces what is stored under key; the write is lost if the value cannot be serialized.
     */
    public synchronized void put(String key, Serializable value) {
        // The folder is made on the first put. If it cannot be made, the put does nothing.
        if (!mCacheDir.exists() && !mCacheDir.mkdirs()) {
            return;
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(getFile(key)))) {
            out.writeObject(value);
        } catch (Exception e) {
            e.printStackTrace();
            // The partly written file is removed, so a later read finds no entry instead of a
            // cut-off stream.
            getFile(key).delete();
        }
    }

    /**
     * The object stored under key, or null when there is none or it cannot be read back.
     */
    public synchronized Object getAsObject(String key) {
        File file = getFile(key);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Removes every stored object.
     */
    public synchronized void clear() {
        // listFiles gives null while the folder does not exist. The folder itself is kept.
        File[] files = mCacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
