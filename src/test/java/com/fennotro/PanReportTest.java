/*
 * Exercises the PAN application report screen and its details page under Robolectric, against the
 * backend that BackendTest provides. The report's ListView gets an adapter only once results come
 * back, so every step that reads rows first waits for a non-null adapter. The search helper nulls
 * the adapter before it searches, so that wait cannot be met by the previous result. Row clicks
 * are captured as started intents, and each intent is fed into a new PanDetails activity to check
 * the details page.
 */
package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fennotro.data.URLPaths;
import com.fennotro.pan.offline_pan.data.PanModal;
import com.fennotro.reports.PanDetails;
import com.fennotro.reports.PanReport;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PanReportTest extends BackendTest {

    /**
     * Clears the adapter, runs the screen's search handler and waits for a new adapter; without
     * the reset, waitFor would see the old adapter and the asserts would read the previous result.
     */
    private static ListView search(PanReport report) {
        ListView list = report.findViewById(R.id.lvPanTransactionList);
        list.setAdapter(null);
        report.onSearchClick(null);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /**
     * Reads the token of the PanModal at a position, which is how the filter tests tell which
     * application was kept.
     */
    private static String token(ListView list, int position) {
        return ((PanModal) list.getAdapter().getItem(position)).getToken();
    }

    @Test
    public void theReportListsApplicationsAndARowOpensItsDetails() {
        PanReport report = Robolectric.buildActivity(PanReport.class).setup().get();
        ListView list = report.findViewById(R.id.lvPanTransactionList);
        // Setup alone triggers the first load, which lists two applications.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());

        View approved = list.getAdapter().getView(0, null, list);
        TextView status = approved.findViewById(R.id.tvStatus);
        assertEquals("Approved", status.getText().toString());
        // The status colour follows the status: the approved first row is green and the second row
        // is yellow.
        assertEquals(ContextCompat.getColor(report, R.color.green), status.getCurrentTextColor());
        assertEquals(ContextCompat.getColor(report, R.color.yellow),
                ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tvStatus)).getCurrentTextColor());

        // Clicking a row starts PanDetails; the captured intent is then replayed into a new
        // activity, so the page is built from the extras the row sent.
        approved.performClick();
        Intent details = shadowOf(report).getNextStartedActivity();
        assertEquals(PanDetails.class.getName(), details.getComponent().getClassName());
        PanDetails page = Robolectric.buildActivity(PanDetails.class, details).setup().get();
        assertEquals(4, ((LinearLayout) page.findViewById(R.id.container)).getChildCount());
        page.onViewReceiptClick(null);
        Intent chooser = shadowOf(page).getNextStartedActivity();
        // The receipt opens through a chooser whose wrapped intent carries PAN_RECEIPT_PATH
        // followed by PAN5001.pdf.
        assertEquals(URLPaths.PAN_RECEIPT_PATH + "PAN5001.pdf", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());

        list.getAdapter().getView(1, null, list).performClick();
        PanDetails pending = Robolectric.buildActivity(PanDetails.class, shadowOf(report).getNextStartedActivity()).setup().get();
        // The second row's details page hides the receipt button.
        assertEquals(View.GONE, pending.findViewById(R.id.btnViewReceipt).getVisibility());

        // opened without an application, its receipt button says there is none
        PanDetails empty = Robolectric.buildActivity(PanDetails.class).setup().get();
        empty.findViewById(R.id.btnViewReceipt).performClick();
        assertEquals(empty.getString(R.string.no_reciept_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theReportFiltersByDatesTransactionAndName() {
        PanReport report = Robolectric.buildActivity(PanReport.class).setup().get();
        waitFor(() -> ((ListView) report.findViewById(R.id.lvPanTransactionList)).getAdapter() != null);
        ((EditText) report.findViewById(R.id.txtFromDate)).setText("10/12/2026");
        ((EditText) report.findViewById(R.id.txtToDate)).setText("17/12/2026");
        // The date range set above leaves only PAN5002.
        ListView list = search(report);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("PAN5002", token(list, 0));

        ((EditText) report.findViewById(R.id.txtFromDate)).setText("");
        ((EditText) report.findViewById(R.id.txtTxnId)).setText("PAN5001");
        // With the from date cleared, filtering by transaction id returns PAN5001.
        list = search(report);
        assertEquals("PAN5001", token(list, 0));

        ((EditText) report.findViewById(R.id.txtTxnId)).setText("");
        ((EditText) report.findViewById(R.id.txtName)).setText("nobody");
        // A name that matches nothing gives an empty adapter, shows empty_view and raises a toast.
        list = search(report);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, report.findViewById(R.id.empty_view).getVisibility());
        assertEquals("No PAN applications found", ShadowToast.getTextOfLatestToast());
    }

}
