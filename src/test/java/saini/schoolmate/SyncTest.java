/*
 * Tests the upload, reload and restore screens and the background receiver against a local SQLite
 * database and a server database. Each test seeds rows, starts a panel activity, opens
 * SchSysncData or SchRestoreData, clicks a button and then checks both sides. Local rows go in
 * through local() and are read back through localValue(), while sql() and value() from AppTest
 * work on the server side. Any local row a screen should count has to exist before the screen
 * opens, because the first test reads the gauges without clicking anything. Gauges are read as
 * bottom text plus progress.
 */
package saini.schoolmate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;

import com.github.lzyzsd.circleprogress.ArcProgress;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import dao.DatabaseOpenHelper;
import saini.schoolmate.Teacher.SchTchPanelActivity;
import saini.schoolmate.school.SchPanelActivity;
import saini.schoolmate.sqlSync.SchRestoreData;
import saini.schoolmate.sqlSync.SchSysncData;
import saini.schoolmate.syncservice.InternetReciever;

public class SyncTest extends AppTest {

    /**
     * Builds a new helper on the Robolectric application for every call, so each caller owns the
     * connection it gets back and must close it.
     */
    private static SQLiteDatabase db() {
        return new DatabaseOpenHelper(RuntimeEnvironment.getApplication()).getReadWritableDatabase();
    }

    /**
     * The arguments alternate column name and value, so an odd count throws
     * ArrayIndexOutOfBoundsException when it reads i + 1. A byte[] is stored as a blob and
     * anything else as its String.valueOf text, so 9 is stored as "9".
     */
    private static void local(String table, Object... columnsAndValues) {
        ContentValues cv = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            Object v = columnsAndValues[i + 1];
            if (v instanceof byte[]) cv.put((String) columnsAndValues[i], (byte[]) v);
            else cv.put((String) columnsAndValues[i], String.valueOf(v));
        }
        SQLiteDatabase db = db();
        // SQLiteDatabase.insert returns -1 rather than throwing when the insert fails, so a
        // misspelt table or column just leaves the row out.
        db.insert(table, null, cv);
        db.close();
    }

    /**
     * Returns the first column of the first row, or null when the query gives no rows. The
     * database is closed only after getString has read the value.
     */
    private static String localValue(String sql) {
        SQLiteDatabase db = db();
        Cursor c = db.rawQuery(sql, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            db.close();
        }
    }

    /**
     * Leaves four rows waiting (IsSync '0'): one event, one notice and two photos. The background
     * test expects exactly that count of 4. Times are written with dashes, as in "10-30-00".
     */
    private static void waitingRows() {
        local("SchoolEvents", "Event", "Sports day", "eventDesc", "Races", "imgCont", new byte[]{1, 2}, "UserId", "school1",
                "schcd", SCHOOL, "Dated", "2026-12-17 10-30-00", "ac_year", YEAR, "IsSync", "0");
        local("SchNoticeBoard", "Notice", "Holiday", "NoticeDesc", "Closed on Friday", "imgCont", new byte[]{3}, "UserId", "school1",
                "schcd", SCHOOL, "ac_year", YEAR, "Dated", "2026-12-16 09-00-00", "IsSync", "0");
        local("StudentImg", "ImgCont", new byte[]{4}, "UserId", "teacher1", "schcd", SCHOOL, "SRNNo", "S1", "Ac_year", YEAR, "IsSync", "0");
        local("StudentImg", "ImgCont", new byte[]{5}, "UserId", "teacher1", "schcd", SCHOOL, "SRNNo", "S2", "Ac_year", YEAR, "IsSync", "0");
    }

    /** Local rows of the three upload kinds still waiting. */
    private static String waiting() {
        // The three counts are added in one query, so the result is a single number as text, for
        // example "4" after waitingRows().
        return localValue("select (select count(*) from SchoolEvents where IsSync='0') + (select count(*) from SchNoticeBoard where IsSync='0')"
                + " + (select count(*) from StudentImg where IsSync='0')");
    }

    /** Rows of the three upload kinds on the server. */
    private String sent() throws Exception {
        return value("select (select count(*) from SchoolEvents) + (select count(*) from SchNoticeBoard) + (select count(*) from StudentImg)");
    }


    /**
     * bottomText is read by reflection because ArcProgress has no getter for it. The progress is
     * appended after a space, giving a value such as "Sync: 4/12 33".
     */
    private static String gauge(Activity a, int id) {
        ArcProgress arc = (ArcProgress) a.findViewById(id);
        return ReflectionHelpers.getField(arc, "bottomText") + " " + arc.getProgress();
    }

    @Test
    public void theSyncScreenShowsFilledMasterTablesAndWaitingUploadKinds() {
        signIn("School", "school1");
        local("Steps_Studata", "StudentName", "Asha", "SchCd", SCHOOL, "SRNNo", "S1");
        local("UserLogin", "UserName", "school1", "Schcd", SCHOOL);
        local("SchNoticeBoard", "Notice", "Holiday", "schcd", SCHOOL, "Dated", "2026-12-16 09-00-00", "IsSync", "0");
        local("StudentImg", "SRNNo", "S1", "schcd", SCHOOL, "IsSync", "1");
        SchSysncData sync = open(start(SchPanelActivity.class), SchSysncData.class);
        // Four master tables have rows, out of twelve, and 4 * 100 / 12 = 33.3 shows as 33.
        assertEquals("Sync: 4/12 33", gauge(sync, R.id.arc_progress4));
        // Three upload kinds are counted. Events have no rows and the only photo has IsSync '1',
        // so only notices still have rows waiting: 2/3, which is 66.
        assertEquals("Sync: 2/3 66", gauge(sync, R.id.arc_progress5));
    }

    @Test
    public void uploadSendsWaitingNoticesEventsAndPhotosAndMarksThemSent() throws Exception {
        signIn("Teacher", "teacher1");
        // a notice saved without a picture goes with no picture, and the notices after it still go
        local("SchNoticeBoard", "Notice", "Exams", "UserId", "school1", "schcd", SCHOOL, "ac_year", YEAR, "Dated", "2026-12-15 09-00-00", "IsSync", "0");
        waitingRows();
        SchSysncData sync = open(start(SchTchPanelActivity.class), SchSysncData.class);
        // All three kinds have rows waiting, so none of the three counts yet.
        assertEquals("Sync: 0/3 0", gauge(sync, R.id.arc_progress5));
        click(sync, R.id.btnSurveyData);
        // The local "2026-12-17 10-30-00" arrives on the server as "10:30:00", so the time's
        // dashes are turned into colons on upload.
        assertEquals("Sports day|2026-12-17 10:30:00", value("select Event || '|' || Dated from SchoolEvents where schcd=?", SCHOOL));
        // The server prints "imgCont is null" as TRUE or FALSE. Exams was saved with no picture
        // and Holiday with one.
        assertEquals("Exams|school1|TRUE,Holiday|school1|FALSE", value("select group_concat(Notice || '|' || UserId || '|' || (imgCont is null) order by Notice)"
                + " from SchNoticeBoard where ac_year=?", YEAR));
        assertEquals("S1,S2", value("select group_concat(SRNNo order by SRNNo) from StudentImg where schcd=?", SCHOOL));
        // Every waiting local row, old and new, now has IsSync set to something other than '0'.
        assertEquals("0", waiting());
        assertEquals("Sync: 3/3 100", gauge(sync, R.id.arc_progress5));
    }

    @Test
    public void aPhotoTheServerRefusesStaysWaitingAndTheNextPhotoStillGoes() throws Exception {
        signIn("School", "school1");
        // The refused photo is inserted first, so the test also shows that a refusal does not stop
        // the rows after it.
        local("StudentImg", "ImgCont", new byte[]{4}, "UserId", "school1", "schcd", SCHOOL, "SRNNo", "S-TOO-LONG-FOR-THE-SERVER", "Ac_year", YEAR, "IsSync", "0");
        local("StudentImg", "ImgCont", new byte[]{5}, "UserId", "school1", "schcd", SCHOOL, "SRNNo", "S2", "Ac_year", YEAR, "IsSync", "0");
        local("StudentImg", "ImgCont", new byte[]{6}, "UserId", "school1", "schcd", SCHOOL, "SRNNo", "S3", "Ac_year", YEAR, "IsSync", "0");
        click(open(start(SchPanelActivity.class), SchSysncData.class), R.id.btnSurveyData);
        assertEquals("S2,S3", value("select group_concat(SRNNo order by SRNNo) from StudentImg"));
        // Only the refused row keeps IsSync '0'. S2 and S3 are marked as sent.
        assertEquals("S-TOO-LONG-FOR-THE-SERVER", localValue("select group_concat(SRNNo) from StudentImg where IsSync='0'"));
    }

    @Test
    public void reloadEmptiesTheMasterTablesAndFillsThemFromTheServerWithoutDuplicates() throws Exception {
        signIn("School", "school1");
        sql("insert into Steps_studata(StudentName,SchCd,Ac_Year,SRNNo) values ('Ravi D''Souza',?,?,'S2')", SCHOOL, YEAR);
        sql("insert into userLogin(UserName,Schcd) values ('school1',?)", SCHOOL);
        sql("insert into SchoolEvents(Event,imgCont,schcd,Dated,ac_year) values ('Sports day',X'01',?,'2026-12-01 10:00:00',?)", SCHOOL, YEAR);
        // This local-only row must disappear, which proves the reload empties the table before it
        // fills it.
        local("Steps_Studata", "StudentName", "Old", "SchCd", SCHOOL, "SRNNo", "S9");
        // an event uploaded earlier: the server gave it its own imgid
        local("SchoolEvents", "imgid", 9, "Event", "Sports day", "imgCont", new byte[]{1}, "schcd", SCHOOL, "Dated", "2026-12-01 10-00-00",
                "ac_year", YEAR, "IsSync", "1");
        SchSysncData sync = open(start(SchPanelActivity.class), SchSysncData.class);
        click(sync, R.id.btnMasterData);
        // "Old" is gone and only the server's student is left.
        assertEquals("Ravi D'Souza", localValue("select group_concat(StudentName) from Steps_Studata"));
        // The server has one login row, so a count of 1 shows nothing was added twice.
        assertEquals("1", localValue("select count(*) from UserLogin"));
        // The uploaded local copy with the dashed time is replaced by the server's single row, not
        // kept next to it.
        assertEquals("Sports day|2026-12-01 10:00:00", localValue("select group_concat(Event || '|' || Dated) from SchoolEvents"));
        // Steps_Studata, UserLogin and SchoolEvents now have rows: 3 * 100 / 12 = 25.
        assertEquals("Sync: 3/12 25", gauge(sync, R.id.arc_progress4));
        // The progress dialog shown during the reload is closed again when it ends.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void restoreRefillsTheSurveyTablesForTheAccountsCodeAndClosesTheProgress() throws Exception {
        signIn("Teacher", "teacher1");
        sql("insert into wcd_sexratio(AWCCD,CRLCD,AWWName,Ac_year,sxmonth,sxTotal,sxMale,sxFemale) values ('A1',?,'Uma',?,'Jan',10,6,4)", SCHOOL, YEAR);
        // This row has another CRLCD than the signed-in account's code, so it must not be
        // restored.
        sql("insert into wcd_sexratio(AWCCD,CRLCD,AWWName,Ac_year,sxmonth,sxTotal,sxMale,sxFemale) values ('A2','99999999999','Uma',?,'Jan',5,2,3)", YEAR);
        sql("insert into WCD_Survery(SChild,AWCCD,CRLCD,AWWName,QMonth,FinalScore,Ac_year) values (3,'A1',?,'Uma','Jan',72.5,?)", SCHOOL, YEAR);
        sql("insert into wcd_OppositesAns(OppId,AnsOpt,Opposites,Levels,Months,AWCCD,CRLCD,AWWName,ChildName,Ac_year) values (1,'Yes','Big-Small','L1','Jan','A1',?,'Uma','Mina',?)", SCHOOL, YEAR);
        // A local-only row that the restore has to wipe.
        local("wcd_sexratio", "AWCCD", "OLD", "sxmonth", "Dec");
        click(open(start(SchTchPanelActivity.class), SchRestoreData.class), R.id.btnRestoreData);
        // Only the A1 row comes back, and restored rows carry IsSync 1.
        assertEquals("A1|Jan|10|6|4|1", localValue("select group_concat(AWCCD||'|'||sxmonth||'|'||sxTotal||'|'||sxMale||'|'||sxFemale||'|'||IsSync) from wcd_sexratio"));
        assertEquals("3|72.5", localValue("select group_concat(SChild||'|'||FinalScore) from WCD_Survery"));
        assertEquals("Big-Small|L1", localValue("select group_concat(Opposites||'|'||Levels) from wcd_OppositesAns"));
        // The toast text is compared exactly, spelling included.
        assertEquals("Total 1 Sync Survery Final Score Sucessfully", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theBackgroundSyncSendsWaitingRowsOnlyWhileOnline() throws Exception {
        waitingRows();
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current active network is kept so it can be put back for the online half of the
        // test.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the receiver sees the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        // onReceive is called directly with an explicit intent, so no broadcast is sent.
        new InternetReciever().onReceive(app, new Intent(app, InternetReciever.class));
        // Runs any work the receiver posted before the counts are checked.
        idle();
        assertEquals("0", sent());
        assertEquals("4", waiting());

        // Restoring the saved network makes the second call see the device online.
        shadowOf(cm).setActiveNetworkInfo(online);
        new InternetReciever().onReceive(app, new Intent(app, InternetReciever.class));
        idle();
        assertEquals("4", sent());
        assertEquals("0", waiting());
    }
}
