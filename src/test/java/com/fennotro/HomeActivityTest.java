/*
 * Robolectric tests for HomeActivity against the test backend. They cover the values it fills in,
 * which cards, tiles and menu items the server's data allows, where service tiles and the QR card
 * lead, and how a successful activation reloads the screen. open builds the activity and waits
 * until the recharge grid has tiles and the active services list is filled, since both need
 * backend replies. Tests change backend.data() before open to shape what the screen shows.
 */
package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import com.fennotro.add_money.bhojwal_gateway.BhojwalPayment;
import com.fennotro.data.Global;
import com.fennotro.data.ServiceStatus;
import com.fennotro.home.MobilePrepaid;
import com.fennotro.pan.offline_pan.PanMenu;
import com.fennotro.profile.Profile;
import com.fennotro.profile.ReferAndEarn;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

public class HomeActivityTest extends BackendTest {

    /**
     * Kept so that a test can later pause and resume the same activity.
     */
    private ActivityController<HomeActivity> controller;

    private HomeActivity open() {
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity activity = controller.get();
        GridLayout recharge = activity.findViewById(R.id.glRecharge);
        waitFor(() -> recharge.getChildCount() > 0 && HomeActivity.active_services_list.size() > 0);
        return activity;
    }

    /**
     * Finds a tile by the text of its textView child, and fails with the tile's name when no child
     * matches.
     */
    private static View tile(Activity activity, int grid, String name) {
        GridLayout layout = activity.findViewById(grid);
        for (int i = 0; i < layout.getChildCount(); i++) {
            View tile = layout.getChildAt(i);
            if (((TextView) tile.findViewById(R.id.textView)).getText().toString().equals(name)) {
                return tile;
            }
        }
        throw new AssertionError("no tile " + name);
    }

    @Test
    public void showsTheHomeScreenFilledFromTheBackend() {
        HomeActivity activity = open();

        assertEquals("1520.46", ((TextView) activity.findViewById(R.id.tvWalletBalance)).getText().toString());
        assertEquals("85.50", ((TextView) activity.findViewById(R.id.tvCommission)).getText().toString());
        assertEquals("0.00", ((TextView) activity.findViewById(R.id.tvODBalance)).getText().toString());
        assertEquals(3, ((GridLayout) activity.findViewById(R.id.glRecharge)).getChildCount());
        // Insurance is disabled, so only two bill payment tiles.
        assertEquals(2, ((GridLayout) activity.findViewById(R.id.glBillPayment)).getChildCount());
        // News items are joined into one line with five tab characters between them.
        assertEquals("Recharge cashback of 2% on all prepaid plans\t\t\t\t\tPAN services now open",
                ((TextView) activity.findViewById(R.id.tvNews)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.qr_layout).getVisibility());
        assertNotNull(activity.findViewById(R.id.slider_image));
        // showAlertImage is set to true before each test and turns false once the alert image has
        // been handled; the last dialog shown must then be showing.
        waitFor(() -> !HomeActivity.showAlertImage);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theHomeShowsOnlyWhatTheServerAllows() throws Exception {
        // Turning off qr_allowed hides the QR card. Setting every type "2" service to status "0"
        // hides the whole bill payment card, while recharge stays.
        backend.data().getJSONObject("gateway_status").put("qr_allowed", "0");
        for (int i = 0; i < backend.data().getJSONArray("services").length(); i++) {
            JSONObject service = backend.data().getJSONArray("services").getJSONObject(i);
            if (service.getString("type").equals("2")) {
                service.put("status", "0");
            }
        }
        HomeActivity activity = open();
        assertEquals(View.GONE, activity.findViewById(R.id.cvBillPayment).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cvRecharge).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.qr_layout).getVisibility());
    }

    @Test
    public void theMenuOffersReferAndEarnOnlyWhileItIsOn() throws Exception {
        HomeActivity activity = open();
        assertTrue(menu(activity).findItem(R.id.refer_layout).isVisible());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.refer_layout));
        assertEquals(ReferAndEarn.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The static service_status_list outlives the first activity, so it is cleared to make the
        // second open load the statuses again, now with refer turned off.
        backend.data().getJSONObject("refer").put("status", "0");
        HomeActivity.service_status_list.clear();
        HomeActivity second = open();
        assertFalse(menu(second).findItem(R.id.refer_layout).isVisible());
    }

    /**
     * Creates and then prepares the menu as the framework would, so visibility set in
     * onPrepareOptionsMenu takes effect.
     */
    private static Menu menu(HomeActivity activity) {
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    @Test
    public void aDefaultServiceOpensItsScreen() {
        HomeActivity activity = open();
        // Prepaid is an active service, so its tile opens its screen with a ServiceStatus extra
        // for service id 1.
        tile(activity, R.id.glRecharge, "Prepaid").performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MobilePrepaid.class.getName(), started.getComponent().getClassName());
        assertEquals("1", ((ServiceStatus) started.getSerializableExtra("ServiceStatus")).getService_id());

        tile(activity, R.id.glUtilities, "Offline PAN").performClick();
        assertEquals(PanMenu.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anInactiveServiceOpensActivationAndASuccessReloads() throws Exception {
        HomeActivity activity = open();
        // Electricity is not among the active services, so its tile opens ActivateServices
        // instead.
        tile(activity, R.id.glBillPayment, "Electricity").performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivateServices.class.getName(), started.getComponent().getClassName());

        // The backend is changed before the OK result arrives, so the reload that follows sees
        // service 5 as active and the new balance. Pause and resume then run the activity's resume
        // path.
        backend.data().getJSONArray("active_services").put("5");
        backend.data().getJSONObject("customer").put("balance", "1445.46");
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent());
        controller.pause().resume();
        TextView balance = activity.findViewById(R.id.tvWalletBalance);
        waitFor(() -> HomeActivity.active_services_list.contains("5") && balance.getText().toString().equals("1445.46"));
        assertFalse(HomeActivity.service_status_list.isEmpty());
    }

    @Test
    public void theQRCardNeedsAVerifiedKYC() {
        HomeActivity activity = open();
        // The KYC status can arrive after the grids are filled, so the test waits for it before
        // clicking the QR card.
        waitFor(() -> Global.user.getKyc_status() != null);
        activity.findViewById(R.id.qr_layout).performClick();
        assertEquals(BhojwalPayment.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // With status "0", the QR card asks first, and the positive button opens Profile with
        // is_qr_view instead of the payment screen.
        Global.user.setKyc_status("0");
        activity.findViewById(R.id.qr_layout).performClick();
        clickInDialog(dev.shreyaspatil.MaterialDialog.R.id.button_positive);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Profile.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("is_qr_view", false));
    }
}
