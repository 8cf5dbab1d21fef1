/*
 * District home screen: runs PanelActivity's own setup, then passes the district panel layout to
 * setPanel.
 */
package saini.schoolmate.district;

import android.os.Bundle;

import saini.schoolmate.PanelActivity;
import saini.schoolmate.R;

public class districtpanel extends PanelActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPanel(R.layout.activity_districtpanel);
    }
}
