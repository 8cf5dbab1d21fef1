/*
 * Looks up clusters in the cluster table: a cluster code from its name, and the name-sorted list
 * of clusters whose code starts with a prefix. Both queries need the object built with the
 * database constructor.
 */
package dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class steps_cluster {

    private SQLiteDatabase sqLiteDatabase;
    private String Clucd;
    private String CluName;

    public steps_cluster(String clucd, String cluName) {
        Clucd = clucd;
        CluName = cluName;
    }

    public steps_cluster(SQLiteDatabase sqLiteDatabase) {
        this.sqLiteDatabase = sqLiteDatabase;
    }

    public String GetClusterIDbyName(String clusterName) {
        Cursor cursor=null;
        String clusterid = null;
        try {
            // SQLite matches table and column names without regard to case, so "Steps_cluster" and
            // "ClUNAME" name the same table and column used in getAllCluster.
            cursor = sqLiteDatabase.query("Steps_cluster", new String[]{"CLUCD"}, "ClUNAME = ?", new String[]{clusterName}, null, null, null);
            int Clusteridd = cursor.getColumnIndex("CLUCD");
            Log.d("Check 1", "Chekby id");

            // Unlike the block and village lookups, this takes the first row without checking the
            // count. A name shared by several clusters therefore yields one of their codes, with
            // no order specified.
            if (cursor.moveToFirst()) {
                String CluID = cursor.getString(Clusteridd);
                clusterid = CluID;
            }
                }
        catch (Exception e)
        {
            if (cursor != null && !cursor.isClosed())
            {
                cursor.close();
            }
            return clusterid;

        } finally {

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return clusterid;
    }

    public List<String> getAllCluster(String bcd) {
        List<String> Cname=new ArrayList<String>();
        Cursor cursor=null;
        try {
             cursor = sqLiteDatabase.query("Steps_Cluster", new String[]{"CLUNAME"}, "CLUCD LIKE ?", new String[]{bcd+"%"}, null, null, "CLUNAME");

            int clicdcd = cursor.getColumnIndex("CLUNAME");
            Cname.add("Select Cluster");
            while (cursor.moveToNext()) {
                String cluname = cursor.getString(clicdcd);
                Cname.add(cluname);
            }
        } catch (Exception e) {
            // The error is only logged. The list returned holds whatever was added before the
            // failure, and it is empty if the query itself threw.
            Log.d("Cluster Error", "" + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return Cname;
    }


}
