/*
 * Lets a teacher record one exam result for a student. On start it reads the school code, user
 * name and academic year from the session, then TeacherClass loads the classes, sections and
 * streams assigned to that teacher from the local SQLite database into three spinners. Choosing a
 * section, class or stream runs StudentLoad, which fills the student spinner from the local
 * student table. Submit runs StudentResult, which uses a JDBC connection to check for an existing
 * row with the same school, student, year, exam type, month and subject, and inserts one only if
 * none is found. One progress dialog is shown while the assignment load or the save runs, and it
 * is dismissed in their onPostExecute.
 */
package saini.schoolmate.Teacher;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import dao.DatabaseOpenHelper;

import dbconnect.SessionManager;
import dbconnect.dbconnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import saini.schoolmate.R;

public class SchTchAcademicProgress extends AppCompatActivity {
//BASIC DECLARATION
private Spinner spinClass, spinSection, spinStream, spinStudent, spinGrade, spnrExamMonth, spnrExamType, spnrExamSubject;
/**
 * Marks are read as free text and stored as typed, with no numeric check.
 */
EditText edMarksPer,edRemarks;

    Button selectBtn;
    SessionManager session;
    /**
     * Read once in onCreate and used as query parameters. SchCd and Ac_Year are used by all three
     * tasks; UserName only by TeacherClass.
     */
    String UserName,SchCd,Ac_Year;
    /**
     * A single dialog is shared by the initial assignment load and each save, and each task's
     * onPostExecute dismisses it.
     */
    ProgressDialog progressBar;
    /**
     * Built by TeacherClass on its background thread and read in its onPostExecute on the UI
     * thread. Each list starts with a "Select ..." placeholder at index 0.
     */
    List<String> TchAssignClass,TchAssignSection,TchAssignStream;

//ON CREATE
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sch_tch_academic_progress);
        progressBar = new ProgressDialog(this,R.style.AppTheme_Dark_Dialog);
        // With cancel off, the user cannot close the dialog before the running task dismisses it.
        progressBar.setCancelable(false);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        session = new SessionManager(getApplicationContext());
        session.checkLogin();
        // The session map keys are used as they stand: "email" gives the user name, "UDISECOCE"
        // the school code and "AC_Year" the academic year.
        HashMap<String,String> user = session.getUserDetails();
        UserName = user.get("email");
        SchCd = user.get("UDISECOCE");
        Ac_Year = user.get("AC_Year");

        spinClass = (Spinner) findViewById(R.id.spnrClass);
        edMarksPer = (EditText) findViewById(R.id.edTxtPercentage);
        edRemarks = (EditText) findViewById(R.id.edRemarks);
        spinStudent = (Spinner) findViewById(R.id.spnrStudentName);
        spinSection = (Spinner) findViewById(R.id.spnrSection);
        spinGrade = (Spinner) findViewById(R.id.spnrGrade);
        spinStream = (Spinner) findViewById(R.id.spnrStream);
        spnrExamMonth = (Spinner) findViewById(R.id.spnrExamMonth);
        spnrExamType = (Spinner) findViewById(R.id.spnrExamType);
        spnrExamSubject = (Spinner) findViewById(R.id.spnrSubject);

        spinSection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only the section placeholder is tested here. The selected class and stream texts
                // are passed to StudentLoad as they are.
                if(!spinSection.getSelectedItem().toString().equals("Select Section")){
                    String stClass = spinClass.getSelectedItem().toString();
                    String stSec = spinSection.getSelectedItem().toString();
                    String stStream = spinStream.getSelectedItem().toString();
                    // A new task is made for each selection because an AsyncTask instance can be
                    // executed only once.
                    StudentLoad sctl = new StudentLoad(stClass,stSec,stStream);
                    sctl.execute("");
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {             }
        });
        // A change of class or stream reloads the students of the chosen section too.
        spinClass.setOnItemSelectedListener(spinSection.getOnItemSelectedListener());
        spinStream.setOnItemSelectedListener(spinSection.getOnItemSelectedListener());

        //SUBMIT BUTTON
        selectBtn = (Button) findViewById(R.id.btnsubmitAttendance);
        selectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    String student = spinStudent.getSelectedItem().toString();
                    // Each student entry is "StudentName-FatherName-SRNNo" (built in StudentLoad),
                    // so the last piece is the SR number, e.g. "A-B-C-1024" gives "1024". A
                    // missing entry throws here, is logged below and nothing is saved.
                    String[] sts = student.split("-");
                    String SRNo =  sts[sts.length - 1];
                    // All inputs are captured on the UI thread before the task starts, so the
                    // background thread never touches the views.
                    String MarksPer = edMarksPer.getText().toString();
                    String Grade = spinGrade.getSelectedItem().toString();
                    String Remarks = edRemarks.getText().toString();
                    String ExamType=spnrExamType.getSelectedItem().toString();
                    String ExamMonth=spnrExamMonth.getSelectedItem().toString();
                    String Subject=spnrExamSubject.getSelectedItem().toString();
                    StudentResult StRslt = new StudentResult(SRNo,MarksPer,Grade,Remarks,ExamType,ExamMonth,Subject);
                    StRslt.execute("");
                    // The dialog is shown right after execute. onPostExecute runs later on the UI
                    // thread, so its dismiss comes after this show.
                    progressBar.show();
                }
                catch (Exception e){
                    Log.d("Err",""+e.getMessage());
                }
            }
        });
        // Starts the assignment load that fills the class, section and stream spinners.
        TeacherClass TrCls = new TeacherClass();
        TrCls.execute("");
        progressBar.show();
    }
    /**
     * Saves one result row over JDBC. The check and the insert each open their own connection, in
     * that order, inside doInBackground.
     */
    public class StudentResult extends AsyncTask<String, String, String>{
        String SRNo, MarksPer, Grade, Remarks, ExamType,ExamMonth,ExamSubject,stClass,stSection,Stream;
        /**
         * Holds the row count from executeUpdate. It stays 0 when a matching row already exists,
         * when no connection is returned, or when the insert throws, and each of these cases shows
         * the "Not Stored" toast.
         */
        int inserted= 0;
        StudentResult(String SRNo, String MarksPer, String Grade, String Remarks, String ExamType,String ExamMonth,String Subject){
            this.SRNo = SRNo;
            this.MarksPer = MarksPer;
            this.Grade = Grade;
            this.Remarks = Remarks;
            this.ExamMonth=ExamMonth;
            this.ExamType=ExamType;
            this.ExamSubject=Subject;
        }

        @Override
        protected void onPostExecute(String s) {
            if(inserted > 0){
                Toast.makeText(SchTchAcademicProgress.this, "Student Result Add Successfully", Toast.LENGTH_LONG).show();
            }
            else{
                Toast.makeText(SchTchAcademicProgress.this, "Student Result Not Stored", Toast.LENGTH_LONG).show();
            }
            // The guard skips dismiss when the dialog is no longer showing.
            if(progressBar.isShowing())
            {
                progressBar.dismiss();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // The insert is attempted only when checkResult returns false. That includes the case
            // where the check itself gets no connection or throws, because result then keeps its
            // initial false.
            if(!checkResult())
            {
                try {
                    java.sql.Connection con = dbconnection.getConnection();
                    if(con!=null ){
                        // The placeholders follow the column list, so Subject is bound fourth and
                        // Remarks fifth. Ac_year and SchCd come from the session rather than from
                        // the form.
                        String rslt = "Insert into steps_AcademicProgress (SRNno,Marks,Grade,Subject,Remarks,Ac_year,SchCd,ExamType,ExamMonth) values (?,?,?,?,?,?,?,?,?)";
                        PreparedStatement st = con.prepareStatement(rslt);
                        st.setString(1, SRNo);
                        st.setString(2, MarksPer);
                        st.setString(3, Grade);
                        st.setString(4, ExamSubject);
                        st.setString(5, Remarks);
                        st.setString(6, Ac_Year);
                        st.setString(7, SchCd);
                        st.setString(8, ExamType);
                        st.setString(9, ExamMonth);
                        // One VALUES row is inserted, so a success gives 1 and the success toast.
                        inserted=st.executeUpdate();
                        con.close();
                    }
                }
                catch (SQLException ex)
                {
                    Log.d("AppLog",ex.getMessage());
                }
            }
            return "";
        }
        //checks whether a result is already stored for this student, exam and subject
        boolean checkResult(){
            boolean result = false;
            try {
                java.sql.Connection con = dbconnection.getConnection();
                if(con != null){
                    // Six filters define a duplicate: school, student, year, exam type, month and
                    // subject. Grade, marks and remarks play no part in the match.
                    String rslt = "select *from  steps_AcademicProgress where schcd=? and SRNNo =? and ac_year =? and ExamType =? and ExamMonth =? and Subject =?";
                    PreparedStatement st = con.prepareStatement(rslt);
                    st.setString(1, SchCd);
                    st.setString(2, SRNo);
                    st.setString(3, Ac_Year);
                    st.setString(4, ExamType);
                    st.setString(5, ExamMonth);
                    st.setString(6, ExamSubject);
                    ResultSet rs = st.executeQuery();
                    // Finding any one row counts as already stored; the row's contents are not
                    // read.
                    if(rs.next()){
                        result = true;
                    }
                    else{
                        result = false;
                    }
                    con.close();
                }
            }
            catch (SQLException ex)
            {
                Log.d("AppLog",ex.getMessage());
            }
            return result;
        }
    }
    /**
     * Reads the students of one class, section and, for higher classes, stream from the local
     * database. Each student becomes one "name-father-SR number" spinner entry.
     */
    public class StudentLoad extends AsyncTask<String, String, String> {
        String stSection;
        String stClass;
        String stStream;
        /**
         * Filled on the background thread and read in onPostExecute, after doInBackground has
         * finished.
         */
        List<String> students = new ArrayList<>();
        StudentLoad(String Cls, String sec, String stream) {
            this.stClass= Cls ;
            this.stSection = sec;
            this.stStream= stream;
        }
        @Override
        protected void onPostExecute(String s) {
            // Any exception while setting the adapter is swallowed, so the spinner keeps whatever
            // it showed before.
            try {
                // An empty result empties the spinner, so no student of an earlier section stays
                // listed.
                if (students.size() > 0) {
                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(SchTchAcademicProgress.this, android.R.layout.simple_spinner_item, students);
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinStudent.setAdapter(dataAdapter);
                } else {
                    spinStudent.setAdapter(null);
                }
            }catch (Exception e) {

            }
        }

        @Override
        protected String doInBackground(String... strings) {
            Cursor srno = null;
            SQLiteDatabase obj = null;
            try
            {
                DatabaseOpenHelper dh = new DatabaseOpenHelper(SchTchAcademicProgress.this);
                obj = dh.getReadableDatabase();
                // Classes from Pre-Nursery to 10 are matched without a stream filter. Any other
                // class text, such as "11", takes the second query, which also requires Stream to
                // equal the selected stream.
                if(stClass.equals("Pre-Nursery") || stClass.equals("Nursery") || stClass.equals("LKG")
                        || stClass.equals("UKG") || stClass.equals("1") || stClass.equals("2") || stClass.equals("3")
                        || stClass.equals("4") || stClass.equals("5") || stClass.equals("6") || stClass.equals("7")
                        || stClass.equals("8") || stClass.equals("9") || stClass.equals("10"))
                {
                    srno = obj.rawQuery("select StudentName,FatherName,SRNNo from steps_StuData  where CurClass=? and ClSec=?  and Schcd =? and Ac_Year =? order by StudentName",
                            new String[]{stClass, stSection, SchCd, Ac_Year});
                }
                else
                {
                    srno = obj.rawQuery("select StudentName,FatherName,SRNNo from steps_StuData  where CurClass=? and ClSec=? and Stream=? and Schcd =? and Ac_Year =? order by StudentName",
                            new String[]{stClass, stSection, stStream, SchCd, Ac_Year});
                }
                // Rows come back sorted by StudentName, so the spinner lists students
                // alphabetically.
                while (srno.moveToNext())
                {
                    students.add(srno.getString(srno.getColumnIndex("StudentName")) + "-" + srno.getString(srno.getColumnIndex("FatherName")) + "-" + srno.getString(srno.getColumnIndex("SRNNo")));
                }
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
            finally {
                // The cursor and database are closed here whether the query succeeded or threw.
                if(srno != null)
                {
                    if(!srno.isClosed())
                    {
                        srno.close();
                    }
                }
                if(obj != null)
                {
                    if(obj.isOpen())
                    {
                        obj.close();
                    }
                }
            }
            return "";
        }
    }
    /**
     * Loads the teacher's assignments for this school, user and year. It keeps each distinct
     * class, section and stream for the three spinners.
     */
    public class TeacherClass extends AsyncTask<String, String, String> {
        protected void onPostExecute(String s) {
            try {
                // Each list holds at least its placeholder once doInBackground has built it, so
                // the adapters are set even when no assignment rows exist.
                if(TchAssignClass.size()>0){
                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(SchTchAcademicProgress.this, android.R.layout.simple_spinner_item, TchAssignClass);
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinClass.setAdapter(dataAdapter);
                }
                if(TchAssignSection.size()>0){
                    ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<String>(SchTchAcademicProgress.this, android.R.layout.simple_spinner_item, TchAssignSection);
                    dataAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinSection.setAdapter(dataAdapter1);
                }
                if(TchAssignStream.size()>0){
                    ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(SchTchAcademicProgress.this, android.R.layout.simple_spinner_item, TchAssignStream);
                    dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinStream.setAdapter(dataAdapter2);
                }
                // Dismissing here ends the dialog shown in onCreate. If an exception is thrown
                // earlier in this block, the catch skips this step.
                progressBar.dismiss();
            }catch (Exception e) {

            }
        }

        protected String doInBackground(String... strings) {
            DatabaseOpenHelper dh1 = new DatabaseOpenHelper(SchTchAcademicProgress.this);
            SQLiteDatabase obj1 = dh1.getReadableDatabase();
            // stream starts as an empty string, so rows without a stream add "" to the stream
            // list.
            String AssignClass = null, Section = null,stream="";
            Cursor result1 = null;
            try {
                TchAssignClass = new ArrayList<>();
                TchAssignSection = new ArrayList<>();
                TchAssignStream = new ArrayList<>();
                TchAssignClass.add("Select Class");
                TchAssignSection.add("Select Section");
                TchAssignStream.add("Select Stream");
                result1 = obj1.rawQuery("select * from steps_AssignClass where schcd =? and UserName =? and Ac_year =?",
                        new String[]{SchCd, UserName, Ac_Year});
                if (result1 != null) {
                    while (result1.moveToNext()) {
                        AssignClass = result1.getString(result1.getColumnIndex("AssignClass"));
                        Section = result1.getString(result1.getColumnIndex("Section"));
                        // A null stream keeps the value from the previous row. For example, rows
                        // (5,A,null), (11,B,Science), (12,B,null) give streams "", "Science", and
                        // the third row adds nothing new.
                        if(result1.getString(result1.getColumnIndex("stream"))!=null){stream= result1.getString(result1.getColumnIndex("stream"));}

                        // contains() drops duplicates. Classes, sections and streams are collected
                        // separately, so pairs are not kept: assignments (5,A) and (6,B) offer
                        // both A and B with either class.
                        if (!TchAssignClass.contains(AssignClass)) {
                            TchAssignClass.add(AssignClass);
                        }
                        if (!TchAssignSection.contains(Section)) {
                            TchAssignSection.add(Section);
                        }
                        if (!TchAssignStream.contains(stream)) {
                            TchAssignStream.add(stream);
                        }
                    }
                }

            }
            catch (Exception e) {
                Log.d("AppLog", e.getMessage());
            } finally {
                // The cursor and database are closed here even after an exception. The database is
                // opened before the try, so a failure to open it escapes this block.
                if (result1 != null) {
                    if (!result1.isClosed()) {
                        result1.close();
                    }
                }
                if (obj1 != null) {
                    if (obj1.isOpen()) {
                        obj1.close();
                    }
                }
            }
            return "";
        }
    }
}
