// Stand-in for the railway web services the app calls: serves every host's paths on 127.0.0.1:80 and :443, computing answers from data/railways.json.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandIn {
    /** Paths of the data zips that MainActivity's refresh downloads (Constants.TRAIN_DB / STATION_DB). */
    public static final String TRAINS_ZIP = "https://api.indianrails.in/v4/data/trains.zip";
    public static final String STATIONS_ZIP = "https://api.indianrails.in/v4/data/stations.zip";

    /**
     * send_mail.php only collects messages here for mails() to read back; nothing is delivered
     * anywhere.
     */
    private static final List<Map<String, String>> MAILS = Collections.synchronizedList(new ArrayList<>());
    private static boolean started;
    private static Data data;

    private StandIn() {}

    /** The messages send_mail.php has received, oldest first (keys title, name, email_phn, msg). */
    public static List<Map<String, String>> mails() {
        synchronized (MAILS) {
            return new ArrayList<>(MAILS);
        }
    }

    static synchronized Data data() {
        if (data == null) {
            try {
                data = new Data(Path.of(System.getProperty("standin.data", "stubs/server/data/railways.json")));
            } catch (IOException e) {
                throw new IllegalStateException("stand-in data not readable", e);
            }
        }
        return data;
    }

    public static synchronized void start() {
        if (started) return;
        started = true;
        data();
        // The servers' dispatcher threads inherit daemon status from the thread that starts them.
        Thread t = new Thread(() -> {
            try {
                HttpServer http = HttpServer.create();
                bind(http, 80);
                String ks = System.getProperty("standin.keystore");
                // Without the standin.keystore property only plain HTTP on port 80 is served;
                // paths asked for over https then get no answer from this process.
                if (ks == null) {
                    System.err.println("StandIn: no standin.keystore set, https not served");
                    return;
                }
                char[] pw = "changeit".toCharArray();
                KeyStore store = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(ks)) {
                    store.load(in, pw);
                }
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(store, pw);
                SSLContext ssl = SSLContext.getInstance("TLS");
                ssl.init(kmf.getKeyManagers(), null, null);
                HttpsServer https = HttpsServer.create();
                https.setHttpsConfigurator(new HttpsConfigurator(ssl));
                bind(https, 443);
            } catch (Exception e) {
                System.err.println("StandIn: " + e);
            }
        });
        t.setDaemon(true);
        t.start();
        try {
            // Joining the binding thread means start returns only after both ports have been bound
            // or given up, so callers can make requests right away.
            t.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void bind(HttpServer server, int port) throws IOException {
        try {
            server.bind(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (BindException e) {
            // A port that is already taken is skipped, not treated as an error; requests on it are
            // then answered by whatever already listens there.
            System.err.println("StandIn: port " + port + " already in use, assuming a stand-in runs there");
            return;
        }
        server.createContext("/", StandIn::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread th = new Thread(r, "standin");
            th.setDaemon(true);
            return th;
        }));
        server.start();
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("StandIn: serving on 127.0.0.1:80 and :443");
        Thread.currentThread().join();
    }

    // ---- dispatch ----

    private static void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> p = params(ex);
            String path = ex.getRequestURI().getPath();
            Data d = data();
            String json = "application/json; charset=utf-8", html = "text/html; charset=utf-8";
            switch (path) {
                case "/v4/findtrainsService" -> send(ex, 200, json, Api.findTrains(d, p, true));
                case "/api/findtrains" -> send(ex, 200, json, Api.findTrains(d, p, false));
                case "/v4/newtrainscheduleService" -> send(ex, 200, json, Api.schedule(d, p, false));
                case "/v1/newtrainschedule" -> send(ex, 200, json, Api.schedule(d, p, true));
                case "/v4/seatService" -> send(ex, 200, json, Api.seats(d, p));
                case "/v4/fareService", "/fare" -> send(ex, 200, json, Api.fare(d, p));
                case "/v4/livestationService" -> send(ex, 200, json, Api.liveStation(d, p));
                case "/v4/newlivestatusService", "/v1/newlivestatus" -> send(ex, 200, json, Api.liveStatus(d, p));
                case "/v4/optionsService" -> send(ex, 200, json, Data.json(Data.obj(
                        "trains_version", String.valueOf(d.trainsVersion), "stations_version", String.valueOf(d.stationsVersion))));
                case "/v4/data/trains.zip" -> sendZip(ex, "trains.json", d.trainsJson());
                case "/v4/data/stations.zip" -> sendZip(ex, "stations.json", d.stationsJson());
                case "/pnrformcheck.php" -> send(ex, 200, html, Pages.pnr(d, p));
                case "/mntes/q" -> send(ex, 200, html, Pages.exceptions(d, p));
                case "/railway/news/index.html" -> send(ex, 200, html, Pages.news(d));
                case "/indian_railway/link.json" -> send(ex, 200, json, links());
                case "/indian_railway/send_mail.php" -> send(ex, 200, json, mail(p));
                default -> {
                    if (path.startsWith("/train-running-status/")) {
                        send(ex, 200, html, Pages.running(d, path.substring("/train-running-status/".length()), p.getOrDefault("day", "")));
                    } else {
                        send(ex, 404, "text/plain", "not found");
                    }
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", "stand-in error: " + e);
        }
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        decode(ex.getRequestURI().getRawQuery(), p);
        if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
            decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void decode(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8).trim());
            } catch (IllegalArgumentException e) {
                p.put(k, v.trim());
            }
        }
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(body);
        }
    }

    private static void sendZip(HttpExchange ex, String entry, String content) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(entry));
            zip.write(content.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        send(ex, 200, "application/zip", bytes.toByteArray());
    }

    // ---- links.example and mail.example ----

    /** The link set RailwaySplash seeds, as BackgroundData reads it. */
    private static String links() {
        String mntes = "https://enquiry.indianrail.gov.in/mntes/q?opt=";
        Map<String, Object> l = Data.obj(
                "link_search_train", "http://findtrains.example/api/findtrains",
                "link_livestatus", "http://runningstatus.in/status/",
                "link_newlivestatus", "https://api.indianrails.in/v1/newlivestatus",
                "link_seat_avail", "https://api.indianrails.in/v1/seat",
                "link_timetable", "https://api.indianrails.in/v1/newtrainschedule",
                "link_pnr", "https://www.trainspnrstatus.com/pnrformcheck.php",
                "link_fare", "https://api.indianrails.in/v1/fare",
                "link_station", mntes + "LiveStation&subOpt=show",
                "link_coach", "https://api.indianrails.in/v1/newtrainschedule",
                "link_platform", "https://api.indianrails.in/v1/newtrainschedule",
                "link_cancelled", mntes + "MainMenu&subOpt=excep&excpType=EC",
                "link_reshedule", mntes + "MainMenu&subOpt=excep&excpType=ER",
                "link_diverted", mntes + "MainMenu&subOpt=excep&excpType=ED",
                "link_partially", mntes + "ExcpTrains&subOpt=show",
                "auth_header", "YOUR_API_KEY::4.3.7");
        return Data.json(Data.obj("link", List.of(l)));
    }

    private static String mail(Map<String, String> p) {
        for (String k : new String[]{"title", "name", "email_phn", "msg"}) {
            if (p.getOrDefault(k, "").isEmpty()) return Data.json(Data.obj("error", true, "message", "Missing field " + k));
        }
        MAILS.add(Map.of("title", p.get("title"), "name", p.get("name"), "email_phn", p.get("email_phn"), "msg", p.get("msg")));
        return Data.json(Data.obj("error", false, "message", "Thank you " + p.get("name") + ", your message has been sent"));
    }
}
