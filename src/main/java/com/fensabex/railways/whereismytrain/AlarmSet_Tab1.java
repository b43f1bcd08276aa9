/*
 * Lets the user pick a station, choose an alert distance and register a geofence that fires when
 * the device enters that distance around the station. A tap on the button checks the name against
 * the list loaded from the bundled database and checks that a location provider is on. It then
 * builds one geofence into mGeofenceList and connects a new GoogleApiClient. The connection
 * callback adds the geofence with a PendingIntent to GeofenceTransitionsIntentService that carries
 * the station extras, and on success saves the alarm through Alarm_SQLite and resets the form.
 * stationLatitude, stationLongitude, stationRadius and uuid carry the chosen alarm from the tap to
 * that callback, so createGeofences must run before connect.
 */
package com.fensabex.railways.whereismytrain;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.gc.materialdesign.views.ButtonRectangle;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.dorrelix.db.DataAdapter;

import customfonts.MyTextView_Bold;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;

public class AlarmSet_Tab1 extends Fragment implements LocationListener {
    ButtonRectangle set_alarm;
    MyTextView_Bold distance;
    SeekBar distance_seekbar;
    AutoCompleteTextView station_name;
    /**
     * station, latitudes and longitudes are parallel lists: index i in each belongs to the same station row,
     * so indexOf on the display name gives the index for both coordinates.
     */
    List<String> station = new ArrayList<String>();
    List<String> latitudes = new ArrayList<String>();
    List<String> longitudes = new ArrayList<String>();
    /**
     * Built once in onCreateView and read only in onConnected, when no last known location exists.
     */
    LocationRequest mLocationRequest;
    /**
     * On an accepted tap, currentLatitude and currentLongitude are set to the station's
     * coordinates; a last known location or a later update can overwrite them. The station pair
     * goes back to 0.0 after a successful save.
     */
    double currentLatitude = 0.0, currentLongitude = 0.0, stationLatitude = 0.0, stationLongitude = 0.0;
    SharedPreferences prefs;
    /**
     * Copied from the seek bar progress at tap time, so it ranges over the seek bar's values.
     * createGeofences multiplies it by 1000 to get metres, so 5 gives a 5000 m circle.
     */
    int stationRadius = 1; // in Kilometers
    /**
     * Holds at most one geofence at a time, because createGeofences empties the list before
     * adding.
     */
    private List<Geofence> mGeofenceList = new ArrayList<Geofence>();
    PendingIntent pendingIntent;
    /**
     * Set by createGeofences and used three ways: as the geofence request id, as the source of the
     * PendingIntent request code, and as the key of the saved row. It is set back to null after a
     * successful save, so the next alarm gets a fresh id.
     */
    String uuid = null;
    /**
     * A new client is built for every accepted tap; onDestroy uses the latest one to remove
     * location updates.
     */
    GoogleApiClient mGoogleApiClient;


    /*
    This method is called to call the Intent service to transit the geoStation.
    All the Station Details are passed using intent.
     */
    private GoogleApiClient.ConnectionCallbacks connectionAddListener = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle bundle) {
            System.out.println("onConnected");
            // getLastLocation can return null when the device has no fix yet. In that case updates
            // are requested with this fragment as the listener, and onLocationChanged fills in the
            // coordinates later. In both branches the geofence is added at once, without waiting
            // for a fix.
            Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (mLastLocation == null) {
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, AlarmSet_Tab1.this);
            } else {
                //If already current location is available, then do not wait for location update
                currentLatitude = mLastLocation.getLatitude();
                currentLongitude = mLastLocation.getLongitude();
            }
            // Every value passed to the service is a string. A radius of 5 is sent as "5", and the
            // coordinates are sent as String.valueOf of the doubles picked at tap time.
            try {
                Intent intent = new Intent(getActivity(), GeofenceTransitionsIntentService.class);
                intent.putExtra("station", station_name.getText().toString().trim());
                intent.putExtra("kms", String.valueOf(stationRadius));
                intent.putExtra("uuid", uuid);
                intent.putExtra("stationLat", String.valueOf(stationLatitude));
                intent.putExtra("stationLong", String.valueOf(stationLongitude));
                // Registration is asynchronous; the result only arrives in the callback below. A
                // SecurityException thrown here, for example when location permission is missing,
                // skips both the registration and the save.
                LocationServices.GeofencingApi.addGeofences(
                        mGoogleApiClient,
                        getGeofencingRequest(),
                        getGeofencePendingIntent(intent)
                ).setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        // The row is saved under the same uuid as the geofence, so stored alarms
                        // and registered geofences can be matched later. The form reset that
                        // follows only runs after the save has been attempted.
                        if (status.isSuccess()) {
                            System.out.println("Saving Geofence");

                            Alarm_SQLite db = new Alarm_SQLite(getActivity());
                            try {
                                db.addAlarmData(uuid, station_name.getText().toString().trim(), String.valueOf(stationRadius), String.valueOf(stationLatitude), String.valueOf(stationLongitude));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            station_name.getText().clear();
                            // Five matches the default set in onCreateView, so the screen returns
                            // to its initial state. Clearing the coordinates and uuid means
                            // nothing from this alarm carries into the next one.
                            distance_seekbar.setProgress(5);
                            stationLatitude = 0.0;
                            stationLongitude = 0.0;
                            uuid = null;
                        } else {
                            // On failure nothing is saved, and the text, seek bar, coordinates and
                            // uuid keep their values.
                            System.out.println("Registering Geofence failed: " + status.getStatusMessage() + " : " + status.getStatusCode());
                        }
                    }
                });
            } catch (SecurityException securityException) {
                // Reaching here means no geofence was added and no row was written.
                System.out.println("---------------Error");
            }
        }


        @Override
        public void onConnectionSuspended(int i) {
            System.out.println("onConnectionSuspended");
        }
    };

    private GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            System.out.println("onConnectionFailed");
            // The dialog is cancelable, so dismissing it keeps the screen open. Only the positive
            // button closes the host activity.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setTitle(getResources().getString(R.string.error));
            alertDialogBuilder.setMessage(getResources().getString(R.string.msg_error_location));
            alertDialogBuilder.setCancelable(true);
            alertDialogBuilder.setPositiveButton("Go Back", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    getActivity().finish();
                }
            });
            alertDialogBuilder.show();
        }

    };

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.alarmset_fragment_tab1, container, false);

        // The whole screen is wired up only when Play services report SUCCESS. Otherwise the
        // dialog further down is shown, and none of the views get listeners or data.
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this.getActivity()) == ConnectionResult.SUCCESS) {
            prefs = getActivity().getSharedPreferences(
                    "com.fensabex.railways.indianrailway.whereismytrain", getActivity().MODE_PRIVATE);
/*
This Method calls the database and gets the list of Station Names. While typing a station name with at least 1 character
the station names will be auto displayed to choose from it.
 */
            station_name = (AutoCompleteTextView) view.findViewById(R.id.station_name);

            station_name.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // Index 2 of getCompoundDrawables is the right-hand drawable, so this
                        // works as a clear button. A press whose raw x lies within that drawable's
                        // width of the view's right edge clears the text and consumes the event.
                        // For example, with right at 1000 and a 48-pixel icon, any x of 952 or
                        // more clears.
                        if (event.getRawX() >= (station_name.getRight() - station_name.getCompoundDrawables()[2].getBounds().width())) {
                            station_name.getText().clear();
                            return true;
                        }
                    }
                    return false;
                }
            });

            // Stations are loaded off the main thread. Each row gives the display string "col0 -
            // col1", with latitude and longitude from the station table. An exception leaves the lists
            // as far as they were filled.
            new AsyncTask<Void, Void, Void>() {
                protected Void doInBackground(Void... a) {
                    try {
                        DataAdapter db = new DataAdapter(getActivity());
                        db.createDatabase();
                        db.open();
                        ArrayList<ArrayList<String>> station_names = db.get_station_names();
                        ArrayList<HashMap<String, String>> long_lat = db.get_long_lat();
                        // Each station row is matched against every coordinate row by code, which
                        // is column 1 of the station row. A station with no coordinate row is left
                        // out of the list, and a code with two coordinate rows appears twice. All
                        // three lists are appended in the same step, so their indices stay
                        // aligned.
                        for (int i = 0; i < station_names.size(); i++) {
                            for (HashMap<String, String> geo : long_lat) {
                                if (geo.get("code").equals(station_names.get(i).get(1))) {
                                    station.add(station_names.get(i).get(0) + " - " + station_names.get(i).get(1));
                                    latitudes.add(geo.get("latitude"));
                                    longitudes.add(geo.get("longitude"));
                                }
                            }
                        }
                        db.close();
                    } catch (Exception e) {

                    }
                    return null;
                }

                // This runs on the main thread once loading ends, so suggestions appear only after
                // the whole list is built. Until then the station list may be empty or partly
                // filled, and the tap check can reject a name that is in the database.
                protected void onPostExecute(Void a) {
                    super.onPostExecute(a);
                    try {
                        ArrayAdapter<String> adapter_station_name = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, station);
                        station_name.setThreshold(1);
                        station_name.setAdapter(adapter_station_name);

                    } catch (Exception e) {
                    }
                }
            }.execute();

/*
This method calls the seekbar to set the distance from the source.
 */

            distance = (MyTextView_Bold) view.findViewById(R.id.distance);
            distance_seekbar = (SeekBar) view.findViewById(R.id.distance_seekbar);
            distance_seekbar.setProgress(5);
            // Values above 1 use the plural unit string and 0 or 1 use the singular one, so the
            // default 5 shows the kms text.
            if (distance_seekbar.getProgress() > 1)
                distance.setText(getResources().getString(R.string.alert_before) + " " + distance_seekbar.getProgress() + " " + getResources().getString(R.string.kms));
            else
                distance.setText(getResources().getString(R.string.alert_before) + " " + distance_seekbar.getProgress() + " " + getResources().getString(R.string.km));

            distance_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                    // The same unit rule as the initial text: 1 shows the km string and 2 shows
                    // the kms string.
                    if (progresValue > 1)
                        distance.setText(getResources().getString(R.string.alert_before) + " " + progresValue + " " + getResources().getString(R.string.kms));
                    else
                        distance.setText(getResources().getString(R.string.alert_before) + " " + progresValue + " " + getResources().getString(R.string.km));
                }
            });

            // High-accuracy updates every second; they are requested only when no last known
            // location exists, and removed in onDestroy.
            mLocationRequest = LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setInterval(1000)
                    .setFastestInterval(1000);

            set_alarm = (ButtonRectangle) view.findViewById(R.id.set_alarm);
            set_alarm.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    //check the permission
                    if (((AlarmActivity) getActivity()).locationPermissionGranted) {
                        // Names shorter than three characters are rejected first. The next check
                        // needs an exact match with a list entry in the "name - code" form, so
                        // typed text that was not picked from the dropdown fails.
                        if ((station_name.getText().toString().trim().isEmpty()) || (station_name.getText().toString().trim().length() < 3)) {
                            Toasty.warning(getActivity(), getResources().getString(R.string.toast_select_station), Toast.LENGTH_LONG).show();
                        } else if (station.indexOf(station_name.getText().toString().trim()) < 0) {
                            Toasty.warning(getActivity(), getResources().getString(R.string.toast_select_station_list), Toast.LENGTH_LONG).show();
                        } else {
                            LocationManager locationManager = (LocationManager) getActivity().getSystemService(getActivity().LOCATION_SERVICE);

                            boolean gps_enabled = false;
                            boolean network_enabled = false;

                            // Each provider is checked on its own, and an exception leaves that
                            // flag false. The alarm goes ahead if either provider is enabled.
                            try {
                                gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                            } catch (Exception ex) {
                            }
                            try {
                                network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                            } catch (Exception ex) {
                            }

                            if (!gps_enabled && !network_enabled) {
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                                alertDialogBuilder.setTitle(getResources().getString(R.string.location_service_disabled));
                                alertDialogBuilder.setMessage(getResources().getString(R.string.msg_alarm_location_service));
                                alertDialogBuilder.setCancelable(true);
                                alertDialogBuilder.setPositiveButton("Open Location Settings", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                        getActivity().startActivity(intent);
                                    }
                                });
                                alertDialogBuilder.show();
                            } else {
                                stationRadius = distance_seekbar.getProgress();
                                // A distance of 0 does nothing and shows no message.
                                if (stationRadius != 0) {
                                    // The index comes from the trimmed text and is used for both
                                    // coordinate lists, which are aligned with the station list.
                                    // Because the current and station coordinates are both set
                                    // from this row, the geofence circle is centred on the
                                    // station.
                                    currentLatitude = Double.parseDouble(latitudes.get(station.indexOf(station_name.getText().toString().trim())));
                                    currentLongitude = Double.parseDouble(longitudes.get(station.indexOf(station_name.getText().toString().trim())));

                                    stationLatitude = Double.parseDouble(latitudes.get(station.indexOf(station_name.getText().toString().trim())));
                                    stationLongitude = Double.parseDouble(longitudes.get(station.indexOf(station_name.getText().toString().trim())));
                                    // This must run before connect, because it sets the uuid and
                                    // the geofence list that onConnected reads.
                                    createGeofences(currentLatitude, currentLongitude, stationRadius);
                                    mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                                            .addApi(LocationServices.API)
                                            .addConnectionCallbacks(connectionAddListener)
                                            .addOnConnectionFailedListener(connectionFailedListener)
                                            .build();

                                    // connect returns at once. The result arrives later in
                                    // connectionAddListener or connectionFailedListener.
                                    mGoogleApiClient.connect();
                                }
                            }
                        }
                    } else {
                        ((AlarmActivity) getActivity()).callpermission();
                    }

                }
            });


        } else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setTitle(getResources().getString(R.string.gps_not_found));
            alertDialogBuilder.setMessage(getResources().getString(R.string.msg_gps));
            alertDialogBuilder.setCancelable(true);
            alertDialogBuilder.setPositiveButton("Go Back", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    getActivity().finish();
                }
            });
            alertDialogBuilder.show();
        }

        return view;
    }

    /**
     * This method builds the geofence considering param 1 as the latitude,
     * param 2 as the longitude,
     * param 3 as the station Radius in kilometers
     */
    public void createGeofences(double stationLat, double stationLong, int stationRadius) {
        // Each call makes a new id and replaces any geofence left from an earlier call.
        uuid = UUID.randomUUID().toString();
        Geofence geofence = new Geofence.Builder()
                .setRequestId(uuid)
                        //Call the stationRadius based on choosing distance
                .setCircularRegion(stationLat, stationLong, stationRadius * 1000)
                        //This is for entering the station.
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
                        //No Expiry time for geoFence
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .build();

        // Removing all of the list's own elements empties it, so the request built in
        // getGeofencingRequest holds only this geofence.
        mGeofenceList.removeAll(mGeofenceList);
        mGeofenceList.add(geofence);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Updates requested in onConnected run until removed, so they stop with this screen.
        if (mGoogleApiClient != null)
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    @Override
    public void onLocationChanged(Location currentlocation) {
        // The geofence centre comes from the station coordinates set at tap time, so these updates
        // do not move it.
        currentLatitude = currentlocation.getLatitude();
        currentLongitude = currentlocation.getLongitude();
    }

    /**
     * The request code comes from the alarm's uuid, so each alarm keeps its own PendingIntent and
     * the service sees the extras of the alarm whose geofence fired.
     */
    private PendingIntent getGeofencePendingIntent(Intent intent) {
        // Without a cached intent, uuid must already be set by createGeofences, since its hash is
        // the request code. FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take this
        // intent's extras.
        if (pendingIntent != null) {
            return pendingIntent;
        }
        return PendingIntent.getService(getActivity(), uuid.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private GeofencingRequest getGeofencingRequest() {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // With INITIAL_TRIGGER_ENTER, an enter event fires right after the geofence is added if
        // the device is already inside the circle.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        builder.addGeofences(mGeofenceList);
        return builder.build();
    }
}
