/*
 * Drives the teacher, school and parent screens through sign-in and spinner picks and checks what
 * they store and show. Each test starts from the server rows seeded in rows, and tests of the
 * photo and academic progress screens add local SQLite rows through localClass, localAssign and
 * localStudent. The inherited helpers signIn, start, open, choose, type and click move each screen
 * forward, and the checks then read back the server with value or the local database with a
 * cursor. row and rows read the table a result screen builds, and findList finds the list inside a
 * dialog.
 */
package saini.schoolmate;

import static org.junit.Assert.assertEquals;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

import dao.DatabaseOpenHelper;
import saini.schoolmate.Parents.ParentsPanel;
import saini.schoolmate.Parents.ParentsViewAcademicProgress;
import saini.schoolmate.Teacher.SchTchAcademicProgress;
import saini.schoolmate.Teacher.SchTchPanelActivity;
import saini.schoolmate.Teacher.SchTchUpdateStudentActivity;
import saini.schoolmate.Teacher.SchTchUpdateStudentImg;
import saini.schoolmate.Teacher.SchTchViewStudentActivity;
import saini.schoolmate.Teacher.TchAddStudentResult;
import saini.schoolmate.Teacher.TchViewResult;
import saini.schoolmate.school.SchPanelActivity;
import saini.schoolmate.school.SchViewResult;

/** Students and results: student records, exam results and academic progress, from the Teacher and School home screens. */
public class StudentsResultsTest extends AppTest {

    /**
     * Runs before every test and seeds the server with three students, Asha and Ravi in 5-A and
     * Gita in 11-B Science, which the other tests pick by name.
     */
    @Before
    public void rows() throws Exception {
        student("Asha", "Ram", "5", "A", "", "S1");
        student("Ravi", "Mohan", "5", "A", "", "S2");
        student("Gita", "Hari", "11", "B", "Science", "S3");
        // teacher1 is assigned only class 5, section A, with a null stream, so tests that need
        // other classes add their own assignment rows first.
        sql("insert into Steps_AssignClass(UserName,Schcd,AssignClass,Ac_Year,Section,stream) values ('teacher1',?,'5',?,'A',null)", SCHOOL, YEAR);
    }

    private void student(String name, String father, String cls, String sec, String stream, String srn) throws Exception {
        // Every student gets mobile 9876511111, status InSchool, Aadhaar 1111 and a UID made of
        // "U" plus the SRN, so S1 becomes US1 as the grid test expects.
        sql("insert into Steps_studata(StudentName,FatherName,Ac_Year,SchCd,CurClass,ClSec,Stream,Mobile,Status,SRNNo,StudentUID,AadhaarId)"
                + " values (?,?,?,?,?,?,?,'9876511111','InSchool',?,?,'1111')", name, father, YEAR, SCHOOL, cls, sec, stream, srn, "U" + srn);
    }

    /** Signs in, starts the home screen and opens the entry whose tag is the given screen. */
    private <T extends Activity> T open(String accType, String user, Class<? extends Activity> home, Class<T> screen) {
        // The screen returned is the one opened from the home screen's entry, so each call starts
        // a fresh home screen under the given sign-in.
        signIn(accType, user);
        return open(start(home), screen);
    }


    /** The texts of one row of a table the screen built. */
    private static String row(Activity a, int index) {
        // The cast assumes every child of the table is a TableRow and every cell of it a TextView;
        // an index past the last row gives a null row and fails.
        TableRow r = (TableRow) ((TableLayout) a.findViewById(R.id.tblschool)).getChildAt(index);
        StringBuilder b = new StringBuilder();
        // Cells are joined with "|", and an empty cell leaves two bars side by side, as the blank
        // stream in "1|Asha|Ram|5|A||82|A|Pass" shows.
        for (int i = 0; i < r.getChildCount(); i++) b.append(i > 0 ? "|" : "").append(((TextView) r.getChildAt(i)).getText());
        return b.toString();
    }

    private static int rows(Activity a) {
        return ((TableLayout) a.findViewById(R.id.tblschool)).getChildCount();
    }

    private void local(String table, ContentValues values) {
        // A new helper is opened for each insert and closed after it, so rows written here are in
        // place before the screen under test opens its own connection.
        SQLiteDatabase db = new DatabaseOpenHelper(RuntimeEnvironment.getApplication()).getReadWritableDatabase();
        db.insert(table, null, values);
        db.close();
    }

    @Test
    public void teacherListsTheStudentsOfAClass() {
        SchTchViewStudentActivity screen = open("Teacher", "teacher1", SchTchPanelActivity.class, SchTchViewStudentActivity.class);
        // Class 5 has Asha and Ravi in the seeded rows, so the grid has two entries and the first
        // is Asha, whose UID and Aadhaar come from student.
        choose(screen, R.id.spnrClass, "5");
        GridView grid = (GridView) screen.findViewById(R.id.gridview);
        assertEquals(2, grid.getAdapter().getCount());
        View first = grid.getAdapter().getView(0, null, grid);
        assertEquals("Asha", ((TextView) first.findViewById(R.id.txtStName)).getText().toString());
        assertEquals("US1", ((TextView) first.findViewById(R.id.txtstudentId)).getText().toString());
        assertEquals("1111", ((TextView) first.findViewById(R.id.txtstAadharId)).getText().toString());
    }

    @Test
    public void teacherUpdatesAStudentsMobileAndStatus() throws Exception {
        // Mohan is placed in 5-B so the list built for section A shows whether the screen filters
        // by section as well as by class.
        student("Mohan", "Lal", "5", "B", "", "S4");
        SchTchUpdateStudentActivity screen = open("Teacher", "teacher1", SchTchPanelActivity.class, SchTchUpdateStudentActivity.class);
        // update before any student is picked: nothing happens (it crashed)
        click(screen, R.id.b_upload);
        choose(screen, R.id.spnrClass, "5");
        choose(screen, R.id.spnrSection, "A");
        click(screen, R.id.b_upload);
        // the section's students only (it listed the whole class)
        assertEquals(3, ((Spinner) screen.findViewById(R.id.spnrstName)).getCount());
        choose(screen, R.id.spnrstName, "Ravi-Mohan");
        assertEquals("9876511111", text(screen, R.id.tvStMobileNo));
        assertEquals("Mohan", text(screen, R.id.tvStFatherName));
        type(screen, R.id.tvStMobileNo, "9876522222");
        choose(screen, R.id.spnrStatus, "Left");
        click(screen, R.id.b_upload);
        assertEquals("Record Updated sucessfully1", ShadowToast.getTextOfLatestToast());
        // Only S2 changes; S1 keeps the seeded mobile, which shows the update is limited to the
        // chosen student's SRN.
        assertEquals("9876522222", value("select Mobile from Steps_studata where SRNNo='S2'"));
        assertEquals("Left", value("select Status from Steps_studata where SRNNo='S2'"));
        assertEquals("9876511111", value("select Mobile from Steps_studata where SRNNo='S1'"));
    }

    private TchAddStudentResult addResult(String student, String percent) {
        // With a null stream the stream spinner is not touched, which suits class 5 where no
        // stream applies.
        return addResult("5", null, "A", student, percent);
    }

    private TchAddStudentResult addResult(String cls, String stream, String section, String student, String percent) {
        TchAddStudentResult screen = open("Teacher", "teacher1", SchTchPanelActivity.class, TchAddStudentResult.class);
        choose(screen, R.id.spnrClass, cls);
        if (stream != null) choose(screen, R.id.spnrStream, stream);
        choose(screen, R.id.spnrSection, section);
        choose(screen, R.id.spnrStudentName, student);
        choose(screen, R.id.spnrExamType, "Half Yearly");
        choose(screen, R.id.spnrExamMonth, "September");
        type(screen, R.id.edTxtPercentage, percent);
        choose(screen, R.id.spnrGrade, "A");
        choose(screen, R.id.spnrResult, "Pass");
        // Every result is added for Half Yearly, September, grade A and Pass, so only class,
        // section, student and percentage vary between calls.
        click(screen, R.id.btnsubmitAttendance);
        return screen;
    }

    @Test
    public void teacherAddsAResultOnceAndViewsTheResultsOfTheClass() throws Exception {
        addResult("Asha-Ram-S1", "82");
        assertEquals("Student Result Add Successfully", ShadowToast.getTextOfLatestToast());
        addResult("Asha-Ram-S1", "90");
        // The second entry for the same student, exam type and month is refused, so the count
        // stays 1 and the stored marks stay 82, not 90.
        assertEquals("Student Result Not Stored", ShadowToast.getTextOfLatestToast());
        assertEquals("1", value("select count(*) from steps_Results where SRNNo='S1'"));
        // A class 5 result is stored with an empty stream and status New, the values the view
        // screen later matches.
        assertEquals("82", value("select MarksPer from steps_Results where SRNNo='S1' and stClass='5' and stSection='A' and stream='' and Status='New'"));

        TchViewResult view = open("Teacher", "teacher1", SchTchPanelActivity.class, TchViewResult.class);
        choose(view, R.id.spnrExamType, "Half Yearly");
        choose(view, R.id.spnrExamMonth, "September");
        choose(view, R.id.spnrClass, "5");
        choose(view, R.id.spnrSection, "A");
        // Two table rows mean one result row besides the row that stays in place when there are no
        // results, as the March query shows.
        assertEquals(2, rows(view));
        assertEquals("1|Asha|Ram|5|A||82|A|Pass", row(view, 1));
        // the next query's results replace the table: March has none
        choose(view, R.id.spnrExamMonth, "March");
        // Picking the section placeholder and then A again re-runs the query with the new month,
        // after which only that remaining row is left.
        choose(view, R.id.spnrSection, "Select Section");
        choose(view, R.id.spnrSection, "A");
        assertEquals(1, rows(view));
    }

    @Test
    public void aResultIsStoredUnderTheSrnOfAStudentWhoseFatherHasAHyphenInHisName() throws Exception {
        student("Mira", "Ram-Lal", "5", "A", "", "S4");
        // The student label splits into four hyphen parts, Mira, Ram, Lal and S4; the test needs
        // the SRN taken from the end of the label, since the third part is Lal.
        addResult("Mira-Ram-Lal-S4", "70");
        assertEquals("70", value("select MarksPer from steps_Results where SRNNo='S4'"));
    }

    @Test
    public void theStudentListFollowsAChangeOfClassAndASectionWithoutStudentsOffersNone() throws Exception {
        student("Mohan", "Dev", "6", "A", "", "S5");
        // Class 6 gets two sections, A with Mohan and B with no students, so a pick of B can be
        // checked for offering no student.
        sql("insert into Steps_AssignClass(UserName,Schcd,AssignClass,Ac_Year,Section,stream) values ('teacher1',?,'6',?,'A',null)", SCHOOL, YEAR);
        sql("insert into Steps_AssignClass(UserName,Schcd,AssignClass,Ac_Year,Section,stream) values ('teacher1',?,'6',?,'B',null)", SCHOOL, YEAR);
        TchAddStudentResult screen = open("Teacher", "teacher1", SchTchPanelActivity.class, TchAddStudentResult.class);
        choose(screen, R.id.spnrClass, "5");
        choose(screen, R.id.spnrSection, "A");
        choose(screen, R.id.spnrClass, "6");
        choose(screen, R.id.spnrStudentName, "Mohan-Dev-S5");
        // After the section changes to B the student picked for 6-A must no longer count, so the
        // submit below stores no result.
        choose(screen, R.id.spnrSection, "B");
        click(screen, R.id.btnsubmitAttendance);
        assertEquals("0", value("select count(*) from steps_Results"));
    }

    @Test
    public void aResultAboveClassTenKeepsItsStreamAndIsListedUnderIt() throws Exception {
        // Class 11 is assigned with stream Science, so the add screen offers the stream spinner
        // that addResult fills.
        sql("insert into Steps_AssignClass(UserName,Schcd,AssignClass,Ac_Year,Section,stream) values ('teacher1',?,'11',?,'B','Science')", SCHOOL, YEAR);
        addResult("11", "Science", "B", "Gita-Hari-S3", "71");
        assertEquals("Science", value("select stream from steps_Results where SRNNo='S3'"));

        TchViewResult view = open("Teacher", "teacher1", SchTchPanelActivity.class, TchViewResult.class);
        choose(view, R.id.spnrExamType, "Half Yearly");
        choose(view, R.id.spnrExamMonth, "September");
        choose(view, R.id.spnrClass, "11");
        choose(view, R.id.spnrStream, "Science");
        choose(view, R.id.spnrSection, "B");
        // The listed row carries the stream Science from the stored result, unlike the empty
        // stream cell of a class 5 row.
        assertEquals("1|Gita|Hari|11|B|Science|71|A|Pass", row(view, 1));
    }

    /** The teacher's class 5-A and its student Asha in the local database, as the sync leaves them. */
    private void localClass() {
        localAssign("5", "A");
        // Asha's local mobile matches the seeded server mobile, which is the number the parent
        // signs in with later.
        localStudent("Asha", "Ram", "5", "A", "S1", "9876511111");
    }

    /** A class and section assigned to teacher1 in the local database. */
    private void localAssign(String cls, String section) {
        ContentValues assign = new ContentValues();
        assign.put("UserName", "teacher1");
        assign.put("Schcd", SCHOOL);
        assign.put("AssignClass", cls);
        assign.put("Ac_Year", YEAR);
        assign.put("Section", section);
        local("Steps_AssignClass", assign);
    }

    /** A student of the school in the local database. */
    private void localStudent(String name, String father, String cls, String section, String srn, String mobile) {
        ContentValues kid = new ContentValues();
        kid.put("StudentName", name);
        kid.put("FatherName", father);
        kid.put("CurClass", cls);
        kid.put("ClSec", section);
        kid.put("SchCd", SCHOOL);
        kid.put("Ac_Year", YEAR);
        kid.put("SRNNo", srn);
        kid.put("Mobile", mobile);
        local("Steps_Studata", kid);
    }

    @Test
    public void teacherTakesAStudentsPhotoAndKeepsItForTheSync() throws Exception {
        localClass();
        SchTchUpdateStudentImg screen = open("Teacher", "teacher1", SchTchPanelActivity.class, SchTchUpdateStudentImg.class);
        choose(screen, R.id.spnrClass, "5");
        choose(screen, R.id.spnrSection, "A");
        choose(screen, R.id.spnrStudent, "Asha F/N Ram-S1");
        click(screen, R.id.ivCapture1);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The list inside the dialog is clicked at position 0 with the camera entry's id, as a tap
        // on that entry would do.
        findList(sheet.getWindow().getDecorView()).performItemClick(null, 0, R.id.it_camera);
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera app writes its picture where the screen asked
        try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        // idle lets the work posted after the result run before the save button is tapped.
        idle();
        click(screen, R.id.btnUpdateStatus);
        Cursor c = new DatabaseOpenHelper(screen).getReadableDatabase().rawQuery("select UserId,schcd,SRNNo,Ac_year,IsSync,imgCont from StudentImg", null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        // The stored row holds user, school, SRN and year, with IsSync 0, and the picture bytes
        // must not be empty.
        assertEquals("teacher1|" + SCHOOL + "|S1|" + YEAR + "|0", c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3) + "|" + c.getString(4));
        assertTrue(c.getBlob(5).length > 0);
        c.close();
    }

    @Test
    public void noPhotoIsKeptWhileNoStudentIsChosen() {
        localClass();
        SchTchUpdateStudentImg screen = open("Teacher", "teacher1", SchTchPanelActivity.class, SchTchUpdateStudentImg.class);
        // before a section is picked the student list is empty (the tap crashed)
        click(screen, R.id.btnUpdateStatus);
        // With no section picked the student list is empty, and the tap must only show this toast.
        assertEquals("Check Inout  values", ShadowToast.getTextOfLatestToast());
        choose(screen, R.id.spnrClass, "5");
        choose(screen, R.id.spnrSection, "A");
        click(screen, R.id.btnUpdateStatus);
        assertEquals("Check Inout  values", ShadowToast.getTextOfLatestToast());
        // a student but no photo taken or chosen (a row without a picture was stored and reported)
        choose(screen, R.id.spnrStudent, "Asha F/N Ram-S1");
        click(screen, R.id.btnUpdateStatus);
        assertEquals("Events Image  not stored", ShadowToast.getTextOfLatestToast());
        Cursor c = new DatabaseOpenHelper(screen).getReadableDatabase().rawQuery("select * from StudentImg", null);
        assertEquals(0, c.getCount());
        c.close();
    }

    private static AbsListView findList(View v) {
        // Searches depth first and returns the first list found, or null when the subtree has
        // none.
        if (v instanceof AbsListView) return (AbsListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            AbsListView found = findList(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void teacherAddsAcademicProgressOnceAndTheParentSeesIt() throws Exception {
        localClass();
        // The same entry is made twice; the first is stored and the second is refused, so one row
        // is left.
        for (int i = 0; i < 2; i++) {
            SchTchAcademicProgress screen = open("Teacher", "teacher1", SchTchPanelActivity.class, SchTchAcademicProgress.class);
            choose(screen, R.id.spnrClass, "5");
            choose(screen, R.id.spnrSection, "A");
            choose(screen, R.id.spnrStudentName, "Asha-Ram-S1");
            choose(screen, R.id.spnrSubject, "Mathematics");
            choose(screen, R.id.spnrExamType, "Unit Test");
            choose(screen, R.id.spnrExamMonth, "July");
            type(screen, R.id.edTxtPercentage, "76");
            choose(screen, R.id.spnrGrade, "B+");
            type(screen, R.id.edRemarks, "Good");
            click(screen, R.id.btnsubmitAttendance);
            assertEquals(i == 0 ? "Student Result Add Successfully" : "Student Result Not Stored", ShadowToast.getTextOfLatestToast());
        }
        assertEquals("1", value("select count(*) from steps_AcademicProgress"));
        // The parent signs in with Asha's mobile, so the parent screen lists her progress, here
        // Mathematics 76 B+.
        signIn("Parent", "9876511111");
        ParentsPanel parent = start(ParentsPanel.class);
        click(parent, R.id.ImgAcademicProg);
        // next returns the activity the parent panel started on that click.
        GridView marks = (GridView) next(parent, ParentsViewAcademicProgress.class).findViewById(R.id.gridview);
        View row = marks.getAdapter().getView(0, null, marks);
        assertEquals("Mathematics 76 B+", ((TextView) row.findViewById(R.id.txtSubject)).getText() + " "
                + ((TextView) row.findViewById(R.id.TxtMarks)).getText() + " " + ((TextView) row.findViewById(R.id.TxtGrade)).getText());
    }

    @Test
    public void academicProgressOfAStudentWhoseFatherHasAHyphenInHisNameIsStoredUnderTheSrn() throws Exception {
        localClass();
        localStudent("Mira", "Ram-Lal", "5", "A", "S4", null);
        SchTchAcademicProgress screen = open("Teacher", "teacher1", SchTchPanelActivity.class, SchTchAcademicProgress.class);
        choose(screen, R.id.spnrClass, "5");
        choose(screen, R.id.spnrSection, "A");
        // As with results, the four-part label must yield SRN S4 from its end, not Lal from its
        // third part.
        choose(screen, R.id.spnrStudentName, "Mira-Ram-Lal-S4");
        type(screen, R.id.edTxtPercentage, "64");
        click(screen, R.id.btnsubmitAttendance);
        assertEquals("64", value("select Marks from steps_AcademicProgress where SRNNo='S4'"));
    }

    @Test
    public void academicProgressStudentsFollowAChangeOfClassAndASectionWithoutStudentsOffersNone() throws Exception {
        localClass();
        localAssign("6", "A");
        localAssign("6", "B");
        localStudent("Mohan", "Dev", "6", "A", "S5", null);
        SchTchAcademicProgress screen = open("Teacher", "teacher1", SchTchPanelActivity.class, SchTchAcademicProgress.class);
        choose(screen, R.id.spnrClass, "5");
        choose(screen, R.id.spnrSection, "A");
        choose(screen, R.id.spnrClass, "6");
        choose(screen, R.id.spnrStudentName, "Mohan-Dev-S5");
        // Section 6-B has no students, so the Mohan picked under 6-A must not be used and nothing
        // is stored.
        choose(screen, R.id.spnrSection, "B");
        type(screen, R.id.edTxtPercentage, "58");
        click(screen, R.id.btnsubmitAttendance);
        assertEquals("0", value("select count(*) from steps_AcademicProgress"));
    }

    @Test
    public void schoolViewsTheResultsOfAClassSectionAndStream() throws Exception {
        // Results are written straight to the server with exam Annual, March; the names on screen
        // come from the seeded students matched by SRN.
        sql("insert into steps_Results(SRNNo,MarksPer,Grade,Result,Status,Ac_year,SchCd,stClass,stSection,stream,ExamType,ExamMonth) values ('S3','64','B','Pass','New',?,?,'11','B','Science','Annual','March')", YEAR, SCHOOL);
        sql("insert into steps_Results(SRNNo,MarksPer,Grade,Result,Status,Ac_year,SchCd,stClass,stSection,stream,ExamType,ExamMonth) values ('S1','82','A','Pass','New',?,?,'5','A','','Annual','March')", YEAR, SCHOOL);
        SchViewResult screen = open("School", "school1", SchPanelActivity.class, SchViewResult.class);
        choose(screen, R.id.spnrClass, "11");
        choose(screen, R.id.spnrStream, "Science");
        choose(screen, R.id.spnrSection, "B");
        assertEquals(2, rows(screen));
        assertEquals("1|Gita|Hari|11|B|Science|64|B|Pass", row(screen, 1));
        // another pick replaces the table
        choose(screen, R.id.spnrClass, "5");
        choose(screen, R.id.spnrSection, "A");
        assertEquals(2, rows(screen));
        assertEquals("1|Asha|Ram|5|A||82|A|Pass", row(screen, 1));
    }
}
