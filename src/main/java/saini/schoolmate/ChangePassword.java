/*
 * Lets the signed-in user replace their password in the remote userLogin table. onCreate wires the
 * button and reads the user name from the session. onClick rejects empty fields, shows the spinner
 * and starts UpdatePassword. Its background step runs a single UPDATE over JDBC, and its result
 * step reports the outcome and hides the spinner.
 */
package saini.schoolmate;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import dbconnect.SessionManager;
import dbconnect.dbconnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.HashMap;

/** The signed-in account changes its own userLogin password (as ParentsChangePassword does for parents). */
public class ChangePassword extends AppCompatActivity implements View.OnClickListener {

    private EditText edCurrentPassword, edNewPassword;
    ProgressDialog progressBar;
    String UserName;
    SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        Button ChangePassButton = (Button) findViewById(R.id.btnChangePassword);
        ChangePassButton.setOnClickListener(this);
        edCurrentPassword = (EditText) findViewById(R.id.edCurrentPassword);
        edNewPassword = (EditText) findViewById(R.id.edNewPassword);
        session = new SessionManager(getApplicationContext());
        session.checkLogin();
        progressBar = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
        progressBar.setCancelable(true);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        HashMap<String, String> user = session.getUserDetails();
        // The session's "email" entry is the value the update matches against the UserName column.
        UserName = user.get("email");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnChangePassword) {
            String CurrentPassword = edCurrentPassword.getText().toString();
            String NewPassword = edNewPassword.getText().toString();
            // Both fields must be non-empty; whitespace counts as content, so a single space
            // passes.
            if (CurrentPassword.length() == 0) {
                Toast.makeText(ChangePassword.this, "Check current Password", Toast.LENGTH_LONG).show();
                return;
            }
            if (NewPassword.length() == 0) {
                Toast.makeText(ChangePassword.this, "Check New Password", Toast.LENGTH_LONG).show();
                return;
            }
            progressBar.show();
            new UpdatePassword(CurrentPassword, NewPassword).execute("");
        }
    }

    public class UpdatePassword extends AsyncTask<String, String, String> {
        String CurrentPassword, NewPassword;
        /**
         * Stays 0 unless executeUpdate ran, so a missing connection or a failure reads the same as
         * a wrong password.
         */
        int updatedRows = 0;

        public UpdatePassword(String pass, String newPassword) {
            CurrentPassword = pass;
            NewPassword = newPassword;
        }

        @Override
        protected void onPostExecute(String r) {
            // Every zero count gets the same "Check current Password" message, whether it comes
            // from a wrong current password, an unknown user name, no connection or an exception.
            // The fields are cleared only on success.
            if (updatedRows > 0) {
                Toast.makeText(ChangePassword.this, "Password changed sucessfully", Toast.LENGTH_LONG).show();
                edCurrentPassword.setText("");
                edNewPassword.setText("");
            } else {
                Toast.makeText(ChangePassword.this, "Check current Password", Toast.LENGTH_LONG).show();
            }
            if (progressBar.isShowing()) {
                progressBar.dismiss();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                Connection myConn = dbconnection.getConnection();
                if (myConn != null) {
                    // Putting the current password in the WHERE clause makes the update itself the
                    // check: a wrong password matches no row and executeUpdate returns 0. If
                    // several rows share the name and password, all of them change and the count
                    // exceeds 1, which still counts as success.
                    PreparedStatement statement = myConn.prepareStatement("Update userLogin set Password =? where UserName =? and Password =?");
                    statement.setString(1, NewPassword);
                    statement.setString(2, UserName);
                    statement.setString(3, CurrentPassword);
                    updatedRows = statement.executeUpdate();
                    myConn.close();
                }
            } catch (Exception ex) {
                updatedRows = 0;
                Log.w("Error connection", "" + ex.getMessage());
            }
            return "";
        }
    }
}
