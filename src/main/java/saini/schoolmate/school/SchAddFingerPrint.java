/*
 * Captures a fingerprint from a USB scanner through the scanner SDK and stores its ISO template as
 * a new EmpFinger row for the employee number passed in the launching intent. onCreate reads the
 * session, registers mUsbReceiver for permission, attach and detach broadcasts, then looks through
 * the attached USB devices for one of two recognised product ids and either asks for permission or
 * initializes the scanner. The button starts a capture; the SDK reports back through the interface
 * callbacks, and ScanCompleteFM220 keeps the template and starts AddFingerPrint, which inserts it
 * off the UI thread. The fingerTemplate field is shared between these steps: a new upload starts
 * only while it is null, and AddFingerPrint clears it when it finishes.
 */
package saini.schoolmate.school;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.AndroidRuntimeException;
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

import java.io.IOError;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import saini.schoolmate.R;

/**
 * Implements the SDK callback interface, and is passed as the listener when each acpl_FM220_SDK is
 * built, so progress, completion and match results come back here; each callback moves to the UI
 * thread with runOnUiThread before it touches views.
 */
public class SchAddFingerPrint extends AppCompatActivity implements FM220_Scanner_Interface {
    private TextView textMessage;
    /**
     * Filled from the session in onCreate; of these, only SchCd is written to the database.
     */
    String UserName,SchCd,Ac_year;
    private ImageView imageView;
    /**
     * Rebuilt for every device seen in the onCreate loop, and built again when no recognised
     * scanner is found, so once the try block there finishes it is always set.
     */
    private acpl_FM220_SDK FM220SDK;
    /**
     * The same action string names both the PendingIntent and the receiver filter, so a permission
     * result only reaches mUsbReceiver while the two match.
     */
    private static final String ACTION_USB_PERMISSION = "com.access.testappfm220.USB_PERMISSION";
    /**
     * Passed to InitScannerFM220 whenever the receiver initializes a newly permitted or attached
     * scanner.
     */
    private static final String Telecom_Device_Key = "";
    private UsbDevice usb_Dev;
    private UsbManager manager;
    Button imgReset;
    /**
     * Built in onCreate and reused by every requestPermission call, in onCreate and on attach.
     */
    private PendingIntent mPermissionIntent;
    ProgressDialog progressBar;
    SessionManager session;
    private TextView TxtStatus;
    EditText EdCode;
    String Eno;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sch_add_finger_print);
        textMessage = (TextView) findViewById(R.id.textMessage);
        TxtStatus = (TextView)findViewById(R.id.TxtStatus);
        EdCode = (EditText) findViewById(R.id.EdCode);
        // The launching intent must carry extras holding "Eno". If it has none, getExtras returns
        // null and this line throws outside the try block below.
        String empNo = getIntent().getExtras().getString("Eno");
        EdCode.setText(empNo);
        session = new SessionManager(getBaseContext());
        session.checkLogin();
        HashMap<String, String> user = session.getUserDetails();
        UserName = user.get("email");
        SchCd = user.get("UDISECOCE");
        Ac_year = user.get("AC_Year");
        progressBar = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        imageView = (ImageView) findViewById(R.id.imageView);
        imgReset = (Button) findViewById(R.id.imgReset);
        // Stays disabled until InitScannerFM220 reports success, so a capture cannot start on a
        // scanner that is not ready.
        imgReset.setEnabled(false);
        imgReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textMessage.setText("Pl wait..");
                Toast.makeText(getBaseContext(),"Server Matching now...",Toast.LENGTH_LONG).show();
                imageView.setImageBitmap(null);
                // Starts a capture. The outcome is not returned here but reported later through
                // ScannerProgressFM220 and ScanCompleteFM220.
                FM220SDK.CaptureFM220(2);
            }
        });
        try {
            SharedPreferences sharedPref = getSharedPreferences("last_FM220_type",Context.MODE_PRIVATE);
            // Defaults to true when nothing is saved yet. The value is used for unrecognised
            // devices and when no scanner is attached.
            boolean FM220type = sharedPref.getBoolean("FM220type",true);
            manager = (UsbManager) getSystemService(Context.USB_SERVICE);
            Intent permissionIntent = new Intent(ACTION_USB_PERMISSION);
            // FLAG_RECEIVER_FOREGROUND exists only from API 16, so it is added only on those
            // versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                permissionIntent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
            }
            mPermissionIntent = PendingIntent.getBroadcast(getBaseContext(), 1, permissionIntent, 0);
            IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
            filter.addAction(ACTION_USB_PERMISSION);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            registerReceiver(mUsbReceiver, filter);
            UsbDevice Selected_Device = null;
            // Every attached device rebuilds the SDK. The type flag comes from the product id for
            // the two known scanners and from the saved preference for anything else; the loop
            // stops at the first known scanner.
            for (UsbDevice device : manager.getDeviceList().values()) {
                int PID = device.getProductId();
                int VID = device.getVendorId();
                boolean currentType;
                // Vendor 3018 with product 33317 selects type true, and product 33312 selects
                // false. For example, an attached 3018/33312 scanner while the saved value is true
                // builds the SDK with false and rewrites the preference below.
                if (PID == 33317 && VID == 3018) {
                    FM220SDK = new acpl_FM220_SDK(getApplicationContext(), this, true);
                    currentType = true;
                } else if (PID == 33312 && VID == 3018) {
                    FM220SDK = new acpl_FM220_SDK(getApplicationContext(), this, false);
                    currentType = false;
                } else {
                    FM220SDK = new acpl_FM220_SDK(getApplicationContext(), this,FM220type);
                    currentType = FM220type;
                }
                // Remember the scanner type for the next start
                if (FM220type != currentType) {
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putBoolean("FM220type",currentType);
                    editor.apply();
                }
                if ((PID == 33317 || PID == 33312) && VID == 3018) {
                    Selected_Device = device;
                    // Without permission, initialization is left to mUsbReceiver, which runs it
                    // when the ACTION_USB_PERMISSION broadcast arrives with the grant.
                    if(manager.hasPermission(Selected_Device) == false) {
                        textMessage.setText("FM220 requesting permission");
                        manager.requestPermission(Selected_Device, mPermissionIntent);
                    } else {
                        Intent it = getIntent();
                        // When the activity was opened by a device-attached intent, finishAffinity
                        // finishes it together with the activities below it that share its
                        // affinity. Initialization below still runs during this call.
                        if ((it != null) && (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(it.getAction()))) {
                            finishAffinity();
                        }
                        // The init result alone decides whether the capture button becomes usable.
                        fm220_Init_Result Initret = FM220SDK.InitScannerFM220(manager, device,"");
                        if (Initret.getResult() == true) {
                            textMessage.setText("FM220 ready. " + Initret.getSerialNo());
                            EnableCapture();
                            imgReset.setEnabled(true);
                        } else {
                            textMessage.setText("Error :-" + Initret.getError());
                            imgReset.setEnabled(false);
                            DisableCapture();
                        }
                    }
                    break;
                }
            } //for loop end
            // No known scanner is attached, so a fresh SDK is built with the saved type to give
            // the button, callbacks and receiver an instance to use.
            if (Selected_Device == null) {
                textMessage.setText("Pl connect FM220");
                FM220SDK = new acpl_FM220_SDK(getApplicationContext(), this,FM220type);
            }
        } catch (Exception e) {
            Toast.makeText(getBaseContext(),"Data Access Err" + e.getMessage(),Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Only clears the shown image; the button state is handled separately by each caller.
     */
    private void DisableCapture() {
        imageView.setImageBitmap(null);
    }
    private void EnableCapture() {
    }
    @Override
    public void ScannerProgressFM220(boolean DisplayImage, final Bitmap ScanImage, boolean DisplayText, final String msg) {
        final boolean _DisplayImage = DisplayImage;
        final Bitmap _ScanImage = ScanImage;
        final boolean _DisplayText = DisplayText;
        final String _msg = msg;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_DisplayText == true) {
                    textMessage.setText(_msg);
                    textMessage.invalidate();
                }
                if (_DisplayImage == true) {
                    imageView.setImageBitmap(_ScanImage);
                    imageView.invalidate();
                }
            }
        });
    }
    /**
     * Holds the template between the scan callback and the background insert. While it is
     * non-null, later successful scans show their image but start no second upload.
     */
    private byte[] fingerTemplate;
    @Override
    public void ScanCompleteFM220(final fm220_Capture_Result _result) {
        final  fm220_Capture_Result result =_result;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    if (FM220SDK.FM220Initialized() == true) {
                        EnableCapture();
                    }
                    if (result.getResult() == true) {
                        imageView.setImageBitmap(result.getScanImage());
                        // This is the guard that allows only one pending upload. The template must
                        // be assigned before execute, because doInBackground reads this field
                        // rather than a parameter.
                        if(fingerTemplate==null) {
                            fingerTemplate = result.getISO_Template();
                            String EmpNo = EdCode.getText().toString();
                            // The "" argument is ignored by doInBackground; the employee number is
                            // taken from the edit box when the scan completes, not when the button
                            // was pressed.
                            new AddFingerPrint(EmpNo).execute("");
                            progressBar.show();
                        }
                        textMessage.setText("Success NFIQ:" + Integer.toString(result.getNFIQ()) + "  SrNo:" + result.getSerialNo());
                    } else {
                        imageView.setImageBitmap(null);
                        textMessage.setText(result.getError());
                    }
                    imageView.invalidate();
                    textMessage.invalidate();
                }catch(Exception e) {
                    Toast.makeText(getBaseContext(),"Scanning" + e.getMessage(),Toast.LENGTH_LONG).show();
                }
            }
        });
    }
    @Override
    public void ScanMatchFM220(final fm220_Capture_Result _result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (FM220SDK.FM220Initialized() == true) {
                    EnableCapture();
                }
                if (_result.getResult() == true) {
                    imageView.setImageBitmap(_result.getScanImage());
                    textMessage.setText("Finger matched\nSuccess NFIQ:" + Integer.toString(_result.getNFIQ()));
                } else {
                    imageView.setImageBitmap(null);
                    textMessage.setText("Finger not matched\n" + _result.getError());
                }
                imageView.invalidate();
                textMessage.invalidate();
            }
        });
    }
    /**
     * Registered in onCreate. Dynamically registered receivers run on the main thread by default,
     * which lets onReceive update views directly; each action is checked in its own if block.
     */
    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                UsbDevice usb_Dev = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                int PID = usb_Dev.getProductId();
                int VID = usb_Dev.getVendorId();
                // Only the two known scanners on vendor 3018 stop and release the SDK; detaching
                // any other device is ignored.
                if ((PID == 33317 || PID == 33312) && VID == 3018) {
                    FM220SDK.stopCaptureFM220();
                    FM220SDK.unInitFM220();
                    SchAddFingerPrint.this.usb_Dev = null;
                    textMessage.setText("FM220 disconnected");
                    DisableCapture();
                }
            }
            if (ACTION_USB_PERMISSION.equals(action)) {
                // Locks on the receiver instance, so the permission and attach handlers never run
                // their bodies at the same time.
                synchronized (this) {
                    UsbDevice usb_Dev = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    // A missing grant extra counts as denied, which leaves capture disabled.
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if (usb_Dev != null) {
                            int PID = usb_Dev.getProductId();
                            int VID = usb_Dev.getVendorId();
                            if ((PID == 33317 || PID == 33312) && VID == 3018) {
                                fm220_Init_Result Initret = FM220SDK.InitScannerFM220(manager, usb_Dev,Telecom_Device_Key);
                                if (Initret.getResult() == true) {
                                    textMessage.setText("FM220 ready. " + Initret.getSerialNo());
                                    imgReset.setEnabled(true);
                                    EnableCapture();
                                } else {
                                    textMessage.setText("Error :-" + Initret.getError());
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
                    UsbDevice usb_Dev = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (usb_Dev != null) {
                        int PID = usb_Dev.getProductId();
                        int VID = usb_Dev.getVendorId();
                        // Product 33317 needs an SDK that reports itself as telecom, and 33312
                        // needs one that does not. On a mismatch a toast asks for a restart and
                        // finish is called, but finish does not return, so the block below still
                        // runs.
                        if (PID == 33317 && VID == 3018) {
                            if (!FM220SDK.FM220isTelecom()) {
                                Toast.makeText(context, "Wrong device type application restart required!", Toast.LENGTH_LONG).show();
                                finish();
                            }
                        }
                        if (PID == 33312 && VID == 3018) {
                            if (FM220SDK.FM220isTelecom()) {
                                Toast.makeText(context, "Wrong device type application restart required!", Toast.LENGTH_LONG).show();
                                finish();
                            }
                        }
                        if ((PID == 33317 || PID == 33312) && VID == 3018) {
                            // Follows the same permission-then-init path as onCreate, so a scanner
                            // plugged in after start becomes usable without relaunching.
                            if(manager.hasPermission(usb_Dev) == false) {
                                textMessage.setText("FM220 requesting permission");
                                manager.requestPermission(usb_Dev, mPermissionIntent);
                            }else{
                                fm220_Init_Result Initret = FM220SDK.InitScannerFM220(manager, usb_Dev,Telecom_Device_Key);
                                if (Initret.getResult() == true) {
                                    textMessage.setText("FM220 ready. " + Initret.getSerialNo());
                                    imgReset.setEnabled(true);
                                    EnableCapture();
                                } else {
                                    textMessage.setText("Error :-" + Initret.getError());
                                    imgReset.setEnabled(false);
                                    DisableCapture();
                                }
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Inserts one fingerprint row off the UI thread. x carries the inserted-row count from
     * doInBackground to onPostExecute, which runs on the UI thread.
     */
    public class AddFingerPrint extends AsyncTask<String, String, String> {
        /**
         * Stays 0 when there is no connection or the insert throws, which onPostExecute reports as
         * not stored.
         */
        int x = 0;
        String Eno;
        AddFingerPrint(String Eno){
            this.Eno = Eno;
        }

        @Override
        protected void onPostExecute(String s) {
            // Success means exactly one row was inserted.
            if (x == 1) {
                Toast.makeText(SchAddFingerPrint.this, "Finger Print Stored", Toast.LENGTH_LONG).show();
                imageView.setImageBitmap(null);
                fingerTemplate = null;
            } else {
                Toast.makeText(SchAddFingerPrint.this, "Finger Print not Stored", Toast.LENGTH_LONG).show();
            }
            // Dismisses the spinner shown right after execute in ScanCompleteFM220.
            if (progressBar.isShowing()) {
                progressBar.dismiss();
            }
            // Cleared on both success and failure, so the next successful scan can start a new
            // upload.
            imageView.setImageBitmap(null);
            fingerTemplate = null;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                Calendar calendar = Calendar.getInstance();
                // Dates are formatted month first, so month 3, day 5 becomes "03/05/" followed by
                // the four-digit year.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy");
                String strDate = simpleDateFormat.format(calendar.getTime());
                Connection con= dbconnection.getConnection();
                // A null connection skips the insert and leaves x at 0.
                if(con!=null) {
                    con.createStatement();
                    PreparedStatement ps = null;
                    // Placeholders are bound in column order: employee number, date text, school
                    // code from the session, and template bytes.
                    ps = con.prepareStatement("insert into EmpFinger(EmpNo,Dated,Schcd,FingerPrint) values (?,?,?,?)");
                    ps.setString(1, Eno);
                    ps.setString(2, strDate);
                    ps.setString(3,SchCd);
                    ps.setBytes(4, fingerTemplate);
                    x = ps.executeUpdate();
                }
            } catch (IOError e) {
                e.printStackTrace();
                Log.w("Err",""+e.getMessage());
            }
            catch(AndroidRuntimeException e)
            {
                e.printStackTrace();
                Log.w("Err",""+e.getMessage());
            }
            catch(NullPointerException e)
            {
                e.printStackTrace();
                Log.w("Err",""+e.getMessage());
            }
            catch (Exception e) {
                e.printStackTrace();
                Log.w("Err",""+e.getMessage());
            }
            // The return value is not used; onPostExecute decides its message from x alone.
            return "";
        }
    }

}
