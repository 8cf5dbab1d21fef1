/*
 * Lets a teacher pick one of their assigned class, section and stream combinations, view that
 * section's students with photos and mobile numbers in a grid, and text a typed message to every
 * valid number through an HTTP SMS gateway, while also saving it as a homework row over JDBC.
 * onCreate starts TeacherClass to fill the spinners from local SQLite. Picking a section runs
 * GetPhone, which starts StudentLoad. StudentLoad publishes parallel per-student arrays that
 * EmailAdapter reads by grid position. The send button starts SaveHomeWork and one SendSMS per
 * row, and each SendSMS updates its row and the shared progress dialog.
 */
package saini.schoolmate.Teacher;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.util.AndroidRuntimeException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import dao.DatabaseOpenHelper;

import dbconnect.SessionManager;
import dbconnect.dbconnection;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOError;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import saini.schoolmate.R;

/**
 * Activity whose row data lives in parallel fields indexed by grid position; EmailList, the string
 * arrays, the flag arrays and imagesByteList must all stay the same length for EmailAdapter to
 * read them safely.
 */
public class SchTchSendHomeWork extends AppCompatActivity {
    private EditText edMessage;
    private  Spinner spinClass,spinSection,spinStream;
    private String stClass,stSection,stStream;
    SessionManager session;
    /**
     * Becomes true once StudentLoad has run a query, even one with zero rows; the send button
     * refuses to act until then.
     */
    private boolean hasData = false;
    /**
     * progressBar is a horizontal dialog that counts sends per row; progressBar1 is a spinner
     * dismissed when a student load finishes.
     */
    ProgressDialog progressBar,progressBar1;
    /**
     * Filled from the session map in onCreate: SchCd and Ac_Year filter every query, URLs is the
     * gateway endpoint, and the three SMS values are posted as gateway form fields.
     */
    String SchCd,Ac_Year,UserName,URLs,SMSHash,SMSEmail,SMSSender;
    private InterstitialAd interstitialAd;
    /**
     * Per-student row data, replaced as a whole set by StudentLoad.onPostExecute.
     */
    private String[] StPhone,StName,StFname,MsgStatus;
    /**
     * EmailList holds each student's Mobile value in grid order. Each of the three TchAssign lists
     * begins with a placeholder entry.
     */
    List<String> EmailList,TchAssignClass,TchAssignSection,TchAssignStream;
    private boolean[] PhoneSelection,PrgBshow;
    List<byte[]> imagesByteList;
    /**
     * Gateway replies read during the current send, reset to zero by the send button.
     */
    int SMS = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_sch_tch_send_home_work);
        // Locking to portrait keeps rotation from recreating the activity while its background
        // tasks hold references to it.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        progressBar=new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
        progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressBar.setProgress(0);

        progressBar1=new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
        progressBar1.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        session=new SessionManager(getApplicationContext());
        session.checkLogin();
        imagesByteList =new ArrayList<>();

        HashMap<String, String > user =session.getUserDetails();
        String Name =user.get("Phone");
        UserName=user.get("email");
        SchCd=user.get("UDISECOCE");
        Ac_Year=user.get("AC_Year");
        URLs=user.get("KEY_URL");
        SMSEmail=user.get("SMSUserName");
        SMSHash=user.get("SMSHash");
        SMSSender=user.get("SMSSender");


        spinClass= findViewById(R.id.spnrClass);
        spinStream= findViewById(R.id.spnrStream);
        spinSection= findViewById(R.id.spnrSection);
        edMessage= findViewById(R.id.edMessage);


        // Only the section spinner has a listener, so changing the class or stream alone does not
        // reload the grid until a section is picked again.
        spinSection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // A spinner reports its first selection when its adapter is set; that selection is
                // the placeholder, so no load starts until the user picks real values.
                if (!spinSection.getSelectedItem().toString().equals("Select Section")) {
                    if (!spinClass.getSelectedItem().toString().equals("Select Class") && !spinSection.getSelectedItem().toString().equals("Select Section")) {
                        GetPhone();
                    } else if (!spinClass.getSelectedItem().toString().equals("Select Class") && !spinSection.getSelectedItem().toString().equals("Select Section") && !spinStream.getSelectedItem().toString().equals("Select Stream")) {
                        GetPhone();
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        MobileAds.initialize(this, getString(R.string.admob_app_id));
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));
        // The ad is shown as soon as it finishes loading.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }
        });

        Button btnSendMsg= findViewById(R.id.btnSendtoAll);
        btnSendMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A message must be longer than five characters: "Read p" has six and passes,
                // while "Hello" has five and is ignored.
                if (hasData && edMessage.getText().toString().length() > 5) {
                    // The progress maximum counts every list entry: a sent one moves the progress
                    // when its reply or failure comes back, a skipped one at once below. Both the
                    // progress and the SMS count start again at each send.
                    int NoOfMsg = EmailList.size();
                    progressBar.setMax(NoOfMsg);
                    progressBar.show();
                    progressBar.setProgress(0);
                    SMS = 0;
                    // execute() queues tasks on AsyncTask's serial executor, so this insert runs
                    // before the first SMS post and the posts then go out one at a time in row
                    // order.
                    new SaveHomeWork(stClass, stSection, stStream, "", edMessage.getText().toString()).execute("");
                    try {
                        String Message11 = "" + edMessage.getText().toString();
                        for (int i = 0; i < EmailList.size(); i++) {
                            String snumb = EmailList.get(i);
                            // Only 10-digit entries are sent, and a missing number or any other
                            // length is skipped. The "91" prefix turns 9876543210 into
                            // 919876543210.
                            if (snumb != null && snumb.length() == 10) {
                                snumb = "91" + snumb;
                                // The fourth argument is the row index, which lets the task update
                                // that grid row. Unicode "1" selects the hex-encoded branch in
                                // doInBackground.
                                new SendSMS(Message11, snumb, "1", i).execute("");
                            } else {
                                progressBar.incrementProgressBy(1);
                            }
                        }
                        // Nothing was sent: no reply will close the dialog.
                        if (progressBar.getProgress() >= progressBar.getMax()) {
                            progressBar.dismiss();
                        }
                    } catch (Exception e) {
                        // Failures while starting the sends are shown to the user and logged; rows
                        // already queued still run.
                        Toast.makeText(getApplicationContext(), "" + e.getMessage(), Toast.LENGTH_LONG).show();
                        Log.d("MsgExp", e.getMessage());
                    }
                }
            }
        });

        new TeacherClass().execute("");

    }
    /**
     * Reads the current spinner values and reloads the student grid. The stream is kept only for
     * classes "11" and "12" and is otherwise empty, which also sets the empty stream saved with
     * the homework.
     */
    void GetPhone()
    {
        stClass = spinClass.getSelectedItem().toString();
        if(stClass.equals("11") || stClass.equals("12"))
            stStream=spinStream.getSelectedItem().toString();
        else
            stStream="";
        stSection=spinSection.getSelectedItem().toString();
        // Every call starts its own load, and the results are published in the order the loads
        // complete.
        new StudentLoad(stClass,stSection,stStream).execute("");
    }

    /**
     * Counts result rows by stepping a cursor through them, so an empty result gives 0 and a
     * failed query gives -1. It opens and closes its own database each time.
     */
    int getRowsCount(String Queury)
    {
        SQLiteDatabase db = new DatabaseOpenHelper(this).getReadableDatabase();
        Cursor crsr=null;
        int Rows = 0;
        try {
            crsr = db.rawQuery(Queury, null);
            if(crsr!=null) {
                while (crsr.moveToNext()) {
                    Rows = Rows + 1;
                }
            }
        }
        catch(Exception ex)
        {
            Log.w("Updating Error",""+ex.getMessage());
            Rows = -1;
        }
        finally {
            if(crsr!=null && !crsr.isClosed())
                crsr.close();
            if (db != null && db.isOpen())
                db.close();
        }
        return Rows;
    }


    /**
     * Caches one grid cell's views so a recycled cell skips the findViewById lookups.
     */
    class ViewHolder {
        TextView txtName,txtStatus,txtFName,txtMobile;
        int id;
        ImageView ImgStudent;
        ProgressBar msgProgress;
    }

    /**
     * Static, so the count is shared by every instance of this activity in the process; it grows
     * only when the permission is already granted and a send is attempted.
     */
    static int simSentCount;
    private static final int MY_PERMISSIONS_REQUEST_SEND_SMS =0 ;

    // method for sending the SMS
    protected void sendSIMSMSMessage(String pno, String smsMessage)
    {
        try {
            if (ContextCompat.checkSelfPermission(SchTchSendHomeWork.this, Manifest.permission.SEND_SMS)
                    != PackageManager.PERMISSION_GRANTED) {
                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(SchTchSendHomeWork.this,
                        Manifest.permission.SEND_SMS)) {

                } else {
                    // No explanation needed, we can request the permission.
                    ActivityCompat.requestPermissions(SchTchSendHomeWork.this,
                            new String[]{Manifest.permission.SEND_SMS},
                            MY_PERMISSIONS_REQUEST_SEND_SMS);
                }
            } else {
                simSentCount++;
                SmsManager smsManager = SmsManager.getDefault();
                // divideMessage splits the text into parts that each fit one SMS, and
                // sendMultipartTextMessage delivers them as one joined message; the null intents
                // mean no sent or delivery callbacks.
                ArrayList parts = smsManager.divideMessage(smsMessage);
                // send the message to the destination
                smsManager.sendMultipartTextMessage(pno, null, parts, null, null);
            }
        }
        catch (Exception er)
        {
            Toast.makeText(getApplicationContext(),er.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
        }
    }

    /**
     * Takes its row count from the list it is given, but reads each row's text, flags and image
     * from the activity's current arrays at the same position.
     */
    public class EmailAdapter extends BaseAdapter {
        private Context context;
        private List<String> lis;
        private LayoutInflater mInflater;
        /**
         * Only this constructor sets the inflater; getView fetches it again on every call, so
         * either constructor works.
         */
        public EmailAdapter() {
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public EmailAdapter(Context pContext, List<String> phoneList) {
            this.context = pContext;
            this.lis = phoneList;
        }
        public int getCount() {
            return lis.size();
        }
        /**
         * Returns the position rather than row data; nothing in this screen reads items from the
         * adapter.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {


            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View vi = convertView;

            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();

                vi = mInflater.inflate(R.layout.student_send_sms, null);
                holder.txtName= vi.findViewById(R.id.txtName);
                holder.txtFName= vi.findViewById(R.id.txtFatherName);
                holder.txtStatus= vi.findViewById(R.id.txtStatus);
                holder.txtMobile= vi.findViewById(R.id.txtMobile);
                holder.ImgStudent=vi.findViewById(R.id.ImgStudent);
                holder.msgProgress= vi.findViewById(R.id.msgProgress);
                vi.setTag(holder);
            } else {
                holder = (ViewHolder) vi.getTag();
            }

            // Each view's id is set to its row position, which lets the progress bar's click
            // listener recover the row index.
            holder.txtMobile.setId(position);
            holder.txtName.setId(position);
            holder.txtFName.setId(position);
            holder.txtStatus.setId(position);
            holder.msgProgress.setId(position);
            holder.ImgStudent.setId(position);
            holder.msgProgress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ProgressBar pr=(ProgressBar)view;
                    int ID=pr.getId();

                }
            });
            holder.txtName.setText("Name :"+StName[position]);
            holder.txtFName.setText("F/Name :"+StFname[position]);
            holder.txtStatus.setText(MsgStatus[position]);

            // The spinner is visible only between a row's SendSMS onPreExecute and onPostExecute.
            if(PrgBshow[position])
            {
                holder.msgProgress.setVisibility(View.VISIBLE);
            }
            else {
                holder.msgProgress.setVisibility(View.GONE);
            }
            // Decoded on every bind. The bytes are either the stored blob or the default JPEG
            // built in StudentLoad; bytes that cannot be decoded give a null bitmap, which leaves
            // the image empty.
            byte []bytes=imagesByteList.get(position);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            holder.ImgStudent.setImageBitmap(bitmap);
            holder.txtMobile.setText(StPhone[position]);
            holder.id = position;
            return vi;
        }
    }
    /**
     * Queries the students of one class, section and stream on a background thread, then swaps the
     * results into the activity and rebuilds the grid.
     */
    public class StudentLoad extends AsyncTask<String, String, String> {
        String stClass,StSection,StStream;
        // doInBackground fills these, not the activity's fields of the same names; onPostExecute
        // hands them over on the UI thread, so a reload never changes the rows under the grid or
        // under sends still running.
        String[] StPhone,StName,StFname,MsgStatus;
        boolean[] PrgBshow,PhoneSelection;
        List<byte[]> imagesByteList;
        List<String> EmailList;
        StudentLoad(String Class,String Sec,String Stream)
        {
            stClass=Class;
            StSection=Sec;
            StStream=Stream;
        }
        @Override
        protected void onPostExecute(String r) {
            try {
                // Closes the spinner dialog before the grid is rebuilt.
                progressBar1.dismiss();
                if (EmailList != null) {
                    SchTchSendHomeWork.this.StPhone = StPhone; SchTchSendHomeWork.this.StName = StName; SchTchSendHomeWork.this.StFname = StFname;
                    SchTchSendHomeWork.this.MsgStatus = MsgStatus; SchTchSendHomeWork.this.PrgBshow = PrgBshow; SchTchSendHomeWork.this.PhoneSelection = PhoneSelection;
                    SchTchSendHomeWork.this.imagesByteList = imagesByteList; SchTchSendHomeWork.this.EmailList = EmailList;
                }

                GridView gridView= findViewById(R.id.lv);
                gridView.setTextFilterEnabled(true);
                // A new adapter is built on each load, so the grid is redrawn from the arrays just
                // published.
                gridView.setAdapter(new EmailAdapter(SchTchSendHomeWork.this, EmailList));
            }
            catch (Exception e)
            {

            }
        }
        @Override
        protected String doInBackground(String... args) {

            List<String> lis = null;
            SQLiteDatabase db = null;
            Cursor crsr = null;
            try {
                lis = new ArrayList<>();
                // images are indexed by row, so each load starts a fresh list
                imagesByteList = new ArrayList<>();
                db = new DatabaseOpenHelper(SchTchSendHomeWork.this).getReadableDatabase();

                String Quer = "";
                String[] QuerArgs;
                // Pre-Nursery through class 10 match on class and section only. Any other class
                // value, such as "11", adds the Stream = ? filter using the stream captured in
                // GetPhone.
                if (stClass.equals("Pre-Nursery") || stClass.equals("Nursery") || stClass.equals("LKG") || stClass.equals("UKG") || stClass.equals("1") || stClass.equals("2") || stClass.equals("3") || stClass.equals("4") || stClass.equals("5") || stClass.equals("6") || stClass.equals("7") || stClass.equals("8") || stClass.equals("9") || stClass.equals("10")) {
                    // The left join keeps students who have no StudentImg row, with ImgCont null
                    // for them. Ordering by name fixes the grid order and the order in which
                    // messages are sent.
                    Quer = "select StudentName,FatherName,STEPS_STUDATA.SRNNo,Mobile, ImgCont from  STEPS_STUDATA left join StudentImg on STEPS_STUDATA.SRNNo = StudentImg.SRNNo where STEPS_STUDATA.SchCD = ? and  STEPS_STUDATA.Ac_Year= ? and curClass= ? and ClSEC = ? order by StudentName";
                    QuerArgs = new String[]{SchCd, Ac_Year, stClass, StSection};
                } else {
                    Quer = "select StudentName,FatherName,STEPS_STUDATA.SRNNo,Mobile, ImgCont from  STEPS_STUDATA left join StudentImg on STEPS_STUDATA.SRNNo = StudentImg.SRNNo where STEPS_STUDATA.SchCD = ? and  STEPS_STUDATA.Ac_Year= ? and curClass= ? and ClSEC = ? and Stream = ? order by StudentName";
                    QuerArgs = new String[]{SchCd, Ac_Year, stClass, StSection, StStream};
                }


                crsr = db.rawQuery(Quer, QuerArgs);
                // The arrays are sized from the cursor's count before iterating, and i fills them
                // in step with lis and imagesByteList.
                int Rows = crsr.getCount();
                StPhone = new String[Rows];
                StName = new String[Rows];
                StFname = new String[Rows];
                MsgStatus = new String[Rows];
                PrgBshow = new boolean[Rows];
                PhoneSelection = new boolean[Rows];

                // This is set before any row is read, so an empty section still enables sending.
                // In that case NoOfMsg is 0 and the send button's final check closes the dialog at
                // once.
                hasData = true;
                if (crsr != null) {
                    int i = 0;

                    while (crsr.moveToNext()) {
                        // lis and StPhone both take the Mobile column, so EmailList.get(i) and
                        // StPhone[i] name the same student.
                        lis.add(crsr.getString(crsr.getColumnIndex("Mobile")));

                        StPhone[i] = crsr.getString(crsr.getColumnIndex("Mobile"));
                        StName[i] = crsr.getString(crsr.getColumnIndex("StudentName"));
                        StFname[i] = crsr.getString(crsr.getColumnIndex("FatherName"));
                        PrgBshow[i] = false;
                        MsgStatus[i] = "Pending";
                        PhoneSelection[i] = false;

                        if (crsr.getBlob(crsr.getColumnIndex("ImgCont")) != null) {
                            byte[] byteArray = crsr.getBlob(crsr.getColumnIndex("ImgCont"));
                            imagesByteList.add(byteArray);

                        } else {
                            // Students without a photo get the bundled asset, recompressed as JPEG
                            // at quality 50. Every row then gets an image entry, which keeps
                            // imagesByteList aligned with the arrays.
                            Bitmap icon = BitmapFactory.decodeStream(getAssets()
                                    .open("ic_student.png"));

                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            icon.compress(Bitmap.CompressFormat.JPEG, 50, stream);
                            byte[] byteArray = stream.toByteArray();
                            imagesByteList.add(byteArray);

                        }
                        i = i + 1;
                    }
                }
                // EmailList is set only when the whole query succeeds. On an exception the
                // previous list and send targets stay in place.
                EmailList = lis;

            } catch (IOError er) {
                // Every failure is only logged; the task still returns and onPostExecute runs with
                // whatever was filled.
                Log.d("jdoe", "" + er.getMessage());
            } catch (AndroidRuntimeException er) {
                Log.d("jdoe", "" + er.getMessage());
            } catch (NullPointerException er) {
                Log.d("jdoe", "" + er.getMessage());
            } catch (Exception er) {
                Log.d("jdoe", "" + er.getMessage());
            } finally {
                // The cursor and database are closed even after a failure, since both are opened
                // anew on each load.
                if (crsr != null && !crsr.isClosed())
                    crsr.close();
                if (db != null && db.isOpen())
                    db.close();
            }
            return "";

        }
    }

    /**
     * Posts one message to one number through the gateway and reflects the reply in that student's
     * grid row and in the shared send progress.
     */
    public class SendSMS extends AsyncTask<String, String, String> {
        String Message, PNumber, Unicode, msgStatus;
        /**
         * RowNo is the grid row this send updates; msgStatus holds the gateway's status text, or
         * null when none was parsed.
         */
        int i = 0, RowNo;
        // The rows this send belongs to: a section picked meanwhile gives the grid new arrays.
        boolean[] PrgBshow = SchTchSendHomeWork.this.PrgBshow;
        String[] MsgStatus = SchTchSendHomeWork.this.MsgStatus;

        public SendSMS(String Message, String PNumbers, String Unicode, int rowNo) {
            this.Message = Message;
            this.PNumber = PNumbers;
            this.Unicode = Unicode;
            this.RowNo = rowNo;
        }

        public String encodeMessage(String message) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("@U");
            for (char letter : message.toCharArray()) {
                stringBuilder.append(String.format("%04x", (int) letter));
            }

            return stringBuilder.toString();
        }
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the post: it shows the row's spinner and "Sending..."
            // status. Replacing the adapter forces the grid to redraw.
            PrgBshow[RowNo] = true;
            MsgStatus[RowNo] = "Sending...";
            GridView gridView = (GridView) findViewById(R.id.lv);
            gridView.setAdapter(new EmailAdapter(SchTchSendHomeWork.this, EmailList));
        }

        @Override
        protected void onPostExecute(String r) {
            // Each send moves the progress on by one, whether or not a gateway reply was read;
            // the SMS counter, which doInBackground increments only after a reply, is the total.
            progressBar.incrementProgressBy(1);
            PrgBshow[RowNo] = false;
            // When no reply was parsed, the status is null and the row's status text shows empty.
            MsgStatus[RowNo] = msgStatus;
            GridView gridView = (GridView) findViewById(R.id.lv);
            gridView.setAdapter(new EmailAdapter(SchTchSendHomeWork.this, EmailList));
            // The toast and dismissal happen only once progress reaches the maximum set in the send
            // button handler.
            if (progressBar.getProgress() >= progressBar.getMax()) {
                Toast.makeText(getApplicationContext(), "Total: " + SMS + " SMS sent sucessfully", Toast.LENGTH_LONG).show();
                if (progressBar.isShowing())
                    progressBar.dismiss();
            }
        }

        /**
         * Reads the reply's "status" field. Malformed JSON or a missing key leaves msgStatus at
         * its previous value, which is null for a fresh task.
         */
        String ParseMessageStatus(String JSONStr) {
            try {
                JSONObject jsonRootObject = new JSONObject(JSONStr);
                msgStatus = jsonRootObject.getString("status");
            } catch (Exception e) {
            }
            return msgStatus;
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                String Msg = this.Message, Numbers = this.PNumber;
                // Android's default charset is UTF-8, so this round trip through UTF-8 bytes
                // leaves the text unchanged.
                Msg = new String(Msg.getBytes("UTF8"));
                URL url;


                // The button always passes "1", so messages go out hex-encoded. The encoding keeps
                // the whole body ASCII, so its char count and byte count agree for Content-Length.
                if (Unicode.equals("1")) {
                    String user = "username=" + SMSEmail;
                    String hash = "&hash=" + SMSHash;
                    String message = "&message=" + encodeMessage(new String(Msg.getBytes()));
                    String sender = "&sender=" + SMSSender; //This is who the message appears to be from.
                    String numbers = "&numbers=" + Numbers;
                    url = new URL(URLs);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // The body is plain key=value pairs joined by "&", with the unicode flag
                    // echoing the mode chosen here.
                    String data = user + hash + numbers + message + sender + "&unicode=" + Unicode;
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Length", Integer.toString(data.length()));
                    conn.getOutputStream().write(data.getBytes("UTF-8"));
                    // Reading the response waits for the gateway. An error status or network
                    // failure throws, so SMS is not incremented and the row keeps a null status.
                    BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    final StringBuffer stringBuffer = new StringBuffer();
                    String line;
                    while ((line = rd.readLine()) != null) {
                        stringBuffer.append(line);
                    }
                    rd.close();
                    msgStatus = ParseMessageStatus(stringBuffer.toString());
                    Log.d("SMS Status", "" + msgStatus);
                    // Only one SendSMS runs at a time on the serial executor, so these increments
                    // never overlap.
                    SMS = SMS + 1;

                } else {
                    // Same request with the message posted as raw text.
                    String user = "username=" + SMSEmail;
                    String hash = "&hash=" + SMSHash;
                    String message = "&message=" + Msg;
                    String sender = "&sender=" + SMSSender; //This is who the message appears to be from.
                    String numbers = "&numbers=" + Numbers;
                    url = new URL(URLs);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    String data = user + hash + numbers + message + sender + "&unicode=" + Unicode;
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Length", Integer.toString(data.length()));
                    conn.getOutputStream().write(data.getBytes("UTF-8"));
                    BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    final StringBuffer stringBuffer = new StringBuffer();
                    String line;
                    while ((line = rd.readLine()) != null) {
                        stringBuffer.append(line);
                    }
                    rd.close();
                    msgStatus = ParseMessageStatus(stringBuffer.toString());
                    Log.d("SMS Status", "" + msgStatus);
                    SMS = SMS + 1;
                }
            } catch (Exception ex) {
                Log.d("SMS Er", "" + ex.getMessage());
            }
            return msgStatus;
        }
    }

    /**
     * Inserts one homework row through the JDBC connection, and nothing is written when no
     * connection is returned. Started by the send button; this screen has no subject input.
     */
    public class SaveHomeWork extends AsyncTask< String, String, String>
    {
        /**
         * Fields capture the button handler's values at creation, so later spinner changes do not
         * affect this insert.
         */
        int i=0;String stClass,stSection,stStream,Subject, HomeWork="";
        SaveHomeWork(String Class,String Section,String Stream,String Sub,String Home)
        {
            stClass=Class;
            stSection=Section;
            stStream=Stream;
            Subject=Sub;
            HomeWork=Home;
        }

        @Override
        protected String doInBackground(String... strings) {
            try{
                // With no connection returned, the insert is skipped and the task ends quietly.
                Connection con  = dbconnection.getConnection();
                if(con!=null) {
                    PreparedStatement st = con.prepareStatement(" Insert into SchHomeWork(TchID,Schcd ,stClass ,  stSection , stream , Subject , HomeWork, WorkDate,Ac_year)  values (?,?,?,?,?,?,?,?,?)");


                    Calendar c = Calendar.getInstance();
                    // The work date is stored as text in the device locale's default date and time
                    // style, not as a SQL date.
                    DateFormat df = DateFormat.getDateTimeInstance();
                    String formattedDate = df.format(c.getTime());
                    // The teacher id written is the session's email value. Parameters 1 to 9
                    // follow the column order of the insert.
                    st.setString(1, UserName);
                    st.setString(2, SchCd);
                    st.setString(3, stClass);
                    st.setString(4, stSection);
                    st.setString(5, stStream);
                    st.setString(6, Subject);
                    st.setString(7, HomeWork);
                    st.setString(8, formattedDate);
                    st.setString(9, Ac_Year);
                    st.executeUpdate();
                }
            }
            catch (IOError er)
            {
                Log.d("jdoe" , er.getMessage());
            }
            catch (AndroidRuntimeException er)
            {
                Log.d("jdoe" , er.getMessage());
            }
            catch (NullPointerException er){
                Log.d("jdoe" , er.getMessage());
            }
            catch (Exception er) {
                Log.d("jdoe" , er.getMessage());
            }
            return "";
        }
        /**
         * Nothing is shown after saving; the send progress reflects only the SMS posts.
         */
        @Override
        protected void onPostExecute(String r) {

        }
    }
    /**
     * Loads the teacher's assigned classes, sections and streams from SQLite and binds them to the
     * three spinners.
     */
    public class TeacherClass extends AsyncTask<String, String, String> {
        @Override
        protected void onPostExecute(String r) {
            // Binding the adapters makes each spinner select its placeholder entry at index 0,
            // which the section listener ignores.
            ArrayAdapter<String> contactsAdapter = new ArrayAdapter<String>(SchTchSendHomeWork.this, android.R.layout.simple_spinner_item, TchAssignClass);
            contactsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinClass.setAdapter(contactsAdapter);

            ArrayAdapter<String> contactsAdapterSection = new ArrayAdapter<String>(SchTchSendHomeWork.this, android.R.layout.simple_spinner_item, TchAssignSection);
            contactsAdapterSection.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinSection.setAdapter(contactsAdapterSection);

            ArrayAdapter<String> contactsAdapterStream = new ArrayAdapter<String>(SchTchSendHomeWork.this, android.R.layout.simple_spinner_item, TchAssignStream);
            contactsAdapterStream.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinStream.setAdapter(contactsAdapterStream);
            // Closes the send dialog in case it is showing.
            progressBar.dismiss();
        }
        @Override
        protected String doInBackground(String... args) {
            Cursor c = null;
            SQLiteDatabase db = new DatabaseOpenHelper(SchTchSendHomeWork.this).getReadableDatabase();
            try {

                String Class="", Sec, Stream="";
                // The lists are rebuilt with the placeholder first, so index 0 always holds the
                // "Select ..." text that GetPhone's callers compare against.
                TchAssignClass = new ArrayList<>();
                TchAssignSection = new ArrayList<>();
                TchAssignStream = new ArrayList<String>();

                TchAssignClass.add("Select Class");
                TchAssignSection.add("Select Section");
                TchAssignStream.add("Select Stream");
                // Only rows for this school, this user and this academic year are read.
                c = db.rawQuery("select * from steps_AssignClass where schcd = ? and UserName = ? and Ac_year = ?", new String[]{SchCd, UserName, Ac_Year});
                if (c != null) {
                    while (c.moveToNext()) {
                        Class = c.getString(c.getColumnIndex("AssignClass"));
                        Sec = c.getString(c.getColumnIndex("Section"));
                        // A null stream keeps the value from an earlier row, starting from empty,
                        // so an empty string can become a stream choice.
                        if(c.getString(c.getColumnIndex("stream"))!=null)
                            Stream = c.getString(c.getColumnIndex("stream"));

                        // The contains checks remove duplicates. The three lists are filled
                        // independently, so a section can be picked with any class, not only the
                        // one it was assigned with.
                        if (!TchAssignClass.contains(Class))
                            TchAssignClass.add(Class);
                        if (!TchAssignSection.contains(Sec))
                            TchAssignSection.add(Sec);
                        if (!TchAssignStream.contains(Stream))
                            TchAssignStream.add(Stream);



                    }
                }
            } catch (Exception exx) {
                Log.d("jdoe" , exx.getMessage());
            } finally {

                // Closing here runs after success or failure, and onPostExecute still binds
                // whatever the lists hold.
                if (c != null && !c.isClosed())
                    c.close();
                if (db != null && db.isOpen())
                    db.close();


            }
            return "";

        }
    }
}
