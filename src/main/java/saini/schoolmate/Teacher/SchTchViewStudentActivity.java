/*
 * Lists the students of the session's school and academic year for a chosen class in a grid.
 * onCreate takes the school code and year from SessionManager and wires the class and section
 * spinners. Picking a real class calls FillGridViewByClass on the main thread, which queries
 * steps_StuData and binds ten columns through a SimpleAdapter. The section spinner only shows a
 * short timed dialog.
 */
package saini.schoolmate.Teacher;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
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

public class SchTchViewStudentActivity extends AppCompatActivity {
    /**
     * SchCd and Ac_Year are set once from the session in onCreate and bound into every student
     * query.
     */
    String UserName, SchCd, Ac_Year;

    ArrayList<String> arrayList;
    private Spinner spinClass;
    private Spinner spinSection;
    SessionManager session;
    GridView gridview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sch_tch_view_student);

        session = new SessionManager(getApplicationContext());

        session.checkLogin();

        HashMap<String, String> user = session.getUserDetails();

        // phone
        String name = user.get("Phone");

        // email
        UserName = user.get("email");
        SchCd = user.get("UDISECOCE");
        Ac_Year = user.get("AC_Year");
        gridview = (GridView) findViewById(R.id.gridview);

        spinClass = (Spinner) findViewById(R.id.spnrClass);
        spinClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The placeholder entry is skipped, so selecting it leaves the grid as it was.
                if (!spinClass.getSelectedItem().toString().equals("Select Class")) {
                    final ProgressDialog progressDialog = new ProgressDialog(SchTchViewStudentActivity.this,
                            R.style.AppTheme_Dark_Dialog);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setMessage("Loading Student Data.....");
                    progressDialog.show();
                    // The query runs synchronously inside this callback. The dialog is shown first
                    // and dismissed one second later by the Handler, independent of how long the
                    // load took.
                    FillGridViewByClass(spinClass.getSelectedItem().toString());

                    new Handler().postDelayed(
                            new Runnable() {
                                public void run() {
                                    progressDialog.dismiss();
                                }
                            }, 1000);
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        spinSection = (Spinner) findViewById(R.id.spnrSection);
        spinSection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Picking a section does not reload or filter the grid. It only shows a dialog for
                // one second.
                if (!spinSection.getSelectedItem().toString().equals("Select Section")) {
                    final ProgressDialog progressDialog = new ProgressDialog(SchTchViewStudentActivity.this,
                            R.style.AppTheme_Dark_Dialog);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setMessage("Loading SMS");
                    progressDialog.show();

                    new Handler().postDelayed(
                            new Runnable() {
                                public void run() {
                                    progressDialog.dismiss();
                                }
                            }, 1000);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Loads every steps_StuData row for the given class, school and year and replaces the grid's
     * adapter. With no connection or on SQLException the adapter is not replaced, so the grid
     * keeps its previous rows.
     */
    void FillGridViewByClass(String SelectedClass) {
        List<Map<String, String>> data = new ArrayList<Map<String, String>>();

        try {
            Connection con = dbconnection.getConnection();
            if (con != null)
            {
                PreparedStatement st = con.prepareStatement("select * from steps_StuData where CurClass=? and Schcd =? and Ac_Year =?");
                st.setString(1, SelectedClass);
                st.setString(2, SchCd);
                st.setString(3, Ac_Year);

                ResultSet rs = st.executeQuery();
                while (rs.next()) {
                    Map<String, String> datanum = new HashMap<String, String>();
                    datanum.put("STUDENTUID",  rs.getString("STUDENTUID"));
                    datanum.put("STUDENTNAME",  rs.getString("STUDENTNAME"));
                    datanum.put("GENDERID", rs.getString("GENDERID"));
                    datanum.put("FATHERNAME", rs.getString("FATHERNAME"));
                    datanum.put("AADHAARID",  rs.getString("AADHAARID"));
                    datanum.put("DOB",  rs.getString("DOB"));
                    datanum.put("EMAIL", rs.getString("EMAIL"));
                    datanum.put("MOBILE", rs.getString("MOBILE"));
                    datanum.put("CURCLASS",  rs.getString("CURCLASS"));
                    datanum.put("SOCIALCATID",  rs.getString("SOCIALCATID"));
                    data.add(datanum);


                }
                // from and to are parallel arrays: the key at each index is shown in the view with
                // the same index, so both must stay the same length and order.
                String[] from = {"STUDENTUID", "STUDENTNAME", "GENDERID", "FATHERNAME", "AADHAARID","DOB", "EMAIL", "MOBILE", "CURCLASS", "SOCIALCATID"};
                int[] to = {R.id.txtstudentId, R.id.txtStName, R.id.txtStGender, R.id.txtStFatherName, R.id.txtstAadharId, R.id.txtStDOB, R.id.txtStEmail, R.id.txtStMobile, R.id.txtStCurClass, R.id.txtStCategory
                };
                SimpleAdapter adapter = new SimpleAdapter(this, data, R.layout.studentgrid, from, to);
                gridview.setAdapter(adapter);
              con.close();
            }
        } catch (SQLException e) {

            e.printStackTrace();
        }
    }

}
