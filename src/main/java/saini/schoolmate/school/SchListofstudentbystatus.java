/*
 * Lists today's attendance records of one status, passed in as the attStatus extra, as a table for
 * the logged-in school and year. onCreate reads the status and session values, starts
 * StudentAttendance and shows a spinner. doInBackground runs the query and keeps the open
 * connection and result set in the task's fields. onPostExecute walks that result set on the UI
 * thread, adds a header row and one row per record, closes the connection and finally colours the
 * rows through altTableRow.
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
import android.view.ViewGroup;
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

public class SchListofstudentbystatus extends AppCompatActivity {
    private Context context;
    private TableLayout tableLayout;
    ProgressDialog progressBar;
    String message;
    String UserName;
    String SchCd;
    String Phone;
    String stName;
    String Status;
    SessionManager session;
    String Ac_Year;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sch_listofstudentbystatus);
        ///Session Code  Started  Start
        session = new SessionManager(getApplicationContext());
        session.checkLogin();
        ///Session Code  Started  End
        context = this;
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras with attStatus, as the Present, Absent and Leave
        // arcs of SchGraphAttendanceRpt supply; getExtras returns null without any extras.
        Status = extras.getString("attStatus");
        progressBar = new ProgressDialog(SchListofstudentbystatus.this, R.style.AppTheme_Dark_Dialog);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        HashMap<String, String> user = session.getUserDetails();
        String NewPhone = user.get("Phone");
        UserName = user.get("email");
        SchCd = user.get("UDISECOCE");
        String AccType = user.get("AccType");
        Ac_Year = user.get("AC_Year");

        tableLayout = (TableLayout) findViewById(R.id.tblschool);
        // The status reaches the task through its constructor; the task's own Status field shadows
        // this one.
        StudentAttendance studentAttendance = new StudentAttendance(Status);
        studentAttendance.execute("");
        // show runs after execute, but onPostExecute is posted to the main thread and cannot run
        // until onCreate returns, so dismiss always follows show.
        progressBar.show();
    }
    public void altTableRow(int num) {
        //num is alt from every num - 1e record
        //like you want to colour every 2nd row
        //then num = 2
        int nCount = tableLayout.getChildCount();

        for(int k=0;k<nCount;k++){

            TableRow row = (TableRow) tableLayout.getChildAt(k);
            for(int m=0;m<row.getChildCount();m++){

                TextView tvVal = (TextView) row.getChildAt(m);

                //row that need to be coloured
                if(k % num != 0){
                    tvVal.setBackgroundColor(Color.rgb(48, 63, 159));
                }else{
                    tvVal.setBackgroundColor(Color.rgb(0, 208, 255));
                }
            }
        }
    }

    public class StudentAttendance extends AsyncTask<String, String, String>
    {
        /**
         * Left open by doInBackground and consumed in onPostExecute; it stays null if the
         * connection or the query failed.
         */
        ResultSet reset;
        boolean isMarkAttendance = false;
        String Status;
        Connection DbConn;
        StudentAttendance(String Status)
        {
            this.Status=Status;

        }
        @Override
        protected void onPostExecute(String isSucess) {
            // The header row is added first, so it is child 0 when altTableRow colours the rows.
            TableRow tr = new TableRow(context);
            tr.setBackgroundColor(Color.BLUE);
            tr.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            String[] colHeaders = {"SrNo", "Name", "FatherName", "Class", "Section","Stream","Status"};
            for (String c : colHeaders) {
                TextView label_date = new TextView(SchListofstudentbystatus.this);
                label_date.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                label_date.setGravity(Gravity.CENTER);
                label_date.setTextSize(10);
                label_date.setPadding(5, 5, 5, 5);
                label_date.setText(c);
                tr.addView(label_date);
            }
            tableLayout.addView(tr);
            // Serial numbers in the SrNo column start at 1 and rise by one per record.
            int cnt = 1;
            try {

                // If reset is null, next throws a NullPointerException that the catch below logs,
                // leaving only the header row.
                while (reset.next()) {
                    String StName = reset.getString("StName");
                    String StFatherName = reset.getString("StFatherName");
                    String StClass = reset.getString("Stclass");
                    String StSection = reset.getString("stSection");
                    String StStram = reset.getString("Stream");
                    String status= reset.getString("Status");
                    String[] colText = {String.valueOf(cnt), StName, StFatherName, StClass, StSection,StStram,status};
                    tr = new TableRow(context);
                    tr.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                    for (String text : colText) {
                        TextView tv = new TextView(SchListofstudentbystatus.this);
                        tv.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        tv.setGravity(Gravity.CENTER);
                        tv.setTextSize(10);
                        tv.setTextColor(Color.WHITE);
                        tv.setPadding(5, 5, 5, 5);
                        tv.setText(text);
                        tr.addView(tv);

                    }
                    tableLayout.addView(tr);
                    cnt = cnt + 1;
                }
                // The connection is closed only after every row is read; it cannot be closed in
                // doInBackground because reset is still read here.
                DbConn.close();
            } catch (Exception ex) {
                ex.printStackTrace();

            }
            // Runs after the rows are added, even after an exception, so whatever rows exist get
            // coloured.
            altTableRow(2);
            progressBar.dismiss();
        }
        @Override
        protected String doInBackground(String... strings) {
            DbConn = dbconnection.getConnection();
            try {
                if(DbConn!=null) {
                    // Built the same way as in SchGraphAttendanceRpt and bound to attDate, so only
                    // rows whose attDate equals this exact string match.
                    String date= DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime());
                    // Filters on school, year, that date string and the status given to the
                    // constructor, e.g. 'Absent' from arc 5.
                    PreparedStatement St = DbConn.prepareStatement("select StName,StFatherName,Stclass,stSection ,Stream, status  from " +
                            " steps_attendance where steps_attendance.schcd=?  and AC_YEAR=?" +
                            "  and  attDate =? and status =?");
                    St.setString(1, SchCd);
                    St.setString(2, Ac_Year);
                    St.setString(3, date);
                    St.setString(4, Status);
                    reset = St.executeQuery();
                    }
            }catch (SQLException e)
            {
                Log.d("hitesh",e.getMessage());
            }
            return "";
        }
    }

}
