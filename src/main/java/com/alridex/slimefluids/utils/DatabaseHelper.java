/*
 * Defines the DETAILS table schema in SLIME.DB and lets SQLiteOpenHelper create it on first open
 * and rebuild it when the stored version is below DB_VERSION. DBManager uses the column constants
 * to build its queries.
 */
package com.alridex.slimefluids.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Defines the DatabaseHelper class that manages the SQLite database creation and versioning.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    // Table Name
    public static final String TABLE_NAME = "DETAILS";

    // Table columns
    public static final String _ID = "_id";
    public static final String NAME = "_name";
    public static final String PRESET_VALUE = "_preset";
    public static final String COVER_PATH = "_cover";
    public static final String STARS = "_stars";

    // Database Information
    static final String DB_NAME = "SLIME.DB";

    // database version
    static final int DB_VERSION = 2;


    // Creating table query
    private static final String CREATE_TABLE = "create table " + TABLE_NAME + "("
            + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT , " + NAME + " TEXT , "
            + PRESET_VALUE + " TEXT, " + COVER_PATH + " TEXT , "
            + STARS + " TEXT " + " )";

    /**
     * Passing null as the factory means the default cursor factory is used.
     */
    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading drops the table and recreates it empty, so every stored preset is lost when
        // the version goes up.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }
}
