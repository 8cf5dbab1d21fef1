/*
 * Lets a logged-in teacher write an SMS from a school's stored templates and send it to one or
 * more comma-separated numbers. GetSMSTemplate fills the template spinner from the local
 * steps_msgTemplate table, and picking a title runs GetTemplateMessage, which copies that
 * template's body into the message box. The send button starts one SendSMS task per number, and
 * each task posts to the gateway URL held in the session. All these tasks share the counters Tot,
 * SMS, Failed and FailedNo on the activity, and whichever task finishes last decides whether to
 * close the screen or list the failures. sendSMSMessage and onRequestPermissionsResult send
 * through the device's SmsManager instead, once the SEND_SMS permission is granted.
 */
package saini.schoolmate.Teacher;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import dao.DatabaseOpenHelper;

import dbconnect.SessionManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import saini.schoolmate.R;

public class SchTchStudentMsgSend extends AppCompatActivity {


    /**
     * One dialog is shared by both template tasks: it is shown before each lookup starts and
     * dismissed in that task's onPostExecute, and SendSMS dismisses it again on full success.
     */
    ProgressDialog progressBar;
    SessionManager session;
    /**
     * Filled once in onCreate from the session map. SchCd filters the template queries, URLs is
     * the gateway endpoint, and SMSEmail, SMSHash and SMSSender are posted as the username, hash
     * and sender fields.
     */
    String UserName, SchCd, Ac_Year, URLs,SMSHash, SMSEmail, SMSSender;
    /**
     * Tot is the number of recipients for the current press, and is set in the click handler
     * before any task starts. SMS and Failed are raised in SendSMS.doInBackground on a worker
     * thread and read in onPostExecute on the UI thread.
     */
    int Tot=1, SMS=0, Failed=0;
    // The numbers whose post failed, each after a space.
    String FailedNo="";
    Spinner spnrMsgCat, spnrLanguage;
    Button BtnSendSMS;
    EditText EdTxtPhone,EdTextMessage;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_SEND_SMS = 0;
    /**
     * Created in onCreate, but an ad is only requested after every send succeeds, and the listener
     * shows it as soon as it loads.
     */
    private InterstitialAd interstitialAd;

    /**
     * Loads the distinct template titles for the current school off the UI thread, then binds them
     * to spnrMsgCat.
     */
    public class GetSMSTemplate extends AsyncTask<String, String, String> {

        /**
         * Built in doInBackground and read only in onPostExecute, which AsyncTask runs after the
         * background work ends.
         */
        List<String> MsgTemplate;

        @Override
        protected void onPostExecute(String Result) {
            try {
                // The adapter is set only when the list has entries. If the query throws before
                // the placeholder is added, the list stays empty and the spinner keeps whatever it
                // had.
                if (MsgTemplate != null && MsgTemplate.size() > 0) {
                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(SchTchStudentMsgSend.this, android.R.layout.simple_spinner_item, MsgTemplate);
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spnrMsgCat.setAdapter(dataAdapter);
                }
            } catch (Exception ex) {
            }
            if (progressBar.isShowing()) {
                progressBar.dismiss();
            }
        }

        @Override
        protected String doInBackground(String... arg0) {
            MsgTemplate = new ArrayList<String>();
            SQLiteDatabase sql = new DatabaseOpenHelper(SchTchStudentMsgSend.this).getReadableDatabase();
            Cursor cr = null;
            try {
                // String.valueOf turns a null school code into the text "null" rather than passing
                // null as the bind argument.
                cr = sql.rawQuery("select * from steps_msgTemplate where  schcd =?", new String[]{String.valueOf(SchCd)});
                if (cr != null) {
                    // The placeholder takes position 0, so the spinner's first selection is a
                    // title the item listener ignores.
                    MsgTemplate.add("Select Template");
                    while (cr.moveToNext()) {
                        String msgTitle = cr.getString(cr.getColumnIndex("msgTitle"));
                        // Rows with the same title are listed once, so the later lookup by title
                        // reads whichever matching row comes first.
                        if (!MsgTemplate.contains(msgTitle)) {
                            MsgTemplate.add(msgTitle);
                        }
                    }
                }
            } catch (Exception e) {
                Log.d("alexr", "" + e.getMessage());
            } finally {
                // The cursor is closed before its database, whether the query succeeded or threw.
                if (cr != null && !cr.isClosed()) {
                    cr.close();
                }
                if (sql != null && sql.isOpen()) {
                    sql.close();
                }
            }
            return "";
        }
    }


    /**
     * Looks up the body of one template, by school code and title, and puts it in the message box.
     */
    public class GetTemplateMessage extends AsyncTask<String, String, String> {

        /**
         * message starts empty, so if no row matches or the query fails, onPostExecute clears the
         * message box.
         */
        String Template, message = "";

        GetTemplateMessage(String tmplt) {
            Template = tmplt;
        }

        @Override
        protected void onPostExecute(String Result) {
            try {
                EdTextMessage.setText(message);
            } catch (Exception ex) {
            }
            if (progressBar.isShowing()) {
                progressBar.dismiss();
            }
        }

        @Override
        protected String doInBackground(String... arg0) {
            SQLiteDatabase sql = new DatabaseOpenHelper(SchTchStudentMsgSend.this).getReadableDatabase();
            Cursor cr = null;
            try {
                cr = sql.rawQuery("select * from steps_msgTemplate where  schcd =? and msgTitle=?", new String[]{String.valueOf(SchCd), String.valueOf(Template)});
                // Only the first matching row is read.
                if (cr != null && cr.moveToNext()) {
                    String msg = cr.getString(cr.getColumnIndex("message"));
                    message = msg;
                }
            } catch (Exception e) {
                Log.d("alexr", "" + e.getMessage());
            } finally {
                if (cr != null && !cr.isClosed()) {
                    cr.close();
                }
                if (sql != null && sql.isOpen()) {
                    sql.close();
                }
            }
            return "";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sch_tch_student_msg_send);

        session = new SessionManager(getApplicationContext());
        session.checkLogin();

        progressBar = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        BtnSendSMS=(Button) findViewById(R.id.BtnSendSMS);
        spnrMsgCat = (Spinner) findViewById(R.id.spnrTemplate);
        spnrLanguage = (Spinner) findViewById(R.id.spnrLanguage);
        EdTextMessage = (EditText) findViewById(R.id.EdTextMessage);
        EdTxtPhone = (EditText) findViewById(R.id.EdTxtPhone);

        session = new SessionManager(getApplicationContext());
        session.checkLogin();
        HashMap<String, String> user = session.getUserDetails();

        UserName = user.get("email");
        SchCd = user.get("UDISECOCE");
        Ac_Year = user.get("AC_Year");
        URLs = user.get("KEY_URL");
        SMSEmail = user.get("SMSUserName");
        SMSHash = user.get("SMSHash");
        SMSSender = user.get("SMSSender");

        Bundle extras = getIntent().getExtras();
        // getExtras() is used directly, so this screen expects to be started with an extras
        // bundle. The phone number inside it may be missing.
        String MPhone = extras.getString("Phone");

        if (MPhone != null) {
            EdTxtPhone.setText(MPhone);
        }

        // Shown before the task starts; GetSMSTemplate.onPostExecute dismisses it.
        progressBar.show();
        new GetSMSTemplate().execute("");


        BtnSendSMS.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // Each press counts its own sends.
                    SMS = 0; Failed = 0; FailedNo = "";
                    String MobNo = EdTxtPhone.getText().toString();
                    String Message = EdTextMessage.getText().toString();
                    // The spinner text picks the flag: "English" gives "0", and any other language
                    // gives "1". SendSMS sends it as the unicode field and uses it to choose
                    // between the raw text and the hex-encoded text.
                    String lngType = "0";
                    if (spnrLanguage.getSelectedItem().toString().equals("English")) {
                        lngType = "0";
                    } else {
                        lngType = "1";
                    }

                    // Splitting drops trailing empty entries but keeps inner ones; each number is trimmed.
                    // "a,b," gives Tot 2, while "a,,b" gives Tot 3 and sends one request to an
                    // empty number. These numbers are not checked with checkPhoneNo.
                    if (MobNo.contains(",")) {
                        String[] SplitMNo = MobNo.split(",");
                        Tot = SplitMNo.length;
                        for (int i = 0; i < SplitMNo.length; i++) {
                            new SendSMS(Message, SplitMNo[i].trim(), lngType).execute("");
                        }
                    } else {
                        // A single number is sent as typed, without trimming.
                        Tot=1;
                        new SendSMS(Message, MobNo, lngType).execute("");
                    }
                } catch (Exception ex) {
                    Log.w("Mobile :", ex.getMessage() + "");
                }
            }
        });

        // Runs both for user picks and for the initial selection made when the adapter is set.
        spnrMsgCat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Skipping the placeholder stops the first, automatic selection from starting a
                // lookup and leaving the progress dialog up.
                if (!spnrMsgCat.getSelectedItem().toString().equals("Select Template")) {
                    progressBar.show();
                    String SelTemplate = spnrMsgCat.getSelectedItem().toString();
                    new GetTemplateMessage(SelTemplate).execute("");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        MobileAds.initialize(this, getString(R.string.admob_app_id));

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));
        // The ad is shown from the load callback, which only fires after SendSMS.onPostExecute
        // calls loadAd.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }
        });
    }

    /**
     * Accepts exactly ten digits whose first digit is 7, 8 or 9. For example, "9123456789"
     * matches, while "+919123456789" and "6123456789" do not.
     */
    boolean checkPhoneNo(String str) {
        return Pattern.compile("^[789]\\d{9}$").matcher(str).matches();
    }

    /**
     * Posts one message to one number through the gateway, and records the outcome in the
     * activity's shared counters.
     */
    public class SendSMS extends AsyncTask<String, String, String> {

        String PNumber, Message, Unicode;
        int i = 0;
        /**
         * Unicde is the language flag from the click handler, "1" or "0".
         */
        public SendSMS(String Msgtxt, String Numbers, String Unicde) {
            Message = Msgtxt;
            PNumber = Numbers;
            Unicode = Unicde;
        }

        // "@U" followed by each character as a zero-padded, four-wide hex code
        public String encodeMessage(String message) {
            StringBuilder out = new StringBuilder();
            out.append("@U");

            for (final char c : message.toCharArray())
                out.append(String.format("%04x", (int) c));

            return out.toString();
        }

        @Override
        protected void onPostExecute(String Result) {
                // Runs once per recipient, but only the task that brings the success count up to
                // the recipient count closes the screen. If any request throws, SMS never reaches
                // Tot and the screen stays open; once every post has ended, the failed numbers are
                // shown.
                if (SMS >= Tot) {
                    Toast.makeText(getApplicationContext(), "Total: " + SMS + " SMS sent sucessfully", Toast.LENGTH_LONG).show();
                    if (progressBar.isShowing()) {
                        progressBar.dismiss();
                    }
                    SchTchStudentMsgSend.this.finish();
                    AdRequest adRequest = new AdRequest.Builder().build();
                    interstitialAd.loadAd(adRequest);
                    Intent intent = new Intent(SchTchStudentMsgSend.this, SchTchPanelActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else if (SMS + Failed >= Tot) {
                    Toast.makeText(getApplicationContext(), "SMS not sent to:" + FailedNo, Toast.LENGTH_LONG).show();
                }
        }

        @Override
        protected String doInBackground(String... Params) {
            // Both branches build the same POST and differ only in how the message field is
            // formed.
            try {
                String mobiles = PNumber;
                String message;
                String unicode;

                // unicode
                unicode = Unicode;
                // On Android, whose default charset is UTF-8, this round trip through bytes gives
                // back the same text.
                message = new String(Message.getBytes("UTF8"));
                // HttpURLConnection for sending  request
                URL url = null;
                HttpURLConnection connection = null;
                StringBuffer response;
                BufferedReader rd;
                String urlParameters;
                // With the flag "1" the gateway receives the "@U" hex form. Otherwise it receives
                // the plain text, URL-encoded.
                if (Unicode.equals("1")) {
                    // Only the numbers and message values are URL-encoded. The username, hash and
                    // sender values go in as they are stored in the session.
                    urlParameters = "username=" + SMSEmail + "&hash=" + SMSHash + "&numbers=" + URLEncoder.encode(mobiles, "UTF-8") +
                            "&message=" + URLEncoder.encode(encodeMessage(new String(message.getBytes())), "UTF-8") + "&sender=" + SMSSender + "&unicode=" + unicode ;

                    url = new URL(URLs);
                    connection = (HttpURLConnection) url.openConnection();

                    byte[] postData = urlParameters.getBytes("UTF-8");
                    connection.setDoOutput(true);
                    connection.setRequestMethod("POST");
                    // The length is taken from the encoded bytes, so it matches what is written
                    // even when a value has multi-byte characters.
                    connection.setRequestProperty("Content-Length", Integer.toString(postData.length));
                    connection.getOutputStream().write(postData);

                    // Reading the input stream completes the exchange. HttpURLConnection throws
                    // here for an error status, which sends the task to the catch block, while any
                    // other response counts as success whatever its body says.
                    rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                    response = new StringBuffer();

                    String inputLine;
                    while ((inputLine = rd.readLine()) != null) {
                        response.append(inputLine);
                    }
                    rd.close();

                    // print result
                    System.out.println(response.toString());
                    // Counted only after the gateway's response has been read in full. A failed
                    // request skips this, and is counted in Failed instead.
                    SMS++;
               } else
               {
                   // Same request as the unicode branch, but the message is URL-encoded directly,
                   // without the hex step.
                   urlParameters = "username=" + SMSEmail + "&hash=" + SMSHash + "&numbers=" + URLEncoder.encode(mobiles, "UTF-8") +
                           "&message=" + URLEncoder.encode(message, "UTF-8") + "&sender=" + SMSSender + "&unicode=" + unicode ;

                   url = new URL(URLs);
                   connection = (HttpURLConnection) url.openConnection();

                   byte[] postData = urlParameters.getBytes("UTF-8");
                   connection.setDoOutput(true);
                   connection.setRequestMethod("POST");
                   connection.setRequestProperty("Content-Length", Integer.toString(postData.length));
                   connection.getOutputStream().write(postData);

                   rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                   response = new StringBuffer();

                   String inputLine;
                   while ((inputLine = rd.readLine()) != null) {
                       response.append(inputLine);
                   }
                   rd.close();

                   // print result
                   System.out.println(response.toString());
                   // Counts this number as sent once the reply has been read, as in the other
                   // branch.
                   SMS++;
               }
            } catch (Exception ex) {
                System.out.println("Error SMS " + ex);
                Failed++;
                FailedNo += " " + PNumber;
            }
            return "";
        }
    }


    /**
     * Sends through the device's own SMS service. If SEND_SMS is not granted and no rationale is
     * due, it requests the permission, and onRequestPermissionsResult repeats the send once it is
     * granted. If a rationale is due, nothing is sent and nothing is shown.
     */
    protected void sendSMSMessage() {
        try {
            int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.SEND_SMS)) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.SEND_SMS}, MY_PERMISSIONS_REQUEST_SEND_SMS);
                }
            } else {
                Log.w("Check SMS ", "Step2");
                if (EdTxtPhone.getText().toString().contains(",")) {

                    // In the comma branch the numbers are neither trimmed nor checked with
                    // checkPhoneNo, and each one is handed to the system as it stands.
                    String[] SplitMNo = EdTxtPhone.getText().toString().split(",");
                    String Message = EdTextMessage.getText().toString();
                    int tot = 0;
                    for (int i = 0; i < SplitMNo.length; i++) {
                        SmsManager smsManager = SmsManager.getDefault();
                        // divideMessage splits a long text into parts that fit one SMS each, so
                        // one call sends the whole message.
                        ArrayList<String> stringList = smsManager.divideMessage(Message);
                        smsManager.sendMultipartTextMessage(SplitMNo[i], null, stringList, null, null);
                        // Counts calls made, not confirmed deliveries: the sent and delivery
                        // intents are null, so no result comes back.
                        tot++;
                    }
                    Toast.makeText(getApplicationContext(), "Total: " + tot + " SMS sent sucessfully", Toast.LENGTH_LONG).show();
                    EdTextMessage.setText("");
                    EdTxtPhone.setText("");
                } else {
                    // A single number must pass checkPhoneNo, but an empty message is not rejected
                    // here.
                    if (EdTxtPhone.getText().toString().length() > 0 && checkPhoneNo(EdTxtPhone.getText().toString())) {
                        String Message = EdTextMessage.getText().toString();
                        SmsManager smsManager = SmsManager.getDefault();
                        ArrayList<String> stringList = smsManager.divideMessage(Message);
                        smsManager.sendMultipartTextMessage(EdTxtPhone.getText().toString(), null, stringList, null, null);
                        Toast.makeText(getApplicationContext(), "SMS sent sucessfully", Toast.LENGTH_LONG).show();
                        EdTextMessage.setText("");
                        EdTxtPhone.setText("");
                    } else {
                        Toast.makeText(getApplicationContext(), "Please Input correct  Phone No.",Toast.LENGTH_LONG).show();
                    }
                }
            }
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), "SMS faild, please try again." + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Handles only the SEND_SMS request code, and repeats the device send from sendSMSMessage with
     * the numbers and text currently on screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_SEND_SMS: {
                try {
                    // If request is cancelled, the result arrays are empty.
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Log.w("Check SMS ", "Step3");
                        // As in sendSMSMessage, the comma branch sends to each split value without
                        // trimming or checking it, then clears both fields.
                        if (EdTxtPhone.getText().toString().contains(",")) {

                            String[] SplitMNo = EdTxtPhone.getText().toString().split(",");
                            String Message = EdTextMessage.getText().toString();
                            int tot = 0;
                            for (int i = 0; i < SplitMNo.length; i++) {
                                SmsManager smsManager = SmsManager.getDefault();
                                ArrayList<String> stringList = smsManager.divideMessage(Message);
                                smsManager.sendMultipartTextMessage(SplitMNo[i], null, stringList, null, null);
                                tot++;
                            }
                            Toast.makeText(getApplicationContext(), "Total " + tot + " SMS sent sucessfully", Toast.LENGTH_LONG).show();
                            EdTextMessage.setText("");
                            EdTxtPhone.setText("");
                        } else {
                            // Unlike sendSMSMessage, this path also requires a non-empty message,
                            // and it leaves both fields filled after sending.
                            if (EdTxtPhone.getText().length() > 0 && EdTextMessage.getText().length() > 0 && checkPhoneNo(EdTxtPhone.getText().toString())) {
                                String Message = EdTextMessage.getText().toString();
                                SmsManager smsManager = SmsManager.getDefault();
                                ArrayList<String> stringList = smsManager.divideMessage(Message);
                                smsManager.sendMultipartTextMessage(EdTxtPhone.getText().toString(), null, stringList, null, null);
                                Toast.makeText(getApplicationContext(), "SMS sent.", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getApplicationContext(), "Please check input TextMessage and Phone No.", Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        // Reached when the user denies the permission or the request is cancelled,
                        // leaving an empty result array.
                        Toast.makeText(getApplicationContext(), "SMS faild, please try again.", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                    Toast.makeText(getApplicationContext(), "SMS faild, please try again." + ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
