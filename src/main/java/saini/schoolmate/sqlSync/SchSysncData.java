/*
 * Keeps a school's local SQLite tables in step with a remote server database reached through a
 * JDBC Connection. The master-data button empties eleven local tables and then runs a chain of
 * AsyncTasks. Each task's onPostExecute starts the next one, copying the rows for the logged-in
 * school code and academic year from the server into SQLite and handing the Connection along. The
 * survey-data button runs a second chain that pushes rows flagged IsSync '0' in SchoolEvents,
 * SchNoticeBoard and StudentImg to the server and then flips them to '1'. Two status tasks count
 * non-empty or unsynced tables to fill the two arc gauges, and the shared prg counter drives the
 * dialog bar.
 */
package saini.schoolmate.sqlSync;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.github.lzyzsd.circleprogress.ArcProgress;

import dao.DatabaseOpenHelper;

import dbconnect.SessionManager;
import dbconnect.dbconnection;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import saini.schoolmate.R;

/**
 * Activity that hosts both sync chains. The inner tasks read Schcd, Ac_year, progressBar, prg and
 * the arc views from it, so these must be set before a chain starts; onCreate sets them before any
 * button can be pressed.
 */
public class SchSysncData extends AppCompatActivity {

    /**
     * Read from SessionManager in onCreate. UserName and UserId both come from the "email" key.
     * Schcd comes from the "UDISECOCE" key and is the school filter in every server query and in
     * the local StudentImg lookup.
     */
    String UserName,UserId,Schcd;
    /**
     * Academic year from the "AC_Year" session key. Most import queries and the StudentImg lookup
     * filter on it, while UserLogin, steps_msgTemplate and Steps_Location filter on Schcd alone.
     */
    private String Ac_year;
    Button bSyncSurveyData, bSyncMasterData;
    SessionManager session;
    /**
     * Dialog progress shared by both chains. It starts at 1 and only grows: each import step that
     * read at least one row adds one, so twelve productive steps reach 13, the max set by the
     * master button. Each upload step adds through prg++, which shows the old value and then
     * increments.
     */
    int prg=1;
    /**
     * Opened in onCreate; no method in this class closes it. ImportFromUserLogin and
     * ImportFromSteps_Location have no database handle of their own and write through this field.
     */
    private SQLiteDatabase sqLiteDatabase;
    /**
     * Modal horizontal dialog. Each button resets setMax before show (3 for upload, 13 for
     * import), so the 10 set in onCreate only lasts until a button is pressed.
     */
    ProgressDialog progressBar;
    /**
     * arcProgress1 shows how many of the twelve master tables hold rows, and arcProgress2 how many
     * of the three upload tables are fully synced. The finished stroke is green and the unfinished
     * stroke red.
     */
    ArcProgress arcProgress1, arcProgress2;
    /**
     * Count of non-empty master tables, written by MasterDataImportStatus. Each import task
     * declares its own k, which shadows this one inside that task.
     */
    int k=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sch_sysnc_data);
        progressBar= new ProgressDialog(SchSysncData.this, R.style.AppTheme_Dark_Dialog);
        progressBar.setCancelable(false);
        progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressBar.setMax(10);

        arcProgress1 = (ArcProgress) findViewById(R.id.arc_progress4);
        arcProgress1.setFinishedStrokeColor(Color.GREEN);
        arcProgress1.setUnfinishedStrokeColor(Color.RED);

        arcProgress2 = (ArcProgress) findViewById(R.id.arc_progress5);
        arcProgress2.setFinishedStrokeColor(Color.GREEN);
        arcProgress2.setUnfinishedStrokeColor(Color.RED);
        session = new SessionManager(getApplicationContext());
        // The session is checked before its details are read into the fields below.
        session.checkLogin();
        HashMap<String, String> user = session.getUserDetails();
        UserName = user.get("email");
        Ac_year= user.get("AC_Year");
        UserId=user.get("email");
        Schcd=user.get("UDISECOCE");

        DatabaseOpenHelper DBh=new DatabaseOpenHelper(SchSysncData.this);
        sqLiteDatabase=DBh.getReadWritableDatabase();

        // Both gauges are filled at start-up. On API 11 and later, execute() queues AsyncTasks on
        // one serial executor, so these two tasks and any chain started later run one at a time in
        // the order they were submitted.
        new MasterDataImportStatus().execute("");
        new FormDataSyncStatus().execute("");

        bSyncSurveyData=(Button)findViewById(R.id.btnSurveyData);
        bSyncSurveyData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // Max 3 matches the three upload steps; the bar position itself comes from the
                    // shared prg.
                    progressBar.setMax(3);
                    progressBar.show();
                    // Starts the upload chain: SchoolEvents, then SchNoticeBoard, then StudentImg,
                    // then FormDataSyncStatus to refresh arcProgress2.
                    new SyncSchoolEventsToServer().execute("");
                }catch (Exception ae){
                    Log.w("Error connection",""+ae.getMessage());
                }
            }
        });

        bSyncMasterData=(Button)findViewById(R.id.btnMasterData);
        bSyncMasterData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // 13 is prg's starting value of 1 plus one step for each of the twelve import
                    // tasks.
                    progressBar.setMax(13);
                    progressBar.show();
                    // Empties the local master tables first; its onPostExecute calls SyncDataBase,
                    // which starts the twelve-step import chain.
                    new MasterDataReset().execute("");
                }catch (Exception ae){
                    Log.w("Error connection",""+ae.getMessage());
                }
            }
        });
    }

    /** Sends the waiting rows as the upload button does, without the screen (syncservice.InternetReciever). */
    public static void UploadWaitingRows(Context context){
        // The instance is built with new rather than by the system, so onCreate never runs here.
        // Only the base context and progressBar are set, and Schcd, Ac_year and the arc views keep
        // their default null.
        SchSysncData sync=new SchSysncData();
        // attachBaseContext gives the inner tasks' getBaseContext() a Context to use for
        // DatabaseOpenHelper and Toast.
        sync.attachBaseContext(context);
        sync.progressBar=new ProgressDialog(context);
        // Runs the same three-step upload chain as the button, ending in FormDataSyncStatus.
        sync.new SyncSchoolEventsToServer().execute("");
    }

    /**
     * Counts how many of the three upload tables still hold a row with isSync '0', and turns that
     * count into the arcProgress2 gauge.
     */
    class FormDataSyncStatus extends AsyncTask<String,String,String>{
        String  Table1="SchoolEvents";
        String  Table2="SchNoticeBoard";
        String  Table3="StudentImg";
        /**
         * Own handle, which shadows the activity's field. It is opened in the constructor, on the
         * thread that calls new, and closed after the count.
         */
        private SQLiteDatabase sqLiteDatabase;
        /**
         * Number of upload tables with pending rows, from 0 to 3. A fresh task is built for each
         * run, so the count starts at zero every time.
         */
        int s=0;
        FormDataSyncStatus(){
            DatabaseOpenHelper DBh=new DatabaseOpenHelper(SchSysncData.this.getBaseContext());
            sqLiteDatabase=DBh.getReadableDatabase();
        }

        @Override
        protected void onPostExecute(String s) {
            try{
                // Converts pending tables into finished ones. With s=1, prg23 is 2 and 2*100/3 is
                // integer division giving 66, which Math.round leaves at 66; with s=0 the result
                // is 100.
                int prg23=3- this.s;
                int prog = Math.round(prg23 * 100 / 3);
                arcProgress2.setBottomText("Sync: "+String.valueOf(prg23)+"/3");
                arcProgress2.setProgress(prog);
                // Second close guard. doInBackground's finally has normally closed the handle
                // already, and the isOpen check turns the repeat into a no-op.
                if(sqLiteDatabase!=null)
                    if(sqLiteDatabase.isOpen()){
                        sqLiteDatabase.close();
                    }
            }catch (Exception e){
                Log.w("",""+e.getMessage());
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try{
                // 1st table data
                String scquery="select * from "+Table1+" where isSync ='0'";
                Cursor cur=sqLiteDatabase.rawQuery(scquery,null);
                try{
                    if(cur!=null && cur.moveToNext()){
                        s=s+1;}
                }finally {
                    if(cur!=null)
                        if(!cur.isClosed()) cur.close();
                }
                Log.w("Tb1",""+s);
                String scquery2="select * from "+Table2+" where isSync ='0'";
                Cursor cur2=sqLiteDatabase.rawQuery(scquery2,null);
                try{
                    if(cur2!=null && cur2.moveToNext()){
                        s=s+1;}
                }finally {
                    if(cur2!=null)
                        if(!cur2.isClosed()) cur2.close();
                }

                Log.w("Tb1",""+s);

                String scquer1y="select * from "+Table3+" where isSync ='0'";
                Cursor cury=sqLiteDatabase.rawQuery(scquer1y,null);
                try{
                    if(cury!=null && cury.moveToNext()){
                        s=s+1;}
                }finally {
                    if(cury!=null)
                        if(!cury.isClosed()) cury.close();
                }

                Log.w("Tb1",""+s);
            } catch (Exception e){
                Log.w("",""+e.getMessage());
            }finally {
                if(sqLiteDatabase!=null)
                    if(sqLiteDatabase.isOpen()){
                        sqLiteDatabase.close();
                    }
            }
            return "";
        }
    }

    /**
     * Checks each of the twelve master tables for at least one row and shows the count on
     * arcProgress1. It runs at start-up and again after the import chain ends.
     */
    class MasterDataImportStatus extends AsyncTask<String,String,String>{
        String  Table1="Steps_Studata";
        String Table2="UserLogin";
        String Table3="Steps_AssignClass";
        String Table4="steps_msgTemplate";
        String Table5="Steps_SchoolDairy";
        String Table6="Steps_Location";
        String Table7="steps_attendance";
        String Table8="steps_academicprogress";
        String Table9="SchHomeWork";
        String Table10="SchNoticeBoard";
        String Table11="SchoolEvents";
        String Table12="StudentImg";

        private SQLiteDatabase sqLiteDatabase;

        @Override
        protected void onPostExecute(String s) {
            try{
                // With k at 0 the gauge is left unchanged. With k=5 the gauge shows 5/12, and
                // 500/12 gives 41 percent after integer division.
                if(k>=1){
                    int prog = Math.round(k * 100 / 12);
                    arcProgress1.setBottomText("Sync: "+String.valueOf(k)+"/12");
                    arcProgress1.setProgress(prog);
                if(sqLiteDatabase!=null)
                    if(sqLiteDatabase.isOpen()){
                        sqLiteDatabase.close();
                    }
                }
            }catch (Exception e){
                Log.w("",""+e.getMessage());
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // Resets the activity-level k. This task is re-run after each import chain and would
            // otherwise add to the previous total.
            k=0;
            DatabaseOpenHelper DBh=new DatabaseOpenHelper(SchSysncData.this.getBaseContext());
            sqLiteDatabase=DBh.getReadableDatabase();
            // the database stays open here; onPostExecute closes it
            //1st Table
            String scquery="select * from "+Table1;
            // Each table gets its own try block, so a missing or failing table is logged and
            // skipped while the rest are still counted.
            Cursor cur=null;
            try{
                cur=sqLiteDatabase.rawQuery(scquery,null);
                if(cur!=null && cur.moveToNext()){
                   k=k+1;}
                    }catch (Exception e){
                Log.w("",""+e.getMessage());
                    }finally {
                            if(cur!=null)
                                if(!cur.isClosed()) cur.close();
                                    }
            // 2nd Table
            Cursor cur2= null;
            String scquery2="select * from "+Table2;
            try{
                cur2=sqLiteDatabase.rawQuery(scquery2,null);
                if(cur2!=null && cur2.moveToNext()){
                    k=k+1;}
            }catch (Exception e){
                Log.w("Exp Tab2",""+e.getMessage());
            }finally {
                if(cur2!=null)
                    if(!cur2.isClosed()) cur2.close();
            }
            // 3rd Table
            Cursor cur3=null;
            String scquery3="select * from "+Table3;

            try{
                cur3=sqLiteDatabase.rawQuery(scquery3,null);
                if(cur3!=null && cur3.moveToNext()){
                    k=k+1;}
            }catch (Exception e){
                Log.w("Exp Tab3",""+e.getMessage());
            }finally {
                if(cur3!=null)
                    if(!cur3.isClosed()) cur3.close();
            }
            // 4th Table
            Cursor cur4=null;
            String scquery4="select * from "+Table4;

            try{
                cur4=sqLiteDatabase.rawQuery(scquery4,null);
                if(cur4!=null && cur4.moveToNext()){
                    k=k+1;}
            }catch (Exception e){
                Log.w("Exp Tab3",""+e.getMessage());
            }finally {
                if(cur4!=null)
                    if(!cur4.isClosed()) cur4.close();
            }

            // 5th Table
            Cursor cur5=null;
            String scquery5="select * from "+Table5;
            try{
                cur5=sqLiteDatabase.rawQuery(scquery5,null);
                if(cur5!=null && cur5.moveToNext()){
                    k=k+1;}
            }catch (Exception e){
                Log.w("Exp Tab3",""+e.getMessage());
            }finally {
                if(cur5!=null)
                    if(!cur5.isClosed()) cur5.close();
            }
            // 6th Table
            Cursor cur6=null;
            String scquery6="select * from "+Table6;

            try{
                cur6=sqLiteDatabase.rawQuery(scquery6,null);
                if(cur6!=null && cur6.moveToNext()){
                    k=k+1;}
            }catch (Exception e){
                Log.w("Exp Tab6",""+e.getMessage());
            }finally {
                if(cur6!=null)
                    if(!cur6.isClosed()) cur6.close();
            }

            // 7th Table
            Cursor cur7=null;
            String scquery7="select * from "+Table7;
            try{
                cur7=sqLiteDatabase.rawQuery(scquery7,null);
                if(cur7!=null && cur7.moveToNext()){
                    k=k+1;}
            }catch (Exception e){
                Log.w("Exp Tab6",""+e.getMessage());
            }finally {
                if(cur7!=null)
                    if(!cur7.isClosed()) cur7.close();
            }
            // 8th Table
            Cursor cur8=null;
            String scquery8="select * from "+Table8;
            try{
                cur8=sqLiteDatabase.rawQuery(scquery8,null);
                if(cur8!=null && cur8.moveToNext()){
                    k=k+1;}
            }catch (Exception e){
                Log.w("Exp Tab6",""+e.getMessage());
            }finally {
                if(cur8!=null)
                    if(!cur8.isClosed()) cur8.close();
            }

            // 9th Table
            Cursor cur9=null;
            String scquery9="select * from "+Table9;
            try{
                cur9=sqLiteDatabase.rawQuery(scquery9,null);
                if(cur9!=null && cur9.moveToNext()){
                    k=k+1;}
            }catch (Exception e){
                Log.w("Exp Tab6",""+e.getMessage());
            }finally {
                if(cur9!=null)
                    if(!cur9.isClosed()) cur9.close();
            }
            // 10th Table
            Cursor cur10=null;
            String scquery10="select * from "+Table10;
            try{
                cur10=sqLiteDatabase.rawQuery(scquery10,null);
                if(cur10!=null && cur10.moveToNext()){
                    k=k+1;}
            }catch (Exception e){
                Log.w("Exp Tab6",""+e.getMessage());
            }finally {
                if(cur10!=null)
                    if(!cur10.isClosed()) cur10.close();
            }
            // 11th Table
            Cursor cur11=null;
            String scquery11="select * from "+Table11;
            try{
                cur11=sqLiteDatabase.rawQuery(scquery11,null);
                if(cur11!=null && cur11.moveToNext()){
                    k=k+1;}
            }catch (Exception e){
                Log.w("Exp Tab6",""+e.getMessage());
            }finally {
                if(cur11!=null)
                    if(!cur11.isClosed()) cur11.close();
            }
            // 12th Table
            Cursor cur12=null;
            String scquery12="select * from "+Table12;
            try{
                cur12=sqLiteDatabase.rawQuery(scquery12,null);
                if(cur12!=null && cur12.moveToNext()){
                    k=k+1;}
            }catch (Exception e){
                Log.w("Exp Tab12",""+e.getMessage());
            }finally {
                if(cur12!=null)
                    if(!cur12.isClosed()) cur12.close();
            }
            // k now lies between 0 and 12, one for each table that returned a first row.
            return "";
        }
    }

    /**
     * Deletes every row of eleven local tables before a full import. StudentImg, the twelfth name,
     * is declared but not deleted, so stored student photos remain and ImportFromStudentImg can
     * skip their SRN numbers.
     */
    class MasterDataReset extends AsyncTask<String,String,String>{
        String  Table1="Steps_Studata";
        String Table2="UserLogin";
        String Table3="Steps_AssignClass";
        String Table4="steps_msgTemplate";
        String Table5="Steps_SchoolDairy";
        String Table6="Steps_Location";
        String Table7="steps_attendance";
        String Table8="steps_academicprogress";
        String Table9="SchHomeWork";
        String Table10="SchNoticeBoard";
        String Table11="SchoolEvents";
        String Table12="StudentImg";
        private SQLiteDatabase sqLiteDatabase;

        @Override
        protected void onPostExecute(String s) {
            // Runs on the UI thread after the deletes. The import chain starts here even when a
            // delete threw, because the exception was caught and logged in doInBackground.
            SyncDataBase();
        }

        @Override
        protected String doInBackground(String... params) {
            try{

                DatabaseOpenHelper DBh=new DatabaseOpenHelper(SchSysncData.this.getBaseContext());
                // Deletes run in table order without a transaction. A failure part way leaves the
                // earlier tables empty and the later ones untouched.
                sqLiteDatabase=DBh.getReadWritableDatabase();

                String qrt="delete  from "+Table1;
                sqLiteDatabase.execSQL(qrt);

                String qrt2="delete from "+Table2;
                sqLiteDatabase.execSQL(qrt2);

                String qrt3="delete from "+Table3;
                sqLiteDatabase.execSQL(qrt3);

                String qrt4="delete from "+Table4;
                sqLiteDatabase.execSQL(qrt4);

                String qrt5="delete from "+Table5;
                sqLiteDatabase.execSQL(qrt5);

                String qrt6="delete from "+Table6;
                sqLiteDatabase.execSQL(qrt6);

                String qrt7="delete from "+Table7;
                sqLiteDatabase.execSQL(qrt7);

                String qrt8="delete from "+Table8;
                sqLiteDatabase.execSQL(qrt8);

                String qrt9="delete from "+Table9;
                sqLiteDatabase.execSQL(qrt9);

                String qrt10="delete from "+Table10;
                sqLiteDatabase.execSQL(qrt10);

                String qrt11="delete from "+Table11;
                sqLiteDatabase.execSQL(qrt11);

            } catch (Exception e){
                Log.w("Err",""+e.getMessage());
            } finally {
                if(sqLiteDatabase!=null)
                    if(sqLiteDatabase.isOpen()){
                        sqLiteDatabase.close();
                    }
            }
            return "";
        }
    }

    /**
     * Shows the dialog and starts the first import step. The steps then run in this order:
     * Steps_Studata, UserLogin, Steps_AssignClass, steps_msgTemplate, Steps_SchoolDairy,
     * Steps_Location, steps_attendance, steps_academicprogress, SchHomeWork, SchNoticeBoard,
     * StudentImg, SchoolEvents.
     */
    void SyncDataBase(){
        progressBar.show();
        new ImportFromSteps_Studata("Steps_Studata").execute("");
    }

    /**
     * First import step. It opens the server Connection that later steps receive through their
     * constructors, and copies this school's Steps_Studata rows for the session year into the
     * emptied local table.
     */
    class ImportFromSteps_Studata extends AsyncTask<String,String,String>{
        String SQLTable;
        /**
         * Rows read from the server, counted even when the local insert fails. It is set to -1
         * when the connection or the query throws.
         */
        int k=0;
        Connection DbCon;
        public ImportFromSteps_Studata(String Table){
            SQLTable=Table;
        }
        @Override
        protected void onPostExecute(String s){
            // Any k of 1 or more advances the dialog; 0 and the -1 error value both show the
            // already-imported message. The next step starts either way, so one failing table does
            // not stop the chain.
            if(k>=1){
                prg++;
                progressBar.setProgress(prg);
                Toast.makeText(getBaseContext(),"Total "+String.valueOf(k)+ " Steps Studata Imported Successfully",Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getBaseContext(), "Steps Studata  already Imported", Toast.LENGTH_SHORT).show();
            }
            // Hands the Connection on. If getConnection returned null, the next step receives null
            // and reads nothing unless it reconnects itself.
            new ImportFromUserLogin("UserLogin",DbCon).execute("");
        }

        @Override
        protected String doInBackground(String... params) {
            SQLiteDatabase sqLiteDatabase;
            DatabaseOpenHelper dbh=new DatabaseOpenHelper(getBaseContext());
            sqLiteDatabase=dbh.getReadWritableDatabase();
            try{
                DbCon = dbconnection.getConnection();
                if(DbCon!=null){
                    // Server rows are limited to the session's school code and academic year.
                    String Query="select * from "+SQLTable+" where schcd ='"+Schcd+"' and  ac_year ='"+Ac_year+"'";
                    ResultSet Rset=DbCon.createStatement().executeQuery(Query);
                    while (Rset.next()){

                        String STUDENTNAME=Rset.getString("STUDENTNAME");
                        String FATHERNAME=Rset.getString("FATHERNAME");
                        String MOTHERNAME=Rset.getString("MOTHERNAME");
                        String DOB=Rset.getString("DOB");
                        String GENDERID=Rset.getString("GENDERID");
                        String SOCIALCATID=Rset.getString("SOCIALCATID");
                        String RELIGIONID=Rset.getString("RELIGIONID");
                        String AC_YEAR=Rset.getString("AC_YEAR");
                        String BLKCD=Rset.getString("BLKCD");
                        String VILCD=Rset.getString("VILCD");
                        String SCHCD=Rset.getString("SCHCD");
                        String ADMNNO=Rset.getString("ADMNNO");
                        String BPL_YN=Rset.getString("BPL_YN");
                        String CURCLASS=Rset.getString("CURCLASS");
                        String DISABILITYID=Rset.getString("DISABILITYID");
                        String STREAM=Rset.getString("STREAM");
                        String EMAIL=Rset.getString("EMAIL");
                        String MOBILE=Rset.getString("MOBILE");
                        String CLSEC=Rset.getString("CLSEC");
                        String Status=Rset.getString("Status");
                        String stuid=Rset.getString("stuid");
                        String SRNNo=Rset.getString("SRNNo");
                        String TransportFacility=Rset.getString("TransportFacility");
                        String Location=Rset.getString("Location");
                        String adminType=Rset.getString("adminType");
                        String Password=Rset.getString("Password");

                        // The insert lists no columns, so the 26 values must follow the local
                        // table's column order exactly. String.valueOf turns a null server value
                        // into the text "null".
                        String Qry="Insert into "+SQLTable+" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

                        // Per-row catch: a row the local table rejects is logged, and the loop
                        // moves on to the next server row.
                        try{
                            sqLiteDatabase.execSQL(Qry, new Object[]{String.valueOf(STUDENTNAME), String.valueOf(FATHERNAME), String.valueOf(MOTHERNAME), String.valueOf(DOB), String.valueOf(GENDERID),
                                    String.valueOf(SOCIALCATID), String.valueOf(RELIGIONID), String.valueOf(AC_YEAR), String.valueOf(BLKCD), String.valueOf(VILCD), String.valueOf(SCHCD), String.valueOf(ADMNNO), String.valueOf(BPL_YN), String.valueOf(CURCLASS),
                                    String.valueOf(DISABILITYID), String.valueOf(STREAM), String.valueOf(EMAIL), String.valueOf(MOBILE), String.valueOf(CLSEC), String.valueOf(Status), String.valueOf(stuid), String.valueOf(SRNNo), String.valueOf(TransportFacility),
                                    String.valueOf(Location), String.valueOf(adminType), String.valueOf(Password)});
                        } catch (Exception e){
                            Log.w("Er WorkNature",""+e.getMessage());
                        }
                        k++;
                    }
                }
            } catch (Exception e){
                k=-1;
                Log.w("ErNature ",""+e.getMessage());
            } finally {
                if(sqLiteDatabase!=null)
                    if(sqLiteDatabase.isOpen()){
                        sqLiteDatabase.close();
                    }
            }
            return "";
        }
    }

    /**
     * Copies the school's UserLogin rows using 21 named columns, both in the server select and in
     * the local insert; local columns not named keep their defaults.
     */
    class ImportFromUserLogin extends AsyncTask<String, String,String>{
        String SQLTable;
        int k=0;
        Connection DbCon;
        public ImportFromUserLogin(String Table, Connection DbConnect){
            SQLTable=Table;
            DbCon=DbConnect;

        }

        @Override
        protected void onPostExecute(String S){
            if(k>=1){
                prg++;
                progressBar.setProgress(prg);
                Toast.makeText(getBaseContext(), "Total "+String.valueOf(k)+" User Login",Toast.LENGTH_SHORT).show();

            } else{
                Toast.makeText(getBaseContext(), "UserLogin already Imported",Toast.LENGTH_SHORT).show();
            }

            new ImportSteps_AssingClass("Steps_AssignClass",DbCon).execute("");
        }

        @Override
        protected String doInBackground(String... strings) {
            try{

                // Uses the Connection from the previous step without reconnecting. With a null
                // Connection, k stays 0 and the already-imported message shows.
                if(DbCon!=null) {

                    String Query="select UserName,AccStatus,AccType,Email,Phone,Schcd,IsAttendance,IsSMS,blkcd,totalSMS,SchInitial,isEmailNote,Village,block,city,State,Schcat,schmgt,SchName,Address,District" +
                            " from "+SQLTable+" where schcd ='" +Schcd+ "'";
                    ResultSet  ResDs= DbCon.createStatement().executeQuery(Query);

                    while(ResDs.next()){
                        String UserName=ResDs.getString("UserName");
                        String AccStatus=ResDs.getString("AccStatus");
                        String AccType=ResDs.getString("AccType");
                        String Email=ResDs.getString("Email");
                        String Phone=ResDs.getString("Phone");
                        // This local Schcd shadows the activity field only inside the loop; the
                        // query above was built with the session value.
                        String Schcd=ResDs.getString("Schcd");
                        String IsAttendance=ResDs.getString("IsAttendance");
                        String IsSMS=ResDs.getString("IsSMS");
                        String blkcd=ResDs.getString("blkcd");
                        String totalSMS=ResDs.getString("totalSMS");
                        String SchInitial=ResDs.getString("SchInitial");
                        String isEmailNote=ResDs.getString("isEmailNote");
                        String Village=ResDs.getString("Village");
                        String block=ResDs.getString("block");
                        String city=ResDs.getString("city");
                        String State=ResDs.getString("State");
                        String Schcat=ResDs.getString("Schcat");
                        String schmgt=ResDs.getString("schmgt");
                        String SchName=ResDs.getString("SchName");
                        String Address=ResDs.getString("Address");
                        String District=ResDs.getString("District");

                        String Qry="Insert into "+SQLTable+"  (UserName,AccStatus,AccType,Email,Phone,Schcd,IsAttendance,IsSMS,blkcd,totalSMS,SchInitial,isEmailNote,Village,block,city,State,Schcat,schmgt,SchName,Address,District)" +
                                " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                        try{
                            // Writes through the activity's sqLiteDatabase field opened in
                            // onCreate, because this task opens no handle of its own and closes
                            // none.
                            sqLiteDatabase.execSQL(Qry, new Object[]{String.valueOf(UserName), String.valueOf(AccStatus), String.valueOf(AccType), String.valueOf(Email), String.valueOf(Phone), String.valueOf(Schcd), String.valueOf(IsAttendance), String.valueOf(IsSMS),
                                    String.valueOf(blkcd), String.valueOf(totalSMS), String.valueOf(SchInitial), String.valueOf(isEmailNote), String.valueOf(Village), String.valueOf(block), String.valueOf(city), String.valueOf(State), String.valueOf(Schcat), String.valueOf(schmgt),
                                    String.valueOf(SchName), String.valueOf(Address), String.valueOf(District)});
                        } catch(Exception xe){
                            Log.w("Er Work Mas Exist", ""+xe.getMessage());
                        }
                        k++;
                    }

                }



            } catch(Exception e){
                k=-1;
                Log.w("Err con Work  Circle",""+e.getMessage());
            }

            return "";
        }
    }

    /**
     * Copies Steps_AssignClass rows for the school and year into seven named local columns, then
     * passes the same Connection on.
     */
    class ImportSteps_AssingClass extends AsyncTask<String,String, String>{

        Connection DbCon;
        String SQLTable;
        int k=0;
        ImportSteps_AssingClass(String Table1,Connection DbConnect){
            SQLTable=Table1;
            DbCon=DbConnect;
        }

        @Override
        protected void onPostExecute(String s){
            if(k>=1){
                prg++;
                progressBar.setProgress(prg);
                Toast.makeText(getBaseContext(),"Total "+String.valueOf(k)+" Assing Class Record Imported",Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getBaseContext(), "AssingClass Already Stored", Toast.LENGTH_SHORT).show();
            }
            new ImportFromsteps_msgTemplate("steps_msgTemplate",DbCon).execute("");
        }

        @Override
        protected String doInBackground(String... strings) {
            SQLiteDatabase sqLiteDatabase;
            DatabaseOpenHelper DBh=new DatabaseOpenHelper(getBaseContext());
            sqLiteDatabase=DBh.getReadWritableDatabase();

            try{
                if(DbCon!=null) {

                    String Query="select * from "+SQLTable+" where schcd ='"+ Schcd +"' and  ac_year ='" + Ac_year +"'";
                    ResultSet Rset= DbCon.createStatement().executeQuery(Query);

                    while (Rset.next()) {
                        String assignid1=Rset.getString("assignid");
                        String UserName=Rset.getString("UserName");
                        String schcd=Rset.getString("Schcd");
                        String AssignClass=Rset.getString("AssignClass");
                        String Ac_Year=Rset.getString("Ac_Year");
                        String Section=Rset.getString("Section");
                        String stream=Rset.getString("stream");
                        try{
                            // Every field, assignid included, is bound as a String through
                            // String.valueOf, so a missing value arrives as the word null.
                            sqLiteDatabase.execSQL("Insert into " +SQLTable
                                            + " (assignid,UserName,Schcd,AssignClass,Ac_Year,Section,stream) values(?,?,?,?,?,?,?)",
                                            new Object[]{String.valueOf(assignid1), String.valueOf(UserName), String.valueOf(schcd), String.valueOf(AssignClass), String.valueOf(Ac_Year), String.valueOf(Section), String.valueOf(stream)});}
                        catch(Exception e) {
                            Log.w("ER User connection", ""+e.getMessage());
                        }
                        k++;
                    }

                }

            } catch(Exception e){
                k=-1;
                Log.w("AWC User connection",""+e.getMessage());
            } finally {
                if(sqLiteDatabase!=null)
                    if(sqLiteDatabase.isOpen()){
                        sqLiteDatabase.close();
                    }
            }

            return "";
        }
    }

    /**
     * Copies steps_msgTemplate rows filtered by school code only, inserting them into a
     * five-column local table by position.
     */
    class ImportFromsteps_msgTemplate extends AsyncTask<String,String,String> {

        String SQLTable;
        int k = 0;
        Connection DbCon;

        public ImportFromsteps_msgTemplate(String Table1, Connection DbConnect) {
            SQLTable = Table1;
            DbCon = DbConnect;
        }

        @Override
        protected void onPostExecute(String s) {
            // Same outcome rule as the other steps with the branches swapped: a value under 1
            // means either no rows or an error.
            if (k <1){
                Toast.makeText(getBaseContext(), "Message Template Data already Stored", Toast.LENGTH_SHORT).show();
            } else {
                prg++;
                progressBar.setProgress(prg);
                Toast.makeText(getBaseContext(), "Total " + String.valueOf(k) + "Message Template Record Imported", Toast.LENGTH_SHORT).show();
            }

            new ImportFromSteps_SchoolDairy("Steps_SchoolDairy",DbCon).execute("");
        }

        @Override
        protected String doInBackground(String... params) {

            SQLiteDatabase sqLiteDatabase;
            DatabaseOpenHelper DBh = new DatabaseOpenHelper(getBaseContext());
            sqLiteDatabase = DBh.getReadWritableDatabase();
            try {
                if (DbCon != null) {

                    String Query = "select * from " + SQLTable + " where schcd ='" + Schcd + "'";
                    ResultSet Rset = DbCon.createStatement().executeQuery(Query);

                    while (Rset.next()) {

                        String tmpId = Rset.getString("tmpId");
                        String Lang = Rset.getString("Lang");
                        String msgTitle = Rset.getString("msgTitle");
                        String message = Rset.getString("message");
                        String schcd = Rset.getString("schcd");

                        try {
                            sqLiteDatabase.execSQL("Insert into " + SQLTable
                                    + " values(?,?,?,?,?)",
                                    new Object[]{String.valueOf(tmpId), String.valueOf(Lang), String.valueOf(msgTitle), String.valueOf(message), String.valueOf(schcd)});
                        } catch (Exception e) {
                            Log.w("AWC Error connection", "" + e.getMessage());
                        }
                        k++;
                    }
                }
            } catch (Exception e) {
                k = -1;
                Log.w("Error connection", "" + e.getMessage());
            } finally {
                if (sqLiteDatabase != null)
                    if (sqLiteDatabase.isOpen()) {
                        sqLiteDatabase.close();
                    }
            }
            return "";
        }
    }

    /**
     * Copies Steps_SchoolDairy rows for the school and year. The insert adds the literal 'Yes' as
     * an eighth value after the seven server fields.
     */
    class ImportFromSteps_SchoolDairy extends AsyncTask<String,String,String> {

        String SQLTable;
        int k = 0;
        Connection DbCon;

        public ImportFromSteps_SchoolDairy(String Table1, Connection DbConnect) {
            SQLTable = Table1;
            DbCon = DbConnect;
        }

        @Override
        protected void onPostExecute(String s) {
            if (k <1){
                Toast.makeText(getBaseContext(), "SchoolDairy Data already Stored", Toast.LENGTH_SHORT).show();
            } else {
                prg++;
                progressBar.setProgress(prg);
                Toast.makeText(getBaseContext(), "Total " + String.valueOf(k) + "SchoolDairy Record Imported", Toast.LENGTH_SHORT).show();

            }
            new ImportFromSteps_Location("Steps_Location", DbCon).execute("");


        }

        @Override
        protected String doInBackground(String... params) {
            SQLiteDatabase sqLiteDatabase;
            DatabaseOpenHelper DBh = new DatabaseOpenHelper(getBaseContext());
            sqLiteDatabase = DBh.getReadWritableDatabase();
            try {
                if (DbCon != null) {
                    String Query = "select * from " + SQLTable + " where schcd ='" + Schcd + "' and  ac_year ='" + Ac_year + "'";
                    ResultSet Rset = DbCon.createStatement().executeQuery(Query);
                    while (Rset.next()) {
                        String entryId = Rset.getString("entryId");
                        String schcd = Rset.getString("schcd");
                        String TchId = Rset.getString("TchId");
                        String SRNNo = Rset.getString("SRNNo");
                        String Message = Rset.getString("Message");
                        String MsgDate = Rset.getString("MsgDate");
                        String ac_year = Rset.getString("ac_year");
                        try {
                            // Positional insert, so the local table needs exactly eight columns in
                            // this order for the row to be stored.
                            sqLiteDatabase.execSQL("Insert into " + SQLTable + " values(?,?,?,?,?,?,?,'Yes')",
                                            new Object[]{String.valueOf(entryId), String.valueOf(schcd), String.valueOf(TchId), String.valueOf(SRNNo), String.valueOf(Message), String.valueOf(MsgDate), String.valueOf(ac_year)});

                        } catch (Exception e) {
                            Log.w("Er Install connection", "" + e.getMessage());
                        }
                        k++;
                    }
                }
            } catch (Exception e) {
                k = -1;
                Log.w("Error connection", "" + e.getMessage());
            } finally {
                if (sqLiteDatabase != null)
                    if (sqLiteDatabase.isOpen()) {
                        sqLiteDatabase.close();
                    }
            }
            return "";
        }
    }

    /**
     * Reopens the server connection instead of using the one passed in, copies the three-column
     * Steps_Location rows for the school, and passes the new Connection to the attendance step.
     */
    class ImportFromSteps_Location extends AsyncTask<String,String,String> {

        String SQLTable;
        int k = 0;
        Connection DbCon;

        public ImportFromSteps_Location(String Table1, Connection DbConnect) {
            SQLTable = Table1;
            DbCon = DbConnect;
        }

        @Override
        protected void onPostExecute(String s) {
            if (k <1){
                Toast.makeText(getBaseContext(), "Steps Location already Stored",Toast.LENGTH_SHORT).show();

            } else{
                prg++;
                progressBar.setProgress(prg);
               Toast.makeText(getBaseContext(), "Total " + String.valueOf(k) + "Steps Location Imported", Toast.LENGTH_SHORT).show();
            }
            new ImportFromSteps_attendance("steps_attendance",DbCon).execute("");
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Replaces the Connection from the constructor; the one passed in is not closed
                // here.
                DbCon = dbconnection.getConnection();
                if (DbCon != null) {
                    String Query = "select * from " + SQLTable + " where schcd ='" + Schcd + "'";
                    ResultSet Rset = DbCon.createStatement().executeQuery(Query);
                    while (Rset.next()) {
                        String LocId = Rset.getString("LocId");
                        String Location = Rset.getString("Location");
                        String Schcd = Rset.getString("Schcd");
                        try {
                            String Qry = "Insert into " + SQLTable + " values(?,?,?)";

                            // This task opens no local handle, so the insert goes through the
                            // activity's field from onCreate.
                            sqLiteDatabase.execSQL(Qry, new Object[]{String.valueOf(LocId), String.valueOf(Location), String.valueOf(Schcd)});

                        } catch (Exception e) {
                            Log.w("AWC Error connection", "" + e.getMessage());
                        }

                        k++;
                    }
                }
            } catch (Exception e) {
                k = -1;
                Log.w("Error AWCWorker", "" + e.getMessage());

            }
            return "";
        }
    }

    /**
     * Opens a fresh server connection, copies steps_attendance rows for the school and year, and
     * adds the literal 'Yes' as a twelfth local value.
     */
    class ImportFromSteps_attendance extends AsyncTask<String,String,String> {

        String SQLTable;
        int k = 0;
        Connection DbCon;

        ImportFromSteps_attendance(String Table1, Connection DbConnect) {
            SQLTable = Table1;
            DbCon = DbConnect;
        }

        @Override
        protected void onPostExecute(String s) {
            if (k >=1){
                prg++;
                progressBar.setProgress(prg);
                Toast.makeText(getBaseContext(), "Total " + String.valueOf(k) + "Attendance Record Imported", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getBaseContext(), "Attendance Data already Stored", Toast.LENGTH_SHORT).show();
            }

            new ImportFromSteps_academicprogress("steps_academicprogress",DbCon).execute("");
        }

        @Override
        protected String doInBackground(String... params) {
            SQLiteDatabase sqLiteDatabase;
            DatabaseOpenHelper DBh = new DatabaseOpenHelper(getBaseContext());
            sqLiteDatabase = DBh.getReadWritableDatabase();
            try {
                DbCon = dbconnection.getConnection();
                if (DbCon != null) {
                    String Query = "select * from " + SQLTable + " where schcd ='" + Schcd + "' and  ac_year ='" + Ac_year + "'";
                    ResultSet Rset = DbCon.createStatement().executeQuery(Query);
                    while (Rset.next()) {
                        String AttandID = Rset.getString("AttandID");
                        String schcd = Rset.getString("schcd");
                        String stName = Rset.getString("stName");
                        String stFatherName = Rset.getString("stFatherName");
                        String stSection = Rset.getString("stSection");
                        String stClass = Rset.getString("stClass");
                        // Shadows the activity's Ac_year only inside the loop, after the query
                        // string was already built.
                        String Ac_year = Rset.getString("Ac_year");
                        String AttDate = Rset.getString("AttDate");
                        String status = Rset.getString("status");
                        String stream = Rset.getString("stream");
                        String SRNNo = Rset.getString("SRNNo");
                        try {
                            sqLiteDatabase.execSQL("Insert into " + SQLTable + " values(?,?,?,?,?,?,?,?,?,?,?,'Yes')",
                                            new Object[]{String.valueOf(AttandID), String.valueOf(schcd), String.valueOf(stName),
                                            String.valueOf(stFatherName), String.valueOf(stSection), String.valueOf(stClass), String.valueOf(Ac_year),
                                            String.valueOf(AttDate), String.valueOf(status), String.valueOf(stream), String.valueOf(SRNNo)});
                        } catch (Exception e) {
                            Log.w("Finan Error connection", "" + e.getMessage());
                        }
                        k++;
                    }
                }
            } catch (Exception e) {
                k = -1;
                Log.w("Error Finan", "" + e.getMessage());
            } finally {
                    if (sqLiteDatabase != null)
                        if (sqLiteDatabase.isOpen()) {
                            sqLiteDatabase.close();
                        }
            }
            return "";
        }
    }


    /**
     * Copies steps_academicprogress rows over the Connection passed in: ten server fields plus a
     * trailing 'Yes'.
     */
    class ImportFromSteps_academicprogress extends AsyncTask<String,String,String> {

        Connection DbCon;
        String SQLTable;
        int k = 0;

        public ImportFromSteps_academicprogress(String Table1, Connection DbConnect) {
            SQLTable = Table1;
            DbCon = DbConnect;
        }

        @Override
        protected void onPostExecute(String s) {
            if (k >=1){
                prg++;
                progressBar.setProgress(prg);
                Toast.makeText(getBaseContext(), "Total " + String.valueOf(k) + "Academic Progress Record Imported", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getBaseContext(), "Academic Progress  already Stored", Toast.LENGTH_SHORT).show();
            }

            new ImportFromSchHomeWork("SchHomeWork",DbCon).execute("");
        }

        @Override
        protected String doInBackground(String... params) {
            SQLiteDatabase sqLiteDatabase;
            DatabaseOpenHelper DBh = new DatabaseOpenHelper(getBaseContext());
            sqLiteDatabase = DBh.getReadWritableDatabase();
            try {
                if (DbCon != null) {
                    String Query = "select * from " + SQLTable + " where schcd ='" + Schcd + "' and  ac_year ='" + Ac_year + "'";
                    ResultSet Rset = DbCon.createStatement().executeQuery(Query);
                    while (Rset.next()) {
                        String accId = Rset.getString("accId");
                        String Marks = Rset.getString("Marks");
                        String grade = Rset.getString("grade");
                        String Subject = Rset.getString("Subject");
                        String Remarks = Rset.getString("Remarks");
                        String ExamType = Rset.getString("ExamType");
                        String ExamMonth = Rset.getString("ExamMonth");
                        String SchCd =Rset.getString("SchCd");
                        String SRNNo =Rset.getString("SRNNo");
                        String Ac_year =Rset.getString("Ac_year");
                        try {
                            sqLiteDatabase.execSQL("Insert into " + SQLTable + " values(?,?,?,?,?,?,?,?,?,?,'Yes')",
                                            new Object[]{String.valueOf(accId), String.valueOf(Marks), String.valueOf(grade), String.valueOf(Subject), String.valueOf(Remarks),
                                            String.valueOf(ExamType), String.valueOf(ExamMonth), String.valueOf(SchCd), String.valueOf(SRNNo), String.valueOf(Ac_year)});
                        } catch (Exception e) {
                            Log.w("Er ExeAgency", "" + e.getMessage());
                        }
                        k++;
                    }
                }
            } catch (Exception e) {
                k = -1;
                Log.w("Er ExeAgency", "" + e.getMessage());

            } finally {
                    if (sqLiteDatabase != null)
                        if (sqLiteDatabase.isOpen()) {
                            sqLiteDatabase.close();
                        }
                
            }
            return "";
        }
    }

    /**
     * Reconnects, copies SchHomeWork rows for the school and year (ten fields plus 'Yes'), and
     * passes its own Connection to the notice board step.
     */
    class ImportFromSchHomeWork extends AsyncTask<String,String,String> {

        Connection DbCon;
        String SQLTable;
        int k = 0;

        ImportFromSchHomeWork(String Table1, Connection DbConnect) {
            SQLTable = Table1;
            DbCon = DbConnect;
        }

        @Override
        protected void onPostExecute(String s) {
            if (k >= 1) {
                prg++;
                progressBar.setProgress(prg);
                Toast.makeText(getBaseContext(), "Total " + String.valueOf(k) + "SchHomeWork Imported", Toast.LENGTH_SHORT).show();

            } else {
                Toast.makeText(getBaseContext(), "SchHomeWork  Already Stored", Toast.LENGTH_SHORT).show();
            }
            new ImportFromSchNoticeBoard("SchNoticeBoard",DbCon).execute("");
        }

        @Override
        protected String doInBackground(String... params) {
            SQLiteDatabase sqLiteDatabase;
            DatabaseOpenHelper DBh = new DatabaseOpenHelper(getBaseContext());
            sqLiteDatabase = DBh.getReadWritableDatabase();
            String Query;
            try {
                // The Connection from the constructor is replaced by a new one, and that new one
                // is what onPostExecute hands on.
                DbCon = dbconnection.getConnection();
                if (DbCon != null) {
                    Query = "select * from " + SQLTable + " where schcd ='" + Schcd + "' and  ac_year ='" + Ac_year + "'";
                    ResultSet Rset = DbCon.createStatement().executeQuery(Query);
                    while (Rset.next()) {
                        String workId = Rset.getString("workId");
                        String TchID = Rset.getString("TchID");
                        String Schcd = Rset.getString("Schcd");
                        String stClass = Rset.getString("stClass");
                        String stSection = Rset.getString("stSection");
                        String stream = Rset.getString("stream");
                        String Subject = Rset.getString("Subject");
                        String HomeWork = Rset.getString("HomeWork");
                        String WorkDate = Rset.getString("WorkDate");
                        String Ac_year = Rset.getString("Ac_year");

                        try {
                            sqLiteDatabase.execSQL("Insert into " + SQLTable
                                    + " values(?,?,?,?,?,?,?,?,?,?,'Yes')",
                                    new Object[]{String.valueOf(workId), String.valueOf(TchID), String.valueOf(Schcd), String.valueOf(stClass), String.valueOf(stSection),
                                    String.valueOf(stream), String.valueOf(Subject), String.valueOf(HomeWork), String.valueOf(WorkDate), String.valueOf(Ac_year)});

                        } catch (Exception e) {
                            Log.w("Er Home work", "" + e.getMessage());
                        }
                        k++;
                    }
                }
            } catch (Exception e) {
                k = -1;
                Log.w("Er Home work", "" + e.getMessage());

            } finally {
                if (sqLiteDatabase != null)
                    if (sqLiteDatabase.isOpen()) {
                        sqLiteDatabase.close();
                    }

            }
            return "";
        }


    }

    /**
     * Reconnects and fetches at most ten SchNoticeBoard rows for the school and year. Each row
     * goes through InsertIntoSchBoard, which skips rows whose date is already stored.
     */
    class ImportFromSchNoticeBoard extends AsyncTask<String,String,String>{
        Connection DbCon;
        String SQLTable;
        int k=0;

        ImportFromSchNoticeBoard(String Table1, Connection DbConnect){
            SQLTable=Table1;
            DbCon=DbConnect;
        }

        @Override
        protected void onPostExecute(String s){
            if(k>=1){
                prg++;
                progressBar.setProgress(prg);
                Toast.makeText(getBaseContext(), "Total "+String.valueOf(k)+ "SchNoticeBoard Imported",Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getBaseContext(),"SchNoticeBoard already Stored", Toast.LENGTH_LONG).show();
            }
            // The table name passed is empty; ImportFromStudentImg names StudentImg directly in
            // its own SQL and never reads SQLTable.
            new ImportFromStudentImg("",DbCon).execute("");
        }

        @Override
        protected String doInBackground(String... params) {
            SQLiteDatabase sqLiteDatabase;
            DatabaseOpenHelper DBh=new DatabaseOpenHelper(getBaseContext());
            sqLiteDatabase=DBh.getReadWritableDatabase();

            try{
                DbCon = dbconnection.getConnection();
                if(DbCon!=null) {

                            // top (10) caps the rows fetched. No order by is given, so the server
                            // decides which ten come back.
                            String Query="select top (10) * from "+SQLTable+" where schcd ='"+ Schcd +"' and  ac_year ='" + Ac_year +"'";
                            ResultSet Rset= DbCon.createStatement().executeQuery(Query);
                            while (Rset.next()) {
                                String imgid=Rset.getString("imgid");
                                String Notice=Rset.getString("Notice");
                                String NoticeDesc=Rset.getString("NoticeDesc");
                                // getBytes reads the picture column into memory; a notice without
                                // a picture yields null, which ContentValues stores as a null
                                // value.
                                byte[] imgCont =Rset.getBytes("imgCont");
                                String UserId=Rset.getString("UserId");
                                String schcd=Rset.getString("schcd");
                                String ac_year=Rset.getString("ac_year");
                                String Dated1=Rset.getString("Dated");
                                // k counts every fetched row, including rows that
                                // InsertIntoSchBoard skipped as already stored.
                                InsertIntoSchBoard(imgid,Notice,NoticeDesc,imgCont,UserId,schcd,Dated1,ac_year);
                                k++;
                            }

                }

            } catch(Exception e){
                k=-1;
                Log.w("Err Block",""+e.getMessage());
            } finally {
                if(sqLiteDatabase!=null)
                    if(sqLiteDatabase.isOpen()){
                        sqLiteDatabase.close();
                    }
            }

            return "";
        }

        /**
         * Opens its own local handle for each row and reformats Dated to "yyyy-MM-dd HH:mm:ss". It
         * inserts only when no SchNoticeBoard row has the same schcd, Dated and ac_year.
         */
        void InsertIntoSchBoard(String imgid,String Notice,String NoticeDesc,byte[] imgCont,String UserId,String schcd,
                                String Dated1,String ac_year1){
            DatabaseOpenHelper DBHelper= new DatabaseOpenHelper(SchSysncData.this);
            SQLiteDatabase sqLiteDatabase=DBHelper.getReadWritableDatabase();
            Cursor rst=null;

            try{
                Log.w("Dt :",""+Dated1);
                SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd hh:mm:ss" );
                // A Dated that does not fit the pattern throws here. The catch below logs it, the
                // row is not inserted, and k is set to -1.
                Date dt=simpleDateFormat.parse(Dated1);
                SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss" );
                String TDate=dateFormat.format(dt);
                // Date, school and year together act as the duplicate key, so two notices with the
                // same timestamp count as one.
                String Qr="SELECT imgid from  SchNoticeBoard  where  schcd ='"+schcd+"' and  Dated ='"+ TDate +"' and ac_year ='"+ ac_year1 +"'";
                rst= sqLiteDatabase.rawQuery(Qr,null);
                if(rst!=null) {
                    if (!rst.moveToNext()) {
                        try{
                            ContentValues cv=new ContentValues();
                            cv.put("imgid",imgid);
                            cv.put("Notice",Notice);
                            cv.put("NoticeDesc", NoticeDesc);
                            cv.put("schcd",schcd);
                            cv.put("imgCont",imgCont);
                            cv.put("UserId",UserId);
                            cv.put("schcd",schcd);
                            cv.put("ac_year",ac_year1);
                            cv.put("Dated", TDate);
                            // IsSync '1' marks the row as already on the server.
                            // SyncNoticeBoardtoServer selects only IsSync='0', so it never sends
                            // this row back.
                            cv.put("IsSync","1");
                            sqLiteDatabase.insert(SQLTable,null,cv);

                        }catch (Exception xr){
                            Log.w("Err Notice",""+xr.getMessage());
                        }

                    }
                }
            }catch (Exception e){
                k=-1;
                Log.w("Uploading Error",""+e.getMessage());
            } finally {

                if(rst!=null)
                    if(!rst.isClosed()) rst.close();
                if(sqLiteDatabase!=null)
                    if(sqLiteDatabase.isOpen()){
                        sqLiteDatabase.close();
                    }
            }

        }
    }

    /**
     * Reads the SRN numbers already held locally for this school and year. It then fetches from
     * the server only images for other SRN numbers and inserts each one through
     * InsertIntoStudentImage.
     */
    class ImportFromStudentImg extends AsyncTask<String,String,String>{
        Connection DbCon;
        String SQLTable;
        int k=0;

        ImportFromStudentImg(String Table1, Connection DbConnect){
            SQLTable=Table1;
            DbCon=DbConnect;
        }

        @Override
        protected void onPostExecute(String s){
            if(k>=1){
                prg++;
                progressBar.setProgress(prg);
                Toast.makeText(getBaseContext(),"Total "+String.valueOf(k)+ "StudentImg  Imported",Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getBaseContext(),"StudentImg already Stored", Toast.LENGTH_LONG).show();
            }
             new ImportFromSchoolEvents("",DbCon).execute("");
        }

        @Override
        protected String doInBackground(String... params) {
            SQLiteDatabase sqLiteDatabase;
            DatabaseOpenHelper DBh=new DatabaseOpenHelper(getBaseContext());
            // A readable handle is enough for the SRN list; it is closed before the network work
            // starts.
            sqLiteDatabase=DBh.getReadableDatabase();
            String Qury="",Cd="";

            Cursor cursor=null;
            try{
                Qury="SELECT SRNNo from  StudentImg  where  schcd ='"+Schcd+"' and ac_year ='"+Ac_year+"'";
                try {
                    cursor=sqLiteDatabase.rawQuery(Qury,null);
                    // collect the stored SRN numbers as a quoted list for the server query
                    while (cursor.moveToNext()) {
                        String SRNNo = cursor.getString(cursor.getColumnIndex("SRNNo"));
                        if (Cd.length() == 0) {
                            Cd = SRNNo;
                        } else {
                            // Builds the inside of a quoted SQL list. Stored values A and B give
                            // Cd as A', 'B, which the server query wraps as ('A', 'B').
                            Cd = Cd + "', '" + SRNNo;
                        }
                    }
                } catch (Exception e){
                    Log.w("ErrRd SRN",""+e.getMessage());
                } finally {
                    if(cursor!=null)
                        if(!cursor.isClosed()) cursor.close();
                }

            } finally {
                if(cursor!=null)
                    if(!cursor.isClosed()) cursor.close();
                if(sqLiteDatabase!=null)
                    if(sqLiteDatabase.isOpen()){
                        sqLiteDatabase.close();
                    }
            }

            try{
                DbCon = dbconnection.getConnection();
                if(DbCon!=null) {

                    // Excludes images whose SRNNo is already stored locally. Unlike the notice and
                    // event queries, there is no row cap here.
                    Qury="select * from StudentImg where schcd ='"+ Schcd +"' and Ac_year ='" + Ac_year +"' and SRNNo not in ('"+ Cd +"')";
                    ResultSet Rset= DbCon.createStatement().executeQuery(Qury);
                    while (Rset.next()) {
                        String imgid=Rset.getString("imgid");
                        byte[] imgCont =Rset.getBytes("imgCont");
                        String UserId=Rset.getString("UserId");
                        String schcd=Rset.getString("schcd");
                        String SRNNo=Rset.getString("SRNNo");
                        String Ac_year=Rset.getString("ac_year");

                        InsertIntoStudentImage(imgid,imgCont,UserId,schcd,SRNNo,Ac_year);
                        k++;

                    }

                }

            } catch(Exception e){
                k=-1;
                Log.w("Err Block",""+e.getMessage());
            }
            return "";
        }

        /**
         * Inserts one image unless a StudentImg row with the same schcd, SRNNo and ac_year exists.
         * It marks the row IsSync '1' so the upload step leaves it alone.
         */
        void InsertIntoStudentImage(String imgid, byte[] imgCont,String UserId,
                                    String schcd,String SRNNo,String Ac_year){
            DatabaseOpenHelper DBHelper= new DatabaseOpenHelper(SchSysncData.this);
            SQLiteDatabase sqLiteDatabase=DBHelper.getReadWritableDatabase();
            Cursor rst=null;

            try{
                String Qr="SELECT SRNNo from  StudentImg  where  schcd ='"+schcd+"' and  SRNNo ='"+ SRNNo +"' and ac_year ='"+ Ac_year +"'";
                rst= sqLiteDatabase.rawQuery(Qr,null);
                if(rst!=null) {
                    if (!rst.moveToNext()) {
                        try{
                            ContentValues cv=new ContentValues();
                            cv.put("imgid",imgid);
                            cv.put("imgCont",imgCont);
                            cv.put("UserId",UserId);
                            cv.put("schcd",schcd);
                            cv.put("SRNNo",SRNNo);
                            cv.put("ac_year",Ac_year);
                            cv.put("IsSync","1");
                            sqLiteDatabase.insert("StudentImg",null,cv);

                        }catch (Exception xr){
                            Log.w("Err Block",""+xr.getMessage());
                        }

                    }
                }
            }catch (Exception e){
                k=-1;
                Log.w("Uploading Error",""+e.getMessage());
            } finally {

                if(rst!=null)
                    if(!rst.isClosed()) rst.close();
                if(sqLiteDatabase!=null)
                    if(sqLiteDatabase.isOpen()){
                        sqLiteDatabase.close();
                    }
            }

        }
    }


    /**
     * Last import step. It reconnects, fetches the twenty SchoolEvents rows with the highest imgid
     * for the school and year, and stores any new ones through InsertIntoEvents.
     */
    class ImportFromSchoolEvents extends AsyncTask<String,String,String>{
        Connection DbCon;
        String SQLTable;
        int k=0;

        ImportFromSchoolEvents(String Table1, Connection DbConnect){
            SQLTable=Table1;
            DbCon=DbConnect;
        }

        @Override
        protected void onPostExecute(String s){
            if(k>=1){
                prg++;
                progressBar.setProgress(prg);
                Toast.makeText(getBaseContext(), "Total "+String.valueOf(k)+ "SchoolEvents  Imported",Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getBaseContext(),"SchoolEvents already Stored", Toast.LENGTH_LONG).show();
            }

            // The chain ends here, so the dialog is dismissed and MasterDataImportStatus re-counts
            // the master tables to refresh arcProgress1.
            if(progressBar.isShowing()){
                progressBar.dismiss();
            }
            new MasterDataImportStatus().execute("");
        }

        @Override
        protected String doInBackground(String... params) {
            SQLiteDatabase sqLiteDatabase;
            DatabaseOpenHelper DBh=new DatabaseOpenHelper(getBaseContext());
            sqLiteDatabase=DBh.getReadWritableDatabase();

            try{
                DbCon = dbconnection.getConnection();
                if(DbCon!=null) {

                    String Query="SELECT top(20) * from SchoolEvents  where Schcd ='"+ Schcd +"' and  Ac_year ='" + Ac_year +"' order by imgid Desc";
                    ResultSet Rset= DbCon.createStatement().executeQuery(Query);
                    while (Rset.next()) {
                        String imgid=Rset.getString("imgid");
                        String Event1=Rset.getString("Event");
                        String eventDesc=Rset.getString("eventDesc");
                        byte[] imgCont =Rset.getBytes("imgCont");
                        String UserId=Rset.getString("UserId");
                        String schcd=Rset.getString("schcd");
                        // Read as a Timestamp, whose toString gives date, time and fractional
                        // seconds; the parse in InsertIntoEvents stops after the seconds and
                        // ignores the fraction. A null Dated throws on toString, and the catch
                        // ends the loop with k at -1.
                        Timestamp Dated=Rset.getTimestamp("Dated");
                        String ac_year=Rset.getString("ac_year");
                        InsertIntoEvents(imgid,Event1,eventDesc,imgCont,UserId,schcd,Dated.toString(),ac_year);
                        k++;
                    }

                }

            } catch(Exception e){
                k=-1;
                Log.w("Err SelectImg",""+e.getMessage());
            } finally {
                if(sqLiteDatabase!=null)
                    if(sqLiteDatabase.isOpen()){
                        sqLiteDatabase.close();
                    }
            }

            return "";
        }

        /**
         * Same pattern as InsertIntoSchBoard: its own handle per row, Dated reformatted to 24-hour
         * form, and an insert with IsSync '1' only when schcd, Dated and ac_year are not already
         * present.
         */
        void InsertIntoEvents(String imgid,String Event,String eventDesc,byte[] imgCont,String UserId,
                              String schcd,String Dated,String ac_year){
            DatabaseOpenHelper DBHelper= new DatabaseOpenHelper(SchSysncData.this);
            SQLiteDatabase sqLiteDatabase=DBHelper.getReadWritableDatabase();
            Cursor rst=null;

            try{
                Log.w("Dt :",""+Dated);
                SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd hh:mm:ss" );
                Date dt=simpleDateFormat.parse(Dated);
                SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss" );
                String TDate=dateFormat.format(dt);
                String Qr="SELECT imgid from  SchoolEvents  where  schcd ='"+schcd+"' and  Dated ='"+ TDate +"' and ac_year ='"+ ac_year +"'";
                rst= sqLiteDatabase.rawQuery(Qr,null);
                if(rst!=null) {
                    if (!rst.moveToNext()) {
                        try{
                            ContentValues cv=new ContentValues();
                            cv.put("imgid",imgid);
                            cv.put("Event",Event);
                            cv.put("eventDesc", eventDesc);
                            cv.put("imgCont",imgCont);
                            cv.put("UserId",UserId);
                            cv.put("schcd",schcd);
                            cv.put("Dated",TDate);
                            cv.put("ac_year",ac_year);
                            cv.put("IsSync","1");
                            sqLiteDatabase.insert("SchoolEvents",null,cv);

                        }catch (Exception xr){
                            Log.w("Err InserImg",""+xr.getMessage());
                        }

                    }
                }
            }catch (Exception e){
                k=-1;
                Log.w("Uploading Error",""+e.getMessage());
            } finally {

                if(rst!=null)
                    if(!rst.isClosed()) rst.close();
                if(sqLiteDatabase!=null)
                    if(sqLiteDatabase.isOpen()){
                        sqLiteDatabase.close();
                    }
            }

        }
    }

    /**
     * First upload step. It opens the server Connection, sends each local SchoolEvents row with
     * IsSync '0', marks each sent row '1', and passes the Connection to the notice board step.
     */
    class  SyncSchoolEventsToServer  extends AsyncTask<String,String,String>{

        Connection DbConn;
        int k=0;
        @Override
        protected void onPostExecute(String s){

            // After an error k is -1, so the toast can report a negative total.
            Toast.makeText(getBaseContext(), "Total "+String.valueOf(k)+" SchoolEvents Sync Sucessfully",Toast.LENGTH_SHORT).show();
            progressBar.setTitle("SchoolEvents Sync");
            // prg++ shows the current value and then adds one: starting from 1, the bar shows 1
            // and prg becomes 2.
            progressBar.setProgress(prg++);
            new SyncNoticeBoardtoServer(DbConn).execute("");
        }

        @Override
        protected String doInBackground(String... params) {
            SQLiteDatabase sqLiteDatabase;
            DatabaseOpenHelper DBh=new DatabaseOpenHelper(getBaseContext());
            sqLiteDatabase=DBh.getReadableDatabase();
            try{
                DbConn=dbconnection.getConnection();
                String scquery="select * from  SchoolEvents  where IsSync='0'";
                Cursor cur=null;
                try{
                    cur=sqLiteDatabase.rawQuery(scquery,null);
                    if(cur!=null) {
                        while (cur.moveToNext()) {
                            String imgid=cur.getString(cur.getColumnIndex("imgid"));
                            String Event=cur.getString(cur.getColumnIndex("Event"));
                            String eventDesc=cur.getString(cur.getColumnIndex("eventDesc"));
                            byte[] sig = cur.getBlob(cur.getColumnIndex("imgCont"));
                            String UserId=cur.getString(cur.getColumnIndex("UserId"));
                            String schcd=cur.getString(cur.getColumnIndex("schcd"));
                            String ac_year=cur.getString(cur.getColumnIndex("ac_year"));
                            String Dated=cur.getString(cur.getColumnIndex("Dated"));
                            if (DbConn != null) {
                                DbConn.createStatement();
                                // imgid is not sent; the local value only identifies which row to
                                // mark afterwards.
                                String Q = "insert into SchoolEvents(Event,eventDesc,imgCont,UserId,schcd,ac_year,Dated) values (?,?,?,?,?,?,?)";
                                PreparedStatement ST = DbConn.prepareStatement(Q);
                                ST.setString(1, Event);
                                ST.setString(2, eventDesc);
                                // The picture blob is streamed to the server with its exact byte
                                // length.
                                ST.setBinaryStream(3, new ByteArrayInputStream(sig), sig.length);
                                ST.setString(4, UserId);
                                ST.setString(5, schcd);
                                ST.setString(6, ac_year);
                                // Dated must match "yyyy-MM-dd HH-mm-ss", with dashes in the time
                                // part. A string that fails to parse throws, which ends the loop,
                                // sets k to -1 and leaves the later rows pending.
                                SimpleDateFormat Dateformat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
                                java.util.Date dt = null;
                                dt = Dateformat.parse(Dated);
                                Long millis = dt.getTime();
                                ST.setTimestamp(7, new Timestamp(millis));
                                ST.executeUpdate();
                                k++;
                            }
                            // k>0 means at least one executeUpdate succeeded, and any earlier
                            // failure would already have left the loop, so a row is marked only
                            // after its own insert. With a null connection no row is marked.
                            if (k > 0) {
                                UpdateOffLineWorkStatus(imgid);
                            }
                        }
                    }
                }catch (Exception e){
                    // Rows sent before the failure are already marked '1'; the rest keep '0' and
                    // are sent on the next run.
                    k=-1;
                    Log.w("UpEr SchEvents",""+e.getMessage());
                }finally {
                    if(cur!=null)
                        if(!cur.isClosed()) cur.close();
                }

            } finally {

                if(sqLiteDatabase!=null)
                    if(sqLiteDatabase.isOpen()){
                        sqLiteDatabase.close();
                    }
            }

            return "";
        }

        /**
         * Opens a separate writable handle for each row while the read cursor's handle is still
         * open, and closes it straight after the update.
         */
        void UpdateOffLineWorkStatus(String Id){

            SQLiteDatabase sqLiteDatabase=null;
            try{
                // The IsSync='0' condition leaves rows that are already marked untouched.
                String Qry="Update SchoolEvents set IsSync ='1' where IsSync='0' and  imgid ='"+ Id+"'";
                sqLiteDatabase=new DatabaseOpenHelper(getBaseContext()).getReadWritableDatabase();
                sqLiteDatabase.execSQL(Qry);
            } catch (Exception e){
                Log.w("Er UpSchoolEvents",""+e.getMessage());
            } finally {

                if(sqLiteDatabase!=null)
                    if(sqLiteDatabase.isOpen()){
                        sqLiteDatabase.close();
                    }
            }
        }

    }

    /**
     * Second upload step. It reuses the Connection from the events step, sends pending
     * SchNoticeBoard rows the same way, and passes the Connection on.
     */
    class  SyncNoticeBoardtoServer  extends AsyncTask<String,String,String> {

        Connection DbConn;
        int k=0;
        SyncNoticeBoardtoServer(Connection DbConnect){
            DbConn=DbConnect;
        }

        @Override
        protected void onPostExecute(String s){
            Toast.makeText(getBaseContext(), "Total "+String.valueOf(k)+" School Notice Board Sync Sucessfully",Toast.LENGTH_SHORT).show();
            progressBar.setTitle(" School Notice Board Syncing");
            progressBar.setProgress(prg++);
            new SyncStudentImgtoServer(DbConn).execute("");
        }

        @Override
        protected String doInBackground(String... params) {
            SQLiteDatabase sqLiteDatabase;
            DatabaseOpenHelper DBh=new DatabaseOpenHelper(getBaseContext());
            sqLiteDatabase=DBh.getReadableDatabase();
            try{

                String scquery="select * from  SchNoticeBoard  where IsSync='0'";
                Cursor cur=null;
                try{
                    cur=sqLiteDatabase.rawQuery(scquery,null);
                    if(cur!=null) {
                        while (cur.moveToNext()) {
                            String imgid=cur.getString(cur.getColumnIndex("imgid"));
                            String Notice=cur.getString(cur.getColumnIndex("Notice"));
                            String NoticeDesc=cur.getString(cur.getColumnIndex("NoticeDesc"));
                            byte[] sig = cur.getBlob(cur.getColumnIndex("imgCont"));
                            String UserId=cur.getString(cur.getColumnIndex("UserId"));
                            String schcd=cur.getString(cur.getColumnIndex("schcd"));
                            String ac_year=cur.getString(cur.getColumnIndex("ac_year"));
                            String Dated=cur.getString(cur.getColumnIndex("Dated"));
                            if (DbConn != null) {
                                DbConn.createStatement();
                                String Q = "insert into SchNoticeBoard(Notice,NoticeDesc,imgCont,UserId,schcd,ac_year,Dated) values (?,?,?,?,?,?,?)";
                                PreparedStatement ST = DbConn.prepareStatement(Q);
                                ST.setString(1, Notice);
                                ST.setString(2, NoticeDesc);
                                if (sig == null) ST.setNull(3, Types.VARBINARY); // a notice saved without a picture
                                else ST.setBinaryStream(3, new ByteArrayInputStream(sig), sig.length);
                                ST.setString(4, UserId);
                                ST.setString(5, schcd);
                                ST.setString(6, ac_year);
                                SimpleDateFormat Dateformat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
                                java.util.Date dt = null;
                                dt = Dateformat.parse(Dated);
                                Long millis = dt.getTime();
                                ST.setTimestamp(7, new Timestamp(millis));
                                ST.executeUpdate();
                                k++;
                            }
                            if (k > 0) {
                                UpdateOffLineWorkStatus(imgid);
                            }
                        }
                    }
                }catch (Exception e){
                    k=-1;
                    Log.w("Er Notice Board",""+e.getMessage());
                }finally {
                    if(cur!=null)
                        if(!cur.isClosed()) cur.close();
                }

            } finally {

                if(sqLiteDatabase!=null)
                    if(sqLiteDatabase.isOpen()){
                        sqLiteDatabase.close();
                    }
            }

            return "";
        }

        void UpdateOffLineWorkStatus(String Id){

            SQLiteDatabase sqLiteDatabase=null;
            try{
                // The id is written into the SQL as a bare literal without quotes, unlike the
                // quoted id in the SchoolEvents update.
                String Qry="Update SchNoticeBoard set IsSync ='1' where IsSync='0' and imgid="+ Id;
                sqLiteDatabase=new DatabaseOpenHelper(getBaseContext()).getReadWritableDatabase();
                sqLiteDatabase.execSQL(Qry);
            } catch (Exception e){
                Log.w("UpEr SchNotice",""+e.getMessage());
            } finally {

                if(sqLiteDatabase!=null)
                    if(sqLiteDatabase.isOpen()){
                        sqLiteDatabase.close();
                    }
            }
        }

    }

    /**
     * Last upload step. It sends pending StudentImg rows over the shared Connection, marks each
     * one by SRNNo after its insert, and then closes the Connection that the events step opened.
     */
    class  SyncStudentImgtoServer  extends AsyncTask<String,String,String> {

        Connection DbConn;
        int k=0;
        SyncStudentImgtoServer(Connection DbConnect){
            DbConn=DbConnect;
        }

        @Override
        protected void onPostExecute(String s){
            Toast.makeText(getBaseContext(), "Total "+String.valueOf(k)+"Student Image Sync Sucessfully",Toast.LENGTH_SHORT).show();
            progressBar.setTitle("Student Image Sync");
            // Two increments happen here. Arriving at prg 3, the bar shows 3 and then 4, and prg
            // ends at 5, which passes the prg>=3 check and dismisses the dialog.
            progressBar.setProgress(prg++);
            progressBar.setProgress(prg++);
            if(prg>=3){
                if(progressBar.isShowing()){
                    progressBar.dismiss();
                }
            }
            // Recounts the upload tables so arcProgress2 shows the new state.
            new FormDataSyncStatus().execute("");
        }

        @Override
        protected String doInBackground(String... params) {
            SQLiteDatabase sqLiteDatabase;
            DatabaseOpenHelper DBh=new DatabaseOpenHelper(getBaseContext());
            sqLiteDatabase=DBh.getReadableDatabase();
            try{

                String scquery="select * from  StudentImg  where IsSync='0'";
                Cursor cur=null;
                try{
                    cur=sqLiteDatabase.rawQuery(scquery,null);
                    if(cur!=null) {
                        while (cur.moveToNext()) {

                            byte[] sig = cur.getBlob(cur.getColumnIndex("ImgCont"));
                            String UserId=cur.getString(cur.getColumnIndex("UserId"));
                            String schcd=cur.getString(cur.getColumnIndex("schcd"));
                            String SRNNo=cur.getString(cur.getColumnIndex("SRNNo"));
                            String ac_year=cur.getString(cur.getColumnIndex("Ac_year"));
                            // Per-row try: one failing image is logged and skipped, whereas in the
                            // other upload steps a failure ends the loop.
                            try{
                                if (DbConn != null) {
                                    DbConn.createStatement();
                                    String Q = "insert into StudentImg(UserId,ImgCont,schcd ,SRNNo,Ac_year) values (?,?,?,?,?)";
                                    PreparedStatement ST = DbConn.prepareStatement(Q);
                                    ST.setString(1, UserId );
                                    ST.setBinaryStream(2, new ByteArrayInputStream(sig), sig.length);
                                    ST.setString(3, schcd);
                                    ST.setString(4, SRNNo);
                                    ST.setString(5, ac_year);
                                    ST.executeUpdate();
                                    k++;
                                    // Marked right after its own insert and keyed only by SRNNo,
                                    // so every pending row with that SRNNo is flipped, whatever
                                    // its schcd or year.
                                    UpdateOffLineWorkStatus(SRNNo);
                                }
                            } catch(Exception e){
                                Log.w("Error connection",""+e.getMessage());
                            }
                        }
                    }
                    // Ends the Connection's use for the upload chain; this is the Connection that
                    // SyncSchoolEventsToServer opened.
                    if(DbConn!=null)
                        if(!DbConn.isClosed()){
                            DbConn.close();
                        }

                }catch (Exception e){
                    k=-1;
                    Log.w("UploadEr StImage",""+e.getMessage());
                }finally {
                    if(cur!=null)
                        if(!cur.isClosed()) cur.close();
                }

            } finally {

            if(sqLiteDatabase!=null)
                if(sqLiteDatabase.isOpen()){
                    sqLiteDatabase.close();
                }
            }

            return "";
        }

        void UpdateOffLineWorkStatus(String Id){

            SQLiteDatabase sqLiteDatabase=null;
            try{
                String Qry="Update StudentImg set IsSync ='1' where IsSync='0' and  SRNNo='"+ Id+"'";
                sqLiteDatabase=new DatabaseOpenHelper(getBaseContext()).getReadWritableDatabase();
                sqLiteDatabase.execSQL(Qry);
            } catch (Exception e){
                Log.w("UpEr StudentImg",""+e.getMessage());
            } finally {

            if(sqLiteDatabase!=null)
                if(sqLiteDatabase.isOpen()){
                    sqLiteDatabase.close();
                }
            }
        }

    }

}
