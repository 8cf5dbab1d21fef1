/*
 * Shows a table of today's attendance totals for the session's school and academic year, with one
 * row per class, section and stream. onCreate reads the session and starts StudentAttendance,
 * which runs a grouped count query in the background. Its onPostExecute walks the result set on
 * the UI thread, adds a header row and one numbered row per group, closes the connection and
 * shades the rows alternately. The connection and result set are fields of the task so they
 * survive from doInBackground to onPostExecute.
 */
package saini.schoolmate.Teacher;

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

public class TchClassWiseAttendance extends AppCompatActivity {
    /**
     * SchCd and Ac_Year are the query filters.
     */
    String SchCd, Ac_Year, UserName, Phone;
    SessionManager session;
    ProgressDialog progressBar;

    private TableLayout tableLayout;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tch_class_wise_attendance);
        //check login
        session = new SessionManager(getApplicationContext());
        session.checkLogin();
        context = this;

        // This layout replaces the one set above, and findViewById below looks up tblschool in it.
        setContentView(R.layout.activity_sch_class_wise_attendance);

        // get user data from session
        HashMap<String, String> user = session.getUserDetails();

        String UserPhone = user.get("Phone");
        UserName = user.get("email");
        SchCd = user.get("UDISECOCE");

        //progress bar
        progressBar = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        String UserType = user.get("AccType");

        Ac_Year = user.get("AC_Year");
        tableLayout = (TableLayout) findViewById(R.id.tblschool);

        StudentAttendance studentattendance = new StudentAttendance();
        studentattendance.execute("");
        progressBar.show();
    }

    /**
     * Colours every cell by its row's index: rows whose index is a multiple of n get light blue,
     * the others dark blue. With n = 2, the header (index 0) and rows 2, 4 and so on are light,
     * and rows 1, 3 and so on are dark. An n of 0 makes the int modulo throw ArithmeticException,
     * and every child must be a TableRow of TextViews or the casts throw.
     */
    public void altTableRow(int n) {
        int childcount = tableLayout.getChildCount();
        for (int i = 0; i < childcount; i++) {
            TableRow row = (TableRow) tableLayout.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                TextView tv = (TextView) row.getChildAt(j);
                if (i % n != 0) {
                    tv.setBackgroundColor(Color.rgb(48, 63, 159));
                } else {
                    tv.setBackgroundColor(Color.rgb(0, 208, 255));
                }
            }

        }
    }

    public class StudentAttendance extends AsyncTask<String, String, String> {
        /**
         * Held as fields so onPostExecute can read the result set and close the connection after
         * doInBackground has returned.
         */
        Connection DbConn;
        ResultSet resultSet;
        String Status;
        boolean isMarkAttendance = false;


        @Override
        protected String doInBackground(String... params) {
            DbConn = dbconnection.getConnection();
            try {
                if (DbConn != null) {
                    DateFormat dateFormat = DateFormat.getDateTimeInstance();
                    Calendar cal = Calendar.getInstance();

                    // Per group, count(status) gives the total, and each case expression yields
                    // null for other statuses, which count skips. Example: Present, Present,
                    // Absent and Leave give 4, 2, 1 and 1.
                    String QueryAttendanceCount = "select Stclass,stSection ,Stream," + "count (status)TotalAttendance," +
                            "count(case when steps_attendance.status = 'Present' then steps_attendance.status end) Present," +
                            "count(case when steps_attendance.status = 'Absent' then steps_attendance.status end) Absent," +
                            "count(case when steps_attendance.status = 'Leave' then steps_attendance.status end) Leave  " +
                            "from  steps_attendance where steps_attendance.schcd=?  and AC_YEAR=?  and  attDate =? group by stclass, stsection,stream order by  stclass, stsection,stream";

                    PreparedStatement st = DbConn.prepareStatement(QueryAttendanceCount);
                    st.setString(1, SchCd);
                    st.setString(2, Ac_Year);
                    // The current moment in the default-locale date-time format; the server
                    // converts it to attDate's date type, so today's rows match.
                    st.setString(3, dateFormat.format(cal.getTime()));
                    resultSet = st.executeQuery();
                }
            } catch (SQLException e) {
                Log.d("hitesh", e.getMessage());
            }


            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                // resultSet stays null when the connection was null or the query threw, and then
                // not even the header row is added.
                if (resultSet != null) {

                    // header row
                    TableRow row = new TableRow(context);
                    row.setBackgroundColor(Color.BLUE);
                    row.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
                    String[] colText = {"SrNo", "Class", "Section", "Stream", "TotalStudent", "Present", "Absent", "Leave"};
                    for (String text : colText) {
                        TextView tv = new TextView(TchClassWiseAttendance.this);
                        tv.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
                        tv.setGravity(Gravity.CENTER);
                        tv.setTextSize(10);
                        tv.setPadding(5, 5, 5, 5);
                        tv.setText(text);
                        row.addView(tv);

                    }
                    tableLayout.addView(row);
                    // Numbers the data rows from 1 in the query's class, section, stream order.
                    int count = 1;
                    while (resultSet.next()) {
                        String Stclass = resultSet.getString("Stclass");
                        String Stsection = resultSet.getString("stSection");
                        String Stream = resultSet.getString("Stream");
                        String TotalAttendance = resultSet.getString("TotalAttendance");
                        String Present = resultSet.getString("Present");
                        String Absent = resultSet.getString("Absent");
                        String Leave = resultSet.getString("Leave");
                        row = new TableRow(context);
                        row.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));

                        String[] colText1 = {String.valueOf(count), Stclass, Stsection, Stream, TotalAttendance, Present, Absent, Leave};
                        for (String text : colText1) {
                            TextView tv = new TextView(TchClassWiseAttendance.this);
                            tv.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
                            tv.setGravity(Gravity.CENTER);
                            tv.setTextSize(10);
                            tv.setTextColor(Color.WHITE);
                            tv.setPadding(5, 5, 5, 5);
                            tv.setText(text);
                            row.addView(tv);

                        }
                        tableLayout.addView(row);
                        count++;
                    }
                    // Closed only here because the result set needs its connection open while the
                    // rows are read.
                    DbConn.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Runs even when no data rows were added, and also shades the header row.
            altTableRow(2);
            progressBar.dismiss();
        }
    }
}
