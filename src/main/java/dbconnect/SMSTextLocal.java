/*
 * Sends SMS messages through an HTTP gateway whose settings are kept on a remote SQL server. The
 * outer task reads the newest SMSAPI row for the logged-in school into static fields. The inner
 * SendSMS task then builds a form-encoded POST from those static fields. Because the values are
 * static and shared, the outer task must finish before any SendSMS runs; until then every gateway
 * value is null. SendSMS is an inner class, so it is created from an SMSTextLocal instance, as
 * outer.new SendSMS(...).
 */
package dbconnect;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

public class SMSTextLocal extends AsyncTask<String, String, String> {
    Context context;
    /**
     * The static gateway fields are filled by doInBackground and read by every SendSMS instance in
     * the process.
     */
    public static String URLs;
    SessionManager session;
    public static String SMSSender;
    public static String SMSEmail;
    /**
     * Starts as an empty string rather than null, so callers can test it before any row has been
     * read.
     */
    public static String SMSStatus = "";
    public static String SMSHash;
    public static String UserName;
    public SMSTextLocal(Context contex) {
        this.context = contex;
    }
    /**
     * With no Context, doInBackground has none to pass to SessionManager, so this form cannot load
     * the settings.
     */
    public SMSTextLocal(){}
    @Override
    protected String doInBackground(String... params) {
    try {
        // getConnection returns null when the server cannot be reached, and the null check below
        // then skips the whole lookup.
        Connection con = dbconnection.getConnection();
        // checkLogin only starts the login screen and does not stop this method, so the lookup
        // still runs with whatever UDISE code is stored, possibly null.
        session = new SessionManager(context);
        // Check Session
        session.checkLogin();
        HashMap<String, String> user = session.getUserDetails();
        UserName = user.get(SessionManager.KEY_UDISE);
        if (con != null) {
            // Sorting by APIId descending and reading one row picks the most recently added
            // gateway configuration for the school.
            String query = "select * from  SMSAPI where schcd=? order by APIId desc";
            PreparedStatement st = con.prepareStatement(query);
            st.setString(1, UserName);
            ResultSet rs = st.executeQuery();
            if (rs.next()) {
                SMSEmail = rs.getString("Email");
                SMSHash = rs.getString("HashCode");
                URLs = rs.getString("URL");
                SMSSender = rs.getString("Sender");
                SMSStatus = rs.getString("Status");
            }
            // The connection is closed only on the success path; an SQLException goes straight to
            // the log.
            con.close();
        }

    } catch (SQLException ex) {
        Log.d("jdoe", ex.getMessage());
    }
    // The result is always empty; the useful output is the static fields set above.
    return "";
}
    @Override
    protected void onPostExecute(String result) {
    }

    public class SendSMS extends AsyncTask<String, String, String> {
        String Message;
        String PNumber;
        String Unicode;
        public SendSMS(String Message, String PNumber, String Unicode) {
            this.Message = Message;
            this.PNumber = PNumber;
            this.Unicode = Unicode;
        }
        public String encodeMessage(String message) {
            StringBuilder out = new StringBuilder();
            out.append("@U");
            for (final char ch : message.toCharArray()) {
                out.append(String.format("%04x", (int) ch));
            }
            return out.toString();
        }
        @Override
        protected String doInBackground(String... params) {
            try {
                BufferedReader rd;
                StringBuffer sb;
                String line;
                // Converts to UTF-8 bytes and back using the platform default charset, which
                // leaves the text unchanged when that default is UTF-8.
                byte[] data1 = Message.getBytes("UTF8");
                String message = new String(data1);
                // Unicode "1" sends the hex form from encodeMessage, which needs no URL escaping.
                // Any other value sends the text URL-encoded as UTF-8. Both branches pass the flag
                // on as the unicode parameter.
                if (Unicode.equals("1")) {
                    String username = "username=" + SMSEmail;
                    String hash = "&hash=" + SMSHash;
                    String message1 = "&message=" + encodeMessage(new String(message.getBytes()));
                    String sender = "&sender=" + SMSSender;
                    String numbers = "&numbers=" + PNumber;
                    HttpURLConnection conn = (HttpURLConnection) new URL(URLs).openConnection();
                    // The parameters are joined in this order: username, hash, numbers, message,
                    // sender, unicode. Only the message is encoded, so values in the other fields
                    // go into the body as they are.
                    String data = username + hash + numbers + message1 + sender + "&unicode=" + Unicode;
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    // The header uses the string's char count while the body is written as UTF-8
                    // bytes, so the two agree only while the data is ASCII.
                    conn.setRequestProperty("Content-Length", Integer.toString(data.length()));
                    conn.getOutputStream().write(data.getBytes("UTF-8"));
                    // Reading the response completes the request. The response body is only
                    // printed to stdout, never returned.
                    rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    sb = new StringBuffer();
                    while ((line = rd.readLine()) != null) {
                        sb.append(line);
                    }
                    rd.close();
                    System.out.println(sb.toString());
                } else {
                    String username = "username=" + SMSEmail;
                    String hash = "&hash=" + SMSHash;
                    String message1 = "&message=" + URLEncoder.encode(message, "UTF-8");
                    String sender = "&sender=" + SMSSender;
                    String numbers = "&numbers=" + PNumber;
                    HttpURLConnection conn = (HttpURLConnection) new URL(URLs).openConnection();
                    String data = username + hash + numbers + message1 + sender + "&unicode=" + Unicode;
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Length", Integer.toString(data.length()));
                    conn.getOutputStream().write(data.getBytes("UTF-8"));
                    rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    sb = new StringBuffer();
                    while ((line = rd.readLine()) != null) {
                        sb.append(line);
                    }
                    rd.close();
                    System.out.println(sb.toString());
                }
            } catch (Exception e) {
                // Any network or encoding failure is printed and swallowed, so the caller cannot
                // tell a failed send from a successful one.
                System.out.println("Error SMS " + e);
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }
}
