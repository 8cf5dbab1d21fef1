/*
 * Checks an email and a 10-character phone number against userLogin and, on a match, texts the
 * value in the matched row's third column to that phone by SMS. The button listener runs validate
 * and then CheckDataBase. CheckDataBase does its JDBC lookup synchronously, then closes the
 * activity three seconds later whether or not a row matched.
 */
package saini.schoolmate;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import dbconnect.dbconnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class forgetpassword extends AppCompatActivity implements View.OnClickListener {
    EditText txtEmail,txtPhone;
    Button btnPassword;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpassword);
        txtEmail = (EditText) findViewById(R.id.editEmail);
        txtPhone = (EditText) findViewById(R.id.editPhone);
        btnPassword = (Button) findViewById(R.id.btnforgetpassword);
        btnPassword.setOnClickListener(new View.OnClickListener() {
            @Override
                public void onClick(View v) {
                if (!validate()) {
                } else {
                    Log.w("msg: ","Check 1");
                    CheckDataBase();
                }
            }
        });

    }
    /**
     * Performs the same validate-then-lookup steps as the button's own listener whenever this
     * activity receives a click from the view with that id.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnforgetpassword) {
            Log.w("msg: ","Check 0");
            if (!validate()) {
            } else {
                Log.w("msg: ","Check 1");
                CheckDataBase();
            }
        }
    }
    private void CheckDataBase(){
        btnPassword.setEnabled(false);
        final ProgressDialog progressDialog = new ProgressDialog(forgetpassword.this,
                R.style.AppTheme_Dark_Dialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Sending Password......");
        progressDialog.show();
        String uName =txtEmail.getText().toString();
        String uPhone =txtPhone.getText().toString();
        // This lookup runs on the UI thread; a null connection throws at prepareStatement, the
        // catch below handles it, and nothing is sent.
        try {
            Connection con = dbconnection.getConnection();
            Log.w("Connection", "open");
            PreparedStatement st=con.prepareStatement("select *  from userLogin where Email =? and phone =?");
            st.setString(1, uName);
            st.setString(2, uPhone);
            ResultSet rs=st.executeQuery();
            if(rs.next())
            {
                // Column 3 is read by position, so the message depends on the column order of
                // userLogin; the SMS goes to the typed phone number, which matched this row.
                sendSMS("Your Login Password for login in click2schools is : " + rs.getString(3), uPhone);
                con.close();
            }
            else {
                con.close();
            }
        } catch (Exception e) {
            Log.w("Error connection", "" + e.getMessage());
        }
        // Runs even when no row matched or the lookup failed, so the user sees the same outcome in
        // every case.
        new Handler().postDelayed(
            new Runnable() {
                @Override
                public void run() {
                    onLoginSuccess();
                    progressDialog.dismiss();
                }
            }, 3000);

    }
    public void onLoginSuccess() {
        btnPassword.setEnabled(true);
        finish();
    }


    private void sendSMS(String message, String phoneNumber) {
            Log.w("Alerted number: ",""+phoneNumber);
            SmsManager manager = SmsManager.getDefault();
        try {
                // divideMessage splits text longer than one SMS into parts, and the null intents
                // mean no sent or delivery result is reported back.
                manager.sendMultipartTextMessage(phoneNumber, null, manager.divideMessage(message), null, null);
            } catch (Exception e) {
            Log.w("Unable to send SMS: ",""+e.getMessage());
        }
        }
    public boolean validate() {
            boolean valid = true;
            String Email = txtEmail.getText().toString();
            String pno = txtPhone.getText().toString();
            // Both fields are checked before returning, so each one can show its own error at the
            // same time.
            if ((!Email.isEmpty()) && (Patterns.EMAIL_ADDRESS.matcher(Email).matches())) {
            txtEmail.setError(null);
            valid = true;
        } else {

            txtEmail.setError("enter a valid email address");
            valid = false;
        }
            // Together the two length checks require exactly 10 characters; the characters
            // themselves are not checked, so "12345abcde" passes.
            if ((!pno.isEmpty())&&(pno.length()>= 10) && (pno.length()<= 10))
            {
             txtPhone.setError(null);
        } else {
            txtPhone.setError("Check Phone No.");
            valid = false;
        }

            return valid;
        }

}
