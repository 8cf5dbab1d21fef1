package saini.schoolmate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.SmsManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

public class MessagingTest extends AppTest {

    private static ShadowSmsManager sms() {
        return shadowOf(SmsManager.getDefault());
    }

    @Test
    public void composeSmsSendsToEachNumberOfAListTrimmed() {
        smssend screen = start(smssend.class, new Intent(RuntimeEnvironment.getApplication(), smssend.class)
                .putExtra("Phone", "9876500001, 9876500002"));
        type(screen, R.id.edtxtSMSMessage, "Staff meeting at 3");
        click(screen, R.id.btnSMSsend);
        assertEquals("9876500002", sms().getLastSentMultipartTextMessageParams().getDestinationAddress());
        assertEquals("Staff meeting at 3", sms().getLastSentMultipartTextMessageParams().getParts().get(0));
        assertEquals("Total: 2 SMS sent sucessfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void composeSmsRefusesAWrongSingleNumber() {
        smssend screen = start(smssend.class, new Intent(RuntimeEnvironment.getApplication(), smssend.class)
                .putExtra("Phone", "6876500001"));
        type(screen, R.id.edtxtSMSMessage, "Hello");
        click(screen, R.id.btnSMSsend);
        assertEquals(null, sms().getLastSentMultipartTextMessageParams());
        assertEquals("Please Input correct  Phone No.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emailComposeHandsTheMailToTheMailApp() {
        sendemail screen = start(sendemail.class, new Intent(RuntimeEnvironment.getApplication(), sendemail.class)
                .putExtra("EmailTo", "a@school.in, b@school.in"));
        type(screen, R.id.edTxtSubject, "Meeting");
        type(screen, R.id.edTxtEmailMessage, "At 3");
        click(screen, R.id.btnSendEmail);
        Intent mail = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"a@school.in", "b@school.in"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Meeting", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("At 3", mail.getStringExtra(Intent.EXTRA_TEXT));
    }
}
