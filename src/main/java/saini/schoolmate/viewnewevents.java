/*
 * Fetches one stored event image from the database and shows it when the button is pressed. A
 * click disables the button, shows a one-second progress dialog and starts a DownloadImage
 * AsyncTask. The task shows a waiting message and the progress bar, reads the img column of the
 * eventImg row with id '4' off the UI thread, then hides the bar and decodes the returned Base64
 * text into a bitmap. The dialog timer and the task run independently, so either may finish first.
 */
package saini.schoolmate;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.AndroidRuntimeException;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import dbconnect.dbconnection;

import java.io.IOError;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class viewnewevents  extends AppCompatActivity {

    ImageView imageView;
    ProgressBar progressBar;
    TextView errorMsg;
    /**
     * Assigned by the background task on each download, so it holds the connection from the most
     * recent run.
     */
    Connection con;
    Button btnDownload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewnewevents);
        imageView = (ImageView)findViewById(R.id.imageView);
        progressBar =(ProgressBar)findViewById(R.id.progressBar);
        errorMsg = (TextView)findViewById(R.id.errorMsg);
        btnDownload=(Button)findViewById(R.id.button);
        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final ProgressDialog progressDialog = new ProgressDialog(viewnewevents.this,
                        R.style.AppTheme_Dark_Dialog);
                // The button is re-enabled by the same one-second timer that dismisses the dialog,
                // not by the task finishing.
                btnDownload.setEnabled(false);
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage("Loading  SMS page");
                progressDialog.show();
                downloadImage();

                new Handler().postDelayed(
                        new Runnable() {
                            public void run() {

                                btnDownload.setEnabled(true);
                                progressDialog.dismiss();
                            }
                        }, 1000);
            }
        });
        // Hidden until a download starts; onPreExecute makes it visible.
        progressBar.setVisibility(View.GONE);
    }

    public void downloadImage(){
        // A new task is created for every click because an AsyncTask instance can be executed only
        // once.
        DownloadImage perform = new DownloadImage();
        perform.execute();
    }



    private class DownloadImage extends AsyncTask<String, Void, String> {

        ResultSet rs ;
        /**
         * msg stays empty, so onPostExecute clears the waiting text. image starts empty, so a
         * failed or empty query returns "" and no bitmap is decoded.
         */
        String msg="",image="";

        @Override
        protected void onPreExecute(){
            errorMsg.setText("Downloading Please Wait...");
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... f_url) {

            try {
                con = dbconnection.getConnection();
                Statement stsql = con.createStatement();
                rs = stsql.executeQuery("SELECT img  From eventImg  WHERE id='4'");
                // Only the first matching row is read; with no row, image stays "".
                if(rs.next()){
                    image=rs.getString("IMG");

                }
            }
            catch (SQLException se){
                Log.d("seotoolzz",se.getMessage().toString());
            }
            catch (IOError se){
                Log.d("seotoolzz",se.getMessage().toString());
            }
            catch (AndroidRuntimeException se){
                Log.d("seotoolzz",se.getMessage().toString());
            }
            catch (NullPointerException se){
                Log.d("seotoolzz",se.getMessage().toString());
            }
            catch(Exception se){
                Log.d("seotoolzz",se.getMessage().toString());
            }
            // Every caught failure still falls through to here and returns whatever image held
            // before the failure.
            return image;
        }



        protected void onPostExecute(String image) {
            progressBar.setVisibility(View.GONE);
            errorMsg.setText(msg);
            // Skips both a null column value and the empty string; matches("") is true only for
            // empty input.
            if(image != null && !image.matches("")){
                // If the decoded bytes are not a readable image, decodeByteArray returns null and
                // setImageBitmap clears the view.
                byte[] imageAsBytes = Base64.decode(image, Base64.DEFAULT);
                Bitmap imgeBase = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
                imageView.setImageBitmap(imgeBase);
            }
        }
    };
}
