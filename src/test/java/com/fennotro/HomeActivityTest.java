package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeActivityTest extends BackendTest {

    @Test
    public void showsTheHomeScreenFilledFromTheBackend() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TextView balance = activity.findViewById(R.id.tvWalletBalance);
        GridLayout recharge = activity.findViewById(R.id.glRecharge);
        waitFor(() -> recharge.getChildCount() > 0);

        assertEquals("1520.46", balance.getText().toString());
        assertEquals("85.50", ((TextView) activity.findViewById(R.id.tvCommission)).getText().toString());
        assertEquals(3, recharge.getChildCount());
        assertEquals(2, ((GridLayout) activity.findViewById(R.id.glBillPayment)).getChildCount());
        assertTrue(((TextView) activity.findViewById(R.id.tvNews)).getText().toString().contains("PAN services now open"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.qr_layout).getVisibility());
    }
}
