/*
 * Fetches the reservation status for a PNR number passed in the launching intent and shows it on
 * one screen. onCreate sets up the toolbar, the banner and interstitial ads and the result views,
 * then calls networkconn. networkconn either shows a retry dialog or starts ProgressAsyncTask. The
 * task's doInBackground picks one of three backends from the stored "link_pnr" preference and
 * fills the shared String fields, and onPostExecute copies them into the TextViews or shows a
 * server error dialog. It then builds the share text and wires the Live Status, Route and Share
 * buttons, which read the same fields when clicked.
 */
package com.fensabex.railways.whereismytrain;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Activity that owns the fetch task, the parsed PNR fields and the buttons that hand the result to
 * other screens or to a share sheet.
 */
public class PnrStatusResult extends AppCompatActivity {

    LinearLayout main;
    /**
     * Result views. onPostExecute writes to them first and then reads their text back to build the
     * share strings, so the share text shows whatever they hold at that moment.
     */
    TextView train_text, from_text, to_text, date_text, cl_text, booking_text, current_text, coach_text, chart_text;
    AVLoadingIndicatorView progressBar;
    Document doc;
    /**
     * Share text pieces, built in onPostExecute and joined only when Share is clicked. They stay
     * null if onPostExecute never reaches the point where they are built.
     */
    String bookingAndCurrentText, chartSummary, summaryText;
    SharedPreferences prefs;
    LinearLayout Live_Status, Route, share, option;
    SimpleDateFormat dateFormat, displayDateFormat;
    String trainname = null, date = null, from = null, to = null, cl = null, booking = null, current = null, chart = null, coach = null;
    Elements table = null;
    HashMap<String, String> map = new HashMap<String, String>();
    /**
     * Parsed result fields. doInBackground writes them on a worker thread, and onPostExecute and
     * the click handlers read them on the UI thread. Each starts null and stays null for any value
     * the chosen backend does not supply; a null TrainNo hides the option bar.
     */
    String Class = null, BoardingPoint = null, BoardingStationName = null, ChartPrepared = null, Doj = null,
            ExpectedPlatformNo = null, BookingStatus = null, CoachPosition = null, CurrentStatus = null,
            ReservationUpto = null, ReservationUptoName = null, TrainName = null, TrainNo = null;
    AdView mAdView;
    RelativeLayout relativeLayout;
    /**
     * Interstitial ad. showad replaces it with a new instance after each show, so the field always
     * points at the next ad to be loaded.
     */
    InterstitialAd interstitialAds;

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Shows the interstitial only if it has finished loading; otherwise the call does nothing.
     * After a show, a new InterstitialAd with the same unit id is created and its load starts, so
     * a later click can show another ad. Live Status and Route call this after they start their
     * activity.
     */
    public void showad() {
        if (interstitialAds.isLoaded()) {
            interstitialAds.show();
            interstitialAds = new InterstitialAd(PnrStatusResult.this);
            interstitialAds.setAdUnitId(getResources().getString(R.string.inter));
            interstitialAds.loadAd(new AdRequest.Builder().build());

        }
    }

    /**
     * Builds the screen and then starts the fetch. networkconn runs last because the task reads
     * prefs and writes to the views, so both must be assigned first.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pnrstatusresult);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.pnr_status1_details));
        //open ads for banner ad
        mAdView = findViewById(R.id.adView);
        // Banner ad, loaded once when the activity is created.
        mAdView.setAdListener(new ToastAdListener(this));
        mAdView.loadAd(new AdRequest.Builder().build());
        //intialize
        interstitialAds = new InterstitialAd(this);
        //ads for intertitial ads
        interstitialAds.setAdUnitId(getResources().getString(R.string.inter));
        interstitialAds.loadAd(new AdRequest.Builder().build());
        // The listener only forwards to ToastAdListener. Nothing here retries a failed
        // interstitial load.
        interstitialAds.setAdListener(new ToastAdListener(this) {
            @Override
            public void onAdLoaded() {
                interstitialAds.isLoaded();
                super.onAdLoaded();

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

                super.onAdFailedToLoad(errorCode);


            }
        });

        main = (LinearLayout) findViewById(R.id.main);
        train_text = (TextView) findViewById(R.id.trainname);
        from_text = (TextView) findViewById(R.id.from);
        to_text = (TextView) findViewById(R.id.to);
        date_text = (TextView) findViewById(R.id.date);
        cl_text = (TextView) findViewById(R.id.cl);
        booking_text = (TextView) findViewById(R.id.booking);
        current_text = (TextView) findViewById(R.id.current);
        coach_text = (TextView) findViewById(R.id.coach);
        chart_text = (TextView) findViewById(R.id.chart);
        progressBar = (AVLoadingIndicatorView) findViewById(R.id.progressBar1);
        dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        displayDateFormat = new SimpleDateFormat("E dd MMM, yyyy", Locale.US);
        // The "link_pnr" value read from this file selects the backend in doInBackground.
        prefs = getSharedPreferences("com.fensabex.railways.indianrailway.whereismytrain", MODE_PRIVATE);
        networkconn();


    }

    /**
     * Gatekeeper for the fetch. When offline, it shows a dialog that cannot be cancelled. Retry
     * calls this method again, so the dialog reappears until a connection exists or the user taps
     * Back, which finishes the activity. When online, it starts a new ProgressAsyncTask. The
     * server error dialog's Retry also comes back through here.
     */
    public void networkconn() {

        if (isNetworkConnected(PnrStatusResult.this) == false) {
            AlertDialog.Builder builder = new AlertDialog.Builder(PnrStatusResult.this);
            builder.setMessage("Internet not available\n\nCross check your internet connectivity and try again")
                    .setCancelable(false)
                    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            networkconn();


                        }
                    })
                    .setNegativeButton("Back", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();

        } else {
            // executeOnExecutor with the thread pool runs the task in parallel with other
            // AsyncTasks. The plain execute branch covers platform versions below Honeycomb.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new ProgressAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            } else {
                new ProgressAsyncTask().execute();
            }

        }


    }

    /**
     * Background fetch and UI update. failed is the only state handed from doInBackground to
     * onPostExecute; the parsed values travel through the activity's fields.
     */
    public class ProgressAsyncTask extends

            AsyncTask<String, Integer, String> {
        /**
         * Set by any fetch or parse failure. When true, onPostExecute shows the error dialog
         * instead of filling the views.
         */
        boolean failed = false;

        /**
         * Shows the spinner before the network work starts. onPostExecute hides it again on both
         * the success and the failure path.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);

        }

        /**
         * Always returns null, so the result parameter of onPostExecute carries nothing. The
         * outcome is the failed flag plus the fields set here.
         */
        @Override
        protected String doInBackground(String... params) {
            // The PNR comes from the intent extra under the "indianrailway.whereismytrain" key. A
            // null PNR is not checked here; it goes straight into the request.
            try {
                //server link to get data
                String pnr = getIntent().getStringExtra(
                        "indianrailway.whereismytrain");
                // The backend is chosen by substring. A stored link containing "pnrformcheck" is
                // posted as an HTML form and scraped. A link containing the second marker is
                // called with the PNR appended directly. Any other link, including an empty
                // preference, gets the PNR as a query parameter and a JSON reply.
                if (prefs.getString("link_pnr", "").contains("pnrformcheck")) {
                    String url = prefs.getString("link_pnr", "");
                    Document loginForm = null;
                    // attempts counts only failed posts. With three failures it reaches 3, which
                    // ends the loop with loginForm still null.
                    int attempts = 0;
                    boolean posted = false;
                    // up to three attempts to post the PNR form
                    while (posted == false && attempts <= 2) {
                        posted = false;
                        try {
                            // Posts the form field lccp_pnrno1 with the PNR, using browser-like
                            // headers and a 15 second timeout per attempt. Jsoup parses the
                            // response into a Document.
                            loginForm = Jsoup
                                    .connect(url)
                                    .header("Origin",
                                            "https://www.trainspnrstatus.com")
                                    .header("Upgrade-Insecure-Requests", "1")
                                    .header("Content-Type",
                                            "application/x-www-form-urlencoded")
                                    .header("User-Agent",
                                            "Mozilla/5.0 (Windows NT 6.3; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/71.0.3578.98 Safari/537.36")
                                    .header("Accept",
                                            "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8")
                                    .header("Referer",
                                            "https://www.trainspnrstatus.com/").data("lccp_pnrno1", pnr)
                                    .timeout(15000).post();
                            // Reached only when post() returned without throwing, which stops the
                            // loop after the first successful attempt.
                            posted = true;
                        } catch (Exception ee) {
                            attempts++;
                        }
                    }
                    try {
                        Document doc = loginForm;
                        // get(0) throws when the page has no matching table, and doc is null when
                        // every post failed. The catch below then sets failed.
                        Element table = doc.select(
                                "table.table.table-striped.table-bordered").get(0);
                        if (table != null
                                && !table.toString().trim()
                                .equalsIgnoreCase("")) {
                            // The first bordered table is read by row position. Row 2 gives train
                            // number, name, date of journey and class in columns 0 to 3. Row 4
                            // gives boarding station name, reserved-upto name, reserved-upto and
                            // boarding point. Rows 0, 1 and 3 are skipped.
                            Elements rows = table.select("tr");
                            int rowIndex = 0;
                            for (Element row : rows) {
                                if (rowIndex == 2 || rowIndex == 4) {
                                    Elements cols = row.select("td");
                                    int colIndex = 0;
                                    for (Element col : cols) {
                                        // colIndex restarts at 0 for each row. So with a row-2
                                        // cell list of four cells, TrainNo, TrainName, Doj and
                                        // Class are filled in order, and any fifth cell falls to
                                        // default and is ignored.
                                        if (rowIndex == 2) {
                                            switch (colIndex) {
                                                case 0:
                                                    TrainNo = col.text();
                                                    break;
                                                case 1:
                                                    TrainName = col.text();
                                                    break;

                                                case 2:
                                                    Doj = col.text();
                                                    break;
                                                case 3:
                                                    Class = col.text();
                                                    break;

                                                default:
                                                    break;
                                            }
                                        } else {
                                            switch (colIndex) {
                                                case 0:
                                                    BoardingStationName = col.text();
                                                    break;
                                                case 1:
                                                    ReservationUptoName = col.text();
                                                    break;

                                                case 2:
                                                    ReservationUpto = col.text();
                                                    break;
                                                case 3:
                                                    BoardingPoint = col.text();
                                                    break;

                                                default:
                                                    break;
                                            }
                                        }

                                        colIndex++;
                                    }
                                }
                                rowIndex++;
                            }
                        }
                        // The second bordered table holds passenger and chart rows. get(1) throws
                        // when the page has only one such table, and the outer catch then marks
                        // the whole fetch as failed even though the first table was already
                        // parsed.
                        table = doc.select(
                                "table.table.table-striped.table-bordered").get(1);
                        if (table != null
                                && !table.toString().trim()
                                .equalsIgnoreCase("")) {
                            Elements rows = table.select("tr");
                            int rowIndex = 0;
                            for (Element row : rows) {
                                // Row 0 is treated as a header and skipped.
                                if (rowIndex != 0) {

                                    Elements cols = row.select("td");
                                    int colIndex = 0;
                                    for (Element col : cols) {
                                        // Row 1 is taken as the passenger row: booking status,
                                        // current status and coach position in columns 0 to 2.
                                        // Only that first passenger row is used.
                                        if (rowIndex == 1) {
                                            switch (colIndex) {
                                                case 0:
                                                    BookingStatus = col.text();

                                                    break;
                                                case 1:
                                                    CurrentStatus = col.text();
                                                    break;

                                                case 2:
                                                    CoachPosition = col.text();

                                                    break;
                                                default:
                                                    break;
                                            }
                                        } else {
                                            // Every row after row 1 writes column 1 into
                                            // ChartPrepared, so the last such row wins. For
                                            // example, with rows header, passenger, chart info,
                                            // ChartPrepared ends up as column 1 of row 2.
                                            switch (colIndex) {

                                                case 1:
                                                    ChartPrepared = col.text();
                                                    break;

                                                default:
                                                    break;
                                            }
                                        }

                                        colIndex++;
                                    }
                                }
                                rowIndex++;
                            }
                        }

                    } catch (Exception e) {
                        // Also catches the null document left when every post attempt failed.
                        failed = true;
                    }

                } else {
                    // For this backend the PNR is appended straight onto the stored link, with
                    // nothing in between. The reply is a flat JSON object whose top-level keys
                    // match the field names.
                    if (prefs.getString("link_pnr", "").contains("confirmtkt")) {
                        String url = prefs.getString("link_pnr", "") + "" + pnr;
                        String response = HttpHandler.get(PnrStatusResult.this, url);
                        // A null response from HttpHandler.get counts as a failure. A non-null
                        // response that is not valid JSON throws instead, and the outer catch sets
                        // failed.
                        if (response != null) {
                            JSONObject json = new JSONObject(response);
                            // getJSONArray and getString throw when a key is missing, so any
                            // absent key sends the whole fetch to the error dialog.
                            JSONArray passengerStatus = json.getJSONArray("PassengerStatus");
                            TrainName = json.getString("TrainName");
                            TrainNo = json.getString("TrainNo");
                            Doj = json.getString("Doj");
                            Class = json.getString("Class");
                            BoardingStationName = json.getString("BoardingStationName");
                            BoardingPoint = json.getString("BoardingPoint");
                            ReservationUptoName = json.getString("ReservationUptoName");
                            ReservationUpto = json.getString("ReservationUpto");
                            ChartPrepared = json.getString("ChartPrepared");

                            // Only the first passenger in the array is shown. An empty array
                            // throws, which sets failed and shows the error dialog.
                            BookingStatus = passengerStatus.getJSONObject(0).getString("BookingStatus");
                            CurrentStatus = passengerStatus.getJSONObject(0).getString("CurrentStatus");
                            CoachPosition = passengerStatus.getJSONObject(0).getString("CoachPosition");
                        } else {
                            failed = true;
                        }

                    } else {
                        // Default backend. With a stored link X and PNR P, the request goes to
                        // X?indianrailway.whereismytrain=P.
                        String url = prefs.getString("link_pnr", "") + "?indianrailway.whereismytrain=" + pnr;
                        String response = HttpHandler.get(PnrStatusResult.this, url);
                        System.out.println("data:::::::::::::::::" + response);
                        if (response != null) {
                            // The reply nests its values in arrays. Journey data comes from
                            // element 0 of journeyDetails, the chart state from element 0 of
                            // otherDetails, and the passenger data from element 0 of psgnDetails.
                            // An empty array throws and sets failed.
                            JSONObject json = new JSONObject(response);
                            JSONArray journeyDetails = json.getJSONArray("journeyDetails");
                            TrainName = journeyDetails.getJSONObject(0).getString("trainName");
                            TrainNo = journeyDetails.getJSONObject(0).getString("trainNumber");
                            Doj = journeyDetails.getJSONObject(0).getString("boardingDate");
                            Class = journeyDetails.getJSONObject(0).getString("class");
                            BoardingStationName = journeyDetails.getJSONObject(0).getString("from");
                            BoardingPoint = journeyDetails.getJSONObject(0).getString("boardingPoint");
                            ReservationUptoName = journeyDetails.getJSONObject(0).getString("reservedUpto");
                            ReservationUpto = journeyDetails.getJSONObject(0).getString("reservedUpto");
                            // chartingStatus becomes ChartPrepared, so the chart line reads as
                            // prepared only if the server sends exactly "true".
                            JSONArray otherDetails = json.getJSONArray("otherDetails");
                            ChartPrepared = otherDetails.getJSONObject(0).getString("chartingStatus");
                            JSONArray psgnDetails = json.getJSONArray("psgnDetails");
                            BookingStatus = psgnDetails.getJSONObject(0).getString("bookingStatus");
                            CurrentStatus = psgnDetails.getJSONObject(0).getString("currentStatus");
                            CoachPosition = psgnDetails.getJSONObject(0).getString("berth");
                        } else {
                            failed = true;
                        }
                    }

                }
            } catch (Exception e) {
                // As in the HTML branch's own catch, any exception (bad JSON, a missing key, a
                // missing array element) shows the server-error dialog.
                failed = true;
            }

            return null;
        }

        /**
         * Runs on the UI thread after doInBackground. The first try block either shows the error
         * dialog or fills the views. The second always hides the spinner and wires the buttons.
         */
        @Override
        protected void onPostExecute(String result) {

            try {
                //main data update
                if (failed) {
                    // Cancel finishes the activity. Retry goes back through networkconn, so
                    // connectivity is checked again before a new task starts.
                    new AlertDialog.Builder(PnrStatusResult.this)
                            .setTitle(
                                    getResources().getString(R.string.server_error))
                            .setMessage(
                                    getResources().getString(
                                            R.string.msg_server_error))
                            .setNegativeButton("Cancel",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int whichButton) {

                                            PnrStatusResult.this.finish();

                                        }
                                    })
                            .setPositiveButton("Retry",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int whichButton) {

                                            networkconn();

                                        }
                                    }).create().show();

                } else {
                    // Values are joined with literal text, so a field left null shows as the word
                    // "null". For example, TrainName "Express" and TrainNo "12345" display as
                    // "Express (12345)".
                    train_text.setText(TrainName + " (" + TrainNo + ")");
                    // Boarding point first, then the station name in brackets; the destination
                    // line below follows the same pattern.
                    from_text.setText(BoardingPoint+ " (" + BoardingStationName + ")");
                    to_text.setText(ReservationUpto+ " (" + ReservationUptoName + ")");
                    cl_text.setText(Class);
                    date_text.setText(Doj);
                    current_text.setText(CurrentStatus);
                    booking_text.setText(BookingStatus);
                    coach_text.setText(CoachPosition);
                    // Only the exact string "true" selects the prepared text. Any other value,
                    // such as "false" or a scraped sentence, selects the not-prepared text.
                    if (ChartPrepared.equals("true")) {
                        chart_text.setText(getResources().getString(
                                R.string.text_chart_prepared));
                    } else {
                        chart_text
                                .setText(getResources().getString(
                                        R.string.text_chart_not_prepared));

                    }

                }

            } catch (Exception e) {

            }
            //progressbar updae
            try {

                // This block runs whether or not failed was set, so the spinner is hidden behind the
                // error dialog too. The share strings are built from whatever the TextViews hold
                // at this point.
                progressBar.setVisibility(View.GONE);
                // Built from the TextViews rather than the fields, so after a failure these
                // strings hold the views' existing text instead of fetched data.
                summaryText = "Hello,\nPlease Find PNR Details:\n " + train_text.getText().toString() + " from "
                        + from_text.getText().toString() + " To "
                        + to_text.getText().toString() + " on "
                        + date_text.getText().toString();
                bookingAndCurrentText = "\n" + " " + "\n" + "Booking: "
                        + "\n" + booking_text.getText().toString()
                        + "\n" + " " + "\n"
                        + "Current: " + "\n"
                        + current_text.getText().toString();
                chartSummary = "\n" + " " + "\n"
                        + chart_text.getText().toString();

                option = (LinearLayout)findViewById(R.id.option);

                // The option bar is hidden only while TrainNo is null. INVISIBLE keeps its space
                // in the layout.
                if (TrainNo == null) {
                    option.setVisibility(View.INVISIBLE);

                } else {
                    option.setVisibility(View.VISIBLE);

                }

                //train liv status click listener
                Live_Status = (LinearLayout) findViewById(R.id.Live_Status);
                // Opens LiveStatus for this train. The name and number are passed both as the
                // "src5" extra and as the "src5" preference, in the form "Name - 12345" with
                // spaces around the dash.
                Live_Status.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String trainno = "";
                        try {
                            // Asterisks are stripped from the train number. For example, "12345*"
                            // becomes "12345".
                            trainno = TrainNo.replace("*", "").trim();
                        }catch (Exception e){
                            trainno = TrainNo.trim();
                        }
                        Intent intent = new Intent(PnrStatusResult.this, LiveStatus.class);
                        intent.putExtra("src5", TrainName.trim() + " - " + trainno);
                        prefs.edit().putString("src5", TrainName.trim() + " - " + trainno).commit();
                        startActivity(intent);
                        showad();

                    }
                });

                Route = (LinearLayout) findViewById(R.id.Route);
                // Opens RouteResult. The train is handed over only through the "traincode"
                // preference, in the form "Name-12345" with no spaces, which differs from the
                // "src5" format.
                Route.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.out.println("Train number:::::::::" + TrainName + "-" + TrainNo);
                        Intent intent = new Intent(PnrStatusResult.this, RouteResult.class);
                        try {
                            // commit() writes the preference synchronously before startActivity,
                            // so RouteResult can read the new value when it starts.
                            prefs.edit().putString("traincode", TrainName.trim() + "-" + TrainNo.replace("*", "").trim()).commit();
                        } catch (Exception e) {
                            prefs.edit().putString("traincode", TrainName.trim() + "-" + TrainNo.trim()).commit();
                        }
                        startActivity(intent);
                        showad();
                    }
                });

                share = (LinearLayout) findViewById(R.id.share);
                // Shares a plain-text summary through the system chooser. The summary,
                // booking/current and chart pieces are joined with newlines, followed by a fixed
                // footer.
                share.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        // Uses the strings as built when the task finished, not the current view
                        // text.
                        String sendText = summaryText + "\n" + bookingAndCurrentText
                                + "\n" + chartSummary
                                + "\n" + "Send from:"
                                + "Railway App"
                                + "\n" + "download http://play.google.com/store/apps/details?id=com.fensabex.railways.indianrailway.whereismytrain";
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Indain railways  App");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, sendText);
                        startActivity(Intent.createChooser(sendIntent, "Send PNR status"));
                    }
                });

            } catch (Exception ee) {

            }

        }
    }

    /**
     * Checks only the mobile and Wi-Fi network entries and returns true if either reports
     * connected. A null context, a missing ConnectivityManager, or both networks absent or
     * disconnected all return false.
     */
    public static final boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager conMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMgr != null) {

            NetworkInfo mobile = conMgr
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifi = conMgr
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // getNetworkInfo can return null when the device has no such network type, and that
            // case counts as not connected.
            boolean isMobileConn = mobile == null ? false : mobile
                    .isConnected();
            boolean isWifiConn = wifi == null ? false : wifi.isConnected();
            if (!isMobileConn && !isWifiConn) {
                return false;
            } else {
                return true;
            }

        } else {
            return false;
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    /**
     * The toolbar's up arrow closes this screen, the same as Back. Other menu items go to the
     * default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
