/*
 * Shows a feedback form whose title and message hint depend on the "title_no" intent extra, and
 * posts the entered name, contact and message to a mail endpoint. Each of the three fields clears
 * when its right-hand icon is tapped. Submit sends only when all three fields are non-empty after
 * trimming; a JSON reply with error false opens a confirmation dialog whose OK closes the screen,
 * while a network or server failure shows an error toast and keeps the form.
 */
package com.fensabex.railways.whereismytrain;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.textfield.TextInputLayout;

import es.dmoral.toasty.Toasty;

import org.json.JSONException;
import org.json.JSONObject;

public class Form extends AppCompatActivity {

    /**
     * Set once in onCreate and reused as the "title" request parameter; stays empty for an
     * unrecognised title_no.
     */
    String toolbar_title = "";
    TextInputLayout msg_til;
    EditText name;
    EditText email_phn;
    EditText msg;
    TextView submit;
    AdView mAdView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form);
        Intent intent = getIntent();
        // The extra must be present, since a null value makes equalsIgnoreCase throw; "1", "2" and
        // "3" select the report_bug, suggest_feature and support_feedback strings, and any other
        // value leaves the title empty.
        String title_no = intent.getStringExtra("title_no");
        if (title_no.equalsIgnoreCase("1"))
        {
            toolbar_title= getResources().getString(R.string.report_bug);
        }
        else if (title_no.equalsIgnoreCase("2"))
        {
            toolbar_title= getResources().getString(R.string.suggest_feature);
        }
        else if (title_no.equalsIgnoreCase("3"))
        {
            toolbar_title= getResources().getString(R.string.support_feedback);
        }
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // Enables the up arrow, which onOptionsItemSelected handles by finishing.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(toolbar_title);
        mAdView = (AdView) findViewById(R.id.adView);
        // Ad events go to ToastAdListener; the ad loads asynchronously and does not hold up the
        // form.
        mAdView.setAdListener(new ToastAdListener(this));
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        name = (EditText) findViewById(R.id.name);
        email_phn = (EditText) findViewById(R.id.email_phn);
        msg = (EditText) findViewById(R.id.msg);
        // A down-touch whose x is at least the view's right minus the right drawable's width
        // clears the text and consumes the event; other touches return false so normal focus and
        // cursor handling still run. Each field needs a drawable in the right slot, index 2,
        // because its bounds are read on every down-touch.
        name.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (event.getX() >= (name.getRight() - name.getCompoundDrawables()[2].getBounds().width())) {
                        name.getText().clear();
                        return true;
                    }
                }
                return false;
            }
        });

        email_phn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (event.getX() >= (email_phn.getRight() - email_phn.getCompoundDrawables()[2].getBounds().width())) {
                        email_phn.getText().clear();
                        return true;
                    }
                }
                return false;
            }
        });

        msg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (event.getX() >= (msg.getRight() - msg.getCompoundDrawables()[2].getBounds().width())) {
                        msg.getText().clear();
                        return true;
                    }
                }
                return false;
            }
        });
        msg_til = (TextInputLayout)findViewById(R.id.msg_til);
        // The same title_no switch picks the hint; an unrecognised value keeps the layout's own
        // hint.
        if (title_no.equalsIgnoreCase("1"))
        {
            msg_til.setHint(getResources().getString(R.string.hint_report_bug));
        }
        else if (title_no.equalsIgnoreCase("2"))
        {
            msg_til.setHint(getResources().getString(R.string.hint_suggest_feature));
        }
        else if (title_no.equalsIgnoreCase("3"))
        {
            msg_til.setHint(getResources().getString(R.string.hint_support_feedback));
        }
        submit = (TextView)findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name_s = name.getText().toString().trim();
                String email_phn_s = email_phn.getText().toString().trim();
                String msg_s = msg.getText().toString().trim();
                // Any blank field stops the send silently, with no message to the user.
                if (!name_s.isEmpty() && !email_phn_s.isEmpty() && !msg_s.isEmpty())
                {
                    sendEmail(toolbar_title,name_s,email_phn_s,msg_s);
                }
            }
        });
    }

    private void sendEmail(String toolbar_title, String name, String email_phn, String msg)
    {
        AndroidNetworking.post("https://mail.example/indian_railway/send_mail.php")
                .addBodyParameter("title", toolbar_title)
                .addBodyParameter("name", name)
                .addBodyParameter("email_phn", email_phn)
                .addBodyParameter("msg", msg)
                .setPriority(Priority.IMMEDIATE)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Expects a boolean "error" and a string "message"; if either is
                            // missing or of the wrong type, the JSONException lands in the empty
                            // catch and no dialog appears. The message text itself is not used.
                            boolean error = response.getBoolean("error");
                            response.getString("message");
                            // When error is true nothing is shown and the entered text stays in
                            // place.
                            if (!error)
                            {
                                    AlertDialog.Builder alertDialogBuilder =   new AlertDialog.Builder(Form.this);
                                    alertDialogBuilder.setIcon(R.drawable.icon);
                                    alertDialogBuilder.setTitle("SENT");
                                    alertDialogBuilder.setMessage(Html.fromHtml("Your message has been sent successfully. Thank you",null,null));
                                    alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            // OK closes the form; cancelling the dialog instead
                                            // leaves the form open.
                                            finish();
                                        }
                                    });
                                    alertDialogBuilder.setCancelable(true);
                                    AlertDialog alertDialog = alertDialogBuilder.create();
                                    // The reply can arrive after the user has left, so the dialog
                                    // is only shown while the activity is not finishing.
                                    if (Form.this != null && !Form.this.isFinishing()) {
                                        alertDialog.show();
                                    }
                            }
                        }
                        catch (JSONException e)
                        {

                        }
                    }

                    // Network and server errors show a message; the form stays open with the
                    // entered text.
                    @Override
                    public void onError(ANError anError) {
                        Toasty.error(Form.this, getResources().getString(R.string.msg_server_error), Toast.LENGTH_LONG).show();
                    }
                });
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar home arrow closes this screen with finish instead of navigating to a parent
        // activity.
        if (id==android.R.id.home)
        {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
