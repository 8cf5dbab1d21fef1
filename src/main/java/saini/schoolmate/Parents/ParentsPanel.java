package saini.schoolmate.Parents;

import android.os.Bundle;

import saini.schoolmate.PanelActivity;
import saini.schoolmate.R;

public class ParentsPanel extends PanelActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPanel(R.layout.activity_parents_panel);
    }
}
