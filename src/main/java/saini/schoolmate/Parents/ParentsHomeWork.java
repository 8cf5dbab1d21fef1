/*
 * Shows the homework list for one student, read from the app's local SQLite database. onCreate
 * takes the school code and academic year from the session and the student's SRNNo from the
 * launching intent's extras, shows a spinner, and starts GetHomeWork. The task's doInBackground
 * fills its data list off the main thread, and onPostExecute binds that list to the grid and
 * dismisses the spinner. AsyncTask runs the two steps in that order, so the list is complete
 * before the UI reads it.
 */
package saini.schoolmate.Parents;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import dao.DatabaseOpenHelper;

import dbconnect.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import saini.schoolmate.R;

public class ParentsHomeWork extends AppCompatActivity {
    /**
     * These two are static, so all instances of this activity share them; each onCreate overwrites
     * them before starting the task that reads them.
     */
    static String SchCd = "";
    static String Ac_year = "";
    GridView gridview;
    ProgressDialog progressBar;
    String UserName;
    SessionManager session;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parents_home_work);
        gridview = (GridView) findViewById(R.id.gridview);
        session = new SessionManager(getApplicationContext());
        session.checkLogin();
        progressBar = new ProgressDialog(this,R.style.AppTheme_Dark_Dialog);
        progressBar.setCancelable(true);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        // The session's UDISECOCE value is stored as both UserName and SchCd.
        HashMap<String, String> user = session.getUserDetails();
        String name = user.get("Phone");
        UserName = user.get("UDISECOCE");
        SchCd = user.get("UDISECOCE");
        Ac_year = user.get("AC_Year");
        // The spinner is shown before the task starts and is dismissed only in onPostExecute;
        // because it is cancelable, the user may close it sooner.
        progressBar.show();
        Bundle data = getIntent().getExtras();
        String SRNNo = data.getString("SRNNo");
        // The string passed to execute is ignored; the student number reaches the task through the
        // constructor.
        new GetHomeWork(SRNNo).execute("");

    }

    public class GetHomeWork extends AsyncTask<String,String,String> {

        /**
         * Filled in doInBackground and read in onPostExecute, with one map per result row whose
         * keys match the adapter's key array.
         */
        List<Map<String,String>>  data = new ArrayList<Map<String,String>>();
        String SRNNo;
        public GetHomeWork(String SRNNo){
            this.SRNNo = SRNNo;
        }
        @Override
        protected void onPostExecute(String result) {
            // The two arrays are parallel: key i fills view i, so "Dated" goes to txtHomeWorkDate
            // and "TecherId" to TxtTeacherID, and a key must be spelled exactly as in
            // doInBackground.
            String[] HomeWork = {"Subject", "Class", "TecherId", "Dated", "HomeWork"};
            int[] Homework = {R.id.txtSubject, R.id.txtStClass, R.id.TxtTeacherID, R.id.txtHomeWorkDate, R.id.TxtHomework};
            // With no rows no adapter is set, so the grid stays empty and only the spinner is
            // dismissed.
            if (data.size() > 0) {
                SimpleAdapter simpleAdapter = new SimpleAdapter(ParentsHomeWork.this, data, R.layout.schtchhomework, HomeWork, Homework) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);
                        // Every cell is given a minimum height of 300 pixels and the homework
                        // drawable as its background.
                        view.setMinimumHeight(300);
                        view.setBackgroundResource(R.drawable.ic_homeworks);
                        return view;
                    }
                };
                gridview.setAdapter(simpleAdapter);
            }
            // Checked first because the cancelable dialog may already be closed.
            if (progressBar.isShowing()) {
                progressBar.dismiss();
            }


        }


        @Override
        protected String doInBackground(String... param) {
            Cursor cursor = null;
            SQLiteDatabase db = new DatabaseOpenHelper(ParentsHomeWork.this).getReadableDatabase();
            // Homework is matched to a student through the class: SchHomeWork.stClass must equal
            // the student's CurClass, filtered by school, SRNNo and year, with the highest workId
            // first.
            try {
                // Values are bound as arguments rather than concatenated into the SQL
                cursor = db.rawQuery("select * from SchHomeWork  left join steps_studata on SchHomeWork.stClass = steps_studata.CurClass  where SchHomeWork.Schcd=? and steps_studata.SRNNo =? and SchHomeWork.Ac_Year =? order by workId desc",
                        new String[]{String.valueOf(SchCd), String.valueOf(SRNNo), String.valueOf(Ac_year)});
                if (cursor != null) {
                    // Table column names are renamed to adapter keys here, for example stClass to
                    // "Class", TchID to "TecherId" and WorkDate to "Dated".
                    while (cursor.moveToNext()) {
                        Map<String, String> HomeWorkList = new HashMap<>();
                        HomeWorkList.put("Subject", cursor.getString(cursor.getColumnIndex("Subject")));
                        HomeWorkList.put("Class", cursor.getString(cursor.getColumnIndex("stClass")));
                        HomeWorkList.put("TecherId", cursor.getString(cursor.getColumnIndex("TchID")));
                        HomeWorkList.put("Dated", cursor.getString(cursor.getColumnIndex("WorkDate")));
                        HomeWorkList.put("HomeWork", cursor.getString(cursor.getColumnIndex("HomeWork")));
                        data.add(HomeWorkList);
                    }
                }

            } catch (Exception e) {
                // Any exception is only logged; rows added before it stay in the list and are
                // still shown.
                e.printStackTrace();

            } finally {
                // The cursor is closed first, then the database, whether or not the query
                // succeeded.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                if (db != null && db.isOpen()) {
                    db.close();
                }
            }
            // The result is unused; onPostExecute reads the data field instead.
            return "";
        }
    }
}
