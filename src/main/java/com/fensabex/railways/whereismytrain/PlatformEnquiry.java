/*
 * Train picker screen. onCreate loads train names from a local database on a background thread
 * into an autocomplete field, and a touch on the field's right-hand icon clears the text. submit
 * splits the chosen "name - number" text and starts whatever activity target() returns. title()
 * and target() are the hooks a subclass overrides to reuse the screen. If loading throws, the
 * exception is dropped and the field gets an empty suggestion list.
 */
package com.fensabex.railways.whereismytrain;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dorrelix.db.DataAdapter;

import java.util.ArrayList;
import java.util.List;

import es.dmoral.toasty.Toasty;

/**
 * Platform enquiry input: a train from trains.json, then PlatformEnquiryDetails with "train_no" and
 * "train_name". CoachLocator reuses this screen with its own title and target.
 */
public class PlatformEnquiry extends AppCompatActivity {

    AutoCompleteTextView trainname;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.train_pick_input);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(title()));

        trainname = findViewById(R.id.trainname);
        trainname.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 of getCompoundDrawables is the right-hand drawable; a press whose x
                // falls within that drawable's width from the right edge counts as a tap on it and
                // is consumed, while any other touch falls through to normal editing.
                if (event.getAction() == MotionEvent.ACTION_DOWN && trainname.getCompoundDrawables()[2] != null
                        && event.getX() >= (trainname.getRight() - trainname.getCompoundDrawables()[2].getBounds().width())) {
                    trainname.getText().clear();
                    return true;
                }
                return false;
            }
        });

        new AsyncTask<Void, Void, Void>() {
            // Starts empty so onPostExecute still has a list to bind if the database read throws.
            List<String> trains = new ArrayList<>();

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    DataAdapter dataAdapter = new DataAdapter(PlatformEnquiry.this);
                    // createDatabase precedes open so the file exists before it is opened; the
                    // adapter is closed as soon as the list is read.
                    dataAdapter.createDatabase();
                    dataAdapter.open();
                    trains = dataAdapter.getTrainname();
                    dataAdapter.close();
                } catch (Exception e) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Threshold 1 shows suggestions after the first typed character.
                trainname.setThreshold(1);
                trainname.setAdapter(new ArrayAdapter<>(PlatformEnquiry.this, android.R.layout.simple_dropdown_item_1line, trains));
            }
        }.execute();
    }

    int title() {
        return R.string.platform_location1;
    }

    /**
     * Receives name and number already split by submit; a subclass returns its own screen here.
     */
    Intent target(String name, String number) {
        Intent intent = new Intent(this, PlatformEnquiryDetails.class);
        intent.putExtra("train_no", number);
        intent.putExtra("train_name", name);
        return intent;
    }

    public void submit(View view) {
        String train = trainname.getText().toString().trim();
        // Name and number are both cut at the last hyphen, so "Some Express - 12345" gives number
        // "12345" and name "Some Express", and hyphens inside a name stay with the name.
        String number = train.substring(train.lastIndexOf("-") + 1).trim();
        // Rejects text without the " - " separator or with a non-digit tail, such as a half-typed
        // name, before any screen opens.
        if (!train.contains(" - ") || !number.matches("\\d+")) {
            Toasty.warning(this, getResources().getString(R.string.toast_select_trainno), Toast.LENGTH_SHORT).show();
            return;
        }
        startActivity(target(train.substring(0, train.lastIndexOf("-")).trim(), number));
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
