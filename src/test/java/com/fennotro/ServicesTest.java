/*
 * Robolectric tests of the service screens against the backend: activating services from
 * ActivateServices, and browsing, searching and activating from AllServices. Each test first sets
 * up HomeActivity and waits until its static active_services_list has entries, then builds the
 * screen under test. Some tests change the backend's active_services array directly, between
 * building a screen and acting on it, to steer what the backend replies.
 */
package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennotro.data.ServiceStatus;
import com.fennotro.home.MobilePrepaid;
import com.fennotro.home.Service;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ServicesTest extends BackendTest {

    /**
     * active_services_list is static, so it outlives the home activity; waiting for it to be
     * non-empty makes sure the home load has finished before the next screen is built.
     */
    private static void loadHome() {
        Robolectric.buildActivity(HomeActivity.class).setup();
        waitFor(() -> HomeActivity.active_services_list.size() > 0);
    }

    /**
     * Returns the checkbox in servicesLayout whose text equals name, so a missing row fails the
     * test with its name.
     */
    private static CheckBox row(ActivateServices activity, String name) {
        LinearLayout rows = activity.findViewById(R.id.servicesLayout);
        for (int i = 0; i < rows.getChildCount(); i++) {
            CheckBox box = rows.getChildAt(i).findViewById(R.id.checkbox);
            if (box.getText().toString().equals(name)) {
                return box;
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void activatingAPickedServiceClosesWithOk() {
        loadHome();
        ActivateServices activity = Robolectric.buildActivity(ActivateServices.class).setup().get();
        // enabled, non-default services only; the active one is checked and locked
        assertEquals(4, ((LinearLayout) activity.findViewById(R.id.servicesLayout)).getChildCount());
        assertTrue(row(activity, "PAN Find Instant").isChecked());
        assertFalse(row(activity, "PAN Find Instant").isEnabled());

        // Electricity is the only new pick. The backend adds an id only if the service is enabled,
        // not default and not active yet, and reports how many ids it added.
        row(activity, "Electricity").setChecked(true);
        activity.onSendRequestClick(null);
        // The screen closes itself after success, so the test waits for it to finish and then
        // checks RESULT_OK and the backend's message.
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("1 service(s) activated", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendingWithNoNewPickAsksForAPick() {
        // the active service's locked, checked row is not a pick
        loadHome();
        ActivateServices activity = Robolectric.buildActivity(ActivateServices.class).setup().get();
        // The toast is checked straight after the click with no wait, and the screen stays open.
        activity.onSendRequestClick(null);
        assertEquals(activity.getString(R.string.please_select_the_services_you_want_to_activate), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aRefusedActivationKeepsTheScreen() throws Exception {
        loadHome();
        ActivateServices activity = Robolectric.buildActivity(ActivateServices.class).setup().get();
        row(activity, "Electricity").setChecked(true);
        // Setting the backend's active list to 29 and 5 after the screen is built makes the picked
        // Electricity (service 5, as the last test shows) already active there. activateService
        // then adds nothing and answers status 0 with this message.
        backend.data().put("active_services", new JSONArray().put("29").put("5"));
        activity.onSendRequestClick(null);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("No new service to activate", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void searchingListsMatchingOperatorsAndOpensThePickedOne() {
        loadHome();
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), AllServices.class).putExtra("isSearchView", true);
        AllServices activity = Robolectric.buildActivity(AllServices.class, intent).setup().get();
        // isSearchView shows the search field, while the recharge grid still holds three tiles.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.searchView).getVisibility());
        assertEquals(3, ((GridLayout) activity.findViewById(R.id.glRecharge)).getChildCount());

        AutoCompleteTextView search = activity.findViewById(R.id.txtSearch);
        search.setText("airtel");
        // Typing fills the dropdown from the backend's operator search. It returns operators whose
        // lower-cased name contains the text and whose service is enabled, and three match
        // "airtel".
        waitFor(() -> search.getAdapter() != null && search.getAdapter().getCount() == 3);
        assertEquals("Airtel", search.getAdapter().getItem(0).toString());

        // The two picks open different screens: item 0 opens MobilePrepaid with its operator ID,
        // and item 1 opens Service with the ServiceStatus of Postpaid.
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MobilePrepaid.class.getName(), started.getComponent().getClassName());
        assertEquals("11", started.getStringExtra("OperatorID"));

        search.getOnItemClickListener().onItemClick(null, null, 1, 0);
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Service.class.getName(), started.getComponent().getClassName());
        assertEquals("Postpaid", ((ServiceStatus) started.getSerializableExtra("ServiceStatus")).getService_name());

        // the dropdown's own filter narrows the rows, and each row draws the operator it opens
        ArrayAdapter<?> shown = (ArrayAdapter<?>) search.getAdapter();
        // A Filter works asynchronously, hence the wait on the count before the row is drawn.
        shown.getFilter().filter("airtel d");
        waitFor(() -> shown.getCount() == 1);
        assertEquals("Airtel Digital TV", ((TextView) shown.getView(0, null, null).findViewById(R.id.tvOperatorName)).getText().toString());
    }

    @Test
    public void anInactiveServiceInAllServicesActivatesAndReloads() throws Exception {
        loadHome();
        AllServices activity = Robolectric.buildActivity(AllServices.class).setup().get();
        GridLayout bills = activity.findViewById(R.id.glBillPayment);
        // Tapping the first bill tile, a service not yet active, opens ActivateServices flagged
        // isAllServices instead of the service itself.
        bills.getChildAt(0).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivateServices.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("isAllServices", false));

        // The backend shows service 5 as active before the OK result is delivered, so the reload
        // that follows the result finds it active.
        backend.data().put("active_services", new JSONArray().put("29").put("5"));
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent());
        waitFor(() -> HomeActivity.active_services_list.contains("5"));
        assertEquals("Electricity", ((TextView) bills.getChildAt(0).findViewById(R.id.textView)).getText().toString());
    }
}
