/*
 * Content provider that stands in for the device's media store in tests. Gallery.install registers
 * it under the media store's authority, and add appends picture files under ids 1, 2, 3 and so on.
 * query answers both the whole collection and single-item URIs, always newest first, and fills
 * only the columns a picker or thumbnail loader asks for. The provider accepts no writes: insert,
 * delete and update change nothing.
 */
package com.ellaren.cameraeatsfirst.camera;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/** The device's media store, which Robolectric lacks: the pictures a test puts in the gallery. */
public class Gallery extends ContentProvider {

    /**
     * Index i holds the picture with id i + 1. Nothing is ever removed, so ids are never reused.
     */
    private final List<File> pictures = new ArrayList<>();

    static Gallery install() {
        // "media" is the authority of MediaStore URIs, so queries on EXTERNAL_CONTENT_URI reach
        // this provider.
        return Robolectric.buildContentProvider(Gallery.class).create("media").get();
    }

    /** Adds the picture as the gallery's newest and gives its content URI. */
    Uri add(File picture) {
        pictures.add(picture);
        // The id is the new list size. For example, the second picture added gets id 2, which is
        // appended to the images URI.
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pictures.size());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        // Walks ids from the highest down, so rows come newest first whatever sortOrder asks for.
        for (int id = pictures.size(); id > 0; id--) {
            // A URI whose last segment is all digits names one picture, and only that id's row is
            // kept. The collection URI ends in a word, so every row passes.
            if (uri.getLastPathSegment().matches("\\d+") && ContentUris.parseId(uri) != id) {
                continue;
            }
            File file = pictures.get(id - 1);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                switch (projection[i]) {
                    case MediaStore.Images.ImageColumns._ID: row[i] = id; break;
                    case MediaStore.Images.ImageColumns.DATA: row[i] = file.getPath(); break;
                    case MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME: row[i] = "DCIM"; break;
                    // The date grows with the id (id 2 gives 2000), so sorting by date taken
                    // agrees with the order of adding.
                    case MediaStore.Images.ImageColumns.DATE_TAKEN: row[i] = 1000L * id; break;
                    case MediaStore.Images.ImageColumns.MIME_TYPE: row[i] = "image/jpeg"; break;
                    // Columns this provider does not know come back as null, not as an error.
                    default: row[i] = null;
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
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
