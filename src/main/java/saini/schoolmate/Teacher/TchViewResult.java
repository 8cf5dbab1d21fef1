/*
 * Lets a teacher choose class, section, stream, exam type and exam month, then shows the matching
 * exam results as a table. At start TeacherClass loads the teacher's assigned classes, sections
 * and streams into three lists, each headed by a placeholder, and binds them to the spinners.
 * Picking a section with no placeholder selected for class or section starts a StudentResult task
 * with the current spinner values. That task queries the results joined with the student data in
 * the background and, on the UI thread, rebuilds the table from the rows. The lists and the
 * ResultSet are fields that are filled on the background thread and read in onPostExecute.
 */
package saini.schoolmate.Teacher;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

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

public class TchViewResult extends AppCompatActivity {
    SessionManager session;
    String UserName, SchCd, Ac_Year;
    Spinner spinClass, spinStream, spinSection;
    private TableLayout tableLayout;
    private Context context;
    ProgressDialog progressBar;
    List<String> TchAssignClass;
    List<String> TchAssignSection;
    List<String> TchAssignStream;
    Spinner spnrExamMonth, spnrExamType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tch_view_result);
        session = new SessionManager(getApplicationContext());
        session.checkLogin();
        context = this;
        HashMap<String, String> user = session.getUserDetails();
        String Phone = user.get("Phone");
        UserName = user.get("email");
        SchCd = user.get("UDISECOCE");
        progressBar = new ProgressDialog(this,R.style.AppTheme_Dark_Dialog);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        Ac_Year = user.get("AC_Year");
        tableLayout = (TableLayout) findViewById(R.id.tblschool);
        spinClass = (Spinner) findViewById(R.id.spnrClass);
        spinStream = (Spinner) findViewById(R.id.spnrStream);
        spinSection = (Spinner) findViewById(R.id.spnrSection);
        spnrExamMonth= (Spinner) findViewById(R.id.spnrExamMonth);
        spnrExamType= (Spinner) findViewById(R.id.spnrExamType);
        // Only the section spinner has a listener, so changing the class, stream or exam spinners
        // alone does not refresh the table; the section must be selected again.
        spinSection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A spinner also reports its first item when an adapter is set, and that item is
                // the "Select Section" placeholder, so this check keeps the initial binding from
                // starting a query.
                if (!spinSection.getSelectedItem().toString().equals("Select Section")) {
                    if (!spinClass.getSelectedItem().toString().equals("Select Class") ) {
                        if (!spinSection.getSelectedItem().toString().equals("Select Section") ) {
                            String Class = spinClass.getSelectedItem().toString();
                            String Section = spinSection.getSelectedItem().toString();
                            String ExamType =spnrExamType.getSelectedItem().toString();
                            String ExamMonth=spnrExamMonth.getSelectedItem().toString();
                            // Only classes above 10 have a stream
                            String Stream = "";
                            // For these classes Stream stays "", so the query matches only result
                            // rows whose stream equals the empty string; for example, "11" takes
                            // the stream spinner's current text instead.
                            if (!(Class.equals("Pre-Nursery") || Class.equals("Nursery") || Class.equals("LKG")
                                    || Class.equals("UKG") || Class.equals("1") || Class.equals("2") ||
                                    Class.equals("3") || Class.equals("4") || Class.equals("5") ||
                                    Class.equals("6") || Class.equals("7") || Class.equals("8") ||
                                    Class.equals("9") || Class.equals("10"))) {
                                Stream = spinStream.getSelectedItem().toString();
                            }
                            // Each selection starts a new task; the dialog shown here is dismissed
                            // at the end of that task's onPostExecute.
                            new StudentResult(Class,Stream,Section,ExamType,ExamMonth).execute("");
                            progressBar.show();
                        }
                    }

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Started last in onCreate; the spinners have no items until this task's onPostExecute
        // sets their adapters.
        TeacherClass tchClass = new TeacherClass();
        tchClass.execute("");

    }

    // Colours every altcolor-th row differently from the others
    public void altTableRow(int altcolor) {
        // Every child of tableLayout is cast to TableRow and each cell to TextView. With altcolor
        // 2, the header at index 0 and the other even indexes get rgb(0,208,255), and odd indexes
        // get rgb(48,63,159).
        for (int i = 0, j = tableLayout.getChildCount(); i < j; ++i) {
            TableRow v = (TableRow) tableLayout.getChildAt(i);

            for (int x = 0, y = v.getChildCount(); x < y; ++x) {
                TextView tv = (TextView) v.getChildAt(x);

                if (i % altcolor != 0) {
                    tv.setBackgroundColor(Color.rgb(48, 63, 159));
                } else {
                    tv.setBackgroundColor(Color.rgb(00, 208, 255));
                }
            }
        }
    }

    public class StudentResult extends AsyncTask<String, String, String> {
        Connection DbConn;
        ResultSet reset;
        String stClass, stStream, stSection,ExamMonth,ExamType;

        /**
         * The parameter order is Class, Stream, Section, ExamType, ExamMonth, and the call in the
         * listener passes its values in that same order.
         */
        StudentResult(String Class, String Stream, String Section,String ExamType,String ExamMonth) {
            this.stClass = Class;
            this.stStream = Stream;
            this.stSection = Section;
            this.ExamMonth=ExamMonth;
            this.ExamType=ExamType;
        }

        @Override
        protected void onPostExecute(String r) {
            // Each run replaces the table shown before with its own header and rows.
            tableLayout.removeAllViews();
            TableRow hrow = new TableRow(context);
            hrow.setBackgroundColor(Color.BLUE);
            TableLayout.LayoutParams hrowParams = new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
            hrow.setLayoutParams(hrowParams);
            String[] colText = {"SrNo", "S.Name", "F.Name", "Class", "Section", "Stream", "%","Grade","Result"};
            for (String text : colText) {
                TextView tv = new TextView(TchViewResult.this);
                tv.setLayoutParams(new TableRow.LayoutParams(
                        TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(10);
                tv.setPadding(5, 5, 5, 5);
                tv.setText(text);
                hrow.addView(tv);
            }
            tableLayout.addView(hrow);
            try {
                // reset is null when no connection was obtained or the query threw, and then only
                // the header row is shown.
                if (reset != null) {
                    // The serial number counts from 1 in the query's ordering by student name and
                    // then father's name.
                    int i = 1;
                    while (reset.next()) {
                        String StName = reset.getString("StudentName");
                        String StFatherName = reset.getString("FatherName");
                        // Class, section and stream are taken from the task's selections rather
                        // than from the query, which returns only the name, father's name,
                        // percentage, grade and result columns; every row therefore shows the same
                        // three values.
                        String stClass = this.stClass;
                        String stSection = this.stSection;
                        String stream = this.stStream;
                        String Per =reset.getString("MarksPer");
                        String Grade =reset.getString("Grade");
                        String ResultStatus =reset.getString("Result");
                        TableRow row = new TableRow(context);
                        TableLayout.LayoutParams lp = new TableLayout.LayoutParams(
                                TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT);
                        row.setLayoutParams(lp);

                        // Nine cells, in the same order as the nine header labels.
                        String[] colText1 = {String.valueOf(i), StName, StFatherName, stClass, stSection, stream,Per,Grade,ResultStatus};
                        for (String text : colText1) {
                            TextView tv1 = new TextView(TchViewResult.this);
                            tv1.setLayoutParams(new TableRow.LayoutParams(
                                    TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
                            tv1.setGravity(Gravity.CENTER);
                            tv1.setTextSize(10);
                            tv1.setTextColor(Color.WHITE);
                            tv1.setPadding(5, 5, 5, 5);
                            tv1.setText(text);
                            row.addView(tv1);
                        }
                        tableLayout.addView(row);
                        i++;
                    }
                }
                // Closing the connection only after the loop is required, because the ResultSet
                // cannot be read once its connection is closed.
                DbConn.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Runs after the table is rebuilt, so the new header and rows are coloured from index
            // 0.
            altTableRow(2);
            progressBar.dismiss();

        }

        @Override
        protected String doInBackground(String... args) {
            // The connection is held in a field so that onPostExecute can close it after reading
            // the rows.
            DbConn = dbconnection.getConnection();
            try {
                if (DbConn != null) {
                    // The inner join on SRNNo keeps only results that have a matching student
                    // record, and it supplies the names. The ordering fixes the serial numbers
                    // shown.
                    PreparedStatement stmt = DbConn.prepareStatement("select StudentName,FatherName,MarksPer,Grade,Result " +
                            "from steps_Results inner join steps_studata on steps_Results.SRNNo = steps_studata.SRNNo where " +
                            "steps_Results.schcd =? " +
                            " and steps_Results.AC_YEAR=? and stClass=? " +
                            " and steps_Results.stream=? and stSection =? " +
                            "and ExamType =? and ExamMonth =?" +
                            " order by StudentName, FatherName");
                    // The seven placeholders are bound in this order: school code, year, class,
                    // stream, section, exam type and exam month.
                    stmt.setString(1, SchCd);
                    stmt.setString(2, Ac_Year);
                    stmt.setString(3, stClass);
                    stmt.setString(4, stStream);
                    stmt.setString(5, stSection);
                    stmt.setString(6, ExamType);
                    stmt.setString(7, ExamMonth);
                    reset = stmt.executeQuery();
                }
            } catch (SQLException e) {
                Log.d("jdoe", e.getMessage());
            }
            return "";
        }
    }


    public class TeacherClass extends AsyncTask<String, String, String> {
        @Override
        protected void onPostExecute(String s) {
            // Runs on the UI thread after doInBackground has replaced the three lists, so each
            // adapter gets the freshly filled list with its placeholder at position 0.
            ArrayAdapter<String> adpcls = new ArrayAdapter<String>(TchViewResult.this, android.R.layout.simple_spinner_item, TchAssignClass);
            adpcls.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinClass.setAdapter(adpcls);

            ArrayAdapter<String> adpSection = new ArrayAdapter<String>(TchViewResult.this, android.R.layout.simple_spinner_item, TchAssignSection);
            adpSection.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinSection.setAdapter(adpSection);


            ArrayAdapter<String> adpStream = new ArrayAdapter<String>(TchViewResult.this, android.R.layout.simple_spinner_item, TchAssignStream);
            adpStream.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinStream.setAdapter(adpStream);
            progressBar.dismiss();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                Connection DbConn;
                // New lists are created on every run, so an earlier load's entries never carry
                // over.
                TchAssignClass = new ArrayList<String>();
                TchAssignSection = new ArrayList<String>();
                TchAssignStream = new ArrayList<String>();

                // These placeholder strings must match the texts the section listener compares
                // against, or the initial spinner binding would start a query.
                TchAssignClass.add("Select Class");
                TchAssignSection.add("Select Section");
                TchAssignStream.add("Select Stream");

                DbConn = dbconnection.getConnection();
                if (DbConn != null) {
                    String query = "select * from steps_AssignClass where " +
                            "schcd =? and UserName =? and Ac_year =?";
                    PreparedStatement stmt = DbConn.prepareStatement(query);
                    stmt.setString(1, SchCd);
                    stmt.setString(2, UserName);
                    stmt.setString(3, Ac_Year);
                    ResultSet rs = stmt.executeQuery();
                    String AssignClass = "";
                    String Section = "";
                    // Rows without a stream keep the previous row's stream
                    String Stream = "";
                    // Rows come from steps_AssignClass for this school, user name and year. Each
                    // distinct value is added once, in the order it is first seen.
                    while (rs.next()) {
                        AssignClass = rs.getString("AssignClass");
                        Section = rs.getString("Section");
                        if(rs.getString("stream") != null){
                            Stream = rs.getString("stream");
                        }

                        // contains keeps each value only once. For example, rows (6,A), (6,B) and
                        // (7,A) give the classes [Select Class, 6, 7] and the sections [Select
                        // Section, A, B].
                        if (!TchAssignClass.contains(AssignClass)) {
                            TchAssignClass.add(AssignClass);
                        }
                        if (!TchAssignSection.contains(Section)) {
                            TchAssignSection.add(Section);
                        }
                        // Because Stream starts as "", a first row with a null stream adds an
                        // empty entry to the stream list.
                        if (!TchAssignStream.contains(Stream)) {
                            TchAssignStream.add(Stream);
                        }
                    }
                    DbConn.close();
                }
            } catch (SQLException e) {
                // The lists created before the failure stay in the fields, so onPostExecute still
                // binds the spinners with whatever was added, at least the placeholders.
                Log.d("jdoe", e.getMessage());
            }
            return "";
        }
    }
}
