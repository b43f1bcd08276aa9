/*
 * Keeps one row per registered station alarm in a local SQLite table whose five columns are all
 * text: uuid, station name, radius, latitude and longitude. Rows are added after a geofence
 * registers, read back as string lists in column order, and removed by uuid. When an insert or
 * delete throws, the exception is reported as an analytics event and the method returns false
 * instead of throwing.
 */
package com.fensabex.railways.whereismytrain;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.android.gms.analytics.HitBuilders;
import com.fensabex.railways.whereismytrain.Utility.Constants;

import java.util.ArrayList;

import org.json.JSONException;

public class Alarm_SQLite extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "AlarmDB";
    private static final String TABLE_NAME = "alarm_records";
    private static final String UUID = "uuid";
    private static final String STATION_NAME = "station_name";
    private static final String RADIUS = "radius";
    private static final String STATION_LAT = "station_lat";
    private static final String STATION_LONG = "station_long";

    public Alarm_SQLite(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS makes repeated creation harmless. The table has no key or unique
        // constraint, so one row per uuid depends on callers making a fresh id each time.
        String CREATE_TABLE = "create table IF NOT EXISTS " + TABLE_NAME + " (" + UUID +
                " text, " + STATION_NAME + " text, " + RADIUS + " text, " + STATION_LAT + " text, " +
                STATION_LONG + " text)";
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops every stored alarm before recreating the table. Since the version is 1,
        // this only runs when DATABASE_VERSION is raised.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        // Create tables again
        onCreate(db);
    }

    public boolean addAlarmData(String uuid, String stationName, String radius, String stationlat, String stationLong) throws JSONException {
        try {
            // The database is closed after each insert, so each call opens it again; the caller in
            // AlarmSet_Tab1 builds a new helper for every save.
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues contentValues = new ContentValues();

            contentValues.put(UUID, uuid);
            contentValues.put(STATION_NAME, stationName);
            contentValues.put(RADIUS, radius);
            contentValues.put(STATION_LAT, stationlat);
            contentValues.put(STATION_LONG, stationLong);

            db.insert(TABLE_NAME, null, contentValues);
            db.close();
            return true;
        } catch (Exception e) {
            System.out.println("Exception::: " + e.getMessage());

            AppController.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory(Constants.CATEGORY)
                    .setAction(Constants.ACTION_EXCEPTION)
                    .setLabel("CATCH - Alarm-SQLite - addAlarmData - " + e.getMessage())
                    .build());

            return false;
        }
    }

    /**
     * Each inner list holds the columns in a fixed order: uuid, station name, radius, latitude,
     * longitude. On an empty table, moveToFirst leaves the cursor after the last row, so the loop
     * never runs and an empty list is returned.
     */
    public ArrayList<ArrayList<String>> getAllAlarmData() {
        ArrayList<ArrayList<String>> arraylist = new ArrayList<ArrayList<String>>();
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select * from " + TABLE_NAME;

        Cursor c = db.rawQuery(query, null);
        c.moveToFirst();
        while (c.isAfterLast() == false) {
            ArrayList<String> alarm = new ArrayList<String>();
            alarm.add(c.getString(c.getColumnIndex("uuid")));
            alarm.add(c.getString(c.getColumnIndex("station_name")));
            alarm.add(c.getString(c.getColumnIndex("radius")));
            alarm.add(c.getString(c.getColumnIndex("station_lat")));
            alarm.add(c.getString(c.getColumnIndex("station_long")));

            //Adding the data into array list
            arraylist.add(alarm);
            c.moveToNext();
        }
        c.close();
        return arraylist;
    }

    /**
     * Rows are matched on uuid through a bound argument. The call returns true even when no row
     * matches, because the deleted count is not checked.
     */
    public boolean deleteRow(String id) {
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            db.delete(TABLE_NAME, "uuid = ?",
                    new String[]{id});
            db.close();
            return true;
        } catch (Exception e) {

            AppController.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory(Constants.CATEGORY)
                    .setAction(Constants.ACTION_EXCEPTION)
                    .setLabel("CATCH - Alarm-SQLite - deleteRow - " + e.getMessage())
                    .build());

            return false;
        }
    }
}
