/*
 * Shows the fare breakdown for one train, date, class, quota and station pair passed in as
 * fragment arguments. onCreate reads the arguments, and onCreateView binds the views and starts a
 * ProgressAsyncTask; tapping the refresh image starts another one. The task builds a query URL and
 * fetches JSON through HttpHandler in the background. It keeps each fare entry whose fare is not
 * "0" in two parallel lists. Back on the UI thread it either shows them through a
 * FareCustomAdapter or hides the data and shows the refresh image.
 */
package com.fensabex.railways.whereismytrain.Fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.fensabex.railways.whereismytrain.HttpHandler;
import com.fensabex.railways.whereismytrain.R;
import com.fensabex.railways.whereismytrain.Utility.Constants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FareEnquiry_Fragment extends Fragment {

    String src_code, dst_code, cls, mdy, train_code, quota;
    ListView fare_list;

    ProgressBar progressBar;
    LinearLayout data_ll;
    ImageView refresh_img;
    SharedPreferences prefs;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments must return a bundle here or this throws; a missing key yields null, which
        // string concatenation later writes into the URL as "null".
        Bundle bundle = getArguments();
        cls = bundle.getString("cls");
        mdy = bundle.getString("mdy");
        src_code = bundle.getString("src_code");
        dst_code = bundle.getString("dst_code");
        train_code = bundle.getString("train_code");
        quota = bundle.getString("quota");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fare_enquiry_pager_fragment, container, false);

        progressBar = (ProgressBar) v.findViewById(R.id.p1);
        fare_list = (ListView) v.findViewById(R.id.fare_list);
        data_ll = (LinearLayout) v.findViewById(R.id.data_ll);
        refresh_img = (ImageView) v.findViewById(R.id.refresh_img);


        refresh_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // onPreExecute runs on this thread before the call returns and hides
                    // refresh_img, so the image cannot be tapped again while this load is running.
                    new ProgressAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                } else {
                    new ProgressAsyncTask().execute();
                }
            }
        });

        //initialise shared preferences
        prefs = getActivity().getSharedPreferences("com.fensabex.railways.indianrailway.whereismytrain", Context.MODE_PRIVATE);




        //start asyntask
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Each load uses a new task, so every refresh starts with empty fare lists and with
            // failed false.
            new ProgressAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        } else {
            new ProgressAsyncTask().execute();
        }


        return v;
    }

    /**
     * failed is set on a null response or any exception while fetching or parsing, and onPostExecute
     * then hides the list and shows the retry image.
     */
    public class ProgressAsyncTask extends AsyncTask<String, Integer, String> {
        String url_fare = "", cs_trainNo = "", cs_trainName = "", cs_dt = "", cs_sourceStation = "",
                cs_destinationStation = "", cs_quota = "", tt_distance = "";
        ArrayList<String> fareType = new ArrayList<String>();
        ArrayList<String> fare = new ArrayList<String>();
        boolean failed = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            refresh_img.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Parameters are joined in a fixed order, e.g.
                // "?trainNo=<train>&dt=<date>&sourceStation=<src>&destinationStation=<dst>&class=<cls>&quota=<quota>".
                url_fare = Constants.FARE_URL + "?" + "trainNo=" + train_code + "&dt=" + mdy + "&sourceStation=" + src_code + "&destinationStation=" + dst_code + "&class=" + cls + "&quota=" + quota;

                //get string from url
                String jsonStr = HttpHandler.newget(getActivity(), url_fare);

                if (jsonStr != null) {
                    // Malformed JSON or a missing "clusterStation", "trainType" or "fareDetail"
                    // array throws to the catch below and marks the load failed.
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // Getting JSON Array
                    JSONArray clusterStation = jsonObj.getJSONArray("clusterStation");
                    // Each pass overwrites the cs_ fields, so only the last cluster entry's values
                    // remain after the loop.
                    for (int i = 0; i < clusterStation.length(); i++) {
                        JSONObject c = clusterStation.getJSONObject(i);
                        cs_trainNo = c.getString("trainNo");
                        cs_trainName = c.getString("trainName");
                        cs_dt = c.getString("dt");
                        cs_sourceStation = c.getString("sourceStation");
                        cs_destinationStation = c.getString("destinationStation");
                        cs_quota = c.getString("quota");

                    }

                    JSONArray trainType = jsonObj.getJSONArray("trainType");
                    // Only the first entry is read; an empty trainType array throws here, which
                    // sets failed and leads to the retry view.
                    for (int i = 0; i < 1; i++) {
                        JSONObject c = trainType.getJSONObject(i);
                        tt_distance = c.getString("distance");
                    }

                    JSONArray fareDetail = jsonObj.getJSONArray("fareDetail");
                    for (int i = 0; i < fareDetail.length(); i++) {
                        JSONObject c = fareDetail.getJSONObject(i);
                        // Both lists are added to in the same step, so fareType.get(i) always
                        // names fare.get(i). Only the exact string "0" is dropped; for example
                        // "0.0" would still be listed.
                        if (!c.getString("fare").equals("0")) {
                            fareType.add(c.getString("fareType"));
                            fare.add(c.getString("fare"));
                        }
                    }
                } else {
                    failed = true;
                }
            } catch (final Exception e) {
                failed = true;

            }


            // The result is always null; the outcome reaches onPostExecute through failed and the
            // two lists instead.
            return null;
        }

        @Override
        protected void onPostExecute(String object) {
            super.onPostExecute(object);
            try {

                progressBar.setVisibility(View.GONE);
                if (failed) {
                    data_ll.setVisibility(View.GONE);
                    refresh_img.setVisibility(View.VISIBLE);

                } else {
                    // A response that parses but has no nonzero fares gets the same retry view as
                    // a failure, so the adapter is only built with at least one entry.
                    if (fareType.size() >= 1 && fare.size() >= 1) {

                        refresh_img.setVisibility(View.GONE);

                        FareCustomAdapter adapter = new FareCustomAdapter(getActivity(), fareType, fare);
                        fare_list.setAdapter(adapter);
                        data_ll.setVisibility(View.VISIBLE);

                    } else {
                        data_ll.setVisibility(View.GONE);
                        refresh_img.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                //do nothing
            }
        }

    }

    private class FareCustomAdapter extends BaseAdapter {

        private Context activity;
        private LayoutInflater inflater = null;
        ArrayList<String> ca_fareType = new ArrayList<String>();
        ArrayList<String> ca_fare = new ArrayList<String>();

        /**
         * The lists are stored by reference, not copied, so they are the same ArrayList objects
         * the task filled.
         */
        public FareCustomAdapter(Context context, ArrayList<String> fareType, ArrayList<String> fare) {
            activity = context;
            ca_fareType = fareType;
            ca_fare = fare;

        }

        @Override
        public int getCount() {
            // An empty list still reports one row, so a single placeholder row is drawn instead of
            // an empty list.
            if (ca_fareType.size() <= 0) {
                return 1;
            } else {
                return ca_fareType.size();
            }
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0L;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View vi = view;
            final ViewHolder holder;
            if (vi == null) {
                // Inflation happens only when no recycled row is passed in, and the holder is kept
                // as the row's tag so later calls skip the findViewById lookups.
                inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                vi = inflater.inflate(R.layout.fare_list_item, null);
                holder = new ViewHolder();
                holder.tv_faretype = (TextView) vi.findViewById(R.id.fare_list_faretype);
                holder.tv_fare = (TextView) vi.findViewById(R.id.fare_list_fare);

                vi.setTag(holder);

            } else {
                holder = (ViewHolder) vi.getTag();

            }

            // The placeholder row shows the no-data string with a zero amount; position 0 is the
            // only index requested in this case.
            if (ca_fareType.size() <= 0) {
                holder.tv_faretype.setText(getResources().getString(R.string.text_no_data));
                holder.tv_fare.setText("Rs. 00");
            } else {
                // The match ignores case, so "TOTAL FARE" is also shown in the primary colour. The
                // else branch resets both colours because a recycled row may still carry that
                // highlight.
                if (ca_fareType.get(i).equalsIgnoreCase("Total Fare")) {
                    holder.tv_faretype.setTextColor(ContextCompat.getColor(activity, R.color.primary));
                    holder.tv_fare.setTextColor(ContextCompat.getColor(activity, R.color.primary));
                } else {
                    holder.tv_faretype.setTextColor(ContextCompat.getColor(activity, R.color.text_subheading));
                    holder.tv_fare.setTextColor(ContextCompat.getColor(activity, R.color.black));
                }
                holder.tv_faretype.setText(ca_fareType.get(i));
                // The fare string is shown as returned, with a prefix; for example "1250" is shown
                // as "Rs. 1250".
                holder.tv_fare.setText("Rs. " + ca_fare.get(i));
            }


            return vi;
        }

        public class ViewHolder {
            public TextView tv_faretype;
            public TextView tv_fare;
        }
    }
}
