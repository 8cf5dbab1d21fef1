package saini.schoolmate.Teacher;

import android.os.Bundle;

import dbconnect.SMSTextLocal;

/**
 * The same messages as SchTchsendSMSActivity, sent through the school's HTTP SMS gateway (its SMSAPI row,
 * loaded by SMSTextLocal); while the gateway is not Active they go through the SIM.
 */
public class SendSMSTextLocal extends SchTchsendSMSActivity {
    SMSTextLocal gateway;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gateway = new SMSTextLocal(getBaseContext());
        gateway.execute("");
    }

    @Override
    void sendSMS(String phone, String message) {
        if ("Active".equals(SMSTextLocal.SMSStatus)) {
            gateway.new SendSMS(message, phone, "0").execute("");
        } else {
            super.sendSMS(phone, message);
        }
    }
}
