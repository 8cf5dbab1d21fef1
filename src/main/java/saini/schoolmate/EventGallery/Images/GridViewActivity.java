package saini.schoolmate.EventGallery.Images;

import saini.schoolmate.Parents.ParentViewNoticeBoard;
import saini.schoolmate.R;

/** The event gallery: the notice board's grid, over the school's local SchoolEvents rows. */
public class GridViewActivity extends ParentViewNoticeBoard {
    public GridViewActivity() {
        table = "SchoolEvents";
        from = new String[]{"Event", "eventDesc", "Dated", "imgCont"};
        to = new int[]{R.id.txtEvent, R.id.txtEventDesc, R.id.txtDated, R.id.imgEvent};
        item = R.layout.eventgalleryimage;
    }
}
