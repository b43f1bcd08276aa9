/*
 * Binds maps holding a train label and its from and to stations to trainschedulelistdata rows.
 * Each row's click stores the label's first word as "traincode". It then opens TimeTable, or
 * RouteResult when the starting intent carries flag=false.
 */
package com.fensabex.railways.whereismytrain;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

public class RouteScheduleListData extends BaseAdapter{
    Activity con;
    LayoutInflater inflater;
    List<HashMap<String,String >> row;
    /**
     * Keys the caller must use in each row map.
     */
    final static String KEY_STATION="stationname";
    final static String KEY_FROM = "from";
    final static String KEY_TO = "to";
    SharedPreferences prefs;
    public RouteScheduleListData(Activity con,
                                 List<HashMap<String,String >> row) {
        // If setup throws, the trace is printed and the adapter keeps whichever fields were
        // already set.
        try{
            this.row = row;
            this.con = con;
            inflater = (LayoutInflater) con
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            prefs=this.con.getSharedPreferences("com.fensabex.railways.indianrailway.whereismytrain", Context.MODE_PRIVATE);

        }catch(Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public int getCount() {
        return row.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int pos, View view, ViewGroup parent) {
        try{

            // A recycled view is reused, but its child views are looked up again on every call.
            if (view == null)
                view = inflater.inflate(R.layout.trainschedulelistdata, null);
            TextView trainno = (TextView) view.findViewById(R.id.trainname);
            TextView trainfrom = (TextView) view.findViewById(R.id.from);
            TextView trainto = (TextView) view.findViewById(R.id.to);
            trainfrom.setText(row.get(pos).get(KEY_FROM));
            trainto.setText (row.get(pos).get(KEY_TO));
            trainno.setText(row.get(pos).get(KEY_STATION));


            // A new listener is set on every bind, so a recycled row always opens the stop at its
            // current position.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // A missing "flag" extra counts as true, so TimeTable opens unless the
                    // starting intent set flag to false.
                    if (con.getIntent().getBooleanExtra("flag", true)) {

                        Intent intent = new Intent(con, TimeTable.class);
                        // The first space-separated word is stored. For "12345 ABC EXP" this is
                        // "12345", which has no "-", so RouteResult treats all of it as the number
                        // and leaves the name empty.
                        String[] trainno = row.get(pos).get(KEY_STATION).split(" ");
                        String train_num = trainno[0];
                        prefs.edit().putString("traincode", train_num).commit();
                        con.startActivity(intent);
                    } else {
                        Intent intent = new Intent(con, RouteResult.class);
                        String[] trainno = row.get(pos).get(KEY_STATION).split(" ");
                        String train_num = trainno[0];
                        prefs.edit().putString("traincode", train_num).commit();
                        con.startActivity(intent);
                    }
                }
            });


        }catch(Exception e){
            e.printStackTrace();
        }

        return view;
    }


}
