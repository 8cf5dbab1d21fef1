// Stand-in for SQL Server, used for runs and tests: a JDBC driver for "jdbc:standin:<H2 URL>" that opens
// H2 (MODE=MSSQLServer) and passes the app's JDBC calls through a thin wrapper supplying what H2 lacks.
package sqlserver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Imitates SQL Server on top of H2 through proxies: Wrapper rewrites SQL text and turns date-like
 * string parameters into DATE or TIMESTAMP values on the way to H2, while a {call} statement runs
 * a Java method in Procedures rather than a stored procedure on a server.
 */
public class StandInDriver implements Driver {
    static final String PREFIX = "jdbc:standin:";
    private static final Pattern DATENAME = Pattern.compile("(?i)\\bDATENAME\\s*\\(\\s*(\\w+)\\s*,");
    private static final Pattern LITERAL = Pattern.compile("'([^']*)'");
    private static final Pattern CALL = Pattern.compile("(?is)\\s*\\{\\s*call\\s+(?:\\w+\\.)*(\\w+)\\s*(\\(.*\\))?\\s*\\}\\s*");
    // the device's DateFormat.getDateTimeInstance() text in en_US (with or without the comma after the year)
    private static final String[] DATE_FORMATS = {"MMM d, yyyy, h:mm:ss a", "MMM d, yyyy h:mm:ss a", "MM/dd/yyyy", "MM-dd-yyyy"};

    static {
        try {
            DriverManager.registerDriver(new StandInDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) return null;
        Connection h2 = new org.h2.Driver().connect(url.substring(PREFIX.length()), info);
        return (Connection) wrap(Connection.class, new Wrapper(h2));
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }

    static Object wrap(Class<?> type, InvocationHandler h) {
        return Proxy.newProxyInstance(StandInDriver.class.getClassLoader(), new Class<?>[]{type}, h);
    }

    /** DATENAME(MONTH, x) becomes DATENAME('MONTH', x); a string literal in a SQL Server date form becomes a TIMESTAMP literal. */
    static String rewrite(String sql) {
        if (sql == null) return null;
        // Only a quoted literal that matches one of DATE_FORMATS in full becomes a TIMESTAMP; SQL
        // Server converts many more string forms, and those stay text here for H2.
        Matcher m = LITERAL.matcher(DATENAME.matcher(sql).replaceAll("DATENAME('$1',"));
        StringBuffer b = new StringBuffer();
        while (m.find()) {
            Timestamp t = toTimestamp(m.group(1));
            m.appendReplacement(b, t == null ? "$0" : "TIMESTAMP '" + t + "'");
        }
        return m.appendTail(b).toString();
    }

    /** The date strings SQL Server turns into datetime values the code relies on, or null. */
    static Timestamp toTimestamp(String s) {
        if (s == null) return null;
        s = s.replace('\u202F', ' ').replace('\u00A0', ' ');
        for (String f : DATE_FORMATS) {
            SimpleDateFormat df = new SimpleDateFormat(f, Locale.US);
            df.setLenient(false);
            ParsePosition p = new ParsePosition(0);
            Date d = df.parse(s, p);
            if (d != null && p.getIndex() == s.length()) return new Timestamp(d.getTime());
        }
        return null;
    }

    /** Passes calls to the H2 object, rewriting SQL text and converting date strings on the way. */
    static final class Wrapper implements InvocationHandler {
        final Object target;

        Wrapper(Object target) {
            this.target = target;
        }

        @Override
        public Object invoke(Object proxy, Method m, Object[] a) throws Throwable {
            String n = m.getName();
            if (a != null && a.length > 0 && a[0] instanceof String
                    && (n.startsWith("prepare") || n.startsWith("execute") || n.equals("addBatch"))) {
                Matcher call = CALL.matcher((String) a[0]);
                if (n.equals("prepareCall") && call.matches()) {
                    // The owner prefix is dropped, and {?= call ...} does not match, so that form
                    // goes to H2 as plain SQL.
                    return wrap(CallableStatement.class, new Call((Connection) proxy, call.group(1)));
                }
                a[0] = rewrite((String) a[0]);
            }
            if (n.equals("setString") && target instanceof PreparedStatement && a[0] instanceof Integer && a[1] != null) {
                Timestamp t = toTimestamp((String) a[1]);
                if (t != null && isDateParameter((PreparedStatement) target, (Integer) a[0])) {
                    // a DATE column takes the date part only, as SQL Server converts the string to the column's type
                    if (((PreparedStatement) target).getParameterMetaData().getParameterType((Integer) a[0]) == Types.DATE) {
                        ((PreparedStatement) target).setDate((Integer) a[0], java.sql.Date.valueOf(t.toLocalDateTime().toLocalDate()));
                        return null;
                    }
                    ((PreparedStatement) target).setTimestamp((Integer) a[0], t);
                    return null;
                }
            }
            Object r;
            try {
                r = m.invoke(target, a);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            return r instanceof Statement && m.getReturnType().isInterface() ? wrap(m.getReturnType(), new Wrapper(r)) : r;
        }

        // Converted where H2 types the parameter DATE/TIMESTAMP (=, <, IN, INSERT/UPDATE values), and where it gives no
        // type at all (precision 0: BETWEEN, CONVERT(DateTime, ?), LIKE); a parameter typed as text keeps the string.
        private static boolean isDateParameter(PreparedStatement st, int i) throws SQLException {
            ParameterMetaData md = st.getParameterMetaData();
            int t = md.getParameterType(i);
            return t == Types.DATE || t == Types.TIMESTAMP || t == Types.TIMESTAMP_WITH_TIMEZONE || md.getPrecision(i) == 0;
        }
    }

    /** A "{call owner.sp_Name(?,...)}" statement: runs sqlserver.Procedures.sp_Name(Connection, Object[]) on execute. */
    static final class Call implements InvocationHandler {
        final Connection con;
        final String name;
        final Map<Integer, Object> in = new TreeMap<>();
        final Map<Integer, Object> out = new TreeMap<>();

        Call(Connection con, String name) {
            this.con = con;
            this.name = name;
        }

        @Override
        public Object invoke(Object proxy, Method m, Object[] a) throws Throwable {
            String n = m.getName();
            if (m.getDeclaringClass() == Object.class) return m.invoke(this, a);
            if (n.equals("registerOutParameter")) {
                // The declared SQL type is ignored.
                out.put((Integer) a[0], null);
            } else if (n.startsWith("set") && a.length > 1 && a[0] instanceof Integer) {
                in.put((Integer) a[0], n.equals("setNull") ? null : a[1]);
            } else if (n.equals("execute") || n.equals("executeUpdate")) {
                run();
                return n.equals("execute") ? (Object) Boolean.FALSE : (Object) 0;
            } else if (n.startsWith("get") && a != null && a.length == 1 && a[0] instanceof Integer) {
                Object v = out.get(a[0]);
                if (m.getReturnType() == int.class) return v == null ? 0 : ((Number) v).intValue();
                if (m.getReturnType() == String.class) return v == null ? null : v.toString();
                return v;
            } else if (!n.equals("close")) {
                // getResultSet and every other call not handled above throw, so a procedure here
                // hands back only OUTPUT values, never result sets as SQL Server can.
                throw new SQLFeatureNotSupportedException(n);
            }
            return null;
        }

        private void run() throws Throwable {
            int size = 0;
            for (int i : in.keySet()) size = Math.max(size, i);
            for (int i : out.keySet()) size = Math.max(size, i);
            Object[] params = new Object[size];
            for (Map.Entry<Integer, Object> e : in.entrySet()) params[e.getKey() - 1] = e.getValue();
            for (Method p : Procedures.class.getMethods()) {
                if (p.getName().equalsIgnoreCase(name)) {
                    Object r;
                    try {
                        r = p.invoke(null, con, params);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    Object[] values = r instanceof Object[] ? (Object[]) r : new Object[]{r};
                    int k = 0;
                    // OUTPUT parameters take the returned values in index order; for example, a
                    // return of 2 fills the single registered parameter, and any extra registered
                    // ones get null.
                    for (Map.Entry<Integer, Object> e : out.entrySet()) e.setValue(k < values.length ? values[k++] : null);
                    return;
                }
            }
            throw new SQLException("Could not find stored procedure '" + name + "'.");
        }
    }
}
