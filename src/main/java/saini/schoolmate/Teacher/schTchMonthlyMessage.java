/*
 * Lets a teacher pick a date range, class, section, stream and a minimum absence count, then
 * builds a Hindi notice listing the students absent at least that many times and sends it by SMS.
 * The report button stores the form values in fields and calls sendSMSMessage. That method checks
 * the SEND_SMS permission, either directly or through onRequestPermissionsResult, and then calls
 * sendSMStoMember. sendSMStoMember calls getPhone for the recipient numbers and getSMS for the
 * text. getSMS reads the stored fields and sets foundSMS, which sendSMStoMember checks only after
 * getSMS returns. Every database query runs on the main thread inside the click handler.
 */
package saini.schoolmate.Teacher;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import dbconnect.SessionManager;
import dbconnect.dbconnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import saini.schoolmate.R;

public class schTchMonthlyMessage extends AppCompatActivity {
    /**
     * These hold the query inputs that getSMS reads. SchCd and Ac_Year come from the session in
     * onCreate; stClass, Section and Stream are overwritten from the spinners on each valid button
     * click.
     */
    String UserName, SchCd,Ac_Year, Stream, Section, mm, yy,stClass;
    /**
     * This is the minimum number of absences a student needs to be listed. It is parsed from the
     * spinner and concatenated into the HAVING clause as an int. Because it is static, every
     * instance shares it.
     */
    private static int days=3;
    private EditText etxt_fromdate, etxt_todate;
    private Spinner spinClass, spinSection,spnrAttDays, spinStream;
    private DatePicker edDate;
    private TextView txtRptMsg;
    SessionManager session;
    /**
     * These are the start and end dates, copied as text from the two date fields and bound to the
     * BETWEEN placeholders in getSMS.
     */
    private String stDD, enDD;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sch_tch_monthly_message);
        // Session class instance
        session = new SessionManager(getApplicationContext());
        session.checkLogin();
        // Both date listeners use this formatter, so it must be set before either dialog can fire;
        // it writes two-digit month, two-digit day and a four-digit year.
        dateFormatter = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        context = this;

        // get user data from session
        HashMap<String, String> user = session.getUserDetails();

        String dbUser;
        dbUser = user.get("Phone");
        UserName = user.get("email");
        SchCd = user.get("UDISECOCE");
        etxt_fromdate = (EditText) findViewById(R.id.etxt_fromdate);
        etxt_todate = (EditText) findViewById(R.id.etxt_todate);

        Ac_Year = user.get("AC_Year");
        spinClass = (Spinner) findViewById(R.id.spnrClass);
        spinStream = (Spinner) findViewById(R.id.spnrStream);
        spnrAttDays = (Spinner) findViewById(R.id.spnrAttDays);
        spinSection = (Spinner) findViewById(R.id.spnrSection);
        txtRptMsg = (TextView) findViewById(R.id.txtRptMsg);


        etxt_fromdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens on today's date, and the picked date replaces the field text.
                Calendar newCalendar = Calendar.getInstance();
                fromDatePickerDialog = new DatePickerDialog(schTchMonthlyMessage.this, new DatePickerDialog.OnDateSetListener() {

                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        // Calendar months are zero-based, and DatePicker passes monthOfYear in the
                        // same zero-based form, so it can be set directly.
                        newDate.set(year, monthOfYear, dayOfMonth);
                        etxt_fromdate.setText(dateFormatter.format(newDate.getTime()));
                    }

                }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
                fromDatePickerDialog.show();
            }
        });
        etxt_todate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar newCalendar = Calendar.getInstance();
                // This works the same way as the start-date dialog but writes into the end-date
                // field.
                fromDatePickerDialog = new DatePickerDialog(schTchMonthlyMessage.this, new DatePickerDialog.OnDateSetListener() {

                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        newDate.set(year, monthOfYear, dayOfMonth);
                        etxt_todate.setText(dateFormatter.format(newDate.getTime()));
                    }

                }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
                fromDatePickerDialog.show();
            }
        });
        final Button btnrptbyDate = (Button) findViewById(R.id.BtnReprotbyDate);
        btnrptbyDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                final ProgressDialog progressDialog = new ProgressDialog(schTchMonthlyMessage.this,
                        R.style.AppTheme_Dark_Dialog);
                // The button stays disabled until the delayed runnable below re-enables it,
                // whichever branch ran.
                btnrptbyDate.setEnabled(false);
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage("Loading  Student Data");
                progressDialog.show();

                try {
                    // Only the start date is checked: its text must be longer than 6 characters.
                    // Class and section must be off their placeholder entries; the end date and
                    // stream are not checked here.
                    if (etxt_fromdate.getText().length() > 6
                            && !spinClass.getSelectedItem().toString().equals("Select Class")
                            && !spinSection.getSelectedItem().toString().equals("Select Section")) {
                        stDD = etxt_fromdate.getText().toString();
                        enDD = etxt_todate.getText().toString();
                        stClass = spinClass.getSelectedItem().toString();
                        Section = spinSection.getSelectedItem().toString();
                        Stream = spinStream.getSelectedItem().toString();
                        // The attendance-days spinner must hold integer text. A
                        // NumberFormatException falls into the catch below, so no SMS is sent for
                        // that click.
                        days=Integer.parseInt(spnrAttDays.getSelectedItem().toString());
                        sendSMSMessage();

                    } else {
                        Toast.makeText(getApplicationContext(), "Please select correct fields", Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                }

                // sendSMSMessage above runs synchronously, including its database work, so this
                // one-second delay starts only after that work returns.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        btnrptbyDate.setEnabled(true);
                        progressDialog.dismiss();
                    }
                }, 1000);
            }
        });

    }

    /**
     * Builds the recipient list. It adds every memPhone row for the school, then at most one
     * number from steps_sarpanch for the village code; if that query returns several rows, the
     * last one wins. If no connection is obtained, only the later append can add anything.
     */
    List<String> getPhone() {
        List<String> phoneList = new ArrayList<String>();
        Connection Conn;
        // An empty string means no number was found, and only a non-empty value is added to the
        // list.
        String sarpanch="";
        // The first 9 characters of the school code form the village code, e.g. "ABCDEFGHIJK" gives
        // "ABCDEFGHI". A code shorter than 9 characters throws here, outside the try.
        String VilCd=SchCd.substring(0,9);
        try {
            Conn = dbconnection.getConnection();
            if (Conn != null) {
                // first get all SMCMember Phone
                PreparedStatement st = Conn.prepareStatement("select memPhone from steps_smcmember  where Schcd =?");
                st.setString(1, SchCd);
                ResultSet rs = st.executeQuery();
                while (rs.next()) {
                    phoneList.add(rs.getString("memPhone"));
                }
                PreparedStatement sps = Conn.prepareStatement("select Phone from steps_sarpanch  where vilcd =?");
                sps.setString(1, VilCd);
                ResultSet sp = sps.executeQuery();
                while (sp.next()) {
                    sarpanch=sp.getString("Phone");
                }

                // The connection is closed only when both queries finish without an SQLException.
                Conn.close();
            }
        } catch (SQLException e) {

            e.printStackTrace();
        }

        // This number is added after all member numbers, so it is the last one to be messaged.
        if(sarpanch.length()>0){
            phoneList.add(sarpanch);
        }

        return phoneList;
    }

    /**
     * Sends the same notice to each number from getPhone. getSMS must run before foundSMS is
     * tested, because it resets that flag and sets it again.
     */
    void sendSMStoMember() {
        List<String> Phoneset;
        int SMScounter=0;
        Phoneset = getPhone();
        String studentSet=getSMS();

        Log.w("Total Phone ", " " + Phoneset.size());
        if (foundSMS) { //send SMS only found SMS
                for (int m = 0; m < Phoneset.size(); m++) {
                    SmsManager smsManager = SmsManager.getDefault();
                    // divideMessage splits text longer than one SMS into parts, and
                    // sendMultipartTextMessage sends them as one message. With no sent or delivery
                    // intents, the counter counts send attempts, not confirmed deliveries.
                    ArrayList<String> mSMSMessage = smsManager.divideMessage( studentSet );
                    smsManager.sendMultipartTextMessage( Phoneset.get(m), null, mSMSMessage, null, null);
                    SMScounter=SMScounter+1;
                    Log.w("Phone Message ",Phoneset.get(m));
                }
            // On this path the counter equals Phoneset.size(), so an empty phone list reports zero
            // sent.
            Toast.makeText(getApplicationContext(), "Total: "+SMScounter+" SMS sent sucessfully", Toast.LENGTH_LONG).show();
        }else{
            Toast.makeText(getApplicationContext(), "No Student Found for SMS", Toast.LENGTH_LONG).show();
        }//foundSMS
    }

    /**
     * This flag is set only by getSMS and is true only when at least one student row matched.
     */
    private boolean foundSMS=false;
    /**
     * Builds the notice: a header line, one line per student with name, father's name and absence
     * count, then closing text. It shows the result in txtRptMsg and returns it.
     */
    String getSMS() {
        String fstring="";
        String sqlStRtpSms="";
        Connection Conn;
        int StudentCnt=0;
        // The flag is reset so that a previous click's result cannot trigger sending.
        foundSMS=false;
        try {
            Conn = dbconnection.getConnection();
            if (Conn != null) {
                // classes up to 10 have no stream
                boolean withStream = false;
                // Any class not named here, such as "11", takes the else branch and is filtered by
                // stream as well.
                if(stClass.equals("Pre-Nursery") || stClass.equals("Nursery") || stClass.equals("LKG") ||stClass.equals("UKG") ||stClass.equals("1") ||stClass.equals("2") || stClass.equals("3") || stClass.equals("4") ||stClass.equals("5") ||stClass.equals("6") ||stClass.equals("7") || stClass.equals("8") || stClass.equals("9") ||stClass.equals("10") ){
                    // Grouping by status and then keeping status='Absent' leaves one absence count
                    // per student. For example, with days=3, a student with 4 absent rows in the
                    // range is listed with TotalAbsent 4, while one with 2 is left out. Rows are
                    // sorted by the highest count first.
                    sqlStRtpSms="select StName, StFatherName, count(status) as TotalAbsent  from steps_Attendance   where AC_YEAR=? and schcd =? and StClass =? and stSection=? "+ " and AttDate between ? and ?  group by StName, stFatherName, status  having count(status)>="+ days+" and status='Absent' order by count(status) desc";
                }else{
                    sqlStRtpSms="select StName, StFatherName, count(status) as TotalAbsent  from steps_Attendance   where AC_YEAR=? and schcd =? and StClass =? and stSection=? and Stream=?  and  AttDate between ? and ?  group by StName, stFatherName, status  having count(status)>="+ days+" and status='Absent' order by count(status) desc";
                    withStream = true;
                }
                PreparedStatement st = Conn.prepareStatement(sqlStRtpSms);
                // The running index keeps the placeholders aligned: the dates bind at 5 and 6
                // without a stream, and at 6 and 7 with a stream.
                int param = 1;
                st.setString(param++, Ac_Year);
                st.setString(param++, SchCd);
                st.setString(param++, stClass);
                st.setString(param++, Section);
                if (withStream) {
                    st.setString(param++, Stream);
                }
                // The dates are bound as the MM/dd/yyyy text written by the date dialogs.
                st.setString(param++, stDD);
                st.setString(param, enDD);
                ResultSet rs = st.executeQuery();
                fstring="आपको सूचित किया जाता है कि निम्न विधार्थी \n";
                while (rs.next()) {
                    StudentCnt=StudentCnt+1;
                    fstring = fstring + rs.getString("StName") + " S/D/o " + rs.getString("StFatherName") + " कुल अनुपस्थिति " + rs.getString("TotalAbsent") + "\n";
                }
            }
            // On the normal path the closing text is always appended, even with zero matching
            // students, so the text is not empty; foundSMS is what tells the two cases apart.
            fstring=fstring+"अनुपस्थित रहे |"+" अतिशीघ्र विद्यालय में संपर्क करे | धन्यवाद";
            txtRptMsg.setText(fstring);
            Log.w("Student check","Total Student "+StudentCnt);
            // For example, three matched rows give StudentCnt 3, and sendSMStoMember then sends.
            if(StudentCnt>0){
                foundSMS=true;
            }
            Conn.close();
        } catch (Exception e) {
            e.printStackTrace();

        }
        return fstring ;
    }

    /**
     * Called from the report button. It sends straight away when SEND_SMS is already granted.
     */
    protected void sendSMSMessage() {
        if (ContextCompat.checkSelfPermission( this, Manifest.permission.SEND_SMS)!= PackageManager.PERMISSION_GRANTED) {
            // Asks for the permission; onRequestPermissionsResult sends once it is granted.
            ActivityCompat.requestPermissions( this, new String[]{Manifest.permission.SEND_SMS},
                    MY_PERMISSIONS_REQUEST_SEND_SMS );
        }else {
            sendSMStoMember();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only the request code used in sendSMSMessage is handled; other codes are ignored.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_SEND_SMS: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    sendSMStoMember();
                } else {
                    Toast.makeText(getApplicationContext(), "SMS permission denied, no SMS sent", Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
    }
    /**
     * This code links the requestPermissions call to its result callback.
     */
    private static final int MY_PERMISSIONS_REQUEST_SEND_SMS =0;
    private DatePickerDialog fromDatePickerDialog;
    private DatePickerDialog toDatePickerDialog;
    private SimpleDateFormat dateFormatter;



}
