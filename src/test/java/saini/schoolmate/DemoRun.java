package saini.schoolmate;

import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DemoRun {
    @Test
    public void run() throws Exception {
        Class.forName("sqlserver.StandInDriver");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        String[][] acc = {{"06070100101","school123","School"},{"teacher1","teacher123","Teacher"},{"admin1","admin123","Admin"},{"transport1","transport123","Transport"},{"9876511111","parent123","Parent"}};
        for (String[] a : acc) {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
            new dbconnect.SessionManager(RuntimeEnvironment.getApplication()).logoutUser();
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            login l = Robolectric.buildActivity(login.class).setup().get();
            ((EditText) l.findViewById(R.id.input_email)).setText(a[0]);
            ((EditText) l.findViewById(R.id.input_password)).setText(a[1]);
            Spinner sp = (Spinner) l.findViewById(R.id.spinUserType);
            for (int i = 0; i < sp.getCount(); i++) if (sp.getItemAtPosition(i).equals(a[2])) sp.setSelection(i);
            l.findViewById(R.id.btn_login).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Activity cur = l;
            for (int k = 0; k < 3; k++) {
                Intent in;
                do { in = shadowOf(cur).getNextStartedActivity(); } while (in != null && in.getComponent() == null);
                if (in == null) break;
                cur = Robolectric.buildActivity(Class.forName(in.getComponent().getClassName()).asSubclass(Activity.class), in).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
            }
            System.out.println("=== " + a[2] + " -> " + cur.getClass().getSimpleName() + " toast=" + ShadowToast.getTextOfLatestToast());
            print(cur.getWindow().getDecorView());
        }
    }
    static void print(View v) {
        if (v instanceof Spinner) System.out.println("[" + ((Spinner) v).getSelectedItem() + "]");
        else if (v instanceof TextView) System.out.println("  " + ((TextView) v).getText());
        if (v instanceof ViewGroup && !(v instanceof Spinner)) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
    }
}
