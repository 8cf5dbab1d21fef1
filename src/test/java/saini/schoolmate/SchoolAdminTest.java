/*
 * Exercises the school administrator's screens and two teacher screens against a server seeded
 * with one school login and two teacher logins. open signs in as the school or a teacher and
 * navigates from that role's home panel, while fromMaster goes one step further through the school
 * master screen. Camera flows are answered by writing a JPEG to the file the screen asked for and
 * delivering RESULT_OK. Screens that save locally are checked through the local cursor helper, and
 * everything else is checked through server queries and toasts.
 */
package saini.schoolmate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TableLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;

import dao.DatabaseOpenHelper;
import dbconnect.SessionManager;
import saini.schoolmate.Parents.ParentViewNoticeBoard;
import saini.schoolmate.Teacher.SchTchAddEventImages;
import saini.schoolmate.Teacher.SchTchPanelActivity;
import saini.schoolmate.school.SchAddFingerPrint;
import saini.schoolmate.school.SchAddNoticeBoard;
import saini.schoolmate.school.schAddTransport;
import saini.schoolmate.school.SchAddUsersActivity;
import saini.schoolmate.school.SchAssignClass;
import saini.schoolmate.school.SchEmailTchActivity;
import saini.schoolmate.school.SchManageAccountActivity;
import saini.schoolmate.school.SchMapsActivity;
import saini.schoolmate.school.SchoolMasterActivity;
import saini.schoolmate.school.SchPanelActivity;
import saini.schoolmate.school.SchSmsStudentActivity;
import saini.schoolmate.school.SchSMsTchActivity;
import saini.schoolmate.school.SchTchMobileSetting;
import saini.schoolmate.school.SchViewSchoolActivity;
import saini.schoolmate.school.SchviewTchActivity;
import saini.schoolmate.sqlSync.SchSysncData;

public class SchoolAdminTest extends AppTest {

    @Before
    public void accounts() throws Exception {
        // The school logs in as school1; each teacher's user name and password equal their phone
        // number, and these two teachers (9876500002 and 9876500003) are the ones the tests pick
        // later.
        sql("insert into userLogin(UserName,Password,AccStatus,AccType,Email,Phone,Schcd) values ('school1','pw','Active','School','s@school.in','9876500001',?)", SCHOOL);
        sql("insert into userLogin(UserName,Password,AccStatus,AccType,Email,Phone,Schcd) values ('9876500002','9876500002','Active','Teacher','t@school.in','9876500002',?)", SCHOOL);
        sql("insert into userLogin(UserName,Password,AccStatus,AccType,Email,Phone,Schcd) values ('9876500003','9876500003','Active','Teacher','u@school.in','9876500003',?)", SCHOOL);
    }

    /** Signs in as the school (or teacher), opens its home screen and clicks the entry for the given screen. */
    private <T extends Activity> T open(String accType, Class<T> screen) {
        // Any account type other than "School" signs in as the first teacher.
        signIn(accType, accType.equals("School") ? "school1" : "9876500002");
        Class<? extends Activity> panelType = accType.equals("School") ? SchPanelActivity.class : SchTchPanelActivity.class;
        // The started panel is handed to the two-argument open overload, which reaches the
        // requested screen from it.
        return open(start(panelType), screen);
    }


    /** Picks "Camera" in the picture bottom sheet and answers the camera with a photo. */
    private static void takePicture(Activity a) throws Exception {
        click(a, R.id.ivCapture1);
        // The bottom sheet is the most recently shown dialog, and its item list is found by
        // walking the dialog's decor view.
        Dialog sheet = ShadowDialog.getLatestDialog();
        AbsListView items = find(sheet.getWindow().getDecorView(), AbsListView.class);
        // Position 0 with id it_camera chooses the camera entry, which starts the capture handled
        // below.
        items.performItemClick(null, 0, R.id.it_camera);
        answerCamera(a);
    }

    /** Answers the camera the screen started with a photo written where it asked. */
    private static void answerCamera(Activity a) throws Exception {
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The photo must be written to the path in EXTRA_OUTPUT because the result is delivered
        // with null data, so the screen can only read the picture from that file.
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream f = new FileOutputStream(out.getPath())) {
            // An 800×600 JPEG at quality 90 is written, giving the screen a real image file to
            // read.
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, f);
        }
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        // idle lets the screen finish handling the result before the caller continues.
        idle();
    }

    /**
     * Depth-first search that returns v itself if it matches, otherwise the first match among the
     * children in order, or null when nothing in the tree matches.
     */
    private static <V> V find(View v, Class<V> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                V found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static Cursor local(String sql) {
        Cursor c = new DatabaseOpenHelper(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(sql, null);
        // The cursor is left on the first row for the caller to read columns directly; it is not
        // closed here.
        c.moveToFirst();
        return c;
    }

    /** Signs in as the school, opens the school master screen from the home screen and clicks the given button. */
    private <T extends Activity> T fromMaster(int button, Class<T> screen) {
        SchoolMasterActivity master = open("School", SchoolMasterActivity.class);
        click(master, button);
        return next(master, screen);
    }

    @Test
    public void masterScreenShowsTheSchoolAndOpensEachScreen() throws Exception {
        // This row supplies the DSE code and phone numbers; the school name and address lines
        // checked below come from data not inserted in this test.
        sql("insert into Steps_Master(SchCD,ac_year,SUPVAR1,Mobile1,Mobile2,Email) values (?,'2016-17','DSE42','9876500021','9876500022','demo@school.in')", SCHOOL);
        SchoolMasterActivity master = open("School", SchoolMasterActivity.class);
        assertEquals("Welcome school1", text(master, R.id.txtviewWelcom));
        assertEquals("School: Govt Sr Sec School Demo", text(master, R.id.txtviewSchName));
        assertEquals("DSE Code: DSE42", text(master, R.id.txtviewDSECode));
        assertEquals("Address:Demo Village, Block :Demo Block ,Distt:- Panipat", text(master, R.id.txtviewSchCat));
        Object[][] buttons = {{R.id.btnsingup, SchAddUsersActivity.class}, {R.id.btnAccountdelete, SchManageAccountActivity.class},
                {R.id.btnAccount, SchviewTchActivity.class}, {R.id.btnChangePassword, ChangePassword.class},
                {R.id.btnBulkEmail, sendbulkemail.class}, {R.id.btnBulkSMS, SchSmsStudentActivity.class},
                {R.id.btnEmailOfficial, SchEmailTchActivity.class}, {R.id.btnBulkSMOfficials, SchSMsTchActivity.class},
                {R.id.btnWhatsNew, ParentViewNoticeBoard.class}, {R.id.btnViewSchools, SchViewSchoolActivity.class}};
        // Each click must start the mapped screen, and getNextStartedActivity consumes it, so
        // every check sees only the activity started by its own button.
        for (Object[] b : buttons) {
            click(master, (Integer) b[0]);
            assertEquals(((Class<?>) b[1]).getName(), shadowOf(master).getNextStartedActivity().getComponent().getClassName());
        }
        click(master, R.id.btnadminlogout);
        // Logout starts the login screen from the application, not the master activity, and clears
        // the session.
        assertEquals(login.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertFalse(new SessionManager(master).isLoggedIn());
    }

    @Test
    public void bulkSmsButtonsOpenNothingBeforeAStudentListIsLoaded() {
        SchSmsStudentActivity screen = fromMaster(R.id.btnBulkSMS, SchSmsStudentActivity.class);
        // Neither button has a student list to work on here, so the toast comes from them and no
        // screen is started.
        click(screen, R.id.btnSendSMSNow);
        click(screen, R.id.btnSelectAll);
        assertEquals("Please select at least one Phone", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void addsStaffUsersWithEmployeeNumbersAndListsTeacherAccounts() throws Exception {
        SchAddUsersActivity screen = fromMaster(R.id.btnsingup, SchAddUsersActivity.class);
        String[][] staff = {{"Meena", "Ram", "9876500011", "meena@school.in"}, {"Kavita", "Hari", "9876500012", "kavita@school.in"}};
        for (String[] emp : staff) {
            type(screen, R.id.txtEmpName, emp[0]);
            type(screen, R.id.txtEmpFatherName, emp[1]);
            type(screen, R.id.edTxtMobile, emp[2]);
            type(screen, R.id.edTxtEmail, emp[3]);
            type(screen, R.id.txtSalary, "30000");
            choose(screen, R.id.spnrDesignation, "TGT");
            click(screen, R.id.BtnSubmit);
        }
        // The employee number is the school code's last three digits followed by a running count,
        // so the two staff get 101001 and 101002.
        assertEquals("User Created Sucessfully", ShadowToast.getTextOfLatestToast());
        // the employee number is the school code's last three digits followed by a running number
        assertEquals("101001", value("select Eno from EmpDetails where Mobile='9876500011' and Schcd=? and Designation='TGT'", SCHOOL));
        assertEquals("101002", value("select Eno from EmpDetails where Mobile='9876500012'"));
        // A teacher login is created with the mobile number as both user name and password.
        assertEquals("Teacher|9876500012", value("select AccType || '|' || Password from userLogin where UserName='9876500012' and Schcd=?", SCHOOL));
        // The fields still hold Kavita's details, so submitting again hits her existing mobile.
        click(screen, R.id.BtnSubmit);
        assertEquals("Mobile Already Exist", ShadowToast.getTextOfLatestToast());
        SchviewTchActivity list = fromMaster(R.id.btnAccount, SchviewTchActivity.class);
        // Four accounts are listed: the two teachers seeded before each test plus the two staff
        // just added.
        assertEquals(4, ((GridView) list.findViewById(R.id.gridview)).getAdapter().getCount());
        // another school's employee already holds the next number: the details are not stored, and the screen says so
        sql("insert into EmpDetails(Eno,EmpName,Mobile,Schcd) values (101003,'Other','9876500099','06070200101')");
        // The add-users screen from earlier is still open with Kavita's other details in place;
        // only the mobile changes, so just the number collides.
        type(screen, R.id.edTxtMobile, "9876500013");
        click(screen, R.id.BtnSubmit);
        assertEquals("User not Created", ShadowToast.getTextOfLatestToast());
    }

    private void employee(int eno, String name, String mobile) throws Exception {
        // Server-side employee rows for SCHOOL, marked Active, for the manage-account tests.
        sql("insert into EmpDetails(Eno,EmpName,FatherName,Email,Mobile,Salary,Schcd,Status) values (?,?,'F','old@school.in',?,'100',?,'Active')", eno, name, mobile, SCHOOL);
    }

    @Test
    public void managesAnAccountUpdatePhotoAndFinger() throws Exception {
        employee(101001, "Meena", "9876500002");
        SchManageAccountActivity screen = fromMaster(R.id.btnAccountdelete, SchManageAccountActivity.class);
        // while the "Select EmpName" entry is chosen, update and finger do nothing
        type(screen, R.id.edUpPhone, "9876500002");
        type(screen, R.id.edUpEmail, "meena@school.in");
        click(screen, R.id.btnUpSubmit);
        click(screen, R.id.btnAddFingerPrint);
        assertNull(shadowOf(screen).getNextStartedActivity());
        // Choosing an entry labelled name-Eno fills the phone field from that employee's row.
        choose(screen, R.id.spnrUserName, "Meena-101001");
        assertEquals("9876500002", text(screen, R.id.edUpPhone));
        type(screen, R.id.edUpEmail, "meena@school.in");
        type(screen, R.id.edSalary, "35000");
        click(screen, R.id.ivCapture1);
        // The manage screen's dialog has a direct camera button, unlike the list sheet used by
        // takePicture.
        ShadowDialog.getLatestDialog().findViewById(R.id.imageCamera).performClick();
        answerCamera(screen);
        click(screen, R.id.btnUpSubmit);
        assertEquals("Emp Updated successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("meena@school.in|35000", value("select Email || '|' || Salary from EmpDetails where Eno=101001"));
        assertNotNull(value("select ProfileImage from EmpDetails where Eno=101001"));
        click(screen, R.id.btnAddFingerPrint);
        // The finger screen receives the chosen employee's number as the Eno extra.
        assertEquals("101001", next(screen, SchAddFingerPrint.class).getIntent().getStringExtra("Eno"));
    }

    @Test
    public void deletesTheChosenEmployeesOwnAccount() throws Exception {
        employee(101001, "Meena", "9876500002");
        employee(101002, "Kavita", "9876500003");
        SchManageAccountActivity screen = fromMaster(R.id.btnAccountdelete, SchManageAccountActivity.class);
        choose(screen, R.id.spnrUserName, "Kavita-101002");
        click(screen, R.id.btnUpdelete);
        assertEquals("Account Deleted sucessfully", ShadowToast.getTextOfLatestToast());
        assertEquals("0", value("select count(*) from userLogin where UserName='9876500003'"));
        // Only Kavita's login (mobile 9876500003) is removed; Meena's remains.
        assertEquals("1", value("select count(*) from userLogin where UserName='9876500002'"));
    }

    @Test
    public void changesThePasswordAndRefusesAWrongCurrentOne() throws Exception {
        ChangePassword screen = fromMaster(R.id.btnChangePassword, ChangePassword.class);
        type(screen, R.id.edCurrentPassword, "wrong");
        type(screen, R.id.edNewPassword, "new123");
        click(screen, R.id.btnChangePassword);
        assertEquals("Check current Password", ShadowToast.getTextOfLatestToast());
        // A wrong current password leaves the stored password unchanged.
        assertEquals("pw", value("select Password from userLogin where UserName='school1'"));
        type(screen, R.id.edCurrentPassword, "pw");
        type(screen, R.id.edNewPassword, "new123");
        click(screen, R.id.btnChangePassword);
        assertEquals("Password changed sucessfully", ShadowToast.getTextOfLatestToast());
        assertEquals("new123", value("select Password from userLogin where UserName='school1'"));
    }

    @Test
    public void viewsSchoolDetailsFromTheDirectory() throws Exception {
        sql("insert into Steps_Master(SchCD,ac_year,SUPVAR1,Mobile1,Mobile2,Email) values (?,'2016-17','DSE42','9876500021','9876500022','demo@school.in')", SCHOOL);
        SchViewSchoolActivity screen = fromMaster(R.id.btnViewSchools, SchViewSchoolActivity.class);
        // Block, cluster and school are chosen in that order, each narrowing the next list.
        choose(screen, R.id.spnrBlock, "Demo Block");
        choose(screen, R.id.spnrCRC, "Demo Cluster");
        choose(screen, R.id.spnrSchool, "Govt Sr Sec School Demo");
        click(screen, R.id.btnschoolView);
        assertEquals("School Name:-Govt Sr Sec School Demo", text(screen, R.id.txtSchName));
        assertEquals("DSE Code:-DSE42", text(screen, R.id.txtDSEcode));
        assertEquals("Address:Demo Village, Block :Demo Block ,Distt:- Panipat", text(screen, R.id.SchtxtLocation));
        assertEquals("School Category:-Senior Secondary", text(screen, R.id.SchtxtschoolCat));
        assertEquals("Managent By :-Department of Education", text(screen, R.id.SchtxtMangedBy));
        click(screen, R.id.btnMessage1);
        // The first message button opens the SMS screen with the master row's Mobile1.
        assertEquals("9876500021", next(screen, smssend.class).getIntent().getStringExtra("Phone"));
    }

    @Test
    public void assignsAClassToATeacher() throws Exception {
        SchAssignClass screen = open("School", SchAssignClass.class);
        choose(screen, R.id.spnrUserName, "9876500002");
        choose(screen, R.id.spnrClass, "5");
        choose(screen, R.id.spnrSection, "A");
        click(screen, R.id.BtnAssign);
        assertEquals("Class  Assigned Sucessfully", ShadowToast.getTextOfLatestToast());
        // The assignment is stored for the current year with an empty stream.
        assertEquals("5", value("select AssignClass from Steps_AssignClass where UserName='9876500002' and Schcd=? and Section='A' and stream='' and Ac_Year=?", SCHOOL, YEAR));
        GridView grid = (GridView) screen.findViewById(R.id.gridview);
        assertEquals(1, grid.getAdapter().getCount());
        ShadowToast.reset();
        // With nothing new stored, no toast is expected, so toasts were reset beforehand to make
        // the count exact.
        click(screen, R.id.BtnAssign); // the same assignment again: nothing is stored, so no success
        assertEquals(0, ShadowToast.shownToastCount());
        choose(screen, R.id.spnrUserName, "9876500003"); // a teacher without classes
        // The grid follows the chosen teacher, so it empties for one without classes.
        assertEquals(0, grid.getCount());
    }

    @Test
    public void assigningWithoutTheTeacherListAsksForATeacher() {
        // With the database URL pointing nowhere, the teacher list cannot load.
        System.setProperty("schoolmate.db.url", "jdbc:none:"); // the server is out of reach
        SchAssignClass screen = open("School", SchAssignClass.class);
        click(screen, R.id.BtnAssign);
        assertEquals("Select Teacher", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setsWhichTeachersGetMessages() throws Exception {
        SchTchMobileSetting screen = open("School", SchTchMobileSetting.class);
        choose(screen, R.id.spnrUserName, "9876500003");
        choose(screen, R.id.spnrSettingSMS, "Yes");
        click(screen, R.id.BtnSMSSubmit);
        assertEquals("Yes", value("select IsSMS from userLogin where UserName='9876500003'"));
        // The other teacher's setting stays null, so the update touched only the chosen user.
        assertEquals(null, value("select IsSMS from userLogin where UserName='9876500002'"));
        assertTrue(((TableLayout) screen.findViewById(R.id.tblschool)).getChildCount() > 1);
        // a second update shows the header and the three users once, not twice
        choose(screen, R.id.spnrUserName, "9876500002");
        click(screen, R.id.BtnSMSSubmit);
        // Four rows are the header plus school1, 9876500002 and 9876500003, each shown once.
        assertEquals(4, ((TableLayout) screen.findViewById(R.id.tblschool)).getChildCount());
    }

    // A tap before the teacher list had loaded crashed the screen.
    @Test
    public void aTapBeforeTheTeachersAreListedDoesNothing() throws Exception {
        signIn("School", "school1");
        // Only create() runs, so the activity never reaches start or resume before the tap.
        SchTchMobileSetting screen = Robolectric.buildActivity(SchTchMobileSetting.class).create().get();
        screen.findViewById(R.id.BtnSMSSubmit).performClick();
        idle();
        assertEquals(null, value("select IsSMS from userLogin where UserName='9876500002'"));
    }

    @Test
    public void addsATransportAccountAndRefusesADuplicateUserName() throws Exception {
        schAddTransport screen = open("School", schAddTransport.class);
        type(screen, R.id.txtemail, "bus@school.in");
        type(screen, R.id.txtUserName, "bus1");
        type(screen, R.id.txtPhone, "9876500009");
        click(screen, R.id.BtnSubmit);
        assertEquals("Check Password", ShadowToast.getTextOfLatestToast());
        // The refused submit without a password stores no row.
        assertEquals("0", value("select count(*) from userLogin where UserName='bus1'"));
        type(screen, R.id.txtPassword, "secret1");
        type(screen, R.id.txtPhone, "9876500009");
        click(screen, R.id.BtnSubmit);
        // The account is stored as a Transport login under this school.
        assertEquals("Transport", value("select AccType from userLogin where UserName='bus1' and Password='secret1' and Schcd=?", SCHOOL));
        type(screen, R.id.txtemail, "bus@school.in");
        type(screen, R.id.txtUserName, "bus1");
        type(screen, R.id.txtPassword, "other12");
        type(screen, R.id.txtPhone, "9876500010");
        click(screen, R.id.BtnSubmit);
        assertEquals("UserName already exist", ShadowToast.getTextOfLatestToast());
        assertEquals("1", value("select count(*) from userLogin where UserName='bus1'"));
        // two numbers do not fit the server's Phone column: the insert fails and the screen says so
        type(screen, R.id.txtUserName, "bus2");
        type(screen, R.id.txtPhone, "9876500010, 9876500011");
        click(screen, R.id.BtnSubmit);
        assertEquals("Account not Registered", ShadowToast.getTextOfLatestToast());
        // After the failed insert, the user name field keeps what was typed.
        assertEquals("bus2", text(screen, R.id.txtUserName));
    }

    @Test
    public void showsAUsersLastLocationOnTheMap() throws Exception {
        sql("insert into UserLocation(schcd,mobile,Lat,Log,LocationAt) values (?,'9876500002','29.1','76.1','old')", SCHOOL);
        // Two locations are stored for this user, and the last marker must show the later one with
        // its LocationAt text.
        sql("insert into UserLocation(schcd,mobile,Lat,Log,LocationAt) values (?,'9876500002','29.39','76.97','Dec 17 09:00')", SCHOOL);
        SchMapsActivity screen = open("School", SchMapsActivity.class);
        choose(screen, R.id.spnrMobile, "9876500002");
        // The map is read from the screen's private mMap field.
        GoogleMap map = ReflectionHelpers.getField(screen, "mMap");
        Marker last = map.getMarkers().get(map.getMarkers().size() - 1);
        assertEquals("9876500002, Dec 17 09:00", last.getTitle());
        // The camera is centred on the later location's coordinates.
        assertEquals(29.39, map.getCamera().target.latitude, 1e-9);
        assertEquals(76.97, map.getCamera().target.longitude, 1e-9);
        // a user with no stored location gets no marker
        int markers = map.getMarkers().size();
        choose(screen, R.id.spnrMobile, "9876500003");
        assertEquals(markers, map.getMarkers().size());
    }

    @Test
    public void addsANoticeWithAPicture() throws Exception {
        SchAddNoticeBoard screen = open("School", SchAddNoticeBoard.class);
        choose(screen, R.id.spnrEvent, "Holiday");
        type(screen, R.id.EdDesc, "School closed on Monday");
        takePicture(screen);
        click(screen, R.id.btnUpdateStatus);
        assertEquals("Notice created sucessfully", ShadowToast.getTextOfLatestToast());
        // The notice is saved only to local SQLite, with IsSync "0" and the school code.
        Cursor c = local("select Notice,NoticeDesc,imgCont,schcd,IsSync from SchNoticeBoard");
        assertEquals("Holiday", c.getString(0));
        assertEquals("School closed on Monday", c.getString(1));
        assertNotNull(c.getBlob(2));
        assertEquals(SCHOOL, c.getString(3));
        assertEquals("0", c.getString(4));
        Activity board = fromMaster(R.id.btnWhatsNew, ParentViewNoticeBoard.class);
        // The parents' board opened from the master screen lists that one local notice.
        assertEquals(1, ((GridView) board.findViewById(R.id.gridview)).getAdapter().getCount());
    }

    @Test
    public void aTeacherAddsAnEventPicture() throws Exception {
        SchTchAddEventImages screen = open("Teacher", SchTchAddEventImages.class);
        type(screen, R.id.EdEvent, "Sports day");
        type(screen, R.id.EdDesc, "Races and games");
        takePicture(screen);
        click(screen, R.id.btnUpdateStatus);
        assertEquals("Events Image add sucessfully", ShadowToast.getTextOfLatestToast());
        Cursor c = local("select Event,eventDesc,imgCont,UserId,schcd,ac_year,IsSync from SchoolEvents");
        assertEquals("Sports day", c.getString(0));
        assertEquals("Races and games", c.getString(1));
        assertTrue(c.getBlob(2).length > 0);
        // UserId holds the signed-in teacher's mobile, and ac_year holds the current year.
        assertEquals("9876500002", c.getString(3));
        assertEquals(SCHOOL, c.getString(4));
        assertEquals(YEAR, c.getString(5));
        assertEquals("0", c.getString(6));
        Activity gallery = start(saini.schoolmate.EventGallery.Images.GridViewActivity.class);
        assertEquals(1, ((GridView) gallery.findViewById(R.id.gridview)).getAdapter().getCount());
        // After saving, the teacher's home panel is the next screen started, which reaches the
        // sync screen through its class-name tag.
        SchTchPanelActivity home = next(screen, SchTchPanelActivity.class);
        home.findViewById(R.id.panel).findViewWithTag(SchSysncData.class.getName()).performClick();
        // The sync button pushes the unsynced local event to the server, where the query finds its
        // description.
        click(next(home, SchSysncData.class), R.id.btnSurveyData);
        assertEquals("Races and games", value("select eventDesc from SchoolEvents where Event='Sports day' and schcd=? and UserId='9876500002'", SCHOOL));
    }
}
