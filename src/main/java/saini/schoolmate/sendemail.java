/*
 * Prefills the recipient field from the launching intent. On Send, it splits that field on commas
 * and refuses an empty first address with a toast. It then hands the recipients, subject and body
 * to a chooser over mail apps, so the message is sent by another app and not here.
 */
package saini.schoolmate;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Compose screen for a mail to the address, or the ", "-joined list of addresses, in the "EmailTo"
 * extra; Send hands the mail to the device's mail app (ACTION_SEND).
 */
public class sendemail extends AppCompatActivity {

    EditText txtEmailTo;
    EditText txtSubject;
    EditText txtMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sendemail);
        txtEmailTo = (EditText) findViewById(R.id.edTxtEmailTo);
        txtSubject = (EditText) findViewById(R.id.edTxtSubject);
        txtMessage = (EditText) findViewById(R.id.edTxtEmailMessage);

        // The extra is optional: when it is absent the field keeps its layout default and the user
        // types the addresses.
        String EmailTo = getIntent().getStringExtra("EmailTo");
        if (EmailTo != null)
            txtEmailTo.setText(EmailTo);

        Button SendEmailButton = (Button) findViewById(R.id.btnSendEmail);
        SendEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] to = txtEmailTo.getText().toString().trim().split("\\s*,\\s*");
                // Only the first entry is tested, so an empty field or a leading comma is refused
                // and nothing is started.
                if (to[0].length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please input an Email address",
                            Toast.LENGTH_LONG).show();
                    return;
                }
                Intent email = new Intent(Intent.ACTION_SEND);
                // The RFC 822 message type narrows the chooser to apps that handle mail rather
                // than every text sharer.
                email.setType("message/rfc822");
                // EXTRA_EMAIL expects a String array, so the split list is passed whole.
                email.putExtra(Intent.EXTRA_EMAIL, to);
                email.putExtra(Intent.EXTRA_SUBJECT, txtSubject.getText().toString());
                email.putExtra(Intent.EXTRA_TEXT, txtMessage.getText().toString());
                startActivity(Intent.createChooser(email, "Send Email"));
            }
        });
    }
}
