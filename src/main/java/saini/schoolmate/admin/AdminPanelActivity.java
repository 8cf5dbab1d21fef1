/*
 * Admin home screen: runs PanelActivity's own setup, then passes the admin panel layout to
 * setPanel.
 */
package saini.schoolmate.admin;

import android.os.Bundle;

import saini.schoolmate.PanelActivity;
import saini.schoolmate.R;

public class AdminPanelActivity extends PanelActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPanel(R.layout.activity_admin_panel);
    }
}
