/*
 * Shows the teacher accounts of the logged-in user's school in a grid. onCreate reads the school
 * code from the session and starts GetTeacher. Its doInBackground queries userLogin on a worker
 * thread and collects one map per row, then onPostExecute binds those maps to the grid on the UI
 * thread through a SimpleAdapter.
 */
package saini.schoolmate.school;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;

import dbconnect.SessionManager;
import dbconnect.dbconnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import saini.schoolmate.R;

public class SchviewTchActivity extends AppCompatActivity {
    GridView gridview;
    SessionManager session;
    private Spinner spinGroupName;
    String UserName;
     ProgressDialog progressBar;
    ArrayList<String> arrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schview_tch);
       gridview=(GridView)findViewById(R.id.gridview);
        session = new SessionManager(getApplicationContext());
        session.checkLogin();
        session = new SessionManager(getApplicationContext());
        session.checkLogin();
        HashMap<String, String> user = session.getUserDetails();
        String Phone = user.get("Phone");
        // Despite the field name, this holds the session value stored under UDISECOCE, which
        // doInBackground uses as the SchCd filter.
        UserName = user.get("UDISECOCE");
        progressBar = new ProgressDialog(SchviewTchActivity.this,
                R.style.AppTheme_Dark_Dialog);
        progressBar.setCancelable(true);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // execute returns at once. The dialog shown next stays up until onPostExecute dismisses it
        // or, because it is cancelable, the user backs out of it.
        new GetTeacher().execute("");
        progressBar.show();
    }
    public class GetTeacher extends AsyncTask<String, String, String> {

        /**
         * Written only by doInBackground and read only in onPostExecute after the background work
         * finishes, so the two threads never use it at the same time.
         */
        List<Map<String, String>> data = null;

        public GetTeacher() {
            data = new ArrayList<Map<String, String>>();
        }

        @Override
        protected void onPostExecute(String result) {
            if ( data.size()>0) {
                // Each key maps, in order, to the TextView id at the same position in the
                // template, e.g. "Email" to txtGrEmail.
                String[] from = { "UserName", "Email", "Password","Phone"};
                SimpleAdapter adapter = new SimpleAdapter(SchviewTchActivity.this, data,R.layout.templateforgrid,
                        from, new int[] {R.id.txtGrUserNmae,R.id.txtGrEmail,R.id.txtGrPassword,R.id.txtGrPhone});
                gridview.setAdapter(adapter);
                progressBar.dismiss();

            }

        }
        @Override
        protected String doInBackground(String... params) {

            try {
                PreparedStatement stmt;
                Connection conn = null;
                conn = dbconnection.getConnection();
                if (conn != null) {
                    // Returns only rows with AccType 'Teacher' for this school. Each row becomes a
                    // map whose keys match the from array in onPostExecute.
                    stmt = conn.prepareStatement("select *  from userLogin where AccType='Teacher' and SchCd =?");
                    stmt.setString(1, String.valueOf(UserName));
                    ResultSet res = stmt.executeQuery();
                    while (res.next()) {
                        Map<String, String> data1 = new HashMap<String, String>();
                        data1.put("UserName", res.getString("UserName"));
                        data1.put("Email", res.getString("Email"));
                        data1.put("Password", res.getString("Password"));
                        data1.put("Phone", res.getString("Phone"));
                        data.add(data1);

                    }
                   conn.close();

                }
            }
            catch (SQLException e) {
                // On an SQL error, the rows already read stay in data and are still shown by
                // onPostExecute.
                e.printStackTrace();
            }
            return "";
        }
    }

}
