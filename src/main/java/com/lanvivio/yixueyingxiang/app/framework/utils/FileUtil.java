package com.lanvivio.yixueyingxiang.app.framework.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.lanvivio.yixueyingxiang.app.framework.application.SoftApplication;
import com.lanvivio.yixueyingxiang.app.framework.constants.Config;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * 文件工具类. The app's folders (Config.*_DIR) lie in its external files folder, or in its
 * internal files folder while there is no external storage; photos taken for editing lie in its
 * cache folder.
 */
public class FileUtil {

    public static boolean isSDCardAvailable() {
        // Only MEDIA_MOUNTED counts, meaning storage that can be read and written.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * e.g. "IMG_20170512_102030_3f2a9c1b.jpg"; the random part keeps names unique within a second.
     */
    public static String createNewImageName() {
        // Locale.US keeps the digits ASCII whatever the device language. The suffix is the first 8
        // hex characters of a random UUID.
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return "IMG_" + time + "_" + UUID.randomUUID().toString().substring(0, 8) + ".jpg";
    }

    public static String getStoreImagesDirectoryPath(Context context) {
        return getStoreDirectoryPath(context, Config.IMAGE_CACHE_DIR);
    }

    public static String getStoreDownloadDirectoryPath(Context context) {
        return getStoreDirectoryPath(context, Config.DOWNLOAD_CACHE_DIR);
    }

    public static String getStoreLogDirectoryPath(Context context) {
        return getStoreDirectoryPath(context, Config.LOG_CACHE_DIR);
    }

    /**
     * The folder is made if missing.
     */
    private static String getStoreDirectoryPath(Context context, String dirName) {
        // getExternalFilesDir gives null while external storage is unavailable. The internal
        // folder is used instead.
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, dirName);
        if (!dir.exists()) {
            // The mkdirs result is not checked, so the path is returned even when the folder could
            // not be made.
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * A new empty file of that name in the cache folder (external if there is one), for a camera
     * to write into.
     */
    public static File getCachePhotoFile(String fileName) {
        Context context = SoftApplication.getContextObject();
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, fileName);
        try {
            // An existing file is kept as it is, because createNewFile then returns false. A
            // failure is only logged, and the File is still returned.
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * A file:// uri of getCachePhotoFile(fileName).
     */
    public static Uri getCachePhotoUri(String fileName) {
        return Uri.fromFile(getCachePhotoFile(fileName));
    }

    /**
     * The file path behind a file:// uri, or the DATA column of a content:// uri of the media store;
     * null when the uri names no readable path.
     */
    public static String getPathByUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A uri without a scheme is read as a plain path.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            // try-with-resources skips close() on a null cursor, so a null query result is handled
            // below.
            try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    // getColumnIndex gives -1 when the provider has no DATA column.
                    int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (index >= 0) {
                        return cursor.getString(index);
                    }
                }
            } catch (Exception e) {
                // Errors from the provider, such as a SecurityException, end in null.
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Total size in bytes of the files in the folder and its subfolders; null gives 0.
     */
    public static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles gives null when a folder cannot be read. Such a folder counts as 0 bytes.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    public static void deleteFile(String path) {
        if (path != null) {
            deleteFile(new File(path));
        }
    }

    /**
     * Deletes a file, or a folder with everything in it; null is ignored.
     */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // The contents go first, because File.delete does not remove a folder that still has
        // entries.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        // The result of delete is not checked. A file that cannot be removed stays without notice.
        file.delete();
    }
}
