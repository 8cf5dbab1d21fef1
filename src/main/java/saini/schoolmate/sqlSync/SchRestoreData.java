/*
 * Restores the device's survey tables for the signed-in account's school code and academic year
 * from a server database reached through a java.sql Connection. A button click first empties ten
 * local SQLite tables in one background task. Each task's onPostExecute then starts the next, so
 * ten fetch stages run strictly one after another: birth ratio, readiness, development indicator,
 * infrastructure, colours, numbers, monthly theme, opposites, shapes and survey scores. Each stage
 * selects server rows by CRLCD and Ac_year, looks for a local row with the same key columns, and
 * inserts only when none is found, binding values as text through textArgs. The stages share the
 * activity's progress dialog and counters, and the last stage dismisses the dialog.
 */
package saini.schoolmate.sqlSync;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import dao.DatabaseOpenHelper;

import dbconnect.SessionManager;
import dbconnect.dbconnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

import saini.schoolmate.R;

/**
 * Hosts the restore button and the chain of AsyncTask inner classes. The inner classes are
 * non-static, so they read Ac_year, progressBar, sync and prg straight from this activity
 * instance.
 */
public class SchRestoreData extends AppCompatActivity {
    private SQLiteDatabase sqLiteDatabase;
    Button bSyncRestoreData;
    ProgressDialog progressBar;
    /**
     * Progress counter read and incremented only by the final survey stage. It starts at 1 and is
     * never reset here.
     */
    int prg=1;
    /**
     * Progress counter shared by the nine stages from birth data through shapes. Each stage sets
     * the bar to the current value and then increments it, so a first run sets 1 through 9,
     * matching the maximum of 9 set on click. Nothing resets it between clicks.
     */
    int sync=1;
    SessionManager session;
    String UserName, UserId;
    /**
     * Academic year read from the session map in onCreate. Every server query binds it as its only
     * parameter, so it must be set before the click starts the chain.
     */
    private String Ac_year;
    int k=0, s=0;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sch_restore_data);

        // The dialog is built once and reused by every run. setCancelable(false) keeps it on
        // screen until the survey stage calls dismiss.
        progressBar = new ProgressDialog(SchRestoreData.this, R.style.AppTheme_Dark_Dialog);
        progressBar.setCancelable(false);
        progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // This maximum is replaced by 9 in the click handler before the dialog is first shown.
        progressBar.setMax(20);

        // Session class instance
        session = new SessionManager(this.getApplicationContext());
        session.checkLogin();
        // The map is read for the keys email and AC_Year here, and for UDISECOCE later in the
        // click handler.
        HashMap<String, String> user = session.getUserDetails();
        UserName = user.get("email");
        Ac_year = user.get("AC_Year");
        // UserId holds the same string as UserName, the email value.
        UserId = UserName;

        DatabaseOpenHelper databaseOpenHelper = new DatabaseOpenHelper(SchRestoreData.this);
        // Opened here and kept in a field. The background tasks open their own handles through new
        // DatabaseOpenHelper instances instead of using this one.
        sqLiteDatabase = databaseOpenHelper.getReadWritableDatabase();

        bSyncRestoreData = (Button) findViewById(R.id.btnRestoreData);
        bSyncRestoreData.setOnClickListener(new View.OnClickListener() {
            // Runs on the UI thread, so it only shows the dialog and starts the first task. All
            // database work happens in the tasks.
            public void onClick(View v) {
                try{
                    // Nine is the number of stages that advance the bar through the sync counter.
                    // The survey stage advances it through prg instead.
                    int max = 9;

                    progressBar.setMax(max);
                    progressBar.show();
                    // the signed-in account's school code, quoted as a text literal for the IN (...) list
                    SyncRestoreData("'" + user.get("UDISECOCE") + "'");
                }catch (Exception e){
                    // Only exceptions raised while starting the chain land here. Failures inside
                    // the tasks are caught and logged by the tasks themselves.
                    Log.w("Error connection", ""+e.getMessage());
                }
            }
        });
    }
    /**
     * Starts the chain. The argument reaches every stage unchanged and is spliced into each server
     * query's IN list, so it must already be a quoted SQL list such as '123' or '123','456'. A
     * missing UDISECOCE value arrives as 'null', because string concatenation writes null as that
     * text.
     */
    void SyncRestoreData(String CRLCDs){
        try {
            // The "" parameter is ignored by doInBackground. execute returns at once, and the
            // clearing runs on a background thread.
            new CleanMobileSurveyData(CRLCDs).execute("");
        }catch(Exception e) {
            Log.w("Restore", ""+e.getMessage());
        }
    }
    /**
     * Builds the bind array for execSQL and rawQuery by passing each value through String.valueOf.
     * Ints and longs become decimal text (12 becomes "12"), doubles keep Java's form (2.5 becomes
     * "2.5"), and a null String becomes the four-letter text "null". The order of the values must
     * match the order of the ? placeholders.
     */
    private static String[] textArgs(Object... values) {
        String[] args = new String[values.length];
        for (int i = 0; i < values.length; i++) args[i] = String.valueOf(values[i]);
        return args;
    }
    // Clear the local survey tables, then restore them from the server
    class CleanMobileSurveyData extends AsyncTask<String, String, String> {
        /**
         * Set to -1 when a delete fails. onPostExecute never reads it, so the restore stages start
         * whether or not the clearing succeeded.
         */
        int k= 0;
        String CRLCD;
        /**
         * Stores the quoted code list so onPostExecute can hand it to the first restore stage.
         */
        CleanMobileSurveyData(String crlcds){
            CRLCD=crlcds;
        };
        /**
         * Runs on the UI thread after doInBackground returns. That ordering is what makes the
         * birth-data stage start only once the deletes have finished or been abandoned.
         */
        protected void onPostExecute(String result){
            try{
             SyncBirthDataFromServer syncInst = new SyncBirthDataFromServer(CRLCD);
             syncInst.execute("");
            }catch (Exception e) {
                Log.w("Exp Birth Data", ""+e.getMessage());
            }
        }
        @Override
        protected String doInBackground(String... strings) {
            // Opens a write handle for the deletes. It is closed in finally whatever happens.
            SQLiteDatabase sqlDB = new DatabaseOpenHelper(getBaseContext()).getReadWritableDatabase();
            try {
                    if( sqlDB != null) {
                        // All ten tables are emptied before any restore stage runs, so the
                        // duplicate checks in later stages only find rows inserted earlier in the
                        // same run. The deletes run one by one: if one throws, the rest are
                        // skipped and the tables already emptied stay empty.
                        sqlDB.execSQL("delete from  wcd_sexratio");
                        sqlDB.execSQL("delete from  WCD_Survery");
                        sqlDB.execSQL("delete from  wcd_infraAnswer");
                        sqlDB.execSQL("delete from  WCD_ReadinessAns");
                        sqlDB.execSQL("delete from  WCD_DevIndicator");

                        sqlDB.execSQL("delete from  wcd_coloursAns");
                        sqlDB.execSQL("delete from  wcd_NumbersAns");
                        sqlDB.execSQL("delete from  wcd_MonthlyThemeAns");
                        sqlDB.execSQL("delete from  wcd_OppositesAns");
                        sqlDB.execSQL("delete from  wcd_ShapesAns");
                    }
            } catch (Exception e) {
                k= -1;
                Log.w("Uploading Error", ""+e.getMessage());
            } finally {
                // Closes the handle only when the helper returned one and it is still open. This
                // runs after a failed delete too.
                if( sqlDB != null && sqlDB.isOpen()){
                    sqlDB.close();
                }
            }
            return "";
        }
    }
    //  Fetch SexRatio Data from server   to  MOBILE   DATABASE
    class SyncBirthDataFromServer extends AsyncTask<String, String, String> {
        /**
         * Counts rows inserted into wcd_sexratio during this run, and the toast shows it. Any
         * caught exception sets it to -1.
         */
        int k= 0;
        /**
         * Current-row values are kept as fields because checkSexRatio takes no arguments and reads
         * them. They must be assigned before that check is called.
         */
        String CenterCd, CRLCD, Month, Worker;
        String CRLCDs;
        /**
         * Declares SQLException but only stores the list, so creating the task does no database
         * work. The caller's try block catches anything thrown.
         */
        SyncBirthDataFromServer(String crlcds) throws SQLException {
            CRLCDs=crlcds; };

        /**
         * First restore stage's completion: it reports the count, advances the bar and starts the
         * readiness stage.
         */
        protected void onPostExecute(String result){
            try{
                Toast.makeText(getBaseContext(), "Total " + String.valueOf(k) + " Sync Birth Data Sucessfully", Toast.LENGTH_LONG).show();
                // On a first run sync is 1 here, so the bar shows 1 of 9 and sync becomes 2 for
                // the next stage.
                progressBar.setProgress(sync++);

                // Starting the next stage here means the readiness stage begins only after this
                // stage's inserts are done and its handle is closed.
                SyncReadinessDataFromServer syncInst = new SyncReadinessDataFromServer(CRLCDs);
                syncInst.execute("");

            }catch (Exception e) {
                Log.w("Exp Birth Data", ""+e.getMessage());
            }
        }
        @Override
        protected String doInBackground(String... strings) {
            // Server connection from dbconnection. If it is null the query is skipped, k stays 0
            // and the chain still moves on.
            Connection con= dbconnection.getConnection();
            // Local write handle for the inserts. It is closed in finally.
            SQLiteDatabase sqlDB = new DatabaseOpenHelper(getBaseContext()).getReadWritableDatabase();
            ResultSet rs = null;
            try {
                if (con != null ){
                    // The code list is concatenated into the IN clause while the year is bound.
                    // With CRLCDs equal to '123', the statement reads CRLCD in('123') and Ac_year
                    // = ?, with the year bound as text.
                    String SurveyQuery = "SELECT * from wcd_sexratio  where CRLCD in(" + CRLCDs + ") and  Ac_year = ?";
                    PreparedStatement stmt = con.prepareStatement(SurveyQuery);
                    stmt.setString(1, Ac_year);
                    rs = stmt.executeQuery();
                    if( rs != null) {
                        while (rs.next()) {
                            // Assigned to fields rather than locals, because checkSexRatio reads
                            // them to look for an existing row.
                            CenterCd = rs.getString("AWCCD");
                            CRLCD = rs.getString("CRLCD");
                            Worker = rs.getString("AWWName");
                            String AcYear = rs.getString("Ac_year");

                            Month = rs.getString("sxmonth");

                            // getInt and getLong return 0 for SQL NULL, so a missing count or
                            // ratio is stored as "0" rather than "null".
                            int sxTotal = rs.getInt("sxTotal");
                            int sxMale = rs.getInt("sxMale");
                            int sxFemale= rs.getInt("sxFemale");
                            long sxCurrentRatio= rs.getLong("sxCurrentRatio");
                            long sxCummRatio= rs.getLong("sxCummRatio");

                            // Skips the insert when a local row with the same sxmonth, AWCCD and
                            // AWWName already exists. Ac_year and CRLCD are not part of that key.
                            if( !checkSexRatio() ){
                                if(sqlDB != null) {
                                    //  Insert   Syn data    to  Mobile Database
                                    String sqlBirth = "Insert into wcd_sexratio(sxmonth,sxTotal,sxMale,sxFemale,sxCurrentRatio,sxCummRatio,AWCCD,CRLCD,AWWName,IsSync,Ac_year) values(?,?,?,?,?,?,?,?,?,'1',?)";
                                    // Ten bound values fill the ten placeholders in column order,
                                    // and IsSync is written as the literal '1' for every restored
                                    // row. textArgs turns the counts and ratios into text, so 25
                                    // becomes "25".
                                    sqlDB.execSQL(sqlBirth, textArgs(Month, sxTotal, sxMale, sxFemale, sxCurrentRatio, sxCummRatio, CenterCd, CRLCD, Worker, AcYear));
                                    k++;
                                }
                            }
                        }
                    }
                }
                // The result set and connection are closed here on the normal path. An exception
                // earlier jumps to the catch without reaching these lines.
                if( rs != null && !rs.isClosed()) rs.close();
                if( con != null && !con.isClosed())  con.close();
            } catch (Exception e) {
                // A failure while reading or inserting ends the loop. Rows inserted before it stay
                // in the table, and the toast reports -1.
                k= -1;
                Log.w("Uploading Error", ""+e.getMessage());
            } finally {
                // Closes the write handle opened at the start of doInBackground, whether or not an
                // exception occurred.
                if( sqlDB != null && sqlDB.isOpen()){
                    sqlDB.close();
                }
            }
            return "";
        }
        /**
         * Returns true when wcd_sexratio already has a row for the current Month, CenterCd and
         * Worker. It returns false when there is none or when the query throws, and in both cases
         * the caller goes on to insert.
         */
        boolean checkSexRatio() {
            // Opens a separate readable handle on each call and closes it in finally, so each
            // server row costs one open and close.
            SQLiteDatabase sqlDB = new DatabaseOpenHelper(getBaseContext()).getReadableDatabase();
            boolean empty = false; Cursor cs = null;
            try {
                String SurveyQuery =  "select *  from wcd_sexratio where sxmonth = ? and AWCCD= ? and AWWName = ?";
                cs = sqlDB.rawQuery(SurveyQuery, textArgs(Month, CenterCd, Worker));
                if( cs != null){
                    // On a fresh cursor, moveToNext is true only when the query returned at least
                    // one row. The finally block runs before either return and closes the cursor
                    // and the handle.
                    if(cs.moveToNext())
                        return true;
                    else
                        return false;
                }
            } catch (Exception e) {
                Log.w("Error connection", ""+e.getMessage());
            } finally {
                if( cs != null && !cs.isClosed()) cs.close();
                if( sqlDB != null && sqlDB.isOpen()){sqlDB.close();}
            }
            // Reached only when rawQuery returned null or threw. Returning false lets the caller
            // insert.
            return empty;
        }
    }

    //  Fetch Readiness Data from server   to  MOBILE   DATABASE
    class SyncReadinessDataFromServer extends AsyncTask<String, String, String> {
        /**
         * Inserted-row count for WCD_ReadinessAns. It becomes -1 after any caught exception,
         * including a single failed insert.
         */
        int k= 0;
        /**
         * CircleCd carries the row's CRLCD value into the insert. The other fields hold the keys
         * that checkReadinessData reads.
         */
        String CenterCd, CircleCd, Category, Month, Worker, CRLCD, AnsOpt;
        int RDNID;
        String CRLCDs;
        Cursor cs=null;
        /**
         * Only stores the code list. No connection or database work happens at construction.
         */
        SyncReadinessDataFromServer(String crlcds) throws SQLException {
            CRLCDs=crlcds; };

        /**
         * Second stage's completion: it shows how many readiness rows were inserted, advances the
         * bar and starts the development-indicator stage.
         */
        protected void onPostExecute(String result){
            try{
                Toast.makeText(getBaseContext(), "Total " + String.valueOf(k) + " Sync Readiness of Center Sucessfully", Toast.LENGTH_LONG).show();
                progressBar.setProgress(sync++);

                SyncDevelopmentIndicatFromDataToServer syncInst = new SyncDevelopmentIndicatFromDataToServer(CRLCDs);
                syncInst.execute("");

            } catch (Exception e) {
                Log.w("Exp Readiness Center", ""+e.getMessage());
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            // The write handle is opened before the server query so it is ready for inserts. It is
            // closed in finally.
            SQLiteDatabase sqlDB = new DatabaseOpenHelper(getBaseContext()).getReadWritableDatabase();
            ResultSet rs = null;
            try {
                // Obtained inside the try, so a failure to connect is caught below and reported as
                // -1.
                Connection con= dbconnection.getConnection();
                if (con != null ){
                     // Uses the same IN list and bound year as the other stages, here against
                     // WCD_ReadinessAns.
                     String SurveyQuery = "SELECT * from WCD_ReadinessAns  where CRLCD in(" + CRLCDs + ") and  Ac_year = ?";
                    PreparedStatement stmt = con.prepareStatement(SurveyQuery);
                    stmt.setString(1, Ac_year);
                    rs = stmt.executeQuery();
                    if( rs != null) {
                        while (rs.next()) {
                            Category =rs.getString("Category");
                            // RDNID is read as an int and later concatenated into the
                            // duplicate-check SQL. A NULL on the server becomes 0.
                            RDNID = rs.getInt("RDNID");
                            AnsOpt= rs.getString("AnsOpt");

                            CenterCd = rs.getString("AWCCD");
                            CircleCd = rs.getString("CRLCD");
                            Worker = rs.getString("worker");
                            Month= rs.getString("RDNMonth");
                            String AcYear = rs.getString("Ac_year");
                            //   Add Data  to  Mobile  DB

                            if( !checkReadinessData() ){
                                // A row is inserted only when checkReadinessData found no local
                                // row with the same RDNID, AWCCD, worker and RDNMonth.
                                if(sqlDB != null) {
                                    // This inner try stops one failed insert from ending the loop.
                                    // k becomes -1, but later rows are still tried.
                                    try {
                                        String sqlReadiness = "Insert into WCD_ReadinessAns (Category,RDNID,AnsOpt,AWCCD,CRLCD,worker,RDNMonth,isSync,Ac_year) values(?,?,?,?,?,?,?,'1',?)";
                                        // Eight bound values fill eight placeholders, and isSync
                                        // is written as the literal '1'. RDNID goes through
                                        // textArgs, so 7 is bound as "7".
                                        sqlDB.execSQL(sqlReadiness, textArgs(Category, RDNID, AnsOpt, CenterCd, CircleCd, Worker, Month, AcYear));
                                        k++;
                                    } catch (Exception e) {
                                        k= -1;
                                        Log.w("SvrErrReadiness", ""+e.getMessage());
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Reached when the connection, the query or reading a row fails. The loop stops
                // there.
                k= -1;
                Log.w("Up ERR RDNData", ""+e.getMessage());
            } finally {
                if( sqlDB != null && sqlDB.isOpen()){ sqlDB.close(); }
            }
            return "";
        }
        /**
         * Duplicate test keyed on RDNID, AWCCD, worker and RDNMonth for the row now held in the
         * fields. A query failure returns false, so the caller inserts.
         */
        boolean checkReadinessData() {
            SQLiteDatabase sqlDB = new DatabaseOpenHelper(getBaseContext()).getReadableDatabase();
            boolean empty = false; Cursor cs = null;
            try {
                // RDNID is an int, so concatenating it yields digits only, for example RDNID =7.
                // The text keys are bound as ? parameters. The column is spelled RDNmonth here and
                // RDNMonth in the insert, which SQLite treats as one name because its identifiers
                // ignore case.
                String SurveyQuery =  "select *  from WCD_ReadinessAns where  RDNID ="+ RDNID  +" and AWCCD= ? and  worker= ? and  RDNmonth= ?";
                cs = sqlDB.rawQuery(SurveyQuery, textArgs(CenterCd, Worker, Month));
                if( cs != null){
                    if(cs.moveToNext())
                        return true;
                    else
                        return false;
                }
            } catch (Exception e) {
                Log.w("Error connection", ""+e.getMessage());
            } finally {
                if( cs != null && !cs.isClosed()) cs.close();
                if( sqlDB != null && sqlDB.isOpen()){sqlDB.close();}
            }
            return empty;
        }
    }

    //  Fetch Development Indicator Data from Server   to  MOBILE   DATABASE
    class SyncDevelopmentIndicatFromDataToServer extends AsyncTask<String, String, String> {
        /**
         * Count of rows inserted into WCD_DevIndicator. It becomes -1 after any caught exception.
         */
        int k= 0;
        /**
         * Numeric columns of the current server row, kept as fields alongside the text keys used
         * by the duplicate check.
         */
        int  avgAtt, CatA, CatB, CatC, CatD;;
        String CenterCd, CRLCD, Month, Worker;
        String CRLCDs;
        Cursor cs=null;
        /**
         * Only stores the code list for the query and for the next stage.
         */
        SyncDevelopmentIndicatFromDataToServer(String crlcds) throws SQLException {
            CRLCDs=crlcds; };

        /**
         * Third stage's completion: it reports its count, advances the bar and starts the
         * infrastructure stage.
         */
        protected void onPostExecute(String result){
            try{
                Toast.makeText(getBaseContext(), "Total " + String.valueOf(k) + " Sync Development Indicator Sucessfully", Toast.LENGTH_LONG).show();
                progressBar.setProgress(sync++);

                // The infrastructure task's constructor opens a database handle, so that open
                // happens here on the UI thread.
                SyncInfraDataFromServer syncInfra = new SyncInfraDataFromServer(CRLCDs);
                syncInfra.execute("");

            } catch (Exception e) {
                Log.w("Err DevIndi", ""+e.getMessage());
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            // Local write handle for this stage's inserts. It is closed in finally.
            SQLiteDatabase sqlDB = new DatabaseOpenHelper(getBaseContext()).getReadWritableDatabase();
            ResultSet rs = null;
            try {
                Connection con= dbconnection.getConnection();
                if( con != null){
                    // Reads WCD_DevIndicator rows for the code list and the bound academic year.
                    String SurveyQuery  = "SELECT * from WCD_DevIndicator   where CRLCD in(" + CRLCDs + ") and  Ac_year = ?";
                    PreparedStatement stmt = con.prepareStatement(SurveyQuery);
                    stmt.setString(1, Ac_year);
                    rs = stmt.executeQuery();
                    if( rs != null){
                        while (rs.next()) {
                            String AssessForm = rs.getString("AssessForm");
                            // getInt returns 0 for SQL NULL, so a missing average or category
                            // count is restored as "0".
                            avgAtt = rs.getInt("AvgAtt"); CatA = rs.getInt("CatA");  CatB = rs.getInt("CatB"); CatC = rs.getInt("CatC"); CatD = rs.getInt("CatD");
                            CenterCd = rs.getString("AWCCD"); CRLCD = rs.getString("CRLCD"); Worker = rs.getString("worker"); Month= rs.getString("Months");
                            String AcYear = rs.getString("Ac_year");

                            // checkReadinessData in this class queries WCD_DevIndicator on AWCCD,
                            // worker and Months only. If the server returns two rows for one
                            // center, worker and month that differ only in AssessForm, only the
                            // first is inserted.
                            if( !checkReadinessData() ){
                                try {
                                    if(sqlDB != null) {
                                        String DevIndiQuery = "Insert into WCD_DevIndicator (AssessForm,avgAtt,CatA,CatB,CatC,CatD,AWCCD,CRLCD,worker,Months,isSync,Ac_Year ) " +
                                                "values(?,?,?,?,?,?,?,?,?,?,'1',?)";
                                        // Eleven bound values fill eleven placeholders. Ac_Year
                                        // differs in case from the other tables' Ac_year, which
                                        // SQLite accepts because column names ignore case.
                                        sqlDB.execSQL(DevIndiQuery, textArgs(AssessForm, avgAtt, CatA, CatB, CatC, CatD, CenterCd, CRLCD, Worker, Month, AcYear));
                                        k++;
                                    }
                                } catch (Exception e) {
                                    k = -1;
                                    Log.w("SvrErrDevIndi", ""+ e.getMessage());
                                }
                            }
                        }
                    }
                }
                // Closes the server connection on the normal path. An exception earlier skips this
                // line.
                if( con != null && !con.isClosed())  con.close();
            } catch(Exception e ){
                k = -1;
                Log.w("UpSvrErrDevIndi", ""+ e.getMessage());
            }
            finally {
                if( sqlDB != null && sqlDB.isOpen()){ sqlDB.close(); }
            }
            return "";
        }
        /**
         * Returns true when WCD_DevIndicator already has a row for the current CenterCd, Worker
         * and Month. A query failure returns false, so the caller inserts.
         */
        boolean checkReadinessData() {
            SQLiteDatabase sqlDB = new DatabaseOpenHelper(getBaseContext()).getReadableDatabase();
            boolean empty = false; Cursor cs = null;
            try {
                String SurveyQuery =  "select *  from WCD_DevIndicator where  AWCCD= ? and  worker= ? and  months= ?";
                cs = sqlDB.rawQuery(SurveyQuery, textArgs(CenterCd, Worker, Month));
                if( cs != null){
                    if(cs.moveToNext()) return true;
                    else  return false;
                }
            } catch (Exception e) {
                Log.w("Error connection", ""+e.getMessage());
            } finally {
                if( cs != null && !cs.isClosed()) cs.close();
                if( sqlDB != null && sqlDB.isOpen()){sqlDB.close();}
            }
            return empty;
        }
    }

    //  Fetch Infrastructure Data from Server   to  MOBILE   DATABASE
    class SyncInfraDataFromServer extends AsyncTask<String, String, String> {
        /**
         * Inserted-row count for wcd_infraAnswer. It becomes -1 after any caught exception.
         */
        int k= 0;
        int  infraId;
        String CenterCd, CRLCD, Month, Worker, AnsOpt;
        String CRLCDs;
        /**
         * Write handle opened in the constructor and used for every insert in this stage.
         * doInBackground closes it in finally.
         */
        SQLiteDatabase DbRDN;
        Cursor cs=null;
        SyncInfraDataFromServer(String crlcds) throws SQLException {
            // The constructor runs wherever the task is created, which is the previous stage's
            // onPostExecute on the UI thread, so this database open happens there rather than in
            // the background. The handle is closed after one run, so each instance is used once,
            // which AsyncTask also requires.
            CRLCDs=crlcds; DbRDN= new DatabaseOpenHelper(getBaseContext()).getReadWritableDatabase();};

        /**
         * Fourth stage's completion: it reports the infrastructure count, advances the bar and
         * starts the colours stage.
         */
        protected void onPostExecute(String result){
            try{
                Toast.makeText(getBaseContext(), "Total " + String.valueOf(k) + " Sync Infra Data Sucessfully", Toast.LENGTH_LONG).show();
                progressBar.setProgress(sync++);

                SyncECEColorFromServer syncInfra = new SyncECEColorFromServer(CRLCDs);
                syncInfra.execute("");

            }catch (Exception e) {
                Log.w("Err", ""+e.getMessage());
            }
        }
        @Override
        protected String doInBackground(String... strings) {
            ResultSet rs = null;
            try {
                // A null connection skips the query and leaves k at 0.
                Connection con= dbconnection.getConnection();
                if( con != null){
                    // Selects wcd_infraAnswer rows for the code list and the bound year.
                    String SurveyQuery  = "SELECT * from wcd_infraAnswer  where CRLCD in(" + CRLCDs + ") and  Ac_year = ?";
                    PreparedStatement stmt = con.prepareStatement(SurveyQuery);
                    stmt.setString(1, Ac_year);
                    rs = stmt.executeQuery();
                    if( rs != null){
                        while (rs.next()) {
                            // infraId and the text keys are stored in fields before checkInfraData
                            // reads them.
                            infraId= rs.getInt("infraId");
                            AnsOpt = rs.getString("AnsOpt");
                            CenterCd = rs.getString("AWCCD");
                            CRLCD = rs.getString("CRLCD");
                            Worker = rs.getString("worker");
                            Month= rs.getString("Months");
                            String AcYear = rs.getString("Ac_year");

                            // Inserts only when checkInfraData finds no local row with this
                            // infraId, AWCCD, worker and Months.
                            if( !checkInfraData() ){
                                try{
                                    if( DbRDN != null){
                                        String infraQuery = "Insert into wcd_infraAnswer(infraId,AnsOpt,AWCCD,CRLCD,worker,Months,isSync,Ac_year) values(?,?,?,?,?,?,'1',?)";
                                        // Seven bound values fill seven placeholders, and isSync
                                        // is fixed at '1'.
                                        DbRDN.execSQL(infraQuery, textArgs(infraId, AnsOpt, CenterCd, CRLCD, Worker, Month, AcYear));
                                        k++;
                                    }
                                }catch ( Exception e){
                                    // On a per-row failure, the error is logged, k is set to -1,
                                    // and the loop moves to the next server row.
                                    k= -1;
                                    Log.w("SvrErrorInfra", ""+ e.getMessage());
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                k= -1;
                Log.w("Up ERR RDNData", ""+e.getMessage());
            } finally {
                if( DbRDN != null && DbRDN.isOpen()){
                    DbRDN.close();
                }
            }
            return "";
        }
        /**
         * Duplicate test for infrastructure answers. It opens and closes its own readable handle
         * on each call, separate from DbRDN.
         */
        boolean checkInfraData() {
            SQLiteDatabase sqlDB = new DatabaseOpenHelper(getBaseContext()).getReadableDatabase();
            boolean empty = false; Cursor cs = null;
            try {
                // infraId is concatenated as digits. CenterCd, Worker and Month are bound in that
                // order to match the three ? marks.
                String SurveyQuery =  "select *  from wcd_infraAnswer where  infraId ="+ infraId  +" and AWCCD= ? and  worker= ? and  months= ?";
                cs = sqlDB.rawQuery(SurveyQuery, textArgs(CenterCd, Worker, Month));
                if( cs != null){
                    if(cs.moveToNext()) return true; else return false;
                }
            } catch (Exception e) {
                Log.w("Error connection", ""+e.getMessage());
            } finally {
                if( cs != null && !cs.isClosed()) cs.close();
                if( sqlDB != null && sqlDB.isOpen()){sqlDB.close();}
            }
            return empty;
        }
    }

    //  Fetch Colour Data from Server   to  MOBILE   DATABASE
    class SyncECEColorFromServer extends AsyncTask<String, String, String> {
        /**
         * k counts rows inserted into wcd_coloursAns and becomes -1 after any caught exception.
         * AnsOpt holds the current row's answer.
         */
        int k= 0;     String AnsOpt;
        /**
         * Row values shared with checkECEData. Levels and ChildName are part of its duplicate key.
         */
        String CenterCd, CircleCd, Levels, Month, Worker, ChildName;
        String CRLCDs;
        Cursor cs=null;
        String colours;
        int ColId;
        /**
         * Only stores the code list. The task does no work until execute.
         */
        SyncECEColorFromServer(String crlcds) throws SQLException {
            CRLCDs=crlcds; };

        /**
         * Fifth stage's completion: it reports the colour count, advances the bar and starts the
         * numbers stage.
         */
        protected void onPostExecute(String result){
            try{
                Toast.makeText(getBaseContext(), "Total " + String.valueOf(k) + " Sync Readiness of Color Sucessfully", Toast.LENGTH_LONG).show();
                progressBar.setProgress(sync++);

                SyncECENumberFromServer syncNumber= new SyncECENumberFromServer(CRLCDs);
                syncNumber.execute("");

            } catch (Exception e) {
                Log.w("Err Color", ""+e.getMessage());
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            // Local write handle for the colour inserts. It is closed in finally.
            SQLiteDatabase sqlDB = new DatabaseOpenHelper(getBaseContext()).getReadWritableDatabase();
            ResultSet rs = null;
            try {
                Connection con= dbconnection.getConnection();
                if (con != null ){
                    // Selects wcd_coloursAns rows for the code list and the bound year.
                    String SurveyQuery = "SELECT * from wcd_coloursAns  where CRLCD in(" + CRLCDs + ") and  Ac_year = ?";
                    PreparedStatement stmt = con.prepareStatement(SurveyQuery);
                    stmt.setString(1, Ac_year);
                    rs = stmt.executeQuery();
                    if( rs != null) {
                        while (rs.next()) {
                            // Every value for the row is read before the check, because
                            // checkECEData uses ColId, CenterCd, Worker, Month, ChildName and
                            // Levels.
                            ColId= rs.getInt("ColId");
                            AnsOpt = rs.getString("AnsOpt");
                            colours = rs.getString("colours");
                            Levels = rs.getString("Levels");
                            Month= rs.getString("Months");
                            CenterCd = rs.getString("AWCCD");
                            CircleCd = rs.getString("CRLCD");
                            Worker= rs.getString("AWWName");
                            ChildName= rs.getString("ChildName");
                            String AcYear = rs.getString("Ac_year");
                            // Skips rows already present locally for the same colour, center,
                            // worker, month, child and level.
                            if( !checkECEData() ){
                                if(sqlDB != null) {
                                    try {
                                        //  Insert   Syn data    to  Mobile Database
                                        String sqlTime = "Insert into wcd_coloursAns(ColId,AnsOpt,Colours,Levels,Months, AWCCD,CRLCD,AWWName,ChildName,isSync,Ac_year) " +
                                                "values(?,?,?,?,?,?,?,?,?,'1',?)";
                                        // Ten values fill the ten placeholders in the same order
                                        // as the column list. colours fills the Colours column,
                                        // which SQLite matches regardless of case.
                                        sqlDB.execSQL(sqlTime, textArgs(ColId, AnsOpt, colours, Levels, Month,
                                                CenterCd, CircleCd, Worker, ChildName, AcYear));
                                        k++;
                                    } catch (Exception e) {
                                        // One failed insert sets k to -1, but the loop goes on
                                        // with the next row.
                                        k = -1;
                                        Log.w("SvErrColour", "" + e.getMessage());
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                k = -1;
                Log.w("Up ERR RDNData", "" + e.getMessage());
            } finally {
                if (sqlDB != null && sqlDB.isOpen()) {
                    sqlDB.close();
                }
            }
            return "";
        }

        /**
         * Returns true when wcd_coloursAns has a local row for the current ColId, AWCCD, AWWName,
         * Months, ChildName and Levels. It returns false when none exists or the query throws.
         */
        boolean checkECEData() {
            SQLiteDatabase sqlDB = new DatabaseOpenHelper(getBaseContext()).getReadableDatabase();
            boolean empty = false; Cursor cs = null;
            try {
                // ColId is concatenated as digits. The five text values are bound in the order
                // AWCCD, AWWName, months, ChildName, Levels, which the textArgs call below keeps.
                String SurveyQuery =  "select *  from wcd_coloursAns where  ColId ="+ ColId  +" and AWCCD= ? and  AWWName= ? and  months= ? and  ChildName = ? and Levels= ?";
                cs = sqlDB.rawQuery(SurveyQuery, textArgs(CenterCd, Worker, Month, ChildName, Levels));
                if( cs != null){
                    if(cs.moveToNext()) return true; else return false;
                }
            } catch (Exception e) {
                Log.w("Error connection", ""+e.getMessage());
            } finally {
                // Runs before either return in the try, so the cursor and the per-call handle are
                // closed on every path.
                if( cs != null && !cs.isClosed()) cs.close(); if( sqlDB != null && sqlDB.isOpen()){ sqlDB.close(); }
            }
            return empty;
        }
    }

    //  Fetch Number Data from Server   to  MOBILE   DATABASE
    class SyncECENumberFromServer extends AsyncTask<String, String, String> {
        /**
         * Inserted-row count for wcd_NumbersAns. It becomes -1 after any caught exception.
         */
        int k= 0;     String AnsOpt;
        String CenterCd, CircleCd, Levels, Month, Worker, ChildName;
        String CRLCDs;
        Cursor cs=null;
        int NumId;
        /**
         * Only stores the code list for this stage and the next.
         */
        SyncECENumberFromServer(String crlcds) throws SQLException {
            CRLCDs=crlcds; };

        /**
         * Sixth stage's completion: it reports the number count, advances the bar and starts the
         * monthly-theme stage.
         */
        protected void onPostExecute(String result){
            try{
                Toast.makeText(getBaseContext(), "Total " + String.valueOf(k) + " Sync Readiness of Number Sucessfully", Toast.LENGTH_LONG).show();
                progressBar.setProgress(sync++);

                SyncECEMonthlyThemeFromServer syncMonthly= new SyncECEMonthlyThemeFromServer(CRLCDs);
                syncMonthly.execute("");

            } catch (Exception e) {
                Log.w("Err", ""+e.getMessage());
            }
        }
        @Override
        protected String doInBackground(String... strings) {
            // Local write handle for the number inserts. It is closed in finally.
            SQLiteDatabase sqlDB = new DatabaseOpenHelper(getBaseContext()).getReadWritableDatabase();
            ResultSet rs = null;
            try {
                Connection con= dbconnection.getConnection();
                if (con != null ){
                    // Selects wcd_NumbersAns rows for the code list and the bound year.
                    String SurveyQuery = "SELECT * from wcd_NumbersAns  where CRLCD in(" + CRLCDs + ") and  Ac_year = ?";
                    PreparedStatement stmt = con.prepareStatement(SurveyQuery);
                    stmt.setString(1, Ac_year);
                    rs = stmt.executeQuery();
                    if(rs != null) {
                        while (rs.next()) {
                            // NumId becomes 0 when the server value is NULL, and that 0 is then
                            // used in both the check and the insert.
                            NumId= rs.getInt("NumId");
                            AnsOpt = rs.getString("AnsOpt");
                            Levels = rs.getString("Levels");
                            Month= rs.getString("Months");
                            CenterCd = rs.getString("AWCCD");
                            CircleCd = rs.getString("CRLCD");
                            Worker= rs.getString("AWWName");
                            ChildName= rs.getString("ChildName");
                            String AcYear = rs.getString("Ac_year");
                            //   Add ECE  Numbers  Data  to  Mobile  DB
                            if( !checkECEData() ){
                                // Reached only when checkECEData found no local row for this
                                // NumId, center, worker, month, child and level.
                                if(sqlDB != null) {
                                    try {
                                        //  Insert   Syn data    to  Mobile Database
                                        String sqlTime = "Insert into wcd_NumbersAns(NumId,AnsOpt,Levels,Months, AWCCD,CRLCD,AWWName,ChildName,isSync,Ac_year) values(?,?,?,?,?,?,?,?,'1',?)";
                                        // Nine bound values fill nine placeholders, and isSync is
                                        // fixed at '1'.
                                        sqlDB.execSQL(sqlTime, textArgs(NumId, AnsOpt, Levels, Month, CenterCd, CircleCd, Worker, ChildName, AcYear));
                                        k++;
                                    } catch (Exception e) {
                                        k= -1;
                                        Log.w("SvrErrNumber", ""+e.getMessage());
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                k= -1; Log.w("Up ERR RDNData", ""+e.getMessage());
            } finally {
                if( sqlDB != null && sqlDB.isOpen()){ sqlDB.close(); }
            }
            return "";
        }
        /**
         * Applies the same six-column duplicate test as the colours stage, against wcd_NumbersAns
         * with NumId as the numeric key.
         */
        boolean checkECEData() {
            SQLiteDatabase sqlDB = new DatabaseOpenHelper(getBaseContext()).getReadableDatabase();
            boolean empty = false;
            Cursor cs = null;
            try {
                // NumId is concatenated as digits. The five text keys are bound in placeholder
                // order.
                String SurveyQuery = "select *  from wcd_NumbersAns where  NumId =" + NumId + " and AWCCD= ? and  AWWName= ? and  months= ? and  ChildName = ? and Levels= ?";
                cs = sqlDB.rawQuery(SurveyQuery, textArgs(CenterCd, Worker, Month, ChildName, Levels));
                if (cs != null) {
                    if (cs.moveToNext()) return true;
                    else return false;
                }
            } catch (Exception e) {
                Log.w("Error connection", "" + e.getMessage());
            } finally {
                if (cs != null && !cs.isClosed()) cs.close();
                if (sqlDB != null && sqlDB.isOpen()) {
                    sqlDB.close();
                }
            }
            return empty;
        }
    }

    //  Fetch Monthly Theme Data from Server   to  MOBILE   DATABASE
    class SyncECEMonthlyThemeFromServer extends AsyncTask<String, String, String> {
        /**
         * Inserted-row count for wcd_MonthlyThemeAns. It becomes -1 after any caught exception.
         */
        int k= 0;     String AnsOpt;
        String CenterCd, CircleCd, Levels, Month, Worker, ChildName;
        String CRLCDs;
        Cursor cs=null;
        int ThemeId;
        /**
         * Only stores the code list for this stage and the next.
         */
        SyncECEMonthlyThemeFromServer(String crlcds) throws SQLException {
            CRLCDs=crlcds; };

        /**
         * Seventh stage's completion: it reports the monthly-theme count, advances the bar and
         * starts the opposites stage.
         */
        protected void onPostExecute(String result){
            try{
                Toast.makeText(getBaseContext(), "Total " + String.valueOf(k) + " Sync Readiness of Monthly Data Sucessfully", Toast.LENGTH_LONG).show();
                progressBar.setProgress(sync++);

                SyncECEOppositesFromServer syncOppo= new SyncECEOppositesFromServer(CRLCDs);
                syncOppo.execute("");

            }catch (Exception e) {
                Log.w("Err Month", ""+e.getMessage());
            }
        }
        @Override
        protected String doInBackground(String... strings) {
            // Local write handle for the monthly-theme inserts. It is closed in finally.
            SQLiteDatabase sqlDB = new DatabaseOpenHelper(getBaseContext()).getReadWritableDatabase();
            ResultSet rs = null;
            try {
                Connection con= dbconnection.getConnection();
                if (con != null ){
                    // Selects wcd_MonthlyThemeAns rows for the code list and the bound year.
                    String SurveyQuery = "SELECT * from wcd_MonthlyThemeAns  where CRLCD in(" + CRLCDs + ") and  Ac_year = ?";
                    PreparedStatement stmt = con.prepareStatement(SurveyQuery);
                    stmt.setString(1, Ac_year);
                    rs = stmt.executeQuery();
                    if( rs != null) {
                        while (rs.next()) {
                            // ThemeId and the text keys must be set before checkECEData runs for
                            // this row.
                            ThemeId= rs.getInt("ThemeId");
                            AnsOpt = rs.getString("AnsOpt");
                            Levels = rs.getString("Levels");
                            Month= rs.getString("Months");
                            CenterCd = rs.getString("AWCCD");
                            CircleCd = rs.getString("CRLCD");
                            Worker= rs.getString("AWWName");
                            ChildName= rs.getString("ChildName");
                            String AcYear = rs.getString("Ac_year");
                            //   Add ECE Monthly Theme Data  to  Mobile  DB
                            if( !checkECEData() ){
                                // A failed insert is caught inside, so the remaining rows are
                                // still processed.
                                if(sqlDB != null) {
                                    try {
                                        //  Insert   Syn data    to  Mobile Database
                                        String sqlTime = "Insert into wcd_MonthlyThemeAns(ThemeId,AnsOpt,Levels,Months, AWCCD,CRLCD,AWWName,ChildName,isSync,Ac_year) values(?,?,?,?,?,?,?,?,'1',?)";
                                        // Nine bound values fill the placeholders with ThemeId
                                        // first, matching the column list.
                                        sqlDB.execSQL(sqlTime, textArgs(ThemeId, AnsOpt, Levels, Month, CenterCd, CircleCd, Worker, ChildName, AcYear));
                                        k++;
                                    } catch (Exception e) {
                                        k= -1;
                                        Log.w("SvrErMonthly", ""+e.getMessage());
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                k= -1;
                Log.w("Up ERR RDNData", ""+e.getMessage());
            } finally {
                if( sqlDB != null && sqlDB.isOpen()){
                    sqlDB.close();
                }
            }
            return "";
        }

        /**
         * Returns true when wcd_MonthlyThemeAns already holds this ThemeId for the same center,
         * worker, month, child and level.
         */
        boolean checkECEData() {
            SQLiteDatabase sqlDB = new DatabaseOpenHelper(getBaseContext()).getReadableDatabase();
            boolean empty = false;
            Cursor cs = null;
            try {
                // ThemeId is concatenated as digits. The text keys are bound in placeholder order.
                String SurveyQuery = "select *  from wcd_MonthlyThemeAns where  ThemeId =" + ThemeId + " and AWCCD= ? and  AWWName= ? and  months= ? and  ChildName = ? and Levels= ?";
                cs = sqlDB.rawQuery(SurveyQuery, textArgs(CenterCd, Worker, Month, ChildName, Levels));
                if (cs != null) {
                    if (cs.moveToNext()) return true;
                    else return false;
                }
            } catch (Exception e) {
                Log.w("Error connection", "" + e.getMessage());
            } finally {
                if (cs != null && !cs.isClosed()) cs.close();
                if (sqlDB != null && sqlDB.isOpen()) {
                    sqlDB.close();
                }
            }
            return empty;
        }
    }

    //  Fetch Opposites Data from Server   to  MOBILE   DATABASE
    class SyncECEOppositesFromServer extends AsyncTask<String, String, String> {
        /**
         * Inserted-row count for wcd_OppositesAns. It becomes -1 after any caught exception.
         */
        int k= 0;     String AnsOpt;
        String CenterCd, CircleCd, Levels, Month, Worker, ChildName;String CRLCDs;
        Cursor cs=null;
        /**
         * Opposites text of the current row. It is inserted but is not part of the duplicate key.
         */
        String Opposites;
        int OppId;
        /**
         * Only stores the code list for this stage and the next.
         */
        SyncECEOppositesFromServer(String crlcds) throws SQLException {       CRLCDs=crlcds;   };
        /**
         * Eighth stage's completion: it reports the opposites count, retitles the dialog, advances
         * the bar and starts the shapes stage.
         */
        protected void onPostExecute(String result){
            try{
                Toast.makeText(getBaseContext(), "Total " + String.valueOf(k) + " Sync Readiness of Opposite Data Sucessfully", Toast.LENGTH_LONG).show();
                // The title stays "Sync Opposite" through the shapes stage. Only the survey stage
                // may change it again.
                progressBar.setTitle("Sync Opposite");
                progressBar.setProgress(sync++);

                // The shapes stage is started only after this stage's inserts have finished.
                SyncECEShapesFromServer syncShapes= new SyncECEShapesFromServer(CRLCDs);
                syncShapes.execute("");
            } catch (Exception e) {
                Log.w("Err Opposite", ""+e.getMessage());
            }
        }
        @Override
        protected String doInBackground(String... strings) {
            // Local write handle for the opposites inserts. It is closed in finally.
            SQLiteDatabase sqlDB = new DatabaseOpenHelper(getBaseContext()).getReadWritableDatabase();
            ResultSet rs = null;
            try {
                Connection con= dbconnection.getConnection();
                if (con != null ){
                    // Selects wcd_OppositesAns rows for the code list and the bound year.
                    String SurveyQuery = "SELECT * from wcd_OppositesAns  where CRLCD in(" + CRLCDs + ") and  Ac_year = ?";
                    PreparedStatement stmt = con.prepareStatement(SurveyQuery);
                    stmt.setString(1, Ac_year);
                    rs = stmt.executeQuery();
                    if( rs != null) {
                        while (rs.next()) {
                            // Several reads share each line. All ten columns are read before the
                            // check and insert.
                            OppId= rs.getInt("OppId"); AnsOpt = rs.getString("AnsOpt");
                            Opposites = rs.getString("Opposites"); Levels = rs.getString("Levels");
                            Month= rs.getString("Months"); CenterCd = rs.getString("AWCCD"); CircleCd = rs.getString("CRLCD");
                            Worker= rs.getString("AWWName"); ChildName= rs.getString("ChildName");
                            String AcYear = rs.getString("Ac_year");
                            //   Add ECE Opposites Data  to  Mobile  DB
                            if( !checkECEData() ){
                                // Inserts only when checkECEData found no matching local row.
                                if(sqlDB != null) {
                                    try {
                                        //  Insert   Syn data    to  Mobile Database
                                        String sqlTime = "Insert into wcd_OppositesAns(OppId,AnsOpt,Opposites,Levels,Months, AWCCD,CRLCD,AWWName,ChildName,isSync,Ac_year) values(?,?,?,?,?,?,?,?,?,'1',?)";
                                        // Ten bound values fill ten placeholders, and isSync is
                                        // fixed at '1'.
                                        sqlDB.execSQL(sqlTime, textArgs(OppId, AnsOpt, Opposites, Levels, Month, CenterCd, CircleCd, Worker, ChildName, AcYear));
                                        k++;
                                    } catch (Exception e) {
                                        k= -1;
                                        Log.w("SVREr Opst ", ""+e.getMessage());
                                    }
                                }
                            }
                        }
                    }
                }
            }  catch (Exception e) {
                k= -1;
                Log.w("Up ERR RDNData", ""+e.getMessage());
            } finally {
                if( sqlDB != null && sqlDB.isOpen()){
                    sqlDB.close();
                }
            }
            return "";
        }

        /**
         * Duplicate test on OppId plus center, worker, month, child and level. Two server rows
         * that differ only in their Opposites text count as one.
         */
        boolean checkECEData() {
            SQLiteDatabase sqlDB = new DatabaseOpenHelper(getBaseContext()).getReadableDatabase();
            boolean empty = false;
            Cursor cs = null;
            try {
                // OppId is concatenated as digits. The five text keys are bound in placeholder
                // order.
                String SurveyQuery = "select *  from wcd_OppositesAns where  OppId =" + OppId + " and AWCCD= ? and  AWWName= ? and  months= ? and  ChildName = ? and Levels= ?";
                cs = sqlDB.rawQuery(SurveyQuery, textArgs(CenterCd, Worker, Month, ChildName, Levels));
                if (cs != null) {
                    if (cs.moveToNext()) return true;
                    else return false;
                }
            } catch (Exception e) {
                Log.w("Error connection", "" + e.getMessage());
            } finally {
                if (cs != null && !cs.isClosed()) cs.close();
                if (sqlDB != null && sqlDB.isOpen()) {
                    sqlDB.close();
                }
            }
            return empty;
        }
    }

    //  Fetch Shapes Data from Server   to  MOBILE   DATABASE
    class SyncECEShapesFromServer extends AsyncTask<String, String, String> {
        /**
         * Inserted-row count for wcd_ShapesAns. It becomes -1 after any caught exception.
         */
        int k= 0;     String AnsOpt;
        String CenterCd, CircleCd, Levels, Month, Worker, ChildName;
        String CRLCDs;
        Cursor cs=null;
        int ShapeId;
        /**
         * Only stores the code list for this stage and the survey stage.
         */
        SyncECEShapesFromServer(String crlcds) throws SQLException {
            CRLCDs=crlcds; };
        /**
         * Ninth stage's completion: it reports the shapes count. On a first run the bar reaches 9
         * of 9 here, and then the survey stage starts.
         */
        protected void onPostExecute(String result){
            try{
                Toast.makeText(getBaseContext(), "Total " + String.valueOf(k) + " Sync Readiness of Shape Sucessfully", Toast.LENGTH_LONG).show();
                progressBar.setProgress(sync++);

                SyncSurveyFromServer syncSurvey= new SyncSurveyFromServer(CRLCDs);
                syncSurvey.execute("");

            }catch (Exception e) {
                Log.w("Err Shape", ""+e.getMessage());
            }
        }
        @Override
        protected String doInBackground(String... strings) {
            // Local write handle for the shape inserts. It is closed in finally.
            SQLiteDatabase sqlDB = new DatabaseOpenHelper(getBaseContext()).getReadWritableDatabase();
            ResultSet rs = null;
            try {
                Connection con= dbconnection.getConnection();
                if (con != null ){
                    // Selects wcd_ShapesAns rows for the code list and the bound year.
                    String SurveyQuery = "SELECT * from wcd_ShapesAns  where CRLCD in(" + CRLCDs + ") and  Ac_year = ?";
                    PreparedStatement stmt = con.prepareStatement(SurveyQuery);
                    stmt.setString(1, Ac_year);
                    rs = stmt.executeQuery();
                    if( rs != null) {
                        while (rs.next()) {
                            // ShapeId and the text keys are stored in fields for checkECEData.
                            ShapeId= rs.getInt("ShapeId");
                            AnsOpt = rs.getString("AnsOpt");
                            Levels = rs.getString("Levels");
                            Month= rs.getString("Months");
                            CenterCd = rs.getString("AWCCD");
                            CircleCd = rs.getString("CRLCD");
                            Worker= rs.getString("AWWName");
                            ChildName= rs.getString("ChildName");
                            String AcYear = rs.getString("Ac_year");
                            //   Add ECE Shapes Data  to  Mobile  DB
                            if( !checkECEData() ){
                                // Inserts only when no local row matched, and a null handle skips
                                // the insert.
                                if(sqlDB != null) {
                                    try {
                                        //  Insert   Syn data    to  Mobile Database
                                        String sqlTime = "Insert into wcd_ShapesAns(ShapeId,AnsOpt,Levels,Months, AWCCD,CRLCD,AWWName,ChildName,isSync,Ac_year) values(?,?,?,?,?,?,?,?,'1',?)";
                                        // Nine bound values fill the placeholders with ShapeId
                                        // first, and isSync is fixed at '1'.
                                        sqlDB.execSQL(sqlTime, textArgs(ShapeId, AnsOpt, Levels, Month, CenterCd, CircleCd, Worker, ChildName, AcYear));
                                        k++;
                                    } catch (Exception e) {
                                        k= -1;
                                        Log.w("SvrErShape", ""+e.getMessage());
                                    }
                                }
                            }
                        }
                    }
                }
                // The server connection is closed here, on the normal path only.
                if( con != null && !con.isClosed())  con.close();
            } catch (Exception e) {
                k= -1;
                Log.w("Up ERR RDNData", ""+e.getMessage());
            }finally {
                if( sqlDB != null && sqlDB.isOpen()){
                    sqlDB.close();
                }
            }
            return "";
        }

        /**
         * Returns true when wcd_ShapesAns already holds this ShapeId for the same center, worker,
         * month, child and level. It returns false otherwise or on a query error.
         */
        boolean checkECEData() {
            SQLiteDatabase sqlDB = new DatabaseOpenHelper(getBaseContext()).getReadableDatabase();
            boolean empty = false;
            Cursor cs = null;
            try {
                // ShapeId is concatenated as digits. The five text keys are bound in placeholder
                // order.
                String SurveyQuery = "select *  from wcd_ShapesAns where  ShapeId =" + ShapeId + " and AWCCD= ? and  AWWName= ? and  months= ? and  ChildName = ? and Levels= ?";
                cs = sqlDB.rawQuery(SurveyQuery, textArgs(CenterCd, Worker, Month, ChildName, Levels));
                if (cs != null) {
                    if (cs.moveToNext()) return true;
                    else return false;
                }
            } catch (Exception e) {
                Log.w("Error connection", "" + e.getMessage());
            } finally {
                if (cs != null && !cs.isClosed()) cs.close();
                if (sqlDB != null && sqlDB.isOpen()) {
                    sqlDB.close();
                }
            }
            return empty;
        }
    }

    //  Fetch Survey Data from Server   to  MOBILE   DATABASE
    class SyncSurveyFromServer extends AsyncTask<String, String, String>  {
        /**
         * Inserted-row count for WCD_Survery. It is shown in the final toast and decides whether
         * the dialog title changes.
         */
        int k= 0;
        /**
         * Integer score columns of the current server row. SChild is also the numeric key of the
         * duplicate check.
         */
        int SChild, AvgColor, AvgNumber, AvgMonthlyTheme, AvgOpposite, AvgShape, TotScoreECE;
        /**
         * Double columns. textArgs writes them in Java's double form, so 3.0 is bound as "3.0".
         */
        double AvgScoreReadiness, FinalScore;
        String CenterCd, CircleCd, QMonth, Worker;
        String CRLCDs;
        Cursor cs=null;
        /**
         * Only stores the code list. This stage starts no further task.
         */
        SyncSurveyFromServer(String crlcds) throws SQLException {     CRLCDs=crlcds;  }
        /**
         * Last stage of the chain: it starts no further task and ends the visible restore.
         */
        protected void onPostExecute(String result){
            // Advances the bar with prg, the counter that only this stage uses, and then
            // increments it.
            progressBar.setProgress(prg++);
            // The title changes only when at least one survey row was inserted. With k at 0 or -1,
            // the previous title stays.
            if(k > 0 ) progressBar.setTitle("Sync Survey Report");
            Toast.makeText(getBaseContext(), "Total " + String.valueOf(k) + " Sync Survery Final Score Sucessfully", Toast.LENGTH_LONG).show();
            // Dismissing here releases the non-cancelable dialog. No earlier stage closes it.
            progressBar.dismiss();
        }
        @Override
        protected String doInBackground(String... strings) {
            // Local write handle for the survey inserts. It is closed in finally.
            SQLiteDatabase sqlDB = new DatabaseOpenHelper(getBaseContext()).getReadWritableDatabase();
            try {
                // A null connection makes prepareStatement throw. The catch then sets k to -1, so
                // the toast reports -1 and the dialog is still dismissed.
                Connection con= dbconnection.getConnection();
                // Selects WCD_Survery rows for the code list and the bound year.
                String SurveyQuery = "SELECT * from WCD_Survery  where CRLCD in(" + CRLCDs + ") and  Ac_year = ?";
                PreparedStatement stmt = con.prepareStatement(SurveyQuery);
                stmt.setString(1, Ac_year);
                ResultSet rs = stmt.executeQuery();
                if(rs != null) {
                    while (rs.next()) {
                        SChild = rs.getInt("SChild");
                        CenterCd = rs.getString("AWCCD");
                        CircleCd = rs.getString("CRLCD");
                        Worker = rs.getString("AWWName");
                        QMonth= rs.getString("QMonth");
                        TotScoreECE = rs.getInt("TotScoreECE");
                        // getDouble returns 0.0 for SQL NULL, so a missing score is restored as
                        // "0.0".
                        AvgScoreReadiness = rs.getDouble("AvgScoreReadiness");
                        FinalScore = rs.getDouble("FinalScore");
                        AvgColor = rs.getInt("AvgColor");
                        AvgNumber= rs.getInt("AvgNumber");
                        AvgMonthlyTheme = rs.getInt("AvgMonthlyTheme");
                        AvgOpposite= rs.getInt("AvgOpposite");
                        AvgShape = rs.getInt("AvgShape");
                        String AcYear = rs.getString("Ac_year");
                        //   Add Survey Data  to  Mobile  DB
                        if( !checkECEData() ){
                            // Reached only when checkECEData found no local survey row for this
                            // SChild, AWCCD, AWWName and QMonth.
                            if(sqlDB != null) {
                                try {
                                    //  Insert   Syn data    to  Mobile Database
                                    String sqlTime = "Insert into WCD_Survery(SChild,AWCCD,CRLCD,AWWName,QMonth,TotScoreECE,AvgScoreReadiness,FinalScore,AvgColor,AvgNumber,AvgMonthlyTheme,AvgOpposite,AvgShape,isSync,Ac_year) values(?,?,?,?,?,?,?,?,?,?,?,?,?,'1',?)";
                                    // Fourteen bound values fill fourteen placeholders, and isSync
                                    // is fixed at '1'.
                                    sqlDB.execSQL(sqlTime, textArgs(SChild, CenterCd, CircleCd, Worker, QMonth, TotScoreECE, AvgScoreReadiness, FinalScore, AvgColor, AvgNumber, AvgMonthlyTheme, AvgOpposite, AvgShape, AcYear));
                                    k++;
                                } catch (Exception e) {
                                    k= -1;
                                    Log.w("Er Survey", ""+e.getMessage());
                                }
                            }
                        }
                    }
                }
                // Closes the server connection on the normal path. An exception earlier skips this
                // line.
                if( con != null && !con.isClosed())  con.close();
            } catch (Exception e) {
                k= -1;
                Log.w("Up ERR RDNData", ""+e.getMessage());
            }   finally {
                if( sqlDB != null && sqlDB.isOpen()){  sqlDB.close(); }
            }
            return "";
        }
        /**
         * Duplicate test for survey rows, keyed on SChild, AWCCD, AWWName and QMonth.
         */
        boolean checkECEData() {
            SQLiteDatabase sqlDB = new DatabaseOpenHelper(getBaseContext()).getReadableDatabase();
            boolean empty = false;
            Cursor cs = null;
            try {
                // SChild is concatenated as digits. CenterCd, Worker and QMonth are bound in that
                // order.
                String SurveyQuery = "select *  from WCD_Survery where  SChild =" + SChild + " and AWCCD= ? and  AWWName= ? and  QMonth= ?";
                cs = sqlDB.rawQuery(SurveyQuery, textArgs(CenterCd, Worker, QMonth));
                if (cs != null) {
                    if (cs.moveToNext()) return true;
                    else return false;
                }
            } catch (Exception e) {
                Log.w("Error connection", "" + e.getMessage());
            } finally {
                if (cs != null && !cs.isClosed()) cs.close();
                if (sqlDB != null && sqlDB.isOpen()) {
                    sqlDB.close();
                }
            }
            // Returns false after a query error, so the caller inserts the row.
            return empty;
        }
    }
}
