/*
 * Signs a user in against a remote SQL database and routes them to a panel that depends on their
 * account type. On creation it asks at runtime for each listed permission not yet granted. If the
 * stored session is already logged in, it opens the panel for the saved account type. Pressing the
 * login image starts UserLogin, which checks the credentials; on success it hands its still-open
 * connection to GetSMSAPI. GetSMSAPI reads the school's SMS settings, closes the connection, saves
 * everything into the session and opens the sync screen, with the shared isLogin flag and progress
 * dialog linking the steps.
 */
package saini.schoolmate;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import dbconnect.SessionManager;
import dbconnect.dbconnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import saini.schoolmate.Parents.ParentsPanel;
import saini.schoolmate.Teacher.SchTchPanelActivity;
import saini.schoolmate.admin.AdminPanelActivity;
import saini.schoolmate.district.districtpanel;
import saini.schoolmate.school.SchPanelActivity;
import saini.schoolmate.sqlSync.SchSyncSqltoLite;

public class login extends AppCompatActivity {
    private static final String TAG = "login";
    private static final int REQUEST_SIGNUP = 0;

    ImageView btn_login;
    public static final String MyPREFERENCES = "MyPrefs";
    public static final String Phone = "phoneKey";
    public static final String Email = "emailKey";
    SessionManager session;
    SharedPreferences sharedpreferences;
    EditText _emailText, _passwordText;
    ProgressDialog progressBar;
    /**
     * Written by UserLogin.doInBackground and read by its onPostExecute; it is reset to false at
     * the start of every attempt.
     */
    private boolean isLogin = false;
    private Spinner spnrAcyear, spinUserType;
    private TextView txtforgetPass;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        ButterKnife.bind(this);

        _emailText = (EditText) findViewById(R.id.input_email);
        _passwordText = (EditText) findViewById(R.id.input_password);
        btn_login = (ImageView) findViewById(R.id.btn_login);


        // The wanted list is built on each onCreate and then filtered down to what is still
        // missing, so already granted permissions are not requested again.
        this.permissions.add(Manifest.permission.CAMERA);
        this.permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        this.permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        this.permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        this.permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        this.permissions.add(Manifest.permission.INTERNET);
        this.permissions.add(Manifest.permission.GET_ACCOUNTS);
        this.permissions.add(Manifest.permission.CALL_PHONE);
        this.permissions.add(Manifest.permission.CALL_PHONE);
        this.permissions.add(Manifest.permission.SEND_SMS);
        this.permissions.add(Manifest.permission.ACCESS_WIFI_STATE);
        this.permissions.add(Manifest.permission.WRITE_SETTINGS);
        this.permissions.add(Manifest.permission.READ_CONTACTS);
        this.permissions.add(Manifest.permission.READ_PHONE_STATE);
        this.permissions.add(Manifest.permission.CHANGE_NETWORK_STATE);
        this.permissions.add(Manifest.permission.ACCESS_NETWORK_STATE);
        this.permissions.add(Manifest.permission.MODIFY_PHONE_STATE);
        this.permissions.add(Manifest.permission.READ_SYNC_SETTINGS);
        this.permissions.add(Manifest.permission.WRITE_SYNC_SETTINGS);

        // permissions that are not granted yet
        this.permissionsToRequest = findUnAskedPermissions(permissions);

        Log.w("Permission ", "Step-1");


        // Runtime requests exist only from API 23; below that hasPermission reports true for
        // everything, so the filtered list would be empty anyway.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.w("Permission ", "Step-2");
            if (permissionsToRequest.size() > 0)
                requestPermissions(permissionsToRequest.toArray(new String[permissionsToRequest.size()]), ALL_PERMISSIONS_RESULT);
        }

        progressBar = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        spnrAcyear = (Spinner) findViewById(R.id.spinAcYear);
        spinUserType = (Spinner) findViewById(R.id.spinUserType);

        session = new SessionManager(getApplicationContext());
        HashMap<String, String> user = session.getUserDetails();
        String Phone = user.get("Phone");
        String AccType = user.get("AccType");

        // The branches are tested in order and the first matching account type wins; an unknown
        // type or a logged-out session leaves the user on this screen. The activity is not
        // finished here, so the rest of onCreate still runs and login stays beneath the panel in
        // the back stack.
        if (session.isLoggedIn() == true && (AccType.equals("Admin"))) {
            Intent i = new Intent(login.this, AdminPanelActivity.class);
            startActivity(i);
        } else if (session.isLoggedIn() == true && (AccType.equals("School"))) {
            Intent i = new Intent(login.this, SchPanelActivity.class);
            startActivity(i);
        } else if (session.isLoggedIn() == true && (AccType.equals("Teacher"))) {
            Intent i = new Intent(login.this, SchTchPanelActivity.class);
            startActivity(i);
        } else if (session.isLoggedIn() == true && (AccType.equals("Transport"))) {
            Intent i = new Intent(login.this, districtpanel.class);
            startActivity(i);
        } else if (session.isLoggedIn() == true && (AccType.equals("Parent"))) {
            Intent i = new Intent(login.this, ParentsPanel.class);
            startActivity(i);
        }

        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // execute only queues the task and returns at once, so the button is enabled again
                // before the query finishes; the progress dialog is what stays visible until a
                // result arrives. Arguments go in the order email, password, year, user type,
                // matching the UserLogin constructor.
                btn_login.setEnabled(false);
                progressBar.show();
                new UserLogin(_emailText.getText().toString(), _passwordText.getText().toString(), spnrAcyear.getSelectedItem().toString(), spinUserType.getSelectedItem().toString()).execute("");


                btn_login.setEnabled(true);
            }
        });

        // Link to the forgot password screen

        txtforgetPass = (TextView) findViewById(R.id.link_signup);
        txtforgetPass.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                forgetPass();
            }

        });
    }


    /**
     * Keeps the order of the wanted list and returns an empty list when everything is already
     * granted, which makes onCreate skip the request.
     */
    private ArrayList<String> findUnAskedPermissions(ArrayList<String> wanted) {
        ArrayList<String> result = new ArrayList<String>();

        for (String perm : wanted) {
            if (!hasPermission(perm)) {
                result.add(perm);
            }
        }

        return result;
    }

    /**
     * Before API 23 permissions are granted at install time, so anything is reported as held.
     */
    private boolean hasPermission(String permission) {
        if (canMakeSmores()) {
            return (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
        }
        return true;
    }

    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(login.this).setMessage(message).setPositiveButton("OK", okListener).setNegativeButton("Cancel", null).create().show();
    }

    private boolean canMakeSmores() {
        // True from API 23 upward, since LOLLIPOP_MR1 is API 22.
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.w("Permission ", "Step-3");
        switch (requestCode) {

            case ALL_PERMISSIONS_RESULT:
                for (String perms : permissionsToRequest) {
                    if (!hasPermission(perms)) {
                        permissionsRejected.add(perms);
                    }
                }

                if (permissionsRejected.size() > 0) {

                    //Need Rationale
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Only the first rejected permission decides whether a rationale is shown.
                        // If the system says none should be shown, nothing more happens and the
                        // app continues without those permissions.
                        if (shouldShowRequestPermissionRationale(permissionsRejected.get(0))) {
                            showMessageOKCancel("These permissions are mandatory for the application. Please allow access.",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                // Re-requests every rejected permission with the
                                                // same request code, so the result comes back
                                                // through this method again.
                                                requestPermissions(permissionsRejected.toArray(new String[permissionsRejected.size()]), ALL_PERMISSIONS_RESULT);
                                            }
                                        }
                                    });
                            return;
                        }
                    }
                }
                break;
        }
    }

    public void forgetPass() {

        // Opens the forgot-password screen on top without finishing login, so returning from it
        // lands back here.
        Intent i = new Intent(login.this, forgetpassword.class);
        startActivity(i);

    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With REQUEST_SIGNUP equal to 0, a result of RESULT_OK for that code closes this screen;
        // other codes or results are ignored.
        if (requestCode == REQUEST_SIGNUP) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Sends the whole task to the background instead of finishing this activity, so Back never
        // leaves a blank or previous screen showing.
        moveTaskToBack(true);

    }

    public void onLoginFailed() {
        Toast.makeText(getBaseContext(), "login failed", Toast.LENGTH_LONG).show();
        btn_login.setEnabled(true);
    }

    /**
     * Checks both fields before returning so both error messages can show at once. The email must
     * match Android's EMAIL_ADDRESS pattern, and the password length must be 4 to 10 inclusive:
     * "abc" fails, "abcd" passes. Only the length is checked, not the kinds of characters.
     */
    public boolean validate() {
        boolean valid = true;

        String email = _emailText.getText().toString();
        String password = _passwordText.getText().toString();

        if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            _emailText.setError("enter a valid email address");
            valid = false;
        } else {
            _emailText.setError(null);
        }

        if (password.isEmpty() || password.length() < 4 || password.length() > 10) {
            _passwordText.setError("between 4 and 10 alphanumeric characters");
            valid = false;
        } else {
            _passwordText.setError(null);
        }

        return valid;
    }


    private ArrayList<String> permissionsToRequest;
    private ArrayList<String> permissionsRejected = new ArrayList();
    private ArrayList<String> permissions = new ArrayList();
    /**
     * This code ties each requestPermissions call to the matching case in
     * onRequestPermissionsResult.
     */
    private final static int ALL_PERMISSIONS_RESULT = 107;
    private String Locations = null;

    /**
     * Runs the credential query off the main thread; its fields carry the matched row to
     * onPostExecute and then into GetSMSAPI.
     */
    public class UserLogin extends AsyncTask<String, String, String> {
        String UserEmail, Password, UserType, Ac_Year;
        Connection DbConn;
        String Schcd = "", Phone = "", AccType = "", SchInit = "", SchName = "", BlkCd = "";

        UserLogin(String Email, String Pass, String SAc_Year,String UserType) {
            UserEmail = Email;
            Password = Pass;
            Ac_Year = SAc_Year;
            this.UserType = UserType;

        }

        @Override
        protected void onPostExecute(String r) {
            try {
                // On failure the connection is closed here. On success it stays open and passes to
                // GetSMSAPI, which closes it, and the dialog stays up until that task ends.
                if (isLogin == false) {
                    Toast.makeText(getBaseContext(), "Check Mobile & Password", Toast.LENGTH_LONG).show();
                    if (progressBar.isShowing()) {
                        progressBar.dismiss();
                    }
                    if (DbConn != null) DbConn.close();
                } else {
                    new GetSMSAPI(UserEmail, AccType, Phone, Ac_Year, BlkCd, SchName, SchInit, Schcd, DbConn).execute("");
                }

            } catch (Exception ex) {
                Toast.makeText(getBaseContext(), "" + ex.getMessage(), Toast.LENGTH_LONG).show();
            }

        }

        @Override
        protected String doInBackground(String... f_url) {
            isLogin = false;
            try {

                // A null connection or any exception leaves isLogin false, so both end in the same
                // "Check Mobile & Password" toast; the exception is only logged.
                DbConn = dbconnection.getConnection();
                if (DbConn != null) {
                    String SqlStr="";
                    // Parents are matched by Mobile, Password, academic year and an InSchool
                    // status; every other type is matched by UserName, Password and an Active
                    // account. The email field therefore carries a mobile number or a user name
                    // depending on the type.
                    if(UserType.equals("Parent")){
                        SqlStr="select *  from Steps_studata where Mobile =? and Password =? and  ac_year =? and Status ='InSchool'";

                    }else{
                        SqlStr="select *  from userLogin where UserName =? and Password =? and AccStatus='Active'";

                    }
                    PreparedStatement preparedStmt = DbConn.prepareStatement(SqlStr);
                    preparedStmt.setString(1, UserEmail);
                    preparedStmt.setString(2, Password);
                    // Only the parent query has a third placeholder, so the year is bound for it
                    // alone.
                    if(UserType.equals("Parent")) {
                        preparedStmt.setString(3, Ac_Year);
                    }
                    ResultSet rs1 = preparedStmt.executeQuery();
                    // Only the first matching row is used. Parent rows supply no block code,
                    // school name or initial, so those stay empty strings.
                    if(UserType.equals("Parent")) {
                        if (rs1.next()) {
                            isLogin = true;
                            Schcd = rs1.getString("SchCd");
                            AccType = "Parent";
                            Phone = rs1.getString("Mobile");
                        }
                    }else{
                        if (rs1.next()) {
                            isLogin = true;
                            Schcd = rs1.getString("SchCd");
                            AccType = rs1.getString("AccType");
                            Phone = rs1.getString("Phone");
                            BlkCd = rs1.getString("Blkcd");
                            SchName = rs1.getString("SchName");
                            SchInit = rs1.getString("SchInitial");
                        }
                    }
                }
            } catch (Exception e) {
                Log.w("Error connection", "" + e.getMessage());
            }
            return "";
        }

    }

    /**
     * Takes over the login results and open connection from UserLogin, fetches the school's SMS
     * settings, then completes the session and navigation on the main thread.
     */
    class GetSMSAPI extends AsyncTask<String, String, String> {
        Connection DbConn;
        String Schcd = "", Phone = "", AccType = "", SchInit = "", SchName = "", BlkCd = "", SMSAPI = "";
        String UserEmail, Ac_Year;
        public String SMSSender, SMSEmail, SMSHash, UserName, URLs;
        public String SMSStatus = "";

        public GetSMSAPI(String Email, String SAccType, String SPhone, String SAc_Year, String SBlkCd, String SSchName, String SSchInit, String SSchcd, Connection Con) {
            UserEmail = Email;
            AccType = SAccType;
            Phone = SPhone;
            Ac_Year = SAc_Year;
            BlkCd = SBlkCd;
            SchName = SSchName;
            SchInit = SSchInit;
            Schcd = SSchcd;
            DbConn = Con;
        }

        @Override
        protected void onPostExecute(String r) {
            if (progressBar.isShowing()) {
                progressBar.dismiss();
            }
            // The SMS fields stay null if no settings row was found or the query failed; the
            // session is still created and the sync screen still opens. The session is saved
            // before the sync screen starts, and login is not finished.
            session.createLoginSession(Schcd, UserEmail, "Panipat", AccType, Phone, Ac_Year, BlkCd, SchName, SchInit, SMSEmail, SMSHash, SMSSender, SMSAPI, URLs);


            Intent i = new Intent(login.this, SchSyncSqltoLite.class);
            startActivity(i);

        }

        @Override
        protected String doInBackground(String... f_url) {
            try {
                if (DbConn != null) {
                    // Descending APIId order makes the single row read below the one with the
                    // highest APIId for this school.
                    String QrySMS = "select * from  SMSAPI where schcd=? order by APIId desc";
                    PreparedStatement stmtSMS = DbConn.prepareStatement(QrySMS);
                    stmtSMS.setString(1, Schcd);
                    ResultSet rsSMS = stmtSMS.executeQuery();
                    if (rsSMS.next()) {
                        SMSEmail = rsSMS.getString("Email");
                        SMSHash = rsSMS.getString("HashCode");
                        SMSAPI = rsSMS.getString("APIKey");
                        URLs = rsSMS.getString("URL");
                        SMSSender = rsSMS.getString("Sender");
                        SMSStatus = rsSMS.getString("Status");
                    }
                    // The connection is closed here on the success path, which ends its use by
                    // both tasks.
                    DbConn.close();
                }
            } catch (SQLException ex) {
                Log.d("SMSAPI", ex.getMessage());
            }
            return "";
        }

    }


}
