package com.alridex.slimefluids.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.alridex.slimefluids.utils.niceSwitch.DbItemList;

import java.util.ArrayList;
import java.util.List;

/**
 * Defines the DBGetter class that retrieves data from the local SQLite database.
 */
public class DBGetter {

    private final Context context;

    Cursor cursor;
    private DBManager dbManager;

    public DBGetter(Context context) {
        this.context = context;
    }

    /**
     * Retrieves all items from the database.
     *
     * @return a List of DbItemList containing all the items in the database.
     * @throws SQLException if an error occurs while accessing the database.
     */
    public List<DbItemList> getAll() throws SQLException {
        List<DbItemList> list = new ArrayList<>();
        // A fresh DBManager is opened and closed on every call, so no connection is held between
        // calls.
        dbManager = new DBManager(this.context);
        dbManager.open();
        cursor = dbManager.getAll();
        // Rows arrive newest first (_id DESC). On an empty table moveToFirst returns false and an
        // empty list is returned.
        if (cursor.moveToFirst()) {
            do {
                // Indices 0 to 4 follow the CREATE_TABLE column order (_id, _name, _preset,
                // _cover, _stars) because the query is SELECT *.
                list.add(new DbItemList(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        dbManager.close();
        return list;
    }

}
