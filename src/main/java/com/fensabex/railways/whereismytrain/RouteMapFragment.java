/*
 * Draws a train's route on a map. onCreateView asks the child SupportMapFragment for its map, and
 * onMapReady sets the start view, keeps the map in mMap and calls networkconn. networkconn either
 * starts a getStations task or shows a retry dialog. The task collects station names online, or
 * from the local database when that fails, then pairs each name's bracketed station code with
 * stored coordinates in lat_long. onPostExecute places a marker for each located station, joins
 * consecutive ones with red lines and fits the camera around them; data and lat_long are cleared
 * at the start of every task.
 */
package com.fensabex.railways.whereismytrain;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.dorrelix.db.DataAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RouteMapFragment extends Fragment implements OnMapReadyCallback{
    SharedPreferences prefs;
    String traincode,nameTrain;
    /**
     * Station names, each expected as a name followed by its code in parentheses, "NAME(CODE)".
     */
    ArrayList<String> data=new ArrayList<>();
    private SupportMapFragment map;
    GoogleMap mMap;
    final String TAG="RouteMapFragment";
    /**
     * One entry per located station, in route order: latitude, longitude and the marker title.
     */
    ArrayList<ArrayList<String>> lat_long=new ArrayList<>();
    public RouteMapFragment() {
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v= inflater.inflate(R.layout.fragment_route_map, container, false);
        prefs=getActivity().getSharedPreferences("com.fensabex.railways.indianrailway.whereismytrain",Context.MODE_PRIVATE);
        // The map lives in a child fragment of this layout, so it is found through the child
        // fragment manager. Loading starts only from onMapReady, once the map exists.
        map = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        map.getMapAsync(this);

        return v;
    }
    /**
     * Uses the same connectivity gate as RouteListFragment: a dialog the back key cannot dismiss,
     * whose Retry repeats the check and whose Back finishes the activity. Exceptions are dropped.
     */
    public void networkconn() {
        try {
            if (!RouteMapFragment.isNetworkConnected(getActivity().getApplicationContext())) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Internet not available\n\nCross check your internet connectivity and try again")
                        .setCancelable(false)
                        .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                networkconn();
                            }
                        })
                        .setNegativeButton("Back", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                getActivity().finish();
                            }
                        });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // Runs on the shared thread pool instead of the serial executor; the ""
                    // argument is not read.
                    new getStations().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                } else {
                    new getStations().execute();
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns true only when the mobile or the Wi-Fi network reports connected; a null context or
     * a missing manager gives false.
     */
    public static final boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        // Get Connectivity Manager class object from Systems Service
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {

            // Get Network Info from Connectivity Manager
            NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifi_ = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            boolean mobilec = false;
            boolean wificonnection = false;
            if (mobile != null) {
                mobilec = mobile.isConnected();
            }
            if (wifi_ != null) {
                wificonnection = wifi_.isConnected();
            }
            // if connected with internet
            if (mobilec || wificonnection) {
                return true;
            }

        }
        return false;
    }
    @Override
    public void onMapReady(final GoogleMap mMap) {
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(23.792585, 80.626257), 4.1f));//central India

        mMap.getUiSettings().setZoomControlsEnabled(true);
        // The parameter shadows the field, so this assignment is what lets onPostExecute draw on
        // the map. It happens before networkconn starts the task.
        this.mMap = mMap;
        networkconn();
    }
    /**
     * Loads station names and then coordinates for one run. Each instance executes only once.
     */
    public class getStations extends AsyncTask<String, Integer, String> {
        String url="";
        boolean data_flag=false;
        protected void onPreExecute() {
            super.onPreExecute();
            // A new view runs the task again, so the stations of an earlier load are dropped.
            data.clear();
            lat_long.clear();
            traincode=prefs.getString("traincode","12963");
            nameTrain = traincode.substring(0, Math.max(traincode.lastIndexOf("-"), 0)).trim();
            traincode = traincode.substring(traincode.lastIndexOf("-") + 1, traincode.length()).trim();
        }
        @Override
        protected String doInBackground(String... param) {
            // Declared outside the try so the offline phase and the final close can still use it
            // after an online failure. If construction itself throws, it stays null.
            DataAdapter train_details = null;
            try {
                train_details = new DataAdapter(getActivity());
                train_details.createDatabase();
                train_details.open();
                url= "https://api.indianrails.in/v1/newtrainschedule?trainNum="+traincode;
                System.out.println("svjskvsjvbbsivbskvjbsjbssvsv:::: URL:: "+url);
                // A null response, or any exception from the fetch or the JSON parse, sets
                // data_flag and switches to the database route below. Names added before a
                // mid-list exception are then dropped by removeAll.
                String response = HttpHandler.get(getActivity(),url);
                System.out.println("svjskvsjvbbsivbskvjbsjbssvsv:::: response:: "+response);
                if (response != null) {
                    JSONObject jsonRootObject = new JSONObject(response);
                    //Get the instance of JSONArray that contains JSONObjects
                    JSONArray jsonArray = jsonRootObject.getJSONArray("scheduleData");

                    //Iterate the jsonArray and collect the station names
                    for(int i=0; i < jsonArray.length(); i++){
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        data.add(jsonObject1.getString("stationName"));
                    }

                } else {
                    data_flag = true;
                }
            }catch (Exception e) {
                data_flag=true;
            }
            try{
                if(data_flag){
                    data.removeAll(data);
                    ArrayList<ArrayList<String>> array_train_routes = new ArrayList<ArrayList<String>>();

                    // get_trainDetails is read with entry 0 as the train id, which selects the
                    // route rows, and entry 0 of each route row is the station code. Each name is
                    // built as name plus "(code)" to match the bracket parsing below.
                    array_train_routes.addAll(train_details.get_trainstationidAndTime(train_details.get_trainDetails(traincode).get(0).trim()));
                    for(int i=0;i<array_train_routes.size();i++){
                        String name_station=train_details.getStationnameByCode(array_train_routes.get(i).get(0))+"("+array_train_routes.get(i).get(0)+")";
                        data.add(name_station);
                    }
                }

                // Rows are read as station code, latitude and longitude. codes and coordinates
                // stay index-aligned with these rows.
                ArrayList<HashMap<String, String>> array_station_geodata = train_details.get_long_lat();
                ArrayList<String> codes=new ArrayList<>();
                for (int i = 0; i < array_station_geodata.size(); i++) {
                    codes.add(array_station_geodata.get(i).get("code"));
                }
                ArrayList<String> coordinates=new ArrayList<>();
                for (int i = 0; i < array_station_geodata.size(); i++) {
                    coordinates.add(array_station_geodata.get(i).get("latitude")+","+array_station_geodata.get(i).get("longitude"));
                }
                // Each name is cut at its parentheses: the code between them is looked up, and the
                // text before "(" becomes the marker title, so "ABC(XYZ)" gives code "XYZ" and
                // title "ABC". A name missing either bracket ends up skipped, through either this
                // try's catch or a failed lookup. Codes with no coordinates are skipped too, so
                // lat_long can be shorter than data.
                for(int i=0;i<data.size();i++){
                    try {
                        String stationCode = data.get(i).substring((data.get(i).indexOf("(") + 1), data.get(i).indexOf(")")).trim();
                        String[] lat_lng;
                        ArrayList<String> temp_lat_lng = new ArrayList<>();
                        int position=codes.indexOf(stationCode);
                        if (position == -1) {
                            System.out.println(i + ":.... DATA :: NOT FOUND -- " + stationCode);
                        } else {
                            // Coordinates were stored as "lat,lng", so splitting on the comma
                            // gives the two parts back.
                            lat_lng = coordinates.get(position).split(",");
                            temp_lat_lng.add(lat_lng[0]);
                            temp_lat_lng.add(lat_lng[1]);
                            temp_lat_lng.add((data.get(i)).substring(0, data.get(i).indexOf("(")));
                            lat_long.add(temp_lat_lng);
                        }
                    }catch (Exception e){
                        System.out.println(i+". DATA :: Data Adapter - Error Catched:: "+e.getMessage());
                    }
                }
            } catch (Exception e) {
            }
            // Closed after both phases. Both try blocks catch their exceptions, so this line is
            // reached even when loading fails.
            if (train_details != null)
                train_details.close();

            return null;
        }
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // With no located station or no names, nothing is drawn and the map keeps its
                // starting view.
                if (lat_long.size() == 0 || data.size() == 0) {

                } else {
                    for (int i = 0; i < lat_long.size(); i++) {
                        mMap.addMarker(new MarkerOptions()
                                .position(new LatLng(Double.parseDouble(lat_long.get(i).get(0)), Double.parseDouble(lat_long.get(i).get(1))))
                                .title(lat_long.get(i).get(2))
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker)));
                        // Each segment joins a station to the previous located one. A station
                        // without coordinates in between is bridged, so A, then B with none, then
                        // C draws one line from A to C.
                        if(i!=0){
                            mMap.addPolyline(new PolylineOptions()
                                    .add(new LatLng(Double.parseDouble(lat_long.get(i-1).get(0)), Double.parseDouble(lat_long.get(i-1).get(1))),
                                            new LatLng(Double.parseDouble(lat_long.get(i).get(0)), Double.parseDouble(lat_long.get(i).get(1))))
                                    .width(8)
                                    .color(Color.RED));
                        }
                    }
                    LatLngBounds.Builder builder=new LatLngBounds.Builder();
                    for(ArrayList<String> lat_long_temp:lat_long){
                        builder.include(new LatLng(Double.parseDouble(lat_long_temp.get(0)), Double.parseDouble(lat_long_temp.get(1))));
                    }
                    LatLngBounds bounds=builder.build();
                    // The bounds cover every located station, and 50 is the padding in pixels kept
                    // around them.
                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 50);
                    mMap.animateCamera(cu);
                }
            } catch (Exception e) {
            }
        }
    }
}
