/*
 * Launches the app's launcher activity under Robolectric and prints a text outline of its visible
 * screen. The start test loads the JDBC driver class, resolves the launch intent from the package
 * manager, builds and sets up that activity, then walks its view tree depth first with print.
 */
package saini.schoolmate;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (README): Robolectric plays the device. It launches the manifest's launcher activity against the
 * server that -Dschoolmate.db.url names and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Class.forName initializes the driver class, so any static registration it does runs
        // before the activity is created and set up.
        Class.forName("sqlserver.StandInDriver");
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent comes from the manifest's launcher entry, so the test needs no
        // activity class named in its code.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() drives the activity through create, start and resume, so the printed views are
        // the ones the screen shows once it is running.
        Activity screen = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println("== " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    private static void print(View v) {
        // A hidden or gone view is skipped together with its whole subtree, since the return comes
        // before the recursion.
        if (v.getVisibility() != View.VISIBLE) return;
        // A spinner prints only its selected item, as in "[5 v]"; a text view prints its text
        // followed by its hint in parentheses when it has one.
        if (v instanceof Spinner) System.out.println("[" + ((Spinner) v).getSelectedItem() + " v]");
        else if (v instanceof TextView) System.out.println(((TextView) v).getText() + " " + (((TextView) v).getHint() == null ? "" : "(" + ((TextView) v).getHint() + ")"));
        else if (v.getContentDescription() != null) System.out.println("<" + v.getContentDescription() + ">");
        // Spinners are view groups too, but their children are not walked; the selected item
        // printed above stands for them.
        if (v instanceof ViewGroup && !(v instanceof Spinner)) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }
}
