/*
 * Runs a staff attendance screen driven by a USB fingerprint scanner. The scanner is found and
 * initialised when the screen opens, and again from a broadcast receiver on attach, permission and
 * detach. A capture button starts a scan, and the SDK reports back through the interface
 * callbacks. A finished capture stores its template in t1 and starts a lookup for the employee
 * number typed on the keypad. Each database step is an AsyncTask whose onPostExecute starts the
 * next one on the UI thread, so the steps run one after another and share one JDBC connection. The
 * school code from the login session filters every query, and all dates and times come from the
 * device clock.
 */
package saini.schoolmate.school;

import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.acpl.access_computech_fm220_sdk.FM220_Scanner_Interface;
import com.acpl.access_computech_fm220_sdk.acpl_FM220_SDK;
import com.acpl.access_computech_fm220_sdk.fm220_Capture_Result;
import com.acpl.access_computech_fm220_sdk.fm220_Init_Result;

import dbconnect.SessionManager;
import dbconnect.dbconnection;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import saini.schoolmate.R;

/**
 * Marks staff attendance by fingerprint. The employee number is typed on the on-screen keypad, one
 * finger is captured, and it is compared with that employee's stored templates. On a match the
 * chain is getWorkingHour, then CheckAttendance, then AddAttendance or UpdateAttendance, then
 * withImageView, with one connection passed along and closed where the chain ends.
 */
public class schMarkBioAttendance extends AppCompatActivity implements FM220_Scanner_Interface{

    /**
     * Its text at capture time is the employee number used for the template lookup, the attendance
     * queries and the inserted row.
     */
    EditText EdCode;
    /**
     * SchCd is the school code read from the session in onCreate and bound into each query below.
     */
    String UserName,SchCd,Ac_year;

    Button img0,img1,img2,img3,img4,img5,img6,img7,img8,img9,imgReset,imgBack;
    private UsbManager manager;
    private UsbDevice usb_Dev;
    /**
     * Action of the broadcast that carries the user's answer to a USB permission request. The same
     * string builds mPermissionIntent and the receiver's filter, so both must stay equal.
     */
    private static final String ACTION_USB_PERMISSION = "com.access.testappfm220.USB_PERMISSION";
    private PendingIntent mPermissionIntent;
    private TextView textMessage,TxtStatus;
    ProgressDialog progressBar;
    /**
     * Every path through the device lookup in onCreate assigns this, so the receiver and callbacks
     * have an instance even when no scanner was attached at start.
     */
    private acpl_FM220_SDK FM220SDK;
    private static final String Telecom_Device_Key = "";
    SessionManager session;
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sch_mark_bio_attendance);

        EdCode= (EditText) findViewById(R.id.EdCode) ;
        textMessage = (TextView) findViewById(R.id.textMessage);
        TxtStatus= (TextView) findViewById(R.id.TxtStatus);

        session = new SessionManager(getBaseContext());
        session.checkLogin();
        HashMap<String, String> user = session.getUserDetails();
        UserName = user.get("email");
        SchCd = user.get("UDISECOCE");
        Ac_year = user.get("AC_Year");

        // One spinner is shared by the whole chain. It is shown when a lookup or the working-hour
        // step starts, and dismissed by whichever step ends the chain.
        progressBar = new ProgressDialog(this,R.style.AppTheme_Dark_Dialog);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Each digit button appends its digit to the employee number, so pressing 1, 0 and 4 gives
        // "104".
        img0 = (Button) findViewById(R.id.img0);
        img0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EdCode.setText(EdCode.getText()+"0");
            }
        });
        img1 = (Button) findViewById(R.id.img1);
        img1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EdCode.setText(EdCode.getText()+"1");
            }
        });
        img2 = (Button) findViewById(R.id.img2);
        img2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EdCode.setText(EdCode.getText()+"2");
            }
        });

        img3 = (Button) findViewById(R.id.img3);
        img3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EdCode.setText(EdCode.getText()+"3");
            }
        });
        img4 = (Button) findViewById(R.id.img4);
        img4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EdCode.setText(EdCode.getText()+"4");
            }
        });
        img5 = (Button) findViewById(R.id.img5);
        img5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EdCode.setText(EdCode.getText()+"5");
            }
        });
        img6 = (Button) findViewById(R.id.img6);
        img6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EdCode.setText(EdCode.getText()+"6");
            }
        });
        img7 = (Button) findViewById(R.id.img7);
        img7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EdCode.setText(EdCode.getText()+"7");
            }
        });
        img8 = (Button) findViewById(R.id.img8);
        img8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EdCode.setText(EdCode.getText()+"8");
            }
        });
        img9 = (Button) findViewById(R.id.img9);
        img9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EdCode.setText(EdCode.getText()+"9");
            }
        });

        // The back button clears the whole number, not just its last digit.
        imgBack = (Button) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EdCode.setText("");
            }
        });
        // Capture stays disabled until a scanner initialises successfully, either here or in the
        // receiver; a failed init disables it again.
        imgReset = (Button) findViewById(R.id.imgReset);
        imgReset.setEnabled(false) ;

        imgReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				// Starts a capture whose result arrives in ScanCompleteFM220. The old image is
				// cleared first so it is not shown while waiting.
				textMessage.setText("Pl wait..");
                Toast.makeText(getBaseContext(),"Server Matching now...",Toast.LENGTH_LONG).show();
                imageView.setImageBitmap(null);
                FM220SDK.CaptureFM220(2);
            }
        });
        imageView=(ImageView)findViewById(R.id.imageView);
        try {
            // The saved "FM220type" flag records whether the last scanner seen used telecom mode.
            // It defaults to true and sets the SDK mode when the attached device is not one of the
            // two known scanners.
            SharedPreferences sharedPreferences = getSharedPreferences("last_FM220_type", MODE_PRIVATE);
            boolean last_fm220_type = sharedPreferences.getBoolean("FM220type", true);
            manager = (UsbManager) getSystemService(Context.USB_SERVICE);
            // The permission answer comes back as a broadcast with this action and is handled by
            // the receiver registered below. The flag is only added on API 16 and later.
            Intent intent_landing = new Intent(ACTION_USB_PERMISSION);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                intent_landing.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            mPermissionIntent = PendingIntent.getBroadcast(getBaseContext(), 1, intent_landing, 0);
            IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
            filter.addAction(ACTION_USB_PERMISSION);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            // Registered for the whole life of the screen and unregistered in onDestroy.
            registerReceiver(mUsbReceiver, filter);
            HashMap <String, UsbDevice> deviceHashMap;
            deviceHashMap = manager.getDeviceList();
            Collection <UsbDevice> Col;
            Col = deviceHashMap.values();
            Iterator <UsbDevice> iterator_landing = Col.iterator();
            UsbDevice device = null;
            // Walks the attached USB devices and builds an SDK instance for each one. The loop
            // stops at the first device with vendor 0X0BCA and product 0X8225 or 0X8220, so any
            // second scanner is ignored.
            while (iterator_landing.hasNext()) {
                UsbDevice usb_Dev = iterator_landing.next();
                int productID = usb_Dev.getProductId();
                int vendorID = usb_Dev.getVendorId();
                // Choose the SDK mode from the attached scanner, otherwise from the last used type
                boolean is_FM220_telecom = false;
                // Product 0X8225 builds telecom mode and 0X8220 builds normal mode. For example, a
                // lone 0X8220 device with a saved flag of true builds normal mode, and the block
                // below then rewrites the flag to false.
                if ((productID == 0X8225) && (vendorID == 0X0BCA)) {
                    FM220SDK = new acpl_FM220_SDK(getApplicationContext(), this, Boolean.TRUE);
                    is_FM220_telecom = true;
                } else if ((productID == 0X8220) && (vendorID == 0X0BCA)) {
                    FM220SDK = new acpl_FM220_SDK(getApplicationContext(), this, Boolean.FALSE);
                    is_FM220_telecom = false;
                } else {
                    FM220SDK = new acpl_FM220_SDK(getApplicationContext(), this, last_fm220_type);
                    is_FM220_telecom = last_fm220_type;
                }
                // The flag is only written when it changes, so the next start uses the same mode
                // even if the scanner is unplugged.
                if (last_fm220_type != is_FM220_telecom) {
                    SharedPreferences.Editor Ed = sharedPreferences.edit();
                    Ed.putBoolean("FM220type", is_FM220_telecom);
                    Ed.apply();
                }
                if (((productID == 0X8225) || (productID == 0X8220)) && (vendorID == 0X0BCA)) {
                    // Without permission the scanner is only requested here; initialisation then
                    // happens in the receiver once the granted broadcast arrives.
                    if (!manager.hasPermission(usb_Dev)) {
                        textMessage.setText("FM220 requesting permission");
                        manager.requestPermission(usb_Dev, mPermissionIntent);
                    } else {
                        final fm220_Init_Result Res;
                        Intent intent=getIntent();
                        // When the screen was opened by a USB-attach intent, finishAffinity ends
                        // this activity and those below it in the task that share its affinity.
                        // The rest of this block still runs.
                        if (intent != null && UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())) {
                            finishAffinity();
                        }
                        if (is_FM220_telecom) { Res = FM220SDK.InitScannerFM220(manager, usb_Dev, Telecom_Device_Key); }
                        else { Res = FM220SDK.InitScannerFM220(manager, usb_Dev, ""); }

                        if (Res.getResult()) {
                            textMessage.setText("FM220 ready. " + Res.getSerialNo());
                            EnableCapture();
                            imgReset.setEnabled(true) ;
                        } else {
                            textMessage.setText("Error :-" + Res.getError());
                            imgReset.setEnabled(false) ;
                            DisableCapture();
                             }

                    }
                    // Records the scanner found, so the check after the loop can tell whether one
                    // was present.
                    device = usb_Dev;
                    break;
                }

            }
            // With no scanner found, an SDK is still built from the saved type so the receiver's
            // attach branch can call FM220isTelecom and InitScannerFM220 later.
            if (device == null) {
                textMessage.setText("Pl connect FM220");
                FM220SDK = new acpl_FM220_SDK(getApplicationContext(), this, last_fm220_type);
            }

        } catch (Exception e) {
            Toast.makeText(getBaseContext(),"Data Access Err"+e.getMessage(),Toast.LENGTH_LONG).show();
        }

    }
    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(mUsbReceiver);
        super.onDestroy();
    }
    private void EnableCapture(){
            }
    /**
     * Only clears the scan image; callers enable and disable the capture button separately.
     */
    private void DisableCapture() {
        imageView.setImageBitmap(null);
    }

    /** Closes the lookup chain's connection, and with it its statements and result sets. */
    private void closeConnection(Connection DbConn) {
        // Called where the chain ends: on the mismatch path of getFingerPrint, in AddAttendance
        // and in UpdateAttendance. A null connection is skipped, and a close failure is only
        // logged.
        try {
            if (DbConn != null) DbConn.close();
        } catch (Exception e) {
            Log.w("Err", "" + e.getMessage());
        }
    }

    @Override
    public void ScannerProgressFM220(boolean DisplayImage, final Bitmap ScanImage, boolean DisplayText, final String statusMessage) {
        // SDK callbacks are posted to the UI thread because views may only be changed there. The
        // two flags choose whether the text, the image or both are updated.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (DisplayText) {
                    textMessage.setText(statusMessage);
                    textMessage.invalidate();
                }
                if (DisplayImage) {
                    imageView.setImageBitmap(ScanImage);
                    imageView.invalidate();
                }
            }
        });
    }

    /**
     * Called by the SDK when a capture finishes. A good capture shows its image and, if no lookup
     * is pending, starts one.
     */
    @Override
    public void ScanCompleteFM220(final fm220_Capture_Result result) {

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (FM220SDK.FM220Initialized()) EnableCapture();
                    if (result.getResult()) {
                        imageView.setImageBitmap(result.getScanImage());
                        // t1 also acts as a busy flag: it is non-null from here until
                        // getFingerPrint's onPostExecute clears it. A second capture during a
                        // lookup therefore shows its image and quality but starts no second
                        // lookup.
                        if (t1 == null ) {
                            t1 = result.getISO_Template();
                            // The employee number is read at capture time, so editing it
                            // afterwards does not change a lookup that is already running.
                            String Empno= EdCode.getText().toString();
                            getFingerPrint  ChkFinger = new getFingerPrint (Empno);
                            ChkFinger.execute("");
                            // Dismissed later by withImageView, by AddAttendance or
                            // UpdateAttendance on a failed save, or on the mismatch path.
                            progressBar.show();
                        }
                        // Shown for every good capture, including one that started no lookup.
                        textMessage.setText("Success NFIQ:" + Integer.toString(result.getNFIQ()) + "  SrNo:" + result.getSerialNo());
                    } else {
                        imageView.setImageBitmap(null);
                        textMessage.setText(result.getError());
                    }
                    imageView.invalidate();
                    textMessage.invalidate();
                }catch(Exception e){
                    Toast.makeText(getBaseContext(),"Scanning"+e.getMessage(),Toast.LENGTH_LONG).show();
                }

            }
        });
    }
    /**
     * Result of the SDK's own match mode, which only updates the status text and image. Attendance
     * matching is done in getFingerPrint with MatchFM220 instead.
     */
    @Override
    public void ScanMatchFM220(final fm220_Capture_Result _result) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (FM220SDK.FM220Initialized()) EnableCapture();
                if (_result.getResult()) {
                    imageView.setImageBitmap(_result.getScanImage());
                    textMessage.setText("Finger matched" + "\n" + "Success NFIQ:" + Integer.toString(_result.getNFIQ()) );
                } else {
                    imageView.setImageBitmap(null);
                    textMessage.setText("Finger not matched" + "\n" + _result.getError());
                }
                imageView.invalidate();
                textMessage.invalidate();
            }
        });
    }
    /**
     * Keeps the scanner state in step with USB events. Detach shuts the SDK down, a granted
     * permission initialises the scanner, and attach either requests permission or initialises at
     * once. Each branch acts only on products 0X8225 or 0X8220 with vendor 0X0BCA.
     */
    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        public void onReceive(Context Ctx, Intent intent_landing) {
            int vendor_id;
            int product_id;
            String action = intent_landing.getAction();
            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                UsbDevice usb_Dev;
                usb_Dev = intent_landing.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                product_id = usb_Dev.getProductId();
                vendor_id = usb_Dev.getVendorId();

                if (((product_id == 0X8225) || (product_id == 0X8220)) && (vendor_id == 0X0BCA)) {
                    // Stops any running capture before releasing the scanner, then clears the
                    // shown image.
                    FM220SDK.stopCaptureFM220();
                    FM220SDK.unInitFM220();
                    schMarkBioAttendance.this.usb_Dev = null;
                    textMessage.setText("FM220 disconnected");
                    DisableCapture();
                }
            }

            if (ACTION_USB_PERMISSION.equals(action)) {
                synchronized (this) {
                    UsbDevice usb_Dev = intent_landing.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    // Permission counts as denied when the extra is missing, so such a broadcast
                    // takes the blocked branch.
                    if (intent_landing.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if (usb_Dev != null) {
                            product_id = usb_Dev.getProductId();
                            vendor_id = usb_Dev.getVendorId();

                            if (((product_id == 0X8225) || (product_id == 0X8220)) && (vendor_id == 0X0BCA)) {
                                // This is where initialisation finishes after onCreate or the
                                // attach branch asked for permission. Success enables capture and
                                // failure disables it.
                                final fm220_Init_Result Res = FM220SDK.InitScannerFM220(manager, usb_Dev, "");

                                if (Res.getResult()) {
                                    textMessage.setText("FM220 ready. " + Res.getSerialNo());
                                    imgReset.setEnabled(true);
                                    EnableCapture();
                                } else {
                                    textMessage.setText("Error :-" + Res.getError());
                                    DisableCapture();
                                    imgReset.setEnabled(false);
                                }
                            }
                        }
                    } else {
                        textMessage.setText("User Blocked USB connection");
                        textMessage.setText("FM220 ready");
                        DisableCapture();
                    }
                }
            }
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                synchronized (this) {
                    final fm220_Init_Result Res;
                    UsbDevice usb_Dev = intent_landing.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (usb_Dev != null) {
                        product_id = usb_Dev.getProductId();
                        vendor_id = usb_Dev.getVendorId();

                        // A scanner whose product disagrees with the mode the SDK was built with
                        // closes the screen, since this screen only picks the mode when it builds
                        // the SDK in onCreate. For example, an SDK built for 0X8220 followed by an
                        // attached 0X8225 shows the wrong-type toast and finishes.
                        if ((product_id == 0X8225) && (vendor_id == 0X0BCA) && (!FM220SDK.FM220isTelecom())) {
                            Toast.makeText(Ctx, "Wrong device type application restart required!", Toast.LENGTH_LONG).show();
                            finish();
                        }
                        if ((product_id == 0X8220) && (vendor_id == 0X0BCA) && (FM220SDK.FM220isTelecom())) {
                            Toast.makeText(Ctx, "Wrong device type application restart required!", Toast.LENGTH_LONG).show();
                            finish();
                        }
                        if ((product_id == 0X8225) || (product_id == 0X8220)) {
                            if ((vendor_id == 0X0BCA)) {
                                // If permission is already held, the scanner initialises at once;
                                // otherwise the answer to the request comes back to the permission
                                // branch above.
                                if (!(manager.hasPermission(usb_Dev))) {
                                    textMessage.setText("FM220 requesting permission");
                                    manager.requestPermission(usb_Dev, mPermissionIntent);
                                } else {
                                    Res = FM220SDK.InitScannerFM220(manager, usb_Dev, "");

                                    if (Res.getResult()) {
                                        textMessage.setText("FM220 ready. " + Res.getSerialNo());
                                        imgReset.setEnabled(true);
                                        EnableCapture();
                                    } else {
                                        textMessage.setText("Error :-" + Res.getError());
                                        imgReset.setEnabled(false);
                                        DisableCapture();
                                    }
                                }
                            }
                        }
                    }
                }
            }


        }
    };

    /**
     * Final step for a later scan of the day. It writes the out-time, the whole hours counted by
     * getWorkingHour and a Full or Half attendance to today's row, then shows the result.
     */
    public  class UpdateAttendance extends AsyncTask<String,String,String>
    {
        Connection DbConn;
        String Intime;
        String Errors="";
        String Eno;
        /**
         * Whole hours from today's in-time to the check time, as counted by getWorkingHour; this
         * is 0 when no in-time could be read.
         */
        int Wh;
        private byte[] UserImage;

        UpdateAttendance(String EmpNo, int WorkingHour, Connection Conn, String InTime, byte[] UserImg)
        {
            Eno=EmpNo;
            Wh=WorkingHour;
            DbConn=Conn;
            Intime=InTime;
            UserImage =UserImg ;
        }
        @Override
        protected void onPostExecute(String s) {

            // The out-time shown is read from the clock again here, so it can be a moment later
            // than the one saved.
            Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
            String formattedDate = df.format(c.getTime());

            // Shows the stored in-time with the current time as the out-time, or the error when
            // the out-time was not saved.
            if (Errors.equals("")) withImageView(Intime,formattedDate,"Close", UserImage);
            else {
                // On success the spinner is dismissed inside withImageView, so this branch has to
                // dismiss it itself.
                if (progressBar.isShowing()){progressBar.dismiss();}
                Toast.makeText(schMarkBioAttendance.this,"Err "+Errors,Toast.LENGTH_LONG).show();
            }

        }

        @Override
        protected String doInBackground(String... strings) {
            try {


                // One Calendar read gives both the out-time as HH:mm:ss and the row's date key as
                // month/day/year. That is the same date format the other steps use to find today's
                // row.
                Calendar c = Calendar.getInstance();
                SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
                String formattedDate = df.format(c.getTime());

                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
                String intime = sdf.format(c.getTime());

                String[] Intime= formattedDate.split(":");
                int H= Integer.parseInt(Intime[0]);
                String attend="";
                // Four or more whole hours count as Full. An in-time of 08:15:00 and an out-time
                // of 13:20:00 give 5 hours and Full; 09:00:00 to 12:59:59 gives 3 hours and Half.
                if (Wh>=4) {
                    attend = "Full";
                }else{
                    attend = "Half";
                }

                if (DbConn != null) {
                    // Wh is an int, so concatenating it puts a plain number into the SQL, while
                    // the other values are bound. The WHERE keys are employee, school code and
                    // formatted date, the same values AddAttendance inserts.
                    String Qry="Update EmpAttendance set AttendOutTime =?,WorkingHour=" + Wh
                            + ",Attendance=?, Status ='Present' where EmpNo =? and  schcd =?  and AttendDate =?";
                    PreparedStatement st=DbConn.prepareStatement(Qry);
                    st.setString(1,formattedDate);
                    st.setString(2,attend);
                    st.setString(3,Eno);
                    st.setString(4,SchCd);
                    st.setString(5,intime);
                     st.executeUpdate();
                }
            } catch (Exception e) {
                Log.w("Error", "" + e.getMessage());
                Errors= "" + e.getMessage();

            }
            // The connection is closed here whether or not the update worked, which ends the
            // chain.
            closeConnection(DbConn);
            return "";
        }
    }

    /**
     * First scan of the day. It inserts a new row with the current time as both in-time and
     * out-time, then shows it with status "Open".
     */
    public  class AddAttendance extends  AsyncTask<String,String,String>
    {
        Connection DbConn;
        String Eno;
        String Errors="";
        private byte[] UserImage;
        AddAttendance(String EmpNo,Connection Conn,byte[] UserImg)
        {
            Eno=EmpNo;
            DbConn=Conn;
            UserImage =UserImg ;
        }
        @Override
        protected void onPostExecute(String s) {
            // The time shown is read from the clock again, so it may be later than the saved
            // in-time by the duration of the insert.
            Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
            String formattedDate = df.format(c.getTime());
            // A fresh entry shows the current time as both in-time and out-time, or the error
            // when it was not saved.
            if (Errors.equals("")) withImageView(formattedDate,formattedDate,"Open", UserImage);
            else Toast.makeText(schMarkBioAttendance.this,"Err "+Errors,Toast.LENGTH_LONG).show();
            // Covers the error path; on success withImageView has already dismissed the spinner.
            if (progressBar.isShowing()){progressBar.dismiss();}

        }

        @Override
        protected String doInBackground(String... strings) {
            try {

                Calendar c = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
                String intime = sdf.format(c.getTime());
                SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
                String formattedDate = df.format(c.getTime());

                if (DbConn != null) {
                    Statement St=DbConn.createStatement();
                    // The insert names no columns, so the values are bound in the table's column
                    // order: employee, school code, date, the current time twice, then "0" and
                    // "Open" twice.
                    String preparedQn="insert into EmpAttendance values (?,?,?,?,?,?,?,?)";

                    PreparedStatement preparedSt=DbConn.prepareStatement(preparedQn);
                    preparedSt.setString(1,Eno);
                    preparedSt.setString(2,SchCd);
                    preparedSt.setString(3,intime);
                    preparedSt.setString(4,formattedDate);
                    preparedSt.setString(5,formattedDate);
                    preparedSt.setString(6,"0");
                    preparedSt.setString(7,"Open");
                    preparedSt.setString(8,"Open");
                    preparedSt.executeUpdate();

                }
            } catch (java.io.IOError e) {
                e.printStackTrace();
                Log.w("Err",""+e.getMessage());
                Errors=""+e.getMessage();
            } catch (android.util.AndroidRuntimeException e) {
                e.printStackTrace();
                Log.w("Err",""+e.getMessage());
                Errors=""+e.getMessage();
            } catch (java.lang.NullPointerException e) {
                e.printStackTrace();
                Log.w("Err",""+e.getMessage());
                Errors=""+e.getMessage();
            } catch (Exception e) {
                e.printStackTrace();
                Log.w("Err",""+e.getMessage());
                Errors=""+e.getMessage();
            }
            // Closed after the insert whatever the outcome, which ends the chain.
            closeConnection(DbConn);
            return "";
        }
    }

    /**
     * Template of the latest good capture. ScanCompleteFM220 sets it and getFingerPrint clears it
     * once matching is done.
     */
    private byte[] t1;
    /**
     * Reads today's status and times for the employee and picks the next step. No row means a
     * first scan and goes to AddAttendance; a listed status means a later scan and goes to
     * UpdateAttendance.
     */
    public class CheckAttendance extends AsyncTask<String,String,String>
    {
        Connection DbConn;
        String EmpNo;
        private byte[] UserImage;
        public CheckAttendance(String EmpNo, Connection Conn, byte[] UserImg, int WH)
        {
            DbConn=Conn;
            this.EmpNo=EmpNo;
            UserImage=UserImg;
            this.hours=WH;
        }
        public String status="";
        public String Intime="";
        public String OutTime="";

        int hours;

        @Override
        protected void onPostExecute(String s) {
            TxtStatus.setText(status);
            // The choice reads the status field, which stays empty both when no row is found and
            // when the query throws.
            if(status.equals(""))
            {
                AddAttendance  add = new AddAttendance (EmpNo,DbConn,UserImage);
                add.execute("");

            }
            else if(status.equals("Open")||status.equals("Close")||status.equals("Leave") || status.equals("Present")|| status.equals("Absent"))
            {
                // Passes the in-time read from the row, so the dialog shows the first scan's time,
                // together with the hours counted earlier.
                UpdateAttendance upt= new UpdateAttendance (EmpNo,hours,DbConn,Intime,UserImage);
                upt.execute("");
            }

        }

        @Override
        protected String doInBackground(String... strings) {

            Calendar c = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
            // The date key is month/day/year from the device clock, matching the way AddAttendance
            // stores it.
            String intime = sdf.format(c.getTime());
            try {

                if (DbConn!=null)
                {
                    String Qry="select status,AttendInTime,AttendOutTime from EmpAttendance where EmpNo=? and  Schcd=? and AttendDate =?";
                    PreparedStatement St=DbConn.prepareStatement(Qry);
                    St.setString(1,EmpNo);
                    St.setString(2,SchCd);
                    St.setString(3,intime);
                    ResultSet RsUp= St.executeQuery();
                    // Only the first matching row is read. With none, status, Intime and OutTime
                    // keep their empty defaults.
                    if (RsUp.next()) {

                        status = RsUp.getString("status");
                        Intime = RsUp.getString("AttendInTime");
                        OutTime = RsUp.getString("AttendOutTime");
                    }

                }
            } catch (Exception e) {
                return "Exp";
            }
            return status;
        }
    }

    /**
     * First step after a match. It reads today's in-time, counts whole hours from it to now, and
     * hands the count to CheckAttendance along with the same connection and image.
     */
    public class getWorkingHour extends AsyncTask<String,String,Integer>{

        String Eno;
        int hours =0;
        Connection DbConn;
        private byte[] UserImage;

        getWorkingHour(String Eno, Connection Conn, byte[] UserImg)
        {
            this.Eno=Eno;
            DbConn=Conn;
            UserImage=UserImg;

        }

        @Override
        protected Integer doInBackground(String... strings) {

            Calendar c = Calendar.getInstance();
            SimpleDateFormat df1 = new SimpleDateFormat("HH:mm:ss");
            String formattedOutTime = df1.format(c.getTime());

            try {
                if (DbConn!=null) {
                    Date today = new Date();
                    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
                    String intime = sdf.format(today);

                    String Qry="select AttendInTime from  EmpAttendance  where EmpNo =? and  schcd =? and AttendDate =?";
                    PreparedStatement St=DbConn.prepareStatement(Qry);
                    St.setString(1,Eno);
                    St.setString(2,SchCd);
                    St.setString(3,intime);
                    ResultSet RsUp= St.executeQuery();
                    if (RsUp.next()) {

                        String d1=RsUp.getString("AttendInTime");
                        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");

                        // Both times are parsed with the same HH:mm:ss pattern, so they fall on
                        // the same day and the difference covers time of day only.
                        Date date1 = format.parse(d1);
                        Date date2 = format.parse(formattedOutTime);

                        long difference = date2.getTime() - date1.getTime();
                        Log.v("Data1", ""+(date1.getTime()));
                        Log.v("Data2", ""+(date2.getTime()));

                        // Integer division truncates to whole hours. An in-time of 08:15:00 and a
                        // current time of 13:20:00 differ by 18,300,000 ms, which gives 5. A
                        // negative difference also truncates toward zero.
                        hours = (int) (difference / (1000 * 60 * 60));

                    }
                }
            }
            catch (Exception e)
            {
                // A null or unparsable in-time is logged and leaves hours at 0, as does a missing
                // row; 0 later counts as Half.
                Log.w("Err Update",""+e.getMessage());
            }

            return hours;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Uses the hours field, which holds the same value as the result passed in.
            CheckAttendance getWork = new CheckAttendance(Eno, DbConn,UserImage,hours);
            getWork.execute("");
        }
    }

    /**
     * Ends a successful chain: it dismisses the spinner, then shows a dialog with the in-time,
     * out-time, status and the employee's profile photo.
     */
    public void withImageView(String InTime, String OutTime, String Status, byte[] UserImage){
        try {

            if (progressBar.isShowing()){progressBar.dismiss();}
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.alert_dialog_with_imageview);
            dialog.setTitle("Attendance Status");
            Button ok=(Button)dialog.findViewById(R.id.button);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            ImageView  ImageProfile=(ImageView)dialog.findViewById(R.id.imageView);
            TextView Tin=(TextView)dialog.findViewById(R.id.txtInTime);
            TextView ToTime=(TextView)dialog.findViewById(R.id.txtOutTime);
            TextView TStatus=(TextView)dialog.findViewById(R.id.txtStatus);

            // Without a stored photo, the bundled ic_student.png is shown instead, after a round
            // trip through JPEG at quality 50.
            if (UserImage!=null){
                Bitmap bmp = BitmapFactory.decodeByteArray(UserImage, 0, UserImage.length);
                // substring(0, 8) keeps the HH:mm:ss part of a longer stored time. A string
                // shorter than eight characters throws, which ends in the "Err Dialog" toast with
                // no dialog shown.
                Tin.setText(InTime.substring(0, 8));ToTime.setText(OutTime.substring(0, 8));TStatus.setText(Status);
                ImageProfile.setImageBitmap(bmp);
            }else{
                Tin.setText(InTime.substring(0, 8));ToTime.setText(OutTime.substring(0,8));TStatus.setText(Status);
                InputStream istr = getAssets().open("ic_student.png");
                Bitmap bmp = BitmapFactory.decodeStream(istr);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bmp.compress(Bitmap.CompressFormat.JPEG, 50,stream);

                byte[] byteArray = stream.toByteArray();
                bmp = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                ImageProfile.setImageBitmap(bmp);

            }
            Toast.makeText(this,"Attendance Marked",Toast.LENGTH_LONG).show();
            dialog.show();
        }
        catch(Exception e){
            Toast.makeText(this,"Err Dialog"+e.getMessage(),Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Loads the employee's stored templates and photo, then compares the fresh capture in t1 with
     * each one. A match starts getWorkingHour; a mismatch ends the chain and closes the
     * connection.
     */
    public class getFingerPrint extends AsyncTask<String,String,String>{
        String Err="";
        Connection DbConn;
        String EmpNo;
        private byte[] UserImage;
        /**
         * Up to four stored templates, in row order. Slots that are never filled stay null and are
         * skipped by the matching.
         */
        private byte[] t2,t3,t4,t5;
        public getFingerPrint(String EmpNo)
        {
            this.EmpNo=EmpNo;
        }

        @Override
        protected void onPostExecute(String s) {

            // Templates are tried in order, and the first match clears t1, so the later checks are
            // skipped. For example, if t3 matches, t4 and t5 are never compared.
            boolean Chk=false;
            if (t1 != null && t2 != null) {
                if (FM220SDK.MatchFM220(t1, t2)) {
                    textMessage.setText("Finger matched");
                    t1=null;t2=null;Chk=true;

                }
            }
            if (t1 != null && t3 != null) {
                if (FM220SDK.MatchFM220(t1, t3)) {
                    textMessage.setText("Finger matched");
                    t1=null;t3=null;Chk=true;

                }
            }
            if (t1 != null && t4 != null) {
                if (FM220SDK.MatchFM220(t1, t4)) {
                    textMessage.setText("Finger matched");
                    t1=null;t4=null;Chk=true;
                }
            }
            if (t1 != null && t5 != null) {
                if (FM220SDK.MatchFM220(t1, t5)) {
                    textMessage.setText("Finger matched");
                    t1=null;t5=null;Chk=true;

                }
            }
            if (Chk){

                Toast.makeText(getBaseContext(),"Finger Print Match",Toast.LENGTH_LONG).show();
                try {
                    // The connection opened in doInBackground is passed on, and the same UserImage
                    // travels with it to the dialog.
                    getWorkingHour  update = new getWorkingHour(EmpNo,DbConn,UserImage);
                    update.execute("");
                    progressBar.show();
                }
                catch(Exception e){
                    Log.w("Err Update Data",""+e.getMessage());
                    Toast.makeText(schMarkBioAttendance.this,"Err "+e.getMessage(),Toast.LENGTH_LONG).show();
                }

                imageView.setImageBitmap(null);
                // Every template is cleared so the next capture starts a new lookup.
                t1=null;t2=null;t3=null;t4=null;t5=null;
            }
            else{
                Toast.makeText(getBaseContext(),"Finger not Print Match",Toast.LENGTH_LONG).show();
                if (progressBar.isShowing()){progressBar.dismiss();}
                // The mismatch path ends the chain, so it dismisses the spinner and closes the
                // connection here. A failed query also lands here, because no templates were
                // loaded.
                closeConnection(DbConn);
                 imageView.setImageBitmap(null);
                 t1=null;t2=null;t3=null;t4=null;t5=null;

            }

        }

        @Override
        protected String doInBackground(String... strings) {
            try {

                // The chain's one connection is opened here. A null connection skips the query and
                // leads to the mismatch path.
                DbConn = dbconnection.getConnection();
                if (DbConn != null) {
                    // The join keeps only templates of an employee whose details row has this
                    // school code. Each row carries the profile image, so UserImage ends as the
                    // image from the last row kept.
                    String Qry="select FingerPrint, profileImage from EmpFinger inner join empdetails on empdetails.eno = EmpFinger.EmpNo  where EmpFinger.EmpNo =? and empdetails.schcd =?";
                    PreparedStatement st =DbConn.prepareStatement(Qry);
                    st.setString(1,EmpNo);
                    st.setString(2,SchCd);

                    ResultSet rs=st.executeQuery();
                    // Keep up to four stored templates of the employee
                    while (rs.next()) {
                        // Rows past the fourth are read but ignored.
                        if (t2 == null) {
                            t2 = rs.getBytes("FingerPrint");
                            UserImage = rs.getBytes("profileImage");
                        } else if (t3 == null) {
                            t3 = rs.getBytes("FingerPrint");
                            UserImage = rs.getBytes("profileImage");
                        } else if (t4 == null) {
                            t4 = rs.getBytes("FingerPrint");
                            UserImage = rs.getBytes("profileImage");
                        } else if (t5 == null) {
                            t5 = rs.getBytes("FingerPrint");
                            UserImage = rs.getBytes("profileImage");
                        }
                    }
                }


            } catch (java.io.IOError e) {
                e.printStackTrace();
                Log.w("Err",""+e.getMessage());
                Err=e.getMessage();
            } catch (android.util.AndroidRuntimeException e) {
                e.printStackTrace();
                Log.w("Err",""+e.getMessage());
                Err=e.getMessage();
            } catch (java.lang.NullPointerException e) {
                e.printStackTrace();
                Log.w("Err",""+e.getMessage());
                Err=e.getMessage();
            } catch (Exception e) {
                e.printStackTrace();
                Log.w("Err",""+e.getMessage());
                Err=e.getMessage();
            }
            return "";
        }
    }


}
