/*
 * Lets a staff user pick a class, section and stream, list the matching students from the local
 * SQLite database, and hand their mobile numbers to SchTchStudentMsgSend. TeacherClass fills the
 * three spinners when the screen opens. The View button then runs StudentLoad, which rebuilds the
 * row-aligned arrays (phones, names, father names, SRN numbers, dates of birth, photos and tick
 * flags). EmailAdapter shows those arrays in the grid. The Send and Select-all buttons read the
 * same arrays, so they only find numbers after a student list has been loaded.
 */
package saini.schoolmate.school;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.AndroidRuntimeException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import dao.DatabaseOpenHelper;

import dbconnect.SessionManager;

import java.io.ByteArrayOutputStream;
import java.io.IOError;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import saini.schoolmate.R;
import saini.schoolmate.Teacher.SchTchStudentMsgSend;

public class SchStudentSMS extends AppCompatActivity {
    /**
     * Parallel arrays indexed by grid position: entry i of each one describes the i-th row of the
     * StudentLoad query, so they must always be replaced together.
     */
    private String[] StPhone;
    private String[] StName;
    private String[] StFname;
    private String[] SRNNo;
    private String[] DOB;
    private String StEmail;
    /**
     * Tick state per loaded row, toggled by the row checkboxes and read by the Send button. It
     * starts empty so both send loops do nothing before the first load.
     */
    private boolean[] PhoneSelection = new boolean[0];
    private Spinner spinStream;
    private Spinner spinClass;
    private Spinner spinSection;
    /**
     * Holds one mobile value per loaded row. The adapter only uses its size as the grid's row
     * count.
     */
    List<String> EmailList;


    /**
     * Photo bytes per row, in the same order as the name and phone arrays; getView decodes entry
     * position for each cell.
     */
    List<byte[]> imagesByteList;
    String UserName;
    String SchCd;
    String Ac_Year;

    ProgressDialog progressBar;
    ProgressDialog progressBar1;
    SessionManager session;

    /**
     * Spinner contents built by TeacherClass. Element 0 of each list is the "Select ..." prompt,
     * so a real choice is always at index 1 or later.
     */
    List<String> TchAssignClass;
    List<String> TchAssignSection;
    List<String> TchAssignStream;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sch_student_sms);
        progressBar = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
        progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressBar.setProgress(0);
        progressBar1 = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
        progressBar1.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        spinClass = (Spinner) findViewById(R.id.spnrClass);
        spinStream = (Spinner) findViewById(R.id.spnrStream);

        session = new SessionManager(getApplicationContext());
        // Login is checked before the session's user details are read. SchCd and Ac_Year become
        // the parameters of every query below.
        session.checkLogin();
        imagesByteList = new ArrayList<>();

        HashMap<String, String> user = session.getUserDetails();
        String Phone = user.get("Phone");
        UserName = user.get("email");
        SchCd = user.get("UDISECOCE");
        Ac_Year = user.get("AC_Year");

        spinSection = (Spinner) findViewById(R.id.spnrSection);
        /*Add Class to spinner*/

        TeacherClass staffdetails = new TeacherClass();
        // Spinners stay empty until this background load finishes and onPostExecute attaches their
        // adapters.
        staffdetails.execute("");
        Button btnView = (Button) findViewById(R.id.btnView);
        btnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the section prompt is tested here; the three selected strings are passed to
                // StudentLoad as they stand.
                if (!spinSection.getSelectedItem().toString().equals("Select Section")) {

                    progressBar1.show();
                    // The grid lets go of the arrays while StudentLoad rebuilds them off the UI
                    // thread; onPostExecute gives it the new ones.
                    ((GridView) findViewById(R.id.lv)).setAdapter(null);
                    StudentLoad studentLoad = new StudentLoad(spinClass.getSelectedItem().toString(), spinSection.getSelectedItem().toString(), spinStream.getSelectedItem().toString());
                    studentLoad.execute("");

                }
            }
        });
        /*----------Send SMS To Student ------------*/
        final Button btnSendSMSNow = (Button) findViewById(R.id.btnSendSMSNow);
        btnSendSMSNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final ProgressDialog progress = new ProgressDialog(SchStudentSMS.this, R.style.AppTheme_Dark_Dialog);
                progress.setIndeterminate(true);
                progress.setMessage("Loading  Phone page");
                progress.show();
                btnSendSMSNow.setEnabled(false); //disabling button
                // Numbers are joined with ", " and get a "91" prefix unless they already start
                // with it, e.g. ticked "98765" and "9112345" give "9198765, 9112345".
                int TotalPhone = 0;
                String PhoneTemp = null;
                // PhoneSelection is filled only by StudentLoad; until a student list is loaded it is
                // empty. Only rows whose checkbox is ticked are collected.
                for (int i = 0, len = PhoneSelection.length; i < len; i++) {
                    if (StPhone[i] == null) continue; // no mobile number
                    if (PhoneSelection[i]) {
                        TotalPhone++;
                        if (PhoneTemp == null) {
                            if (!StPhone[i].startsWith("91")) {
                                PhoneTemp = "91" + StPhone[i];
                            } else {
                                PhoneTemp = StPhone[i];
                            }

                        } else {
                            if (!StPhone[i].startsWith("91")) {
                                PhoneTemp = PhoneTemp + ", 91" + StPhone[i];
                            } else {
                                PhoneTemp = PhoneTemp + ", " + StPhone[i];
                            }

                        }
                    }

                }
                // With nothing selected, PhoneTemp stays null and the send screen does not open.
                if (TotalPhone == 0) {
                    Toast.makeText(getApplicationContext(), "Please select at least one Phone", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), "You've selected Total " + TotalPhone + " Phone(s).", Toast.LENGTH_LONG).show();
                    Log.d("SelectedEmail", PhoneTemp);
                }

                // The intent is always built, but it is started only when at least one number was
                // collected, so the "Phone" extra is never null on the next screen.
                Intent j = new Intent(SchStudentSMS.this, SchTchStudentMsgSend.class);
                Bundle b = new Bundle();
                b.putString("Phone", PhoneTemp);
                j.putExtras(b);
                if (TotalPhone > 0) startActivity(j);
                // The button stays disabled and the dialog stays open for one second, which stops
                // a quick second tap from starting the send screen twice.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        btnSendSMSNow.setEnabled(true);
                        progress.dismiss();
                    }
                }, 1000);
            }
        });
        /*----------Select all Student and send SMS ------------*/
        Button btnSelectAll = (Button) findViewById(R.id.btnSelectAll);
        // Builds the same "91"-prefixed, comma-joined string as the Send button, but from every
        // loaded row.
        btnSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final ProgressDialog progress = new ProgressDialog(SchStudentSMS.this, R.style.AppTheme_Dark_Dialog);
                progress.setIndeterminate(true);
                progress.setMessage("Loading  Phone page");
                progress.show();
                btnSendSMSNow.setEnabled(false); //disabling button
                int TotalPhone = 0;
                String PhoneTemp = null;
                // Select-all counts every loaded row with a mobile number whatever its checkbox
                // state, and leaves PhoneSelection unchanged.
                for (int i = 0, len = PhoneSelection.length; i < len; i++) {
                    if (StPhone[i] == null) continue; // no mobile number
                    TotalPhone++;
                    if (PhoneTemp == null) {
                        if (!StPhone[i].startsWith("91")) {
                            PhoneTemp = "91" + StPhone[i];
                        } else {
                            PhoneTemp = StPhone[i];
                        }

                    } else {
                        if (!StPhone[i].startsWith("91")) {
                            PhoneTemp = PhoneTemp + ", 91" + StPhone[i];
                        } else {
                            PhoneTemp = PhoneTemp + ", " + StPhone[i];
                        }

                    }

                }
                if (TotalPhone == 0) {
                    Toast.makeText(getApplicationContext(), "Please select at least one Phone", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), "You've selected Total " + TotalPhone + " Phone(s).", Toast.LENGTH_LONG).show();
                    Log.d("SelectedEmail", PhoneTemp);
                }

                Intent j = new Intent(SchStudentSMS.this, SchTchStudentMsgSend.class);
                Bundle b = new Bundle();
                b.putString("Phone", PhoneTemp);
                j.putExtras(b);
                if (TotalPhone > 0) startActivity(j);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        btnSendSMSNow.setEnabled(true);
                        progress.dismiss();
                    }
                }, 1000);
            }
        });
    }

    /** Loads the school's classes, sections and streams for the spinners **/
    public class TeacherClass extends AsyncTask<String, String, String> {
        /**
         * Runs the Course, Sections and streamDetail queries for this school. Duplicates are
         * skipped with contains(), so each name appears once after the prompt. Any exception is
         * logged, and the lists keep whatever was added up to that point.
         */
        @Override
        protected String doInBackground(String... params) {
            DatabaseOpenHelper databaseHelper = new DatabaseOpenHelper(SchStudentSMS.this);
            SQLiteDatabase db = databaseHelper.getReadableDatabase();
            Cursor c = null;
            Cursor c1 = null;
            Cursor c2 = null;
            try {
                TchAssignClass = new ArrayList<>();
                TchAssignSection = new ArrayList<>();
                TchAssignStream = new ArrayList<>();
                TchAssignClass.add("Select Class");
                TchAssignSection.add("Select Section");
                TchAssignStream.add("Select Stream");
                c = db.rawQuery("select CourseName from Course where schcd = ?", new String[]{SchCd});
                if (c != null) {
                    while (c.moveToNext()) {
                        String CourseName = c.getString(c.getColumnIndex("CourseName"));
                        if (!TchAssignClass.contains(CourseName)) {
                            TchAssignClass.add(CourseName);
                        }
                    }
                }

                c1 = db.rawQuery("select Section from Sections where schcd = ?", new String[]{SchCd});
                if (c1 != null) {
                    while (c1.moveToNext()) {
                        String Section = c1.getString(c1.getColumnIndex("Section"));
                        if (!TchAssignSection.contains(Section)) {
                            TchAssignSection.add(Section);
                        }

                        // An empty stream entry is added once if the school has any section row,
                        // so classes without a stream can still be chosen in the stream spinner.
                        if (!TchAssignStream.contains("")) {
                            TchAssignStream.add("");
                        }

                    }
                }
                c2 = db.rawQuery("select Stream from streamDetail where schcd = ?", new String[]{SchCd});
                // stream keeps its last value across rows, so a null Stream column repeats the
                // previous name (or "" at first), and contains() then stops it being added again.
                String stream = "";
                if (c2 != null) {
                    while (c2.moveToNext()) {
                        if (c2.getString(c2.getColumnIndex("Stream")) != null) {
                            stream = c2.getString(c2.getColumnIndex("Stream"));
                        }
                        if (!TchAssignStream.contains(stream)) {
                            TchAssignStream.add(stream);
                        }

                    }
                }
            } catch (Exception e) {
                Log.d("devuser", e.getMessage());
            } finally {
                if (c != null && !c.isClosed()) {
                    c.close();
                }
                if (c1 != null && !c1.isClosed()) {
                    c1.close();
                }
                if (c2 != null && !c2.isClosed()) {
                    c2.close();
                }
                if (db != null && db.isOpen()) {
                    db.close();
                }
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread after doInBackground, so the lists are complete before the
            // adapters wrap them.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(SchStudentSMS.this, android.R.layout.simple_spinner_item, TchAssignClass);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinClass.setAdapter(adapter);
            ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(SchStudentSMS.this, android.R.layout.simple_spinner_item, TchAssignSection);
            adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinSection.setAdapter(adapter1);

            ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(SchStudentSMS.this, android.R.layout.simple_spinner_item, TchAssignStream);
            adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinStream.setAdapter(adapter3);

            progressBar.dismiss();
        }

    }

    /**
     * Loads the students of one class, section and stream into the activity's row arrays on a
     * worker thread. onPostExecute then attaches a fresh EmailAdapter to the grid.
     */
    public class StudentLoad extends AsyncTask<String, String, String> {
        String stClass, StSection, StStream;

        StudentLoad(String stclass, String stSection, String stStream) {
            stClass = stclass;
            StSection = stSection;
            StStream = stStream;
        }

        @Override
        protected String doInBackground(String... params) {
            SQLiteDatabase db = null;
            Cursor c = null;
            try {
                List<String> EmailList;
                EmailList = new ArrayList<String>();
                DatabaseOpenHelper databaseHelper = new DatabaseOpenHelper(SchStudentSMS.this);
                db = databaseHelper.getReadableDatabase();
                String query;
                String[] queryArgs;
                // Classes Pre-Nursery to 10 are matched without a stream. For any other class name
                // (for example "11"), the selected stream is added as a fifth query parameter.
                if (stClass.equals("Pre-Nursery") || stClass.equals("Nursery") || stClass.equals("LKG") || stClass.equals("UKG") || stClass.equals("1") || stClass.equals("2") || stClass.equals("3") || stClass.equals("4") || stClass.equals("5") || stClass.equals("6") || stClass.equals("7") || stClass.equals("8") || stClass.equals("9") || stClass.equals("10")) {
                    query = "select StudentName,FatherName,STEPS_STUDATA.SRNNo,Mobile,DOB, ImgCont from  STEPS_STUDATA left join StudentImg on STEPS_STUDATA.SRNNo = StudentImg.SRNNo where STEPS_STUDATA.SchCD = ? and  STEPS_STUDATA.Ac_Year = ? and curClass = ? and ClSEC = ? order by StudentName";
                    queryArgs = new String[]{SchCd, Ac_Year, stClass, StSection};

                } else {
                    query = "select StudentName,FatherName,STEPS_STUDATA.SRNNo,Mobile,DOB, ImgCont from  STEPS_STUDATA left join StudentImg on STEPS_STUDATA.SRNNo = StudentImg.SRNNo where STEPS_STUDATA.SchCD = ? and  STEPS_STUDATA.Ac_Year = ? and curClass = ? and ClSEC = ? and Stream = ? order by StudentName";
                    queryArgs = new String[]{SchCd, Ac_Year, stClass, StSection, StStream};
                }
                c = db.rawQuery(query, queryArgs);
                int i1 = 0;


                // The arrays are sized from a separate run of the same query through getRowsCount
                // before the main cursor is read, so rowCount and the cursor's row count must
                // agree for i1 to stay in range.
                int rowCount = getRowsCount(query, queryArgs);
                StPhone = new String[rowCount];
                StName = new String[rowCount];
                StFname = new String[rowCount];
                SRNNo = new String[rowCount];
                DOB = new String[rowCount];
                PhoneSelection = new boolean[rowCount];
                imagesByteList = new ArrayList<>();

                if (c != null) {
                    while (c.moveToNext()) {
                        EmailList.add(c.getString(c.getColumnIndex("Mobile")));
                        StPhone[i1] = c.getString(c.getColumnIndex("Mobile"));
                        StName[i1] = c.getString(c.getColumnIndex("StudentName"));
                        StFname[i1] = c.getString(c.getColumnIndex("FatherName"));
                        SRNNo[i1] = c.getString(c.getColumnIndex("SRNNo"));
                        DOB[i1] = c.getString(c.getColumnIndex("DOB"));
                        // Each row adds exactly one entry to imagesByteList, either the stored
                        // blob or a JPEG (quality 50) of the bundled default image, which keeps
                        // the list aligned with the arrays.
                        if (c.getBlob(c.getColumnIndex("ImgCont")) != null) {
                            byte[] byteArray = c.getBlob(c.getColumnIndex("ImgCont"));
                            imagesByteList.add(byteArray);

                        } else {
                            // No stored photo: use the default student image
                            Bitmap bitmap = BitmapFactory.decodeStream(getAssets().open("ic_student.png"));
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
                            byte[] byteArray = stream.toByteArray();
                            imagesByteList.add(byteArray);
                        }


                        i1++;
                    }
                }

                // Published to the field only after all rows are read. If an exception is thrown
                // first, the field keeps the previous load's list.
                SchStudentSMS.this.EmailList = EmailList;

            } catch (IOError e) {
                Log.d("devuser", e.getMessage().toString());
            } catch (AndroidRuntimeException e) {
                Log.d("devuser", e.getMessage().toString());
            } catch (NullPointerException e) {
                Log.d("devuser", e.getMessage().toString());
            } catch (Exception e) {
                Log.d("devuser", e.getMessage().toString());
            } finally {
                if (c != null && !c.isClosed()) {
                    c.close();
                }
                if (db != null && db.isOpen()) {
                    db.close();
                }
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                progressBar1.dismiss();
                GridView lsvList = (GridView) findViewById(R.id.lv);
                lsvList.setTextFilterEnabled(true);
                // EmailList here is the activity field, so the grid's row count comes from the
                // list published in doInBackground.
                lsvList.setAdapter(new EmailAdapter(SchStudentSMS.this, EmailList));
            } catch (Exception e) {
            }

        }
    }

    /**
     * Grid adapter whose rows come from the activity's arrays by position. lis only supplies the
     * count, and item and id are just the position.
     */
    public class EmailAdapter extends BaseAdapter {
        private Context context;
        private List<String> lis;
        private LayoutInflater mInflater;

        public EmailAdapter(Context applicationContext,
                            List<String> lis) {
            this.context = applicationContext;
            this.lis = lis;
        }

        public EmailAdapter() {
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return lis.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Views are inflated once per recycled cell and cached in a ViewHolder through setTag.
         * Every call then rebinds text, photo and checkbox from the arrays at this position.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.student_send_sms, null);
                holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
                holder.txtFName = (TextView) convertView.findViewById(R.id.txtFatherName);
                holder.txtSRNNo = (TextView) convertView.findViewById(R.id.txtSRNNo);
                holder.txtDOB = (TextView) convertView.findViewById(R.id.txtDOB);
                holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkBox1);
                holder.ImgStudent = (ImageView) convertView.findViewById(R.id.ImgStudent);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The checkbox id is set to the row position so the shared click listener can find its
            // PhoneSelection slot from the clicked view alone.
            holder.checkbox.setId(position);
            holder.txtName.setId(position);
            holder.txtFName.setId(position);
            holder.txtSRNNo.setId(position);
            holder.txtDOB.setId(position);
            // The checked state is set from the negated flag rather than the click's own toggle,
            // so the box and PhoneSelection stay in step even when a recycled view is clicked.
            holder.checkbox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    CheckBox cb = (CheckBox) v;
                    int id = cb.getId();
                    if (PhoneSelection[id]) {
                        cb.setChecked(false);
                        PhoneSelection[id] = false;
                    } else {
                        cb.setChecked(true);
                        PhoneSelection[id] = true;
                    }
                }
            });
            holder.txtName.setText("Name :" + StName[position]);
            holder.txtFName.setText("Father Name :" + StFname[position]);
            holder.txtSRNNo.setText("SRNNo :" + SRNNo[position]);
            holder.txtDOB.setText("Date of Birth :" + DOB[position]);
            byte[] outImage = imagesByteList.get(position);
            Bitmap theImage = BitmapFactory.decodeByteArray(outImage, 0, outImage.length);
            holder.ImgStudent.setImageBitmap(theImage);
            holder.checkbox.setText(StPhone[position]);
            // Recycled cells take their tick from PhoneSelection, so scrolling does not move ticks
            // between students.
            holder.checkbox.setChecked(PhoneSelection[position]);
            holder.id = position;
            return convertView;
        }
    }

    /**
     * Caches one grid cell's child views so getView skips findViewById on recycled cells; id
     * mirrors the bound position.
     */
    class ViewHolder {
        TextView txtName;
        TextView txtFName;
        TextView txtSRNNo;
        TextView txtDOB;
        CheckBox checkbox;
        ImageView ImgStudent;
        int id;
    }

    /**
     * Same as the two-argument form with no bind parameters, so it suits only queries without "?"
     * placeholders.
     */
    int getRowsCount(String selectedQuery) {
        return getRowsCount(selectedQuery, null);
    }

    /**
     * Counts rows by stepping a fresh cursor from its own helper and database to the end. It
     * returns 0 for an empty result and -1 if the query throws, and it closes both the cursor and
     * its database in every case.
     */
    private int getRowsCount(String selectedQuery, String[] selectionArgs) {
        int count = -1;
        DatabaseOpenHelper databaseHelper = new DatabaseOpenHelper(SchStudentSMS.this);
        SQLiteDatabase sqLiteDatabase = databaseHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = sqLiteDatabase.rawQuery(selectedQuery, selectionArgs);
            count = 0;
            if(cursor!=null){
                while(cursor.moveToNext()){
                    count++;
                }
            }
        } catch (Exception e) {
            Log.w("Updating Error", "" + e.getMessage());
            count = -1;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) {
                sqLiteDatabase.close();
            }
        }
        return count;
    }
}
