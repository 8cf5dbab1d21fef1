/*
 * Lets the user pick a gallery image, shows it, converts it to a Base64 PNG string and inserts it
 * with a typed name into the eventImg table over JDBC. ChooseImage starts the picker.
 * onActivityResult decodes the chosen image and fills byteArray and encodedImage. The upload
 * listener then starts UploadImage, which reads ImgName and encodedImage from the activity fields
 * on a worker thread. An upload only starts once both a name and an encoded image exist.
 */
package saini.schoolmate;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.AndroidRuntimeException;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import dbconnect.dbconnection;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOError;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class addevents extends AppCompatActivity {
    EditText edtname;
    Button btnupload,btnchooseimage;
    ImageView img;
    public static final int requestcode=1;
    /**
     * encodedImage stays null until an image has been picked and decoded, and the upload listener
     * relies on that to refuse uploads without an image.
     */
    String encodedImage,ImgName;
    byte[] byteArray;
    TextView txtmsg;
    ProgressBar progressBar,pg;
    Connection con;
    ResultSet rs;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addevents);

        img=(ImageView)findViewById(R.id.imageview);
        btnupload=(Button)findViewById(R.id.btnupload);
        btnchooseimage=(Button)findViewById(R.id.btnchooseimage);
        edtname=(EditText)findViewById(R.id.edtname);
        // The field is read right after the layout is inflated; the upload click reads it again
        // before UploadImage uses ImgName.
        ImgName=edtname.getText().toString();
        txtmsg=(TextView)findViewById(R.id.txtmsg);
        btnchooseimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseImage();
            }
        });
        btnupload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both checks must pass or the click does nothing; for example, a name typed
                // before any image is picked leaves encodedImage null, so nothing starts.
                if(edtname.getText().toString().length() > 0 && encodedImage != null){
                    // Disabling the button keeps a second tap from starting a parallel insert
                    // while this one runs.
                    btnupload.setEnabled(false);
                    ImgName=edtname.getText().toString();
                    final ProgressDialog progressDialog = new ProgressDialog(addevents.this, R.style.AppTheme_Dark_Dialog);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setMessage("Upoading Image.....");
                    progressDialog.show();
                    // doInBackground ignores the string argument and reads ImgName and
                    // encodedImage straight from the activity.
                    new UploadImage().execute("");
                    // The dialog is dismissed and the button re-enabled after a fixed 10 seconds,
                    // whatever the state of the insert at that moment.
                    new Handler().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                btnupload.setEnabled(true);
                                progressDialog.dismiss();
                            }
                        }, 10000);
                }

            }
        });
    }
    /**
     * Opens the system picker for any image type only when external storage reports MEDIA_MOUNTED;
     * otherwise it shows a toast and starts nothing. The result comes back in onActivityResult.
     */
    public void ChooseImage() {

        Intent i;
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                || Environment.getExternalStorageState().equals(Environment.MEDIA_CHECKING))
            Toast.makeText(this, "No activity found to perform this task", Toast.LENGTH_SHORT).show();
        else {
            i = new Intent(Intent.ACTION_PICK);
            i.setType("image/*");
            startActivityForResult(i, requestcode);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not compared, so any successful result that returns here is handled as a
        // picked image.
        if(resultCode == RESULT_OK){
            Bitmap bitmap = null;
            Uri mImageUri = data.getData();
            Toast.makeText(this, mImageUri.toString(), Toast.LENGTH_LONG).show();
            txtmsg.setText(mImageUri.toString());
            try {
                // If the stream cannot be opened, the error text is shown and bitmap stays null,
                // so the encoding block is skipped and encodedImage keeps its previous value.
                bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(mImageUri));
            }
            catch (FileNotFoundException e) {
                txtmsg.setText(e.getMessage().toString());
            }
            if(bitmap!=null){
                img.setImageBitmap(bitmap);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value of 100 has no effect and the byte array
                // holds the full image.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byteArray = stream.toByteArray();
                // Base64.DEFAULT inserts line breaks into the output, and that wrapped text is
                // what is stored in the Img column.
                encodedImage = Base64.encodeToString(byteArray, Base64.DEFAULT);
                Toast.makeText(this, "Conversion Done",Toast.LENGTH_SHORT).show();
            }
        }
        else {
            txtmsg.setText("There's an error if this code doesn't work, thats all I know");
        }
    }
    public class UploadImage extends AsyncTask<String, String, String> {
        @Override
        protected void onPostExecute(String r) {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            // Any result other than the literal "Inserted", including the empty string returned on
            // every failure path, is reported as a failure and leaves the form unchanged.
            if (!"Inserted".equals(r)) {
                Toast.makeText(addevents.this, "Image not inserted, please try again.", Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(addevents.this, "Image Inserted Succesfully", Toast.LENGTH_LONG).show();
            txtmsg.setText("");
            edtname.setText("");
            // After a success the button stays disabled until the 10-second handler posted by the
            // click re-enables it.
            btnupload.setEnabled(false);
        }
        @Override
        protected String doInBackground(String... strings) {
               try {
                // This runs on the AsyncTask worker thread, so the blocking JDBC calls stay off
                // the UI thread; the connection is kept in the activity field con.
                con = dbconnection.getConnection();
                // A null connection falls through to the final empty-string return, which
                // onPostExecute reports as a failure.
                if (con == null) {
                } else {
                    String query = "Insert into eventImg (ImgName,Img) values (?,?)";
                    PreparedStatement preparedStmt = con.prepareStatement(query);
                    preparedStmt.setString(1, ImgName);
                    preparedStmt.setString(2, encodedImage);
                    preparedStmt.executeUpdate();
                    Log.d("Image", "Inserted Successfully");
                    return "Inserted";
                }
            } catch (SQLException e) {
                Log.d("testuser",e.getMessage().toString());
            }
            catch (IOError e){
                Log.d("testuser",e.getMessage().toString());
            }
            catch (AndroidRuntimeException e){
                Log.d("testuser",e.getMessage().toString());
            }
            catch (NullPointerException e){
                Log.d("testuser",e.getMessage().toString());
            }
            catch (Exception e){
                Log.d("testuser",e.getMessage().toString());
            }
            return "";
        }
    }
}
