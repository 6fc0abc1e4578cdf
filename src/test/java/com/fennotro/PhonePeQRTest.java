/*
 * Checks the QR add-money screen. On start it opens an amount dialog, and once a valid amount is
 * entered it shows a generated QR that can be saved or shared. The helper sets the static
 * Global.user before building the activity, then waits until the dialog holding the generate
 * button exists. Saving goes through DeviceFiles, which is registered as the MediaStore provider
 * so that the written bytes can be checked.
 */
package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennotro.add_money.phonepe.PhonePeQR;
import com.fennotro.data.Global;
import com.fennotro.data.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;


public class PhonePeQRTest extends BackendTest {

    private PhonePeQR openWithAmountDialog() {
        // Global.user is shared static state. It is set before setup so the header shows this
        // business name.
        Global.user = new User();
        Global.user.setBusiness_name("Ravi Mobile Point");
        PhonePeQR activity = Robolectric.buildActivity(PhonePeQR.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tvGenerateQR) != null);
        return activity;
    }

    @Test
    public void aGoodAmountShowsTheQRWhichCanBeSavedAndShared() {
        PhonePeQR activity = openWithAmountDialog();
        assertEquals("Ravi Mobile Point", ((TextView) activity.findViewById(R.id.tvCompanyName)).getText().toString());
        assertEquals("9000000001", ((TextView) activity.findViewById(R.id.tvCustomerCare)).getText().toString());

        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.txtUPIAmount)).setText("250");
        dialog.findViewById(R.id.tvGenerateQR).performClick();
        // After generation the button row becomes visible, the QR image has a drawable and the
        // amount dialog is dismissed.
        waitFor(() -> activity.findViewById(R.id.buttonLayout).getVisibility() == View.VISIBLE);
        assertNotNull(((ImageView) activity.findViewById(R.id.ivQR)).getDrawable());
        assertTrue(!dialog.isShowing());

        // Registers DeviceFiles under MediaStore.AUTHORITY so onSaveClick's write reaches it, and
        // DeviceFiles.saved can then be checked as non-empty.
        Robolectric.setupContentProvider(DeviceFiles.class, MediaStore.AUTHORITY);
        activity.onSaveClick(null);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(DeviceFiles.saved.length() > 0);

        // Sharing wraps a send intent in a chooser, and the wrapped intent carries the image as
        // EXTRA_STREAM.
        activity.onShareClick(null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertNotNull(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void theAmountDialogRefusesEmptyAndSmallAmountsAndCancelCloses() {
        PhonePeQR activity = openWithAmountDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView amount = dialog.findViewById(R.id.txtUPIAmount);
        dialog.findViewById(R.id.tvGenerateQR).performClick();
        // An empty amount gets please_enter_amount. 99.5 is below the minimum, so it gets inst_1
        // formatted with "100".
        assertEquals(activity.getString(R.string.please_enter_amount), amount.getError());
        amount.setText("99.5");
        dialog.findViewById(R.id.tvGenerateQR).performClick();
        assertEquals(activity.getString(R.string.inst_1, "100"), amount.getError());

        // Cancel closes the whole screen, not just the dialog.
        dialog.findViewById(R.id.tvCancel).performClick();
        assertTrue(activity.isFinishing());
    }
}
