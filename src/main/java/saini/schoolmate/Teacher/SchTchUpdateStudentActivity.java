/*
 * Lets a teacher change a student's mobile number and status in steps_StuData. Picking a real
 * section runs fillStudentName, which fills the student spinner with a placeholder and name-father
 * entries. Picking a student runs FillStudentByNameClass, which shows that student's stored mobile
 * number and father's name. The update button splits the chosen entry again and runs
 * UpdateStudentByNameClass with the edited number and the status spinner's value. The session
 * values read in onCreate, the spinners and the shared progress dialog tie the steps together, and
 * each lookup's result becomes the next step's input.
 */
package saini.schoolmate.Teacher;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import dbconnect.SessionManager;
import dbconnect.dbconnection;

import java.io.IOError;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import saini.schoolmate.R;

public class SchTchUpdateStudentActivity extends AppCompatActivity {

    /**
     * Shown by the section and student listeners and dismissed in the onPostExecute of all three
     * tasks; since it is cancelable, the user can close it before a lookup finishes.
     */
    ProgressDialog progressBar;
    private Spinner spinClass,spinSection,spinStudnetName,spinStatus,spinStream;
    private TextView tvStFatherName;
    private EditText tvStMobileNo ;
    /**
     * Read from the session keys email, UDISECOCE and AC_Year; every query here binds SchCd and
     * Ac_Year.
     */
    String UserName,SchCd, Ac_Year;
    SessionManager session;
    ArrayList<String> arrayList;
    GridView gridview ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sch_tch_update_student);
        progressBar = new ProgressDialog(SchTchUpdateStudentActivity.this, R.style.AppTheme_Dark_Dialog);
        progressBar.setCancelable(true);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        session = new SessionManager(getApplicationContext());
        session.checkLogin();
        HashMap<String, String> user = session.getUserDetails();
        String Phone = user.get("Phone");
        UserName = user.get("email");
        SchCd = user.get("UDISECOCE");
        Ac_Year = user.get("AC_Year");
        gridview = findViewById(R.id.gridview);
        spinClass = (Spinner)findViewById(R.id.spnrClass);
        tvStFatherName = findViewById(R.id.tvStFatherName);
        tvStMobileNo = findViewById(R.id.tvStMobileNo);
        spinSection = (Spinner)findViewById(R.id.spnrSection);
        spinStatus = (Spinner)findViewById(R.id.spnrStatus);
        spinStream = (Spinner)findViewById(R.id.spnrStream);

        spinSection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The placeholder selected when the adapter is set starts no lookup; only class
                // and section are passed, so the student list isn't narrowed by stream.
                if(!spinSection.getSelectedItem().toString().equals("Select Section")){
                        new fillStudentName(spinClass.getSelectedItem().toString(),spinSection.getSelectedItem().toString()).execute("");
                        progressBar.show();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spinStudnetName = (Spinner)findViewById(R.id.spnrstName);
            spinStudnetName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Skipping the placeholder keeps a freshly loaded list from starting a lookup;
                    // the class, section and stream spinners' text is read at the moment of
                    // selection.
                    if(!spinStudnetName.getSelectedItem().toString().equals("Select Student Name")) {
                        String StudentName = spinStudnetName.getSelectedItem().toString();
                        String[] name = StudentName.split("-");
                        new FillStudentByNameClass(spinClass.getSelectedItem().toString(), spinSection.getSelectedItem().toString(), name[0],name[1],spinStream.getSelectedItem().toString()).execute("");
                        progressBar.show();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

        final Button UpdateBtn = findViewById(R.id.b_upload);
        UpdateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing to update until a student is picked from a loaded list.
                if (spinStudnetName.getSelectedItem() == null || spinStudnetName.getSelectedItem().toString().equals("Select Student Name")) {
                    return;
                }
                // A dialog for this update alone, separate from progressBar.
                final ProgressDialog progressDialog = new ProgressDialog(SchTchUpdateStudentActivity.this,
                        R.style.AppTheme_Dark_Dialog);
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage("Update Mobile No.");
                progressDialog.show();

                String StudentName = spinStudnetName.getSelectedItem().toString();
                // name[0] and name[1] are the student and father names as fillStudentName joined
                // them.
                String[] name = StudentName.split("-");
                String MobileNo = tvStMobileNo.getText().toString();
                String status = spinStatus.getSelectedItem().toString();
                // Section and stream aren't passed; the update matches by class, school, year and
                // the two names.
                new UpdateStudentByNameClass(name[0], name[1], MobileNo, spinClass.getSelectedItem().toString(), status).execute("");

                // Closes this dialog and enables the button one second after the click, whether or
                // not the update has finished; the toast and the progressBar dismissal come from
                // the task's onPostExecute.
                new Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                UpdateBtn.setEnabled(true);
                                progressDialog.dismiss();
                            }
                        }, 1000);

            }
        });
    }

    /**
     * Loads every student of one class and section for this school and year, without filtering by
     * stream.
     */
    public class fillStudentName extends AsyncTask<String, String, String> {
        String StClass,Section;
        List<String> StudentName = new ArrayList<String>();

        public fillStudentName(String stClass,String section)
        {
            StClass = stClass;
            Section = section;
        }

        @Override
        protected String doInBackground(String... strings) {
            try {

                // The connection, and with it the statement and result set, is closed when the try
                // ends, on an error too.
                try (Connection con = dbconnection.getConnection()) {
                    if(con!=null){

                        String cs = "select * from steps_StuData where CurClass=? and ClSec=? and Schcd =? and Ac_Year =?";
                        PreparedStatement st = con.prepareStatement(cs);
                        st.setString(1, StClass);
                        st.setString(2, Section);
                        st.setString(3, SchCd);
                        st.setString(4, Ac_Year);
                        ResultSet rs = st.executeQuery();
                        // The placeholder is added only after the query succeeds; with no
                        // connection or a failed query the list stays empty, the spinner gets an
                        // empty adapter, and the update button's null check returns early.
                        StudentName.add("Select Student Name");
                        while(rs.next()){

                            // Same name-father form that the student listener and the update
                            // button split at the hyphen.
                            StudentName.add(rs.getString("STUDENTNAME")+"-"+rs.getString("FATHERNAME"));
                        }

                    }
                } catch (SQLException e) {
                    e.printStackTrace();

                }
            } catch (IOError | Exception e) {

            }
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            // The adapter is set even for an empty list, which clears any students shown before.
            ArrayAdapter aa = new ArrayAdapter(SchTchUpdateStudentActivity.this, android.R.layout.simple_spinner_item, StudentName);
            aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            //Setting the ArrayAdapter data on the Spinner
            spinStudnetName.setAdapter(aa);
            progressBar.dismiss();
        }
    }

    /**
     * Fetches the stored mobile number and father's name of the chosen student to fill the edit
     * fields.
     */
    public class FillStudentByNameClass extends AsyncTask<String, String, String> {
        /**
         * Stays null unless a row matches.
         */
        String Phone;
        String StClass,StName,FatherName,Stream,Section;
        public FillStudentByNameClass(String stClass, String section, String stName, String fatherName,String stream)
        {
            StClass = stClass;
            Section = section;
            StName = stName;
            FatherName =fatherName;
            Stream = stream;
        }

        @Override
        protected String doInBackground(String... strings) {
            try {

                // The connection, and with it the statement and result set, is closed when the try
                // ends, on an error too.
                try (Connection con = dbconnection.getConnection()) {
                    if(con!=null){

                        PreparedStatement st;

                        // Classes up to 10 have no stream
                        if(StClass.equals("Pre-Nursery") ||StClass.equals("Nursery") ||StClass.equals("LKG") ||StClass.equals("UKG")||
                                StClass.equals("1") ||StClass.equals("2") ||StClass.equals("3") ||StClass.equals("4")||StClass.equals("5")
                                ||StClass.equals("6") ||StClass.equals("7") ||StClass.equals("8") ||StClass.equals("9")||StClass.equals("10"))
                        {
                            st = con.prepareStatement("select * from steps_StuData where CurClass=? and clSec =? and  Schcd =? and Ac_Year =? and STUDENTNAME =? and FatherName =?");
                            st.setString(1, StClass);
                            st.setString(2, Section);
                            st.setString(3, SchCd);
                            st.setString(4, Ac_Year);
                            st.setString(5, StName);
                            st.setString(6, FatherName);
                        }
                        else {
                            st = con.prepareStatement("select * from steps_StuData where CurClass=? and clSec =? and stream =? and Schcd =? and Ac_Year =? and STUDENTNAME =? and FatherName =?");
                            st.setString(1, StClass);
                            st.setString(2, Section);
                            st.setString(3, Stream);
                            st.setString(4, SchCd);
                            st.setString(5, Ac_Year);
                            st.setString(6, StName);
                            st.setString(7, FatherName);
                        }
                        ResultSet rs = st.executeQuery();

                        // Only the first row the database returns is read; when two students in
                        // one class share name and father name, that row's data is shown.
                        if(rs.next()){

                            Phone = rs.getString("Mobile");
                            // Replaces the father's name taken from the spinner entry with the
                            // stored value; with no match the split text is kept.
                            FatherName = rs.getString("FatherName");
                        }

                    }
                } catch (SQLException e) {
                    e.printStackTrace();

                }
            } catch (IOError | Exception e) {

            }
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs after a failed lookup too, showing whatever Phone and FatherName hold at that
            // point.
            tvStMobileNo.setText(Phone);
            tvStFatherName.setText(FatherName);
            progressBar.dismiss();
        }
    }

    /**
     * Writes the edited mobile number and status to the matching student rows and reports how many
     * changed.
     */
    public class UpdateStudentByNameClass extends AsyncTask<String, String, String> {
        /**
         * Rows changed; stays 0 when there is no connection or the update throws.
         */
        int i = 0;
        String StName,FatherName,Phone,StClass,Status;

        public UpdateStudentByNameClass(String stName,String fatherName, String mobileNo, String stClass,String status)
        {
            StName = stName;
            FatherName = fatherName;
            Phone = mobileNo;
            StClass = stClass;
            Status = status;
        }

        @Override
        protected String doInBackground(String... strings) {
            try {

                Connection con = dbconnection.getConnection();
                if(con!=null){

                    // Section and stream aren't in the condition, so every row with this class,
                    // school, year, student name and father name is updated, including two such
                    // students in different sections.
                    String cs = "Update steps_StuData set Mobile =? , status =? where CurClass=? and Schcd =? and Ac_Year =? and STUDENTNAME =? and FatherName =?";
                    PreparedStatement st = con.prepareStatement(cs);
                    st.setString(1, Phone);
                    st.setString(2, Status);
                    st.setString(3, StClass);
                    st.setString(4, SchCd);
                    st.setString(5, Ac_Year);
                    st.setString(6, StName);
                    st.setString(7, FatherName);
                     i = st.executeUpdate();
                    con.close();
                }
            }
            catch (SQLException ex) {
                ex.printStackTrace();
            }

            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            // The count is appended to both messages, so one changed row shows Record Updated
            // sucessfully1 and none shows Not Updated0.
            if(i > 0)
            {
                Toast.makeText(SchTchUpdateStudentActivity.this,"Record Updated sucessfully"+i,Toast.LENGTH_LONG).show();

            }
            else
            {
                Toast.makeText(SchTchUpdateStudentActivity.this,"Not Updated"+i,Toast.LENGTH_LONG).show();

            }            progressBar.dismiss();
        }
    }
}
