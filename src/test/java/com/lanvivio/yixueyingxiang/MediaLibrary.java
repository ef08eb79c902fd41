/*
 * Answers the image picker's MediaStore queries from the PICTURES list, so a test decides which
 * picture paths the device appears to hold. install empties the list and registers the provider
 * under MediaStore's authority, and a test then adds paths. Every query, whatever its uri,
 * selection or order, returns all the paths with ids counting from 1.
 */
package com.lanvivio.yixueyingxiang;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** The device's media library as the image picker queries it: one row per picture file a test adds. */
public class MediaLibrary extends ContentProvider {
    public static final List<String> PICTURES = new ArrayList<>();

    /** An empty library, under MediaStore's authority. */
    public static void install() {
        PICTURES.clear();
        Robolectric.setupContentProvider(MediaLibrary.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        // Nothing to set up: the rows are built from PICTURES at query time.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
        for (int i = 0; i < PICTURES.size(); i++) {
            // For example two paths give the rows (1, first path) and (2, second path).
            cursor.addRow(new Object[]{i + 1, PICTURES.get(i)});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
