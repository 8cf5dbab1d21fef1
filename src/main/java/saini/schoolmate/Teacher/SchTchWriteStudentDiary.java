/*
 * Lets a logged-in teacher pick one of their assigned class, section and stream groups, tick
 * students from a grid, and write one diary message for them. TeacherClass fills the spinners from
 * the local SQLite copy of the teacher's assignments. A section or stream choice starts
 * StudentLoad, which fills the shared parallel student arrays that the grid's checkboxes write
 * into. Submit runs StudentAttendance, which turns the ticked rows into XML for a remote stored
 * procedure over JDBC. On success it passes the ticked mobiles to SMSAPILoad, which texts them
 * through a web gateway or the device SIM and then lowers the school's SMS balance.
 */
package saini.schoolmate.Teacher;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import dao.DatabaseOpenHelper;

import dbconnect.SMSTextLocal;
import dbconnect.SessionManager;
import dbconnect.dbconnection;

import java.io.IOError;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import saini.schoolmate.R;

public class SchTchWriteStudentDiary extends AppCompatActivity {
    //Initilizing Components
    List<String> TchAssignClass;
    /**
     * Section and stream choices filled by TeacherClass, each starting with its "Select ..."
     * placeholder, which the section listener compares against to ignore non-choices.
     */
    List<String> TchAssignSection;
    List<String> TchAssignStream;
    private Spinner spinClass, spinSection, spinStream;
    /**
     * SchCd, UserName and Ac_Year come from the session and filter every query. Message is
     * captured from the text box on submit and becomes parameter 4 of the stored procedure.
     */
    String SchCd, UserName, Ac_Year, Message;
    EditText txtMessage;
    SessionManager session;
    private String stSection, stStream, stClass;
    /**
     * Parallel arrays with one slot per student in query order, so grid position, checkbox id and
     * array index all match. Status holds "true" or "false" strings, or null until a box is first
     * clicked; Boolean.parseBoolean(null) is false, so such rows show unticked.
     */
    private String[] STMobile, STName, STFname, SRNNo, Status;
    private boolean[] PhoneSelection;
    /**
     * Raw Mobile column values from the last load, which may be null; the grid uses only its size.
     */
    List<String> MobileList;
    /**
     * Set by StudentLoad when its query matched at least one student; submit is refused while it
     * is false.
     */
    private boolean hasData = false;
    /**
     * One dialog shared by all tasks. StudentAttendance sets its max to the student count, and
     * SMSAPILoad compares progress against that max before showing its total.
     */
    ProgressDialog progressBar;
    private static final int MY_PERMISSIONS_REQUEST_SEND_SMS = 0;
    /**
     * Counts send attempts for the life of this activity; the shown code never resets it, and its
     * current value is handed to SMSUpdateBalance after each batch.
     */
    int smsSentCount = 0;
    // numbers of the last diary, texted once the SMS permission is granted
    String smsMobiles;

    //SMS Credential
    static String SMSEmail, SMSStatus = "No",SMSSender, SMSHash, URLs;

    //Main Method
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sch_tch_write_student_diary);
        this.setRequestedOrientation
                (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The spinner-style dialog is shown during each load and submit and dismissed by the
        // matching task's onPostExecute.
        progressBar = new ProgressDialog(this,R.style.AppTheme_Dark_Dialog);//
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);  // show cycle
        progressBar.setProgress(0);

        // Session class instance
        session = new SessionManager(getApplicationContext());
        // checkLogin runs before the session's user details are read below.
        session.checkLogin();
        // get User data from session
        HashMap<String, String> u = session.getUserDetails();
        String Phone = u.get("Phone");
        UserName = u.get("email");
        SchCd = u.get("UDISECOCE");
        Ac_Year = u.get("AC_Year");
        //Initialize textual components
        spinClass = (Spinner) findViewById(R.id.spnrClass);
        spinStream = (Spinner) findViewById(R.id.spnrStream);
        spinSection = (Spinner) findViewById(R.id.spnrSection);
        txtMessage= (EditText) findViewById((R.id.edMessage));
        //Spinner on Section listener
        spinSection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!spinSection.getSelectedItem().toString().equals("Select Section")) {
                    progressBar.show();
                    if (!spinClass.getSelectedItem().toString().equals("Select Class") && !spinSection.getSelectedItem().toString().equals("Select Section")) {
                        GetPhone();
                    } else if (!spinClass.getSelectedItem().toString().equals("Select Class") && !spinSection.getSelectedItem().toString().equals("Select Section") && !spinStream.getSelectedItem().toString().equals("Select Stream")) {
                        GetPhone();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // classes 11 and 12: a stream picked after the section reloads the students too
        spinStream.setOnItemSelectedListener(spinSection.getOnItemSelectedListener());
        //Submit click event
        Button btnsubmitAttendance = (Button) findViewById(R.id.btnsubmitAttendance);
        // Only allowed after a load that found students. The text is copied into the Message field
        // before the task starts, so edits made while it runs are not sent.
        btnsubmitAttendance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasData) {
                    Message = txtMessage.getText().toString();
                    StudentAttendance sa = new StudentAttendance(Message);
                    sa.execute("");
                    progressBar.show();
                } else {
                    Toast.makeText(SchTchWriteStudentDiary.this, "Please Select Class and Section First", Toast.LENGTH_LONG).show();
                }
            }
        });
        //Teacher Class
        progressBar.show();
        // Fills the three spinners; no student list can load until these adapters exist.
        TeacherClass tc = new TeacherClass();
        tc.execute("");
    }

    /**
     * Calls sp_SchoolDairy with the XML, school code, year, message and user name, and reads
     * output parameter 6 as the number of rows saved. Returns 0 when a SQLException occurs. The
     * connection closes through try-with-resources. It does network I/O on the caller's thread, so
     * it is called only from StudentAttendance.doInBackground.
     */
    int MarkAttendance(String xml) {
        int totalSave = 0;
        try (Connection con = dbconnection.getConnection()) {
            String selectSQL = "{call schoolowner.sp_SchoolDairy(?,?,?,?,?,?)}";
            CallableStatement st = con.prepareCall(selectSQL);
            st.setString(1, xml);
            st.setString(2, SchCd);
            st.setString(3, Ac_Year);
            st.setString(4, Message);
            st.setString(5, UserName);
            st.registerOutParameter(6, java.sql.Types.INTEGER);
            st.execute();
            totalSave = st.getInt(6);
        } catch (SQLException e) {
            Log.d("SchoolMate", e.getMessage());
        }
        return totalSave;
    }
    /**
     * Escapes &, <, >, and both quote marks so a name or message cannot break the XML; for
     * example, "A&B" becomes "A&amp;B". String.valueOf turns a null value into the text "null".
     */
    private static String xmlText(String value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }
//Getting Phone Numbers
    void GetPhone() {
        // A stream is only read for classes 11 and 12; other classes pass "", which StudentLoad
        // then ignores.
        stClass = spinClass.getSelectedItem().toString();
        if (stClass.equals("11") || stClass.equals("12")) {
            stStream = spinStream.getSelectedItem().toString();
        } else {
            stStream = "";
        }
        stSection = spinSection.getSelectedItem().toString();
        StudentLoad stu = new StudentLoad(stClass, stSection, stStream);
        stu.execute("");
    }
//Checking the count of students
    int getRowsCount(String SQL) {
        // Counts rows by stepping a separate cursor through its own helper and database handle,
        // which are closed here. Returns -1 on any error. StudentLoad sizes its arrays with this,
        // so -1 makes the allocation throw, and its catch then leaves the earlier arrays in place.
        int nrows = 0;
        Cursor c = null;
        DatabaseOpenHelper dbHelper = new DatabaseOpenHelper(this);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try {
            c = db.rawQuery(SQL, null);
            if (c != null) {
                while (c.moveToNext()) {
                    nrows++;
                }
            }
        } catch (Exception e) {
            Log.w("Updating Error", "" + e.getMessage());
            nrows = -1;
        } finally {
            if (c != null && !c.isClosed())
                c.close();
            if (db != null && db.isOpen())
                db.close();
        }
        return nrows;
    }

    /**
     * A grant re-sends the last diary by rerunning SMSAPILoad with the saved Message and
     * smsMobiles. A denial sends nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_SEND_SMS:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    new SMSAPILoad(Message, smsMobiles).execute("");
                break;
        }
    }
    //Sending SMS Online
    public class SendingSMS extends AsyncTask<String, String, String> {
        String Mobile;
        String Message;
        SendingSMS(String Phone, String Messages) {
            Message = Messages;
            Mobile = Phone;
        }

        @Override
        protected void onPostExecute(String s) {
            new SMSTextLocal().new SendSMS(Message, Mobile, "1").execute("");
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                smsSentCount++;
            } catch (Exception ex) {
                Log.d("SchoolMate", ex.getMessage());
            }
            return "";
        }
    }
    //Sending SMS offline
    protected void sendSIMSMSMessage(String sphoneNumber, String smessage) {
        try {
            int permissionCheck = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.SEND_SMS);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.SEND_SMS)) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.SEND_SMS},
                            MY_PERMISSIONS_REQUEST_SEND_SMS);
                }
            } else {
                // Send sms
                SmsManager sm = SmsManager.getDefault();
                ArrayList<String> parts = sm.divideMessage(smessage);
                sm.sendMultipartTextMessage(sphoneNumber, null, parts, null, null);
                smsSentCount++;
            }
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(),
                    ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    //SMS SMSAPI Load
    public class SMSAPILoad extends AsyncTask<String, String, String>{
        String Message, Mobile,Mobiles="";
        SMSAPILoad(String Messages,String PhoneNo){
            this.Message=Messages;
            this.Mobiles=PhoneNo;
        }
        @Override
        protected String doInBackground(String... params) {
            try {
                Connection con = dbconnection.getConnection();
                if (con != null) {
                    String str = "select * from  SMSAPI inner join UserLogin on SMSAPI.schcd = UserLogin.schcd " +
                            "  where SMSAPI.schcd =? and SMSAPI.Status ='Active' and UserLogin.isSMS ='Yes' and UserLogin.totalSMS >0";
                    PreparedStatement stmt = con.prepareStatement(str);
                    stmt.setString(1, SchCd);
                    ResultSet rst = stmt.executeQuery();
                    if (rst.next()) {
                        SMSEmail = rst.getString("Email");
                        SMSHash = rst.getString("HashCode");
                        URLs = rst.getString("URL");
                        SMSSender = rst.getString("Sender");
                        SMSStatus = rst.getString("Status");
                        SMSTextLocal.SMSEmail = SMSEmail; SMSTextLocal.SMSHash = SMSHash; SMSTextLocal.URLs = URLs; SMSTextLocal.SMSSender = SMSSender;

                    }
                    con.close();
                }
            } catch (SQLException e) {
                Log.d("SchoolMate", e.getMessage());
            }
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                // The list comes from StudentAttendance joined by ", ", hence the trim. Only
                // 10-character numbers are sent; others are skipped. "91" is added unless the
                // number already starts with it. For example, "9812345678, 123" sends to
                // "919812345678" only, and a ten-digit number that begins with 91 is left as is.
                if (Mobiles.contains(",")) {
                    String[] numbers = Mobiles.split(",");
                    for (int i = 0; i < numbers.length; i++) {
                        Mobile = numbers[i].trim();
                        if (Mobile.length() == 10) {
                            if (!Mobile.startsWith("91")) {
                                Mobile = "91" + Mobile;
                            }
                            if (SMSStatus.equals("Active")) {
                                SendingSMS ses = new SendingSMS(Mobile, Message);
                                ses.execute("");
                                // Progress follows the position in the split list, so skipped
                                // numbers still advance it.
                                progressBar.setProgress(i + 1);
                            } else {
                               sendSIMSMSMessage(Mobile, Message);
                                progressBar.setProgress(i + 1);
                            }
                        }
                    }
                    // The count is read when this task is built, so increments made later by the
                    // queued SendingSMS tasks are not in it; SIM sends made above are already
                    // counted.
                    SMSUpdateBalance smsbl=new SMSUpdateBalance(smsSentCount);
                    smsbl.execute("");
                    // The total is shown only when progress reaches the max set from the class
                    // size. For example, with 30 students loaded and 5 numbers sent, progress 5 is
                    // below 30 and no toast appears.
                    if (progressBar.getProgress() >= progressBar.getMax()) {
                        Toast.makeText(getApplicationContext(), "Total: " + smsSentCount +
                                " SMS sent sucessfully", Toast.LENGTH_LONG).show();
                    }
                } else {
                    if (!Mobiles.startsWith("91")) {
                        Mobiles = "91" + Mobiles;
                    }
                    if (SMSStatus.equals("Active")) {
                        SMSTextLocal txtLocal = new SMSTextLocal();
                        SMSTextLocal.SendSMS sendSMS = txtLocal.new SendSMS(Message, Mobiles,"1");
                        sendSMS.execute("");
                    } else {
                    sendSIMSMSMessage(Mobiles, Message);
                    }
                    SMSUpdateBalance smsbl=new SMSUpdateBalance(smsSentCount);
                    smsbl.execute("");
                    if (progressBar.getProgress() >= progressBar.getMax()) {
                        Toast.makeText(getApplicationContext(), "Total: " + smsSentCount +
                                " SMS sent sucessfully", Toast.LENGTH_LONG).show();
                    }
                }
                progressBar.dismiss();
            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(), "" + ex.getMessage(), Toast.LENGTH_LONG).show();
                Log.d("MsgExp",ex.getMessage());
                progressBar.dismiss();
            }
        }
    }

    /*************************StudentAttendance******************************/
    public class StudentAttendance extends AsyncTask<String, String, String> {
        /**
         * Comma-and-space list of the ticked students' non-empty mobiles; it stays null when none
         * of them has a number.
         */
        String selectMobile = null;
        String stName = null;
        String Message;
        StudentAttendance(String Message){
            this.Message=Message;
        }
        /**
         * totMarkAtt is the procedure's saved count. isMarkAttendance becomes true once the loop
         * runs for at least one student.
         */
        int totMarkAtt = 0;
        boolean isMarkAttendance = false;

        @Override
        protected String doInBackground(String... params) {
            try {
                // PhoneSelection is null if no load has finished; the NullPointerException is
                // caught below and nothing is saved.
                int length =PhoneSelection.length;
                progressBar.setMax(length);
                selectMobile = null;
                stName = null;
                StringBuilder sb = new StringBuilder();
                sb.append("<?xml version=\"1.0\" ?>");
                for (int i = 0; i < length; i++) {
                    // Each ticked row adds a steps_attendance element, even if its mobile is
                    // empty. For example, ticking rows 0 and 2 where row 2 has no mobile gives two
                    // Student elements but selectMobile holds only row 0's number.
                    if (PhoneSelection[i]) {
                        if (selectMobile == null) {
                            if (STMobile[i].length() > 0) {
                                selectMobile = STMobile[i];
                                stName = STName[i] + " F/N  " + STFname[i];
                            }
                        } else {
                            if (STMobile[i].length() > 0) {
                                selectMobile = selectMobile + ", " + STMobile[i];
                                stName = stName + ", " + STName[i] + " F/N " + STFname[i];
                            }
                        }
                        sb.append("<steps_attendance>");
                        sb.append("<Student>");
                        sb.append("<TchId>" + xmlText(UserName) + "</TchId>");
                        sb.append("<SRNNo>" + xmlText(SRNNo[i]) + "</SRNNo>");
                        sb.append("<Message>" + xmlText(Message) + "</Message>");
                        sb.append("<Ac_Year>" + xmlText(Ac_Year) + "</Ac_Year>");
                        sb.append("</Student>");
                        sb.append("</steps_attendance>");
                        isMarkAttendance = true;
                        progressBar.setProgress(i);
                    } else {
                        isMarkAttendance = true;
                        progressBar.setProgress(i);
                    }
                }
                String xml = sb.toString();
                // Runs even when nothing is ticked; the XML is then only the declaration.
                totMarkAtt = MarkAttendance(xml);
            } catch (IOError e) {
                Log.d("SchoolMate", e.getMessage().toString());
            } catch (AndroidRuntimeException e) {
                Log.d("SchoolMate", e.getMessage().toString());
            } catch (NullPointerException e) {
                Log.d("SchoolMate", e.getMessage().toString());
            } catch (Exception e) {
                Log.d("SchoolMate", e.getMessage().toString());
            }
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            // On success the numbers are saved for the permission callback before SMS starts.
            // Spinners go back to their placeholders, which the listener ignores.
            if (isMarkAttendance && totMarkAtt >= 1) {
                Toast.makeText(SchTchWriteStudentDiary.this, "Student Dairy Written Successfully", Toast.LENGTH_LONG).show();
                smsMobiles = selectMobile;
                SMSAPILoad smas = new SMSAPILoad(Message, selectMobile);
                smas.execute("");
                spinStream.setSelection(0);
                spinClass.setSelection(0);
                spinSection.setSelection(0);
            } else if (isMarkAttendance && totMarkAtt == 0) {
                Toast.makeText(SchTchWriteStudentDiary.this, "Student Diary not written", Toast.LENGTH_LONG).show();
            }
            progressBar.dismiss();
        }
    }
    /*************************Student Load******************************/
    public class StudentLoad extends AsyncTask<String, String, String> {
        String stClass, stSection, stStream;

        StudentLoad(String sClass, String sSection, String sStream) {
            stClass = sClass;
            stSection = sSection;
            stStream = sStream;
        }

        /**
         * Database and cursor are kept as fields so the finally block below can close them on
         * every path.
         */
        SQLiteDatabase db = null;
        Cursor c = null;

        @Override
        protected void onPostExecute(String s) {
            try {
                if (MobileList != null) {
                    GridView lv = (GridView) findViewById(R.id.lv);
                    lv.setTextFilterEnabled(true);
                    lv.setAdapter(new PhoneAdapter(SchTchWriteStudentDiary.this, MobileList));
                    if (progressBar.isShowing()) {
                        progressBar.dismiss();
                    }
                }
            } catch (Exception ex) {

            }

        }

        @Override
        protected String doInBackground(String... params) {
            List<String> sStuMobile = new ArrayList<String>();
            try {
                DatabaseOpenHelper dbHelper = new DatabaseOpenHelper(SchTchWriteStudentDiary.this);
                db = dbHelper.getReadableDatabase();
                String q;
                try {
                    // Pre-Nursery through class 10 match on class and section only. Every other
                    // class value also has to match the chosen stream.
                    if (stClass.equals("Pre-Nursery") || stClass.equals("Nursery") || stClass.equals("LKG") || stClass.equals("UKG") || stClass.equals("1") || stClass.equals("2") || stClass.equals("3") || stClass.equals("4") || stClass.equals("5") || stClass.equals("6") || stClass.equals("7") || stClass.equals("8") || stClass.equals("9") || stClass.equals("10")) {
                        q = "select StudentName ,FatherName,CURCLASS,Mobile,ClSec,stream,SRNNo from steps_StuData " +
                                " where CurClass='" + stClass + "' and ClSec='" + stSection + "' and Schcd ='" + SchCd + "' and Ac_Year ='" + Ac_Year + "' and status='InSchool'  order by StudentName";
                    } else {
                        q = "select StudentName ,FatherName,CURCLASS,Mobile,ClSec,stream,SRNNo from steps_StuData " +
                                " where CurClass='" + stClass + "' and ClSec='" + stSection + "' and  stream ='" + stStream + "' and  Schcd ='" + SchCd + "' and Ac_Year ='" + Ac_Year + "' and status='InSchool' order by StudentName";
                    }
                    c = db.rawQuery(q, null);
                    int i = 0;
                    int count=getRowsCount(q);
                    if(count>0){
                        hasData =true;
                    }else{
                        hasData = false;
                    }
                    STMobile = new String[count];
                    STName = new String[count];
                    STFname = new String[count];
                    Status = new String[count];
                    SRNNo = new String[count];
                    PhoneSelection = new boolean[count];
                    if (c != null) {
                        while (c.moveToNext()) {
                            // A null mobile goes into MobileList as is but is stored as "" in
                            // STMobile, so StudentAttendance can call length on it.
                            String mobile = c.getString(c.getColumnIndex("Mobile"));
                            sStuMobile.add(mobile);
                            STMobile[i] = mobile == null ? "" : mobile;
                            STName[i] = c.getString(c.getColumnIndex("StudentName"));
                            STFname[i] = c.getString(c.getColumnIndex("FatherName"));
                            SRNNo[i] = c.getString(c.getColumnIndex("SRNNo"));
                            i++;
                        }
                        MobileList=sStuMobile;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (c != null && !c.isClosed())
                    c.close();
                if (db != null && db.isOpen())
                    db.close();
            }
            return "";
        }
    }
    /*************************Teacher Class******************************/
    public class TeacherClass extends AsyncTask<String, String, String> {
        @Override
        protected void onPostExecute(String s) {
            // Setting each adapter selects index 0, the placeholder, so no student load starts
            // until the user picks.
            ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<String>(SchTchWriteStudentDiary.this, android.R.layout.simple_spinner_item, TchAssignClass);
            dataAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinClass.setAdapter(dataAdapter1);
            ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(SchTchWriteStudentDiary.this, android.R.layout.simple_spinner_item, TchAssignSection);
            dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinSection.setAdapter(dataAdapter2);
            ArrayAdapter<String> dataAdapter3 = new ArrayAdapter<String>(SchTchWriteStudentDiary.this, android.R.layout.simple_spinner_item, TchAssignStream);
            dataAdapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinStream.setAdapter(dataAdapter3);
            if (progressBar.isShowing()) {
                progressBar.dismiss();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            SQLiteDatabase db = null;
            Cursor c = null;
            try {
                DatabaseOpenHelper dbHelper = new DatabaseOpenHelper(SchTchWriteStudentDiary.this);
                db = dbHelper.getReadableDatabase();
                String AssignClass, Section, stream = "";
                TchAssignClass = new ArrayList<String>();
                TchAssignSection = new ArrayList<String>();
                TchAssignStream = new ArrayList<String>();
                TchAssignClass.add("Select Class");
                TchAssignSection.add("Select Section");
                TchAssignStream.add("Select Stream");
                String query = "select * from steps_AssignClass where schcd ='" + SchCd + "' and UserName ='" + UserName + "' and Ac_year ='" + Ac_Year + "'";
                try {
                    c = db.rawQuery(query, null);
                    if (c != null) {
                        while (c.moveToNext()) {
                            AssignClass = c.getString(c.getColumnIndex("AssignClass"));
                            Section = c.getString(c.getColumnIndex("Section"));
                            // keep the previous stream when this row has none
                            if (c.getString(c.getColumnIndex("stream")) != null) {
                                stream = c.getString(c.getColumnIndex("stream"));
                            }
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
                } catch (Exception e) {
                    Log.d("SchoolMate", e.getMessage());
                }
            } finally {

                if (c != null && !c.isClosed())
                    c.close();

                if (db != null && db.isOpen())
                    db.close();
            }
            return "";
        }
    }
    /*************************Class ViewHolder******************************/
    class ViewHolder {
        TextView txtStName;
        CheckBox ChkSelect;
        int id;
    }
    /*************************Phone Adapter******************************/
    public class PhoneAdapter extends BaseAdapter {
        private Context context;
        private List<String> mobiles;
        private LayoutInflater mInflater;

        public PhoneAdapter() {
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public PhoneAdapter(Context Context, List<String> mobile) {
            context = Context;
            mobiles = mobile;
        }

        public int getCount() {
            return mobiles.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            // The inflater is fetched on every call because the two-argument constructor used by
            // StudentLoad never sets it.
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                view = mInflater.inflate(R.layout.tch_student_dairy, null);
                viewHolder.txtStName = (TextView) view.findViewById(R.id.txtStName);
                viewHolder.ChkSelect = (CheckBox) view.findViewById(R.id.chkSelect);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }
            // The checkbox id is set to the row position so the click handler knows which array
            // slot to change. Recycled cells get a new id and a new listener each time they are
            // bound.
            viewHolder.ChkSelect.setId(position);
            viewHolder.ChkSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox Ch = (CheckBox) v;
                    int id = Ch.getId();
                    if (Ch.isChecked()) {
                        // PhoneSelection is what submit reads, and Status is what rebinding reads,
                        // so a tick survives scrolling.
                        PhoneSelection[id] = true;
                        Status[id] = "true";
                    } else {
                        PhoneSelection[id] = false;
                        Status[id] = "false";
                    }
                }
            });
            viewHolder.txtStName.setText(STName[position] + " F/N " + STFname[position]);
            // Restores the stored tick when a recycled cell is rebound.
            viewHolder.ChkSelect.setChecked(Boolean.parseBoolean(Status[position]));
            viewHolder.id = position;
            return view;
        }
    }
/*************************Update SMS Balance******************************/
    public class SMSUpdateBalance extends AsyncTask<String, String, String> {
        int sentCount = 0;
        SMSUpdateBalance(int sentCount){
            this.sentCount=sentCount;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                Connection con = dbconnection.getConnection();
                if(con!=null){
                    String q = "update UserLogin set totalSMS = totalSMS -" + sentCount +
                            "   where schcd =?  and  UserLogin.isSMS ='Yes' and AccType='School'";
                    PreparedStatement stmt = con.prepareStatement(q);
                    stmt.setString(1, SchCd);
                    stmt.executeUpdate();
                }
            } catch (Exception ex) {
                Log.d("SchoolMate", ""+ex.getMessage());
            }
            return "";
        }

        @Override
        protected void onPostExecute(String s) {

        }
    }
}
