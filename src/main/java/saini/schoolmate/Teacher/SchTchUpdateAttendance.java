/*
 * Lets a signed-in teacher set one student's attendance status in the database. On start it reads
 * the school code, user name and academic year from the session and runs TeacherClass, which fills
 * the class, section and stream spinners from the teacher's assignments. Picking a real section
 * runs StudentLoad, which fills the student spinner with name-father entries for that class and
 * section, and also by stream for classes outside the no-stream list. The submit button splits the
 * chosen entry, stamps the current date-time and runs StudentAttendance, which updates the
 * matching attendance row and reports the result in a toast. The three tasks share the activity's
 * session fields, spinners, button and progress dialog.
 */
package saini.schoolmate.Teacher;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.AndroidRuntimeException;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import dbconnect.SessionManager;
import dbconnect.dbconnection;

import java.io.IOError;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import saini.schoolmate.R;

public class SchTchUpdateAttendance extends AppCompatActivity {
    private Spinner spinClass, spinStudent, spinSection, spinStream, spinAttendance;
    /**
     * Filled from the session keys email, UDISECOCE and AC_Year in onCreate; every query here
     * binds SchCd and Ac_Year, and TeacherClass also binds UserName.
     */
    String UserName,SchCd, Ac_Year;
    /**
     * Non-cancelable spinner dialog shown during the first TeacherClass load and during an
     * attendance submit; TeacherClass and StudentAttendance dismiss it in their onPostExecute.
     */
    ProgressDialog progressBar;
    SessionManager session;
    /**
     * Written by TeacherClass on the background thread and read in its onPostExecute; each starts
     * with its placeholder entry at position 0.
     */
    List<String> TchAssignClass,TchAssignSection,TchAssignStream;
    Button selectBtn ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sch_tch_update_attendance);
        progressBar = new ProgressDialog(SchTchUpdateAttendance.this, R.style.AppTheme_Dark_Dialog);
        progressBar.setCancelable(false);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        session = new SessionManager(getApplicationContext());
        session.checkLogin();
        session = new SessionManager(getApplicationContext());
        session.checkLogin();
        HashMap<String, String> user = session.getUserDetails();
        String Phone = user.get("Phone");
        UserName = user.get("email");
        SchCd = user.get("UDISECOCE");
        Ac_Year = user.get("AC_Year");

        spinClass = (Spinner) findViewById(R.id.spnrClass);
        spinStudent = (Spinner) findViewById(R.id.spnrStudentName);
        spinAttendance = (Spinner) findViewById(R.id.spnrAttendance);

        spinSection = (Spinner) findViewById(R.id.spnrSection);

        spinStream = (Spinner) findViewById(R.id.spnrStream);

        // The class and stream spinners' current text is read here, so their adapters must already
        // be set when a section is picked.
        spinSection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Setting the adapter selects the placeholder automatically, so this check keeps
                // that first selection from starting a query.
                if (!spinSection.getSelectedItem().toString().equals("Select Section")) {
                    String Nclass = spinClass.getSelectedItem().toString();
                    String Ssection = spinSection.getSelectedItem().toString();
                    String SStream =  spinStream.getSelectedItem().toString();

                    new StudentLoad(Nclass, Ssection, SStream).execute("");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        selectBtn = (Button)findViewById(R.id.btnsubmitAttendance);
        selectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    // If nothing is loaded, getSelectedItem returns null and toString throws; that
                    // exception, like any other here, falls into the empty catch and nothing is
                    // sent.
                    String Fulname = spinStudent.getSelectedItem().toString();
                    // Entries come from StudentLoad as name-father: name[0] is the text before the
                    // first hyphen and name[1] the text up to the next one, and an entry with no
                    // hyphen has no name[1].
                    String[] name = Fulname.split("-");

                    String studName = name[0];
                    String fathername = name[1];
                    String cClass = spinClass.getSelectedItem().toString();
                    String ssection = spinSection.getSelectedItem().toString();
                    String status = spinAttendance.getSelectedItem().toString();

                    // Formatted with the device locale's default date and time styles;
                    // StudentAttendance binds this exact text to the AttDate condition.
                    String attdate = DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime());

                    new StudentAttendance(studName, fathername, cClass, ssection, attdate, status).execute("");
                    // Disabled until StudentAttendance.onPostExecute re-enables it, so only one
                    // submit runs at a time.
                    selectBtn.setEnabled(false);
                    progressBar.show();

                } catch (Exception e) {

                }
            }
        });

        // Runs once per onCreate; the non-cancelable dialog stays up until
        // TeacherClass.onPostExecute dismisses it.
        new TeacherClass().execute("");
        progressBar.show();
    }

    /**
     * Loads the classes, sections and streams assigned to this teacher for the school and year,
     * one entry per row of steps_AssignClass.
     */
    public class TeacherClass extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            try {

                try {
                    // The lists are rebuilt on each run with their placeholder first, so each
                    // holds at least one entry once these lines have run.
                    TchAssignClass = new ArrayList<String>();
                    TchAssignSection = new ArrayList<String>();
                    TchAssignStream = new ArrayList<String>();
                    TchAssignClass.add("Select Class");
                    TchAssignSection.add("Select Section");
                    TchAssignStream.add("Select Stream");
                    Connection con = dbconnection.getConnection();
                    if (con != null) {
                        String cs = "select * from steps_AssignClass where schcd =? and UserName =? and Ac_year =?";
                        PreparedStatement st = con.prepareStatement(cs);
                        st.setString(1, SchCd);
                        st.setString(2, UserName);
                        st.setString(3, Ac_Year);

                        ResultSet rs = st.executeQuery();

                        while (rs.next()) {
                            String AssClass = rs.getString("AssignClass");
                            String TAsSection = rs.getString("Section");
                            // Stream is added only for rows where it isn't null, while class and
                            // section are added for every row; rows (6, A, null) and (11, B,
                            // Science) give [Select Class, 6, 11], [Select Section, A, B] and
                            // [Select Stream, Science], so positions don't line up across the
                            // three lists.
                            if(rs.getString("stream") != null) {
                                String stream = rs.getString("stream");
                                TchAssignStream.add(stream);
                            }
                            TchAssignClass.add(AssClass);
                            TchAssignSection.add(TAsSection);
                        }

                        con.close();
                    }
                } catch (SQLException e) {
                    Log.d("devtag", e.getMessage());

                }
            } catch (IOError | Exception e) {

            }
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            try {

                // The placeholders make each list non-empty, so each spinner gets its adapter;
                // setting the section adapter selects its placeholder, which the section listener
                // ignores.
                if (TchAssignClass.size() > 0) {
                    ArrayAdapter aa = new ArrayAdapter(SchTchUpdateAttendance.this, android.R.layout.simple_spinner_item, TchAssignClass);
                    aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    //Setting the ArrayAdapter data on the Spinner
                    spinClass.setAdapter(aa);
                }
                if (TchAssignSection.size() > 0) {
                    ArrayAdapter aa = new ArrayAdapter(SchTchUpdateAttendance.this, android.R.layout.simple_spinner_item, TchAssignSection);
                    aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    //Setting the ArrayAdapter data on the Spinner
                    spinSection.setAdapter(aa);
                }
                if (TchAssignStream.size() > 0) {
                    ArrayAdapter aa = new ArrayAdapter(SchTchUpdateAttendance.this, android.R.layout.simple_spinner_item, TchAssignStream);
                    aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    //Setting the ArrayAdapter data on the Spinner
                    spinStream.setAdapter(aa);
                }
                progressBar.dismiss();

            }
            catch (Exception me){

            }

        }
    }

    /**
     * Fetches the students of one class and section, ordered by name, into the student spinner;
     * the values are captured at construction, so later spinner changes don't affect a run already
     * started.
     */
    public class StudentLoad extends AsyncTask<String, String, String> {
        /**
         * Filled in the background and read in onPostExecute; there's no placeholder, so the first
         * student becomes the selection as soon as the adapter is set.
         */
        List<String> it = new ArrayList<String>();
        String stClass,stSection,stStream;
        StudentLoad(String cls,String sec,String stm)
        {
            stClass = cls;
            stSection = sec;
            stStream = stm;
        }
        @Override
        protected String doInBackground(String... strings) {
            try {

                try {
                    Connection con = dbconnection.getConnection();
                    if (con != null) {


                        PreparedStatement st;
                        // Classes up to 10 have no stream
                        if (stClass.equals("Pre-Nursery") || stClass.equals("Nursery") || stClass.equals("LKG") || stClass.equals("UKG") || stClass.equals("1") || stClass.equals("2") || stClass.equals("3") || stClass.equals("4") || stClass.equals("5") || stClass.equals("6") || stClass.equals("7") || stClass.equals("8") || stClass.equals("9") || stClass.equals("10")) {
                            st = con.prepareStatement("select StudentName,FatherName from steps_StuData  where CurClass=? and ClSec=?  and Schcd =? and Ac_Year =? order by StudentName");
                            st.setString(1, stClass);
                            st.setString(2, stSection);
                            st.setString(3, SchCd);
                            st.setString(4, Ac_Year);
                        } else {
                            st = con.prepareStatement("select StudentName,FatherName from steps_StuData  where CurClass=? and ClSec=? and Stream=? and Schcd =? and Ac_Year =? order by StudentName");
                            st.setString(1, stClass);
                            st.setString(2, stSection);
                            st.setString(3, stStream);
                            st.setString(4, SchCd);
                            st.setString(5, Ac_Year);

                        }
                        ResultSet rs = st.executeQuery();

                        while (rs.next()) {

                            // Joined with a hyphen so the submit handler can split it back:
                            // student X with father Y becomes X-Y.
                            it.add(rs.getString("StudentName") + "-" + rs.getString("FatherName"));
                        }

                        con.close();
                    }
                } catch (SQLException e) {
                    e.printStackTrace();

                }
            } catch (IOError e) {
                Log.d("devtag", "" + e.getMessage());
            } catch (AndroidRuntimeException arte) {
                Log.d("devtag", "" + arte.getMessage());
            } catch (NullPointerException npe) {
                Log.d("devtag", "" + npe.getMessage());
            } catch (Exception exception) {
                Log.d("devtag", "" + exception.getMessage());
            }

            return "";
        }


        @Override
        protected void onPostExecute(String s) {

            try {
                // With no students found the adapter isn't replaced, so the spinner keeps whatever
                // list it showed before.
                if (it.size() > 0) {
                    ArrayAdapter aa = new ArrayAdapter(SchTchUpdateAttendance.this, android.R.layout.simple_spinner_item, it);
                    aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    //Setting the ArrayAdapter data on the Spinner
                    spinStudent.setAdapter(aa);
                }

            } catch (Exception me) {

            }


        }
    }

    /**
     * Updates the status of one student's attendance row and reports through the row count whether
     * anything changed.
     */
    public class StudentAttendance extends AsyncTask<String, String, String> {
        String StudentName,FatherName,CurClass,clSection,AttDate,Status;
        /**
         * Row count from executeUpdate; stays 0 when there is no connection or the update throws,
         * which leads to the not-updated toast.
         */
        int i = 0;
        boolean isMarkAttendance = false;
        StudentAttendance(String StuName,String FatName,String CurCls,String section,String ADate,String sts)
        {
            StudentName = StuName;
            FatherName = FatName;
            CurClass = CurCls;
            clSection = section;
            AttDate = ADate;
            Status = sts;
        }
        @Override
        protected String doInBackground(String... strings) {
            try {
                Connection con = dbconnection.getConnection();
                if (con != null) {
                    // The row is found by school, student name, father name, section, class, year
                    // and the date-time text, so nothing changes unless all of them match exactly;
                    // stream plays no part.
                    String cs = "Update steps_Attendance set status =? where Schcd =? and StName =? and StFatherName =? and stSection =? and stClass =? and  Ac_Year =? and  AttDate =?";

                    PreparedStatement st = con.prepareStatement(cs);
                    st.setString(1, Status);
                    st.setString(2, SchCd);
                    st.setString(3, StudentName);
                    st.setString(4, FatherName);
                    st.setString(5, clSection);
                    st.setString(6, CurClass);
                    st.setString(7, Ac_Year);
                    st.setString(8, AttDate);


                    i = st.executeUpdate();


                    con.close();

                }
            }
            catch (SQLException e)
            {
                Log.d("devtag",e.getMessage());
            }

            return "";
        }



        @Override
        protected void onPostExecute(String s) {



            // Any positive count, even more than one row, gives the success toast.
            if(i > 0)
            {
                Toast.makeText(SchTchUpdateAttendance.this,"Student Attendance Updated Succesfully",Toast.LENGTH_LONG).show();

            }
            else
            {
                Toast.makeText(SchTchUpdateAttendance.this,"Student Attendance Not Updated",Toast.LENGTH_LONG).show();

            }
            // Runs after either toast, so the button and dialog come back whatever the outcome.
            selectBtn.setEnabled(true);
            progressBar.dismiss();
        }
    }
}
