/*
 * Lets the user pick a train from a locally stored list of "name - number" entries, narrow it by
 * typing, and open SearchTrainDetails for the chosen one. onCreate plays the grow animation and
 * sets up the ad banner and back button right away. It also starts a background task that creates
 * and opens the database through DataAdapter and loads the entries into data. Only after that load
 * does onPostExecute find the list and search views, bind the adapter through loadLV, and attach
 * the clear-on-tap and filter-as-you-type listeners. Because of that order, the text watcher
 * always has an arrayAdapter to filter.
 */
package com.fensabex.railways.whereismytrain;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dorrelix.db.DataAdapter;

import java.util.ArrayList;

public class SearchTrain extends AppCompatActivity {

    EditText search_train;
    ListView search_train_lv;
    DataAdapter dataAdapter;
    ArrayAdapter arrayAdapter;
    LinearLayout search_train_ll;
    /**
     * Train entries read on the background thread. The list adapter is bound to this list in
     * onPostExecute.
     */
    ArrayList<String> data;
    AdView mAdView;
    ImageView back_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_train);

        search_train_ll = (LinearLayout) findViewById(R.id.search_train_ll);

        search_train_ll.setVisibility(View.VISIBLE);
        Animation growAnimation = AnimationUtils.loadAnimation(this, R.anim.grow);
        growAnimation.setDuration(500);
        search_train_ll.setAnimation(growAnimation);
        search_train_ll.animate();
        growAnimation.start();


        // Any exception during database setup is swallowed, and onPostExecute still runs with
        // whatever data holds.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    dataAdapter = new DataAdapter(SearchTrain.this);
                    dataAdapter.createDatabase();
                    dataAdapter.open();
                    data = dataAdapter.getTrainname();
                } catch (Exception e) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                try {
                    search_train_lv = (ListView) findViewById(R.id.search_train_lv);
                    search_train = (EditText) findViewById(R.id.search_train);

                    search_train.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                // a tap on the right-hand drawable clears the text
                                if (event.getX() >= (search_train.getWidth() - search_train.getCompoundDrawables()[2].getBounds().width())) {
                                    search_train.getText().clear();
                                    return true;
                                }
                            }
                            return false;
                        }
                    });

                    // Any non-empty argument selects the branch that binds the loaded data; only
                    // an empty string binds the empty list.
                    loadLV("1");

                    search_train.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // ArrayAdapter's default filter runs asynchronously and
                            // case-insensitively. It keeps entries whose whole text, or any
                            // space-separated word, starts with the typed text.
                            arrayAdapter.getFilter().filter(s);
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });

                } catch (Exception e) {
                }

            }
        }.execute();

        mAdView = (AdView)findViewById(R.id.adView);
        mAdView.setAdListener(new ToastAdListener(getApplicationContext()));
        mAdView.loadAd(new AdRequest.Builder().build());

        back_btn = (ImageView) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }

    private void loadLV(String s) {
        // Only whether s is empty matters; its content is never read.
        if (s.length() > 0) {
            arrayAdapter = new ArrayAdapter(this, R.layout.list_item_simple, R.id.textid, data);
            search_train_lv.setAdapter(arrayAdapter);
            search_train_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Reading the item from the parent's adapter gives the entry shown at that
                    // position after filtering, not the entry at that index in the unfiltered
                    // data.
                    String entry = parent.getAdapter().getItem(position).toString();

                    // entries are "name - number"
                    String train_number = entry.trim().substring(entry.trim().lastIndexOf("-") + 1, entry.trim().length()).trim();
                    String train_name = entry.trim().substring(0, entry.trim().lastIndexOf("-")).trim();

                    Intent intent = new Intent(SearchTrain.this, SearchTrainDetails.class);
                    intent.putExtra("train_number", train_number);
                    intent.putExtra("train_name", train_name);
                    startActivity(intent);
                }
            });
        } else {
            // Binds an empty list without replacing the arrayAdapter field, so the text watcher
            // keeps filtering the previous adapter.
            ArrayList<String> adapterData=new ArrayList<>();
            ArrayAdapter adapter=new ArrayAdapter(this, R.layout.list_item_simple, R.id.textid, adapterData);
            search_train_lv.setAdapter(adapter);
        }
    }
}
