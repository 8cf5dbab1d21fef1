/*
 * Shows a table of the students whose attendance record for the current date carries the status
 * passed in the intent extra "attStatus". onCreate reads the school code and academic year from
 * the session, then starts StudentAttendance and shows a spinner dialog. The task runs the query
 * off the UI thread and keeps the open ResultSet in a field. On the UI thread it reads that
 * ResultSet into table rows, closes the connection, colours the rows and dismisses the dialog.
 */
package saini.schoolmate.Teacher;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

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

public class TchListofStudentbyStatus extends AppCompatActivity {
    SessionManager session;
    String UserName,SchCd,Ac_Year,Phone,Status;
    String stName;
    String message;

    private TableLayout tableLayout;
    private Context context;
    ProgressDialog progressBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tch_listof_studentby_status);
        session = new SessionManager(getApplicationContext());
        session.checkLogin();

        context = this;
        Intent intent = getIntent();
        Bundle b = intent.getExtras();
        // The launching intent must carry extras with "attStatus"; this value becomes the fourth
        // query parameter and must match steps_attendance.status exactly.
        Status=b.getString("attStatus");


        progressBar = new ProgressDialog(this,R.style.AppTheme_Dark_Dialog);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        HashMap<String, String> user = session.getUserDetails();
        String phone = user.get("Phone");
        UserName =user.get("email");
        SchCd = user.get("UDISECOCE");
        String AccType = user.get("AccType");
        Ac_Year = user.get("AC_Year");
        tableLayout = (TableLayout) findViewById(R.id.tblschool);
            // The status is handed to the task's constructor, and the task's own Status field is
            // what the query binds; the dialog shown next is dismissed at the end of
            // onPostExecute.
            new StudentAttendance(Status).execute("");
            progressBar.show();
    }
    // Colours every altcolor-th row differently from the others
    public void altTableRow(int altcolor) {
        // Every child of tableLayout is cast to TableRow and each of its cells to TextView, so
        // only rows of TextViews may be added to the table. With altcolor 2, index 0 (the header)
        // and the other even indexes get rgb(0,208,255), and odd indexes get rgb(48,63,159).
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
    public class StudentAttendance extends AsyncTask<String,String ,String> {
        boolean isMarkAttendance =false;
        Connection DbConn;
        ResultSet reset;
        /**
         * Shadows the activity's Status field; doInBackground binds this copy.
         */
        String Status;

        StudentAttendance(String Status){
            this.Status=Status;
        }

        @Override
        protected void onPostExecute(String r) {
            TableRow hrow = new TableRow(context);
            hrow.setBackgroundColor(Color.BLUE);
            TableLayout.LayoutParams hrowParams = new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
            hrow.setLayoutParams(hrowParams);
            String[] colText = {"SrNo", "Name", "FatherName", "Class", "Section", "Stream", "Status"};
            for (String text : colText) {
                TextView tv = new TextView(TchListofStudentbyStatus.this);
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

                // The serial number is counted here from 1 in result order and does not come from
                // the database.
                int i=1;
                while (reset.next()) {
                    String StName = reset.getString("StName");
                    String StFatherName=reset.getString("StFatherName");
                    String Stclass =reset.getString("Stclass");
                    String stSection=reset.getString("stSection");
                    String stream =reset.getString("Stream");
                    String status =reset.getString("Status");
                    TableRow row = new TableRow(context);
                    TableLayout.LayoutParams lp = new TableLayout.LayoutParams(
                            TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT);
                    row.setLayoutParams(lp);

                    // Seven cells, in the same order as the seven header labels above.
                    String[] colText1 = {String.valueOf(i), StName,StFatherName,Stclass,stSection,stream,status};
                    for (String text : colText1) {
                        TextView tv1 = new TextView(TchListofStudentbyStatus.this);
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
                // Closing the connection only after the loop is required, because the ResultSet
                // cannot be read once its connection is closed.
                DbConn.close();
            }catch (Exception ex) {
                ex.printStackTrace();
            }
            // Runs after all rows are added, so the header at index 0 and every student row are
            // included in the colouring.
            altTableRow(2);
            progressBar.dismiss();
        }
        @Override
        protected String doInBackground(String... args) {
            // The connection is kept in a field rather than closed here, because onPostExecute
            // still reads the ResultSet it produced and closes it there.
            DbConn = dbconnection.getConnection();
            try {
                if (DbConn != null) {
                    Calendar c = Calendar.getInstance();
                    // The date parameter is the current date and time, formatted as text in the
                    // device's default locale; the server converts it to attDate's date type.
                    String currentDate = DateFormat.getDateTimeInstance().format(c.getTime());
                    // The four placeholders are bound in this order: school code, academic year,
                    // current date text and status.
                    PreparedStatement stmt = DbConn.prepareStatement("select StName,StFatherName,Stclass,stSection ,Stream, status "+
                            " from  steps_attendance where steps_attendance.schcd=?"+
                            " and AC_YEAR=?"+
                            " and  attDate =? and status =?");
                    stmt.setString(1, SchCd);
                    stmt.setString(2, Ac_Year);
                    stmt.setString(3, currentDate);
                    stmt.setString(4, Status);
                    reset = stmt.executeQuery();
                }
            } catch (SQLException e) {
                // On a failure only the message is logged; reset stays unset, and the empty string
                // returned is not used by onPostExecute.
                Log.d("jdoe",e.getMessage());
            }
            return "";
        }
    }

}
