/*
 * Builds the home screen for a school-level account. It checks the session, reads the stored user
 * details, and fills the header: the welcome name, the school name from the local SQLite tables,
 * an address from the village and block tables, and a code fetched from the remote database. Every
 * menu button uses this activity as its click listener, and onClick routes each click by view id
 * to the screen it opens. The periodic block in onCreate re-checks the account with the server and
 * writes one login-history row through updateLogin.
 */
package saini.schoolmate.school;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import dao.DatabaseOpenHelper;
import dao.step_village;
import dao.steps_block;
import dao.steps_school;

import dbconnect.SessionManager;
import dbconnect.dbconnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.HashMap;

import saini.schoolmate.ChangePassword;
import saini.schoolmate.Parents.ParentViewNoticeBoard;
import saini.schoolmate.R;
import saini.schoolmate.sendbulkemail;

public class SchoolMasterActivity extends AppCompatActivity implements View.OnClickListener {
    SessionManager session;
    /**
     * Static, so its value is shared by every instance. The block in onCreate runs only when the
     * value is a multiple of 5, e.g. 5 or 10. At its starting value 1, 1 % 5 = 1, so the block is
     * skipped.
     */
    static int loginCheckCounter=1;
    String UserName, SchCd;
    private String Locations,CurLocations,Email;
    private ImageButton ViewLogoutButton,signupButton,ManageAccountButton, ChangePassButton, UserListButton,ViewSchoolButton,
            SendBulkEmailButton,SendBulkSMSButton,btnBulkEmailGroup,btnAddEventsGroup,btnBulkSMSGroup,btnViewEventsGroup,btnWhatsNew,btnDeleteWhatsNew
            ,btnUpdateSchools,btnEnrRpt;
    private TextView txtSignUp, txtDeleteUser, txtViewUser,txtViewWelcom,txtschName,txtviewDSECode,txtviewLocation;
    private boolean checklogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_master);
        txtSignUp = (TextView) findViewById(R.id.txtsingup);
        txtDeleteUser = (TextView) findViewById(R.id.txtAccountDelete);
        txtViewUser = (TextView) findViewById(R.id.txtViewAccount);
        txtschName= (TextView)findViewById(R.id.txtviewSchName);
        txtviewDSECode=(TextView)findViewById(R.id.txtviewDSECode);
        txtviewLocation=(TextView)findViewById(R.id.txtviewSchCat);
        session = new SessionManager(getApplicationContext());
        session.checkLogin();
        HashMap<String, String> user = session.getUserDetails();
        String Phone = user.get("Phone");
        UserName = user.get("email");
        // UDISECOCE holds the school code that drives the school name, address and code lookups on
        // this screen.
        SchCd = user.get("UDISECOCE");
        String AccType = user.get("AccType");
        // every fifth check re-validates the account and records the login
        if (loginCheckCounter %5==0)
        {
            if (!dbconnection.checkAccStatus(UserName))
            {
                // logoutUser does not end onCreate, so the login-history row below is still
                // written and the rest of the screen is still built.
                session.logoutUser();
            }
            java.util.Date currentDate = Calendar.getInstance().getTime();
            // getDateTimeInstance uses the device's default locale and style, so the stored
            // logdate text depends on device settings.
            DateFormat setdate = DateFormat.getDateTimeInstance();
            String strDate = setdate.format(currentDate);
            updateLogin(UserName,Locations,strDate);
        }
        String District = user.get("District");
        txtViewWelcom=(TextView)findViewById(R.id.txtviewWelcom);
        // Appends to the layout's existing text, so the view shows its label followed by the
        // user's email value.
        txtViewWelcom.setText(txtViewWelcom.getText()+UserName);
        ViewLogoutButton=(ImageButton)findViewById(R.id.btnadminlogout);
        ViewLogoutButton.setOnClickListener(this);
        signupButton=(ImageButton)findViewById(R.id.btnsingup);
        signupButton.setOnClickListener(this);
        ManageAccountButton=(ImageButton)findViewById(R.id.btnAccountdelete);
        ManageAccountButton.setOnClickListener(this);
        UserListButton=(ImageButton)findViewById(R.id.btnAccount);
        UserListButton.setOnClickListener(this);
        ChangePassButton=(ImageButton)findViewById(R.id.btnChangePassword);
        ChangePassButton.setOnClickListener(this);
        ViewSchoolButton=(ImageButton)findViewById(R.id.btnViewSchools);
        ViewSchoolButton.setOnClickListener(this);
        SendBulkEmailButton=(ImageButton)findViewById(R.id.btnBulkEmail);
        SendBulkEmailButton.setOnClickListener(this);
        btnUpdateSchools=(ImageButton)findViewById(R.id.btnUpdateSchool);
        btnUpdateSchools.setOnClickListener(this);
        SendBulkSMSButton=(ImageButton)findViewById(R.id.btnBulkSMS);
        SendBulkSMSButton.setOnClickListener(this);
        btnBulkEmailGroup=(ImageButton)findViewById(R.id.btnEmailOfficial);
        btnBulkEmailGroup.setOnClickListener(this);
        btnBulkSMSGroup=(ImageButton)findViewById(R.id.btnBulkSMOfficials);
        btnBulkSMSGroup.setOnClickListener(this);
        btnAddEventsGroup=(ImageButton)findViewById(R.id.btnAddEvents);
        btnAddEventsGroup.setOnClickListener(this);
        btnViewEventsGroup=(ImageButton)findViewById(R.id.btnViewEvents);
        btnViewEventsGroup.setOnClickListener(this);
        btnWhatsNew=(ImageButton)findViewById(R.id.btnWhatsNew);
        btnWhatsNew.setOnClickListener(this);
        // This readable database is used only for the school name lookup; getLocation opens its
        // own helpers for each of its lookups.
        DatabaseOpenHelper databaseOpenHelper = new DatabaseOpenHelper(SchoolMasterActivity.this);
        SQLiteDatabase db = databaseOpenHelper.getReadableDatabase();
        steps_school steps_schoolObj = new steps_school(db);
        String SchName=steps_schoolObj.GetSchoolName(SchCd);
        txtschName.setText(txtschName.getText()+SchName);
        // Location and code are filled after the school name, and getDSEcode runs its remote query
        // synchronously inside onCreate.
        txtviewLocation.setText(getLocation(SchCd));
        getDSEcode();

    }
    /**
     * Reads the school's row from steps_Master for a fixed academic-year value and appends its
     * SUPVAR1 column to the code label. Only the first matching row is used. With no connection,
     * no row or any exception, the label keeps its layout text, because the catch block does
     * nothing.
     */
    void getDSEcode() {
        String strDSEcode="";
        try {
            PreparedStatement stmt;
            Connection conn = null;
            conn = dbconnection.getConnection();
            if (conn != null) {
                stmt = conn.prepareStatement("select SchCD,SUPVAR1, Mobile1,Mobile2,Email from steps_Master where SchCD  =? and ac_year='2016-17'");
                stmt.setString(1, String.valueOf(SchCd));
                ResultSet res = stmt.executeQuery();

                if (res.next()) {
                    strDSEcode = res.getString("SUPVAR1");
                    txtviewDSECode.setText(txtviewDSECode.getText()+strDSEcode);
                }
                conn.close();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Each lookup has its own try block, so a failure in one still lets the other append. For
     * village X and block Y it returns "Address:X, Block :Y" followed by the fixed district
     * suffix. If the village lookup throws, the result starts directly with ", Block :".
     */
    public String getLocation(String schcd)
    {String Address="";
        try
        {
            Address="Address:"+ new step_village(new DatabaseOpenHelper(SchoolMasterActivity.this).getReadableDatabase()).getVillageNameBySchCD(schcd);
        }
        catch (Exception ee){

            Log.w("Connection VillName ",ee.getMessage());}
        try
        {
            Address=Address+", Block :"+ new steps_block(new DatabaseOpenHelper(SchoolMasterActivity.this).getReadableDatabase()).getBlockNameBySchCD(schcd);
        }
        catch (Exception ex){Log.w("Connection BlkName :",ex.getMessage());}
        Address=Address+" ,Distt:- Panipat";
        return Address;
    }
    /**
     * Inserts one loginhistory row holding the email, the location text and the formatted date.
     * String.valueOf turns a null argument into the text "null". An SQLException is caught and
     * ignored, so the caller gets no signal of failure.
     */
    void updateLogin(String Email,String Location,String logindate) {
        try {
            Connection conn = null;
            conn = dbconnection.getConnection();
            Log.w("Connection", "open");
            if (conn != null) {
                PreparedStatement psNew = conn.prepareStatement("Insert into loginhistory(Email,Locations,logdate) values (?,?,?)");
                psNew.setString(1, String.valueOf(Email));
                psNew.setString(2, String.valueOf(Location));
                psNew.setString(3, String.valueOf(logindate));
                psNew.executeUpdate();
            }
        }
        catch (SQLException ex) {
        }

    }

    @Override
    public void onClick(View v) {
        // Every button registered in onCreate sends its clicks here, and an id with no matching
        // case falls to default and does nothing.
        switch(v.getId())
        {
            case R.id.btnadminlogout:
                // Ends the session through SessionManager; this activity itself is not finished
                // here.
                session.logoutUser();
                break;
            case R.id.btnsingup:
                startActivity(new Intent(SchoolMasterActivity.this,SchAddUsersActivity.class));
                break;
            case R.id.btnAccountdelete:
                startActivity(new Intent(SchoolMasterActivity.this,SchManageAccountActivity.class));
                break;
            case R.id.btnAccount:
                startActivity(new Intent(SchoolMasterActivity.this,SchviewTchActivity.class));
                break;
            case R.id.btnChangePassword:
                startActivity(new Intent(SchoolMasterActivity.this,ChangePassword.class));
                break;
            case R.id.btnBulkEmail:
                startActivity(new Intent(SchoolMasterActivity.this,sendbulkemail.class));
                break;
            case R.id.btnBulkSMS:
                startActivity(new Intent(SchoolMasterActivity.this,SchSmsStudentActivity.class));
                break;
            case R.id.btnEmailOfficial:
                startActivity(new Intent(SchoolMasterActivity.this,SchEmailTchActivity.class));
                break;
            case R.id.btnBulkSMOfficials:
                startActivity(new Intent(SchoolMasterActivity.this,SchSMsTchActivity.class));
                break;
            case R.id.btnWhatsNew:
                startActivity(new Intent(SchoolMasterActivity.this, ParentViewNoticeBoard.class));
                break;
            case R.id.btnViewSchools:
               // The dialog appears over this screen while the school list activity starts. A
               // Handler bound to the main thread then dismisses it after 1000 ms, whether or not
               // the new screen has finished loading.
               final ProgressDialog progressDialog = new ProgressDialog(SchoolMasterActivity.this,
                       R.style.AppTheme_Dark_Dialog);
               progressDialog.setIndeterminate(true);
               progressDialog.setMessage("Loading...");
               progressDialog.show();
                startActivity(new Intent(SchoolMasterActivity.this,SchViewSchoolActivity.class));
                new android.os.Handler().postDelayed(
                        new Runnable() {
                            public void run()
                            {progressDialog.dismiss();
                            }
                        }, 1000);
                break;
            default:break;

        }

    }
    @Override
    public void onBackPressed() {
        // Sends the whole task to the background instead of finishing this activity, so pressing
        // back leaves the app running with this screen still on top.
        moveTaskToBack(true);
    }
}
