/*
 * Creates and upgrades the app's local SQLite database. The constructor names the file and
 * version. onCreate runs every CREATE statement in TABLES and then every statement of the asset
 * file masters.sql. onUpgrade drops each table listed in TABLES and calls onCreate again. Callers
 * create a helper, take a handle from getReadWritableDatabase and close it when done, as
 * SchTchAddEventImages does. The first such call on a device without the file triggers onCreate.
 */
package dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.util.Scanner;

/** Local SQLite tables; every instance hands out its own database handle. */
public class DatabaseOpenHelper extends SQLiteOpenHelper {
    /**
     * Raising this number makes the next open run onUpgrade, which drops and recreates every table
     * in TABLES. All local rows are discarded, including ones whose IsSync is still "0".
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Every statement here must keep the exact prefix "create table if not exists " with single
     * spaces, because onUpgrade takes the sixth space-separated word as the table name. Only
     * SchNoticeBoard, StudentImg and SchoolEvents have a key (an autoincrement imgid). The other
     * tables have no key or unique column, so inserting the same row twice stores two copies.
     */
    private static final String[] TABLES = {
            // school data (sqlSync/SchSyncSqltoLite, SchSysncData; positional inserts fix the order)
            "create table if not exists Steps_Studata (StudentName TEXT, FatherName TEXT, MotherName TEXT, DOB TEXT, GenderId TEXT, SocialCatId TEXT, ReligionId TEXT, Ac_Year TEXT, BlkCd TEXT, VilCd TEXT, SchCd TEXT, AdmnNo TEXT, BPL_YN TEXT, CurClass TEXT, DisabilityId TEXT, Stream TEXT, Email TEXT, Mobile TEXT, ClSec TEXT, Status TEXT, stuid TEXT, SRNNo TEXT, TransportFacility TEXT, Location TEXT, adminType TEXT, Password TEXT)",
            "create table if not exists UserLogin (UserName TEXT, AccStatus TEXT, AccType TEXT, Email TEXT, Phone TEXT, Schcd TEXT, IsAttendance TEXT, IsSMS TEXT, blkcd TEXT, totalSMS TEXT, SchInitial TEXT, isEmailNote TEXT, Village TEXT, block TEXT, city TEXT, State TEXT, Schcat TEXT, schmgt TEXT, SchName TEXT, Address TEXT, District TEXT)",
            "create table if not exists Steps_AssignClass (assignid TEXT, UserName TEXT, Schcd TEXT, AssignClass TEXT, Ac_Year TEXT, Section TEXT, stream TEXT)",
            "create table if not exists steps_msgTemplate (tmpId TEXT, Lang TEXT, msgTitle TEXT, message TEXT, schcd TEXT)",
            "create table if not exists Steps_SchoolDairy (entryId TEXT, schcd TEXT, TchId TEXT, SRNNo TEXT, Message TEXT, MsgDate TEXT, ac_year TEXT, IsSync TEXT)",
            "create table if not exists Steps_Location (LocId TEXT, Location TEXT, Schcd TEXT)",
            "create table if not exists Route (RouteId TEXT, RoutName TEXT, Schcd TEXT)",
            "create table if not exists RouteDetails (RouteMapId TEXT, RouteName TEXT, BusNo TEXT, Location TEXT, Schcd TEXT)",
            "create table if not exists Course (CourseId TEXT, CourseName TEXT, Schcd TEXT)",
            "create table if not exists Sections (SectionId TEXT, Section TEXT, Schcd TEXT)",
            "create table if not exists StreamDetail (StreamId TEXT, Stream TEXT, Schcd TEXT)",
            "create table if not exists steps_attendance (AttandID TEXT, schcd TEXT, stName TEXT, stFatherName TEXT, stSection TEXT, stClass TEXT, Ac_year TEXT, AttDate TEXT, status TEXT, stream TEXT, SRNNo TEXT, IsSync TEXT)",
            "create table if not exists steps_academicprogress (accId TEXT, Marks TEXT, grade TEXT, Subject TEXT, Remarks TEXT, ExamType TEXT, ExamMonth TEXT, SchCd TEXT, SRNNo TEXT, Ac_year TEXT, IsSync TEXT)",
            "create table if not exists SchHomeWork (workId TEXT, TchID TEXT, Schcd TEXT, stClass TEXT, stSection TEXT, stream TEXT, Subject TEXT, HomeWork TEXT, WorkDate TEXT, Ac_year TEXT, IsSync TEXT)",
            "create table if not exists SchNoticeBoard (imgid INTEGER PRIMARY KEY AUTOINCREMENT, Notice TEXT, NoticeDesc TEXT, imgCont BLOB, UserId TEXT, schcd TEXT, ac_year TEXT, Dated TEXT, IsSync TEXT)",
            "create table if not exists StudentImg (imgid INTEGER PRIMARY KEY AUTOINCREMENT, ImgCont BLOB, UserId TEXT, schcd TEXT, SRNNo TEXT, Ac_year TEXT, IsSync TEXT)",
            "create table if not exists StudentRouteDetails (RouteStudentId TEXT, RouteName TEXT, VehicalNo TEXT, Location TEXT, Schcd TEXT, SRNNo TEXT, Ac_Year TEXT)",
            "create table if not exists SchoolEvents (imgid INTEGER PRIMARY KEY AUTOINCREMENT, Event TEXT, eventDesc TEXT, imgCont BLOB, UserId TEXT, schcd TEXT, Dated TEXT, ac_year TEXT, IsSync TEXT)",
            // master tables read by dao/*, filled from the shipped assets/masters.sql
            "create table if not exists Steps_Block (BLKCD TEXT, BLKNAME TEXT)",
            "create table if not exists Steps_Cluster (CLUCD TEXT, CLUNAME TEXT)",
            "create table if not exists Steps_Village (VILCD TEXT, VILNAME TEXT)",
            "create table if not exists Steps_Master (Schcd TEXT, Email TEXT, Mobile1 TEXT, Mobile2 TEXT, schcat TEXT, schmgt TEXT, blkcd TEXT, vilcd TEXT, clucd TEXT, city TEXT)",
            "create table if not exists Steps_KeyVar (SCHCD TEXT, SCHNAME TEXT, CLUCD TEXT, VILCD TEXT)",
            "create table if not exists steps_schcat (schcat_id TEXT, SCHCAT_DESC TEXT)",
            "create table if not exists steps_schmgt (schmgt_id TEXT, SCHMGT_DESC TEXT)",
            // survey tables written by sqlSync/SchRestoreData
            "create table if not exists wcd_sexratio (sxmonth TEXT, sxTotal TEXT, sxMale TEXT, sxFemale TEXT, sxCurrentRatio TEXT, sxCummRatio TEXT, AWCCD TEXT, CRLCD TEXT, AWWName TEXT, IsSync TEXT, Ac_year TEXT)",
            "create table if not exists WCD_ReadinessAns (Category TEXT, RDNID TEXT, AnsOpt TEXT, AWCCD TEXT, CRLCD TEXT, worker TEXT, RDNMonth TEXT, isSync TEXT, Ac_year TEXT)",
            "create table if not exists WCD_DevIndicator (AssessForm TEXT, avgAtt TEXT, CatA TEXT, CatB TEXT, CatC TEXT, CatD TEXT, AWCCD TEXT, CRLCD TEXT, worker TEXT, Months TEXT, isSync TEXT, Ac_Year TEXT)",
            "create table if not exists wcd_infraAnswer (infraId TEXT, AnsOpt TEXT, AWCCD TEXT, CRLCD TEXT, worker TEXT, Months TEXT, isSync TEXT, Ac_year TEXT)",
            "create table if not exists wcd_coloursAns (ColId TEXT, AnsOpt TEXT, Colours TEXT, Levels TEXT, Months TEXT, AWCCD TEXT, CRLCD TEXT, AWWName TEXT, ChildName TEXT, isSync TEXT, Ac_year TEXT)",
            "create table if not exists wcd_NumbersAns (NumId TEXT, AnsOpt TEXT, Levels TEXT, Months TEXT, AWCCD TEXT, CRLCD TEXT, AWWName TEXT, ChildName TEXT, isSync TEXT, Ac_year TEXT)",
            "create table if not exists wcd_MonthlyThemeAns (ThemeId TEXT, AnsOpt TEXT, Levels TEXT, Months TEXT, AWCCD TEXT, CRLCD TEXT, AWWName TEXT, ChildName TEXT, isSync TEXT, Ac_year TEXT)",
            "create table if not exists wcd_OppositesAns (OppId TEXT, AnsOpt TEXT, Opposites TEXT, Levels TEXT, Months TEXT, AWCCD TEXT, CRLCD TEXT, AWWName TEXT, ChildName TEXT, isSync TEXT, Ac_year TEXT)",
            "create table if not exists wcd_ShapesAns (ShapeId TEXT, AnsOpt TEXT, Levels TEXT, Months TEXT, AWCCD TEXT, CRLCD TEXT, AWWName TEXT, ChildName TEXT, isSync TEXT, Ac_year TEXT)",
            "create table if not exists WCD_Survery (SChild TEXT, AWCCD TEXT, CRLCD TEXT, AWWName TEXT, QMonth TEXT, TotScoreECE TEXT, AvgScoreReadiness TEXT, FinalScore TEXT, AvgColor TEXT, AvgNumber TEXT, AvgMonthlyTheme TEXT, AvgOpposite TEXT, AvgShape TEXT, isSync TEXT, Ac_year TEXT)"
    };

    /**
     * Kept so onCreate can open masters.sql from the app's assets.
     */
    private final Context context;

    /**
     * The null cursor factory makes queries return SQLite's default cursors. The file name comes
     * from Database.DATABASE_NAME, so every helper instance opens the same file.
     */
    public DatabaseOpenHelper(Context context) {
        super(context, Database.DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Returns the writable handle, opening the file and running onCreate or onUpgrade first if
     * needed. If the file cannot be opened for writing, getWritableDatabase throws rather than
     * falling back to read-only.
     */
    public SQLiteDatabase getReadWritableDatabase() {
        return getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Tables are created first so that the statements from masters.sql find their target
        // tables.
        for (String table : TABLES) {
            db.execSQL(table);
        }
        try {
            // The delimiter ";\\s*" splits the file at each semicolon and swallows the whitespace
            // after it, so a file ending in ";" and a newline yields no empty trailing statement.
            // A semicolon inside a quoted value would also split there.
            Scanner masters = new Scanner(context.getAssets().open("masters.sql"), "UTF-8").useDelimiter(";\\s*");
            while (masters.hasNext()) {
                db.execSQL(masters.next());
            }
            masters.close();
        } catch (IOException e) {
            // A missing or unreadable asset aborts creation with an unchecked exception.
            // SQLiteOpenHelper runs onCreate inside a transaction, so nothing is committed and the
            // next open tries again.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String table : TABLES) {
            // For "create table if not exists Steps_Block (BLKCD TEXT, BLKNAME TEXT)", split(" ")
            // gives create, table, if, not, exists, Steps_Block, so index 5 is the table name.
            db.execSQL("drop table if exists " + table.split(" ")[5]);
        }
        // Recreating the tables also reruns masters.sql, so the master tables are refilled from
        // the shipped asset.
        onCreate(db);
    }
}
