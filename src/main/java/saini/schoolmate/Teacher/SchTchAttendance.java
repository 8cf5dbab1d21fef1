/*
 * Lets a teacher take attendance for one class, section and, for classes 11 and 12, stream: the
 * choices come from the teacher's assignments in the local SQLite database, and the matching
 * in-school students are listed in a grid with a status spinner per row. onCreate starts
 * TeacherClass to fill the three spinners. A section choice calls GetPhone, which starts
 * StudentLoad to fill parallel arrays indexed by row position and set hasData. PhoneAdapter shows
 * and edits those arrays through each row's spinner. Submit runs StudentAttendance, which sends
 * the non-Present rows as XML to a remote stored procedure over JDBC and then opens an SMS screen
 * with the gathered numbers, names and statuses.
 */
package saini.schoolmate.Teacher;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.AndroidRuntimeException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import dao.DatabaseOpenHelper;

import dbconnect.SessionManager;
import dbconnect.dbconnection;

import java.io.IOError;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import saini.schoolmate.R;

public class SchTchAttendance extends AppCompatActivity {


    /**
     * Horizontal dialog shown by the submit button; StudentAttendance sets its maximum to the
     * student count and dismisses it when done.
     */
    ProgressDialog progressBar;
    /**
     * Spinner-style dialog shown by GetPhone and dismissed by StudentLoad once the grid has a list
     * to show.
     */
    ProgressDialog progressBar1;
    private Spinner spinClass,spinSection,spinStream;
    private String stClass, stSection,stStream;
    /**
     * Per-student flag, true when the row's status is Absent or Leave; only flagged rows go into
     * the XML and, unless SendToAll is set, into the SMS recipient list. This array and the arrays
     * below all have the length of the last StudentLoad result and share its row order.
     */
    private boolean[] PhoneSelection;
    /**
     * Mobile number per row, with null stored as "" so StudentAttendance can test its length.
     */
    private String[] STMobile;
    private String[] STName;
    private String[] STFname;
    /**
     * Values of the Mobile column from the last load, nulls included; its size sets the number of
     * grid rows.
     */
    List<String> EmailList;
    /**
     * Status text per row; every row starts as "Present" and the row spinner overwrites it.
     */
    private String[] Status;
 private CheckBox chkSelect;
  private String[] Colors;

    SessionManager session;
    String UserName;
    /**
     * School code read from the session's "UDISECOCE" entry; it filters both the local queries and
     * the remote calls.
     */
    String SchCd;
    private String[] SRNNo;
    String Ac_Year;
    /**
     * Class, section and stream choices built by TeacherClass, each starting with its "Select ..."
     * placeholder at index 0.
     */
    List<String> TchAssignClass;
    List<String> TchAssignSection;
    List<String> TchAssignStream;
    /**
     * True once StudentLoad found at least one student; the submit button does nothing but show a
     * toast while it is false.
     */
    private  boolean hasData=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sch_tch_attendance);
        // Locking the orientation keeps the activity from being recreated on rotation, which would
        // drop the loaded arrays and the grid.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        progressBar = new ProgressDialog(this,R.style.AppTheme_Dark_Dialog);
        progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressBar.setProgress(0);

        progressBar1 = new ProgressDialog(this,R.style.AppTheme_Dark_Dialog);
        progressBar1.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        chkSelect = (CheckBox) findViewById(R.id.chkAll);
        // Session class instance
        session = new SessionManager(getApplicationContext());

        session.checkLogin();

        // get user data from session
        HashMap<String, String> user = session.getUserDetails();
        final String phone  = user.get("Phone");

        UserName = user.get("email");

        SchCd= user.get("UDISECOCE");
       Ac_Year = user.get("AC_Year");

        spinClass = (Spinner) findViewById(R.id.spnrClass);
        // A new class choice resets stream and section to their placeholders, so students are only
        // reloaded after a section is picked again for that class.
        spinClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Index 0 holds the placeholder, which also arrives when TeacherClass first sets
                // the adapter; that call changes nothing.
                if(!spinClass.getSelectedItem().toString().equals("Select Class"))
                {
                    spinStream.setSelection(0);

                    spinSection.setSelection(0);

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        spinStream = (Spinner) findViewById(R.id.spnrStream);



        spinSection = (Spinner) findViewById(R.id.spnrSection);
        spinSection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if(!spinSection.getSelectedItem().toString().equals("Select Section"))
                {

                    // Students are loaded only once both class and section are real choices; for
                    // class 11 or 12 GetPhone reads whatever stream is selected at that moment.
                    if(!spinClass.getSelectedItem().toString().equals("Select Class") && !spinSection.getSelectedItem().toString().equals("Select Section"))
                    {
                        GetPhone();
                    }
                    else if(!spinClass.getSelectedItem().toString().equals("Select Class") && !spinSection.getSelectedItem().toString().equals("Select Section") && !spinStream.getSelectedItem().toString().equals("Select Stream") )

                    {
                        GetPhone();
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // classes 11 and 12: a stream picked after the section reloads the students too
        spinStream.setOnItemSelectedListener(spinSection.getOnItemSelectedListener());



        Button btnSubmit = (Button) findViewById(R.id.btnsubmitAttendance);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(hasData) {

                    // When the chkAll box is checked, the SMS recipient list covers every student
                    // with a number, not just the Absent and Leave ones; the XML sent to the
                    // database is the same either way.
                    boolean SendToAll = chkSelect.isChecked();
                    new StudentAttendance(SendToAll).execute("");
                    progressBar.show();
                }
                else
                {
                    Toast.makeText(SchTchAttendance.this,"Please Select Class and Section First", Toast.LENGTH_LONG).show();
                }






            }
        });


        // Fills the class, section and stream spinners; no student list exists until the user
        // picks a section.
        new TeacherClass().execute("");

    }

    /**
     * Asks the remote USERLogin table whether this user at this school has IsSMS set to 'Yes'; any
     * matching row gives true. It returns false when no connection is obtained or the query throws
     * SQLException. It is called from StudentAttendance's background thread, since it does network
     * I/O.
     */
    boolean CheckIsSMS()
    {

        Connection con;
        boolean isSMS = false;
        try {
            con = dbconnection.getConnection();
            if (con != null) {
                String sql = "select * from  USERLogin   where Schcd=? and IsSMS ='Yes' and UserName =?";
                PreparedStatement stmt;
                stmt = con.prepareStatement(sql);
                stmt.setString(1, SchCd);
                stmt.setString(2, UserName);

                ResultSet rs = stmt.executeQuery();
                isSMS= rs.next();
                con.close();
            }
        } catch (SQLException e) {
            Log.d("devlog", e.getMessage());
        }
        return isSMS;

    }

    /**
     * Passes the attendance XML together with the class, section and stream saved by GetPhone, the
     * school code and the year to the stored procedure, and returns its integer OUT parameter. It
     * returns 0 when the call throws SQLException. StudentAttendance reads 1 as marked and 0 as
     * not marked. The connection is closed by try-with-resources.
     */
    int MarkAttendance(String Stu)
    {
        int totMarkAtt=0;
        CallableStatement callableStatement = null;
        try (Connection connection = dbconnection.getConnection()) {
            callableStatement = connection.prepareCall("{call schemaowner.sp_ChkMarkAttendance(?,?,?,?,?,?,?)}");
            callableStatement.setString(1, Stu);
            callableStatement.setString(2,SchCd);
            callableStatement.setString(3, stClass);
            callableStatement.setString(4, stSection);
            callableStatement.setString(5,stStream);
            callableStatement.setString(6,Ac_Year);
            callableStatement.registerOutParameter(7,Types.INTEGER);

            callableStatement.execute();

            totMarkAtt = callableStatement.getInt(7);

        } catch (SQLException e) {
            Log.d("devlog", e.getMessage());
        }
        return totMarkAtt;
    }

    /**
     * Background task that turns the current arrays into the XML for MarkAttendance and the
     * comma-joined SMS lists, then reports the outcome and opens one of two SMS screens.
     */
    public class StudentAttendance extends AsyncTask<String, String, String> {


        /**
         * Set true by the loop for any row, whatever its status, so it stays false only when the
         * student list is empty or the loop never runs.
         */
        boolean isMarkAttendance = false;
        boolean IsSMS = false;
        String selectEmail = null;
        String stName = null;
        String Attendance= null;
        int totMarkAtt = 0;
        boolean SendToAll;

        StudentAttendance(boolean SendAll) {
            this.SendToAll=SendAll;
        }

        @Override
        protected void onPostExecute(String s) {
            // Outcome is picked by two values: with rows and result 1 it reports success and opens
            // an SMS screen; with rows and result 0 it reports not marked. Any other case, such as
            // a result of 2 or an empty list, shows "already Marked".
            if (isMarkAttendance && totMarkAtt==1) {
                Toast.makeText(SchTchAttendance.this, "Student Attendance Marked Succesfully", Toast.LENGTH_LONG).show();
                // The IsSMS flag only picks which screen is opened; both receive the same three
                // comma-joined extras, kept in the same order so the nth phone, name and status
                // belong to the same student.
                if(!IsSMS) {
                    Intent intent = new Intent(SchTchAttendance.this, SchTchsendSMSActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("Phone", selectEmail);
                    bundle.putString("StName", stName);
                    bundle.putString("Status", Attendance);


                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                else
                {
                    Intent intent = new Intent(SchTchAttendance.this, SendSMSTextLocal.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("Phone", selectEmail);
                    bundle.putString("StName", stName);
                    bundle.putString("Status", Attendance);


                    intent.putExtras(bundle);
                    startActivity(intent);
                }


            } else if(isMarkAttendance && totMarkAtt==0) {
                Toast.makeText(SchTchAttendance.this, "Student Attendance not Marked", Toast.LENGTH_LONG).show();
            }
            else
            {
                Toast.makeText(SchTchAttendance.this, "Student Attendance already Marked", Toast.LENGTH_LONG).show();
            }

            if(progressBar.isShowing())
            {
                progressBar.dismiss();
            }




        }

        @Override
        protected String doInBackground(String... strings) {

            try {

                // Progress is set to the row index, so after the loop it stands at count minus one
                // out of count.
                int PhoneCount = PhoneSelection.length;
                progressBar.setMax(PhoneCount);

                // Cleared here so the lists rebuilt below contain only this run's students.
                selectEmail = null;
                stName = null;
                StringBuilder sb = new StringBuilder();
                // Each flagged student adds a sibling steps_attendance element after this
                // declaration; with no flagged rows only the declaration is sent.
                sb.append("<?xml version=\"1.0\" ?>");

                for (int j = 0; j < PhoneCount; j++) {


                    if (PhoneSelection[j]) {

                        // The first flagged student with a non-empty number starts the lists and
                        // later ones append after ", ". For example, Absent A with 111, Leave B
                        // with no number and Absent C with 222 give phones "111, 222" and statuses
                        // "Absent, Absent"; B is left out of the lists but still written to the
                        // XML.
                        if (selectEmail == null) {
                            if (STMobile[j].length() > 0) {
                                selectEmail = STMobile[j];
                                stName = STName[j] + " F/N  " + STFname[j];
                                Attendance= Status[j];
                            }
                        } else {
                            if (STMobile[j].length() > 0) {
                                selectEmail = selectEmail + ", " + STMobile[j];
                                stName = stName + ", " + STName[j] + " F/N " + STFname[j];
                                Attendance = Attendance+ ", "+ Status[j];
                            }
                        }
                        // One element per flagged student, for example
                        // <steps_attendance><Student><StName>A</StName><stFatherName>FA</stFatherName><Status>Absent</Status><SRNNo>..</SRNNo></Student></steps_attendance>;
                        // values are inserted as they are.
                        sb.append("<steps_attendance>");
                        sb.append("<Student>");
                        sb.append("<StName>" + STName[j] + "</StName>");
                        sb.append("<stFatherName>" + STFname[j] + "</stFatherName>");
                        sb.append("<Status>" + Status[j] + "</Status>");
                        sb.append("<SRNNo>" + SRNNo[j] + "</SRNNo>");
                        sb.append("</Student>");
                        sb.append("</steps_attendance>");

                        isMarkAttendance = true;
                        progressBar.setProgress(j);
                    }
                    else
                    {
                        isMarkAttendance = true;
                        progressBar.setProgress(j);
                    }
                }

                // With SendToAll the recipient lists are rebuilt over every row, so Present
                // students and their "Present" status are included too; students without a number
                // are still skipped. If nobody has a number, the phone list stays null and the
                // name list stays "".
                if(SendToAll)
                {
                    selectEmail =null;
                    stName ="";
                    for (int k = 0; k < PhoneCount; k++) {
                        if (selectEmail == null) {
                            if (STMobile[k].length() > 0) {
                                selectEmail = STMobile[k];
                                stName = STName[k] + " F/N  " + STFname[k];
                                Attendance = Status[k];
                            }
                        } else {
                            if (STMobile[k].length() > 0) {
                                selectEmail = selectEmail + ", " + STMobile[k];
                                stName = stName + ", " + STName[k] + " F/N " + STFname[k];
                                Attendance = Attendance + ", " + Status[k];
                            }
                        }
                    }

                }

               // The procedure is called before the SMS flag is checked, and both calls run in
               // sequence on this worker thread.
               totMarkAtt = MarkAttendance(sb.toString());
                IsSMS = CheckIsSMS();
            } catch (IOError e) {
                Log.d("devlog", e.getMessage().toString());
            } catch (AndroidRuntimeException e) {
            Log.d("devlog", e.getMessage().toString());
             }
              catch (NullPointerException e) {
            Log.d("devlog", e.getMessage().toString());
                }
                catch (Exception e) {
                    Log.d("devlog", e.getMessage().toString());
                }
            return "";

        }

    }




    /**
     * Loads the students for one class, section and stream, taken as values when the task is
     * created; these fields shadow the activity's fields of the same names.
     */
    public class StudentLoad extends AsyncTask<String, String, String> {
        String stClass;
        String stSection;
        String stStream;


        StudentLoad(String stClass, String stSection, String stStream) {
            this.stClass = stClass;
            this.stSection = stSection;
            this.stStream = stStream;

        }

        @Override
        protected void onPostExecute(String s) {
            // The grid is rebuilt and the dialog closed only when a list has been published;
            // otherwise both stay as they were.
            try {
                if(EmailList!=null)
                {
                    GridView lv;

                    lv = (GridView) findViewById(R.id.lv);
                    lv.setTextFilterEnabled(true);

                    lv.setAdapter(new PhoneAdapter(SchTchAttendance.this, EmailList));
                    progressBar1.dismiss();

                }
            } catch (Exception e) {
            }

        }

        @Override
        protected String doInBackground(String... strings) {
            // Local list shadows the field and is handed to the activity only after the whole
            // cursor has been read.
            List<String> EmailList = new ArrayList<String>();


            Cursor cursor = null;

            SQLiteDatabase db = null;

            String query;
            try {

                DatabaseOpenHelper dbOpenHelper = new DatabaseOpenHelper(SchTchAttendance.this);
                db = dbOpenHelper.getReadableDatabase();


                // Class values Pre-Nursery through 10 filter on class and section only; any other
                // class, such as 11 or 12, also filters on stream. Both queries keep only rows
                // with status 'InSchool', sorted by StudentName, and that sort order fixes each
                // student's array index.
                if (stClass.equals("Pre-Nursery") || stClass.equals("Nursery") || stClass.equals("LKG") || stClass.equals("UKG") || stClass.equals("1") || stClass.equals("2") || stClass.equals("3") || stClass.equals("4") || stClass.equals("5") || stClass.equals("6") || stClass.equals("7") || stClass.equals("8") || stClass.equals("9") || stClass.equals("10")) {
                    query = "select StudentName ,FatherName,CURCLASS,Mobile,ClSec,stream,SRNNo from steps_StuData  where CurClass='" + stClass + "' and ClSec='" + stSection + "' and Schcd ='" + SchCd + "' and Ac_Year ='" + Ac_Year + "' and status='InSchool'  order by StudentName";
                } else {
                    query = "select StudentName ,FatherName,CURCLASS,Mobile,ClSec,stream,SRNNo from steps_StuData  where CurClass='" + stClass + "' and ClSec='" + stSection + "' and  stream ='" + stStream + "' and  Schcd ='" + SchCd + "' and Ac_Year ='" + Ac_Year + "' and status='InSchool' order by StudentName";

                }
                cursor = db.rawQuery(query, null);
                // The same query is run again on its own connection to get the row count that
                // sizes the arrays, because the cursor is read only once below.
                int count = getRowsCount(query);
                int i = 0;

                if (count > 0) {
                    hasData = true;
                }
                else
                {

                    hasData = false;
                }


                // Every load replaces all arrays, so statuses chosen for an earlier class are
                // dropped; PhoneSelection starts all false to match the "Present" default.
                STMobile = new String[count];
                STName = new String[count];
                STFname =  new String[count];

                Status = new String[count];
                Colors =  new String[count];
                SRNNo = new String[count];

                PhoneSelection = new boolean[count];

                if (cursor != null) {

                    while (cursor.moveToNext()) {


                        String SMobile = cursor.getString(cursor.getColumnIndex("Mobile"));

                        EmailList.add(SMobile);
                        // Obtain Student Name
                        STMobile[i] = SMobile == null ? "" : SMobile;
                        STName[i] = cursor.getString(cursor.getColumnIndex("StudentName"));
                        STFname[i] = cursor.getString(cursor.getColumnIndex("FatherName"));
                        SRNNo[i] = cursor.getString(cursor.getColumnIndex("SRNNo"));

                        Status[i] = "Present";
                        i += 1;

                    }
                    // Publishing here means the adapter never sees a half-filled list.
                    SchTchAttendance.this.EmailList = EmailList;


                }

            } catch (IOError e) {

                Log.d("devlog", e.getMessage().toString());
            } catch (Exception e) {

                Log.d("devlog", e.getMessage().toString());
            } finally {
                // Cursor and database are closed whether the load worked or failed.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }


                if (db != null && db.isOpen()) {
                    db.close();
                }
            }
            return "";
        }
    }

    /**
     * Copies the current spinner choices into the activity fields that MarkAttendance later sends,
     * then loads the matching students. The stream is read only for classes "11" and "12" and is
     * "" for any other class; for example class "12", section "A" and the chosen stream are passed
     * on as they are.
     */
    void GetPhone() {
        progressBar1.show();

        stClass = spinClass.getSelectedItem().toString();

        if (stClass.equals("11") || stClass.equals("12"))
        {
            stStream = spinStream.getSelectedItem().toString();
        }
        else
        {
            stStream="";
        }
        stSection = spinSection.getSelectedItem().toString();

        new StudentLoad(stClass, stSection, stStream).execute("");

    }

    /**
     * Grid adapter with one row per entry of EmailList; each row position indexes the activity's
     * parallel arrays, and getItem returns that position rather than a student value.
     */
    public class PhoneAdapter extends BaseAdapter {

        private Context context;
        private List<String> lis;
        private LayoutInflater mInflater;

        /**
         * The inflater is fetched again in getView, so either constructor leaves the adapter able
         * to build rows.
         */
        public PhoneAdapter() {
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public PhoneAdapter(Context c, List<String> li) {
            context = c;
            lis = li;
        }

        public int getCount() {
            return lis.size();
        }

        public Object getItem(int arg0) {
            return arg0;
        }

        public long getItemId(int arg0) {
            return arg0;
        }

        public View getView(final int x, View convertView, ViewGroup parent) {
            final View view;
            final ViewHolder viewHolder;
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // create the viewHolder object for the first time
            if (convertView == null) {

                viewHolder = new ViewHolder();

                view = mInflater.inflate(R.layout.attendancecheckbox, null);


                viewHolder.txtStName = (TextView) view.findViewById(R.id.txtStName);
                viewHolder.spnrStatus = (Spinner) view.findViewById(R.id.spnrStatus);

                view.setTag(viewHolder);

            }

            // reuse the ViewHolder
            else {
                view = convertView;
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The row's position is stored as the spinner's id so the listener can find which
            // student to update; recycled views get the new position each time they are bound.
            viewHolder.spnrStatus.setId(x);

            // Present clears the row's flag; Absent or Leave sets it and records the status. Any
            // other item leaves both arrays unchanged.
            viewHolder.spnrStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    Spinner spin = (Spinner) adapterView;
                    int spinID = spin.getId();

                    if (spin.getSelectedItem().toString().equals("Present")) {
                        PhoneSelection[spinID] = false;
                        Status[spinID] ="Present";
                    }
                    else if (spin.getSelectedItem().toString().equals("Absent")) {
                        PhoneSelection[spinID] = true;
                        Status[spinID] ="Absent";
                    }
                    else if (spin.getSelectedItem().toString().equals("Leave")) {
                        PhoneSelection[spinID] = true;
                        Status[spinID] = "Leave";
                    }



                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });





            viewHolder.txtStName.setText(STName[x] +" F/N "+STFname[x]);
            String setStatus = Status[x];

            // Restores the saved status when a view is reused for another row. The id and the
            // listener are set first, so a selection event fired here writes row x's own status
            // back to row x.
            viewHolder.spnrStatus.setSelection(getIndex(viewHolder.spnrStatus, setStatus));


            viewHolder.id = x;


            return view;
        }

        /**
         * Linear scan that returns the position of the last item equal to myString, or 0 when none
         * matches; for example, if "Leave" sits at position 2 it returns 2.
         */
        private int getIndex(Spinner spinner, String myString) {
            int index = 0;

            for (int i = 0; i < spinner.getCount(); i++) {
                if (spinner.getItemAtPosition(i).equals(myString)) {
                    index = i;
                }
            }
            return index;
        }


    }

    /**
     * Row views cached on each row view through setTag, so reused views skip the findViewById
     * lookups; id is set to the row position on every bind.
     */
    class ViewHolder {

        TextView txtStName;
        Spinner spnrStatus;

        int id;
    }

    /**
     * Reads the teacher's rows from the local steps_AssignClass table for this school, user and
     * year. It builds three separate lists without duplicates, so a class and a section can be
     * chosen together even if no single row pairs them. The spinners are filled on the UI thread
     * once the lists are ready.
     */
    public class TeacherClass extends AsyncTask<String, String, String> {
        @Override
        protected void onPostExecute(String s) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(SchTchAttendance.this,
                    android.R.layout.simple_spinner_item, TchAssignClass);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinClass.setAdapter(adapter);

            ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(SchTchAttendance.this,
                    android.R.layout.simple_spinner_item, TchAssignSection);
            adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinSection.setAdapter(adapter1);


            ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(SchTchAttendance.this,
                    android.R.layout.simple_spinner_item, TchAssignStream);
            adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinStream.setAdapter(adapter2);

            progressBar.dismiss();
        }

        @Override
        protected String doInBackground(String... strings) {
            String query ;
            Cursor cursor=null;
            SQLiteDatabase db=null;
            DatabaseOpenHelper dbnew = new DatabaseOpenHelper(SchTchAttendance.this);
            db = dbnew.getReadableDatabase();
            try {

                // Declared outside the loop, so a row with a null stream reuses the previous row's
                // stream; if the first row has none, an empty-string entry is added.
                String stream="";
                TchAssignClass = new ArrayList<String>();
                TchAssignSection = new ArrayList<String>();

                TchAssignStream = new ArrayList<String>();


                TchAssignClass.add("Select Class");
                TchAssignSection.add("Select Section");
                TchAssignStream.add("Select Stream");
                query = "select * from steps_AssignClass where schcd ='" + SchCd + "' and UserName ='" + UserName + "' and Ac_year ='" + Ac_Year + "'";
                cursor = db.rawQuery(query, null);

                if (cursor != null) {
                    while (cursor.moveToNext()) {



                        String Assignclass = cursor.getString(cursor.getColumnIndex("AssignClass"));
                        String AssignSection = cursor.getString(cursor.getColumnIndex("Section"));
                        if(cursor.getString(cursor.getColumnIndex("stream"))!=null) {
                            stream = cursor.getString(cursor.getColumnIndex("stream"));
                        }

                        // contains checks keep the first occurrence and drop later duplicates, so
                        // list order follows the query's row order.
                        if (!TchAssignClass.contains(Assignclass)) {
                            TchAssignClass.add(Assignclass);
                        }
                        if (!TchAssignSection.contains(AssignSection)) {
                            TchAssignSection.add(AssignSection);
                        }

                        if (!TchAssignStream.contains(stream)) {
                            TchAssignStream.add(stream);
                        }




                    }
                }

            } catch (Exception e) {
                Log.d("devlog", e.getMessage());
            }
            finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }


                if (db != null && db.isOpen()) {
                    db.close();
                }
            }

            return "";
        }
    }

    /**
     * Counts the rows a query returns by stepping through a cursor on its own database connection.
     * It returns 0 when the cursor is null and -1 when the query throws; StudentLoad uses the
     * result as the array length.
     */
    int getRowsCount(String query) {

        SQLiteDatabase db = null;
        Cursor cursor = null;
        int count = 0;

        DatabaseOpenHelper dbOpenHelper = new DatabaseOpenHelper(this);

        db = dbOpenHelper.getReadableDatabase();

        try {

            cursor = db.rawQuery(query, null);

            if (cursor == null) {
                return count;
            }

            while (cursor.moveToNext()) {
                count += 1;
            }

        } catch (Exception e) {
            Log.w("Updating Error", "" + e.getMessage());
            return -1;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }


            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return count;
    }

}
