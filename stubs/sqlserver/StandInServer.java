// Stand-in for SQL Server, used for runs and tests: loads the schema and data into H2 and, as a program,
// serves them over H2's TCP server on localhost for the app (point -Dschoolmate.db.url at the URL it prints).
package sqlserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;
import java.util.Properties;

public final class StandInServer {

    /** Creates the DATENAME function and runs each SQL file (statements end with ';' at a line end, "--" lines are comments). */
    public static void load(Connection c, String... sqlFiles) throws SQLException, IOException {
        Statement st = c.createStatement();
        st.execute("CREATE ALIAS IF NOT EXISTS DATENAME FOR \"sqlserver.StandInServer.datename\"");
        for (String file : sqlFiles) {
            StringBuilder sql = new StringBuilder();
            for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
                if (line.trim().startsWith("--")) continue;
                sql.append(line).append('\n');
                if (line.trim().endsWith(";")) {
                    st.execute(sql.substring(0, sql.lastIndexOf(";")));
                    sql.setLength(0);
                }
            }
            if (sql.toString().trim().length() > 0) st.execute(sql.toString());
        }
        st.close();
    }

    public static void main(String[] args) throws Exception {
        String port = args.length > 0 ? args[0] : "9092";
        org.h2.tools.Server.createTcpServer("-tcpPort", port, "-ifNotExists").start();
        String db = "mem:schoolmate;MODE=MSSQLServer;IGNORECASE=TRUE";
        load(new StandInDriver().connect(StandInDriver.PREFIX + "jdbc:h2:" + db + ";DB_CLOSE_DELAY=-1", new Properties()),
                "src/main/sql/schema.sql", "stubs/demo-data.sql");
        System.out.println("-Dschoolmate.db.url=" + StandInDriver.PREFIX + "jdbc:h2:tcp://localhost:" + port + "/" + db);
    }

    /** SQL Server's DATENAME for the one part the code asks for, MONTH: the English month name. */
    public static String datename(String part, Timestamp d) {
        if (d == null) return null;
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        return new DateFormatSymbols(Locale.US).getMonths()[c.get(Calendar.MONTH)];
    }
}
