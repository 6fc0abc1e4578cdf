/*
 * Collects an amount and a payment mode, asks the server to create a PhonePe order, then
 * initialises the PhonePe SDK and passes the order details to PhonePePayModeActivity. onCreate
 * fetches the minimum amount and builds the mode list, which holds a single UPI entry only when
 * the pp_intent extra is true. SERVER_RESPONSE records which request was sent last, so onResponse
 * can tell the minimum-amount reply from the order reply. The order reply starts the next screen
 * for a result, and this screen closes when that result is RESULT_OK.
 */
package com.fennotro.add_money.phonepe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.phonepe.intent.sdk.api.PhonePe;
import com.phonepe.intent.sdk.api.models.PhonePeEnvironment;
import com.fennotro.R;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class AddMoneyPhonePe extends AppCompatActivity implements ServerResponseListener {

    private EditText txtUPIAmount;
    private Button btnPayAmount;
    private TextView text1;
    private ListView lvPaymentModes;

    /**
     * Stays empty until the minimum-amount reply arrives. Empty parses to 0 in checkUPIInput, so
     * any positive amount passes before then.
     */
    private String MINIMUM_AMOUNT = "";

    /**
     * Set just before each request and 0 before the first one. onResponse relies only on this
     * value to tell replies apart.
     */
    private Integer SERVER_RESPONSE = 0;
    private final Integer GET_MINIMUM_AMOUNT = 1;
    private final Integer PHONEPE_REQUEST = 2;

    /**
     * Both values come from the launching intent and decide whether the UPI row is listed and what
     * note it shows.
     */
    private Boolean upi = false;
    private String upi_msg = "";
    /**
     * onActivityResult matches on this code to recognise the result from PhonePePayModeActivity.
     */
    private int PHONE_PE_REQ_CODE = 2324;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money_phone_pe);

        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtUPIAmount = findViewById(R.id.txtUPIAmount);
        btnPayAmount = findViewById(R.id.btnPayAmount);
        text1 = findViewById(R.id.text1);
        lvPaymentModes = findViewById(R.id.lvPaymentModes);

        ClickGuard.guard(btnPayAmount);

        getMinimumAmount();

        Intent i = getIntent();
        if(i.hasExtra("pp_intent")) {
            upi = i.getBooleanExtra("pp_intent", false);
        }
        if(i.hasExtra("pp_intent_msg")) {
            upi_msg = i.getStringExtra("pp_intent_msg");
        }

        // When pp_intent is absent or false, this list stays empty. Any amount that passes the
        // first two checks in checkUPIInput then fails with please_select_payment_mode, so no
        // order can be requested.
        ArrayList<PayMode> pay_modes = new ArrayList<>();
        if(upi) {
            // 9 is the pay_mode value that is passed on as payment_mode to PhonePePayModeActivity.
            pay_modes.add(new PayMode(9, R.drawable.ic_upi_icon, R.string.upi, upi_msg));
        }

        ListAdapter adapter = new ListAdapter(this,  R.layout.payment_mode_view, pay_modes);
        lvPaymentModes.setAdapter(adapter);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void onPayAmountClick(View view) {
        if(checkUPIInput()) {
            HashMap<String, String> params = new HashMap<>();
            params.put("amount", Global.encrypt(txtUPIAmount.getText().toString().trim()));

            // This must be set before execute so that the reply is read as an order result rather
            // than a minimum amount.
            SERVER_RESPONSE = PHONEPE_REQUEST;

            ServerRequest request = new ServerRequest(this,  this, URLPaths.PHONEPE_REQUEST, params, this,true);
            request.execute();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other result, including the user going back, leaves this screen open with the
        // entered amount.
        if (requestCode == PHONE_PE_REQ_CODE && resultCode == RESULT_OK) {
            finish();
        }
    }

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

        // The adapter starts with selected_index 0, so a listed row counts as chosen even without
        // a tap. The value stays -1 only when there is no adapter or the list is empty.
        ListAdapter adapter = (ListAdapter) lvPaymentModes.getAdapter();
        int selected_index = -1;
        if(adapter != null && adapter.getCount() > 0) {
            selected_index = adapter.getSelected_index();
        }

        // For example, with a minimum of 50: an empty field shows please_enter_amount, 30 shows
        // inst_1 with 50, and 50 with a listed row passes.
        if (_amount.compareTo(0.0) <= 0) {
            flag = false;
            txtUPIAmount.setError(getResources().getString(R.string.please_enter_amount));
            txtUPIAmount.requestFocus();
        } else if (_amount.compareTo(_minimum_amount) < 0) {
            flag = false;
            txtUPIAmount.setError(getResources().getString(R.string.inst_1, MINIMUM_AMOUNT));
            txtUPIAmount.requestFocus();
        } else if (selected_index < 0) {
            flag = false;
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.please_select_payment_mode));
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
                    // A missing or non-numeric fund_request_lock becomes zero. stripTrailingZeros
                    // then prints 100.00 as 100 in the hint.
                    fund_request_lock = new BigDecimal(jsonObject.getString("fund_request_lock"));
                } catch (Exception e) {
                    fund_request_lock = BigDecimal.ZERO;
                }

                MINIMUM_AMOUNT = "" + fund_request_lock.stripTrailingZeros().toPlainString();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // This runs even when the reply was not JSON, and then shows the previous value of
            // MINIMUM_AMOUNT.
            text1.setText(getResources().getString(R.string.inst_1, MINIMUM_AMOUNT));
        } else if (SERVER_RESPONSE.compareTo(PHONEPE_REQUEST) == 0) {
            try {
                JSONObject jsonObject = new JSONObject(output);

                // On status 1 the data object must carry mid, salt, index, order_id and
                // callback_url. A missing key throws, which is caught and logged, so nothing
                // opens.
                if (jsonObject.getString("status").equals("1")) {
                    JSONObject jo = jsonObject.getJSONObject("data");
                    String merchantId = jo.getString("mid");
                    String saltKey = jo.getString("salt");
                    String saltIndex = jo.getString("index");
                    String transactionId = jo.getString("order_id");
                    String callbackURL = jo.getString("callback_url");
                    String appId = "YOUR_PHONEPE_APP_ID";

                    PhonePeEnvironment environment = PhonePeEnvironment.RELEASE;
                    // The SDK is initialised with the merchant id from this reply before the next
                    // screen starts.
                    PhonePe.init(this, environment, merchantId, appId);

                    ListAdapter adapter = (ListAdapter)lvPaymentModes.getAdapter();
                    // The list holds at most one row and this branch is reached only after
                    // checkUPIInput found a row, so this index is 0.
                    PayMode pp = adapter.getItem(adapter.getSelected_index());

                    Intent intent = new Intent(this, PhonePePayModeActivity.class);
                    // The amount is re-read as plain text from the field, not the encrypted value
                    // sent to the server. Any edit made while the request was pending is carried
                    // over.
                    intent.putExtra("amount", txtUPIAmount.getText().toString().trim());
                    intent.putExtra("payment_mode", pp.pay_mode);
                    intent.putExtra("mid", merchantId);
                    intent.putExtra("salt", saltKey);
                    intent.putExtra("index", saltIndex);
                    intent.putExtra("order_id", transactionId);
                    intent.putExtra("callback_url", callbackURL);
                    // Starting for a result links the outcome to PHONE_PE_REQ_CODE, so
                    // onActivityResult can close this screen when it succeeds.
                    startActivityForResult(intent, PHONE_PE_REQ_CODE);
                } else {
                    Global.showToast(this, ToastType.ERROR, jsonObject.getString("message"));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One row of the mode list: pay_mode is the code forwarded to the next screen, drawable and
     * title are resource ids, and msg is the note shown in the row.
     */
    private class PayMode {
        int pay_mode;
        int drawable;
        int title;
        String msg;

        public PayMode(int pay_mode, int drawable, int title, String msg) {
            this.pay_mode = pay_mode;
            this.drawable = drawable;
            this.title = title;
            this.msg = msg;
        }
    }

    private class ListAdapter extends ArrayAdapter<PayMode> {
        private Context context;
        private int resource;
        private ArrayList<PayMode> list;
        /**
         * Starts at 0, so the first row is highlighted and selected before any tap.
         */
        private int selected_index = 0;

        public ListAdapter(@NonNull Context context, int resource, @NonNull ArrayList<PayMode> objects) {
            super(context, resource, objects);
            this.context = context;
            this.resource = resource;
            this.list = objects;
        }

        @NonNull
        @Override
        public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // A new row is inflated on every call, so the highlight and the click listener always
            // match the current position.
            convertView = inflater.inflate(resource, null);

            ImageView ivImage = convertView.findViewById(R.id.ivImage);
            TextView tvPaymentMode = convertView.findViewById(R.id.tvPaymentMode);
            RelativeLayout background_layout = convertView.findViewById(R.id.background_layout);
            LinearLayout triangle_layout = convertView.findViewById(R.id.triangle_layout);
            TextView tvMessage = convertView.findViewById(R.id.tvMessage);

            PayMode pp = list.get(position);

            ivImage.setImageResource(pp.drawable);
            tvPaymentMode.setText(pp.title);
            tvMessage.setText(pp.msg);

            // Highlight the selected payment mode
            if (selected_index == position) {
                // Every row is redrawn on each notifyDataSetChanged, so the non-selected branch
                // must reset the border and hide the triangle to clear an old highlight.
                background_layout.setBackground(context.getResources().getDrawable(R.drawable.background_white_color1_border, null));
                triangle_layout.setVisibility(View.VISIBLE);
            } else {
                background_layout.setBackground(context.getResources().getDrawable(R.drawable.background_white_gray_border, null));
                triangle_layout.setVisibility(View.GONE);
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Storing the index and redrawing all rows moves the highlight in one step.
                    selected_index = position;
                    notifyDataSetChanged();
                }
            });

            ClickGuard.guard(convertView);
            return convertView;
        }

        /**
         * Read by checkUPIInput and onResponse. It is never reset, so it keeps the last tapped
         * row, or 0 if no row was tapped.
         */
        public int getSelected_index() {
            return selected_index;
        }
    }


}
