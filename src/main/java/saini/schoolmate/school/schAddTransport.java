/*
 * Registers a transport account for the logged-in user's school. onCreate caches the school code
 * and year from the session. onClick validates the form fields in a fixed order and checks the
 * remote userLogin table for a duplicate user name. Only then does it start regsiterTransport,
 * which inserts the row on a worker thread, reports the outcome in onPostExecute, and clears the
 * form on success.
 */
package saini.schoolmate.school;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import dbconnect.SessionManager;
import dbconnect.dbconnection;

import java.io.IOError;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;

import saini.schoolmate.R;

public class schAddTransport extends AppCompatActivity implements View.OnClickListener {
    private EditText edEmail, edUserName, edPassword,edPhone,edAssignClass;
    private Button signupButton,btnAssignClass;
    /**
     * Static, so the school code is shared by all instances and overwritten each time onCreate
     * reads the session. regsiterTransport keeps its own copy, taken when the task is built.
     */
    static String SchCd="",Ac_year="";
    SessionManager session;
    ProgressDialog progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sch_add_transport);

        signupButton = (Button) findViewById(R.id.BtnSubmit);
        signupButton.setOnClickListener(this);
        progressBar = new ProgressDialog(schAddTransport.this,
                R.style.AppTheme_Dark_Dialog);
        progressBar.setCancelable(true);

        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        edEmail = (EditText) findViewById(R.id.txtemail);
        edPassword = (EditText) findViewById(R.id.txtPassword);
        edUserName = (EditText) findViewById(R.id.txtUserName);
        edPhone = (EditText) findViewById(R.id.txtPhone);
        session = new SessionManager(getApplicationContext());
        session.checkLogin();
        HashMap<String, String> user = session.getUserDetails();
        String Phone = user.get("Phone");
        SchCd = user.get("UDISECOCE");
        Ac_year = user.get("AC_Year");

    }

    /**
     * Returns true when the name is taken or the lookup throws, and both cases stop registration.
     * Returns false when the name is free or no connection is available, which lets onClick go on
     * to register.
     */
    private boolean checkUserName(String UserName) {
        boolean chechUsersName = false;
        try {
            PreparedStatement stmt;
            Connection conn = null;
            conn = dbconnection.getConnection();
            if (conn != null) {
                stmt = conn.prepareStatement("select *  from userLogin where UserName =?");
                stmt.setString(1, String.valueOf(UserName));
                ResultSet res = stmt.executeQuery();
                if (res.next()) {
                    conn.close();
                    chechUsersName = true;
                    Toast.makeText(schAddTransport.this, "UserName already exist", Toast.LENGTH_LONG).show();
                    return true;

                } else {
                    conn.close();
                    return false;
                }


            }

        } catch (Exception ee) {
            Log.w("Error connection", "" + ee.getMessage());
            chechUsersName = true;
            Toast.makeText(schAddTransport.this, "Account not Registered", Toast.LENGTH_LONG).show();
        }


        return chechUsersName;
    }

    void clear() {

        edEmail.setText("");
        edPassword.setText("");
        edUserName.setText("");
        edPhone.setText("");
    }

    /**
     * Only checks for an "@" anywhere in the text, so "a@b" passes and "ab" fails.
     */
    private boolean isEmailValid(String email) {
        return (email.contains("@"));
    }

    /**
     * Requires at least 5 characters: "abcd" (4) is rejected and "abcde" (5) is accepted.
     */
    private boolean isPasswordValid(String password) {
        return password.length() > 4;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.BtnSubmit:
                String email = edEmail.getText().toString();
                String UserName = edUserName.getText().toString();
                // The account type is fixed here; the form has no field for it.
                String AccType = "Transport";
                String Password = edPassword.getText().toString();
                String Phone = edPhone.getText().toString();
                // Checks run in the order password, empty email, phone, user name, email format.
                // The first failure shows its toast and stops, and only a form passing all of them
                // reaches the duplicate-name query.
                if (TextUtils.isEmpty(Password) || !isPasswordValid(Password)) {

                    Toast.makeText(schAddTransport.this, "Check Password", Toast.LENGTH_LONG).show();

                } else {
                    if (email.length()==0) {
                        Toast.makeText(schAddTransport.this, "Check Email is empty", Toast.LENGTH_LONG).show();
                    }
                    else {
                        if ( Phone.length()== 0) {
                            Toast.makeText(schAddTransport.this, "Check Phone", Toast.LENGTH_LONG).show();
                        }
                        else {

                            if ( UserName.length()== 0) {
                                Toast.makeText(schAddTransport.this, "Check UserName", Toast.LENGTH_LONG).show();
                            }
                            else {

                            if (!isEmailValid(email)) {
                                Toast.makeText(schAddTransport.this, "Check Email format", Toast.LENGTH_LONG).show();
                            }
                            else {

                                Log.w(" Global School Code", ""+SchCd);
                                boolean chechUsersName = checkUserName(UserName);
                                // When the name is taken or the check threw, no task starts and
                                // control falls through to default, which only breaks.
                                if (!chechUsersName) {
                                    new regsiterTransport(email, UserName, Password,Phone,AccType, SchCd).execute("");
                                    // onPostExecute dismisses this dialog on both success and
                                    // failure.
                                    progressBar.show();
                                    break;
                                }
                            }
                            }
                        }

                    }

                }

            default:
                break;
        }
    }


    public class regsiterTransport extends AsyncTask<String, String, String> {
        /**
         * These fields shadow the outer class's, so the insert uses the values captured when the
         * task was built, even if the static SchCd changes later.
         */
        String UserName, Password, AccType, email,Phone,SchCd;

        public regsiterTransport(String email, String UserName, String Password,String Phone,String AccType, String SchCd) {
            this.email = email;
            this.UserName = UserName;
            this.Password = Password;
            this.Phone=Phone;
            this.AccType = AccType;
            this.SchCd = SchCd;

        }

        @Override
        protected void onPostExecute(String result) {
            // Only the exact string "Success" from doInBackground counts. The empty string
            // returned when there is no connection or an exception occurs shows the failure toast
            // and keeps the form contents.
            if (result.equals("Success")) {
                Toast.makeText(schAddTransport.this, "Account Registered Sucessfully", Toast.LENGTH_LONG).show();
                progressBar.dismiss();
                clear();
            } else {
                Toast.makeText(schAddTransport.this, "Account not Registered", Toast.LENGTH_LONG).show();
                progressBar.dismiss();
            }


        }

        @Override
        protected String doInBackground(String... params) {
            try {
                Statement stmt;
                Connection conn = null;
                conn = dbconnection.getConnection();
                if (conn != null) {
                    stmt = conn.createStatement();
                    // The new account is stored with AccStatus 'Active' and the school code
                    // captured by this task.
                    PreparedStatement psNew = conn.prepareStatement("insert into userLogin(UserName,Password,AccStatus,AccType,Email,Phone,SchCd) values (?,?,?,?,?,?,?)");
                    psNew.setString(1,UserName);
                    psNew.setString(2,Password);
                    psNew.setString(3,"Active");
                    psNew.setString(4, AccType);
                    psNew.setString(5,email);
                    psNew.setString(6,Phone);
                    psNew.setString(7,SchCd);
                    Log.w("School Code", ""+SchCd);
                    psNew.executeUpdate();
                    conn.close();
                    // "Success" is returned only after executeUpdate completes without throwing.
                    return "Success";
                }

            } catch (Exception ee) {
                try {
                    Log.w("Error connection", "" + ee.getMessage());

                } catch (Exception ex) {
                } catch (IOError ey) {
                }

            }
            catch(IOError eyy)
            {}

            return "";

        }
    }
}
