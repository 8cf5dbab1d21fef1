/*
 * Lets a school account switch the ISSMS flag of its teacher logins in UserLogin and then lists
 * that flag for the school's accounts. onCreate reads the school code from the session and starts
 * GetTeacherName, which fills the teacher spinner. The update button runs UpdateSMSSetting with
 * the chosen teacher and the SMS spinner's text; a successful update starts TeacherMobileSetting
 * to rebuild the table. All three tasks share the one progressBar, and each opens its own
 * connection through dbconnection.getConnection.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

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

public class SchTchMobileSetting extends  AppCompatActivity {

    private Context context;
    /**
     * Static, so the school code outlives this activity instance and is shared with any other
     * instance. TeacherMobileSetting binds it as its school filter.
     */
    static String SchCd = "",Ac_year ="";
    SessionManager session;
    ProgressDialog progressBar;
    String UserName;
    private TableLayout tableLayout;
    Button UpdateBtn;

    private Spinner spnrSMSMobile;
    private Spinner spinUpUserName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sch_tch_mobile_setting);
        tableLayout = (TableLayout) findViewById(R.id.tblschool);

        context = this;
        spinUpUserName = (Spinner) findViewById(R.id.spnrUserName);

        spnrSMSMobile = (Spinner) findViewById(R.id.spnrSettingSMS);
        UpdateBtn =   (Button)findViewById(R.id.BtnSMSSubmit);
        UpdateBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // no selected item until the teacher list has loaded, or when it failed to load
                if (spinUpUserName.getSelectedItem() != null && ! spinUpUserName.getSelectedItem().toString().equals("Select Teacher"))
                {
                    // The spinner's display text is written to ISSMS unchanged, so editing the
                    // spinner's entries changes the stored values.
                    String status = spnrSMSMobile.getSelectedItem().toString();
                    String tech  = spinUpUserName.getSelectedItem().toString();
                    new UpdateSMSSetting(status , tech).execute("");
                    // Calling show() after execute() still comes before the task's onPostExecute,
                    // which runs later on this same main thread.
                    progressBar.setTitle("Updating  Setting Now");
                    progressBar.show();
                }
            }
        });


        session = new SessionManager(getApplicationContext());
        session.checkLogin();
        progressBar = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
        progressBar.setCancelable(true);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        HashMap<String, String> user = session.getUserDetails();

        // UserName and SchCd are both read from the session's "UDISECOCE" entry, so the queries
        // that bind UserName as schcd filter by the school code.
        UserName = user.get("UDISECOCE");
        SchCd = user.get("UDISECOCE");
        Ac_year = user.get("AC_Year");
        // onPostExecute cannot run before onCreate returns, so the dismiss in GetTeacherName
        // always comes after this show.
        new GetTeacherName().execute("");
        progressBar.show();

    }
    /**
     * Sets ISSMS for one teacher account of this school and, when at least one row changed,
     * reloads the settings table.
     */
    public class UpdateSMSSetting extends AsyncTask<String, String, String>
    {
        String Status ="", TchName ="";

        /**
         * Stays 0 when no connection is obtained, when the statement throws, or when no teacher
         * row matches the name.
         */
        int updatedRows = 0;
        UpdateSMSSetting (String issms , String techName)
        {
            Status = issms;
            TchName = techName;
        }
        protected void onPostExecute(String file_url) {
            // Only a positive count dismisses the dialog and reloads. With zero rows the dialog
            // stays up until the user cancels it, which setCancelable(true) in onCreate allows.
            if(updatedRows>0)
            {
                progressBar.dismiss();
                Toast.makeText(SchTchMobileSetting.this,"Setting  updated Sucessfully", Toast.LENGTH_LONG).show();
                // The same dialog is retitled and shown again for the reload, and
                // TeacherMobileSetting dismisses it.
                progressBar.setTitle("Getting  Setting Now");
                progressBar.show();
                new TeacherMobileSetting().execute("");

            }

        }

        @Override
        protected String doInBackground(String... params) {
            try{
                Connection DbConn = dbconnection.getConnection();
                if (DbConn != null) {


                    String stSql = "Update UserLogin set ISSMS =? where AccType ='Teacher' and schcd=? and UserName =?";
                    PreparedStatement stmt = DbConn.prepareStatement(stSql);
                    stmt.setString(1, Status);
                    // Parameter 2 fills schcd from UserName, which holds the school code read in
                    // onCreate.
                    stmt.setString(2, UserName);
                    stmt.setString(3, TchName);
                    updatedRows =  stmt.executeUpdate();

                    DbConn.close();
                }
            }catch (Exception e) {
                Log.w("Error connection",""+e.getMessage());}
            return "";
        }

    }

    /**
     * Lists every UserLogin row of the school, of any account type, as a table of school code,
     * user name, phone and IsSMS flag. The query runs in the background, but the result set is
     * read on the main thread in onPostExecute. The connection must therefore stay open until that
     * loop ends, and it is closed only there.
     */
    public class TeacherMobileSetting extends AsyncTask<String, String, String>{
        Connection DbConn ;
        java.sql.ResultSet reset;

        /**
         * The header row is rebuilt first, so the table shows its column titles even when the
         * query failed.
         */
        protected void onPostExecute(String file_url) {
            tableLayout.removeAllViews();
            TableRow rowMenu = new TableRow(SchTchMobileSetting.this);
            rowMenu.setBackgroundColor(Color.BLUE);
            rowMenu.setLayoutParams(new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.FILL_PARENT,
                    TableLayout.LayoutParams.WRAP_CONTENT));
            String[] colText={"SrNo","UDISE Code","TecherName","Mobile","IsSMS"};
            for(String text:colText) {
                TextView tv = new TextView(SchTchMobileSetting.this);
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
            try
            {
                int count = 1;

                if(reset != null)
                {
                    // The local SchCd shadows the static field. The locals named FatherName and
                    // stClass hold Phone and IsSMS, in header order.
                    while (reset.next())
                    {
                        String SchCd = "",stName = "",FatherName="",stClass = "";
                        SchCd = reset.getString("Schcd");
                        stName = reset.getString("UserName");
                        FatherName = reset.getString("Phone");
                        stClass = reset.getString("IsSMS");
                        String sno = "";
                        sno = String.valueOf(count);

                        TableRow row = new TableRow(context);
                        TableLayout.LayoutParams lp = new TableLayout.LayoutParams(
                                TableLayout.LayoutParams.MATCH_PARENT,
                                TableLayout.LayoutParams.MATCH_PARENT);

                        row.setLayoutParams(lp);
                        String[] colText1 = {sno,SchCd,stName,FatherName,stClass,  };

                        for(String text:colText1) {
                            TextView tv = new TextView(SchTchMobileSetting.this);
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
                        count +=1;
                    }}

                // Closing here, after the rows are read, keeps the result set usable until then.
                // With no connection DbConn is null and this call throws; the catch lets striping
                // and dismissal still run.
                DbConn.close();
            }
            catch(Exception ex)
            {

                ex.printStackTrace();
            }
            // The header is striped too, because it is child 0.
            altTableRow(2);
            progressBar.dismiss();
        }
        @Override
        protected String doInBackground(String... params) {

            DbConn = dbconnection.getConnection();
            try{
                if(DbConn!=null){
                    String SelecttValue = "select SchCd, UserName,Phone,IsSMS from UserLogin where schcd =? order by UserName";
                    PreparedStatement stmt = DbConn.prepareStatement(SelecttValue);
                    stmt.setString(1, SchCd);
                    reset = stmt.executeQuery();
                }

            }
            catch(SQLException e){
                Log.d("dbquery",e.getMessage());
            }
            return "";
        }

    }
    /**
     * Colours every cell by its row index. With alternate 2, rows 0, 2 and 4 get rgb(0,208,255)
     * and rows 1 and 3 get rgb(48,63,159). Each child must be a TableRow whose cells are
     * TextViews, and alternate must be nonzero, since i % 0 throws.
     */
    public void altTableRow(int alternate) {
        int noOfRow = tableLayout.getChildCount();

        for(int i=0; i < noOfRow; i++)
        {
            TableRow tr = (TableRow)tableLayout.getChildAt(i);
            for(int j=0;j<tr.getChildCount();j++){
                TextView tv = (TextView)tr.getChildAt(j);
                if(i % alternate != 0){ tv.setBackgroundColor(Color.rgb(48,63,159));}
                else{tv.setBackgroundColor(Color.rgb(0,208,255));}
            }
        }
    }
    /**
     * Loads the user names of this school's teacher accounts into the spinner, after a "Select
     * Teacher" placeholder that the update button ignores.
     */
    public class GetTeacherName extends AsyncTask<String, String, String> {

        /**
         * Filled on the background thread and handed to the adapter in onPostExecute; AsyncTask
         * makes the background writes visible there.
         */
        List<String> list = new ArrayList<String>();


        protected void onPostExecute(String file_url) {


            ArrayAdapter<String> spinerDataAdapter = new ArrayAdapter<String>(SchTchMobileSetting.this,
                    android.R.layout.simple_spinner_item, list);
            // attaching data adapter to spinner
            spinerDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinUpUserName.setAdapter(spinerDataAdapter);
            progressBar.dismiss();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                Connection DbConn = dbconnection.getConnection();
                if (DbConn != null) {
                    java.sql.ResultSet reset;
                    String SelecttValue = "";
                    SelecttValue = "SELECT  * FROM UserLogin where AccType ='Teacher' and schcd=?";
                    PreparedStatement stmt = DbConn.prepareStatement(SelecttValue);
                    stmt.setString(1, UserName);
                    reset = stmt.executeQuery();
                    // The placeholder is added only after the query succeeds, so a failed lookup
                    // leaves the list empty.
                    list.add("Select Teacher");

                    while (reset.next()) {
                        list.add(reset.getString("UserName"));
                    }
                    DbConn.close();
                }

            } catch (Exception e) {
                Log.w("Error connection", "" + e.getMessage());
            }
            return "";
        }
    }

}
