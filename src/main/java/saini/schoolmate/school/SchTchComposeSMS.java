/*
 * Composes and sends a text message to one phone number or to a comma-separated list, then returns
 * to the school panel. The number and text arrive as the "Phone" and "msg" intent extras. When a
 * number is given, an SMSTextLocal task is started, and its SMSStatus field later picks the send
 * path. If that status is "Active", the click hands the text to SMSTextLocal.SendSMS. Otherwise it
 * sends through the device SmsManager, first requesting the SEND_SMS permission if needed; in that
 * case onRequestPermissionsResult repeats the send once the user answers.
 */
package saini.schoolmate.school;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import dbconnect.SMSTextLocal;

import java.util.ArrayList;
import java.util.regex.Pattern;

import saini.schoolmate.R;

public class SchTchComposeSMS extends AppCompatActivity {
    EditText txtphoneNo;
    EditText txtMessage;
    String message;
    private Button SendSMSButton;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; results
     * for any other code are ignored there.
     */
    private static final int MY_PERMISSIONS_REQUEST_SEND_SMS = 0;
    /**
     * Created in onCreate only when a "Phone" extra is present; the click handler reads its
     * SMSStatus field to choose the send path.
     */
    SMSTextLocal obSMSTextLocal;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sch_tch_compose_sms);
        txtphoneNo = (EditText) findViewById(R.id.edTxtPhoneSMS);
        txtMessage  = (EditText) findViewById(R.id.edtxtSMSMessage);
        // getExtras() returns null when the intent carries no extras, so the next line needs the
        // caller to supply at least one extra.
        Bundle extras = getIntent().getExtras();
        String mobno= extras.getString("Phone");
        message = extras.getString("msg");
        txtMessage.setText(message);

        // The status lookup starts only when a number was passed. It completes asynchronously, so
        // a click before it finishes sees whatever SMSStatus holds at that moment.
        if (mobno != null)
        {
            txtphoneNo.setText(mobno);
            obSMSTextLocal = new SMSTextLocal(getBaseContext());
            obSMSTextLocal.execute("");
        }
        SendSMSButton =(Button) findViewById(R.id.btnSMSsend);
        SendSMSButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                ProgressDialog progressBar = new ProgressDialog(SchTchComposeSMS.this,R.style.AppTheme_Dark_Dialog);
                // Disabled to block repeated taps. Only the device path enables it again, because
                // the Active path finishes the activity.
                SendSMSButton.setEnabled(false);
                // Putting the literal first means a null SMSStatus selects the device path instead
                // of throwing.
                if ("Active".equals(obSMSTextLocal.SMSStatus))
                {
                    String phone =  txtphoneNo.getText().toString();
                    String msg  = txtMessage.getText().toString();
                    SMSTextLocal ObsmsLocal = new SMSTextLocal();
                    // SendSMS is an inner class of SMSTextLocal, so it needs an enclosing
                    // instance. The success toast follows the execute call directly, without
                    // waiting for any result the task reports.
                    ObsmsLocal.new SendSMS(msg , phone,"1").execute("");
                    Toast.makeText(getApplicationContext(), "Message Sent Successfully.",
                            Toast.LENGTH_SHORT).show();
                    SchTchComposeSMS.this.finish();
                    txtMessage.setText("");
                    txtphoneNo.setText("");
                    // NEW_TASK together with CLEAR_TASK drops the existing back stack, so pressing
                    // Back in the panel does not return to this screen.
                    Intent intent = new Intent(SchTchComposeSMS.this, SchPanelActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);

                }
                else
                {
                    sendSMSMessage();
                    // sendSMSMessage may only have requested the permission and returned, so the
                    // button is enabled again for another attempt.
                    SendSMSButton.setEnabled(true);
                }
            }
        });
    }
    /**
     * Accepts exactly ten digits starting with 7, 8 or 9. "9876543210" matches, while
     * "6123456789", "987654321" and "+919876543210" do not. The pattern is compiled again on every
     * call.
     */
    boolean checkPhoneNo(String phoneno){
        Pattern pattern = Pattern.compile("^[789]\\d{9}$");
        boolean ismatch=pattern.matcher(phoneno).matches();
        if (ismatch)
            return  true;  else return  false;
    }
    /**
     * Sends through the device SmsManager when SEND_SMS is granted. Otherwise it only requests the
     * permission and returns, and the send is retried in onRequestPermissionsResult. Any exception
     * raised while sending is shown in a toast.
     */
    protected void sendSMSMessage() {
        try
        {
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.SEND_SMS);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            {
                // No explanation needed, we can request the permission.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.SEND_SMS)) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.SEND_SMS},
                            MY_PERMISSIONS_REQUEST_SEND_SMS);
                } else {
                    // Denied before: say why, then ask again.
                    Toast.makeText(getApplicationContext(), "Please allow SMS permission to send SMS",
                            Toast.LENGTH_LONG).show();
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.SEND_SMS},
                            MY_PERMISSIONS_REQUEST_SEND_SMS);
                }
            }
        } else {
            Log.w("Check SMS ", "Step2");
            // A comma anywhere selects bulk mode, where each entry is only trimmed and never
            // checked with checkPhoneNo. For "9876543210, 8765432109," split drops the trailing
            // empty entry, giving two sends and totalsms 2. An empty middle entry, as in "a,,b",
            // reaches SmsManager as an empty address, which it rejects with an exception caught
            // below.
            if (txtphoneNo.getText().toString().contains(","))
            {
                String phone = txtphoneNo.getText().toString();
                String[] SMSNumber = phone.split(",");
                int totalsms = 0;
                message = txtMessage.getText().toString();
                for (int i = 0; i < SMSNumber.length; i++)
                {
                    SmsManager smsManager1 = SmsManager.getDefault();
                    // divideMessage cuts the text into parts that each fit one SMS, and the
                    // multipart send delivers them as one message. The null intents mean no sent
                    // or delivery callback is received.
                    ArrayList<String> parts1 = smsManager1.divideMessage(message);
                    smsManager1.sendMultipartTextMessage(SMSNumber[i].trim() , null, parts1, null, null);
                    // Counts the send calls made, not confirmed deliveries.
                    totalsms += 1;
                }
                Toast.makeText(getApplicationContext(), "Total: "+ totalsms +" SMS sent sucessfully",
                        Toast.LENGTH_LONG).show();
                txtMessage.setText("");
                txtphoneNo.setText("");
                this.finish();
                Intent intent = new Intent(this, SchPanelActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

            }

            else if ((txtphoneNo.getText().toString().length() > 0) && (checkPhoneNo(txtphoneNo.getText().toString())))
            {
                message = txtMessage.getText().toString();
                SmsManager smsManager = SmsManager.getDefault();
                ArrayList<String> parts1 = smsManager.divideMessage(message);
                smsManager.sendMultipartTextMessage(txtphoneNo.getText().toString(), null, parts1,
                                                      null, null);
                Toast.makeText(getApplicationContext(), "SMS sent sucessfully",
                Toast.LENGTH_LONG).show();
                txtMessage.setText("");
                txtphoneNo.setText("");
                this.finish();
                Intent intent = new Intent(this, SchPanelActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
            else {
                // Reached for an empty field or a single number that fails checkPhoneNo. The
                // activity stays open with the input kept.
                Toast.makeText(getApplicationContext(), "Please Input correct  Phone No.",
                        Toast.LENGTH_LONG).show();}
        }}
    catch (Exception e)
    {
        Toast.makeText(getApplicationContext(), "SMS faild, please try again."+e.getMessage(),
                Toast.LENGTH_LONG).show();
    }
    }

    /**
     * Receives the user's answer to the request made in sendSMSMessage and, if granted, repeats
     * its send logic with the current field contents. Unlike sendSMSMessage, it neither finishes
     * the activity nor opens the panel after sending. For a single number it also requires a
     * non-empty message.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_SEND_SMS: {
                try
                {
                    // grantResults is empty when the request was interrupted, so the length check
                    // must come before element 0 is read.
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    {
                        Log.w("Check SMS ", "Step3");
                        if (txtphoneNo.getText().toString().contains(","))
                        {
                            String phone = txtphoneNo.getText().toString();
                            String[] SMSNumber = phone.split(",");
                            int totalsms = 0;
                            message = txtMessage.getText().toString();
                            for (int i = 0; i < SMSNumber.length; i++)
                            {
                                SmsManager smsManager = SmsManager.getDefault();
                                ArrayList<String> parts1 = smsManager.divideMessage(message);

                                smsManager.sendMultipartTextMessage(SMSNumber[i].trim(), null, parts1,
                                        null, null);
                                totalsms += 1;
                            }
                            Toast.makeText(getApplicationContext(), "Total " + totalsms + " SMS sent sucessfully",
                                    Toast.LENGTH_LONG).show();
                            txtMessage.setText("");
                            txtphoneNo.setText("");
                        } else if ((txtphoneNo.getText().length() > 0) && (txtMessage.getText().length() > 0) && (checkPhoneNo(txtphoneNo.getText().toString())))
                        {
                        message = txtMessage.getText().toString();
                        SmsManager smsManager1 = SmsManager.getDefault();
                        ArrayList<String> parts = smsManager1.divideMessage(message);
                        smsManager1.sendMultipartTextMessage(txtphoneNo.getText().toString(), null, parts,
                                null, null);
                        Toast.makeText(getApplicationContext(), "SMS sent.",Toast.LENGTH_LONG).show();
                         }
                        else
                        {
                         Toast.makeText(getApplicationContext(), "Please check input TextMessage and Phone No.",
                                Toast.LENGTH_LONG).show();
                        }


                    } else
                        {
                        Toast.makeText(getApplicationContext(), "SMS faild, please try again.",
                                Toast.LENGTH_LONG).show();
                        }
                    return;
                }
                catch (Exception e)
                {
                    Toast.makeText(getApplicationContext(), "SMS faild, please try again."+e.getMessage(),
                            Toast.LENGTH_LONG).show();
                }
            }

        }

    }
}
