/*
 * Builds the report from the remote steps_attendance table. onCreate reads the school and year
 * from the session and the filters from the intent, then starts MonthReport. Its background step
 * runs one grouped JDBC query and turns each result into a row of text. onPostExecute adds a
 * header row and the data rows, or a "No Record Found" row when there are none.
 */
package saini.schoolmate.Teacher;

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
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import saini.schoolmate.R;

/**
 * Month-by-month attendance summary of a class: for each month between the extras "frmdd" and "todd"
 * (MM/dd/yyyy), each student of class "stClass" with the number of days marked "attStatus".
 */
public class SchTchAttendanceReport extends AppCompatActivity {
    String SchCd, Ac_Year, stClass, frmdd, todd, attStatus;
    TableLayout tableLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sch_tch_attendance_report);
        SessionManager session = new SessionManager(getApplicationContext());
        session.checkLogin();
        HashMap<String, String> user = session.getUserDetails();
        SchCd = user.get("UDISECOCE");
        Ac_Year = user.get("AC_Year");
        // All four extras are read without checks; the dates go unchanged into the query's
        // BETWEEN.
        Bundle extras = getIntent().getExtras();
        stClass = extras.getString("stClass");
        frmdd = extras.getString("frmdd");
        todd = extras.getString("todd");
        attStatus = extras.getString("attStatus");
        ((TextView) findViewById(R.id.txtRptTitle)).setText("Class " + stClass + ": days " + attStatus + ", " + frmdd + " to " + todd);
        tableLayout = (TableLayout) findViewById(R.id.tblschool);
        new MonthReport().execute("");
    }

    /**
     * Each string becomes one centred white cell of a new row on the given background, so a
     * one-cell array, as in the empty case, makes a one-column row.
     */
    void addRow(String[] cells, int color) {
        TableRow row = new TableRow(this);
        row.setBackgroundColor(color);
        for (String text : cells) {
            TextView tv = new TextView(this);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(12);
            tv.setTextColor(Color.WHITE);
            tv.setPadding(5, 5, 5, 5);
            tv.setText(text);
            row.addView(tv);
        }
        tableLayout.addView(row);
    }

    public class MonthReport extends AsyncTask<String, String, String> {
        /**
         * Filled only on the background thread and read only in onPostExecute, which runs after
         * doInBackground has returned.
         */
        List<String[]> rows = new ArrayList<String[]>();

        @Override
        protected String doInBackground(String... strings) {
            try {
                Connection con = dbconnection.getConnection();
                if (con != null) {
                    // Counts the days with the wanted status per calendar month and per student,
                    // identified by name plus father's name. Rows are ordered by year and month,
                    // then by most days first, then by name. The remote server evaluates year()
                    // and month(), not SQLite.
                    PreparedStatement st = con.prepareStatement("select year(AttDate) Yr, month(AttDate) Mn, StName, StFatherName, count(status) Days"
                            + " from steps_attendance where schcd =? and Ac_Year =? and stClass =? and status =? and AttDate between ? and ?"
                            + " group by year(AttDate), month(AttDate), StName, StFatherName order by year(AttDate), month(AttDate), count(status) desc, StName");
                    st.setString(1, SchCd);
                    st.setString(2, Ac_Year);
                    st.setString(3, stClass);
                    st.setString(4, attStatus);
                    st.setString(5, frmdd);
                    st.setString(6, todd);
                    ResultSet rs = st.executeQuery();
                    // Short month names of the device's default locale. Mn runs 1 to 12, so month
                    // 3 reads months[2], which in an English locale gives "Mar" followed by the
                    // year.
                    String[] months = new DateFormatSymbols().getShortMonths();
                    while (rs.next()) {
                        rows.add(new String[]{months[rs.getInt("Mn") - 1] + " " + rs.getInt("Yr"), rs.getString("StName"),
                                rs.getString("StFatherName"), rs.getString("Days")});
                    }
                    con.close();
                }
            } catch (SQLException e) {
                // On a database error, the rows read so far are kept and shown; a missing
                // connection leaves the list empty.
                Log.d("devlog", e.getMessage());
            }
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            addRow(new String[]{"Month", "Student", "Father", "Days " + attStatus}, Color.rgb(0, 150, 200));
            for (String[] row : rows) {
                addRow(row, Color.rgb(48, 63, 159));
            }
            if (rows.isEmpty()) {
                addRow(new String[]{"No Record Found"}, Color.rgb(48, 63, 159));
            }
        }
    }
}
