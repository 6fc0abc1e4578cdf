/*
 * Lists the customer's recharge transactions fetched from URLPaths.TRANSACTION_HISTORY_URL.
 * onCreate sends one request at once, narrowed to a single recharge when the launching intent
 * carries a recharge_id extra. The search button sends another, narrowed by the number typed into
 * txtNumber. Every request carries the encrypted Global.CUSTOMER_ID. Replies land in onResponse,
 * which shows the list and passes the body to parseTransactionJSON to build Transaction rows for
 * TransactionAdapter.
 */
package com.fennotro.reports;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.R;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.Transaction;
import com.fennotro.data.TransactionAdapter;
import com.fennotro.data.URLPaths;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionHistory extends AppCompatActivity implements ServerResponseListener {

    private Button btnSearch;
    private EditText txtNumber;
    private ListView lvTransactionList;
    private ShimmerFrameLayout shimmer_layout;
    private RelativeLayout empty_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_history);

        getSupportActionBar().setTitle(R.string.transaction_history);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        txtNumber = findViewById(R.id.txtNumber);
        btnSearch = findViewById(R.id.btnSearch);
        lvTransactionList = findViewById(R.id.lvTransactionList);
        shimmer_layout = findViewById(R.id.shimmer_layout);
        empty_view = findViewById(R.id.empty_view);

        Intent intent = getIntent();
        // With a recharge_id extra only that recharge is requested; without one, the request holds
        // just the customer id. Both paths pass false as the last ServerRequest argument, while
        // onSearchClick passes true.
        if(intent.hasExtra("recharge_id")) {
            search(intent.getStringExtra("recharge_id"));
        } else {
            HashMap<String, String> data = new HashMap<>();
            data.put("id", Global.encrypt(Global.CUSTOMER_ID));

            lvTransactionList.setVisibility(View.GONE);
            shimmer_layout.setVisibility(View.VISIBLE);

            ServerRequest request = new ServerRequest(TransactionHistory.this, TransactionHistory.this, URLPaths.TRANSACTION_HISTORY_URL, data, this, false);
            request.execute();
        }
        ClickGuard.guard(btnSearch);
    }

    public boolean onSupportNavigateUp(){
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * The typed number is sent trimmed, and an empty field still sends "number" as an encrypted
     * empty string. Unlike search, this method leaves the list and shimmer visibility as they are.
     */
    public void onSearchClick(View view) {
        HashMap<String, String> data = new HashMap<>();
        data.put("id", Global.encrypt(Global.CUSTOMER_ID));
        data.put("number", Global.encrypt(txtNumber.getText().toString().trim()));

        ServerRequest request = new ServerRequest(TransactionHistory.this, TransactionHistory.this, URLPaths.TRANSACTION_HISTORY_URL, data, this, true);
        request.execute();
    }

    private void search(String recharge_id) {
        HashMap<String, String> data = new HashMap<>();
        data.put("id", Global.encrypt(Global.CUSTOMER_ID));
        data.put("recharge_id", Global.encrypt(recharge_id));

        lvTransactionList.setVisibility(View.GONE);
        shimmer_layout.setVisibility(View.VISIBLE);

        ServerRequest request = new ServerRequest(TransactionHistory.this, TransactionHistory.this, URLPaths.TRANSACTION_HISTORY_URL, data, this, false);
        request.execute();
    }

    /**
     * The body must be a JSON array at the top level. A body that is an object throws
     * JSONException, and the list is left empty.
     */
    private void parseTransactionJSON(String result) {
        ArrayList<Transaction> transactions = new ArrayList<>();

        try{
            JSONArray array = new JSONArray(result);

            for(int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);

                // getString throws when a key is missing, which ends the loop; rows built before
                // that are kept.
                String operatorID = jsonObject.getString("operator_id");
                String operatorName = jsonObject.getString("operator_name");
                String rechargeNumber = jsonObject.getString("number");
                String recharge_status = jsonObject.getString("status");

                // An amount that isn't numeric is shown as 0 rather than dropping the row.
                String amt = jsonObject.getString("recharge_amount");
                BigDecimal rechargeAmount;
                try {
                    rechargeAmount = new BigDecimal(amt);
                } catch (Exception ex) {
                    rechargeAmount = BigDecimal.ZERO;
                }

                String txnID = jsonObject.getString("txn_id");
                String rechargeDate = jsonObject.getString("recharge_date");

                // If the date doesn't parse, the current time is used. It is then shown in 12-hour
                // form with an AM/PM marker.
                Date date = new Date();
                try {
                    date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(rechargeDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                String recharge_date = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date);

                String operatorReference = jsonObject.getString("operator_reference");
                String circleID = jsonObject.getString("circle_id");
                String circleName = jsonObject.getString("circle_name");
                String service = jsonObject.getString("service");
                String apiMessage = jsonObject.getString("api_message");
                String icon = jsonObject.getString("icon");
                // These keys may be absent, so each defaults to "" instead of throwing.
                String customerName = "";
                if(jsonObject.has("customer_name")) {
                    customerName = jsonObject.getString("customer_name");
                }
                String optional1 = "";
                if(jsonObject.has("optional1")) {
                    optional1 = jsonObject.getString("optional1");
                }
                String optional2 = "";
                if(jsonObject.has("optional2")) {
                    optional2 = jsonObject.getString("optional2");
                }
                String optional3 = "";
                if(jsonObject.has("optional3")) {
                    optional3 = jsonObject.getString("optional3");
                }
                String optional4 = "";
                if(jsonObject.has("optional4")) {
                    optional4 = jsonObject.getString("optional4");
                }

                // A JSON null number comes back from getString as the text "null" and is shown as
                // empty. The amount is trimmed of trailing zeros: "100.00" becomes 1E+2, and
                // toPlainString prints "100", while "1.50" prints "1.5".
                Transaction transaction = new Transaction(operatorID, operatorName, (!rechargeNumber.equals("null") ? rechargeNumber : ""), recharge_status, rechargeAmount.stripTrailingZeros().toPlainString(), txnID, recharge_date, operatorReference, circleID, circleName, service, apiMessage, icon, customerName, optional1, optional2, optional3, optional4);
                transactions.add(transaction);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A new adapter replaces any earlier list; with no rows, empty_view is shown.
        TransactionAdapter adapter = new TransactionAdapter(TransactionHistory.this, R.layout.list_item_transaction, transactions, false);
        lvTransactionList.setAdapter(adapter);
        lvTransactionList.setEmptyView(empty_view);
    }

    @Override
    public void onResponse(String result, boolean isException) {
        // The list is shown and filled only for a reply without an exception. On an exception, the
        // views stay as the request left them.
        if(!isException) {
            lvTransactionList.setVisibility(View.VISIBLE);
            shimmer_layout.setVisibility(View.GONE);
            parseTransactionJSON(result);
        }
    }
}
