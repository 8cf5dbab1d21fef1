/*
 * Registers a new account from a form. A tap on the submit button runs ConnectToDatabase, which
 * reads the five inputs and checks them locally. It then asks the database three times whether the
 * user name, phone or email is already in userLogin, and inserts one row only if none of them is.
 * Each lookup and the insert open their own connection from dbconnection.getConnection and close
 * it themselves. The view fields are bound in onCreate, so onCreate must run before any other
 * method, and every outcome reaches the user through a Toast.
 */
package saini.schoolmate;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import dbconnect.dbconnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class signup extends AppCompatActivity implements View.OnClickListener {

    private Button signupButton;
    private EditText edEmail;
    private EditText edPassword;
    private EditText edUserName;
    private EditText edPhone;
    /**
     * The text of this spinner's selected item becomes the AccType column of the inserted row.
     */
    private Spinner edAccType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        signupButton = (Button) findViewById(R.id.BtnSubmit);
        signupButton.setOnClickListener(this);
        edEmail = (EditText) findViewById(R.id.txtemail);
        edPassword = (EditText) findViewById(R.id.txtPassword);
        edUserName = (EditText) findViewById(R.id.txtUserName);
        edPhone = (EditText) findViewById(R.id.txtPhone);
        edAccType = (Spinner) findViewById(R.id.spinAcctype);

    }

    /**
     * Empties the four text inputs after a successful insert; the account-type spinner keeps its
     * selection.
     */
    void clear(){

        edEmail.setText("");edPassword.setText("");edUserName.setText("");edPhone.setText("");
    }

    /**
     * Returns true only when at least one userLogin row has exactly this Email. Any exception,
     * including a failed connection, is logged and yields false, so ConnectToDatabase goes on as
     * if the email were free.
     */
    private boolean checkEmail(String email) {

        boolean checkrec=false;
        try {

            Connection con = dbconnection.getConnection();
            Log.w("Connection", "open");
            PreparedStatement stmt = con.prepareStatement("select *  from userLogin where Email =?");
            stmt.setString(1, email);
            ResultSet rs = stmt.executeQuery();
            // Only whether a first row exists matters; none of its columns are read.
            if (rs.next()) {
                con.close();
                checkrec=true;

            } else {
                con.close();

            }
        } catch (Exception e) {
            Log.w("Error connection", "" + e.getMessage());
        }
        return checkrec;
    }

    /**
     * Same lookup as checkEmail on the phone column: true when a matching row exists, false when
     * none does or when anything throws.
     */
    private boolean checkPhone(String phone) {
        boolean checkrec=false;
        try {

            Connection con = dbconnection.getConnection();
            Log.w("Connection", "open");
            PreparedStatement stmt = con.prepareStatement("select *  from userLogin where phone =?");
            stmt.setString(1, phone);
            ResultSet rs = stmt.executeQuery();
            if (rs.next()){
                con.close();
                checkrec= true;

            }else{con.close();}
        } catch (Exception e) {
            Log.w("Error connection", "" + e.getMessage());
        }
        return checkrec;
    }

    /**
     * Same lookup on the UserName column; ConnectToDatabase passes it the user name input.
     */
    private boolean checkUserName(String email) {
        boolean checkrec=false;
        try {

            Connection con = dbconnection.getConnection();
            Log.w("Connection", "open");
            PreparedStatement stmt = con.prepareStatement("select *  from userLogin where UserName =?");
            stmt.setString(1, email);
            ResultSet rs = stmt.executeQuery();
            if (rs.next()) {
                con.close();
                checkrec= true;

            }else{con.close();}
        } catch (Exception e) {
            Log.w("Error connection", "" + e.getMessage());
        }
        return checkrec;
    }

    /**
     * The format check only looks for an '@' anywhere, so "a@" passes and "ab" fails.
     */
    private boolean isEmailValid(String email) {
        return email.contains("@");
    }

    /**
     * Needs at least five characters: "abcd" (4) fails and "abcde" (5) passes.
     */
    private boolean isPasswordValid(String password) {
        return password.length() > 4;
    }


    /**
     * Collects the form, stops at the first failed check, and otherwise inserts the account. Any
     * exception thrown inside, for example by the insert, is caught at the end and shown as an
     * "Error" Toast with its message.
     */
    public void ConnectToDatabase() {

        try {

          String  email=edEmail.getText().toString();
            String  userName=edUserName.getText().toString();
            String  passwo=edPassword.getText().toString();
            String  phone=edPhone.getText().toString();
            String  accType=edAccType.getSelectedItem().toString();

            // Checks run in this order and stop at the first failure, so the three database
            // lookups run only for a complete form.
            if (TextUtils.isEmpty(passwo) || !isPasswordValid(passwo)) {
                Toast.makeText(this, "Check Password", Toast.LENGTH_LONG).show();
                return;
            } else if (email.length() == 0) {
                Toast.makeText(this, "Check Email is empty", Toast.LENGTH_LONG).show();
                return;
            } else if (phone.length() == 0) {
                Toast.makeText(this, "Check Phone", Toast.LENGTH_LONG).show();
                return;
            } else if (userName.length() == 0) {
                Toast.makeText(this, "Check UserName", Toast.LENGTH_LONG).show();
                return;
            } else if (!isEmailValid(email)) {
                Toast.makeText(this, "Check Email format", Toast.LENGTH_LONG).show();
                return;
            } else if (checkUserName(userName)){
                Toast.makeText(this, "UserName already exist", Toast.LENGTH_LONG).show();
                return;
            } else if (checkPhone(phone)){
                Toast.makeText(this, "Phone already exist", Toast.LENGTH_LONG).show();
                return;
            } else if (checkEmail(email)) {
                Toast.makeText(this, "Email already exist", Toast.LENGTH_LONG).show();
                return;
            }else {

                // A fresh connection for the insert; when getConnection returns null, nothing is
                // inserted and no message is shown.
                Connection con = dbconnection.getConnection();
                if (con != null) {
                    Log.w("Connection", "open");
                    Statement stmt = con.createStatement();
                    // Insert query
                    String insertQuery = "insert into userLogin(UserName,Password,AccStatus,AccType,Email,Phone) values (?,?,?,?,?,?)";
                    PreparedStatement preparedStatement = con.prepareStatement(insertQuery);
                    preparedStatement.setString(1, userName);
                    preparedStatement.setString(2, passwo);
                    // New accounts always start with AccStatus "Active".
                    preparedStatement.setString(3, "Active");
                    preparedStatement.setString(4, accType);
                    preparedStatement.setString(5, email);
                    preparedStatement.setString(6, phone);
                    // executeUpdate runs while the Toast text is built, so the message ends with
                    // the inserted row count, normally 1.
                    Toast.makeText(this, "Account Regsitered sucessfully" + preparedStatement.executeUpdate(), Toast.LENGTH_LONG).show();
                    Log.d("PreparedStmt", "Success");
                    // The form is cleared only after executeUpdate returns, so an insert that
                    // throws leaves the inputs in place for another try.
                    clear();
                    con.close();
                }
            }

        }catch (Exception e) {
            Toast.makeText(this, "Error  " + e.getMessage(), Toast.LENGTH_LONG).show();
            Log.w("Error connection",  "" + e.getMessage());
        }
    }
    /**
     * Only the submit button is given this listener in onCreate; any other id falls through the
     * switch and does nothing.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.BtnSubmit:

                ConnectToDatabase();
                break;

        }
    }

}
