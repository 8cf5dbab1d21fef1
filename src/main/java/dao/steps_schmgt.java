/*
 * Returns a school's management description by following the school's schmgt value in steps_master
 * to steps_schmgt, in the same way the category lookup follows schcat. The lookup works only on an
 * object built with the database constructor.
 */
package dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class steps_schmgt {
    private SQLiteDatabase sqLiteDatabase;
    private  String schcatid;
    private String schCategory;

    public steps_schmgt(String schcatid, String schCategory) {
        this.schcatid = schcatid;
        this.schCategory = schCategory;
    }

    public steps_schmgt(SQLiteDatabase sqLiteDatabase) {
        this.sqLiteDatabase = sqLiteDatabase;
    }

    public String  getSchManagement(String school_code){
        Cursor cursor =null;
        String selectQuery =
                "select SCHMGT_DESC  from steps_schmgt where schmgt_id in(select schmgt from steps_master where schcd = ?)";
        String schmgtname = null;
        try {
            cursor = sqLiteDatabase.rawQuery(selectQuery, new String[]{school_code});

            int schMgt = cursor.getColumnIndex("SCHMGT_DESC");
            Log.d("Check Managment", "Check 1");

            // Exactly one row is required. Zero or several rows leave the result null, and any
            // thrown error is logged and also gives null.
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                String mgt_desc = cursor.getString(schMgt);

                schmgtname = mgt_desc;
            }


        } catch (Exception e) {
            Log.d("Check Managment", e.getMessage());
            return null;

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return schmgtname;
    }

}
