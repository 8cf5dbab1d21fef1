/*
 * Looks up school names and school codes in a local SQLite table, Steps_KeyVar, for pick lists and
 * code-to-name conversion. An instance built with a database handle runs the queries; an instance
 * built with a code and a name only carries those two values, and its query methods have no handle
 * to use. Each query opens a cursor and closes it in a finally block. Single-value lookups return
 * null unless exactly one row matches. List lookups return names sorted by SCHNAME, with a "Select
 * School" prompt as the first entry.
 */
package dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class steps_school {
    /**
     * Only the code-and-name constructor sets these two values; the database constructor leaves
     * them null.
     */
    String SchCd;
    String SchoolName;

    /**
     * Only the database constructor sets this; every query method reads it.
     */
    private SQLiteDatabase sqLiteDatabase;



    public steps_school(String schCd, String schoolName) {
        SchCd = schCd;
        SchoolName = schoolName;
    }

    /**
     * Use this constructor before calling any query method. Otherwise each query fails on the null
     * handle, the catch logs it, and the method returns its fallback (null, or an empty list with
     * no prompt).
     */
    public steps_school(SQLiteDatabase sqLiteDatabase) {
        this.sqLiteDatabase = sqLiteDatabase;
    }

    /**
     * Returns the school name for a code, or null when there is no match or more than one match.
     */
    public String GetSchoolName(String SchCode) {
        String SchoolName = null;
        Cursor cursor = null;
        try {
            cursor     = sqLiteDatabase.query("Steps_KeyVar",new String[]{"SCHNAME"}, "SCHCD = ?", new String[]{SchCode} , null, null, null);
            int colIdx = cursor.getColumnIndex("SCHNAME");
            Log.d("Check 1","Chekby id");
            // When two rows share a code, the result is treated as unknown and stays null rather
            // than taking either name.
            if(cursor.getCount()==1){
                cursor.moveToFirst();
                SchoolName = cursor.getString(colIdx);
            }
        }
        catch (Exception e){
            // A failed query is only logged, so callers see the same null they get for "not
            // found".
            Log.d("Block Error","Error found");
        }
        finally {
            if (cursor!=null && !cursor.isClosed()){
                cursor.close();
            }
        }
        return SchoolName;
    }

    /**
     * The reverse lookup, from name to code, under the same rule of exactly one match.
     */
    public String GetSchoolSCHCD(String SchName) {
        String SchoolSchCd = null;
        Cursor cursor = null;
        try {
            cursor     = sqLiteDatabase.query("Steps_KeyVar",new String[]{"SCHCD"}, "SCHNAME = ?", new String[]{SchName} , null, null, null);
            int colIdx = cursor.getColumnIndex("SCHCD");
            Log.d("Check 1","Chekby id");
            if(cursor.getCount()==1){
                cursor.moveToFirst();
                SchoolSchCd = cursor.getString(colIdx);
            }
        }
        catch (Exception e){
            Log.d("Block Error","Error found");
        }
        finally {
            if (cursor!=null && !cursor.isClosed()){
                cursor.close();
            }
        }
        return SchoolSchCd;
    }

    public List<String> getAllScholByCRC(String blockCODE)
    {
        List<String> labels = new ArrayList<String>();
        Cursor cursor = null;
        try {
            // The trailing "%" makes this a prefix match on CLUCD. For example, blockCODE "0601"
            // matches every cluster code that starts with "0601". Any "%" or "_" inside the
            // argument also acts as a wildcard.
            cursor     = sqLiteDatabase.query("STEPS_KEYVAR",new String[]{"SCHNAME"}, "CLUCD LIKE ?", new String[]{blockCODE+"%"} , null, null, "SCHNAME");
            Log.d("Block Reading","Step2");
            int colIdx = cursor.getColumnIndex("SCHNAME");
            // The prompt is added only after the query succeeds, so a failed query returns an
            // empty list with no prompt.
            labels.add("Select School");
            // moveToNext starts before the first row, so an empty result leaves the list holding
            // just the prompt.
            while(cursor.moveToNext()){
                Log.d("School Reading",cursor.getString(colIdx));
                labels.add(cursor.getString(colIdx));
            }
            Log.d("School Reading","Step3");
        }
        catch (Exception e){
            Log.d("Block Error","Error found");
        }
        finally {
            if (cursor!=null && !cursor.isClosed()){
                cursor.close();
            }
        }
        return labels;
    }

    public List<String> getAllScholByVill(String villageCODE)
    {
        List<String> labels = new ArrayList<String>();
        Cursor cursor = null;
        try {
            // The same prefix match as the cluster lookup, applied to the village code VILCD.
            cursor     = sqLiteDatabase.query("STEPS_KEYVAR",new String[]{"SCHNAME"}, "VILCD LIKE ?", new String[]{villageCODE+"%"} , null, null, "SCHNAME");
            Log.d("Block Reading","Step2");
            int colIdx = cursor.getColumnIndex("SCHNAME");
            labels.add("Select School");
            while(cursor.moveToNext()){
                Log.d("School Reading",cursor.getString(colIdx));
                labels.add(cursor.getString(colIdx));
            }
        }
        catch (Exception e){
            Log.d("School Error","Error found");
        }
        finally {
            if (cursor!=null && !cursor.isClosed()){
                cursor.close();
            }
        }
        return labels;
    }
}
