package com.fensabex.railways.whereismytrain;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.dorrelix.db.ObjectSerializer;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;

public class BookTicketResult extends BaseActivity {

    WebView webView;
    SharedPreferences prefs;

    AVLoadingIndicatorView loadingIndicator;
    ArrayList<ArrayList<String>> data=new ArrayList<ArrayList<String>>();

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal
    private static String escapeJs(String value) {
        return value.replace("\\", "\\\\")
                .replace("'", "\\u0027")
                .replace("\"", "\\u0022")
                .replace("%", "\\u0025")
                .replace("<", "\\u003c")
                .replace(">", "\\u003e")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.book_ticket));



            prefs=getSharedPreferences("com.fensabex.railways.indianrailway.whereismytrain", Activity.MODE_PRIVATE);

           Bundle bundle=getIntent().getBundleExtra("BUNDLE");


        try {

            int count=prefs.getInt("passenger_count",0);
            for(int i=1;i<=count;i++)
            {
                ArrayList<String> arrayList=(ArrayList<String>)ObjectSerializer.deserialize(prefs.getString("passenger"+i,""));
                data.add(arrayList);
            }

        } catch (Exception e) {

        }





        try {


            webView = (WebView) findViewById(R.id.webView1);
            loadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.progressBar1);

            webView.setWebViewClient(new MyWebViewClient());
            webView.setInitialScale(150);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);

            webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            webView.setScrollbarFadingEnabled(false);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);

            webView.loadUrl("https://www.irctc.co.in/eticketing/loginHome.jsf");
            loadingIndicator.setVisibility(View.VISIBLE);
        } catch (Exception e) {

        }

    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, final String url) {
            super.onPageFinished(view, url);


            loadingIndicator.setVisibility(View.GONE);


            if(url.equals("https://www.irctc.co.in/eticketing/loginHome.jsf"))
            {


                String javascript="javascript:document.getElementById('usernameId').value = '"+escapeJs(prefs.getString("username",""))+"';" +
                        "document.getElementsByClassName('loginPassword')[0].value='"+escapeJs(prefs.getString("password",""))+"';" +
                        "document.getElementsByName('j_captcha')[0].focus();";

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                    view.evaluateJavascript(javascript, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {

                        }
                    });
                }

                else{
                    view.loadUrl(javascript);

                }


            }

            if(url.equals("https://www.irctc.co.in/eticketing/home"))
            {

                view.loadUrl(String.format("javascript:(function(){document.getElementById('jpform:fromStation').value = '%s'})()", escapeJs(prefs.getString("Irctc_source",""))));
                view.loadUrl(String.format("javascript:(function(){document.getElementById('jpform:toStation').value = '%s'})()", escapeJs(prefs.getString("Irctc_dest",""))));
                view.loadUrl(String.format("javascript:(function(){document.getElementById('jpform:journeyDateInputDate').value = '%s'})()", escapeJs(prefs.getString("Irctc_date",""))));
                view.loadUrl(String.format("javascript:(function(){document.getElementById('jbtab:header:inactive').style = '%s'})()", "display: table-cell;"));
                view.loadUrl(String.format("javascript:(function(){document.getElementById('jbtab:header:active').style = '%s'})()", "display: none;"));
                view.loadUrl(String.format("javascript:(function(){document.getElementById('jbtab:header:disabled').style = '%s'})()", "display: none;"));
                view.loadUrl(String.format("javascript:(function(){document.getElementById('quickbookTab:header:inactive').style = '%s'})()", "display: none;"));
                view.loadUrl(String.format("javascript:(function(){document.getElementById('quickbookTab:header:active').style = '%s'})()", "display: table-cell;"));
                view.loadUrl(String.format("javascript:(function(){document.getElementById('quickbookTab:header:disabled').style = '%s'})()", "display: none;"));

                String train=prefs.getString("Irctc_trainno","");

                view.loadUrl(String.format("javascript:(function(){document.getElementById('jbtab').style = '%s'})()", "display: none;"));
                view.loadUrl(String.format("javascript:(function(){document.getElementById('quickbookTab').style = '%s'})()", "display: block;"));

                view.loadUrl(String.format("javascript:(function(){document.getElementById('qbform:trainNUmber').value = '%s'})()", escapeJs(train.substring(train.lastIndexOf("-")+1,train.length()))));

                view.loadUrl(String.format("javascript:(function(){document.getElementById('qbform:fromStation').value = '%s'})()", escapeJs(prefs.getString("Irctc_source",""))));
                view.loadUrl(String.format("javascript:(function(){document.getElementById('qbform:toStation').value = '%s'})()", escapeJs(prefs.getString("Irctc_dest",""))));
                view.loadUrl(String.format("javascript:(function(){document.getElementById('qbform:qbJrnyDateInputDate').value = '%s'})()", escapeJs(prefs.getString("Irctc_date",""))));

                String javascript= String.format("javascript:(function(){ var sel = document.getElementById('qbform:class'); var val = '%s'; sel.selectedIndex = 0; for(var i = 0, j = sel.options.length; i < j; ++i) { if(sel.options[i].value === val) { sel.selectedIndex = i; break;}}})()", escapeJs(prefs.getString("Irctc_class","")));

                view.loadUrl(javascript);

                view.loadUrl(String.format("javascript:(function(){var sel = document.getElementById('qbform:quota'); var val = '%s'; sel.selectedIndex = 0;for(var i = 0, j = sel.options.length; i < j; ++i) { if(sel.options[i].value === val) { sel.selectedIndex = i; break;}}})()", escapeJs(prefs.getString("Irctc_quota",""))));

            }

            if(url.equals("https://www.irctc.co.in/eticketing/mainpage.jsf"))
            {
                HashMap<String, String> berth_codes = new HashMap<String, String>();

                berth_codes.put("LOWER", "LB");
                berth_codes.put("MIDDLE", "MB");
                berth_codes.put("UPPER", "UB");
                berth_codes.put("SIDE LOWER", "SL");
                berth_codes.put("SIDE UPPER", "SU");

                HashMap<String, String> idcard_codes = new HashMap<String, String>();

                idcard_codes.put("Select ID Card Type", "NULL_IDCARD");
                idcard_codes.put("Driving Licence", "DRIVING_LICENSE");
                idcard_codes.put("Passport", "PASSPORT");
                idcard_codes.put("PAN Card", "PANCARD");
                idcard_codes.put("Voter ID-Card", "VOTER_ICARD");
                idcard_codes.put("Govt Issued ID-Card", "GOVT_ICARD");
                idcard_codes.put("Student ID-Card", "STUDENT_ICARD");
                idcard_codes.put("Bank Passbook", "BANK_PASSBOOK");
                idcard_codes.put("Credit card with Photo", "CREDIT_CARD");
                idcard_codes.put("Aadhaar ID", "UNIQUE_ICARD");



                 for(int i=0;i<data.size();i++) {

                     view.loadUrl(String.format("javascript:(function(){var prop = %s; document.getElementById(prop).value = '%s'})()", String.format("document.getElementsByClassName('input-style1 psgn-name')[%d].name", i), escapeJs(data.get(i).get(1))));

                     view.loadUrl(String.format("javascript:(function(){document.getElementById('addPassengerForm:psdetail:%d:psgnAge').value = '%s'})()", i, escapeJs(data.get(i).get(2))));

                     if(data.get(i).get(3).equalsIgnoreCase("Male"))
                     {
                         view.loadUrl(String.format("javascript:(function(){document.getElementById('addPassengerForm:psdetail:%d:psgnGender').selectedIndex = '%d'})()", i, 2));
                     }

                     else if(data.get(i).get(3).equalsIgnoreCase("Female"))
                     {
                         view.loadUrl(String.format("javascript:(function(){document.getElementById('addPassengerForm:psdetail:%d:psgnGender').selectedIndex = '%d'})()", i, 1));
                     }

                     else
                     {
                         view.loadUrl(String.format("javascript:(function(){document.getElementById('addPassengerForm:psdetail:%d:psgnGender').selectedIndex = '%d'})()", i, 3));
                     }


                     if(data.get(i).get(4).equalsIgnoreCase("Veg"))
                     {
                         view.loadUrl(String.format("javascript:(function(){document.getElementById('addPassengerForm:psdetail:%d:foodChoice').selectedIndex = '%d'})()", i, 1));

                     }

                     else
                     {
                         view.loadUrl(String.format("javascript:(function(){document.getElementById('addPassengerForm:psdetail:%d:foodChoice').selectedIndex = '%d'})()", i, 2));

                     }

                     String javascript= String.format("javascript:(function(){var sel = %s; var val = '%s'; sel.selectedIndex = 0; for(var i = 0, j = sel.options.length; i < j; ++i) { if(sel.options[i].value === val) { sel.selectedIndex = i;break;}}})()", String.format("document.getElementById('addPassengerForm:psdetail:%d:berthChoice')",i), berth_codes.get(data.get(i).get(5)));
                     view.loadUrl(javascript);

                     if(data.get(i).get(6).equalsIgnoreCase("yes"))
                     {
                         view.loadUrl(String.format("javascript:(function(){document.getElementById('addPassengerForm:psdetail:%d:concessionOpt').checked = %s})()", i, "true"));

                     }

                     else
                     {
                         view.loadUrl(String.format("javascript:(function(){document.getElementById('addPassengerForm:psdetail:%d:concessionOpt').checked = %s})()", i, "false"));

                     }

                     String js_code = String.format("javascript:(function () {var sel = %s; var val = '%s'; sel.selectedIndex = 0; for(var i = 0, j = sel.options.length; i < j; ++i) {if(sel.options[i].value === val) {sel.selectedIndex = i; break;}}})()", String.format("document.getElementById('addPassengerForm:psdetail:%d:idCardType')", i), idcard_codes.get(data.get(i).get(7)));
                     view.loadUrl(js_code);

                     view.loadUrl(String.format("javascript:(function(){document.getElementById('addPassengerForm:psdetail:%d:idCardNumber').value = '%s'})()", i, escapeJs(data.get(i).get(8))));



                 }



               }


        }


        }
    }
