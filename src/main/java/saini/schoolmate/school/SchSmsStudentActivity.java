/*
 * Lets a school user choose a class, section and stream, loads the matching students from the
 * local SQLite database, and shows them in a grid with photo, details and a phone checkbox. It
 * then passes the chosen phone numbers to the message-sending screen. StudentLoad queries in the
 * background and refills the activity's parallel arrays, the image byte list and the phone list,
 * then installs an EmailAdapter that reads those same fields by row position. Checkbox clicks flip
 * entries in PhoneSelection. The send button collects the flagged phones, the select-all button
 * collects every loaded phone, and both join them with ", " into one "Phone" extra.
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

public class SchSmsStudentActivity extends AppCompatActivity {

    private Spinner spinClass;
    private Spinner spinStream;

    SessionManager session;
    ProgressDialog progressBar, progressBar1;
    String UserName, SchCd, Ac_Year;
    private Spinner spinSection;

    /**
     * Starts empty, so before the first load both button loops run zero times, numChecked stays 0
     * and only the "select at least one" toast appears; each load replaces it with one false flag
     * per student row.
     */
    private boolean[] PhoneSelection = new boolean[0];
    /**
     * Parallel arrays filled by StudentLoad, where index i is the i-th row of the query ordered by
     * StudentName; the adapter and the button handlers read them by that same index.
     */
    private String[] StPhone,StName,StFname,DOB,SRNNo;
    private String StEmail;
    /**
     * Phone numbers in row order; its size, not the arrays' length, is what EmailAdapter reports
     * as the grid's item count.
     */
    List<String> EmailList;
    /**
     * One JPEG or stored image byte array per row, added in row order so that position n matches
     * StName[n] and the other arrays.
     */
    List<byte[]> imagesByteList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sch_sms_student);

        // Progress Dialog Defination
        progressBar = new ProgressDialog(this,R.style.AppTheme_Dark_Dialog);
        // progressBar1, the spinner style, is the dialog shown while StudentLoad runs and
        // dismissed in its onPostExecute.
        progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressBar.setProgress(0);
        progressBar1 = new ProgressDialog(this,R.style.AppTheme_Dark_Dialog);
        progressBar1.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        spinClass = (Spinner) findViewById(R.id.spnrClass);
        spinStream = (Spinner) findViewById(R.id.spnrStream);

        // Session class instance
        session = new SessionManager(getApplicationContext());

        session.checkLogin();
        imagesByteList = new ArrayList<>();

        // SchCd and Ac_Year read here become the first two bind arguments of every student query.
        HashMap<String, String> user = session.getUserDetails();
        String name = user.get("Phone");
        UserName = user.get("email");
        SchCd = user.get("UDISECOCE");
        Ac_Year = user.get("AC_Year");

        spinSection = (Spinner) findViewById(R.id.spnrSection);
        Button btnView = (Button) findViewById(R.id.btnView);

        btnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String strSec = spinSection.getSelectedItem().toString();

                    // The placeholder entry makes the click a no-op, so no query runs until a real
                    // section is chosen.
                    if (!strSec.equals("Select Section")) {

                        progressBar1.show();
                        // The grid lets go of the arrays while StudentLoad rebuilds them off the UI
                        // thread; onPostExecute gives it the new ones.
                        ((GridView) findViewById(R.id.lv)).setAdapter(null);

                        // The three spinner values are read here on the UI thread and copied into
                        // the task; the "" passed to execute is never read by doInBackground.
                        new StudentLoad(spinClass.getSelectedItem().toString(), spinSection.getSelectedItem().toString(), spinStream.getSelectedItem().toString()).execute("");

                    }
            }
        });


        final Button btnSendSMSNow = (Button) findViewById(R.id.btnSendSMSNow);

        btnSendSMSNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final ProgressDialog progressDialog = new ProgressDialog(SchSmsStudentActivity.this,
                        R.style.AppTheme_Dark_Dialog);
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage("Loading  Phone page");
                progressDialog.show();

                // disable methods until finish creation
                btnSendSMSNow.setEnabled(false);


                int numChecked = 0; //number of checked checkbox
                String selectedItem = null;

                // Walks PhoneSelection, whose length equals the number of rows of the last load,
                // so StPhone[i] lines up with each flag.
                for(int i = 0 ; i < PhoneSelection.length; i++)
                {
                    boolean checked = PhoneSelection[i];

                    //if item is checked then add it
                    if (checked)
                    {
                        numChecked++;

                        // Builds a comma-separated list: with rows 0 and 2 checked the result is
                        // StPhone[0] + ", " + StPhone[2]; with none checked it stays null.
                        if(selectedItem == null)
                            selectedItem = StPhone[i];
                        else
                            selectedItem += (", " + StPhone[i]);
                    }
                }

                if(numChecked==0)
                    Toast.makeText(getApplicationContext(), "Please select at least one Phone", Toast.LENGTH_LONG).show();
                else {
                    Toast.makeText(getApplicationContext(), "You've selected Total " + numChecked + " Phone(s).", Toast.LENGTH_LONG).show();
                    Log.d("SelectedEmail", selectedItem);
                }

                // Starts only when a phone is selected.
                Intent AdmitCard = new Intent(SchSmsStudentActivity.this, SchTchStudentMsgSend.class);
                // The joined phones travel under the key "Phone"; when nothing was checked the
                // value is null, but the activity is then not started.
                Bundle parameters = new Bundle();
                parameters.putString("Phone", selectedItem);
                AdmitCard.putExtras(parameters);
                if (numChecked > 0) startActivity(AdmitCard);

                // Whether or not the new screen started, the send button is re-enabled and the
                // dialog dismissed after 1000 ms.
                new Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                // enable methods after finish creation
                                btnSendSMSNow.setEnabled(true);
                                progressDialog.dismiss();
                            }
                        }, 1000);

            }
        });


        // Select-all ignores the checkboxes and PhoneSelection is left unchanged, so the grid
        // keeps showing the user's own ticks.
        Button btnSelectAll = (Button) findViewById(R.id.btnSelectAll);

        btnSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final ProgressDialog progressDialog = new ProgressDialog(SchSmsStudentActivity.this,
                        R.style.AppTheme_Dark_Dialog);
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage("Loading  Phone page");
                progressDialog.show();

                // disable methods until finish creation
                btnSendSMSNow.setEnabled(false);

                int numChecked = 0; //number of selected phones
                String selectedItem = null;

                for(int i = 0 ; i < PhoneSelection.length; i++)
                {
                    // Fixed to true, so numChecked ends equal to the number of loaded rows; with
                    // no load yet it is 0 and the toast asks for a selection.
                    boolean checked = true;

                    // every phone is taken, whatever its checkbox state
                    if (checked)
                    {
                        numChecked++;

                        if(selectedItem == null)
                            selectedItem = StPhone[i];
                        else
                            selectedItem += (", " + StPhone[i]);
                    }
                }

                if(numChecked==0)
                    Toast.makeText(getApplicationContext(), "Please select at least one Phone", Toast.LENGTH_LONG).show();
                else {
                    Toast.makeText(getApplicationContext(), "You've selected Total " + numChecked + " Phone(s).", Toast.LENGTH_LONG).show();
                    Log.d("SelectedEmail", selectedItem);
                }

                // Same hand-off as the send button, with the same "Phone" key, so the next screen
                // gets every loaded phone.
                Intent EmailToSelect = new Intent(SchSmsStudentActivity.this, SchTchStudentMsgSend.class);
                Bundle parameters = new Bundle();
                parameters.putString("Phone", selectedItem);
                EmailToSelect.putExtras(parameters);
                if (numChecked > 0) startActivity(EmailToSelect);

                new Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                // enable methods after finish creation
                                btnSendSMSNow.setEnabled(true);
                                progressDialog.dismiss();
                            }
                        }, 1000);

            }
        });

    }


    // get number of rows returned by the query, -1 on error
    int getRowsCount(String Query, String[] args)
    {
        // Opens its own helper and database and counts rows by stepping the cursor to the end, for
        // example 3 matching students give 3; any exception returns -1, and both cursor and
        // database are closed in the finally block either way.
        DatabaseOpenHelper dbop1 = new DatabaseOpenHelper(SchSmsStudentActivity.this);
        SQLiteDatabase sqldbread1 = dbop1.getReadableDatabase();
        int rowCount = 0;
        Cursor cursor = null;
        try{
            cursor = sqldbread1.rawQuery(Query, args);

            if (cursor != null) {
                while (cursor.moveToNext())
                {
                    rowCount++;
                }
            }
        }
        catch (Exception ex){
            Log.w("Updating Error",""+ex.getMessage());
            return -1;
        }finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (sqldbread1 != null && sqldbread1.isOpen()) {
                sqldbread1.close();
            }
        }

        return rowCount;
    }


    /**
     * Runs the student query off the UI thread and rewrites the activity's shared arrays and
     * lists; onPostExecute, back on the UI thread, builds a fresh adapter over them.
     */
    public class StudentLoad extends AsyncTask<String, String, String>
    {

        String stClass, StSection,StStream;

        StudentLoad(String Class,String Section,String Stream) {
            this.stClass = Class;
            this.StSection = Section;
            this.StStream = Stream;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // The spinner dialog is dismissed before the grid is rebuilt; any exception while
                // setting the adapter is swallowed, leaving the grid empty.
                progressBar1.dismiss();
                GridView lv = (GridView) findViewById(R.id.lv);
                lv.setTextFilterEnabled(true);
                lv.setAdapter(new EmailAdapter(SchSmsStudentActivity.this, EmailList));

            }catch (Exception e){

            }
        }

        @Override
        protected String doInBackground(String... strings) {

            DatabaseOpenHelper dbop = null;
            SQLiteDatabase sqldb = null;
            Cursor cursor = null;

            // Collected locally and published to EmailList only after the whole cursor has been
            // read.
            final ArrayList<String> list = new ArrayList<>();
            String COL_NAME = "";
            String COL_MOBILE_NUMBER = "";
            String COL_DOB = "";
            String COL_FATHER_NAME = "";
            String COL_SRNNO = "";

            try{
                dbop = new DatabaseOpenHelper(SchSmsStudentActivity.this);
                sqldb = dbop.getReadableDatabase();

                int rowCount = 0;

                    String Query;
                    String[] args;

                    // classes up to 10 have no stream
                    if(stClass.equals("Pre-Nursery") || stClass.equals("Nursery") || stClass.equals("LKG") || stClass.equals("UKG") || stClass.equals("1") || stClass.equals("2") || stClass.equals("3") || stClass.equals("4") || stClass.equals("5") || stClass.equals("6") || stClass.equals("7") || stClass.equals("8") || stClass.equals("9") || stClass.equals("10")) {
                        // For classes without a stream the Stream column is not filtered; the left
                        // join keeps students that have no StudentImg row, giving them a null
                        // ImgCont.
                        Query = "select StudentName,FatherName,STEPS_STUDATA.SRNNo,Mobile,DOB, ImgCont from  STEPS_STUDATA left join StudentImg on STEPS_STUDATA.SRNNo = StudentImg.SRNNo where STEPS_STUDATA.SchCD =? and  STEPS_STUDATA.Ac_Year=? and curClass=? and ClSEC =? order by StudentName";
                        args = new String[]{String.valueOf(SchCd), String.valueOf(Ac_Year), String.valueOf(stClass), String.valueOf(StSection)};
                    }
                    else{
                        // Any other class, such as "11", adds Stream as a fifth bind argument, so
                        // only students of the chosen stream match.
                        Query = "select StudentName,FatherName,STEPS_STUDATA.SRNNo,Mobile,DOB, ImgCont from  STEPS_STUDATA left join StudentImg on STEPS_STUDATA.SRNNo = StudentImg.SRNNo where STEPS_STUDATA.SchCD =? and  STEPS_STUDATA.Ac_Year=? and curClass=? and ClSEC =? and Stream =? order by StudentName";
                        args = new String[]{String.valueOf(SchCd), String.valueOf(Ac_Year), String.valueOf(stClass), String.valueOf(StSection), String.valueOf(StStream)};
                    }


                    cursor = sqldb.rawQuery(Query, args);

                    // The same query is run a second time just to count rows, and that count sizes
                    // the arrays; a -1 from a failed count makes the first allocation throw, which
                    // the Exception handler logs before any array is replaced.
                    rowCount = getRowsCount(Query, args);

                StPhone = new String[rowCount];
                StName = new String[rowCount];
                StFname = new String[rowCount];
                SRNNo = new String[rowCount];
                DOB = new String[rowCount];
                PhoneSelection = new boolean[rowCount];
                // Cleared here so the list is rebuilt from index 0 in step with the newly sized
                // arrays.
                imagesByteList.clear();

                int i = 0;

                if (cursor != null) {
                    while (cursor.moveToNext()) {

                        COL_MOBILE_NUMBER = "Mobile";
                        // Column indices are looked up by name on each row; the mobile number goes
                        // both into the returned list and into StPhone at the same index.
                        int COL_MOBILE_NUMBER_INDEX = cursor.getColumnIndex(COL_MOBILE_NUMBER);

                        list.add(cursor.getString(COL_MOBILE_NUMBER_INDEX));
                        StPhone[i] = cursor.getString(COL_MOBILE_NUMBER_INDEX);

                        COL_NAME = "StudentName";
                        int COL_NAME_INDEX = cursor.getColumnIndex(COL_NAME);
                        StName[i] = cursor.getString(COL_NAME_INDEX);

                        COL_FATHER_NAME = "FatherName";
                        int COL_FATHER_NAME_INDEX = cursor.getColumnIndex(COL_FATHER_NAME);
                        StFname[i] = cursor.getString(COL_FATHER_NAME_INDEX);

                        COL_SRNNO = "SRNNo";
                        int COL_SRNNO_INDEX = cursor.getColumnIndex(COL_SRNNO);
                        SRNNo[i] = cursor.getString(COL_SRNNO_INDEX);

                        COL_DOB = "DOB";
                        int COL_DOB_INDEX = cursor.getColumnIndex(COL_DOB);
                        DOB[i] = cursor.getString(COL_DOB_INDEX);


                        // A null blob means the join found no image; the else branch substitutes
                        // the bundled asset, so every row adds exactly one byte array.
                        if(cursor.getBlob(cursor.getColumnIndex("ImgCont"))!=null)
                        {
                        byte[] blob = cursor.getBlob(cursor.getColumnIndex("ImgCont"));
                        imagesByteList.add(blob);
                        }
                        else
                        {
                        // no stored photo: use the default student icon
                        Bitmap icon = BitmapFactory.decodeStream(getAssets().open("ic_student.png"));

                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        // The fallback icon is stored as JPEG at quality 50, so it decodes the
                        // same way as a stored image in getView.
                        icon.compress(Bitmap.CompressFormat.JPEG, 50, stream);
                        byte[] byteArray = stream.toByteArray();
                        imagesByteList.add(byteArray);
                        }

                        // i advances once per cursor row, matching the row count used to size the
                        // arrays while both runs of the query return the same rows.
                        i++;
                    }
                }

                // Assigned only on a complete read; if anything above throws, EmailList keeps its
                // previous value and onPostExecute shows that.
                EmailList = list;
            }
            catch (IOError ex)
            {
                Log.d("hitesh", ex.getMessage().toString());
            }
            catch (AndroidRuntimeException ex)
            {
                Log.d("hitesh",ex.getMessage().toString());
            }
            catch(NullPointerException ex){
                Log.d("hitesh",ex.getMessage().toString());
            }
            catch (Exception ex) {
                Log.d("hitesh", ex.getMessage().toString());
            }
            finally {
                // Only the cursor and database of this task are closed here; getRowsCount closed
                // its own in its own finally block.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                if (sqldb != null && sqldb.isOpen()) {
                    sqldb.close();
                }
            }


            // The result string is not used by onPostExecute, which reads the shared fields
            // instead.
            return "";
        }

    }

    /**
     * Caches a row's child views on the recycled view through setTag, so getView does not repeat
     * findViewById when the GridView reuses a row.
     */
    class ViewHolder{
        TextView txtName ;
        TextView txtFName;
        TextView txtSRNNo;
        TextView txtDOB;
        ImageView ImgStudent;
        CheckBox checkbox;
        int id;
    }

    /**
     * Binds grid rows by position: the count comes from the emails list, while each row's text,
     * photo and check state come from the activity's arrays, imagesByteList and PhoneSelection at
     * that same position.
     */
    public class EmailAdapter extends BaseAdapter{

        private Context context;
        private List<String> emails;

        private LayoutInflater mInflater;


        /**
         * The inflater set here is fetched again in getView, so the two-argument constructor used
         * by StudentLoad also works.
         */
        public EmailAdapter(){
            mInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        }
        public EmailAdapter(Context context, List<String> emails){
            this.context = context;
            this.emails = emails;
        }
        public int getCount() {
            return emails.size();
        }

        /**
         * Returns the position itself rather than a data object, and the ID below is the same
         * number.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            mInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);

            // if convertView is null then inflate the layout
            if (convertView == null){

                holder = new ViewHolder();

                convertView = mInflater.inflate(R.layout.student_send_sms, null);
                holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
                holder.txtFName = (TextView) convertView.findViewById(R.id.txtFatherName);
                holder.txtSRNNo = (TextView) convertView.findViewById(R.id.txtSRNNo);
                holder.txtDOB = (TextView) convertView.findViewById(R.id.txtDOB);
                holder. checkbox = (CheckBox) convertView.findViewById(R.id.checkBox1);
                holder.ImgStudent = (ImageView) convertView.findViewById(R.id.ImgStudent);
                convertView.setTag(holder);

            }
            else
                // if convertView != null then get the view holder
                holder = (ViewHolder) convertView.getTag();

            // set the check box id as position value
            holder.checkbox.setId(position);
            // Every text view also takes the row position as its ID, so all the views of one row
            // share that number.
            holder.txtName.setId(position);
            holder.txtFName.setId(position);
            holder.txtSRNNo.setId(position);
            holder.txtDOB.setId(position);

            // The listener reads the row index back from the checkbox ID, flips PhoneSelection at
            // that index, and sets the box to match the new flag so the box and the array agree.
            holder.checkbox.setOnClickListener(new View.OnClickListener() {

                // check and uncheck and set the value in list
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

            holder.txtName.setText("Name :"+StName[position]);
            holder.txtFName.setText("Father Name :"+StFname[position]);
            holder.txtSRNNo.setText("SRNNo :"+SRNNo[position]);
            holder.txtDOB.setText("Date of Birth :"+DOB[position]);

            // The stored bytes are decoded again on every bind; both stored images and the
            // fallback JPEG go through decodeByteArray.
            byte[] outImage=imagesByteList.get(position);
            Bitmap theImage = BitmapFactory.decodeByteArray(outImage,0,outImage.length);
            holder.ImgStudent.setImageBitmap(theImage);

            holder.checkbox.setText(StPhone[position]);
            // A recycled view may still show another row's tick, so the check state is always
            // restored from PhoneSelection for this position.
            holder.checkbox.setChecked(PhoneSelection[position]);
            holder.id = position;

            return convertView;
        }

    }


}
