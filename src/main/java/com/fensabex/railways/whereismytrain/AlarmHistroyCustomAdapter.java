/*
 * Binds alarm rows to list items showing position, station, latitude, longitude and radius, or a
 * single placeholder row when there are none. Tapping a row's delete icon stores that alarm's id
 * in uuid and builds and connects a GoogleApiClient. When it connects, the geofence with that id
 * is removed. Only on success is the database row deleted, the list reloaded and the view
 * notified. The field uuid carries the id from the click to these asynchronous callbacks and is
 * reset to an empty string after each outcome.
 */
package com.fensabex.railways.whereismytrain;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationServices;

import customfonts.MyTextView_Bold;
import customfonts.MyTextView_Medium;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

public class AlarmHistroyCustomAdapter extends BaseAdapter {


    private Activity activity;
    /**
     * This is the same list object the fragment passed in, and dataChanged and the removal
     * callback change it in place. Row columns: 0 is the id, 1 the station name, 2 the radius, 3
     * the latitude and 4 the longitude.
     */
    private ArrayList<ArrayList<String>> data;
    private static LayoutInflater inflater=null;
    GoogleApiClient googleApiClient;
    String uuid = "";


    public AlarmHistroyCustomAdapter(Activity activity, ArrayList<ArrayList<String>> list_alarmdata) {
        this.activity = activity;
        data=list_alarmdata;
    }

    /**
     * Reports 1 for an empty list so getView still draws one placeholder row. For example, 0
     * alarms gives 1 row and 3 alarms give 3 rows.
     */
    public int getCount() {
        if(data.size()<=0)
            return 1;
        return data.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * The list is cleared with removeAll and refilled rather than reassigned, so the object shared
     * with the fragment stays the same.
     */
    public void dataChanged(ArrayList<ArrayList<String>> list_alarmdata){
        data.removeAll(data);
                data.addAll(list_alarmdata);
        notifyDataSetChanged();
    }



    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi=convertView;

        ViewHolder holder;

        // A row layout is inflated only when no recycled view is offered, and its child views are
        // cached in a ViewHolder stored as the tag.
        if (convertView == null) {
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.list_item_alarm_history, null);

            holder = new ViewHolder();
            holder.lv_pos = (MyTextView_Bold) vi.findViewById(R.id.lv_pos);
            holder.lv_station_name = (MyTextView_Bold) vi.findViewById(R.id.lv_station_name);
            holder.lv_latitude = (MyTextView_Medium) vi.findViewById(R.id.lv_latitude);
            holder.lv_longitude = (MyTextView_Medium) vi.findViewById(R.id.lv_longitude);
            holder.lv_radius = (MyTextView_Medium) vi.findViewById(R.id.lv_radius);
            holder.lv_delete = (ImageView) vi.findViewById(R.id.lv_delete);

            vi.setTag(holder);
        } else {
            // view already defined, retrieve view holder
            holder = (ViewHolder) vi.getTag();
        }


        // This placeholder branch hides the delete icon, so the placeholder row cannot start a
        // removal.
        if (data.size() <= 0) {
            holder.lv_pos.setText("0.");
            holder.lv_station_name.setText(activity.getResources().getString(R.string.text_no_alarm_set));
            holder.lv_latitude.setText(" - ");
            holder.lv_longitude.setText(" - ");
            holder.lv_radius.setText(" - ");
            holder.lv_delete.setVisibility(View.INVISIBLE);

        } else {
            // Numbering is 1-based, so position 0 is shown as "1.".
            holder.lv_pos.setText(position + 1 + ".");
            holder.lv_station_name.setText(data.get(position).get(1));
            holder.lv_latitude.setText(data.get(position).get(3));
            holder.lv_longitude.setText(data.get(position).get(4));
            holder.lv_radius.setText(data.get(position).get(2)+" Kms");
            holder.lv_delete.setVisibility(View.VISIBLE);

            // The listener is set again on every bind, so a recycled view deletes the alarm it
            // currently shows, not the one it was first created for.
            holder.lv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Column 0 serves as both the geofence request id and the database key passed
                    // to deleteRow.
                    uuid = data.get(position).get(0);
                    removeGeofence(activity);
                }
            });
        }
        return vi;
    }




    public static class ViewHolder {
        public MyTextView_Bold lv_pos,lv_station_name;
        public MyTextView_Medium lv_latitude,lv_longitude,lv_radius;
        public ImageView lv_delete;
    }



    // Listener for connection to the Google Play Services
    private GoogleApiClient.ConnectionCallbacks connectionRemoveListener =
            new GoogleApiClient.ConnectionCallbacks() {
                @Override
                public void onConnected(Bundle connectionHint) {

                    List<String> geofenceIds = new ArrayList<String>();
                    // The id list always holds exactly one entry here, so the size check below
                    // always passes.
                    geofenceIds.add(uuid);
                    if (geofenceIds.size() > 0) {
                        LocationServices.GeofencingApi.removeGeofences(
                                googleApiClient,
                                geofenceIds
                        ).setResultCallback(new ResultCallback<Status>() {
                            @Override
                            public void onResult(Status status) {
                                // The database row is deleted only after the geofence is removed.
                                // On failure the alarm stays listed and an error toast shows the
                                // status message.
                                if (status.isSuccess()) {
                                    Alarm_SQLite sql_alarm = new Alarm_SQLite(activity);
                                    sql_alarm.deleteRow(uuid);

                                    // The list is reloaded from the database instead of dropping
                                    // one element, so the displayed rows match what is stored.
                                    data.removeAll(data);
                                    data.addAll(sql_alarm.getAllAlarmData());
                                    AlarmHistroyCustomAdapter.this.notifyDataSetChanged();
                                    Toasty.info(activity, activity.getResources().getString(R.string.toast_alarm_detected), Toast.LENGTH_LONG).show();
                                    System.out.println("ADAPTER-- GeoFence Removed - UUID: "+uuid);
                                }
                                else {
                                    System.out.println("ADAPTER-- Removing geofence failed: " + status.getStatusMessage());
                                    Toasty.error(activity, "Alarm couldn't be deleted:\n"+status.getStatusMessage(), Toast.LENGTH_LONG).show();
                                }
                                // Runs for both success and failure, so a later delete starts from
                                // an empty id.
                                uuid = "";
                            }
                        });
                    }
                }

                @Override
                public void onConnectionSuspended(int cause) {
                    // The connection to Google Play Services was lost for some reason
                    System.out.println("ADAPTER-- Connecting to GoogleApiClient suspended.");
                    Toasty.error(activity, activity.getResources().getString(R.string.toast_detect_error_gac), Toast.LENGTH_LONG).show();
                    // When the connection is suspended, no removal result arrives, so the pending
                    // id is dropped here.
                    uuid = "";
                }
            };

    private GoogleApiClient.OnConnectionFailedListener connectionFailedListener =
            new GoogleApiClient.OnConnectionFailedListener() {
                @Override
                public void onConnectionFailed(ConnectionResult result) {
                    System.out.println("ADAPTER-- onConnectionFailed");
                    Toasty.error(activity, activity.getResources().getString(R.string.toast_detect_error_conn), Toast.LENGTH_LONG).show();
                    // If the connection fails, no removal is attempted, and the pending id is
                    // discarded.
                    uuid = "";
                }
            };

    /**
     * A new client is built on every call, and connect() returns at once. The outcome arrives
     * later in connectionRemoveListener or connectionFailedListener. The parameter shadows the
     * activity field.
     */
    public void removeGeofence(Activity activity) {
        // Initialize GoogleApiClient
        googleApiClient = new GoogleApiClient.Builder(activity)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(connectionRemoveListener)
                .addOnConnectionFailedListener(connectionFailedListener)
                .build();
                googleApiClient.connect();

    }


}
