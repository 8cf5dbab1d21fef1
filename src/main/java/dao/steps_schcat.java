/*
 * Returns a school's category description by following the school's schcat value in steps_master
 * to steps_schcat. Only the database constructor makes the lookup usable.
 */
package dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class steps_schcat {
    private SQLiteDatabase sqLiteDatabase;
    private String schcatid;
    private  String schCategory;

    public steps_schcat(String schcatid, String schCategory) {
        this.schcatid = schcatid;
        this.schCategory = schCategory;
    }

    public steps_schcat(SQLiteDatabase sqLiteDatabase) {
        this.sqLiteDatabase = sqLiteDatabase;
    }

    public String getSchCategory(String schoolCode) {
        Cursor cursor = null;
        String schcategory = null;
        // The result is kept only for exactly one row, so a missing school, an unknown category or
        // several matches all return null.
        String selectQuery = "select SCHCAT_DESC  from steps_schcat where schcat_id in(select schcat from steps_master where schcd = ?)";

        try {


            cursor = sqLiteDatabase.rawQuery(selectQuery, new String[]{schoolCode});

            int schCat = cursor.getColumnIndex("SCHCAT_DESC");
            Log.d("School Category ", "Check 1");

            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                String cat_desc = cursor.getString(schCat);

                schcategory = cat_desc;
            }


        } catch (Exception e) {
            // Unlike the village and block lookups, a failure is logged before null is returned.
            Log.d("School Category ", e.getMessage());
            return null;

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return schcategory;
    }

}
