/*
 * Reads the offline train and station database through a DataHelper and turns query results into
 * plain lists and maps for callers. A caller builds the adapter and calls open, which sets mDb;
 * every query method reads mDb, so none of them can return rows before open succeeds. Failures are
 * mostly printed and swallowed, so list queries return whatever rows were collected, often an
 * empty list, while the two time lookups rethrow SQLException. get_trainIdsBySrcDest combines one
 * grouped schedule query with get_src_dep_time and get_dst_arr_time for each train it finds.
 */
package com.fensabex.railways.whereismytrain.Offline.SQLite;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class DataAdapter {

    protected static final String TAG = "DataAdapter";

    private final Context mContext;
    /**
     * Readable database handle set by open(); it stays null if open fails, and every query method
     * reads it directly without a check.
     */
    private SQLiteDatabase mDb;
    private DataHelper mDbHelper;


    public DataAdapter(Context context) {
        this.mContext = context;
        // The helper gets the database file name, a null cursor factory argument and version 138.
        mDbHelper = new DataHelper(mContext, "trains_and_stations_7.db", null, 138);
    }

    /**
     * Any exception from the helper is only logged, so the caller gets this back either way and
     * cannot tell failure from success; returning this lets the call chain straight into open().
     */
    public DataAdapter createDatabase() throws SQLException {
        try {
            mDbHelper.createDataBase();
        } catch (Exception ioe) {
            Log.e(TAG, ioe.toString() + "  UnableToCreateDatabase");
        }
        return this;
    }


    public void close()
    {
        mDbHelper.close();
    }


    /**
     * Has the helper open its database, closes the helper, then takes a readable database from it
     * into mDb. Errors are logged and swallowed, leaving mDb unchanged (null on a first call), so
     * later list queries fail inside their own try blocks and return empty lists.
     */
    public DataAdapter open() throws SQLException {
        try {
            mDbHelper.openDataBase();
            mDbHelper.close();
            mDb = mDbHelper.getReadableDatabase();
        } catch (Exception mSQLException) {
            Log.e(TAG, "open >>"+ mSQLException.toString());
        }
        return this;
    }

    //*****************************************************************************************//

    public ArrayList<String> get_stations()
    {
        // Builds one "scode - sname" string per station row, e.g. code ABC and name Abc Town give
        // "ABC - Abc Town"; on an error the rows read so far are returned.
        ArrayList<String> stations_list=new ArrayList<String>();
        try
        {
            String sql ="select scode,sname from station";
            SQLiteDatabase db = mDb;
            Cursor c = db.rawQuery(sql, null);
            // On an empty result moveToFirst leaves the cursor after the last row, so the loop
            // body never runs and the list stays empty.
            c.moveToFirst();
            while (!c.isAfterLast())
            {
                stations_list.add(c.getString(c.getColumnIndex("scode"))+" - "+c.getString(c.getColumnIndex("sname")));
                c.moveToNext();
            }
        }
        catch (Exception ex1)
        {
            System.out.println("Catch1: " + ex1.toString());
        }
        return stations_list;
    }


    /**
     * Lists the trains that call at a station as [tid, arrival] pairs; the code is trimmed before
     * binding, so " ABC " matches ABC.
     */
    public ArrayList<ArrayList<String>> get_trainidAndTime(String stn_code)
    {
        ArrayList<ArrayList<String>> train_time=new ArrayList<ArrayList<String>>();
        try
        {
            String sql ="select tid,arrive from schedule where scode = ?";
            SQLiteDatabase db = mDb;
            Cursor c = db.rawQuery(sql, new String[] { stn_code.trim() });
            c.moveToFirst();
            while (!c.isAfterLast())
            {
                ArrayList<String> row = new ArrayList<>();
                row.add(c.getString(c.getColumnIndex("tid")));
                try
                {
                    String d=c.getString(c.getColumnIndex("arrive"));
                    // An empty arrive is stored as SRC; a null one makes isEmpty throw, and the
                    // catch below records SRC for it too.
                    if(d.isEmpty() || d == null || d.equalsIgnoreCase(""))
                    {
                        row.add("SRC");
                    }
                    else
                    {
                        row.add(c.getString(c.getColumnIndex("arrive")));
                    }
                }
                catch (Exception e)
                {
                    row.add("SRC");
                }
                train_time.add(row);
                c.moveToNext();
            }
        }
        catch (Exception ex1)
        {
            System.out.println("Catch1: " + ex1.toString());
        }
        return train_time;
    }

    /**
     * Returns the columns tid, tno, tname, ttype, day, class and istnid in that order, at indexes
     * 0 to 6. Matching rows are appended one after another into the same flat list, so two matches
     * would give 14 entries, and no match gives an empty list.
     */
    public ArrayList<String> get_trainDetails(String tid)
    {
        ArrayList<String> trainsdetails=new ArrayList<String>();
        try
        {
            String sql ="select * from trains where tid = ?";
            SQLiteDatabase db = mDb;
            Cursor c = db.rawQuery(sql, new String[] { tid });
            c.moveToFirst();
            while (!c.isAfterLast())
            {
                trainsdetails.add(c.getString(c.getColumnIndex("tid")));
                trainsdetails.add(c.getString(c.getColumnIndex("tno")));
                trainsdetails.add(c.getString(c.getColumnIndex("tname")));
                trainsdetails.add(c.getString(c.getColumnIndex("ttype")));
                trainsdetails.add(c.getString(c.getColumnIndex("day")));
                trainsdetails.add(c.getString(c.getColumnIndex("class")));
                trainsdetails.add(c.getString(c.getColumnIndex("istnid")));
                c.moveToNext();
            }
        }
        catch (Exception ex1)
        {
            System.out.println("Catch2: " + ex1.toString());
        }
        return trainsdetails;
    }

    /**
     * Returns one five-entry row per schedule row of the train: scode, arrive (SRC when empty or
     * unreadable), day, depart (DST when empty or unreadable) and distance. Rows come in whatever
     * order SQLite returns them, as the query has no ORDER BY.
     */
    public ArrayList<ArrayList<String>> get_trainstationidAndTime(String tid)
    {
        ArrayList<ArrayList<String>> trainsTimeDetails=new ArrayList<ArrayList<String>>();
        try
        {
            String sql ="select * from schedule where tid = ?";
            SQLiteDatabase db = mDb;
            Cursor c = db.rawQuery(sql, new String[] { tid });
            c.moveToFirst();
            while (!c.isAfterLast())
            {
                ArrayList<String> row = new ArrayList<>();
                row.add(c.getString(c.getColumnIndex("scode")));

                try
                {
                    String d=c.getString(c.getColumnIndex("arrive"));
                    if(d.isEmpty() || d == null || d.equalsIgnoreCase(""))
                    {
                        row.add("SRC");
                    }
                    else
                    {
                        row.add(c.getString(c.getColumnIndex("arrive")));
                    }
                }
                catch (Exception e)
                {
                    row.add("SRC");
                }

                row.add(c.getString(c.getColumnIndex("day")));

                try
                {
                    String d=c.getString(c.getColumnIndex("depart"));
                    // Same fallback as for arrive: an empty or null depart becomes DST.
                    if(d.isEmpty() || d == null || d.equalsIgnoreCase(""))
                    {
                        row.add("DST");
                    }
                    else
                    {
                        row.add(c.getString(c.getColumnIndex("depart")));
                    }
                }
                catch (Exception e)
                {
                    row.add("DST");
                }

                row.add(c.getString(c.getColumnIndex("distance")));
                trainsTimeDetails.add(row);
                c.moveToNext();
            }
        }
        catch (Exception ex1)
        {
            System.out.println("Catch1: " + ex1.toString());
        }
        return trainsTimeDetails;
    }

    /**
     * Returns [scode, sname] for the given code, or an empty list when nothing matches; unlike
     * get_trainidAndTime the code is not trimmed, so surrounding spaces make the match fail.
     */
    public ArrayList<String> get_stationnameByCode(String stn_code)
    {
        ArrayList<String> station=new ArrayList<String>();
        try
        {
            String sql ="select scode,sname from station where scode = ?";
            SQLiteDatabase db = mDb;
            Cursor c = db.rawQuery(sql, new String[] { stn_code });
            c.moveToFirst();
            while (!c.isAfterLast())
            {
                station.add(c.getString(c.getColumnIndex("scode")));
                station.add(c.getString(c.getColumnIndex("sname")));
                c.moveToNext();
            }
        }
        catch (Exception ex1)
        {
            System.out.println("Catch1: " + ex1.toString());
        }
        return station;
    }


    public ArrayList<String> get_trains_list()
    {
        // One "tno - tname" string per train, in the same format get_stations uses for stations.
        ArrayList<String> trains_list=new ArrayList<String>();
        try
        {
            String sql ="select tno,tname from trains";
            SQLiteDatabase db = mDb;
            Cursor c = db.rawQuery(sql, null);
            c.moveToFirst();
            while (!c.isAfterLast())
            {
                trains_list.add(c.getString(c.getColumnIndex("tno"))+" - "+c.getString(c.getColumnIndex("tname")));
                c.moveToNext();
            }
        }
        catch (Exception ex1)
        {
            System.out.println("Catch1: " + ex1.toString());
        }
        return trains_list;
    }

    public ArrayList<String> get_train_details(String train_no)
    {
        // Same seven-entry flat list as get_trainDetails, but looked up by train number instead of
        // tid.
        ArrayList<String> trainsdetails=new ArrayList<String>();
        try
        {
            String sql ="select * from trains where tno = ?";
            System.out.println("DATA--=-=-=-= "+sql);
            SQLiteDatabase db = mDb;
            Cursor c = db.rawQuery(sql, new String[] { train_no });
            c.moveToFirst();
            while (!c.isAfterLast())
            {
                trainsdetails.add(c.getString(c.getColumnIndex("tid")));
                trainsdetails.add(c.getString(c.getColumnIndex("tno")));
                trainsdetails.add(c.getString(c.getColumnIndex("tname")));
                trainsdetails.add(c.getString(c.getColumnIndex("ttype")));
                trainsdetails.add(c.getString(c.getColumnIndex("day")));
                trainsdetails.add(c.getString(c.getColumnIndex("class")));
                trainsdetails.add(c.getString(c.getColumnIndex("istnid")));
                c.moveToNext();
            }
        }
        catch (Exception ex1)
        {
            System.out.println("Catch1: " + ex1.toString());
        }
        return trainsdetails;
    }

    public ArrayList<ArrayList<String>> get_trains_by_search(String str_search)
    {
        // Each train whose number or name contains the search text becomes its own seven-entry
        // list in the get_trainDetails order.
        ArrayList<ArrayList<String>> trains_list=new ArrayList<ArrayList<String>>();
        try
        {
            String sql ="select * from trains where tno like ? OR tname like ?";
            // Wrapping the text in % makes LIKE match it anywhere, e.g. "12" matches number 12345;
            // a % or _ in the text acts as a wildcard too, and SQLite's LIKE ignores ASCII case.
            String pattern = "%" + str_search + "%";
            SQLiteDatabase db = mDb;
            Cursor c = db.rawQuery(sql, new String[] { pattern, pattern });
            c.moveToFirst();
            while (!c.isAfterLast())
            {
                ArrayList<String> train = new ArrayList<String>();
                train.add(c.getString(c.getColumnIndex("tid")));
                train.add(c.getString(c.getColumnIndex("tno")));
                train.add(c.getString(c.getColumnIndex("tname")));
                train.add(c.getString(c.getColumnIndex("ttype")));
                train.add(c.getString(c.getColumnIndex("day")));
                train.add(c.getString(c.getColumnIndex("class")));
                train.add(c.getString(c.getColumnIndex("istnid")));
                trains_list.add(train);
                c.moveToNext();
            }
        }
        catch (Exception ex1)
        {
            System.out.println("Catch2: " + ex1.toString());
        }
        return trains_list;
    }

    /**
     * For each train that stops at src_code and later at dst_code, returns a map with tid,
     * src_dep_time and dst_arr_time. The two time lookups add two queries per train; a time is
     * null when no matching row exists, and any failure ends the loop and returns the maps built
     * so far.
     */
    public ArrayList<HashMap<String, String>> get_trainIdsBySrcDest(String src_code, String dst_code) {
        ArrayList<HashMap<String, String>> train_ids = new ArrayList<>();
        try {
            // Rows for either station are grouped per train. COUNT(*) > 1 keeps trains with more
            // than one schedule row at these two stations, i.e. those that stop at both; max(rowid)
            // makes the bare scode that of the later stop (rows are in route order), so dst follows src.
            String sql = "select `tid`, max(rowid) from schedule where scode = ? OR scode = ?" +
                    " GROUP BY tid HAVING COUNT(*) > 1 AND scode = ?";
            SQLiteDatabase db = mDb;
            Cursor c = db.rawQuery(sql, new String[] { src_code, dst_code, dst_code });
            c.moveToFirst();
            while (!c.isAfterLast()) {
                String tid = c.getString(c.getColumnIndex("tid"));
                String dep_time = get_src_dep_time(tid, src_code);
                String arr_time = get_dst_arr_time(tid, dst_code);
                HashMap<String, String> train = new HashMap<>();
                train.put("tid", tid);
                train.put("src_dep_time", dep_time);
                train.put("dst_arr_time", arr_time);
                train_ids.add(train);
                c.moveToNext();
            }
            c.close();
        } catch (Exception ex1) {
            System.out.println("Catch1: " + ex1.toString());
        }
        return train_ids;
    }

    /**
     * Returns the train's depart value at the station; if several rows match, the last one read
     * wins, and none gives null. String.valueOf turns a null tid or code into the text "null"
     * rather than a null bind argument. An SQLException is printed and rethrown, so the caller's
     * catch sees it.
     */
    public String get_src_dep_time(String tid, String scode) {
        try {
            String sql = "select `depart` from schedule where tid = ? AND scode = ?";
            SQLiteDatabase db = mDb;
            Cursor c = db.rawQuery(sql, new String[] { String.valueOf(tid), String.valueOf(scode) });
            c.moveToFirst();
            String dep_time = null;
            while (!c.isAfterLast())
            {
                dep_time = c.getString(c.getColumnIndex("depart"));
                c.moveToNext();
            }
            c.close();
            return dep_time;
        } catch (SQLException mSQLException) {
            System.out.println("Catch2: " + mSQLException.toString());
            throw mSQLException;
        }
    }

    /**
     * Mirror of get_src_dep_time that reads arrive instead of depart, with the same last-row-wins,
     * null-when-missing and rethrow rules.
     */
    public String get_dst_arr_time(String tid, String scode) {
        try {
            String sql = "select `arrive` from schedule where tid = ? AND scode = ?";
            SQLiteDatabase db = mDb;
            Cursor c = db.rawQuery(sql, new String[] { String.valueOf(tid), String.valueOf(scode) });
            c.moveToFirst();
            String arr_time = null;
            while (!c.isAfterLast())
            {
                arr_time = c.getString(c.getColumnIndex("arrive"));
                c.moveToNext();
            }
            c.close();
            return arr_time;
        } catch (SQLException mSQLException) {
            System.out.println("Catch2: " + mSQLException.toString());
            throw mSQLException;
        }
    }
}
