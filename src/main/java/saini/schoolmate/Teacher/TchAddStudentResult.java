/*
 * Lets a teacher record one student's exam result. On start, a background task reads the classes,
 * sections and streams assigned to the logged-in teacher for the session's school and academic
 * year, and fills three spinners with them. Choosing a section, or then changing class or stream,
 * runs a second task that lists the matching students. The submit button gathers the chosen values
 * and runs a third task. That task inserts a result row unless one already exists for the same
 * student, exam type and month, and shows the outcome in a toast. SchCd, Ac_Year and UserName are
 * read from the session in onCreate before any task starts, and all three tasks bind them as query
 * parameters.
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
import android.widget.EditText;
import android.widget.Spinner;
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

public class TchAddStudentResult extends AppCompatActivity {
    private Spinner spinAttendance;
    private Spinner spinStudent;
    private Spinner spinSection;
    private Spinner spinClass;
    private Spinner spinResult;
    private Spinner spinGrade;
    private Spinner spnrExamMonth;
    private Spinner spnrExamType;
    private Spinner spinStream;
    EditText edMarksPer;
    SessionManager session;
    /**
     * Read once from the session map in onCreate; a key missing from that HashMap leaves the field
     * null, and the null is bound as is.
     */
    String SchCd, Ac_Year, UserName;
    Button selectBtn;
    ProgressDialog progressBar;
    /**
     * Filled by TeacherClass on a background thread and bound to spinners in its onPostExecute;
     * each list starts with its "Select ..." placeholder at index 0.
     */
    List<String> TchAssignClass;
    List<String> TchAssignSection;
    List<String> TchAssignStream;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tch_add_student_result);
        //progress bar
        progressBar = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
        // Not cancelable, so the dialog stays up until a task's onPostExecute dismisses it.
        progressBar.setCancelable(false);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        session = new SessionManager(getApplicationContext());

        //checklogin
        session.checkLogin();

        // get user data from session
        HashMap<String, String> user = session.getUserDetails();

        String Phone = user.get("Phone");
        UserName = user.get("email");
        SchCd = user.get("UDISECOCE");
        Ac_Year = user.get("AC_Year");
        spinClass = (Spinner) findViewById(R.id.spnrClass);
        edMarksPer = (EditText) findViewById(R.id.edTxtPercentage);
        spinStudent = (Spinner) findViewById(R.id.spnrStudentName);
        spinAttendance = (Spinner) findViewById(R.id.spnrAttendance);
        spinSection = (Spinner) findViewById(R.id.spnrSection);
        spinResult = (Spinner) findViewById(R.id.spnrResult);
        spinGrade = (Spinner) findViewById(R.id.spnrGrade);
        spinStream = (Spinner) findViewById(R.id.spnrStream);
        spnrExamMonth = (Spinner) findViewById(R.id.spnrExamMonth);
        spnrExamType = (Spinner) findViewById(R.id.spnrExamType);
        // Spinner click listener
        spinSection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // When an adapter is first set, its index-0 placeholder is selected, so no query
                // runs until a real section is chosen. Class and stream are read as they stand,
                // which may still be their placeholders.
                if (!spinSection.getSelectedItem().toString().equals("Select Section")) {
                    String StClass = spinClass.getSelectedItem().toString();
                    String StSection = spinSection.getSelectedItem().toString();
                    String Stream = spinStream.getSelectedItem().toString();
                    // A new task is built for each selection because an AsyncTask instance can be
                    // executed only once.
                    StudentLoad studenload = new StudentLoad(StClass, StSection, Stream);
                    studenload.execute("");

                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // A change of class or stream reloads the students of the chosen section too.
        spinClass.setOnItemSelectedListener(spinSection.getOnItemSelectedListener());
        spinStream.setOnItemSelectedListener(spinSection.getOnItemSelectedListener());

        // Button click Event
        selectBtn = (Button) findViewById(R.id.btnsubmitAttendance);
        selectBtn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Entries are built in StudentLoad as "name-father-SRN", so the SRN is the text
                    // after the last hyphen, even when a name contains one. If nothing is selected
                    // yet, the exception lands in the empty catch below and nothing visible happens.
                    String SRNNo = spinStudent.getSelectedItem().toString().replaceAll(".*-", "");
                    String MarksPer = edMarksPer.getText().toString();
                    String Grade = spinGrade.getSelectedItem().toString();
                    String result = spinResult.getSelectedItem().toString();
                    String stClass = spinClass.getSelectedItem().toString();
                    String stSection = spinSection.getSelectedItem().toString();
                    String ExamType = spnrExamType.getSelectedItem().toString();
                    String ExamMonth = spnrExamMonth.getSelectedItem().toString();
                    // Stays empty for classes up to 10, so those results are stored with an empty
                    // stream.
                    String Steam = "";

                    // only classes above 10 carry a stream
                    if (!(stClass.equals("Pre-Nursery") || stClass.equals("Nursery") || stClass.equals("LKG") || stClass.equals("UKG") || stClass.equals("1") || stClass.equals("2") || stClass.equals("3") || stClass.equals("4") || stClass.equals("5")
                            || stClass.equals("6") || stClass.equals("7") || stClass.equals("8") || stClass.equals("9") || stClass.equals("10"))) {
                        // For example, class "11" is not in the list, so the stream spinner's text
                        // is stored; "LKG" keeps Steam empty.
                        Steam = spinStream.getSelectedItem().toString();
                    }
                    StudentResult studentresult = new StudentResult(SRNNo, MarksPer, Grade, result, stClass, stSection, Steam, ExamType, ExamMonth);
                    studentresult.execute("");
                    // Disabling the button and showing the dialog stops a second submit from
                    // starting while the insert runs; StudentResult.onPostExecute undoes both.
                    selectBtn.setEnabled(false);
                    progressBar.show();
                } catch (Exception ex) {

                }
            }


        });
        // The dialog shown next is dismissed by TeacherClass.onPostExecute once the spinners are
        // bound.
        TeacherClass teacherclass = new TeacherClass();
        teacherclass.execute("");
        progressBar.show();


    }

    /**
     * Runs the assignment query off the UI thread and hands the three lists, through the outer
     * fields, to onPostExecute, which binds them to the class, section and stream spinners.
     */
    public class TeacherClass extends AsyncTask<String, String, String> {
        @Override
        protected void onPostExecute(String s) {
            try {
                // Once doInBackground has created the lists, each holds at least its placeholder,
                // so these checks pass even when the query returns no rows. The spinners then
                // offer only "Select ...".
                if (TchAssignClass.size() > 0) {
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(TchAddStudentResult.this, android.R.layout.simple_spinner_item, TchAssignClass);

                    // Drop down layout style - list view with radio button
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                    // attaching data adapter to spinner
                    spinClass.setAdapter(adapter);
                }
                if (TchAssignSection.size() > 0) {
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(TchAddStudentResult.this, android.R.layout.simple_spinner_item, TchAssignSection);

                    // Drop down layout style - list view with radio button
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                    // attaching data adapter to spinner
                    spinSection.setAdapter(adapter);
                }
                if (TchAssignStream.size() > 0) {
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(TchAddStudentResult.this, android.R.layout.simple_spinner_item, TchAssignStream);

                    // Drop down layout style - list view with radio button
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                    // attaching data adapter to spinner
                    spinStream.setAdapter(adapter);
                }
                progressBar.dismiss();
            } catch (Exception ex) {

            }
        }


        @Override
        protected String doInBackground(String... strings) {
            Connection DbConn;
            ResultSet resultset;
            try {
                try {
                    // The lists are rebuilt on each run, so a repeated load does not add to
                    // earlier entries.
                    TchAssignClass = new ArrayList<>();
                    TchAssignSection = new ArrayList<>();
                    TchAssignStream = new ArrayList<>();
                    TchAssignClass.add("Select Class");
                    TchAssignSection.add("Select Section");
                    TchAssignStream.add("Select Stream");
                    DbConn = dbconnection.getConnection();
                    if (DbConn != null) {
                        String query = "select * from steps_AssignClass where schcd =? and UserName =? and Ac_year =?";
                        PreparedStatement statement = DbConn.prepareStatement(query);
                        statement.setString(1, SchCd);
                        statement.setString(2, UserName);
                        statement.setString(3, Ac_Year);
                        resultset = statement.executeQuery();

                        // Each assignment row adds one class and one section, so a class assigned
                        // with two sections appears twice. A stream is added only when it is not
                        // null, so the stream list does not line up index by index with the other
                        // two. Example: rows (11, A, Science) and (5, B, null) give classes
                        // [Select Class, 11, 5], sections [Select Section, A, B] and streams
                        // [Select Stream, Science].
                        while (resultset.next()) {
                            String hCurClass = resultset.getString("AssignClass");
                            String hSection = resultset.getString("Section");
                            if (resultset.getString("stream") != null) {
                                String hStream = resultset.getString("stream");
                                TchAssignStream.add(hStream);
                            }

                            TchAssignClass.add(hCurClass);
                            TchAssignSection.add(hSection);
                        }
                        DbConn.close();
                    }
                } catch (SQLException e) {
                    Log.d("hitesh", e.getMessage());
                }
            } catch (IOError ex) {

            } catch (Exception ex) {

            }
            // Results reach onPostExecute through the outer fields, not through this return value.
            return "";
        }
    }

    /**
     * Fetches the students of one class and section, and for classes above 10 also one stream,
     * then replaces the student spinner's adapter with them.
     */
    public class StudentLoad extends AsyncTask<String, String, String> {
        /**
         * Filled in doInBackground and read in onPostExecute; a new list comes with each task, so
         * earlier loads never leak in.
         */
        List<String> Students;
        String stClass, stSection, stStream;

        StudentLoad(String StudentClass, String StudentSection, String StdStream) {
            Students = new ArrayList<>();
            stClass = StudentClass;
            stSection = StudentSection;
            stStream = StdStream;

        }

        @Override
        protected void onPostExecute(String s) {
            try {
                // When no student matches, the spinner is emptied, so no earlier student is offered.
                if (Students.size() > 0) {
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(TchAddStudentResult.this, android.R.layout.simple_spinner_item, Students);

                    // Drop down layout style - list view with radio button
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                    // attaching data adapter to spinner
                    spinStudent.setAdapter(adapter);
                } else {
                    spinStudent.setAdapter(null);
                }

            } catch (Exception ex) {

            }
        }

        @Override
        protected String doInBackground(String... strings) {
            Connection DbConn;
            ResultSet resultset;
            try {
                DbConn = dbconnection.getConnection();
                if (DbConn != null) {
                    String query = "";
                    // only classes above 10 are filtered by stream
                    boolean withStream = !(stClass.equals("Pre-Nursery") || stClass.equals("Nursery") || stClass.equals("LKG") || stClass.equals("UKG") || stClass.equals("1") || stClass.equals("2") || stClass.equals("3") || stClass.equals("4") || stClass.equals("5")
                            || stClass.equals("6") || stClass.equals("7") || stClass.equals("8") || stClass.equals("9") || stClass.equals("10"));
                    if (withStream) {
                        query = "select StudentName,FatherName,SRNNo from steps_StuData  where CurClass=? and ClSec=? and Stream=? and Schcd =? and Ac_Year =? order by StudentName";
                    } else
                        query = "select StudentName,FatherName,SRNNo from steps_StuData  where CurClass=? and ClSec=?  and Schcd =? and Ac_Year =? order by StudentName";
                    PreparedStatement statement = DbConn.prepareStatement(query);
                    // The running index keeps the placeholders in order for both queries. With a
                    // stream the order is class 1, section 2, stream 3, school 4, year 5; without
                    // one, school and year move to 3 and 4.
                    int index = 1;
                    statement.setString(index++, stClass);
                    statement.setString(index++, stSection);
                    if (withStream) {
                        statement.setString(index++, stStream);
                    }
                    statement.setString(index++, SchCd);
                    statement.setString(index, Ac_Year);
                    resultset = statement.executeQuery();

                    while (resultset.next()) {
                        String StdName = resultset.getString("StudentName");
                        String Fathername = resultset.getString("FatherName");
                        String StdNo = resultset.getString("SRNNo");
                        // The query's order by StudentName makes the spinner alphabetical by
                        // student name.
                        Students.add(StdName + "-" + Fathername + "-" + StdNo);
                    }
                    DbConn.close();
                }


            } catch (SQLException ex) {
                ex.printStackTrace();
            } catch (IOError io) {
                Log.d("hitesh", io.getMessage().toString());
            } catch (AndroidRuntimeException pex) {
                Log.d("hitesh", pex.getMessage().toString());
            } catch (NullPointerException pex) {
                Log.d("hitesh", pex.getMessage().toString());
            } catch (Exception ex) {
                Log.d("hitesh", ex.getMessage().toString());
            }
            return "";
        }
    }

    /**
     * Checks for an existing result first, inserts only when none is found, and passes the
     * inserted row count in i to onPostExecute, which picks the toast.
     */
    public class StudentResult extends AsyncTask<String, String, String> {
        boolean isMarkAttendance = false;
        String SRNo, MarksPer, Grade, StResult, stClass, stSection, Stream, ExamMonth, ExamType;
        /**
         * Rows affected by the insert. It stays 0 when a result already exists, the connection is
         * null or the insert throws, and each of those cases gives the "Not Stored" toast.
         */
        int i = 0;

        StudentResult(String SRNNo, String StMarksPer, String StGrade, String result, String Sclass, String Ssection, String Scstream, String stExamType, String stExamMonth) {
            SRNo = SRNNo;
            MarksPer = StMarksPer;
            Grade = StGrade;
            StResult = result;
            stClass = Sclass;
            stSection = Ssection;
            Stream = Scstream;
            ExamMonth = stExamMonth;
            ExamType = stExamType;
        }

        @Override
        protected void onPostExecute(String s) {
            if (i > 0) {
                Toast.makeText(TchAddStudentResult.this, "Student Result Add Successfully", Toast.LENGTH_LONG).show();

            } else {
                Toast.makeText(TchAddStudentResult.this, "Student Result Not Stored", Toast.LENGTH_LONG).show();
            }
            selectBtn.setEnabled(true);
            progressBar.dismiss();
        }

        @Override
        protected String doInBackground(String... strings) {
            // The duplicate check opens and closes its own connection before the insert opens
            // another.
            if (!checkResult()) {
                Connection DbConn;

                try {
                    DbConn = dbconnection.getConnection();
                    if (DbConn != null) {
                        // Status is fixed to 'New' in the SQL, so placeholder 5 binds Ac_year even
                        // though Status sits between Result and Ac_year in the column list.
                        String Query = "Insert into steps_Results (SRNno,MarksPer,Grade,Result,Status,Ac_year,SchCd,stClass,stSection,stream,ExamType,ExamMonth) values (?,?,?,?,'New',?,?,?,?,?,?,?)";
                        PreparedStatement statement = DbConn.prepareStatement(Query);
                        statement.setString(1, SRNo);
                        statement.setString(2, MarksPer);
                        statement.setString(3, Grade);
                        statement.setString(4, StResult);
                        statement.setString(5, Ac_Year);
                        statement.setString(6, SchCd);
                        statement.setString(7, stClass);
                        statement.setString(8, stSection);
                        statement.setString(9, Stream);
                        statement.setString(10, ExamType);
                        statement.setString(11, ExamMonth);
                        i = statement.executeUpdate();
                        DbConn.close();
                    }
                } catch (SQLException e) {
                    Log.d("hitesh", e.getMessage());
                }
            }
            return "";
        }

        /**
         * Returns true when any row matches this school, SRN, academic year, exam type and month.
         * Class, section, grade and marks are not part of the match, so a second entry for the
         * same exam is refused even with different marks. A null connection or an SQLException
         * returns false, which lets the insert go ahead.
         */
        boolean checkResult() {
            Connection DbConn;
            ResultSet checkResultSet;
            boolean resultCheck = false;

            try {
                DbConn = dbconnection.getConnection();
                if (DbConn != null) {
                    String StrCheckQuery = "select *from  steps_Results where schcd=? and SRNNo =? and ac_year =? and ExamType =? and ExamMonth =?";
                    PreparedStatement checkStatement = DbConn.prepareStatement(StrCheckQuery);
                    checkStatement.setString(1, SchCd);
                    checkStatement.setString(2, SRNo);
                    checkStatement.setString(3, Ac_Year);
                    checkStatement.setString(4, ExamType);
                    checkStatement.setString(5, ExamMonth);
                    checkResultSet = checkStatement.executeQuery();
                    if (checkResultSet.next()) {
                        resultCheck = true;
                    } else
                        resultCheck = false;
                    DbConn.close();
                }
            } catch (SQLException e) {
                Log.d("hitesh", e.getMessage());
            }
            return resultCheck;
        }
    }
}
