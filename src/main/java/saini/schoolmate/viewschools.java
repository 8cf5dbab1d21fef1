/*
 * Shows the details of one school, chosen either through cascading spinners or by typing a UDISE
 * or DSE code. The block spinner fills the cluster and village spinners, and those fill the school
 * spinner. Picking a school writes its code into the UDISE field, which the view and teacher
 * actions read. The UDISE lookup queries the remote database through dbconnection in an AsyncTask,
 * while the DSE lookup runs the same kind of query directly in its click handler; both then fill
 * name, location, category and management from the local database helpers. The call, SMS and email
 * buttons read whatever the text views currently show, so they act on the last lookup's results.
 */
package saini.schoolmate;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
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

public class viewschools extends AppCompatActivity {

    /**
     * Session store: onCreate calls checkLogin on it first and then reads the user details map
     * from it.
     */
    SessionManager session;

    //UI Element
    private TextView txtviewCall1;
    /**
     * Holds only the second phone number of the last lookup; the second call button and the second
     * SMS button read it.
     */
    private TextView txtviewCall2;
    /**
     * UDISE code field; typed by the user or filled by the school spinner, and read by the
     * view-school and teachers actions.
     */
    private EditText edschcd;
    private EditText edDSECode;
    private Button btnviewshool;

    private Button btnViewDSESchool;

    /**
     * The four spinners form a cascade: block, then cluster and village, then school.
     */
    private Spinner spinBlock, spinCRC,spinVillage, spinSchool;
    /**
     * These buttons act on the phone and email text shown by the last lookup, not on any stored
     * record.
     */
    private ImageButton imgbtnCall1,imgbtnCall2,imgsendSMS1,imgsendSMS2,imgbtnEmail;
    private TextView txtschName,txtTeachers;
    /**
     * Result labels keep a text prefix, and each lookup resets the prefix and appends the value
     * after it.
     */
    private TextView TxtSchDSECode;
    private TextView txtSchUDISECode;
    private TextView txtViewDist, txtSchCategory,txtschManagement;
    private TextView txtLocation,txtContact, txtStudent,txtBuilding,txtEmail;


    /**
     * Shared dialog for the UDISE lookup: the view button shows it, and onPostExecute dismisses it
     * in both the found and not-found branches.
     */
    ProgressDialog progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewschools);
        session = new SessionManager(getApplicationContext());
        // Runs before the user details are read from the session below.
        session.checkLogin();
        // get user data from session
        HashMap<String, String> user = session.getUserDetails();
        String pno= user.get("Phone");
        String eml=user.get("email");
        progressBar = new ProgressDialog(this,R.style.AppTheme_Dark_Dialog);
        // Lets the user close the shared lookup dialog with the back key.
        progressBar.setCancelable(true);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        String acctype=user.get("AccType");
        String distname=user.get("District");

        txtLocation=(TextView)findViewById(R.id.SchtxtLocation);
        txtContact=(TextView)findViewById(R.id.schtxtContact);
        txtSchUDISECode=(TextView)findViewById(R.id.TxtUDISECode);
        TxtSchDSECode=(TextView)findViewById(R.id.txtDSEcode);
        txtviewCall1=(TextView)findViewById(R.id.txtvieCall1);
        txtviewCall2=(TextView)findViewById(R.id.txtvieCall2);
        txtViewDist=(TextView)findViewById(R.id.txtviewdist);
        // Appends the district from the session to the label text set in the layout instead of
        // replacing it.
        txtViewDist.setText(txtViewDist.getText()+distname);
        txtEmail=(TextView)findViewById(R.id.SchtxtEmail);
        txtSchCategory=(TextView)findViewById(R.id.SchtxtschoolCat);
        txtschManagement=(TextView)findViewById(R.id.SchtxtMangedBy);
        txtschName=(TextView)findViewById(R.id.txtSchName);
        edschcd =(EditText)findViewById(R.id.edviewschcd);
        edDSECode=(EditText)findViewById(R.id.edviewDseCode);

        spinSchool=(Spinner)findViewById(R.id.spnrSchool);

        // Selecting a school maps its display name to its code through the local steps_school
        // helper and puts the code into the UDISE field.
        spinSchool.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                final ProgressDialog progressDialog = new ProgressDialog(viewschools.this, R.style.AppTheme_Dark_Dialog);
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage("Loading school data...");

                progressDialog.show();
                // The lookup runs synchronously on the UI thread before the delayed dismissal is
                // posted, so the dialog stays up about one second after the code is written.
                steps_school stsch=new steps_school(new DatabaseOpenHelper(viewschools.this).getReadableDatabase());
                // onItemSelected fires only when an item exists, so getSelectedItem is not null
                // here.
                String schcd=stsch.GetSchoolSCHCD(spinSchool.getSelectedItem().toString());
                edschcd.setText(schcd);
                // A Handler created without a looper argument binds to the current thread's
                // looper, here the main thread, so the dismissal runs on the UI thread after 1000
                // ms.
                new android.os.Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                progressDialog.dismiss();
                            }
                        }, 1000);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        spinBlock=(Spinner)findViewById(R.id.spnrBlock);
        // A Spinner also reports its initial selection once an adapter is set, so loading blocks
        // at the end of onCreate starts this cascade without any tap.
        spinBlock.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // "All Block" acts as a placeholder: choosing it leaves the cluster and village
                // lists as they were.
                if(!spinBlock.getSelectedItem().toString().equals("All Block"))
                {
                    final ProgressDialog progressDialog = new ProgressDialog(viewschools.this, R.style.AppTheme_Dark_Dialog);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setMessage("Loading Cluster & Village ");

                    progressDialog.show();
                    // Both loaders take the block's display name and resolve it to a block id
                    // themselves, so the block lookup runs twice per selection.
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
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        spinCRC=(Spinner)findViewById(R.id.spnrCRC);
        spinCRC.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // "Select Cluster" is the placeholder entry; any other entry replaces the school
                // list with that cluster's schools.
                if(!spinCRC.getSelectedItem().toString().equals("Select Cluster"))
                {
                    final ProgressDialog progressDialog = new ProgressDialog(viewschools.this, R.style.AppTheme_Dark_Dialog);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setMessage("Loading Schools.....");

                    progressDialog.show();
                    // The cluster and village listeners both replace the school spinner's adapter,
                    // so the later selection decides the list. For example, choosing a cluster and
                    // then a village leaves only that village's schools.
                    loadSpinnerSchoolbyCRC(spinCRC.getSelectedItem().toString());
                    new Handler().postDelayed(
                            new Runnable() {
                                public void run() {
                                    progressDialog.dismiss();
                                }
                            }, 1000);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        spinVillage=(Spinner)findViewById(R.id.spnrVill);
        spinVillage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // "Select Village" is the placeholder entry, and choosing it leaves the school
                // list unchanged.
                if(!spinVillage.getSelectedItem().toString().equals("Select Village"))
                {
                    final ProgressDialog progressDialog = new ProgressDialog(viewschools.this, R.style.AppTheme_Dark_Dialog);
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
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });


       // A clickable text view that opens the teachers screen for the code currently in the UDISE
       // field.
       txtTeachers=(TextView)findViewById(R.id.txtviewTeacher);
        txtTeachers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only checks that the field is not empty; the code is passed as typed or as
                // filled by the school spinner.
                if(edschcd.getText().length()>0)
                {
                    final ProgressDialog progressDialog = new ProgressDialog(viewschools.this, R.style.AppTheme_Dark_Dialog);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setMessage("Loading Teachers Data...");
                    progressDialog.show();
                    // Disabled for one second after starting the activity so a second tap cannot
                    // start a second teachers screen.
                    txtTeachers.setEnabled(false);
                    String ss= edschcd.getText().toString();
                    Intent intnt=new Intent(viewschools.this,viewteachers.class);
                    Bundle ExtraSch=new Bundle();
                    // The teachers screen receives the code under the "SCHCD" key.
                    ExtraSch.putString("SCHCD", ss);
                    intnt.putExtras(ExtraSch);
                    startActivity(intnt);
                    new android.os.Handler().postDelayed(
                            new Runnable() {
                                public void run() {
                                    txtTeachers.setEnabled(true);
                                    progressDialog.dismiss();
                                }
                            }, 1000);
                }
                else
                {
                    Toast.makeText(getBaseContext(), "Fill UDISE CODE", Toast.LENGTH_LONG).show();
                }
            }
        });

        btnviewshool=(Button)findViewById(R.id.btnschoolView);
        btnviewshool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // execute returns at once. The button stays disabled and the shared dialog stays
                // up until onPostExecute runs on the UI thread.
                if(edschcd.getText().length()>0)
                {
                   // The task takes the code through its constructor; the string passed to execute
                   // reaches doInBackground as params, which it does not read.
                   new DatabyUDISECode(edschcd.getText().toString()).execute("");
                    btnviewshool.setEnabled(false);
                    progressBar.show();
                }
                else
                {
                    Toast.makeText(getBaseContext(), "Fill UDISE CODE", Toast.LENGTH_LONG).show();
                }

            }
        });

        //*************View Data By DSE CODE**********************

        btnViewDSESchool=(Button)findViewById(R.id.btnschoolbyDSE);
        btnViewDSESchool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The DSE lookup runs synchronously in this handler, so the views are already
                // filled when the delayed runnable fires.
                if(edDSECode.getText().length()>0) {

                    final ProgressDialog progressDialog = new ProgressDialog(viewschools.this, R.style.AppTheme_Dark_Dialog);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setMessage("Loading school data...");
                    progressDialog.show();

                    // Disables the UDISE view button, not this DSE button, while the lookup runs,
                    // and re-enables it after one second.
                    btnviewshool.setEnabled(false);
                    GetDatabyDSECode();
                    new android.os.Handler().postDelayed(
                            new Runnable() {
                                public void run() {
                                    btnviewshool.setEnabled(true);
                                    progressDialog.dismiss();
                                }
                            }, 1000);
                }
                else
                {
                    Toast.makeText(getBaseContext(), "Fill DSE CODE", Toast.LENGTH_LONG).show();
                }
            }
        });

        imgbtnCall1=(ImageButton)findViewById(R.id.btnCall1);
        imgbtnCall1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number comes from txtviewCall1, which only a found lookup fills; an empty
                // view shows a toast instead of dialling.
                if(txtviewCall1.getText().length()>0) {

                    final ProgressDialog progressDialog = new ProgressDialog(viewschools.this, R.style.AppTheme_Dark_Dialog);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setMessage("calling to school ...");
                    progressDialog.show();

                    Intent callIntent = new Intent(Intent.ACTION_CALL)  ;
                    // The displayed text is used as the phone number as-is after the "tel:"
                    // scheme.
                    callIntent.setData(Uri.parse("tel:" + txtviewCall1.getText().toString()));
                    // ACTION_CALL dials directly and needs the CALL_PHONE runtime permission.
                    // Without it the handler closes the dialog, asks for the permission and
                    // returns before startActivity; the next tap places the call.
                    if (ActivityCompat.checkSelfPermission(viewschools.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        progressDialog.dismiss();
                        ActivityCompat.requestPermissions(viewschools.this, new String[]{Manifest.permission.CALL_PHONE}, 1);
                        return;
                    }
                    startActivity(callIntent);
                    // After the call starts, the runnable re-enables the UDISE view button and
                    // closes the dialog after one second.
                    new android.os.Handler().postDelayed(
                            new Runnable() {
                                public void run() {
                                    btnviewshool.setEnabled(true);
                                    progressDialog.dismiss();
                                }
                            }, 1000);
                }
                else
                {
                    Toast.makeText(getBaseContext(), "Phone No. Not Found", Toast.LENGTH_LONG).show();
                }
            }
        });

        imgbtnCall2=(ImageButton)findViewById(R.id.btnCall2);
        imgbtnCall2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(txtviewCall2.getText().length()>0)
                {

                    final ProgressDialog progressDialog = new ProgressDialog(viewschools.this,R.style.AppTheme_Dark_Dialog);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setMessage("calling to school ...");
                    progressDialog.show();

                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:" + txtviewCall2.getText().toString()));
                    // Same CALL_PHONE gate as the first call button, using the same request code
                    // 1.
                    if (ActivityCompat.checkSelfPermission(viewschools.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        progressDialog.dismiss();
                        ActivityCompat.requestPermissions(viewschools.this, new String[]{Manifest.permission.CALL_PHONE}, 1);
                        return;
                    }
                    startActivity(callIntent);
                    new android.os.Handler().postDelayed(
                            new Runnable() {
                                public void run() {
                                    btnviewshool.setEnabled(true);
                                    progressDialog.dismiss();
                                }
                            }, 1000);
                }
                else
                {
                    Toast.makeText(getBaseContext(), "Phone No. Not Found", Toast.LENGTH_LONG).show();
                }
            }
        });

        imgsendSMS1=(ImageButton)findViewById(R.id.btnMessage1);
        imgsendSMS1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Unlike the call buttons, there is no empty check here, so an empty string is
                // passed when no lookup has filled the number.
                final ProgressDialog progressDialog = new ProgressDialog(viewschools.this, R.style.AppTheme_Dark_Dialog);
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage("Loading page for send SMS ...");
                progressDialog.show();

                String ss= txtviewCall1.getText().toString();
                Intent intnt=new Intent(viewschools.this,smssend.class);
                Bundle smsTo=new Bundle();
                // smssend receives the number under the "Phone" key.
                smsTo.putString("Phone", ss);
                intnt.putExtras(smsTo);
                startActivity(intnt);
                new android.os.Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                btnviewshool.setEnabled(true);
                                progressDialog.dismiss();
                            }
                        }, 1000);
            }
        });

        imgsendSMS2=(ImageButton)findViewById(R.id.btnMessage2);
        imgsendSMS2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final ProgressDialog progressDialog = new ProgressDialog(viewschools.this, R.style.AppTheme_Dark_Dialog);
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage("Loading page for send SMS ...");
                progressDialog.show();

                String ss= txtviewCall2.getText().toString();
                Intent intnt=new Intent(viewschools.this,smssend.class);
                Bundle smsTo=new Bundle();
                smsTo.putString("Phone", ss);
                intnt.putExtras(smsTo);
                startActivity(intnt);
                new android.os.Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                btnviewshool.setEnabled(true);
                                progressDialog.dismiss();
                            }
                        }, 1000);
            }
        });

        imgbtnEmail=(ImageButton)findViewById(R.id.btnsendEmail);
        imgbtnEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ProgressDialog progressDialog = new ProgressDialog(viewschools.this, R.style.AppTheme_Dark_Dialog);
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage("Loading  Email page");
                progressDialog.show();

                // txtEmail holds only the address, because each lookup clears it and appends the
                // Email value with no prefix.
                String mailTO = txtEmail.getText().toString();
                Intent intnt = new Intent(viewschools.this, sendemail.class);
                Bundle mailTo  = new Bundle();
                // sendemail receives the address under the "EmailTo" key.
                mailTo.putString("EmailTo", mailTO);
                intnt.putExtras(mailTo);
                startActivity(intnt);
                new android.os.Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                btnviewshool.setEnabled(true);
                                progressDialog.dismiss();
                            }
                        }, 1000);
            }
        });

        // Spinner Drop down elements
        loadSpinnerBlock();
    }

    //**********************Load All Block *************************
    private void loadSpinnerBlock() {
        // database handler
        steps_block blt= new steps_block(new DatabaseOpenHelper(this).getReadableDatabase());
        // Blocks are fetched for the fixed argument "0607", and the raw List is handed to an
        // ArrayAdapter<String> unchecked.
        List labels = blt.getAllBlocks("0607");
        Log.d("Block Reading", "Step4");
        // Setting this adapter selects its first entry, which triggers spinBlock's listener and
        // loads clusters and villages for it.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, labels);

        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        spinBlock.setAdapter(dataAdapter);
    }

    //*****************Load All Cluster**********************************************
    private void loadSpinnerCRC(String BLK )
    {
        // The spinner passes a block name, so it is resolved to the block id before the cluster
        // query.
        steps_block sp = new steps_block(new DatabaseOpenHelper(this).getReadableDatabase());
        String BlkId= sp.GetBlkId(BLK);

        // Each helper gets its own readable database from a new DatabaseOpenHelper.
        steps_cluster  stc =new steps_cluster(new DatabaseOpenHelper(this).getReadableDatabase());
        // Setting the new adapter selects the first cluster, so the cluster listener fires and
        // reloads the school list unless that entry is the placeholder.
        List labels = stc.getAllCluster(BlkId);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, labels);

        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        spinCRC.setAdapter(dataAdapter);
    }

    //*************************Load All Village **************************************
    private void loadSpinnerVillage(String BLK)
    {

        steps_block sp = new steps_block(new DatabaseOpenHelper(this).getReadableDatabase());
        // Same name-to-id step as loadSpinnerCRC, since the village helper expects the id.
        String BlkId= sp.GetBlkId(BLK);
        Log.w("Block Id is :",BlkId);
        step_village stv= new step_village(new DatabaseOpenHelper(this).getReadableDatabase());
        // The new adapter's first village becomes the selection and fires the village listener,
        // which ignores the "Select Village" placeholder.
        List labels = stv.getAllVillage(BlkId);

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, labels);

        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        spinVillage.setAdapter(dataAdapter);
    }
//**************************Load All Schools***************************************
    private void loadSpinnerSchool(String vill)
    {
        // Resolves the village's display name to its id before listing that village's schools.
        String villCd=new step_village(new DatabaseOpenHelper(this).getReadableDatabase()).getVillageId(vill);
        // database handler
        steps_school stc=new steps_school(new DatabaseOpenHelper(this).getReadableDatabase());

        // Once set, the new adapter's first school is selected, which fires the school listener
        // and overwrites the UDISE field with that school's code.
        List labels = stc.getAllScholByVill(villCd);

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, labels);

        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        spinSchool.setAdapter(dataAdapter);
    }
//***************************Load School by CRC***************************************
    private void loadSpinnerSchoolbyCRC(String clustId )
    {
        // Despite its name, clustId holds the cluster's display name from the spinner; it is
        // resolved to the cluster id here.
        String cluster= new steps_cluster(new DatabaseOpenHelper(this).getReadableDatabase()).GetClusterIDbyName(clustId);

        steps_school stc=new steps_school(new DatabaseOpenHelper(this).getReadableDatabase());
        List labels = stc.getAllScholByCRC(cluster);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, labels);

        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        spinSchool.setAdapter(dataAdapter);
    }

    /**
     * Builds the address line from local data, for example "Address:V, Block :B ,Distt:- Panipat"
     * for village V and block B.
     */
    public String getLocation(String Schcd)
    {
        String str="";
        String venm="";
        String blknm="";
        // Each part sits in its own try block, so one failed lookup does not drop the others. If
        // the village lookup throws, str stays empty and the result starts with ", Block :".
        try {
            venm=new step_village(new DatabaseOpenHelper(this).getReadableDatabase()).getVillageNameBySchCD(Schcd);
            str="Address:"+venm;
        } catch (Exception e)
        {
            Log.w("Connection VillName ", e.getMessage());
        }
        try
        {
            blknm=new steps_block(new DatabaseOpenHelper(this).getReadableDatabase()).getBlockNameBySchCD(Schcd);
            str+=", Block :"+blknm;

        }
        catch (Exception e)
        {
            Log.w("Connection BlkName :",e.getMessage());
        }
        // The district suffix is a fixed string, appended whatever the two lookups returned.
        str+=" ,Distt:- Panipat";
        return  str;
    }

    /**
     * Reads the management description from the remote database. It returns null when there is no
     * connection, no matching row, or an SQLException.
     */
    public  String getManagetment(String Schcd)
    {
        String school_mgt = null;
        Connection connection =null;
        try {
            connection =  dbconnection.getConnection();
            if (connection != null) {
                // The subquery matches management ids from the master rows for this code; if
                // several rows match, the first row returned is used.
                PreparedStatement statement = connection.prepareStatement("select schmgt_Desc  from steps_schmgt where schmgt_id in(select schmgt from steps_master where schcd=?)");
                statement.setString(1, Schcd);
                ResultSet resultSet = statement.executeQuery();

                if (resultSet.next() ) {
                    school_mgt = resultSet.getString("schmgt_Desc").toString();
                }
                // The connection is closed after the read, inside the non-null branch.
                connection.close();
            }

        } catch (SQLException e) {
            Log.w("Management ",e.getMessage());
        }
        return school_mgt;
    }

    /**
     * Same pattern as getManagetment, but reads the category description through the master row's
     * schcat value. It returns null on no connection, no row or an SQLException.
     */
    public  String getCategory(String Schcd)
    {
        String sch_category = null;

        try {
            Connection connection = dbconnection.getConnection();
            if (connection != null) {
                // If several category ids match, only the first returned row's description is
                // kept.
                PreparedStatement statement = connection.prepareStatement("select schcat_Desc  from steps_schcat where schcat_id in(select schcat from steps_master where schcd=?)");
                statement.setString(1, Schcd);
                ResultSet resultSet = statement.executeQuery();

                if (resultSet.next() ) {
                    sch_category = resultSet.getString("schcat_Desc").toString();
                }
                connection.close();
            }

        } catch (SQLException e) {
            Log.w("SchCategory Exp", e.getMessage());
        }
        return sch_category;
    }
    /**
     * Reads the school name straight from Steps_School by code. It returns null when the
     * connection is missing, no row matches, or the query throws.
     */
    public  String getSchName(String Schcd)
    {
        String school_Name = null;

        try {
            Connection connection = dbconnection.getConnection();
            if (connection != null) {
                PreparedStatement statement = connection.prepareStatement("select schName from Steps_School where schcd=?");
                statement.setString(1, Schcd);
                ResultSet resultSet = statement.executeQuery();

                if (resultSet.next() ) {
                    school_Name = resultSet.getString("schName").toString();
                }
                connection.close();
            }

        } catch (SQLException e) {
            Log.w("SchCategory Exp", e.getMessage());
        }
        return school_Name;
    }

    /**
     * Runs the remote master-table query off the UI thread and fills the result views in
     * onPostExecute. Values read in doInBackground are kept in the fields below, which AsyncTask
     * makes visible to onPostExecute.
     */
    public class DatabyUDISECode extends AsyncTask<String, String, String> {
        /**
         * Result flag: "Success" only when a row was read, "Fail" on an SQLException, and null
         * when there was no connection or no row.
         */
        String res;
        /**
         * Set by doInBackground from the matched master row and read by onPostExecute; SchCD holds
         * the code captured when the task was created.
         */
        String SchCD,DSECode,Mobile1,Mobile2,Email;
        public DatabyUDISECode(String sch)
        {
            this.SchCD = sch;
        }

        @Override
        protected void onPostExecute(String r) {

            // Resets every result label to its prefix first, so a failed lookup shows only
            // prefixes and new values never stack on old ones.
            txtLocation.setText("");
            txtContact.setText("Contact:-");
            txtEmail.setText("");
            txtschManagement.setText("Managent By :-");
            txtSchCategory.setText("School Category:-");
            txtschName.setText("School Name:-");
            txtSchUDISECode.setText("UDISE Code :-");
            TxtSchDSECode.setText("DSE Code:-");
            // The local lookups below use the field's current text, while SchCD kept the text from
            // the moment of the click.
            String SCHCD =edschcd.getText().toString();
            btnviewshool.setEnabled(true);

            // The constant is compared first, so a null res takes the not-found branch without an
            // exception.
            if("Success".equals(res)) {
                // Appends to the prefix just set, for example "UDISE Code :-" followed by the
                // code.
                txtSchUDISECode.setText(txtSchUDISECode.getText() + SCHCD);
                TxtSchDSECode.setText(TxtSchDSECode.getText() + DSECode);
                steps_school sho= new steps_school(new DatabaseOpenHelper(viewschools.this).getReadableDatabase());
                String schname=sho.GetSchoolName(SCHCD);

                txtschName.setText(txtschName.getText()+schname);
                txtLocation.setText(getLocation(SCHCD));
                // These two views hold the bare numbers that the call and SMS buttons read.
                txtviewCall1.setText(Mobile1);
                txtviewCall2.setText(Mobile2);
                // With Mobile1 "111" and Mobile2 "222" this shows "Contact:-111 , 222".
                txtContact.setText(txtContact.getText()+ Mobile1+" , "+ Mobile2);
                txtEmail.setText(txtEmail.getText()+ Email);
                // Category and management come from the local database helpers, not from the
                // remote row.
                String schcategory= new  steps_schcat(new DatabaseOpenHelper(viewschools.this).getReadableDatabase()).getSchCategory(SCHCD);
                String schmangt= new steps_schmgt(new DatabaseOpenHelper(viewschools.this).getReadableDatabase()).getSchManagement(SCHCD);
                txtschManagement.setText(txtschManagement.getText()+ schmangt);
                txtSchCategory.setText(txtSchCategory.getText()+ schcategory);
                progressBar.dismiss();

            }
            else
            {
                // Covers no row, no connection and an SQLException, since all of these leave res
                // other than "Success".
                Toast.makeText(viewschools.this, "School Not found", Toast.LENGTH_LONG).show();
                progressBar.dismiss();
            }
        }

        @Override
        protected String doInBackground(String... params) {


            try {

                Connection connection =  dbconnection.getConnection();
                if (connection != null) {
                    // The query is restricted to one fixed ac_year value, and only the first
                    // matching row is read.
                    PreparedStatement statement = connection.prepareStatement("select SchCD,SUPVAR1, Mobile1,Mobile2,Email from steps_Master where schcd  =? and ac_year='2016-17'");
                    statement.setString(1, SchCD);
                     ResultSet resultSet = statement.executeQuery();

                    if(resultSet.next())
                    {
                        DSECode =resultSet.getString("SUPVAR1");
                        Mobile1=resultSet.getString("Mobile1");
                        Mobile2=resultSet.getString("Mobile2");
                        Email=resultSet.getString("Email");

                        res ="Success";
                        // The connection is closed here, once the row has been read.
                        connection.close();
                    }
                }

            } catch (SQLException e) {
                res="Fail";
                Log.w("Error connection", "" + e.getMessage());
            }

            // The returned value is passed to onPostExecute as r; that method checks the res field
            // instead of r.
            return res;
        }

    }


    /**
     * Looks up a school by DSE code (the SUPVAR1 column) on the calling thread, here the DSE
     * button's click handler. It fills the same views as the UDISE path and resolves the local
     * details from the SchCD in the found row.
     */
    public  void GetDatabyDSECode()
{

    try {
        // Labels are reset before the query, so a missing row or an error leaves only prefixes
        // showing.
        txtLocation.setText("");
        txtContact.setText("Contact:-");
        txtEmail.setText("");
        txtschManagement.setText("Managent By :-");
        txtSchCategory.setText("School Category:-");
        txtschName.setText("School Name:-");
        txtSchUDISECode.setText("UDISE Code :-");
        TxtSchDSECode.setText("DSE Code:-");
        String DSECD=edDSECode.getText().toString();
        Connection connection =  dbconnection.getConnection();
        if (connection != null) {
            // Same master-table query as the UDISE task, but matched on SUPVAR1 and still limited
            // to the fixed ac_year.
            PreparedStatement statement = connection.prepareStatement("select SchCD,SUPVAR1, Mobile1,Mobile2,Email from steps_Master where SUPVAR1  =? and ac_year='2016-17'");
            statement.setString(1, DSECD);

            ResultSet resultSet = statement.executeQuery();
            if(resultSet.next())
            {

                txtSchUDISECode.setText(txtSchUDISECode.getText() + resultSet.getString("SchCD"));
                TxtSchDSECode.setText(TxtSchDSECode.getText() + resultSet.getString("SUPVAR1"));

                // The UDISE code from the row is the key for all of the following local lookups.
                String School_Udise_Code=resultSet.getString("SchCD");

                txtviewCall1.setText(resultSet.getString("Mobile1"));
                txtviewCall2.setText(resultSet.getString("Mobile2"));
                steps_school sho= new steps_school(new DatabaseOpenHelper(viewschools.this).getReadableDatabase());
                String schname=sho.GetSchoolName(School_Udise_Code);
                txtschName.setText(txtschName.getText()+schname);
                txtLocation.setText(getLocation(School_Udise_Code));
                txtContact.setText(txtContact.getText()+ resultSet.getString("Mobile1")+" , "+ resultSet.getString("Mobile2"));
                txtEmail.setText(txtEmail.getText()+ resultSet.getString("Email"));
                String schcategory= new  steps_schcat(new DatabaseOpenHelper(viewschools.this).getReadableDatabase()).getSchCategory(School_Udise_Code);
                // Logs the category under this tag before the labels are filled.
                Log.w("Block Id is :", schcategory);
                String schmangt= new steps_schmgt(new DatabaseOpenHelper(viewschools.this).getReadableDatabase()).getSchManagement(School_Udise_Code);

                txtschManagement.setText(txtschManagement.getText()+ schmangt);
                txtSchCategory.setText(txtSchCategory.getText()+ schcategory);
                // The connection is closed only in the found branch, after all the row values have
                // been read.
                connection.close();
            }
            else
            {
                // Shown when no master row matches the DSE code.
                Toast.makeText(viewschools.this,"Check Email & Password", Toast.LENGTH_LONG).show();

            }

           // Runs only when a connection was obtained; the click handler's delayed runnable
           // re-enables the button either way.
           btnviewshool.setEnabled(true);
        }


    }
    catch (SQLException e) {
        // An SQLException is shown as a toast and logged, and the labels keep the prefixes set at
        // the start.
        Toast.makeText(viewschools.this, "Error  "+e.getMessage(), Toast.LENGTH_LONG).show();
        Log.w("Error connection", "" + e.getMessage());
    }


}


}
