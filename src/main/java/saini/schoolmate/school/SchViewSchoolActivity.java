/*
 * Shows one school's record. The user reaches the record either through cascading spinners or by
 * typing a school code, and the details come from a remote database over JDBC and a local SQLite
 * copy. Picking a block fills the cluster and village spinners, picking a cluster or village fills
 * the school spinner, and picking a school writes its code into edschcd, which the view button
 * then reads. The two view methods read contacts from the remote master table, then call local
 * helper classes and getLocation for name, address, category and management, appending each to a
 * label prefix. All lookups run synchronously on the UI thread, and each progress dialog is closed
 * by a one-second timer rather than when the work ends.
 */
package saini.schoolmate.school;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import dao.DatabaseOpenHelper;
import dao.step_village;
import dao.steps_block;
import dao.steps_cluster;
import dao.steps_schcat;
import dao.steps_schmgt;
import dao.steps_school;

import dbconnect.SessionManager;
import dbconnect.dbconnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import saini.schoolmate.R;
import saini.schoolmate.sendemail;
import saini.schoolmate.smssend;

/**
 * The listeners and lookup methods all share the view fields below, so onCreate binds every view
 * before loadSpinnerBlock lets the first selection arrive.
 */
public class SchViewSchoolActivity extends AppCompatActivity {
    /**
     * txtviewCall1 and txtviewCall2 hold the bare mobile numbers that the call and SMS buttons
     * read, while txtContact shows both numbers as one display string.
     */
    private TextView txtLocation, txtContact, txtEmail, txtschManagement, txtSchCategory, txtschName, txtSchUDISECode, TxtSchDSECode,
            txtviewCall1, txtviewCall2,txtViewDist;  // this is used for textview function like email ,Location managemnet.
    private Button btnviewshool, btnViewDSESchool;
    private Spinner spinBlock, spinCRC, spinSchool, spinVillage;
    private ImageButton imgbtnCall1, imgbtnCall2, imgsendSMS1, imgsendSMS2, imgbtnEmail;
    /**
     * edschcd is written by the school spinner or typed by hand and is read by GetDatabyUDISECode;
     * edDSECode is only typed and is read by GetDatabyDSECode.
     */
    private EditText edschcd, edDSECode;
    SessionManager session;
    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sch_view_school);
        session = new SessionManager(getApplicationContext());
        session.checkLogin();
        // Of these session values only District is shown on this screen, appended to the district
        // label a few lines below.
        HashMap<String, String> user = session.getUserDetails();
        String GesMobile = user.get("Phone");
        String Ges_email = user.get("email");
        String GesAccType = user.get("AccType");
        String GesDistrict = user.get("District");


        txtLocation = (TextView) findViewById(R.id.SchtxtLocation);
        txtContact = (TextView) findViewById(R.id.schtxtContact);
        txtSchUDISECode = (TextView) findViewById(R.id.TxtUDISECode);
        TxtSchDSECode = (TextView) findViewById(R.id.txtDSEcode);
        txtviewCall1 = (TextView) findViewById(R.id.txtvieCall1);
        txtviewCall2 = (TextView) findViewById(R.id.txtvieCall2);
        txtViewDist =(TextView)findViewById(R.id.txtviewdist);
        // The district is appended to the label's layout text. For example, a label reading
        // "District: " and a district X give "District: X", and a missing District key appends the
        // text null.
        String distName =txtViewDist.getText()+GesDistrict;
        txtViewDist.setText(distName);

        txtEmail = (TextView) findViewById(R.id.SchtxtEmail);
        txtSchCategory = (TextView) findViewById(R.id.SchtxtschoolCat);
        txtschManagement = (TextView) findViewById(R.id.SchtxtMangedBy);
        txtschName = (TextView) findViewById(R.id.txtSchName);
        edschcd = (EditText) findViewById(R.id.edviewschcd);
        edDSECode = (EditText) findViewById(R.id.edviewDseCode);

        spinSchool = (Spinner) findViewById(R.id.spnrSchool);
        // This listener has no placeholder check, so whatever entry becomes selected in the school
        // spinner is looked up as a school name.
        spinSchool.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                final ProgressDialog progressDialog = new ProgressDialog(SchViewSchoolActivity.this,
                        R.style.AppTheme_Dark_Dialog);

                progressDialog.setIndeterminate(true);
                progressDialog.setMessage("Loading school data...");
                progressDialog.show();
                DatabaseOpenHelper dbhelper = new DatabaseOpenHelper(SchViewSchoolActivity.this);
                SQLiteDatabase db = dbhelper.getReadableDatabase();
                steps_school dbschool = new steps_school(db);
                // Maps the displayed school name to its code in the local database. Nothing is
                // fetched yet; the view button later reads this code from edschcd.
                String Schscd = dbschool.GetSchoolSCHCD(spinSchool.getSelectedItem().toString());

                edschcd.setText(Schscd);

                // The lookup above has already returned when this is posted, so the dialog stays
                // up for one more second regardless of how long the lookup took.
                new android.os.Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                progressDialog.dismiss();
                            }
                        }, 1000);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spinBlock = (Spinner) findViewById(R.id.spnrBlock);
        spinBlock.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Choosing the All Block entry loads nothing, leaving the cluster and village
                // spinners as they were.
                if (!"All Block".equals(spinBlock.getSelectedItem().toString())) {


                    final ProgressDialog progressDialog = new ProgressDialog(SchViewSchoolActivity.this,
                            R.style.AppTheme_Dark_Dialog);

                    progressDialog.setIndeterminate(true);
                    progressDialog.setMessage("Loading Cluster & Village ");
                    progressDialog.show();
                    // Both loaders take the block name and each resolves it to a block id itself.
                    // They are independent, so their order does not matter.
                    loadSpinnerCRC(spinBlock.getSelectedItem().toString());
                    loadSpinnerVillage(spinBlock.getSelectedItem().toString());
                    new android.os.Handler().postDelayed(
                            new Runnable() {
                                public void run() {
                                    progressDialog.dismiss();
                                }
                            }, 1000);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spinCRC = (Spinner) findViewById(R.id.spnrCRC);
        spinCRC.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long Id) {

                // Select Cluster counts as no choice. This matters because a new adapter set by
                // loadSpinnerCRC can select its first entry without a tap.
                if (!"Select Cluster".equals(spinCRC.getSelectedItem().toString())) {
                    final ProgressDialog progressDialog = new ProgressDialog(SchViewSchoolActivity.this,
                            R.style.AppTheme_Dark_Dialog);

                    progressDialog.setIndeterminate(true);
                    progressDialog.setMessage("Loading Schools.....");
                    progressDialog.show();
                    // This replaces the school spinner's list. The village listener writes to the
                    // same spinner, so whichever of the two fired last decides which schools are
                    // offered.
                    loadSpinnerSchoolbyCRC(spinCRC.getSelectedItem().toString());


                    new android.os.Handler().postDelayed(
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
        spinVillage = (Spinner) findViewById(R.id.spnrVill);

        spinVillage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Select Village is treated as no choice and leaves the school spinner unchanged.
                if (!"Select Village".equals(spinVillage.getSelectedItem().toString())) {

                    final ProgressDialog progressDialog = new ProgressDialog(SchViewSchoolActivity.this,
                            R.style.AppTheme_Dark_Dialog);

                    progressDialog.setIndeterminate(true);
                    progressDialog.setMessage("Loading Schools");
                    progressDialog.show();
                    loadSpinnerSchool(spinVillage.getSelectedItem().toString());
                    new android.os.Handler().postDelayed(
                            new Runnable() {
                                public void run() {
                                    progressDialog.dismiss();
                                }
                            }, 1000);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        btnviewshool = (Button) findViewById(R.id.btnschoolView);
        btnviewshool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // An empty code field only shows a toast; no dialog opens and no lookup runs.
                if (edschcd.getText().length() > 0) {


                    final ProgressDialog progressDialog = new ProgressDialog(SchViewSchoolActivity.this,
                            R.style.AppTheme_Dark_Dialog);

                    progressDialog.setIndeterminate(true);
                    progressDialog.setMessage("Loading school data...");
                    progressDialog.show();
                    // The button stays disabled until the timer below re-enables it, which blocks
                    // repeated taps during that window.
                    btnviewshool.setEnabled(false);
                    if (edschcd.getText().length() > 0) {
                        // This fills every label synchronously before the timer is even posted.
                        GetDatabyUDISECode();

                    } else {
                        Toast.makeText(getBaseContext(), "Fill UDISE CODE", Toast.LENGTH_LONG).show();
                    }

                    new android.os.Handler().postDelayed(
                            new Runnable() {
                                public void run() {
                                    btnviewshool.setEnabled(true);
                                    progressDialog.dismiss();

                                }
                            }, 1000);
                } else {
                    Toast.makeText(getBaseContext(), "Fill UDISE CODE", Toast.LENGTH_LONG).show();
                }
            }

        });
        btnViewDSESchool = (Button) findViewById(R.id.btnschoolbyDSE);
        btnViewDSESchool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only a non-empty DSE code starts the lookup; otherwise a toast asks for one.
                if (edDSECode.getText().length() > 0) {


                    final ProgressDialog progressDialog = new ProgressDialog(SchViewSchoolActivity.this,
                            R.style.AppTheme_Dark_Dialog);

                    progressDialog.setIndeterminate(true);
                    progressDialog.setMessage("Loading school data...");
                    progressDialog.show();
                    // This disables btnviewshool, the UDISE button, and the timer below enables it
                    // again after one second.
                    btnviewshool.setEnabled(false);

                    GetDatabyDSECode();

                    new android.os.Handler().postDelayed(
                            new Runnable() {
                                public void run() {
                                    btnviewshool.setEnabled(true);
                                    progressDialog.dismiss();

                                }
                            }, 1000);
                } else {
                    Toast.makeText(getBaseContext(), "Fill DSE CODE", Toast.LENGTH_LONG).show();
                }
            }

        });
        imgbtnCall1 = (ImageButton) findViewById(R.id.btnCall1);
        imgbtnCall1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The number comes from txtviewCall1, which only the view methods fill, so before
                // any school is shown a tap gives the not-found toast.
                if (txtviewCall1.getText().length() > 0) {


                    final ProgressDialog progressDialog = new ProgressDialog(SchViewSchoolActivity.this,
                            R.style.AppTheme_Dark_Dialog);

                    progressDialog.setIndeterminate(true);
                    progressDialog.setMessage("calling to school ...");
                    progressDialog.show();


                    // ACTION_CALL places the call directly instead of opening the dialer, which is
                    // why the CALL_PHONE runtime permission is checked before it starts.
                    Intent intent = new Intent(Intent.ACTION_CALL);

                    // The label text is used unchanged after the scheme, so a shown number 12345
                    // becomes tel:12345.
                    intent.setData(Uri.parse("tel:" + txtviewCall1.getText().toString()));

                    if (ActivityCompat.checkSelfPermission(SchViewSchoolActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        // Without the CALL_PHONE permission the call is not placed.
                        return;
                    }
                    startActivity(intent);

                    new android.os.Handler().postDelayed(
                            new Runnable() {
                                public void run() {
                                    btnviewshool.setEnabled(true);
                                    progressDialog.dismiss();

                                }
                            }, 1000);

                } else {
                    Toast.makeText(getBaseContext(), "Phone No. Not Found", Toast.LENGTH_LONG).show();
                }

            }

        });
        imgbtnCall2 = (ImageButton) findViewById(R.id.btnCall2);
        imgbtnCall2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This uses the second mobile number, filled from the Mobile2 column by the view
                // methods, and otherwise works like the first call button.
                if (txtviewCall2.getText().length() > 0) {


                    final ProgressDialog progressDialog = new ProgressDialog(SchViewSchoolActivity.this,
                            R.style.AppTheme_Dark_Dialog);

                    progressDialog.setIndeterminate(true);
                    progressDialog.setMessage("calling to school ...");
                    progressDialog.show();

                    Intent intent = new Intent(Intent.ACTION_CALL);

                    intent.setData(Uri.parse("tel:" + txtviewCall2.getText().toString()));

                    if (ActivityCompat.checkSelfPermission(SchViewSchoolActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        // Without the CALL_PHONE permission the call is not placed.
                        return;
                    }
                    startActivity(intent);
                    new android.os.Handler().postDelayed(
                            new Runnable() {
                                public void run() {
                                    btnviewshool.setEnabled(true);
                                    progressDialog.dismiss();

                                }
                            }, 1000);

                } else {
                    Toast.makeText(getBaseContext(), "Phone No. Not Found", Toast.LENGTH_LONG).show();
                }

            }

        });
        imgsendSMS1 = (ImageButton) findViewById(R.id.btnMessage1);
        imgsendSMS1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final ProgressDialog progressDialog = new ProgressDialog(SchViewSchoolActivity.this,
                        R.style.AppTheme_Dark_Dialog);

                progressDialog.setIndeterminate(true);
                progressDialog.setMessage("Loading page for send SMS ...");
                progressDialog.show();
                // The first number is passed under the extra key Phone to the smssend activity,
                // even when the label is empty.
                String smsNo = txtviewCall1.getText().toString();
                Intent in = new Intent(SchViewSchoolActivity.this, smssend.class);
                Bundle bndl = new Bundle();
                bndl.putString("Phone", smsNo);
                in.putExtras(bndl);
                startActivity(in);
                new android.os.Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                btnviewshool.setEnabled(true);
                                progressDialog.dismiss();

                            }
                        }, 1000);
            }

        });
        imgsendSMS2 = (ImageButton) findViewById(R.id.btnMessage2);
        imgsendSMS2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                final ProgressDialog progressDialog = new ProgressDialog(SchViewSchoolActivity.this,
                        R.style.AppTheme_Dark_Dialog);

                progressDialog.setIndeterminate(true);
                progressDialog.setMessage("Loading page for send SMS ...");
                progressDialog.show();

                // This is the same hand-off as the first SMS button, using the second mobile
                // number.
                String smsNo = txtviewCall2.getText().toString();
                Intent in = new Intent(SchViewSchoolActivity.this, smssend.class);
                Bundle bndl = new Bundle();
                bndl.putString("Phone", smsNo);
                in.putExtras(bndl);
                startActivity(in);
                new android.os.Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                btnviewshool.setEnabled(true);
                                progressDialog.dismiss();

                            }
                        }, 1000);
            }

        });

        imgbtnEmail = (ImageButton) findViewById(R.id.btnsendEmail);
        imgbtnEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                final ProgressDialog progressDialog = new ProgressDialog(SchViewSchoolActivity.this,
                        R.style.AppTheme_Dark_Dialog);

                progressDialog.setIndeterminate(true);
                progressDialog.setMessage("Loading  Email page");
                progressDialog.show();
                // Both view methods clear txtEmail before appending the Email column, so the label
                // holds only the address and can be passed on without stripping a prefix.
                String Email = txtEmail.getText().toString();
                Intent in = new Intent(SchViewSchoolActivity.this, sendemail.class);
                Bundle bndl = new Bundle();
                // The extra key EmailTo carries the address to the sendemail activity.
                bndl.putString("EmailTo", Email);
                in.putExtras(bndl);
                startActivity(in);
                new android.os.Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                btnviewshool.setEnabled(true);
                                progressDialog.dismiss();

                            }
                        }, 1000);
            }

        });


        // Filling the block spinner last means every view field and listener is in place when the
        // first block selection is delivered.
        loadSpinnerBlock();


    }

    //........ Spinner for Block ..............
    private void loadSpinnerBlock() {
        // This lists blocks for a fixed district code from the local database, not for the
        // District value read from the session.
        DatabaseOpenHelper dbhelper = new DatabaseOpenHelper(SchViewSchoolActivity.this);
        SQLiteDatabase db = dbhelper.getReadableDatabase();
        steps_block dbBlock = new steps_block(db);
        String distCd = "0607";

        //... bring the blocks of the district to display on spinner .........

        List<String> labels = dbBlock.getAllBlocks(distCd);
        Log.d("Block Reading", "Step4");


        // Each entry is shown as stored. The block listener later passes the selected text to
        // GetBlkId, so these labels must match stored block names.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, labels);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinBlock.setAdapter(dataAdapter);

    }

    //................. CRC Spinner .........................................
    private void loadSpinnerCRC(String CRC) {

        // This receives the selected block name from the block listener and resolves it to a block
        // id before listing that block's clusters.
        DatabaseOpenHelper dbhelper = new DatabaseOpenHelper(SchViewSchoolActivity.this);
        SQLiteDatabase db = dbhelper.getReadableDatabase();
        steps_block dbBlock = new steps_block(db);
        String Block = CRC;
        String BlkId = dbBlock.GetBlkId(Block);

        DatabaseOpenHelper dbhelper2 = new DatabaseOpenHelper(SchViewSchoolActivity.this);
        SQLiteDatabase db2 = dbhelper2.getReadableDatabase();
        steps_cluster dbCluster = new steps_cluster(db2);

        // These are the cluster names for that block. The cluster listener later maps the chosen
        // name back to an id with GetClusterIDbyName.
        java.util.List<String> labels = dbCluster.getAllCluster(BlkId); // --- code from db helper ---
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, labels);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinCRC.setAdapter(dataAdapter);

    }

    //.......... Load Village spinner Description..........................
    private void loadSpinnerVillage(String DistCD) {


        // This receives the selected block name from the block listener, in the parameter DistCD,
        // and turns it into a block id the same way loadSpinnerCRC does.
        DatabaseOpenHelper dbhelper = new DatabaseOpenHelper(SchViewSchoolActivity.this);
        SQLiteDatabase db = dbhelper.getReadableDatabase();
        steps_block dbBlock = new steps_block(db);
        String Blkk = DistCD;
        String BlkId = dbBlock.GetBlkId(Blkk);    // ...... get Blk id by giving blk name
        // The resolved block id is logged as the message under this tag.
        Log.w("Block Id is :", BlkId);
        DatabaseOpenHelper dbhelper2 = new DatabaseOpenHelper(SchViewSchoolActivity.this);
        SQLiteDatabase db2 = dbhelper2.getReadableDatabase();
        step_village dbVillage = new step_village(db2);

        List<String> labels2 = dbVillage.getAllVillage(BlkId); // ...... villages of the block........
        ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, labels2);

        dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinVillage.setAdapter(dataAdapter2);
    }

    //.......... Load School spinner Description..........................
    private void loadSpinnerSchool(String VillageCD) {
        // This maps the chosen village name to its id with step_village, then lists that village's
        // schools into the school spinner.
        DatabaseOpenHelper dbhelper = new DatabaseOpenHelper(SchViewSchoolActivity.this);
        SQLiteDatabase db = dbhelper.getReadableDatabase();
        step_village dbVillage = new step_village(db);

        String VillId = dbVillage.getVillageId(VillageCD);    // ...... get village id by giving village name
        DatabaseOpenHelper dbhelper2 = new DatabaseOpenHelper(SchViewSchoolActivity.this);
        SQLiteDatabase db2 = dbhelper2.getReadableDatabase();
        steps_school dbSchool = new steps_school(db2);

        List<String> labels2 = dbSchool.getAllScholByVill(VillId); // ...... schools of the village........
        ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, labels2);

        dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinSchool.setAdapter(dataAdapter2);
    }

    //.......... Load School spinner by Cluster..........................
    private void loadSpinnerSchoolbyCRC(String CrcCD) {

        // This maps the chosen cluster name to its master id, then lists that cluster's schools.
        // The result replaces whatever the village path had put in the school spinner.
        DatabaseOpenHelper dbhelper = new DatabaseOpenHelper(SchViewSchoolActivity.this);
        SQLiteDatabase db = dbhelper.getReadableDatabase();
        steps_cluster dbCluster = new steps_cluster(db);

        String CrcCDId_master = dbCluster.GetClusterIDbyName(CrcCD);    // ...... get cluster id by giving cluster name
        DatabaseOpenHelper dbhelper2 = new DatabaseOpenHelper(SchViewSchoolActivity.this);
        SQLiteDatabase db2 = dbhelper2.getReadableDatabase();
        steps_school dbSchool = new steps_school(db2);

        List<String> labels2 = dbSchool.getAllScholByCRC(CrcCDId_master); // ...... schools of the cluster........
        ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, labels2);

        dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinSchool.setAdapter(dataAdapter2);
    }


    //................... Return Location to textview Board...................

    public String getLocation(String SchCode) {

        // The address is built from two independent local lookups. For example, village V and
        // block B give "Address:V, Block :B ,Distt:- Panipat".
        String Address = "";
        try {

            DatabaseOpenHelper dbhelper2 = new DatabaseOpenHelper(SchViewSchoolActivity.this);
            SQLiteDatabase db2 = dbhelper2.getReadableDatabase();
            step_village dbVillage = new step_village(db2);
            String VillName = dbVillage.getVillageNameBySchCD(SchCode);
            // A null village name is appended as the text null.
            Address = Address + "Address:" + VillName;
        } catch (Exception ev) {
            // If the village lookup throws, Address stays empty here and the result begins with
            // the block part, for example ", Block :B ,Distt:- Panipat".
            Log.w("Connection VillName ", ev.getMessage());
        }
        try {

            DatabaseOpenHelper dbhelper2 = new DatabaseOpenHelper(SchViewSchoolActivity.this);
            SQLiteDatabase db2 = dbhelper2.getReadableDatabase();
            steps_block dbVillage = new steps_block(db2);
            String BlkName = dbVillage.getBlockNameBySchCD(SchCode);
            // The block part is added in its own try, so it is still appended when the village
            // lookup failed.
            Address = Address + ", Block :" + BlkName;
        } catch (Exception ev) {
            Log.w("Connection BlkName :", ev.getMessage());
        }
        // The district part is a fixed suffix, taken from neither the session nor the database.
        return Address + " ,Distt:- Panipat";

    }

    //................... Return Management to textview Board...................
    public String getManagetment(String sch_code) {
        // This stays null when no connection is returned, when no row matches, or when the query
        // throws.
        String Managetment = null;

        try {
            Connection con = dbconnection.getConnection();
            if (con != null) {

                // The subquery maps the school code to its management id in steps_master, and the
                // outer query returns that id's description. Only the first row is read.
                PreparedStatement st = con.prepareStatement("select schmgt_Desc  from steps_schmgt where schmgt_id in(select schmgt from steps_master where schcd=?)");
                st.setString(1, sch_code);
                ResultSet rs = st.executeQuery();
                if (rs.next()) {
                    Managetment = rs.getString("schmgt_Desc").toString();

                }
                con.close();
            }
        } catch (SQLException ev) {
            Log.w("Management ", ev.getMessage());
        }
        return Managetment;
    }

    //................................Sch_Category...................................
    public String getCategory(String sch_code) {
        // This has the same shape as getManagetment but uses steps_schcat. It returns null when
        // nothing is found or on SQLException.
        String SchCategory = null;

        try {
            Connection con = dbconnection.getConnection();
            if (con != null) {

                PreparedStatement st = con.prepareStatement("select schcat_Desc  from steps_schcat where schcat_id in(select schcat from steps_master where schcd=?)");
                st.setString(1, sch_code);
                ResultSet rs = st.executeQuery();
                if (rs.next()) {
                    SchCategory = rs.getString("schcat_Desc").toString();

                }
                con.close(); // for the connection is closed...
            }
        } catch (SQLException ex) {
            Log.w("SchCategory Exp", ex.getMessage());
        }
        return SchCategory;
    }

    //......................getschName.....................
    public String getSchName(String sch_code) {
        // This reads the school name from Steps_School over the remote connection. It returns null
        // when no connection is returned, no row matches or the query throws.
        String SchName = null;

        try {
            Connection con = dbconnection.getConnection();
            if (con != null) {
                PreparedStatement st = con.prepareStatement("select schName from Steps_School where schcd=?");
                st.setString(1, sch_code);
                ResultSet rs = st.executeQuery();
                //.................. Database operation with SQL.......

                if (rs.next()) {
                    SchName = rs.getString("schName").toString();

                }
                con.close(); // for the connection is closed...
            }
        } catch (SQLException ex) {
            Log.w("SchCategory Exp", ex.getMessage());
        }
        return SchName;
    }


    //.................. this code use to open school data by separate field not by spinner Directely open schooldata ......
    public void GetDatabyDSECode() {
        // The connection is declared outside the try so the finally block can close it on every
        // path.
        Connection con = null;
        try {

            // Every label is reset to its prefix first because the code below appends to
            // getText(). Without this, a second lookup would extend the previous text; for
            // example, "School Name:-A" followed by school B would become "School Name:-AB".
            txtLocation.setText("");
            txtContact.setText("Contact:-");
            txtEmail.setText("");

            txtschManagement.setText("Managent By :-");
            txtSchCategory.setText("School Category:-");
            txtschName.setText("School Name:-");
            txtSchUDISECode.setText("UDISE Code :-");
            TxtSchDSECode.setText("DSE Code:-");

            String dseCode = edDSECode.getText().toString();
            con = dbconnection.getConnection(); // Call Connection Class with Object
            if (con != null) {

                // This finds the school by the DSE code stored in SUPVAR1, limited to a fixed
                // academic year. If several rows match, only the first is shown.
                PreparedStatement st = con.prepareStatement("select SchCD,SUPVAR1, Mobile1,Mobile2,Email from steps_Master where SUPVAR1  =? and ac_year='2016-17'");
                st.setString(1, dseCode);
                ResultSet rs = st.executeQuery();
                //.................. Database operation with SQL.......

                if (rs.next()) {
                    txtSchUDISECode.setText(txtSchUDISECode.getText() + rs.getString("SchCD"));
                    TxtSchDSECode.setText(TxtSchDSECode.getText() + rs.getString("SUPVAR1"));

                    // The local lookups below are keyed by this UDISE code from the row, not by
                    // the DSE code the user typed.
                    String Schcd_tbl_master = rs.getString("SchCD");
                    // These are the bare numbers read by the call and SMS buttons.
                    // TextView.setText with a null column leaves the label empty, so the matching
                    // call button shows its not-found toast.
                    txtviewCall1.setText(rs.getString("Mobile1"));
                    txtviewCall2.setText(rs.getString("Mobile2"));

                    //this code to open field in textview which are in database and not in device------------------------------
                    DatabaseOpenHelper dbhelper = new DatabaseOpenHelper(this);
                    SQLiteDatabase db = dbhelper.getReadableDatabase();
                    steps_school dbSchool = new steps_school(db);
                    String schname = dbSchool.GetSchoolName(Schcd_tbl_master);
                    txtschName.setText(txtschName.getText() + schname);
                    // getLocation runs its own two local lookups and returns the whole address
                    // line.
                    String location = getLocation(Schcd_tbl_master);
                    txtLocation.setText(location);

                    // String concatenation turns a null column into the text null. For example,
                    // Mobile1 12345 with no Mobile2 gives "Contact:-12345 , null".
                    txtContact.setText(txtContact.getText() + rs.getString("Mobile1") + " , " + rs.getString("Mobile2"));
                    txtEmail.setText(txtEmail.getText() + rs.getString("Email"));

                    //...........School Category ....................
                    DatabaseOpenHelper dbhelper2 = new DatabaseOpenHelper(this);
                    SQLiteDatabase db2 = dbhelper2.getReadableDatabase();
                    steps_schcat dbSchcat = new steps_schcat(db2);

                    // Category and management come from local tables through separate helpers,
                    // each opened on its own database handle.
                    String SchCategory = dbSchcat.getSchCategory(Schcd_tbl_master);
                    Log.w("Block Id is :", "" + SchCategory);

                    DatabaseOpenHelper dbhelper3 = new DatabaseOpenHelper(this);
                    SQLiteDatabase db3 = dbhelper3.getReadableDatabase();
                    steps_schmgt dbSchMgt = new steps_schmgt(db3);

                    String Sch_Management = dbSchMgt.getSchManagement(Schcd_tbl_master);

                    txtschManagement.setText(txtschManagement.getText() + Sch_Management);
                    txtSchCategory.setText(txtSchCategory.getText() + SchCategory);

                    // The connection is closed here on success. The finally block closes it again,
                    // which JDBC treats as a no-op on a closed connection, and it also covers the
                    // no-row and exception paths.
                    con.close();

                } else {
                    // This toast appears when no row matches the code, and the labels keep their
                    // bare prefixes.
                    Toast.makeText(this, "Check Email & Password", Toast.LENGTH_LONG).show();

                }

            }// end of if con....
        } catch (SQLException se) {
            // SQL errors go to a toast and the log. The labels stay reset, or partly filled if the
            // failure came midway.
            Toast.makeText(this, "Error  " + se.getMessage(), Toast.LENGTH_LONG).show();
            Log.w("Error connection", "" + se.getMessage());
        } finally {
            // Errors while closing are ignored.
            try { if (con != null) con.close(); } catch (SQLException e) { }
        }

    }

    //.................. this code use to open school data by separate field not by spinner Directely open schooldata ......
    public void GetDatabyUDISECode() {
        Connection con = null;
        try {

            // This is the same reset as in GetDatabyDSECode, needed for the same reason:
            // everything below appends to the current label text.
            txtLocation.setText("");
            txtContact.setText("Contact:-");
            txtEmail.setText("");

            txtschManagement.setText("Managent By :-");
            txtSchCategory.setText("School Category:-");
            txtschName.setText("School Name:-");
            txtSchUDISECode.setText("UDISE Code :-");
            TxtSchDSECode.setText("DSE Code:-");

            // The typed code is used both as the remote query key and for every local lookup
            // below, rather than the SchCD column from the row.
            String Schcode = edschcd.getText().toString();
            con = dbconnection.getConnection(); // Call Connection Class with Object
            if (con != null) {

                // This matches schcd within the same fixed academic year as the DSE query, and
                // only the first matching row is read.
                PreparedStatement st = con.prepareStatement("select SchCD,SUPVAR1, Mobile1,Mobile2,Email from steps_Master where schcd  =? and ac_year='2016-17'");
                st.setString(1, Schcode);
                ResultSet rs = st.executeQuery();
                //.................. Database operation with SQL.......

                if (rs.next()) {
                    txtSchUDISECode.setText(txtSchUDISECode.getText() + rs.getString("SchCD"));
                    TxtSchDSECode.setText(TxtSchDSECode.getText() + rs.getString("SUPVAR1"));

                    //this code to open field in textview which are in database and not in device------------------------------
                    DatabaseOpenHelper dbhelper = new DatabaseOpenHelper(this);
                    SQLiteDatabase db = dbhelper.getReadableDatabase();
                    steps_school dbSchool = new steps_school(db);
                    // The local name and address are set before the call labels here, unlike the
                    // DSE variant. Each label is set on its own, so the order does not change what
                    // is shown.
                    String schname = dbSchool.GetSchoolName(Schcode);
                    txtschName.setText(txtschName.getText() + schname);
                    String location = getLocation(Schcode);
                    txtLocation.setText(location);
                    // As in the DSE path, a null mobile column leaves the call label empty, which
                    // the call buttons treat as no number.
                    txtviewCall1.setText(rs.getString("Mobile1"));
                    txtviewCall2.setText(rs.getString("Mobile2"));
                    txtContact.setText(txtContact.getText() + rs.getString("Mobile1") + " , " + rs.getString("Mobile2"));
                    txtEmail.setText(txtEmail.getText() + rs.getString("Email"));

                    //...........School Category ....................
                    DatabaseOpenHelper dbhelper2 = new DatabaseOpenHelper(this);
                    SQLiteDatabase db2 = dbhelper2.getReadableDatabase();
                    steps_schcat dbSchcat = new steps_schcat(db2);

                    // Category and management are looked up locally by the typed code, so a code
                    // that exists remotely but not locally appends null to these labels.
                    String SchCategory = dbSchcat.getSchCategory(Schcode);
                    Log.w("Block Id is :", "" + SchCategory);

                    DatabaseOpenHelper dbhelper3 = new DatabaseOpenHelper(this);
                    SQLiteDatabase db3 = dbhelper3.getReadableDatabase();
                    steps_schmgt dbSchMgt = new steps_schmgt(db3);

                    String Sch_Management = dbSchMgt.getSchManagement(Schcode);

                    txtschManagement.setText(txtschManagement.getText() + Sch_Management);
                    txtSchCategory.setText(txtSchCategory.getText() + SchCategory);

                    // This closes on success, and the finally block repeats the close on every
                    // path.
                    con.close();

                } else {
                    // This toast appears when no row matches the typed code in that academic year,
                    // and the labels keep their prefixes.
                    Toast.makeText(this, "Check Email & Password", Toast.LENGTH_LONG).show();

                }

            }// end of if con....
        } catch (SQLException se) {
            // SQL failures are shown in a toast and logged, and any labels already set stay as
            // they are.
            Toast.makeText(this, "Error  " + se.getMessage(), Toast.LENGTH_LONG).show();
            Log.w("Error connection", "" + se.getMessage());
        } finally {
            // Errors while closing are ignored, so a failed close never reaches the caller.
            try { if (con != null) con.close(); } catch (SQLException e) { }
        }

    }
}
