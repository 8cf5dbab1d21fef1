/*
 * Reads one school's record from Steps_Master into a value object. An instance made with the
 * database constructor runs getSchoolId, which builds a second instance with the ten-argument
 * constructor to hold the row's values. That second instance has no database, so its own
 * getSchoolId would fail inside its try and return null.
 */
package dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class steps_master {
    /**
     * Set only by the single-argument constructor; the record fields below are set only by the
     * ten-argument one.
     */
    private SQLiteDatabase sqLiteDatabase;
    private String schcd;
    private String email;
    private String mobile1;
    private String mobile2;
    private  String schcat;
    private String schmgt;
    private String blkcd;
    private String vilcd;
    private String clucd;
    private String city;

    public steps_master(SQLiteDatabase sqLiteDatabase) {
        this.sqLiteDatabase = sqLiteDatabase;
    }

    public steps_master(String schcd, String email, String mobile1, String mobile2, String schcat, String schmgt, String blkcd, String vilcd, String clucd, String city) {
        this.schcd = schcd;
        this.email = email;
        this.mobile1 = mobile1;
        this.mobile2 = mobile2;
        this.schcat = schcat;
        this.schmgt = schmgt;
        this.blkcd = blkcd;
        this.vilcd = vilcd;
        this.clucd = clucd;
        this.city = city;
    }

public steps_master getSchoolId(String school_id)
{
        steps_master steps_master1=null;
    Cursor cursor=null;
    try {

        // Selects the ten record columns for the given school code. The four trailing nulls are
        // groupBy, having, orderBy and limit, so every matching row is returned in an unspecified
        // order.
        cursor = sqLiteDatabase.query("Steps_Master",
                                new String[]{"Schcd",
                                        "Email",
                                        "Mobile1",
                                        "Mobile2",
                                        "schcat",
                                        "schmgt",
                                        "blkcd",
                                        "vilcd",
                                        "clucd",
                                        "city"},
                                        "schcd = ?",
                                        new String[]{school_id}, null, null, null,
                                        null);
        // Each index is looked up once before reading. getColumnIndex gives -1 for a name not in
        // the result, and reading at that index throws, which the catch turns into a null result.
        int school = cursor.getColumnIndex("Schcd");
        int email = cursor.getColumnIndex("Email");
        int mobile1 = cursor.getColumnIndex("Mobile1");
        int mobile2 = cursor.getColumnIndex("Mobile2");
        int schcat = cursor.getColumnIndex("schcat");
        int schmgt = cursor.getColumnIndex("schmgt");
        int blkcd = cursor.getColumnIndex("blkcd");
        int vilcd = cursor.getColumnIndex("vilcd");
        int clucd = cursor.getColumnIndex("clucd");
        int city = cursor.getColumnIndex("city");
        Log.d("Check 1", "Chekby id");

        // On a fresh cursor, moveToNext moves to the first row. Only the first of several matching
        // rows is read, and no matching row leaves the result null.
        if (cursor.moveToNext()) {

            String Schoolid = cursor.getString(school);
            String SchEmail = cursor.getString(email);
            String SchMob1 = cursor.getString(mobile1);
            String SchMob2 = cursor.getString(mobile2);
            String SchCat = cursor.getString(schcat);
            String SchMgt = cursor.getString(schmgt);
            String SchBlk = cursor.getString(blkcd);
            String Vilcd = cursor.getString(vilcd);
            String CLUCD = cursor.getString(clucd);
            String SchCity = cursor.getString(city);

            steps_master1 = new steps_master(Schoolid, SchEmail, SchMob1, SchMob2, SchCat, SchMgt, SchBlk, Vilcd, CLUCD, SchCity);
        }
    }
    catch (Exception e)
    {
        if (cursor != null && !cursor.isClosed())
        {
            cursor.close();
        }
        return steps_master1;

    } finally {

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
    return steps_master1;
}

}
