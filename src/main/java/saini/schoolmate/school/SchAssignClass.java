/*
 * Lets a school user assign teachers to class, section and stream combinations for the session's
 * academic year, and lists a chosen teacher's existing assignments. onCreate reads the school code
 * and academic year from the session into static fields, then GetTeacherName fills the teacher
 * spinner from the database. Picking a teacher runs GetAssignClass to fill the grid. The Assign
 * button checks the three spinners and starts AssignClass, which calls checkAssignClass and
 * inserts a row only when no matching assignment exists. Each task opens its own connection, and
 * all of them share the one progress dialog.
 */
package saini.schoolmate.school;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import dbconnect.SessionManager;
import dbconnect.dbconnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import saini.schoolmate.R;

public class SchAssignClass extends AppCompatActivity {
    String UserName;
    ProgressDialog progressBar;
    SessionManager session;
    /**
     * Static, so the nested tasks read the same values; onCreate sets them from the session before
     * any task that uses them can start.
     */
    static String SchCd = "";
    static String Ac_year = "";
    private Spinner spnrClass, spinUpUserName;
    private Spinner spnrStream, spnrSection;
    Button UpdateBtn ;
    GridView gridview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sch_assign_class);
        spnrStream = (Spinner) findViewById(R.id.spnrStream);
        gridview = (GridView) findViewById(R.id.gridview);

        spinUpUserName = (Spinner)findViewById(R.id.spnrUserName);
        spinUpUserName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The placeholder sits at position 0 and is selected automatically when the
                // adapter is set, so this guard keeps that first selection from querying for a
                // teacher named "Select Teacher".
                if (!spinUpUserName.getSelectedItem().toString().equals("Select Teacher")) {
                    GetAssignClass obj = new GetAssignClass(spinUpUserName.getSelectedItem().toString());
                    // The string passed to execute is ignored by doInBackground; the teacher name
                    // reaches the task through its constructor.
                    obj.execute("");
                    progressBar.show();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        UpdateBtn = (Button) findViewById(R.id.BtnAssign) ;
        UpdateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in this order and stop at the first spinner still on its
                // placeholder, so at most one toast shows per press.
                if (spinUpUserName.getSelectedItem().toString().equals("Select Teacher")) {
                    Toast.makeText(SchAssignClass.this, "Select Teacher", Toast.LENGTH_LONG).show();
                    return;
                }
                if (spnrClass.getSelectedItem().toString().equals("Select Class")) {
                    Toast.makeText(SchAssignClass.this, "Select Class", Toast.LENGTH_LONG).show();
                    return;
                }
                if (spnrSection.getSelectedItem().toString().equals("Select Section")) {
                    Toast.makeText(SchAssignClass.this, "Select Section", Toast.LENGTH_LONG).show();
                    return;
                }
                String TchName = spinUpUserName.getSelectedItem().toString();
                String StCl =  spnrClass.getSelectedItem().toString();
                String Section = spnrSection.getSelectedItem().toString();
                String strStream;

                // Classes up to 10 have no stream
                if (StCl.equals("Pre-Nursery") || StCl.equals("Nursery") || StCl.equals("LKG") || StCl.equals("UKG") ||StCl.equals("1") || StCl.equals("2") || StCl.equals("3") || StCl.equals("4") || StCl.equals("5") || StCl.equals("6") || StCl.equals("7") || StCl.equals("8") || StCl.equals("9") || StCl.equals("10")) {
                    strStream = "";
                }
                else
                {
                    // Any class outside the list above, for example "11", takes the stream
                    // spinner's current text, whatever is selected there.
                    strStream =spnrStream.getSelectedItem().toString();
                }
                // The insert and the grid reload below start as two separate background tasks,
                // each with its own connection, and both close the shared progress dialog when
                // they finish.
                AssignClass Assign = new AssignClass(TchName,StCl,Section,strStream);
                Assign.execute("");

                if (!spinUpUserName.getSelectedItem().toString().equals("Select Teacher")) {
                    GetAssignClass obj = new GetAssignClass(spinUpUserName.getSelectedItem().toString());
                    obj.execute("");
                    progressBar.show();
                }
            }

        });

        // These spinners are looked up after the click listener is registered. This works because
        // the listener only reads them when the button is pressed, which happens after onCreate
        // has returned.
        spnrClass = (Spinner)findViewById(R.id.spnrClass);
        spnrSection = (Spinner)findViewById(R.id.spnrSection);
        session = new SessionManager(getApplicationContext());
        session.checkLogin();
        // One dialog serves every task here; each task's onPostExecute dismisses it, so when two
        // tasks overlap, the first to finish hides it.
        progressBar = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
        progressBar.setCancelable(true);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        HashMap<String, String> user = session.getUserDetails();

        String Phone = user.get("Phone");
        // UserName and SchCd both take the school code: GetTeacherName filters teachers with
        // UserName, and AssignClass stores SchCd in each new row.
        UserName = user.get("UDISECOCE");
        SchCd = user.get("UDISECOCE");
        Ac_year = user.get("AC_Year");

        GetTeacherName usstName = new GetTeacherName();
        usstName.execute("");
        progressBar.show();
    }


    /**
     * Loads the names of Teacher accounts for the school into the teacher spinner, with the
     * placeholder first.
     */
    public class GetTeacherName extends AsyncTask<String,String,String>
    {
        List<String> TchName= new ArrayList<String>();

        @Override
        protected void onPostExecute(String s) {
            ArrayAdapter<String> adp2 = new ArrayAdapter<String>(SchAssignClass.this,
                    android.R.layout.simple_spinner_item, TchName);
            adp2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // The list is built on the background thread and only handed to an adapter here, on
            // the UI thread. If no connection was obtained, the spinner has only the placeholder.
            spinUpUserName.setAdapter(adp2);
            progressBar.dismiss();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Added before the rows so the placeholder is at position 0 and is selected by
            // default, also when the load fails.
            TchName.add("Select Teacher");
            Connection DbConn = null;
            try {
                DbConn = dbconnection.getConnection();
                if (DbConn != null) {
                    // Of each returned row, only the UserName column is read.
                    String query = "SELECT  * FROM UserLogin where AccType ='Teacher' and schcd=?";
                    PreparedStatement ST = DbConn.prepareStatement(query);
                    // Bound to the school code from the session, not to a person's name.
                    ST.setString(1, UserName);
                    ResultSet rs = ST.executeQuery();

                    while (rs.next()) {

                        String Name = rs.getString("UserName");
                        TchName.add(Name);

                    }
                    DbConn.close();
                }
            } catch (Exception e) {
                Log.w("Error connection", "" + e.getMessage());
            } finally {
                // Connection.close has no effect on an already closed connection, so the finally
                // block can safely close again after the close on the success path; it also covers
                // paths that throw.
                try { if (DbConn != null) DbConn.close(); } catch (SQLException e) { }
            }

            return "";
        }
    }
    /**
     * Fetches one teacher's assignments for the session's academic year and shows them in the
     * grid. Each row becomes one map keyed by the names that onPostExecute binds.
     */
    public  class GetAssignClass extends AsyncTask<String,String,String>
    {
        String TchName;

        public GetAssignClass(String TName) {

            TchName = TName;
        }
        /**
         * A new task is created for each query, so this list starts empty every time and rows from
         * an earlier load never mix in.
         */
        List<Map<String,String>> data = new ArrayList<>();
        @Override
        protected void onPostExecute(String s) {
            // from and to must stay parallel: the map key at each index fills the view with the id
            // at the same index in the row layout.
            String[] from = {"UserName", "AssignClass", "Section","Stream"};
            int[] to = {R.id.txtTchName, R.id.txtStClass, R.id.txtStSection,R.id.TxtStream};
            // When no rows are returned, the grid is emptied.
            if(data.size() > 0) {
                SimpleAdapter adapter = new SimpleAdapter(SchAssignClass.this, data, R.layout.schtchassignclass, from, to);
                gridview.setAdapter(adapter);
            } else gridview.setAdapter(null);
            progressBar.dismiss();
        }

        @Override
        protected String doInBackground(String... strings) {
            Connection DbConn = null;
            try {
                DbConn = dbconnection.getConnection();
                if (DbConn != null) {
                    // Rows are matched by teacher name and year only, not by school code.
                    PreparedStatement ST = DbConn.prepareStatement("select * from steps_AssignClass where UserName=? and Ac_Year =?");
                    ST.setString(1, TchName);
                    ST.setString(2, Ac_year);
                    ResultSet rs = ST.executeQuery();
                    while (rs.next()) {
                        Map<String,String> datanum = new HashMap<String, String>();
                        datanum.put("UserName",rs.getString("UserName"));
                        datanum.put("AssignClass",rs.getString("AssignClass"));
                        datanum.put("Section",rs.getString("Section"));
                        datanum.put("Stream",rs.getString("Stream"));

                        data.add(datanum);
                    }
                }
            } catch (SQLException e) {
                // Only SQLException is caught. The grid still shows any rows that were read before
                // the failure.
                e.printStackTrace();
            } finally {
                try { if (DbConn != null) DbConn.close(); } catch (SQLException e) { }
            }
            return "";
        }

    }
    /**
     * Inserts one teacher-class assignment unless an identical one already exists, and reports the
     * outcome to onPostExecute through its return value.
     */
    public class AssignClass extends AsyncTask<String,String,String>{
        String UserName,Section,AssignClas,stream;

        public AssignClass(String TName,String Class,String Section,String strstream)
        {
            UserName = TName;
            this.Section = Section;
            AssignClas = Class;
            stream = strstream;
        }
        @Override
        protected void onPostExecute(String s) {
            // s is "Assigned" only when the row was inserted.
            if (s.equals("Assigned")) Toast.makeText(SchAssignClass.this, "Class  Assigned Sucessfully", Toast.LENGTH_LONG).show();
            progressBar.dismiss();
            UpdateBtn.setEnabled(true) ;

        }

        @Override
        protected String doInBackground(String... strings) {

            // The duplicate check opens its own connection on this background thread, separate
            // from the one used for the insert.
            boolean isChecked = checkAssignClass(UserName,AssignClas,Section,stream,Ac_year);
            // Insert only when this assignment does not exist yet
            if(!isChecked) {
                Connection DbConn = null;
                try {
                    DbConn = dbconnection.getConnection();
                    if (DbConn != null) {
                        Statement Dbstatement = DbConn.createStatement();
                        // For classes up to 10 the stream column gets the empty string chosen in
                        // onClick; SchCd and Ac_year come from the session.
                        PreparedStatement prepStatement2 = DbConn.prepareStatement("insert into Steps_AssignClass(UserName,SchCd,AssignClass,Ac_year,section,stream ) values (?,?,?,?,?,?)");
                        prepStatement2.setString(1, UserName);
                        prepStatement2.setString(2, SchCd);
                        prepStatement2.setString(3, AssignClas);
                        prepStatement2.setString(4, Ac_year);
                        prepStatement2.setString(5, Section);
                        prepStatement2.setString(6, stream);
                        prepStatement2.executeUpdate();
                        DbConn.close();
                        // The return is inside try, so the finally block still runs and closes the
                        // connection again.
                        return "Assigned";
                    }
                } catch (Exception e) {
                    Log.w("Error connection", "" + e.getMessage());
                } finally {
                    try { if (DbConn != null) DbConn.close(); } catch (SQLException e) { }
                }
            }
            // Reached when the assignment already exists, when no connection was obtained, or when
            // the insert failed; onPostExecute then shows no toast.
            return "";
            }
        }
        /**
         * Returns true when a row already matches the teacher, class, section and year, and also
         * the stream for classes above 10. For classes up to 10 the stream is left out of the
         * query, because those rows are inserted with an empty stream. Any failure is logged and
         * reported as false, so the caller goes ahead with the insert.
         */
        boolean checkAssignClass(String UserName, String Class,String Section,String stream,String Acyear) {

            Connection DbConn = null;
            try {
                DbConn = dbconnection.getConnection();
                if (DbConn != null) {
                    String SQL;
                    boolean withStream;
                    if (Class.equals("Pre-Nursery") || Class.equals("Nursery") || Class.equals("LKG") || Class.equals("UKG") || Class.equals("1") || Class.equals("2") || Class.equals("3") || Class.equals("4") || Class.equals("5") || Class.equals("6") || Class.equals("7") || Class.equals("8") || Class.equals("9") || Class.equals("10")) {
                        SQL = "select * from steps_assignClass where UserName =? and AssignClass =? and Section =? and Ac_year =?";
                        withStream = false;
                    }
                    else {
                        SQL = "select * from steps_assignClass where UserName =? and AssignClass =? and Section =? and stream =? and Ac_year =?";
                        withStream = true;
                    }
                    PreparedStatement Dbstatement = DbConn.prepareStatement(SQL);
                    // The running index keeps the placeholders in order for both queries: the year
                    // is parameter 4 without a stream and 5 with one. For example, class "11"
                    // binds UserName to 1, Class to 2, Section to 3, stream to 4 and Acyear to 5.
                    int index = 1;
                    Dbstatement.setString(index++, UserName);
                    Dbstatement.setString(index++, Class);
                    Dbstatement.setString(index++, Section);
                    if (withStream) {
                        Dbstatement.setString(index++, stream);
                    }
                    Dbstatement.setString(index, Acyear);

                    ResultSet rs = Dbstatement.executeQuery();

                    // Only whether a first row exists matters; its columns are never read.
                    if (rs.next()) {
                        DbConn.close();
                        return true;
                    }
                }

            } catch (Exception e) {
                Log.w("Error connection", "" + e.getMessage());
            } finally {
                try { if (DbConn != null) DbConn.close(); } catch (SQLException e) { }
            }

            return false;
        }
}
