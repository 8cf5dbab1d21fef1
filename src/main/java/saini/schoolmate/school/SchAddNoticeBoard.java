/*
 * Lets a logged-in school user write a notice, attach an optional photo, and save it to the local
 * SQLite table SchNoticeBoard. onCreate reads the user, school code and academic year from the
 * session and wires two buttons. The image button picks a new path in imageFilePath and opens a
 * camera/gallery bottom sheet. Both camera and gallery results end up at that path, which
 * ImageCompression shrinks in the background and shows in ivImage1. The submit button starts
 * SchoolEvents, which takes ivImage1's bitmap as JPEG bytes, inserts the row off the main thread,
 * and on success returns to SchPanelActivity.
 */
package saini.schoolmate.school;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.Button;
import android.widget.EditText;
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
import java.util.Date;
import java.util.HashMap;

import saini.schoolmate.R;
import saini.schoolmate.Teacher.EventImageUtilities;

public class SchAddNoticeBoard extends AppCompatActivity {
    private Spinner spnrEvents;
    private EditText EdName;
    private ImageView ivCapture1, ivImage1;
    private Context mContext;
    private BottomSheet mBottomSheetDialog;
    /**
     * Request codes tell onActivityResult whether the result came from the camera or from the
     * gallery chooser.
     */
    private final int REQUEST_CODE_CLICK_IMAGE = 1002;
    private final int REQUEST_CODE_GALLERY_IMAGE = 1003;
    /**
     * Path of the current image. It is set on each capture-button tap, written by the camera or by
     * the gallery copy, and then read by ImageCompression.
     */
    public static String imageFilePath;
    private Button btnUpdateStatus;
    ProgressDialog progressBar;
    private String Ac_year;
    SessionManager session;
    /**
     * Session values read once in onCreate and stored on every notice row the screen creates.
     */
    String UserName, SchCd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sch_add_notice_board);
        mContext = this;
        createBottomSheetDialog();
        spnrEvents = (Spinner) findViewById(R.id.spnrEvent);
        EdName = (EditText) findViewById(R.id.EdDesc);
        ivCapture1 = (ImageView) findViewById(R.id.ivCapture1);
        ivImage1 = (ImageView) findViewById(R.id.ivImage1);
        btnUpdateStatus = (Button) findViewById(R.id.btnUpdateStatus);
        progressBar = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        session = new SessionManager(getApplicationContext());
        session.checkLogin();
        HashMap<String, String> user = session.getUserDetails();
        String name = user.get("Phone");
        UserName = user.get("email");
        Ac_year = user.get("AC_Year");
        SchCd = user.get("UDISECOCE");

        btnUpdateStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the description must be non-empty; the notice type comes from the spinner
                // and the photo may be missing.
                if (EdName.getText().toString().length() > 0) {
                    progressBar.show();
                    DatabaseOpenHelper ClObj = new DatabaseOpenHelper(SchAddNoticeBoard.this);
                    SQLiteDatabase db = ClObj.getReadableDatabase();
                    Date date = new Date();
                    // Hours, minutes and seconds are separated by hyphens, not colons, and the
                    // resulting text is stored as the row's Dated value.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
                    String currentDateTimeString = dateFormat.format(date);
                    String Desc = EdName.getText().toString();
                    String Notice = spnrEvents.getSelectedItem().toString();
                    // The task must be built on the UI thread because its constructor reads
                    // ivImage1's drawable; the insert itself runs later in doInBackground, and its
                    // onPostExecute dismisses the progress dialog.
                    SchoolEvents SE = new SchoolEvents(UserName, SchCd, Notice, Desc, currentDateTimeString);
                    SE.execute("");
                    if (db != null && db.isOpen()) {
                        db.close();
                    }
                } else {
                    Toast.makeText(getBaseContext(), "Check Inout  values", Toast.LENGTH_LONG).show();
                }
            }
        });


        ivCapture1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh path is chosen before the sheet opens, so the camera intent, the gallery
                // copy and the compression step all use the same file.
                imageFilePath = getFilename();
                showOptionBottomSheetDialog();
                Log.w("FilePath", imageFilePath);
            }
        });

    }

    /**
     * Builds a path in the app's external cache directory named "saini", then the timestamp with
     * its space turned into a hyphen, then ".jpg". Two taps within the same second therefore give
     * the same path.
     */
    public String getFilename() {
        File file = this.getExternalCacheDir();
        String name = "";
        if (file != null) {
            Date date = new Date();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
            String fileName = "saini" + (dateFormat.format(date)).replace(" ", "-") + ".jpg";
            name = fileName;
        }
        return file.getPath() + "/" + name;
    }

    private void showOptionBottomSheetDialog() {
        mBottomSheetDialog.show();
    }

    /**
     * With false, the camera is asked to write its full-size picture straight to imageFilePath.
     * With true, a chooser over the gallery opens, and the picked file is copied to that path
     * later in onActivityResult.
     */
    public void startIntent(boolean fromGallery) {

        if (!fromGallery) {
            try {
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
                Uri outputFileUri = Uri.fromFile(new File(imageFilePath));
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                startActivityForResult(intent, REQUEST_CODE_CLICK_IMAGE);
            } catch (Exception ex) {
                try {
                    Log.w("Err", "" + ex.getMessage());
                } catch (Exception e) {
                    Log.w("err", "" + e.getMessage());
                }
            }
        } else {
            if (!fromGallery) return;

            try {
                Uri outputFileUri = Uri.fromFile(new File(imageFilePath));
                Intent photoIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                photoIntent.setType("image/*");
                photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                startActivityForResult(Intent.createChooser(photoIntent, "Select File"), REQUEST_CODE_GALLERY_IMAGE);
            } catch (Exception ex) {
                try {
                    Log.w("Er", "" + ex.getMessage());
                } catch (Exception e) {
                    Log.w("err", "" + e.getMessage());
                }
            }

        }
    }

    public void createBottomSheetDialog() {
        mBottomSheetDialog = new BottomSheet.Builder(this).title("Choose Option").
                sheet(R.menu.image_selection_option).listener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The menu item id picks camera or gallery; the keyboard is hidden afterwards in
                // either case.
                switch (which) {
                    case R.id.it_camera:
                        startIntent(false);
                        break;
                    case R.id.it_gallery:
                        startIntent(true);
                        break;
                }
                EventImageUtilities.hideKeyboard(SchAddNoticeBoard.this);
            }
        }).build();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera has already written to imageFilePath, so the file can be compressed directly.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CLICK_IMAGE) {
            new ImageCompression().execute(imageFilePath);
        } else if ((requestCode == REQUEST_CODE_GALLERY_IMAGE) && resultCode == RESULT_OK) {
            if (data == null || data.getData() == null) return;
            try {
                Uri selectedImage = data.getData();
                // The gallery Uri is turned into a file path through the MediaStore DATA column,
                // so the picture can be copied as a plain file.
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                cursor.moveToFirst();
                final String picturePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                cursor.close();
                // onActivityResult runs on the main thread, so runOnUiThread runs the copy at
                // once. The copy therefore finishes before ImageCompression below reads
                // imageFilePath.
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
            } catch (Exception ex) {
                Log.w("Er", "" + ex.getMessage());
            }
        }
    }

    /**
     * Runs EventImageUtilities.compressImage on the given path in the background, then decodes the
     * returned file and shows it in ivImage1. A missing or null argument returns null without
     * compressing.
     */
    public class ImageCompression extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            if (strings.length == 0 || strings[0] == null)
                return null;
            return EventImageUtilities.compressImage(strings[0]);
        }

        @Override
        protected void onPostExecute(String imagePath) {
            File imgFile = new File(imagePath);
            Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            ivImage1.setImageBitmap(bitmap);
        }
    }

    @Override
    protected void onStop() {
        // Hides the sheet when the activity stops so it is not left open over a screen that is no
        // longer visible.
        if (mBottomSheetDialog != null && mBottomSheetDialog.isShowing())
            mBottomSheetDialog.hide();
        super.onStop();
    }



    /**
     * Saves one notice. x becomes 1 only when doInBackground gets past the insert call without an
     * exception, and onPostExecute uses it to choose between the success and failure paths.
     */
    public class SchoolEvents extends AsyncTask<String, String, String> {
        Connection DbConn;
        String UserId, Events, SchCd, EventDetail, Dated;
        byte[] photo;
        int x = 0;

        SchoolEvents(String UserId1, String CodI, String Evt, String EvtD, String Datedid) {

            UserId = UserId1;
            SchCd = CodI;
            Events = Evt;
            EventDetail = EvtD;
            Dated = Datedid;


            // If ivImage1 holds no BitmapDrawable, the cast or getBitmap call throws. The
            // exception is logged and photo stays null, so the row is saved without image bytes.
            try {
                BitmapDrawable drawable = (BitmapDrawable) ivImage1.getDrawable();
                Bitmap bmp = drawable.getBitmap();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // Re-encodes at JPEG quality 100, so the stored bytes come from the compressed
                // preview bitmap rather than the file on disk.
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                photo = stream.toByteArray();
            } catch (Exception e) {
                Log.w("Er", "" + e.getMessage());
            }
        }

        void clear() {
            EdName.setText("");
        }

        @Override
        protected void onPostExecute(String r) {
            if (x == 1) {
                Toast.makeText(getBaseContext(), "Notice created sucessfully", Toast.LENGTH_LONG).show();
                Intent c = new Intent(SchAddNoticeBoard.this, SchPanelActivity.class);
                // Clearing the task starts SchPanelActivity as the only screen, so Back does not
                // return to this form.
                c.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(c);
            } else {
                Toast.makeText(getBaseContext(), "Notice Image  not stored", Toast.LENGTH_LONG).show();
            }
            if (progressBar.isShowing()) {
                progressBar.dismiss();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            DatabaseOpenHelper ClObj = new DatabaseOpenHelper(SchAddNoticeBoard.this);
            SQLiteDatabase db = ClObj.getReadWritableDatabase();
            try {
                ContentValues cv = new ContentValues();
                cv.put("Notice", Events);
                cv.put("NoticeDesc", EventDetail);
                cv.put("imgCont", photo);
                cv.put("UserId", UserId);
                cv.put("schcd", SchCd);
                // Ac_year is read from the activity's field rather than passed to the constructor
                // like the other values.
                cv.put("ac_year", Ac_year);
                cv.put("Dated", Dated);
                // Every new notice starts with IsSync stored as the string "0".
                cv.put("IsSync", "0");
                db.insert("SchNoticeBoard", null, cv);
                x = 1;

            } catch (Exception e) {

                Log.w("Error connection", "" + e.getMessage());
            }
            finally {
                // The database is closed in finally, so it is released whether or not the insert
                // threw.
                if (db != null && db.isOpen()) {
                    db.close();
                }
            }

            return "";
        }


    }

}
