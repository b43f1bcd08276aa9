// HTML pages of the stand-in (running status, PNR form answer, exception lists, news), laid out as the app's jsoup parsers read them.
package standin;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.util.Locale;
import java.util.Map;

final class Pages {
    private static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("HH:mm");
    private static final DateTimeFormatter DMMMY = new DateTimeFormatterBuilder().parseCaseInsensitive()
            .appendPattern("dd-MMM-yyyy").toFormatter(Locale.ENGLISH);
    private static final String TABLE = "<table class=\"table table-bordered table-condensed table-striped\">";

    private Pages() {}

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body + "</body></html>";
    }

    private static String late(int minutes) {
        return minutes == 0 ? "on time" : minutes + " min late";
    }

    /** /train-running-status/NO?day=yesterday|today|tomorrow : the run that started that day, current stop from the clock. */
    static String running(Data d, String no, String day) {
        Data.Train t = d.train(no);
        int n = switch (day.toLowerCase()) {
            case "yesterday" -> -1;
            case "today" -> 0;
            case "tomorrow" -> 1;
            default -> 99;
        };
        String head1 = t == null ? "Train " + esc(no) : t.number() + " " + t.name(), head2 = "-", title;
        StringBuilder rows = new StringBuilder();
        if (t == null) {
            title = "Train " + esc(no) + " not found";
        } else if (n == 99) {
            title = "No running status for " + esc(day);
        } else {
            // Only yesterday, today and tomorrow get a status; any other day value gives a title
            // with no rows.
            LocalDate start = LocalDate.now().plusDays(n);
            head2 = "Journey starting " + start.format(Data.DMY);
            if (!Data.runs(t, start)) {
                title = "Train " + t.number() + " does not run on " + start.format(Data.DMY);
            } else {
                LocalDateTime now = LocalDateTime.now();
                int[] pos = Data.position(t, start, now);
                int last = t.stops().size() - 1, cur = pos[0];
                int curLate = Data.delay(t, start, cur);
                if (cur == 0 && pos[1] == 0) {
                    title = "Yet to start from " + d.label(t.stops().get(0).code()) + ", expected departure "
                            + Data.actDep(t, 0, start).format(HM);
                } else if (cur == last) {
                    title = "Reached " + d.label(t.stops().get(cur).code()) + " at " + Data.actArr(t, cur, start).format(HM) + ", " + late(curLate);
                } else if (pos[1] == 1) {
                    title = "Departed " + d.label(t.stops().get(cur).code()) + " at " + Data.actDep(t, cur, start).format(HM) + ", " + late(curLate);
                } else {
                    title = "Arrived at " + d.label(t.stops().get(cur).code()) + " at " + Data.actArr(t, cur, start).format(HM) + ", " + late(curLate);
                }
                for (int i = 0; i <= last; i++) {
                    Data.Stop s = t.stops().get(i);
                    int lateI = Data.delay(t, start, i);
                    String status;
                    if (i < cur || (i == cur && pos[1] == 1)) {
                        status = "Departed " + Data.actDep(t, i, start).format(HM) + ", " + late(lateI);
                    } else if (i == cur && (cur > 0 || pos[1] == 1)) {
                        status = "Arrived " + Data.actArr(t, i, start).format(HM) + ", " + late(lateI);
                    } else {
                        status = "Expected " + (i == 0 ? Data.actDep(t, i, start) : Data.actArr(t, i, start)).format(HM) + ", " + late(lateI);
                    }
                    rows.append("<div class=\"well well-sm\"><span class=\"").append(i == cur ? "ind-flash" : "ind").append("\"></span>")
                            .append("<div>").append(d.label(s.code())).append("</div>")
                            .append("<div><span>Day ").append(s.day()).append("</span></div>")
                            .append("<div><span>").append(i == 0 ? "SRC" : s.arr()).append("</span></div>")
                            .append("<div><span>").append(i == last ? "DST" : s.dep()).append("</span></div>")
                            .append("<div><span>").append(status).append("</span></div></div>\n");
                }
            }
        }
        return page("Running status", "<div class=\"container\"><div class=\"row\"><div class=\"col-md-8 offset-md-2\"><div>"
                + "<div class=\"col-12\">" + head1 + "</div><div class=\"col-12\">" + head2 + "</div><div class=\"col-12\">" + title + "</div>\n"
                + rows + "</div></div></div></div>");
    }

    /** POST lccp_pnrno1=PNR : two "table table-striped table-bordered" tables; an unknown PNR gets a page without them. */
    static String pnr(Data d, Map<String, String> p) {
        String no = p.getOrDefault("lccp_pnrno1", "");
        Data.Pnr r = d.pnrs.get(no);
        Data.Train t = r == null ? null : d.train(r.train());
        if (t == null) return page("PNR Status", "<h3>PNR Status</h3><p>PNR No. " + esc(no) + " is not valid or has been flushed.</p>");
        LocalDate today = LocalDate.now();
        int i = t.index(r.from());
        LocalDate doj = today.plusDays(r.journeyOffset());
        while (!Data.runs(t, Data.startFor(t, i, doj))) doj = doj.plusDays(1);
        LocalDateTime departure = Data.schDep(t, i, Data.startFor(t, i, doj));
        // The chart counts as prepared from four hours before the scheduled departure at the
        // boarding stop, with no other condition.
        boolean chart = !LocalDateTime.now().isBefore(departure.minusHours(4));
        // Waiting-list and RAC numbers fall by 2 for each day from booking up to today, or up to
        // the journey date if that is earlier. For example, a booking made 3 days ago that is
        // still ahead gives moved = 6, so "WL 5" becomes confirmed. A confirmed passenger gets
        // coach prefix+1 and berth 10+n (RAC: 30+n), made up here rather than taken from a
        // reservation system.
        long moved = 2 * Math.max(0, Math.min(today.toEpochDay(), doj.toEpochDay()) - today.plusDays(r.bookedOffset()).toEpochDay());
        String prefix = "HABCFSDM".substring(Data.classIndex(r.cls()), Data.classIndex(r.cls()) + 1);
        StringBuilder pax = new StringBuilder();
        int n = 0;
        for (String booking : r.passengers()) {
            n++;
            String current = booking;
            String[] w = booking.split(" ");
            if (w.length == 2 && (w[0].equals("WL") || w[0].equals("RAC"))) {
                long left = Long.parseLong(w[1]) - moved;
                current = left > 0 ? w[0] + " " + left : "CNF/" + prefix + "1/" + (w[0].equals("RAC") ? 30 + n : 10 + n);
            }
            String coach = current.startsWith("CNF/") ? current.split("/")[1] : "-";
            pax.append("<tr><td>").append(booking).append("</td><td>").append(current).append("</td><td>").append(coach).append("</td></tr>");
        }
        String table = "<table class=\"table table-striped table-bordered\">";
        return page("PNR Status", "<h3>PNR Status</h3>" + table
                + "<tr><th colspan=\"4\">PNR " + no + "</th></tr>"
                + "<tr><th>Train Number</th><th>Train Name</th><th>Boarding Date</th><th>Class</th></tr>"
                + "<tr><td>" + t.number() + "</td><td>" + t.name() + "</td><td>" + doj.format(Data.DMY) + "</td><td>" + r.cls() + "</td></tr>"
                + "<tr><th>From</th><th>To</th><th>Reserved Upto</th><th>Boarding Point</th></tr>"
                + "<tr><td>" + d.name(r.from()) + "</td><td>" + d.name(r.to()) + "</td><td>" + r.to() + "</td><td>" + r.from() + "</td></tr>"
                + "</table>" + table
                + "<tr><th>Booking Status</th><th>Current Status</th><th>Coach Position</th></tr>" + pax
                + "<tr><td>Charting Status</td><td>" + chart + "</td></tr></table>");
    }

    /**
     * /mntes/q with excpType EC (fully cancelled), EPC (partially), ER (rescheduled) or ED (diverted), from the form
     * or the query; the list for excpDate (dd-MMM-yyyy), today when absent. Trains are listed by their start date;
     * the server's today is India's (a device in another zone may ask for another day).
     */
    static String exceptions(Data d, Map<String, String> p) {
        String type = p.getOrDefault("excpType", "").toUpperCase();
        LocalDate today = LocalDate.now(ZoneId.of("Asia/Kolkata")), date;
        try {
            date = LocalDate.parse(p.getOrDefault("excpDate", ""), DMMMY);
        } catch (DateTimeParseException e) {
            date = today;
        }
        String what = switch (type) {
            case "EC" -> "Fully Cancelled Trains";
            case "EPC" -> "Partially Cancelled Trains";
            case "ER" -> "Rescheduled Trains";
            case "ED" -> "Diverted Trains";
            default -> null;
        };
        if (what == null) return page("Exceptional Trains", "<p>Unknown list " + esc(type) + "</p>");
        StringBuilder b = new StringBuilder(TABLE);
        b.append("<tr><th colspan=\"4\">").append(what).append(" on ").append(date.format(DMMMY)).append("</th></tr>");
        b.append(switch (type) {
            case "EC" -> "<tr><th>Train</th><th>Type</th><th>Start Time</th><th>Status</th></tr>";
            case "EPC" -> "<tr><th>Train</th><th>Type</th><th>Start Time</th><th>Cancelled</th></tr><tr><th></th><th></th><th></th><th>From / To</th></tr>";
            case "ER" -> "<tr><th>Train</th><th>Date</th><th>Start Time</th><th>Rescheduled</th></tr><tr><th></th><th></th><th></th><th>New Time / Delay</th></tr>";
            default -> "<tr><th>Train</th><th>Date</th><th>Start Time</th><th>Diverted</th></tr><tr><th></th><th></th><th></th><th>From / To</th></tr>";
        });
        for (Data.Excp e : d.exceptions) {
            Data.Train t = d.train(e.train());
            if (t == null || !e.type().equals(type) || !today.plusDays(e.offset()).equals(date)) continue;
            String src = t.stops().get(0).code(), dst = t.stops().get(t.stops().size() - 1).code(), start = t.stops().get(0).dep();
            String route = src + "-" + dst, on = date.format(DMMMY);
            b.append("<tr>").append(switch (type) {
                case "EC" -> "<td><span>" + t.number() + "</span> <a>" + t.name() + "</a> <font>" + t.type() + "</font> <font>" + on
                        + "</font> <font>" + route + "</font></td><td>Fully Cancelled</td><td>" + start + "</td><td>Cancelled</td>";
                case "EPC" -> "<td><span>" + t.number() + "</span> <a>" + t.name() + "</a> <font>" + route + "</font></td><td>"
                        + t.type() + "</td><td>" + start + "</td><td><span>" + d.name(e.from()) + " [" + e.from() + "</span> <span>"
                        + d.name(e.to()) + " [" + e.to() + "</span></td>";
                case "ER" -> "<td><span>" + t.number() + " [" + t.name() + "]</span> <font>" + t.type() + "</font> <font>" + route
                        + "</font></td><td>" + on + "</td><td>" + start + "</td><td><span>"
                        + Data.schDep(t, 0, date).plusMinutes(e.minutes()).format(DateTimeFormatter.ofPattern("HH:mm dd-MMM", Locale.ENGLISH))
                        + "</span> <span>" + String.format("%02d:%02d", e.minutes() / 60, e.minutes() % 60) + "</span></td>";
                default -> "<td><span>" + t.number() + " [" + t.name() + "]</span> <font>" + t.type() + "</font> <font>" + route
                        + "</font></td><td>" + on + "</td><td>" + start + "</td><td><font>" + e.from() + "</font> <span>" + d.name(e.from())
                        + "</span> <font>" + e.to() + "</font> <span>" + d.name(e.to()) + "</span></td>";
            }).append("</tr>");
        }
        return page(what, b.append("</table>").toString());
    }

    /** The alerts page: exceptional trains of today and the next two days. */
    static String news(Data d) {
        StringBuilder b = new StringBuilder("<h2>Railway alerts</h2><ul>");
        for (int n = 0; n <= 2; n++) {
            LocalDate day = LocalDate.now().plusDays(n);
            for (Data.Excp e : d.exceptions) {
                Data.Train t = d.train(e.train());
                if (t == null || e.offset() != n) continue;
                String what = switch (e.type()) {
                    case "EC" -> "is cancelled";
                    case "EPC" -> "is cancelled between " + d.label(e.from()) + " and " + d.label(e.to());
                    case "ER" -> "is rescheduled by " + e.minutes() + " minutes";
                    default -> "is diverted between " + d.label(e.from()) + " and " + d.label(e.to());
                };
                b.append("<li>").append(day.format(Data.DMY)).append(": ").append(t.number()).append(' ').append(t.name())
                        .append(' ').append(what).append(".</li>");
            }
        }
        return page("Railway alerts", b.append("</ul>").toString());
    }
}
