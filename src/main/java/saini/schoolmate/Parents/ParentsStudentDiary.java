/*
 * Shows the diary messages for one student, read from the local SQLite database. onCreate takes
 * the school code, academic year and the session's "email" value from the session, gets the
 * student's SRNNo from the intent extras, shows a spinner, and starts GetStudentDiary. Its
 * doInBackground loads matching diary rows into the task's data list, and onPostExecute binds them
 * to the grid and dismisses the spinner. Rows are returned only when the student record's Mobile
 * column equals the session's "email" value, so that value decides which SRNNo values produce any
 * rows.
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

public class ParentsStudentDiary extends AppCompatActivity {
    GridView gridview;
    ProgressDialog progressBar;
    SessionManager session;
    String UserName;
    /**
     * Set from the intent extras in onCreate; the task keeps its own copy, which is the one the
     * query uses.
     */
    String  SRNNo;
    String SchCd = "";
    String Ac_year = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parents_student_diary);
        gridview = (GridView) findViewById(R.id.gridview);
        session = new SessionManager(getApplicationContext());
        session.checkLogin();
        progressBar = new ProgressDialog(this,R.style.AppTheme_Dark_Dialog);
        progressBar.setCancelable(true);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        HashMap<String, String> user = session.getUserDetails();
        String name = user.get("Phone");
        // This value is bound to steps_studata.Mobile in the query.
        UserName = user.get("email");
        SchCd = user.get("UDISECOCE");
        Ac_year = user.get("AC_Year");
        // The spinner is dismissed only at the end of onPostExecute, or sooner by the user, since
        // it is cancelable.
        progressBar.show();
        Bundle data = getIntent().getExtras();
        SRNNo = data.getString("SRNNo");
        new GetStudentDiary(SRNNo).execute("");

    }

    public class GetStudentDiary extends AsyncTask<String,String,String> {

        /**
         * Filled by doInBackground and read by onPostExecute, one map per diary row.
         */
        List<Map<String,String>> data = new ArrayList<Map<String,String>>();
        String SRNNo;
        public GetStudentDiary(String SRNNo){
            this.SRNNo = SRNNo;
        }
        @Override
        protected void onPostExecute(String result) {
            // The key and view-id arrays are parallel, so "Message" fills TxtMessage and "Dated"
            // fills txtMessageDate; keys must match those set in doInBackground.
            String[] StudentDairy = {"SRNNo", "StudentName", "FatherName", "TecherId", "Dated", "Message"};
            int[] StudentDaira = {R.id.txtSRNNo, R.id.txtName, R.id.txtFatherName, R.id.TxtTeacherID, R.id.txtMessageDate, R.id.TxtMessage};
            // When nothing is found no adapter is set, and the grid stays empty.
            if (data.size() > 0) {
                SimpleAdapter simpleAdapter = new SimpleAdapter(ParentsStudentDiary.this, data, R.layout.schtchschooldairy, StudentDairy, StudentDaira) {

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        // view object
                        View view = super.getView(position, convertView, parent);
                        // Every cell is at least 300 pixels tall with the diary drawable behind
                        // it.
                        view.setMinimumHeight(300);
                        view.setBackgroundResource(R.drawable.ic_backdiary);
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
            SQLiteDatabase db = new DatabaseOpenHelper(ParentsStudentDiary.this).getReadableDatabase();
            // The inner join keeps only diary rows that have a student record; four filters apply:
            // school, year, the student's Mobile against the session value, and SRNNo, with the
            // highest entryId first.
            try {
                // Values are bound as arguments rather than concatenated into the SQL
                cursor = db.rawQuery("select  steps_schooldairy.SRNNo,StudentName,FatherName,TchId,MsgDate,Message  from steps_schooldairy  inner join steps_studata on steps_studata.SRNNo = steps_schooldairy.SRNNo where steps_schooldairy.schcd=? and steps_schooldairy.ac_year =? and steps_studata.Mobile =? and steps_schooldairy.SRNNo =? order by steps_schooldairy.entryId desc",
                        new String[]{String.valueOf(SchCd), String.valueOf(Ac_year), String.valueOf(UserName), String.valueOf(SRNNo)});
                if (cursor != null) {
                    // Columns are renamed to adapter keys, for example TchId to "TecherId" and
                    // MsgDate to "Dated".
                    while (cursor.moveToNext()) {
                        Map<String,String> stdlist = new HashMap<>();
                        stdlist.put("SRNNo", cursor.getString(cursor.getColumnIndex("SRNNo")));
                        stdlist.put("StudentName", cursor.getString(cursor.getColumnIndex("StudentName")));
                        stdlist.put("FatherName", cursor.getString(cursor.getColumnIndex("FatherName")));
                        stdlist.put("TecherId", cursor.getString(cursor.getColumnIndex("TchId")));
                        stdlist.put("Dated", cursor.getString(cursor.getColumnIndex("MsgDate")));
                        stdlist.put("Message", cursor.getString(cursor.getColumnIndex("Message")));
                        data.add(stdlist);
                    }
                }
            } catch (Exception e) {
                // Any exception is only logged; rows read before it remain in the list and are
                // shown.
                e.printStackTrace();

            } finally {
                // The cursor and then the database are closed on every path, including after an
                // exception.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                if (db != null && db.isOpen()) {
                    db.close();
                }
            }
            // The return value is unused; results travel through the data field.
            return "";
        }
    }
}
