/*
 * Downloads the page whose address is stored under link_reshedule, scrapes its first bordered
 * table into one map per train, and shows the rows in a ListView under the table's title.
 * networkconn checks connectivity first and either offers a retry dialog or starts
 * get_rescheduled. That task fills rows and title in the background, and its onPostExecute either
 * shows a server-error dialog or hands the rows to ListData. The Retry buttons of both dialogs
 * loop back through networkconn. Tapping a row's route control stores that train as "Name -
 * Number" under traincode and opens RouteResult.
 */
package com.fensabex.railways.whereismytrain;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Today's rescheduled trains from prefs link_reshedule (same table as TrainDiverted); a row's
 * route opens RouteResult for that train.
 */
public class TrainRescheduled extends AppCompatActivity {

    /**
     * Rows last handed to the list; each map holds the keys trainno, source, destination,
     * starttime, newtime and delay.
     */
    List<HashMap<String, String>> rowdata;
    /**
     * Text of the table's first row, written on the background thread and shown by onPostExecute.
     */
    String title;
    TextView titleView;
    ListView list;
    AVLoadingIndicatorView loadingIndicator;
    SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.train_rescheduled1));
        loadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.progressBar1);
        titleView = (TextView) findViewById(R.id.title);
        list = (ListView) findViewById(R.id.list);
        // Preferences file that supplies link_reshedule and receives traincode.
        prefs = getSharedPreferences("com.fensabex.railways.indianrailway.whereismytrain", MODE_PRIVATE);

        networkconn();
    }

    public void networkconn() {
        // With no connection the dialog cannot be dismissed except by its buttons: Retry re-runs
        // this check, and Back closes the screen.
        if (!TrainDiverted.isNetworkConnected(this)) {
            new AlertDialog.Builder(this)
                    .setMessage("Internet not available\n\nCross check your internet connectivity and try again")
                    .setCancelable(false)
                    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            networkconn();
                        }
                    }).setNegativeButton("Back", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    }).create().show();
        } else {
            // The thread-pool executor lets this load run alongside any other AsyncTask instead of
            // queueing behind it; the string argument is not read.
            new get_rescheduled().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }
    }

    /**
     * Adapter over the scraped rows; getItemId is simply the position.
     */
    public class ListData extends BaseAdapter {
        List<HashMap<String, String>> row;
        LayoutInflater inflater;

        public ListData(Context con, List<HashMap<String, String>> row) {
            this.row = row;
            inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return row.size();
        }

        @Override
        public Object getItem(int position) {
            return row.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            // A recycled row is reused as is. Every text and the click listener below are set
            // again on each call, so a reused view never keeps another train's values.
            if (vi == null)
                vi = inflater.inflate(R.layout.rescheduled_row, null);
            final HashMap<String, String> r = row.get(position);
            ((TextView) vi.findViewById(R.id.trainNumber)).setText(r.get("trainno"));
            ((TextView) vi.findViewById(R.id.Source)).setText(r.get("source"));
            ((TextView) vi.findViewById(R.id.Destination)).setText(r.get("destination"));
            ((TextView) vi.findViewById(R.id.starttime)).setText(r.get("starttime"));
            ((TextView) vi.findViewById(R.id.newtime)).setText(r.get("newtime"));
            ((TextView) vi.findViewById(R.id.delay)).setText(r.get("delay"));
            vi.findViewById(R.id.route).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // "12345 [SOME EXP]" is stored as "SOME EXP - 12345".
                    String t = r.get("trainno").trim();
                    // With no space the whole string becomes the code and the name is empty, so
                    // "12345" is stored as " - 12345".
                    int sp = t.indexOf(" ") < 0 ? t.length() : t.indexOf(" ");
                    String t_code = t.substring(0, sp).trim();
                    String t_name = t.substring(sp).replace("[", "").replace("]", "").trim();
                    // commit() writes synchronously, so the value is stored before RouteResult is
                    // started.
                    prefs.edit().putString("traincode", t_name + " - " + t_code).commit();
                    startActivity(new Intent(TrainRescheduled.this, RouteResult.class));
                }
            });
            return vi;
        }
    }

    private class get_rescheduled extends AsyncTask<String, Integer, String> {
        /**
         * Set when the response is null or any parse step throws; onPostExecute then shows the
         * error dialog and ignores rows.
         */
        boolean failed = false;
        List<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingIndicator.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                String url = prefs.getString("link_reshedule", "");
                String res = HttpHandler.post(TrainRescheduled.this, url, new HashMap<String, String>());
                if (res == null) {
                    failed = true;
                    return null;
                }
                Document doc = Jsoup.parse(res);
                // get(0) throws if the page has no such table, which ends in the failed branch.
                Element table = doc.select("table.table-bordered.table-condensed.table-striped").get(0);
                Elements trains = table.select("tr");
                // row 0 is the title, rows 1 and 2 are headers
                for (int j = 0; j < trains.size(); j++) {
                    if (j == 0) {
                        title = trains.get(j).text();
                        continue;
                    } else if (j < 3) continue;
                    Elements tds = trains.get(j).select("td");
                    HashMap<String, String> row = new HashMap<>();
                    row.put("trainno", tds.get(0).select("span").get(0).text());
                    // The second font element holds the route as "SRC-DEST". For example,
                    // "NDLS-BCT" splits on "-" into source NDLS and destination BCT after
                    // trimming. A text without "-" throws here, and one bad row makes the whole
                    // load fail.
                    String[] stations = tds.get(0).select("font").get(1).text().split("-");
                    row.put("source", stations[0].trim());
                    row.put("destination", stations[1].trim());
                    row.put("starttime", tds.get(2).text());
                    // Column 1 is skipped; column 3 carries two spans, the new time first and the
                    // delay second.
                    Elements spans = tds.get(3).select("span");
                    row.put("newtime", spans.get(0).text());
                    row.put("delay", spans.get(1).text());
                    rows.add(row);
                }
            } catch (Exception e) {
                failed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            loadingIndicator.setVisibility(View.GONE);
            if (failed) {
                new AlertDialog.Builder(TrainRescheduled.this)
                        .setTitle(getResources().getString(R.string.server_error))
                        .setMessage(getResources().getString(R.string.msg_server_error))
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Retry goes through networkconn, so connectivity is checked again
                                // before a new task starts.
                                networkconn();
                            }
                        }).create().show();
            } else {
                // The field, the title and the adapter are set here on the UI thread, after the
                // background work is done.
                rowdata = rows;
                titleView.setText(title);
                list.setAdapter(new ListData(TrainRescheduled.this, rowdata));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
