/*
 * Android screen for marking one class's attendance. On start, TeacherClass reads the school's
 * classes, sections and streams from the local SQLite database into three spinners. Choosing a
 * section calls GetPhone, and its StudentLoad task fills the parallel student arrays and a grid
 * with one status spinner per student. The submit button runs StudentAttendance, which turns the
 * Absent and Leave rows into an XML string, sends it to a remote stored procedure through
 * MarkAttendance, checks the user's SMS flag and then opens an SMS screen. The arrays are indexed
 * by grid row position: StudentLoad fills them, the adapter's spinners change them, and the upload
 * reads them.
 */
package saini.schoolmate.school;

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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import saini.schoolmate.R;
import saini.schoolmate.Teacher.SchTchsendSMSActivity;
import saini.schoolmate.Teacher.SendSMSTextLocal;

public class SchMarkAttendance extends AppCompatActivity {
    private Spinner spinClass, spinStream, spinSection;

    List<String> TchAssignClass;
    List<String> TchAssignStream;
    List<String> TchAssignSection;

    /**
     * Parallel arrays that share the grid row position as index. StudentLoad sizes them to the row
     * count, the row spinners in PhoneAdapter write Status and PhoneSelection, and
     * StudentAttendance reads all of them. PhoneSelection is true when the row is Absent or Leave,
     * and only those rows go into the upload XML.
     */
    private boolean[] PhoneSelection;
    private String[] STName;
    private String[] STFname;
    private String[] STMobile;
    private String[] SRNNo;
    private String[] Status;
    private String[] Colors;

    /**
     * GetPhone sets these to the selection that started the last student load. MarkAttendance
     * later sends these activity fields, not the spinners' current values, as the stored procedure
     * parameters.
     */
    private String stClass, stStream, stSection;
    SessionManager session;
    List<String> EmailList;
    private CheckBox chkSelect;
    String UserName, SchCd, Ac_Year;
    ProgressDialog progressBar, progressBar1;

    /**
     * StudentLoad sets this after counting the query rows. The submit button starts an upload only
     * when the last load found at least one student.
     */
    private boolean hasData = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sch_mark_attendance);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Horizontal bar for the upload, with its maximum set to the student count in
        // StudentAttendance. progressBar1 is the spinner dialog shown while students load.
        progressBar = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
        progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressBar.setProgress(0);

        progressBar1 = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
        progressBar1.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        chkSelect = (CheckBox) findViewById(R.id.chkAll);
        //Teacher Login Info
        session = new SessionManager(getApplicationContext());
        // Check user logged in
        session.checkLogin();
        // get user data from session
        HashMap<String, String> user = session.getUserDetails();
        String Phone = user.get("Phone");
        UserName = user.get("email");
        // SchCd and Ac_Year filter every local query and are also passed to the stored procedure.
        // UserName is used only by CheckIsSMS.
        SchCd = user.get("UDISECOCE");
        Ac_Year = user.get("AC_Year");

        spinClass = (Spinner) findViewById(R.id.spnrClass);
        spinClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // A new real class choice puts stream and section back on their placeholder
                // entries at index 0. For example, changing from 5 to 11 makes the section read
                // "Select Section" again, so no students load until a section, and for 11 a
                // stream, is chosen again.
                String selClass = spinClass.getSelectedItem().toString();
                if (!selClass.equals("Select Class")) {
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
                String selSec = spinSection.getSelectedItem().toString();
                if (!selSec.equals("Select Section")) {
                    String selClass = spinClass.getSelectedItem().toString();
                    // Loading starts once both class and section are chosen, for 11 and 12 once
                    // a stream is chosen too. GetPhone decides whether the stream is used.
                    if (!selClass.equals("Select Class") && !selSec.equals("Select Section") && !selClass.equals("11") && !selClass.equals("12")) {
                        GetPhone();
                    } else if (!selClass.equals("Select Class") && !selSec.equals("Select Section")
                            && !spinStream.getSelectedItem().toString().equals("Select Stream")) {
                        // Example: class 11 with section A and stream still on "Select Stream"
                        // loads nothing. Once a stream is picked, this branch loads.
                        GetPhone();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // A stream picked after the section loads the students as well.
        spinStream.setOnItemSelectedListener(spinSection.getOnItemSelectedListener());
        // The upload needs a loaded, non-empty student list. Without one, the button only shows a
        // toast.
        Button btnsubmitAttendance = (Button) findViewById(R.id.btnsubmitAttendance);
        btnsubmitAttendance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hasData) {
                    // When the select-all box is ticked, the SMS recipients are rebuilt from every
                    // student with a mobile number, Present ones included. The uploaded XML still
                    // holds only the Absent and Leave rows.
                    boolean chkAll = chkSelect.isChecked();
                    StudentAttendance asyncTask = new StudentAttendance(chkAll);
                    asyncTask.execute("");
                    progressBar.show();
                } else {
                    Toast.makeText(SchMarkAttendance.this, "Please Select Class and Section First", Toast.LENGTH_LONG).show();
                }
            }
        });
        // The spinners have no adapters until this task's onPostExecute runs, so the listeners
        // above have nothing to react to before then.
        TeacherClass teacherClass = new TeacherClass();
        teacherClass.execute("");
    }

    /**
     * Caches the inflated row's name label and status spinner on the convertView tag, so recycled
     * rows skip the findViewById calls.
     */
    class ViewHolder {
        Spinner spnrStatus;
        TextView txtStName;
        int id;
    }

    public class TeacherClass extends AsyncTask<String, String, String>
    {
        @Override
        protected void onPostExecute(String Json) {
            // Each list starts with its "Select ..." placeholder, so index 0 is always the entry
            // the selection listeners test for.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                    SchMarkAttendance.this, android.R.layout.simple_spinner_item, TchAssignClass);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinClass.setAdapter(adapter);

            ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(
                    SchMarkAttendance.this, android.R.layout.simple_spinner_item, TchAssignSection);
            adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinSection.setAdapter(adapter2);

            ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(
                    SchMarkAttendance.this, android.R.layout.simple_spinner_item, TchAssignStream);
            adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinStream.setAdapter(adapter3);

            progressBar.dismiss();
        }

        @Override
        protected String doInBackground(String... arg0) {
            DatabaseOpenHelper helper = new DatabaseOpenHelper(SchMarkAttendance.this);
            SQLiteDatabase db = helper.getReadableDatabase();
            Cursor res = null, resSec = null, res4 = null;
            try {
                String Stream = "";
                // The lists are rebuilt on every run. The contains checks drop duplicate values
                // and keep the order in which rows were first read.
                TchAssignClass = new ArrayList<>();
                TchAssignSection = new ArrayList<>();
                TchAssignStream = new ArrayList<>();
                TchAssignClass.add("Select Class");
                TchAssignSection.add("Select Section");
                TchAssignStream.add("Select Stream");
                String qryClass = "select CourseName from Course " +
                        "where schcd =?";
                res = db.rawQuery(qryClass, new String[]{SchCd});
                if (res != null) {
                    while (res.moveToNext()) {
                        String CurClass = res.getString(res.getColumnIndex("CourseName"));
                        if (!TchAssignClass.contains(CurClass))
                            TchAssignClass.add(CurClass);
                    }
                }
                String qrySection = "select Section from Sections where schcd =?";
                resSec = db.rawQuery(qrySection, new String[]{SchCd});
                if (resSec != null) {
                    while (resSec.moveToNext()) {
                        String ClSec = resSec.getString(resSec.getColumnIndex("Section"));
                        if (!TchAssignSection.contains(ClSec))
                            TchAssignSection.add(ClSec);
                        // The empty entry is added once, and only if the Sections query returns at
                        // least one row. A typical stream list is then "Select Stream", "", then
                        // the distinct streamDetail values.
                        if (!TchAssignStream.contains(""))
                            TchAssignStream.add("");
                    }
                }
                String qryClsStream = "select Stream from streamDetail where schcd =?";
                res4 = db.rawQuery(qryClsStream, new String[]{SchCd});
                if (res4 != null) {
                    while (res4.moveToNext()) {
                        // a null stream keeps the previously read value
                        if (res4.getString(res4.getColumnIndex("Stream")) != null) {
                            // If the first row is null, Stream stays "", and that is already in
                            // the list whenever sections exist.
                            Stream = res4.getString(res4.getColumnIndex("Stream"));
                        }
                        if (!TchAssignStream.contains(Stream))
                            TchAssignStream.add(Stream);
                    }
                }
            } catch (Exception ex) {
                // On an error, the lists keep whatever was added before the failure, and
                // onPostExecute still binds them to the spinners.
                Log.d("hitesh", ex.getMessage());
            } finally {
                if (res != null && !res.isClosed()) res.close();
                if (resSec != null && !resSec.isClosed()) resSec.close();
                if (res4 != null && !res4.isClosed()) res4.close();
                if (db != null && db.isOpen()) {
                    db.close();
                }
            }
            return "";
        }
    }

    public class StudentLoad extends AsyncTask<String, String, String> {
        String stClass, stSection, stStream;

        /**
         * Takes a copy of the selection, so spinner changes made while the task runs do not alter
         * this load.
         */
        StudentLoad(String Class, String Section, String Stream) {
            stClass = Class;
            stSection = Section;
            stStream = Stream;
        }

        @Override
        protected void onPostExecute(String msg) {
            try {
                // EmailList is null only until a query first succeeds. After that, an empty result
                // still rebinds the grid with zero rows.
                if (EmailList != null) {
                    final GridView lv1 = (GridView) findViewById(R.id.lv);
                    lv1.setTextFilterEnabled(true);
                    // The adapter's count comes from EmailList, while each row reads the parallel
                    // arrays. Both are filled from the same cursor walk, so their lengths match.
                    lv1.setAdapter(new PhoneAdapter(SchMarkAttendance.this, EmailList));
                    progressBar1.dismiss();
                }
            } catch (Exception ex) {
            }
        }

        protected String doInBackground(String... args) {
            SQLiteDatabase db = null;
            Cursor res = null;
            String qry;
            String[] qryArgs;
            try {
                DatabaseOpenHelper helper = new DatabaseOpenHelper(SchMarkAttendance.this);
                db = helper.getReadableDatabase();
                int rowcount = 0;
                List<String> simpleList = new ArrayList<String>();
                // Only these fourteen class names query without a stream. Any other name, such as
                // 11 or 12, adds the stream filter. Example: "LKG" binds 4 arguments, while "11"
                // binds class, section, stream, school and year, which is 5.
                if (stClass.equals("Pre-Nursery") || stClass.equals("Nursery") || stClass.equals("LKG") || stClass.equals("UKG") || stClass.equals("1") || stClass.equals("2") || stClass.equals("3") || stClass.equals("4") || stClass.equals("5") || stClass.equals("6") || stClass.equals("7") || stClass.equals("8") || stClass.equals("9") || stClass.equals("10")) {
                    qry = "select StudentName ,FatherName,CURCLASS,Mobile,ClSec,stream,SRNNo from steps_StuData  where CurClass=? and ClSec=? and Schcd =? and Ac_Year =? and status='InSchool'  order by StudentName";
                    qryArgs = new String[]{stClass, stSection, SchCd, Ac_Year};
                } else {
                    qry = "select StudentName ,FatherName,CURCLASS,Mobile,ClSec,stream,SRNNo from steps_StuData  where CurClass=? and ClSec=? and  stream =? and  Schcd =? and Ac_Year =? and status='InSchool' order by StudentName";
                    qryArgs = new String[]{stClass, stSection, stStream, SchCd, Ac_Year};
                }
                res = db.rawQuery(qry, qryArgs);
                // The same query and arguments are run again to count the rows, so the arrays can
                // be sized before the cursor is walked. A count of -1 from a failed query makes
                // the array allocation throw, and the generic catch below logs it.
                rowcount = getRowsCount(qry, qryArgs);
                if (rowcount > 0) {
                    hasData = true;
                } else {
                    hasData = false;
                }
                STMobile = new String[rowcount];
                STName = new String[rowcount];
                STFname = new String[rowcount];
                Status = new String[rowcount];
                Colors = new String[rowcount];
                SRNNo = new String[rowcount];
                PhoneSelection = new boolean[rowcount];
                int lastPos = 0;
                if (res != null) {
                    while (res.moveToNext()) {
                        // The mobile goes both into simpleList, which becomes EmailList, and into
                        // STMobile at the same position, so list index and array index refer to
                        // the same student.
                        String mobile = res.getString(res.getColumnIndex("Mobile"));
                        simpleList.add(mobile);
                        STMobile[lastPos] = res.getString(res.getColumnIndex("Mobile"));
                        STName[lastPos] = res.getString(res.getColumnIndex("StudentName"));
                        STFname[lastPos] = res.getString(res.getColumnIndex("FatherName"));
                        SRNNo[lastPos] = res.getString(res.getColumnIndex("SRNNo"));
                        // Every student starts as Present. Because of this the row spinner opens
                        // on Present, and PhoneSelection stays false until the row is changed.
                        Status[lastPos] = "Present";
                        lastPos++;
                    }
                    EmailList = simpleList;
                }
            } catch (IOError ex) {
                Log.d("hitesh", ex.getMessage().toString());
            } catch (AndroidRuntimeException ex) {
                Log.d("hitesh", ex.getMessage().toString());
            } catch (NullPointerException ex) {
                Log.d("hitesh", ex.getMessage().toString());
            } catch (Exception ex) {
                Log.d("hitesh", ex.getMessage().toString());
            } finally {
                if (res != null && !res.isClosed()) res.close();
                if (db != null && db.isOpen()) {
                    db.close();
                }
            }
            return "";
        }
    }

    public class PhoneAdapter extends BaseAdapter {
        private Context context;
        private List<String> lis;

        public PhoneAdapter() {
            mInflater = (LayoutInflater) getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        public PhoneAdapter(Context context, List<String> lis) {
            this.context = context;
            this.lis = lis;
        }

        /**
         * The grid gets one row per loaded student, taken from the list passed in by StudentLoad.
         */
        public int getCount() {
            return lis.size();
        }

        /**
         * The position itself is returned as the item. The row content comes from the activity's
         * arrays, not from this list.
         */
        public Object getItem(int i) {
            return i;
        }

        public long getItemId(int i) {
            return i;
        }

        private LayoutInflater mInflater;

        public View getView(final int position, View convertView, ViewGroup parent) {
            mInflater = (LayoutInflater) getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            ViewHolder holder1;
            // A new row is inflated only when the grid has no view to recycle. Otherwise the
            // holder stored on the reused view is taken back.
            if (convertView == null) {
                holder1 = new ViewHolder();
                convertView = mInflater.inflate(R.layout.attendancecheckbox, null);
                holder1.txtStName = (TextView) convertView.findViewById(R.id.txtStName);
                holder1.spnrStatus = (Spinner) convertView.findViewById(R.id.spnrStatus);
                convertView.setTag(holder1);
            } else {
                holder1 = (ViewHolder) convertView.getTag();
            }

            // the spinner id carries the row position for the listener
            holder1.spnrStatus.setId(position);
            // The selected label sets both arrays for that row: Present clears PhoneSelection,
            // while Absent and Leave set it. Any other label leaves both arrays unchanged.
            holder1.spnrStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    Spinner spnrStatus = (Spinner) adapterView;
                    int position = spnrStatus.getId();
                    if (spnrStatus.getSelectedItem().toString().equals("Present")) {
                        PhoneSelection[position] = false;
                        Status[position] = "Present";
                    } else if (spnrStatus.getSelectedItem().toString().equals("Absent")) {
                        PhoneSelection[position] = true;
                        Status[position] = "Absent";
                    } else if (spnrStatus.getSelectedItem().toString().equals("Leave")) {
                        PhoneSelection[position] = true;
                        Status[position] = "Leave";
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            // The label has the form "StudentName F/N FatherName".
            holder1.txtStName.setText(STName[position] + " F/N " + STFname[position]);
            // A recycled view still shows the previous row's status, so the stored status for this
            // position is selected again. That selection can fire the listener above, which writes
            // back the same value.
            holder1.spnrStatus.setSelection(getIndex(holder1.spnrStatus, Status[position]));
            holder1.id = position;
            return convertView;
        }

        /**
         * Scans every spinner entry and keeps the last one equal to the text. It returns 0 when
         * nothing matches.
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
     * Convenience overload for a query without bound arguments.
     */
    int getRowsCount(String qry) {
        return getRowsCount(qry, null);
    }

    /**
     * Counts rows by stepping through the cursor on its own database connection. It returns the
     * count, 0 for no rows, and -1 if the query throws.
     */
    private int getRowsCount(String qry, String[] args) {
        DatabaseOpenHelper helper = new DatabaseOpenHelper(SchMarkAttendance.this);
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor res = null;
        try {
            res = db.rawQuery(qry, args);
            int rowcount = 0;

            if (res != null) {
                while (res.moveToNext()) {
                    rowcount = rowcount + 1;
                }
            }
            return rowcount;
        } catch (Exception e) {
            Log.w("Updating Error", "" + e.getMessage());
        } finally {
            if (res != null && !res.isClosed()) {
                res.close();
            }
            if (db != null && db.isOpen()) db.close();
        }
        return -1;
    }

    /**
     * The stream is read only for classes 11 and 12. Every other class sends "" as the stream, and
     * StudentLoad ignores the stream for classes up to 10.
     */
    void GetPhone() {
        // StudentLoad.onPostExecute dismisses this dialog once the grid is bound.
        progressBar1.show();
        stClass = spinClass.getSelectedItem().toString();
        if (stClass.equals("11") || stClass.equals("12")) {
            stStream = spinStream.getSelectedItem().toString();
        } else {
            stStream = "";
        }
        stSection = spinSection.getSelectedItem().toString();
        StudentLoad asyncTask = new StudentLoad(stClass, stSection, stStream);
        asyncTask.execute("");
    }

    public class StudentAttendance extends AsyncTask<String, String, String> {
        /**
         * isMarkAttendance becomes true once the loop visits any row. totMarkAtt holds the stored
         * procedure's output value, which stays 0 if the call failed.
         */
        boolean isMarkAttendance = false;
        boolean IsSMS = false;
        boolean SendToAll;
        String selectEmail = null;
        String stName = null;
        String Attendance = null;
        int totMarkAtt=0;

        StudentAttendance(boolean selectAll) {
            SendToAll = selectAll;
        }

        @Override
        protected void onPostExecute(String msg) {
            // There are three outcomes. If rows were processed and the procedure returned 1, a
            // success toast appears and an SMS screen opens. If it returned 0, the "not Marked"
            // toast appears. Otherwise the "already Marked" toast appears. Example: a class with
            // no students has cntCheck 0, so isMarkAttendance stays false and the "already Marked"
            // toast is shown.
            if (isMarkAttendance == true && totMarkAtt==1) {
                Toast.makeText(SchMarkAttendance.this, "Student Attendance Marked Succesfully", Toast.LENGTH_LONG).show();
                // The SMS flag chooses between the two SMS activities. Both receive the same
                // bundle keys: Phone, StName and Status.
                if (IsSMS == false) {
                    Intent SMSActivity = new Intent(SchMarkAttendance.this, SchTchsendSMSActivity.class);
                    Bundle dataBundle = new Bundle();
                    dataBundle.putString("Phone", selectEmail);
                    dataBundle.putString("StName", stName);
                    dataBundle.putString("Status", Attendance);
                    SMSActivity.putExtras(dataBundle);
                    startActivity(SMSActivity);
                } else {
                    Intent SMSActivity = new Intent(SchMarkAttendance.this, SendSMSTextLocal.class);
                    Bundle dataBundle = new Bundle();
                    dataBundle.putString("Phone", selectEmail);
                    dataBundle.putString("StName", stName);
                    dataBundle.putString("Status", Attendance);
                    SMSActivity.putExtras(dataBundle);
                    startActivity(SMSActivity);
                }
            } else if(isMarkAttendance == true && totMarkAtt==0){
                Toast.makeText(SchMarkAttendance.this, "Student Attendance not Marked", Toast.LENGTH_LONG).show();
            }
            else  {
                Toast.makeText(SchMarkAttendance.this, "Student Attendance already Marked", Toast.LENGTH_LONG).show();
            }

            if (progressBar.isShowing())
                progressBar.dismiss();
        }

        protected String doInBackground(String... args) {
            try {
                // PhoneSelection has the length of the last load's row count, so the progress
                // maximum equals the number of students.
                int cntCheck = PhoneSelection.length;
                progressBar.setMax(cntCheck);
                selectEmail = null;
                stName = null;
                StringBuilder xmlString = new StringBuilder();
                xmlString.append("<?xml version=\"1.0\" ?>");
                // Each selected row adds its own XML element, and it joins the recipient strings
                // only if its mobile is non-empty. Example: row 0 Absent with mobile m0, row 1
                // Present, row 2 Leave with mobile m2 give selectEmail "m0, m2", Attendance
                // "Absent, Leave" and two steps_attendance elements.
                for (int i = 0; i < cntCheck; i++) {
                    if (PhoneSelection[i] == true) {
                        if (selectEmail == null) {
                            if (STMobile[i] != null && STMobile[i].length() > 0) {
                                selectEmail = STMobile[i];
                                stName = STName[i] + " F/N  " + STFname[i];
                                Attendance = Status[i];
                            }
                        } else {
                            if (STMobile[i] != null && STMobile[i].length() > 0) {
                                selectEmail = selectEmail + ", " + STMobile[i];
                                stName = stName + ", " + STName[i] + " F/N " + STFname[i];
                                Attendance = Attendance + ", " + Status[i];
                            }
                        }
                        // The XML is the declaration followed by one steps_attendance element per
                        // selected row. With no Absent or Leave rows, it is the declaration alone,
                        // and it is still uploaded.
                        xmlString.append("<steps_attendance>");
                        xmlString.append("<Student>");
                        xmlString.append("<StName>" + STName[i] + "</StName>");
                        xmlString.append("<stFatherName>" + STFname[i] + "</stFatherName>");
                        xmlString.append("<Status>" + Status[i] + "</Status>");
                        xmlString.append("<SRNNo>" + SRNNo[i] + "</SRNNo>");
                        xmlString.append("</Student>");
                        xmlString.append("</steps_attendance>");
                        isMarkAttendance = true;
                        progressBar.setProgress(i);
                    } else {
                        isMarkAttendance = true;
                        progressBar.setProgress(i);
                    }
                }
                // Select-all replaces the recipient strings with every student who has a mobile
                // number. stName starts as "", and the first student with a mobile replaces it.
                if (SendToAll == true) {
                    selectEmail = null;
                    stName = "";
                    for (int i = 0; i < cntCheck; i++) {
                        if (selectEmail == null) {
                            if (STMobile[i] != null && STMobile[i].length() > 0) {
                                selectEmail = STMobile[i];
                                stName = STName[i] + " F/N  " + STFname[i];
                                Attendance = Status[i];
                            }
                        } else {

                            if (STMobile[i] != null && STMobile[i].length() > 0) {
                                selectEmail = selectEmail + ", " + STMobile[i];
                                stName = stName + ", " + STName[i] + " F/N " + STFname[i];
                                Attendance = Attendance + ", " + Status[i];
                            }
                        }
                    }
                }
                String uploadXml = xmlString.toString();
                 // The upload always runs, whatever the number of selected rows. The returned
                 // integer decides which toast onPostExecute shows.
                 totMarkAtt = MarkAttendance(uploadXml);
                // The SMS flag is looked up only after the upload, and onPostExecute uses it to
                // choose the SMS activity.
                IsSMS = CheckIsSMS();
            } catch (IOError ex) {
                Log.d("hitesh", ex.getMessage().toString());
            } catch (AndroidRuntimeException ex) {
                Log.d("hitesh", ex.getMessage().toString());
            } catch (NullPointerException ex) {
                Log.d("hitesh", ex.getMessage().toString());
            } catch (Exception ex) {
                Log.d("hitesh", ex.getMessage().toString());
            }
            return "";
        }

    }

    /**
     * Calls the remote procedure with the XML, school code, the class, section and stream from the
     * last load, and the academic year. It returns output parameter 7. On a SQLException, it logs
     * and returns 0, which onPostExecute reports as not marked.
     */
    int MarkAttendance(String xmlStudent) {
        int ChkAtt=0;
        try {
            Connection con = dbconnection.getConnection();
            CallableStatement MKAtt = con.prepareCall("{call sushilsaini17.sp_ChkMarkAttendance(?,?,?,?,?,?,?)}");
            MKAtt.setString(1, xmlStudent);
            MKAtt.setString(2, SchCd);
            MKAtt.setString(3, stClass);
            MKAtt.setString(4, stSection);
            MKAtt.setString(5, stStream);
            MKAtt.setString(6, Ac_Year);
            MKAtt.registerOutParameter(7, java.sql.Types.INTEGER);
            MKAtt.execute();
            ChkAtt = MKAtt.getInt(7);
        } catch (SQLException e) {
            Log.d("hitesh", e.getMessage());
        }
        return ChkAtt;
    }

    /**
     * Returns true only when a USERLogin row matches this school, this user name and IsSMS 'Yes'.
     * A null connection, no matching row or a SQL error all give false.
     */
    boolean CheckIsSMS() {
        boolean Result = false;
        try {
            Connection con = dbconnection.getConnection();
            if (con != null) {
                String qry = "select * from  USERLogin   " +
                        "where Schcd=? and IsSMS ='Yes' and UserName =?";
                PreparedStatement stmt = con.prepareStatement(qry);
                stmt.setString(1, SchCd);
                stmt.setString(2, UserName);
                ResultSet res = stmt.executeQuery();
                if (res.next()) {
                    Result = true;
                }
                con.close();
            }
        } catch (SQLException e) {
            Log.d("hitesh", e.getMessage());
        }
        return Result;
    }
}
