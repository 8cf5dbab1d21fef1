/*
 * Drives the school, teacher and transport messaging screens under Robolectric and checks who gets
 * texted, through which channel, and what gets stored. Before each test the static SMS settings
 * are reset and two class 5 section A students are seeded both through sql and through the device
 * database that local writes. A test either leaves sending to the device SmsManager, whose shadow
 * records the last multipart message, or calls activeGateway to start a loopback HTTP server whose
 * request bodies collect in posts and are compared exactly. Permission tests deny SEND_SMS, click
 * send, check that the screen requested it, and then grant it or refuse it before asserting the
 * outcome.
 */
package saini.schoolmate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import dao.DatabaseOpenHelper;
import dbconnect.SMSTextLocal;
import saini.schoolmate.Teacher.SchTchPanelActivity;
import saini.schoolmate.Teacher.SchTchResultSendSMS;
import saini.schoolmate.Teacher.SchTchSendHomeWork;
import saini.schoolmate.Teacher.SchTchSendRouteSMS;
import saini.schoolmate.Teacher.SchTchWriteStudentDiary;
import saini.schoolmate.Teacher.schTchMonthlyMessage;
import saini.schoolmate.district.districtpanel;
import saini.schoolmate.school.SchHomeWork;
import saini.schoolmate.school.SchPanelActivity;
import saini.schoolmate.school.SchResultSendSMS;
import saini.schoolmate.school.SchSendHomeWork;
import saini.schoolmate.school.SchSendRoutSMS;
import saini.schoolmate.school.SchViewSchoolDairy;

/** Messaging to parents: route, result, homework and diary messages, the monthly absence notice. */
public class MessagingToParentsTest extends AppTest {
    /**
     * The two seeded parents' mobiles; every expected destination is these with "91" in front,
     * e.g. "91" + RAVI gives "919876522222".
     */
    private static final String ASHA = "9876511111", RAVI = "9876522222";
    /**
     * Bodies received by the gateway, in arrival order. The server's handler appends on its own
     * thread while the test thread reads, hence the concurrent list. JUnit builds a new instance
     * per test, so each test starts with an empty list.
     */
    private final List<String> posts = new CopyOnWriteArrayList<>();
    /**
     * Stays null unless the test calls activeGateway; stopGateway then shuts it down.
     */
    private HttpServer gateway;

    /**
     * Runs before every test, so each test starts from the same two students and no loaded SMS
     * settings.
     */
    @Before
    public void rows() throws Exception {
        // SMS settings are static in the app: start each test without any loaded
        SMSTextLocal.SMSStatus = "";
        // A chained assignment: all four static gateway settings end up null.
        SMSTextLocal.URLs = SMSTextLocal.SMSEmail = SMSTextLocal.SMSHash = SMSTextLocal.SMSSender = null;
        // ReflectionHelpers sets the static field whatever its access, so these screens' SMS
        // status is cleared between tests too.
        ReflectionHelpers.setStaticField(SchResultSendSMS.class, "SMSStatus", null);
        ReflectionHelpers.setStaticField(SchTchResultSendSMS.class, "SMSStatus", null);
        // The diary screen's status is set to "No" rather than null, unlike the two result screens
        // above.
        ReflectionHelpers.setStaticField(SchTchWriteStudentDiary.class, "SMSStatus", "No");
        // Each triple is student name, mobile and SRN; both students share father Ram, class 5 and
        // section A.
        for (String[] s : new String[][]{{"Asha", ASHA, "S1"}, {"Ravi", RAVI, "S2"}}) {
            // This copy also carries a Location, which the local copy below does not set.
            sql("insert into Steps_studata(StudentName,FatherName,Ac_Year,SchCd,CurClass,ClSec,Mobile,Status,SRNNo,Location) values (?,'Ram',?,?,'5','A',?,'InSchool',?,'Bus stand')",
                    s[0], YEAR, SCHOOL, s[1], s[2]);
            // The same two students go into the device database, so screens reading either store
            // list the same rows.
            local("insert into Steps_Studata(StudentName,FatherName,Ac_Year,SchCd,CurClass,ClSec,Mobile,Status,SRNNo) values (?,'Ram',?,?,'5','A',?,'InSchool',?)",
                    s[0], YEAR, SCHOOL, s[1], s[2]);
        }
    }

    /**
     * Runs after every test, whether or not the test started a gateway.
     */
    @After
    public void stopGateway() {
        // A delay of 0 stops at once without waiting for open exchanges, freeing the port before
        // the next test.
        if (gateway != null) gateway.stop(0);
    }

    /** Starts a local SMS gateway and makes it the school's Active SMSAPI row; returns its URL. */
    private String activeGateway() throws Exception {
        // Port 0 lets the system choose a free port, and a backlog of 0 takes the system default.
        gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The root context matches every path, including the "/send" that the URL below uses.
        gateway.createContext("/", ex -> {
            // The body is stored as UTF-8 text so tests can compare the form-encoded string
            // directly.
            posts.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // Each request gets the same JSON reply with status success; that value appears later
            // in the homework table's Status column.
            byte[] reply = "{\"status\":\"success\"}".getBytes(StandardCharsets.UTF_8);
            // The length is known in advance, so the reply is sent with a fixed Content-Length.
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            // Closing ends the exchange; without it the client could wait for more of the
            // response.
            ex.close();
        });
        gateway.start();
        // Built from the port actually bound, since it is chosen at run time.
        String url = "http://127.0.0.1:" + gateway.getAddress().getPort() + "/send";
        // These credentials and sender are what the body assertions expect: username=gw-user,
        // hash=gw-hash and sender=SCHOOL.
        sql("insert into SMSAPI(schcd,Email,HashCode,URL,Sender,Status) values (?,'gw-user','gw-hash',?,'SCHOOL','Active')", SCHOOL, url);
        // The school's login row has IsSMS 'Yes' and a totalSMS of 100.
        sql("insert into userLogin(UserName,AccType,Schcd,IsSMS,totalSMS) values (?,'School',?,'Yes',100)", SCHOOL, SCHOOL);
        // Returned so a test can pass the URL on to signIn along with the gateway settings.
        return url;
    }

    /**
     * Each call opens its own helper, runs one statement with bound arguments, and closes the
     * database again.
     */
    private static void local(String sql, Object... args) {
        SQLiteDatabase db = new DatabaseOpenHelper(RuntimeEnvironment.getApplication()).getReadWritableDatabase();
        db.execSQL(sql, args);
        db.close();
    }



    private static String cell(Activity a, int row, int column) {
        TableRow r = (TableRow) ((TableLayout) a.findViewById(R.id.tblschool)).getChildAt(row);
        return ((TextView) r.getChildAt(column)).getText().toString();
    }

    /** The text of a view in the given item of a grid, as the grid shows it. */
    private static String item(Activity a, int grid, int position, int id) {
        // Asks the adapter for the item view directly with no view to recycle, so the text is read
        // even if the grid was never laid out.
        AdapterView<?> g = (AdapterView<?>) a.findViewById(grid);
        return ((TextView) g.getAdapter().getView(position, null, g).findViewById(id)).getText().toString();
    }

    /**
     * Throws if nothing was sent since the shadow was last cleared; tests that expect no message
     * check the params with assertNull instead.
     */
    private static String lastSms() {
        return shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress();
    }

    /**
     * Puts both seeded students on route North with vehicle HR06 in both stores; the local copy
     * gives both rows RouteStudentId 1.
     */
    private void route() throws Exception {
        for (String srn : new String[]{"S1", "S2"}) {
            sql("insert into StudentRouteDetails(RouteName,VehicalNo,Schcd,SRNNo,Ac_Year) values ('North','HR06',?,?,?)", SCHOOL, srn, YEAR);
            local("insert into StudentRouteDetails(RouteStudentId,RouteName,VehicalNo,Schcd,SRNNo,Ac_Year) values (1,'North','HR06',?,?,?)", SCHOOL, srn, YEAR);
        }
    }

    /**
     * The school has a gateway row with no status, so the route message goes out through
     * SmsManager.
     */
    @Test
    public void schoolTextsEveryStudentOfARouteThroughTheSim() throws Exception {
        route();
        // Schcd is set but Status is null, which this test expects to count as no active gateway.
        sql("insert into SMSAPI(schcd,Status) values (?,null)", SCHOOL); // a gateway row without a status: the SIM sends
        signIn("School", "school1");
        SchSendRoutSMS screen = open(start(SchPanelActivity.class), SchSendRoutSMS.class);
        choose(screen, R.id.spnrRoute, "North");
        // Column 1 holds the name and column 3 the mobile, so row 2, column 3 is Ravi's number.
        assertEquals("Asha", cell(screen, 1, 1));
        assertEquals(RAVI, cell(screen, 2, 3));
        type(screen, R.id.edMessage, "Bus late today");
        click(screen, R.id.btnSendSMS);
        // A count of 2 means both students on the route; the toast text is compared with its
        // spelling exactly as the screen shows it.
        assertEquals("Total: 2 SMS sent sucessfully", ShadowToast.getTextOfLatestToast());
        // The shadow keeps only the last message, which goes to Ravi, the second row.
        assertEquals("91" + RAVI, lastSms());
    }

    // Granting the permission texts every student (only the last was, and the progress stayed open); a second send counts anew.
    @Test
    public void schoolGrantingTheSmsPermissionTextsEveryStudentOfTheRoute() throws Exception {
        // The helper sends with the permission denied and then grants it; the second click runs
        // with the permission already held.
        SchSendRoutSMS screen = routeSentThenGranted("School", "school1", SchPanelActivity.class, SchSendRoutSMS.class);
        click(screen, R.id.btnSendSMS);
        // Still 2 rather than 4, so the count starts again at each send.
        assertEquals("Total: 2 SMS sent sucessfully", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The Transport account opens the route screen from districtpanel and sends through the active
     * gateway.
     */
    @Test
    public void transportTextsARouteThroughTheActiveGateway() throws Exception {
        route();
        activeGateway();
        signIn("Transport", "transport1");
        SchSendRoutSMS screen = open(start(districtpanel.class), SchSendRoutSMS.class);
        choose(screen, R.id.spnrRoute, "North");
        type(screen, R.id.edMessage, "Bus late today & tomorrow");
        click(screen, R.id.btnSendSMS);
        // One request covers both students at once.
        assertEquals(1, posts.size());
        // Numbers are comma-joined with 91 in front. The message is form-encoded, spaces as '+'
        // and '&' as %26, with unicode=0.
        assertEquals("username=gw-user&hash=gw-hash&numbers=91" + ASHA + ",91" + RAVI + "&message=Bus+late+today+%26+tomorrow&sender=SCHOOL&unicode=0", posts.get(0));
        // After sending, the screen starts SchPanelActivity.
        assertEquals(SchPanelActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void teacherTextsEveryStudentOfARouteThroughTheSim() throws Exception {
        route();
        signIn("Teacher", "teacher1");
        // The teacher's route screen is opened from the teacher panel and shows the same rows as
        // the school's.
        SchTchSendRouteSMS screen = open(start(SchTchPanelActivity.class), SchTchSendRouteSMS.class);
        choose(screen, R.id.spnrRoute, "North");
        assertEquals("Ravi", cell(screen, 2, 1));
        type(screen, R.id.edMessage, "Bus late today");
        click(screen, R.id.btnSendSMS);
        assertEquals("Total: 2 SMS sent sucessfully", ShadowToast.getTextOfLatestToast());
        // As with the school, the last SIM message goes to Ravi.
        assertEquals("91" + RAVI, lastSms());
    }

    // Without the SMS permission the screen asks for it; once granted, every student is texted (only the last was).
    @Test
    public void teacherGrantingTheSmsPermissionTextsEveryStudentOfTheRoute() throws Exception {
        // All the checks for the teacher's screen are done inside routeSentThenGranted.
        routeSentThenGranted("Teacher", "teacher1", SchTchPanelActivity.class, SchTchSendRouteSMS.class);
    }

    /** Sends to the route's students without the SMS permission, then grants it: both students are texted. */
    private <T extends Activity> T routeSentThenGranted(String accType, String user, Class<? extends Activity> panel, Class<T> screenType) throws Exception {
        // Generic in the screen type so one sequence serves both the school and the teacher route
        // screens.
        route();
        signIn(accType, user);
        // Denied before the screen opens, so the click finds the permission missing and asks for
        // it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.SEND_SMS);
        T screen = open(start(panel), screenType);
        choose(screen, R.id.spnrRoute, "North");
        type(screen, R.id.edMessage, "Bus late today");
        click(screen, R.id.btnSendSMS);
        // The first permission in the last request must be SEND_SMS.
        assertEquals(Manifest.permission.SEND_SMS, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // grantSms comes from the base class; the toast after it shows that both students were
        // texted.
        grantSms(screen);
        assertEquals("Total: 2 SMS sent sucessfully", ShadowToast.getTextOfLatestToast());
        return screen;
    }

    @Test
    public void teacherTextsHomeworkAndItIsStored() throws Exception {
        // The returned URL is passed to signIn below together with the matching credentials.
        String url = activeGateway();
        local("insert into Steps_AssignClass(UserName,Schcd,AssignClass,Ac_Year,Section) values ('teacher1',?,'5',?,'A')", SCHOOL, YEAR);
        // Mona has no mobile (it stopped the sending) and Zara's begins with 91 (it went without the country code)
        local("insert into Steps_Studata(StudentName,FatherName,Ac_Year,SchCd,CurClass,ClSec,Status,SRNNo) values ('Mona','Ram',?,?,'5','A','InSchool','S3')", YEAR, SCHOOL);
        local("insert into Steps_Studata(StudentName,FatherName,Ac_Year,SchCd,CurClass,ClSec,Mobile,Status,SRNNo) values ('Zara','Ram',?,?,'5','A','9198765432','InSchool','S4')", YEAR, SCHOOL);
        // This signIn overload takes the gateway user, hash, sender, status and URL.
        signIn("Teacher", "teacher1", "gw-user", "gw-hash", "SCHOOL", "Active", url);
        SchTchSendHomeWork screen = open(start(SchTchPanelActivity.class), SchTchSendHomeWork.class);
        choose(screen, R.id.spnrClass, "5");
        choose(screen, R.id.spnrSection, "A");
        // Four rows: Asha, Ravi, Mona and Zara, including Mona without a mobile.
        assertEquals(4, ((AdapterView<?>) screen.findViewById(R.id.lv)).getAdapter().getCount());
        type(screen, R.id.edMessage, "Learn table of 7");
        click(screen, R.id.btnSendtoAll);
        // The homework row is stored under the teacher's ID with class 5 and section A.
        assertEquals("5", value("select stClass from SchHomeWork where TchID='teacher1' and HomeWork='Learn table of 7' and stSection='A'"));
        // Three posts for four students, since Mona has no mobile; the order is Asha, Ravi, Zara,
        // so index 1 is Ravi.
        assertEquals(3, posts.size());
        // the teacher's screen always sends "@U" and four zero-padded hex digits a character
        assertEquals("username=gw-user&hash=gw-hash&numbers=91" + RAVI + "&message=@U004c006500610072006e0020007400610062006c00650020006f006600200037"
                + "&sender=SCHOOL&unicode=1", posts.get(1));
        assertTrue(posts.get(2), posts.get(2).contains("&numbers=919198765432&"));
        // the progress counts the skipped row and every reply, once per send
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Total: 3 SMS sent sucessfully", ShadowToast.getTextOfLatestToast());
        // Sending again shows 3 again, not 6.
        click(screen, R.id.btnSendtoAll);
        assertEquals("Total: 3 SMS sent sucessfully", ShadowToast.getTextOfLatestToast());
    }

    private void results() throws Exception {
        // A single result for Asha (S1): 82 percent, grade A, Pass, in the March Annual exam.
        sql("insert into steps_Results(SRNNo,MarksPer,Grade,Result,Status,Ac_year,SchCd,stClass,stSection,stream,ExamType,ExamMonth) values ('S1','82','A','Pass','New',?,?,'5','A','','Annual','March')", YEAR, SCHOOL);
    }

    @Test
    public void schoolTextsEachResultThroughTheSimWhenTheGatewayIsInactive() throws Exception {
        results();
        // This school's gateway row is Inactive, so results go through the SIM.
        sql("insert into SMSAPI(schcd,Status) values (?,'Inactive')", SCHOOL);
        // another school's gateway, added later, is not this school's
        sql("insert into SMSAPI(schcd,Status,URL) values ('06070200101','Active','http://127.0.0.1:9/send')");
        signIn("School", "school1");
        SchResultSendSMS screen = open(start(SchPanelActivity.class), SchResultSendSMS.class);
        choose(screen, R.id.spnrClass, "5");
        // Picking B and then A again reloads the table; the child count of 2 (header plus Asha)
        // shows that rows are not duplicated.
        choose(screen, R.id.spnrSection, "B");
        choose(screen, R.id.spnrSection, "A");
        assertEquals(2, ((TableLayout) screen.findViewById(R.id.tblschool)).getChildCount());
        assertEquals("Asha", cell(screen, 1, 1));
        // Column 6 holds the result.
        assertEquals("Pass", cell(screen, 1, 6));
        click(screen, R.id.btnSendSMS);
        assertEquals("91" + ASHA, lastSms());
        // The message text carries the student's name.
        assertTrue(shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts().toString().contains("Asha"));
    }

    @Test
    public void schoolAsksAgainForTheSmsPermissionThenTextsEveryResult() throws Exception {
        results();
        // A second result, for Ravi, so the send has two rows to text.
        sql("insert into steps_Results(SRNNo,MarksPer,Grade,Result,Status,Ac_year,SchCd,stClass,stSection,stream,ExamType,ExamMonth) values ('S2','64','B','Pass','New',?,?,'5','A','','Annual','March')", YEAR, SCHOOL);
        signIn("School", "school1");   // the school has no gateway: results go through the SIM
        SchResultSendSMS screen = open(start(SchPanelActivity.class), SchResultSendSMS.class);
        choose(screen, R.id.spnrClass, "5");
        choose(screen, R.id.spnrSection, "A");
        // the user denied SEND_SMS once before
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.SEND_SMS);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.SEND_SMS, true);
        click(screen, R.id.btnSendSMS);
        // Even with the rationale shown, the screen still requests SEND_SMS.
        assertEquals(Manifest.permission.SEND_SMS, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        grantSms(screen);
        assertEquals("Total: 2 SMS sent sucessfully", ShadowToast.getTextOfLatestToast());
        // Both results were sent after the grant, the last one to Ravi.
        assertEquals("91" + RAVI, lastSms());
    }

    @Test
    public void schoolTextsResultsThroughItsActiveGatewayAndClosesTheProgress() throws Exception {
        results();
        // Zoya's mobile already starts with 91; she has a result (S3) but Ravi has none.
        sql("insert into Steps_studata(StudentName,FatherName,Ac_Year,SchCd,CurClass,ClSec,Mobile,Status,SRNNo) values ('Zoya','Ram',?,?,'5','A','9198765432','InSchool','S3')", YEAR, SCHOOL);
        sql("insert into steps_Results(SRNNo,MarksPer,Grade,Result,Status,Ac_year,SchCd,stClass,stSection,stream,ExamType,ExamMonth) values ('S3','71','B','Pass','New',?,?,'5','A','','Annual','March')", YEAR, SCHOOL);
        activeGateway();
        signIn("School", "school1");
        SchResultSendSMS screen = open(start(SchPanelActivity.class), SchResultSendSMS.class);
        choose(screen, R.id.spnrClass, "5");
        choose(screen, R.id.spnrSection, "A");
        click(screen, R.id.btnSendSMS);
        // Two posts, for Asha and Zoya; Ravi has no result row, so he is not texted.
        assertEquals(2, posts.size());
        // a mobile that begins with 91 still gets the country code
        assertTrue(posts.get(1), posts.get(1).contains("&numbers=919198765432&"));
        // The progress dialog is a field of the screen, read by reflection.
        assertFalse(ReflectionHelpers.<ProgressDialog>getField(screen, "progressBar").isShowing());
    }

    /**
     * Static because every helper it calls is static. It picks exam type, month, class and section
     * in that order, checks Asha's 82 in column 4, then clicks send.
     */
    private static SchTchResultSendSMS sendResultsAsTeacher() {
        SchTchResultSendSMS screen = open(start(SchTchPanelActivity.class), SchTchResultSendSMS.class);
        choose(screen, R.id.spnrExamType, "Annual");
        choose(screen, R.id.spnrExamMonth, "March");
        choose(screen, R.id.spnrClass, "5");
        choose(screen, R.id.spnrSection, "A");
        // Column 4 of the teacher's result table holds the marks.
        assertEquals("82", cell(screen, 1, 4));
        click(screen, R.id.btnSendSMS);
        return screen;
    }

    @Test
    public void teacherTextsResultsThroughTheSimOrTheSchoolsActiveGateway() throws Exception {
        results();
        signIn("Teacher", "teacher1");
        // No gateway exists yet, so this first send goes through the SIM.
        SchTchResultSendSMS screen = sendResultsAsTeacher();
        assertEquals("91" + ASHA, lastSms());
        // the section picked again lists the class once, and a class picked without a reload is not the one texted
        choose(screen, R.id.spnrSection, "B");
        choose(screen, R.id.spnrSection, "A");
        // After picking the section again, the table holds the header and Asha only.
        assertEquals(2, ((TableLayout) screen.findViewById(R.id.tblschool)).getChildCount());
        // Class 6 is picked without reloading the section, so the class 5 table stays on screen.
        choose(screen, R.id.spnrClass, "6");
        click(screen, R.id.btnSendSMS);
        // The parts are joined before searching, since the text may be split across parts; it must
        // still carry the class-5 label.
        assertTrue(String.join("", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts()).contains("कक्षा-5"));
        // The gateway becomes active partway through, so the next send goes out over HTTP.
        activeGateway();
        sendResultsAsTeacher();
        assertEquals(1, posts.size());
        // One post to Asha in the hex form that starts with "@U".
        assertTrue(posts.get(0), posts.get(0).startsWith("username=gw-user&hash=gw-hash&numbers=91" + ASHA + "&message=@U"));
        assertTrue(posts.get(0), posts.get(0).endsWith("&sender=SCHOOL&unicode=1"));
        // The latest dialog, the progress for the gateway send, is closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // Without the SMS permission every row was skipped and the grant sent only the last row's message.
    @Test
    public void teacherGrantingTheSmsPermissionTextsEveryResult() throws Exception {
        results();
        sql("insert into steps_Results(SRNNo,MarksPer,Grade,Result,Status,Ac_year,SchCd,stClass,stSection,stream,ExamType,ExamMonth) values ('S2','64','B','Pass','New',?,?,'5','A','','Annual','March')", YEAR, SCHOOL);
        signIn("Teacher", "teacher1");
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.SEND_SMS);
        // The permission is denied before sending, so every row waits until the grant below.
        SchTchResultSendSMS screen = sendResultsAsTeacher();
        grantSms(screen);
        assertEquals("Total: 2 SMS sent sucessfully", ShadowToast.getTextOfLatestToast());
        // After the grant both results go out, the last one to Ravi.
        assertEquals("91" + RAVI, lastSms());
    }

    @Test
    public void schoolSendsHomeworkStoresItAndListsTheNewestFirst() throws Exception {
        // An older homework row; GETDATE() is evaluated by the database that sql writes to, and
        // the codes are joined into the text because they are constants.
        sql("insert into SchHomeWork(TchID,Schcd,stClass,stSection,stream,Subject,HomeWork,WorkDate,Ac_year) values ('old','" + SCHOOL + "','5','A','','Hindi','Old work',GETDATE(),'" + YEAR + "')");
        // Class 5 and section A in the device database feed the class and section spinners.
        local("insert into Course(CourseName,Schcd) values ('5',?)", SCHOOL);
        local("insert into Sections(Section,Schcd) values ('A',?)", SCHOOL);
        signIn("School", "school1");
        SchPanelActivity panel = start(SchPanelActivity.class);
        SchSendHomeWork screen = open(panel, SchSendHomeWork.class);
        choose(screen, R.id.spnrClass, "5");
        choose(screen, R.id.spnrSection, "A");
        // The total shows the two seeded students.
        assertEquals("2", text(screen, R.id.TvTotalStudent));
        assertEquals("Ravi", cell(screen, 2, 1));
        choose(screen, R.id.spnrSubject, "Mathematics");
        type(screen, R.id.edMessage, "Page 12, sums 1-5");
        // On this screen the send button has the id btnsubmitAttendance.
        click(screen, R.id.btnsubmitAttendance);
        assertEquals("Total: 2 SMS sent sucessfully", ShadowToast.getTextOfLatestToast());
        assertEquals("91" + RAVI, lastSms());
        // A school login stores its own user name, school1, as TchID.
        assertEquals("Mathematics", value("select Subject from SchHomeWork where HomeWork='Page 12, sums 1-5' and TchID='school1'"));

        // The homework list opened from the same panel shows the new homework at position 0 and
        // the older row at 1.
        SchHomeWork list = open(panel, SchHomeWork.class);
        assertEquals("Page 12, sums 1-5", item(list, R.id.gridview, 0, R.id.TxtHomework));
        assertEquals("Old work", item(list, R.id.gridview, 1, R.id.TxtHomework));

        // in Hindi through the school's Active gateway: "@U" and four zero-padded hex digits a character
        signIn("School", "school1", "gw-user", "gw-hash", "SCHOOL", "Active", activeGateway());
        screen = open(panel, SchSendHomeWork.class);
        choose(screen, R.id.spnrClass, "5");
        choose(screen, R.id.spnrSection, "A");
        choose(screen, R.id.spnrLanguage, "Hindi");
        type(screen, R.id.edMessage, "\u0905 12345");
        click(screen, R.id.btnsubmitAttendance);
        assertTrue(posts.get(0), posts.get(0).contains("&message=@U0905002000310032003300340035&"));
        // each student's gateway status goes to that student's row, below the header
        assertEquals("Status", cell(screen, 0, 4));
        assertEquals("success", cell(screen, 1, 4));
        assertEquals("success", cell(screen, 2, 4));

        // in English the text goes out form-encoded
        choose(screen, R.id.spnrClass, "5");
        choose(screen, R.id.spnrSection, "A");
        choose(screen, R.id.spnrLanguage, "English");
        type(screen, R.id.edMessage, "Sums 1 & 2, +5%");
        click(screen, R.id.btnsubmitAttendance);
        // Index 2 because the Hindi send made posts 0 and 1. Worked encoding: '&' to %26, ',' to
        // %2C, '+' to %2B, '%' to %25, spaces to '+'.
        assertTrue(posts.get(2), posts.get(2).contains("&message=Sums+1+%26+2%2C+%2B5%25&"));
    }

    // The parents' numbers were those of the class shown when the section was picked, not of the class picked after it.
    @Test
    public void homeworkGoesToTheParentsOfTheClassPickedLast() throws Exception {
        // Gita is the only class 6 student, in both stores.
        sql("insert into Steps_studata(StudentName,FatherName,Ac_Year,SchCd,CurClass,ClSec,Mobile,Status,SRNNo) values ('Gita','Ram',?,?,'6','A','9876533333','InSchool','S3')", YEAR, SCHOOL);
        local("insert into Steps_Studata(StudentName,FatherName,Ac_Year,SchCd,CurClass,ClSec,Mobile,Status,SRNNo) values ('Gita','Ram',?,?,'6','A','9876533333','InSchool','S3')", YEAR, SCHOOL);
        local("insert into Course(CourseName,Schcd) values ('5',?)", SCHOOL);
        local("insert into Course(CourseName,Schcd) values ('6',?)", SCHOOL);
        local("insert into Sections(Section,Schcd) values ('A',?)", SCHOOL);
        signIn("School", "school1");
        SchSendHomeWork screen = open(start(SchPanelActivity.class), SchSendHomeWork.class);
        choose(screen, R.id.spnrClass, "5");
        choose(screen, R.id.spnrSection, "A");
        // The class is changed after the section; the total of 1 shows the list now holds class 6.
        choose(screen, R.id.spnrClass, "6");
        assertEquals("1", text(screen, R.id.TvTotalStudent));
        type(screen, R.id.edMessage, "Page 3, sums 1-5");
        click(screen, R.id.btnsubmitAttendance);
        // The message goes to Gita's number with 91 in front.
        assertEquals("919876533333", lastSms());
    }

    @Test
    public void homeworkStreamSpinnerListsTheSchoolsStreams() {
        // A single stream, Science, for this school in the device database.
        local("insert into StreamDetail(Stream,Schcd) values ('Science',?)", SCHOOL);
        signIn("School", "school1");
        SchSendHomeWork screen = open(start(SchPanelActivity.class), SchSendHomeWork.class);
        AdapterView<?> streams = (AdapterView<?>) screen.findViewById(R.id.spnrStream);
        // The stream read from the school's data is the spinner's last item.
        assertEquals("Science", streams.getItemAtPosition(streams.getCount() - 1));
    }

    @Test
    public void teacherWritesTheDiaryToTickedStudentsAndTheSchoolSeesIt() throws Exception {
        // The gateway row exists but signIn gets no gateway settings; the two posts below still
        // come from the diary send.
        activeGateway();
        local("insert into Steps_AssignClass(UserName,Schcd,AssignClass,Ac_Year,Section) values ('teacher1',?,'5',?,'A')", SCHOOL, YEAR);
        signIn("Teacher", "teacher1");
        SchTchWriteStudentDiary screen = open(start(SchTchPanelActivity.class), SchTchWriteStudentDiary.class);
        choose(screen, R.id.spnrClass, "5");
        choose(screen, R.id.spnrSection, "A");
        AdapterView<?> grid = (AdapterView<?>) screen.findViewById(R.id.lv);
        // The first grid item shows the student with the father's name in the form "Asha F/N Ram".
        View first = grid.getAdapter().getView(0, null, grid);
        assertEquals("Asha F/N Ram", ((TextView) first.findViewById(R.id.txtStName)).getText().toString());
        ((CheckBox) ((ViewGroup) first).getChildAt(0)).performClick();
        ((CheckBox) ((ViewGroup) grid.getAdapter().getView(1, null, grid)).getChildAt(0)).performClick();
        // The checkboxes of the first two items are ticked just above, so both students are
        // selected.
        type(screen, R.id.edMessage, "Came without homework");
        click(screen, R.id.btnsubmitAttendance);
        // The toast is compared with its spelling exactly as the screen shows it.
        assertEquals("Student Dairy Written Successfully", ShadowToast.getTextOfLatestToast());
        // One diary row for each ticked student, both under teacher1 and this school.
        assertEquals("2", value("select count(*) from Steps_SchoolDairy where SRNNo in ('S1','S2') and TchId='teacher1' and Message='Came without homework' and schcd=?", SCHOOL));
        assertEquals(2, posts.size());
        assertTrue(posts.get(0), posts.get(0).startsWith("username=gw-user&hash=gw-hash&numbers=91" + ASHA + "&message=@U"));
        assertTrue(posts.get(1), posts.get(1).startsWith("username=gw-user&hash=gw-hash&numbers=91" + RAVI + "&message=@U"));

        // The school then signs in and reads the same entries from its diary view.
        signIn("School", "school1");
        SchViewSchoolDairy diary = open(start(SchPanelActivity.class), SchViewSchoolDairy.class);
        choose(diary, R.id.spnrClass, "5");
        choose(diary, R.id.spnrSection, "A");
        // The grid fills only after btnview is clicked, not when the spinners change.
        click(diary, R.id.btnview);
        // Ravi comes first and Asha second.
        assertEquals("Ravi", item(diary, R.id.gridview, 0, R.id.txtName));
        assertEquals("Asha", item(diary, R.id.gridview, 1, R.id.txtName));
        assertEquals("Came without homework", item(diary, R.id.gridview, 1, R.id.TxtMessage));
        // Section B has no entries, so after the next view the grid count is 0.
        choose(diary, R.id.spnrSection, "B"); // no diary entries
        click(diary, R.id.btnview);
        assertEquals(0, ((AdapterView<?>) diary.findViewById(R.id.gridview)).getCount());
    }

    @Test
    public void theDiaryIsTextedThroughTheSimOnceTheSmsPermissionIsGranted() throws Exception {
        local("insert into Steps_AssignClass(UserName,Schcd,AssignClass,Ac_Year,Section) values ('teacher1',?,'5',?,'A')", SCHOOL, YEAR);
        // Denied before signing in, so the diary send has to ask for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.SEND_SMS);
        signIn("Teacher", "teacher1");
        SchTchWriteStudentDiary screen = open(start(SchTchPanelActivity.class), SchTchWriteStudentDiary.class);
        choose(screen, R.id.spnrClass, "5");
        choose(screen, R.id.spnrSection, "A");
        AdapterView<?> grid = (AdapterView<?>) screen.findViewById(R.id.lv);
        ((CheckBox) ((ViewGroup) grid.getAdapter().getView(0, null, grid)).getChildAt(0)).performClick();
        type(screen, R.id.edMessage, "Came late");
        // Cleared so that the assertNull below proves nothing went out before the grant.
        shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
        click(screen, R.id.btnsubmitAttendance);
        assertEquals(Manifest.permission.SEND_SMS, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // While the request is pending the row is not sent.
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams());
        grantSms(screen);
        // The grant sends the diary message to Asha, the only ticked student.
        assertEquals("91" + ASHA, lastSms());
    }

    @Test
    public void theDiaryReachesAClassElevenStudentWithoutAMobileWhenTheStreamIsPickedLast() throws Exception {
        // The teacher is assigned class 11 section A with the Science stream.
        local("insert into Steps_AssignClass(UserName,Schcd,AssignClass,Ac_Year,Section,stream) values ('teacher1',?,'11',?,'A','Science')", SCHOOL, YEAR);
        // Kiran is stored without a Mobile column.
        local("insert into Steps_Studata(StudentName,FatherName,Ac_Year,SchCd,CurClass,ClSec,Stream,Status,SRNNo) values ('Kiran','Dev',?,?,'11','A','Science','InSchool','S5')", YEAR, SCHOOL);
        signIn("Teacher", "teacher1");
        SchTchWriteStudentDiary screen = open(start(SchTchPanelActivity.class), SchTchWriteStudentDiary.class);
        choose(screen, R.id.spnrClass, "11");
        choose(screen, R.id.spnrSection, "A");
        // The stream is picked after the section, the last choice before ticking Kiran.
        choose(screen, R.id.spnrStream, "Science");
        AdapterView<?> grid = (AdapterView<?>) screen.findViewById(R.id.lv);
        ((CheckBox) ((ViewGroup) grid.getAdapter().getView(0, null, grid)).getChildAt(0)).performClick();
        type(screen, R.id.edMessage, "Lab coat needed");
        click(screen, R.id.btnsubmitAttendance);
        // The diary row is stored for S5 even though Kiran has no mobile.
        assertEquals("S5", value("select SRNNo from Steps_SchoolDairy where Message='Lab coat needed'"));
    }

    @Test
    public void monthlyNoticeListsLongAbsenteesAndTextsSmcMembersAndTheSarpanch() throws Exception {
        // Asha is absent on three days in the same month.
        for (String day : new String[]{"2016-08-01", "2016-08-02", "2016-08-03"}) {
            sql("insert into steps_attendance(schcd,stName,stFatherName,stSection,stClass,Ac_year,AttDate,status,stream,SRNNo) values (?,'Asha','Ram','A','5',?,?,'Absent','','S1')", SCHOOL, YEAR, java.sql.Date.valueOf(day));
        }
        // Ravi is absent only once in that month.
        sql("insert into steps_attendance(schcd,stName,stFatherName,stSection,stClass,Ac_year,AttDate,status,stream,SRNNo) values (?,'Ravi','Ram','A','5',?,?,'Absent','','S2')", SCHOOL, YEAR, java.sql.Date.valueOf("2016-08-01"));
        sql("insert into steps_smcmember(memPhone,Schcd) values ('9811100001',?)", SCHOOL);
        // The sarpanch row is keyed by the first nine characters of the school code.
        sql("insert into steps_sarpanch(Phone,vilcd) values ('9811100002',?)", SCHOOL.substring(0, 9));
        signIn("Teacher", "teacher1");
        schTchMonthlyMessage screen = open(start(SchTchPanelActivity.class), schTchMonthlyMessage.class);
        // Both dates are typed in month/day/year form and cover the month of the absences.
        type(screen, R.id.etxt_fromdate, "08/01/2016");
        type(screen, R.id.etxt_todate, "08/31/2016");
        choose(screen, R.id.spnrClass, "5");
        choose(screen, R.id.spnrSection, "A");
        // With a limit of 3 days Asha's three absences qualify and Ravi's one does not.
        choose(screen, R.id.spnrAttDays, "3");
        click(screen, R.id.BtnReprotbyDate);
        // The report line has Asha, her father and her total of 3; Ravi is left out.
        assertTrue(text(screen, R.id.txtRptMsg).contains("Asha S/D/o Ram कुल अनुपस्थिति 3"));
        assertTrue(!text(screen, R.id.txtRptMsg).contains("Ravi"));
        // Two texts, one to the SMC member and one to the sarpanch, who is the last to receive
        // one.
        assertEquals("Total: 2 SMS sent sucessfully", ShadowToast.getTextOfLatestToast());
        assertEquals("9811100002", lastSms());

        // a later report that finds nobody texts nobody
        shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
        // A limit of 5 days matches nobody, so the toast reports that no student was found.
        choose(screen, R.id.spnrAttDays, "5");
        click(screen, R.id.BtnReprotbyDate);
        assertEquals("No Student Found for SMS", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams());

        // without the SMS permission the screen asks for it, and a refusal sends nothing
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.SEND_SMS);
        // Back to 3 so Asha qualifies again, this time with the permission denied.
        choose(screen, R.id.spnrAttDays, "3");
        click(screen, R.id.BtnReprotbyDate);
        assertEquals(Manifest.permission.SEND_SMS, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // The refusal is delivered by calling the callback directly with PERMISSION_DENIED and
        // request code 0.
        screen.onRequestPermissionsResult(0, new String[]{Manifest.permission.SEND_SMS}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("SMS permission denied, no SMS sent", ShadowToast.getTextOfLatestToast());
        // Still nothing sent, since the shadow was cleared before the empty report and the refusal
        // sent nothing.
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams());
    }
}
