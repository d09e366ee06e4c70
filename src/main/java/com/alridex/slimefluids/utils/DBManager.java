/*
 * Wraps the app's SQLite table of presets. open builds a DatabaseHelper and takes a writable
 * database; the insert, update, remove and query methods then act on that handle, and close
 * releases it through the helper. open must run before any other method, because until then the
 * database field is null and each call would throw a NullPointerException. Each query returns a
 * Cursor already moved to its first or last row, and the caller must close it.
 */
package com.alridex.slimefluids.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import timber.log.Timber;

/**
 * Defines the DBManager class that manages the local SQLite database operations.
 */
public class DBManager {
    String TAG = "DB_MANAGER";
    private DatabaseHelper dbHelper;

    private final Context context;

    private SQLiteDatabase database;

    public DBManager(Context context) {
        this.context = context;
    }

    public DBManager open() throws SQLException {
        dbHelper = new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        dbHelper.close();
    }

    public void insert(String name, String presetValue, String cover, String stars) {
        ContentValues contentValue = new ContentValues();
        contentValue.put(DatabaseHelper.NAME, name);
        contentValue.put(DatabaseHelper.PRESET_VALUE, presetValue);
        contentValue.put(DatabaseHelper.COVER_PATH, cover);
        contentValue.put(DatabaseHelper.STARS, stars);
        try {
            database.insertOrThrow(DatabaseHelper.TABLE_NAME, null, contentValue);
            // insertOrThrow raises SQLiteException on a failure such as a constraint violation,
            // which is caught and only logged, so the caller gets no sign that the row was not
            // added. contentValue.get("_id") is null here because _id is never put; the table
            // assigns the id.
            Timber.tag(TAG).e(" _ADD_NEW_PRESET %s", contentValue.get("_id"));
        } catch (SQLiteException e) {
            Timber.tag(TAG).e(" _THIS_ID_WAS_ALREADY_USED ");
        }
    }

    public int update(int _id, String name, String presetvalue, String cover, String stars) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(DatabaseHelper._ID, _id);
        contentValues.put(DatabaseHelper.NAME, name);
        contentValues.put(DatabaseHelper.PRESET_VALUE, presetvalue);
        contentValues.put(DatabaseHelper.COVER_PATH, cover);
        contentValues.put(DatabaseHelper.STARS, stars);
        // The row is matched by _id in the where clause, and the same _id is also written back.
        // The method returns the number of rows changed, which is 0 when no row has that id.
        return database.update(DatabaseHelper.TABLE_NAME, contentValues, DatabaseHelper._ID + " = " + _id, null);
    }

    public void remove(long _id) {
        database.delete(DatabaseHelper.TABLE_NAME, DatabaseHelper._ID + "=" + _id, null);
    }

    public Cursor getAll() {
        String selectQuery = "SELECT  * FROM " + DatabaseHelper.TABLE_NAME + " ORDER BY _id DESC";
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    public Cursor getAllCount() {
        String selectQuery = "SELECT  * FROM " + DatabaseHelper.TABLE_NAME + " ORDER BY _id DESC";
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    public Cursor getSelectedID(String selectedID) {
        String selectQuery = "SELECT  * FROM DETAILS Where _id = ?";
        // The id is bound as an argument; a null id matches no row
        Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(selectedID)});
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    public Cursor get_last() {
        String[] columns = new String[]{
                "_id"
        };
        // Only the _id column is fetched. On an empty table moveToLast returns false and leaves no
        // current row, so the caller must check before reading.
        Cursor cursor = database.query("DETAILS", columns, null, null, null, null, null);
        if (cursor != null) {
            cursor.moveToLast();
        }

        return cursor;
    }
}
