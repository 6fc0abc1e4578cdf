/*
 * Tests the refer-and-earn screen and the customer email check. ReferAndEarn loads the referral
 * code and reward conditions from the backend and either shows them or finishes itself. Tests
 * change backend.data() before building the screen to steer which case it takes. The email screen
 * takes a mobile number and refer code as extras, validates the address locally and then asks the
 * backend. On success it passes those extras and a six-digit OTP to CustomerVerifyEmailOTP.
 */
package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fennotro.profile.ReferAndEarn;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class ReferAndEmailTest extends BackendTest {

    /**
     * Waits until either the refer message has text or the activity is finishing, so one helper
     * serves both the loaded case and the case where the screen closes itself.
     */
    private static ReferAndEarn refer() {
        ReferAndEarn activity = Robolectric.buildActivity(ReferAndEarn.class).setup().get();
        waitFor(() -> ((TextView) activity.findViewById(R.id.tvReferMessage)).getText().length() > 0 || activity.isFinishing());
        return activity;
    }

    @Test
    public void referNowSharesTheCodeTheLinkAndTheImage() {
        ReferAndEarn activity = refer();
        assertEquals("RAVI1001", ((TextView) activity.findViewById(R.id.tvReferCode)).getText().toString());
        // The three messages are built from the reward conditions: a flat amount with the rupee
        // sign, a count and the amount without the sign.
        assertEquals(activity.getString(R.string.refer_msg_1, activity.getString(R.string.rupee) + " 50"), ((TextView) activity.findViewById(R.id.tvMessage)).getText().toString());
        assertEquals(activity.getString(R.string.refer_msg_3, "500"), ((TextView) activity.findViewById(R.id.tvMessage2)).getText().toString());
        assertEquals(activity.getString(R.string.refer_msg_4, "50"), ((TextView) activity.findViewById(R.id.tvMessage3)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.invite_layout).getVisibility());

        activity.onReferNowClick(null);
        // Picasso holds its targets weakly: a collection while the image loads must not drop the share.
        waitFor(() -> {
            // Forcing a collection on each poll makes sure the image load happens while a GC could
            // run.
            System.gc();
            return shadowOf(activity).peekNextStartedActivity() != null;
        });
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text starts with the message and referral code, then the dynamic link, whose
        // query carries the referrer code URL-encoded.
        assertTrue(text, text.startsWith("Join me on Fennotro and recharge in seconds.\n\nREFERRAL CODE: RAVI1001\n\n" + BuildConfig.DYNAMIC_LINK));
        assertTrue(text, text.contains("referrer%3DRAVI1001"));
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void aPercentRewardAndAReachedMaximum() throws Exception {
        JSONObject refer = backend.data().getJSONObject("refer");
        // Setting is_flat_percent to "2" turns the reward into a percentage shown as "5%", and
        // with max_refer 3 the invite layout is hidden.
        refer.getJSONObject("conditions").put("is_flat_percent", "2").put("cashback_amount", "5.00").put("max_refer", "3");
        ReferAndEarn activity = refer();
        assertEquals(activity.getString(R.string.refer_msg_7, "5%"), ((TextView) activity.findViewById(R.id.tvMessage3)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.invite_layout).getVisibility());
    }

    @Test
    public void anAccountWithoutACodeIsSentBack() throws Exception {
        // An empty refer_code makes the screen close itself with a toast.
        backend.data().getJSONObject("refer").put("refer_code", "");
        ReferAndEarn activity = refer();
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.refer_code_not_generated_for_your_account), ShadowToast.getTextOfLatestToast());
    }

    private static CustomerEmailVerification emailScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerEmailVerification.class)
                .putExtra("MobileNumber", "9812345678").putExtra("ReferCode", "RAVI1001");
        return Robolectric.buildActivity(CustomerEmailVerification.class, intent).setup().get();
    }

    private static void send(CustomerEmailVerification activity, String email) {
        ((EditText) activity.findViewById(R.id.txtEmailID)).setText(email);
        // Clears earlier toasts so the wait below cannot be satisfied by an old one.
        ShadowToast.reset();
        activity.onSendClick(null);
        // Waits for whichever outcome the reply produces: a refusal toast or the next screen
        // starting.
        waitFor(() -> ShadowToast.getLatestToast() != null || shadowOf(activity).peekNextStartedActivity() != null);
    }

    @Test
    public void aNewEmailGetsAnOtpAndOpensItsCheck() {
        CustomerEmailVerification activity = emailScreen();
        send(activity, "new.person@example.com");
        Intent otp = shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomerVerifyEmailOTP.class.getName(), otp.getComponent().getClassName());
        assertEquals("9812345678", otp.getStringExtra("MobileNumber"));
        assertEquals("new.person@example.com", otp.getStringExtra("EmailID"));
        assertEquals("RAVI1001", otp.getStringExtra("ReferCode"));
        // The OTP passed on is six digits, and the email screen finishes once it hands off.
        assertTrue(otp.getStringExtra("OTP").matches("[0-9]{6}"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theEmailChecksAndTheOtpRefusals() {
        CustomerEmailVerification activity = emailScreen();
        EditText email = activity.findViewById(R.id.txtEmailID);
        // Empty and badly formed addresses are caught locally and reported as field errors, with
        // no request sent.
        activity.onSendClick(null);
        assertEquals(activity.getString(R.string.please_enter_email_id), email.getError().toString());
        email.setText("not-an-email");
        activity.onSendClick(null);
        assertEquals(activity.getString(R.string.please_enter_valid_email_id), email.getError().toString());

        send(activity, "ravi.kumar@example.com");
        // An address already registered is refused by the backend as a toast.
        assertEquals(activity.getString(R.string.email_id_already_exists), ShadowToast.getTextOfLatestToast());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        send(activity, "someone@fennotro.example");
        assertEquals(activity.getString(R.string.company_email_id_not_found), ShadowToast.getTextOfLatestToast());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        // This address gets past the field check, and its refusal comes back as a toast rather
        // than a field error.
        send(activity, "someone@example.c");
        assertEquals(activity.getString(R.string.please_enter_valid_email_id), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
