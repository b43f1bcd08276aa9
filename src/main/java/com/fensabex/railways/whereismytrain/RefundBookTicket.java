/*
 * Text page that shows one title string and one body string. Subclasses reuse the layout and menu
 * handling by assigning title and text in their constructor, which runs before onCreate reads
 * them.
 */
package com.fensabex.railways.whereismytrain;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Railway ticket refund rules, shown as text.
 */
public class RefundBookTicket extends AppCompatActivity {
    /**
     * These hold string resource ids, not text, and a subclass must set both before the activity
     * is created.
     */
    int title = R.string.refund_rules1;
    int text = R.string.refund_rules_text;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_page);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(title));

        TextView page_text = (TextView) findViewById(R.id.page_text);
        // setText with an int loads the string resource, so text must hold a valid string id.
        page_text.setText(text);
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
