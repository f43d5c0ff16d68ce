/*
 * Answers each query with a MatrixCursor that holds only the requested columns and one row per
 * listed file that passes the filter, while insert, update and delete change nothing. Tests
 * register it with Robolectric.setupContentProvider and fill videos before the app queries.
 */
package com.welleza.avs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's part in tests: MediaStore rows for the video files in {@link #videos}, each 5 s long.
 * A selection's one argument is matched as a substring of the path, as "_data like ?" does.
 */
public class FakeMediaStore extends ContentProvider {
    public final List<File> videos = new ArrayList<>();

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (File video : videos) {
            // The selection text is ignored and only args[0] is used. Its % signs are stripped, so
            // "%Camera%" keeps paths containing Camera, and with null args every file is listed.
            if (args != null && !video.getPath().contains(args[0].replace("%", ""))) continue;
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                switch (projection[i]) {
                    case MediaStore.Video.Media.DURATION: row[i] = 5000; break;
                    case MediaStore.Video.Media.BUCKET_DISPLAY_NAME: row[i] = video.getParentFile().getName(); break;
                    case MediaStore.MediaColumns.DISPLAY_NAME: row[i] = video.getName(); break;
                    // Ids are list positions in the order files were added, such as 0, 1, 2.
                    // indexOf gives a file listed twice its first position.
                    case MediaStore.MediaColumns._ID: row[i] = videos.indexOf(video); break;
                    // Any other column, such as the data path, gets the file's full path.
                    default: row[i] = video.getPath();
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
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
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
