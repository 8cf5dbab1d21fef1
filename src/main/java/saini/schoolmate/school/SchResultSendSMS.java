/*
 * Shows the logged-in school's results for one class, stream and section in a table and sends each
 * listed student a result SMS. Choosing a section runs StudentResult, which queries the results on
 * a background thread and rebuilds the TableLayout. The send button runs SMSAPILoad, which loads
 * the school's SMS API settings into static fields and then walks the table rows. Each row is sent
 * through SMSTextLocal when the status is "Active", or otherwise through the device SIM via
 * sendSIMSMSMessage. The table is the only hand-off between the two tasks, so sending depends on
 * the column positions StudentResult writes, and the Message and Mobile fields carry each row's
 * values into sendSIMSMSMessage.
 */
package saini.schoolmate.school;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import dbconnect.SMSTextLocal;
import dbconnect.SessionManager;
import dbconnect.dbconnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import saini.schoolmate.R;

public class SchResultSendSMS extends AppCompatActivity {
    /**
     * School code and academic year, read from the session in onCreate and bound as the first two
     * parameters of the StudentResult query; SchCd also selects the SMSAPI settings row.
     */
    String SchCd,Ac_Year;
    ProgressDialog progressBar;
    private Context context;
    private TableLayout tableLayout;
    SessionManager session;
    /**
     * Mobile and Message are set for each table row by SMSAPILoad just before sendSIMSMSMessage
     * reads them, so they must be assigned before that call.
     */
    String UserName, Mobile, Message;
    Spinner spinClass,spinSection,spinStream;
    Button btnSendSMS;
    /**
     * totalStudent holds the table's child count including the header row; smsCount is the 1-based
     * number of the next SIM send and is reset to 1 at the start of each send pass.
     */
    int totalStudent=0,smsCount=1;
    /**
     * Static, so the loaded SMS API settings outlive any single task or activity instance within
     * the process; until a settings row has been loaded SMSStatus is null and the SIM path is
     * chosen.
     */
    static String SMSEmail,SMSHash,URLs,SMSSender,SMSStatus;

    /**
     * Request code that onRequestPermissionsResult matches to recognise the SEND_SMS request.
     */
    private static final int MY_PERMISSIONS_REQUEST_SEND_SMS =0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sch_result_send_sms);

        session = new SessionManager(getApplicationContext());
        // Checked before reading the user details, which supply the school code, academic year and
        // user name below.
        session.checkLogin();
        context=this;
        HashMap<String, String> user = session.getUserDetails();
        UserName = user.get("email");
        SchCd = user.get("UDISECOCE");

        // Horizontal style so SIM sending can report progress through setMax and setProgress; the
        // same dialog also covers table loading.
        progressBar = new ProgressDialog(this,R.style.AppTheme_Dark_Dialog);
        progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        Ac_Year = user.get("AC_Year");
        tableLayout = (TableLayout) findViewById(R.id.tblschool);
        spinClass = (Spinner)findViewById(R.id.spnrClass);
        spinStream = (Spinner)findViewById(R.id.spnrStream);

        btnSendSMS = (Button)findViewById(R.id.btnSendSMS);
        btnSendSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first so a dialog still showing from an earlier load is reset before
                // its title changes and it is shown again.
                progressBar.dismiss();
                progressBar.setTitle("Loading SMS API....");
                progressBar.show();
                // The settings must be loaded before anything is sent, so the sending itself
                // happens in SMSAPILoad.onPostExecute after the query finishes.
                new SMSAPILoad().execute("");
            }
        });
        spinSection = (Spinner)findViewById(R.id.spnrSection);
        // Only a section change reloads the table; changing class or stream alone does nothing
        // until a section is picked again.
        spinSection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Runs only once both a real section and a real class are chosen, that is, when
                // neither spinner shows its placeholder item.
                if ((!spinSection.getSelectedItem().toString().equals("Select Section") && !spinClass.getSelectedItem().toString().equals("Select Class") && !spinSection.getSelectedItem().toString().equals("Select Section")))
                {
                    String  StClass,StStream = "",StSection;
                    StClass=spinClass.getSelectedItem().toString();
                    StSection=spinSection.getSelectedItem().toString();
                    // Classes up to 10 have no stream, so the stream parameter is the empty string
                    // and only result rows whose stream column equals "" match; for any other
                    // class, for example "11", the stream spinner's current item is used.
                    if(StClass.equals("Pre-Nursery") || StClass.equals("Nursery") || StClass.equals("LKG") ||
                            StClass.equals("UKG") || StClass.equals("1") || StClass.equals("2") ||
                            StClass.equals("3") || StClass.equals("4") || StClass.equals("5") ||
                            StClass.equals("6") || StClass.equals("7") || StClass.equals("8") ||
                            StClass.equals("9") || StClass.equals("10")) { StStream = "";  }
                    else { StStream = spinStream.getSelectedItem().toString(); }
                    // The query runs off the UI thread; onPostExecute rebuilds the table and
                    // dismisses the dialog shown on the next line.
                    new StudentResult(StClass,StStream, StSection).execute("");
                    progressBar.show();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Sends the Message field to the Mobile field through the device SIM, splitting it so a text
     * longer than one SMS still goes out as one multipart message. Without SEND_SMS permission it
     * only requests the permission and sends nothing for that row; SMSAPILoad calls it once per
     * row.
     */
    protected void sendSIMSMSMessage() {
        try {

            if (ContextCompat.checkSelfPermission(SchResultSendSMS.this,
                    Manifest.permission.SEND_SMS)
                    != PackageManager.PERMISSION_GRANTED) {

                if (ActivityCompat.shouldShowRequestPermissionRationale(SchResultSendSMS.this,
                        Manifest.permission.SEND_SMS)) {

                    // Denied once before: ask again, as the first time.
                    ActivityCompat.requestPermissions(SchResultSendSMS.this,
                            new String[]{Manifest.permission.SEND_SMS},
                            MY_PERMISSIONS_REQUEST_SEND_SMS);
                } else {

                    // No explanation needed, we can request the permission.

                    ActivityCompat.requestPermissions(SchResultSendSMS.this,
                            new String[]{Manifest.permission.SEND_SMS},
                            MY_PERMISSIONS_REQUEST_SEND_SMS);

                    // The callback method gets the result of the request.
                }
            } else {
                SmsManager smsManager = SmsManager.getDefault();
                ArrayList<String> defaultsms = smsManager.divideMessage(Message);
                smsManager.sendMultipartTextMessage(Mobile, null,defaultsms, null, null);
                // Progress uses the 1-based smsCount, so with a maximum of 3 the third send sets
                // progress 3, shows "Total: 3" and closes the dialog.
                progressBar.setProgress(smsCount);
                if(progressBar.getProgress()>=progressBar.getMax())
                {
                    Toast.makeText(getApplicationContext(), "Total: "+smsCount + " SMS sent sucessfully", Toast.LENGTH_LONG).show();
                    progressBar.dismiss();
                }
                // Incremented after the check so the toast reports the number of messages just
                // sent.
                smsCount++;
            }

        } catch (Exception e) {
            // Any failure, including one from SmsManager, is shown as a toast and the calling loop
            // moves on to the next row.
            Toast.makeText(getApplicationContext(), e.getMessage(),
                    Toast.LENGTH_LONG).show();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only a grant for this request code restarts sending; a denial leaves the table unsent
        // with no message.
        if (requestCode == MY_PERMISSIONS_REQUEST_SEND_SMS && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { {
            try {
                // Granted: send to every row of the table again, now through the SIM.
                progressBar.show();
                // The settings are reloaded from the database, so the send path is again chosen
                // from SMSStatus rather than fixed to the SIM.
                new SMSAPILoad().execute("");
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), e.getMessage(),
                        Toast.LENGTH_LONG).show();
            }
        }
        }
    }

    /**
     * Loads the results of one class, stream and section in doInBackground and replaces the table
     * contents in onPostExecute. The connection and result set are kept as fields so the UI thread
     * can read the rows after the background query.
     */
    public class StudentResult extends AsyncTask<String, String, String> {
        Connection DbConn;
        ResultSet reset;
        String stClass,stStream,stSection;
        StudentResult(String StClass,String StStream,String StSection)
        {
            this.stClass=StClass;
            this.stStream=StStream;
            this.stSection=StSection;
        }

        @Override
        protected void onPostExecute(String result) {

            // Clearing first means each load starts from a fresh header, so a failed query leaves
            // a header-only table rather than stale rows.
            tableLayout.removeAllViews();
            // Creating a table row for header
            TableRow hdr = new TableRow(context);
            // setting background color to table row
            hdr.setBackgroundColor(Color.BLUE);
            // setting layout property of table row
            hdr.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
            // SMSAPILoad relies on these positions: it reads the name from column 1, the mobile
            // from 3, the grade from 5 and the result from 6, so reordering the columns changes
            // what is sent.
            String[] cols = {"SrNo","S.Name", "F.Name", "Mobile", "%", "Grade", "Result",};

            for (String mHeader : cols) {
                TextView tv = new TextView(SchResultSendSMS.this);
                // setting layout property of text view
                tv.setLayoutParams(new TableRow.LayoutParams(
                        TableRow.LayoutParams.WRAP_CONTENT,
                        TableRow.LayoutParams.WRAP_CONTENT));
                // setting text gravity
                tv.setGravity(Gravity.CENTER);
                // setting textsize
                tv.setTextSize(10);
                // setting padding
                tv.setPadding(3, 5, 5, 3);
                tv.setText(mHeader);
                // adding textview to table row
                hdr.addView(tv);
            }
            tableLayout.addView(hdr);

            try {
                // Only when the query returned a result set
                if (reset != null) {
                    // Serial number shown in column 0, starting at 1 for the first student.
                    int i=1;
                    // loop until result set finished
                    while (reset.next()) {
                        // create strings for every column

                        String StudentName = reset.getString("StudentName");
                        String FatherName = reset.getString("FatherName");
                        // This local Mobile shadows the activity field, so loading rows does not
                        // change the number used by sendSIMSMSMessage.
                        String Mobile = reset.getString("Mobile");
                        String MarksPer = reset.getString("MarksPer");
                        String Grade = reset.getString("Grade");
                        String Result = reset.getString("Result");

                        TableRow tRow = new TableRow(context);
                        // setting layout for rows for type value
                        tRow.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.FILL_PARENT));

                        // creating another string array
                        String[] colText = {String.valueOf(i),StudentName, FatherName, Mobile, MarksPer, Grade,Result};
                        for (String text : colText) {
                            TextView tView = new TextView(SchResultSendSMS.this);
                            // setting layout property of text view
                            tView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
                            // setting gravity of text
                            tView.setGravity(Gravity.CENTER);
                            // setting text size
                            tView.setTextSize(10);
                            // setting text color to White
                            tView.setTextColor(Color.WHITE);
                            // setting text padding
                            tView.setPadding(3, 5, 5, 3);
                            tView.setText(text);
                            tRow.addView(tView);
                        }
                        // Add the TableRow to the TableLayout
                        tableLayout.addView(tRow);
                        i++;
                    }
                }
                // Closed only after reading, because the result set needs the open connection;
                // when no connection was made this throws and the catch below logs it.
                DbConn.close();
            } catch (Exception e) {
                Log.d("TableMsg",e.getMessage());
            }
            // Recolours every row, including the header, by alternating index.
            altTableRow(2);

            progressBar.dismiss();
        }

        @Override
        protected String doInBackground(String... strings) {
            DbConn = dbconnection.getConnection();
            try {
                if (DbConn != null) {

                    // Joins results to student data on SRNNo and sorts by student name, then
                    // father name, which fixes both the serial numbers and the order in which
                    // messages go out.
                    String query = "select StudentName,FatherName,Mobile,MarksPer,Grade,Result from steps_Results inner join steps_studata on steps_Results.SRNNo = steps_studata.SRNNo" +
                            " where steps_Results.schcd =?  and steps_Results.AC_YEAR=? and stClass=?  and steps_Results.stream=? and stSection =? order by StudentName, FatherName";
                    PreparedStatement stmt = DbConn.prepareStatement(query);
                    stmt.setString(1, SchCd);
                    stmt.setString(2, Ac_Year);
                    stmt.setString(3, this.stClass);
                    stmt.setString(4, this.stStream);
                    stmt.setString(5, this.stSection);
                    // On SQLException reset stays null, and onPostExecute shows only the header.
                    this.reset = stmt.executeQuery();
                }
            } catch (SQLException e) {
                Log.d("hitesh", e.getMessage());
            }
            return "";
        }
    }

    /**
     * Loads the school's SMS API settings in the background, then on the UI thread walks the table
     * and sends one message for each row that has a 10-digit mobile.
     */
    public class SMSAPILoad extends AsyncTask<String, String, String> {
        TextView txtName,txtMobile,txtGrade,txtResult;
        TableRow row;

        protected void onPostExecute(String result) {
            try {
                String StName,Result,Grade;
                // Child 0 is the header, so with N students the count is N+1 and the progress
                // maximum is N; the loop starts at 1 for the same reason.
                totalStudent=tableLayout.getChildCount();
                progressBar.setMax(totalStudent-1);
                smsCount=1;
                for(int i=1;i<totalStudent;i++)
                {
                    row= (TableRow)tableLayout.getChildAt(i);
                    txtName=(TextView)row.getChildAt(1);
                    txtMobile=(TextView)row.getChildAt(3);
                    txtGrade=(TextView)row.getChildAt(5);
                    txtResult=(TextView)row.getChildAt(6);
                    StName =   txtName.getText().toString();
                    Mobile = txtMobile.getText().toString();
                    Grade= txtGrade.getText().toString();
                    Result = txtResult.getText().toString();
                    // The class is read from the spinner at send time, so changing the class
                    // spinner after loading puts the new class into every message.
                    String Class = spinClass.getSelectedItem().toString();
                    // Keeps messages short. A name longer than 12 characters is cut to its first
                    // 11, so a 15-character name becomes 11. A result longer than 5 is cut to its
                    // first 4, so "Passed" becomes "Pass". A name of exactly 12 or a result of
                    // exactly 5 stays whole.
                    if(StName.length()>12) { StName = StName.substring(0,11); }
                    if (Result.length()>5) { Result = Result.substring(0,4); }
                    Message = "परीक्षा परिणाम \n"+StName+"\nकक्षा-"+Class +"\nश्रेणी-"+Grade+"\nपरिणाम-"+ Result +"\nधन्यवाद |";
                    // Only numbers of exactly 10 digits are sent, prefixed with 91 to give 12
                    // digits; a number already carrying the prefix, or an empty one, is skipped
                    // without a message.
                    if(Mobile.length()==10) {
                        Mobile = "91" + Mobile;
                        // Calling equals on the constant keeps a null status (no settings row) on
                        // the SIM path instead of throwing.
                        if("Active".equals(SMSStatus))
                        {
                            SMSTextLocal textLocal = new SMSTextLocal();
                            // Each gateway send runs as its own task per recipient and uses the
                            // settings that doInBackground copied into SMSTextLocal.
                            textLocal.new SendSMS(Message, Mobile,"1").execute("");
                        }
                        else { sendSIMSMSMessage(); }
                    }
                }
                progressBar.dismiss();
            }
            catch (Exception e)
            {
                Toast.makeText(getApplicationContext(),""+e.getMessage(),Toast.LENGTH_LONG).show();
                Log.d("MsgExp",e.getMessage());
                progressBar.dismiss();
            }
        }

        protected String doInBackground(String... strings) {
            Connection DbConn;
            try {
                DbConn = dbconnection.getConnection();
                if (DbConn != null) {
                    // Ordering by APIId descending puts the school's newest settings first, and
                    // only that first row is read.
                    String query = "select * from  SMSAPI where schcd=? order by APIId desc";
                    PreparedStatement statement = DbConn.prepareStatement(query);
                    statement.setString(1, SchCd);
                    ResultSet resultSet = statement.executeQuery();
                    if (resultSet.next()) {
                        SMSEmail = resultSet.getString("Email");
                        SMSHash = resultSet.getString("HashCode");
                        URLs = resultSet.getString("URL");
                        SMSSender = resultSet.getString("Sender");
                        SMSStatus = resultSet.getString("Status");
                        // Copied into SMSTextLocal's static fields, which its SendSMS task uses;
                        // if no row exists, the previously loaded values stay in place.
                        SMSTextLocal.SMSEmail = SMSEmail; SMSTextLocal.SMSHash = SMSHash; SMSTextLocal.URLs = URLs; SMSTextLocal.SMSSender = SMSSender;
                    }
                    DbConn.close();
                }
            }
            catch (SQLException e) {
                Log.d("hitesh", e.getMessage());
            }
            return "";
        }
    }

    /**
     * Colours cell backgrounds by row index: rows whose index is not a multiple of skip get
     * rgb(48,63,159), and the others get rgb(0,208,255). With skip 2 the header (index 0), the
     * second student (index 2) and so on are light. skip must not be 0, because i%0 throws.
     */
    public void altTableRow(int skip)
    {
        int count;
        count= tableLayout.getChildCount();
        for(int i=0;i<count;i++)
        {
            TableRow row;
            // Each child is cast to TableRow and each cell to TextView, which matches the tables
            // StudentResult builds.
            row= (TableRow)tableLayout.getChildAt(i);
            TextView txt;
            for(int j=0;j<row.getChildCount();j++) {
                txt = (TextView) row.getChildAt(j);
                if(i%skip!=0) {
                    txt.setBackgroundColor(Color.rgb(48,63,159));
                }
                else {  txt.setBackgroundColor(Color.rgb(0,208,255)); }
            }
        }
    }
}
