/*
 * Shows today's attendance for the logged-in school as a table, with one row per class, section
 * and stream giving total, present, absent and leave counts. onCreate reads the school code and
 * academic year from the session and starts StudentAttendance. Its doInBackground runs a grouped
 * count query and keeps the open result set. onPostExecute then builds a header row and one
 * numbered row per result on the UI thread, closes the connection, and shades the rows through
 * altTableRow.
 */
package saini.schoolmate.school;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import dbconnect.SessionManager;
import dbconnect.dbconnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.HashMap;

import saini.schoolmate.R;

public class SchClassWiseAttendance extends AppCompatActivity {
    /**
     * Holds the activity itself; the task uses it to create table rows.
     */
    private Context context;
    ProgressDialog progressBar;
    String message,stName;
    SessionManager session;
    String Phone,UserName, SchCd, Ac_Year;
    private TableLayout tableLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = new SessionManager(getApplicationContext());
        session.checkLogin();

        context = this;
        setContentView(R.layout.activity_sch_class_wise_attendance);
        HashMap<String, String> user = session.getUserDetails();
         Phone = user.get("Phone");
        UserName = user.get("email");
        SchCd = user.get("UDISECOCE");
        progressBar = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        String AccType = user.get("AccType");

        Ac_Year = user.get("AC_Year");
        tableLayout = (TableLayout) findViewById(R.id.tblschool);

        StudentAttendance TchDetail = new StudentAttendance();
        TchDetail.execute("");
        progressBar.show();
    }
    /**
     * Colors every cell by its row index. Rows whose index is a multiple of AltCount, header row 0
     * included, get light blue; the others get dark blue. With AltCount 2, rows 0, 2 and 4 are
     * light and rows 1 and 3 are dark. Every child of the table must be a TableRow and every cell
     * a TextView, or the casts fail; an AltCount of 0 makes the modulo throw ArithmeticException.
     */
    public void altTableRow(int AltCount) {

        int rowCount = tableLayout.getChildCount();

        for (int i = 0; i < rowCount; i++) {

            TableRow tableRow = (TableRow) tableLayout.getChildAt(i);
            for (int j = 0; j < tableRow.getChildCount(); j++) {
                TextView tableTextView = (TextView) tableRow.getChildAt(j);
                if (i % AltCount != 0)
                    tableTextView.setBackgroundColor(Color.rgb(48,63,159));
                else
                    tableTextView.setBackgroundColor(Color.rgb(0,208,255));
            }

        }

    }


    /**
     * DbConn and reset are fields so that the result set opened in doInBackground is still open
     * when onPostExecute reads it. Closing the connection before then would leave reset
     * unreadable.
     */
    public class StudentAttendance extends AsyncTask<String,String,String> {
        String Status;
        Connection DbConn;
        boolean isMarkAttendance = false;
        ResultSet reset;

        @Override
        protected void onPostExecute(String s) {
                // The header row is added first, so it is child 0 and data rows start at index 1,
                // which matches the SrNo counter below.
                TableRow tr = new TableRow(context);
                tr.setBackgroundColor(Color.BLUE);

                tr.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
                // These eight headers must stay in the same order as the eight values in colText
                // for each row.
                String[] colname = new String[]{"SrNo", "Class","Section","Stream","TotalStudent","Present", "Absent", "Leave"};
                for (String c : colname) {
                    TextView t = new TextView(SchClassWiseAttendance.this);
                    t.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
                    t.setGravity(Gravity.CENTER);
                    t.setTextSize(10);
                    t.setPadding(5, 5, 5, 5);
                    t.setText(c);
                    tr.addView(t);
                }
                tableLayout.addView(tr);
                int i = 1;
                try {
                    // If no connection was obtained, reset is null and next() throws
                    // NullPointerException. The catch below logs it, leaving only the header row
                    // before shading.
                    while (reset.next()) {
                        String stclass = reset.getString("Stclass");
                        String stsection = reset.getString("stSection");
                        String Stream = reset.getString("Stream");
                        // The counts are fetched with getString and shown as the text the driver
                        // returns.
                        String TotalAttendance = reset.getString("TotalAttendance");
                        String Present = reset.getString("Present");
                        String Absent = reset.getString("Absent");
                         String Leave = reset.getString("Leave");

                        tr = new TableRow(context);
                        tr.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
                        String[] colText = new String[]{String.valueOf(i), stclass, stsection, Stream, TotalAttendance, Present, Absent, Leave};
                        for (String text : colText) {

                            TextView tv = new TextView(SchClassWiseAttendance.this);
                            tv.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
                            tv.setGravity(Gravity.CENTER);
                            tv.setTextSize(10);
                            tv.setTextColor(Color.WHITE);
                            tv.setPadding(5, 5, 5, 5);
                            tv.setText(text);

                            tr.addView(tv);
                        }


                        tableLayout.addView(tr);
                        i = i + 1;
                    }
                    DbConn.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Runs after all rows are added, so every row gets shaded, even when reading
                // stopped early.
                altTableRow(2);
                progressBar.dismiss();
            }

        @Override
        protected String doInBackground(String... strings) {
            DbConn = dbconnection.getConnection();
            try {
                if (DbConn != null) {
                    // Today's date and time formatted in the device's default locale; the server
                    // converts it to attDate's date type.
                    String currentDateTimeString = DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime());
                    // count(status) counts every non-null status. Each case expression is null
                    // unless the status matches, so each of the other counts covers only its own
                    // status. For example, a section with Present, Present and Absent gives
                    // TotalAttendance 3, Present 2, Absent 1 and Leave 0. Rows are grouped and
                    // ordered by class, section and stream.
                    String st = "select Stclass,stSection ,Stream,count (status)TotalAttendance, count(case when steps_attendance.status = 'Present' then steps_attendance.status end) Present," +
                            "count(case when steps_attendance.status = 'Absent' then steps_attendance.status end) Absent,count(case when steps_attendance.status = 'Leave' then steps_attendance.status end) Leave  " +
                            "from  steps_attendance where steps_attendance.schcd=?  and AC_YEAR=?  and  attDate =? group by stclass, stsection,stream order by  stclass, stsection,stream";
                    PreparedStatement Dbstatement = DbConn.prepareStatement(st);
                    Dbstatement.setString(1, SchCd);
                    Dbstatement.setString(2, Ac_Year);
                    Dbstatement.setString(3, currentDateTimeString);
                    reset = Dbstatement.executeQuery();
                }
            } catch (SQLException e) {
                // On failure reset stays null; onPostExecute still draws the header.
                Log.d("jdoe", e.getMessage());
            }

            return "";
        }

    }
}
