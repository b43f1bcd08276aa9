// The stand-in's railway data (stubs/server/data/railways.json), the clock-based running model and a small JSON reader/writer.
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Data {
    static final String[] CLASSES = {"1A", "2A", "3A", "CC", "FC", "SL", "2S", "3E"};
    static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    record Station(String code, String name, double lat, double lng) {}

    record Stop(String code, String arr, String dep, int day, int distance, String platform) {}

    record Train(String number, String name, String type, String days, List<String> classes, boolean pantry, List<Stop> stops) {
        int index(String code) {
            for (int i = 0; i < stops.size(); i++) if (stops.get(i).code().equalsIgnoreCase(code.trim())) return i;
            return -1;
        }
    }

    record Pnr(String pnr, String train, String from, String to, String cls, int journeyOffset, int bookedOffset, List<String> passengers) {}

    record Excp(String type, String train, int offset, String from, String to, int minutes) {}

    final int trainsVersion, stationsVersion;
    final Map<String, Station> stations = new LinkedHashMap<>();
    final Map<String, Train> trains = new LinkedHashMap<>();
    final Map<String, Pnr> pnrs = new LinkedHashMap<>();
    final List<Excp> exceptions = new ArrayList<>();

    @SuppressWarnings("unchecked")
    Data(Path file) throws IOException {
        Map<String, Object> root = (Map<String, Object>) parse(Files.readString(file, StandardCharsets.UTF_8));
        trainsVersion = num(root.get("trainsVersion"));
        stationsVersion = num(root.get("stationsVersion"));
        for (Object o : (List<Object>) root.get("stations")) {
            Map<String, Object> m = (Map<String, Object>) o;
            stations.put((String) m.get("code"), new Station((String) m.get("code"), (String) m.get("name"),
                    ((Number) m.get("lat")).doubleValue(), ((Number) m.get("lng")).doubleValue()));
        }
        for (Object o : (List<Object>) root.get("trains")) {
            Map<String, Object> m = (Map<String, Object>) o;
            List<Stop> stops = new ArrayList<>();
            for (Object so : (List<Object>) m.get("stops")) {
                Map<String, Object> s = (Map<String, Object>) so;
                stops.add(new Stop((String) s.get("code"), (String) s.get("arr"), (String) s.get("dep"), num(s.get("day")),
                        num(s.get("distance")), (String) s.get("platform")));
            }
            List<String> classes = new ArrayList<>();
            for (Object c : (List<Object>) m.get("classes")) classes.add((String) c);
            trains.put((String) m.get("number"), new Train((String) m.get("number"), (String) m.get("name"), (String) m.get("type"),
                    (String) m.get("days"), classes, Boolean.TRUE.equals(m.get("pantry")), stops));
        }
        for (Object o : (List<Object>) root.get("pnrs")) {
            Map<String, Object> m = (Map<String, Object>) o;
            List<String> pax = new ArrayList<>();
            for (Object p : (List<Object>) m.get("passengers")) pax.add((String) p);
            pnrs.put((String) m.get("pnr"), new Pnr((String) m.get("pnr"), (String) m.get("train"), (String) m.get("from"),
                    (String) m.get("to"), (String) m.get("class"), num(m.get("journeyOffset")), num(m.get("bookedOffset")), pax));
        }
        for (Object o : (List<Object>) root.get("exceptions")) {
            Map<String, Object> m = (Map<String, Object>) o;
            exceptions.add(new Excp((String) m.get("type"), (String) m.get("train"), num(m.get("offset")),
                    (String) m.get("from"), (String) m.get("to"), m.containsKey("minutes") ? num(m.get("minutes")) : 0));
        }
    }

    private static int num(Object o) {
        return ((Number) o).intValue();
    }

    Train train(String number) {
        return number == null ? null : trains.get(number.trim());
    }

    String name(String code) {
        Station s = stations.get(code);
        return s == null ? code : s.name();
    }

    /** "Name (CODE)". */
    String label(String code) {
        return name(code) + " (" + code + ")";
    }

    /** The bundled trains.json: ["NUMBER/NAME", ...]. */
    String trainsJson() {
        List<Object> list = new ArrayList<>();
        for (Train t : trains.values()) list.add(t.number() + "/" + t.name());
        return json(list);
    }

    /** The bundled stations.json: {"CODE": "Name - CODE", ...}. */
    String stationsJson() {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Station s : stations.values()) map.put(s.code(), s.name() + " - " + s.code());
        return json(map);
    }

    // ---- running model: a run is identified by its start date (the date at the first stop) ----

    static boolean runs(Train t, LocalDate start) {
        return t.days().charAt(start.getDayOfWeek().getValue() - 1) == 'Y';
    }

    /** Running days as seen at stop i (Monday first), shifted by the stop's day number. */
    static String daysAt(Train t, int i) {
        StringBuilder b = new StringBuilder();
        for (int w = 0; w < 7; w++) b.append(t.days().charAt(Math.floorMod(w - (t.stops().get(i).day() - 1), 7)));
        return b.toString();
    }

    static LocalDate startFor(Train t, int i, LocalDate dateAtStop) {
        return dateAtStop.minusDays(t.stops().get(i).day() - 1);
    }

    static LocalDateTime schArr(Train t, int i, LocalDate start) {
        Stop s = t.stops().get(i);
        return start.plusDays(s.day() - 1L).atTime(LocalTime.parse(s.arr().isEmpty() ? s.dep() : s.arr()));
    }

    static LocalDateTime schDep(Train t, int i, LocalDate start) {
        Stop s = t.stops().get(i);
        LocalDateTime d = start.plusDays(s.day() - 1L).atTime(LocalTime.parse(s.dep().isEmpty() ? s.arr() : s.dep()));
        return d.isBefore(schArr(t, i, start)) ? d.plusDays(1) : d;
    }

    /** Minutes late at stop i on the run that started on start. */
    static int delay(Train t, LocalDate start, int i) {
        // Delay here is a fixed hash of the train number and the run's start date, growing with
        // the stop index, rather than a reported value as a live running-status service gives. The
        // same run and stop always get the same minutes, and avgDelay just averages this over the
        // seven previous start dates.
        long h = Math.floorMod(Long.parseLong(t.number()) * 31 + start.toEpochDay() * 17, 97);
        return (int) (h % 15 + i * (h % 6));
    }

    /** Average delay at stop i over the week before today. */
    static int avgDelay(Train t, int i) {
        int sum = 0;
        for (int k = 1; k <= 7; k++) sum += delay(t, LocalDate.now().minusDays(k), i);
        return Math.round(sum / 7f);
    }

    static LocalDateTime actArr(Train t, int i, LocalDate start) {
        return schArr(t, i, start).plusMinutes(delay(t, start, i));
    }

    static LocalDateTime actDep(Train t, int i, LocalDate start) {
        return schDep(t, i, start).plusMinutes(delay(t, start, i));
    }

    /** {current stop index, 1 if it has left that stop else 0}; index 0 and 0 before the start. */
    static int[] position(Train t, LocalDate start, LocalDateTime now) {
        // Position is worked out only from the clock against these computed times, with no reports
        // from along the route.
        int last = t.stops().size() - 1;
        if (now.isBefore(actDep(t, 0, start))) return new int[]{0, 0};
        int cur = 0, departed = 1;
        for (int i = 1; i <= last && !actArr(t, i, start).isAfter(now); i++) {
            cur = i;
            departed = i < last && !actDep(t, i, start).isAfter(now) ? 1 : 0;
        }
        return new int[]{cur, departed};
    }

    static long minutes(LocalDateTime a, LocalDateTime b) {
        return ChronoUnit.MINUTES.between(a, b);
    }

    // ---- fares ----

    private static final double[] RATE = {3.6, 2.1, 1.5, 1.3, 1.2, 0.55, 0.3, 1.4};
    private static final int[] RESERVATION = {60, 50, 40, 40, 25, 20, 15, 40};
    private static final int[] CATERING = {350, 300, 250, 150, 0, 0, 0, 0};

    static int classIndex(String cls) {
        for (int k = 0; k < CLASSES.length; k++) if (CLASSES[k].equalsIgnoreCase(cls)) return k;
        return -1;
    }

    /** Fare breakdown for km kilometres in class cls and quota (GN, TQ, PT, SS, ...), rupees, in the fixed 12-row order. */
    static Map<String, Integer> fare(Train t, String cls, int km, String quota) {
        int k = classIndex(cls);
        boolean ac = k <= 3 || k == 7;
        boolean premium = t.type().equals("RAJDHANI") || t.type().equals("SHATABDI");
        boolean superfast = premium || t.type().equals("SUPERFAST");
        // Fares come from the fixed per-km rates and flat per-class charges in this file, indexed
        // in CLASSES order, not from a tariff service. Fuel Amount, Other Charge and WP Service
        // Tax are always 0.
        int base = Math.max(10, (int) Math.round(RATE[k] * km));
        int sf = !superfast ? 0 : k == 0 ? 75 : k == 5 ? 30 : k == 6 ? 15 : 45;
        int concession = quota.equalsIgnoreCase("SS") ? -Math.round(base * 0.4f) : 0;
        int tatkal = quota.equalsIgnoreCase("TQ") || quota.equalsIgnoreCase("PT") ? Math.round(base * 0.3f) : 0;
        int dynamic = quota.equalsIgnoreCase("PT") ? Math.round(base * 0.2f) : 0;
        int catering = premium ? CATERING[k] : 0;
        int service = ac ? Math.round((base + RESERVATION[k] + sf + concession + tatkal + dynamic) * 0.05f) : 0;
        Map<String, Integer> f = new LinkedHashMap<>();
        f.put("Base Fare", base);
        f.put("Reservation Charges", RESERVATION[k]);
        f.put("Superfast Charges", sf);
        f.put("Fuel Amount", 0);
        f.put("Concession", concession);
        f.put("Tatkal Fare", tatkal);
        f.put("Service Tax", service);
        f.put("Other Charge", 0);
        f.put("Catering Charge", catering);
        f.put("Dynamic Fare", dynamic);
        f.put("Total Fare", base + RESERVATION[k] + sf + concession + tatkal + service + catering + dynamic);
        f.put("WP Service Tax", 0);
        return f;
    }

    // ---- JSON ----

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String json(Object o) {
        StringBuilder b = new StringBuilder();
        write(b, o);
        return b.toString();
    }

    private static void write(StringBuilder b, Object o) {
        if (o instanceof Map<?, ?> m) {
            b.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : m.entrySet()) {
                b.append(sep);
                write(b, String.valueOf(e.getKey()));
                b.append(':');
                write(b, e.getValue());
                sep = ",";
            }
            b.append('}');
        } else if (o instanceof List<?> l) {
            b.append('[');
            for (int i = 0; i < l.size(); i++) {
                if (i > 0) b.append(',');
                write(b, l.get(i));
            }
            b.append(']');
        } else if (o instanceof Number || o instanceof Boolean || o == null) {
            b.append(o);
        } else {
            b.append('"');
            for (char c : o.toString().toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        }
    }

    static Object parse(String s) {
        int[] pos = {0};
        return value(s, pos);
    }

    private static Object value(String s, int[] p) {
        ws(s, p);
        char c = s.charAt(p[0]);
        if (c == '{') {
            Map<String, Object> m = new LinkedHashMap<>();
            p[0]++;
            ws(s, p);
            if (s.charAt(p[0]) == '}') { p[0]++; return m; }
            while (true) {
                ws(s, p);
                String key = (String) value(s, p);
                ws(s, p);
                p[0]++; // ':'
                m.put(key, value(s, p));
                ws(s, p);
                if (s.charAt(p[0]++) == '}') return m;
            }
        }
        if (c == '[') {
            List<Object> l = new ArrayList<>();
            p[0]++;
            ws(s, p);
            if (s.charAt(p[0]) == ']') { p[0]++; return l; }
            while (true) {
                l.add(value(s, p));
                ws(s, p);
                if (s.charAt(p[0]++) == ']') return l;
            }
        }
        if (c == '"') {
            StringBuilder b = new StringBuilder();
            p[0]++;
            while ((c = s.charAt(p[0]++)) != '"') {
                if (c == '\\') {
                    c = s.charAt(p[0]++);
                    if (c == 'u') { b.append((char) Integer.parseInt(s.substring(p[0], p[0] + 4), 16)); p[0] += 4; }
                    else b.append(switch (c) { case 'n' -> '\n'; case 't' -> '\t'; case 'r' -> '\r'; case 'b' -> '\b'; case 'f' -> '\f'; default -> c; });
                } else b.append(c);
            }
            return b.toString();
        }
        int start = p[0];
        while (p[0] < s.length() && ",}] \t\r\n".indexOf(s.charAt(p[0])) < 0) p[0]++;
        String w = s.substring(start, p[0]);
        if (w.equals("true") || w.equals("false")) return Boolean.valueOf(w);
        if (w.equals("null")) return null;
        return w.contains(".") || w.contains("e") || w.contains("E") ? (Object) Double.valueOf(w) : (Object) Long.valueOf(w);
    }

    private static void ws(String s, int[] p) {
        while (p[0] < s.length() && Character.isWhitespace(s.charAt(p[0]))) p[0]++;
    }
}
