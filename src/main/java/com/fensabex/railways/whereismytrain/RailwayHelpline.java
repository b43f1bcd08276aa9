/*
 * Shows a list of helpline numbers and places a direct phone call to whichever number the user
 * taps. Calls need the CALL_PHONE permission, which is requested when the screen opens and again
 * on any tap made before it is granted. onRequestPermissionsResult records a grant in
 * callPermissionGranted, and that flag is the only thing the tap handlers check before calling.
 * Each handler builds its tel: URI from the text its own view shows, so the number dialed is
 * whatever the layout displays.
 */
package com.fensabex.railways.whereismytrain;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.marcoscg.easypermissions.EasyPermissions;

import customfonts.MyTextView_Bold;

import es.dmoral.toasty.Toasty;

public class RailwayHelpline extends AppCompatActivity {


    /**
     * Thirteen clickable labels, one per helpline. Each view's visible text doubles as the number
     * it dials, so changing a number means changing the layout text, not this class.
     */
    MyTextView_Bold cc1;
    MyTextView_Bold cc2;
    MyTextView_Bold ccf;
    MyTextView_Bold ai_rh;
    MyTextView_Bold pcr;
    MyTextView_Bold wh;
    MyTextView_Bold shn;
    MyTextView_Bold chn;
    MyTextView_Bold reccn;
    MyTextView_Bold mh;
    MyTextView_Bold fs;
    MyTextView_Bold sch;
    MyTextView_Bold crcc;


    /**
     * Starts false on every creation of the activity and is only ever set to true, in
     * onRequestPermissionsResult; nothing here clears it again.
     */
    boolean callPermissionGranted = false;

    /**
     * One shared array and request code are reused for every permission request on this screen:
     * the one in onCreate and the one in each tap handler.
     */
    String[] permissions = new String[]{Manifest.permission.CALL_PHONE};
    int requestCode = 0;

    /**
     * The parameters shadow the permissions and requestCode fields, so the loop reads the arrays
     * the system returned. The request code is not compared, so any result that includes
     * CALL_PHONE counts.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // permissions and grantResults are parallel arrays: index i of one describes index i of
        // the other.
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            int grantResult = grantResults[i];
            if (permission.equals(Manifest.permission.CALL_PHONE)) {
                // A denial leaves the flag as it was, so a later tap shows the toast and asks
                // again.
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    // user granted permission to place phone calls
                    callPermissionGranted = true;
                }

            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must define the toolbar and all thirteen ids looked up below, or the casts
        // and setOnClickListener calls fail at startup.
        setContentView(R.layout.activity_railway_helpline);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Non-null here because setSupportActionBar has just installed the toolbar as the action
        // bar.
        ActionBar actionBar = getSupportActionBar();
        // Shows the up arrow, which onOptionsItemSelected handles as android.R.id.home.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        this.getSupportActionBar().setTitle(this.getResources().getString(R.string.railway_helpline));

        // Asked up front so that callPermissionGranted can already be true by the time the user taps a number.
        EasyPermissions.requestPermissions(this, permissions, requestCode);
        // findViewById returns a plain View, so the cast assumes the layout declares this id as
        // MyTextView_Bold.
        cc1 = (MyTextView_Bold)findViewById(R.id.cc1);
        cc1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                // Only hyphens are stripped. For example, a label reading "0123-456-789" gives
                // "tel:0123456789". Any other separator, such as a space, stays in the URI.
                callIntent.setData(Uri.parse("tel:" + cc1.getText().toString().replace("-", "")));
                // ACTION_CALL dials without asking the user and needs CALL_PHONE. Starting it
                // without the grant throws SecurityException, so callPermissionGranted gates it.
                if(callPermissionGranted) {
                    startActivity(callIntent);
                } else {
                    Toasty.normal(RailwayHelpline.this, "Direct Call feature require Phone call permission", Toast.LENGTH_LONG).show();
                    // The tap is not replayed after a grant. The user has to tap the number again
                    // once callPermissionGranted has become true.
                    EasyPermissions.requestPermissions(RailwayHelpline.this, permissions, requestCode);
                }
            }
        });

        // Same flow as cc1: dial this view's own text if the flag is set, otherwise show the toast
        // and ask for the permission again.
        cc2 = (MyTextView_Bold)findViewById(R.id.cc2);
        cc2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + cc2.getText().toString().replace("-", "")));
                if(callPermissionGranted) {
                    startActivity(callIntent);
                } else {
                    Toasty.normal(RailwayHelpline.this, "Direct Call feature require Phone call permission", Toast.LENGTH_LONG).show();
                    EasyPermissions.requestPermissions(RailwayHelpline.this, permissions, requestCode);
                }
            }
        });

        // Same permission-gated dialing as above, reading the number from ccf.
        ccf = (MyTextView_Bold)findViewById(R.id.ccf);
        ccf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + ccf.getText().toString().replace("-", "")));
                if(callPermissionGranted) {
                    startActivity(callIntent);
                } else {
                    Toasty.normal(RailwayHelpline.this, "Direct Call feature require Phone call permission", Toast.LENGTH_LONG).show();
                    EasyPermissions.requestPermissions(RailwayHelpline.this, permissions, requestCode);
                }
            }
        });

        // Same permission-gated dialing, reading the number from ai_rh.
        ai_rh = (MyTextView_Bold)findViewById(R.id.ai_rh);
        ai_rh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + ai_rh.getText().toString().replace("-", "")));
                if(callPermissionGranted) {
                    startActivity(callIntent);
                } else {
                    Toasty.normal(RailwayHelpline.this, "Direct Call feature require Phone call permission", Toast.LENGTH_LONG).show();
                    EasyPermissions.requestPermissions(RailwayHelpline.this, permissions, requestCode);
                }
            }
        });

        // Same permission-gated dialing, reading the number from pcr.
        pcr = (MyTextView_Bold)findViewById(R.id.pcr);
        pcr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + pcr.getText().toString().replace("-", "")));
                if(callPermissionGranted) {
                    startActivity(callIntent);
                } else {
                    Toasty.normal(RailwayHelpline.this, "Direct Call feature require Phone call permission", Toast.LENGTH_LONG).show();
                    EasyPermissions.requestPermissions(RailwayHelpline.this, permissions, requestCode);
                }
            }
        });

        // Same permission-gated dialing, reading the number from wh.
        wh = (MyTextView_Bold)findViewById(R.id.wh);
        wh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + wh.getText().toString().replace("-", "")));
                if(callPermissionGranted) {
                    startActivity(callIntent);
                } else {
                    Toasty.normal(RailwayHelpline.this, "Direct Call feature require Phone call permission", Toast.LENGTH_LONG).show();
                    EasyPermissions.requestPermissions(RailwayHelpline.this, permissions, requestCode);
                }
            }
        });

        // Same permission-gated dialing, reading the number from shn.
        shn = (MyTextView_Bold)findViewById(R.id.shn);
        shn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + shn.getText().toString().replace("-", "")));
                if(callPermissionGranted) {
                    startActivity(callIntent);
                } else {
                    Toasty.normal(RailwayHelpline.this, "Direct Call feature require Phone call permission", Toast.LENGTH_LONG).show();
                    EasyPermissions.requestPermissions(RailwayHelpline.this, permissions, requestCode);
                }
            }
        });

        // Same permission-gated dialing, reading the number from chn.
        chn = (MyTextView_Bold)findViewById(R.id.chn);
        chn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + chn.getText().toString().replace("-", "")));
                if(callPermissionGranted) {
                    startActivity(callIntent);
                } else {
                    Toasty.normal(RailwayHelpline.this, "Direct Call feature require Phone call permission", Toast.LENGTH_LONG).show();
                    EasyPermissions.requestPermissions(RailwayHelpline.this, permissions, requestCode);
                }
            }
        });

        // Same permission-gated dialing, reading the number from reccn.
        reccn = (MyTextView_Bold)findViewById(R.id.reccn);
        reccn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + reccn.getText().toString().replace("-", "")));
                if(callPermissionGranted) {
                    startActivity(callIntent);
                } else {
                    Toasty.normal(RailwayHelpline.this, "Direct Call feature require Phone call permission", Toast.LENGTH_LONG).show();
                    EasyPermissions.requestPermissions(RailwayHelpline.this, permissions, requestCode);
                }
            }
        });

        // Same permission-gated dialing, reading the number from mh.
        mh = (MyTextView_Bold)findViewById(R.id.mh);
        mh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + mh.getText().toString().replace("-", "")));
                if(callPermissionGranted) {
                    startActivity(callIntent);
                } else {
                    Toasty.normal(RailwayHelpline.this, "Direct Call feature require Phone call permission", Toast.LENGTH_LONG).show();
                    EasyPermissions.requestPermissions(RailwayHelpline.this, permissions, requestCode);
                }
            }
        });

        // Same permission-gated dialing, reading the number from fs.
        fs = (MyTextView_Bold)findViewById(R.id.fs);
        fs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + fs.getText().toString().replace("-", "")));
                if(callPermissionGranted) {
                    startActivity(callIntent);
                } else {
                    Toasty.normal(RailwayHelpline.this, "Direct Call feature require Phone call permission", Toast.LENGTH_LONG).show();
                    EasyPermissions.requestPermissions(RailwayHelpline.this, permissions, requestCode);
                }
            }
        });

        // Same permission-gated dialing, reading the number from sch.
        sch = (MyTextView_Bold)findViewById(R.id.sch);
        sch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + sch.getText().toString().replace("-", "")));
                if(callPermissionGranted) {
                    startActivity(callIntent);
                } else {
                    Toasty.normal(RailwayHelpline.this, "Direct Call feature require Phone call permission", Toast.LENGTH_LONG).show();
                    EasyPermissions.requestPermissions(RailwayHelpline.this, permissions, requestCode);
                }
            }
        });

        // Last of the thirteen handlers. It is wired the same way and reads the number from crcc.
        crcc = (MyTextView_Bold)findViewById(R.id.crcc);
        crcc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + crcc.getText().toString().replace("-", "")));
                if(callPermissionGranted) {
                    startActivity(callIntent);
                } else {
                    Toasty.normal(RailwayHelpline.this, "Direct Call feature require Phone call permission", Toast.LENGTH_LONG).show();
                    EasyPermissions.requestPermissions(RailwayHelpline.this, permissions, requestCode);
                }
            }
        });
    }

    /**
     * Adds nothing to the default, so back simply closes this screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow closes this activity and returns to whatever screen is beneath it on the
        // back stack; it does not start a parent activity.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        // Any other menu item goes to the default handling.
        return super.onOptionsItemSelected(item);
    }

}
