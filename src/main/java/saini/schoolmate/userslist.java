/*
 * Shows the user accounts of the group picked in a spinner as a grid. Choosing any group other
 * than "Admin" shows a progress dialog and runs FillGridView on the UI thread. FillGridView
 * queries userLogin by AccType and binds each row's name, email, password and phone into the grid
 * through a SimpleAdapter. The dialog is dismissed by a one-second timer that is posted only after
 * the query has already returned.
 */
package saini.schoolmate;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;

import dbconnect.dbconnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class userslist extends AppCompatActivity {
    GridView gridview;
    ArrayList<String> arrayList;
    private Spinner spinGroupName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userslist);

            gridview=(GridView)findViewById(R.id.gridview);
        spinGroupName = (Spinner)findViewById(R.id.spinUserGroup);
        spinGroupName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Selecting "Admin" does nothing, so the grid keeps whichever group was shown
                // before.
                if(!spinGroupName.getSelectedItem().toString().equals("Admin")){
                    final ProgressDialog progressDialog = new ProgressDialog(userslist.this,
                            R.style.AppTheme_Dark_Dialog);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setMessage("Loading Cluster & Village ");
                    progressDialog.show();
                    // This call is synchronous, so the dialog is dismissed one second after the
                    // query finishes, not one second after the selection.
                    FillGridView(spinGroupName.getSelectedItem().toString());
                    new Handler().postDelayed(
                            new Runnable() {
                                public void run() {

                                    progressDialog.dismiss();
                                }
                            }, 1000);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }
    /**
     * Builds one map per userLogin row whose AccType equals spinnerValue. from and to are
     * parallel, so from[k] is shown in view to[k]; for example "Email" goes to R.id.txtGrEmail. A
     * null connection leaves the grid untouched, and an SQLException is printed while the grid
     * keeps its previous adapter.
     */
    void FillGridView(String spinnerValue) {
        String[] from = new String[] { "UserName", "Email","Password","Phone"};
        int[] to = new int[] {R.id.txtGrUserNmae,R.id.txtGrEmail, R.id.txtGrPassword, R.id.txtGrPhone};
        List<Map<String, String>> data = new ArrayList<>();
        try {
            Connection con =  dbconnection.getConnection();
            if (con != null) {
                String tsql = "select *  from userLogin where AccType=?" ;
                PreparedStatement stsql = con.prepareStatement(tsql);
                // The group name is bound as a query parameter rather than concatenated into the
                // SQL text.
                stsql.setString(1, spinnerValue);
                ResultSet rs = stsql.executeQuery();
                while (rs.next()) {
                    Map<String, String> datum = new HashMap<>();
                    datum.put("UserName", rs.getString("UserName"));
                    datum.put("Email", rs.getString("Email"));
                    datum.put("Password", rs.getString("Password"));
                    datum.put("Phone", rs.getString("Phone"));
                    data.add(datum);
                }

                // An empty result still installs an adapter, which empties the grid.
                SimpleAdapter adapter = new SimpleAdapter(this,data, R.layout.templateforgrid , from, to);
                gridview.setAdapter(adapter);
                con.close();
            }}
        catch (SQLException e) {
            e.printStackTrace();
        }

    }
}
