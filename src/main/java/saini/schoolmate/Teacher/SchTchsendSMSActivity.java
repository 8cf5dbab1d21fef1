package saini.schoolmate.Teacher;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import saini.schoolmate.R;

/**
 * Opened after attendance is marked: tells each listed parent their ward's status of the day through
 * the device's SIM. The extras "Phone", "StName" and "Status" are ", "-joined lists of the same length.
 */
public class SchTchsendSMSActivity extends AppCompatActivity {
    String[] Phone, StName, Status;
    String Today;
    TextView txtSMSList;
    Button btnSMSsend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sch_tch_send_sms);
        txtSMSList = (TextView) findViewById(R.id.txtSMSList);
        btnSMSsend = (Button) findViewById(R.id.btnSMSsend);
        Bundle extras = getIntent().getExtras();
        Phone = split(extras.getString("Phone"));
        StName = split(extras.getString("StName"));
        Status = split(extras.getString("Status"));
        Today = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(Calendar.getInstance().getTime());
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < Phone.length; i++) {
            list.append(Phone[i]).append(": ").append(message(i)).append("\n");
        }
        txtSMSList.setText(Phone.length == 0 ? "No parent to inform" : list.toString());
        btnSMSsend.setEnabled(Phone.length > 0);
        btnSMSsend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < Phone.length; i++) {
                    sendSMS(Phone[i], message(i));
                }
                Toast.makeText(getApplicationContext(), "Message Sent Successfully.", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    static String[] split(String list) {
        return list == null || list.length() == 0 ? new String[0] : list.split(", ");
    }

    String message(int i) {
        return "Dear Parent, your ward " + StName[i] + " is " + Status[i] + " today (" + Today + ").";
    }

    void sendSMS(String phone, String message) {
        SmsManager sms = SmsManager.getDefault();
        sms.sendMultipartTextMessage(phone, null, sms.divideMessage(message), null, null);
    }
}
