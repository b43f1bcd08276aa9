// JSON services of the stand-in (api.indianrails.in and findtrains.example), each answer computed from the data and the clock.
package standin;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class Api {
    private static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("HH:mm");
    private static final DateTimeFormatter LOOSE_DMY = DateTimeFormatter.ofPattern("d-M-yyyy");
    private static final String[] DAY_NAMES = {"MON", "TUE", "WED", "THU", "FRI", "SAT", "SUN"};

    private Api() {}

    private static LocalDate date(String s) {
        try {
            return LocalDate.parse(s, LOOSE_DMY);
        } catch (DateTimeParseException | NullPointerException e) {
            return null;
        }
    }

    /**
     * ?fromStation=&toStation= : trains calling at both, in that order. daysOfWeek is Monday-first as seen at the
     * source station; fares are totals for quota GN, 8 fixed slots (1A 2A 3A CC FC SL 2S 3E, "0" when absent) when
     * fixed, else one per running class in that order.
     */
    static String findTrains(Data d, Map<String, String> p, boolean fixed) {
        String from = p.getOrDefault("fromStation", ""), to = p.getOrDefault("toStation", "");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Data.Train t : d.trains.values()) {
            int i = t.index(from), j = t.index(to);
            if (i < 0 || j <= i) continue;
            Data.Stop a = t.stops().get(i), b = t.stops().get(j);
            long min = Data.minutes(Data.schDep(t, i, LocalDate.now()), Data.schArr(t, j, LocalDate.now()));
            int km = b.distance() - a.distance();
            StringBuilder classes = new StringBuilder();
            List<Object> fares = new ArrayList<>();
            for (String c : Data.CLASSES) {
                boolean has = t.classes().contains(c);
                classes.append(has ? '1' : '0');
                if (has) fares.add(String.valueOf(Data.fare(t, c, km, "GN").get("Total Fare")));
                else if (fixed) fares.add("0");
            }
            out.add(Data.obj("trainNumber", t.number(), "trainName", t.name(), "departureTime", a.dep(), "arrivalTime", b.arr(),
                    "duration", String.format("%d.%02d", min / 60, min % 60), "originStation", d.label(a.code()),
                    "destinationStation", d.label(b.code()), "daysOfWeek", Data.daysAt(t, i).replace('Y', '1').replace('N', '0'),
                    "classes", classes.toString(), "distance", String.valueOf(km), "distance_str", String.valueOf(km),
                    "trainType", t.type(), "avgSpeed", String.valueOf(Math.round(km * 60.0 / min)),
                    "pantry", t.pantry() ? "1" : "0", "fares", fares));
        }
        out.sort(Comparator.comparing(m -> (String) m.get("departureTime")));
        return Data.json(Data.obj("trainData", out));
    }

    /** ?trainNum= : the route; v1 adds trainNumber, trainName and coachPosition. Unknown train: no stops. */
    static String schedule(Data d, Map<String, String> p, boolean v1) {
        Data.Train t = d.train(p.get("trainNum"));
        List<Object> rows = new ArrayList<>();
        StringBuilder days = new StringBuilder("Runs On:");
        if (t == null) {
            days.append(" NONE");
        } else {
            for (int w = 0; w < 7; w++) if (t.days().charAt(w) == 'Y') days.append(' ').append(DAY_NAMES[w]);
            int last = t.stops().size() - 1;
            for (int i = 0; i <= last; i++) {
                Data.Stop s = t.stops().get(i);
                rows.add(Data.obj("stationName", d.label(s.code()), "arrivalTime", i == 0 ? "Source" : s.arr(),
                        "departureTime", i == last ? "Destination" : s.dep(), "distance", String.valueOf(s.distance()),
                        "avgDelay", String.valueOf(Data.avgDelay(t, i)), "platform", s.platform(), "day", String.valueOf(s.day())));
            }
        }
        Map<String, Object> out = Data.obj("daysRunning", days.toString(), "scheduleData", rows);
        if (v1) {
            out.put("trainNumber", t == null ? "" : t.number());
            out.put("trainName", t == null ? "" : t.name());
            out.put("coachPosition", t == null ? List.of() : coaches(t));
        }
        return Data.json(out);
    }

    /** Coach order from the engine: L, SLR, GEN, then each class's coaches (3E, AC first, sleeper, chair, seats), pantry, GEN, SLR. */
    static List<Object> coaches(Data.Train t) {
        List<Object> c = new ArrayList<>(List.of("L", "SLR", "GEN"));
        String[][] order = {{"1A", "H", "1"}, {"2A", "A", "2"}, {"3A", "B", "4"}, {"3E", "M", "2"}, {"CC", "C", "6"},
                {"FC", "F", "1"}, {"SL", "S", "8"}, {"2S", "D", "3"}};
        for (String[] o : order) {
            if (!t.classes().contains(o[0])) continue;
            for (int n = 1; n <= Integer.parseInt(o[2]); n++) c.add(o[1] + n);
            if (o[0].equals("3A") && t.pantry()) c.add("PC");
        }
        if (t.pantry() && !t.classes().contains("3A")) c.add("PC");
        c.addAll(List.of("GEN", "SLR"));
        return c;
    }

    private static String error(String msg) {
        return Data.json(Data.obj("error", msg));
    }

    /**
     * ?trainNo=&dt=dd-MM-yyyy&sourceStation=&destinationStation=&class=&quota= : 6 consecutive dates from dt, each
     * {"date":"yyyy-M-d" (unpadded, year first, as SeatAvailability_Fragment's paging splits it),"status":...};
     * statuses "AVAILABLE 0042", "RAC 7", "WL 12" or "NOT RUNNING". Bad input: {"error":"Reason - details"}.
     */
    static String seats(Data d, Map<String, String> p) {
        Data.Train t = d.train(p.get("trainNo"));
        if (t == null) return error("Invalid train - train " + p.get("trainNo") + " not found");
        int i = t.index(p.getOrDefault("sourceStation", "")), j = t.index(p.getOrDefault("destinationStation", ""));
        if (i < 0 || j <= i) return error("Invalid stations - the train does not run from " + p.get("sourceStation") + " to " + p.get("destinationStation"));
        String cls = p.getOrDefault("class", "").toUpperCase();
        if (!t.classes().contains(cls)) return error("Invalid class - class " + cls + " not available in train " + t.number());
        LocalDate dt = date(p.get("dt"));
        if (dt == null) return error("Invalid date - " + p.get("dt"));
        if (dt.isBefore(LocalDate.now())) return error("Date over - journey date " + p.get("dt") + " has passed");
        String quota = p.getOrDefault("quota", "GN").toUpperCase();
        int k = Data.classIndex(cls);
        int[] berths = {24, 92, 256, 234, 30, 576, 300, 160};
        int cap = quota.equals("GN") ? berths[k] : quota.equals("TQ") ? berths[k] * 15 / 100 : Math.max(4, berths[k] / 20);
        List<Object> out = new ArrayList<>();
        for (int n = 0; n < 6; n++) {
            LocalDate day = dt.plusDays(n);
            String status;
            if (!Data.runs(t, Data.startFor(t, i, day))) {
                status = "NOT RUNNING";
            } else {
                long ahead = day.toEpochDay() - LocalDate.now().toEpochDay();
                double load = (1.1 - ahead / 40.0) * (0.8 + Math.floorMod(Long.parseLong(t.number()) + day.getDayOfYear() + k * 7L + j, 10) / 20.0);
                int free = cap - (int) Math.round(cap * load);
                status = free > 0 ? String.format("AVAILABLE %04d", free) : -free <= cap / 10 + 1 ? "RAC " + (1 - free) : "WL " + (-free - cap / 10);
            }
            out.add(Data.obj("date", day.getYear() + "-" + day.getMonthValue() + "-" + day.getDayOfMonth(), "status", status));
        }
        return Data.json(Data.obj("seatAvailability", out));
    }

    /** Same request as seats: the fare breakdown (12 rows in fixed order, zero rows kept) for that journey. */
    static String fare(Data d, Map<String, String> p) {
        Data.Train t = d.train(p.get("trainNo"));
        if (t == null) return error("Invalid train - train " + p.get("trainNo") + " not found");
        String src = p.getOrDefault("sourceStation", ""), dst = p.getOrDefault("destinationStation", "");
        int i = t.index(src), j = t.index(dst);
        if (i < 0 || j <= i) return error("Invalid stations - the train does not run from " + src + " to " + dst);
        String cls = p.getOrDefault("class", "").toUpperCase();
        if (!t.classes().contains(cls)) return error("Invalid class - class " + cls + " not available in train " + t.number());
        LocalDate dt = date(p.get("dt"));
        if (dt == null) return error("Invalid date - " + p.get("dt"));
        if (!Data.runs(t, Data.startFor(t, i, dt))) return error("Train not running - train " + t.number() + " does not leave " + src + " on " + p.get("dt"));
        String quota = p.getOrDefault("quota", "GN").toUpperCase();
        int km = t.stops().get(j).distance() - t.stops().get(i).distance();
        List<Object> rows = new ArrayList<>();
        for (Map.Entry<String, Integer> e : Data.fare(t, cls, km, quota).entrySet()) {
            rows.add(Data.obj("fareType", e.getKey(), "fare", String.valueOf(e.getValue())));
        }
        return Data.json(Data.obj(
                "clusterStation", List.of(Data.obj("trainNo", t.number(), "trainName", t.name(), "dt", dt.format(Data.DMY),
                        "sourceStation", d.label(src.toUpperCase()), "destinationStation", d.label(dst.toUpperCase()), "quota", quota)),
                "trainType", List.of(Data.obj("distance", String.valueOf(km))),
                "fareDetail", rows));
    }

    /** ?station=CODE : every train calling there today (by its date at the station), with the running model's delays. */
    static String liveStation(Data d, Map<String, String> p) {
        String code = p.getOrDefault("station", "").toUpperCase();
        if (!d.stations.containsKey(code)) return Data.json(Data.obj("titleString", "Station " + code + " not found", "scheduleData", List.of()));
        LocalDate today = LocalDate.now();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Data.Train t : d.trains.values()) {
            int k = t.index(code);
            if (k < 0) continue;
            LocalDate start = Data.startFor(t, k, today);
            if (!Data.runs(t, start)) continue;
            Data.Stop s = t.stops().get(k);
            int late = Data.delay(t, start, k);
            boolean first = k == 0, last = k == t.stops().size() - 1;
            String lateText = String.format("%02d:%02d", late / 60, late % 60);
            rows.add(Data.obj("trainNumber", t.number() + " " + t.name(),
                    "scheduledTime", (first ? "SRC" : s.arr()) + " " + (last ? "DST" : s.dep()),
                    "delay", (first ? "-" : lateText) + " " + (last ? "-" : lateText),
                    "estimatedTime", (first ? "SRC" : Data.actArr(t, k, start).format(HM)) + " " + (last ? "DST" : Data.actDep(t, k, start).format(HM)),
                    "platformNo", s.platform(),
                    "_sort", first ? s.dep() : s.arr()));
        }
        rows.sort(Comparator.comparing(m -> (String) m.get("_sort")));
        rows.forEach(m -> m.remove("_sort"));
        return Data.json(Data.obj("titleString", "Trains at " + d.label(code) + " on " + today.format(Data.DMY), "scheduleData", rows));
    }

    /** ?trainNum= : the runs that started yesterday, today and tomorrow (those the train makes), computed with the clock. */
    static String liveStatus(Data d, Map<String, String> p) {
        Data.Train t = d.train(p.get("trainNum"));
        if (t == null) return Data.json(Data.obj("days", List.of()));
        LocalDateTime now = LocalDateTime.now();
        String[] labels = {"Yesterday", "Today", "Tomorrow"};
        List<Object> days = new ArrayList<>();
        for (int n = -1; n <= 1; n++) {
            LocalDate start = LocalDate.now().plusDays(n);
            if (!Data.runs(t, start)) continue;
            int[] pos = Data.position(t, start, now);
            int last = t.stops().size() - 1;
            List<Object> stations = new ArrayList<>();
            for (int i = 0; i <= last; i++) {
                Data.Stop s = t.stops().get(i);
                int late = Data.delay(t, start, i);
                stations.add(Data.obj("stnCode", s.code(), "stnName", d.name(s.code()), "dayCnt", String.valueOf(s.day() - 1),
                        "journeyDate", start.plusDays(s.day() - 1L).format(Data.DMY),
                        "schArrTime", i == 0 ? "00:00" : s.arr(), "schDepTime", i == last ? "00:00" : s.dep(),
                        "actArr", i == 0 ? "00:00" : Data.actArr(t, i, start).format(HM),
                        "actDep", i == last ? "00:00" : Data.actDep(t, i, start).format(HM),
                        "delayArr", String.valueOf(i == 0 ? 0 : late), "delayDep", String.valueOf(late),
                        "distance", String.valueOf(s.distance()), "pfNo", s.platform(), "isCurStn", String.valueOf(i == pos[0]),
                        "dayDisplay", i == 0 || s.day() != t.stops().get(i - 1).day() ? "show" : "hide", "departed", String.valueOf(pos[1] == 1)));
            }
            days.add(Data.obj("startDate", start.format(Data.DMY), "label", labels[n + 1], "curStn", t.stops().get(pos[0]).code(),
                    "departed", String.valueOf(pos[1] == 1), "stations", stations));
        }
        return Data.json(Data.obj("trainNumber", t.number(), "trainName", t.name(), "days", days));
    }
}
