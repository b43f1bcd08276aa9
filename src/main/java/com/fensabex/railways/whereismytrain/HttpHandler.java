/*
 * Synchronous HTTP helpers for background threads. get and newget both send a plain GET, and post
 * URL-encodes a map into a form body. All three go through request, which opens the connection,
 * writes any body and reads the response only for a 2xx status. Every exception is logged, so
 * callers see only a string or null.
 */
package com.fensabex.railways.whereismytrain;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Blocking HTTP calls for AsyncTask.doInBackground. Each returns the UTF-8 body of a 2xx response,
 * or null on any failure.
 */
public class HttpHandler {

    private static final String TAG = "HttpHandler";
    /**
     * In milliseconds, applied separately to connecting and to each read, so one call can take
     * longer than 15 seconds in total.
     */
    private static final int TIMEOUT = 15000;

    public static String get(Context context, String url) {
        return request(url, null);
    }

    public static String newget(Context context, String url) {
        return get(context, url);
    }

    public static String post(Context context, String url, HashMap<String, String> form) {
        try {
            StringBuilder body = new StringBuilder();
            // Pairs are joined with & in the HashMap's iteration order, which is not fixed. A null
            // value is sent as empty, so {a=1, b=null} gives a=1&b= or b=&a=1.
            for (Map.Entry<String, String> e : form.entrySet()) {
                if (body.length() > 0)
                    body.append('&');
                body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
            return request(url, body.toString().getBytes("UTF-8"));
        } catch (Exception e) {
            Log.e(TAG, "post " + url + " >> " + e);
            return null;
        }
    }

    /** A null body means GET. */
    private static String request(String url, byte[] body) {
        HttpURLConnection conn = null;
        try {
            // Whitespace around the URL is trimmed before it is parsed.
            conn = (HttpURLConnection) new URL(url.trim()).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // Setting doOutput makes HttpURLConnection send a POST; without a body the default GET
            // is used.
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            // Integer division groups status codes by their first digit. For example, 204/100 is 2
            // and passes, while 302/100 is 3 and is rejected.
            if (conn.getResponseCode() / 100 != 2) {
                Log.e(TAG, url + " >> HTTP " + conn.getResponseCode());
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) != -1)
                buf.write(chunk, 0, n);
            in.close();
            // Decoded only after the whole stream is buffered, so a multibyte character split
            // across two chunks still decodes correctly.
            return buf.toString("UTF-8");
        } catch (Exception e) {
            Log.e(TAG, url + " >> " + e);
            return null;
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }
}
