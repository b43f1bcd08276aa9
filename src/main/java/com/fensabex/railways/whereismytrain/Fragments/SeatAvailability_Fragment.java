/*
 * Shows seat availability for one train, class, quota and route on a chosen date inside a
 * fragment, fetching it off the UI thread. The query values arrive as fragment arguments in
 * onCreate. onCreateView inflates the layout and starts a ProgressAsyncTask, which first asks a
 * JSON endpoint and, if that fails or reports an error, posts a form to a seat-availability web
 * page and scrapes it with Jsoup. Each task fills its own parallel date and status lists, while
 * every task adds its dates to the fragment-wide set date_np. After a successful load, the
 * previous and next buttons rewrite the shared mdy from that set and start a new task.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.fensabex.railways.whereismytrain.Adapters.SeatCustomAdapter;
import com.fensabex.railways.whereismytrain.HttpHandler;
import com.fensabex.railways.whereismytrain.R;
import com.fensabex.railways.whereismytrain.Utility.Constants;

import es.dmoral.toasty.Toasty;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class SeatAvailability_Fragment extends Fragment {

    ProgressBar progressBar;
    ListView list;
    LinearLayout data_ll;
    CardView prev_cv, next_cv;
    ImageView refresh_img;
    SharedPreferences prefs;
    /**
     * Query values copied from the arguments. The fallback parses mdy as dd-MM-yyyy, and the
     * previous and next buttons overwrite it in that form, so a later refresh repeats the last
     * requested date.
     */
    String cls, mdy, src_code, dst_code, train_code, quota;
    /**
     * Every date loaded by any task of this fragment, in load order and each kept once; the
     * buttons derive the next query date from its last entry.
     */
    Set<String> date_np = new LinkedHashSet<>();

    /**
     * Needs arguments holding cls, mdy, src_code, dst_code, train_code and quota; a missing key
     * leaves that field null.
     */
    public void onCreate(Bundle s) {
        super.onCreate(s);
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
        View rootView = inflater.inflate(R.layout.seat_availability_pager_fragment, container, false);

        progressBar = rootView.findViewById(R.id.p1);
        list = rootView.findViewById(R.id.list);
        data_ll = rootView.findViewById(R.id.data_ll);
        prev_cv = rootView.findViewById(R.id.prev_cv);
        next_cv = rootView.findViewById(R.id.next_cv);
        refresh_img = rootView.findViewById(R.id.refresh_img);

        // A refresh runs a new task with the current mdy, which the previous or next button may
        // already have moved.
        refresh_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From Honeycomb on, the task goes to the thread pool so it can run alongside
                // other AsyncTasks; doInBackground does not read the empty string argument.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    new ProgressAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                } else {
                    new ProgressAsyncTask().execute();
                }
            }
        });

        // Assigned before the first task starts; the button listeners that write day, month and
        // year into it are attached only after a successful load.
        prefs = getActivity().getSharedPreferences("com.fensabex.railways.indianrailway.whereismytrain", Context.MODE_PRIVATE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new ProgressAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        } else {
            new ProgressAsyncTask().execute();
        }


        return rootView;
    }

    /**
     * failed marks a failure: it is set when the JSON request fails or has an error, and is cleared
     * only when the HTML fallback succeeds.
     */
    public class ProgressAsyncTask extends AsyncTask<String, Integer, String> {
        boolean failed = false;
        String url;
        Element div;
        Element ul;
        String className;
        /**
         * Parallel lists: entry i of sa_date belongs with entry i of sa_status, since both sources
         * append to them side by side.
         */
        ArrayList<String> sa_date = new ArrayList<>();
        ArrayList<String> sa_status = new ArrayList<>();
        String url_destination_code = "";
        String url_destination_name = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The refresh icon is hidden while loading and shown again only if the load fails or
            // returns no data.
            progressBar.setVisibility(View.VISIBLE);
            refresh_img.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... params) {

            // Main URL Of Website
            url = Constants.SEAR_URL + "?trainNo=" + train_code + "&dt=" + mdy + "&sourceStation=" + src_code.trim() + "&destinationStation=" + dst_code.trim() + "&class=" + cls + "&quota=" + quota;
            url_destination_code = (dst_code.trim());

            // Variable for object of jsonObject and its string
            JSONObject jsonObject;
            String jsonStr;
            JSONArray jsonArray;
            JSONObject jsonChildObject;

            // Making a request to url and getting response
            jsonStr = HttpHandler.newget(getActivity(), url);
            System.out.println("xixixi__ URL::::::::::::::::::======== " + url);
            System.out.println("xixixi__ jsonStr::::::::::::::::::======== " + jsonStr);

            if (jsonStr != null) {
                try {
                    jsonObject = new JSONObject(jsonStr);

                    if (jsonObject.has("error")) {
                        String str_error = jsonObject.getString("error");
                        // Keeps the text before the first "-"; an error with no "-" throws, which
                        // sets failed and falls through to the HTML source.
                        String str_error_desc = str_error.substring(0, str_error.indexOf("-"));

                        // The toast is posted to the UI thread because doInBackground runs off it;
                        // failed is then set so the HTML source is still tried.
                        getActivity().runOnUiThread(() -> Toasty.warning(getActivity(), str_error_desc, Toast.LENGTH_LONG).show());
                        failed = true;
                    } else {
                        jsonArray = jsonObject.getJSONArray("seatAvailability");

                        // Each array entry gives one date and one status. If an entry lacks a key,
                        // whatever was added so far stays in the lists while date_np is left
                        // unchanged, and the HTML results are appended after it.
                        for (int k = 0; k < jsonArray.length(); k++) {
                            jsonChildObject = jsonArray.getJSONObject(k);
                            sa_date.add(jsonChildObject.getString("date"));
                            sa_status.add(jsonChildObject.getString("status"));
                        }
                        date_np.addAll(sa_date);
                    }
                } catch (Exception e) {
                    failed = true;
                }

            } else {
                failed = true;
            }

            // Reached when the response was null, could not be parsed, or carried an error.
            if (failed) {
                try {
                    // Changing Date Format
                    SimpleDateFormat inputFormat = new SimpleDateFormat("dd-MM-yyyy");
                    SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");
                    String mdy_post = mdy;
                    try {
                        Date input = inputFormat.parse(mdy);
                        // Only this request takes yyyy-MM-dd; the shared field keeps dd-MM-yyyy for
                        // a refresh. If parsing fails, mdy is sent as it is.
                        mdy_post = outputFormat.format(input);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    Document document = null;
                    try {
                        // Posts the query as form fields; timeout(0) lets jsoup wait without
                        // limit, and a failed request is only logged, leaving document null.
                        document = Jsoup.connect("https://www.travelkhana.com/travelkhana/seatAvailabilityResult")
                                .data("class", cls)
                                .data("from1", src_code.trim())
                                .data("from2", dst_code.trim())
                                .data("jDateseat2", mdy_post)
                                .data("quoto", quota)
                                .data("train1", train_code)
                                .timeout(0).post();
                    } catch (Exception e) {
                        System.out.println("SeatAvail:: DOC-:-:-:-:: " + e.getMessage());
                    }
                    // A missing document or element fails here and marks the task as failed
                    div = document.select("div.avail-seat").get(0);
                    ul = document.select("ul.list-inline").get(0);
                    if (ul != null) {
                        className = ul.select("li").get(0).text();
                    } else {
                        className = "Not Available";
                    }
                    if (div != null) {
                        // Each li in the first ul of the availability block yields a date from its
                        // first i element and a status from its first span; an li lacking either
                        // throws and the whole fallback counts as failed.
                        for (Element li : div.select("ul").get(0).select("li")) {
                            sa_date.add(li.select("i").get(0).text());
                            sa_status.add(li.select("span").get(0).text());
                        }
                        date_np.addAll(sa_date);
                    }
                    // Reached only after every HTML step succeeded, so it clears a failure left by
                    // the JSON stage.
                    failed = false;
                } catch (Exception e) {
                    failed = true;
                }
            }

            // The outcome travels in failed and the two lists, not in the return value.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Any exception while updating the views is caught and ignored by the empty catch at
            // the end.
            try {
                progressBar.setVisibility(View.GONE);
                // Here failed means both sources failed, since a successful fallback clears it.
                if (failed) {
                    Toasty.error(getActivity(), "Server Error", Toast.LENGTH_SHORT).show();
                    data_ll.setVisibility(View.GONE);
                    refresh_img.setVisibility(View.VISIBLE);
                } else {
                    // Both lists must hold at least one entry before the adapter and buttons are
                    // set up.
                    if (sa_date.size() >= 1 && sa_status.size() >= 1) {
                        refresh_img.setVisibility(View.GONE);
                        SeatCustomAdapter seatCustomAdapter = new SeatCustomAdapter(getActivity(), sa_date, sa_status, cls);
                        list.setAdapter(seatCustomAdapter);

                        // Steps back by dropping the ten most recently added dates from date_np
                        // and querying from the last date left.
                        prev_cv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // With ten or fewer dates, dropping ten would leave none, so
                                    // only a warning toast is shown.
                                    if (date_np.size() > 10) {

                                        ArrayList<String> date_np_al = new ArrayList<>();
                                        date_np_al.addAll(date_np);
                                        System.out.println("SeatAvail:: date_np_al.size()before::: " + date_np_al.size());
                                        int size = date_np_al.size();
                                        // With 11 dates, r runs from 10 down to 1, removing
                                        // indices 10 through 1 and leaving only the first date,
                                        // which becomes the new query date.
                                        for (int r = size - 1; r > size - 11; r--) {
                                            System.out.println("SeatAvail:: date_np_al_for::: " + r);
                                            date_np_al.remove(r);
                                        }

                                        System.out.println("SeatAvail:: date_np_al.size()after::: " + date_np_al.size());

                                        // Refills the shared set from the shortened list, so later
                                        // button presses see the trimmed history in the same
                                        // order.
                                        date_np.removeAll(date_np);
                                        date_np.addAll(date_np_al);

                                        date_np_al.removeAll(date_np_al);

                                        String date_last = null;
                                        // A LinkedHashSet keeps insertion order, so the final
                                        // value of this loop is the most recently added date left.
                                        for (String date_next_prev : date_np) {

                                            System.out.println("SeatAvail:: " + date_next_prev);
                                            date_last = date_next_prev;
                                        }
                                        System.out.println("SeatAvail:: date_last::: " + date_last);


                                        // Dates here are split as year-month-day on "-"; a value
                                        // with fewer than three parts throws and is reported by
                                        // the catch below.
                                        String date = date_last.split("-")[2];
                                        String month = date_last.split("-")[1];
                                        String year = date_last.split("-")[0];

                                        System.out.println("SeatAvail:: date::: " + date);
                                        System.out.println("SeatAvail:: month::: " + month);
                                        System.out.println("SeatAvail:: year::: " + year);

                                        // Each commit writes its key synchronously before the next
                                        // edit starts.
                                        prefs.edit().putString("day", date).commit();
                                        prefs.edit().putString("month", month).commit();
                                        prefs.edit().putString("year", year).commit();

                                        String mon = month;
                                        String dat = date;

                                        // Pads one-digit values, so a day of 5 becomes 05, giving
                                        // the dd-MM-yyyy form the fallback parses.
                                        dat = dat.trim().length() < 2 ? "0" + dat : dat;
                                        mon = mon.trim().length() < 2 ? "0" + mon : mon;
                                        mdy = dat + "-" + mon + "-" + year;

                                        // The new task's dates are also added to date_np, after
                                        // the trimmed history.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                            new ProgressAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                                        } else {
                                            new ProgressAsyncTask().execute();
                                        }
                                    } else {
                                        Toasty.warning(getActivity(), getResources().getString(R.string.toast_min_avail), Toast.LENGTH_LONG).show();
                                    }
                                } catch (Exception e) {
                                    // The exception text itself is shown to the user in the toast.
                                    Toasty.error(getActivity(), e.toString(), Toast.LENGTH_LONG).show();
                                }
                            }
                        });

                        // Moves forward by querying from the newest date in date_np. That date is
                        // fetched again, and since the set drops duplicates, only new dates extend
                        // it.
                        next_cv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // With an empty set, date_last stays null, the split throws,
                                    // and the empty catch leaves the screen as it is without
                                    // starting a task.
                                    String date_last = null;
                                    for (String date_next_prev : date_np) {
                                        date_last = date_next_prev;
                                    }

                                    String date = date_last.split("-")[2];
                                    String month = date_last.split("-")[1];
                                    String year = date_last.split("-")[0];

                                    prefs.edit().putString("day", date).commit();
                                    prefs.edit().putString("month", month).commit();
                                    prefs.edit().putString("year", year).commit();

                                    String mon = month;
                                    String dat = date;
                                    dat = dat.trim().length() < 2 ? "0" + dat : dat;
                                    mon = mon.trim().length() < 2 ? "0" + mon : mon;
                                    mdy = dat + "-" + mon + "-" + year;

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                        new ProgressAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                                    } else {
                                        new ProgressAsyncTask().execute();
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });

                        data_ll.setVisibility(View.VISIBLE);
                    } else {
                        // Reached when no source failed but no date was read, such as an empty
                        // seatAvailability array.
                        Toasty.error(getActivity(), "No Data", Toast.LENGTH_SHORT).show();
                        data_ll.setVisibility(View.GONE);
                        refresh_img.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
            }

        }

    }

    /**
     * Parses and formats with the same yyyy-MM-dd pattern, so the result is in that form; a
     * one-digit month or day is accepted on parsing and comes back zero-padded. Returns null when
     * time cannot be parsed.
     */
    public String parseDateToddMMyyyy(String time) {
        String inputPattern = "yyyy-MM-dd";
        String outputPattern = "yyyy-MM-dd";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern, Locale.ENGLISH);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern, Locale.ENGLISH);

        Date date = null;
        String str = null;

        try {
            date = inputFormat.parse(time);
            str = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }
}
