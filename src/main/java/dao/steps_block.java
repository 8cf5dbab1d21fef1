/*
 * Looks up blocks in the Steps_Block table: a block's name from a school code through
 * steps_master, a block code from an exact block name, and the sorted names of blocks whose code
 * starts with a given prefix. These lookups need an object made with the database constructor. The
 * code-and-name constructor leaves the database null, and each query then fails inside its try.
 * Cursors are closed in finally on every path, including the early returns in catch.
 */
package dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class steps_block {

    private SQLiteDatabase sqLiteDatabase;
    private String blkcd;
    private String BlkName;

    public steps_block(String blkcd, String blkName) {
        this.blkcd = blkcd;
        BlkName = blkName;
    }

    public steps_block(SQLiteDatabase sqLiteDatabase) {
        this.sqLiteDatabase = sqLiteDatabase;
    }

    public String getBlockNameBySchCD(String school_code)
    {
        Cursor cursor =null;
        String Bname = null;
        try {
            String selectQuery =
                    "select BLKNAME  from steps_Block where blkcd in(select blkcd from steps_master where schcd=? )";

            cursor = sqLiteDatabase.rawQuery(selectQuery, new String[]{school_code});

                int Bname_id = cursor.getColumnIndex("BLKNAME");
            Log.d("Check 1", "Chekby id");

            if (cursor.getCount() == 1) {

                cursor.moveToFirst();
                String BlockName = cursor.getString(Bname_id);

                Bname = BlockName;
                }
        }
        catch (Exception e)
        {
            if (cursor != null && !cursor.isClosed())
                {
                    cursor.close();
                }
                return Bname;

            } finally {

                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        return Bname;
    }

    public String GetBlkId(String blockName) {

        Cursor cursor=null;
        String Blkid = null;
        Log.d("Block Name : ",blockName);
try {

    // Exact match on the name, so a block whose name is the prefix of another's still finds its
    // own row; several rows of the same name make the count check below return null.
    cursor = sqLiteDatabase.query("Steps_Block", new String[]{"BLKCD"}, "BLKNAME = ?", new String[]{blockName,}, null, null, null);
    int BlockId = cursor.getColumnIndex("BLKCD");
    Log.d("Check 1", "Chekby id" + BlockId);

    if (cursor.getCount() == 1) {

        cursor.moveToFirst();
        String SchID = cursor.getString(BlockId);

        Blkid = SchID;
    }
}
catch (Exception e)
{
    if (cursor != null && !cursor.isClosed())
    {
        cursor.close();
    }
    return Blkid;

} finally {

    if (cursor != null && !cursor.isClosed()) {
        cursor.close();
    }
}
        return Blkid;
    }

    public List<String> getAllBlocks(String Dcd) {
        List<String> block_name = new ArrayList<String>();

        Cursor cursor = null;
        try {
            // Dcd "5" becomes the pattern "5%", so every block whose code starts with 5 is
            // returned, ordered by name.
            cursor = sqLiteDatabase.query("Steps_Block", new String[]{"BLKNAME"}, "BLKCD LIKE ?", new String[]{Dcd + "%"}, null, null, "BLKNAME");
            int index = cursor.getColumnIndex("BLKNAME");
            // The "All Block" entry is added only after the query succeeds, so a failed query
            // returns an empty list rather than one holding only this entry.
            block_name.add("All Block");
            while (cursor.moveToNext()) {
                String name = cursor.getString(index);
                block_name.add(name);
            }

        } catch (Exception e) {
            return block_name;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

         return block_name;
    }

}
