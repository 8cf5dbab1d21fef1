/*
 * Lets a teacher pick a transport route, see the students on it and send one typed message to all
 * of their mobile numbers. GetRouteDetails fills the route spinner from a local SQLite table.
 * Choosing a route starts StudentRout, which queries the remote database and rebuilds the table
 * with a header row and one row per student. The send button reads the numbers back out of the
 * table's fourth column, so the table is the only hand-off between loading and sending. Depending
 * on the SMSStatus of the SMSTextLocal task started in onCreate, one gateway request carries every
 * number, or each number is sent through the device's SIM with progress shown in the shared
 * dialog.
 */
package saini.schoolmate.Teacher;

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

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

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

public class SchTchSendRouteSMS extends AppCompatActivity {
    SessionManager session;
    String SchCd;
    String UserName;
    String Ac_Year;
    private Context context;
    Spinner  spnrRoute;

    private TableLayout tableLayout;

    /**
     * Child count of the table read at send time, including the header row.
     */
    int totalStudent = 0;

    /**
     * Current text and number read by sendSIMSMSMessage; onClick sets both before each call.
     */
    String Message, Mobile;
    Spinner spnrLanguage;
    SMSTextLocal smAPI;
    EditText edMessage;
    Button btnSendSMS;
    private static final int MY_PERMISSIONS_REQUEST_SEND_SMS = 0;
    /**
     * Shared dialog: shown while a route's students load and reused as the sending progress bar.
     */
    ProgressDialog progressBar;
    /**
     * Position of the next SIM send, starting at 1 and written into the progress bar before it is
     * incremented.
     */
    int smsSentCount = 1;
    private InterstitialAd interstitialAd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sch_tch_send_route_sms);
        session = new SessionManager(getApplicationContext());

        // Check if user is already logged in or not
        session.checkLogin();

        // StudentRout builds its TableRows with this context.
        context = this;

        // Get user data from session
        HashMap<String, String> user = session.getUserDetails();

        // name
        UserName = user.get("email");
        // SchCd and Ac_Year filter both the route list and the student query.
        SchCd = user.get("UDISECOCE");
        progressBar = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
        progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        Ac_Year = user.get("AC_Year");
        tableLayout = (TableLayout) findViewById(R.id.tblschool);
        spnrLanguage = (Spinner) findViewById(R.id.spnrLanguage);
        edMessage = (EditText) findViewById(R.id.edMessage);
        spnrRoute = (Spinner) findViewById(R.id.spnrRoute);

        smAPI = new SMSTextLocal(getBaseContext());
        // Started once here; its SMSStatus is checked on every send, and any value other than
        // "Active" falls back to SIM sending.
        smAPI.execute("");

        spnrRoute.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The placeholder entry at position 0 never starts a load.
                if(!spnrRoute.getSelectedItem().toString().equals("Select Route"))
                {
                tableLayout.removeAllViews();
                String routeName = spnrRoute.getSelectedItem().toString();
                new StudentRout(routeName).execute("");
                // StudentRout.onPostExecute dismisses this dialog once the table is built.
                progressBar.show();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        MobileAds.initialize(this, getString(R.string.admob_app_id));

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));
        // The ad is shown as soon as it loads; loading is only requested after a send attempt.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }
        });
        btnSendSMS = (Button) findViewById(R.id.btnSendSMS);
        btnSendSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing first lets the dialog reappear with the new title.
                progressBar.dismiss();
                progressBar.setTitle("Loading SMS API....");
                progressBar.show();
                try {
                    totalStudent = tableLayout.getChildCount();
                    // The header row is child 0, so a table of 1 header and 30 students has 31
                    // children and a maximum of 30.
                    progressBar.setMax(totalStudent - 1);
                    smsSentCount = 1;
                    String MobileNo = "";
                    for (int i = 1; i < totalStudent; i++) {
                        TableRow row = (TableRow) tableLayout.getChildAt(i);

                        TextView textView = null;
                        // Cell 3 is the Mobile column; this depends on the column order
                        // StudentRout uses when it builds each row.
                        textView = (TextView) row.getChildAt(3);
                        Mobile = textView.getText().toString();
                        Message = edMessage.getText().toString();
                        // A 10-digit number gets a "91" prefix, so "9876543210" becomes
                        // "919876543210". Numbers of any other length are used as they are.
                        if (Mobile.length() == 10) {
                            Mobile = "91" + Mobile;
                        }
                        // Numbers are joined with commas, e.g. "919876543210,919812345678".
                        if (MobileNo.length() == 0) {
                            MobileNo = Mobile;
                        } else
                            MobileNo += "," + Mobile;
                    }

                    if (smAPI.SMSStatus.equals("Active")) {

                        String SendLanguage = null;
                        // Any language choice other than "English" is sent as code "1".
                        if (spnrLanguage.getSelectedItem().toString().equals("English")) {
                            SendLanguage = "0";
                        } else {
                            SendLanguage = "1";
                        }
                        // SendSMS receives the message, all joined numbers and the language code
                        // in one request.
                        SMSTextLocal smsTL = new SMSTextLocal();
                        smsTL.new SendSMS(Message, MobileNo, SendLanguage).execute("");

                        Toast.makeText(getApplicationContext(), "Message Sent Successfully.", Toast.LENGTH_SHORT).show();

                        if (progressBar.isShowing()) {
                            progressBar.dismiss();
                        }
                        // The clear-task flags leave the teacher panel as the only screen on the
                        // back stack.
                        finish();
                        Intent intent = new Intent(SchTchSendRouteSMS.this, SchTchPanelActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    } else {
                        // The joined list is split back into single numbers. Each call to
                        // sendSIMSMSMessage reads Mobile and Message from the fields.
                        for (String number : MobileNo.split(",")) {
                            Mobile = number;
                            sendSIMSMSMessage();
                        }
                    }
                    // Runs after either branch; the listener above shows the ad when it arrives.
                    AdRequest adRequest = new AdRequest.Builder().build();
                    interstitialAd.loadAd(adRequest);
                } catch (Exception ex) {
                    // Any failure in the loop, such as a row whose fourth cell is missing, is
                    // reported here and the dialog is closed.
                    Toast.makeText(getApplicationContext(), "" + ex.getMessage(), Toast.LENGTH_LONG).show();
                    Log.d("MsgExp", "" + ex.getMessage());

                    progressBar.dismiss();
                }
            }

        });

        // Setting a new listener replaces the one registered above, so route selection runs this
        // version. It does not clear the table itself, but StudentRout.onPostExecute clears it
        // before adding rows.
        spnrRoute = (Spinner) findViewById(R.id.spnrRoute);
        new GetRouteDetails().execute("");
        spnrRoute.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if(!spnrRoute.getSelectedItem().toString().equals("Select Route"))
                {
                    String routeName = spnrRoute.getSelectedItem().toString();
                    new StudentRout(routeName).execute();
                    progressBar.show();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Opens an external app with the number and text prefilled, and does nothing if no installed
     * app can handle the intent.
     */
    public void SendMessage(String msgText, String mobile) {
        Intent smsIntent = new Intent(Intent.ACTION_SEND);
        smsIntent.setData(Uri.parse("smsto:" + mobile));
        smsIntent.putExtra("sms_body", msgText);

        if (smsIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(smsIntent);
        }
    }

    /**
     * Sends to the Mobile field with the Message field; onClick sets Mobile to each student's
     * number in turn. Without SEND_SMS permission, nothing is sent here:
     * either a rationale case is logged, or permission is requested and onRequestPermissionsResult
     * sends to every student once it is granted.
     */
    protected void sendSIMSMSMessage() {
        try {
            Log.d("MsgExp-1", "" + Mobile);
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {

                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.SEND_SMS)) {
                    Log.d("MsgExp-2", "" + Mobile);
                } else {
                    Log.d("MsgExp-3", "Request Permission");
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.SEND_SMS},
                            MY_PERMISSIONS_REQUEST_SEND_SMS);
                }
            } else {
                Log.d("MsgExp-4", "" + Mobile);

                // divideMessage splits text that is too long for one SMS, and the parts go out as
                // a single multipart message.
                SmsManager smsManager = SmsManager.getDefault();
                ArrayList<String> parts = smsManager.divideMessage(Message);
                smsManager.sendMultipartTextMessage(Mobile, null, parts, null, null);

                // With a maximum of 30, the 30th send sets progress to 30, shows "Total: 30" and
                // closes the dialog.
                progressBar.setProgress(smsSentCount);

                if (progressBar.getProgress() >= progressBar.getMax()) {
                    Toast.makeText(getApplicationContext(), "Total: " + smsSentCount + " SMS sent sucessfully", Toast.LENGTH_LONG).show();
                    progressBar.dismiss();
                }
                smsSentCount++;

            }
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_SEND_SMS: {
                // Every number was skipped while the permission was missing: once it is granted,
                // the send runs again for all of them; a denial sends nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("MsgExp-5", "Request Granted");
                    btnSendSMS.performClick();
                }
            }

            return;
        }
    }


    /**
     * Colours every cell by row index: rows where i % mod is non-zero get dark blue, and the
     * others, including header row 0, get light blue. With mod 2, odd rows are dark and even rows
     * are light.
     */
    public void altTableRow(int mod) {
        int color;
        int numTablerows = tableLayout.getChildCount();

        for (int i = 0; i < numTablerows; i++) {
            TableRow tableRow = (TableRow) tableLayout.getChildAt(i);
            int numChildren = tableRow.getChildCount();

            for (int j = 0; j < numChildren; j++) {
                TextView v = (TextView) tableRow.getChildAt(j);
                if (i % mod != 0) {
                    color = Color.rgb(48, 63, 159);
                    v.setBackgroundColor(color);
                } else {
                    color = Color.rgb(0, 208, 255);
                    v.setBackgroundColor(color);
                }
            }
        }
    }

    /**
     * Reads the distinct route names for the session's school and year in the background, then
     * installs them as the route spinner's adapter on the UI thread.
     */
    public class GetRouteDetails extends AsyncTask<String, String, String> {

        /**
         * Filled in doInBackground and read in onPostExecute, which runs only after the background
         * work has finished.
         */
        List<String> list = new ArrayList<String>();

        @Override
        protected void onPostExecute(String result) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(SchTchSendRouteSMS.this, android.R.layout.simple_spinner_item,list);

            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnrRoute.setAdapter(adapter);
            // The dialog is closed even if the query failed and the list is empty.
            progressBar.dismiss();
        }

        @Override
        protected String doInBackground(String... params) {

            Cursor cursor=null;
            SQLiteDatabase db = null;
            try {
                db= (new DatabaseOpenHelper(SchTchSendRouteSMS.this).getReadableDatabase());
                // DISTINCT keeps one entry per route, because the table holds one row per student
                // per route.
                cursor = db.rawQuery("SELECT Distinct (RouteName) FROM  StudentRouteDetails where   Schcd=? and Ac_Year =?",
                        new String[]{String.valueOf(SchCd), String.valueOf(Ac_Year)});
                if(cursor!=null) {
                    // The placeholder is added first, so the spinner starts on an entry that the
                    // selection listeners ignore.
                    list.add("Select Route");
                    while (cursor.moveToNext()) {
                        list.add(cursor.getString(cursor.getColumnIndex("RouteName")));
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                // Cursor and database are closed whether the query succeeded or threw.
                if(cursor!=null&&!cursor.isClosed())
                    cursor.close();
                if(db!=null&&db.isOpen())
                    db.close();
            }
            return "";
        }
    }
    /**
     * Loads the students of one route. The query runs over a JDBC connection in the background,
     * and the rows are turned into table rows on the UI thread.
     */
    public class StudentRout extends AsyncTask<String, String, String> {

        Connection DbConn;
        /**
         * Holds the open result set from doInBackground until onPostExecute reads it; it stays
         * null when there is no connection or the query fails.
         */
        ResultSet reset;

        String RouteName;

        StudentRout(String RouteName) {
            this.RouteName = RouteName;
        }

        @Override
        protected void onPostExecute(String result) {
            // Clears the previous route's rows so that each load leaves exactly one header row.
            tableLayout.removeAllViews();
            TableRow rowHeader = new TableRow(context);
            rowHeader.setBackgroundColor(Color.BLUE);
            rowHeader.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
                    TableLayout.LayoutParams.WRAP_CONTENT));
            // The column order fixes the Mobile cell at index 3, which the send button reads.
            String[] headerText = {"SrNo","S.Name", "F.Name", "Mobile", "Location"};
            for (String c : headerText) {
                TextView tv = new TextView(SchTchSendRouteSMS.this);
                tv.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
                        TableRow.LayoutParams.WRAP_CONTENT));
                tv.setGravity(Gravity.CENTER);

                tv.setTextSize(10);
                tv.setPadding(10, 10, 10, 10);
                tv.setText(c);

                rowHeader.addView(tv);
            }
            tableLayout.addView(rowHeader);
            try {
                // A null result leaves only the header row, so a send finds no student numbers.
                if (reset != null) {
                    // The serial number starts at 1 and follows the order of the result set.
                    int i=1;
                    while (reset.next()) {
                        String StudentName = reset.getString("StudentName");
                        String FatherName = reset.getString("FatherName");
                        String Mobile=reset.getString("Mobile");
                        String Location = reset.getString("Location");

                        TableRow row = new TableRow(context);
                        row.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
                                TableLayout.LayoutParams.MATCH_PARENT));
                        String[] colText = {String.valueOf(i), StudentName, FatherName,Mobile,Location};
                        for (String text : colText) {
                            TextView tv = new TextView(SchTchSendRouteSMS.this);
                            tv.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
                                    TableRow.LayoutParams.WRAP_CONTENT));
                            tv.setGravity(Gravity.CENTER);
                            tv.setTextSize(10);
                            tv.setTextColor(Color.WHITE);
                            tv.setPadding(10, 10, 10, 10);
                            tv.setText(text);

                            row.addView(tv);

                        }
                        tableLayout.addView(row);
                        i++;

                    }
                }
                // The connection is closed only after every row has been read from the result set.
                DbConn.close();
            } catch (Exception e) {
                Log.d("TableMsg", e.getMessage());
            }
            // Striping runs after all rows are added, so the header gets the even-row colour.
            altTableRow(2);
            progressBar.dismiss();
        }

        @Override
        protected String doInBackground(String... params) {
            String res = "";

            res = "";

            // The connection opened here stays open until onPostExecute closes it.
            DbConn = dbconnection.getConnection();
            try {
                if (DbConn != null) {
                    // The join on SRNNo attaches each student's details to their route, and the
                    // three parameters restrict it to the school, year and chosen route.
                    PreparedStatement sttmnt = DbConn.prepareStatement("select StudentName,FatherName,Mobile,steps_studata.Location from  steps_studata inner join StudentRouteDetails on steps_studata.SRNNo= StudentRouteDetails.SRNNo  where steps_studata.schcd =?  and "
                                    + "steps_studata.AC_YEAR=? and  routeName=?");
                    sttmnt.setString(1, SchCd);
                    sttmnt.setString(2, Ac_Year);
                    sttmnt.setString(3, RouteName);
                    reset = sttmnt.executeQuery();
                }
            } catch (SQLException e) {
                Log.d("hitesh", e.getMessage());

            }
            return res;
        }
    }
    /**
     * Counts one send in the background and then reports the running total in a toast and closes
     * the progress dialog.
     */
    public class SendingSMS extends AsyncTask<String, String, String> {

        String Message, Mobile;

        SendingSMS(String Mobile, String Message) {
            this.Message = Message;
            this.Mobile = Mobile;
        }

        @Override
        protected void onPostExecute(String result) {
            Toast.makeText(getApplicationContext(), "Total: " + smsSentCount + " SMS sent sucessfully", Toast.LENGTH_LONG).show();
            progressBar.dismiss();
        }

        @Override
        protected String doInBackground(String... params) {
            try {

                // Increments the activity's shared counter, the same field that SIM sending uses
                // for progress.
                smsSentCount++;

            } catch (Exception ex) {
                Log.d("hitesh", ex.getMessage());
            }

            return "";
        }
    }
}
