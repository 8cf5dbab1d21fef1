/*
 * Exercises the messaging screens: choosing teachers or students from grid lists, composing text,
 * and sending it either through the device SIM or through an HTTP SMS gateway. SIM sends are
 * captured by Robolectric's shadow SmsManager. Gateway sends go to a local JDK HttpServer started
 * before each test, which decodes every form POST into a map appended to posts. Tests then assert
 * on the numbers, message, credentials and unicode flag of each request. The SMSAPI row inserted
 * in setup points at that server with status Inactive; tests either change that status or put
 * gateway credentials into the session with signInWithGateway. The grid helpers read laid-out
 * rows, which is why the tall screen qualifier is set.
 */
package saini.schoolmate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dao.DatabaseOpenHelper;
import dbconnect.SMSTextLocal;
import saini.schoolmate.Teacher.SchTchPanelActivity;
import saini.schoolmate.Teacher.SchTchSendBirthdaySMS;
import saini.schoolmate.Teacher.SchTchStudentMsgSend;
import saini.schoolmate.school.SchComposeBirthdaySMS;
import saini.schoolmate.school.SchEmailTchActivity;
import saini.schoolmate.school.SchPanelActivity;
import saini.schoolmate.school.SchSMsTchActivity;
import saini.schoolmate.school.SchSendBirthdaySMS;
import saini.schoolmate.school.SchStudentSMS;
import saini.schoolmate.school.SchTchComposeSMS;

// a tall screen, so that every row of the short lists here is laid out
@Config(qualifiers = "h1600dp")
public class MessagingTest extends AppTest {
    /**
     * Started in gateway() and stopped in stopGateway(), so each test gets its own server on a
     * free port.
     */
    private HttpServer gateway;
    /**
     * One decoded form per POST, in arrival order; index 0 is the first number sent.
     */
    private final List<Map<String, String>> posts = new ArrayList<>();
    private String gatewayUrl;
    /**
     * Today's month and day, e.g. "03-15". It is prefixed with "2010-" to build dates of birth
     * that fall on the day the test runs.
     */
    private static final String TODAY = new SimpleDateFormat("MM-dd").format(new Date());

    @Before
    public void gateway() throws Exception {
        // Cleared so that a later null check proves this test sent nothing by SIM.
        sms().clearLastSentMultipartTextMessageParams();
        // The status is a static field shared by every test in the JVM, so it is reset to keep one
        // test's outcome from leaking into the next.
        SMSTextLocal.SMSStatus = "";
        // Port 0 lets the system pick a free port; the chosen port is read back when the URL is
        // built.
        gateway = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        gateway.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // Reads the request body one byte at a time until end of stream (-1).
            for (int b; (b = in.read()) >= 0; ) body.write(b);
            Map<String, String> form = new HashMap<>();
            // Splits pairs on "&" and each pair on its first "=" only. A value is then
            // URL-decoded, so "5+5" arrives as an encoded form value and decodes back to exactly
            // what was typed.
            for (String pair : body.toString("UTF-8").split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
            posts.add(form);
            // The declared length 2 matches the two bytes of "ok" written next.
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("ok".getBytes());
            exchange.close();
        });
        gateway.start();
        // The server's context "/" also catches "/send/", so any path the app posts to is
        // recorded.
        gatewayUrl = "http://localhost:" + gateway.getAddress().getPort() + "/send/";
        // Status Inactive is the default for this row. Tests that need another mode update it
        // before signing in.
        sql("insert into SMSAPI(schcd,Email,HashCode,URL,Sender,Status) values (?,'gw@school.in','h4sh',?,'SCHOOL','Inactive')", SCHOOL, gatewayUrl);
    }

    @After
    public void stopGateway() {
        // A delay of 0 stops the server at once and frees its port for the next test.
        gateway.stop(0);
    }

    /** Signs in as login does for a school with a gateway row: the session holds the row's credentials. */
    private void signInWithGateway(String accType, String user) {
        signIn(accType, user, "gw@school.in", "h4sh", "SCHOOL", null, gatewayUrl);
    }

    private static ShadowSmsManager sms() {
        return shadowOf(SmsManager.getDefault());
    }


    /** Ticks the check box of a grid row. */
    private static void tick(Activity a, int row) {
        // GridView.getChildAt indexes only rows currently laid out on screen. A row off the
        // visible area would be null, hence the tall screen config.
        ViewGroup item = (ViewGroup) ((GridView) a.findViewById(R.id.lv)).getChildAt(row);
        for (int i = 0; i < item.getChildCount(); i++) {
            // Clicks every check box in the row. performClick toggles, so ticking the same row
            // twice unticks it.
            if (item.getChildAt(i) instanceof CheckBox) item.getChildAt(i).performClick();
        }
    }

    /** The text of the first label of a grid row. */
    private static String rowText(Activity a, int row) {
        ViewGroup item = (ViewGroup) ((GridView) a.findViewById(R.id.lv)).getChildAt(row);
        for (int i = 0; i < item.getChildCount(); i++) {
            View v = item.getChildAt(i);
            // CheckBox is itself a TextView, so it is excluded to reach the row's label.
            if (v instanceof TextView && !(v instanceof CheckBox)) return ((TextView) v).getText().toString();
        }
        // Null when a row has no plain label.
        return null;
    }


    /**
     * Two active teachers with phones ending 11 and 12. The lists show them in this order.
     */
    private void teachers() throws Exception {
        sql("insert into userLogin(UserName,Password,AccStatus,AccType,Email,Phone,Schcd) values ('Anita','pw','Active','Teacher','anita@school.in','9876500011',?)", SCHOOL);
        sql("insert into userLogin(UserName,Password,AccStatus,AccType,Email,Phone,Schcd) values ('Balraj','pw','Active','Teacher','balraj@school.in','9876500012',?)", SCHOOL);
    }

    /**
     * Writes straight into the app's local SQLite table, not through sql. SRNNo is set to the name
     * so each student row gets a distinct value.
     */
    private static void localStudent(String name, String cls, String stream, String dob, String mobile) {
        ContentValues v = new ContentValues();
        v.put("StudentName", name); v.put("FatherName", "Ram"); v.put("SchCd", SCHOOL); v.put("Ac_Year", YEAR);
        v.put("CurClass", cls); v.put("ClSec", "A"); v.put("Stream", stream); v.put("DOB", dob); v.put("Mobile", mobile); v.put("SRNNo", name);
        new DatabaseOpenHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().insert("Steps_Studata", null, v);
    }

    // School accounts log in with the school code as their name (SchSMsTchActivity and SchEmailTchActivity look the
    // school's teachers up by it); SchoolMasterActivity, which opens these two screens, joins with its own issue.
    @Test
    public void schoolSmsToTickedTeachersGoesThroughTheSim() throws Exception {
        teachers();
        // a teacher without a phone is left out of the list; a gateway row without a status means the SIM
        sql("insert into userLogin(UserName,Password,AccStatus,AccType,Schcd) values ('Chetan','pw','Active','Teacher',?)", SCHOOL);
        sql("update SMSAPI set Status=null");
        signIn("School", SCHOOL);
        SchSMsTchActivity list = start(SchSMsTchActivity.class);
        // Only the two teachers with phones are listed; the phone-less row is left out.
        assertEquals(2, ((GridView) list.findViewById(R.id.lv)).getCount());
        assertEquals("Anita", rowText(list, 0));
        tick(list, 0);
        tick(list, 1);
        // On this screen, btnClear carries the ticked rows on to the compose screen.
        click(list, R.id.btnClear);
        SchTchComposeSMS compose = next(list, SchTchComposeSMS.class);
        // Ticked numbers reach the compose screen joined with ", ".
        assertEquals("9876500011, 9876500012", text(compose, R.id.edTxtPhoneSMS));
        type(compose, R.id.edtxtSMSMessage, "Staff meeting at 3");
        click(compose, R.id.btnSMSsend);
        // The last SIM destination is the second number, which shows each number is sent as a
        // separate message in list order.
        assertEquals("9876500012", sms().getLastSentMultipartTextMessageParams().getDestinationAddress());
        assertEquals("Total: 2 SMS sent sucessfully", ShadowToast.getTextOfLatestToast());
        // After a SIM send the compose screen returns to the school panel.
        assertEquals(SchPanelActivity.class.getName(), shadowOf(compose).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void composeSmsToAllTeachersSendsToEachNumberOfTheList() throws Exception {
        teachers();
        signIn("School", SCHOOL);
        SchSMsTchActivity list = start(SchSMsTchActivity.class);
        // Select All skips ticking and opens the plain compose screen with every listed number.
        click(list, R.id.btnSelectAll);
        smssend compose = next(list, smssend.class);
        assertEquals("9876500011, 9876500012", text(compose, R.id.edTxtPhoneSMS));
        type(compose, R.id.edtxtSMSMessage, "Staff meeting at 3");
        click(compose, R.id.btnSMSsend);
        assertEquals("9876500012", sms().getLastSentMultipartTextMessageParams().getDestinationAddress());
        assertEquals("Staff meeting at 3", sms().getLastSentMultipartTextMessageParams().getParts().get(0));
        assertEquals("Total: 2 SMS sent sucessfully", ShadowToast.getTextOfLatestToast());
        // Empty entries and a trailing separator still count as two numbers. The phone field is
        // emptied after the send.
        type(compose, R.id.edTxtPhoneSMS, "9876500011,, 9876500012, ");
        type(compose, R.id.edtxtSMSMessage, "Bring the registers");
        click(compose, R.id.btnSMSsend);
        assertEquals("Total: 2 SMS sent sucessfully", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(compose, R.id.edTxtPhoneSMS));
    }

    @Test
    public void teacherSmsButtonsOpenNothingWhenTheListCouldNotLoad() {
        signIn("School", SCHOOL);
        buttonsOpenNothingWithoutTheServer(SchSMsTchActivity.class);
    }

    /** With the server out of reach, the list screen's Select All and send buttons open nothing. */
    private static void buttonsOpenNothingWithoutTheServer(Class<? extends Activity> screen) {
        // Points the server connection at a URL no driver handles, so the screen's list load fails
        // and the grid stays empty.
        System.setProperty("schoolmate.db.url", "jdbc:none:");
        Activity list = start(screen);
        click(list, R.id.btnSelectAll);
        click(list, R.id.btnClear);
        // Send with no rows reports the missing selection, and neither button started a screen.
        assertEquals("Please select at least one Phone", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void composeSmsRefusesAWrongSingleNumber() {
        // The single number comes in through the Phone extra and is refused before any SMS is
        // sent.
        smssend compose = start(smssend.class, new Intent(RuntimeEnvironment.getApplication(), smssend.class)
                .putExtra("Phone", "6876500001"));
        type(compose, R.id.edtxtSMSMessage, "Hello");
        click(compose, R.id.btnSMSsend);
        assertNull(sms().getLastSentMultipartTextMessageParams());
        assertEquals("Please Input correct  Phone No.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void composeSmsAsksAgainForThePermissionOnceDenied() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.SEND_SMS);
        smssend compose = start(smssend.class, new Intent(RuntimeEnvironment.getApplication(), smssend.class)
                .putExtra("Phone", "9876500001"));
        // With the rationale flag set, tapping send asks for SEND_SMS again instead of giving up.
        shadowOf(compose.getPackageManager()).setShouldShowRequestPermissionRationale(android.Manifest.permission.SEND_SMS, true);
        click(compose, R.id.btnSMSsend);
        assertEquals(android.Manifest.permission.SEND_SMS, shadowOf(compose).getLastRequestedPermission().requestedPermissions[0]);
    }

    // The message check runs where sending resumes once the user grants SEND_SMS.
    @Test
    public void anEmptySmsToATeacherIsRefused() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.SEND_SMS);
        SchTchComposeSMS compose = start(SchTchComposeSMS.class, new Intent(RuntimeEnvironment.getApplication(), SchTchComposeSMS.class)
                .putExtra("Phone", "9876500011"));
        click(compose, R.id.btnSMSsend);
        // grantSms grants the permission so sending resumes. The empty message is only checked at
        // that point.
        grantSms(compose);
        assertNull(sms().getLastSentMultipartTextMessageParams());
        assertEquals("Please check input TextMessage and Phone No.", ShadowToast.getTextOfLatestToast());
        // After the refusal the send button is usable for another try.
        assertTrue(compose.findViewById(R.id.btnSMSsend).isEnabled());
    }

    @Test
    public void aTeacherSmsDeniedOnceAsksForThePermissionAgain() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.SEND_SMS);
        // Set on the application's package manager before the screen starts, so the screen sees it
        // from its first check.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(android.Manifest.permission.SEND_SMS, true);
        SchTchComposeSMS compose = start(SchTchComposeSMS.class, new Intent(RuntimeEnvironment.getApplication(), SchTchComposeSMS.class)
                .putExtra("Phone", "9876500011"));
        // A message is typed so the permission step, not the empty-text check, produces the toast.
        type(compose, R.id.edtxtSMSMessage, "Staff meeting at 3");
        click(compose, R.id.btnSMSsend);
        assertEquals("Please allow SMS permission to send SMS", ShadowToast.getTextOfLatestToast());
        assertEquals(android.Manifest.permission.SEND_SMS, shadowOf(compose).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void schoolEmailToTeachersHandsTheMailToTheirAddresses() throws Exception {
        teachers();
        signIn("School", SCHOOL);
        SchEmailTchActivity list = start(SchEmailTchActivity.class);
        click(list, R.id.btnSelectAll);
        sendemail compose = next(list, sendemail.class);
        type(compose, R.id.edTxtSubject, "Meeting");
        click(compose, R.id.btnSendEmail);
        // The mail intent is wrapped in a chooser; the ACTION_SEND intent sits in its
        // EXTRA_INTENT.
        Intent mail = shadowOf(compose).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // Addresses follow the list order of the seeded teachers.
        assertArrayEquals(new String[]{"anita@school.in", "balraj@school.in"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Meeting", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void schoolEmailButtonsTappedBeforeTheTeachersLoadDoNoHarm() throws Exception {
        teachers();
        signIn("School", SCHOOL);
        // The executor drops every task, so the background load never runs and both buttons act on
        // an empty list.
        ShadowPausedAsyncTask.overrideExecutor(r -> { });   // the load never finishes
        SchEmailTchActivity list = start(SchEmailTchActivity.class);
        click(list, R.id.btnSelectAll);
        click(list, R.id.btnClear);
        // The empty selection is reported rather than opening the compose screen.
        assertEquals("Please select at least one Email", ShadowToast.getTextOfLatestToast());
    }

    // Also: the stream spinner reads the local "Stream" column (it read "stream" too), and each number is trimmed.
    @Test
    public void schoolSmsToStudentsOfAClassGoesThroughTheGatewayOnePostPerNumber() throws Exception {
        signInWithGateway("School", "school1");
        // The course, section, stream and template rows feed the screen's spinners from local
        // tables.
        SQLiteDatabase db = new DatabaseOpenHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        db.execSQL("insert into Course(CourseName,Schcd) values ('11',?)", new Object[]{SCHOOL});
        db.execSQL("insert into Sections(Section,Schcd) values ('A',?)", new Object[]{SCHOOL});
        db.execSQL("insert into StreamDetail(Stream,Schcd) values ('Science',?)", new Object[]{SCHOOL});
        db.execSQL("insert into steps_msgTemplate(msgTitle,message,schcd) values ('Holiday','School closed tomorrow',?)", new Object[]{SCHOOL});
        localStudent("Asha", "11", "Science", "2001-01-02", "9876511111");
        localStudent("Ravi", "11", "Science", "2001-03-04", "9876522222");
        localStudent("Mona", "11", "Arts", "2001-03-04", "9876533333");
        // A student with no mobile is seeded to show such rows are left out of the list.
        localStudent("Zoya", "11", "Science", "2001-05-06", null);
        Activity list = open(start(SchPanelActivity.class), SchStudentSMS.class);
        // Tapping send before any class is viewed must leave the screen working for the steps that
        // follow.
        click(list, R.id.btnSendSMSNow); // before any list is loaded
        choose(list, R.id.spnrClass, "11");
        choose(list, R.id.spnrSection, "A");
        // The Arts student is filtered out, leaving three Science rows, one of them without a
        // number.
        choose(list, R.id.spnrStream, "Science");
        click(list, R.id.btnView);
        click(list, R.id.btnSendSMSNow); // nobody ticked
        assertEquals("Please select at least one Phone", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());
        click(list, R.id.btnSelectAll); // Zoya has no mobile number
        // Select All passes every listed number with a 91 prefix, joined with ", ". The student
        // without a mobile is absent.
        assertEquals("919876511111, 919876522222", shadowOf(list).getNextStartedActivity().getStringExtra("Phone"));
        // Select All only opened a screen; the rows are still unticked, so both are ticked here
        // for the send.
        tick(list, 0);
        tick(list, 1);
        click(list, R.id.btnSendSMSNow);
        SchTchStudentMsgSend compose = next(list, SchTchStudentMsgSend.class);
        // Picking a template copies its message text into the message box.
        choose(compose, R.id.spnrTemplate, "Holiday");
        assertEquals("School closed tomorrow", text(compose, R.id.EdTextMessage));
        click(compose, R.id.BtnSendSMS);
        // Two posts: the gateway receives one request per number, each with the 91 prefix.
        assertEquals(2, posts.size());
        assertEquals("919876511111", posts.get(0).get("numbers"));
        assertEquals("919876522222", posts.get(1).get("numbers"));
        assertEquals("School closed tomorrow", posts.get(1).get("message"));
        // The gateway username and hash are the credentials put in the session by
        // signInWithGateway.
        assertEquals("gw@school.in", posts.get(1).get("username"));
        assertEquals("h4sh", posts.get(1).get("hash"));
        assertEquals("Total: 2 SMS sent sucessfully", ShadowToast.getTextOfLatestToast());
    }

    // The form values went unencoded (an "&" cut the message short), and a failed post was only printed.
    @Test
    public void aMessageWithAnAmpersandArrivesWholeAndAFailedNumberIsReported() {
        signInWithGateway("School", "school1");
        SchTchStudentMsgSend compose = start(SchTchStudentMsgSend.class, new Intent(RuntimeEnvironment.getApplication(), SchTchStudentMsgSend.class)
                .putExtra("Phone", "9876511111"));
        // "&", "=" and "+" would break a raw form body. Matching text at the server shows each
        // value is form-encoded.
        type(compose, R.id.EdTextMessage, "Fees 100 & dues = 5+5");
        click(compose, R.id.BtnSendSMS);
        assertEquals("Fees 100 & dues = 5+5", posts.get(0).get("message"));
        // Port 1 on localhost has no server, so this post fails and the toast names the number
        // that was not reached.
        signIn("School", "school1", "gw@school.in", "h4sh", "SCHOOL", null, "http://localhost:1/send/");
        compose = start(SchTchStudentMsgSend.class, new Intent(RuntimeEnvironment.getApplication(), SchTchStudentMsgSend.class)
                .putExtra("Phone", "9876511111"));
        type(compose, R.id.EdTextMessage, "Fees due");
        click(compose, R.id.BtnSendSMS);
        assertEquals("SMS not sent to: 9876511111", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void schoolBirthdayWishGoesToTheTickedStudentsBornToday() throws Exception {
        // These rows go into the server table through sql, and the birthday list loads from there.
        sql("insert into Steps_studata(StudentName,SchCd,Ac_Year,Mobile,DOB) values ('Asha',?,?,'9876511111',?)", SCHOOL, YEAR, "2010-" + TODAY);
        sql("insert into Steps_studata(StudentName,SchCd,Ac_Year,Mobile,DOB) values ('Ravi',?,?,'9876522222',?)", SCHOOL, YEAR, "2010-" + TODAY);
        sql("insert into Steps_studata(StudentName,SchCd,Ac_Year,Mobile,DOB) values ('Mona',?,?,'9876533333','2010-01-01')", SCHOOL, YEAR);
        // Keeps this student's birthday off today even when the test runs on 1 January.
        if (TODAY.equals("01-01")) sql("update Steps_studata set DOB='2010-01-02' where StudentName='Mona'");
        sql("insert into Steps_studata(StudentName,SchCd,Ac_Year,DOB) values ('Zoya',?,?,?)", SCHOOL, YEAR, "2010-" + TODAY); // no mobile
        signInWithGateway("School", "school1");
        Activity list = open(start(SchPanelActivity.class), SchSendBirthdaySMS.class);
        // Two rows: the student born on another day and the one without a mobile are both
        // excluded.
        assertEquals(2, ((GridView) list.findViewById(R.id.lv)).getCount());
        // Row 1 is the second student born today, whose number 9876522222 is then checked at the
        // gateway.
        tick(list, 1);
        click(list, R.id.btnClear);
        SchComposeBirthdaySMS compose = next(list, SchComposeBirthdaySMS.class);
        type(compose, R.id.edtxtSMSMessage, "Happy birthday");
        click(compose, R.id.btnSMSsend);
        assertEquals("9876522222", posts.get(0).get("numbers"));
        assertEquals("Happy birthday", posts.get(0).get("message"));
        // Plain English text goes out with unicode flag 0.
        assertEquals("0", posts.get(0).get("unicode"));
    }

    @Test
    public void birthdayButtonsOpenNothingWhenTheListCouldNotLoad() {
        signIn("School", "school1");
        buttonsOpenNothingWithoutTheServer(SchSendBirthdaySMS.class);
    }

    // A send that failed (here: no gateway URL in the session) was reported as sent and closed the screen.
    @Test
    public void aBirthdayWishThatCouldNotBeSentSaysSoAndStays() {
        // No gateway credentials or URL are in this session, so the send cannot succeed.
        signIn("School", "school1");
        SchComposeBirthdaySMS compose = start(SchComposeBirthdaySMS.class, new Intent(RuntimeEnvironment.getApplication(),
                SchComposeBirthdaySMS.class).putExtra("Phone", "9876511111"));
        type(compose, R.id.edtxtSMSMessage, "Happy birthday");
        click(compose, R.id.btnSMSsend);
        assertEquals("SMS faild, please try again.", ShadowToast.getTextOfLatestToast());
        // A failed send keeps the compose screen open so the user can retry.
        assertFalse(compose.isFinishing());
    }

    // SchTchSendBirthdaySMS formatted today with the device's date-time format and parsed it with another one.
    @Test
    public void teacherBirthdayListShowsTheStudentsBornTodayAndWishesTheTickedOnes() throws Exception {
        signInWithGateway("Teacher", "teacher1");
        // The stream is empty because the teacher list does not filter by it.
        localStudent("Asha", "5", "", "2010-" + TODAY, "9876511111");
        localStudent("Mona", "5", "", TODAY.equals("01-01") ? "2010-01-02" : "2010-01-01", "9876533333");
        Activity list = open(start(SchTchPanelActivity.class), SchTchSendBirthdaySMS.class);
        // Row labels carry the prefix "Name :" before the student name.
        assertEquals("Name :Asha", rowText(list, 0));
        assertEquals(1, ((GridView) list.findViewById(R.id.lv)).getCount());
        // nothing ticked: only the warning, and the button stays usable (it opened the compose screen and stayed disabled)
        click(list, R.id.btnSendSMS);
        // With nothing ticked, no compose screen opens.
        assertNull(shadowOf(list).getNextStartedActivity());
        assertTrue(list.findViewById(R.id.btnSendSMS).isEnabled());
        tick(list, 0);
        click(list, R.id.btnSendSMS);
        SchComposeBirthdaySMS compose = next(list, SchComposeBirthdaySMS.class);
        assertEquals("9876511111", text(compose, R.id.edTxtPhoneSMS));
        // back on the list, it can be sent again
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(list);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(list);
        assertTrue(list.findViewById(R.id.btnSendSMS).isEnabled());
    }

    // Unicode text goes out as "@U" and four hex digits per character, zero-padded (they were padded with spaces).
    @Test
    public void hindiBirthdayWishIsHexEncodedWithZeroPadding() {
        signInWithGateway("School", "school1");
        SchComposeBirthdaySMS compose = start(SchComposeBirthdaySMS.class, new Intent(RuntimeEnvironment.getApplication(),
                SchComposeBirthdaySMS.class).putExtra("Phone", "9876511111"));
        choose(compose, R.id.spnrLanguage, "Hindi");
        type(compose, R.id.edtxtSMSMessage, "अ a");
        click(compose, R.id.btnSMSsend);
        // Trace: "अ a" is U+0905, U+0020 and U+0061, so the message becomes "@U" followed by 0905,
        // 0020 and 0061. The unicode flag turns to 1.
        assertEquals("@U090500200061", posts.get(0).get("message"));
        assertEquals("1", posts.get(0).get("unicode"));
    }

    // SMSTextLocal looked the school's gateway up by the login name instead of the school code.
    @Test
    public void anActiveGatewayOfTheSchoolSendsTheTeachersSmsZeroPadded() throws Exception {
        // An Active status makes the gateway row of the school take over from the SIM.
        sql("update SMSAPI set Status='Active'");
        // No gateway credentials are passed here, so the username in the post can only come from
        // the SMSAPI row looked up by school code.
        signIn("School", "school1");
        SchTchComposeSMS compose = start(SchTchComposeSMS.class, new Intent(RuntimeEnvironment.getApplication(), SchTchComposeSMS.class)
                .putExtra("Phone", "9876500011"));
        type(compose, R.id.edtxtSMSMessage, "अ");
        click(compose, R.id.btnSMSsend);
        // Nothing went through the SIM; the single post below carries the message instead.
        assertNull(sms().getLastSentMultipartTextMessageParams());
        assertEquals("9876500011", posts.get(0).get("numbers"));
        assertEquals("@U0905", posts.get(0).get("message"));
        assertEquals("gw@school.in", posts.get(0).get("username"));
    }
}
