/*
 * Lets a teacher pick a class, section and student from local SQLite tables, attach a photo, and
 * insert it into the StudentImg table. onCreate reads the session values and starts TeacherClass,
 * which fills the class, section and stream spinners. Choosing a section runs fillStudentName,
 * which fills the student spinner. Tapping the capture view sets the shared imageFilePath and
 * opens a bottom sheet that starts the camera or gallery. onActivityResult passes that path
 * through ImageCompression into ivImage1. The update button then runs StudentImageUpdate, which
 * reads the bitmap back out of ivImage1.
 */
package saini.schoolmate.Teacher;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.cocosw.bottomsheet.BottomSheet;

import dao.DatabaseOpenHelper;

import dbconnect.SessionManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import saini.schoolmate.R;

public class SchTchUpdateStudentImg extends AppCompatActivity {

    /**
     * These request codes let onActivityResult tell a camera result from a gallery result; the two
     * must stay distinct.
     */
    private final int REQUEST_CODE_CLICK_IMAGE = 1002;
    private final int REQUEST_CODE_GALLERY_IMAGE = 1003;
    private BottomSheet mBottomSheetDialog;
    private Context mContext;
    /**
     * Static, so it is shared by every instance of this activity. Each capture tap resets it; the
     * camera writes to it or a gallery pick is copied into it, and then it is compressed and
     * displayed.
     */
    public static String imageFilePath;
    /**
     * Filled from the session in onCreate and used as filters in every query and as stored values
     * in the insert.
     */
    String UserName,SchCd,Ac_Year;
    SessionManager session;
    ProgressDialog progressBar;
    private Spinner spinClass, spinSection, spinStream,spinStudnetName;
    /**
     * Rebuilt by TeacherClass.doInBackground and bound to the spinners in its onPostExecute; each
     * list starts with a "Select ..." placeholder.
     */
    List<String> TchAssignSection, TchAssignStream, TchAssignClass;
    private ImageView ivCapture1, ivImage1;
    private Button btnUpdateStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sch_tch_update_student_img);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        createBottomSheetDialog();
        progressBar = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
        progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressBar.setProgress(0);
        session = new SessionManager(getApplicationContext());
        session.checkLogin();
        // The keys read from this map give the school code, user and academic year used by all
        // later queries.
        HashMap<String, String> user = session.getUserDetails();
        String Phone = user.get("Phone");
        UserName = user.get("email");
        SchCd = user.get("UDISECOCE");
        Ac_Year = user.get("AC_Year");
        spinClass = (Spinner) findViewById(R.id.spnrClass);
        spinStream = (Spinner) findViewById(R.id.spnrStream);
        spinSection = (Spinner) findViewById(R.id.spnrSection);
        spinStudnetName = (Spinner) findViewById(R.id.spnrStudent);
        ivCapture1 = (ImageView) findViewById(R.id.ivCapture1);
        ivImage1 = (ImageView) findViewById(R.id.ivImage1);
        btnUpdateStatus=(Button)findViewById(R.id.btnUpdateStatus);


        spinSection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Students are loaded only once the class and section are both real choices rather
                // than their placeholder entries.
                if (!spinSection.getSelectedItem().toString().equals("Select Section") && !spinClass.getSelectedItem().toString().equals("Select Class") && !spinSection.getSelectedItem().toString().equals("Select Section")) {
                    String StCls = spinClass.getSelectedItem().toString();
                    String Sec = spinSection.getSelectedItem().toString();
                    // Each qualifying selection starts a new task whose result replaces the
                    // student spinner's adapter. The execute argument is not read.
                    new fillStudentName(StCls, Sec).execute("");
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        btnUpdateStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entries look like "<name> F/N <father>-<SRNNo>"; the placeholder entry has no SRNNo,
                // nor has the "null" of a list not loaded yet
                String[] studentParts = String.valueOf(spinStudnetName.getSelectedItem()).split("-");
                // For example, "A F/N B-1234" splits into ["A F/N B", "1234"], giving SRNNo
                // "1234". An entry without "-" gives a single part, so SRNNo is "".
                String SRNNo = studentParts.length > 1 ? studentParts[1] : "";
                // An SRNNo shorter than two characters, including the empty one, shows the toast
                // instead of saving.
                if (SRNNo.length()>=2)
                {
                    new StudentImageUpdate(UserName,SchCd,SRNNo).execute("");
                }
                else
                {
                    Toast.makeText(getBaseContext(), "Check Inout  values", Toast.LENGTH_LONG).show();
                }
            }
        });

        ivCapture1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh timestamped path is made before each choice, so the camera output or the
                // copied gallery file goes to a new file.
                imageFilePath = getFilename();
                showOptionBottomSheetDialog();
                Log.w("FilePath", imageFilePath);
            }
        });
        new TeacherClass().execute("");
    }

    /**
     * Builds a path in the app's external cache directory. The name is a fixed prefix, the current
     * time formatted by the pattern with its single space turned into "-", and ".jpg", so the name
     * holds no spaces or colons.
     */
    public String getFilename() {
        String fname = "";
        File file = getExternalCacheDir();
        if (file != null) {
            Date d = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
            fname = "saini" + sdf.format(d).replace(" ", "-") + ".jpg";
        }
        return (file.getPath() + "/" + fname);
    }

    private void showOptionBottomSheetDialog(){
        mBottomSheetDialog.show();
    }

    /**
     * The camera branch gives the file URI as EXTRA_OUTPUT so the full picture lands at
     * imageFilePath. The gallery branch opens a picker, and the chosen image is copied in
     * onActivityResult. Failures in either branch are only logged.
     */
    public void startIntent(boolean isFromGallery) {
        if (!isFromGallery) {
            try {
                // Default VM policy so a file:// URI can be handed to the camera app
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
                // Uses the path set by the last capture tap, so the capture view must be tapped
                // before this runs.
                Uri uri = Uri.fromFile(new File(imageFilePath));
                Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                startActivityForResult(cameraIntent, REQUEST_CODE_CLICK_IMAGE);
            } catch (Exception e) {
                try {
                    Log.w("Err", "" + e.getMessage());
                } catch (Exception ex) {
                    Log.w("err", "" + ex.getMessage());
                }
            }
        } else {
            if (!isFromGallery)
                return;
            try {
                Uri uri = Uri.fromFile(new File(imageFilePath));
                Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                startActivityForResult(Intent.createChooser(intent, "Select File"), REQUEST_CODE_GALLERY_IMAGE);
            } catch (Exception e) {
                try {
                    Log.w("Er", "" + e.getMessage());
                } catch (Exception ex) {
                    Log.w("err", "" + ex.getMessage());
                }
            }
        }
    }

    /**
     * Built once in onCreate and reused on every tap. The menu item ids pick the camera or gallery
     * branch, and the keyboard is hidden after any choice.
     */
    public void createBottomSheetDialog() {
        mBottomSheetDialog = new BottomSheet.Builder(this)
                .title("Choose Option")
                .sheet(R.menu.image_selection_option)
                .listener(new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case R.id.it_camera:
                                startIntent(false);
                                break;
                            case R.id.it_gallery:
                                startIntent(true);
                                break;
                        }
                        EventImageUtilities.hideKeyboard(SchTchUpdateStudentImg.this);
                    }
                })
                .build();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CLICK_IMAGE) {
            new ImageCompression().execute(imageFilePath);
        } else if (requestCode == REQUEST_CODE_GALLERY_IMAGE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            try {
                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                // The first row's DATA column holds the file path of the picked image.
                cursor.moveToFirst();
                final String picturePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                cursor.close();
                // This callback already runs on the UI thread, so runOnUiThread runs the copy at
                // once. The copy therefore finishes before ImageCompression reads imageFilePath.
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
                Log.w("Er", "" + e.getMessage());
            }
        }
    }

    @Override
    protected void onStop() {
        // The sheet is hidden when the activity stops so it is not left showing over a screen that
        // is no longer visible.
        if (mBottomSheetDialog != null && mBottomSheetDialog.isShowing()) {
            mBottomSheetDialog.hide();
        }
        super.onStop();
    }

    public class ImageCompression extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... imagePath) {
            String imgPath = null;
            if (imagePath.length != 0 && (imagePath[0] != null)) {
                imgPath = EventImageUtilities.compressImage(imagePath[0]);
            }
            return imgPath;
        }

        @Override
        protected void onPostExecute(String imgPath) {
            // The bitmap shown here is what StudentImageUpdate later reads, so the saved photo is
            // the compressed image.
            Bitmap bitmap = BitmapFactory.decodeFile(new File(imgPath).getAbsolutePath());
            ivImage1.setImageBitmap(bitmap);
        }
    }

    //===========Bind Data
    public class TeacherClass extends AsyncTask<String, String, String> {
        @Override
        protected void onPostExecute(String s) {
            ArrayAdapter<String> spnrAssinClass = new ArrayAdapter<String>(SchTchUpdateStudentImg.this, android.R.layout.simple_spinner_item, TchAssignClass);
            spnrAssinClass.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinClass.setAdapter(spnrAssinClass);
            ArrayAdapter<String> spnrAssinSection = new ArrayAdapter<String>(SchTchUpdateStudentImg.this, android.R.layout.simple_spinner_item, TchAssignSection);
            spnrAssinSection.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinSection.setAdapter(spnrAssinSection);
            ArrayAdapter<String> spnrAssinStream = new ArrayAdapter<String>(SchTchUpdateStudentImg.this, android.R.layout.simple_spinner_item, TchAssignStream);
            spnrAssinStream.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinStream.setAdapter(spnrAssinStream);
            progressBar.dismiss();
        }

        @Override
        protected String doInBackground(String... param) {
            DatabaseOpenHelper databaseOpenHelper = new DatabaseOpenHelper(SchTchUpdateStudentImg.this);
            SQLiteDatabase sqLiteDatabase = databaseOpenHelper.getReadableDatabase();
            Cursor cursor = null;
            // tchstm starts as "" and changes only for a non-null stream. A row with a null stream
            // reuses the previous row's stream, or "" for the first row.
            String tchclass, tchsec, tchstm = "";
            try {
                // New lists on each run with the placeholder at index 0. The section listener
                // checks for that placeholder text.
                TchAssignClass = new ArrayList<String>();
                TchAssignSection = new ArrayList<String>();
                TchAssignStream = new ArrayList<String>();
                TchAssignClass.add("Select Class");
                TchAssignSection.add("Select Section");
                TchAssignStream.add("Select Stream");
                // Only assignments for the session's school, user and academic year are read.
                cursor = sqLiteDatabase.rawQuery("select * from steps_AssignClass where schcd =? and UserName =? and Ac_year =?",
                        new String[]{String.valueOf(SchCd), String.valueOf(UserName), String.valueOf(Ac_Year)});
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        tchclass = cursor.getString(cursor.getColumnIndex("AssignClass"));
                        tchsec = cursor.getString(cursor.getColumnIndex("Section"));
                        if (cursor.getString(cursor.getColumnIndex("stream")) != null) {
                            tchstm = cursor.getString(cursor.getColumnIndex("stream"));
                        }
                        // The contains checks remove duplicates. Rows (6, A) and (6, B) give class
                        // list [Select Class, 6] and section list [Select Section, A, B].
                        if (!TchAssignClass.contains(tchclass)) {
                            TchAssignClass.add(tchclass);
                        }
                        if (!TchAssignSection.contains(tchsec)) {
                            TchAssignSection.add(tchsec);
                        }
                        if (!TchAssignStream.contains(tchstm)) {
                            TchAssignStream.add(tchstm);
                        }
                    }
                }
            } catch (Exception e) {
                Log.d("alex", e.getMessage());
            } finally {
                // Cursor and database are closed whether the loop finishes or throws.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) {
                    sqLiteDatabase.close();
                }
            }
            return "";
        }
    }

    //==========Student names of the selected class and section
    public class fillStudentName extends AsyncTask<String, String, String> {
        /**
         * A new list per task instance, seeded in doInBackground with the "Select Student Name"
         * placeholder before any rows.
         */
        List<String> StudentName = new ArrayList<String>();
        String StClass;
        String Section;

        public fillStudentName(String stCls, String sec) {
            StClass = stCls;
            Section = sec;
        }
        @Override
        protected void onPostExecute(String s) {
            ArrayAdapter<String> spnrStudentHistoryClass = new ArrayAdapter<String>(SchTchUpdateStudentImg.this, android.R.layout.simple_spinner_item, StudentName);
            spnrStudentHistoryClass.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinStudnetName.setAdapter(spnrStudentHistoryClass);
            progressBar.dismiss();
        }

        @Override
        protected String doInBackground(String... params) {
            DatabaseOpenHelper databaseOpenHelper = new DatabaseOpenHelper(SchTchUpdateStudentImg.this);
            SQLiteDatabase sqLiteDatabase = databaseOpenHelper.getReadableDatabase();
            Cursor cursor = null;
            try {
                // Students are matched on current class and section as chosen, plus the session's
                // school code and year.
                cursor = sqLiteDatabase.rawQuery("select StudentName,FatherName,SRNNo from steps_StuData where CurClass=? and clsec =? and Schcd =? and Ac_Year =?",
                        new String[]{String.valueOf(StClass), String.valueOf(Section), String.valueOf(SchCd), String.valueOf(Ac_Year)});
                StudentName.add("Select Student Name");
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        // A null column becomes the text "null" through string concatenation. The
                        // update button takes the SRNNo from after the "-".
                        StudentName.add(cursor.getString(cursor.getColumnIndex("StudentName")) + " F/N "+
                                cursor.getString(cursor.getColumnIndex("FatherName")) + "-" +cursor.getString(cursor.getColumnIndex("SRNNo")));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) {
                    sqLiteDatabase.close();
                }
            }
            return "";
        }
    }

    //store Photos
    public class StudentImageUpdate extends AsyncTask<String, String, String> {
        /**
         * JPEG bytes taken from the displayed bitmap at quality 100, or null when no bitmap could
         * be read.
         */
        byte[] photo;
        Connection DbConn;
        String UserId,SchCd,SRNNo;
        int x = 0;

        /**
         * The SchCd field shadows the activity's field of the same name. The caller passes the
         * session value, so both hold the same code.
         */
        StudentImageUpdate(String UserName,String SchoolCode,String StudentRnNo) {
            UserId = UserName;
            SchCd=SchoolCode;
            SRNNo=StudentRnNo;
            try {
                // Read in the constructor, which runs on the UI thread from the button click,
                // because the ImageView must not be touched from doInBackground. If the view holds
                // no bitmap, the exception is logged and photo stays null, so nothing is stored.
                Bitmap bitmap = ((BitmapDrawable) ivImage1.getDrawable()).getBitmap();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // The stored bytes are a fresh JPEG encoding of the displayed bitmap, not the file
                // on disk.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                photo = stream.toByteArray();
            } catch (Exception ex) {
                Log.w("Er", "" + ex.getMessage());
            }
        }
        @Override
        protected void onPostExecute(String s) {
            if (x == 1) {
                Toast.makeText(getBaseContext(), "Events Image add sucessfully", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getBaseContext(), "Events Image  not stored", Toast.LENGTH_LONG).show();
            }
            // Dismisses the progress dialog only when it is showing.
            if (progressBar.isShowing()) {
                progressBar.dismiss();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // A writable database is opened per task and closed in finally, including on the early
            // return.
            DatabaseOpenHelper dbOpenHelper = new DatabaseOpenHelper(SchTchUpdateStudentImg.this);
            SQLiteDatabase writeSqLiteDatabase = dbOpenHelper.getReadWritableDatabase();
            try {
                // With no photo, x stays 0, so onPostExecute shows the "not stored" message.
                if (photo == null) {
                    return "";
                }
                            ContentValues values = new ContentValues();
                            values.put("UserId", UserId);
                            values.put("imgCont", photo);
                            values.put("schcd", SchCd);
                            values.put("SRNNo", SRNNo);
                            // The year comes from the activity's session field, not from the
                            // constructor.
                            values.put("ac_year", Ac_Year);
                            // Every row is inserted with IsSync set to the string "0".
                            values.put("IsSync", "0");
                            writeSqLiteDatabase.insert("StudentImg", null, values);
                // Set only when there is a photo and insert returns without throwing. onPostExecute
                // picks its message from this flag.
                x = 1;
            } catch (Exception e) {
                Log.w("Error connection", "" + e.getMessage());
            } finally {
                if (writeSqLiteDatabase != null && writeSqLiteDatabase.isOpen()) {
                    writeSqLiteDatabase.close();
                }
            }
            return "";
        }
    }

}
