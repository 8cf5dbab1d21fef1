package saini.schoolmate.Parents;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import saini.schoolmate.R;

public class ParentViewNoticeBoard extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parent_view_notice_board);
    }
}
