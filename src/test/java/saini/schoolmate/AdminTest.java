package saini.schoolmate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import saini.schoolmate.admin.AdminPanelActivity;
import saini.schoolmate.circleProgress.ItemDetailFragment;

public class AdminTest extends AppTest {
    private AdminPanelActivity panel;

    @Before
    public void admin() throws Exception {
        sql("insert into userLogin(UserName,Password,AccStatus,AccType,Email,Phone) values ('admin1','pw','Active','Admin','admin@dse.in','9876500001')");
        sql("insert into userLogin(UserName,Password,AccStatus,AccType,Email,Phone) values ('school1','pw1','Active','School','school1@dse.in','9876500002')");
        sql("insert into userLogin(UserName,Password,AccStatus,AccType,Email,Phone) values ('teacher1','pw2','Active','Teacher','teacher1@dse.in','9876500003')");
        sql("insert into userLogin(UserName,Password,AccStatus,AccType,Email,Phone) values ('teacher2','pw3','Active','Teacher','teacher2@dse.in','9876500004')");
        signIn("Admin", "admin1");
        panel = start(AdminPanelActivity.class);
    }

    /** Clicks the home screen's entry for the screen and starts it. */
    private <T extends Activity> T open(Class<T> screen) {
        ViewGroup entries = (ViewGroup) panel.findViewById(R.id.panel);
        for (int i = 0; i < entries.getChildCount(); i++) {
            if (screen.getName().equals(entries.getChildAt(i).getTag())) entries.getChildAt(i).performClick();
        }
        return next(panel, screen);
    }

    private static void choose(Activity a, int spinner, String value) {
        Spinner s = (Spinner) a.findViewById(spinner);
        for (int i = 0; i < s.getCount(); i++) {
            if (s.getItemAtPosition(i).equals(value)) s.setSelection(i);
        }
        idle();
    }

    /** The text of a view in the given cell of a grid. */
    private static String cell(Activity a, int grid, int position, int view) {
        GridView g = (GridView) a.findViewById(grid);
        return ((TextView) g.getAdapter().getView(position, null, g).findViewById(view)).getText().toString();
    }

    @Test
    public void accountsOfTheChosenTypeAreListed() {
        userslist screen = open(userslist.class);
        choose(screen, R.id.spinUserGroup, "Teacher");
        assertEquals(2, ((GridView) screen.findViewById(R.id.gridview)).getAdapter().getCount());
        assertEquals("teacher1", cell(screen, R.id.gridview, 0, R.id.txtGrUserNmae));
        assertEquals("pw2", cell(screen, R.id.gridview, 0, R.id.txtGrPassword));
        assertEquals("teacher2@dse.in", cell(screen, R.id.gridview, 1, R.id.txtGrEmail));
    }

    private signup register(String user, String email, String phone) {
        signup screen = open(signup.class);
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
        assertEquals("Account Regsitered sucessfully1", ShadowToast.getTextOfLatestToast());
        assertEquals("School", value("select AccType from userLogin where UserName='school2' and Password='secret' and Email='school2@dse.in' and Phone='9876500005' and AccStatus='Active'"));
        assertEquals("", text(screen, R.id.txtUserName));
    }

    @Test
    public void aTakenUserNamePhoneOrEmailIsRefused() throws Exception {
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
        for (int i = 1; i <= 3; i++) sql("insert into eventImg(ImgName,Img) values (?, '')", "old" + i);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(panel.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));

        addevents add = open(addevents.class);
        click(add, R.id.btnchooseimage);
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        type(add, R.id.edtname, "Sports day");
        click(add, R.id.btnupload);
        assertEquals("Image Inserted Succesfully", ShadowToast.getTextOfLatestToast());
        assertNotNull(value("select Img from eventImg where id=4 and ImgName='Sports day' and Img<>''"));

        viewnewevents view = open(viewnewevents.class);
        click(view, R.id.button);
        Bitmap shown = ((BitmapDrawable) ((ImageView) view.findViewById(R.id.imageView)).getDrawable()).getBitmap();
        assertEquals(3, shown.getWidth());
        assertEquals(2, shown.getHeight());
    }

    @Test
    public void theItemDetailShowsItsItem() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ItemDetailFragment detail = new ItemDetailFragment();
        Bundle args = new Bundle();
        args.putString(ItemDetailFragment.ARG_ITEM_ID, "2");
        detail.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, detail).commitNow();
        assertEquals("Item 2", ((TextView) detail.getView().findViewById(R.id.item_detail)).getText().toString());
    }
}
