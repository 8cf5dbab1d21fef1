/*
 * Lets a signed-in user send a birthday text to one or more phone numbers, either through an HTTP
 * SMS gateway or directly through the device's SmsManager. onCreate reads the gateway settings
 * from the SessionManager session and fills the number and message fields from the launching
 * intent's "Phone" and "msg" extras. The send button hands the text, numbers and a language flag
 * to the SendSMS AsyncTask, which posts to the gateway off the UI thread. onPostExecute then
 * reports the outcome, dismisses the spinner and, on success, returns to the teacher panel and
 * loads an interstitial ad. sendSMSMessage and onRequestPermissionsResult hold the on-device path,
 * which first asks for the SEND_SMS permission.
 */
package saini.schoolmate.school;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import dbconnect.SMSTextLocal;
import dbconnect.SessionManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import saini.schoolmate.R;
import saini.schoolmate.Teacher.SchTchPanelActivity;

public class SchComposeBirthdaySMS extends AppCompatActivity {

    EditText txtphoneNo;
    SessionManager session;
    String SchCd, Ac_Year;
    EditText txtMessage;
    private static final int MY_PERMISSIONS_REQUEST_SEND_SMS =0 ;
    String message,UserName;
    /**
     * Counts gateway posts whose response was read without an exception; SendSMS increments it
     * once per successful call.
     */
    int SMS=0;


    private Button SendSMSButton;
    Spinner spnrLanguage;

    SMSTextLocal obSMSTextLocal;
    /**
     * Gateway credentials, sender id and endpoint URL, all copied from the session in onCreate and
     * read by SendSMS.doInBackground when it builds the request body.
     */
    String SMSEmail,SMSHash,SMSSender,URLs;

    // Progress Dialog
    ProgressDialog progressBar;
    private InterstitialAd interstitialAd;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sch_compose_birthday_sms);

        txtphoneNo = (EditText) findViewById(R.id.edTxtPhoneSMS);
        txtMessage=(EditText) findViewById(R.id.edtxtSMSMessage);
        progressBar = new ProgressDialog(this,R.style.AppTheme_Dark_Dialog);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        session = new SessionManager(getApplicationContext());
        // Must run before getUserDetails so that the map below belongs to a logged-in session.
        session.checkLogin();
        HashMap<String, String> user = session.getUserDetails();
        UserName = user.get("email");
        SchCd=user.get("UDISECOCE");
        Ac_Year=user.get("AC_Year");
        URLs=user.get("KEY_URL");
        SMSEmail=user.get("SMSUserName");
        SMSHash=user.get("SMSHash");
        SMSSender=user.get("SMSSender");
        spnrLanguage = (Spinner) findViewById(R.id.spnrLanguage);

        Bundle bundle = getIntent().getExtras();
        // getExtras is dereferenced without a check, so this screen expects to be started with an
        // extras bundle; a missing "Phone" extra leaves the number field empty.
        String Phone=bundle.getString("Phone");
        message=bundle.getString("msg");
        txtMessage.setText(message);
        if(!(Phone==null)){
            txtphoneNo.setText(Phone);
        }

        SendSMSButton = (Button) findViewById(R.id.btnSMSsend);
        SendSMSButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // The fields are read at click time, so edits made after the intent prefilled them
                // are what gets sent.
                message=txtMessage.getText().toString();
                String PNumber=txtphoneNo.getText().toString();
                // 0 for text and 1 for unicode.
                String Unicode="0";
                // Any spinner entry other than the exact string "English" selects Unicode mode,
                // which hex-encodes the text in SendSMS.
                if(spnrLanguage.getSelectedItem().toString().equals("English")){
                    Unicode="0";
                }
                else {
                    Unicode="1";
                }

                // Each click starts a new SendSMS task; the spinner shown next stays until
                // onPostExecute dismisses it.
                new SendSMS(message,PNumber,Unicode).execute("");
                progressBar.show();


            }
        });

        MobileAds.initialize(this, getString(R.string.admob_app_id));

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));
        // The ad is only requested in SendSMS.onPostExecute after a successful send, and this
        // listener shows it as soon as it finishes loading.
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
     * Accepts exactly ten digits whose first digit is 7, 8 or 9: "9876543210" passes, while
     * "+919876543210", "6123456789" and "98765" fail.
     */
    boolean checkPhoneNo(String PhoneNo){
        Pattern pPhone = Pattern.compile("^[789]\\d{9}$");
        Matcher m = pPhone.matcher(PhoneNo);
        if(m.matches()){
            return true;
        }
        else return false;
    }

    /**
     * Sends through the device's SmsManager instead of the gateway; with the permission granted,
     * it either loops over a comma-separated list or checks and sends a single number.
     */
    protected void sendSMSMessage() {
        try {

            int hasSMSPermission= ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS);

            if (hasSMSPermission != PackageManager.PERMISSION_GRANTED) {
                // When Android says a rationale should be shown, neither branch runs, so the call
                // ends without requesting permission and without sending.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.SEND_SMS)) {
                    // The outcome arrives in onRequestPermissionsResult under request code 0, and
                    // that method repeats the send.
                    ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.SEND_SMS},
                            MY_PERMISSIONS_REQUEST_SEND_SMS);
                }
            }
            else
            {  Log.w("Check SMS ", "Step2");
                if(txtphoneNo.getText().toString().contains(",") ) {
                    // Entries in a comma-separated list are trimmed but not passed through
                    // checkPhoneNo; "9876543210, 8765432109" gives two sends and a total of 2.
                    String[] phoenNos=txtphoneNo.getText().toString().split(",");

                    message = txtMessage.getText().toString();
                    int TotalSMS=0;
                    for(int i=0;i<phoenNos.length;i++) {
                        SmsManager smsManager = SmsManager.getDefault();

                        // divideMessage splits text that is too long for one SMS, and
                        // sendMultipartTextMessage sends the pieces as a single multipart message
                        // with no delivery callbacks.
                        ArrayList<String> parts = smsManager.divideMessage(message);
                        smsManager.sendMultipartTextMessage(phoenNos[i].trim(), null, parts, null, null);
                        TotalSMS++;
                    }
                    Toast.makeText(getApplicationContext(), "Total: "+TotalSMS+" SMS sent sucessfully", Toast.LENGTH_LONG).show();

                    txtMessage.setText("");
                    txtphoneNo.setText("");

                }
                else {

                    // A single number must be non-empty and pass checkPhoneNo; otherwise nothing
                    // is sent and only the input toast appears.
                    if ((txtphoneNo.getText().toString().length() > 0 ) &&  checkPhoneNo(txtphoneNo.getText().toString())){
                        message = txtMessage.getText().toString();
                        SmsManager smsManager = SmsManager.getDefault();
                        ArrayList<String> parts = smsManager.divideMessage(message);

                        smsManager.sendMultipartTextMessage(txtphoneNo.getText().toString(), null, parts, null, null);

                        Toast.makeText(getApplicationContext(), "SMS sent sucessfully", Toast.LENGTH_LONG).show();

                        txtMessage.setText("");
                        txtphoneNo.setText("");
                    } else {
                        Toast.makeText(getApplicationContext(), "Please Input correct  Phone No.", Toast.LENGTH_LONG).show();
                    }

                }

            }
        }
        catch (Exception e){
            // Any exception thrown while checking or sending, including one from SmsManager, ends
            // up in this toast with its message appended.
            Toast.makeText(getApplicationContext(), "SMS faild, please try again."+ e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_SEND_SMS: {
                try{
                    // Reruns the send from sendSMSMessage once the user grants SEND_SMS; an empty
                    // results array, as after a cancelled dialog, counts as a denial.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Log.w("Check SMS ", "Step3");
                        if(txtphoneNo.getText().toString().contains(",") ) {
                            String[] phoenNos=txtphoneNo.getText().toString().split(",");
                            message = txtMessage.getText().toString();
                            int TotalSMS=0;
                            for(int i=0;i<phoenNos.length;i++) {
                                SmsManager smsManager = SmsManager.getDefault();

                                ArrayList<String> parts = smsManager.divideMessage(message);
                                // In this branch each number is sent exactly as split, without
                                // trim, so "9876543210, 8765432109" passes " 8765432109" with its
                                // leading space.
                                smsManager.sendMultipartTextMessage(phoenNos[i], null, parts, null, null);
                                TotalSMS++;
                            }
                            Toast.makeText(getApplicationContext(), "Total "+TotalSMS+" SMS sent sucessfully", Toast.LENGTH_LONG).show();

                            txtMessage.setText("");
                            txtphoneNo.setText("");

                        }

                        else {
                            // This path also requires a non-empty message, and on success it
                            // leaves both fields filled in.
                            if ((txtphoneNo.getText().length() > 0 && txtMessage.getText().length() > 0) && checkPhoneNo(txtphoneNo.getText().toString())) {
                                message = txtMessage.getText().toString();
                                SmsManager smsManager = SmsManager.getDefault();

                                ArrayList<String> parts = smsManager.divideMessage(message);
                                smsManager.sendMultipartTextMessage(txtphoneNo.getText().toString(), null, parts, null, null);

                                Toast.makeText(getApplicationContext(), "SMS sent.",
                                        Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getApplicationContext(), "Please check input TextMessage and Phone No.",
                                        Toast.LENGTH_LONG).show();
                            }
                        }

                    }
                    else{
                        Toast.makeText(getApplicationContext(), "SMS faild, please try again.", Toast.LENGTH_LONG).show();
                    }
                }
                catch (Exception e){
                    Toast.makeText(getApplicationContext(), "SMS faild, please try again."+ e.getMessage(), Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }



    /**
     * Posts one form-encoded request to the gateway at URLs carrying every number in PNumber; the
     * result string is "" on success and an error text otherwise.
     */
    public class SendSMS extends AsyncTask<String, String, String> {

        String Message, PNumber, Unicode;
        /**
         * Never read or changed in the code shown.
         */
        int counter = 0;

        public SendSMS(String msg, String Phone, String Unicode) {
            this.Message = msg;
            this.PNumber = Phone;
            this.Unicode = Unicode;
        }

        @Override
        protected void onPostExecute(String result) {
            // result holds the error of a send that failed; the screen then stays for another try
            Toast.makeText(getApplicationContext(), result.equals("") ? "Birthday SMS sent sucessfully" : "SMS faild, please try again.", Toast.LENGTH_LONG).show();
            if (progressBar.isShowing())
                progressBar.dismiss();
            if (!result.equals("")) return;
            // Runs only after a successful post; the task flags clear the back stack so the
            // teacher panel becomes the only screen in the task.
            finish();
            Intent intent = new Intent(SchComposeBirthdaySMS.this, SchTchPanelActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                String data;
                // Round-trips the text through UTF-8 bytes, which on Android's default UTF-8
                // charset yields the same characters.
                String msg = new String(Message.getBytes("UTF8"));

                if (Unicode.equals("1")) {
                    data = "username=" + SMSEmail;
                    data += "&hash=" + SMSHash;
                    // PNumber is inserted as typed with no URL encoding, so a comma-separated list
                    // reaches the gateway as a single "numbers" value.
                    data += "&numbers=" + PNumber;
                    // Unicode mode sends hex codes in place of percent-encoding; the value holds
                    // only "@U" and hex digits, so it needs no further escaping.
                    msg = "&message=" + encodeMessage(new String(msg.getBytes()));
                    data += msg;
                    data += "&sender=" + SMSSender;
                    HttpURLConnection conn = (HttpURLConnection) new URL(URLs).openConnection();
                    data += "&unicode=" + Unicode;//1 for unicode
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    // The body is built from encoded pieces, so for an ASCII body the character
                    // count used here equals the number of UTF-8 bytes written below.
                    conn.setRequestProperty("Content-Length", Integer.toString(data.length()));
                    conn.getOutputStream().write(data.getBytes("UTF-8"));
                    // Opening the input stream sends the request and waits for the gateway's
                    // reply; the reply is only printed, and any network or HTTP error surfaces as
                    // an exception.
                    final BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    final StringBuffer stringBuffer = new StringBuffer();
                    String line;
                    while ((line = rd.readLine()) != null) {
                        stringBuffer.append(line);
                    }
                    rd.close();
                    System.out.println(stringBuffer.toString());
                    SMS++;
                } else {
                    data = "username=" + SMSEmail;
                    data += "&hash=" + SMSHash;
                    data += "&numbers=" + PNumber;
                    // Text mode percent-encodes the message as UTF-8, so "Happy Birthday!" is sent
                    // as "Happy+Birthday%21".
                    msg = "&message=" + URLEncoder.encode(msg, "UTF-8");
                    data += msg;
                    data += "&sender=" + SMSSender;
                    HttpURLConnection conn = (HttpURLConnection) new URL(URLs).openConnection();
                    data += "&unicode=" + Unicode;//1 for unicode
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Length", Integer.toString(data.length()));
                    conn.getOutputStream().write(data.getBytes("UTF-8"));
                    final BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    final StringBuffer stringBuffer = new StringBuffer();
                    String line;
                    while ((line = rd.readLine()) != null) {
                        stringBuffer.append(line);
                    }
                    rd.close();
                    System.out.println(stringBuffer.toString());
                    SMS++;
                }

            } catch (Exception e) {
                System.out.println("Error SMS " + e);
                return "Error SMS " + e;
            }
            return "";
        }

        // Convert Message text to Hex Code for Unicode SMS Support
        public String encodeMessage(String message) {
            StringBuilder hexString = new StringBuilder();
            hexString.append("@U");
            for (char ch : message.toCharArray()) {
                String hexCode = String.format("%04x", (int) ch);
                hexString.append(hexCode);
            }
            return hexString.toString();
        }

    }

}
