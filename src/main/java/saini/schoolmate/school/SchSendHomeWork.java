/*
 * Lets a signed-in school user pick a class, section and stream, lists that group's in-school
 * students, stores a homework text and sends it by SMS to each student's mobile number. onCreate
 * reads the school, year and SMS settings from the session and starts TeacherClass, which fills
 * the three spinners from local SQLite tables. Once class and section are chosen, GetPhone runs
 * StudentLoad, which collects mobile numbers locally into MobileList and builds the table from the
 * same query run over JDBC. The submit button runs SaveHomeWork, which inserts the homework row
 * remotely and then sends to each number, either by SendSMS HTTP posts or by the device SIM,
 * depending on SMSTextLocal.SMSStatus. Shared fields such as hasData, MobileList, SMS and the
 * progress dialog carry state between these tasks, so submit is only accepted after a StudentLoad
 * has found rows.
 */
package saini.schoolmate.school;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.util.AndroidRuntimeException;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import dao.DatabaseOpenHelper;

import dbconnect.SMSTextLocal;
import dbconnect.SessionManager;
import dbconnect.dbconnection;

import java.io.BufferedReader;
import java.io.IOError;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import saini.schoolmate.R;

public class SchSendHomeWork extends AppCompatActivity {
    /**
     * Filled once in onCreate from the session; URLs is the endpoint that SendSMS posts to, and
     * SchCd with Ac_Year filter every query.
     */
    String SchCd, Ac_Year, UserName,URLs;
    String SMSEmail, SMSHash, SMSSender;
    ProgressDialog progressBar;
    List<String> TchAssignClass;
    List<String> TchAssignSection;
    List<String> TchAssignStream;
    /**
     * Written by StudentLoad and read by SaveHomeWork; each number's list index is also its table
     * row, offset by the header.
     */
    List<String> MobileList;
    SMSTextLocal obSMSTextLocal;
    Spinner spnrLanguage;
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult ignores it.
     */
    private static final int MY_PERMISSIONS_REQUEST_SEND_SMS = 0;

    private String stClass, stStream, stSection;
    private Spinner spinClass, spinStream, spinSection, spinSubject;
    private TextView TvTotalStudent;
    private EditText edMessage;
    private String[] STMobile;
    private TableLayout tableLayout;
    /**
     * Set by each StudentLoad from its row count; the submit button refuses to send while it is
     * false.
     */
    private boolean hasData = false;
    /**
     * Incremented by each SendSMS task after its HTTP response is read, and used as the progress
     * value in gateway mode.
     */
    int SMS = 0;
     /**
      * Counts SIM sends for the final toast; reset to zero at the start of every send run.
      */
     static int smsSentCount = 0;

    SessionManager session;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sch_send_home_work);
        // Locking to portrait keeps rotation from recreating the activity while its AsyncTasks
        // still write to these views and fields.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Horizontal style so progress can be shown per message; its maximum is set to the student
        // count just before sending.
        progressBar = new ProgressDialog(SchSendHomeWork.this, R.style.AppTheme_Dark_Dialog);
        progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressBar.setProgress(0);
        tableLayout = (TableLayout)findViewById(R.id.tblschool);
        spnrLanguage = (Spinner) findViewById(R.id.spnrLanguage);

        session = new SessionManager(getApplicationContext());
        session.checkLogin();
        // get user data from session
        HashMap<String, String> user = session.getUserDetails();
        final String Phone = user.get("Phone");
        // email
        UserName = user.get("email");
        // Session keys map onto the fields above; a missing key yields null, which then reaches
        // the queries and the HTTP form data unchanged.
        SchCd = user.get("UDISECOCE");
        Ac_Year = user.get("AC_Year");
        URLs = user.get("KEY_URL");
        SMSEmail = user.get("SMSUserName");
        SMSHash = user.get("SMSHash");
        SMSSender = user.get("SMSSender");


        spinClass = (Spinner) findViewById(R.id.spnrClass);
        spinStream = (Spinner) findViewById(R.id.spnrStream);
        spinSection = (Spinner) findViewById(R.id.spnrSection);
        spinSubject = (Spinner) findViewById(R.id.spnrSubject);
        TvTotalStudent = (TextView) findViewById(R.id.TvTotalStudent);
        edMessage = (EditText) findViewById(R.id.edMessage);

        // The callback also fires when adapters are set and when the spinners are reset to index
        // 0, so the placeholder checks keep those events from loading students. Stream is not
        // checked here; GetPhone decides whether it is used.
        spinSection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (!spinSection.getSelectedItem().toString().equals("Select Section")){
                    if (!spinClass.getSelectedItem().toString().equals("Select Class") && !spinSection.getSelectedItem().toString().equals("Select Section")) {
                        GetPhone();
                    } else if (!spinClass.getSelectedItem().toString().equals("Select Class") && !spinSection.getSelectedItem().toString().equals("Select Section") && !spinStream.getSelectedItem().toString().equals("Select Stream")) {
                        GetPhone();
                    }
                }


            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // A class or stream picked after the section reloads the list as well.
        spinClass.setOnItemSelectedListener(spinSection.getOnItemSelectedListener());
        spinStream.setOnItemSelectedListener(spinSection.getOnItemSelectedListener());


        Button btnsubmitAttendance = (Button) findViewById(R.id.btnsubmitAttendance);
        btnsubmitAttendance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                // Requires a loaded, non-empty student list and a message over five characters:
                // "Read ch 4" (9 chars) passes, "Ch 4" does not. The same toast appears whichever
                // condition fails.
                if(hasData == true &&  edMessage.getText().toString().length()>5) {
                    String Class = spinClass.getSelectedItem().toString();
                    String Stream = spinStream.getSelectedItem().toString();
                    String Section = spinSection.getSelectedItem().toString();
                    String Subject = spinSubject.getSelectedItem().toString();
                    String HomeWork = edMessage.getText().toString();

                    // The label holds StudentLoad's numeric count here, because hasData is only
                    // true when the same query returned rows.
                    int TotalStudentCount = Integer.parseInt(TvTotalStudent.getText().toString());
                    progressBar.setMax(TotalStudentCount);
                    progressBar.show();
                    // The progress dialog is already showing, so SaveHomeWork's send loop and the
                    // SendSMS tasks update and dismiss it.
                    new SaveHomeWork(Class, Section, Stream, Subject, HomeWork).execute("");
                }
                else
                {
                    Toast.makeText(SchSendHomeWork.this, "Please Select Class and Section First", Toast.LENGTH_LONG).show();
                }
            }
        });
        // Call Teacher Class
        new TeacherClass().execute("");

    }

    /**
     * Reads the current spinner values and starts a fresh StudentLoad with them.
     */
    void GetPhone() {
        stClass = spinClass.getSelectedItem().toString();
        // Stream only applies to classes 11 and 12; for class "9" stream becomes "" whatever the
        // stream spinner shows.
        if (stClass.equals("11") || stClass.equals("12")) {
            stStream = spinStream.getSelectedItem().toString();
        } else {
            stStream = "";
        }
        stSection = spinSection.getSelectedItem().toString();

        new StudentLoad(stClass, stSection, stStream).execute("");

    }

    /**
     * Shorthand for a query with no bound arguments.
     */
    int getRowsCount(String Query) {
        return getRowsCount(Query, null);
    }

    /**
     * Counts rows by stepping through the whole cursor on its own database handle, which it closes
     * before returning. Returns -1 when the query throws, 0 for an empty result.
     */
    private int getRowsCount(String Query, String[] args) {
        SQLiteDatabase db = new DatabaseOpenHelper(SchSendHomeWork.this).getReadableDatabase();
        int TotalCount = 0;
        Cursor cur = null;
        try {
            cur = db.rawQuery(Query, args);
            if (cur != null) {
                while (cur.moveToNext()) {
                    TotalCount++;
                }
            }
            return TotalCount;
        } catch (Exception e) {
            Log.w("Updating Error", "" + e.getMessage());
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return -1;
    }


    /**
     * Loads one class-section-stream group: mobile numbers and the row count come from the local
     * SQLite copy, and table rows come from the same query run on the remote connection.
     */
    public class StudentLoad extends AsyncTask<String, String, String> {
        String stClass, stSection, stStream;
        Connection DbConn;
        ResultSet reset;
        /**
         * Counts local rows and doubles as the write index into STMobile.
         */
        int i = 0;

        StudentLoad(String Cls, String Sec, String Stm) {
            this.stClass = Cls;
            this.stSection = Sec;
            this.stStream = Stm;
        }

        /**
         * Runs on the main thread: shows the count, rebuilds the table with a header at child 0
         * and one row per remote result, then closes the connection.
         */
        @Override
        protected void onPostExecute(String result) {

            if (i > 0) {
                TvTotalStudent.setText(String.valueOf(i));
            } else {
                TvTotalStudent.setText("No Record found");
            }
            tableLayout.removeAllViews();
            TableRow tbrow0 = new TableRow(SchSendHomeWork.this.getBaseContext());
            tbrow0.setBackgroundColor(Color.BLUE);
            tbrow0.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
                    TableLayout.LayoutParams.WRAP_CONTENT));

            // Status is the last column; UpdateStatus later overwrites the "Pending" text in it by
            // position.
            String[] Heads = new String[]{"SrNo","S.Name", "F.Name", "Mobile","Status" };

            for (String titles : Heads)
            {
                TextView tv = new TextView(SchSendHomeWork.this);
                tv.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
                tv.setGravity(android.view.Gravity.CENTER);
                tv.setTextSize(10);
                tv.setPadding(10,10,10,10);
                tv.setText(titles);
                tbrow0.addView(tv);
            }
            tableLayout.addView(tbrow0);
          try{
              if (reset != null) {
                  int NoSr = 1;
                  // Rows are added in result order after the header, so student n sits at child n;
                  // both queries sort by StudentName, which keeps the table in line with
                  // MobileList.
                  while (reset.next()) {
                      String[] StudentInfo = new String[]{String.valueOf(NoSr),reset.getString("StudentName"), reset.getString("FatherName"), reset.getString("Mobile"),"Pending"};

                      TableRow tbrow = new TableRow(SchSendHomeWork.this.getBaseContext());
                      tbrow.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
                              TableLayout.LayoutParams.MATCH_PARENT));
                      for (String Student : StudentInfo) {
                          TextView tv = new TextView(SchSendHomeWork.this);
                          tv.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
                          tv.setGravity(android.view.Gravity.CENTER);
                          tv.setTextSize(10);
                          tv.setTextColor(Color.WHITE);
                          tv.setPadding(10,10,10,10);
                          tv.setText(Student);
                          tbrow.addView(tv);
                      }
                      tableLayout.addView(tbrow);
                      NoSr++;
                  }
              }
               DbConn.close();
              }
            catch (Exception ex) {
               Log.d("TableMsg",ex.getMessage()) ;
          }
            // Header gets the light colour, then rows alternate.
            altTableRow(2);
            progressBar.dismiss();

        }

        @Override
        protected String doInBackground(String... params) {

            // Built locally and published to MobileList only once the cursor has been read.
            List<String> _MobileList = new ArrayList<String>();
            SQLiteDatabase db = null;
            Cursor cur = null;
            try {
                db = new DatabaseOpenHelper(SchSendHomeWork.this).getReadableDatabase();
                String str = "";
                String[] args;
                // Classes up to 10 are matched without stream; any other value, including 11 and
                // 12, adds the stream filter, so an unlisted class searches for stream "".
                if (stClass.equals("Pre-Nursery") || stClass.equals("Nursery") || stClass.equals("Prep") || stClass.equals("KG") || stClass.equals("LKG") || stClass.equals("UKG") || stClass.equals("1") || stClass.equals("2") || stClass.equals("3") || stClass.equals("4") || stClass.equals("5") || stClass.equals("6") || stClass.equals("7") || stClass.equals("8") || stClass.equals("9") || stClass.equals("10")) {
                    str = "select StudentName ,FatherName,CURCLASS,Mobile,ClSec,stream,SRNNo from steps_StuData  where CurClass=? and ClSec=? and Schcd =? and Ac_Year =? and status='InSchool'  order by StudentName";
                    args = new String[]{stClass, stSection, SchCd, Ac_Year};
                } else {
                    str = "select StudentName ,FatherName,CURCLASS,Mobile,ClSec,stream,SRNNo from steps_StuData  where CurClass=? and ClSec=? and  stream =? and  Schcd =? and Ac_Year =? and status='InSchool' order by StudentName";
                    args = new String[]{stClass, stSection, stStream, SchCd, Ac_Year};
                }
                cur = db.rawQuery(str, args);
                // Second pass over the same query, used to size STMobile before the read loop
                // fills it.
                int TotalRows = getRowsCount(str, args);

                if (TotalRows > 0) {
                    hasData = true;
                } else {
                    hasData = false;
                }
                STMobile = new String[TotalRows];

                if (cur != null) {
                    while (cur.moveToNext()) {
                        String Mobile = cur.getString(cur.getColumnIndex("Mobile"));
                        _MobileList.add(Mobile);

                        STMobile[i] = cur.getString(cur.getColumnIndex("Mobile"));
                        i++;
                    }
                    MobileList = _MobileList;
                }
                // Runs the identical SQL and arguments over JDBC; the result set is left open for
                // onPostExecute to read, which is why DbConn is kept as a field.
                DbConn = dbconnection.getConnection();
                try {
                    if (DbConn != null) {
                        PreparedStatement statement = DbConn.prepareStatement(str);
                        // JDBC parameters are 1-based, so args[0] binds to placeholder 1.
                        for (int p = 0; p < args.length; p++) {
                            statement.setString(p + 1, args[p]);
                        }
                        reset = statement.executeQuery();
                    }
                } catch (SQLException ex) {
                    Log.d("appdebug", ex.getMessage());
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cur != null && !cur.isClosed()) {
                    cur.close();
                }
                if (db != null && db.isOpen()) {
                    db.close();
                }
            }
            return "";
        }


    }

    /**
     * Stores one homework record remotely, then sends the text to every number in MobileList.
     */
    public class SaveHomeWork extends AsyncTask<String, String, String> {

        String stClass, stSection, stStream,Subject;
        int i = 0;
        String HomeWork="";
        String Mobile="";
        SaveHomeWork(String Cls, String Sec, String Stm, String Sub, String Hw) {
            this.stClass = Cls;
            this.stSection = Sec;
            this.stStream = Stm;
            this.Subject= Sub;
            this.HomeWork =Hw;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                smsSentCount=0;
                SMS=0;
                // Only 10-character numbers are sent; others are skipped but still use up a loop
                // index. "9876543210" becomes "919876543210", while "9123456789" already starts
                // with 91 and is sent unchanged.
                for (int i = 0; i < MobileList.size(); i++)
                {
                    Mobile = MobileList.get(i);
                    if (Mobile.length() == 10)
                    {
                        if (!Mobile.startsWith("91"))
                        {
                            Mobile = "91" + Mobile;
                        }
                        // Gateway mode starts one SendSMS task per number, passing the list index
                        // as its table row; otherwise the SIM sends synchronously and progress
                        // advances here.
                        if(SMSTextLocal.SMSStatus.equals("Active")) {
                            String Unicode = "0";
                            // The gateway receives unicode flag "0" for English and "1" for any
                            // other language, which also picks the encoding in SendSMS.
                            Unicode = (spnrLanguage.getSelectedItem().toString().equals("English")) ? "0" : "1";
                            new SendSMS(HomeWork, Mobile,Unicode,i).execute("");
                        }
                        else {
                            sendSIMSMSMessage(Mobile,HomeWork);
                            progressBar.setProgress(i+1);
                        }
                    }
                }

                // In SIM mode progress reaches the maximum only if the last list entry was a valid
                // 10-character number; SendSMS tasks report later, because their onPostExecute
                // runs on the main thread after this method returns.
                if(progressBar.getProgress() >= progressBar.getMax())
                {
                    Toast.makeText(getApplicationContext(),"Total: " + smsSentCount +" SMS sent sucessfully",Toast.LENGTH_LONG).show();
                }
                progressBar.dismiss();

            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(), "" + ex.getMessage(), Toast.LENGTH_LONG).show();
                Log.d("MsgExp",ex.getMessage()) ;
                progressBar.dismiss();
                
            }
        }

        // Doubles single quotes so a value can sit inside an SQL string literal
        private String escapeSql(String value) {
            return value == null ? null : value.replace("'", "''");
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                Connection DbConn = dbconnection.getConnection();
                if (DbConn != null) {
                    Statement statement = DbConn.createStatement();
                    // WorkDate is stored as text in the device's default locale date-time format.
                    DateFormat WorkDateTime = DateFormat.getDateTimeInstance();
                    String WorkDate =WorkDateTime.format(Calendar.getInstance().getTime());
                    // The N prefix makes Subject and HomeWork national-character literals, so
                    // non-English text keeps its characters.
                    statement.executeUpdate(" Insert into SchHomeWork(TchID,Schcd ,stClass ,  stSection , stream , Subject , HomeWork, WorkDate,Ac_year)  values ('" + escapeSql(UserName) + "','" + escapeSql(SchCd) + "','" + escapeSql(stClass) + "','" + escapeSql(stSection) + "','" + escapeSql(stStream) + "',N'" + escapeSql(Subject) + "',N'" + escapeSql(HomeWork) + "','"+escapeSql(WorkDate)+"','"+escapeSql(Ac_Year)+"')");
                }
            } catch (IOError EE) {
                Log.d("appdebug",""+EE.getMessage());
            } catch (AndroidRuntimeException AE) {
                Log.d("appdebug",""+AE.getMessage());
            } catch (NullPointerException NP) {
                Log.d("appdebug",""+NP.getMessage());
            } catch (Exception e) {
                Log.d("appdebug",""+e.getMessage());
            }
            return "";
        }
    }

    // Check Teacher Assign Class
    public class TeacherClass extends AsyncTask<String, String, String> {

        /**
         * Starts SMSTextLocal, whose SMSStatus later picks gateway or SIM sending, then binds the
         * three lists built in the background.
         */
        @Override
        protected void onPostExecute(String result) {
            obSMSTextLocal = new SMSTextLocal(getBaseContext());
            obSMSTextLocal.execute("");
            ArrayAdapter<String> ClassAdapter = new ArrayAdapter<String>(SchSendHomeWork.this, android.R.layout.simple_spinner_item, TchAssignClass);
            ClassAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinClass.setAdapter(ClassAdapter);

            ArrayAdapter<String> SectionAdapter = new ArrayAdapter<String>(SchSendHomeWork.this, android.R.layout.simple_spinner_item, TchAssignSection);
            SectionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinSection.setAdapter(SectionAdapter);

            ArrayAdapter<String> StreamAdapter = new ArrayAdapter<String>(SchSendHomeWork.this, android.R.layout.simple_spinner_item, TchAssignStream);
            StreamAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinStream.setAdapter(StreamAdapter);
            progressBar.dismiss();

        }

        /**
         * Builds class, section and stream lists for the school from local tables, each starting
         * with its placeholder at index 0, which the selection listener checks for and the reset
         * after sending returns to.
         */
        @Override
        protected String doInBackground(String... params) {

            SQLiteDatabase db = new DatabaseOpenHelper(SchSendHomeWork.this).getReadableDatabase();
            Cursor curClass = null;
            Cursor curSection = null;
            Cursor curStream = null;

            try {
                String SpQry;
                TchAssignClass = new ArrayList<String>();
                TchAssignSection = new ArrayList<String>();
                TchAssignStream = new ArrayList<String>();

                String Stream = "";
                TchAssignClass.add("Select Class");
                TchAssignSection.add("Select Section");
                TchAssignStream.add("Select Stream");

                SpQry = "select CourseName from Course where schcd =?";
                curClass = db.rawQuery(SpQry, new String[]{SchCd});
                if (curClass != null) {
                    while (curClass.moveToNext()) {
                        String CName = curClass.getString(curClass.getColumnIndex("CourseName"));
                        // contains keeps each name once, so repeated rows do not duplicate spinner
                        // entries.
                        if (!TchAssignClass.contains(CName)) {
                            TchAssignClass.add(CName);
                        }
                    }
                }

                SpQry = "select Section from Sections where schcd =?";
                curSection = db.rawQuery(SpQry, new String[]{SchCd});
                if (curSection != null) {
                    while (curSection.moveToNext()) {
                        String Section = curSection.getString(curSection.getColumnIndex("Section"));
                        if (!TchAssignSection.contains(Section)) {
                            TchAssignSection.add(Section);
                        }
                        // Adds one blank stream as soon as any section exists, placing "" right
                        // after "Select Stream" for classes that have no stream.
                        if (!TchAssignStream.contains("")) {
                            TchAssignStream.add("");
                        }
                    }
                }

                SpQry = "select Stream from streamDetail where schcd =?";
                curStream = db.rawQuery(SpQry, new String[]{SchCd});
                if (curStream != null) {
                    while (curStream.moveToNext()) {
                        // A null Stream keeps the previous row's value, which the contains check
                        // then drops; a null on the first row gives "", already present if
                        // sections exist.
                        if (curStream.getString(curStream.getColumnIndex("Stream")) != null) {
                            Stream = curStream.getString(curStream.getColumnIndex("Stream"));
                        }
                        if (!TchAssignStream.contains(Stream)) {
                            TchAssignStream.add(Stream);
                        }
                    }
                }
            } catch (Exception et) {
                Log.d("appdebug", et.getMessage());
            } finally {
                if (curClass != null && !curClass.isClosed()) {
                    curClass.close();
                }
                if (curSection != null && !curSection.isClosed()) {
                    curSection.close();
                }
                if (curSection != null && !curSection.isClosed()) {
                    curSection.close();
                }
                if (db != null && db.isOpen()) {
                    db.close();
                }

            }
            return "";
        }
    }

    /**
     * Sends one message to one number with an HTTP form POST and records the returned status in
     * that number's table row.
     */
    public class SendSMS extends AsyncTask<String, String, String> {
        String Message, PNumber, Unicode,Status;
        int RowId=0;

        public SendSMS(String msg, String Num, String Uni,int id) {
            this.Message = msg;
            this.PNumber = Num;
            this.Unicode = Uni;
            this.RowId=id;
        }

        public String encodeMessage(String msg) {
            StringBuilder sb = new StringBuilder();
            sb.append("@U");
            char[] cc = msg.toCharArray();
            for (char c : cc) {
                sb.append(String.format("%04x", (int) c));
            }
            return sb.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            // SMS counts finished requests across all tasks, so completion fires only when every
            // dispatched request succeeded and none was skipped; with 30 students of whom 28 have
            // valid numbers, SMS tops out at 28 against a maximum of 30.
            progressBar.setProgress(SMS);
            // Status stays null if the request threw before parsing; RowId is the MobileList
            // index.
            UpdateStatus(Status,RowId);
            if(progressBar.getProgress() >= progressBar.getMax())
            {
                Toast.makeText(getApplicationContext(), "SMS sent sucessfully", Toast.LENGTH_LONG).show();
                if (progressBar.isShowing()) {
                    progressBar.dismiss();
                }
                edMessage.setText("");
                // Back to placeholders, which the selection listener ignores, so the reset does
                // not start a new StudentLoad.
                spinClass.setSelection(0);
                spinSection.setSelection(0);
                spinStream.setSelection(0);
            }

        }


        /**
         * Returns the JSON "status" field, or "" when the body is not JSON or has no such key.
         */
        String ParseMessageStatus(String strJson) {

            String status = "";
            try {
                JSONObject objects = new JSONObject(strJson);
                status = objects.getString("status");
            } catch (Exception ex) {
                Log.d("Er JSON", "Error " + ex.getMessage());
            }
            return status;
        }


        @Override
        protected String doInBackground(String... strings) {

            try {

                // Encodes to UTF-8 bytes and decodes with the platform default charset, which on
                // Android is UTF-8, giving the same text.
                final String encoded = new String(Message.getBytes("UTF8"));

                if (Unicode.equals("1")) {
                    String username = "username=" + SMSEmail;
                    String hash = "&hash=" + SMSHash;
                    // The Unicode branch sends hex digits from encodeMessage instead of
                    // URL-encoding the text.
                    String message = "&message=" + encodeMessage(new String(encoded.getBytes()));
                    String sender = "&sender=" + SMSSender;
                    String numbers = "&numbers=" + PNumber;

                    HttpURLConnection connUnicode = (HttpURLConnection) new URL(URLs).openConnection();
                    String UnicodeData = username + hash + numbers + message + sender + "&unicode=" + Unicode;

                    connUnicode.setDoOutput(true);
                    connUnicode.setRequestMethod("POST");
                    // Content-Length uses the character count, which equals the byte count as long
                    // as the body is ASCII; the message part is hex or URL-encoded, so only the
                    // session values could add other characters.
                    connUnicode.setRequestProperty("Content-Length", Integer.toString(UnicodeData.length()));
                    connUnicode.getOutputStream().write(UnicodeData.getBytes("UTF-8"));

                    BufferedReader rdUnicode = new BufferedReader(new InputStreamReader(connUnicode.getInputStream()));
                    StringBuffer sbUnicode = new StringBuffer();
                    String lineUnicode = null;
                    while ((lineUnicode = rdUnicode.readLine()) != null) {
                        sbUnicode.append(lineUnicode);
                    }

                    rdUnicode.close();
                    Status = ParseMessageStatus(sbUnicode.toString());
                    Log.d("SMS Status", "" + Status);
                    // Incremented whatever status came back; only an exception skips it.
                    SMS++;
                } else {
                    String username = "username=" + SMSEmail;
                    String hash = "&hash=" + SMSHash;
                    String message = "&message=" + URLEncoder.encode(encoded, "UTF-8");
                    String sender = "&sender=" + SMSSender;
                    String numbers = "&numbers=" + PNumber;

                    HttpURLConnection conn = (HttpURLConnection) new URL(URLs).openConnection();
                    String data = username + hash + numbers + message + sender + "&unicode=" + Unicode;

                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Length", Integer.toString(data.length()));
                    conn.getOutputStream().write(data.getBytes("UTF-8"));

                    BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuffer stringBuffer = new StringBuffer();

                    String line = null;
                    while ((line = rd.readLine()) != null) {
                        stringBuffer.append(line);
                    }
                    rd.close();
                    Status = ParseMessageStatus(stringBuffer.toString());
                    Log.d("SMS Status", "" + Status);
                    SMS++;
                }


            } catch (Exception ex) {
                Log.d("SMS Er", "" + ex.getMessage());
            }

            return Status;
        }
    }


    /**
     * Sends through the device's default SMS manager when SEND_SMS is granted; otherwise asks for
     * the permission, or does nothing if a rationale is due, and that number is neither sent nor
     * counted.
     */
    protected void sendSIMSMSMessage(String Mobile, String OTPMsg) {
        try {

            if (ContextCompat.checkSelfPermission(SchSendHomeWork.this, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {

                if (ActivityCompat.shouldShowRequestPermissionRationale(SchSendHomeWork.this, Manifest.permission.SEND_SMS)) {
                } else {
                    ActivityCompat.requestPermissions(SchSendHomeWork.this, new String[]{Manifest.permission.SEND_SMS}, MY_PERMISSIONS_REQUEST_SEND_SMS);
                }
            } else {
                smsSentCount++;
                SmsManager smsManager = SmsManager.getDefault();
                // divideMessage splits text longer than one SMS into parts that are sent as one
                // multipart message.
                ArrayList<String> parts = smsManager.divideMessage(OTPMsg);
                smsManager.sendMultipartTextMessage(Mobile, null, parts, null, null);
            }
        } catch (Exception ep) {
            Toast.makeText(getApplicationContext(), ep.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * The grant result is not acted on; numbers skipped during the request are not resent, and
     * only later sends use the permission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults)
    {
    }

    /**
     * row + 1 skips the header, so RowId 0 updates child 1; the last TextView in that row is the
     * Status column.
     */
    public void UpdateStatus(String Status, int row)
    {
        TableRow  Currentrow = (TableRow) tableLayout.getChildAt(row + 1);
        TextView tvValue =(TextView) Currentrow.getChildAt(Currentrow.getChildCount() - 1);
        tvValue.setText(Status);
    }
    // Alt Color
    public void altTableRow(int alternate) {
        int rowCount = tableLayout.getChildCount();
        for(int i=0; i<rowCount; i++) {
            TableRow row = (TableRow) tableLayout.getChildAt(i);
            int colCount = row.getChildCount();
            for(int j=0; j<colCount; j++) {
                TextView v = (TextView)row.getChildAt(j);
                if(i % alternate != 0) {
                    v.setBackgroundColor(Color.rgb(48,63,159));
                } else {
                    v.setBackgroundColor(Color.rgb(0, 208, 255));
                }
            }
        }
    }
}
