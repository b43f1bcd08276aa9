/*
 * Lets the user pick an app language and a light or dark theme on one screen, then saves both and
 * opens MainActivity. Selection state lives only in the visibility of the tick images: each row's
 * click listener shows its own tick and hides the others in its group. The confirm handler reads
 * those ticks back into a language code and a theme name. It writes them to SharedPreferences,
 * switches the locale of the base context's resources, and replaces this screen with MainActivity.
 */
package com.fensabex.railways.whereismytrain;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import es.dmoral.toasty.Toasty;

import java.util.Locale;

public class Lang_Theme extends AppCompatActivity {

    /**
     * Each tick image marks one choice; the confirm handler derives the selection from which tick
     * is VISIBLE, so these views double as the screen's state.
     */
    private ImageView tick_english, tick_hindi, tick_bengali, tick_gujarati, tick_kannada, tick_marathi, tick_telugu, tick_light, tick_dark;
    /**
     * Clickable rows, one per choice plus the confirm button; each row's listener only flips tick
     * visibility.
     */
    private LinearLayout ll_confirm, ll_english, ll_hindi, ll_bengali,
            ll_gujarati, ll_kannada, ll_marathi, ll_telugu, ll_light, ll_dark;
    /**
     * Preference store that the confirm handler writes "theme", "lang" and "first_time" into.
     */
    private SharedPreferences prefs;
    /**
     * Configuration of the base context's resources, captured in onCreate and later mutated in
     * place with the chosen locale.
     */
    Configuration config;
    TextView terms_policy;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lang_theme);

        // Add toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.app_name));

        // MODE_PRIVATE keeps this preference file readable only by this app; the same file name
        // must be used wherever these keys are read back.
        prefs = getSharedPreferences("com.fensabex.railways.indianrailway.whereismytrain", MODE_PRIVATE);
        // The returned Configuration object is held and edited later rather than fetched again at
        // confirm time.
        config = getBaseContext().getResources().getConfiguration();
        terms_policy = (TextView) findViewById(R.id.terms_policy);
        // Opens the privacy policy page with ACTION_VIEW, so whichever installed app handles web
        // links shows it.
        terms_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.trainapps.example/privacy.php"));
                startActivity(i);
            }
        });

        ll_confirm = (LinearLayout) findViewById(R.id.ll_confirm);
        ll_light = (LinearLayout) findViewById(R.id.ll_light);
        ll_dark = (LinearLayout) findViewById(R.id.ll_dark);
        ll_english = (LinearLayout) findViewById(R.id.ll_english);
        ll_hindi = (LinearLayout) findViewById(R.id.ll_hindi);
        ll_bengali = (LinearLayout) findViewById(R.id.ll_bengali);
        ll_gujarati = (LinearLayout) findViewById(R.id.ll_gujarati);
        ll_kannada = (LinearLayout) findViewById(R.id.ll_kannada);
        ll_marathi = (LinearLayout) findViewById(R.id.ll_marathi);
        ll_telugu = (LinearLayout) findViewById(R.id.ll_telugu);

        tick_english = (ImageView) findViewById(R.id.tick_english);
        tick_hindi = (ImageView) findViewById(R.id.tick_hindi);
        tick_bengali = (ImageView) findViewById(R.id.tick_bengali);
        tick_gujarati = (ImageView) findViewById(R.id.tick_gujarati);
        tick_kannada = (ImageView) findViewById(R.id.tick_kannada);
        tick_marathi = (ImageView) findViewById(R.id.tick_marathi);
        tick_telugu = (ImageView) findViewById(R.id.tick_telugu);
        tick_light = (ImageView) findViewById(R.id.tick_light);
        tick_dark = (ImageView) findViewById(R.id.tick_dark);

        // Defaults on every creation of this screen are English and light; saved preferences are
        // not consulted here, so the ticks never reflect an earlier choice.
        tick_english.setVisibility(View.VISIBLE);
        tick_hindi.setVisibility(View.INVISIBLE);
        tick_bengali.setVisibility(View.INVISIBLE);
        tick_gujarati.setVisibility(View.INVISIBLE);
        tick_kannada.setVisibility(View.INVISIBLE);
        tick_marathi.setVisibility(View.INVISIBLE);
        tick_telugu.setVisibility(View.INVISIBLE);
        tick_light.setVisibility(View.VISIBLE);
        tick_dark.setVisibility(View.INVISIBLE);

        // Each language row shows its own tick and hides the other six, so after any tap exactly
        // one language tick is visible; for example, tapping Hindi leaves only tick_hindi VISIBLE.
        // Adding a language means adding its tick to every one of these listeners and to the
        // confirm chain.
        ll_english.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tick_english.setVisibility(View.VISIBLE);
                tick_hindi.setVisibility(View.INVISIBLE);
                tick_bengali.setVisibility(View.INVISIBLE);
                tick_gujarati.setVisibility(View.INVISIBLE);
                tick_kannada.setVisibility(View.INVISIBLE);
                tick_marathi.setVisibility(View.INVISIBLE);
                tick_telugu.setVisibility(View.INVISIBLE);
            }
        });

        ll_hindi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tick_english.setVisibility(View.INVISIBLE);
                tick_hindi.setVisibility(View.VISIBLE);
                tick_bengali.setVisibility(View.INVISIBLE);
                tick_gujarati.setVisibility(View.INVISIBLE);
                tick_kannada.setVisibility(View.INVISIBLE);
                tick_marathi.setVisibility(View.INVISIBLE);
                tick_telugu.setVisibility(View.INVISIBLE);
            }
        });

        ll_bengali.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tick_english.setVisibility(View.INVISIBLE);
                tick_hindi.setVisibility(View.INVISIBLE);
                tick_bengali.setVisibility(View.VISIBLE);
                tick_gujarati.setVisibility(View.INVISIBLE);
                tick_kannada.setVisibility(View.INVISIBLE);
                tick_marathi.setVisibility(View.INVISIBLE);
                tick_telugu.setVisibility(View.INVISIBLE);
            }
        });

        ll_gujarati.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tick_english.setVisibility(View.INVISIBLE);
                tick_hindi.setVisibility(View.INVISIBLE);
                tick_bengali.setVisibility(View.INVISIBLE);
                tick_gujarati.setVisibility(View.VISIBLE);
                tick_kannada.setVisibility(View.INVISIBLE);
                tick_marathi.setVisibility(View.INVISIBLE);
                tick_telugu.setVisibility(View.INVISIBLE);
            }
        });

        ll_kannada.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tick_english.setVisibility(View.INVISIBLE);
                tick_hindi.setVisibility(View.INVISIBLE);
                tick_bengali.setVisibility(View.INVISIBLE);
                tick_gujarati.setVisibility(View.INVISIBLE);
                tick_kannada.setVisibility(View.VISIBLE);
                tick_marathi.setVisibility(View.INVISIBLE);
                tick_telugu.setVisibility(View.INVISIBLE);
            }
        });

        ll_marathi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tick_english.setVisibility(View.INVISIBLE);
                tick_hindi.setVisibility(View.INVISIBLE);
                tick_bengali.setVisibility(View.INVISIBLE);
                tick_gujarati.setVisibility(View.INVISIBLE);
                tick_kannada.setVisibility(View.INVISIBLE);
                tick_marathi.setVisibility(View.VISIBLE);
                tick_telugu.setVisibility(View.INVISIBLE);
            }
        });

        ll_telugu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tick_english.setVisibility(View.INVISIBLE);
                tick_hindi.setVisibility(View.INVISIBLE);
                tick_bengali.setVisibility(View.INVISIBLE);
                tick_gujarati.setVisibility(View.INVISIBLE);
                tick_kannada.setVisibility(View.INVISIBLE);
                tick_marathi.setVisibility(View.INVISIBLE);
                tick_telugu.setVisibility(View.VISIBLE);
            }
        });

        // The theme rows work the same way on their own pair of ticks, independent of the language
        // ticks.
        ll_light.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tick_light.setVisibility(View.VISIBLE);
                tick_dark.setVisibility(View.INVISIBLE);
            }
        });

        ll_dark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tick_light.setVisibility(View.INVISIBLE);
                tick_dark.setVisibility(View.VISIBLE);
            }
        });

        // Converts the visible ticks into a language code and theme name, then persists them and
        // moves on; nothing is saved until this is tapped.
        ll_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String lang = null;
                String theme = null;
                // Checked in a fixed order and the first visible tick wins; if two ticks were
                // somehow both visible, say Hindi and Bengali, lang becomes "hi".
                if (tick_english.getVisibility() == View.VISIBLE) {
                    lang = "en";
                } else if (tick_hindi.getVisibility() == View.VISIBLE) {
                    lang = "hi";
                } else if (tick_bengali.getVisibility() == View.VISIBLE) {
                    lang = "bn";
                } else if (tick_gujarati.getVisibility() == View.VISIBLE) {
                    lang = "gu";
                } else if (tick_kannada.getVisibility() == View.VISIBLE) {
                    lang = "kn";
                } else if (tick_marathi.getVisibility() == View.VISIBLE) {
                    lang = "mr";
                } else if (tick_telugu.getVisibility() == View.VISIBLE) {
                    lang = "te";
                }

                // Only the light tick is tested, so any state where it is not visible is treated
                // as "dark".
                if (tick_light.getVisibility() == View.VISIBLE) {
                    theme = "light";
                } else {
                    theme = "dark";
                }

                // Without a language code the handler shows a warning and stays on this screen,
                // leaving preferences and locale untouched.
                if (lang == null) {
                    Toasty.warning(Lang_Theme.this, "Please select a Language first.", Toast.LENGTH_LONG).show();
                    return;
                } else {

                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);

                    // Each value goes through its own editor and commit, which writes
                    // synchronously, so all three keys are stored before MainActivity is started
                    // below.
                    prefs.edit().putString("theme", theme).commit();
                    // Stores true under "first_time" on every confirm.
                    prefs.edit().putBoolean("first_time", true).commit();
                    prefs.edit().putString("lang", lang).commit();

                    // The two-letter code becomes a language-only Locale, e.g. "te" gives a Telugu
                    // locale with no country.
                    Locale locale = new Locale(lang);
                    // Changes the JVM default locale as well, which affects locale-sensitive
                    // formatting done through Locale.getDefault().
                    Locale.setDefault(locale);
                    config.locale = locale;

                    // Pushes the edited configuration into the base context's resources so strings
                    // and layouts loaded afterwards, including MainActivity's, resolve against the
                    // chosen language.
                    getBaseContext().getResources().updateConfiguration(config,
                            getBaseContext().getResources().getDisplayMetrics());

                    // The transition override must come right after startActivity to apply to this
                    // launch; finish removes this screen so Back does not return to it.
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
                    finish();
                }

            }
        });
    }
}
