/*
 * Registers a staff member for the logged-in school in a remote database reached through
 * dbconnection, as a chain of three AsyncTasks started by the submit button. checkUserName looks
 * for the mobile number in userLogin. Only when no match is found does it start regsiterTeacher,
 * which inserts a login row with account type "Teacher". If that returns "Success",
 * AddTeacherDetails works out the next employee number for the school and inserts the EmpDetails
 * row. Each step re-reads the form on the UI thread, and whichever step ends the chain dismisses
 * the progress dialog shown at submit.
 */
package saini.schoolmate.school;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import dbconnect.SessionManager;
import dbconnect.dbconnection;

import java.io.IOError;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

import saini.schoolmate.R;

public class SchAddUsersActivity extends AppCompatActivity implements View.OnClickListener {
    private Spinner spnrWorkType, spnrDesignation;
    private EditText txtEmpName, txtEmpFatherName, edTxtMobile, edTxtEmail;
    private Button signupButton, btnAssignClass;
    private EditText txtSalary;
    ProgressDialog progressBar;
    SessionManager session;
    /**
     * Static values filled from the session in onCreate. The inner tasks read them when building
     * their rows and employee numbers.
     */
    static String SchCd = "", Ac_year = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sch_add_users);
        signupButton = (Button) findViewById(R.id.BtnSubmit);
        signupButton.setOnClickListener(this);
        progressBar = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
        progressBar.setCancelable(true);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        spnrWorkType = (Spinner) findViewById(R.id.spnrWorkType);
        spnrDesignation = (Spinner) findViewById(R.id.spnrDesignation);
        txtEmpName = (EditText) findViewById(R.id.txtEmpName);
        txtEmpFatherName = (EditText) findViewById(R.id.txtEmpFatherName);
        edTxtMobile = (EditText) findViewById(R.id.edTxtMobile);
        edTxtEmail = (EditText) findViewById(R.id.edTxtEmail);
        txtSalary = (EditText) findViewById(R.id.txtSalary);

        session = new SessionManager(getApplicationContext());
        session.checkLogin();
        HashMap<String, String> user = session.getUserDetails();
        String name = user.get("Phone");
        SchCd = user.get("UDISECOCE");
        Ac_year = user.get("AC_Year");
    }

    void clear() {
        txtEmpName.setText("");
        txtEmpFatherName.setText("");
        edTxtEmail.setText("");
        txtSalary.setText("");
    }

    /**
     * A value counts as an email if it contains '@' anywhere, so "a@" passes.
     */
    private boolean isEmailValid(String email) {
        return email.contains("@");
    }

    private boolean isPasswordValid(String password) {
        return password.length() > 4;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.BtnSubmit) {
            String Email = edTxtEmail.getText().toString();
            String EmpName = txtEmpName.getText().toString();
            String FatherName = txtEmpFatherName.getText().toString();
            String Mobile = edTxtMobile.getText().toString();

            String WorkType = spnrWorkType.getSelectedItem().toString();
            String Designation = spnrDesignation.getSelectedItem().toString();

            // Checks run in this order and only the first failure is shown; salary and the two
            // spinners are not checked.
            if (Email.length() == 0) {
                Toast.makeText(this, "Check Email is empty", Toast.LENGTH_LONG).show();
            } else if (Mobile.length() == 0) {
                Toast.makeText(this, "Check Mobile", Toast.LENGTH_LONG).show();
            } else if (EmpName.length() == 0) {
                Toast.makeText(this, "Check EmpName", Toast.LENGTH_LONG).show();
            } else if (FatherName.length() == 0) {
                Toast.makeText(this, "Check EmpFatherName", Toast.LENGTH_LONG).show();
            } else if (!isEmailValid(Email)) {
                Toast.makeText(this, "Check Email format", Toast.LENGTH_LONG).show();
            } else {
                // The dialog shown here is dismissed by checkUserName on a duplicate, by
                // regsiterTeacher on failure, or by AddTeacherDetails at the end.
                checkUserName check = new checkUserName(Mobile);
                check.execute("");
                progressBar.show();
            }

        }
    }


    public class checkUserName extends AsyncTask<String, String, String> {
        Connection DbConn;
        String UserName;
        boolean found = false;

        checkUserName(String UserName1) {
            UserName = UserName1;
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                // If no connection comes back or the query throws, found stays false, and
                // onPostExecute goes on to registration.
                DbConn = dbconnection.getConnection();
                if (DbConn != null) {
                    // The mobile number is compared against UserName because regsiterTeacher
                    // stores the mobile as the user name.
                    PreparedStatement stmt_q1 = DbConn.prepareStatement("select *  from userLogin where UserName = ?");
                    stmt_q1.setString(1, UserName);
                    ResultSet rs1 = stmt_q1.executeQuery();
                    if (rs1.next()) {
                        found = true;
                    } else {
                        found = false;
                    }
                }
            } catch (Exception e) {

                Log.w("Error connection", "" + e.getMessage());
            }

            return "";
        }

        @Override
        protected void onPostExecute(String r) {
            if (!found) {

                String Email = edTxtEmail.getText().toString();
                String Mobile = edTxtMobile.getText().toString();

                // The mobile is passed as user name, phone and password alike. The connection
                // handed over is replaced inside regsiterTeacher's doInBackground.
                regsiterTeacher reg = new regsiterTeacher(Email, Mobile, Mobile, Mobile, "Teacher", SchCd, DbConn);
                reg.execute("");
            } else {
                Toast.makeText(SchAddUsersActivity.this, "Mobile Already Exist", Toast.LENGTH_LONG).show();
                progressBar.dismiss();
            }
        }
    }


    public class regsiterTeacher extends AsyncTask<String, String, String> {
        Connection DbConn;
        String email, UserName, Phone, Password, SchCd, AccType;

        public regsiterTeacher(String Email, String UserName1, String Phone1, String Password1, String Acc, String CoI, Connection DbConn1) {
            email = Email;
            UserName = UserName1;
            DbConn = DbConn1;
            Password = Password1;
            Phone = Phone1;
            AccType = Acc;
            SchCd = CoI;
        }

        @Override
        protected void onPostExecute(String r) {
            // Any result other than "Success" stops the chain here: the empty string from a null
            // connection or from an exception ends with "User not Created".
            if (!r.equals("Success")) {
                Toast.makeText(SchAddUsersActivity.this, "User not Created", Toast.LENGTH_LONG).show();
                progressBar.dismiss();
                return;
            }
            // The form is read again here, so the details row uses whatever the fields hold when
            // the login insert finishes.
            String Salary = txtSalary.getText().toString();
            String Email = edTxtEmail.getText().toString();
            String EmpName = txtEmpName.getText().toString();
            String FatherName = txtEmpFatherName.getText().toString();
            String Mobile = edTxtMobile.getText().toString();

            String WorkType = spnrWorkType.getSelectedItem().toString();
            String Designation = spnrDesignation.getSelectedItem().toString();

            AddTeacherDetails addstDetails = new AddTeacherDetails(EmpName, FatherName, WorkType, Salary, Designation, Email, Mobile, DbConn);
            addstDetails.execute("");
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                DbConn = dbconnection.getConnection();
                if (DbConn != null) {
                    DbConn.createStatement();
                    PreparedStatement pst = DbConn.prepareStatement("insert into userLogin(UserName,Password,AccStatus,AccType,Email,Phone,SchCd) values (?,?,?,?,?,?,?)");
                    pst.setString(1, UserName);
                    pst.setString(2, Password);
                    // Every new login is created with AccStatus "Active".
                    pst.setString(3, "Active");
                    pst.setString(4, AccType);
                    pst.setString(5, email);
                    pst.setString(6, Phone);
                    pst.setString(7, SchCd);
                    Log.w("School Code", "" + SchCd);
                    pst.executeUpdate();

                    // The connection is closed before reporting success; AddTeacherDetails opens
                    // its own connections.
                    DbConn.close();
                    return "Success";
                }

            } catch (Exception e) {

                Log.w("Error connection", "" + e.getMessage());
            } catch (IOError e) {
            }


            return "";
        }


    }

    /**
     * Inserts the employee details row. The employee number is computed in onPreExecute and the
     * insert runs in doInBackground on a new connection.
     */
    public class AddTeacherDetails extends AsyncTask<String, String, String> {
        Connection DbConn;
        String EmpName, FatherName, WorkType, Salary, Designation, Email, Mobile, Eno;

        public AddTeacherDetails(String EmpName1, String FatherName1, String WorkType1, String Salary1, String Designation1, String Email1, String Mobile1, Connection DbConn1) {
            DbConn = DbConn1;
            EmpName = EmpName1;
            FatherName = FatherName1;
            WorkType = WorkType1;
            Salary = Salary1;
            Designation = Designation1;
            Email = Email1;
            Mobile = Mobile1;
        }

        /**
         * onPreExecute finishes on the UI thread before doInBackground starts, so Eno is set by
         * the time the insert runs. If the lookup throws, Eno stays null.
         */
        @Override
        protected void onPreExecute() {
            try {
                DbConn = dbconnection.getConnection();
                if (DbConn != null) {
                    // This fallback number is used only when the school has no EmpDetails rows
                    // yet. For example, a SchCd ending in "457" gives "457001", parsed as 457001.
                    // A code shorter than three characters, or with non-digits at the end, throws
                    // and is logged.
                    int EnoE = Integer.parseInt(SchCd.substring(SchCd.length() - 3) + "001");
                    // Rows are sorted in descending order so the first one is taken as the highest
                    // number. For example, 457012 yields the next Eno "457013".
                    final String salEmpCheck = "SELECT ENo FROM EmpDetails where Schcd = ? order by eno desc";
                    PreparedStatement stmt2 = DbConn.prepareStatement(salEmpCheck);
                    stmt2.setString(1, SchCd);
                    ResultSet rs2 = stmt2.executeQuery();
                    if (rs2.next()) {
                        Eno = String.valueOf(rs2.getInt("ENo") + 1);
                    } else {
                        Eno = String.valueOf(EnoE);
                    }
                    DbConn.close();
                }


            } catch (Exception e) {
                Log.w("Error GetEno", "" + e.getMessage());


            }
        }

        @Override
        protected void onPostExecute(String r) {
            // The same toast call reports both outcomes, chosen by whether doInBackground returned
            // "Success".
            Toast.makeText(SchAddUsersActivity.this, r.equals("Success") ? "User Created Sucessfully" : "User not Created", Toast.LENGTH_LONG).show();
            progressBar.dismiss();
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                // A new connection is opened because the one used in onPreExecute was closed
                // there.
                Connection connection = dbconnection.getConnection();
                if (connection != null) {
                    connection.createStatement();
                    PreparedStatement pst = connection.prepareStatement("insert into EmpDetails(Eno,EmpName,FatherName,WorkType,Salary,Designation,Email,Mobile,Schcd,Status ) values (?,?,?,?,?,?,?,?,?,?)");
                    pst.setString(1, Eno);
                    pst.setString(2, EmpName);
                    pst.setString(3, FatherName);
                    pst.setString(4, WorkType);
                    pst.setString(5, Salary);
                    pst.setString(6, Designation);
                    pst.setString(7, Email);
                    pst.setString(8, Mobile);
                    pst.setString(9, SchCd);
                    // Every new employee row is created with Status "Active".
                    pst.setString(10, "Active");
                    pst.executeUpdate();
                    connection.close();
                    return "Success";
                }

            } catch (Exception e) {

                Log.w("Error connection", "" + e.getMessage());
            } catch (IOError e) {

            }

            return "";
        }


    }

}
