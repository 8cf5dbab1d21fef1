/*
 * Lets a school account pick one of its employees from a spinner, view and edit that employee's
 * email, mobile, salary and photo, delete a login, or open fingerprint enrollment. Every database
 * call runs in an AsyncTask scoped by the session's school code SchCd, and the shared
 * ProgressDialog is shown before each task and dismissed in its onPostExecute. A photo taken with
 * the camera or picked from the gallery ends up at imageFilePath, is compressed, and is shown in
 * ivImage1, whose bitmap UpdateTeacher later uploads. Spinner entries have the form "name-Eno" and
 * are split on "-" wherever the Eno is needed.
 */
package saini.schoolmate.school;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import dbconnect.SessionManager;
import dbconnect.dbconnection;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import saini.schoolmate.R;
import saini.schoolmate.Teacher.EventImageUtilities;

/**
 * One onClick dispatches the three buttons by view id, and onItemSelected reacts to the employee
 * spinner.
 */
public class SchManageAccountActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    private Button BtnUpUpdate, BtnUpDelete;

    private  Button btnAddFingerPrint;

    private ImageView ivCapture1, ivImage1;
    private EditText edupEmail,edUpPhone,edSalary;
    private Spinner spinUpUserName;

    SessionManager session;
    /**
     * Set when the capture icon is tapped, before the dialog opens; it is then the camera output
     * target, the destination of a gallery copy, and the input to compression.
     */
    public static String imageFilePath;
    private boolean isImageSelect = false;
    /**
     * The two request codes let onActivityResult tell a camera result from a gallery result.
     */
    private final int REQUEST_CODE_CLICK_IMAGE = 1002;
    private final int REQUEST_CODE_GALLERY_IMAGE = 1003;


    /**
     * Shared by every task here; each caller shows it after starting a task, and the task's
     * onPostExecute dismisses it.
     */
    ProgressDialog progressBar;
    /**
     * Filled by getTeacherData from the loaded Mobile column; DeleteTeacher uses it as the login
     * UserName to delete.
     */
    String UserName,SchCd,EmpMobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_sch_manage_account);
         BtnUpUpdate = (Button) findViewById(R.id.btnUpSubmit);
        BtnUpUpdate.setOnClickListener(this);
        BtnUpDelete = (Button) findViewById(R.id.btnUpdelete);
        BtnUpDelete.setOnClickListener(this);

        btnAddFingerPrint = (Button)findViewById(R.id.btnAddFingerPrint);
        btnAddFingerPrint.setOnClickListener(this);
        edupEmail = (EditText) findViewById(R.id.edUpEmail);
        edSalary = (EditText) findViewById(R.id.edSalary);
        edUpPhone = (EditText) findViewById(R.id.edUpPhone);
        spinUpUserName = (Spinner) findViewById(R.id.spnrUserName);
        spinUpUserName.setOnItemSelectedListener (this);
        session = new SessionManager(getApplicationContext());
        // Runs before the user details are read, because every query below depends on the stored
        // school code.
        session.checkLogin();
         progressBar = new ProgressDialog(this,
                R.style.AppTheme_Dark_Dialog);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        HashMap<String, String> user = session.getUserDetails();
        String Phone = user.get("Phone");
        UserName = user.get("email");
        // SchCd limits every select, update and delete in this activity to one school.
        SchCd = user.get("UDISECOCE");

        // The dialog stays up until GetTeacherName.onPostExecute fills the spinner and dismisses
        // it.
        new GetTeacherName().execute("");
        progressBar.show();
        ivCapture1 = (ImageView) findViewById(R.id.ivCapture1);
        ivImage1 = (ImageView) findViewById(R.id.ivImage1);
        ivCapture1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh timestamped name on each tap keeps a new capture from overwriting an
                // earlier file.
                imageFilePath = getFilename();
               withImageView();
                Log.w("FilePath", imageFilePath);
            }
        });
    }

    // ************************** get file name Picture capture *****************************

    public String getFilename() {
        String uriSting = "";
        File mediaStorageDir = this.getExternalCacheDir();

        if (mediaStorageDir != null) {

            Date date = new Date();
            // Spaces become hyphens, so the pattern yields yyyy-MM-dd-HH-mm-ss and the file name
            // has no spaces.
            String timeStamp = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss")
                    .format(date).replace(" ", "-");
            uriSting = "saini" + timeStamp + ".jpg";
        }
        return (mediaStorageDir.getPath() + '/' + uriSting);
    }

        // ************************** on click Alert image take *****************************
    public void startIntent(boolean fromGallery) {
        Intent intent=null;
        if (!fromGallery){
            try {
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
                Uri myuri = Uri.fromFile(new File(imageFilePath));
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera app writes the full-size photo straight to imageFilePath, so the
                // result Intent carries no image data.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, myuri);
                startActivityForResult(intent, REQUEST_CODE_CLICK_IMAGE);
            } catch (Exception e) {
                try {
                    Log.w("Err", "" + e.getMessage());
                } catch (Exception exp) {
                    Log.w("err", "" + exp.getMessage());
                }
            }
        }
        else if(fromGallery){
        try {
        final Uri selectedImage = Uri.fromFile(new File(imageFilePath));
        // The picker returns a content Uri in the result Intent; onActivityResult turns it into a
        // file path.
        intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, selectedImage);
        startActivityForResult(Intent.createChooser(intent, "Select File"), REQUEST_CODE_GALLERY_IMAGE);
    } catch (Exception e) {
        try {
            Log.w("Er",""+e.getMessage());
        } catch (Exception e2) {
            Log.w("err", "" + e2.getMessage());
        }
    }
}
    }

    /**
     * Builds the chooser dialog; its gallery and camera icons both go through startIntent and its
     * cancel icon only dismisses it.
     */
    public  void withImageView() {
    try {
        final Dialog dialogImage = new Dialog(this);
        dialogImage.setContentView(R.layout.alert_emp_image);
        dialogImage.setTitle("Attendance Status");
        ImageView imgGalaryImage = (ImageView) dialogImage.findViewById(R.id.imageGalary);
        imgGalaryImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startIntent(true);
            }
        });
        ImageView imgTakePicture = (ImageView) dialogImage.findViewById(R.id.imageCamera);
        imgTakePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startIntent(false);
            }
        });
        ImageView imgCancelImage = (ImageView) dialogImage.findViewById(R.id.imageCancel);
        imgCancelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogImage.dismiss();
            }
        });
        // The keyboard is hidden before the dialog appears so it does not cover the dialog.
        EventImageUtilities.hideKeyboard(SchManageAccountActivity.this);
        dialogImage.show();
    } catch (Exception Err) {
    }
}
    // **************************Picture capture*****************************
   @Override
   protected void onActivityResult (final int requestCode, final int resultCode, final Intent data){
       super.onActivityResult(requestCode, resultCode, data);

       // For the camera the photo already sits at imageFilePath, so it only needs compressing.
       if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CLICK_IMAGE) {
           new ImageCompression().execute(imageFilePath);
           isImageSelect = true;
       } else if (requestCode == REQUEST_CODE_GALLERY_IMAGE) {
           // A cancelled pick or an empty result is ignored and the shown image stays as it was.
           if (resultCode == RESULT_OK && data != null && data.getData() != null) {
               try {
                   Uri selectedImage = data.getData();
                   // The MediaStore DATA column gives the real file path behind the gallery's
                   // content Uri.
                   String[] filePathColumn = {MediaStore.Images.Media.DATA};

                   Cursor cursor = getContentResolver().query(selectedImage,
                           filePathColumn, null, null, null);
                   cursor.moveToFirst();
                   isImageSelect = true;

                   int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                   String picturePath = cursor.getString(columnIndex);
                   cursor.close();

                   // onActivityResult already runs on the UI thread, so runOnUiThread runs this at
                   // once and the copy to imageFilePath finishes before compression starts below.
                   runOnUiThread(new Runnable() {
                       @Override
                       public void run() {
                           try {
                               EventImageUtilities.copyFile(picturePath, imageFilePath);

                           } catch (IOException e) {
                               e.printStackTrace();
                           }
                       }
                   });

                   new ImageCompression().execute(imageFilePath);

               } catch (Exception e) {
                  Log.w("Er",""+e.getMessage());
               }
           }
       }
   }

    public class ImageCompression extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            // With no path there is nothing to compress, and onPostExecute then returns early.
            if (strings.length == 0 || strings[0] == null)
                return null;

            // compressImage returns the path of the compressed file; onPostExecute decodes that
            // file into ivImage1.
            return EventImageUtilities.compressImage(strings[0]);
        }

        @Override
        protected void onPostExecute(String imagePath) {
            if (imagePath == null) return;
            Bitmap myBitmap = BitmapFactory.decodeFile(new File(imagePath).getAbsolutePath());
            ivImage1.setImageBitmap(myBitmap);
        }
    }

    // ************************** get Teacher Name *****************************
    public class GetTeacherName extends AsyncTask< String,String, String> {
        /**
         * Filled on the background thread and read only in onPostExecute, which runs after
         * doInBackground ends.
         */
        List<String> list = new ArrayList<String>();
        @Override
        protected void onPostExecute(String s) {
            ArrayAdapter<String> dataAdapter;
            dataAdapter = new ArrayAdapter<>(SchManageAccountActivity.this, android.R.layout.simple_spinner_item, list);
// use Select spinner layout to show list item design
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Setting the adapter selects the placeholder entry; onItemSelected skips that entry,
            // so no employee loads yet.
            spinUpUserName.setAdapter(dataAdapter);
            if (progressBar.isShowing()) {
                progressBar.dismiss();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                Connection DbCon = dbconnection.getConnection();
                if (DbCon != null) {
                    String SQLTablestudent = "SELECT  EmpName,Eno FROM EmpDetails where  schcd=?";
                    PreparedStatement st = DbCon.prepareStatement(SQLTablestudent);
                    st.setString(1, SchCd);
                    ResultSet rsstudent = st.executeQuery();
                    // The placeholder goes first, and onItemSelected and onClick compare against
                    // this exact text. If the connection is null or fails first, the list stays
                    // empty.
                    list.add("Select EmpName");
                    while (rsstudent.next()) {
                      String EmpName = rsstudent.getString("EmpName");
                      String Id = rsstudent.getString("Eno");
                      // Each entry joins name and Eno with a hyphen, so an employee named EmpName
                      // with Eno 17 becomes "EmpName-17".
                      list.add(EmpName+"-"+Id);
                    }
                    DbCon.close();

                }
            } catch (Exception er) {
                Log.w("Error connection", "" + er.getMessage());
            }
            // The result is ignored; onPostExecute reads the list field.
            return "";
        }

    }

// ************************** get Teacher Data *****************************
public class getTeacherData extends AsyncTask<String, String, String> {
    String res = "";
    ResultSet reset;
    String Email="", Mobile="", Salary="";
    byte[] image = null;
    String Eno;
    /**
     * pEmpId is the Eno part of the spinner entry.
     */
    public  getTeacherData ( String  pEmpId){
        this.Eno = pEmpId;
    }
    @Override
    protected void onPostExecute(String s) {
        try {
            // With no stored ProfileImage, the bundled ic_student.png asset is shown.
            if (image != null) {
                Bitmap bmp = BitmapFactory.decodeByteArray(image, 0, image.length);
                ivImage1.setImageBitmap(bmp);

            } else {
                Bitmap bmp = BitmapFactory.decodeStream(getAssets().open("ic_student.png"));
                ivImage1.setImageBitmap(bmp);
            }
            edupEmail.setText(Email);
            edUpPhone.setText(Mobile);
            // Keeps the loaded mobile so that a later delete targets this employee's login.
            EmpMobile = Mobile;
            edSalary.setText(Salary);
        } catch (Exception e) {
            Toast.makeText(SchManageAccountActivity.this, "Err Load " + res + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        if (progressBar.isShowing()) {
            progressBar.dismiss();
        }
    }
    @Override
    protected String doInBackground(String... strings) {
        Connection DbCon = dbconnection.getConnection();
        try {
            String Sql = "select Email,Mobile,Salary,ProfileImage  " +
                    " from EmpDetails " +
                    "where Eno =? and schcd =?";
            PreparedStatement st = DbCon.prepareStatement(Sql);
            if (DbCon != null) {
                st.setString(1, Eno);
                st.setString(2, SchCd);
                reset = st.executeQuery();
                // Only the first matching row is read. With no row, the fields stay empty and
                // image stays null, so the default picture appears.
                if (reset.next()) {

                    // Null columns show as "NA", or "0" for salary.
                    Email = reset.getString("Email") != null ? reset.getString("Email") : "NA";
                    Mobile = reset.getString("Mobile") != null ? reset.getString("Mobile") : "NA";
                    Salary = reset.getString("Salary") != null ? reset.getString("Salary") : "0";
                    if (reset.getBytes("ProfileImage") != null) {
                        image = reset.getBytes("ProfileImage");
                    }

                }
            }
        } catch (Exception er) {
            res = "data " + er.getMessage();
        } finally {
            // The finally block closes the connection on both the success path and the error path.
            try { if (DbCon != null) DbCon.close(); } catch (Exception er) { }
        }
        // res is empty on success; on failure it holds the error text that onPostExecute adds to
        // its toast.
        return res;
    }
}

     // ************************** Delete Teacher *****************************

    public class DeleteTeacher extends AsyncTask<String, String, String> {
        String res = "";
        String userName;
        public DeleteTeacher(String name){
            this.userName = name;
        }
        @Override
        protected void onPostExecute(String s) {
            // On success the names are reloaded. The dialog is dismissed and shown again so the
            // reload's onPostExecute can dismiss it.
            if (res.equals("Success")){
                Toast.makeText(SchManageAccountActivity.this, "Account Deleted sucessfully", Toast.LENGTH_LONG).show();
                progressBar.dismiss();
                new GetTeacherName().execute("");
                progressBar.show();
            } else {
                Toast.makeText(SchManageAccountActivity.this, "Account not Deleted", Toast.LENGTH_LONG).show();
                progressBar.dismiss();
            }
        }
        @Override
        protected String doInBackground(String... strings) {

            try {
                Connection DbCon = dbconnection.getConnection();

                if (DbCon != null) {
                    Log.w("Connection", "open");
                    // Only the matching userLogin rows within this school are removed; EmpDetails
                    // is untouched.
                    String SqlDelete = "delete from  userLogin  where UserName =? and schcd =?";
                    PreparedStatement st = DbCon.prepareStatement(SqlDelete);
                    st.setString(1, userName);
                    st.setString(2, SchCd);
                    int eff = st.executeUpdate();
                    // eff counts deleted rows, so zero matches gives "Fail".
                    if (eff > 0) {
                        res = "Success";
                        DbCon.close();
                    } else {
                        res = "Fail";
                    }
                }
            } catch (Exception er) {
                Log.w("Error connection", "" + er.getMessage());
            }
            return res;
        }
    }

    // ************************** For Update Teacher *****************************
    public class UpdateTeacher extends AsyncTask<String, String, String> {
        String res = "";
        Connection DbConn;
        byte[] photo;
        String email,cpPhone,EmpName,Eno,Salary;
        public UpdateTeacher(String pemail,   String pcpPhone, String pEmpName, String pEno, String pSalary){
            this.email = pemail;
            this.cpPhone = pcpPhone;
            this.EmpName = pEmpName;
            this.Eno = pEno;
            this.Salary = pSalary;
            // The constructor runs on the UI thread where the task is created, so ivImage1 is read
            // there. If the drawable is not a BitmapDrawable, the exception is logged and photo
            // stays null.
            try {
                Bitmap bitmap = ((BitmapDrawable) ivImage1.getDrawable()).getBitmap();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // Quality 100 re-encodes the displayed bitmap as JPEG with no extra compression.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                photo = stream.toByteArray();
            }catch (Exception e){
                Log.w("Er",""+e.getMessage());
            }
        }
        @Override
        protected void onPostExecute(String s) {
            if (res.equals("Success")){
                Toast.makeText(SchManageAccountActivity.this, "Emp Updated successfully", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(SchManageAccountActivity.this, "Failed "+res, Toast.LENGTH_LONG).show();
            }
            if (progressBar.isShowing()) {
                progressBar.dismiss();
            }
        }
        @Override
        protected String doInBackground(String... strings) {
            try {
                Connection DbCon = dbconnection.getConnection();
                if (DbCon != null) {
                // Every column, image included, is overwritten; no column is left unchanged.
                String SqlUpdateDetails = "Update empDetails set Email = ?, Mobile= ?, Salary=?, EmpName= ?, ProfileImage = ? where Eno =? and Schcd=?";
                PreparedStatement pstmt = DbCon.prepareStatement(SqlUpdateDetails);
                pstmt.setString(1, email);
                pstmt.setString(2, cpPhone);
                pstmt.setString(3, Salary);
                pstmt.setString(4, EmpName);
                pstmt.setBytes(5, photo);
                pstmt.setString(6, Eno);
                pstmt.setString(7, SchCd);
                int eff =  pstmt.executeUpdate();
                    if (eff > 0) {
                        Log.d("ImgError","Succcess");
                        res = "Success";
                        DbCon.close();
                    } else {
                        res = "Fail";
                    }
                }
            } catch (Exception er) {
                Log.w("Error connection", "" + er.getMessage());
                // The exception text is appended to res, so the failure toast shows it.
                res = res +er.getMessage();
            }
            return res;
        }
    }


    // *********************************** Email Validation ********************************//
    private boolean isEmailValid(String email) {
        // A string counts as an email as soon as it holds one '@'; nothing else is checked.
        return email.contains("@");
    }

    // *********************************** Phone Validation ********************************//
    private boolean isPhoneValid(String phone) {
        // Any string of exactly ten characters passes; the characters are not checked to be
        // digits.
        return phone.length() == 10;
    }
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try{
            String getName  = spinUpUserName.getSelectedItem().toString();
            String  SelectName[] = getName.split("-");
            if (!getName.equals("Select EmpName")) {
                new getTeacherData(SelectName[1]).execute("");
                progressBar.show();
            }
        } catch (Exception Err){
            Toast.makeText(this, "Error "+Err.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnUpSubmit){
            String  Upemail = edupEmail.getText().toString();
            String cpPhone = edUpPhone.getText().toString();
            String Salary = edSalary.getText().toString();
            String getName  = spinUpUserName.getSelectedItem().toString();
            // *********************************** Phone and Email Validation ********************************//
            if ( !TextUtils.isEmpty(cpPhone) && isPhoneValid(cpPhone)) {
                if (Upemail.length() == 0){
                    Toast.makeText(SchManageAccountActivity.this, "Check Email is empty", Toast.LENGTH_LONG).show();
                } else {
                    if (!isEmailValid( Upemail)) {
                        Toast.makeText(SchManageAccountActivity.this, "Check Email format", Toast.LENGTH_LONG).show();
                    } else if (!getName.equals("Select EmpName")) {
                        String  SelectName[] = getName.split("-");
                        String userName = SelectName[1];
                        // The part before the hyphen is saved as EmpName and the part after it is
                        // used as the Eno key.
                        new UpdateTeacher(Upemail,cpPhone,SelectName[0],userName,Salary).execute("");
                        progressBar.show();
                    }
                }
            } else {
                Toast.makeText(SchManageAccountActivity.this, "Check Phone", Toast.LENGTH_LONG).show();
            }
        } else if (view.getId() == R.id.btnUpdelete){
                // EmpMobile is set only by getTeacherData, so this deletes the login of the
                // employee loaded most recently.
                new DeleteTeacher(EmpMobile).execute("");
                progressBar.show();
        }
        else if (view.getId() == R.id.btnAddFingerPrint && !spinUpUserName.getSelectedItem().toString().equals("Select EmpName")){
            String getName  = spinUpUserName.getSelectedItem().toString();
            String  SelectName[] = getName.split("-");
            String userName = SelectName[1];
            Intent i = new Intent(getApplicationContext(),SchAddFingerPrint.class);
            Bundle extras = new Bundle();
            // SchAddFingerPrint receives the selected employee's Eno under the key "Eno".
            extras.putString("Eno",userName);
            i.putExtras(extras);
            startActivity(i);
        }
    }
}
