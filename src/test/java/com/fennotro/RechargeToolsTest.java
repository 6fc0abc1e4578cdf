/*
 * Covers two DTH tools that share an operator grid: reporting a wrong recharge and sending a heavy
 * refresh. Both screens load their operators into a GridView adapter. A pick is made by clicking
 * the cell view the adapter builds, and the clock is then moved on two seconds so the next action
 * is not within two seconds of the tap. Each test walks the validation messages in the order the
 * screen checks them, then waits for the backend's reply to finish the screen or show a result.
 */
package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.fennotro.home.DTHWrongRecharge;
import com.fennotro.home.HeavyRefresh;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

public class RechargeToolsTest extends BackendTest {

    /**
     * Waits for the operator list to arrive before anything reads or taps the grid.
     */
    private static GridView operators(android.app.Activity activity) {
        GridView grid = activity.findViewById(R.id.gvOperators);
        waitFor(() -> grid.getAdapter() != null);
        return grid;
    }

    /**
     * Clicks the cell view that the adapter builds, which is the same view type the grid shows.
     */
    private static void pickOperator(GridView grid, int position) {
        grid.getAdapter().getView(position, null, grid).performClick();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
    }

    @Test
    public void aWrongDthRechargeIsReportedWhenItsRechargeIsFound() {
        DTHWrongRecharge activity = Robolectric.buildActivity(DTHWrongRecharge.class).setup().get();
        GridView grid = operators(activity);
        // The backend returns three operators.
        assertEquals(3, grid.getAdapter().getCount());
        EditText wrong = activity.findViewById(R.id.txtWrongNumber);
        EditText right = activity.findViewById(R.id.txtRightNumber);
        EditText description = activity.findViewById(R.id.txtDescription);

        // Checks run in order: operator, then wrong number, then right number, then whether the
        // two numbers differ, then description. Each step fixes one field and resubmits.
        activity.onSubmitClick(null);
        assertEquals(activity.getString(R.string.please_select_operator), ShadowToast.getTextOfLatestToast());
        pickOperator(grid, 0);
        activity.onSubmitClick(null);
        assertEquals(activity.getString(R.string.please_enter_wrong_number), wrong.getError().toString());
        wrong.setText("1234567890");
        activity.onSubmitClick(null);
        assertEquals(activity.getString(R.string.please_enter_right_number), right.getError().toString());
        right.setText("1234567890");
        activity.onSubmitClick(null);
        // Identical wrong and right numbers are refused on the right-number field.
        assertEquals(activity.getString(R.string.incorrect_and_correct_number_cannot_be_same), right.getError().toString());
        right.setText("1234567899");
        activity.onSubmitClick(null);
        assertEquals(activity.getString(R.string.please_enter_description), description.getError().toString());

        description.setText("Recharged the wrong box");
        activity.onSubmitClick(null);
        // A full report finishes the screen with the submitted toast.
        waitFor(activity::isFinishing);
        assertEquals(activity.getString(R.string.submitted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPassedOperatorIsPreselectedAndAnotherPickIsSent() {
        // The operator_id and number extras preset the operator and the wrong number.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DTHWrongRecharge.class).putExtra("operator_id", "42").putExtra("number", "1234567890");
        DTHWrongRecharge activity = Robolectric.buildActivity(DTHWrongRecharge.class, intent).setup().get();
        GridView grid = operators(activity);
        // laying the grid out selects the passed operator, so no tap is needed
        waitFor(() -> grid.getChildCount() > 0);
        EditText wrong = activity.findViewById(R.id.txtWrongNumber);
        assertEquals("1234567890", wrong.getText().toString());
        // The passed number fills the wrong-number field and the field is disabled, so it cannot
        // be edited.
        assertFalse(wrong.isEnabled());

        ((EditText) activity.findViewById(R.id.txtRightNumber)).setText("1234567899");
        ((EditText) activity.findViewById(R.id.txtDescription)).setText("Wrong digits");
        // With the preset operator the backend finds no matching recharge, so a toast is shown and
        // the screen stays.
        activity.onSubmitClick(null);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.recharge_of_incorrect_number_not_found), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // the recharge went to Tata Play: that pick holds through the grid's redraws
        pickOperator(grid, 0);
        // Lets 100 ms of main-looper work run, including grid redraws, before resending, so the
        // test checks that the new pick survives them.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        activity.onSubmitClick(null);
        waitFor(activity::isFinishing);
        assertEquals(activity.getString(R.string.submitted), ShadowToast.getTextOfLatestToast());
    }

    private static HeavyRefresh heavyRefresh() {
        // The heavy refresh screen takes its service through the service_id extra, which here is
        // "4".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HeavyRefresh.class).putExtra("service_id", "4");
        return Robolectric.buildActivity(HeavyRefresh.class, intent).setup().get();
    }

    @Test
    public void aHeavyRefreshShowsTheCustomerAndOkCloses() {
        HeavyRefresh activity = heavyRefresh();
        GridView grid = operators(activity);
        // Without an operator, proceeding only raises a toast. With one but no number, the error
        // goes on the number field.
        activity.onProceedClick(null);
        assertEquals(activity.getString(R.string.please_select_operator), ShadowToast.getTextOfLatestToast());
        pickOperator(grid, 0);
        EditText number = activity.findViewById(R.id.txtCustomerNumber);
        activity.onProceedClick(null);
        assertEquals(activity.getString(R.string.please_enter_customer_number), number.getError().toString());

        number.setText("1234567890");
        activity.onProceedClick(null);
        // The result dialog is recognised by its btnOk view, which excludes any other dialog that
        // shows up first.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnOk) != null);
        android.app.Dialog result = ShadowDialog.getLatestDialog();
        assertEquals("Heavy refresh sent to the set top box", ((TextView) result.findViewById(R.id.tvDescription)).getText().toString());
        assertEquals("Suresh Patel", ((TextView) result.findViewById(R.id.tvCustomerName)).getText().toString());
        assertEquals("Tata Play", ((TextView) result.findViewById(R.id.tvOperator)).getText().toString());
        // OK on a success closes the screen.
        result.findViewById(R.id.btnOk).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFailedHeavyRefreshKeepsTheScreen() {
        HeavyRefresh activity = heavyRefresh();
        // The second operator has no such customer, so the dialog reports a failure.
        pickOperator(operators(activity), 1);
        ((EditText) activity.findViewById(R.id.txtCustomerNumber)).setText("1234567890");
        activity.onProceedClick(null);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnOk) != null);
        android.app.Dialog result = ShadowDialog.getLatestDialog();
        assertEquals("No customer with this number at this operator", ((TextView) result.findViewById(R.id.tvDescription)).getText().toString());
        // OK on a failure only dismisses the dialog and keeps the screen for another try.
        result.findViewById(R.id.btnOk).performClick();
        assertFalse(result.isShowing());
        assertFalse(activity.isFinishing());
    }
}
