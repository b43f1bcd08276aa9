// Replacement for the Android Networking library: one HTTP call on a background thread, answered on the main thread.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.StringRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ANRequest {
    private final String method;
    private final String url;
    private final Map<String, String> body;
    private final Handler main = new Handler(Looper.getMainLooper());

    private ANRequest(String method, String url, Map<String, String> body) {
        this.method = method;
        this.url = url;
        this.body = body;
    }

    public void getAsString(final StringRequestListener listener) {
        // Each call gets a thread of its own here, whereas the library runs requests on a shared
        // executor ordered by priority.
        new Thread(new Runnable() {
            public void run() {
                try {
                    final String text = fetch();
                    main.post(new Runnable() {
                        public void run() {
                            listener.onResponse(text);
                        }
                    });
                } catch (final ANError e) {
                    main.post(new Runnable() {
                        public void run() {
                            listener.onError(e);
                        }
                    });
                }
            }
        }).start();
    }

    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        getAsString(new StringRequestListener() {
            public void onResponse(String response) {
                JSONObject json;
                try {
                    json = new JSONObject(response);
                } catch (JSONException e) {
                    listener.onError(new ANError(e));
                    return;
                }
                listener.onResponse(json);
            }

            public void onError(ANError error) {
                listener.onError(error);
            }
        });
    }

    /** Makes the call; a status outside 2xx or an I/O failure becomes an ANError. */
    private String fetch() throws ANError {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            if (method.equals("POST")) {
                StringBuilder form = new StringBuilder();
                for (Map.Entry<String, String> e : body.entrySet()) {
                    if (form.length() > 0)
                        form.append('&');
                    form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
                }
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(form.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = conn.getResponseCode();
            if (code < 200 || code > 299)
                throw new ANError("HTTP " + code);
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[8192];
                for (int n; (n = in.read(b)) != -1; )
                    buf.write(b, 0, n);
                return new String(buf.toByteArray(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new ANError(e);
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }

    public static final class Builder {
        private final String method;
        private final String url;
        private final Map<String, String> body = new LinkedHashMap<>();

        public Builder(String method, String url) {
            this.method = method;
            this.url = url;
        }

        public Builder addBodyParameter(String key, String value) {
            body.put(key, value);
            return this;
        }

        /**
         * Ignored in this stub; the library uses the priority to order its request queue.
         */
        public Builder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(method, url, body);
        }
    }
}
