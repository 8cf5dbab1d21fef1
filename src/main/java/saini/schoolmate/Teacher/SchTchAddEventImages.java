/*
 * Lets a teacher build an event picture and store it locally. Tapping ivCapture1 picks a fresh
 * file path into imageFilePath and shows a bottom sheet. The chosen item starts the camera, which
 * writes to that path, or the gallery picker, whose file is copied there. onActivityResult then
 * runs ImageCompression on the path and shows the result in ivImage1. The upload button needs a
 * title and a shown picture; SchoolEvents then encodes the picture as JPEG, inserts one row and
 * returns to the teacher panel on success.
 */
package saini.schoolmate.Teacher;

import android.app.ProgressDialog;
import android.content.ContentValues;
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
import android.widget.Toast;

import com.cocosw.bottomsheet.BottomSheet;

import dao.DatabaseOpenHelper;

import dbconnect.SessionManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import saini.schoolmate.R;

/** A teacher adds an event picture (title, description, photo) to the local SchoolEvents table, to be uploaded by the sync. */
public class SchTchAddEventImages extends AppCompatActivity {
    private EditText EdEvent, EdDesc;
    private ImageView ivCapture1, ivImage1;
    private BottomSheet mBottomSheetDialog;
    /**
     * onActivityResult matches these two codes to tell a camera result from a gallery result.
     */
    private final int REQUEST_CODE_CLICK_IMAGE = 1002;
    private final int REQUEST_CODE_GALLERY_IMAGE = 1003;
    /**
     * Static and set on each ivCapture1 tap, before either intent starts; onActivityResult reads
     * it after the other app returns.
     */
    public static String imageFilePath;
    private Button btnUpdateStatus;
    ProgressDialog progressBar;
    private String Ac_year;
    SessionManager session;
    String UserName, SchCd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sch_tch_add_event_images);
        createBottomSheetDialog();
        EdEvent = (EditText) findViewById(R.id.EdEvent);
        EdDesc = (EditText) findViewById(R.id.EdDesc);
        ivCapture1 = (ImageView) findViewById(R.id.ivCapture1);
        ivImage1 = (ImageView) findViewById(R.id.ivImage1);
        btnUpdateStatus = (Button) findViewById(R.id.btnUpdateStatus);
        progressBar = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        session = new SessionManager(getApplicationContext());
        session.checkLogin();
        HashMap<String, String> user = session.getUserDetails();
        UserName = user.get("email");
        Ac_year = user.get("AC_Year");
        SchCd = user.get("UDISECOCE");

        btnUpdateStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The description may be empty, but the title must not be, and ivImage1 must hold
                // a drawable.
                if (EdEvent.getText().toString().length() > 0 && ivImage1.getDrawable() != null) {
                    progressBar.show();
                    // The same time stamp, with hyphens in the time part, is stored as Dated. It
                    // is taken on the tap, not when the insert finishes.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
                    String currentDateTimeString = dateFormat.format(new Date());
                    SchoolEvents SE = new SchoolEvents(UserName, SchCd, EdEvent.getText().toString(), EdDesc.getText().toString(), currentDateTimeString);
                    SE.execute("");
                } else {
                    Toast.makeText(getBaseContext(), "Check Inout  values", Toast.LENGTH_LONG).show();
                }
            }
        });

        ivCapture1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageFilePath = getFilename();
                mBottomSheetDialog.show();
            }
        });
    }

    public String getFilename() {
        File file = this.getExternalCacheDir();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
        // The space in the time stamp becomes a hyphen, giving a name of the form
        // saini<yyyy-MM-dd-HH-mm-ss>.jpg in the app's external cache directory. Two taps in the
        // same second get the same name.
        return file.getPath() + "/saini" + (dateFormat.format(new Date())).replace(" ", "-") + ".jpg";
    }

    public void startIntent(boolean isCaptureImage) {
        try {
            // isCaptureImage is true only for the gallery item, so false opens the camera and true
            // opens the picker.
            if (!isCaptureImage) {
                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imageFilePath)));
                startActivityForResult(intent, REQUEST_CODE_CLICK_IMAGE);
            } else {
                Intent photoIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                photoIntent.setType("image/*");
                startActivityForResult(Intent.createChooser(photoIntent, "Select File"), REQUEST_CODE_GALLERY_IMAGE);
            }
        } catch (Exception ex) {
            Log.w("Er", "" + ex.getMessage());
        }
    }

    public void createBottomSheetDialog() {
        mBottomSheetDialog = new BottomSheet.Builder(this).title("Choose Option").
                sheet(R.menu.image_selection_option).listener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                startIntent(which == R.id.it_gallery);
                EventImageUtilities.hideKeyboard(SchTchAddEventImages.this);
            }
        }).build();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CLICK_IMAGE) {
            new ImageCompression().execute(imageFilePath);
        } else if ((requestCode == REQUEST_CODE_GALLERY_IMAGE) && resultCode == RESULT_OK) {
            // A gallery result without a content Uri is ignored and leaves the previous picture in
            // place.
            if (data == null || data.getData() == null) return;
            try {
                // The picker's content Uri is resolved to a file path through the MediaStore DATA
                // column, then copied over imageFilePath. Both sources therefore end at the same
                // file before compression.
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(data.getData(), filePathColumn, null, null, null);
                cursor.moveToFirst();
                String picturePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                cursor.close();
                EventImageUtilities.copyFile(picturePath, imageFilePath);
                new ImageCompression().execute(imageFilePath);
            } catch (Exception ex) {
                Log.w("Er", "" + ex.getMessage());
            }
        }
    }

    public class ImageCompression extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            // EventImageUtilities.compressImage supplies the compressed file's path, which
            // onPostExecute decodes on the UI thread.
            if (strings.length == 0 || strings[0] == null)
                return null;
            return EventImageUtilities.compressImage(strings[0]);
        }

        @Override
        protected void onPostExecute(String imagePath) {
            ivImage1.setImageBitmap(BitmapFactory.decodeFile(new File(imagePath).getAbsolutePath()));
        }
    }

    @Override
    protected void onStop() {
        // The sheet is hidden when the screen stops so it is not left showing over another
        // activity.
        if (mBottomSheetDialog != null && mBottomSheetDialog.isShowing())
            mBottomSheetDialog.hide();
        super.onStop();
    }

    public class SchoolEvents extends AsyncTask<String, String, String> {
        String UserId, Event, SchCd, EventDesc, Dated;
        byte[] photo;
        /**
         * SQLiteDatabase.insert returns -1 on failure and the new row id otherwise. Keeping -1
         * until the insert runs lets onPostExecute treat an exception the same as a failed insert.
         */
        long x = -1;

        SchoolEvents(String UserId1, String CodI, String Evt, String EvtD, String Datedid) {
            UserId = UserId1;
            SchCd = CodI;
            Event = Evt;
            EventDesc = EvtD;
            Dated = Datedid;
            // The bitmap is read and encoded here, on the UI thread, because the view must not be
            // touched from doInBackground. Quality 100 keeps the most detail the encoder allows.
            // If this fails, photo stays null and the row is stored without an image.
            try {
                Bitmap bmp = ((BitmapDrawable) ivImage1.getDrawable()).getBitmap();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                photo = stream.toByteArray();
            } catch (Exception e) {
                Log.w("Er", "" + e.getMessage());
            }
        }

        @Override
        protected void onPostExecute(String r) {
            if (x != -1) {
                Toast.makeText(getBaseContext(), "Events Image add sucessfully", Toast.LENGTH_LONG).show();
                Intent c = new Intent(SchTchAddEventImages.this, SchTchPanelActivity.class);
                // The two flags clear the task, so the panel becomes the only screen and Back no
                // longer returns to this form.
                c.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(c);
            } else {
                Toast.makeText(getBaseContext(), "Events Image not stored", Toast.LENGTH_LONG).show();
            }
            if (progressBar.isShowing()) {
                progressBar.dismiss();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // Each run opens its own handle from a new helper and closes it in finally, whether or
            // not the insert succeeded.
            SQLiteDatabase db = new DatabaseOpenHelper(SchTchAddEventImages.this).getReadWritableDatabase();
            try {
                ContentValues cv = new ContentValues();
                cv.put("Event", Event);
                cv.put("eventDesc", EventDesc);
                cv.put("imgCont", photo);
                cv.put("UserId", UserId);
                cv.put("schcd", SchCd);
                cv.put("ac_year", Ac_year);
                cv.put("Dated", Dated);
                // ac_year comes from the session read in onCreate, not from the constructor
                // arguments.
                cv.put("IsSync", "0");
                x = db.insert("SchoolEvents", null, cv);
            } catch (Exception e) {
                Log.w("Error connection", "" + e.getMessage());
            } finally {
                db.close();
            }
            return "";
        }
    }
}
