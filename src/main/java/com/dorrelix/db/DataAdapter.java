/*
 * Looks up trains and stations from two sources: JSON files (trains.json and stations.json) and a
 * SQLite database reached through DataHelper. The JSON methods read a copy from the app data
 * directory and, when that read yields null, fall back to the bundled asset of the same name, then
 * re-parse the whole file on every call. The SQL methods use mDb, which is set only by open(), so
 * callers run createDatabase() and then open() first and close() when done. Errors are caught
 * inside each method, so callers get empty or partly filled results instead of exceptions.
 */
package com.dorrelix.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.fensabex.railways.whereismytrain.Utility.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DataAdapter {

    protected static final String TAG = "DataAdapter";

    private DataHelper mDbHelper;
    private SQLiteDatabase mDb;
    private final Context mContext;

    public DataAdapter(Context context) {
        this.mContext = context;
        mDbHelper = new DataHelper(mContext, "trains_and_stations_7.db", null, 138);
    }

    /**
     * Failures are only logged, so this always returns the adapter and open() can be chained after
     * it.
     */
    public DataAdapter createDatabase() throws SQLException {
        try {
            mDbHelper.createDataBase();
        } catch (Exception mIOException) {
            Log.e(TAG, mIOException.toString() + "  UnableToCreateDatabase");
        }
        return this;
    }

    /**
     * On failure mDb stays unset, and later queries then throw inside their own try blocks;
     * get_long_lat catches only SQLiteException, so other exceptions there reach the caller.
     */
    public DataAdapter open() throws SQLException {
        try {
            mDbHelper.openDataBase();
            mDbHelper.close();
            mDb = mDbHelper.getReadableDatabase();
        } catch (Exception mSQLException) {
            Log.e(TAG, "open >>" + mSQLException.toString());
        }
        return this;
    }

    /*This is used to close the DB connection*/
    public void close() {
        mDbHelper.close();
    }

    /**
     * Each array entry is split on "/" with the number in part 0 and the name in part 1, giving
     * "name - number" with hyphens removed from the name; e.g. "12345/ABC-EXP" becomes "ABCEXP -
     * 12345". An entry without "/" throws, and the list built so far is returned.
     */
    public ArrayList<String> getTrainname() {
        ArrayList<String> trains = new ArrayList<>();
        String temp;
        try {
            File to = new File(FileUtils.getDataDir(mContext) + "/trains.json");
            temp = FileUtils.readFile(to);
            if (temp == null)
                temp = FileUtils.readJSONFromAsset(mContext, "trains.json");

            JSONArray jsonArray = new JSONArray(temp);
            for (int i = 0; i < jsonArray.length(); ++i) {
                String[] parts = jsonArray.getString(i).split("/");
                trains.add(parts[1].replace("-", "").trim() + " - " + parts[0]);
                // get(i) matches the item just added because each loop pass adds exactly one
                // entry.
                System.out.println("data::::" + trains.get(i));
            }

            return trains;

        } catch (Exception e) {
        }
        return trains;
    }

    /**
     * Matching is a case-insensitive substring test on the raw entry, so a search hits the number
     * or the name; results use "number: name", unlike getTrainname. A null search throws on the
     * first entry, which is caught, so the result is empty.
     */
    public ArrayList<String> searchTrains(String search) {
        ArrayList<String> trains = new ArrayList<>();
        String temp;
        try {
            File to = new File(FileUtils.getDataDir(mContext) + "/trains.json");
            temp = FileUtils.readFile(to);
            if (temp == null)
                temp = FileUtils.readJSONFromAsset(mContext, "trains.json");

            JSONArray jsonArray = new JSONArray(temp);
            for (int i = 0; i < jsonArray.length(); ++i) {

                System.out.println("search data::::" + search + "search pos:::::" + i);
                if (jsonArray.getString(i).toUpperCase().contains(search.toUpperCase())) {
                    String[] parts = jsonArray.getString(i).split("/");
                    trains.add(parts[0] + ": " + parts[1].replace("-", "").trim());
                    System.out.println("data::::" + trains.get(trains.size() - 1));
                }

            }

            return trains;

        } catch (Exception e) {
        }
        return trains;
    }

    /**
     * Each stations.json value is split on "-" into two trimmed parts, followed by two "-"
     * placeholders, e.g. "Alpha - XYZ" becomes [Alpha, XYZ, -, -]; the key itself is not stored.
     * Row order follows the JSON object's key iteration, and a value without "-" ends the loop
     * with the rows gathered so far.
     */
    public ArrayList<ArrayList<String>> get_station_names() {

        ArrayList<ArrayList<String>> station_name_code = new ArrayList<ArrayList<String>>();
        String temp;
        try {
            File to = new File(FileUtils.getDataDir(mContext) + "/stations.json");
            temp = FileUtils.readFile(to);
            if (temp == null)
                temp = FileUtils.readJSONFromAsset(mContext, "stations.json");

            JSONTokener tokener = new JSONTokener(temp);
            JSONObject json = (JSONObject) tokener.nextValue();

            Iterator<?> keys = json.keys();

            while (keys.hasNext()) {

                String key = (String) keys.next();
                System.out.println("keys:::::::::::::" + key );
                String value = json.getString(key);

                ArrayList<String> row = new ArrayList<String>();
                String[] parts = value.split("-");
                System.out.println("values:::::::::::::" + value );
                row.add(parts[0].trim());
                row.add(parts[1].trim());
                row.add("-");
                row.add("-");

                station_name_code.add(row);
            }

        } catch (Exception e) {
        }

        return station_name_code;
    }

    /**
     * Returns the untrimmed text before the first "-" of the value stored under stationCode. A
     * missing key throws before stationname is assigned, so "" comes back.
     */
    public String getStationnameByCode(String stationCode) {
        String stationname = "";
        String temp;
        try {
            File to = new File(FileUtils.getDataDir(mContext) + "/stations.json");
            temp = FileUtils.readFile(to);

            if (temp == null)
                temp = FileUtils.readJSONFromAsset(mContext, "stations.json");

            JSONTokener tokener = new JSONTokener(temp);
            JSONObject json = (JSONObject) tokener.nextValue();

            stationname = json.getString(stationCode);
            String[] parts = stationname.split("-");
            return parts[0];

        } catch (Exception e) {
            return stationname;
        }
    }

    /**
     * Scans in file order and returns the first entry whose trimmed number equals trainNumber
     * exactly (case-sensitive, argument untrimmed), in the same "name - number" form as
     * getTrainname, or "" when nothing matches.
     */
    public String getTrainnameByNumber(String trainNumber) {
        String trains = "";
        String temp;
        try {
            File to = new File(FileUtils.getDataDir(mContext) + "/trains.json");
            temp = FileUtils.readFile(to);

            if (temp == null) {
                temp = FileUtils.readJSONFromAsset(mContext, "trains.json");
            }

            JSONArray jsonArray = new JSONArray(temp);

            for (int i = 0; i < jsonArray.length(); ++i) {
                String[] parts = jsonArray.getString(i).split("/");
                System.out.println("train code::::" + parts[0].trim() );

                if ((parts[0].trim().equals(trainNumber))) {
                    trains = parts[1].replace("-", "").trim() + " - " + parts[0];
                    System.out.println("data::::train by name" + trains);
                    return trains;
                }

            }

            return trains;

        } catch (Exception e) {
            return trains;
        }

    }

    /**
     * Rows are flattened: each matching row appends eight values in the order tid, tno, tname,
     * ttype, day, class, istnid, istno, so the list length is 8 times the row count and callers
     * read by position. With no rows, moveToFirst leaves the cursor after the last row and the
     * loop does not run.
     */
    public ArrayList<String> get_trainDetails(String input) {

        ArrayList<String> train_details = new ArrayList<String>();
        String temp;

        try {
            temp = "select * from trains where tno = ?";
            Cursor cursor = mDb.rawQuery(temp, new String[]{input.trim()});
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                train_details.add(cursor.getString(cursor.getColumnIndex("tid")));
                train_details.add(cursor.getString(cursor.getColumnIndex("tno")));
                train_details.add(cursor.getString(cursor.getColumnIndex("tname")));
                train_details.add(cursor.getString(cursor.getColumnIndex("ttype")));
                train_details.add(cursor.getString(cursor.getColumnIndex("day")));
                train_details.add(cursor.getString(cursor.getColumnIndex("class")));
                train_details.add(cursor.getString(cursor.getColumnIndex("istnid")));
                train_details.add(cursor.getString(cursor.getColumnIndex("istno")));

                cursor.moveToNext();
            }
            cursor.close();
        } catch (final Exception e) {
            System.out.println("Catch2: " + e.toString());
        }

        return train_details;
    }

    /**
     * Each row becomes three strings, [scode, arrival or "SRC", distance], in the order SQLite
     * returns the rows.
     */
    public ArrayList<ArrayList<String>> get_trainstationidAndTime(String trainid) {

        ArrayList<ArrayList<String>> ids_time = new ArrayList<ArrayList<String>>();
        String temp;

        try {
            temp = "select * from schedule where tid = ?";

            Cursor cursor = mDb.rawQuery(temp, new String[]{trainid});
            cursor.moveToFirst();


            while (!cursor.isAfterLast()) {
                ArrayList<String> list = new ArrayList<String>();

                list.add((cursor.getString(cursor.getColumnIndex("scode"))));

                // A missing arrival time marks the source station
                try {
                    // A null arrival makes isEmpty() throw, and the inner catch also adds "SRC",
                    // so null and empty values both end up as "SRC".
                    String arriveTime = cursor.getString(cursor.getColumnIndex("arrive"));
                    if (arriveTime.isEmpty() || arriveTime == null || arriveTime.equalsIgnoreCase("")) {
                        list.add("SRC");
                    } else {
                        list.add(cursor.getString(cursor.getColumnIndex("arrive")));
                    }
                } catch (final Exception e1) {
                    list.add("SRC");
                }

                list.add((cursor.getString(cursor.getColumnIndex("distance"))));

                ids_time.add(list);

                cursor.moveToNext();
            }
            cursor.close();

        } catch (final Exception e) {
            System.out.println("Catch1: " + e.toString());
        }

        return ids_time;

    }

    /**
     * Builds one map per station row with keys code, name, longitude and latitude, all read as
     * strings; an empty table gives an empty list.
     */
    public ArrayList<HashMap<String, String>> get_long_lat() {

        ArrayList<HashMap<String, String>> long_lat = new ArrayList<HashMap<String, String>>();

        try {
            String str_query = "SELECT scode,sname,lng,lat FROM station";

            Cursor c = mDb.rawQuery(str_query, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        HashMap<String, String> list_row = new HashMap<String, String>();
                        list_row.put("code", c.getString(c.getColumnIndex("scode")));
                        list_row.put("name", c.getString(c.getColumnIndex("sname")));
                        list_row.put("longitude", c.getString(c.getColumnIndex("lng")));
                        list_row.put("latitude", c.getString(c.getColumnIndex("lat")));
                        long_lat.add(list_row);

                    } while (c.moveToNext());
                }
            }
        } catch (final SQLiteException e) {
        }

        return long_lat;
    }

}
