/*
 * Shows today's attendance summary for the logged-in school and academic year as five arc gauges
 * plus a total student count. onCreate reads the school code and academic year from the session,
 * styles the arcs, starts StudentAttendace, and wires arcs 1, 4, 5 and 6 to open either the
 * class-wise screen or the per-status student list. The task runs four queries on a background
 * thread and stores the counts in its own float fields. onPostExecute then turns those counts into
 * percentages on the UI thread, and the gauges are filled once per onCreate.
 */
package saini.schoolmate.school;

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

public class SchGraphAttendanceRpt extends AppCompatActivity {
    ProgressDialog progressBar;
    private TextView TxtStudent;
    SessionManager session;
    String SchCd;
    String Ac_year;
    String UserName;
    /**
     * Arcs 1 and 2 show coverage (classes marked, students marked), while arcs 4 to 6 show the
     * present, absent and leave shares of the students marked today.
     */
    ArcProgress arcProgress1,arcProgress2,arcProgress4,arcProgress5,arcProgress6;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sch_graph_attendance_rpt);
        progressBar = new ProgressDialog(SchGraphAttendanceRpt.this,R.style.AppTheme_Dark_Dialog);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        TxtStudent=(TextView)findViewById(R.id.TxtStudent);
        arcProgress1 = (ArcProgress) findViewById(R.id.arc_progress1);
        arcProgress1.setFinishedStrokeColor(Color.GREEN);
        arcProgress1.setUnfinishedStrokeColor(Color.RED);
        arcProgress2 = (ArcProgress) findViewById(R.id.arc_progress2);
        arcProgress2.setFinishedStrokeColor(Color.GREEN);
        arcProgress2.setUnfinishedStrokeColor(Color.RED);
        arcProgress4 = (ArcProgress) findViewById(R.id.arc_progress4);
        arcProgress4.setFinishedStrokeColor(Color.GREEN);
        arcProgress4.setUnfinishedStrokeColor(Color.RED);
        arcProgress5 = (ArcProgress) findViewById(R.id.arc_progress5);
        // Colours are inverted for the absent and leave arcs, so a larger share draws more red;
        // arcs 1, 2 and 4 draw their filled part green.
        arcProgress5.setFinishedStrokeColor(Color.RED);
        arcProgress5.setUnfinishedStrokeColor(Color.GREEN);
        arcProgress6 = (ArcProgress) findViewById(R.id.arc_progress6);
        arcProgress6.setFinishedStrokeColor(Color.RED);
        arcProgress6.setUnfinishedStrokeColor(Color.GREEN);
        session = new SessionManager(this);
        // checkLogin runs before the user details are read; the three values below supply the
        // filters for every query in the background task.
        session.checkLogin();
        HashMap<String,String> user =session.getUserDetails();
        UserName = user.get("email");
        SchCd = user.get("UDISECOCE");
        Ac_year = user.get("AC_Year");
        // The task reads SchCd and Ac_year, so they must be assigned before execute; the string
        // argument is ignored by doInBackground.
        new StudentAttendace().execute("");

        // Arc 1 (classes marked) opens the class-wise screen with no extras; arc 2 gets no
        // listener.
        arcProgress1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent= new Intent(SchGraphAttendanceRpt.this,SchClassWiseAttendance.class);
                startActivity(intent);
            }
        });
        // Arcs 6, 5 and 4 open the same list screen and differ only in the attStatus extra, which
        // that screen compares directly against the status column of steps_attendance.
        arcProgress6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent= new Intent(SchGraphAttendanceRpt.this,SchListofstudentbystatus.class);
                Bundle bundle=new Bundle();
                bundle.putString("attStatus","Leave");
                intent.putExtras(bundle);

                startActivity(intent);

            }
        });
        arcProgress5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               Intent intent= new Intent(SchGraphAttendanceRpt.this,SchListofstudentbystatus.class);
                Bundle bundle=new Bundle();
                bundle.putString("attStatus","Absent");
                intent.putExtras(bundle);
                startActivity(intent);

            }
        });
        arcProgress4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent= new Intent(SchGraphAttendanceRpt.this,SchListofstudentbystatus.class);
                Bundle bundle=new Bundle();
                bundle.putString("attStatus","Present");
                intent.putExtras(bundle);
                startActivity(intent);

            }
        });
    }

    /**
     * Loads counts off the main thread into its own fields, and onPostExecute reads them
     * afterwards on the main thread; the Integer result is always 0 and is not read. Any count
     * that a failed or skipped query leaves unset stays 0.
     */
    public class StudentAttendace extends AsyncTask<String,Void,Integer>
    {
        /**
         * Counts are floats so the percentage divisions below are float divisions rather than
         * truncating integer ones.
         */
        float TotalStudent,AttStudentMark,TotalClass,TotalMarkedClass,TotalAbsent,TotalLeave,TotalPresent;

        @Override
        protected void onPostExecute(Integer result) {
            try {
                // Share of class groups with any attendance today, e.g. 6 of 8 gives 600/8 = 75.
                // With both counts zero the float division gives NaN instead of throwing, and
                // Math.round turns NaN into 0.
                float TotalClasproces=(TotalMarkedClass*100)/TotalClass;
                arcProgress1.setProgress(Math.round(TotalClasproces));
                TxtStudent.setText(String.valueOf(TotalStudent));
                arcProgress2.setBottomText("" + AttStudentMark);
                // Math.round returns an int that is widened back to float and then rounded again
                // for setProgress; e.g. 30 marked of 40 students gives 3000/40 = 75.
                float TotalAttStudentPer= Math.round((AttStudentMark*100)/TotalStudent);
                arcProgress2.setProgress(Math.round(TotalAttStudentPer));
                arcProgress4.setBottomText(""+ TotalPresent );
                // Present, absent and leave all divide by AttStudentMark, so they are shares of
                // today's marked students, not of all students. E.g. with 30 marked, 24 present
                // gives 80, 4 absent gives 13 and 2 on leave gives 7, each rounded on its own.
                float TotalPresentPer= Math.round((TotalPresent*100)/AttStudentMark);
                arcProgress4.setProgress(Math.round(TotalPresentPer));
                arcProgress5.setBottomText(""+ TotalAbsent );
                float TotalAbsentPer= Math.round((TotalAbsent*100)/AttStudentMark);
                arcProgress5.setProgress(Math.round(TotalAbsentPer));
                arcProgress6.setBottomText("" + TotalLeave);
                float TotalLeavePer= Math.round((TotalLeave*100)/AttStudentMark);
                arcProgress6.setProgress(Math.round(TotalLeavePer));


            }catch (Exception ex)
            {
                // The exception is only logged; any arc not yet updated keeps its previous value.
                Log.d("Progress",ex.getMessage());
            }

        }

        @Override
        protected Integer doInBackground(String... strings) {
            Connection DbConn=null;
            DbConn= dbconnection.getConnection();

            try {
                // With no connection every count keeps its default 0, and onPostExecute still
                // runs.
                if(DbConn!=null){
                    // Counts only students whose status is 'InSchool'; this is the denominator for
                    // arc 2.
                    PreparedStatement statement=DbConn.prepareStatement("select count(*) from steps_studata where schcd =? and Ac_year =? and status ='InSchool'");
                    statement.setString(1, SchCd);
                    statement.setString(2, Ac_year);
                    ResultSet reset = statement.executeQuery();
                    if (reset.next())
                    {
                        TotalStudent=(float) reset.getInt(1);
                    }
                    // Current date and time in the default date-time style and device locale; the
                    // same string is bound to AttDate in both attendance queries.
                    String date= DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime());
                    // One pass over today's rows: count(status) counts rows with a non-null
                    // status, and each CASE yields null for other statuses, so each count(case
                    // ...) counts only that status.
                    PreparedStatement attStatement = DbConn.prepareStatement("select count (status)TotalAttendance," +
                            " count(case when steps_attendance.status = 'Present' then steps_attendance.status end) Present," +
                            "count(case when steps_attendance.status = 'Absent' then steps_attendance.status end) Absent," +
                            "count(case when steps_attendance.status = 'Leave' then steps_attendance.status end) Leave" +
                            " from steps_attendance " +
                            " where schcd =? and Ac_year =? and AttDate =?");
                    attStatement.setString(1, SchCd);
                    attStatement.setString(2, Ac_year);
                    attStatement.setString(3, date);
                    ResultSet ResetAttendace = attStatement.executeQuery();
                    if (ResetAttendace.next())
                    {
                        AttStudentMark=(float) ResetAttendace.getInt(1);
                        TotalPresent=(float) ResetAttendace.getInt(2);
                        TotalAbsent= (float) ResetAttendace.getInt(3);
                        TotalLeave= (float) ResetAttendace.getInt(4);


                    }
                    TotalClass=(float)0.0;
                    // Counts distinct class, section and stream combinations by iterating the
                    // grouped rows, one row per combination; unlike the first query, this one does
                    // not filter on student status.
                    PreparedStatement countStatement= DbConn.prepareStatement("select curclass,clsec,stream " +
                            " from steps_studata " +
                            " where schcd =? and Ac_year =?" +
                            " group by curclass,clsec,stream ");
                    countStatement.setString(1, SchCd);
                    countStatement.setString(2, Ac_year);
                    ResultSet ResetCount= countStatement.executeQuery();
                    while (ResetCount.next())
                    {
                        TotalClass=TotalClass+ (float)1.00;
                    }
                    // Counts class groups with at least one attendance row today; this is the
                    // numerator for arc 1.
                    PreparedStatement markedStatement= DbConn.prepareStatement("select stclass, stsection, stream" +
                            " from steps_attendance " +
                            " where schcd =? and Ac_year =? and  AttDate =? " +
                            " group by stclass, stsection, stream");
                    markedStatement.setString(1, SchCd);
                    markedStatement.setString(2, Ac_year);
                    markedStatement.setString(3, date);
                    ResultSet ResetGetMarkedAttClass= markedStatement.executeQuery();
                    TotalMarkedClass=(float) 0.0;
                    while (ResetGetMarkedAttClass.next())
                    {
                        TotalMarkedClass= TotalMarkedClass+ (float )1.00;
                    }
                    DbConn.close();
                }
            }
            catch (SQLException ex)
            {
                Log.d("Data Connnection",ex.getMessage());

            }
            return 0;
        }
    }
}
