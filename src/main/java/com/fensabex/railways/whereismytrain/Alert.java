/*
 * Shows a news page in a WebView below a toolbar with up navigation, with a progress bar driven by
 * the page's load progress. Links clicked in the page load in the same WebView. activityVisible is
 * set true in onStart and onResume and false in onPause, onStop and onDestroy. Exceptions thrown
 * during setup are sent as analytics events instead of crashing the screen.
 */
package com.fensabex.railways.whereismytrain;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.fensabex.railways.whereismytrain.Utility.Constants;

public class Alert extends com.fensabex.railways.whereismytrain.BaseActivity {
    WebView webView;
    private ProgressBar progress;
    boolean activityVisible;
    AdView mAdView;

    @Override
    protected void onDestroy() {
        activityVisible = false;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        activityVisible = true;
        super.onResume();
    }

    @Override
    protected void onStart() {
        activityVisible = true;
        super.onStart();
    }

    @Override
    protected void onStop() {
        activityVisible = false;
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityVisible = false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.webview);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.alert_news));

        try {
            webView = (WebView) findViewById(R.id.webView1);
            progress = (ProgressBar) findViewById(R.id.progressBar1);

            // A maximum of 100 matches the 0 to 100 range that WebChromeClient reports, so
            // progress values can be passed straight through.
            progress.setMax(100);

            webView.setWebChromeClient(new MyWebChromeClient());
            webView.setWebViewClient(new webclient());
            // Together with a wide viewport and overview mode, an initial scale of 1 lays the page
            // out at its full width and zooms it out to fit the screen. Built-in zoom lets the
            // user enlarge it again.
            webView.setInitialScale(1);
            webView.getSettings().setUseWideViewPort(true);

            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            webView.setScrollbarFadingEnabled(false);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl("https://www.news-host.example/railway/news/index.html");

            // Loading has already started here, so later chrome client callbacks move the bar up
            // from 0.
            progress.setProgress(0);

        } catch (Exception e) {
            // Any failure in the WebView setup, such as a missing view, is only reported here, and
            // the screen stays open without a page.
            AppController.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory(Constants.CATEGORY)
                    .setAction(Constants.ACTION_EXCEPTION)
                    .setLabel("CATCH - Alert - " + e.getMessage())
                    .build());
        }
    }

    private class webclient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link is loaded inside this WebView, and returning true stops the system from
            // handing it to another app.
            view.loadUrl(url);
            return true;
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Alert.this.setValue(newProgress);
            super.onProgressChanged(view, newProgress);
        }
    }

    public void setValue(int progress) {
        // At 100 the bar is set to GONE. Nothing here makes it visible again, so later page loads
        // show no progress bar.
        if (progress == 100)
            this.progress.setVisibility(View.GONE);
        this.progress.setProgress(progress);
    }
}
