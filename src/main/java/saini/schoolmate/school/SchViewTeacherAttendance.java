/*
 * Shows one day's attendance for all staff of one work type at the logged-in school. Picking a
 * date fills the date field, and picking a work type starts GetRowsCount, which runs the
 * attendance query on a worker thread to count rows and tally present and leave. Its onPostExecute
 * sizes the shared per-teacher arrays to that count, shows the totals, and hands the same query
 * and still-open connection to TeacherAttendanceLoad, which reruns the query to fill the arrays,
 * the image list and TchList. AttendanceAdapter then draws each row from those activity fields by
 * position, so the count must finish before the load begins.
 */
package saini.schoolmate.school;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.AndroidRuntimeException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import dbconnect.SessionManager;
import dbconnect.dbconnection;

import java.io.ByteArrayOutputStream;
import java.io.IOError;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import saini.schoolmate.R;

public class SchViewTeacherAttendance extends AppCompatActivity {
    SessionManager session;
    String SchCd;
    DatePickerDialog picker;
    EditText EdDate ;
    ProgressDialog progressBar;
    /**
     * TchList sets the grid's row count; the parallel name and time arrays and imagesByteList are
     * indexed by the same row position, so entry i in each describes the same teacher.
     */
    List<String> TchList;
    /**
     * Holds one image per loaded row, either the stored profile bytes or the re-encoded default
     * asset, so its indexes line up with the arrays; it is cleared before each load.
     */
    List<byte[]> imagesByteList;
    TextView TxtTot, TxtPresent, TxtAbsent, TxtLeave;
    private String[] TchName, TchInTime,TchAttendance,TchOutTime, TchMobile, TchWorkHour;
    String Ac_Year, UserName;
    Spinner spnrWorkType;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sch_view_teacher_attendance);
        progressBar = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        session = new SessionManager(getApplicationContext());
        session.checkLogin();
        imagesByteList = new ArrayList<byte[]>();


        HashMap<String, String> user = session.getUserDetails();

        String Mobile = user.get("Phone");
        UserName = user.get("email");
        SchCd = user.get("UDISECOCE");
        Ac_Year = user.get("AC_Year");

        TxtTot = (TextView) findViewById(R.id.TxtTot);
        TxtPresent = (TextView) findViewById(R.id.TxtPresent);
        TxtPresent = (TextView) findViewById(R.id.TxtPresent);
        TxtAbsent = (TextView) findViewById(R.id.TxtAbsent);
        TxtLeave = (TextView) findViewById(R.id.TxtLeave);

        EdDate = (EditText) findViewById(R.id.EdDate);
        EdDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // date picker dialog
                final Calendar cldr = Calendar.getInstance();
                int day = cldr.get(Calendar.DAY_OF_MONTH);
                int month = cldr.get(Calendar.MONTH);
                int year = cldr.get(Calendar.YEAR);
                picker = new DatePickerDialog(SchViewTeacherAttendance.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // DatePicker months start at zero, hence the plus one; month and day are
                        // written without leading zeros, in month-day-year order.
                        EdDate.setText((monthOfYear + 1) + "-" + dayOfMonth + "-" + year);
                    }
                }, year, month, day);
                picker.show();
            }
        });


        spnrWorkType = (Spinner)findViewById(R.id.spnrWorkType);

        spnrWorkType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // The placeholder entry starts no query. Spinner does not report re-selection of
                // the current item, so after changing the date a different work type must be
                // picked to reload.
                if (!spnrWorkType.getSelectedItem().toString().equals("Select WorkType")) {
                    try
                    {
                        String WorkType = spnrWorkType.getSelectedItem().toString();

                        String Date = EdDate.getText().toString();
                        // Parsing and then reformatting with MM-dd-yyyy pads a one-digit month or
                        // day to two digits before the date is bound as a query parameter. An
                        // empty or malformed field throws here, so no task starts and the dialog
                        // is never shown.
                        Date currentDate = new SimpleDateFormat("MM-dd-yyyy").parse(Date);
                        String date = new SimpleDateFormat("MM-dd-yyyy").format(currentDate);
                        Log.w("CurrentDate",""+date);

                        GetRowsCount rowsCount =new GetRowsCount(WorkType,date);
                        rowsCount.execute("");

                        // The dialog is shown after execute, but onPostExecute is posted to this
                        // same main thread and runs later, so it cannot try to dismiss the dialog
                        // before this call.
                        progressBar.show();
                    }   catch (Exception e) {
                        Log.d("SpinnerError ",""+e.getMessage());
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    public class GetRowsCount extends AsyncTask<String, String, String>{


        Connection DbConn;
        /**
         * Present and Leave are tallied row by row in doInBackground, while Absent is derived in
         * onPostExecute rather than counted.
         */
        int RowsCount = 0, Present = 0, Absent = 0, Leave=0;
        String AttendDate, WorkType;
        /**
         * Set by doInBackground and passed on so both tasks run the identical query with the same
         * three parameters.
         */
        String Query;


        public GetRowsCount(  String WorkType,String AttendDate) {

            this.AttendDate = AttendDate;
            this.WorkType =WorkType;
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                // A failed count (s holds its error) goes to the failure path below.
                if (!s.equals("")) throw new Exception(s);
                // The arrays are rebuilt at the counted size on each run, which replaces any
                // earlier results before the load fills them.
                TchName = new String[RowsCount];
                TchInTime = new String[RowsCount];
                TchAttendance = new String[RowsCount];
                TchOutTime = new String[RowsCount];
                TchMobile = new String[RowsCount];
                TchWorkHour = new String[RowsCount];
                imagesByteList.clear();
                // Every row not counted as present or leave is absent, including staff with no
                // record for the date, e.g. 12 rows with 8 present and 1 leave give 3 absent.
                Absent = RowsCount - (Present + Leave);
                TxtTot.setText("Tot : " + RowsCount );
                TxtPresent.setText("Present :" + Present);
                TxtLeave.setText("Leave :" + Leave);
                TxtAbsent.setText("Absent :" + Absent);
                // The connection opened in doInBackground is handed over still open, so the load
                // reuses it instead of connecting again.
                TeacherAttendanceLoad Load = new TeacherAttendanceLoad(Query, DbConn, AttendDate, WorkType);
                Load.execute("");
            }
            catch (Exception e)
            {
                // Only this failure path, a failed count included, dismisses the dialog here. On
                // success, TeacherAttendanceLoad dismisses it.
                Toast.makeText(SchViewTeacherAttendance.this,"TotalRows"+e.getMessage(),Toast.LENGTH_LONG).show();
                if (progressBar.isShowing()) {
                    progressBar.dismiss();
                }
            }
        }

        @Override
        protected String doInBackground(String... strings) {

            DbConn = dbconnection.getConnection();
            try {
                if (DbConn != null) {

                    PreparedStatement stmt;
                    ResultSet rs;

                    // The date is part of the join condition rather than the WHERE clause, so the
                    // left outer join keeps every staff member of the school and work type. Staff
                    // with no record that day get null attendance columns.
                    Query = "select EmpName,Mobile,AttendInTime,AttendOutTime,WorkingHour,Attendance,ProfileImage from EmpDetails " +
                            "left outer join EmpAttendance on EmpDetails.Eno =EmpAttendance.EmpNo  and  AttendDate =? where EmpDetails.schcd =? and EmpDetails.WorkType =?";
                    stmt = DbConn.prepareStatement(Query);
                    stmt.setString(1, AttendDate);
                    stmt.setString(2, SchCd);
                    stmt.setString(3, WorkType);
                    rs = stmt.executeQuery();

                    while (rs.next()) {
                        RowsCount = RowsCount + 1;
                        // Open, Close, Full and Half all count as present
                        if(rs.getString("Attendance") !=null) {
                            // "Present" also counts as present; a null value or any other text
                            // counts toward neither tally.
                            if (rs.getString("Attendance").equals("Open") || rs.getString("Attendance").equals("Close") || rs.getString("Attendance").equals("Full") || rs.getString("Attendance").equals("Half") || rs.getString("Attendance").equals("Present")) {
                                Present = Present + 1;
                            } else if (rs.getString("Attendance").equals("Leave")) {
                                Leave = Leave + 1;
                            }
                        }
                    }
                    
                }

            } catch (Exception e) {
                Log.d("ErrRowsCount",""+e.getMessage());
                return "" + e.getMessage();
            }

            // An empty string tells onPostExecute that the count succeeded; without a connection
            // the counts stay zero and this message takes the failure path.
            return DbConn != null ? "" : "No connection";
        }
    }


    public class TeacherAttendanceLoad extends AsyncTask<String, String, String> {

        String Query = "";
        Connection DbConn;
        String AttendDate, WorkType;
        /**
         * Query and DbConn come from a finished GetRowsCount, whose onPostExecute has already
         * sized the arrays this task fills.
         */
        TeacherAttendanceLoad( String  Query,  Connection DbConn, String AttendDate, String WorkType) {


            this.Query = Query;
            this.DbConn =DbConn;
            this.AttendDate = AttendDate;
            this.WorkType = WorkType;
        }

        @Override
        protected String doInBackground(String... strings) {
            // Emptied first, so that a load that fails part way shows no rows rather than more
            // rows than the freshly sized arrays hold.
            TchList = new ArrayList<>();
            try {


                String Mobile;
                List<String> TchID = new ArrayList<>();
                if(DbConn!=null){
                    // Row index into the arrays; it advances once per row, so the arrays, the
                    // image list and TchID stay in step.
                    int i = 0;

                    PreparedStatement stmt;
                    ResultSet rs;

                    stmt=DbConn.prepareStatement(Query);
                    stmt.setString(1, AttendDate);
                    stmt.setString(2, SchCd);
                    stmt.setString(3, WorkType);
                    rs=stmt.executeQuery();

                    while (rs.next()){
                        Mobile = rs.getString("Mobile") ;
                        TchID.add(Mobile);
                        TchMobile[i] = rs.getString("Mobile");
                        TchName[i] = rs.getString("EmpName");

                        // Times keep only their first eight characters. A missing in time, out
                        // time or working hour shows as "0", and a missing attendance shows as
                        // "NA".
                        TchInTime[i] = rs.getString("AttendInTime")!=null ? rs.getString("AttendInTime").substring(0,8) : "0";
                        TchAttendance[i] = rs.getString("Attendance")!=null ? rs.getString("Attendance") : "NA";
                        TchOutTime[i] = rs.getString("AttendOutTime")!=null ? rs.getString("AttendOutTime").substring(0,8) : "0";
                        TchWorkHour[i] = rs.getString("WorkingHour")!=null ? rs.getString("WorkingHour") : "0";

                        if(rs.getBytes("ProfileImage") !=null){
                            byte[] imgBytes = rs.getBytes("ProfileImage");
                            imagesByteList.add(imgBytes);
                        }

                        else {
                            // no profile image: fall back to the default asset
                            Bitmap bitmap = BitmapFactory.decodeStream(getAssets().open("ic_student.png"));
                            ByteArrayOutputStream blob = new ByteArrayOutputStream();
                            // The default image is re-encoded as JPEG at quality 50, so every list
                            // entry is a byte array the adapter decodes the same way.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, blob);
                            byte[] imgBytes = blob.toByteArray();
                            imagesByteList.add(imgBytes);
                        }

                        i = i + 1;

                    }



                }
                // If an exception ends the loop early, this assignment is skipped and TchList
                // stays empty.
                TchList = TchID;
            } catch (IOError e) {

                Log.d("jdoe", "" + e.getMessage());
            } catch (AndroidRuntimeException e) {
                Log.d("jdoe", "" + e.getMessage());
            } catch (NullPointerException e) {
                Log.d("jdoe", "" + e.getMessage());
            } catch (Exception e) {
                Log.d("jdoe", "" + e.getMessage());
            }


            return  "";
        }

        @Override
        protected void onPostExecute(String rsStud) {

            try
            {

                // The adapter takes its row count from TchList and reads each row's content from
                // the shared arrays and image list.
                GridView listView = (GridView) findViewById(R.id.lv);
                listView.setTextFilterEnabled(true);
                listView.setAdapter(new AttendanceAdapter(SchViewTeacherAttendance.this,TchList));
                Toast.makeText(SchViewTeacherAttendance.this,"DataLoading",Toast.LENGTH_LONG).show();
                if (progressBar.isShowing()) {
                    progressBar.dismiss();
                }
            }
            catch (Exception e)
            {

                Log.d("ErrDataLoading",""+e.getMessage());
                Toast.makeText(SchViewTeacherAttendance.this,"Error DataLoading",Toast.LENGTH_LONG).show();
                if (progressBar.isShowing()) {
                    progressBar.dismiss();
                }
            }
        }
    }

    public class AttendanceAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private List<String> items;
        private Context context;




        public AttendanceAdapter() {
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public AttendanceAdapter(Context context, List<String> StudList) {

            this.context = context;

            this.items = StudList;
        }

        @Override
        public int getCount() {
            // The row count comes from TchList alone, so the grid asks only for positions that
            // were loaded.
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than a row object; row data is read by position
            // from the activity's arrays.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            final ViewHolder holder;
            // The inflater is fetched on every call because the two-argument constructor leaves
            // mInflater unset.
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // A row view is inflated only when there is none to recycle; its child views are
            // cached in a ViewHolder tag, so reused rows skip the lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.tch_attendance_status, null);
                holder.txtName = ((TextView) convertView.findViewById(R.id.txtName));
                holder.txtMobile = ((TextView) convertView.findViewById(R.id.txtMobile));
                holder.txtInTime = ((TextView) convertView.findViewById(R.id.txtInTime));
                holder.txtOutTime = ((TextView) convertView.findViewById(R.id.txtOutTime));
                holder.txtWorkHour = ((TextView) convertView.findViewById(R.id.txtWorkHour));
                holder.txtAttendance = ((TextView) convertView.findViewById(R.id.txtAttendance));

                holder.ImgStudent = ((ImageView) convertView.findViewById(R.id.ImgStudent));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            holder.txtName.setId(position);
            holder.txtMobile.setId(position);
            holder.txtInTime.setId(position);
            holder.txtOutTime.setId(position);
            holder.txtWorkHour.setId(position);
            holder.txtAttendance.setId(position);

            // Every field is rewritten on each call, because a recycled view still shows the
            // previous row's text.
            holder.txtName.setText("Name :" + TchName[position]);
            holder.txtMobile.setText("Mobile :" + TchMobile[position]);
            holder.txtInTime.setText("InTime :" + TchInTime[position]);
            holder.txtOutTime.setText("OutTime :" + TchOutTime[position]);
            holder.txtWorkHour.setText("WorkHour :" + TchWorkHour[position]);
            holder.txtAttendance.setText("Attendance :" + TchAttendance[position]);

            // The bitmap is decoded from the stored bytes each time a row is drawn rather than
            // cached.
            byte[] ImgByte = imagesByteList.get(position);
            Bitmap bitmap = BitmapFactory.decodeByteArray(ImgByte, 0, ImgByte.length);
            holder.ImgStudent.setImageBitmap(bitmap);


            holder.id = position;

            return convertView;

        }

    }

    /**
     * Caches a row view's child views, stored as that view's tag.
     */
    class ViewHolder {
        TextView txtName;
        TextView txtMobile;
        TextView txtInTime;
        TextView txtOutTime;
        TextView txtWorkHour;
        TextView txtAttendance;
        ImageView ImgStudent;
        int id;
    }


}
