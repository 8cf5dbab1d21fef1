package saini.schoolmate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.SmsManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import dbconnect.SessionManager;
import sqlserver.StandInServer;

/** Runs the app under Robolectric against a fresh in-memory SQL Server stand-in; AsyncTasks run in order on the main thread. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    public static final String SCHOOL = "06070100101", YEAR = "2016-17";
    protected Connection server;

    @Before
    public void startServer() throws Exception {
        Class.forName("sqlserver.StandInDriver");
        System.setProperty("schoolmate.db.url", "jdbc:standin:jdbc:h2:mem:t" + System.nanoTime()
                + ";MODE=MSSQLServer;IGNORECASE=TRUE;DB_CLOSE_DELAY=-1");
        server = DriverManager.getConnection(System.getProperty("schoolmate.db.url"));
        StandInServer.load(server, "src/main/sql/schema.sql");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo("saini.schoolmate", PackageManager.GET_PERMISSIONS).requestedPermissions);
        // the device has a SIM: SmsManager's default instance uses subscription 1 (Robolectric has no SMS service to ask)
        ReflectionHelpers.setField(SmsManager.getDefault(), "mSubId", 1);
    }

    /** Runs an update on the stand-in server. */
    protected void sql(String sql, Object... args) throws Exception {
        PreparedStatement st = server.prepareStatement(sql);
        for (int i = 0; i < args.length; i++) st.setObject(i + 1, args[i]);
        st.executeUpdate();
    }

    /** The first column of the first row of a query on the stand-in server. */
    protected String value(String sql, Object... args) throws Exception {
        PreparedStatement st = server.prepareStatement(sql);
        for (int i = 0; i < args.length; i++) st.setObject(i + 1, args[i]);
        ResultSet rs = st.executeQuery();
        return rs.next() ? rs.getString(1) : null;
    }

    /** Signs an account in as login does, with the first sync already done. */
    protected void signIn(String accType, String user) {
        signIn(accType, user, null, null, null, null, null);
    }

    /** As signIn, with the school's SMS gateway account (user, hash, sender, status, URL) that login keeps in the session. */
    protected void signIn(String accType, String user, String smsUser, String smsHash, String sender, String status, String url) {
        new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession(SCHOOL, user, "Panipat", accType,
                "9876500000", YEAR, "060701", "Demo School", "DS", smsUser, smsHash, sender, status, url);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("firstTime", true).commit();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user grants the SMS permission that the screen asked for (request code 0); the screen's tasks then run. */
    protected static void grantSms(Activity screen) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.SEND_SMS);
        screen.onRequestPermissionsResult(0, new String[]{android.Manifest.permission.SEND_SMS}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Starts, as Android would, the activity that the given one started last; fails if it started none. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertNotNull("no activity started", intent);
        org.junit.Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
        return start(expected, intent);
    }

    /** Clicks the home screen entry that opens the given screen, as a user does, and starts that screen. */
    protected static <T extends Activity> T open(Activity home, Class<T> screen) {
        home.findViewById(R.id.panel).findViewWithTag(screen.getName()).performClick();
        idle();
        return next(home, screen);
    }

    /** Picks the spinner entry with the given text, as a user's tap does. */
    protected static void choose(Activity a, int spinner, String value) {
        Spinner s = (Spinner) a.findViewById(spinner);
        for (int i = 0; i < s.getCount(); i++) {
            if (s.getItemAtPosition(i).toString().equals(value)) {
                s.setSelection(i, false);
                idle();
                return;
            }
        }
        throw new AssertionError(value + " not offered");
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** The text the view shows, for a TextView. */
    protected static String text(Activity a, int id) {
        View v = a.findViewById(id);
        return ((TextView) v).getText().toString();
    }
}
