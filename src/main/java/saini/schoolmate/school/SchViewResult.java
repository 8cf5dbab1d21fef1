/*
 * Shows exam results for one class, stream and section of the logged-in school and academic year.
 * Picking a section starts StudentResult, whose query joins steps_Results with steps_studata on
 * SRNNo. It filters by school code, AC_YEAR, class, stream and section. Its onPostExecute rebuilds
 * the table on the main thread from the still-open result set, closes the connection and stripes
 * the rows with altTableRow.
 */
package saini.schoolmate.school;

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
import java.util.HashMap;

import saini.schoolmate.R;

public class SchViewResult extends AppCompatActivity {
    private Context context;
    String UserName;
    String SchCd;
    ProgressDialog progressBar;
    SessionManager session;
    Spinner spinClass, spinStream, spinSection;
    private TableLayout tableLayout;
    /**
     * Academic year read from the session's "AC_Year" entry and bound as the AC_YEAR filter.
     */
    String Ac_Year;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sch_view_result);
        session = new SessionManager(getApplicationContext());
        session.checkLogin();
        context = this;
        HashMap<String, String> user = session.getUserDetails();
        String phone = user.get("Phone");
        UserName = user.get("email");
        SchCd = user.get("UDISECOCE");
        progressBar = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        Ac_Year = user.get("AC_Year");
        tableLayout = (TableLayout) findViewById(R.id.tblschool);

        spinClass = (Spinner) findViewById(R.id.spnrClass);
        spinStream = (Spinner) findViewById(R.id.spnrStream);
        spinSection = (Spinner) findViewById(R.id.spnrSection);

        // Only the section spinner starts a load. Changing class or stream afterwards does not
        // reload until a section is picked again.
        spinSection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // A spinner reports its first item once it is laid out, so the placeholder checks
                // skip that first call and any unfinished choice. The texts must match the
                // placeholder entries exactly.
                if (!spinSection.getSelectedItem().toString().equals("Select Section") && !spinClass.getSelectedItem().toString().equals("Select Class") && !spinSection.getSelectedItem().toString().equals("Select Section"))
                {
                    String stClass, stSection, stStream;
                    stClass = spinClass.getSelectedItem().toString();
                    stSection = spinSection.getSelectedItem().toString();
                    // Pre-Nursery through class 10 have no stream, so the empty string is bound
                    // and only rows whose stream equals '' match. Any other class text uses the
                    // stream spinner's selection.
                    if (stClass.equals("Pre-Nursery") || stClass.equals("Nursery") || stClass.equals("LKG") || stClass.equals("UKG") || stClass.equals("1") || stClass.equals("2") || stClass.equals("3")
                            || stClass.equals("4") || stClass.equals("5") || stClass.equals("6") || stClass.equals("7") || stClass.equals("8") || stClass.equals("9") || stClass.equals("10"))
                        stStream = "";
                    else
                        stStream = spinStream.getSelectedItem().toString();
                    new StudentResult(stClass, stStream, stSection).execute("");
                    progressBar.show();
                }}
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }
    /**
     * Runs the results query for one class, stream and section. The chosen values are kept so that
     * each table row can show them.
     */
    public class StudentResult extends AsyncTask<String, String, String> {

        Connection DbConn;
        java.sql.ResultSet reset;
        String stClass, stSection,stStream;
        StudentResult(String Astclass, String Aststream, String Asection)
        {
            stClass = Astclass;
            stStream = Aststream;
            stSection = Asection;
        }
        /**
         * The result set is read here on the main thread, so the connection opened in
         * doInBackground has to stay open until after the loop.
         */
        protected void onPostExecute(String file_url) {
            tableLayout.removeAllViews();
            TableRow rowMenu = new TableRow(SchViewResult.this);
            rowMenu.setBackgroundColor(Color.BLUE);
            rowMenu.setLayoutParams(new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.FILL_PARENT,
                    TableLayout.LayoutParams.WRAP_CONTENT));
            String[] colText = {"SrNo", "S.Name", "F.Name", "Class", "Section", "Stream", "%", "Grade", "Result"};
            for (String text : colText) {
                TextView tv = new TextView(SchViewResult.this);
                tv.setLayoutParams(new TableRow.LayoutParams(
                        TableRow.LayoutParams.WRAP_CONTENT,
                        TableRow.LayoutParams.WRAP_CONTENT));

                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(10);
                tv.setPadding(5, 5, 5, 5);
                tv.setText(text);
                rowMenu.addView(tv);
            }
            tableLayout.addView(rowMenu);
            try {
                int count = 1;
                if (reset != null) {
                    while (reset.next()) {
                        String stName = "", FatherName = "", stPercent = "", stGrade = "", stResult = "";
                        stName = reset.getString("StudentName");
                        FatherName = reset.getString("FatherName");
                        stPercent = reset.getString("MarksPer");
                        stGrade = reset.getString("Grade");
                        stResult = reset.getString("Result");
                        String sno = "";
                        sno = String.valueOf(count);
                        TableRow row = new TableRow(context);
                        TableLayout.LayoutParams lp = new TableLayout.LayoutParams(
                                TableLayout.LayoutParams.MATCH_PARENT,
                                TableLayout.LayoutParams.MATCH_PARENT);
                        row.setLayoutParams(lp);
                        // Class, section and stream come from the task's fields, not the result
                        // set, so every row shows the selection that started the load.
                        String[] colText1 = {sno, stName, FatherName, stClass, stSection, stStream, stPercent, stGrade, stResult };
                        for (String text : colText1) {
                            TextView tv = new TextView(SchViewResult.this);
                            tv.setLayoutParams(new TableRow.LayoutParams(
                                    TableRow.LayoutParams.WRAP_CONTENT,
                                    TableRow.LayoutParams.WRAP_CONTENT));
                            tv.setGravity(Gravity.CENTER);
                            tv.setTextSize(10);
                            tv.setTextColor(Color.WHITE);
                            tv.setPadding(5, 5, 5, 5);
                            tv.setText(text);
                            row.addView(tv);
                        }
                        tableLayout.addView(row);
                        count += 1;
                    }
                }
                // With no connection DbConn is null, and the throw is caught so striping and
                // dismissal still run, leaving only the header.
                DbConn.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            altTableRow(2);
            progressBar.dismiss();
        }
        @Override
        protected String doInBackground(String... params) {
            // Assigned outside the try so the field is set even when the query throws;
            // onPostExecute closes it.
            DbConn = dbconnection.getConnection();
            try {
                if (DbConn != null) {
                    // The inner join keeps only results that have a matching student record. Rows
                    // are sorted by student name, then father name.
                    String SelectValue = "select StudentName,FatherName,MarksPer,Grade,Result from steps_Results inner join steps_studata on steps_Results.SRNNo = steps_studata.SRNNo where steps_Results.schcd =?  and steps_Results.AC_YEAR=? and stClass=?" +
                            "  and steps_Results.stream=? and stSection =? order by StudentName, FatherName";
                    PreparedStatement stmt = DbConn.prepareStatement(SelectValue);
                    stmt.setString(1, SchCd);
                    stmt.setString(2, Ac_Year);
                    stmt.setString(3, stClass);
                    stmt.setString(4, stStream);
                    stmt.setString(5, stSection);
                    reset = stmt.executeQuery();
                }
            } catch (SQLException e) {
                Log.d("dbquery", e.getMessage());
            }
            return "";
        }
    }
    /**
     * Row i gets rgb(48,63,159) when i % alternate is nonzero and rgb(0,208,255) otherwise. With
     * 2, the header at row 0 and every even row are light. alternate must be nonzero, and every
     * child must be a TableRow of TextViews.
     */
    public void altTableRow(int alternate) {
        int noOfRow = tableLayout.getChildCount();
        for (int i = 0; i < noOfRow; i++) {
            TableRow tr = (TableRow) tableLayout.getChildAt(i);
            for (int j = 0; j < tr.getChildCount(); j++) {
                TextView tv = (TextView) tr.getChildAt(j);
                if (i % alternate != 0) {
                    tv.setBackgroundColor(Color.rgb(48, 63, 159));
                } else {
                    tv.setBackgroundColor(Color.rgb(0, 208, 255));
                }
            }
        }
    }
}
