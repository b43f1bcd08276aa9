/*
 * Lets the user pick a train from an autocomplete field whose suggestions come from the local
 * database, loaded once in a background task. The field is prefilled with the last submitted text
 * from the "src5" preference. submit saves the chosen text under "src5" and "traincode", then
 * starts RouteResult, which reads "traincode". Tapping the field's right-hand drawable empties it.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdView;
import com.fensabex.railways.whereismytrain.Utility.NonScrollListView;
import com.dorrelix.db.DataAdapter;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

public class RouteSchedule extends AppCompatActivity {

    AutoCompleteTextView trainname;
    TextView clear_search;
    SharedPreferences prefs;
    NonScrollListView recent_search_lv;

    //Ads
    AdView mAdView;
    /**
     * True from onStart or onResume until onPause, onStop or onDestroy.
     */
    boolean isResumed;
    protected static final String TAG = "RouteSchedule";

    @Override
    protected void onDestroy() {
        isResumed = false;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        isResumed = true;
        super.onResume();
    }

    @Override
    protected void onStart() {
        isResumed = true;
        super.onStart();
    }

    @Override
    protected void onStop() {
        isResumed = false;
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.searchtrainshedule);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.rs_details));

        prefs = getSharedPreferences("com.fensabex.railways.indianrailway.whereismytrain", MODE_PRIVATE);

        (trainname = (AutoCompleteTextView) findViewById(R.id.trainname)).setText(prefs.getString("src5",""));
        // touching the right-hand drawable clears the text
        trainname.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getCompoundDrawables returns left, top, right and bottom, so index 2 is the
                // right-hand drawable.
                final int DRAWABLE_RIGHT = 2;

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // A touch counts as on the drawable when its x lies within the drawable's
                    // width from the field's right edge.
                    if(event.getX() >= (trainname.getRight() - trainname.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        trainname.getText().clear();
                        // Returning true consumes the touch, so the field does not also handle it.
                        // Other touches return false and behave normally.
                        return true;
                    }
                }
                return false;
            }
        });
        try{
            // Reads the train names off the main thread. If the database fails, trains stays an
            // empty list, so the adapter is still built and offers no suggestions.
            new AsyncTask<Void, Void, Void>() {
                List<String> trains = new ArrayList<String>();

                protected Void doInBackground(Void... params) {
                    try {
                        DataAdapter dataAdapter = new DataAdapter(RouteSchedule.this);
                        dataAdapter.createDatabase();
                        dataAdapter.open();

                        trains = dataAdapter.getTrainname();
                        dataAdapter.close();

                    } catch (Exception e) {

                    }
                    return null;
                }

                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);

                    try {
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(RouteSchedule.this, android.R.layout.simple_dropdown_item_1line, trains);

                        // Suggestions appear after a single typed character.
                        trainname.setThreshold(1);
                        trainname.setAdapter(adapter);

                    } catch (Exception e) {
                    }


                }

            }.execute();
        }catch(Exception e){
        }



    }

    /**
     * Takes a View so it can serve as a click handler.
     */
    public void submit(View view) {



        Intent intent;
        intent = new Intent(this, RouteResult.class);
        // This check only shows a toast; it does not stop the method.
        if (trainname.getText().toString().length() <= 1) {
            Toasty.normal(this, getResources().getString(R.string.toast_train_nn_empty), Toast.LENGTH_LONG).show();


        }
        // Only this check decides whether RouteResult starts. RouteResult splits the text at its
        // last "-" into name and number.
        if (!trainname.getText().toString().trim().contains("-")) {
            Toasty.normal(this, getResources().getString(R.string.toast_select_trainno), Toast.LENGTH_SHORT).show();


        }else {


            // commit writes synchronously, so the values are stored before RouteResult reads
            // "traincode". "src5" prefills the field the next time this screen opens.
            prefs.edit().putString("src5", trainname.getText().toString().trim()).commit();
            prefs.edit().putString("traincode",trainname.getText().toString().trim()).commit();


                startActivity(intent);
            }


        }


    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
