// Writes the app's bundled data (src/main/assets/trains.json, stations.json, trains_and_stations_7.db) from the stand-in's railways.json.
package standin;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;

public final class MakeAssets {
    private MakeAssets() {}

    /** Optional argument: the assets directory (default src/main/assets). */
    public static void main(String[] args) throws Exception {
        Path dir = Path.of(args.length > 0 ? args[0] : "src/main/assets");
        Files.createDirectories(dir);
        Data d = StandIn.data();
        Files.writeString(dir.resolve("trains.json"), d.trainsJson(), StandardCharsets.UTF_8);
        Files.writeString(dir.resolve("stations.json"), d.stationsJson(), StandardCharsets.UTF_8);
        Path db = dir.resolve("trains_and_stations_7.db");
        Files.deleteIfExists(db);
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + db.toAbsolutePath())) {
            try (Statement s = c.createStatement()) {
                s.executeUpdate("CREATE TABLE android_metadata (locale TEXT)");
                s.executeUpdate("INSERT INTO android_metadata VALUES ('en_US')");
                s.executeUpdate("CREATE TABLE station (scode TEXT, sname TEXT, lng TEXT, lat TEXT)");
                s.executeUpdate("CREATE TABLE trains (tid INTEGER PRIMARY KEY, tno TEXT, tname TEXT, ttype TEXT, day TEXT, class TEXT, istnid TEXT, istno TEXT)");
                s.executeUpdate("CREATE TABLE schedule (tid INTEGER, scode TEXT, arrive TEXT, depart TEXT, day TEXT, distance TEXT)");
            }
            c.setAutoCommit(false);
            try (PreparedStatement st = c.prepareStatement("INSERT INTO station VALUES (?,?,?,?)")) {
                for (Data.Station s : d.stations.values()) {
                    st.setString(1, s.code());
                    st.setString(2, s.name());
                    st.setString(3, String.valueOf(s.lng()));
                    st.setString(4, String.valueOf(s.lat()));
                    st.executeUpdate();
                }
            }
            try (PreparedStatement tr = c.prepareStatement("INSERT INTO trains VALUES (?,?,?,?,?,?,?,?)");
                 PreparedStatement sc = c.prepareStatement("INSERT INTO schedule VALUES (?,?,?,?,?,?)")) {
                int tid = 0;
                for (Data.Train t : d.trains.values()) {
                    tid++;
                    tr.setInt(1, tid);
                    tr.setString(2, t.number());
                    tr.setString(3, t.name());
                    tr.setString(4, t.type());
                    tr.setString(5, t.days());
                    tr.setString(6, String.join(" ", t.classes()));
                    tr.setString(7, t.stops().get(0).code());
                    tr.setString(8, t.stops().get(t.stops().size() - 1).code());
                    tr.executeUpdate();
                    for (Data.Stop s : t.stops()) {
                        sc.setInt(1, tid);
                        sc.setString(2, s.code());
                        sc.setString(3, s.arr());
                        sc.setString(4, s.dep());
                        sc.setString(5, String.valueOf(s.day()));
                        sc.setString(6, String.valueOf(s.distance()));
                        sc.executeUpdate();
                    }
                }
            }
            c.commit();
            c.setAutoCommit(true);
            try (Statement s = c.createStatement()) {
                s.executeUpdate("PRAGMA user_version = 138");
            }
        }
        System.out.println("MakeAssets: wrote " + dir);
    }
}
