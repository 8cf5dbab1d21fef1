/*
 * Sends one text message to one or many phone numbers. The number field is prefilled from the
 * "Phone" extra that smsofficials passes, and the message field from the "msg" extra. A tap on the
 * send button runs sendSMSMessage, which needs the SEND_SMS permission. When the permission is
 * held it sends at once; otherwise it requests it, and onRequestPermissionsResult performs the
 * same send after the user answers. A comma in the number field sends the text to each listed
 * number, a single number must pass checkPhoneNo, and texts longer than one SMS go out as one
 * multipart message.
 */
package saini.schoolmate;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class smssend extends AppCompatActivity {

    private Button SendSMSButton;
    EditText txtphoneNo ;
    EditText  txtMessage;
    /**
     * Holds the "msg" extra at start and is overwritten with the message field's text just before
     * each send.
     */
    String message;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smssend);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        txtphoneNo = (EditText) findViewById(R.id.edTxtPhoneSMS);
        txtMessage = (EditText) findViewById(R.id.edtxtSMSMessage);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The floating button only shows a Snackbar; it sends nothing.
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });

        // getExtras is used directly, so this screen must be started with an Intent that carries
        // extras, as both buttons in smsofficials do.
        Bundle extras = getIntent().getExtras();
        String PhoneNo = extras.getString("Phone");
        message = extras.getString("msg");

        txtMessage.setText(message);
        if(PhoneNo!=null)
            txtphoneNo.setText(PhoneNo.toString());



        SendSMSButton = (Button) findViewById(R.id.btnSMSsend);
        SendSMSButton.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {


            final ProgressDialog progressDialog = new ProgressDialog(smssend.this,
                    R.style.AppTheme_Dark_Dialog);
            // The button stays disabled for two seconds after the tap, whether the send happened,
            // failed or only asked for permission.
            SendSMSButton.setEnabled(false);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Loading page for send SMS ...");
            progressDialog.show();
            // sendSMSMessage runs synchronously, before the re-enable is scheduled.
            sendSMSMessage();

            new android.os.Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            SendSMSButton.setEnabled(true);
                            progressDialog.dismiss();

                        }
                    }, 2000);





        }
    });


    }

    /**
     * Accepts exactly ten digits whose first is 7, 8 or 9. "9876543210" passes, while
     * "6876543210", "98765 43210" and "+919876543210" fail, because the whole string must match.
     */
    boolean checkPhoneNo(String PhoneNo) {
        Pattern pattern = Pattern.compile("^[789]\\d{9}$");
        Matcher matcher = pattern.matcher(PhoneNo);


        if (matcher.matches()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sends at once when SEND_SMS is already granted. Any exception from reading the fields or
     * from SmsManager is caught and shown as "SMS faild" with its message.
     */
    protected void sendSMSMessage() {

        try {

            // Without the permission, a tap only asks for it, and sending then happens in
            // onRequestPermissionsResult. After a denial (a rationale is due) it is asked again.
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.SEND_SMS)
                    != PackageManager.PERMISSION_GRANTED) {
                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.SEND_SMS)) {

                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.SEND_SMS},
                            MY_PERMISSIONS_REQUEST_SEND_SMS);

                } else {

                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.SEND_SMS},
                            MY_PERMISSIONS_REQUEST_SEND_SMS);


                }
            } else {

                Log.w("Check SMS ", "Step2");
                // Send SMS message

                String sentPHone = txtphoneNo.getText().toString();
                // Any comma switches to list mode. Each part is sent trimmed, without
                // checkPhoneNo. "a, b" sends to "a" and "b". An empty part ("a,,b" or "a, ")
                // is skipped.
                if (txtphoneNo.getText().toString().contains(",")) {
                    String[] parts = txtphoneNo.getText().toString().split(",");
                    // The message is read once, and each recipient gets it divided the same way.
                    message = txtMessage.getText().toString();
                    int cnt = 0;
                    for (int i = 0; i < parts.length; i++) {
                        if (parts[i].trim().isEmpty()) continue;
                        SmsManager smsMngr = SmsManager.getDefault();
                        // divideMessage splits the text into the pieces one SMS can carry; a short
                        // text yields a single piece.
                        ArrayList<String> parts2 = smsMngr.divideMessage(message);
                        smsMngr.sendMultipartTextMessage(parts[i].trim(), null, parts2, null,
                                null);

                        // cnt counts numbers handed to SmsManager, not confirmed sends, since no
                        // sent or delivery intents are passed.
                        cnt++;
                    }
                    Toast.makeText(
                            getApplicationContext(),
                            "Total: " + cnt + " SMS sent sucessfully",
                            Toast.LENGTH_LONG).show();
                    // Both fields are cleared after a list send, so a second tap finds an empty
                    // number field and shows the input error Toast.
                    txtMessage.setText("");
                    txtphoneNo.setText("");

                } else if (!(txtphoneNo.getText().toString().length() > 0) || !(checkPhoneNo(sentPHone))) {
                    Toast.makeText(getApplicationContext(),
                            "Please Input correct  Phone No.", Toast.LENGTH_LONG).show();

                } else {

                    message = txtMessage.getText().toString();
                    SmsManager smsMngr = SmsManager.getDefault();
                    ArrayList<String> parts = smsMngr.divideMessage(message);

                    smsMngr.sendMultipartTextMessage(txtphoneNo.getText().toString(), null, parts,
                            null, null);
                    Toast.makeText(getApplicationContext(), "SMS sent sucessfully",
                            Toast.LENGTH_LONG).show();
                    txtMessage.setText("");
                    txtphoneNo.setText("");
                }
            }
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(),
                    "SMS faild, please try again." + ex.getMessage(),
                    Toast.LENGTH_LONG).show();

        }

    }

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; any
     * other code is ignored there.
     */
    private static final int MY_PERMISSIONS_REQUEST_SEND_SMS = 0;

    /**
     * Called by the platform after the permission dialog. On a grant it performs the send the tap
     * could not; on a denial or a cancelled request it shows a failure Toast and sends nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

        try {
            switch (requestCode) {
                case MY_PERMISSIONS_REQUEST_SEND_SMS: {
                    // If request is cancelled, the result arrays are empty.
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Log.w("Check SMS ", "Step3");
                        String sentPHone = txtphoneNo.getText().toString();

                        // List mode matches sendSMSMessage: each part is trimmed, and empty parts
                        // are skipped.
                        if (txtphoneNo.getText().toString().contains(",")) {
                            String[] parts = txtphoneNo.getText().toString().split(",");

                            message = txtMessage.getText().toString();
                            int cnt = 0;
                            for (int i = 0; i < parts.length; i++) {
                                if (parts[i].trim().isEmpty()) continue;
                                SmsManager smsMngr = SmsManager.getDefault();
                                ArrayList<String> parts2 = smsMngr.divideMessage(message);
                                smsMngr.sendMultipartTextMessage(parts[i].trim(), null, parts2, null,
                                        null);
                                cnt++;
                            }
                            Toast.makeText(
                                    getApplicationContext(),
                                    "Total " + cnt + " SMS sent sucessfully",
                                    Toast.LENGTH_LONG).show();
                            txtMessage.setText("");
                            txtphoneNo.setText("");

                        } else if (txtphoneNo.getText().length() > 0

                                && txtMessage.getText().length() > 0
                                && (checkPhoneNo(sentPHone))) {

                            message = txtMessage.getText().toString();
                            SmsManager smsMngr = SmsManager.getDefault();
                            ArrayList<String> parts = smsMngr.divideMessage(message);
                       smsMngr.sendMultipartTextMessage(txtphoneNo.getText().toString(), null, parts,
                                    null, null);
                            Toast.makeText(getApplicationContext(), "SMS sent.",
                                    Toast.LENGTH_LONG).show();

                        } else {
                            Toast.makeText(getApplicationContext(),
                                    "Please check input TextMessage and Phone No.",
                                    Toast.LENGTH_LONG).show();
                        }

                    } else {
                        Toast.makeText(getApplicationContext(),
                                "SMS faild, please try again.",
                                Toast.LENGTH_LONG).show();
                    }

                    return;
                }
            }
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(),
                    "SMS faild, please try again." + ex.getMessage(),
                    Toast.LENGTH_LONG).show();
        }
    }
}
