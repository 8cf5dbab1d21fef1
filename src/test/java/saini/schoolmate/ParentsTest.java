/*
 * Drives the parent screens against a parent signed in with one mobile number. Before each test
 * that number is given two children in both the local SQLite table and the server table, plus a
 * third child under another number. Each test seeds the rows it needs through local or sql, picks
 * a child on the dashboard with home, then follows a panel entry. It then checks the grid, table
 * or toast that screen produced. cell and rows read grids through their adapters, so they need no
 * layout pass.
 */
package saini.schoolmate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import dao.DatabaseOpenHelper;
import saini.schoolmate.Parents.ParentViewNoticeBoard;
import saini.schoolmate.Parents.ParentsChangePassword;
import saini.schoolmate.Parents.ParentsHomeWork;
import saini.schoolmate.Parents.ParentsPanel;
import saini.schoolmate.Parents.ParentsStudentDiary;
import saini.schoolmate.Parents.ParentsViewAcademicProgress;
import saini.schoolmate.Parents.ParentsViewAttendance;
import saini.schoolmate.EventGallery.Images.GridViewActivity;

public class ParentsTest extends AppTest {
    private static final String MOBILE = "9876511111";

    @Before
    public void children() throws Exception {
        signIn("Parent", MOBILE);
        // Each row is name, SRN, class and mobile; Asha and Ravi share MOBILE, so the dashboard
        // lists exactly those two, while Other (S3) stays out and later shows that password
        // changes touch only MOBILE's children.
        for (String[] s : new String[][]{{"Asha", "S1", "5", MOBILE}, {"Ravi", "S2", "3", MOBILE}, {"Other", "S3", "5", "9876522222"}}) {
            local("Steps_Studata", "StudentName", s[0], "FatherName", "Ram", "SRNNo", s[1], "CurClass", s[2], "Mobile", s[3], "SchCd", SCHOOL, "Ac_Year", YEAR);
            sql("insert into Steps_studata(StudentName,FatherName,Ac_Year,SchCd,CurClass,Mobile,Status,SRNNo,Password) values (?,'Ram',?,?,?,?,'InSchool',?,'kid')",
                    s[0], YEAR, SCHOOL, s[2], s[3], s[1]);
        }
    }

    /**
     * pairs alternates column name and value: a byte[] value is stored as a blob and every other
     * value is cast to String, so a value of any other type throws ClassCastException and an
     * odd-length list runs off the end of the array.
     */
    private static void local(String table, Object... pairs) {
        ContentValues cv = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] instanceof byte[]) cv.put((String) pairs[i], (byte[]) pairs[i + 1]);
            else cv.put((String) pairs[i], (String) pairs[i + 1]);
        }
        // A new helper and database are opened for each insert and closed at once, so no
        // connection outlives the call.
        SQLiteDatabase db = new DatabaseOpenHelper(RuntimeEnvironment.getApplication()).getReadWritableDatabase();
        db.insert(table, null, cv);
        db.close();
    }

    private static byte[] picture() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank 4×4 PNG is enough for any screen that only needs a decodable image blob.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The parents' home screen with the given child chosen in the dashboard. */
    private static ParentsPanel home(int child) {
        ParentsPanel home = start(ParentsPanel.class);
        ((Spinner) home.findViewById(R.id.spnrStudentName)).setSelection(child);
        // idle lets the work queued by the selection finish before the caller inspects the screen.
        idle();
        return home;
    }

    /** The text of view id in row position of a grid. */
    private static String cell(Activity a, int position, int id) {
        GridView grid = (GridView) a.findViewById(R.id.gridview);
        // A fresh row view is built from the adapter for the position, so the check reads the
        // bound data even though the grid has never been laid out.
        return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(id)).getText().toString();
    }

    private static int rows(Activity a) {
        GridView grid = (GridView) a.findViewById(R.id.gridview);
        // A screen that never set an adapter counts as zero rows instead of throwing.
        return grid.getAdapter() == null ? 0 : grid.getAdapter().getCount();
    }

    @Test
    public void theDashboardListsTheParentsChildrenAndShowsTheChosenOnesPhoto() {
        // Only S1 gets a photo, so choosing Asha shows an image and no toast, while choosing Ravi
        // afterwards finds no photo.
        local("StudentImg", "ImgCont", picture(), "schcd", SCHOOL, "SRNNo", "S1", "Ac_year", YEAR);
        ParentsPanel home = home(0);
        Spinner children = (Spinner) home.findViewById(R.id.spnrStudentName);
        assertEquals(2, children.getCount());
        assertEquals("Asha-S1", children.getItemAtPosition(0));
        assertEquals("Ravi-S2", children.getItemAtPosition(1));
        assertNotNull(((ImageView) home.findViewById(R.id.ImgStudent)).getDrawable());
        assertNull(ShadowToast.getTextOfLatestToast());
        children.setSelection(1);
        idle();
        assertEquals("Failed to fetch data!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingTheDashboardWhileAPhotoIsReadIsHarmless() {
        ParentsPanel home = home(0);
        List<Runnable> tasks = new ArrayList<>();
        // The override queues background work in tasks instead of running it, so the test decides
        // when the read happens.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        ((Spinner) home.findViewById(R.id.spnrStudentName)).setSelection(1);
        idle();
        // the photo is read while the dashboard shows; the user leaves before the result comes back
        tasks.get(0).run();
        home.getSupportFragmentManager().beginTransaction().remove(home.getSupportFragmentManager().findFragmentById(R.id.dashboard)).commitNow();
        int toasts = ShadowToast.shownToastCount();
        // idle delivers the result after the fragment is gone; an unchanged toast count shows that
        // the delivery shows nothing.
        idle();
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void homeworkShowsTheChosenChildsClass() {
        local("SchHomeWork", "workId", "1", "TchID", "teacher1", "Schcd", SCHOOL, "stClass", "5", "Subject", "Maths", "HomeWork", "Page 12", "WorkDate", "17-12-2016", "Ac_year", YEAR);
        local("SchHomeWork", "workId", "2", "TchID", "teacher1", "Schcd", SCHOOL, "stClass", "3", "Subject", "Hindi", "HomeWork", "Poem", "WorkDate", "17-12-2016", "Ac_year", YEAR);
        ParentsPanel home = home(0);
        click(home, R.id.ImgHomeWork);
        ParentsHomeWork work = next(home, ParentsHomeWork.class);
        // Child 0 is Asha in class 5, so only the Maths row for class 5 appears and the class 3
        // Hindi row is excluded.
        assertEquals(1, rows(work));
        assertEquals("Maths", cell(work, 0, R.id.txtSubject));
        assertEquals("Page 12", cell(work, 0, R.id.TxtHomework));
    }

    @Test
    public void attendanceShowsTheDaysAndTotalsOfTheChosenMonth() throws Exception {
        for (String[] a : new String[][]{{"S1", "2016-07-04", "Present"}, {"S1", "2016-07-05", "Absent"}, {"S1", "2016-07-06", "Leave"},
                {"S1", "2016-07-07", "Present"}, {"S1", "2016-08-01", "Present"}, {"S2", "2016-07-04", "Absent"}}) {
            sql("insert into steps_attendance(schcd,stName,stFatherName,stClass,Ac_year,AttDate,status,SRNNo) values (?,'Asha','Ram','5',?,?,?,?)",
                    SCHOOL, YEAR, java.sql.Date.valueOf(a[1]), a[2], a[0]);
        }
        ParentsPanel home = home(0);
        click(home, R.id.ImgAttendance);
        ParentsViewAttendance attendance = next(home, ParentsViewAttendance.class);
        ((Spinner) attendance.findViewById(R.id.spinAttMonth)).setSelection(7);
        idle();
        TableLayout table = (TableLayout) attendance.findViewById(R.id.tblschool);
        // Five children means one header row plus S1's four July days; the August day and S2's row
        // are left out. Row 2 is 2016-07-05, whose status cell (column 4) reads Absent, and the
        // totals count Present on the 4th and 7th (2), Absent (1) and Leave (1).
        assertEquals(5, table.getChildCount());
        assertEquals("Absent", ((TextView) ((TableRow) table.getChildAt(2)).getChildAt(4)).getText().toString());
        assertEquals("2", text(attendance, R.id.TxtTotalPresent));
        assertEquals("1", text(attendance, R.id.txtTotalAbsent));
        assertEquals("1", text(attendance, R.id.TxtTotalLeave));
    }

    @Test
    public void theDiaryShowsTheChosenChildsNotes() {
        local("Steps_SchoolDairy", "entryId", "1", "schcd", SCHOOL, "TchId", "teacher1", "SRNNo", "S1", "Message", "Well done", "MsgDate", "17-12-2016", "ac_year", YEAR);
        local("Steps_SchoolDairy", "entryId", "2", "schcd", SCHOOL, "TchId", "teacher1", "SRNNo", "S2", "Message", "Late", "MsgDate", "17-12-2016", "ac_year", YEAR);
        ParentsPanel home = home(0);
        click(home, R.id.ImgSchoolDiary);
        ParentsStudentDiary diary = next(home, ParentsStudentDiary.class);
        // Only the S1 note appears because the diary filters by the chosen child's SRN.
        assertEquals(1, rows(diary));
        assertEquals("Well done", cell(diary, 0, R.id.TxtMessage));
        assertEquals("Asha", cell(diary, 0, R.id.txtName));
    }

    @Test
    public void academicProgressShowsTheChildsMarks() throws Exception {
        sql("insert into steps_academicprogress(Marks,grade,Subject,Remarks,ExamType,ExamMonth,SchCd,SRNNo,Ac_year) values ('78','B','Maths','Good','Unit test','Aug',?,'S1',?)", SCHOOL, YEAR);
        sql("insert into steps_academicprogress(Marks,grade,Subject,Remarks,ExamType,ExamMonth,SchCd,SRNNo,Ac_year) values ('91','A','Maths','Fine','Unit test','Jul',?,'S2',?)", SCHOOL, YEAR);
        ParentsPanel home = home(0);
        // The server's session count is taken before the screen opens, so the final equality shows
        // that loading the marks leaves no extra session open.
        String sessions = value("select count(*) from information_schema.sessions");
        click(home, R.id.ImgAcademicProg);
        ParentsViewAcademicProgress progress = next(home, ParentsViewAcademicProgress.class);
        assertEquals(1, rows(progress));
        assertEquals("78", cell(progress, 0, R.id.TxtMarks));
        assertEquals("Unit test", cell(progress, 0, R.id.txtExamType));
        assertEquals(sessions, value("select count(*) from information_schema.sessions"));
    }

    @Test
    public void theNoticeBoardAndEventGalleryShowTheSchoolsNoticesAndEvents() {
        local("SchNoticeBoard", "Notice", "Holiday", "NoticeDesc", "School closed on Monday", "imgCont", picture(), "schcd", SCHOOL, "ac_year", YEAR, "Dated", "17-12-2016");
        local("SchoolEvents", "Event", "Sports day", "eventDesc", "Races", "imgCont", picture(), "schcd", SCHOOL, "ac_year", YEAR, "Dated", "16-12-2016");
        ParentsPanel home = home(0);
        click(home, R.id.imgNoticeBoard);
        ParentViewNoticeBoard notices = next(home, ParentViewNoticeBoard.class);
        assertEquals(1, rows(notices));
        assertEquals("Holiday", cell(notices, 0, R.id.txtNotice));
        assertEquals("School closed on Monday", cell(notices, 0, R.id.txtNoticeDesc));
        // The home activity still accepts panel clicks after the notice board was started from it,
        // so both screens come from one home instance.
        click(home, R.id.ImgEventGallery);
        GridViewActivity events = next(home, GridViewActivity.class);
        assertEquals(1, rows(events));
        assertEquals("Sports day", cell(events, 0, R.id.txtEvent));
        GridView grid = (GridView) events.findViewById(R.id.gridview);
        assertNotNull(((ImageView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.imgEvent)).getDrawable());
    }

    @Test
    public void changePasswordStoresTheNewPasswordForTheMobilesChildren() throws Exception {
        ParentsPanel home = start(ParentsPanel.class);
        // Panel entries are looked up by a tag equal to the target activity's class name.
        home.findViewById(R.id.panel).findViewWithTag("saini.schoolmate.Parents.ParentsChangePassword").performClick();
        ParentsChangePassword change = next(home, ParentsChangePassword.class);
        type(change, R.id.edCPEmail, MOBILE);
        type(change, R.id.edCPcrPass, "kid");
        click(change, R.id.btnCpSubmit);
        // The first submit has no new password yet, so it is refused with this toast.
        assertEquals("Check New Password", ShadowToast.getTextOfLatestToast());
        type(change, R.id.edCPNewPassword, "new1");
        click(change, R.id.btnCpSubmit);
        // Both of MOBILE's children now have the new password, S3 under the other number keeps its
        // old one, and no in-school row for this year still has the old password.
        assertEquals("2", value("select count(*) from Steps_studata where Mobile=? and Password='new1'", MOBILE));
        assertEquals("kid", value("select Password from Steps_studata where SRNNo='S3'"));
        assertEquals(null, value("select SRNNo from Steps_studata where Mobile=? and Password='kid' and ac_year=? and Status='InSchool'", MOBILE, YEAR));
    }

    @Test
    public void changePasswordRefusesEmptyFieldsAndAWrongCurrentPassword() throws Exception {
        ParentsChangePassword change = start(ParentsChangePassword.class);
        click(change, R.id.btnCpSubmit);
        assertEquals("Check current Password", ShadowToast.getTextOfLatestToast());
        type(change, R.id.edCPcrPass, "wrong");
        type(change, R.id.edCPNewPassword, "new1");
        click(change, R.id.btnCpSubmit);
        assertEquals("Check Mobile is empty", ShadowToast.getTextOfLatestToast());
        type(change, R.id.edCPEmail, MOBILE);
        click(change, R.id.btnCpSubmit);
        assertEquals("Check Mobile & Password0", ShadowToast.getTextOfLatestToast());
        // All three seeded children still have the password they were given, so none of the
        // refused submits wrote anything.
        assertEquals("3", value("select count(*) from Steps_studata where Password='kid'"));
    }
}
