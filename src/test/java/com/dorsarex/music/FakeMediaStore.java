package com.dorsarex.music;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.io.File;

/**
 * The device's media store for tests (the host's part): audio rows of content://media/VOLUME/audio/media
 * in an in-memory SQLite table, with the columns the app reads and writes. "external" lists every
 * external volume, as on a device.
 */
public class FakeMediaStore extends ContentProvider {

    /**
     * Opened in onCreate(); SQLiteDatabase.create(null) gives an in-memory database that lives
     * only as long as this provider.
     */
    private SQLiteDatabase db;

    /** Registers a fresh store under the "media" authority. */
    public static FakeMediaStore install() {
        // Robolectric creates the provider and runs onCreate(), so each install starts with an
        // empty table.
        return Robolectric.setupContentProvider(FakeMediaStore.class, "media");
    }

    /** Adds a sound file of the device and returns its content URI. */
    public Uri add(String volume, String path, String title, String artist, int durationMs,
                   boolean ringtone, boolean notification, boolean alarm, boolean music) {
        ContentValues v = new ContentValues();
        v.put("_data", path);
        v.put("title", title);
        v.put("artist", artist);
        v.put("duration", durationMs);
        v.put("is_ringtone", ringtone);
        v.put("is_notification", notification);
        v.put("is_alarm", alarm);
        v.put("is_music", music);
        // Going through insert() fills in the volume, display name, size, title key and MIME type
        // as for any other row.
        return insert(Uri.parse("content://media/" + volume + "/audio/media"), v);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        // The boolean flags are stored as integers, and any flag left out reads as 0.
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, volume TEXT, _data TEXT,"
                + " _display_name TEXT, title TEXT, title_key TEXT, artist TEXT, duration INTEGER, _size INTEGER,"
                + " mime_type TEXT, is_ringtone INTEGER DEFAULT 0, is_notification INTEGER DEFAULT 0,"
                + " is_alarm INTEGER DEFAULT 0, is_music INTEGER DEFAULT 0)");
        return true;
    }

    private static String where(Uri uri, String selection) {
        String volume = uri.getPathSegments().get(0);
        // "external" matches every volume whose name starts with external, which is how it lists
        // all external volumes.
        String w = volume.equals("external") ? "volume LIKE 'external%'" : "volume = '" + volume + "'";
        // More than three segments, as in external/audio/media/5, name one row; parseId reads the
        // last segment, which adds _id = 5.
        if (uri.getPathSegments().size() > 3) {
            w += " AND _id = " + ContentUris.parseId(uri);
        }
        // The caller's selection is put in parentheses so that an OR inside it cannot widen the
        // volume filter.
        return selection == null ? w : w + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query("audio", projection, where(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues v = new ContentValues(values);
        v.put("volume", uri.getPathSegments().get(0));
        String path = v.getAsString("_data");
        File file = new File(path);
        v.put("_display_name", file.getName());
        // File.length() returns 0 for a path that does not exist, so test rows need no real file.
        v.put("_size", file.length());
        if (v.getAsString("title") == null) {
            // A row without a title gets its file name, such as Summer.mp3.
            v.put("title", file.getName());
        }
        v.put("title_key", v.getAsString("title").toLowerCase());
        if (v.getAsString("mime_type") == null) {
            v.put("mime_type", "audio/mpeg");
        }
        // The new row id from db.insert is appended to the volume URI, giving a URI that where()
        // resolves to that one row.
        return ContentUris.withAppendedId(uri, db.insert("audio", null, v));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("audio", where(uri, selection), selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("audio", values, where(uri, selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // Returns the MIME type of the first matching row, or null when nothing matches; the
        // cursor is closed either way.
        Cursor c = query(uri, new String[]{"mime_type"}, null, null, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }
}
