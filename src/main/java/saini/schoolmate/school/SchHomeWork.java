/*
 * Lists the 20 most recent homework entries for the logged-in school and academic year in a grid.
 * onCreate copies the school code and year from the session into static fields, shows a spinner
 * and starts GetHomeWork. That task queries on a background thread and fills a list of maps.
 * onPostExecute then binds the maps to the grid through a SimpleAdapter and hides the spinner.
 */
package saini.schoolmate.school;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.SimpleAdapter;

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

public class SchHomeWork extends AppCompatActivity {
    /**
     * Static, so these values are shared by every instance of this activity and hold whatever the
     * most recent onCreate wrote; the background query reads them.
     */
    static String SchCd = "";
    static String Ac_year = "";
    String UserName;
    GridView gridview;
    SessionManager session;
    ProgressDialog progressBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sch_home_work);
        gridview =(GridView)findViewById(R.id.gridview);
        session=new SessionManager(getApplicationContext());
        session.checkLogin();
        progressBar = new ProgressDialog(SchHomeWork.this,R.style.AppTheme_Dark_Dialog);
        progressBar.setCancelable(true);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        HashMap<String,String> user=session.getUserDetails();
        String Phone =user.get("Phone");
        UserName= user.get("UDISECOCE");
        SchCd= user.get("UDISECOCE");
        Ac_year =user.get("AC_Year");
        // Shown before the task starts; onPostExecute dismisses it whether or not any rows were
        // found.
        progressBar.show();
        new GetHomeWork("").execute("");
    }
    public class GetHomeWork extends AsyncTask<String, String, String>
    {
        /**
         * Filled on the background thread and read only in onPostExecute, which AsyncTask runs
         * after doInBackground finishes, so the list needs no locking.
         */
        List<Map<String,String>> data=new ArrayList<Map<String,String>>();
        String TchName;
        public GetHomeWork(String tch)
        {
            this.TchName= tch;
        }
        @Override
        protected void onPostExecute(String s) {
            // Each key in from must match a key put into the row maps in doInBackground, and it
            // pairs by position with the view id in to.
            String[] from = {"Subject","Class","TecherId","Dated","HomeWork"};
            int[] to = {R.id.txtSubject,R.id.txtStClass,R.id.TxtTeacherID,R.id.txtHomeWorkDate,R.id.TxtHomework};
            // With no rows the grid gets no adapter and keeps what it showed before, which is
            // empty on first load.
            if(data.size()>0)
            {
                SimpleAdapter adapter =new SimpleAdapter(SchHomeWork.this,data,R.layout.schtchhomework,from,to){
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);
                        // Positions 0, 2 and 4 take the second colour and positions 1 and 3 the
                        // first. Both branches set the background and height because a recycled
                        // convertView keeps its earlier settings.
                        if (position % 2 == 1)
                        {
                            view.setMinimumHeight(250);
                            view.setBackgroundColor(Color.parseColor("#18E3CE"));
                        } else
                        {
                            view.setMinimumHeight(250);
                            view.setBackgroundColor(Color.parseColor("#6EED33"));
                        }

                        return view;
                    }

                };
                gridview.setAdapter(adapter);

            }
            if(progressBar.isShowing())
            {  progressBar.dismiss() ; }
        }
        @Override
        protected String doInBackground(String... strings) {
            Connection Dconn = dbconnection.getConnection();
            try {
                if(Dconn!=null)
                {
                    // TOP 20 with workId descending returns only the 20 rows with the highest
                    // workId, highest first.
                    PreparedStatement St = Dconn.prepareStatement("select top 20 * from SchHomeWork where Schcd=? and Ac_Year =? order by workId desc");
                    St.setString(1, SchCd);
                    St.setString(2, Ac_year);
                    ResultSet resultSet = St.executeQuery();
                    while (resultSet.next())
                    {
                        // A new map for each row: column stClass is stored under key Class and
                        // TchID under TecherId, matching the adapter's from array.
                        Map<String,String> data_records=new HashMap<String,String>();
                        data_records.put("Subject",resultSet.getString("Subject"));
                        data_records.put("Class",resultSet.getString("stClass"));
                        data_records.put("TecherId",resultSet.getString("TchID"));
                        data_records.put("Dated",resultSet.getString("WorkDate"));
                        data_records.put("HomeWork",resultSet.getString("HomeWork"));
                        data.add(data_records);


                    }

                }

            }catch (SQLException e)
            {
                // Rows read before a failure stay in data and are still shown.
                e.printStackTrace();
            }
            finally
            {
                // closing the connection closes its statement and result set too
                try { if (Dconn != null) Dconn.close(); } catch (SQLException e) { e.printStackTrace(); }
            }

            return "";
        }
    }
}
