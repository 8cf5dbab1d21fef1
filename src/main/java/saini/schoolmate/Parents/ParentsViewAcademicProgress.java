/*
 * Shows one student's exam marks both as a bar chart and as a grid, loaded over a JDBC connection
 * from dbconnection rather than the local database. onCreate reads the school code, academic year
 * and the session's "email" value, takes SRNNo from the intent extras, shows a spinner, and starts
 * GetAcademicProgress. doInBackground fills three task fields together: the grid rows, the chart's
 * bar entries and the matching x-axis labels. onPostExecute then builds the chart from the entries
 * and labels, binds the rows to the grid and dismisses the spinner.
 */
package saini.schoolmate.Parents;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.SimpleAdapter;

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
import java.util.List;
import java.util.Map;

import saini.schoolmate.R;

public class ParentsViewAcademicProgress extends AppCompatActivity {
    GridView gridview;
    ProgressDialog progressBar;
    String SchCd = "";
    String Ac_year = "";
    SessionManager session;
    String UserName;
    String SRNNo;
    BarChart barChart;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parents_view_academic_progress);
        gridview = (GridView) findViewById(R.id.gridview);
        session = new SessionManager(getApplicationContext());
        session.checkLogin();
        progressBar = new ProgressDialog(this,R.style.AppTheme_Dark_Dialog);
        progressBar.setCancelable(true);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        HashMap<String, String> user = session.getUserDetails();
        String name = user.get("Phone");
        // Bound to steps_studata.Mobile in the query, so only a student whose Mobile equals this
        // value yields rows.
        UserName = user.get("email");
        SchCd = user.get("UDISECOCE");
        Ac_year = user.get("AC_Year");
        // Looked up before the task starts because onPostExecute writes into it.
        barChart  = (BarChart)findViewById(R.id.barchart);
        progressBar.show();
        Bundle data = getIntent().getExtras();
        SRNNo = data.getString("SRNNo");
        new GetAcademicProgress(SRNNo).execute("");

    }
    public class GetAcademicProgress extends AsyncTask<String,String,String> {

        List<Map<String,String>> data = new ArrayList<Map<String,String>>();
        String SRNNo;
        /**
         * Parallel to entries: label i names the bar at x index i.
         */
        ArrayList<String> labels = new ArrayList<>();
        ArrayList<BarEntry> entries = new ArrayList<>();
        public GetAcademicProgress(String SRNNo){
            this.SRNNo = SRNNo;
        }
        @Override
        protected void onPostExecute(String result) {
            // The chart is built even when no rows came back, so it then receives an empty data
            // set while the grid gets no adapter.
            BarDataSet barDataSet = new BarDataSet(entries,"Marks");
            barDataSet.setColor(Color.GREEN);
            // BarData pairs the label list with the data set, and each entry's x index selects its
            // label.
            BarData barData = new BarData(labels,barDataSet);
            barChart.setData(barData);
            barChart.setDescription("Student Academic Progress");
            barChart.animateY(1000);
            String[] AcademicProgress = {"SRNNo", "StudentName", "Subject", "ExamType", "Month", "MarksObtained", "Grade", "Remarks"};
            int[] StudentAcademicprogress = {R.id.txtSRNNo, R.id.txtStudentName, R.id.txtSubject, R.id.txtExamType, R.id.txtExamMonth, R.id.TxtMarks, R.id.TxtGrade, R.id.TxtReMarks};
            if (data.size() > 0) {
                // The key array and view-id array are parallel, so "MarksObtained" fills TxtMarks
                // and "Month" fills txtExamMonth.
                SimpleAdapter simpleAdapter = new SimpleAdapter(ParentsViewAcademicProgress.this, data, R.layout.schparentsviewacademicprogress, AcademicProgress, StudentAcademicprogress) {

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        // view object
                        View view = super.getView(position, convertView, parent);
                        // Rows alternate colors by position: odd positions 1, 3, 5 get the first
                        // color and even positions 0, 2, 4 the second, and both get a minimum
                        // height of 170 pixels.
                        if (position % 2 == 1) {
                            // Set a background color for odd position item
                            view.setBackgroundColor(Color.parseColor("#18E3CE"));
                            view.setMinimumHeight(170);
                        } else {
                            // Set the background color for even position row
                            view.setBackgroundColor(Color.parseColor("#6EEA33"));
                            view.setMinimumHeight(170);
                        }
                        return view;

                    }
                };
                gridview.setAdapter(simpleAdapter);
            }
            // Checked first because the cancelable dialog may already be closed.
            if (progressBar.isShowing()) {
                progressBar.dismiss();
            }


        }


        @Override
        protected String doInBackground(String... param) {

            // Only SQLException is caught. A null connection skips loading entirely, so the screen
            // shows an empty chart and grid. The connection (with its statement and result set) is
            // closed in finally, whether the query succeeds or fails.
            Connection con = dbconnection.getConnection();
            try {
                PreparedStatement stmt;
                // The statement selects at most 20 rows, filtered by school, year, the Mobile
                // match and SRNNo, in descending ExamMonth order.
                if (con != null) {
                    // Values are bound as parameters rather than concatenated into the SQL
                    stmt = con.prepareStatement("select top 20 steps_AcademicProgress.SRNNo,StudentName ,Subject,ExamType,ExamMonth,Marks,grade,Remarks from steps_AcademicProgress  inner join steps_studata on steps_studata.SRNNO = steps_AcademicProgress.SRNNo where steps_AcademicProgress.Schcd=? and steps_AcademicProgress.Ac_Year =? and steps_studata.Mobile =? and steps_AcademicProgress.SRNNo =? order by steps_AcademicProgress.ExamMonth desc");
                    stmt.setString(1, SchCd);
                    stmt.setString(2, Ac_year);
                    stmt.setString(3, UserName);
                    stmt.setString(4, SRNNo);
                    ResultSet rs = stmt.executeQuery();
                    // Gives each bar its x position and grows together with labels, so for three
                    // rows with marks 78, 85 and 90 the entries are (78, 0), (85, 1) and (90, 2)
                    // and labels holds their three months in the same order.
                    int index = 0;
                    while(rs.next()){
                        Map<String, String> parentAcdemicProgress = new HashMap<>();
                        parentAcdemicProgress.put("SRNNo", rs.getString("SRNNo"));
                        parentAcdemicProgress.put("StudentName", rs.getString("StudentName"));
                        parentAcdemicProgress.put("Subject", rs.getString("Subject"));
                        parentAcdemicProgress.put("ExamType", rs.getString("ExamType"));
                        parentAcdemicProgress.put("Month", rs.getString("ExamMonth"));
                        parentAcdemicProgress.put("MarksObtained", rs.getString("Marks"));
                        parentAcdemicProgress.put("Grade", rs.getString("grade"));
                        parentAcdemicProgress.put("Remarks", rs.getString("Remarks"));
                        // Marks is read twice: as a string for the grid and as a float for the bar
                        // height.
                        entries.add(new BarEntry(rs.getFloat("Marks"),index));
                        labels.add(rs.getString("ExamMonth"));
                        index++;
                        data.add(parentAcdemicProgress);
                    }
                }
            } catch (SQLException e) {
                // The failure is only logged; rows, entries and labels read before it are kept and
                // displayed.
                e.printStackTrace();
            } finally {
                try {
                    if (con != null) con.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

            // The result is unused; onPostExecute reads the data, entries and labels fields.
            return "";
        }
    }
}
