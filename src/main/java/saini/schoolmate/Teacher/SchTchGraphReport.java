/*
 * Shows today's attendance summary for the signed-in user's school and academic year on five arc
 * gauges and a student-count label. onCreate reads the school code and year from the session,
 * styles the gauges, starts the StudentAttendace task and wires gauge taps to other screens. The
 * task runs four SQL queries over a JDBC connection and keeps the counts in its own fields.
 * onPostExecute, on the UI thread, turns those counts into percentages for the gauges. The task
 * binds SchCd and Ac_year, so they must be set before execute is called.
 */
package saini.schoolmate.Teacher;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.ArcProgress;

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

public class SchTchGraphReport extends AppCompatActivity {
    SessionManager session;
    String UserName, SchCd,Ac_year;
    ProgressDialog progressBar;
    private TextView TxtStudent;
    ArcProgress arcProgress1,arcProgress2,arcProgress4,arcProgress5,arcProgress6;
    private  static String TClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sch_tch_graph_report);
        progressBar = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
        session = new SessionManager(this);
        session.checkLogin();
        // The keys "email", "UDISECOCE" and "AC_Year" must match what SessionManager stores, or
        // the fields below are null and every query binds null.
        HashMap<String, String> userdetails = session.getUserDetails();
        UserName = userdetails.get("email");
        SchCd = userdetails.get("UDISECOCE");
        Ac_year = userdetails.get("AC_Year");


        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        arcProgress1 = (ArcProgress)findViewById(R.id.arc_progress1);
        TxtStudent  = (TextView)findViewById(R.id.TxtStudent);
        arcProgress1.setFinishedStrokeColor(Color.GREEN);
        arcProgress1.setUnfinishedStrokeColor(Color.RED);
        arcProgress2 = (ArcProgress)findViewById(R.id.arc_progress2);
        arcProgress2.setFinishedStrokeColor(Color.GREEN);
        arcProgress2.setUnfinishedStrokeColor(Color.RED);
        arcProgress4 = (ArcProgress)findViewById(R.id.arc_progress4);
        arcProgress4.setFinishedStrokeColor(Color.GREEN);
        arcProgress4.setUnfinishedStrokeColor(Color.RED);
        arcProgress5 = (ArcProgress)findViewById(R.id.arc_progress5);
        // Gauges 5 and 6 swap the colours of the others, so a larger absent or leave share draws
        // more red.
        arcProgress5.setFinishedStrokeColor(Color.RED);
        arcProgress5.setUnfinishedStrokeColor(Color.GREEN);
        arcProgress6 = (ArcProgress)findViewById(R.id.arc_progress6);
        arcProgress6.setFinishedStrokeColor(Color.RED);
        arcProgress6.setUnfinishedStrokeColor(Color.GREEN);

        // Runs after every gauge is looked up, because onPostExecute writes to all of them.
        new StudentAttendace().execute("");

        arcProgress1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(SchTchGraphReport.this, TchClassWiseAttendance.class);
                startActivity(i);
            }
        });

        arcProgress6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(SchTchGraphReport.this, TchListofStudentbyStatus.class);
                Bundle bundle = new Bundle();
                // The "attStatus" value uses the same spelling as the status values counted in
                // steps_attendance.
                bundle.putString("attStatus", "Leave");
                i.putExtras(bundle);
                startActivity(i);

            }
        });
        arcProgress5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(SchTchGraphReport.this, TchListofStudentbyStatus.class);
                Bundle bundle = new Bundle();
                bundle.putString("attStatus", "Absent");
                i.putExtras(bundle);
                startActivity(i);

            }
        });

        arcProgress4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(SchTchGraphReport.this, TchListofStudentbyStatus.class);
                Bundle bundle = new Bundle();
                bundle.putString("attStatus", "Present");
                i.putExtras(bundle);
                startActivity(i);

            }
        });

    }

    /**
     * The Integer result is always 0 and onPostExecute ignores it. The counts travel through the
     * fields instead.
     */
    public class StudentAttendace extends AsyncTask<String, Void, Integer> {
        /**
         * The counts are floats so the divisions in onPostExecute keep fractions. If there is no
         * connection or a query fails, the fields not yet read stay 0.
         */
        float TotalClass=0, TotalMarkedClass=0,AttStudentMark =0,TotalPresent=0,TotalAbsent=0,TotalLeave=0,TotalStudent=0;
        @Override
        protected Integer doInBackground(String... params) {

            try {
                TClass="";
                Connection connection = dbconnection.getConnection();
                if (connection != null) {
                    // Counts only students whose status is 'InSchool'. This count is the
                    // denominator for the marked-students gauge.
                    PreparedStatement statement = connection.prepareStatement("select count(*) from steps_studata where schcd =? and Ac_year =? and status ='InSchool'");
                    statement.setString(1, SchCd);
                    statement.setString(2, Ac_year);
                    ResultSet rs = statement.executeQuery();
                    while (rs.next()) {

                        TotalStudent =rs.getInt(1);
                    }
                    // Today's date and time, in the device's default date-time format, is bound as
                    // AttDate. Only rows whose stored AttDate text equals this string are counted.
                    String currentDateTimeString = DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime());
                    // Returns one row. count(status) skips nulls, and each CASE has no ELSE, so it
                    // yields null for other statuses and each column counts only its own status.
                    PreparedStatement statement1 = connection.prepareStatement("select count (status)TotalAttendance, count(case when steps_attendance.status = 'Present' then steps_attendance.status end) Present,count(case when steps_attendance.status = 'Absent' then steps_attendance.status end) Absent,count(case when steps_attendance.status = 'Leave' then steps_attendance.status end) Leave from steps_attendance  where schcd =? and Ac_year =? and AttDate =?");
                    statement1.setString(1, SchCd);
                    statement1.setString(2, Ac_year);
                    statement1.setString(3, currentDateTimeString);
                    ResultSet rs1 = statement1.executeQuery();
                    while (rs1.next()) {

                        AttStudentMark =rs1.getInt(1) ;
                        TotalPresent=rs1.getInt(2);
                        TotalAbsent= rs1.getInt(3);
                        TotalLeave= rs1.getInt(4);
                    }

                    TotalClass=0;
                    // Each grouped row is one distinct class/section/stream, so counting the rows
                    // gives the number of class sections. This query has no 'InSchool' filter.
                    PreparedStatement statement2 = connection.prepareStatement("select curclass,clsec,stream  from steps_studata  where schcd =? and Ac_year =? group by curclass,clsec,stream ");
                    statement2.setString(1, SchCd);
                    statement2.setString(2, Ac_year);
                    ResultSet rs2 = statement2.executeQuery();
                    while (rs2.next()) {
                        TotalClass  = TotalClass+1;
                    }
                    // Counts the class sections with at least one attendance row for today.
                    PreparedStatement statement3 = connection.prepareStatement("select stclass, stsection, stream from steps_attendance  where schcd =? and Ac_year =? and  AttDate =?  group by stclass, stsection, stream");
                    statement3.setString(1, SchCd);
                    statement3.setString(2, Ac_year);
                    statement3.setString(3, currentDateTimeString);
                    ResultSet rs3 = statement3.executeQuery();
                    TotalMarkedClass=0;
                    while (rs3.next()) {
                        TotalMarkedClass  = TotalMarkedClass+1;
                    }


                }
            }
            catch (SQLException ex) {

                // Failures are only logged, and the method still returns 0, so onPostExecute runs
                // with whatever counts were read.
                Log.d("Data Connnection", ex.getMessage());
            }
            return 0;


        }




        @Override
        protected void onPostExecute(Integer result) {

            // Share of class sections marked today, e.g. 6 of 8 gives 75. Float division by zero
            // does not throw: 0/0 is NaN, which Math.round turns into 0.
            float pClass = (TotalMarkedClass*100)/TotalClass;
            arcProgress1.setProgress(Math.round(pClass));
            TxtStudent.setText(String.valueOf(TotalStudent));

            arcProgress2.setBottomText(""+AttStudentMark);
            // Math.round returns an int, which is widened back to float and rounded again. For
            // example, 37 marked of 120 students gives 30.83, then 31.
            float pAtt =Math.round((AttStudentMark*100)/TotalStudent);
            arcProgress2.setProgress(Math.round(pAtt));

            arcProgress4.setBottomText(""+TotalPresent);

            // Present, absent and leave are shares of today's marked rows, not of all students.
            // For example, 30 present of 37 marked gives 81.08, then 81. The three need not add to
            // 100 if other statuses exist.
            float pPresent =Math.round((TotalPresent*100)/AttStudentMark);

            arcProgress4.setProgress(Math.round(pPresent));

            arcProgress5.setBottomText(""+TotalAbsent);
            float pAbsent =Math.round((TotalAbsent*100)/AttStudentMark);
            arcProgress5.setProgress(Math.round(pAbsent));

            arcProgress6.setBottomText(""+TotalLeave);
            float pLeave =Math.round((TotalLeave*100)/AttStudentMark);
            arcProgress6.setProgress(Math.round(pLeave));


            // Runs on the UI thread after the gauges are filled.
            progressBar.dismiss();
        }
    }



}
