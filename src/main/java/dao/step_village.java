/*
 * Looks up villages in the Steps_Village table: the name of a school's village by school code, a
 * village code by exact name, and a name-sorted list of villages whose code starts with a given
 * prefix. Only an object built with the database constructor can run these queries. One built from
 * a code and a name leaves the database null, so each query throws inside its try and yields null
 * or an empty list. Every method opens one cursor and closes it in finally, which runs even after
 * the early return in catch.
 */
package dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class step_village {

    private SQLiteDatabase sqLiteDatabase;
    private  String Vilcd;
    private  String VilName;

    public step_village(SQLiteDatabase sqLiteDatabase) {
        this.sqLiteDatabase = sqLiteDatabase;
    }

    public step_village(String vilcd, String vilName) {
        Vilcd = vilcd;
        VilName = vilName;
    }

    public String getVillageNameBySchCD(String school_code)
    {
        // The subquery maps the school code to its village code or codes in steps_master. The
        // result is kept only when exactly one row comes back, so no match and several matches
        // both give null.
        String selectQuery =
                "select VILNAME  from steps_Village where Vilcd in(select Vilcd from steps_master where schcd =? )";
        Cursor cursor =null;
        String Vname = null;
        try {
            cursor = sqLiteDatabase.rawQuery(selectQuery, new String[]{school_code});

            int Vilname = cursor.getColumnIndex("VILNAME");
            Log.d("Check 1", "Chekby id");

            if (cursor.getCount() == 1) {

                cursor.moveToFirst();
                String Villagename = cursor.getString(Vilname);

                Vname = Villagename;
            }
        }
        catch (Exception e)
        {
            if (cursor != null && !cursor.isClosed())
            {
                cursor.close();
            }
            return Vname;

        } finally {

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return Vname;
    }

    public  String getVillageId(String Villagename) {
        Cursor cursor=null;
        String vil_id = null;
        try {

                cursor = sqLiteDatabase.query("Steps_Village", new String[]{"VILCD"}, "VILNAME = ?", new String[]{Villagename}, null, null, null);
                int villageId = cursor.getColumnIndex("VILCD");
                Log.d("Check 1", "Chekby id");

                if (cursor.getCount() == 1) {

                    cursor.moveToFirst();
                    String VillageIDcd = cursor.getString(villageId);

                    vil_id = VillageIDcd;
                }
        }
        catch (Exception e)
        {
            if (cursor != null && !cursor.isClosed())
            {
                cursor.close();
            }
            return vil_id;

        } finally {

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return vil_id;
    }

    public List<String> getAllVillage(String blkCd) {
        List<String> Vname = new ArrayList<String>();
        Cursor cursor = null;
        try {
             // Appending % turns the argument into a prefix match: "12" becomes "12%", which
             // matches codes "120" and "1234" but not "312".
             cursor = sqLiteDatabase.query("Steps_Village", new String[]{"VILNAME"},
                    "VilCD LIKE ?", new String[]{blkCd+ "%"}, null, null, "VilNAME");
            int village = cursor.getColumnIndex("VILNAME");
            String Villagename;
            Log.d("Village Check", "Village" + village);

            // The placeholder sits at index 0 ahead of the sorted names, so the first village is
            // at index 1; a query that throws before this line returns an empty list instead.
            Vname.add("Select Village");
            while (cursor.moveToNext()) {
                Villagename = cursor.getString(village);
                Vname.add(Villagename);
            }


        }catch (Exception e){
            return Vname;
        }
        finally {
            if (cursor != null && !cursor.isClosed())
            {
                cursor.close();
            }
        }
        return Vname;
    }


}
