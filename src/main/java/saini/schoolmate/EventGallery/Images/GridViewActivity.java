package saini.schoolmate.EventGallery.Images;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import dao.DatabaseOpenHelper;

import dbconnect.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import saini.schoolmate.R;

public class GridViewActivity extends AppCompatActivity {
    GridView gridview;
    ProgressDialog progressBar;
    SessionManager session;
    String SchCd = "";
    String Ac_year = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_gallery);
        gridview = (GridView) findViewById(R.id.gridview);
        session = new SessionManager(getApplicationContext());
        session.checkLogin();
        progressBar = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
        progressBar.setCancelable(true);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        HashMap<String, String> user = session.getUserDetails();
        SchCd = user.get("UDISECOCE");
        Ac_year = user.get("AC_Year");
        progressBar.show();
        new GetEvents().execute("");
    }

    public class GetEvents extends AsyncTask<String, String, String> {

        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

        @Override
        protected void onPostExecute(String result) {
            String[] from = {"Event", "eventDesc", "Dated", "imgCont"};
            int[] to = {R.id.txtEvent, R.id.txtEventDesc, R.id.txtDated, R.id.imgEvent};
            SimpleAdapter simpleAdapter = new SimpleAdapter(GridViewActivity.this, data, R.layout.eventgalleryimage, from, to);
            simpleAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
                @Override
                public boolean setViewValue(View view, Object value, String text) {
                    if (view instanceof ImageView) {
                        byte[] img = (byte[]) value;
                        if (img != null) {
                            ((ImageView) view).setImageBitmap(BitmapFactory.decodeByteArray(img, 0, img.length));
                        }
                        return true;
                    }
                    return false;
                }
            });
            gridview.setAdapter(simpleAdapter);
            if (progressBar.isShowing()) {
                progressBar.dismiss();
            }
        }

        @Override
        protected String doInBackground(String... param) {
            Cursor cursor = null;
            SQLiteDatabase db = new DatabaseOpenHelper(GridViewActivity.this).getReadableDatabase();
            try {
                cursor = db.rawQuery("select Event,eventDesc,Dated,imgCont from SchoolEvents where schcd=? and ac_year=? order by imgid desc",
                        new String[]{String.valueOf(SchCd), String.valueOf(Ac_year)});
                while (cursor.moveToNext()) {
                    Map<String, Object> event = new HashMap<>();
                    event.put("Event", cursor.getString(cursor.getColumnIndex("Event")));
                    event.put("eventDesc", cursor.getString(cursor.getColumnIndex("eventDesc")));
                    event.put("Dated", cursor.getString(cursor.getColumnIndex("Dated")));
                    event.put("imgCont", cursor.getBlob(cursor.getColumnIndex("imgCont")));
                    data.add(event);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                if (db != null && db.isOpen()) {
                    db.close();
                }
            }
            return "";
        }
    }
}
