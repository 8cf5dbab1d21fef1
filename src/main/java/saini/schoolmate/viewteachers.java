/*
 * Lists the teachers of one school in a grid, filtered by a category chosen in a spinner. The
 * school code comes from the launching Intent's "SCHCD" extra. Each non-placeholder selection
 * calls FillGridView on the UI thread. FillGridView joins the teacher table with five lookup
 * tables to turn coded fields into descriptions and maps each row to fourteen display fields.
 * Results are bound through ImageAdapter, which tints rows alternately; an empty result clears the
 * grid and shows a toast.
 */
package saini.schoolmate;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import dbconnect.dbconnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class viewteachers extends AppCompatActivity {
    GridView gridview;
    ArrayList<String> arrayList;
    private Spinner spinGroupName;
    /**
     * Read once from the extras before the listener is installed, so every query in this activity
     * uses the same school code.
     */
    private  String SCHCD;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewteachers);
        gridview=(GridView)findViewById(R.id.gridview);
        // The activity must be started with an Intent that carries extras, including an SCHCD
        // string.
        Bundle b = getIntent().getExtras();
        SCHCD=b.getString("SCHCD");

        spinGroupName = (Spinner)findViewById(R.id.spinUserGroup);
        spinGroupName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The placeholder "Select Category" starts nothing; any other item starts a load.
                if(spinGroupName.getSelectedItem().toString().equals("Select Category"))
                {

                }
                else
                {
                    final ProgressDialog progressDialog = new ProgressDialog(viewteachers.this,
                            R.style.AppTheme_Dark_Dialog);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setMessage("Loading Teacher Details ");
                    progressDialog.show();
                    FillGridView(SCHCD,spinGroupName.getSelectedItem().toString());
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
     * from and to are parallel arrays: from[k] names a map key and to[k] is the view that shows
     * it. Both must keep the same order and length (14); for example "YOJ" lands in
     * R.id.txtyearofjoining.
     */
    void FillGridView(String SCHCDNO, String category) {
        String[] from = new String[] {"TCHCD","TCHNAME","SEX","DOB","CASTE","CATEGORY","YOJ","QUAL_ACAD","QUAL_PROF","MAIN_TAUGHT1","WORKINGSINCE","AADHAAR","MOBILE","EMAIL"};
        int[] to = new int[] {R.id.txtGrTchId,R.id.txtGrTchName, R.id.txtTchSex, R.id.txtTchDOB,R.id.txtTchCaste,R.id.txtGrCategory,R.id.txtyearofjoining,R.id.txtGrAcademic,R.id.txtGrProfessional,R.id.txtTchSubject,R.id.txtWorkingSince,R.id.txtTchAadhaar,R.id.txtGrMobile,R.id.txtGrTchEmail};
        List<Map<String, String>> data = new ArrayList<>();
        try {
            Connection con =  dbconnection.getConnection();
            if (con != null) {
                // Inner joins drop any teacher whose caste, category, subject, academic or
                // professional qualification code has no matching row in its lookup table.
                String tsql = "select steps_teacher.TCHCD, STEPS_TEACHER.TCHNAME, STEPS_teacher.SEX,STEPS_teacher.DOB, Steps_TCHCASTE.TCHCASTE_DESC," +
                        "steps_TCHCat.TCHCAT_DESC, steps_Teacher.YOJ,STEPS_TCHAQUAL.TCHAQUAL_DESC, STEPS_TCHPQUAL.TCHPQUAL_DESC, STEPS_TCHSUBTAUGHT.TCHSUBTAUGHT_DESC," +
                        "STEPS_teacher.WORKINGSINCE, STEPS_Teacher.AADHAAR,STEPS_Teacher.Email,STEPS_Teacher.MOBILE  from steps_teacher " +
                        "  join Steps_TCHCASTE " +
                        " on  steps_Teacher.CASTE = Steps_TCHCASTE.TCHCASTE_ID" +
                        "   join Steps_TCHCAT " +
                        " on  steps_Teacher.CATEGORY = steps_TCHCAT.TCHCAT_ID" +
                        "  join STEPS_TCHSUBTAUGHT " +
                        " on  steps_Teacher.MAIN_TAUGHT1 = STEPS_TCHSUBTAUGHT.TCHSUBTAUGHT_ID" +
                        "  join  STEPS_TCHAQUAL  on steps_Teacher.QUAL_ACAD = STEPS_TCHAQUAL.TCHAQUAL_ID " +
                        "join  STEPS_TCHPQUAL  on steps_Teacher.QUAL_PROF = STEPS_TCHPQUAL.TCHPQUAL_ID    " +
                        "where steps_teacher.schcd=? and steps_tchcat.tchcat_Desc like ?";
                PreparedStatement stsql = con.prepareStatement(tsql);
                stsql.setString(1, SCHCDNO);
                // category is used as a LIKE pattern, so a plain spinner label without % or _
                // matches only that exact description text.
                stsql.setString(2, category);
                ResultSet rs = stsql.executeQuery();
                while (rs.next()) {
                    Map<String,String> datum=new HashMap<>();
                    datum.put("TCHCD",rs.getString("TCHCD"));
                    datum.put("TCHNAME",rs.getString("TCHNAME"));
                    // SEX code "1" becomes "Male", and every other value becomes "Female".
                    datum.put("SEX",rs.getString("SEX").toString().equals("1") ? "Male" : "Female");
                    datum.put("DOB",rs.getString("DOB"));
                    // Lookup descriptions are stored under the teacher field keys, so the from
                    // array stays keyed by teacher column names even though the values come from
                    // joined tables.
                    datum.put("CASTE",rs.getString("TCHCASTE_DESC"));
                    datum.put("CATEGORY",rs.getString("TCHCAT_DESC"));
                    datum.put("YOJ",rs.getString("YOJ"));
                    datum.put("QUAL_ACAD",rs.getString("TCHAQUAL_DESC"));
                    datum.put("QUAL_PROF",rs.getString("TCHPQUAL_DESC"));
                    datum.put("MAIN_TAUGHT1",rs.getString("TCHSUBTAUGHT_DESC"));
                    datum.put("WORKINGSINCE",rs.getString("WORKINGSINCE"));
                    datum.put("AADHAAR",rs.getString("AADHAAR"));
                    datum.put("MOBILE",rs.getString("MOBILE"));
                    datum.put("EMAIL",rs.getString("EMAIL"));
                    data.add(datum);
                }

                // Non-empty results get a fresh adapter, while empty results remove the adapter so
                // the previous category's rows do not linger under the toast.
                if(data.size()>0) {
                    ImageAdapter adapter = new ImageAdapter(this, data, R.layout.templateteachergrid, from, to);
                    gridview.setAdapter(adapter);
                }
                else
                {
                    gridview.setAdapter(null);
                    Toast.makeText(getBaseContext(),"No Record Found",Toast.LENGTH_LONG).show();
                }

                con.close();
            }}
        catch (SQLException e) {
            e.printStackTrace();
        }
        catch (IndexOutOfBoundsException ex){
            ex.printStackTrace();
        }

    }
    /**
     * Keeps SimpleAdapter's from/to binding and adds alternating row tints. getItem and getItemId
     * are overridden to return null and 0 for every position.
     */
    public class ImageAdapter extends SimpleAdapter{
        // Alternating translucent row backgrounds
        private int[] colors = new int[] { 0x30FF0000, 0x3000FF00 };

        public ImageAdapter(Context context, List<Map<String,String>> data, int resource,
                            String[] from, int[] to) {
            super(context, data, resource, from, to);
        }
        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int loc) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // super.getView fills the row's text views from the map; only the background is
            // changed afterwards.
            View view = super.getView(position, convertView, parent);
            try {
                // With two colors, even positions take the first tint and odd positions the
                // second; for example position 5 gives 5 % 2 = 1.
                int colorPos = position % colors.length;
                view.setBackgroundColor(colors[colorPos]);
            }
            catch (IndexOutOfBoundsException e){

            }
            return view;
        }
    }
}
