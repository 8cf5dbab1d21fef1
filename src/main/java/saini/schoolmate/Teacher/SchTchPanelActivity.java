/*
 * Teacher home screen: loads the teacher panel layout, whose buttons PanelActivity routes by their
 * tags.
 */
package saini.schoolmate.Teacher;

import android.os.Bundle;

import saini.schoolmate.PanelActivity;
import saini.schoolmate.R;

public class SchTchPanelActivity extends PanelActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPanel(R.layout.activity_sch_tch_panel);
    }
}
