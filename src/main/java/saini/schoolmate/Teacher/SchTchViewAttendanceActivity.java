/*
 * Shows a teacher the attendance rows for a class, section, optional stream, status and date
 * range, opens the monthly report and update screens, and can text an absence notice to members.
 * onCreate reads the school code and academic year from SessionManager, and every query here is
 * filtered by them. The report-by-date button runs fillStudentName, which queries off the main
 * thread into a list that onPostExecute binds to the grid. On the SMS path, sendSMSMessage checks
 * the permission and then sendSMStoMember, which gets numbers from getPhone and text from getSMS.
 * getSMS reads the class, month and year that the last date report stored.
 */
package saini.schoolmate.Teacher;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import saini.schoolmate.R;

public class SchTchViewAttendanceActivity extends AppCompatActivity {
    /**
     * stClass, mm and yy are written only by the report-by-date click and read by getSMS, so a
     * notice reflects whichever date report ran last.
     */
    String stClass, UserName, SchCd, Ac_Year, mm, yy;
    private EditText etxt_fromdate;
    private EditText etxt_todate;
    ArrayList<String> arrayList;
    private Spinner spinClass;
    private Spinner spinSection;
    private Spinner spinStream;
    private Spinner spinRptBy;
    /**
     * Shared with fillStudentName: the date-report click shows it, and only onPostExecute
     * dismisses it. It is not cancelable, so it stays up until the task finishes.
     */
    ProgressDialog progressBar;

    private DatePickerDialog fromDatePickerDialog;
    private DatePickerDialog toDatePickerDialog;


    /**
     * Both date fields are filled through this pattern, so their text is 10 characters, with the
     * month at positions 0–1 and the four-digit year from position 6. The length checks and the
     * substring calls below rely on that layout.
     */
    private SimpleDateFormat dateFormatter;

    SessionManager session;
    GridView gridview;
    Button btnrptbyDate, btnrptbyMonth;
    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult to recognise
     * the answer to this request.
     */
    private static final int MY_PERMISSIONS_REQUEST_SEND_SMS = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sch_tch_view_attendance);

        // Session class instance
        session = new SessionManager(getApplicationContext());

        session.checkLogin();
        dateFormatter = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        progressBar = new ProgressDialog(this,
                R.style.AppTheme_Dark_Dialog);
        progressBar.setCancelable(false);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // get user data from session
        HashMap<String, String> user = session.getUserDetails();

        // phone
        String name = user.get("Phone");

        // email
        UserName = user.get("email");
        // SchCd and Ac_Year come from the logged-in session and scope every query in this
        // activity, including getPhone and getSMS.
        SchCd = user.get("UDISECOCE");

        etxt_fromdate = (EditText) findViewById(R.id.etxt_fromdate);
        etxt_todate = (EditText) findViewById(R.id.etxt_todate);

        Ac_Year = user.get("AC_Year");
        gridview = (GridView) findViewById(R.id.gridview);

        spinClass = (Spinner) findViewById(R.id.spnrClass);
        spinRptBy = (Spinner) findViewById(R.id.spnrAttStatus);

        spinSection = (Spinner) findViewById(R.id.spnrSection);

        spinStream = (Spinner) findViewById(R.id.spnrStream);


        btnrptbyDate = (Button) findViewById(R.id.BtnReprotbyDate);
        btnrptbyDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A picked date is 10 characters, so a length above 8 means the from field has
                    // been set. The to date is not checked on this path.
                    if (etxt_fromdate.getText().length() > 8
                            && !spinClass
                            .getSelectedItem()
                            .toString()
                            .equals("Select Class")) {

                        String stdt = etxt_fromdate.getText().toString();
                        String endt = etxt_todate.getText().toString();
                        String stAttStatus = spinRptBy.getSelectedItem()
                                .toString();
                        // the class and the from date's month and year are kept for the notice
                        stClass = spinClass.getSelectedItem()
                                .toString();
                        // With the fixed pattern, substring(0, 2) gives the two-digit month and
                        // substring(6) gives the four-digit year. getSMS later matches these
                        // against Month(AttDate) and year(AttDate).
                        mm = stdt.substring(0, 2);
                        yy = stdt.substring(6);
                        // The selections are copied into the task at construction, so changing the
                        // spinners while the query runs does not affect it. The "" argument is
                        // ignored by doInBackground.
                        new fillStudentName(
                                stClass,
                                spinSection.getSelectedItem().toString(),
                                spinStream.getSelectedItem().toString(), stdt,
                                endt, stAttStatus).execute("");
                        // Disabling the button and showing the dialog after execute is still in
                        // time. onPostExecute is posted to the main thread and cannot run before
                        // this handler returns, and onPostExecute re-enables the button and
                        // dismisses the dialog.
                        btnrptbyDate.setEnabled(false);
                        progressBar.show();
                    }
                } catch (Exception ee) {
                    Log.w("Se Message ", ee.getMessage());
                }
            }
        });

        Button  view_btn = (Button) findViewById(R.id.BtnUpdateAttendance);
        view_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent SelectClass = new Intent(SchTchViewAttendanceActivity.this, SchTchUpdateAttendance.class);
                startActivity(SelectClass);
            }
        });
        btnrptbyMonth = (Button) findViewById(R.id.BtnReportbyMonth);
        btnrptbyMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh local dialog on each click; only the delayed Runnable below closes it.
                final  ProgressDialog progressDialog = new ProgressDialog(SchTchViewAttendanceActivity.this,
                        R.style.AppTheme_Dark_Dialog);
                btnrptbyMonth.setEnabled(false);
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage("Loading  Report by Month");
                progressDialog.show();

                try {
                    // Both dates must be picked before the report screen opens. Otherwise nothing
                    // starts, and the dialog still shows for one second.
                    if (etxt_todate.getText().length() > 8 && etxt_fromdate.getText().length() > 8)
                    {

                        // stdt takes the to date and endt the from date; they travel under the
                        // keys todd and frmdd respectively.
                        String stdt = etxt_todate.getText().toString();
                        String endt = etxt_fromdate.getText().toString();
                        String stAttStatus = spinRptBy.getSelectedItem().toString();
                        Intent rptMonthAtt = new Intent(SchTchViewAttendanceActivity.this, SchTchAttendanceReport.class);
                        Bundle rptAttBundel = new Bundle();
                        rptAttBundel.putString("stClass", spinClass.getSelectedItem().toString());
                        rptAttBundel.putString("todd", stdt);
                        rptAttBundel.putString("frmdd", endt);
                        rptAttBundel.putString("attStatus", stAttStatus);

                        rptMonthAtt.putExtras(rptAttBundel);
                        startActivity(rptMonthAtt);

                    }
                }catch (Exception e)
                {

                }
                // Runs whether or not the report activity was started, so after 1000 ms the button
                // is usable again and the dialog closes.
                new Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                btnrptbyMonth.setEnabled(true);
                                progressDialog.dismiss();

                            }
                        }, 1000);

            }
        });
        /**
         * Set Listener
         */
        this.etxt_fromdate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The picker opens on today's date.
                Calendar newCalendar = Calendar.getInstance();
                fromDatePickerDialog = new DatePickerDialog(SchTchViewAttendanceActivity.this, new DatePickerDialog.OnDateSetListener() {

                    // monthOfYear is zero-based, as Calendar.set expects, and the formatter prints
                    // it one-based. Picking month index 2 therefore shows "03".
                    public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        newDate.set(year, monthOfYear, dayOfMonth);
                        etxt_fromdate.setText(dateFormatter.format(newDate.getTime()));
                    }

                },newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
                fromDatePickerDialog.show();
            }
        });


        this.etxt_todate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Calendar newCalendar = Calendar.getInstance();
                // Mirrors the from-date picker but writes into the to field.
                toDatePickerDialog = new DatePickerDialog(SchTchViewAttendanceActivity.this, new DatePickerDialog.OnDateSetListener() {

                    public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        newDate.set(year, monthOfYear, dayOfMonth);
                        etxt_todate.setText(dateFormatter.format(newDate.getTime()));
                    }

                },newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
                toDatePickerDialog.show();
            }
        });
    }

    /**
     * Collects memPhone from every steps_smcmember row for this school, on the calling thread.
     * With no connection or on SQLException it returns an empty list, and sendSMStoMember then
     * sends nothing and reports a total of 0.
     */
    List<String> getPhone() {
        List<String> mobPhone = new ArrayList<String>();
        try {
            Connection con = dbconnection.getConnection();
            if (con != null) {
                PreparedStatement stmt = con
                        .prepareStatement("select memPhone from steps_smcmember  where Schcd =?");
                stmt.setString(1, SchCd);
                ResultSet rs = stmt.executeQuery();
                while (rs.next()) {
                    mobPhone.add(rs.getString("memPhone"));
                    Log.w("Member Phone ", rs.getString("memPhone"));
                }
                con.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return mobPhone;
    }

    /**
     * getPhone and getSMS each open their own connection and query synchronously on the calling
     * thread. The same text then goes to every number returned.
     */
    void sendSMStoMember() {
        List<String> studPhone;

        studPhone = getPhone();

        String msg = getSMS();
        Log.w("Total Phone ", " " + studPhone.size());
        int phoneCounter = 0;

        for (int i = 0; i < studPhone.size(); i++) {

            SmsManager smgr = SmsManager.getDefault();
            // divideMessage splits the text into SMS-sized parts so that a long list of students
            // can still be sent as one multipart message.
            ArrayList<String> messages = smgr.divideMessage(msg);
            smgr.sendMultipartTextMessage(studPhone.get(i), null, messages, null, null);
            // The sent and delivery intents are null, so this counts numbers handed to SmsManager,
            // not confirmed deliveries. It always ends equal to studPhone.size().
            phoneCounter++;
            Log.w("Phone Message ", studPhone.get(i));
        }
        Toast.makeText(getApplicationContext(),
                "Total: " + phoneCounter + " SMS sent sucessfully",
                Toast.LENGTH_LONG).show();

    }

    /**
     * Builds the Hindi notice from the fields stClass, mm and yy, not from the spinners. Students
     * of this school are grouped by name plus father name, and only groups with at least 10
     * Absent rows in that month are listed, most first.
     */
    String getSMS() {
        String msg = "";
        try {
            Connection con = dbconnection.getConnection();
            if (con != null) {
                String query = "";
                query = "select StName, StFatherName, count(status) as TotalAbsent  from steps_Attendance "
                        + "  where AC_YEAR=?"
                        + " and StClass =?"
                        + " and Month(AttDate) =?"
                        + " and year(AttDate) =?"
                        + " and Schcd =? and status='Absent'"
                        + " group by StName, stFatherName having count(status)>=10 order by count(status) desc";
                PreparedStatement stmt = con.prepareStatement(query);
                stmt.setString(1, Ac_Year);
                stmt.setString(2, stClass);
                stmt.setString(3, mm);
                stmt.setString(4, yy);
                stmt.setString(5, SchCd);

                ResultSet rs = stmt.executeQuery();
                // The header is written only after the query succeeds, so a failed connection
                // leaves it out.
                msg = "आपको सूचित किया जाता है कि निम्न विधार्थी \n";

                while (rs.next()) {
                    // Each grouped row adds one line: student name, "F/N", father name, then the
                    // absence count from TotalAbsent.
                    msg += rs.getString("StName") + " F/N "
                            + rs.getString("StFatherName") + " कुल अनुपस्थिति "
                            + rs.getString("TotalAbsent") + "\n";
                }


            }
            // This is appended outside the connection check, so without a connection the returned
            // text is only this closing sentence.
            msg += "अनुपस्थित रहे | अतिशीघ्र विद्यालय में संपर्क करे | धन्यवाद";
            con.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return msg;
    }

    /**
     * With permission granted, sends at once. Without it, asks for it; onRequestPermissionsResult
     * sends once it is granted.
     */
    protected void sendSMSMessage() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.SEND_SMS)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.SEND_SMS},
                    MY_PERMISSIONS_REQUEST_SEND_SMS);
        } else {
            sendSMStoMember();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Only a granted request leads to sendSMStoMember.
            case MY_PERMISSIONS_REQUEST_SEND_SMS: {
                // The grant arrays are empty when the permission request is interrupted, so the
                // length is checked before reading index 0.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    sendSMStoMember();

                } else {

                    Toast.makeText(getApplicationContext(), "SMS permission denied, no SMS sent", Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }


    /**
     * Queries attendance for the copied selections in doInBackground, then binds the rows to the
     * grid in onPostExecute on the main thread. Each click builds and executes a new instance.
     */
    public class fillStudentName extends AsyncTask<String, String, String> {
        String StClass;
        String Stream;
        String Section;
        String status;
        String Stdd, enDD;
        String query = "";
        /**
         * Filled only in doInBackground and read only in onPostExecute, which AsyncTask runs after
         * doInBackground has returned.
         */
        List<Map<String, String>> data = new ArrayList<Map<String, String>>();

        public fillStudentName(String StClass, String Section, String Stream,
                               String stdd, String endd, String status) {

            this.StClass = StClass;
            this.Section = Section;
            this.Stream = Stream;
            this.Stdd = stdd;
            this.enDD = endd;
            this.status = status;

        }

        @Override
        protected String doInBackground(String... arg0) {
            try {

                Connection con = dbconnection.getConnection();
                if (con != null) {
                    // Classes up to 10 are filtered without a stream
                    boolean noStreamClass = StClass.equals("Pre-Nursery")
                            || StClass.equals("Nursery")
                            || StClass.equals("LKG") || StClass.equals("UKG")
                            || StClass.equals("1") || StClass.equals("2")
                            || StClass.equals("3") || StClass.equals("4")
                            || StClass.equals("5") || StClass.equals("6")
                            || StClass.equals("7") || StClass.equals("8")
                            || StClass.equals("9") || StClass.equals("10");
                    // The two query shapes differ only in the stream condition, which the
                    // 10-and-below classes leave out.
                    if (noStreamClass) {
                        query = "select * from steps_Attendance where StClass=?"
                                + " and stSection =?"
                                + "  and Schcd =?"
                                + " and Ac_Year =?"
                                + " and  attDate  between ?"
                                + " and ?"
                                + " and status =?";
                    } else {
                        query = "select * from steps_Attendance where StClass=?"
                                + " and stSection =?"
                                + "  and  stream =?"
                                + " and Schcd =?"
                                + " and Ac_Year =?"
                                + " and  attDate  between ?"
                                + " and ?"
                                + " and status =?";
                    }

                    PreparedStatement st = con.prepareStatement(query);
                    // Placeholders are numbered as they are bound. For class 5 there are seven:
                    // class, section, school, year, from, to, status. For a class outside the
                    // list, stream becomes parameter 3 and the rest shift up, giving eight.
                    int index = 1;
                    st.setString(index++, StClass);
                    st.setString(index++, Section);
                    if (!noStreamClass) {
                        st.setString(index++, Stream);
                    }
                    st.setString(index++, SchCd);
                    st.setString(index++, Ac_Year);
                    st.setString(index++, Stdd);
                    st.setString(index++, enDD);
                    st.setString(index++, status);

                    ResultSet rs = st.executeQuery();

                    while (rs.next()) {
                        Map<String, String> datanum = new HashMap<String, String>();

                        // The map keys must match the from array in onPostExecute for
                        // SimpleAdapter to place each value in its text view.
                        datanum.put("StNAME",
                                rs.getString("StNAME"));
                        datanum.put("StFATHERNAME", rs.getString("StFATHERNAME"));
                        datanum.put("StCLASS",
                                rs.getString("StCLASS"));
                        datanum.put("AttDate",
                                rs.getString("AttDate"));
                        datanum.put("Status",
                                rs.getString("Status"));

                        data.add(datanum);
                    }

                    con.close();
                }
            } catch (SQLException e) {

                e.printStackTrace();
            }

            // The result is not used; onPostExecute works from data.
            return "";
        }

        @Override
        protected void onPostExecute(String msg) {
            try {
                String[] from = new String[]{"StNAME", "StFATHERNAME", "StCLASS", "AttDate", "Status"};
                int[] to = new int[]{R.id.txtStName, R.id.txtStFatherName, R.id.txtStCurClass, R.id.TxtAttDate, R.id.TxtstStatus};
                // An empty list comes both from a range with no matches and from a missing
                // connection or SQLException. Either way the grid is cleared and "No Record Found"
                // is shown.
                if (data.size() > 0) {
                    SimpleAdapter adapter = new SimpleAdapter(SchTchViewAttendanceActivity.this, data, R.layout.stattendancegrid, from, to);
                    gridview.setAdapter(adapter);
                } else {
                    gridview.setAdapter(null);
                    Toast.makeText(getApplicationContext(), "No Record Found", Toast.LENGTH_LONG).show();
                }
                // This is the only place the shared progressBar is dismissed and the date button
                // re-enabled.
                progressBar.dismiss();
                btnrptbyDate.setEnabled(true);


            } catch (Exception ex) {

            }
        }

    }


}
