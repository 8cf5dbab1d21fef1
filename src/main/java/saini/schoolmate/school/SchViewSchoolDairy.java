/*
 * Shows the newest school diary messages for one class and section of the logged-in school. The
 * view button passes the chosen class and section to a GetStudentDiary task. That task queries the
 * database off the main thread, using the school code and academic year read from the session in
 * onCreate, and collects one map per row. Its onPostExecute then binds those maps to the grid
 * through a SimpleAdapter and dismisses the progress dialog that was shown before the task
 * started.
 */
package saini.schoolmate.school;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;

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

public class SchViewSchoolDairy extends AppCompatActivity {
    GridView gridview;
    SessionManager session;
    ProgressDialog progressBar;
    /**
     * Filled from the session in onCreate and read later by GetStudentDiary on its worker thread
     * as the first two query parameters.
     */
    String SchCd = "" ;
    String Ac_year = "";
    String UserName;
    private Spinner spinClass, spinSection, spinStream;
    Button btnview ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sch_view_school_dairy);
        gridview = (GridView) findViewById(R.id.gridview);
        session = new SessionManager(getApplicationContext());
        session.checkLogin();
        // Shown before each query and dismissed in onPostExecute; because it is cancelable, back
        // closes it while the query may still be running.
        progressBar = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
        progressBar.setCancelable(true);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        // get user data from session
        HashMap<String, String> user = session.getUserDetails();

        String Mobile = user.get("Phone");
        UserName = user.get("email");
        SchCd = user.get("UDISECOCE");
        Ac_year = user.get("AC_Year");

        spinClass = findViewById(R.id.spnrClass);
        spinStream = findViewById(R.id.spnrStream);
        spinSection = findViewById(R.id.spnrSection);
        btnview = findViewById(R.id.btnview);
        btnview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A query runs only when both a real class and a real section are chosen; on a
                // placeholder entry the press does nothing.
                if (!spinSection.getSelectedItem().toString().equals("Select Section")) {
                    if (!spinClass.getSelectedItem().toString().equals("Select Class")) {
                        if (!spinSection.getSelectedItem().toString().equals("Select Section")) {
                            String Curclass ="";
                            String Section ="";
                            Curclass = spinClass.getSelectedItem().toString();
                            Section = spinSection.getSelectedItem().toString();

                            progressBar.show();
                            // Each press builds a new task with its own empty row list, since an
                            // AsyncTask instance can run only once; the argument given to execute
                            // is never read.
                            GetStudentDiary StudentDiary = new GetStudentDiary(Curclass,Section);
                            StudentDiary.execute("");
                        }}
                }
            }
        });
    }

    public class GetStudentDiary extends AsyncTask<String, String, String> {
        /**
         * Filled on the worker thread by doInBackground and read on the main thread in
         * onPostExecute; AsyncTask makes those writes visible across the two threads.
         */
        List<Map<String, String>> data = new ArrayList<Map<String, String>>();
        String stClass;
        String Section;

        public GetStudentDiary(String pClass, String pSection){

            this.stClass = pClass;
            this.Section = pSection;}

        protected void onPostExecute(String r) {
            // The keys in from must match the keys doInBackground puts in each row map, and from
            // and to pair up by index, e.g. the "TecherId" value, taken from column TchID, goes to
            // TxtTeacherID.
            String[] from = new String[]{"SRNNo", "TecherId", "StudentName", "FatherName", "Dated", "Message"};

            int[] to = new int[]{R.id.txtSRNNo, R.id.TxtTeacherID, R.id.txtName, R.id.txtFatherName, R.id.txtMessageDate, R.id.TxtMessage};

            // With no rows, the grid is emptied.
            if (data.size() > 0) {

                final SimpleAdapter simpleAdapter = new SimpleAdapter(SchViewSchoolDairy.this, data, R.layout.schtchschooldairy, from, to) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);
                        // Row colours alternate by position parity, e.g. position 3 takes the
                        // first colour and position 0 the second. The colour is set on every call
                        // because a recycled view still carries its old background.
                        if (position % 2 == 1) {
                            view.setBackgroundColor(Color.parseColor("#18E3CE"));
                            view.setMinimumHeight(170);
                        } else {
                            view.setBackgroundColor(Color.parseColor("#6EEA33"));
                            view.setMinimumHeight(170);
                        }
                        return view;
                    }
                };

                gridview.setAdapter(simpleAdapter);
            } else gridview.setAdapter(null);
            if (progressBar.isShowing()) {
                progressBar.dismiss();
            }
        }


        @Override
        protected String doInBackground(String... strings) {
            Connection con = null;
            try {
                con = dbconnection.getConnection();


                if (con != null) {


                    String query;

                    // Returns at most 20 entries, newest first by entry id, joined to student data
                    // on SRN number to get the names; the placeholders are school code, academic
                    // year, class and section, in that order.
                    query = "select top 20 steps_schooldairy.SRNNo,StudentName, FatherName,TchID,MsgDate,Message  from steps_schooldairy  inner join steps_studata on steps_studata.srnno =steps_schooldairy.srnno   where steps_schooldairy.Schcd=? and steps_schooldairy.Ac_Year =? and curclass =? and  clsec =?  order by steps_schooldairy.entryId desc";
                    PreparedStatement stmt;
                    ResultSet rs;
                    stmt = con.prepareStatement(query);
                    stmt.setString(1, SchCd);
                    stmt.setString(2, Ac_year);
                    stmt.setString(3, stClass);
                    stmt.setString(4, Section);
                    rs = stmt.executeQuery();


                    while (rs.next()) {
                        Map<String, String> datanum = new HashMap<String, String>();
                        datanum.put("SRNNo", rs.getString("SRNNo"));
                        datanum.put("StudentName", rs.getString("StudentName"));
                        datanum.put("FatherName", rs.getString("FatherName"));
                        datanum.put("TecherId", rs.getString("TchID"));
                        datanum.put("Dated", rs.getString("MsgDate"));
                        datanum.put("Message", rs.getString("Message"));
                        data.add(datanum);

                    }

                }
            } catch (SQLException e) {
                // On an SQL error, data stays empty, so onPostExecute empties the grid and
                // dismisses the dialog.
                e.printStackTrace();
            } finally {
                // The connection is closed whether or not the query succeeded; a failure to close
                // is ignored.
                try { if (con != null) con.close(); } catch (SQLException e) { }
            }

            return "";
        }
    }




}
