/*
 * Rebuilds the app's local SQLite copy of one school's data from a remote JDBC database, then
 * sends the user to the panel for their account type. On the first launch with a connection,
 * MasterDataReset empties the local tables. Its onPostExecute calls SyncDataBase, and each import
 * AsyncTask starts the next one from its own onPostExecute, so the tables are refilled strictly
 * one after another, ending with ImportFromSchoolEvents, which closes the progress dialog and
 * routes the user. The school code from the session filters every remote query, and the academic
 * year filters many of them. The counter prg and the shared progress dialog are advanced only from
 * the tasks' onPostExecute methods, on the main thread. Later launches skip the import and route
 * straight to a panel.
 */
package saini.schoolmate.sqlSync;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import dao.DatabaseOpenHelper;

import dbconnect.InternetConnection;
import dbconnect.SessionManager;
import dbconnect.dbconnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import saini.schoolmate.Parents.ParentsPanel;
import saini.schoolmate.R;
import saini.schoolmate.Teacher.SchTchPanelActivity;
import saini.schoolmate.admin.AdminPanelActivity;
import saini.schoolmate.district.districtpanel;
import saini.schoolmate.login;
import saini.schoolmate.school.SchPanelActivity;
import saini.schoolmate.syncservice.InternetReciever;

/**
 * Activity shown while the sync runs. Its fields hold the session values and progress state that
 * every inner task class reads or updates, so the tasks cannot be used apart from an instance of
 * this activity.
 */
public class SchSyncSqltoLite extends AppCompatActivity {

    /**
     * Horizontal, non-cancelable dialog with a maximum of 12. It is created in onCreate, shown by
     * SyncDataBase, and dismissed only in ImportFromSchoolEvents.onPostExecute after the last step
     * of the chain.
     */
    ProgressDialog progressBar;
    /**
     * Counts import steps that brought in at least one row, not rows. Each task's onPostExecute
     * increments it and pushes it to progressBar only when its row counter k is at least 1, so a
     * step that is empty or failed leaves the bar where it was.
     */
    int prg = 0;
    /**
     * Local database handle opened in onCreate. The import tasks that do not open a handle of
     * their own (UserLogin, Location, Route, RouteDetails, Course, Sections, StreamDetail) write
     * through this one.
     */
    private SQLiteDatabase sqLiteDatabase;
    /**
     * Copied from the session in onCreate. Schcd and Ac_year are bound as parameters to the remote
     * queries, and AccType selects the panel that is opened, both in onCreate and after the import
     * chain finishes.
     */
    String UserName, AccType, Schcd;
    private String Ac_year;
    /**
     * Read in onCreate and consulted again through isLoggedIn when routing after the sync, so a
     * session that changes during the import affects where the user is sent.
     */
    SessionManager session;
    Context context;
    private ArrayList<String> permissionsToRequest;
    /**
     * Collects permissions still denied after a request result, in the order they are checked.
     * Only the first entry is used to decide whether the rationale dialog appears, but a
     * re-request from that dialog asks for all of them.
     */
    private ArrayList<String> permissionsRejected = new ArrayList<>();
    private ArrayList<String> permissions = new ArrayList<>();
    /**
     * Request code that onRequestPermissionsResult matches before handling the result; callbacks
     * with any other code fall through the switch and are ignored.
     */
    private static final int ALL_PERMISSIONS_RESULT = 107;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sch_sync_sqlto_lite);
        context = this;
        // The dialog is only built here and is not shown, so a later launch that routes straight
        // to a panel never displays it; SyncDataBase shows it when an import starts.
        progressBar = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
        progressBar.setCancelable(false);
        progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Progress is measured in steps, not rows: each import step that copies at least one row
        // adds one, so the bar reaches 12 only when at least twelve steps find data.
        progressBar.setMax(12);
        session = new SessionManager(getApplicationContext());
        // The keys read below must match the ones SessionManager stores. A key that is missing
        // gives null for that field, and a null Schcd or Ac_year is then bound as the query
        // parameter.
        HashMap<String, String> user = session.getUserDetails();
        AccType = user.get("AccType");
        Schcd = user.get("UDISECOCE");
        UserName = user.get("email");
        Ac_year = user.get("AC_Year");
        // Opens the activity-level handle kept in sqLiteDatabase; several import tasks insert
        // through it instead of opening their own.
        DatabaseOpenHelper session_base = new DatabaseOpenHelper(this);
        sqLiteDatabase = session_base.getReadWritableDatabase();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // The flag defaults to false, so a fresh install or cleared preferences takes the import
        // branch. It becomes true only after a reset and sync have been started with a connection
        // available.
        boolean firstRun = settings.getBoolean("firstTime", false);
        if (!firstRun) {
            // Without a connection nothing is started and the flag stays false, so the next launch
            // attempts the import again; meanwhile the activity simply keeps showing its own
            // layout and does not route anywhere.
            if (InternetConnection.checkConnection(getBaseContext())) {
                // Clearing comes first, and its onPostExecute starts the import chain, so every
                // local table is emptied before any row is inserted. The empty string argument is
                // not read by doInBackground.
                MasterDataReset sp = new MasterDataReset();
                sp.execute("");

                // Schedules repeated InternetReciever broadcasts every 10 * 60 * 1000 = 600000 ms,
                // i.e. every ten minutes, with the first trigger set to 15:00 of the current day.
                Intent myIntent = new Intent(context, InternetReciever.class);
                // Uses request code 0 and no flags. An equal intent passed here again yields the
                // matching PendingIntent, and setRepeating with the same PendingIntent replaces
                // the earlier alarm instead of adding a second one.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, myIntent, 0);
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(this.ALARM_SERVICE);
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                // Only the hour and minute are changed; the seconds and milliseconds stay from the
                // current time, so a launch at 09:12:37 produces a trigger time of 15:00:37 today.
                calendar.set(Calendar.HOUR_OF_DAY, 15);
                calendar.set(Calendar.MINUTE, 0);
                // RTC_WAKEUP counts in wall-clock time and wakes the device when the alarm is due,
                // so the broadcast is delivered even while the screen is off.
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 10 * 60 * 1000, pendingIntent);
                SharedPreferences.Editor editor = settings.edit();
                // commit() writes synchronously, so the flag is stored before onCreate returns.
                // For this first run, routing to a panel happens later, at the end of the import
                // chain, not in this method.
                editor.putBoolean("firstTime", true);
                editor.commit();
            }
        } else if (session.isLoggedIn() && AccType.equals("Admin")) {
            Intent i = new Intent(this, AdminPanelActivity.class);
            // FLAG_ACTIVITY_NEW_TASK starts the panel as a new task; this activity is not finished
            // here and remains on its own stack.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        } else if (session.isLoggedIn() && AccType.equals("School")) {
            Intent i = new Intent(this, SchPanelActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        } else if (session.isLoggedIn() && AccType.equals("Teacher")) {
            Intent i = new Intent(this, SchTchPanelActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        } else if (session.isLoggedIn() && AccType.equals("Transport")) {
            Intent i = new Intent(this, districtpanel.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        } else if (session.isLoggedIn() && AccType.equals("Parent")) {
            Intent i = new Intent(this, ParentsPanel.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        } else if (!session.isLoggedIn()) {
            Intent i = new Intent(this, login.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }
    }


    /**
     * On API 23 and above, opens the system screen where the user can allow this package to modify
     * system settings, and only if that is not yet allowed. Below API 23 it does nothing. The
     * package: URI makes the screen open on this app's own entry.
     */
    public void youDesirePermissionCode(Activity context) {
        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.System.canWrite(context)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    }

    /**
     * Returns the entries of wanted that hasPermission reports as not granted, keeping their
     * order. An empty input gives an empty list, and below API 23 the result is always empty
     * because hasPermission returns true there.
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
     * Runtime checks apply only from API 23; on older versions every permission is reported as
     * granted, since those platforms grant permissions at install time.
     */
    private boolean hasPermission(String permission) {
        if (canMakeSmores()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                return (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
            }
        }
        return true;
    }

    /**
     * Shows a plain dialog whose OK runs okListener and whose Cancel only closes it, with no
     * listener of its own.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * True from API 23 upward, i.e. above LOLLIPOP_MR1 (API 22), the versions where runtime
     * permission checks exist.
     */
    private boolean canMakeSmores() {
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {

            case ALL_PERMISSIONS_RESULT:
                for (String perms : permissionsToRequest) {
                    if (!hasPermission(perms)) {
                        permissionsRejected.add(perms);
                    }
                }

                if (permissionsRejected.size() > 0) {


                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (shouldShowRequestPermissionRationale(permissionsRejected.get(0))) {
                            showMessageOKCancel("These permissions are mandatory for the application. Please allow access.",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                requestPermissions(permissionsRejected.toArray(new String[permissionsRejected.size()]), ALL_PERMISSIONS_RESULT);
                                            }
                                        }
                                    });
                            // Returns early so the break below is skipped; from here the dialog
                            // drives any further request.
                            return;
                        }
                    }

                }

                break;
        }

    }

    /**
     * Starts the import chain from the main thread, showing the dialog first so it is visible
     * while the first step works in the background. It is called from
     * MasterDataReset.onPostExecute once the local tables have been cleared.
     */
    void SyncDataBase() {
        progressBar.show();
        ImportFromSteps_Studata sp = new ImportFromSteps_Studata("Steps_Studata");
        sp.execute("");
    }

    /**
     * First step of the chain: copies the school's student rows for the current academic year. It
     * opens the remote connection itself, and that connection is handed on to the following steps.
     */
    class ImportFromSteps_Studata extends AsyncTask<String, String, String> {
        /**
         * Used as both the remote table that is queried and the local table that is filled, so the
         * two must share the same name.
         */
        String SQLTable;
        /**
         * Remote connection opened in doInBackground and passed to ImportFromUserLogin from
         * onPostExecute.
         */
        Connection DbCon;
        /**
         * Number of remote rows read, or -1 after the connection, query or reading has failed.
         * onPostExecute uses it to choose between the count message and the 'already Imported'
         * message.
         */
        int k = 0;

        public ImportFromSteps_Studata(String SQLTable) {
            this.SQLTable = SQLTable;
        }

        @Override
        protected void onPostExecute(String result) {
            // Zero rows and a failure (-1) both lead to the 'already Imported' message. Either way
            // the next step is started, so one empty or failing step does not stop the rest of the
            // chain.
            if (k >= 1) {
                prg++;
                progressBar.setProgress(prg);

                Toast.makeText(getBaseContext(), "Total " + String.valueOf(k) + " Steps Studata Imported Successfully", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getBaseContext(), "Steps Studata  already Imported", Toast.LENGTH_SHORT).show();
            }

            // Hands on this step's connection, which is null if opening failed; the next step then
            // skips its query and ends with k at 0.
            ImportFromUserLogin sp = new ImportFromUserLogin("UserLogin", DbCon);

            sp.execute("");
        }

        @Override
        protected String doInBackground(String... strings) {
            // Opens its own local handle, separate from the activity-level field, and closes it in
            // finally once all rows are written.
            DatabaseOpenHelper session_base = new DatabaseOpenHelper(getBaseContext());
            SQLiteDatabase sqLiteDatabase = session_base.getReadWritableDatabase();
            try {
                DbCon = dbconnection.getConnection();
                if (DbCon != null) {
                    // Only the table name is concatenated into the SQL; the school code and
                    // academic year are bound as parameters.
                    String SQLQuery = "select * from " +
                            SQLTable + " where schcd =? and  ac_year =?";
                    PreparedStatement statement = DbCon.prepareStatement(SQLQuery);
                    statement.setString(1, Schcd);
                    statement.setString(2, Ac_year);
                    ResultSet rs = statement.executeQuery();
                    // Every column is read by name, so a missing or renamed remote column throws.
                    // That ends the loop and sets k to -1, but rows inserted before it stay in the
                    // local table.
                    while (rs.next()) {

                        String STUDENTNAME = rs.getString("STUDENTNAME");
                        String FATHERNAME = rs.getString("FATHERNAME");
                        String MOTHERNAME = rs.getString("MOTHERNAME");
                        String DOB = rs.getString("DOB");
                        String GENDERID = rs.getString("GENDERID");
                        String SOCIALCATID = rs.getString("SOCIALCATID");
                        String RELIGIONID = rs.getString("RELIGIONID");
                        String AC_YEAR = rs.getString("AC_YEAR");

                        String BLKCD = rs.getString("BLKCD");
                        String VILCD = rs.getString("VILCD");
                        String SCHCD = rs.getString("SCHCD");
                        String ADMNNO = rs.getString("ADMNNO");
                        String BPL_YN = rs.getString("BPL_YN");
                        String CURCLASS = rs.getString("CURCLASS");
                        String DISABILITYID = rs.getString("DISABILITYID");
                        String STREAM = rs.getString("STREAM");
                        String EMAIL = rs.getString("EMAIL");
                        String MOBILE = rs.getString("MOBILE");
                        String CLSEC = rs.getString("CLSEC");
                        String Status = rs.getString("Status");
                        String stuid = rs.getString("stuid");
                        String SRNNo = rs.getString("SRNNo");

                        String TransportFacility = rs.getString("TransportFacility");
                        String Lat_Long_Location = rs.getString("Location");
                        String admintype = rs.getString("adminType");
                        String Password = rs.getString("Password");


                        try {
                            // Positional insert with 10 + 10 + 6 = 26 placeholders, matching the
                            // 26 values below. The values must follow the local table's column
                            // order exactly, because no column names are given.
                            String SQL = "Insert into " + SQLTable + " values(?,?,?,?,?,?,?,?,?,?,"
                                    + "?,?,?,?,?,?,?,?,?,?,"
                                    + "?,?,?,?,?,?)";

                            // String.valueOf turns a null column into the text "null", so remote
                            // NULLs are stored as that four-letter string rather than as SQL NULL.
                            sqLiteDatabase.execSQL(SQL, new Object[]{String.valueOf(STUDENTNAME), String.valueOf(FATHERNAME), String.valueOf(MOTHERNAME), String.valueOf(DOB), String.valueOf(GENDERID), String.valueOf(SOCIALCATID), String.valueOf(RELIGIONID),
                                    String.valueOf(AC_YEAR), String.valueOf(BLKCD), String.valueOf(VILCD), String.valueOf(SCHCD), String.valueOf(ADMNNO), String.valueOf(BPL_YN),
                                    String.valueOf(CURCLASS), String.valueOf(DISABILITYID), String.valueOf(STREAM), String.valueOf(EMAIL), String.valueOf(MOBILE), String.valueOf(CLSEC), String.valueOf(Status), String.valueOf(stuid), String.valueOf(SRNNo),
                                    String.valueOf(TransportFacility), String.valueOf(Lat_Long_Location), String.valueOf(admintype), String.valueOf(Password)});
                        } catch (Exception e) {
                            // A failing insert, such as a constraint violation, is only logged and
                            // the loop goes on with the next row.
                            Log.w("Er WorkNature", "" + e.getMessage());
                        }
                        // Counted whether or not the insert above succeeded, so k is the number of
                        // rows read from the remote table, not the number stored locally.
                        k++;
                    }
                }
            } catch (Exception ex) {
                // Marks the step as failed; onPostExecute then shows the 'already Imported'
                // message as well, and the chain still continues.
                k = -1;
                Log.w("ErNature ", "" + ex.getMessage());
            } finally {
                // Closes only the handle opened by this task; the activity-level sqLiteDatabase is
                // not touched here.
                if (sqLiteDatabase != null && sqLiteDatabase.isOpen())
                    sqLiteDatabase.close();

            }
            // Results reach onPostExecute through the fields k and DbCon, not through this return
            // value.
            return "";
        }
    }

    /**
     * Copies the school's account rows into UserLogin, with no academic-year filter, over the
     * connection passed from the student step.
     */
    class ImportFromUserLogin extends AsyncTask<String, String, String> {
        String SQLTable;
        Connection DbCon;
        int k = 0;

        public ImportFromUserLogin(String SQLTable, Connection DbCon) {
            this.SQLTable = SQLTable;

            this.DbCon = DbCon;
        }

        @Override
        protected void onPostExecute(String result) {
            // Advances the progress bar by one step, however many accounts were copied.
            if (k >= 1) {
                prg++;
                progressBar.setProgress(prg);
                Toast.makeText(getBaseContext(), "Total " + String.valueOf(k) + " User Login", Toast.LENGTH_SHORT).show();
                Toast.makeText(getBaseContext(), "Total " + String.valueOf(k) + " User Login", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getBaseContext(), "UserLogin already Imported", Toast.LENGTH_SHORT).show();
            }

            // Continues with the class assignments, passing the same connection on unchanged.
            ImportSteps_AssingClass sp = new ImportSteps_AssingClass("Steps_AssignClass", DbCon);
            sp.execute("");
        }

        @Override
        protected String doInBackground(String... strings) {

            try {
                // No connection is opened here; a null connection passed from the first step
                // leaves k at 0, so the 'already Imported' message appears.
                if (DbCon != null) {
                    // Selects 21 named columns, and the local insert lists the same 21 columns by
                    // name, so any other local columns keep their defaults.
                    String SQLQuery = "select UserName,AccStatus,AccType,Email,Phone,Schcd,IsAttendance,IsSMS,blkcd,totalSMS,SchInitial,isEmailNote,Village,block,city,State,Schcat,schmgt,SchName,Address,District from " +
                            SQLTable + " where schcd =?";
                    PreparedStatement statement = DbCon.prepareStatement(SQLQuery);
                    statement.setString(1, Schcd);
                    ResultSet rs = statement.executeQuery();
                    while (rs.next()) {
                        // These locals shadow the activity's UserName, AccType and Schcd fields
                        // inside the loop only; the query parameter was bound from the field
                        // before the loop started.
                        String UserName = rs.getString("UserName");
                        String AccStatus = rs.getString("AccStatus");
                        String AccType = rs.getString("AccType");
                        String Email = rs.getString("Email");
                        String Phone = rs.getString("Phone");
                        String Schcd = rs.getString("Schcd");
                        String IsAttendance = rs.getString("IsAttendance");
                        String IsSMS = rs.getString("IsSMS");
                        String blkcd = rs.getString("blkcd");
                        String totalSMS = rs.getString("totalSMS");
                        String SchInitial = rs.getString("SchInitial");
                        String isEmailNote = rs.getString("isEmailNote");
                        String Village = rs.getString("Village");
                        String block = rs.getString("block");
                        String city = rs.getString("city");
                        String State = rs.getString("State");
                        String Schcat = rs.getString("Schcat");
                        String schmgt = rs.getString("schmgt");
                        String SchName = rs.getString("SchName");
                        String Address = rs.getString("Address");
                        String District = rs.getString("District");


                        String SQL = "";
                        try {
                            SQL = "Insert into " + SQLTable + "  (" +
                                    "UserName,AccStatus,AccType,Email,Phone,Schcd,IsAttendance,IsSMS,blkcd,totalSMS,SchInitial,isEmailNote,Village,block,city,State,Schcat,schmgt,SchName,Address,District)" +
                                    " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

                            // Writes through the activity-level sqLiteDatabase opened in onCreate
                            // rather than a handle opened by this task.
                            sqLiteDatabase.execSQL(SQL, new Object[]{String.valueOf(UserName), String.valueOf(AccStatus), String.valueOf(AccType), String.valueOf(Email), String.valueOf(Phone),
                                    String.valueOf(Schcd), String.valueOf(IsAttendance), String.valueOf(IsSMS), String.valueOf(blkcd), String.valueOf(totalSMS),
                                    String.valueOf(SchInitial), String.valueOf(isEmailNote), String.valueOf(Village), String.valueOf(block), String.valueOf(city),
                                    String.valueOf(State), String.valueOf(Schcat), String.valueOf(schmgt), String.valueOf(SchName), String.valueOf(Address), String.valueOf(District)});
                        } catch (Exception e) {
                            Log.w("Er Work Mas Exist", "" + e.getMessage());
                        }
                        // Counted whether or not the insert succeeded, as in the other steps.
                        k++;
                    }
                }
            } catch (Exception ex) {
                // Marks a connection, query or read failure; onPostExecute reports it with the
                // same message as an empty result.
                k = -1;
                Log.w("Err con Work  Circle", "" + ex.getMessage());
            }
            return "";
        }
    }


    /**
     * Copies teacher-to-class assignments for the school and academic year into Steps_AssignClass,
     * reusing the connection from the previous step.
     */
    class ImportSteps_AssingClass extends AsyncTask<String, String, String> {
        String SQLTable;
        Connection DbCon;
        int k = 0;

        ImportSteps_AssingClass(String SQLTable, Connection DbCon) {
            this.SQLTable = SQLTable;
            this.DbCon = DbCon;

        }

        @Override
        protected void onPostExecute(String result) {
            if (k >= 1) {
                prg++;
                progressBar.setProgress(prg);

                Toast.makeText(getBaseContext(), "Total " + String.valueOf(k) + " Assing Class Record Imported", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getBaseContext(), "AssingClass Already Stored", Toast.LENGTH_SHORT).show();
            }
            ImportFromsteps_msgTemplate sp_temp = new ImportFromsteps_msgTemplate("steps_msgTemplate", DbCon);
            sp_temp.execute("");
        }

        @Override
        protected String doInBackground(String... strings) {
            // Opens its own local handle and closes it in finally, like the student step.
            DatabaseOpenHelper session_base = new DatabaseOpenHelper(getBaseContext());
            SQLiteDatabase sqLiteDatabase = session_base.getReadWritableDatabase();
            try {

                if (DbCon != null) {
                    String SQLQuery = "select * from " +
                            SQLTable + " where schcd =? and  ac_year =?";
                    PreparedStatement statement = DbCon.prepareStatement(SQLQuery);
                    statement.setString(1, Schcd);
                    statement.setString(2, Ac_year);
                    ResultSet rs = statement.executeQuery();
                    while (rs.next()) {

                        String assignid = rs.getString("assignid");
                        String UserName = rs.getString("UserName");
                        String Schcd = rs.getString("Schcd");
                        String AssignClass = rs.getString("AssignClass");
                        String Ac_Year = rs.getString("Ac_Year");
                        String Section = rs.getString("Section");
                        String Stream = rs.getString("stream");

                        try {
                            // Names its seven columns explicitly, so unlike the positional inserts
                            // it does not depend on the local column order.
                            String SQL = "Insert into " + SQLTable + " (assignid,UserName,Schcd,AssignClass,Ac_Year,Section,stream) values(?,?,?,?,?,?,?)";

                            sqLiteDatabase.execSQL(SQL, new Object[]{String.valueOf(assignid), String.valueOf(UserName), String.valueOf(Schcd), String.valueOf(AssignClass), String.valueOf(Ac_Year), String.valueOf(Section), String.valueOf(Stream)});
                        } catch (Exception e) {
                            Log.w("ER User connection", "" + e.getMessage());
                        }
                        k++;
                    }
                }
            } catch (Exception ex) {
                k = -1;
                Log.w("AWC User connection", "" + ex.getMessage());
            } finally {
                if (sqLiteDatabase != null && sqLiteDatabase.isOpen())
                    sqLiteDatabase.close();

            }
            return "";
        }
    }


    /**
     * Copies the school's message templates into steps_msgTemplate; the query filters by school
     * code only, not by year.
     */
    class ImportFromsteps_msgTemplate extends AsyncTask<String, String, String> {
        String SQLTable;
        Connection DbCon;
        int k = 0;

        public ImportFromsteps_msgTemplate(String SQLTable, Connection DbCon) {
            this.SQLTable = SQLTable;
            this.DbCon = DbCon;

        }

        @Override
        protected void onPostExecute(String result) {
            if (k >= 1) {
                prg++;
                progressBar.setProgress(prg);

                Toast.makeText(getBaseContext(), "Total " + String.valueOf(k) + "Message Template Record Imported", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getBaseContext(), "Message Template Data already Stored", Toast.LENGTH_SHORT).show();
            }
            ImportFromSteps_SchoolDairy sp_temp = new ImportFromSteps_SchoolDairy("Steps_SchoolDairy", DbCon);
            sp_temp.execute("");
        }

        @Override
        protected String doInBackground(String... strings) {
            DatabaseOpenHelper session_base = new DatabaseOpenHelper(getBaseContext());
            SQLiteDatabase sqLiteDatabase = session_base.getReadWritableDatabase();
            try {

                if (DbCon != null) {
                    String SQLQuery = "select * from " +
                            SQLTable + " where schcd =?";
                    PreparedStatement statement = DbCon.prepareStatement(SQLQuery);
                    statement.setString(1, Schcd);
                    ResultSet rs = statement.executeQuery();
                    while (rs.next()) {

                        String TMPId = rs.getString("tmpId");
                        String Lang = rs.getString("Lang");
                        String MsgTitle = rs.getString("msgTitle");
                        String Message = rs.getString("message");
                        String Schcd = rs.getString("schcd");
                        try {
                            // Five positional values in local column order: template id, language,
                            // title, message, school code.
                            String SQL = "Insert into " + SQLTable + " values(?,?,?,?,?)";
                            sqLiteDatabase.execSQL(SQL, new Object[]{String.valueOf(TMPId), String.valueOf(Lang), String.valueOf(MsgTitle), String.valueOf(Message), String.valueOf(Schcd)});
                        } catch (Exception e) {
                            Log.w("AWC Error connection", "" + e.getMessage());
                        }
                        k++;
                    }
                }
            } catch (Exception ex) {
                k = -1;
                Log.w("Error connection", "" + ex.getMessage());
            } finally {
                if (sqLiteDatabase != null && sqLiteDatabase.isOpen())
                    sqLiteDatabase.close();

            }
            return "";
        }
    }

    /**
     * Copies the diary entries of the school and academic year into Steps_SchoolDairy over the
     * connection passed in.
     */
    class ImportFromSteps_SchoolDairy extends AsyncTask<String, String, String> {
        String SQLTable;
        Connection DbCon;
        int k = 0;

        public ImportFromSteps_SchoolDairy(String SQLTable, Connection DbCon) {
            this.SQLTable = SQLTable;
            this.DbCon = DbCon;


        }

        @Override
        protected void onPostExecute(String result) {
            if (k >= 1) {
                prg++;
                progressBar.setProgress(prg);

                Toast.makeText(getBaseContext(), "Total " + String.valueOf(k) + "SchoolDairy Record Imported", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getBaseContext(), "SchoolDairy Data already Stored", Toast.LENGTH_SHORT).show();
            }
            ImportFromSteps_Location sp_temp = new ImportFromSteps_Location("Steps_Location", DbCon);
            sp_temp.execute("");
        }

        @Override
        protected String doInBackground(String... strings) {
            DatabaseOpenHelper session_base = new DatabaseOpenHelper(getBaseContext());
            SQLiteDatabase sqLiteDatabase = session_base.getReadWritableDatabase();
            try {

                if (DbCon != null) {
                    String SQLQuery = "select * from " +
                            SQLTable + " where schcd =? and  ac_year =?";
                    PreparedStatement statement = DbCon.prepareStatement(SQLQuery);
                    statement.setString(1, Schcd);
                    statement.setString(2, Ac_year);
                    ResultSet rs = statement.executeQuery();
                    while (rs.next()) {

                        String EntryId = rs.getString("entryId");
                        String Schcd = rs.getString("schcd");
                        String TchId = rs.getString("TchId");
                        String SRNNo = rs.getString("SRNNo");
                        String Message = rs.getString("Message");
                        String MsgDate = rs.getString("MsgDate");
                        String ac_year = rs.getString("ac_year");

                        try {
                            // Seven bound values plus a literal '1' for the eighth column, the
                            // same value the ContentValues-based steps write into IsSync.
                            String SQL = "Insert into " + SQLTable + " values(?,?,?,?,?,?,?,'1')";
                            sqLiteDatabase.execSQL(SQL, new Object[]{String.valueOf(EntryId), String.valueOf(Schcd), String.valueOf(TchId), String.valueOf(SRNNo), String.valueOf(Message), String.valueOf(MsgDate), String.valueOf(ac_year)});
                        } catch (Exception e) {
                            Log.w("Er Install connection", "" + e.getMessage());
                        }
                        k++;
                    }
                }
            } catch (Exception ex) {
                k = -1;
                Log.w("Error connection", "" + ex.getMessage());
            } finally {
                if (sqLiteDatabase != null && sqLiteDatabase.isOpen())
                    sqLiteDatabase.close();

            }
            return "";
        }
    }

    /**
     * Copies the school's locations. It opens a fresh remote connection in place of the one passed
     * in, and hands the new one on.
     */
    class ImportFromSteps_Location extends AsyncTask<String, String, String> {
        String SQLTable;
        Connection DbCon;
        int k = 0;

        public ImportFromSteps_Location(String SQLTable, Connection DbCon) {
            this.SQLTable = SQLTable;
            this.DbCon = DbCon;


        }

        @Override
        protected void onPostExecute(String result) {
            if (k >= 1) {
                prg++;
                progressBar.setProgress(prg);

                Toast.makeText(getBaseContext(), "Total " + String.valueOf(k) + "Steps Location Imported", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getBaseContext(), "Steps Location already Stored", Toast.LENGTH_SHORT).show();
            }
            ImportFrom_Routs sp_temp = new ImportFrom_Routs("Route", DbCon);
            sp_temp.execute("");
        }

        @Override
        protected String doInBackground(String... strings) {

            try {
                // Replaces the passed connection, so the following steps receive this newly opened
                // one.
                DbCon = dbconnection.getConnection();
                if (DbCon != null) {
                    String SQLQuery = "select * from " +
                            SQLTable + " where schcd =?";
                    PreparedStatement statement = DbCon.prepareStatement(SQLQuery);
                    statement.setString(1, Schcd);
                    ResultSet rs = statement.executeQuery();
                    while (rs.next()) {

                        String LocId = rs.getString("LocId");
                        String Location = rs.getString("Location");
                        String schcd = rs.getString("Schcd");

                        try {
                            // Positional order is location id, location text, school code; it
                            // writes through the activity-level local handle.
                            String SQL = "Insert into " + SQLTable + " values(?,?,?)";
                            sqLiteDatabase.execSQL(SQL, new Object[]{String.valueOf(LocId), String.valueOf(Location), String.valueOf(schcd)});
                        } catch (Exception e) {
                            Log.w("AWC Error connection", "" + e.getMessage());
                        }
                        k++;
                    }
                }
            } catch (Exception ex) {
                k = -1;
                Log.w("Error AWCWorker", "" + ex.getMessage());
            }
            return "";
        }
    }

    /**
     * Copies the school's routes into Route. Like the location step, it opens its own remote
     * connection and writes through the activity-level local handle.
     */
    class ImportFrom_Routs extends AsyncTask<String, String, String> {
        String SQLTable;
        Connection DbCon;
        int k = 0;

        public ImportFrom_Routs(String SQLTable, Connection DbCon) {
            this.SQLTable = SQLTable;
            this.DbCon = DbCon;


        }

        @Override
        protected void onPostExecute(String result) {
            if (k >= 1) {
                prg++;
                progressBar.setProgress(prg);

                Toast.makeText(getBaseContext(), "Total " + String.valueOf(k) + "Routes Imported", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getBaseContext(), "Routs  already Stored", Toast.LENGTH_SHORT).show();
            }
            ImportFrom_RoutsDetails sp_temp = new ImportFrom_RoutsDetails("RouteDetails", DbCon);
            sp_temp.execute("");
        }

        @Override
        protected String doInBackground(String... strings) {

            try {
                DbCon = dbconnection.getConnection();
                if (DbCon != null) {
                    String SQLQuery = "select * from " +
                            SQLTable + " where Schcd =?";
                    PreparedStatement statement = DbCon.prepareStatement(SQLQuery);
                    statement.setString(1, Schcd);
                    ResultSet rs = statement.executeQuery();
                    while (rs.next()) {

                        // Reads the remote RouteId column; the local insert is positional in the
                        // order id, route name, school code.
                        String Route_Id = rs.getString("RouteId");
                        String RoutName = rs.getString("RoutName");
                        String schcd = rs.getString("Schcd");

                        try {
                            String SQL = "Insert into " + SQLTable + " values(?,?,?)";
                            sqLiteDatabase.execSQL(SQL, new Object[]{String.valueOf(Route_Id), String.valueOf(RoutName), String.valueOf(schcd)});
                        } catch (Exception e) {
                            Log.w("AWC Error connection", "" + e.getMessage());
                        }
                        k++;
                    }
                }
            } catch (Exception ex) {
                k = -1;
                Log.w("Error AWCWorker", "" + ex.getMessage());
            }
            return "";
        }
    }

    /**
     * Copies route-to-bus-and-location mappings for the school into RouteDetails, opening a fresh
     * remote connection.
     */
    class ImportFrom_RoutsDetails extends AsyncTask<String, String, String> {
        String SQLTable;
        Connection DbCon;
        int k = 0;

        public ImportFrom_RoutsDetails(String SQLTable, Connection DbCon) {
            this.SQLTable = SQLTable;
            this.DbCon = DbCon;


        }

        @Override
        protected void onPostExecute(String result) {
            if (k >= 1) {
                prg++;
                progressBar.setProgress(prg);

                Toast.makeText(getBaseContext(), "Total " + String.valueOf(k) + "Routs Details Imported", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getBaseContext(), "Routs Details  already Stored", Toast.LENGTH_SHORT).show();
            }
            ImportFrom_Course sp_temp = new ImportFrom_Course("Course", DbCon);
            sp_temp.execute("");
        }

        @Override
        protected String doInBackground(String... strings) {

            try {
                DbCon = dbconnection.getConnection();
                if (DbCon != null) {
                    String SQLQuery = "select * from " +
                            SQLTable + " where schcd =?";
                    PreparedStatement statement = DbCon.prepareStatement(SQLQuery);
                    statement.setString(1, Schcd);
                    ResultSet rs = statement.executeQuery();
                    while (rs.next()) {
                        String RouteMapId = rs.getString("RouteMapId");
                        String RouteName = rs.getString("RouteName");
                        String BusNo = rs.getString("BusNo");
                        String Location = rs.getString("Location");
                        String Schcd = rs.getString("Schcd");


                        try {

                            // Five positional values: mapping id, route name, bus number,
                            // location, school code.
                            String SQL = "Insert into " + SQLTable + " values(?,?,?,?,?)";
                            sqLiteDatabase.execSQL(SQL, new Object[]{String.valueOf(RouteMapId), String.valueOf(RouteName), String.valueOf(BusNo), String.valueOf(Location), String.valueOf(Schcd)});
                        } catch (Exception e) {
                            Log.w("AWC Error connection", "" + e.getMessage());
                        }
                        k++;
                    }
                }
            } catch (Exception ex) {
                k = -1;
                Log.w("Error RouteDetails", "" + ex.getMessage());
            }
            return "";
        }
    }

    /**
     * Copies the school's courses into Course, opening a fresh remote connection and writing
     * through the activity-level handle.
     */
    class ImportFrom_Course extends AsyncTask<String, String, String> {
        String SQLTable;
        Connection DbCon;
        int k = 0;

        public ImportFrom_Course(String SQLTable, Connection DbCon) {
            this.SQLTable = SQLTable;
            this.DbCon = DbCon;


        }

        @Override
        protected void onPostExecute(String result) {
            if (k >= 1) {
                prg++;
                progressBar.setProgress(prg);

                Toast.makeText(getBaseContext(), "Total " + String.valueOf(k) + "Course Details Imported", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getBaseContext(), "Course  already Stored", Toast.LENGTH_SHORT).show();
            }
            // The local table for sections is named Sections, the same name used in the remote
            // query.
            ImportFrom_Section sp_temp = new ImportFrom_Section("Sections", DbCon);
            sp_temp.execute("");
        }

        @Override
        protected String doInBackground(String... strings) {

            try {
                DbCon = dbconnection.getConnection();
                if (DbCon != null) {
                    String SQLQuery = "select * from " +
                            SQLTable + " where schcd =?";
                    PreparedStatement statement = DbCon.prepareStatement(SQLQuery);
                    statement.setString(1, Schcd);
                    ResultSet rs = statement.executeQuery();
                    while (rs.next()) {
                        String Course_Id = rs.getString("CourseId");
                        String Course_Name = rs.getString("CourseName");
                        String schcd = rs.getString("Schcd");

                        try {
                            String SQL = "Insert into " + SQLTable + " values(?,?,?)";
                            sqLiteDatabase.execSQL(SQL, new Object[]{String.valueOf(Course_Id), String.valueOf(Course_Name), String.valueOf(schcd)});
                        } catch (Exception e) {
                            Log.w("AWC Error connection", "" + e.getMessage());
                        }
                        k++;
                    }
                }
            } catch (Exception ex) {
                k = -1;
                Log.w("Error RouteDetails", "" + ex.getMessage());
            }
            return "";
        }
    }

    /**
     * Copies the school's sections, opening a fresh remote connection; the positional order is id,
     * section, school code.
     */
    class ImportFrom_Section extends AsyncTask<String, String, String> {
        String SQLTable;
        Connection DbCon;
        int k = 0;

        public ImportFrom_Section(String SQLTable, Connection DbCon) {
            this.SQLTable = SQLTable;
            this.DbCon = DbCon;


        }

        @Override
        protected void onPostExecute(String result) {
            if (k >= 1) {
                prg++;
                progressBar.setProgress(prg);

                Toast.makeText(getBaseContext(), "Total " + String.valueOf(k) + "Section Details Imported", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getBaseContext(), "Section  already Stored", Toast.LENGTH_SHORT).show();
            }
            // The stream step fills the table StreamDetail, the name used both remotely and
            // locally.
            ImportFrom_Stream sp_temp = new ImportFrom_Stream("StreamDetail", DbCon);
            sp_temp.execute("");
        }

        @Override
        protected String doInBackground(String... strings) {

            try {
                DbCon = dbconnection.getConnection();
                if (DbCon != null) {
                    String SQLQuery = "select * from " +
                            SQLTable + " where schcd =?";
                    PreparedStatement statement = DbCon.prepareStatement(SQLQuery);
                    statement.setString(1, Schcd);
                    ResultSet rs = statement.executeQuery();
                    while (rs.next()) {
                        String Section_Id = rs.getString("SectionId");
                        String Section = rs.getString("Section");

                        String schcd = rs.getString("Schcd");

                        try {
                            String SQL = "Insert into " + SQLTable + " values(?,?,?)";
                            sqLiteDatabase.execSQL(SQL, new Object[]{String.valueOf(Section_Id), String.valueOf(Section), String.valueOf(schcd)});
                        } catch (Exception e) {
                            Log.w("AWC Error connection", "" + e.getMessage());
                        }
                        k++;
                    }
                }
            } catch (Exception ex) {
                k = -1;
                Log.w("Error Section", "" + ex.getMessage());
            }
            return "";
        }
    }

    /**
     * Copies the school's streams into StreamDetail, with the same three-column positional layout
     * as courses and sections.
     */
    class ImportFrom_Stream extends AsyncTask<String, String, String> {
        String SQLTable;
        Connection DbCon;
        int k = 0;

        public ImportFrom_Stream(String SQLTable, Connection DbCon) {
            this.SQLTable = SQLTable;
            this.DbCon = DbCon;


        }

        @Override
        protected void onPostExecute(String result) {
            if (k >= 1) {
                prg++;
                progressBar.setProgress(prg);

                Toast.makeText(getBaseContext(), "Total " + String.valueOf(k) + "Stream Details Imported", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getBaseContext(), "Stream  already Stored", Toast.LENGTH_SHORT).show();
            }
            ImportFromSteps_attendance sp_temp = new ImportFromSteps_attendance("steps_attendance", DbCon);
            sp_temp.execute("");
        }

        @Override
        protected String doInBackground(String... strings) {

            try {
                DbCon = dbconnection.getConnection();
                if (DbCon != null) {
                    String SQLQuery = "select * from " +
                            SQLTable + " where schcd =?";
                    PreparedStatement statement = DbCon.prepareStatement(SQLQuery);
                    statement.setString(1, Schcd);
                    ResultSet rs = statement.executeQuery();
                    while (rs.next()) {
                        String Stream_id = rs.getString("StreamId");
                        String Stream = rs.getString("Stream");
                        String schcd = rs.getString("Schcd");

                        try {
                            String SQL = "Insert into " + SQLTable + " values(?,?,?)";
                            sqLiteDatabase.execSQL(SQL, new Object[]{String.valueOf(Stream_id), String.valueOf(Stream), String.valueOf(schcd)});
                        } catch (Exception e) {
                            Log.w("AWC Error connection", "" + e.getMessage());
                        }
                        k++;
                    }
                }
            } catch (Exception ex) {
                k = -1;
                Log.w("Error Section", "" + ex.getMessage());
            }
            return "";
        }
    }

    /**
     * Copies attendance rows for the school and academic year into steps_attendance, opening both
     * a fresh remote connection and its own local handle.
     */
    class ImportFromSteps_attendance extends AsyncTask<String, String, String> {
        String SQLTable;
        Connection DbCon;
        int k = 0;

        ImportFromSteps_attendance(String SQLTable, Connection DbCon) {
            this.SQLTable = SQLTable;
            this.DbCon = DbCon;


        }

        @Override
        protected void onPostExecute(String result) {
            if (k >= 1) {
                prg++;
                progressBar.setProgress(prg);

                Toast.makeText(getBaseContext(), "Total " + String.valueOf(k) + "Attendance Record Imported", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getBaseContext(), "Attendance Data already Stored", Toast.LENGTH_SHORT).show();
            }
            ImportFromSteps_academicprogress sp_temp = new ImportFromSteps_academicprogress("steps_academicprogress", DbCon);
            sp_temp.execute("");
        }

        @Override
        protected String doInBackground(String... strings) {
            DatabaseOpenHelper session_base = new DatabaseOpenHelper(getBaseContext());
            SQLiteDatabase sqLiteDatabase = session_base.getReadWritableDatabase();
            try {
                DbCon = dbconnection.getConnection();
                if (DbCon != null) {
                    String SQLQuery = "select * from " +
                            SQLTable + " where schcd =? and  ac_year =?";
                    PreparedStatement statement = DbCon.prepareStatement(SQLQuery);
                    statement.setString(1, Schcd);
                    statement.setString(2, Ac_year);
                    ResultSet rs = statement.executeQuery();
                    while (rs.next()) {


                        String AttandID = rs.getString("AttandID");
                        String Schcd = rs.getString("schcd");
                        String stName = rs.getString("stName");
                        String stFatherName = rs.getString("stFatherName");
                        String stSection = rs.getString("stSection");
                        String stClass = rs.getString("stClass");
                        // Shadows the activity's Ac_year inside the loop; the remote query already
                        // had the year bound before the loop started.
                        String Ac_year = rs.getString("Ac_year");
                        String AttDate = rs.getString("AttDate");
                        String status = rs.getString("status");
                        String stream = rs.getString("stream");
                        String SRNNo = rs.getString("SRNNo");

                        try {
                            // Eleven bound values plus the literal '1' in the twelfth column, the
                            // same marker the other steps write into IsSync.
                            String SQL = "Insert into " + SQLTable + " values(?,?,?,?,?,?,?,?,?,?,?,'1')";
                            sqLiteDatabase.execSQL(SQL, new Object[]{String.valueOf(AttandID), String.valueOf(Schcd), String.valueOf(stName),
                                    String.valueOf(stFatherName), String.valueOf(stSection), String.valueOf(stClass), String.valueOf(Ac_year), String.valueOf(AttDate),
                                    String.valueOf(status), String.valueOf(stream), String.valueOf(SRNNo)});
                        } catch (Exception e) {
                            Log.w("Finan Error connection", "" + e.getMessage());
                        }
                        k++;
                    }
                }
            } catch (Exception ex) {
                k = -1;
                Log.w("Error Finan", "" + ex.getMessage());
            } finally {
                if (sqLiteDatabase != null && sqLiteDatabase.isOpen())
                    sqLiteDatabase.close();

            }
            return "";
        }
    }

    /**
     * Copies marks and grades for the school and academic year into steps_academicprogress. It
     * reuses the connection opened by the attendance step and does not open one itself.
     */
    class ImportFromSteps_academicprogress extends AsyncTask<String, String, String> {
        String SQLTable;
        Connection DbCon;
        int k = 0;

        public ImportFromSteps_academicprogress(String SQLTable, Connection DbCon) {
            this.SQLTable = SQLTable;
            this.DbCon = DbCon;


        }

        @Override
        protected void onPostExecute(String result) {
            if (k >= 1) {
                prg++;
                progressBar.setProgress(prg);

                Toast.makeText(getBaseContext(), "Total " + String.valueOf(k) + "Academic Progress Record Imported", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getBaseContext(), "Academic Progress  already Stored", Toast.LENGTH_SHORT).show();
            }
            ImportFromSchHomeWork sp_temp = new ImportFromSchHomeWork("SchHomeWork", DbCon);
            sp_temp.execute("");
        }

        @Override
        protected String doInBackground(String... strings) {
            DatabaseOpenHelper session_base = new DatabaseOpenHelper(getBaseContext());
            SQLiteDatabase sqLiteDatabase = session_base.getReadWritableDatabase();
            try {

                if (DbCon != null) {
                    String SQLQuery = "select * from " +
                            SQLTable + " where schcd =? and  ac_year =?";
                    PreparedStatement statement = DbCon.prepareStatement(SQLQuery);
                    statement.setString(1, Schcd);
                    statement.setString(2, Ac_year);
                    ResultSet rs = statement.executeQuery();
                    while (rs.next()) {

                        String accId = rs.getString("accId");
                        String Marks = rs.getString("Marks");
                        String grade = rs.getString("grade");
                        String Subject = rs.getString("Subject");
                        String Remarks = rs.getString("Remarks");
                        String ExamType = rs.getString("ExamType");
                        String ExamMonth = rs.getString("ExamMonth");
                        String SchCd = rs.getString("SchCd");
                        String SRNNo = rs.getString("SRNNo");
                        String ac_year = rs.getString("Ac_year");

                        try {
                            // Ten positional values, then '1' in the eleventh column: id, marks,
                            // grade, subject, remarks, exam type, exam month, school code, SRNNo,
                            // year.
                            String SQL = "Insert into " + SQLTable + " values(?,?,?,?,?,?,?,?,?,?,'1')";
                            sqLiteDatabase.execSQL(SQL, new Object[]{String.valueOf(accId), String.valueOf(Marks), String.valueOf(grade), String.valueOf(Subject), String.valueOf(Remarks),
                                    String.valueOf(ExamType), String.valueOf(ExamMonth), String.valueOf(SchCd), String.valueOf(SRNNo), String.valueOf(ac_year)});
                        } catch (Exception e) {
                            Log.w("Er ExeAgency", "" + e.getMessage());
                        }
                        k++;
                    }
                }
            } catch (Exception ex) {
                k = -1;
                Log.w("Er ExeAgency", "" + ex.getMessage());
            } finally {
                if (sqLiteDatabase != null && sqLiteDatabase.isOpen())
                    sqLiteDatabase.close();

            }
            return "";
        }
    }

    /**
     * Copies homework entries for the school and academic year into SchHomeWork.
     */
    class ImportFromSchHomeWork extends AsyncTask<String, String, String> {
        String SQLTable;
        Connection DbCon;
        int k = 0;

        /**
         * Stores the previous step's connection, but doInBackground replaces it with a newly
         * opened one before querying.
         */
        ImportFromSchHomeWork(String SQLTable, Connection grtCon) {
            this.SQLTable = SQLTable;
            DbCon = grtCon;

        }

        @Override
        protected void onPostExecute(String result) {
            if (k >= 1) {
                prg++;
                progressBar.setProgress(prg);

                Toast.makeText(getBaseContext(), "Total " + String.valueOf(k) + "SchHomeWork Imported", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getBaseContext(), "SchHomeWork  Already Stored", Toast.LENGTH_SHORT).show();
            }
            ImportFromSchNoticeBoard sp_temp = new ImportFromSchNoticeBoard("SchNoticeBoard", DbCon);
            sp_temp.execute("");
        }

        @Override
        protected String doInBackground(String... strings) {
            DatabaseOpenHelper session_base = new DatabaseOpenHelper(getBaseContext());
            SQLiteDatabase sqLiteDatabase = session_base.getReadWritableDatabase();
            try {

                DbCon = dbconnection.getConnection();
                if (DbCon != null) {
                    String SQLQuery = "select * from " +
                            SQLTable + " where schcd =? and  ac_year =?";
                    PreparedStatement statement = DbCon.prepareStatement(SQLQuery);
                    statement.setString(1, Schcd);
                    statement.setString(2, Ac_year);
                    ResultSet rs = statement.executeQuery();
                    while (rs.next()) {

                        String WorkId = rs.getString("workId");
                        String TchId = rs.getString("TchID");
                        String Schcd = rs.getString("Schcd");
                        String stClass = rs.getString("stClass");
                        String stSection = rs.getString("stSection");
                        String stream = rs.getString("stream");
                        String Subject = rs.getString("Subject");
                        String HomeWork = rs.getString("HomeWork");
                        String WorkDate = rs.getString("WorkDate");
                        String Ac_year = rs.getString("Ac_year");
                        try {
                            // Ten bound values followed by the literal '1' for the last column.
                            String SQL = "Insert into " + SQLTable + " values(?,?,?,?,?,?,?,?,?,?,'1')";
                            sqLiteDatabase.execSQL(SQL, new Object[]{String.valueOf(WorkId), String.valueOf(TchId), String.valueOf(Schcd), String.valueOf(stClass), String.valueOf(stSection), String.valueOf(stream), String.valueOf(Subject),
                                    String.valueOf(HomeWork), String.valueOf(WorkDate), String.valueOf(Ac_year)});
                        } catch (Exception e) {
                            Log.w("Er Home work", "" + e.getMessage());
                        }
                        k++;
                    }
                }
            } catch (Exception ex) {
                k = -1;
                Log.w("Er Home work", "" + ex.getMessage());
            } finally {
                if (sqLiteDatabase != null && sqLiteDatabase.isOpen())
                    sqLiteDatabase.close();

            }
            return "";
        }
    }

    /**
     * Copies notices, including their image bytes, for the school and academic year into
     * SchNoticeBoard.
     */
    class ImportFromSchNoticeBoard extends AsyncTask<String, String, String> {
        String SQLTable;
        Connection DbCon;
        int k = 0;

        ImportFromSchNoticeBoard(String SQLTable, Connection grtCon) {
            this.SQLTable = SQLTable;
            DbCon = grtCon;

        }

        @Override
        protected void onPostExecute(String result) {
            if (k >= 1) {
                prg++;
                progressBar.setProgress(prg);

                Toast.makeText(getBaseContext(), "Total " + String.valueOf(k) + "SchNoticeBoard Imported", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getBaseContext(), "SchNoticeBoard already Stored", Toast.LENGTH_LONG).show();
            }
            // Passes an empty table name; the next step names the StudentImg table directly in its
            // query and insert.
            ImportFromStudentImg sp_temp = new ImportFromStudentImg("", DbCon);
            sp_temp.execute("");
        }

        @Override
        protected String doInBackground(String... strings) {
            DatabaseOpenHelper session_base = new DatabaseOpenHelper(getBaseContext());
            SQLiteDatabase sqLiteDatabase = session_base.getReadWritableDatabase();
            try {
                DbCon = dbconnection.getConnection();
                if (DbCon != null) {
                    // top(5) limits the copy to five rows; since the query has no ORDER BY, it
                    // does not determine which five are returned.
                    String SQLQuery = "select top(5)* from " +
                            SQLTable + " where schcd =? and  ac_year =?";
                    PreparedStatement statement = DbCon.prepareStatement(SQLQuery);
                    statement.setString(1, Schcd);
                    statement.setString(2, Ac_year);
                    ResultSet rs = statement.executeQuery();
                    while (rs.next()) {

                        String IMGId = rs.getString("imgid");
                        String Notice = rs.getString("Notice");
                        String NoticeDesc = rs.getString("NoticeDesc");
                        // Image bytes arrive as a byte array. Storing them as a blob needs
                        // ContentValues, which is why this step inserts through insert() rather
                        // than the String.valueOf pattern.
                        byte[] ImageContent = rs.getBytes("imgCont");
                        String UserId = rs.getString("UserId");
                        String Schcd = rs.getString("schcd");
                        String ac_year = rs.getString("ac_year");
                        String Dated = rs.getString("Dated");


                        try {

                            ContentValues values = new ContentValues();
                            values.put("imgid", IMGId);
                            values.put("Notice", Notice);
                            values.put("NoticeDesc", NoticeDesc);
                            values.put("schcd", Schcd);
                            values.put("imgCont", ImageContent);
                            values.put("UserId", UserId);
                            values.put("schcd", Schcd);
                            values.put("ac_year", ac_year);
                            values.put("Dated", Dated);
                            values.put("IsSync", "1");
                            // insert() reports failure by returning -1 instead of throwing, so a
                            // rejected row is neither logged by the catch below nor left out of k.
                            sqLiteDatabase.insert(SQLTable, null, values);
                        } catch (Exception e) {
                            Log.w("Err Notice", "" + e.getMessage());
                        }
                        k++;
                    }
                }
            } catch (Exception ex) {
                k = -1;
                Log.w("Err Block", "" + ex.getMessage());
            } finally {
                if (sqLiteDatabase != null && sqLiteDatabase.isOpen())
                    sqLiteDatabase.close();

            }
            return "";
        }
    }

    /**
     * Copies student photos for the school and academic year, naming StudentImg directly in both
     * the query and the insert.
     */
    class ImportFromStudentImg extends AsyncTask<String, String, String> {
        String SQLTable;
        Connection DbCon;
        int k = 0;

        ImportFromStudentImg(String SQLTable, Connection grtCon) {
            this.SQLTable = SQLTable;
            DbCon = grtCon;

        }

        @Override
        protected void onPostExecute(String result) {
            if (k >= 1) {
                prg++;
                progressBar.setProgress(prg);

                Toast.makeText(getBaseContext(), "Total " + String.valueOf(k) + "StudentImg  Imported", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getBaseContext(), "StudentImg already Stored", Toast.LENGTH_LONG).show();
            }
            ImportFromStudentRouteDetails sp_temp = new ImportFromStudentRouteDetails("", DbCon);
            sp_temp.execute("");
        }

        @Override
        protected String doInBackground(String... strings) {
            DatabaseOpenHelper session_base = new DatabaseOpenHelper(getBaseContext());
            SQLiteDatabase sqLiteDatabase = session_base.getReadWritableDatabase();
            try {
                DbCon = dbconnection.getConnection();
                if (DbCon != null) {
                    String SQLQuery = "select * from StudentImg where schcd =? and Ac_year =?";
                    PreparedStatement statement = DbCon.prepareStatement(SQLQuery);
                    statement.setString(1, Schcd);
                    statement.setString(2, Ac_year);
                    ResultSet rs = statement.executeQuery();
                    while (rs.next()) {

                        String IMGId = rs.getString("imgid");
                        byte[] ImageContent = rs.getBytes("imgCont");
                        String UserId = rs.getString("UserId");
                        String Schcd = rs.getString("schcd");
                        String SRNNo = rs.getString("SRNNo");
                        String ac_year = rs.getString("ac_year");


                        try {

                            ContentValues values = new ContentValues();
                            values.put("imgid", IMGId);
                            values.put("imgCont", ImageContent);
                            values.put("UserId", UserId);
                            values.put("schcd", Schcd);
                            values.put("SRNNo", SRNNo);
                            values.put("ac_year", ac_year);

                            values.put("IsSync", "1");
                            // Writes a blob through ContentValues; IsSync is set to "1" like the
                            // other imported rows.
                            sqLiteDatabase.insert("StudentImg", null, values);
                        } catch (Exception e) {
                            Log.w("Err Block", "" + e.getMessage());
                        }
                        k++;
                    }
                }
            } catch (Exception ex) {
                k = -1;
                Log.w("Err Block", "" + ex.getMessage());
            } finally {
                if (sqLiteDatabase != null && sqLiteDatabase.isOpen())
                    sqLiteDatabase.close();

            }
            return "";
        }
    }

    /**
     * Copies each student's route, vehicle and location for the school and academic year into
     * StudentRouteDetails.
     */
    class ImportFromStudentRouteDetails extends AsyncTask<String, String, String> {
        String SQLTable;
        Connection DbCon;
        int k = 0;

        ImportFromStudentRouteDetails(String SQLTable, Connection grtCon) {
            this.SQLTable = SQLTable;
            DbCon = grtCon;

        }

        @Override
        protected void onPostExecute(String result) {
            if (k >= 1) {
                prg++;
                progressBar.setProgress(prg);

                Toast.makeText(getBaseContext(), "Total " + String.valueOf(k) + "Student route Details  Imported", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getBaseContext(), "Student route Details already Stored", Toast.LENGTH_LONG).show();
            }
            ImportFromSchoolEvents sp_temp = new ImportFromSchoolEvents("", DbCon);
            sp_temp.execute("");
        }

        @Override
        protected String doInBackground(String... strings) {
            DatabaseOpenHelper session_base = new DatabaseOpenHelper(getBaseContext());
            SQLiteDatabase sqLiteDatabase = session_base.getReadWritableDatabase();
            try {
                DbCon = dbconnection.getConnection();
                if (DbCon != null) {
                    String SQLQuery = "select * from StudentRouteDetails where Schcd =? and Ac_Year =?";
                    PreparedStatement statement = DbCon.prepareStatement(SQLQuery);
                    statement.setString(1, Schcd);
                    statement.setString(2, Ac_year);
                    ResultSet rs = statement.executeQuery();
                    while (rs.next()) {

                        // getInt returns 0 for SQL NULL, so a missing id is stored as the text "0"
                        // after String.valueOf.
                        Integer RouteStudentId = rs.getInt("RouteStudentId");
                        String RouteName = rs.getString("RouteName");
                        String VehicalNo = rs.getString("VehicalNo");
                        String Location = rs.getString("Location");
                        String Schcd = rs.getString("Schcd");
                        String SRNNo = rs.getString("SRNNo");
                        String ac_year = rs.getString("Ac_Year");


                        try {
                            // Seven positional values in the local column order: id, route name,
                            // vehicle number, location, school code, SRNNo, year.
                            String SQL = "Insert into StudentRouteDetails values(?,?,?,?,?,?,?)";
                            sqLiteDatabase.execSQL(SQL, new Object[]{String.valueOf(RouteStudentId), String.valueOf(RouteName), String.valueOf(VehicalNo), String.valueOf(Location), String.valueOf(Schcd), String.valueOf(SRNNo), String.valueOf(ac_year)});
                        } catch (Exception e) {
                            Log.w("Er StudentRouteDetails", "" + e.getMessage());
                        }
                        k++;
                    }
                }
            } catch (Exception ex) {
                k = -1;
                Log.w("Err Block", "" + ex.getMessage());
            } finally {
                if (sqLiteDatabase != null && sqLiteDatabase.isOpen())
                    sqLiteDatabase.close();

            }
            return "";
        }
    }

    /**
     * Last step of the chain: copies up to five school events with their images, then closes the
     * progress dialog and routes the user to a panel.
     */
    class ImportFromSchoolEvents extends AsyncTask<String, String, String> {
        String SQLTable;
        Connection DbCon;
        int k = 0;

        ImportFromSchoolEvents(String SQLTable, Connection grtCon) {
            this.SQLTable = SQLTable;
            DbCon = grtCon;

        }

        @Override
        protected void onPostExecute(String result) {
            if (k >= 1) {
                prg++;
                progressBar.setProgress(prg);


                Toast.makeText(getBaseContext(), "Total " + String.valueOf(k) + "SchoolEvents  Imported", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getBaseContext(), "SchoolEvents already Stored", Toast.LENGTH_LONG).show();
            }
            // Dismisses the dialog only if it is showing; SyncDataBase showed it at the start of
            // the chain.
            if (progressBar.isShowing()) {
                progressBar.dismiss();
            }
            // Same routing as the later-launch branches in onCreate. On the first launch it runs
            // only here, after the whole chain has finished, so the panel opens on freshly
            // imported data.
            if (session.isLoggedIn() && AccType.equals("Admin")) {
                Intent i = new Intent(SchSyncSqltoLite.this, AdminPanelActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            } else if (session.isLoggedIn() && AccType.equals("School")) {
                Intent i = new Intent(SchSyncSqltoLite.this, SchPanelActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            } else if (session.isLoggedIn() && AccType.equals("Teacher")) {
                Intent i = new Intent(SchSyncSqltoLite.this, SchTchPanelActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            } else if (session.isLoggedIn() && AccType.equals("Transport")) {
                Intent i = new Intent(SchSyncSqltoLite.this, districtpanel.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            } else if (session.isLoggedIn() && AccType.equals("Parent")) {
                Intent i = new Intent(SchSyncSqltoLite.this, ParentsPanel.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            } else if (!session.isLoggedIn()) {
                Intent i = new Intent(SchSyncSqltoLite.this, login.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            DatabaseOpenHelper session_base = new DatabaseOpenHelper(getBaseContext());
            SQLiteDatabase sqLiteDatabase = session_base.getReadWritableDatabase();
            try {
                DbCon = dbconnection.getConnection();
                if (DbCon != null) {
                    // Limited to five rows with top(5), with no ORDER BY deciding which five.
                    String SQLQuery = "select top(5)* from SchoolEvents where schcd =? and Ac_year =?";
                    PreparedStatement statement = DbCon.prepareStatement(SQLQuery);
                    statement.setString(1, Schcd);
                    statement.setString(2, Ac_year);
                    ResultSet rs = statement.executeQuery();
                    while (rs.next()) {

                        String IMGId = rs.getString("imgid");
                        String Event = rs.getString("Event");
                        String EventDesc = rs.getString("eventDesc");
                        byte[] ImageContent = rs.getBytes("imgCont");
                        String UserId = rs.getString("UserId");
                        String Schcd = rs.getString("schcd");
                        String Dated = rs.getString("Dated");
                        String ac_year = rs.getString("ac_year");


                        try {

                            ContentValues values = new ContentValues();
                            values.put("imgid", IMGId);
                            values.put("Event", Event);
                            values.put("eventDesc", EventDesc);
                            values.put("imgCont", ImageContent);
                            values.put("UserId", UserId);
                            values.put("schcd", Schcd);
                            values.put("Dated", Dated);
                            values.put("ac_year", ac_year);
                            values.put("IsSync", "1");
                            // Inserted through ContentValues because imgCont is a byte array; a
                            // failed insert returns -1 and is still counted in k.
                            sqLiteDatabase.insert("SchoolEvents", null, values);
                        } catch (Exception e) {
                            Log.w("Err Block", "" + e.getMessage());
                        }
                        k++;
                    }
                }
            } catch (Exception ex) {
                k = -1;
                Log.w("Err Block", "" + ex.getMessage());
            } finally {
                if (sqLiteDatabase != null && sqLiteDatabase.isOpen())
                    sqLiteDatabase.close();

            }
            return "";
        }
    }

    /**
     * Empties the 18 local tables that the import chain refills, then starts that chain from
     * onPostExecute.
     */
    class MasterDataReset extends AsyncTask<String, String, String> {
        /**
         * Handle owned by this task, separate from the activity-level one, and closed in finally.
         */
        private SQLiteDatabase sqLiteDatabase;
        /**
         * These names must match the local schema; the delete statements below run in the order
         * Table1 to Table18.
         */
        String Table1 = "Steps_Studata";
        String Table2 = "UserLogin";
        String Table3 = "Steps_AssignClass";
        String Table4 = "steps_msgTemplate";
        String Table5 = "Steps_SchoolDairy";
        String Table6 = "Steps_Location";
        String Table7 = "steps_attendance";
        String Table8 = "steps_academicprogress";
        String Table9 = "SchHomeWork";
        String Table10 = "SchNoticeBoard";
        String Table11 = "SchoolEvents";
        String Table12 = "StudentImg";

        String Table13 = "Route";
        String Table14 = "RouteDetails";
        String Table15 = "Course";
        String Table16 = "Sections";
        String Table17 = "StreamDetail";
        String Table18 = "StudentRouteDetails";

        @Override
        protected void onPostExecute(String returnMsg) {
            // Runs on the main thread after doInBackground, whether or not the deletes succeeded,
            // so the import starts in every case.
            SyncDataBase();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                DatabaseOpenHelper session_base = new DatabaseOpenHelper(getBaseContext());
                sqLiteDatabase = session_base.getReadWritableDatabase();

                // All deletes share one try: if one statement throws, for example on a missing
                // table, the remaining deletes are skipped, and the exception is only logged.
                String Query1 = "delete  from " + Table1;
                sqLiteDatabase.execSQL(Query1);
                String Query2 = "delete from " + Table2;
                sqLiteDatabase.execSQL(Query2);
                String qry3 = "delete from " + Table3;
                sqLiteDatabase.execSQL(qry3);
                String qry4 = "delete from " + Table4;
                sqLiteDatabase.execSQL(qry4);
                String qry5 = "delete from " + Table5;
                sqLiteDatabase.execSQL(qry5);
                String qry6 = "delete from " + Table6;
                sqLiteDatabase.execSQL(qry6);
                String qry7 = "delete from " + Table7;
                sqLiteDatabase.execSQL(qry7);
                String qry8 = "delete from " + Table8;
                sqLiteDatabase.execSQL(qry8);
                String qry9 = "delete from " + Table9;
                sqLiteDatabase.execSQL(qry9);
                String qry10 = "delete from " + Table10;
                sqLiteDatabase.execSQL(qry10);
                String qry11 = "delete from " + Table11;
                sqLiteDatabase.execSQL(qry11);
                String qry12 = "delete from " + Table12;
                sqLiteDatabase.execSQL(qry12);

                String qry13 = "delete from " + Table13;
                sqLiteDatabase.execSQL(qry13);
                String qry14 = "delete from " + Table14;
                sqLiteDatabase.execSQL(qry14);
                String qry15 = "delete from " + Table15;
                sqLiteDatabase.execSQL(qry15);
                String qry16 = "delete from " + Table16;
                sqLiteDatabase.execSQL(qry16);
                String qry17 = "delete from " + Table17;
                sqLiteDatabase.execSQL(qry17);
                String qry18 = "delete from " + Table18;
                sqLiteDatabase.execSQL(qry18);

            } catch (Exception ex) {
                // Only logged; no flag is set, so onPostExecute cannot tell a failed reset from a
                // complete one.
                Log.w("Err", "" + ex.getMessage());
            } finally {
                if (sqLiteDatabase != null && sqLiteDatabase.isOpen())
                    sqLiteDatabase.close();

            }
            return "";
        }
    }


}
