/*
 * Base for home screens: subclasses call setPanel with a layout whose R.id.panel group holds the
 * buttons, and onClick routes each tap.
 */
package saini.schoolmate;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import dbconnect.SessionManager;

/** A home screen: each button of its "panel" opens the screen its tag names; "btnLogout" logs out. */
public abstract class PanelActivity extends AppCompatActivity implements View.OnClickListener {
    protected void setPanel(int layout) {
        setContentView(layout);
        ViewGroup panel = (ViewGroup) findViewById(R.id.panel);
        // Only direct children of the panel get the listener; a button nested inside another group
        // of the panel receives none.
        for (int i = 0; i < panel.getChildCount(); i++) {
            panel.getChildAt(i).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnLogout) {
            new SessionManager(getApplicationContext()).logoutUser();
            finish();
        } else {
            try {
                // The tag must hold a fully qualified activity class name; an unknown name throws
                // IllegalStateException.
                startActivity(new Intent(this, Class.forName((String) v.getTag())));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
