/*
 * Shows the notice-board entries for the logged-in user's school and academic year, read from the
 * local SQLite database, as a grid of title, text, date and picture. onCreate takes the school
 * code and year from the session, shows a spinner dialog and starts GetNotices. GetNotices reads
 * the rows into a list of maps off the UI thread, then binds them to the grid and dismisses the
 * dialog. The from array is used both as the SQL column list and as the map keys, so the query and
 * the adapter stay in step.
 */
package saini.schoolmate.Parents;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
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

public class ParentViewNoticeBoard extends AppCompatActivity {
    GridView gridview;
    ProgressDialog progressBar;
    SessionManager session;
    String SchCd = "";
    String Ac_year = "";
    // the local table shown, its title, text, date and picture columns, and the grid item that shows them
    protected String table = "SchNoticeBoard";
    /**
     * The order matters: doInBackground reads the first three columns as strings and the fourth as
     * a blob, by position.
     */
    protected String[] from = {"Notice", "NoticeDesc", "Dated", "imgCont"};
    /**
     * Parallel to from: the value under from[i] is bound to the view with id to[i] in each grid
     * item.
     */
    protected int[] to = {R.id.txtNotice, R.id.txtNoticeDesc, R.id.txtDated, R.id.imgNotice};
    protected int item = R.layout.parentnoticeboard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parent_view_notice_board);
        gridview = (GridView) findViewById(R.id.gridview);
        session = new SessionManager(getApplicationContext());
        // The session is checked before its details are read below.
        session.checkLogin();
        progressBar = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
        progressBar.setCancelable(true);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        HashMap<String, String> user = session.getUserDetails();
        SchCd = user.get("UDISECOCE");
        Ac_year = user.get("AC_Year");
        // The dialog is shown before the task starts and is dismissed only in onPostExecute.
        progressBar.show();
        new GetNotices().execute("");
    }

    public class GetNotices extends AsyncTask<String, String, String> {

        /**
         * Filled by doInBackground on the worker thread and read only in onPostExecute, which runs
         * after the background work ends.
         */
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

        @Override
        protected void onPostExecute(String result) {
            SimpleAdapter simpleAdapter = new SimpleAdapter(ParentViewNoticeBoard.this, data, item, from, to);
            simpleAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
                @Override
                public boolean setViewValue(View view, Object value, String text) {
                    // The picture column holds a raw byte[] blob, so image views are decoded here
                    // rather than left to the adapter's default binding.
                    if (view instanceof ImageView) {
                        byte[] img = (byte[]) value;
                        // A row with no picture leaves the item's image as it is, but still
                        // returns true so the adapter does nothing more with that view.
                        if (img != null) {
                            ((ImageView) view).setImageBitmap(BitmapFactory.decodeByteArray(img, 0, img.length));
                        }
                        return true;
                    }
                    // Returning false lets SimpleAdapter bind the three text views in its usual
                    // way.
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
            SQLiteDatabase db = new DatabaseOpenHelper(ParentViewNoticeBoard.this).getReadableDatabase();
            try {
                // Builds "select Notice,NoticeDesc,Dated,imgCont from SchNoticeBoard where schcd=?
                // and ac_year=? order by imgid desc", so the row with the highest imgid comes
                // first.
                cursor = db.rawQuery("select " + TextUtils.join(",", from) + " from " + table + " where schcd=? and ac_year=? order by imgid desc",
                        new String[]{String.valueOf(SchCd), String.valueOf(Ac_year)});
                while (cursor.moveToNext()) {
                    Map<String, Object> row = new HashMap<>();
                    for (int i = 0; i < 3; i++) {
                        row.put(from[i], cursor.getString(i));
                    }
                    row.put(from[3], cursor.getBlob(3));
                    data.add(row);
                }
            } catch (Exception e) {
                // Errors are only logged; rows read before the failure stay in data, so the grid
                // shows those, or nothing.
                e.printStackTrace();
            } finally {
                // The cursor and database are closed whether or not the query succeeded.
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
