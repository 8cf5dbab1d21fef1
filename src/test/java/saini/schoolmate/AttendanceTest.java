package saini.schoolmate;

import static org.junit.Assert.assertEquals;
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

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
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
import saini.schoolmate.Teacher.SchTchPanelActivity;
import saini.schoolmate.Teacher.SchTchUpdateAttendance;
import saini.schoolmate.Teacher.SchTchViewAttendanceActivity;
import saini.schoolmate.Teacher.SchTchsendSMSActivity;
import saini.schoolmate.Teacher.SendSMSTextLocal;
import saini.schoolmate.school.SchAddFingerPrint;
import saini.schoolmate.school.SchAttendanceNotification;
import saini.schoolmate.school.SchMarkAttendance;
import saini.schoolmate.school.SchPanelActivity;
import saini.schoolmate.school.SchViewTeacherAttendance;
import saini.schoolmate.school.schMarkBioAttendance;

public class AttendanceTest extends AppTest {
    private static final String TODAY = new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date());
    private static final java.sql.Date DAY = java.sql.Date.valueOf(java.time.LocalDate.now());

    /** Class 5 A with two in-school students, on the server and in the local copy; Ravi's parent has a mobile. */
    private void classFive() throws Exception {
        SQLiteDatabase db = new DatabaseOpenHelper(RuntimeEnvironment.getApplication()).getReadWritableDatabase();
        db.execSQL("insert into Course(CourseName,Schcd) values ('5',?)", new Object[]{SCHOOL});
        db.execSQL("insert into Sections(Section,Schcd) values ('A',?)", new Object[]{SCHOOL});
        db.execSQL("insert into StreamDetail(Stream,Schcd) values ('Science',?)", new Object[]{SCHOOL});
        for (String[] s : new String[][]{{"Asha", "Ram", "", "S1"}, {"Ravi", "Shyam", "9876522222", "S2"}}) {
            db.execSQL("insert into Steps_Studata(StudentName,FatherName,Ac_Year,SchCd,CurClass,ClSec,Mobile,Status,SRNNo)"
                    + " values (?,?,?,?,'5','A',?,'InSchool',?)", new Object[]{s[0], s[1], YEAR, SCHOOL, s[2], s[3]});
            sql("insert into Steps_studata(StudentName,FatherName,Ac_Year,SchCd,CurClass,ClSec,Mobile,Status,SRNNo)"
                    + " values (?,?,?,?,'5','A',?,'InSchool',?)", s[0], s[1], YEAR, SCHOOL, s[2], s[3]);
        }
    }

    private static <T extends Activity> T open(Activity panel, String tag, Class<T> type) {
        ((ViewGroup) panel.findViewById(R.id.panel)).findViewWithTag(tag).performClick();
        return next(panel, type);
    }

    private static void select(Activity a, int id, String value) {
        Spinner s = (Spinner) a.findViewById(id);
        for (int i = 0; i < s.getCount(); i++) {
            if (s.getItemAtPosition(i).equals(value)) s.setSelection(i);
        }
        idle();
    }

    /** Marks Ravi absent in the loaded grid and submits. */
    private static void markRaviAbsent(Activity screen) {
        select(screen, R.id.spnrClass, "5");
        select(screen, R.id.spnrSection, "A");
        GridView grid = (GridView) screen.findViewById(R.id.lv);
        assertEquals(2, grid.getChildCount());
        ((Spinner) ((ViewGroup) grid.getChildAt(1)).getChildAt(1)).setSelection(1);
        idle();
        click(screen, R.id.btnsubmitAttendance);
    }

    @Test
    public void schoolMarksTodayTextsTheAbsenteeBySimAndIsRefusedASecondTime() throws Exception {
        classFive();
        signIn("School", SCHOOL);
        SchMarkAttendance screen = open(start(SchPanelActivity.class), "saini.schoolmate.school.SchMarkAttendance", SchMarkAttendance.class);
        // the stream list reads the local StreamDetail.Stream column by its own spelling
        assertEquals("Science", ((Spinner) screen.findViewById(R.id.spnrStream)).getItemAtPosition(2));
        markRaviAbsent(screen);
        assertEquals("Student Attendance Marked Succesfully", ShadowToast.getTextOfLatestToast());
        assertEquals("Absent", value("select status from steps_attendance where SRNNo='S2' and AttDate=?", DAY));
        assertEquals("Present", value("select status from steps_attendance where SRNNo='S1' and stClass='5' and stSection='A'"));
        SchTchsendSMSActivity sms = next(screen, SchTchsendSMSActivity.class);
        click(sms, R.id.btnSMSsend);
        assertEquals("9876522222", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());
        assertTrue(String.join("", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts()).contains("Ravi F/N  Shyam is Absent"));

        click(screen, R.id.btnsubmitAttendance);
        assertEquals("Student Attendance already Marked", ShadowToast.getTextOfLatestToast());
        assertEquals("2", value("select count(*) from steps_attendance"));
    }

    @Test
    public void teacherMarksTodayAndTheGatewayTextsTheAbsentee() throws Exception {
        classFive();
        List<String> posts = new ArrayList<>();
        HttpServer gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        gateway.createContext("/send", ex -> {
            try (InputStream in = ex.getRequestBody()) {
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                in.transferTo(b);
                posts.add(b.toString("UTF-8"));
            }
            ex.sendResponseHeaders(200, 2);
            ex.getResponseBody().write("ok".getBytes());
            ex.close();
        });
        gateway.start();
        try {
            sql("insert into userLogin(UserName,AccType,Schcd,IsSMS) values (?,'Teacher',?,'Yes')", SCHOOL, SCHOOL);
            sql("insert into SMSAPI(schcd,Email,HashCode,URL,Sender,Status) values (?,'gw@school.in','h1',?,'SCHOOL','Active')",
                    SCHOOL, "http://127.0.0.1:" + gateway.getAddress().getPort() + "/send");
            new DatabaseOpenHelper(RuntimeEnvironment.getApplication()).getReadWritableDatabase().execSQL(
                    "insert into Steps_AssignClass(UserName,Schcd,AssignClass,Ac_Year,Section,stream) values (?,?,'5',?,'A','')",
                    new Object[]{SCHOOL, SCHOOL, YEAR});
            signIn("Teacher", SCHOOL);
            SchTchAttendance screen = open(start(SchTchPanelActivity.class), "saini.schoolmate.Teacher.SchTchAttendance", SchTchAttendance.class);
            markRaviAbsent(screen);
            assertEquals("Absent", value("select status from steps_attendance where SRNNo='S2' and AttDate=?", DAY));
            SendSMSTextLocal sms = next(screen, SendSMSTextLocal.class);
            click(sms, R.id.btnSMSsend);
            assertEquals(1, posts.size());
            assertTrue(posts.get(0), posts.get(0).startsWith("username=gw@school.in&hash=h1&numbers=9876522222&message=Dear Parent, your ward Ravi F/N  Shyam is Absent"));
        } finally {
            gateway.stop(0);
        }
    }

    @Test
    public void reportOfAClassCorrectionOfAStudentAndMonthSummary() throws Exception {
        for (String[] r : new String[][]{{"Asha", "Ram", "11/03/2026", "Absent"}, {"Asha", "Ram", "11/04/2026", "Absent"},
                {"Ravi", "Shyam", "12/01/2026", "Absent"}, {"Ravi", "Shyam", TODAY, "Present"}}) {
            sql("insert into steps_attendance(schcd,stName,stFatherName,stSection,stClass,Ac_year,AttDate,status,stream,SRNNo)"
                    + " values (?,?,?,'A','5',?,?,?,'','S')", SCHOOL, r[0], r[1], YEAR, java.sql.Date.valueOf(
                    r[2].substring(6) + "-" + r[2].substring(0, 2) + "-" + r[2].substring(3, 5)), r[3]);
        }
        sql("insert into Steps_AssignClass(UserName,Schcd,AssignClass,Ac_Year,Section,stream) values ('teacher1',?,'5',?,'A','')", SCHOOL, YEAR);
        sql("insert into Steps_studata(StudentName,FatherName,Ac_Year,SchCd,CurClass,ClSec,Status,SRNNo) values ('Ravi','Shyam',?,?,'5','A','InSchool','S2')", YEAR, SCHOOL);
        signIn("Teacher", "teacher1");
        SchTchViewAttendanceActivity report = open(start(SchTchPanelActivity.class),
                "saini.schoolmate.Teacher.SchTchViewAttendanceActivity", SchTchViewAttendanceActivity.class);
        select(report, R.id.spnrClass, "5");
        select(report, R.id.spnrSection, "A");
        select(report, R.id.spnrAttStatus, "Absent");
        type(report, R.id.etxt_fromdate, "11/01/2026");
        type(report, R.id.etxt_todate, "12/31/2026");
        click(report, R.id.BtnReprotbyDate);
        assertEquals(3, ((GridView) report.findViewById(R.id.gridview)).getAdapter().getCount());

        click(report, R.id.BtnUpdateAttendance);
        SchTchUpdateAttendance update = next(report, SchTchUpdateAttendance.class);
        select(update, R.id.spnrClass, "5");
        select(update, R.id.spnrSection, "A");
        select(update, R.id.spnrStudentName, "Ravi-Shyam");
        select(update, R.id.spnrAttendance, "Leave");
        click(update, R.id.btnsubmitAttendance);
        assertEquals("Student Attendance Updated Succesfully", ShadowToast.getTextOfLatestToast());
        assertEquals("Leave", value("select status from steps_attendance where stName='Ravi' and AttDate=?", DAY));

        click(report, R.id.BtnReportbyMonth);
        SchTchAttendanceReport months = next(report, SchTchAttendanceReport.class);
        TableLayout table = (TableLayout) months.findViewById(R.id.tblschool);
        assertEquals(3, table.getChildCount());
        assertEquals("Nov 2026 Asha Ram 2", rowText(table, 1));
        assertEquals("Dec 2026 Ravi Shyam 1", rowText(table, 2));
    }

    private static String rowText(TableLayout table, int row) {
        ViewGroup r = (ViewGroup) table.getChildAt(row);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < r.getChildCount(); i++) b.append(i == 0 ? "" : " ").append(((android.widget.TextView) r.getChildAt(i)).getText());
        return b.toString();
    }

    @Test
    public void fingerEnrolledThenAttendanceByFingerInTheDaysStaffList() throws Exception {
        sql("insert into EmpDetails(Eno,EmpName,Mobile,ProfileImage,schcd,WorkType) values (101,'Meena','9876533333',?,?,'Teaching')",
                new byte[]{1, 2, 3}, SCHOOL);
        UsbDevice scanner = new UsbDevice.Builder("/dev/bus/usb/001/002", 3018, 33312, 0, 0, 0, "ACPL", "FM220", "1",
                new android.hardware.usb.UsbConfiguration[0], "1", false, false, false, false, false).build(new android.hardware.usb.IUsbSerialReader.Default());
        shadowOf((UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(scanner, true);
        signIn("School", SCHOOL);
        SchAddFingerPrint enrol = start(SchAddFingerPrint.class,
                new Intent(RuntimeEnvironment.getApplication(), SchAddFingerPrint.class).putExtra("Eno", "101"));
        click(enrol, R.id.imgReset);
        assertEquals("Finger Print Stored", ShadowToast.getTextOfLatestToast());

        schMarkBioAttendance kiosk = open(start(SchPanelActivity.class), "saini.schoolmate.school.schMarkBioAttendance", schMarkBioAttendance.class);
        click(kiosk, R.id.img1);
        click(kiosk, R.id.img0);
        click(kiosk, R.id.img1);
        click(kiosk, R.id.imgReset);
        assertEquals("Open", value("select Attendance from EmpAttendance where EmpNo=101 and AttendDate=?", DAY));

        SchViewTeacherAttendance staff = open(start(SchPanelActivity.class), "saini.schoolmate.school.SchViewTeacherAttendance", SchViewTeacherAttendance.class);
        type(staff, R.id.EdDate, TODAY.replace('/', '-'));
        select(staff, R.id.spnrWorkType, "Teaching");
        assertEquals("Present :1", text(staff, R.id.TxtPresent));
        assertEquals(1, ((GridView) staff.findViewById(R.id.lv)).getAdapter().getCount());
    }

    @Test
    public void attendanceNotificationIsPosted() {
        SchAttendanceNotification.notify(RuntimeEnvironment.getApplication(), "Class 5 A", 1);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        assertEquals("Attendance: Class 5 A", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentTitle());
    }
}
