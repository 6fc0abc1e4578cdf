/*
 * Robolectric tests of the report screens, run against the backend reached through BackendTest.
 * They cover the transaction history with its number and recharge filters, and the member and self
 * credit/debit reports with their date and name search and mark-paid action. Each test builds an
 * activity and waits for its list to get an adapter. It then reads rows through adapter.getView
 * and clicks them to check which activity starts. Before each new search the test sets the list's
 * adapter to null, so that waiting for a non-null adapter ends only after the new reply has been
 * shown.
 */
package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fennotro.data.Transaction;
import com.fennotro.reports.MemberCreditDebit;
import com.fennotro.reports.MemberCreditDebitDetails;
import com.fennotro.reports.TransactionHistory;
import com.fennotro.reports.TransactionHistoryDetails;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ReportsTest extends BackendTest {

    /**
     * Finds a ListView and returns only once it has an adapter, so the rows the caller reads come
     * from the screen's first load.
     */
    private static ListView loaded(android.app.Activity activity, int id) {
        ListView list = activity.findViewById(id);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void theHistoryListsTransactionsAndOpensOne() {
        TransactionHistory activity = Robolectric.buildActivity(TransactionHistory.class).setup().get();
        ListView list = loaded(activity, R.id.lvTransactionList);
        // With no number and no recharge filter the backend returns every transaction it holds,
        // five here.
        assertEquals(5, list.getAdapter().getCount());

        // newest first: RC1005, a refund
        View row = list.getAdapter().getView(0, null, list);
        // The backend walks its transaction array from the end, so row 0 is the last entry it
        // holds; the time is shown in 12-hour form with AM/PM.
        assertEquals("99", ((TextView) row.findViewById(R.id.tvAmount)).getText().toString());
        assertEquals("9876500001", ((TextView) row.findViewById(R.id.tvNumber)).getText().toString());
        assertEquals("17/12/2026 08:30:00 AM", ((TextView) row.findViewById(R.id.tvDate)).getText().toString());
        assertEquals("Vi", ((TextView) row.findViewById(R.id.tvOperator)).getText().toString());
        assertEquals(activity.getString(R.string.refund), ((TextView) row.findViewById(R.id.tvStatus)).getText().toString());
        // A second status label, failed, is checked on row 3.
        assertEquals(activity.getString(R.string.failed),
                ((TextView) list.getAdapter().getView(3, null, list).findViewById(R.id.tvStatus)).getText().toString());

        // Clicking row 0 must start TransactionHistoryDetails with that row's Transaction as the
        // serializable extra, checked by its ID.
        row.performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(TransactionHistoryDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("RC1005", ((Transaction) details.getSerializableExtra("Transaction")).getTransactionID());
    }

    @Test
    public void theHistorySearchesByNumberAndShowsWhenNothingMatches() {
        TransactionHistory activity = Robolectric.buildActivity(TransactionHistory.class).setup().get();
        ListView list = loaded(activity, R.id.lvTransactionList);
        ((EditText) activity.findViewById(R.id.txtNumber)).setText("9876500001");
        // Clearing the adapter matters: the old adapter would satisfy the wait at once, and the
        // count would then be read from the previous list.
        list.setAdapter(null);
        activity.onSearchClick(null);
        waitFor(() -> list.getAdapter() != null);
        // The backend keeps only transactions whose number equals the one sent exactly, two in its
        // data.
        assertEquals(2, list.getAdapter().getCount());

        ((EditText) activity.findViewById(R.id.txtNumber)).setText("1111111111");
        list.setAdapter(null);
        activity.onSearchClick(null);
        waitFor(() -> list.getAdapter() != null);
        // A number with no transactions still gets an adapter with zero rows, and the screen shows
        // its empty view.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void theHistoryOfOneRecharge() {
        // With the recharge_id extra, the backend keeps only the row whose txn_id equals the ID
        // sent, so one transaction comes back.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransactionHistory.class).putExtra("recharge_id", "RC1003");
        ListView list = loaded(Robolectric.buildActivity(TransactionHistory.class, intent).setup().get(), R.id.lvTransactionList);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Tata Play", ((Transaction) list.getAdapter().getItem(0)).getOperator());
    }

    /**
     * Today as yyyy-MM-dd, the form whose characters the backend compares as strings against the
     * report's from and to dates, using the first ten characters of each transfer_date.
     */
    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    @Test
    public void markPaidPaysAnAdvanceAndTheRowThenShowsPaid() throws Exception {
        // The data is changed before the activity is built, because the screen loads its report
        // during setup. Moving transfers 0 and 2 to today puts them in the default range, which
        // starts at today as the next assertion shows.
        JSONArray transfers = backend.data().getJSONArray("fund_transfers");
        transfers.getJSONObject(0).put("transfer_date", today() + " 10:15:00");
        transfers.getJSONObject(2).put("transfer_date", today() + " 11:20:00");
        MemberCreditDebit activity = Robolectric.buildActivity(MemberCreditDebit.class).setup().get();
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), ((EditText) activity.findViewById(R.id.txtFromDate)).getText().toString());
        ListView list = loaded(activity, R.id.lvReport);
        // Two rows, the transfers just moved into today's range.
        assertEquals(2, list.getAdapter().getCount());

        // Row 0 is an advance still unpaid, since marking it succeeds below, so its button is
        // enabled; row 1 has no button at all.
        View credit = list.getAdapter().getView(0, null, list);
        Button markPaid = credit.findViewById(R.id.btnMarkPaid);
        assertTrue(markPaid.isEnabled());
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.btnMarkPaid).getVisibility());

        // Cleared so that the wait below ends only when the list is reloaded after the mark.
        list.setAdapter(null);
        markPaid.performClick();
        waitFor(() -> list.getAdapter() != null);
        // The backend flips the transfer's payment_status from 1 to 2 and replies with this
        // message; marking it again would get "This transfer is already paid".
        assertEquals("Transfer FT201 marked as paid", ShadowToast.getTextOfLatestToast());
        // In the reloaded row the same button is disabled and reads the paid string.
        Button paid = list.getAdapter().getView(0, null, list).findViewById(R.id.btnMarkPaid);
        assertFalse(paid.isEnabled());
        assertEquals(activity.getString(R.string.paid), paid.getText().toString());

        // A member row still opens MemberCreditDebitDetails when clicked.
        list.getAdapter().getView(0, null, list).performClick();
        assertEquals(MemberCreditDebitDetails.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theReportsSearchByDatesAndNameAndSelfRowsDoNotOpen() {
        // A search over 1 to 17 December for "gita" keeps one transfer; the backend lower-cases
        // the text and matches it against the transferer or downline name or the mobile.
        MemberCreditDebit member = Robolectric.buildActivity(MemberCreditDebit.class).setup().get();
        ListView list = loaded(member, R.id.lvReport);
        ((EditText) member.findViewById(R.id.txtFromDate)).setText("01/12/2026");
        ((EditText) member.findViewById(R.id.txtToDate)).setText("17/12/2026");
        ((EditText) member.findViewById(R.id.txtNameMobile)).setText("gita");
        list.setAdapter(null);
        member.onSearchClick(null);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        assertFalse(list.getAdapter().getView(0, null, list).findViewById(R.id.btnMarkPaid).isEnabled());

        // isSelfReport switches the screen to the self report: the name/mobile field is hidden,
        // and the backend searches only transfers marked as self.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MemberCreditDebit.class).putExtra("isSelfReport", true);
        MemberCreditDebit self = Robolectric.buildActivity(MemberCreditDebit.class, intent).setup().get();
        assertEquals(View.GONE, self.findViewById(R.id.nameMobileLayout).getVisibility());
        ListView selfList = loaded(self, R.id.lvReport);
        ((EditText) self.findViewById(R.id.txtFromDate)).setText("01/12/2026");
        ((EditText) self.findViewById(R.id.txtToDate)).setText("17/12/2026");
        selfList.setAdapter(null);
        self.onSearchClick(null);
        waitFor(() -> selfList.getAdapter() != null);
        assertEquals(2, selfList.getAdapter().getCount());
        // performClick returns false when the row has no click listener, and no activity is
        // started, so self rows do not open details.
        assertFalse(selfList.getAdapter().getView(0, null, selfList).performClick());
        assertNull(shadowOf(self).getNextStartedActivity());
    }
}
