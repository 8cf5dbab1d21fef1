package saini.schoolmate.school;

/** The school's home screen under the name SchTchComposeSMS returns to: the same screen as SchPanelActivity. */
public class schdashbaord extends SchPanelActivity {
}
