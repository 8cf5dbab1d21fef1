/*
 * Lets a school user pick a transport route, see the students on it with father's name, mobile
 * number and location, and send one typed message to all of those numbers. GetRouteDetails fills
 * the route spinner from the local SQLite database. Picking a route runs StudentRout, which
 * queries the remote database over JDBC and rebuilds the TableLayout. The send button reads the
 * mobile column back out of that table, so the table is the only store of recipients. Recipients
 * are sent to through the SMSTextLocal service when its status is Active, or one SIM SMS per
 * number otherwise, which may first ask for permission and then rerun the send from
 * onRequestPermissionsResult.
 */
package saini.schoolmate.school;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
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

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import saini.schoolmate.R;

public class SchSendRoutSMS extends AppCompatActivity {
    Spinner spnrRoute, spnrLanguage;
    EditText edMessage;
    Button btnSendSMS;
    /**
     * SchCd and Ac_Year come from the session and filter both route queries. Mobile holds the
     * number being sent to: the send loop sets it before each sendSIMSMSMessage call, which reads
     * it instead of taking a parameter.
     */
    String SchCd, UserName, Ac_Year, Mobile;
    /**
     * One dialog is shared by the route lookup, the student load and the send, and each of them
     * dismisses it when done. Horizontal style lets the SIM path show how many numbers it has
     * reached.
     */
    ProgressDialog progressBar;
    private Context context;
    private TableLayout tableLayout;
    /**
     * Request code passed with the SEND_SMS permission request and matched in
     * onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_SEND_SMS = 0;
    /**
     * Message text, read from edMessage in the send loop and used by sendSIMSMSMessage.
     */
    String Message;
    SessionManager session;
    /**
     * sentCount starts at 1 for each send, so the first SIM send sets progress to 1. The totals
     * shown count from that starting value.
     */
    int totalStudent = 0, sentCount = 1;
    /**
     * Started in onCreate; its SMSStatus field decides at send time whether the service or the
     * phone's SIM is used.
     */
    SMSTextLocal smAPI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sch_send_rout_sms);


        session = new SessionManager(getApplicationContext());
        // Check user login
        session.checkLogin();
        context = this;
        // get user data from session
        HashMap<String, String> user = session.getUserDetails();
        UserName = user.get("email");
        SchCd = user.get("UDISECOCE");
        progressBar = new ProgressDialog(SchSendRoutSMS.this, R.style.AppTheme_Dark_Dialog);
        progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        Ac_Year = user.get("AC_Year");
        tableLayout = (TableLayout) findViewById(R.id.tblschool);


        spnrLanguage = (Spinner)findViewById(R.id.spnrLanguage);

        edMessage = (EditText) findViewById(R.id.edMessage);
        spnrRoute = (Spinner) findViewById(R.id.spnrRoute);
        smAPI = new SMSTextLocal(getBaseContext());
        smAPI.execute("");
        spnrRoute.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                if (!spnrRoute.getSelectedItem().toString().equals("Select Route")) {

                    tableLayout.removeAllViews();
                    String Rout = spnrRoute.getSelectedItem().toString();
                    new StudentRout(Rout).execute("");
                    progressBar.show();
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });
        btnSendSMS = (Button) findViewById(R.id.btnSendSMS);
        btnSendSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.dismiss();
                progressBar.setTitle("Loading SMS API....");
                progressBar.show();
                try {
                    // Child 0 is the header row built by StudentRout, so with three students this
                    // is 4 and the progress maximum is 3.
                    totalStudent = tableLayout.getChildCount();
                    progressBar.setMax(totalStudent - 1);
                    // Reset for each press. In the three-student example the SIM path sets
                    // progress to 1, 2 and 3. The third reaches the maximum, shows "Total: 3" and
                    // dismisses the dialog.
                    sentCount = 1;


                    // Comma-separated recipients. It stays empty until the first number is added,
                    // so the list never starts with a comma.
                    String  MobileList = "";
                    // Looping starts from 1 because header row from table layout will be skipped
                    for (int i = 1; i < totalStudent; i++) {
                        TableRow clickedRowTable = (TableRow) tableLayout.getChildAt(i);
                        // Index 3 is the Mobile column, following the header order SrNo, S.Name,
                        // F.Name, Mobile, Location.
                        TextView MobTV = (TextView) clickedRowTable.getChildAt(3);
                        Mobile = MobTV.getText().toString();
                        Message = edMessage.getText().toString();
                        // Only 10-digit numbers get the 91 prefix, so 9876543210 becomes
                        // 919876543210. A 10-digit number that already begins with 91, or a number
                        // of any other length, is kept as it is.
                        if(Mobile.length()==10)
                        {if(!Mobile.startsWith("91"))
                        {
                            Mobile="91"+Mobile;
                        }
                        }
                        if (MobileList.length() == 0) {
                            MobileList = Mobile;
                        } else {
                            MobileList = MobileList + "," + Mobile;
                        }
                    }
                    // SMS service integration
                    if("Active".equals(smAPI.SMSStatus)){
                        // English maps to 0; any other language choice maps to 1.
                        String selectedLanguage = spnrLanguage.getSelectedItem().toString().equals("English")? "0":"1";
                        new SMSTextLocal().new SendSMS(Message,MobileList,selectedLanguage).execute("");
                        // The toast and the screen change follow execute() directly, so they do
                        // not wait for the service's reply.
                        Toast.makeText(getApplicationContext(), "Message Sent Successfully.", Toast.LENGTH_SHORT).show();
                        if (progressBar.isShowing()){
                            progressBar.dismiss();
                        }
                        // NEW_TASK together with CLEAR_TASK empties the back stack, so pressing
                        // back on the panel does not return here.
                        SchSendRoutSMS.this.finish();
                        Intent intent = new Intent(SchSendRoutSMS.this, SchPanelActivity.class);
                        // set the new task and clear task flags
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }else{

                      // One SIM message per student of the route.
                      for (String number : MobileList.split(",")) {
                          // The field is overwritten on each pass because sendSIMSMSMessage takes
                          // its number from it.
                          Mobile = number;
                          SchSendRoutSMS.this.sendSIMSMSMessage();
                      }
                    }



                } catch (Exception ex) {
                    // Exceptions from reading the rows or from the service branch stop the send
                    // here. sendSIMSMSMessage catches its own errors, so one failed SIM send does
                    // not end the loop.
                    Toast.makeText(getApplicationContext(), "" + ex.getMessage(), Toast.LENGTH_LONG).show();
                    Log.d("MsgExp", "" + ex.getMessage());
                    progressBar.dismiss();
                }
            }
        });


        spnrRoute = (Spinner) findViewById(R.id.spnrRoute);
        // Loads the route names for the spinner, with Select Route as the first entry.
        new GetRouteDetails().execute("");
        spnrRoute.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                // Skips the placeholder, which is the first item and the one selected when the
                // adapter is set.
                if (!spnrRoute.getSelectedItem().toString().equals("Select Route")) {
                    String Rout = spnrRoute.getSelectedItem().toString();
                    // The table is not cleared here because onPostExecute removes every row before
                    // rebuilding.
                    new StudentRout(Rout).execute();
                    progressBar.show();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });


    }


    /**
     * Loads the students on one route and redraws the table. The query runs in doInBackground, and
     * the open ResultSet is kept in a field so onPostExecute can read it on the UI thread.
     */
    public class StudentRout extends AsyncTask<String, String, String> {
        Connection DbConn = null;
        /**
         * Stays null if no connection is obtained or the query fails, which leaves only the header
         * row.
         */
        private ResultSet reset = null;
        String RouteName;

        StudentRout(String RouteN) {
            this.RouteName = RouteN;
        }

        @Override
        protected void onPostExecute(String r) {
            // Rows from an earlier route are dropped so the header is always at index 0, which the
            // send loop relies on.
            tableLayout.removeAllViews();

            TableRow row = new TableRow(context);

            row.setBackgroundColor(Color.BLUE);
            row.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));

            for (String field : new String[]{"SrNo","S.Name", "F.Name","Mobile","Location"}) {
                TextView label_date = new TextView(SchSendRoutSMS.this);
                label_date.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
                label_date.setGravity(Gravity.CENTER);
                label_date.setTextSize(10);
                label_date.setPadding(10, 10, 10, 10);
                label_date.setText(field);
                row.addView(label_date);
            }

            tableLayout.addView(row);
            // Serial number for the first column, counting from 1.
            int i=1;
            try {

                if (reset != null) while (reset.next()) {
                    String  StudentName = reset.getString("StudentName");
                    String  FName = reset.getString("FatherName");
                    String  Mobile = reset.getString("Mobile");
                    String  Location = reset.getString("Location");

                    TableRow row1 = new TableRow(context);


                    row1.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
                    for (String field : new String[]{String.valueOf(i),StudentName,FName,Mobile,Location}) {
                        TextView label_date = new TextView(SchSendRoutSMS.this);
                        label_date.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
                        label_date.setGravity(Gravity.CENTER);
                        label_date.setTextSize(10);
                        label_date.setTextColor(Color.WHITE);
                        label_date.setPadding(10, 10, 10, 10);
                        label_date.setText(field);
                        row1.addView(label_date);


                    }
                    tableLayout.addView(row1);
                    i++;
                }
                // Closed only after the rows are read, because the ResultSet needs the open
                // connection. If no connection was made this throws, and the exception is logged.
                DbConn.close();
            } catch (Exception e) {
                Log.d("TableMsg", e.getMessage());
            }
            //to make alternative row colours
            altTableRow(2);
            progressBar.dismiss();
        }
        @Override
        protected String doInBackground(String... params) {
            DbConn = dbconnection.getConnection();
            try {
                if (DbConn != null) {


                    // Joins student records to route assignments on SRNNo and keeps rows for this
                    // school, academic year and route. All three values are bound as parameters.
                    String Query = "select StudentName,FatherName,Mobile,steps_studata.Location from  steps_studata inner join StudentRouteDetails on steps_studata.SRNNo= StudentRouteDetails.SRNNo  where steps_studata.schcd =?  and steps_studata.AC_YEAR=? and  routeName=?";
                    PreparedStatement stmt = DbConn.prepareStatement(Query);
                    stmt.setString(1, SchCd);
                    stmt.setString(2, Ac_Year);
                    stmt.setString(3, RouteName);


                    reset = stmt.executeQuery();
                }
            } catch (SQLException e) {
                Log.d("testuser", e.getMessage());
            }
            return "";
        }
    }

    /**
     * Reads the distinct route names for this school and year from the local SQLite database and
     * puts them in the route spinner after a Select Route placeholder.
     */
    public class GetRouteDetails extends AsyncTask<String, String, String> {
        List<String> list = new ArrayList<String>();
        @SuppressWarnings("TryFinallyCanBeTryWithResources")
        @Override
        protected String doInBackground(String... uri) {
            Cursor cursor = null;

            SQLiteDatabase db = null;
            try {
                DatabaseOpenHelper dbCenterOpenHelper = new DatabaseOpenHelper(SchSendRoutSMS.this);
                db = dbCenterOpenHelper.getReadableDatabase();
                String query="SELECT Distinct (RouteName) FROM  StudentRouteDetails where   Schcd=? and Ac_Year =?";
                cursor = db.rawQuery(query, new String[]{String.valueOf(SchCd), String.valueOf(Ac_Year)});
                // The placeholder is added only when a cursor comes back, so a null cursor leaves
                // the spinner empty.
                if (cursor !=null) {
                    try {
                        list.add("Select Route");
                        while (cursor.moveToNext()) {
                            list.add(cursor.getString(cursor.getColumnIndex("RouteName")));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // These resources are closed here and again in the outer finally. The
                        // isClosed and isOpen checks make the second attempt do nothing.
                        if (cursor != null && !cursor.isClosed()) {
                            cursor.close();
                        }
                        if (db != null && db.isOpen()) {
                            db.close();
                        }
                    }
                }  }catch (Exception e) {
                e.printStackTrace();

            }finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                if (db != null && db.isOpen()) {
                    db.close();
                }
            }
            return "";
        }


        @Override
        protected void onPostExecute(String result) {
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
                    SchSendRoutSMS.this, android.R.layout.simple_spinner_item, list);
            dataAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnrRoute.setAdapter(dataAdapter);
            progressBar.dismiss();
        }
    }


    /**
     * Hands the message to an SMS app through an ACTION_SEND intent, using an smsto URI and the
     * sms_body extra. If resolveActivity finds no app to handle it, nothing happens.
     */
    public void SendMessage(String SMS, String Mobile) {

        Intent smsIntent;
        smsIntent = new Intent(Intent.ACTION_SEND);
        smsIntent.setData(Uri.parse("smsto:" + Mobile));
        smsIntent.putExtra("sms_body", SMS);

        // Verify that the intent will resolve to an activity
        if (smsIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(smsIntent);
        }
    }


    /**
     * Counts a send and reports the running total. doInBackground only increments sentCount;
     * onPostExecute shows the toast and closes the dialog.
     */
    public class SendingSMS extends AsyncTask<String, String, String> {

        String Message, Mobile;

        SendingSMS(String Mobile, String Message) {
            this.Message = Message;
            this.Mobile = Mobile;
        }

        @Override

        protected void onPostExecute(String re) {


            Toast.makeText(getApplicationContext(), "Total: " + sentCount + " SMS sent sucessfully", Toast.LENGTH_LONG).show();

            progressBar.dismiss();
        }


        @Override
        protected String doInBackground(String... params) {
            try {
                sentCount++;
            } catch (Exception e) {
                Log.d("testuser", e.getMessage());
            }
            return "";
        }
    }

    /**
     * Sends Message from the device's SIM to the number in the Mobile field. Without SEND_SMS
     * permission nothing is sent. If a rationale should be shown it only logs; otherwise it asks
     * for the permission, and the answer arrives in onRequestPermissionsResult.
     */
    protected void sendSIMSMSMessage() {


        try {
            Log.d("MsgExp-1", "" + Mobile);

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS)
                    != PackageManager.PERMISSION_GRANTED) {

                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.SEND_SMS)) {
                    Log.d("MsgExp-2", "" + Mobile);

                } else {

                    Log.d("MsgExp-3", "Request Permission");
                    // No explanation needed, we can request the permission.

                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.SEND_SMS},
                            MY_PERMISSIONS_REQUEST_SEND_SMS);

                    // MY_PERMISSIONS_REQUEST_SEND_SMS is an
                    // app-defined int constant. The callback method gets the
                    // result of the request.

                }

            } else {

                Log.d("MsgExp-4", "" + Mobile);
                SmsManager smgr = SmsManager.getDefault();
                // divideMessage splits text longer than one SMS into parts, and
                // sendMultipartTextMessage sends them as one message. The null intents mean no
                // sent or delivery reports come back.
                ArrayList<String> Sms = smgr.divideMessage(Message);
                smgr.sendMultipartTextMessage(Mobile, null, Sms, null, null);
                progressBar.setProgress(sentCount);
                // Reached by the last number, because onClick set the maximum to the number of
                // student rows.
                if (progressBar.getProgress() >= progressBar.getMax()) {
                    Toast.makeText(getApplicationContext(), "Total: " + sentCount + " SMS sent sucessfully", Toast.LENGTH_LONG).show();

                    progressBar.dismiss();
                }
                // Incremented after the check, so the toast shows the number of messages sent so
                // far rather than one more.
                sentCount++;
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_SEND_SMS: {

                // Every number was skipped while the permission was missing: once it is granted,
                // the send runs again for all of them; a denial sends nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("MsgExp-5", "Request Granted");
                    // performClick reruns the whole send handler. It rebuilds the list from the
                    // table and checks the service status again, so the retry may go through the
                    // service instead of the SIM.
                    btnSendSMS.performClick();
                } }
        }
    }

    /**
     * Colours every cell by its row index j. Rows where j % alt is not 0 get dark blue, and the
     * rest get light blue. With alt 2, the header (row 0) and rows 2, 4 and so on are light, while
     * rows 1, 3 and so on are dark. The header cells' colour covers the blue set on the row
     * itself. alt must not be 0, since j % 0 throws.
     */
    public void altTableRow(int alt) {
        int count = tableLayout.getChildCount();
        for (int j = 0; j < count; j++) {
            TableRow tableRow = (TableRow) tableLayout.getChildAt(j);

            for (int i = 0; i < tableRow.getChildCount(); i++) {
                TextView rowFeildValue = (TextView) tableRow.getChildAt(i);

                if (j % alt != 0) {
                    rowFeildValue.setBackgroundColor(Color.rgb(48, 63, 159));

                } else {

                    rowFeildValue.setBackgroundColor(Color.rgb(0, 208, 255));
                }


            }
        }
    }



}
