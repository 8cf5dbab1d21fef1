package saini.schoolmate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import dao.DatabaseOpenHelper;
import saini.schoolmate.admin.AdminPanelActivity;
import saini.schoolmate.circleProgress.ItemDetailFragment;
import saini.schoolmate.circleProgress.ViewPagerActivity;
import sqlserver.StandInServer;

import com.github.lzyzsd.circleprogress.ArcProgress;

public class AdminTest extends AppTest {
    /**
     * The admin home screen that every test opens its screen from; it is rebuilt for each test.
     */
    private AdminPanelActivity panel;

    /**
     * JUnit runs AppTest's startServer before this, so the server schema and session machinery
     * exist when the accounts are inserted.
     */
    @Before
    public void admin() throws Exception {
        // Four accounts: one admin, one school and two teachers. The totals of 4 asserted after
        // refused registrations count exactly these rows.
        sql("insert into userLogin(UserName,Password,AccStatus,AccType,Email,Phone) values ('admin1','pw','Active','Admin','admin@dse.in','9876500001')");
        sql("insert into userLogin(UserName,Password,AccStatus,AccType,Email,Phone) values ('school1','pw1','Active','School','school1@dse.in','9876500002')");
        // Both teachers have a phone and an email. The official SMS and email tests compare the
        // second teacher's phone and the first teacher's mail against them.
        sql("insert into userLogin(UserName,Password,AccStatus,AccType,Email,Phone) values ('teacher1','pw2','Active','Teacher','teacher1@dse.in','9876500003')");
        sql("insert into userLogin(UserName,Password,AccStatus,AccType,Email,Phone) values ('teacher2','pw3','Active','Teacher','teacher2@dse.in','9876500004')");
        // The session is that of the admin account, so the panel and its screens run as Admin.
        signIn("Admin", "admin1");
        panel = start(AdminPanelActivity.class);
    }

    /**
     * The UDISE code the DSE-code lookup expects for the demo data's private school, reused where
     * that school's code is checked.
     */
    private static final String PRIVATE = "06070100201";

    /** The block's three schools on the server (the demo data), as the app's shipped master tables hold them: two Govt, one private. */
    private void schools() throws Exception {
        // Loads the demo master data straight into this test's server connection. A test that
        // never calls this sees only the schema and its own inserts.
        StandInServer.load(server, "stubs/demo-data.sql");
    }

    /** The text of a view in the given cell of a grid. */
    private static String cell(Activity a, int grid, int position, int view) {
        // Each call builds the cell afresh from the adapter with no recycled view, so the result
        // does not depend on which rows the grid has laid out.
        GridView g = (GridView) a.findViewById(grid);
        return ((TextView) g.getAdapter().getView(position, null, g).findViewById(view)).getText().toString();
    }

    /** The given row of a checkbox grid: its name, then its checkbox (their ids are replaced by the position). */
    private static ViewGroup row(Activity a, int position) {
        GridView g = (GridView) a.findViewById(R.id.lv);
        // The row comes from the adapter, not from the grid's children, so rows that are not on
        // screen can be read too.
        return (ViewGroup) g.getAdapter().getView(position, null, g);
    }

    private static void tick(Activity a, int position) {
        // Child 1 is the row's checkbox; clicking it ticks that row for the Clear button, which
        // sends only to ticked rows.
        row(a, position).getChildAt(1).performClick();
    }

    private static String extra(Activity from, String key) {
        // Reading the next started activity removes it from the shadow's queue, so two calls in a
        // row read two different intents.
        return shadowOf(from).getNextStartedActivity().getStringExtra(key);
    }

    private static void sendSms(Activity from, String message) {
        // next fails unless the last thing the screen started was the smssend compose screen.
        smssend compose = next(from, smssend.class);
        type(compose, R.id.edtxtSMSMessage, message);
        click(compose, R.id.btnSMSsend);
    }

    private static String lastSmsTo() {
        // Reads the multipart parameters of the last message, so a check sees only the final
        // recipient of a batch.
        return shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress();
    }

    @Test
    public void aSchoolFoundByUdiseCodeShowsItsDetailsAndIsCalledMessagedAndMailed() throws Exception {
        schools();
        viewschools screen = open(panel, viewschools.class);
        // The district text comes from the session that signIn created, not from the school
        // lookup.
        assertEquals("District:- Panipat", text(screen, R.id.txtviewdist));
        type(screen, R.id.edviewschcd, SCHOOL);
        click(screen, R.id.btnschoolView);
        assertEquals("School Name:-Govt Sr Sec School Demo", text(screen, R.id.txtSchName));
        assertEquals("DSE Code:-DSE101", text(screen, R.id.txtDSEcode));
        assertEquals("Address:Demo Village, Block :Demo Block ,Distt:- Panipat", text(screen, R.id.SchtxtLocation));
        // Both of the school's mobiles appear in one line, joined by " , ".
        assertEquals("Contact:-9876500001 , 9876500011", text(screen, R.id.schtxtContact));
        assertEquals("School Category:-Senior Secondary", text(screen, R.id.SchtxtschoolCat));
        assertEquals("Managent By :-Department of Education", text(screen, R.id.SchtxtMangedBy));

        // The second call button dials the second mobile directly while CALL_PHONE is granted.
        click(screen, R.id.btnCall2);
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9876500011", call.getDataString());
        // Once CALL_PHONE is denied, the first call button has to request the permission instead
        // of dialling, and must leave no dialog showing afterwards.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        click(screen, R.id.btnCall1);
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        click(screen, R.id.btnsendEmail);
        // The mail button passes the school's own email to the compose screen as the EmailTo
        // extra.
        assertEquals("school1@example.com", extra(screen, "EmailTo"));
        click(screen, R.id.btnMessage1);
        sendSms(screen, "Inspection tomorrow");
        // The first message button addresses the school's first mobile.
        assertEquals("9876500001", lastSmsTo());
    }

    @Test
    public void anUnknownUdiseCodeOrAMissingOneIsReported() throws Exception {
        schools();
        viewschools screen = open(panel, viewschools.class);
        // Asking for teachers with the code field still empty is refused with a toast before any
        // lookup.
        click(screen, R.id.txtviewTeacher);
        assertEquals("Fill UDISE CODE", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.edviewschcd, "06070100199");
        click(screen, R.id.btnschoolView);
        assertEquals("School Not found", ShadowToast.getTextOfLatestToast());
        // A failed lookup leaves the name label at its bare prefix, with no school name after it.
        assertEquals("School Name:-", text(screen, R.id.txtSchName));
    }

    @Test
    public void aSchoolIsFoundByDseCodeOrThroughBlockVillageAndClusterSpinners() throws Exception {
        schools();
        // a block whose name begins with the name of the demo block
        SQLiteDatabase local = new DatabaseOpenHelper(panel).getReadWritableDatabase();
        local.execSQL("insert into Steps_Block (BLKCD, BLKNAME) values ('060702', 'Demo Block East')");
        local.close();
        viewschools screen = open(panel, viewschools.class);
        // The DSE code is a second way in; it fills the UDISE code and the management for the
        // private school.
        type(screen, R.id.edviewDseCode, "DSE201");
        click(screen, R.id.btnschoolbyDSE);
        assertEquals("UDISE Code :-" + PRIVATE, text(screen, R.id.TxtUDISECode));
        assertEquals("School Name:-Public School North", text(screen, R.id.txtSchName));
        assertEquals("Managent By :-Private Unaided", text(screen, R.id.SchtxtMangedBy));

        // Block, then village, then school: picking a school writes its UDISE code into the code
        // field.
        choose(screen, R.id.spnrBlock, "Demo Block");
        choose(screen, R.id.spnrVill, "North Village");
        choose(screen, R.id.spnrSchool, "Public School North");
        assertEquals(PRIVATE, text(screen, R.id.edviewschcd));
        // Choosing a cluster reloads the school list, so the Govt school can then be picked and
        // its code replaces the private one.
        choose(screen, R.id.spnrCRC, "Demo Cluster");
        choose(screen, R.id.spnrSchool, "Govt Sr Sec School Demo");
        assertEquals(SCHOOL, text(screen, R.id.edviewschcd));
    }

    @Test
    public void aSchoolsTeachersAreListedByCategoryEachWithYearOfJoiningAndWorkingSince() throws Exception {
        schools();
        sql("insert into Steps_TCHCASTE values (1,'General')");
        // Category 1 is Head Teacher and 3 is Teacher; only the latter is chosen below.
        sql("insert into Steps_TCHCAT values (1,'Head Teacher'), (3,'Teacher')");
        sql("insert into STEPS_TCHSUBTAUGHT values (2,'Mathematics')");
        sql("insert into STEPS_TCHAQUAL values (4,'Graduate')");
        sql("insert into STEPS_TCHPQUAL values (3,'B.Ed.')");
        // All fields except code, school, name and category are fixed. SEX '2' must show as Female
        // and MAIN_TAUGHT1 2 as Mathematics through the lookup rows above.
        String teacher = "insert into steps_teacher(TCHCD,schcd,TCHNAME,SEX,DOB,CASTE,CATEGORY,YOJ,QUAL_ACAD,QUAL_PROF,MAIN_TAUGHT1,WORKINGSINCE,AADHAAR,MOBILE,Email)"
                + " values (?,?,?,'2','1980-05-01',1,?,'2005',4,3,2,'2012','123412341234','9876533001','t@dse.in')";
        sql(teacher, "T1", SCHOOL, "Sunita Devi", 3);
        sql(teacher, "T2", SCHOOL, "Ram Lal", 1);
        // Three teachers, but the Teacher list for SCHOOL expects one row: T2 is a Head Teacher
        // and T3 belongs to the private school.
        sql(teacher, "T3", PRIVATE, "Mohan", 3);
        viewschools schools = open(panel, viewschools.class);
        type(schools, R.id.edviewschcd, SCHOOL);
        click(schools, R.id.txtviewTeacher);
        viewteachers screen = next(schools, viewteachers.class);
        choose(screen, R.id.spinUserGroup, "Teacher");
        assertEquals(1, ((GridView) screen.findViewById(R.id.gridview)).getAdapter().getCount());
        assertEquals("Sunita Devi", cell(screen, R.id.gridview, 0, R.id.txtGrTchName));
        assertEquals("Female", cell(screen, R.id.gridview, 0, R.id.txtTchSex));
        assertEquals("Mathematics", cell(screen, R.id.gridview, 0, R.id.txtTchSubject));
        // Year of joining and working since are shown as stored, 2005 and 2012.
        assertEquals("2005", cell(screen, R.id.gridview, 0, R.id.txtyearofjoining));
        assertEquals("2012", cell(screen, R.id.gridview, 0, R.id.txtWorkingSince));
    }

    @Test
    public void officialsOfAGroupGetAnSmsAllOrTicked() throws Exception {
        // A third Teacher account with neither phone nor email, to show that officials without a
        // contact are skipped.
        sql("insert into userLogin(UserName,Password,AccStatus,AccType) values ('teacher3','pw4','Active','Teacher')");
        smsofficials screen = open(panel, smsofficials.class);
        // Select All before any group is chosen has no list to take phones from, so only the toast
        // appears.
        click(screen, R.id.btnSelectAll);
        assertEquals("Please select at least one Phone", ShadowToast.getTextOfLatestToast());
        choose(screen, R.id.spnroffGroup, "Teacher");
        // Clear sends to ticked rows only; with none ticked it shows the toast and starts nothing,
        // as the null check confirms.
        click(screen, R.id.btnClear);
        assertEquals("Please select at least one Phone", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        tick(screen, 1);
        click(screen, R.id.btnClear);
        // Ticking row 1 gives the second teacher's phone alone as the Phone extra.
        assertEquals("9876500004", extra(screen, "Phone"));
        click(screen, R.id.btnSelectAll);
        sendSms(screen, "Training on Monday");
        assertEquals("9876500004", lastSmsTo());
        // The group holds three Teacher accounts, but the toast counts 2 messages because one has
        // no phone.
        assertEquals("Total: 2 SMS sent sucessfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void officialsOfAGroupGetAnEmailAllOrTicked() throws Exception {
        sql("insert into userLogin(UserName,Password,AccStatus,AccType) values ('teacher3','pw4','Active','Teacher')");
        emailofficials screen = open(panel, emailofficials.class);
        choose(screen, R.id.spnroffGroup, "Teacher");
        click(screen, R.id.btnSelectAll);
        // Select All joins the group's emails with ", ", the form sendemail splits again; the
        // third teacher, who has no email, is left out.
        assertEquals("teacher1@dse.in, teacher2@dse.in", extra(screen, "EmailTo"));
        tick(screen, 0);
        click(screen, R.id.btnClear);
        assertEquals("teacher1@dse.in", extra(screen, "EmailTo"));
        // After the demo data is loaded, choosing a block lists addresses taken from the server's
        // school data instead of the accounts.
        schools();
        choose(screen, R.id.spnrBlock, "Demo Block");
        click(screen, R.id.btnSelectAll);
        assertEquals("teacher1@example.com", extra(screen, "EmailTo"));
    }

    @Test
    public void officialsEmailButtonsBeforeAnyListIsLoadedSelectNothing() {
        // A JDBC URL that no registered driver accepts, so every server call in this test fails.
        // startServer sets a fresh URL for the next test.
        System.setProperty("schoolmate.db.url", "jdbc:none");
        emailofficials screen = open(panel, emailofficials.class);
        click(screen, R.id.btnSelectAll);
        // With no list loaded, Select All finds no email and only the toast appears.
        assertEquals("Please select at least one Email", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bulkSmsGoesToTheSchoolsOfABlockOrVillageWithTheChosenManagement() throws Exception {
        schools();
        sendbulksms screen = open(panel, sendbulksms.class);
        // Before a management type and an area are chosen, the list is empty and Select All is
        // refused.
        click(screen, R.id.btnSelectAll);
        assertEquals("Please select at least one Phone", ShadowToast.getTextOfLatestToast());
        choose(screen, R.id.spnrSchMGT, "Govt");
        choose(screen, R.id.spnrBlock, "Demo Block");
        // Govt plus the demo block lists the Govt schools, with the primary school at row 1.
        assertEquals("Govt Primary School Demo", ((TextView) row(screen, 1).getChildAt(0)).getText().toString());
        click(screen, R.id.btnSelectAll);
        // The phones of all listed Govt schools go out joined with ", ".
        assertEquals("9876500001, 9876500021", extra(screen, "Phone"));
        choose(screen, R.id.spnrSchMGT, "Private");
        // Switching to Private and a village narrows the list, so ticking row 0 and sending
        // reaches the private school's mobile.
        choose(screen, R.id.spnrVill, "North Village");
        tick(screen, 0);
        click(screen, R.id.btnClear);
        sendSms(screen, "Results due");
        assertEquals("9876500031", lastSmsTo());
        // One school's first mobile is cleared on the server; the Govt list for the village still
        // shows the primary school at row 1.
        sql("update Steps_Master set Mobile1=null where schcd='06070100102'");
        choose(screen, R.id.spnrSchMGT, "Govt");
        choose(screen, R.id.spnrVill, "Demo Village");
        assertEquals("Govt Primary School Demo", ((TextView) row(screen, 1).getChildAt(0)).getText().toString());
    }

    @Test
    public void bulkEmailGoesToTheSchoolsOfABlockOrClusterWithTheChosenManagement() throws Exception {
        schools();
        // Clears one school's email before the screen opens, so that school has no address for the
        // lists below.
        sql("update Steps_Master set Email=null where schcd='06070100102'");
        sendbulkemail screen = open(panel, sendbulkemail.class);
        click(screen, R.id.btnSelectAll);
        // Clear after an empty Select All still finds nothing ticked; the latest toast is the
        // email warning.
        click(screen, R.id.btnClear);
        assertEquals("Please select at least one Email", ShadowToast.getTextOfLatestToast());
        choose(screen, R.id.spnrSchMGT, "Private");
        choose(screen, R.id.spnrBlock, "Demo Block");
        click(screen, R.id.btnSelectAll);
        // Private in the demo block gives one address, the private school's.
        assertEquals("school3@example.com", extra(screen, "EmailTo"));
        choose(screen, R.id.spnrSchMGT, "Govt");
        choose(screen, R.id.spnrCRC, "Demo Cluster");
        tick(screen, 0);
        click(screen, R.id.btnClear);
        // Govt in the cluster, with row 0 ticked, gives only the first school's address.
        assertEquals("school1@example.com", extra(screen, "EmailTo"));
    }

    @Test
    public void bulkEmailWithTheServerUnreachableSelectsNothing() {
        System.setProperty("schoolmate.db.url", "jdbc:none");
        sendbulkemail screen = open(panel, sendbulkemail.class);
        // Choosing a block with the server unreachable loads no schools, so Select All has nothing
        // to select.
        choose(screen, R.id.spnrBlock, "Demo Block");
        click(screen, R.id.btnSelectAll);
        assertEquals("Please select at least one Email", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void accountsOfTheChosenTypeAreListed() {
        userslist screen = open(panel, userslist.class);
        choose(screen, R.id.spinUserGroup, "Teacher");
        // Only the two Teacher accounts from the setup are listed; the admin and school accounts
        // are filtered out by type.
        assertEquals(2, ((GridView) screen.findViewById(R.id.gridview)).getAdapter().getCount());
        assertEquals("teacher1", cell(screen, R.id.gridview, 0, R.id.txtGrUserNmae));
        // The grid shows each account's stored password as well as its name and email.
        assertEquals("pw2", cell(screen, R.id.gridview, 0, R.id.txtGrPassword));
        assertEquals("teacher2@dse.in", cell(screen, R.id.gridview, 1, R.id.txtGrEmail));
    }

    /**
     * Fills every registration field with a fixed valid password and the School type, then
     * submits; the caller checks the toast.
     */
    private signup register(String user, String email, String phone) {
        signup screen = open(panel, signup.class);
        type(screen, R.id.txtUserName, user);
        type(screen, R.id.txtPassword, "secret");
        type(screen, R.id.txtemail, email);
        type(screen, R.id.txtPhone, phone);
        choose(screen, R.id.spinAcctype, "School");
        click(screen, R.id.BtnSubmit);
        return screen;
    }

    @Test
    public void aNewAccountIsRegistered() throws Exception {
        signup screen = register("school2", "school2@dse.in", "9876500005");
        // The account is stored with all typed values and the Active status, and the form is
        // cleared afterwards.
        assertEquals("Account Regsitered sucessfully1", ShadowToast.getTextOfLatestToast());
        assertEquals("School", value("select AccType from userLogin where UserName='school2' and Password='secret' and Email='school2@dse.in' and Phone='9876500005' and AccStatus='Active'"));
        assertEquals("", text(screen, R.id.txtUserName));
    }

    @Test
    public void aShortPasswordOrAnEmailWithoutAtIsRefused() throws Exception {
        signup screen = open(panel, signup.class);
        type(screen, R.id.txtUserName, "new");
        // A four-character password and an empty one are both refused. Five characters pass, so
        // the next refusal comes from the email check.
        type(screen, R.id.txtPassword, "abcd");
        type(screen, R.id.txtemail, "new@dse.in");
        type(screen, R.id.txtPhone, "9876500009");
        click(screen, R.id.BtnSubmit);
        assertEquals("Check Password", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.txtPassword, "");
        click(screen, R.id.BtnSubmit);
        assertEquals("Check Password", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.txtPassword, "abcde");
        type(screen, R.id.txtemail, "new.dse.in");
        click(screen, R.id.BtnSubmit);
        assertEquals("Check Email format", ShadowToast.getTextOfLatestToast());
        // None of the refused forms added a row: the count is still the four setup accounts.
        assertEquals("4", value("select count(*) from userLogin"));
    }

    @Test
    public void aTakenUserNamePhoneOrEmailIsRefused() throws Exception {
        // The checks run in order: user name, then phone, then email, each against an existing
        // account; nothing is inserted.
        register("teacher1", "new@dse.in", "9876500009");
        assertEquals("UserName already exist", ShadowToast.getTextOfLatestToast());
        register("new", "new@dse.in", "9876500003");
        assertEquals("Phone already exist", ShadowToast.getTextOfLatestToast());
        register("new", "teacher1@dse.in", "9876500009");
        assertEquals("Email already exist", ShadowToast.getTextOfLatestToast());
        assertEquals("4", value("select count(*) from userLogin"));
    }

    @Test
    public void aPickedImageIsUploadedWithItsNameAndShown() throws Exception {
        // Three existing rows, so the uploaded image is expected to get id 4.
        for (int i = 1; i <= 3; i++) sql("insert into eventImg(ImgName,Img) values (?, '')", "old" + i);
        // The image path expects external storage to be mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 3 by 2 PNG is registered for a content URI, so the pick result below resolves to these
        // bytes.
        Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(panel.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));

        addevents add = open(panel, addevents.class);
        type(add, R.id.edtname, "Sports day");
        // Uploading before an image is picked inserts nothing; the count stays at 3.
        click(add, R.id.btnupload);
        assertEquals("3", value("select count(*) from eventImg"));
        click(add, R.id.btnchooseimage);
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The pick intent is answered with the registered URI, as a gallery would return it.
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        type(add, R.id.edtname, "Sports day");
        click(add, R.id.btnupload);
        assertEquals("Image Inserted Succesfully", ShadowToast.getTextOfLatestToast());
        // The new row must have the typed name and a non-empty image.
        assertNotNull(value("select Img from eventImg where id=4 and ImgName='Sports day' and Img<>''"));
        String url = System.getProperty("schoolmate.db.url");
        // The URL points at a server that cannot be reached, so the upload fails with the retry
        // toast; the real URL is restored for the viewer below.
        System.setProperty("schoolmate.db.url", "jdbc:unreachable:");
        type(add, R.id.edtname, "Prize day");
        click(add, R.id.btnupload);
        assertEquals("Image not inserted, please try again.", ShadowToast.getTextOfLatestToast());
        System.setProperty("schoolmate.db.url", url);

        viewnewevents view = open(panel, viewnewevents.class);
        click(view, R.id.button);
        Bitmap shown = ((BitmapDrawable) ((ImageView) view.findViewById(R.id.imageView)).getDrawable()).getBitmap();
        // The viewer decodes the stored bytes back into the 3 by 2 bitmap.
        assertEquals(3, shown.getWidth());
        assertEquals(2, shown.getHeight());
        sql("update eventImg set Img=null where id=4");
        click(view, R.id.button);
        // With a null image the viewer shows no error text.
        assertEquals("", text(view, R.id.errorMsg));
    }

    @Test
    public void eachProgressPageRaisesItsOwnGauge() {
        ViewPagerActivity screen = open(panel, ViewPagerActivity.class);
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) screen.findViewById(R.id.pager);
        // The pager has three pages, titled SECTION 1 to SECTION 3.
        assertEquals(3, pager.getAdapter().getCount());
        for (int page = 0; page < 3; page++) {
            pager.setCurrentItem(page);
            // Looping lets the pager attach the page's fragment before it is looked up.
            idle();
            assertEquals("SECTION " + (page + 1), pager.getAdapter().getPageTitle(page));
            // Finds each page's fragment by the switcher tag built from the pager id and the
            // position.
            View shown = screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page).getView();
            for (int i = 0; i <= page; i++) shown.findViewById(R.id.button_increase).performClick();
            // Page 0 takes one click to reach 21 and page 2 three clicks to reach 23, so each
            // gauge starts from the same value and counts only its own page's clicks.
            assertEquals(21 + page, ((ArcProgress) shown.findViewById(R.id.arc_progress)).getProgress());
        }
    }

    @Test
    public void theItemDetailShowsItsItem() {
        // A bare host activity, so the fragment is tested without the list screen.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ItemDetailFragment detail = new ItemDetailFragment();
        Bundle args = new Bundle();
        args.putString(ItemDetailFragment.ARG_ITEM_ID, "2");
        detail.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, detail).commitNow();
        // Id "2" selects the second of DummyContent's three items.
        assertEquals("Item 2", ((TextView) detail.getView().findViewById(R.id.item_detail)).getText().toString());
    }
}
