package com.dorrelix.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * The same bundled-database helper as Offline.SQLite.DataHelper, under the name this package uses.
 */
public class DataHelper extends com.fensabex.railways.whereismytrain.Offline.SQLite.DataHelper {

    public DataHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }
}
