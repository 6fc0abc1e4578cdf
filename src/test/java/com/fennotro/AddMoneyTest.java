/*
 * Robolectric tests for the add-money flows, run against the test backend that BackendTest resets
 * before each test. They cover which routes the home screen's chooser dialog offers and where each
 * leads, and the Bhojwal gateway's amount checks and the order page it opens. They also follow
 * PhonePe from amount entry through the pay-mode screen to a UPI app and back, what happens with
 * no UPI mode or no UPI app, and the UPI app list that opens add money or a store page. Before
 * asserting, each test uses waitFor until the backend's replies have been applied on the main
 * looper.
 */
package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.add_money.AddMoney;
import com.fennotro.add_money.SelectUPIApp;
import com.fennotro.add_money.bhojwal_gateway.BhojwalGatewayOrder;
import com.fennotro.add_money.bhojwal_gateway.BhojwalPayment;
import com.fennotro.add_money.phonepe.AddMoneyPhonePe;
import com.fennotro.add_money.phonepe.PhonePePayModeActivity;
import com.fennotro.data.Global;
import com.fennotro.data.UPIApp;
import com.fennotro.data.User;
import com.fennotro.profile.Profile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AddMoneyTest extends BackendTest {

    /**
     * Sets the shared Global.user directly, with KYC status "1", for screens opened without the
     * home screen's load. BackendTest clears Global.user before each test, so each test that needs
     * a user calls this.
     */
    private static void signIn() {
        Global.user = new User();
        Global.user.setId("FN1001");
        Global.user.setMobile("9876543210");
        Global.user.setBusiness_name("Ravi Mobile Point");
        Global.user.setKyc_status("1");
    }

    @Test
    public void theChooserShowsTheAllowedWaysAndOpensThem() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The chooser reads Global.user's KYC status, and the QR card only appears after a backend
        // reply, so the click waits for both.
        waitFor(() -> home.findViewById(R.id.qr_layout).getVisibility() == View.VISIBLE && Global.user != null && Global.user.getKyc_status() != null);
        home.findViewById(R.id.add_money_layout).performClick();
        // The dialog is ready once its UPI layout can be found. With this backend data, PhonePe is
        // the only UPI gateway route it shows.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.upi_layout) != null);
        android.app.Dialog chooser = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.phonepe_payment_gateway_layout).getVisibility());
        assertEquals(View.GONE, chooser.findViewById(R.id.upi_gateway_layout).getVisibility());
        assertEquals(View.GONE, chooser.findViewById(R.id.tez_upi_gateway_layout).getVisibility());
        assertEquals("Pay from any UPI app", ((TextView) chooser.findViewById(R.id.tvUPIAppMsg)).getText().toString());

        // PhonePe starts AddMoneyPhonePe in UPI-intent mode and dismisses the chooser. The same
        // dialog object is still clicked below, after it stops showing.
        chooser.findViewById(R.id.phonepe_payment_gateway_layout).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(AddMoneyPhonePe.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("pp_intent", false));
        assertEquals("UPI intent", started.getStringExtra("pp_intent_msg"));
        assertTrue(!chooser.isShowing());

        // With KYC status "1", the Bhojwal route opens BhojwalPayment at once.
        chooser.findViewById(R.id.bhojwal_gateway_layout).performClick();
        assertEquals(BhojwalPayment.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // With status "0", the route first shows a confirmation dialog. Its positive button opens
        // Profile with is_qr_view set instead of the gateway.
        Global.user.setKyc_status("0");
        chooser.findViewById(R.id.bhojwal_gateway_layout).performClick();
        clickInDialog(dev.shreyaspatil.MaterialDialog.R.id.button_positive);
        Intent kyc = shadowOf(home).getNextStartedActivity();
        assertEquals(Profile.class.getName(), kyc.getComponent().getClassName());
        assertTrue(kyc.getBooleanExtra("is_qr_view", false));
    }

    @Test
    public void theGatewayChecksTheAmountAndLoadsTheOrder() throws Exception {
        // Opened with no extras. The instruction text is filled from a backend reply and shows a
        // minimum of 100 through R.string.inst_1.
        BhojwalPayment activity = Robolectric.buildActivity(BhojwalPayment.class).setup().get();
        TextView hint = activity.findViewById(R.id.text1);
        waitFor(() -> hint.getText().length() > 0);
        assertEquals(activity.getString(R.string.inst_1, "100"), hint.getText().toString());

        EditText amount = activity.findViewById(R.id.txtUPIAmount);
        // The click handler is called directly with a null view. An empty amount gives the
        // enter-amount field error, and 50, below the shown minimum of 100, gives the minimum
        // message as the field error.
        activity.onPayAmountClick(null);
        assertEquals(activity.getString(R.string.please_enter_amount), amount.getError());
        amount.setText("50");
        activity.onPayAmountClick(null);
        assertEquals(activity.getString(R.string.inst_1, "100"), amount.getError());

        // Raising fund_request_lock to 1000 in the backend's customer data makes 500 pass the
        // local check of 100 but be refused by the server, which shows as a toast.
        backend.data().getJSONObject("customer").put("fund_request_lock", "1000");
        amount.setText("500");
        activity.onPayAmountClick(null);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Minimum amount is 1000", ShadowToast.getTextOfLatestToast());

        // At 100 again, the same 500 is accepted: BhojwalPayment finishes and starts
        // BhojwalGatewayOrder. That intent is then replayed into a new activity to check the URL
        // its WebView loads.
        backend.data().getJSONObject("customer").put("fund_request_lock", "100");
        activity.onPayAmountClick(null);
        waitFor(activity::isFinishing);
        Intent order = shadowOf(activity).getNextStartedActivity();
        assertEquals(BhojwalGatewayOrder.class.getName(), order.getComponent().getClassName());
        BhojwalGatewayOrder page = Robolectric.buildActivity(BhojwalGatewayOrder.class, order).setup().get();
        android.webkit.WebView web = page.findViewById(R.id.webView);
        String loaded = shadowOf(web).getLastLoadedUrl();
        // The loaded URL holds an order id that begins with GW and ends with the amount 500.
        assertTrue(loaded, loaded.startsWith(BuildConfig.BASE_URL + "gateway/pay?order=GW") && loaded.endsWith("&amount=500"));
        // the gateway's own redirects load in the page, not in a browser
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, BuildConfig.BASE_URL + "gateway/done"));
    }

    @Test
    public void phonePePaysThroughAnInstalledUpiAppAndSuccessClosesBothScreens() {
        signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddMoneyPhonePe.class).putExtra("pp_intent", true).putExtra("pp_intent_msg", "UPI intent");
        ActivityController<AddMoneyPhonePe> controller = Robolectric.buildActivity(AddMoneyPhonePe.class, intent).setup();
        AddMoneyPhonePe activity = controller.get();
        TextView hint = activity.findViewById(R.id.text1);
        waitFor(() -> hint.getText().length() > 0);
        // With pp_intent set, the pay mode list holds exactly one entry.
        assertEquals(1, ((ListView) activity.findViewById(R.id.lvPaymentModes)).getAdapter().getCount());

        EditText amount = activity.findViewById(R.id.txtUPIAmount);
        activity.onPayAmountClick(null);
        assertEquals(activity.getString(R.string.please_enter_amount), amount.getError());
        amount.setText("99");
        activity.onPayAmountClick(null);
        assertEquals(activity.getString(R.string.inst_1, "100"), amount.getError());
        // whole rupees only: the pay-mode screen reads the amount as a whole number
        amount.setText("");
        // Keys typed one at a time go through the field's input filtering: 5, 0 and 0 are kept and
        // the period is dropped, which leaves 500.
        for (int key : new int[]{KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_PERIOD}) {
            amount.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        }
        assertEquals("500", amount.getText().toString());
        activity.onPayAmountClick(null);
        // The order is created through the backend before PhonePePayModeActivity is started for a
        // result, so the test waits for that start. The mid extra is the merchant id the backend
        // returns, and order_id must be set.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent payMode = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PhonePePayModeActivity.class.getName(), payMode.getComponent().getClassName());
        assertEquals("FENNOTROMID", payMode.getStringExtra("mid"));
        assertNotNull(payMode.getStringExtra("order_id"));

        // one UPI app on this device
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // An activity that answers VIEW intents with the upi scheme is registered with the shadow
        // package manager, so the pay-mode screen's UPI app query finds exactly this one.
        filter.addDataScheme("upi");
        ComponentName upiApp = new ComponentName("com.example.upi", "com.example.upi.Pay");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(upiApp);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(upiApp, filter);

        PhonePePayModeActivity pay = Robolectric.buildActivity(PhonePePayModeActivity.class, payMode).setup().get();
        RecyclerView apps = pay.findViewById(R.id.upi_apps);
        assertEquals(1, apps.getAdapter().getItemCount());
        // The RecyclerView is not laid out here, so a row is created and bound by hand before its
        // click listener can fire.
        RecyclerView.ViewHolder row = apps.getAdapter().createViewHolder(apps, 0);
        apps.getAdapter().bindViewHolder(row, 0);
        row.itemView.performClick();
        // The click starts the UPI app for a result, addressed by its package, and passes a
        // checksum extra whose ending the test checks.
        Intent upi = shadowOf(pay).getNextStartedActivityForResult().intent;
        assertEquals("com.example.upi", upi.getPackage());
        assertTrue(upi.getStringExtra("checksum").endsWith("###1"));

        // A SUCCESS status in key_txn_result finishes the pay-mode screen. Its result code and
        // intent are then handed on to AddMoneyPhonePe, which finishes too.
        shadowOf(pay).receiveResult(upi, Activity.RESULT_OK, new Intent().putExtra("key_txn_result", "txnId:PP1::status:SUCCESS"));
        assertTrue(pay.isFinishing());
        shadowOf(activity).receiveResult(payMode, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutUpiNoPaymentStarts() {
        signIn();
        // opened without the UPI mode, no pay mode is there to pick
        AddMoneyPhonePe noMode = Robolectric.buildActivity(AddMoneyPhonePe.class).setup().get();
        TextView hint = noMode.findViewById(R.id.text1);
        waitFor(() -> hint.getText().length() > 0);
        ((EditText) noMode.findViewById(R.id.txtUPIAmount)).setText("500");
        // Without pp_intent no pay mode is listed, so a valid amount only toasts the select-mode
        // message.
        noMode.onPayAmountClick(null);
        assertEquals(noMode.getString(R.string.please_select_payment_mode), ShadowToast.getTextOfLatestToast());

        // The pay-mode screen is opened directly with every extra it reads. No UPI app is
        // registered in this test.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhonePePayModeActivity.class).putExtra("amount", "500").putExtra("payment_mode", 9)
                .putExtra("mid", "M").putExtra("salt", "S").putExtra("index", "1").putExtra("order_id", "PP1").putExtra("callback_url", "c");
        // The test initialises the PhonePe SDK itself, since no earlier screen in this test does.
        com.phonepe.intent.sdk.api.PhonePe.init(RuntimeEnvironment.getApplication(), com.phonepe.intent.sdk.api.models.PhonePeEnvironment.RELEASE, "M", "A");
        PhonePePayModeActivity pay = Robolectric.buildActivity(PhonePePayModeActivity.class, intent).setup().get();
        // With no UPI app found, the no-apps message is shown and the intent layout is hidden.
        assertEquals(View.VISIBLE, pay.findViewById(R.id.tvNoApps).getVisibility());
        assertEquals(View.GONE, pay.findViewById(R.id.intentLayout).getVisibility());
    }

    @Test
    public void anInstalledUpiAppOpensAddMoneyAndAMissingOneItsStorePage() {
        // Only the PhonePe package is installed, yet the list holds two apps; the second is not
        // installed.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.phonepe.app";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectUPIApp.class).putExtra("isDMT", true);
        SelectUPIApp activity = Robolectric.buildActivity(SelectUPIApp.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.lvUPIApps);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());

        // Tapping the installed app opens AddMoney with the chosen UPIApp, and carries over the
        // isDMT flag from this screen's intent.
        list.getAdapter().getView(0, null, list).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddMoney.class.getName(), started.getComponent().getClassName());
        assertEquals("PhonePe", ((UPIApp) started.getSerializableExtra("UPIApp")).getAppName());
        assertTrue(started.getBooleanExtra("isDMT", false));

        // Tapping the app that isn't installed opens its market page by package id.
        list.getAdapter().getView(1, null, list).performClick();
        assertEquals("market://details?id=com.google.android.apps.nbu.paisa.user", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
