/*
 * Drives the login screen end to end under Robolectric. Credentials and an account type are typed
 * in, the flow passes through the sync screen to that type's home screen, and the session and the
 * local SQLite copy are checked afterwards. Before each test, one login row is seeded per staff
 * account type, plus two students who share one mobile number. The parent login uses that mobile
 * as its user name and the students' password as its password. One test turns the shadow network
 * off and back on, and another reads the text the forgot-password screen sends as an SMS.
 */
package saini.schoolmate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import dao.DatabaseOpenHelper;
import dbconnect.SessionManager;
import saini.schoolmate.Parents.ParentsPanel;
import saini.schoolmate.Teacher.SchTchPanelActivity;
import saini.schoolmate.admin.AdminPanelActivity;
import saini.schoolmate.district.districtpanel;
import saini.schoolmate.school.SchPanelActivity;
import saini.schoolmate.sqlSync.SchSyncSqltoLite;

public class LoginTest extends AppTest {
    /**
     * Each row holds the account type as shown in the user-type spinner, the user name, and the
     * home screen expected after login. The user name also derives the seeded email and phone.
     */
    private static final Object[][] ACCOUNTS = {
            {"School", "school1", SchPanelActivity.class}, {"Teacher", "teacher1", SchTchPanelActivity.class},
            {"Admin", "admin1", AdminPanelActivity.class}, {"Transport", "transport1", districtpanel.class}};
    /**
     * The parent row is kept out of ACCOUNTS because parents are not seeded as userLogin rows.
     * They log in with the students' mobile number instead.
     */
    private static final Object[][] ALL = {ACCOUNTS[0], ACCOUNTS[1], ACCOUNTS[2], ACCOUNTS[3], {"Parent", "9876511111", ParentsPanel.class}};

    @Before
    public void accounts() throws Exception {
        for (Object[] a : ACCOUNTS) {
            // The phone is "98765000", then the user name's length, then "0". For teacher1 (8
            // characters) that gives 9876500080, the number the forgot-password test types. Every
            // staff account gets password pw.
            sql("insert into userLogin(UserName,Password,AccStatus,AccType,Email,Phone,Schcd,SchName,SchInitial) values (?,'pw','Active',?,?,?,?,'Demo School','DS')",
                    a[1], a[0], a[1] + "@school.in", "98765000" + a[1].toString().length() + "0", SCHOOL);
        }
        // Both students share mobile 9876511111 and password kid, so one parent login covers two
        // children. The sync checks expect exactly these 2 local student rows.
        sql("insert into Steps_studata(StudentName,FatherName,Ac_Year,SchCd,CurClass,ClSec,Mobile,Status,SRNNo,Password) values ('Asha','Ram',?,?,'5','A','9876511111','InSchool','S1','kid')", YEAR, SCHOOL);
        sql("insert into Steps_studata(StudentName,FatherName,Ac_Year,SchCd,CurClass,ClSec,Mobile,Status,SRNNo,Password) values ('Ravi','Ram',?,?,'3','A','9876511111','InSchool','S2','kid')", YEAR, SCHOOL);
    }

    /**
     * Starts a fresh login screen, fills it and taps login. The screen is returned so callers can
     * inspect the toast, the session or the activity it started.
     */
    private login logIn(String user, String password, String type) {
        login screen = start(login.class);
        type(screen, R.id.input_email, user);
        type(screen, R.id.input_password, password);
        choose(screen, R.id.spinUserType, type);
        click(screen, R.id.btn_login);
        return screen;
    }

    /**
     * Counts every row of a table in the app's local database, which is where the sync screen
     * copies server data.
     */
    private static int localRows(String table) {
        Cursor c = new DatabaseOpenHelper(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery("select * from " + table, null);
        return c.getCount();
    }

    @Test
    public void theLauncherIsTheLoginScreenAndAWrongPasswordStaysThere() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("saini.schoolmate");
        assertEquals(login.class.getName(), launcher.getComponent().getClassName());
        // A wrong password must show a toast, start no activity and leave no session behind.
        login screen = logIn("school1", "wrong", "School");
        assertEquals("Check Mobile & Password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(false, new SessionManager(screen).isLoggedIn());
        // The same screen is reused to show a failed attempt leaves it working. A correct login
        // goes to the sync screen first, not straight to a home screen.
        type(screen, R.id.input_password, "pw");
        click(screen, R.id.btn_login);
        assertEquals(SchSyncSqltoLite.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The started-activity queue was drained by the previous assertion, so a null here means
        // this wrong password started nothing.
        type(screen, R.id.input_password, "wrong");
        click(screen, R.id.btn_login);
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void eachAccountTypeLogsInSyncsAndLandsOnItsHomeScreen() {
        for (Object[] a : ALL) {
            // Reset before each of the five logins, so every round starts from the same preference
            // state.
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("firstTime", false).commit();
            // Parents sign in with the students' password kid; every other type uses pw.
            login screen = logIn((String) a[1], a[0].equals("Parent") ? "kid" : "pw", (String) a[0]);
            SchSyncSqltoLite sync = next(screen, SchSyncSqltoLite.class);
            next(sync, (Class<? extends Activity>) a[2]);
            // The session records the type picked in the spinner and the school code under the key
            // UDISECOCE.
            assertEquals(a[0], new SessionManager(sync).getUserDetails().get("AccType"));
            assertEquals(SCHOOL, new SessionManager(sync).getUserDetails().get("UDISECOCE"));
            // The sync copies both students and the four staff logins. The parent is not a
            // userLogin row, so 4 stays the count in every round.
            assertEquals(2, localRows("Steps_Studata"));
            assertEquals(4, localRows("UserLogin"));
        }
    }

    @Test
    public void aFirstLoginWithoutNetworkSyncsAtTheNextLogin() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the device look offline. The sync screen then moves on to no
        // home screen.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertNull(shadowOf(next(logIn("school1", "pw", "School"), SchSyncSqltoLite.class)).getNextStartedActivity());
        shadowOf(cm).setActiveNetworkInfo(online);
        // Clears the session from the offline login so the form is used again. The next test shows
        // that a signed-in session skips the form.
        new SessionManager(RuntimeEnvironment.getApplication()).logoutUser();
        // With the network restored, the same credentials now reach the school home screen and the
        // students are copied.
        next(next(logIn("school1", "pw", "School"), SchSyncSqltoLite.class), SchPanelActivity.class);
        assertEquals(2, localRows("Steps_Studata"));
    }

    @Test
    public void aSignedInAccountGoesStraightToItsHomeScreenAndLogsOutToTheLoginScreen() {
        for (Object[] a : ALL) {
            signIn((String) a[0], (String) a[1]);
            // A freshly started login screen forwards a signed-in account to its home screen
            // without any input.
            Activity home = next(start(login.class), (Class<? extends Activity>) a[2]);
            click(home, R.id.btnLogout);
            next(home, login.class);
            assertEquals(false, new SessionManager(home).isLoggedIn());
            // After logout, a new login screen starts nothing and waits for credentials.
            assertNull(shadowOf(start(login.class)).getNextStartedActivity());
        }
    }

    @Test
    public void forgotPasswordTextsThePasswordToTheMatchingPhone() {
        login screen = start(login.class);
        // The link with this id opens the forgot-password screen.
        click(screen, R.id.link_signup);
        forgetpassword forgot = next(screen, forgetpassword.class);
        type(forgot, R.id.editEmail, "teacher1@school.in");
        // Email and phone must both match the teacher1 row seeded in accounts.
        type(forgot, R.id.editPhone, "9876500080");
        click(forgot, R.id.btnforgetpassword);
        // The shadow SmsManager keeps the last multipart send. Joining its parts gives the full
        // text, which carries the stored password pw.
        assertEquals("9876500080", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());
        assertEquals("Your Login Password for login in click2schools is : pw",
                String.join("", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts()));
    }
}
