/*
 * Collects an amount to add, asks the server for a gateway order, and opens the returned page in
 * BhojwalGatewayOrder. onCreate first fetches the minimum amount; onPayAmountClick then checks the
 * input with checkUPIInput and sends the amount through Global.encrypt. SERVER_RESPONSE records
 * which request was sent last, and onResponse uses it to decide whether a reply holds the minimum
 * amount or the order result.
 */
package com.fennotro.add_money.bhojwal_gateway;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.R;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONObject;

public class BhojwalPayment extends AppCompatActivity implements ServerResponseListener {

    private EditText txtUPIAmount;
    private Button btnPayAmount;
    private TextView text1;

    /**
     * Stays empty until the minimum-amount reply arrives. An empty value parses to 0 in
     * checkUPIInput, so until then any positive amount passes.
     */
    private String MINIMUM_AMOUNT = "";

    /**
     * Set just before each request, and 0 until the first one. A reply is matched to its request
     * only through this value.
     */
    private Integer SERVER_RESPONSE = 0;
    private final Integer GET_MINIMUM_AMOUNT = 1;
    private final Integer UPI_PAYMENT_ORDER = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bhojwal_payment);

        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtUPIAmount = findViewById(R.id.txtUPIAmount);
        btnPayAmount = findViewById(R.id.btnPayAmount);
        text1 = findViewById(R.id.text1);

        getMinimumAmount();

        ClickGuard.guard(btnPayAmount);
    }

    public void onPayAmountClick(View view) {
        if(checkUPIInput()) {
            HashMap<String, String> params = new HashMap<>();
            params.put("amount", Global.encrypt(txtUPIAmount.getText().toString().trim()));

            // This must be set before execute so that the reply is read as an order result.
            SERVER_RESPONSE = UPI_PAYMENT_ORDER;

            ServerRequest request = new ServerRequest(this, this, URLPaths.BHOJWAL_GATEWAY_ORDER, params, this, true);
            request.execute();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Text that cannot be parsed counts as 0 and fails the first check. For example, with a
     * minimum of 50: an entry of abc shows please_enter_amount, 20 shows inst_1 with 50, and 50
     * passes because the check is strictly less than.
     */
    private Boolean checkUPIInput() {
        Boolean flag = true;

        String amount = txtUPIAmount.getText().toString().trim();

        Double _amount;
        Double _minimum_amount;

        try {
            _amount = Double.parseDouble(amount);
        } catch (Exception ignored) {
            _amount = 0.0;
        }

        try {
            _minimum_amount = Double.parseDouble(MINIMUM_AMOUNT);
        } catch (Exception ignored) {
            _minimum_amount = 0.0;
        }

        if (_amount.compareTo(0.0) <= 0) {
            flag = false;
            txtUPIAmount.setError(getResources().getString(R.string.please_enter_amount));
            txtUPIAmount.requestFocus();
        } else if (_amount.compareTo(_minimum_amount) < 0) {
            flag = false;
            txtUPIAmount.setError(getResources().getString(R.string.inst_1, MINIMUM_AMOUNT));
            txtUPIAmount.requestFocus();
        }

        return flag;
    }

    private void getMinimumAmount() {
        SERVER_RESPONSE = GET_MINIMUM_AMOUNT;

        HashMap<String, String> params = new HashMap<>();
        ServerRequest request = new ServerRequest(this, this, URLPaths.GET_MIN_AMOUNT, params, this, true);
        request.execute();
    }

    @Override
    public void onResponse(String output, boolean isError) {
        if (SERVER_RESPONSE.compareTo(GET_MINIMUM_AMOUNT) == 0) {
            try {
                JSONObject jsonObject = new JSONObject(output);

                BigDecimal fund_request_lock;
                try {
                    // A missing or non-numeric fund_request_lock becomes zero. The outer catch
                    // only runs when the reply is not a JSON object, and in that case
                    // MINIMUM_AMOUNT keeps its previous value.
                    fund_request_lock = new BigDecimal(jsonObject.getString("fund_request_lock"));
                } catch (Exception e) {
                    fund_request_lock = BigDecimal.ZERO;
                }

                // stripTrailingZeros followed by toPlainString turns 100.00 into 100, and also
                // keeps a value like 1E+2 as 100, so the hint never shows exponent notation.
                MINIMUM_AMOUNT = "" + fund_request_lock.stripTrailingZeros().toPlainString();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // This runs even when parsing failed, so the hint shows whatever MINIMUM_AMOUNT
            // already holds, which may be empty.
            text1.setText(getResources().getString(R.string.inst_1, MINIMUM_AMOUNT));
        } else if (SERVER_RESPONSE.compareTo(UPI_PAYMENT_ORDER) == 0) {
            try {
                JSONObject jsonObject = new JSONObject(output);

                // A status of 1 carries the page url; any other status carries a message for the
                // toast. finish closes this screen, so pressing back on the gateway page does not
                // return here.
                if (jsonObject.getString("status").equals("1")) {
                    String url = jsonObject.getString("url");

                    Intent i = new Intent(this, BhojwalGatewayOrder.class);
                    i.putExtra("url", url);
                    startActivity(i);

                    finish();
                } else {
                    String message = jsonObject.getString("message");
                    Global.showToast(this, ToastType.ERROR, message);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
