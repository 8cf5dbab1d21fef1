package saini.schoolmate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.telephony.SmsManager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import dao.DatabaseOpenHelper;
import saini.schoolmate.Teacher.SchTchAttendance;
import saini.schoolmate.Teacher.SchTchAttendanceReport;
import saini.schoolmate.Teacher.SchTchGraphReport;
import saini.schoolmate.Teacher.TchClassWiseAttendance;
import saini.schoolmate.Teacher.TchListofStudentbyStatus;
import saini.schoolmate.Teacher.SchTchPanelActivity;
import saini.schoolmate.Teacher.SchTchUpdateAttendance;
import saini.schoolmate.Teacher.SchTchViewAttendanceActivity;
import saini.schoolmate.Teacher.SchTchsendSMSActivity;
import saini.schoolmate.Teacher.SendSMSTextLocal;
import saini.schoolmate.school.SchAddFingerPrint;
import saini.schoolmate.school.SchAttendanceNotification;
import saini.schoolmate.school.SchClassWiseAttendance;
import saini.schoolmate.school.SchGraphAttendanceRpt;
import saini.schoolmate.school.SchListofstudentbystatus;
import saini.schoolmate.school.SchMarkAttendance;
import saini.schoolmate.school.SchPanelActivity;
import saini.schoolmate.school.SchViewTeacherAttendance;
import saini.schoolmate.school.schMarkBioAttendance;

public class AttendanceTest extends AppTest {
    /**
     * Today as the screens' date fields take it, month first, in a fixed locale so the digits do
     * not change with the machine.
     */
    private static final String TODAY = new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date());
    /**
     * Today as a SQL date, for comparing against AttDate on the server.
     */
    private static final java.sql.Date DAY = java.sql.Date.valueOf(java.time.LocalDate.now());

    /** Class 5 A with two in-school students, on the server and in the local copy; Ravi's parent has a mobile. */
    private void classFive() throws Exception {
        // The local copy that supplies the class, section, stream and student spinners.
        SQLiteDatabase db = new DatabaseOpenHelper(RuntimeEnvironment.getApplication()).getReadWritableDatabase();
        db.execSQL("insert into Course(CourseName,Schcd) values ('5',?)", new Object[]{SCHOOL});
        db.execSQL("insert into Sections(Section,Schcd) values ('A',?)", new Object[]{SCHOOL});
        db.execSQL("insert into StreamDetail(Stream,Schcd) values ('Science',?)", new Object[]{SCHOOL});
        // S1 has an empty mobile and S2 has one, so only S2's parent can be texted.
        for (String[] s : new String[][]{{"Asha", "Ram", "", "S1"}, {"Ravi", "Shyam", "9876522222", "S2"}}) {
            db.execSQL("insert into Steps_Studata(StudentName,FatherName,Ac_Year,SchCd,CurClass,ClSec,Mobile,Status,SRNNo)"
                    + " values (?,?,?,?,'5','A',?,'InSchool',?)", new Object[]{s[0], s[1], YEAR, SCHOOL, s[2], s[3]});
            // The same students also go to the server, so both copies hold them.
            sql("insert into Steps_studata(StudentName,FatherName,Ac_Year,SchCd,CurClass,ClSec,Mobile,Status,SRNNo)"
                    + " values (?,?,?,?,'5','A',?,'InSchool',?)", s[0], s[1], YEAR, SCHOOL, s[2], s[3]);
        }
    }



    /** Marks Ravi absent in the loaded grid and submits. */
    private static void markRaviAbsent(Activity screen) {
        choose(screen, R.id.spnrClass, "5");
        choose(screen, R.id.spnrSection, "A");
        GridView grid = (GridView) screen.findViewById(R.id.lv);
        // Both students are listed after class and section are chosen.
        assertEquals(2, grid.getChildCount());
        ((Spinner) ((ViewGroup) grid.getChildAt(1)).getChildAt(1)).setSelection(1);
        idle();
        click(screen, R.id.btnsubmitAttendance);
    }

    @Test
    public void schoolMarksTodayTextsTheAbsenteeBySimAndIsRefusedASecondTime() throws Exception {
        classFive();
        signIn("School", SCHOOL);
        SchMarkAttendance screen = open(start(SchPanelActivity.class), SchMarkAttendance.class);
        // the stream list reads the local StreamDetail.Stream column by its own spelling
        assertEquals("Science", ((Spinner) screen.findViewById(R.id.spnrStream)).getItemAtPosition(2));
        markRaviAbsent(screen);
        assertEquals("Student Attendance Marked Succesfully", ShadowToast.getTextOfLatestToast());
        assertEquals("Absent", value("select status from steps_attendance where SRNNo='S2' and AttDate=?", DAY));
        // S1's status was not touched, so it is stored as Present, along with the class and
        // section.
        assertEquals("Present", value("select status from steps_attendance where SRNNo='S1' and stClass='5' and stSection='A'"));
        // After marking, the school screen starts the SIM-based SMS screen for the absentees.
        SchTchsendSMSActivity sms = next(screen, SchTchsendSMSActivity.class);
        click(sms, R.id.btnSMSsend);
        assertEquals("9876522222", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());
        // The parts of the multipart message are joined before the search, because a long text can
        // be split across parts.
        assertTrue(String.join("", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts()).contains("Ravi F/N  Shyam is Absent"));

        click(screen, R.id.btnsubmitAttendance);
        // A second submit on the same day is refused, and the server keeps its two rows.
        assertEquals("Student Attendance already Marked", ShadowToast.getTextOfLatestToast());
        assertEquals("2", value("select count(*) from steps_attendance"));
    }

    // An absentee with no stored mobile stopped the upload.
    @Test
    public void anAbsenteeWithoutAMobileIsMarked() throws Exception {
        classFive();
        // S2's mobile is made null in the local copy, the source the marking screen reads the
        // students from.
        new DatabaseOpenHelper(RuntimeEnvironment.getApplication()).getReadWritableDatabase().execSQL("update Steps_Studata set Mobile=null where SRNNo='S2'");
        signIn("School", SCHOOL);
        markRaviAbsent(open(start(SchPanelActivity.class), SchMarkAttendance.class));
        assertEquals("Student Attendance Marked Succesfully", ShadowToast.getTextOfLatestToast());
        // The absent mark is stored even though S2's parent has no number to text.
        assertEquals("Absent", value("select status from steps_attendance where SRNNo='S2' and AttDate=?", DAY));
    }

    @Test
    public void classElevenIsMarkedPerStream() throws Exception {
        SQLiteDatabase db = new DatabaseOpenHelper(RuntimeEnvironment.getApplication()).getReadWritableDatabase();
        db.execSQL("insert into Course(CourseName,Schcd) values ('11',?)", new Object[]{SCHOOL});
        db.execSQL("insert into Sections(Section,Schcd) values ('A',?)", new Object[]{SCHOOL});
        for (String[] s : new String[][]{{"Kiran", "Science", "S5"}, {"Lata", "Arts", "S6"}}) {
            // One stream row and one class 11 student per stream: S5 in Science and S6 in Arts.
            db.execSQL("insert into StreamDetail(Stream,Schcd) values (?,?)", new Object[]{s[1], SCHOOL});
            db.execSQL("insert into Steps_Studata(StudentName,FatherName,Ac_Year,SchCd,CurClass,ClSec,Stream,Mobile,Status,SRNNo)"
                    + " values (?,'F',?,?,'11','A',?,'','InSchool',?)", new Object[]{s[0], YEAR, SCHOOL, s[1], s[2]});
            sql("insert into Steps_studata(StudentName,FatherName,Ac_Year,SchCd,CurClass,ClSec,Stream,Status,SRNNo) values (?,'F',?,?,'11','A',?,'InSchool',?)",
                    s[0], YEAR, SCHOOL, s[1], s[2]);
        }
        signIn("School", SCHOOL);
        SchMarkAttendance screen = open(start(SchPanelActivity.class), SchMarkAttendance.class);
        for (String stream : new String[]{"Science", "Arts"}) {
            // Resetting the class first makes picking 11 again a new selection, which reloads the
            // stream and section lists; a spinner does not report a repeated pick of the same
            // item.
            choose(screen, R.id.spnrClass, "Select Class");
            choose(screen, R.id.spnrClass, "11");
            choose(screen, R.id.spnrStream, stream);
            choose(screen, R.id.spnrSection, "A");
            click(screen, R.id.btnsubmitAttendance);
            assertEquals("Student Attendance Marked Succesfully", ShadowToast.getTextOfLatestToast());
        }
        assertEquals("Science", value("select stream from steps_attendance where SRNNo='S5'"));
        // One row per stream, because each submit covers only the chosen stream's student.
        assertEquals("2", value("select count(*) from steps_attendance"));
        // the section may be picked before the stream
        choose(screen, R.id.spnrClass, "Select Class");
        choose(screen, R.id.spnrClass, "11");
        choose(screen, R.id.spnrSection, "A");
        choose(screen, R.id.spnrStream, "Science");
        GridView grid = (GridView) screen.findViewById(R.id.lv);
        // Picking the section before the stream still filters the class to the one Science
        // student.
        assertEquals(1, grid.getChildCount());
        // Each row shows the student's name, F/N and the father's name.
        assertEquals("Kiran F/N F", ((TextView) grid.getChildAt(0).findViewById(R.id.txtStName)).getText().toString());
    }

    @Test
    public void teacherMarksTodayAndTheGatewayTextsTheAbsentee() throws Exception {
        classFive();
        List<String> posts = new ArrayList<>();
        // A local gateway on a free port, chosen by binding to port 0, which records each request
        // body.
        HttpServer gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        gateway.createContext("/send", ex -> {
            try (InputStream in = ex.getRequestBody()) {
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                in.transferTo(b);
                posts.add(b.toString("UTF-8"));
            }
            // Replies 200 with the two-byte body "ok".
            ex.sendResponseHeaders(200, 2);
            ex.getResponseBody().write("ok".getBytes());
            ex.close();
        });
        gateway.start();
        try {
            // The userLogin row uses SCHOOL as the user name with IsSMS set to Yes, matching the
            // user signed in below.
            sql("insert into userLogin(UserName,AccType,Schcd,IsSMS) values (?,'Teacher',?,'Yes')", SCHOOL, SCHOOL);
            // An Active SMSAPI row for the school pointing at the local server. SendSMSTextLocal
            // uses the gateway only while this status is Active, otherwise the SIM.
            sql("insert into SMSAPI(schcd,Email,HashCode,URL,Sender,Status) values (?,'gw@school.in','h1',?,'SCHOOL','Active')",
                    SCHOOL, "http://127.0.0.1:" + gateway.getAddress().getPort() + "/send");
            // The class assignment the teacher's marking screen draws class 5 A from.
            new DatabaseOpenHelper(RuntimeEnvironment.getApplication()).getReadWritableDatabase().execSQL(
                    "insert into Steps_AssignClass(UserName,Schcd,AssignClass,Ac_Year,Section,stream) values (?,?,'5',?,'A','')",
                    new Object[]{SCHOOL, SCHOOL, YEAR});
            signIn("Teacher", SCHOOL);
            SchTchAttendance screen = open(start(SchTchPanelActivity.class), SchTchAttendance.class);
            markRaviAbsent(screen);
            assertEquals("Absent", value("select status from steps_attendance where SRNNo='S2' and AttDate=?", DAY));
            // The teacher's marking screen starts SendSMSTextLocal rather than the SIM screen.
            SendSMSTextLocal sms = next(screen, SendSMSTextLocal.class);
            click(sms, R.id.btnSMSsend);
            assertEquals(1, posts.size());
            // One form-encoded POST carries the account, hash, S2's number and the message, with
            // comma, slash and spaces encoded as %2C, %2F and +.
            assertTrue(posts.get(0), posts.get(0).startsWith("username=gw@school.in&hash=h1&numbers=9876522222&message=Dear+Parent%2C+your+ward+Ravi+F%2FN++Shyam+is+Absent"));
        } finally {
            // Stopped in finally, so the port is freed even when an assertion fails.
            gateway.stop(0);
        }
    }

    @Test
    public void teacherMarksAnAbsenteeWhoseParentHasNoMobile() throws Exception {
        classFive();
        SQLiteDatabase db = new DatabaseOpenHelper(RuntimeEnvironment.getApplication()).getReadWritableDatabase();
        db.execSQL("update Steps_Studata set Mobile=null where SRNNo='S2'");
        // teacher1 is assigned class 5 A; S2's mobile is now null.
        db.execSQL("insert into Steps_AssignClass(UserName,Schcd,AssignClass,Ac_Year,Section,stream) values ('teacher1',?,'5',?,'A','')", new Object[]{SCHOOL, YEAR});
        signIn("Teacher", "teacher1");
        markRaviAbsent(open(start(SchTchPanelActivity.class), SchTchAttendance.class));
        assertEquals("Student Attendance Marked Succesfully", ShadowToast.getTextOfLatestToast());
        assertEquals("Absent", value("select status from steps_attendance where SRNNo='S2' and AttDate=?", DAY));
    }

    @Test
    public void teacherPicksClassElevensStreamAfterItsSection() throws Exception {
        SQLiteDatabase db = new DatabaseOpenHelper(RuntimeEnvironment.getApplication()).getReadWritableDatabase();
        // The assignment names stream Science, so Science is offered after the section.
        db.execSQL("insert into Steps_AssignClass(UserName,Schcd,AssignClass,Ac_Year,Section,stream) values ('teacher1',?,'11',?,'A','Science')", new Object[]{SCHOOL, YEAR});
        db.execSQL("insert into Steps_Studata(StudentName,FatherName,Ac_Year,SchCd,CurClass,ClSec,Stream,Mobile,Status,SRNNo)"
                + " values ('Kiran','F',?,?,'11','A','Science','','InSchool','S5')", new Object[]{YEAR, SCHOOL});
        signIn("Teacher", "teacher1");
        SchTchAttendance screen = open(start(SchTchPanelActivity.class), SchTchAttendance.class);
        choose(screen, R.id.spnrClass, "11");
        choose(screen, R.id.spnrSection, "A");
        choose(screen, R.id.spnrStream, "Science");
        assertEquals(1, ((GridView) screen.findViewById(R.id.lv)).getAdapter().getCount());
    }

    @Test
    public void reportOfAClassCorrectionOfAStudentAndMonthSummary() throws Exception {
        for (String[] r : new String[][]{{"Asha", "Ram", "11/03/2026", "Absent"}, {"Asha", "Ram", "11/04/2026", "Absent"},
                {"Ravi", "Shyam", "12/01/2026", "Absent"}, {"Ravi", "Shyam", TODAY, "Present"}}) {
            // Four rows: two absences for one student in one month, one for S2's father's student
            // in the next, and today marked Present.
            sql("insert into steps_attendance(schcd,stName,stFatherName,stSection,stClass,Ac_year,AttDate,status,stream,SRNNo)"
                    + " values (?,?,?,'A','5',?,?,?,'','S')", SCHOOL, r[0], r[1], YEAR, java.sql.Date.valueOf(
                    r[2].substring(6) + "-" + r[2].substring(0, 2) + "-" + r[2].substring(3, 5)), r[3]);
        }
        sql("insert into Steps_AssignClass(UserName,Schcd,AssignClass,Ac_Year,Section,stream) values ('teacher1',?,'5',?,'A','')", SCHOOL, YEAR);
        // The server student row that the correction screen lists by name and father.
        sql("insert into Steps_studata(StudentName,FatherName,Ac_Year,SchCd,CurClass,ClSec,Status,SRNNo) values ('Ravi','Shyam',?,?,'5','A','InSchool','S2')", YEAR, SCHOOL);
        signIn("Teacher", "teacher1");
        SchTchViewAttendanceActivity report = open(start(SchTchPanelActivity.class), SchTchViewAttendanceActivity.class);
        choose(report, R.id.spnrClass, "5");
        choose(report, R.id.spnrSection, "A");
        choose(report, R.id.spnrAttStatus, "Absent");
        type(report, R.id.etxt_fromdate, "11/01/2026");
        type(report, R.id.etxt_todate, "12/31/2026");
        click(report, R.id.BtnReprotbyDate);
        // Absent over the range gives three rows; today's Present row is filtered out.
        assertEquals(3, ((GridView) report.findViewById(R.id.gridview)).getAdapter().getCount());

        click(report, R.id.BtnUpdateAttendance);
        SchTchUpdateAttendance update = next(report, SchTchUpdateAttendance.class);
        choose(update, R.id.spnrClass, "5");
        choose(update, R.id.spnrSection, "A");
        // Students are offered as name, hyphen, father's name.
        choose(update, R.id.spnrStudentName, "Ravi-Shyam");
        choose(update, R.id.spnrAttendance, "Leave");
        click(update, R.id.btnsubmitAttendance);
        assertEquals("Student Attendance Updated Succesfully", ShadowToast.getTextOfLatestToast());
        // The correction overwrites today's stored status.
        assertEquals("Leave", value("select status from steps_attendance where stName='Ravi' and AttDate=?", DAY));

        click(report, R.id.BtnReportbyMonth);
        SchTchAttendanceReport months = next(report, SchTchAttendanceReport.class);
        TableLayout table = (TableLayout) months.findViewById(R.id.tblschool);
        // A header row plus one row per student and month.
        assertEquals(3, table.getChildCount());
        // Each row shows month, name, father and count; the two absences in one month give a count
        // of 2.
        assertEquals("Nov 2026 Asha Ram 2", rowText(table, 1));
        assertEquals("Dec 2026 Ravi Shyam 1", rowText(table, 2));
    }

    private static String rowText(TableLayout table, int row) {
        ViewGroup r = (ViewGroup) table.getChildAt(row);
        StringBuilder b = new StringBuilder();
        // Cells are joined with one space each, so an empty cell leaves a double space. Class 5
        // A's empty stream gives the "  " in "1 5 A  2 1 1 0".
        for (int i = 0; i < r.getChildCount(); i++) b.append(i == 0 ? "" : " ").append(((android.widget.TextView) r.getChildAt(i)).getText());
        return b.toString();
    }

    /** Classes 5 A (marked today: Asha present, Ravi absent) and 6 A (not marked). */
    private void markedToday() throws Exception {
        // Four students, two in class 5 and two in class 6, all section A.
        for (String[] st : new String[][]{{"Asha", "5", "S1"}, {"Ravi", "5", "S2"}, {"Gita", "6", "S3"}, {"Mohan", "6", "S4"}}) {
            sql("insert into Steps_studata(StudentName,FatherName,Ac_Year,SchCd,CurClass,ClSec,Status,SRNNo) values (?,'F',?,?,?,'A','InSchool',?)",
                    st[0], YEAR, SCHOOL, st[1], st[2]);
        }
        // Only class 5 is marked today, with S1 present and S2 absent; class 6 has no rows.
        sql("insert into steps_attendance(schcd,stName,stFatherName,stSection,stClass,Ac_year,AttDate,status,stream,SRNNo) values (?,'Asha','F','A','5',?,?,'Present','','S1')", SCHOOL, YEAR, DAY);
        sql("insert into steps_attendance(schcd,stName,stFatherName,stSection,stClass,Ac_year,AttDate,status,stream,SRNNo) values (?,'Ravi','F','A','5',?,?,'Absent','','S2')", SCHOOL, YEAR, DAY);
    }

    @Test
    public void schoolDashboardShowsTodaysSharesAndOpensTheLists() throws Exception {
        markedToday();
        signIn("School", SCHOOL);
        SchGraphAttendanceRpt board = open(start(SchPanelActivity.class), SchGraphAttendanceRpt.class);
        // The total of four students is shown as a decimal number.
        assertEquals("4.0", text(board, R.id.TxtStudent));
        int[] arcs = {R.id.arc_progress1, R.id.arc_progress2, R.id.arc_progress4, R.id.arc_progress5, R.id.arc_progress6};
        // With one of two classes marked and one present and one absent among its two students,
        // the first four gauges expect 50 and the fifth 0.
        int[] percent = {50, 50, 50, 50, 0};
        for (int i = 0; i < arcs.length; i++) assertEquals(percent[i], ((ArcProgress) board.findViewById(arcs[i])).getProgress());
        click(board, R.id.arc_progress1);
        TableLayout classes = (TableLayout) next(board, SchClassWiseAttendance.class).findViewById(R.id.tblschool);
        // Serial 1, class 5, section A, an empty stream, then the counts from its two marked
        // students.
        assertEquals("1 5 A  2 1 1 0", rowText(classes, 1));
        click(board, R.id.arc_progress5);
        TableLayout absent = (TableLayout) next(board, SchListofstudentbystatus.class).findViewById(R.id.tblschool);
        // A header plus one row, S2's, for the absent gauge.
        assertEquals(2, absent.getChildCount());
        assertTrue(rowText(absent, 1).contains("Ravi"));
    }

    @Test
    public void teacherDashboardOpensTheTeachersOwnLists() throws Exception {
        markedToday();
        signIn("Teacher", "teacher1");
        SchTchGraphReport board = open(start(SchTchPanelActivity.class), SchTchGraphReport.class);
        assertEquals(50, ((ArcProgress) board.findViewById(R.id.arc_progress2)).getProgress());
        click(board, R.id.arc_progress1);
        TableLayout classes = (TableLayout) next(board, TchClassWiseAttendance.class).findViewById(R.id.tblschool);
        // The teacher's class table repeats the school's row for class 5 A.
        assertEquals("1 5 A  2 1 1 0", rowText(classes, 1));
        click(board, R.id.arc_progress4);
        TableLayout present = (TableLayout) next(board, TchListofStudentbyStatus.class).findViewById(R.id.tblschool);
        // The present gauge lists S1 alone under the header.
        assertEquals(2, present.getChildCount());
        assertTrue(rowText(present, 1).contains("Asha"));
    }

    @Test
    public void fingerEnrolledThenAttendanceByFingerInTheDaysStaffList() throws Exception {
        // Employee 101 with a profile image, so the enrolment screen has someone to enrol.
        sql("insert into EmpDetails(Eno,EmpName,Mobile,ProfileImage,schcd,WorkType) values (101,'Meena','9876533333',?,?,'Teaching')",
                new byte[]{1, 2, 3}, SCHOOL);
        UsbDevice scanner = new UsbDevice.Builder("/dev/bus/usb/001/002", 3018, 33312, 0, 0, 0, "ACPL", "FM220", "1",
                new android.hardware.usb.UsbConfiguration[0], "1", false, false, false, false, false).build(new android.hardware.usb.IUsbSerialReader.Default());
        // The scanner is attached with USB permission already granted, so no permission prompt
        // interrupts the screens.
        shadowOf((UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(scanner, true);
        signIn("School", SCHOOL);
        SchAddFingerPrint enrol = start(SchAddFingerPrint.class,
                new Intent(RuntimeEnvironment.getApplication(), SchAddFingerPrint.class).putExtra("Eno", "101"));
        click(enrol, R.id.imgReset);
        // Reset on the enrolment screen stores the scanned finger for employee 101.
        assertEquals("Finger Print Stored", ShadowToast.getTextOfLatestToast());

        schMarkBioAttendance kiosk = open(start(SchPanelActivity.class), schMarkBioAttendance.class);
        click(kiosk, R.id.img1);
        click(kiosk, R.id.img0);
        click(kiosk, R.id.img1);
        // Keys 1, 0, 1 and then reset store the day's attendance for employee 101 as Open.
        click(kiosk, R.id.imgReset);
        assertEquals("Open", value("select Attendance from EmpAttendance where EmpNo=101 and AttendDate=?", DAY));
        // a finger that does not match takes the spinner down again
        click(kiosk, R.id.imgBack);
        click(kiosk, R.id.img2);
        click(kiosk, R.id.imgReset);
        // After back and a different digit, reset reports no match.
        assertEquals("Finger not Print Match", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        SchViewTeacherAttendance staff = open(start(SchPanelActivity.class), SchViewTeacherAttendance.class);
        // The staff screen takes the date with hyphens in place of slashes.
        type(staff, R.id.EdDate, TODAY.replace('/', '-'));
        choose(staff, R.id.spnrWorkType, "Teaching");
        // Employee 101's Open mark counts as one present Teaching employee, listed in one row.
        assertEquals("Present :1", text(staff, R.id.TxtPresent));
        assertEquals(1, ((GridView) staff.findViewById(R.id.lv)).getAdapter().getCount());
    }

    // The kiosk's USB receiver outlived the screen.
    @Test
    public void theKioskStopsListeningForTheScannerWhenClosed() {
        signIn("School", SCHOOL);
        ActivityController<schMarkBioAttendance> kiosk = Robolectric.buildActivity(schMarkBioAttendance.class).setup();
        // Destroying the activity must unregister its USB attach receiver, which the check below
        // requires.
        kiosk.destroy();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED)));
    }

    @Test
    public void attendanceNotificationIsPosted() {
        SchAttendanceNotification.notify(RuntimeEnvironment.getApplication(), "Class 5 A", 1);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        // The title is the given text after "Attendance: ".
        assertEquals("Attendance: Class 5 A", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentTitle());
    }
}
