/*
 * Parents' home screen: PanelActivity supplies the panel buttons, and a ParentsDashboard fragment
 * fills R.id.dashboard.
 */
package saini.schoolmate.Parents;

import android.net.Uri;
import android.os.Bundle;

import saini.schoolmate.PanelActivity;
import saini.schoolmate.R;

public class ParentsPanel extends PanelActivity implements ParentsDashboard.OnFragmentInteractionListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPanel(R.layout.activity_parents_panel);
        // On recreation the fragment manager restores the dashboard itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.dashboard, new ParentsDashboard()).commit();
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}
