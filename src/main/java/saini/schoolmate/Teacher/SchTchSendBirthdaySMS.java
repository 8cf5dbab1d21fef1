/*
 * Shows the students of the logged-in user's school and academic year whose date of birth falls on
 * today's day and month, and lets the user tick some of them and pass their phone numbers to the
 * birthday SMS compose screen. onCreate reads the school code and year from the session and starts
 * StudentLoad. StudentLoad queries the local SQLite database off the UI thread and fills parallel
 * per-student arrays plus a list of photo bytes, all indexed by row. onPostExecute binds
 * EmailAdapter to the grid, whose checkboxes write into PhoneSelection, and the send button reads
 * that array to build a comma-separated phone list.
 */
package saini.schoolmate.Teacher;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import dao.DatabaseOpenHelper;

import dbconnect.SessionManager;

import java.io.ByteArrayOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import saini.schoolmate.R;
import saini.schoolmate.school.SchComposeBirthdaySMS;

public class SchTchSendBirthdaySMS extends AppCompatActivity {
    /**
     * Parallel arrays with one slot per query row, in query order; StudentLoad sizes them with
     * getRowsCount's count, and the adapter reads them by grid position.
     */
    private String[] StPhone;
    private String[] StFname;
    private String[] StName;
    private String[] SRNNo;
    private String[] DOB;
    /**
     * Row count from getRowsCount, or -1 when the load failed; onPostExecute uses it to pick the
     * message when nothing is shown.
     */
    int rowCount=0;
    /**
     * Tick state per row, at the same index as StPhone; it is kept here rather than in the
     * recycled checkbox views so it survives scrolling.
     */
    private boolean[] PhoneSelection;
    Button btnSendSMS;

    String UserName, SchCd,Ac_Year;
    SessionManager session;
    /**
     * Mobile numbers of the loaded rows; it stays null until a first row is read, and
     * onPostExecute tests it to tell whether anything loaded.
     */
    List<String> EmailList;
    TextView txtResult;
    /**
     * One image per row, in row order, so getView can always decode an entry at its position.
     */
    List<byte[]> imagesByteList;
    private String StEmail;
    ProgressDialog progressBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sch_send_birthday_sms);

        // The spinner is shown before StudentLoad starts and dismissed in onPostExecute.
        progressBar = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);


        session = new SessionManager(getApplicationContext());
        session.checkLogin();
        imagesByteList = new ArrayList<byte[]>();

        // The school code and academic year read here filter the birthday query in StudentLoad.
        HashMap<String, String> user = session.getUserDetails();
        String Phone = user.get("Phone");
        UserName = user.get("email");
        SchCd = user.get("UDISECOCE");
        Ac_Year= user.get("AC_Year");




        txtResult=(TextView)findViewById(R.id.txtResult);

        btnSendSMS = (Button) findViewById(R.id.btnSendSMS);
        // Shown only once birthday students have been loaded
        btnSendSMS.setVisibility(View.GONE);

        btnSendSMS.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Disabled against repeated taps while the compose screen opens; it is re-enabled
                // when nothing is selected, or in onResume.
                btnSendSMS.setEnabled(false);

                String selectedPhone = null;
                int count = 0;

                // Joins the ticked numbers with ", " in row order; for ticks true, false, true
                // over phones A, B, C the result is "A, C" and count is 2.
                int size = PhoneSelection.length;
                for (int x = 0; x < size; x++) {
                    if (PhoneSelection[x]) {
                        count++;
                        if (selectedPhone == null)
                            selectedPhone = StPhone[x];
                        else
                            selectedPhone += ", " + StPhone[x];
                    }
                }

                if (count == 0) {
                    Toast.makeText(getApplicationContext(), "Please select at least one Phone", Toast.LENGTH_LONG).show();
                    btnSendSMS.setEnabled(true);
                    return;
                } else {
                    Toast.makeText(getApplicationContext(), "You've selected Total " + count + " Phone(s).", Toast.LENGTH_LONG).show();
                    Log.d("SelectedEmail", selectedPhone);
                }

                // The compose screen receives the whole selection as one string under the "Phone"
                // key.
                Intent intent = new Intent(SchTchSendBirthdaySMS.this, SchComposeBirthdaySMS.class);
                Bundle b = new Bundle();
                b.putString("Phone", selectedPhone);
                intent.putExtras(b);
                startActivity(intent);
            }
        });
        progressBar.setTitle("Loading birthday students");
        progressBar.show();
        // The query runs off the UI thread; doInBackground does not read the string argument.
        new StudentLoad().execute("");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the compose screen, the list can be sent again.
        btnSendSMS.setEnabled(true);
    }

    /**
     * Counts rows by running the query on its own connection and stepping through every row, so
     * the caller can size its arrays before reading the data. Returns -1 if the query throws; the
     * cursor and database are closed on both paths.
     */
    int getRowsCount(String query, String[] args)
    {


        SQLiteDatabase db = new DatabaseOpenHelper(SchTchSendBirthdaySMS.this).getReadableDatabase();
        Cursor cursor = null;
        int rowcount = 0;

        try {
            cursor = db.rawQuery(query, args);
            rowcount = 0;

            while (cursor!=null && cursor.moveToNext()) { rowcount++;  }
          return rowcount;

        } catch (Exception ex) {
            Log.w("Updating Error", ex.getMessage() + "");
        } finally {
            if (cursor != null && !cursor.isClosed()) {cursor.close();}
            if (db != null && db.isOpen()) { db.close();}
        }

        return -1;





    }

    /**
     * Caches a grid cell's child views in the cell's tag, so recycled cells skip findViewById.
     */
    class ViewHolder{
        CheckBox checkbox;

        TextView txtName;
        TextView txtFName;
        TextView txtSRNNo;
        TextView txtDOB;
        ImageView ImgStudent;
        int id;

    }
    /**
     * Feeds the grid from the activity's arrays. The list only gives the item count, while each
     * cell's text, photo and tick come from the parallel arrays at the same position. getItem and
     * getItemId both return the position itself.
     */
    public class EmailAdapter extends BaseAdapter {
        private Context context;
        private List<String> lis;

        private LayoutInflater mInflater;


        public EmailAdapter() {
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * This constructor, the one onPostExecute uses, leaves mInflater unset, which is why
         * getView fetches the inflater on every call.
         */
        public EmailAdapter(Context context, List<String> lis) {
            this.context = context;
            this.lis = lis;
        }

        @Override
        public int getCount() {
            return lis.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            ViewHolder holder;
            // A new cell is inflated and its views cached; a recycled one reuses the holder stored
            // in its tag.
            if(convertView== null){
                holder=new ViewHolder();
                convertView=mInflater.inflate(R.layout.student_send_birthday_sms, null);

                holder.txtName=(TextView)convertView.findViewById(R.id.txtName);
                holder.txtFName=(TextView)convertView.findViewById(R.id.txtFatherName);
                holder.txtSRNNo=(TextView)convertView.findViewById(R.id.txtSRNNo);
                holder.txtDOB=(TextView)convertView.findViewById(R.id.txtDOB);
                holder.checkbox=(CheckBox)convertView.findViewById(R.id.checkBox1);
                holder.ImgStudent=(ImageView) convertView.findViewById(R.id.ImgStudent);

                convertView.setTag(holder);
            }
            else{
                holder=(ViewHolder) convertView.getTag();
            }


            // Ids are reset to the position on every bind because cells are recycled; the checkbox
            // listener reads the id back to find which row was tapped.
            holder.checkbox.setId(position);
            holder.txtName.setId(position);
            holder.txtFName.setId(position);
            holder.txtSRNNo.setId(position);
            holder.txtDOB.setId(position);

            holder.checkbox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    CheckBox cb = (CheckBox) v;
                    int id = cb.getId();

                    // Flips the stored tick and sets the box to match, so the array, not the view,
                    // holds the selection.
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

            // Decodes the row's stored bytes, which are either the student photo or the default
            // icon added in StudentLoad.
            byte[] outImage=imagesByteList.get(position);
            Bitmap theImage = BitmapFactory.decodeByteArray(outImage, 0, outImage.length);
            holder.ImgStudent.setImageBitmap(theImage);
            holder.checkbox.setText(StPhone[position]);

            // Restores this row's own tick, since a recycled box may still show the previous row's
            // state.
            holder.checkbox.setChecked(PhoneSelection[position]);
            holder.id = position;

            return convertView;


        }

    }

    public class StudentLoad extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {


            List<String> emailList =null;
            SQLiteDatabase db = null;
            Cursor cursor = null;

            // Emptied first so image indexes line up with this load's rows.
            imagesByteList.clear();

            try {
                emailList= new ArrayList<>();
                DatabaseOpenHelper dO = new DatabaseOpenHelper(SchTchSendBirthdaySMS.this);
                db = dO.getReadableDatabase();

                String Day = "", Month = "";
                // Today's date is formatted and parsed back, and only the two-digit day and month
                // are kept. On 5 March, Day is "05" and Month "03", matching the zero-padded
                // output of SQLite strftime('%d') and strftime('%m').
                DateFormat nowDate = new SimpleDateFormat("dd MMM yyyy hh:mm:ss");
                String date = nowDate.format(Calendar.getInstance().getTime());
                SimpleDateFormat simpDate = new SimpleDateFormat("dd MMM yyyy hh:mm:ss");
                String strDt = date;
                Date dt = simpDate.parse(strDt);
                Day = (String) android.text.format.DateFormat.format("dd", dt);
                Month = (String) android.text.format.DateFormat.format("MM", dt);


                // The left join keeps students without a photo, whose ImgCont is then null.
                // Birthdays match on day and month only, whatever the year, within the user's
                // school and academic year, sorted by name.
                String query="select StudentName,FatherName,STEPS_STUDATA.SRNNo,Mobile,DOB, ImgCont from  STEPS_STUDATA left join StudentImg on STEPS_STUDATA.SRNNo = StudentImg.SRNNo where STEPS_STUDATA.SchCD = ?"
                        + " and strftime('%d',DOB)= ? and  strftime('%m',DOB) = ? and   STEPS_STUDATA.Ac_Year= ? order by STUDENTNAME";
                String[] args = {String.valueOf(SchCd), Day, Month, String.valueOf(Ac_Year)};
                cursor = db.rawQuery(query, args);

                // The arrays are sized from a second run of the same query with the same
                // arguments; the loop below then fills index i from 0 upward, one row at a time.
                rowCount=getRowsCount(query, args);
                StPhone = new String[rowCount];
                StName = new String[rowCount];
                StFname=new String[rowCount];
                SRNNo=new String[rowCount];
                DOB=new String[rowCount];
                PhoneSelection = new boolean[rowCount];

                int i=0;
                // Each row fills the same index in every array, so the arrays stay aligned for the
                // adapter.
                while (cursor.moveToNext()) {
                    emailList.add(cursor.getString(cursor.getColumnIndex("Mobile")));
                    StPhone[i] = cursor.getString(cursor.getColumnIndex("Mobile"));
                    StName[i]=cursor.getString(cursor.getColumnIndex("StudentName"));
                    StFname[i]= cursor.getString(cursor.getColumnIndex("FatherName"));
                    SRNNo[i]=cursor.getString(cursor.getColumnIndex("SRNNo"));
                    DOB[i]=cursor.getString(cursor.getColumnIndex("DOB"));

                    if(cursor.getBlob(cursor.getColumnIndex("ImgCont"))!=null) {
                        byte[] outImage=cursor.getBlob(cursor.getColumnIndex("ImgCont"));
                        imagesByteList.add(outImage);
                    }
                    else
                    {
                        // No stored photo: fall back to the default student icon
                        Bitmap bmp = BitmapFactory.decodeStream(getAssets().open("ic_student.png"));

                        // The fallback icon is re-encoded as JPEG at quality 50, so it is stored
                        // as bytes in the same way as a real photo.
                        ByteArrayOutputStream blob = new ByteArrayOutputStream();
                        bmp.compress(Bitmap.CompressFormat.JPEG, 50, blob);
                        byte[] outImage = blob.toByteArray();
                        imagesByteList.add(outImage);
                    }
                    i++;
                    // Assigned inside the loop, so with no rows EmailList keeps its earlier value,
                    // which is null on the first load.
                    EmailList = emailList;
                }
            } catch (Exception ex) {
                Log.d("jdoe Date Error", "" + ex.getMessage());
                // Marks the load as failed, as getRowsCount does, so it is not shown as no birthdays.
                rowCount = -1;
            } finally {
                // Both cursor and database are closed whether the load succeeded or threw.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }

                if (db != null && db.isOpen()) { db.close(); }
            }
            return "";
        }
        @Override
        protected void onPostExecute(String b1) {
            try {

                // The spinner is dismissed before any result is shown.
                if (progressBar.isShowing()) {
                    progressBar.dismiss();
                }
                // With rows, the grid is bound and the send button is made visible; only then can
                // its click handler read PhoneSelection.
                if (EmailList != null && EmailList.size() > 0) {
                    GridView lv = (GridView) findViewById(R.id.lv);
                    // Binds the Adapter to the GridView
                    lv.setTextFilterEnabled(true);
                    EmailAdapter adapter = new EmailAdapter( SchTchSendBirthdaySMS.this, EmailList);
                    lv.setAdapter(adapter);
                    btnSendSMS.setVisibility(View.VISIBLE);
                } else
                {
                    // A negative rowCount means the query or reading failed; otherwise an empty
                    // list means no student has a birthday today.
                    txtResult.setText(rowCount < 0 ? "Students could not be loaded" : "No Student have Birthday today");
                    Toast.makeText(getApplicationContext(), "No Student have Birthday today", Toast.LENGTH_LONG);
                }

                // Zero rows sets the no-birthday text, whichever branch ran above.
                if (rowCount==0)
                {
                    txtResult.setText("No Student have Birthday today");
                    Toast.makeText(getApplicationContext(), "No Student have Birthday today", Toast.LENGTH_SHORT);
                }

            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(), ""+ex.getMessage(), Toast.LENGTH_SHORT);

            }
        }
    }

}
