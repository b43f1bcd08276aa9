/*
 * Collects a train and a start day, then fetches live-status data and opens LiveStatusResult.
 * onCreate builds three date labels and restores the last train text from the intent or prefs. In
 * the background it loads train suggestions and turns a bare saved number into its name. submit
 * checks that the text ends in " - " followed by a numeric train number, saves it and runs
 * LoadTask. LoadTask downloads every day for the train, turns each station object into a string
 * map and picks the day whose label matches the spinner. If no day matches or the call fails, it
 * builds a scrape intent instead.
 */
package com.fensabex.railways.whereismytrain;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dorrelix.db.DataAdapter;
import com.fensabex.railways.whereismytrain.Utility.Constants;
import com.wang.avi.AVLoadingIndicatorView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import es.dmoral.toasty.Toasty;

/**
 * Live status input: a train and a start day (yesterday, today, tomorrow), then LiveStatusResult
 * with the service's data ("with_data") or, when it has none for the picked day, in its scraping mode.
 */
public class LiveStatus extends AppCompatActivity {

    /**
     * Spinner positions map to these words by index. LoadTask compares each service day's label
     * with them, ignoring case.
     */
    static final String[] DAYS = {"Yesterday", "Today", "Tomorrow"};

    AutoCompleteTextView trainname;
    Spinner spinner_date;
    AVLoadingIndicatorView progressBar;
    SharedPreferences prefs;
    /**
     * Filled once in onCreate. LoadTask reuses it for the scrape fallback, so the order must stay
     * yesterday, today, tomorrow.
     */
    ArrayList<String> dates = new ArrayList<>();
    String trainText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.livestatus_input);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.live_status1));

        prefs = getSharedPreferences("com.fensabex.railways.indianrailway.whereismytrain", MODE_PRIVATE);
        progressBar = findViewById(R.id.progressBar1);
        progressBar.setVisibility(View.GONE);

        // "<EEE, dd MMM> (Yesterday|Today|Tomorrow)", today selected
        Calendar c = Calendar.getInstance();
        // Starts one day back so the loop yields yesterday, today and tomorrow, moving forward a
        // day after each label.
        c.add(Calendar.DATE, -1);
        for (String day : DAYS) {
            // Locale.US keeps the weekday and month abbreviations the same on every device, which
            // also matches the labels LoadTask builds from the service dates.
            dates.add(new SimpleDateFormat("EEE, dd MMM", Locale.US).format(c.getTime()) + " (" + day + ")");
            c.add(Calendar.DATE, 1);
        }
        spinner_date = findViewById(R.id.spinner_date);
        ArrayAdapter<String> dateAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, dates);
        dateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_date.setAdapter(dateAdapter);
        // Position 1 is today, matching DAYS[1].
        spinner_date.setSelection(1);

        // An intent extra takes priority over the train text that submit last saved.
        trainText = getIntent().getStringExtra("src5");
        if (trainText == null)
            trainText = prefs.getString("src5", "");
        trainText = trainText.trim();

        trainname = findViewById(R.id.trainname);
        trainname.setText(trainText);
        trainname.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch-down on the right-hand compound drawable clears the text and consumes
                // the event. Other touches fall through to normal editing.
                if (event.getAction() == MotionEvent.ACTION_DOWN && trainname.getCompoundDrawables()[2] != null
                        && event.getX() >= (trainname.getRight() - trainname.getCompoundDrawables()[2].getBounds().width())) {
                    trainname.getText().clear();
                    return true;
                }
                return false;
            }
        });

        // train suggestions, and a bare number turned into "Name - Number"
        new AsyncTask<Void, Void, Void>() {
            // number keeps the text from before the lookup, so onPostExecute can tell whether the
            // lookup changed it.
            List<String> trains = new ArrayList<>();
            String number = trainText;

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    DataAdapter dataAdapter = new DataAdapter(LiveStatus.this);
                    dataAdapter.createDatabase();
                    dataAdapter.open();
                    trains = dataAdapter.getTrainname();
                    // Only text without a dash, such as a bare number, is looked up. A name the
                    // lookup finds replaces it, and an empty result keeps the number.
                    if (trainText.length() > 0 && !trainText.contains("-")) {
                        String name = dataAdapter.getTrainnameByNumber(trainText);
                        if (name.length() > 0)
                            trainText = name;
                    }
                    dataAdapter.close();
                } catch (Exception e) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // The field is rewritten only when the lookup changed the text.
                if (!number.equals(trainText))
                    trainname.setText(trainText);
                // Suggestions appear after one typed character.
                trainname.setThreshold(1);
                trainname.setAdapter(new ArrayAdapter<>(LiveStatus.this, android.R.layout.simple_dropdown_item_1line, trains));
            }
        }.execute();
    }

    public void submit(View view) {
        String train = trainname.getText().toString().trim();
        // Takes the part after the last dash as the number, so "Express - 12951" gives 12951. Text
        // without a dash yields the whole string.
        String number = train.substring(train.lastIndexOf("-") + 1).trim();
        // Both the " - " separator and an all-digit number are required; anything else shows a
        // warning and stops.
        if (!train.contains(" - ") || !number.matches("\\d+")) {
            Toasty.warning(this, getResources().getString(R.string.toast_select_trainno), Toast.LENGTH_SHORT).show();
            return;
        }
        // commit saves synchronously so the next launch of this screen can restore the text.
        prefs.edit().putString("src5", train).commit();
        // The spinner position (0 yesterday, 1 today, 2 tomorrow) selects the DAYS word to match.
        new LoadTask(train, number, spinner_date.getSelectedItemPosition()).execute();
    }

    class LoadTask extends AsyncTask<Void, Void, Intent> {
        String src, number;
        int day;

        LoadTask(String src, String number, int day) {
            this.src = src;
            this.number = number;
            this.day = day;
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Intent doInBackground(Void... voids) {
            Intent intent = new Intent(LiveStatus.this, LiveStatusResult.class);
            intent.putExtra("src", src);
            ArrayList<String> date_array = new ArrayList<>();
            // Index 0 is a placeholder, so real days start at index 1 in both the data branch and
            // the scrape branch.
            date_array.add("Select date");
            try {
                // Any failure, including a null body or a missing key, jumps to the catch and
                // falls through to the scrape intent below.
                JSONArray days = new JSONObject(HttpHandler.get(LiveStatus.this, Constants.LIVE_STATUS + number)).getJSONArray("days");
                ArrayList<ArrayList<HashMap<String, String>>> data = new ArrayList<>();
                ArrayList<HashMap<String, String>> data_variables = new ArrayList<>();
                String selected = null;
                for (int i = 0; i < days.length(); i++) {
                    JSONObject d = days.getJSONObject(i);
                    // Reformats startDate from dd-MM-yyyy into the same "EEE, dd MMM" style as the
                    // local labels, then appends the service's own label.
                    String entry = new SimpleDateFormat("EEE, dd MMM", Locale.US).format(
                            new SimpleDateFormat("dd-MM-yyyy", Locale.US).parse(d.getString("startDate")))
                            + " (" + d.getString("label") + ")";
                    date_array.add(entry);
                    // If several days carry the same label, the last one is selected.
                    if (d.getString("label").equalsIgnoreCase(DAYS[day]))
                        selected = entry;

                    ArrayList<HashMap<String, String>> rows = new ArrayList<>();
                    JSONArray stations = d.getJSONArray("stations");
                    for (int k = 0; k < stations.length(); k++) {
                        JSONObject s = stations.getJSONObject(k);
                        HashMap<String, String> row = new HashMap<>();
                        // Every key of the station object is copied with getString, which turns
                        // numbers and booleans into text, so LiveStatusResult gets all the service
                        // fields as strings.
                        for (Iterator<String> keys = s.keys(); keys.hasNext(); ) {
                            String key = keys.next();
                            row.put(key, s.getString(key));
                        }
                        rows.add(row);
                    }
                    // data and data_variables stay aligned by day, and date_array lines up with
                    // them one place later because of its placeholder.
                    data.add(rows);

                    HashMap<String, String> vars = new HashMap<>();
                    vars.put("curStn", d.getString("curStn"));
                    vars.put("departed", d.getString("departed"));
                    data_variables.add(vars);
                }
                // The data extras are sent only when the picked day exists. A download that
                // succeeds but lacks that day still goes to scraping.
                if (selected != null) {
                    intent.putExtra("type", "with_data");
                    intent.putStringArrayListExtra("date_array", date_array);
                    intent.putExtra("selected_date", selected);
                    intent.putExtra("data", data);
                    intent.putExtra("data_variables", data_variables);
                    return intent;
                }
            } catch (Exception e) {
            }
            // no data for the picked day, or no answer: LiveStatusResult scrapes the running-status page
            date_array = new ArrayList<>(dates);
            // The fallback list is the three local labels behind the same placeholder, and
            // selected_date is taken from dates by the spinner position.
            date_array.add(0, "Select date");
            intent.putExtra("type", "scrape");
            intent.putStringArrayListExtra("date_array", date_array);
            intent.putExtra("selected_date", dates.get(day));
            return intent;
        }

        @Override
        protected void onPostExecute(Intent intent) {
            progressBar.setVisibility(View.GONE);
            // Both branches start LiveStatusResult, and the type extra tells it which branch built
            // the intent.
            startActivity(intent);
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
