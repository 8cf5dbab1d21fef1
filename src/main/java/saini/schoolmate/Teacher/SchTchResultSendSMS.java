/*
 * Lets a teacher load one class section's exam results into a table and text each student's grade
 * and result to the stored mobile number. Choosing a section starts StudentResult, which queries
 * the database off the UI thread and rebuilds the table rows, then shades them with altTableRow.
 * The send button starts SMSAPILoad, which loads the school's gateway settings and then reads the
 * names, numbers, grades and results back out of the table's text views rather than from the
 * database. Each message goes through the gateway class when its status is Active, and otherwise
 * through the phone's own SIM via sendSIMSMSMessage. The table, the progress dialog, the counter c
 * and the gateway fields are shared state between these tasks, so a send should follow a completed
 * load.
 */
package saini.schoolmate.Teacher;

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

public class SchTchResultSendSMS extends AppCompatActivity {
    SessionManager session;
    String UserName,SchCd,Ac_Year;
    ProgressDialog progressBar;
    private Context context;
    private TableLayout tableLayout;
    Spinner spinClass,spinSection,spinStream,spnrExamMonth,spnrExamType;
    Button btnSendSMS;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; the two
     * must stay equal.
     */
    private static final int MY_PERMISSIONS_REQUEST_SEND_SMS =0 ;
    /**
     * c counts SIM sends and starts at 1 for the first row; totalStudent is the table's child
     * count, header row included.
     */
    int c=1,totalStudent=0;
    /**
     * Static gateway settings filled by SMSAPILoad; being static, they keep the values of an
     * earlier load when a later one finds no matching row.
     */
    static String URLs,SMSEmail,SMSSender,SMSStatus,SMSHash;
    String Mobile,Message;
    /**
     * The class of the rows in the table, set when they are loaded; the messages name it.
     */
    String TableClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sch_result_send_sms);
        session = new SessionManager(getApplicationContext());
        // The session lookups below read the school code, login email and academic year that every
        // query in this activity filters by.
        session.checkLogin();
        context=this;
        HashMap<String, String> user = session.getUserDetails();
        UserName = user.get("email");
        SchCd = user.get("UDISECOCE");
        progressBar = new ProgressDialog(SchTchResultSendSMS.this,R.style.AppTheme_Dark_Dialog);
        progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        Ac_Year = user.get("AC_Year");
        tableLayout = (TableLayout)findViewById(R.id.tblschool);
        spinClass= (Spinner)findViewById(R.id.spnrClass);
        spinStream=(Spinner)findViewById(R.id.spnrStream);
        btnSendSMS=(Button)findViewById(R.id.btnSendSMS);
        spnrExamMonth=(Spinner)findViewById(R.id.spnrExamMonth);
        spnrExamType=(Spinner)findViewById(R.id.spnrExamType);

        btnSendSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before showing resets a dialog that may still be open from an earlier
                // load or send.
                progressBar.dismiss();
                progressBar.setTitle("Loading SMS API....");
                progressBar.show();
                new SMSAPILoad().execute("");
            }
        });
        spinSection = (Spinner) findViewById(R.id.spnrSection);
        spinSection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                // Only the section spinner has a listener here, so changing the class, stream or
                // exam alone does not reload the table until a section is chosen again.
                if(!spinSection.getSelectedItem().toString().equals("Select Section") && !spinClass.getSelectedItem().toString().equals("Select Class") && !spinSection.getSelectedItem().toString().equals("Select Section") ) {
                    String StClass=spinClass.getSelectedItem().toString();
                    String StSection=spinSection.getSelectedItem().toString();
                    String StStream="";
                    // Only classes above 10 have a stream
                    if(!StClass.equals("Pre-Nursery") && !StClass.equals("Nursery") && !StClass.equals("LKG") && !StClass.equals("UKG")  && !StClass.equals("1") && !StClass.equals("2") && !StClass.equals("3") && !StClass.equals("4") && !StClass.equals("5") && !StClass.equals("6") && !StClass.equals("7") && !StClass.equals("8") && !StClass.equals("9") && !StClass.equals("10")) {
                        StStream=spinStream.getSelectedItem().toString();
                    }
                    String ExamType=spnrExamType.getSelectedItem().toString();
                    String ExamMonth=spnrExamMonth.getSelectedItem().toString();
                    // For classes up to 10 the stream stays empty, so the query then matches only
                    // results stored with an empty stream.
                    new StudentResult(StClass,StStream,StSection,ExamType,ExamMonth).execute("");
                    progressBar.show();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

    }
     /**
      * Loads one class, section and exam's results off the UI thread and shows them in the table
      * as rows, in place of the rows of the previous load.
      */
     public class StudentResult extends AsyncTask<String, String, String> {
         ResultSet reset;
         Connection DbConn;
         String stClass;
         String stStream;
         String stSection;
         String ExamType;
         String ExamMonth;
         /**
          * Captures the selections when the task is built, so spinner changes during the query do
          * not mix into this load.
          */
         StudentResult(String StClass,String Stream,String stSection,String ExamType,String ExamMonth){
             this.stClass=StClass;
             this.stStream=Stream;
             this.stSection=stSection;
             this.ExamType=ExamType;
             this.ExamMonth=ExamMonth;
         }
         @Override
         protected void onPostExecute(String result) {
             // Clearing first means the header is always row 0, which SMSAPILoad relies on when it
             // skips index 0 and reads columns by position.
             tableLayout.removeAllViews();
             TableClass = stClass;
             TableRow defaultRow = new TableRow(context);
             defaultRow.setBackgroundColor(Color.BLUE);
             defaultRow.setLayoutParams(new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
             String[] Headers=new String[]{"SrNo","S.Name","F.Name","Mobile","%","Grade","Result"};
             for (String field : Headers) {
                 TextView tv = new TextView(SchTchResultSendSMS.this);
                 TableRow.LayoutParams params1 = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.WRAP_CONTENT);
                 tv.setLayoutParams(params1);
                 tv.setGravity(Gravity.CENTER);
                 tv.setTextSize(10);
                 tv.setPadding(3,5,5,3);
                 tv.setText(field);
                 defaultRow.addView(tv);
             }
             tableLayout.addView(defaultRow);
             // If the connection or query failed, reset is null and the table keeps only the
             // header row.
             try{
                 int cnt = 1;
                 if(reset!=null){
                     while(reset.next()) {
                         String StName=reset.getString("StudentName");
                         String FaName=reset.getString("FatherName");
                         String Mobile = reset.getString("Mobile");
                         String MarksPer = reset.getString("MarksPer");
                         String Grade=reset.getString("Grade");
                         String Result=reset.getString("Result");
                         TableRow tableRow = new TableRow(context);
                         tableRow.setLayoutParams(new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
                         // Column order here fixes the indexes SMSAPILoad reads: 1 name, 3 mobile,
                         // 5 grade, 6 result.
                         String arrays[] = new String[]{String.valueOf(cnt),StName,FaName,Mobile,MarksPer,Grade,Result};
                         for (String field : arrays) {
                             TextView tv = new TextView(SchTchResultSendSMS.this);
                             TableRow.LayoutParams params1 = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.WRAP_CONTENT);
                             tv.setLayoutParams(params1);
                             tv.setGravity(Gravity.CENTER);
                             tv.setTextSize(10);
                             tv.setTextColor(Color.WHITE);
                             tv.setPadding(3,5,5,3);
                             tv.setText(field);
                             tableRow.addView(tv);
                         }
                         cnt++;
                         tableLayout.addView(tableRow);
                     }
                 }
                 // The connection is closed only after every row has been read, because the
                 // ResultSet needs it open; a null connection throws here, is caught and logged,
                 // and the shading and dismissal below still run.
                 DbConn.close();
             }
             catch (Exception e){
                 Log.d("TableMsg",e.getMessage());
             }
             // A step of 2 gives alternate shades to odd and even row indexes.
             altTableRow(2);
             progressBar.dismiss();
         }
         @Override
         protected String doInBackground(String... params) {
             // Runs off the UI thread; only the ResultSet is kept, and onPostExecute reads it on
             // the UI thread.
             DbConn = dbconnection.getConnection();
             try {
                 if (DbConn != null) {
                     String Query = "select StudentName,FatherName,Mobile,MarksPer,Grade,Result from steps_Results inner join steps_studata on steps_Results.SRNNo = steps_studata.SRNNo where steps_Results.schcd =?  and steps_Results.AC_YEAR=? and stClass=?  and steps_Results.stream=? and stSection =? and ExamType=? and ExamMonth =? order by StudentName, FatherName";
                     PreparedStatement statement = DbConn.prepareStatement(Query);
                     statement.setString(1, SchCd);
                     statement.setString(2, Ac_Year);
                     statement.setString(3, stClass);
                     statement.setString(4, stStream);
                     statement.setString(5, stSection);
                     statement.setString(6, ExamType);
                     statement.setString(7, ExamMonth);
                     reset = statement.executeQuery();
                 }
             } catch (SQLException ex) {
                 Log.d("hitesh", ex.getMessage());
             }
             return "";
         }
     }
    /**
     * Loads the gateway settings in the background, then sends one message per table row on the UI
     * thread.
     */
    public class SMSAPILoad extends AsyncTask<String, String, String> {
        TextView txtName,txtMobile,txtGrade,txtResult;
        String StName = "",Grade="",Result="";
        TableRow row;
        @Override
        protected void onPostExecute(String result) {
            try {
                totalStudent = tableLayout.getChildCount();
                // The maximum is the number of student rows: a header plus 30 rows gives a child
                // count of 31 and a maximum of 30.
                progressBar.setMax(totalStudent-1);
                c=1;
                // Row 0 is the header row
                for (int i = 1; i < totalStudent; i++) {
                    row = (TableRow) tableLayout.getChildAt(i);
                    txtName = (TextView) row.getChildAt(1);
                    txtMobile = (TextView) row.getChildAt(3);
                    txtGrade=(TextView) row.getChildAt(5);
                    txtResult=(TextView) row.getChildAt(6);

                    StName = txtName.getText().toString();
                    Mobile = txtMobile.getText().toString();
                    Grade = txtGrade.getText().toString();
                    Result = txtResult.getText().toString();
                    // The class text comes from the loaded rows, not from the spinner, which may
                    // have changed since.
                    String Class=TableClass;
                    // Names longer than 12 characters are cut to their first 11, so a 15-character
                    // name becomes 11 characters while a 12-character name is kept whole.
                    if(StName.length()>12) {
                        StName = StName.substring(0,11);
                    }
                    // Results longer than 5 characters keep their first 4, so a 6-character result
                    // such as "Passed" becomes "Pass".
                    if(Result.length()>5) {
                        Result = Result.substring(0,4);
                    }
                    // The Hindi message puts the heading, name, class, grade, result and closing
                    // on separate lines.
                    Message = "परीक्षा परिणाम \n" + StName+"\n"+ "कक्षा-" + Class + "\n" + "श्रेणी-" + Grade + "\n" + "परिणाम-" + Result + "\n" + "धन्यवाद |";

                    // Only numbers of exactly 10 characters are sent, with the country code 91 put
                    // in front to make 12 digits; rows with other lengths get no message.
                    if (Mobile.length() == 10) {
                        Mobile = "91" + Mobile;
                        // Put first, the constant string makes a null status, as before any
                        // gateway row has been found, pick the SIM path instead of throwing.
                        if ("Active".equals(SMSStatus)) {
                            SMSTextLocal ob= new SMSTextLocal();
                            ob.new SendSMS(Message, Mobile,"1").execute("");
                        } else {
                            sendSIMSMSMessage();
                        }
                    }
                }
                // Gateway sends and rows without a 10-digit number do not move the progress, so
                // the dialog is closed once every row has been handed on.
                progressBar.dismiss();
            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(), "" + ex.getMessage(), Toast.LENGTH_LONG).show();
                Log.d("MsgExp", ex.getMessage());
                progressBar.dismiss();
            }
        }
        @Override
        protected String doInBackground(String... params) {
            try {
                Connection con = dbconnection.getConnection();
                if (con != null) {
                    // Returns a row only when the school's gateway is Active, the login has isSMS
                    // set to Yes and totalSMS is above zero; otherwise the static fields keep
                    // their earlier values.
                    String Query = "select * from  SMSAPI inner join UserLogin on SMSAPI.schcd = UserLogin.schcd   where SMSAPI.schcd =? and SMSAPI.Status ='Active' and UserLogin.isSMS ='Yes' and UserLogin.totalSMS >0";
                    PreparedStatement st = con.prepareStatement(Query);
                    st.setString(1, SchCd);
                    ResultSet res = st.executeQuery();
                    if (res.next()) {
                        SMSEmail = res.getString("Email");
                        SMSHash=res.getString("HashCode");
                        URLs=res.getString("URL");
                        SMSSender=res.getString("Sender");
                        SMSStatus=res.getString("Status");
                        // The settings are copied into SMSTextLocal's static fields so that its
                        // SendSMS task can read them.
                        SMSTextLocal.SMSEmail = SMSEmail; SMSTextLocal.SMSHash = SMSHash; SMSTextLocal.URLs = URLs; SMSTextLocal.SMSSender = SMSSender;
                    }
                    con.close();
                }
            } catch (SQLException ex) {
                Log.d("hitesh", ex.getMessage());
            }
            return "";
        }
    }
    /**
     * Sends the current Message to the current Mobile, both fields set by the loop in SMSAPILoad
     * just before the call.
     */
    protected void sendSIMSMSMessage() {
        try {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.SEND_SMS)
                    != PackageManager.PERMISSION_GRANTED) {
                // If the system says a rationale should be shown, no request is made and this row
                // is not sent.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.SEND_SMS)) {

                    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.SEND_SMS}, MY_PERMISSIONS_REQUEST_SEND_SMS);

                }
            } else {
                SmsManager sm = SmsManager.getDefault();
                // divideMessage splits text longer than one SMS into parts, so long Hindi messages
                // still go out as a single multipart message.
                ArrayList<String> parts = sm.divideMessage(Message);
                sm.sendMultipartTextMessage(Mobile, null, parts, null, null);
                // For example, with 30 rows all sent by SIM, c reaches 30 on the last send, the
                // progress meets the maximum, and the toast reports 30.
                progressBar.setProgress(c);
                if (progressBar.getProgress() >= progressBar.getMax()) {
                    Toast.makeText(getApplicationContext(), "Total: " + c + " SMS sent sucessfully", Toast.LENGTH_LONG).show();
                    progressBar.dismiss();
                }
                c++;
            }
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_SEND_SMS: {
                // Every row was skipped while the permission was missing: once it is granted, the
                // send runs again for all rows; a denial sends nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    btnSendSMS.performClick();
                }
            }
            default:
                break;
        }
    }
    /**
     * Advances the shared counter in the background, then updates the dialog and starts a balance
     * update for the new count.
     */
    public class SendingSMS extends AsyncTask<String, String, String> {
        String Mobile, Message;
        SendingSMS(String Mobile, String Message) {
            this.Message = Message;
            this.Mobile = Mobile;
        }
        @Override
        protected void onPostExecute(String result) {
            progressBar.setProgress(c);
            // The count passed is the running total c, not the number sent by this one task.
            new SMSUpdateBalance(c).execute("");

            if (progressBar.getProgress() >= progressBar.getMax()) {
                Toast.makeText(getApplicationContext(), "Total: " + c + " SMS sent sucessfully", Toast.LENGTH_LONG).show();
                progressBar.dismiss();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                c++;
            } catch (Exception ex) {
                Log.d("hitesh", ex.getMessage());
            }
            return "";
        }
    }
    public class SMSUpdateBalance extends AsyncTask<String, String, String> {
        /**
         * Shadows the activity's counter so the update uses the value captured when the task was
         * created.
         */
        int c = 0;

        SMSUpdateBalance(int c) {
            this.c = c;
        }

        @Override
        protected void onPostExecute(String result) {
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                Connection con = dbconnection.getConnection();
                if (con != null) {
                    // The count is an int, so joining it into the SQL text gives a number; with c
                    // equal to 5 the school's totalSMS drops by 5, and only for the School account
                    // with SMS enabled.
                    String Query = "update UserLogin set totalSMS = totalSMS -" + c + "   where schcd =?  and  UserLogin.isSMS ='Yes' and AccType='School'";
                    PreparedStatement st = con.prepareStatement(Query);
                    st.setString(1, SchCd);
                    st.executeUpdate();
                }
            } catch (Exception ex) {
                Log.d("hitesh", ex.getMessage() + "");
            }
            return "";
        }
    }
    /**
     * Shades the text views, not the rows, so the header at index 0 takes the light shade over its
     * blue row background.
     */
    public void altTableRow(int step) {
        int row_len = tableLayout.getChildCount();
        for (int i = 0; i < row_len; i++) {
            TableRow row = (TableRow) tableLayout.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                TextView txtview = (TextView) row.getChildAt(j);
                // With step 2, odd indexes get the dark blue and even indexes, header included,
                // the light blue.
                if (i % step != 0) {
                    txtview.setBackgroundColor(Color.rgb(48, 63, 159));
                } else {
                    txtview.setBackgroundColor(Color.rgb(0, 208, 255));
                }
            }
        }
    }
}
