/*
 * Drives the PAN service screens through their click handlers: know-your-PAN, PAN verification,
 * instant PAN find and the offline PAN menu. Each form test first submits empty or bad fields and
 * reads the EditText error, which is set before any request is sent. It then submits a good form
 * and waits for the backend reply to appear as a toast, a dialog or the activity finishing.
 * Between two requests on the same screen, the shadow clock is moved on two seconds so that the
 * second send is not made within two seconds of the first.
 */
package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.fennotro.data.ServiceStatus;
import com.fennotro.pan.KnowPan;
import com.fennotro.pan.PanFindInstant;
import com.fennotro.pan.PanVerification;
import com.fennotro.pan.offline_pan.PanForm;
import com.fennotro.pan.offline_pan.PanMenu;
import com.fennotro.reports.PanReport;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class PanServicesTest extends BackendTest {

    /**
     * Returns the field's error as a String, or null when none is set, so assertEquals compares
     * text rather than CharSequence objects.
     */
    private static String error(EditText field) {
        return field.getError() == null ? null : field.getError().toString();
    }

    @Test
    public void knowYourPanSendsAGoodFormAndClosesOnSuccess() {
        KnowPan activity = Robolectric.buildActivity(KnowPan.class).setup().get();
        EditText aadhaar = activity.findViewById(R.id.txtAadhaarNumber);
        EditText name = activity.findViewById(R.id.txtCustomerName);
        EditText dob = activity.findViewById(R.id.txtDob);
        aadhaar.setText("123412341234");
        name.setText("Ravi Kumar");
        // Tapping the date field opens a DatePickerDialog. Confirming it and then idling the main
        // looper writes the chosen date back into the field.
        dob.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 2 is March and the field shows 05/03/1990 in
        // day/month/year order.
        picker.updateDate(1990, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("05/03/1990", dob.getText().toString());

        // A complete form goes to the backend. Success finishes the activity and shows the found
        // PAN in a toast.
        activity.onSendClick(null);
        waitFor(activity::isFinishing);
        assertEquals("PAN of Ravi Kumar is ABCPK1234L", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void knowYourPanFlagsEachBadFieldAndKeepsARefusal() {
        KnowPan activity = Robolectric.buildActivity(KnowPan.class).setup().get();
        EditText aadhaar = activity.findViewById(R.id.txtAadhaarNumber);
        EditText name = activity.findViewById(R.id.txtCustomerName);
        String invalid = activity.getString(R.string.please_enter_valid_aadhar_number);

        // Validation runs in order. An empty Aadhaar is checked first, then one with a letter,
        // then an 11-digit one, and the last two get the same invalid message. Only a 12-digit
        // number moves the check on to the name.
        activity.onSendClick(null);
        assertEquals(activity.getString(R.string.please_enter_aadhar_number), error(aadhaar));
        aadhaar.setText("12341234123a");
        activity.onSendClick(null);
        assertEquals(invalid, error(aadhaar));
        aadhaar.setText("12341234123");
        activity.onSendClick(null);
        assertEquals(invalid, error(aadhaar));
        aadhaar.setText("123412341234");
        activity.onSendClick(null);
        assertEquals(activity.getString(R.string.please_enter_customer_name), error(name));

        // When the backend finds no PAN for the name, its refusal shows as a toast and the screen
        // stays open.
        name.setText("Someone Else");
        activity.onSendClick(null);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("No PAN found for these details", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void panVerificationShowsTheHolderAndOkClearsTheField() {
        PanVerification activity = Robolectric.buildActivity(PanVerification.class).setup().get();
        EditText pan = activity.findViewById(R.id.txtPanNumber);
        // An empty PAN gets the enter message. A ten-character value ending in a digit gets the
        // invalid message.
        activity.onVerifyClick(null);
        assertEquals(activity.getString(R.string.please_enter_pan_number), error(pan));
        pan.setText("ABCPK12345");
        activity.onVerifyClick(null);
        assertEquals(activity.getString(R.string.please_enter_valid_pan_number), error(pan));

        pan.setText("ABCPK1234L");
        activity.onVerifyClick(null);
        // Success here shows an androidx AppCompat AlertDialog, unlike PanFindInstant's
        // android.app.AlertDialog, so the instanceof check must name that class.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Pan Holder Name : Ravi Kumar", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Pressing OK clears the PAN field for the next lookup.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("", pan.getText().toString());

        // An unknown PAN is reported as a toast.
        pan.setText("ZZZPK1234L");
        activity.onVerifyClick(null);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("PAN not found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void panFindInstantShowsThePanAndOkCloses() {
        PanFindInstant activity = Robolectric.buildActivity(PanFindInstant.class).setup().get();
        EditText aadhaar = activity.findViewById(R.id.txtAadhaarNumber);
        activity.onSendClick(null);
        assertEquals(activity.getString(R.string.please_enter_aadhar_number), error(aadhaar));

        // An Aadhaar with no linked PAN gives a toast and leaves the screen open for another try.
        aadhaar.setText("999999999999");
        activity.onSendClick(null);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("No PAN is linked to this Aadhaar", ShadowToast.getTextOfLatestToast());

        aadhaar.setText("567856785678");
        // Moves the clock on two seconds so this send is not within two seconds of the refused
        // one.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        activity.onSendClick(null);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog message is the pan_number label, then ": ", then the PAN.
        assertEquals(activity.getString(R.string.pan_number) + ": BNZPS5678Q", shadowOf(dialog).getMessage().toString());
        // The neutral button, not the positive one, closes the screen.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theOfflinePanMenuOpensEachPart() {
        // The menu takes its action bar title from the ServiceStatus extra, which here is Offline
        // PAN.
        ServiceStatus offline = new ServiceStatus("Offline PAN", true, "30", "", "4", "1", "0");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PanMenu.class).putExtra("ServiceStatus", offline);
        PanMenu activity = Robolectric.buildActivity(PanMenu.class, intent).setup().get();
        assertEquals("Offline PAN", activity.getSupportActionBar().getTitle().toString());

        // New PAN and correction both open PanForm and differ only in the PanType extra.
        activity.onNewPanClick(null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PanForm.class.getName(), started.getComponent().getClassName());
        assertEquals("NEW PAN", started.getStringExtra("PanType"));
        activity.onCorrectionClick(null);
        assertEquals("CORRECTION PAN", shadowOf(activity).getNextStartedActivity().getStringExtra("PanType"));
        activity.onPanReportClick(null);
        assertEquals(PanReport.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Tracking opens an ACTION_VIEW intent, and downloading starts an implicit intent with no
        // component.
        activity.onTrackPanClick(null);
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        activity.onDownloadPanClick(null);
        assertNull(shadowOf(activity).getNextStartedActivity().getComponent());
    }
}
