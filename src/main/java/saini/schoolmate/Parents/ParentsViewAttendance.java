/*
 * Shows a parent one student's attendance for a chosen month as a table, three totals and a
 * per-month bar chart, read straight from the school database. onCreate loads the school code,
 * academic year and user value from the session and the student number from the launching intent.
 * Picking a real month in the spinner clears the table and starts a StudentAttendance task. Its
 * background step runs three queries and keeps the detail result set open. Its post-execute step,
 * on the UI thread, walks that result set into table rows, closes the connection, fills the chart
 * and totals, then dismisses the progress dialog.
 */
package saini.schoolmate.Parents;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import dbconnect.SessionManager;
import dbconnect.dbconnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import saini.schoolmate.R;

public class ParentsViewAttendance extends AppCompatActivity
{

    /**
     * Filled in onCreate and read by every StudentAttendance task as query parameters; UserName
     * holds the session's "email" value and is bound to the student-data mobile column.
     */
    String UserName,SchCd,Ac_Year,SRNNo;
    private Spinner spinMonth;
    private Context context;
    ProgressDialog progressBar;
    SessionManager session;
    TextView txtTotalAbsent,TxtTotalPresent,TxtTotalLeave;
    private TableLayout tableLayout;
    BarChart barChart;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parents_view_attendance);
        // Shown by the month listener before a task starts and dismissed at the end of
        // onPostExecute, whether or not the task succeeded.
        progressBar = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        session = new SessionManager(getApplicationContext());
        session.checkLogin();
        context = this;
        tableLayout = (TableLayout) findViewById(R.id.tblschool);
        TxtTotalPresent=(TextView)findViewById(R.id.TxtTotalPresent);
        txtTotalAbsent=(TextView)findViewById(R.id.txtTotalAbsent);
        TxtTotalLeave=(TextView)findViewById(R.id.TxtTotalLeave);
        HashMap<String, String> user = session.getUserDetails();
        String MobileNumber = user.get("Phone");
        UserName = user.get("email");
        SchCd = user.get("UDISECOCE");
        Ac_Year=user.get("AC_Year");
        barChart = (BarChart) findViewById(R.id.barchart);
        // The launching intent must carry an "SRNNo" extra; with no extras at all, b is null and
        // the next line throws.
        Bundle b=getIntent().getExtras();
        SRNNo=b.getString("SRNNo");
        spinMonth = (Spinner) findViewById(R.id.spinAttMonth);
        spinMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // The placeholder item "Month" starts no query, so the selection reported when the
                // spinner is first laid out does not hit the database. Other items go straight
                // into the query, which compares them to the first three letters of the month
                // name, so they must look like "Jan", "Feb" and so on.
                if (!spinMonth.getSelectedItem().toString().equals("Month"))
                {
                    String Month = spinMonth.getSelectedItem().toString();
                    progressBar.show();
                    // Cleared at once so rows from the previous month are not left on screen while
                    // the new query runs; onPostExecute clears it again before rebuilding.
                    tableLayout.removeAllViews(); // Empty Table
                    // A new task is made for each selection, since an AsyncTask instance can be
                    // executed only once.
                    StudentAttendance myTask = new StudentAttendance(Month,SRNNo);
                    myTask.execute("");
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Stripes every row of the table by its index: rows whose index is a multiple of level get
     * light blue, the rest purple. With level 2, a header and three data rows, indexes 0 and 2 are
     * blue and 1 and 3 purple, so the header keeps the blue it was built with. Each row child is
     * cast to TextView, which holds for the rows built in this class.
     */
    public void altTableRow(int level) {
        int count = tableLayout.getChildCount();

        for (int i = 0; i < count; i++) {

            TableRow row = (TableRow) tableLayout.getChildAt(i);

            for (int j = 0; j < row.getChildCount(); j++) {

                TextView txt = (TextView) row.getChildAt(j);

                if (i % level != 0)
                    txt.setBackgroundColor(Color.rgb(148, 63, 159));
                else
                    txt.setBackgroundColor(Color.rgb(150, 200, 255));
            }

        }
    }


    /**
     * One run for one month and one student: doInBackground fills the query results and counters,
     * and onPostExecute turns them into views, so these fields are the handoff between the
     * background and UI threads.
     */
    public class StudentAttendance extends AsyncTask<String, String, String>
    {
        /**
         * Left open after doInBackground because reset is read in onPostExecute, and closed there
         * only after all rows have been read.
         */
        Connection DbConn;
        ResultSet reset;
        /**
         * Present, leave and absent counts for the selected month; they stay 0 if no connection is
         * obtained or the queries fail, and are shown as they are.
         */
        int TotalPresent = 0;
        int TotalLeave = 0;
        int TotalAbsent = 0;
        /**
         * Parallel lists for the bar chart: labels at position i is the month abbreviation for the
         * entry with x index i.
         */
        ArrayList<String> labels = new ArrayList<String>();
        ArrayList<BarEntry> entries = new ArrayList<BarEntry>();
        String Month,SRNNo;

        StudentAttendance( String Month,String SRNNo)
        {
            this.Month=Month;
            this.SRNNo=SRNNo;
        }
        @Override
        protected void onPostExecute(String r)
        {
            try
            {
                // reset is null when no connection was obtained or the detail query failed; the
                // table is then left empty, but the chart and totals below still run.
                if (reset != null)
                {
                    tableLayout.removeAllViews();

                    TableRow tbrow0 = new TableRow(context);
                    tbrow0.setBackgroundColor(Color.rgb(150, 200, 255));

                    tbrow0.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
                    String[] col = {"SrNo", "Name","FatherName","Dated","Attendance"};

                    int i = 0;
                    for (String v : col)
                    {
                        TextView tv;
                        tv = new TextView(ParentsViewAttendance.this);
                        tv.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
                        tv.setGravity(Gravity.CENTER);
                        tv.setTextSize(14);
                        tv.setPadding(6, 5, 5, 5);
                        tv.setText(col[i++]);
                        tbrow0.addView(tv);
                    }

                    tableLayout.addView(tbrow0);

                    // Serial number shown in the first column, starting at 1 for the first data
                    // row.
                    int count = 1;
                    while (reset.next())
                    {
                        String stname = reset.getString("stName");
                        String stFatherName = reset.getString("stFatherName");
                        String date = reset.getString("AttDate");
                        String status = reset.getString("status");
                        TableRow tbrow = new TableRow(context);
                        tbrow.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
                        String[] colText = {String.valueOf(count), stname,stFatherName,date,status};
                        int ic = 0;
                        for (String v1 : colText)
                        {
                            TextView t22 = new TextView(ParentsViewAttendance.this);
                            t22.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
                            t22.setGravity(Gravity.CENTER);
                            t22.setTextSize(14);
                            t22.setTextColor(Color.WHITE);
                            t22.setPadding(6, 5, 5, 5);
                            t22.setText(colText[ic++]);
                            tbrow.addView(t22);
                        }
                        tableLayout.addView(tbrow);
                        count++;
                    }
                    DbConn.close();
                }
                // Built from whatever entries doInBackground added; with empty lists the chart
                // gets empty data.
                BarDataSet dataset = new BarDataSet(entries, "Marks");
                dataset.setColor(Color.GREEN);
                BarData data = new BarData(labels, dataset);
                barChart.setData(data);
                barChart.setDescription("Student Attendance Report");
                barChart.animateY(1000);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Runs after all rows exist, because it colours only the rows present at the time of
            // the call.
            altTableRow(2);
            TxtTotalPresent.setText(String.valueOf(TotalPresent));
            TxtTotalLeave.setText(String.valueOf(TotalLeave));
            txtTotalAbsent.setText(String.valueOf(TotalAbsent));
            if(progressBar.isShowing())
                progressBar.dismiss();
        }

        @Override
        protected String doInBackground(String... params)
        {
            DbConn = dbconnection.getConnection();
            try
            {
                if (DbConn != null)
                {
                    // Detail rows for one student in one month, matched on school, the joined
                    // student record's mobile, student number, academic year and the three-letter
                    // month name of attDate, so a date in January compares as "Jan".
                    PreparedStatement DbStmt = DbConn.prepareStatement("select  steps_attendance.stName,steps_attendance.stFatherName,attDate,steps_attendance.status from " +
                            " steps_attendance inner join steps_studata on steps_studata.srnno=steps_attendance.srnno " +
                            " where steps_attendance.schcd=?  and steps_studata.mobile =? and " +
                            "steps_attendance.srnno =? and steps_attendance.AC_YEAR =? and LEFT(DATENAME(MONTH,attDate),3) " +
                            "=?");
                    DbStmt.setString(1, SchCd);
                    DbStmt.setString(2, UserName);
                    DbStmt.setString(3, SRNNo);
                    DbStmt.setString(4, Ac_Year);
                    DbStmt.setString(5, Month);
                    reset = DbStmt.executeQuery();

                    // Same filter as the detail query, reduced to one row with a count per status;
                    // COUNT skips the NULL that each CASE yields for other statuses, so each
                    // column counts only its own status.
                    PreparedStatement DbStmtCount = DbConn.prepareStatement("select count(case when steps_attendance.status = 'Present' then steps_attendance.status end) Present," +
                            "count(case when steps_attendance.status = 'Absent' then steps_attendance.status end) Absent," +
                            "count(case when steps_attendance.status = 'Leave' then steps_attendance.status end) Leave " +
                            " from  steps_attendance inner join steps_studata on steps_studata.srnno=steps_attendance.srnno " +
                            " where steps_attendance.schcd=?  and steps_studata.mobile =? and " +
                            "steps_attendance.srnno =? and steps_attendance.AC_YEAR =? and LEFT(DATENAME(MONTH,attDate),3) " +
                            "=?");
                    DbStmtCount.setString(1, SchCd);
                    DbStmtCount.setString(2, UserName);
                    DbStmtCount.setString(3, SRNNo);
                    DbStmtCount.setString(4, Ac_Year);
                    DbStmtCount.setString(5, Month);
                    ResultSet resetCount = DbStmtCount.executeQuery();

                    // Year-wide query without the month filter, grouped by month abbreviation,
                    // which gives the Present count per month for the chart; with no ORDER BY, the
                    // bars follow the order in which the database returns the groups.
                    PreparedStatement DbStmtPie = DbConn.prepareStatement("select LEFT(DATENAME(MONTH,attDate),3) Months, " +
                            "count(case when steps_attendance.status = 'Present' then steps_attendance.status end) Present," +
                            "count(case when steps_attendance.status = 'Absent' then steps_attendance.status end) Absent," +
                            "count(case when steps_attendance.status = 'Leave' then steps_attendance.status end) Leave " +
                            " from  steps_attendance inner join steps_studata on steps_studata.srnno=steps_attendance.srnno " +
                            " where steps_attendance.schcd=?  and steps_studata.mobile =? and " +
                            "steps_attendance.srnno =? and steps_attendance.AC_YEAR =? " +
                            "group by  LEFT(DATENAME(MONTH,attDate),3)");
                    DbStmtPie.setString(1, SchCd);
                    DbStmtPie.setString(2, UserName);
                    DbStmtPie.setString(3, SRNNo);
                    DbStmtPie.setString(4, Ac_Year);
                    ResultSet resetPie=DbStmtPie.executeQuery();

                    // The aggregate yields a single row; if none is read, the totals stay 0.
                    if (resetCount.next())
                    {
                        TotalPresent = resetCount.getInt("Present");
                        TotalAbsent = resetCount.getInt("Absent");
                        TotalLeave = resetCount.getInt("Leave");
                    }
                    // x index of each bar; groups Jan with 18 present and Feb with 20 give entries
                    // (18, 0) and (20, 1) with labels Jan and Feb.
                    int count = 0;
                    while(resetPie.next())
                    {
                        entries.add(new BarEntry(resetPie.getFloat("Present"), count));
                        labels.add(resetPie.getString("Months"));
                        count++;
                    }
                }
            }
            catch (SQLException e)
            {
                // Only the message is logged; whatever fields were filled before the failure are
                // still used by onPostExecute.
                Log.d("alex", e.getMessage());
            }
            return "";
        }
    }

}
