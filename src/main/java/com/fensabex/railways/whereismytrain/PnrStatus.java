/*
 * PNR entry screen: submit trims the typed number, warns and stays on the screen when it is empty,
 * and otherwise starts PnrStatusResult with the PNR attached.
 */
package com.fensabex.railways.whereismytrain;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import es.dmoral.toasty.Toasty;

/**
 * PNR input: opens PnrStatusResult with the PNR under the extra "indianrailway.whereismytrain".
 */
public class PnrStatus extends AppCompatActivity {

    EditText pnr_no;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pnrstatus_input);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.pnr_status1));
        pnr_no = findViewById(R.id.pnr_no);
    }

    public void submit(View view) {
        String pnr = pnr_no.getText().toString().trim();
        // Only emptiness is checked here; any non-empty text, including letters, is passed on.
        if (pnr.length() == 0) {
            Toasty.warning(this, getResources().getString(R.string.toast_enter_pnr), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, PnrStatusResult.class);
        // The receiving screen must read this same key; the PNR travels as a string, so leading
        // zeros are kept.
        intent.putExtra("indianrailway.whereismytrain", pnr);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow simply finishes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
