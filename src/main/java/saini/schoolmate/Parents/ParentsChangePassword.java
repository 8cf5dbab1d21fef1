/*
 * Lets a parent change their password in the remote database over JDBC. onClick checks that the
 * current password, new password and email fields are non-empty, in that order, then shows a
 * spinner dialog and runs ChangePassword. The update finds the account by the session's "email"
 * value, the typed current password and the session's academic year. Success is judged only by the
 * number of rows the update changed, which onPostExecute reports in a toast before dismissing the
 * dialog.
 */
package saini.schoolmate.Parents;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import dbconnect.SessionManager;
import dbconnect.dbconnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.HashMap;

import saini.schoolmate.R;

public class ParentsChangePassword extends AppCompatActivity implements View.OnClickListener {

    private EditText edcpEmail,edcpPassword,ednewPassword;
    String SchCd="";
    String  Ac_year="";
    GridView gridview;
    ProgressDialog progressBar;
    String UserName;
    private Button ChanagePassButton;
    SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parents_change_password);
        ChanagePassButton =(Button)findViewById(R.id.btnCpSubmit);
        ChanagePassButton.setOnClickListener(this);
        edcpEmail = (EditText)findViewById(R.id.edCPEmail);
        edcpPassword  =(EditText)findViewById(R.id.edCPcrPass);
        ednewPassword = (EditText)findViewById(R.id.edCPNewPassword);
        // Session class instance
        session = new SessionManager(getApplicationContext());
        session.checkLogin();
        progressBar = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
        progressBar.setCancelable(true);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        HashMap<String, String> user = session.getUserDetails();
        String Moblie = user.get("Phone");
        // This session value, not the text typed in edcpEmail, is what the update matches against
        // the Mobile column.
        UserName= user.get("email");
        SchCd= user.get("UDISECOCE");
        Ac_year =user.get("AC_Year");
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btnCpSubmit)
        {
            String Email,CurrentPassword,NewPassword;
            Email=edcpEmail.getText().toString();
            CurrentPassword= edcpPassword.getText().toString();
            NewPassword= ednewPassword.getText().toString();
            // Only the first empty field gets a toast; the method returns before the dialog is
            // shown or the task is started.
            if (CurrentPassword.length()==0 )
            {
                Toast.makeText(ParentsChangePassword.this,"Check current Password",Toast.LENGTH_LONG).show();
                return;

            }
            if (NewPassword.length()==0 )
            {
                Toast.makeText(ParentsChangePassword.this,"Check New Password",Toast.LENGTH_LONG).show();
                return;

            }
            if (Email.length()==0 )
            {
                Toast.makeText(ParentsChangePassword.this,"Check Mobile is empty",Toast.LENGTH_LONG).show();
                return;

            }

            progressBar.show();
            // Only the two passwords are passed in; the mobile and year are read from the
            // activity's fields inside the task.
            ChangePassword changePassword = new ChangePassword(CurrentPassword,NewPassword);
            changePassword.execute("");

        }

    }
    public class ChangePassword extends AsyncTask<String,String,String>
    {
        String CurrentPassword,NewPassword;
        /**
         * Stays 0 when no connection is returned or the update throws, so onPostExecute then shows
         * the failure message.
         */
        int updatedRows = 0;
        public ChangePassword(String pass,String newPassword)
        {
            CurrentPassword=pass;
            NewPassword=newPassword;
        }
        @Override
        protected void onPostExecute(String r)
        {
            // The count is appended to the text, so one changed row gives "Password changed
            // sucessfully1".
            if (updatedRows>0)
            {
                Toast.makeText(ParentsChangePassword.this,"Password changed  sucessfully" + updatedRows,Toast.LENGTH_LONG).show();
                Log.d("Password Update", "Success");
            }
            else
            {
                // Shown when no row matched the mobile, current password and year, and also after
                // any error.
                Toast.makeText(ParentsChangePassword.this,"Check Mobile & Password" + (updatedRows),Toast.LENGTH_LONG).show();
            }
            if (progressBar.isShowing()) {
                progressBar.dismiss();
            }

        }
        @Override
        protected String doInBackground(String... params) {
            try
            {
                Connection myConn = dbconnection.getConnection();
                if (myConn!= null)
                {
                    // The pieces join as "... password =? and  Ac_Year =?"; the leading spaces on
                    // the last piece keep "and" and "Ac_Year" apart.
                    String query = "Update Steps_Studata "+
                            "set password =? "+
                            "where Mobile =? and "+
                            "password =? and"+
                            "  Ac_Year =?";

                    PreparedStatement statement = myConn.prepareStatement(query);
                    // Parameters bind by position: 1 new password, 2 mobile from the session, 3
                    // current password, 4 academic year.
                    statement.setString(1, NewPassword);
                    statement.setString(2, UserName);
                    statement.setString(3, CurrentPassword);
                    statement.setString(4, Ac_year);

                    // Gives the number of rows changed; every row that matches all three
                    // conditions is updated, so this can be more than 1.
                    updatedRows = statement.executeUpdate();

                }
            }
            catch (Exception ex)
            {
                // Resets the count so a failure is never reported as success.
                updatedRows = 0;
                Log.w("Error connection",""+ ex.getMessage());
            }
            return "";
        }

    }
}
