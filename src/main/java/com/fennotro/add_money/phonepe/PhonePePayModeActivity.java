/*
 * Lets the user pay an amount through a chosen UPI app using the PhonePe SDK. onCreate reads the
 * amount and merchant parameters from the launching intent, and lists the installed UPI apps only
 * when every extra is present and the payment mode is 9. Tapping an app builds a JSON pay request,
 * Base64-encodes it, signs it with a SHA-256 checksum and starts that app for a result.
 * onActivityResult pulls the status out of the returned text and, on SUCCESS, hands RESULT_OK back
 * to the caller and closes.
 */
package com.fennotro.add_money.phonepe;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.phonepe.intent.sdk.api.B2BPGRequest;
import com.phonepe.intent.sdk.api.B2BPGRequestBuilder;
import com.phonepe.intent.sdk.api.PhonePe;
import com.phonepe.intent.sdk.api.PhonePeInitException;
import com.phonepe.intent.sdk.api.UPIApplicationInfo;
import com.fennotro.R;
import com.fennotro.add_money.phonepe.data.UpiAppListAdapter;
import com.fennotro.data.Global;
import com.fennotro.data.ToastType;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.json.JSONObject;

public class PhonePePayModeActivity extends AppCompatActivity {

    private TextView tvAmount, tvNoApps;
    private RecyclerView upi_apps;
    private LinearLayout upi_layout, intentLayout;
    private UpiAppListAdapter upiAppListAdapter = null;
    /**
     * Request code that links the started payment app to the check in onActivityResult.
     */
    private static int B2B_PG_REQUEST_CODE = 777;

    /**
     * Filled from intent extras in onCreate; they stay empty strings if any extra is missing, and
     * in that case the app list is never shown.
     */
    private String mid = "", salt = "", index = "", order_id = "", callback_url = "";
    /**
     * Used both inside the checksum input and as the request URL, so the two must stay the same.
     */
    private String apiEndPoint = "/pg/v1/pay";

    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_pe_pay_mode);

        tvAmount = findViewById(R.id.tvAmount);
        upi_apps = findViewById(R.id.upi_apps);
        upi_layout = findViewById(R.id.upi_layout);
        intentLayout = findViewById(R.id.intentLayout);
        tvNoApps = findViewById(R.id.tvNoApps);

        // Hidden by default so the app list appears only for payment mode 9.
        upi_layout.setVisibility(View.GONE);

        Intent intent = getIntent();
        // All seven extras must be present; if one is missing nothing is read and the screen stays
        // on the bare layout.
        if (intent.hasExtra("amount") && intent.hasExtra("payment_mode") && intent.hasExtra("mid") && intent.hasExtra("salt") && intent.hasExtra("index") && intent.hasExtra("order_id") && intent.hasExtra("callback_url")) {
            tvAmount.setText(intent.getStringExtra("amount"));
            int paymentMode = intent.getIntExtra("payment_mode", 0);
            mid = intent.getStringExtra("mid");
            salt = intent.getStringExtra("salt");
            index = intent.getStringExtra("index");
            order_id = intent.getStringExtra("order_id");
            callback_url = intent.getStringExtra("callback_url");
            if (paymentMode == 9) {
                upi_layout.setVisibility(View.VISIBLE);
                setUpiIntentItems();
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private void setUpiIntentItems() {
        try {
            // The user id is given to the SDK as flow id before the app query; any SDK failure
            // here falls into the catch and shows a generic error toast.
            PhonePe.setFlowId(Global.user.getId());
            List<UPIApplicationInfo> resolveInfoList = PhonePe.getUpiApps();
            // With a null or empty list the picker is hidden and the no-apps message is shown
            // instead.
            if (resolveInfoList != null && resolveInfoList.size() > 0) {
                upiAppListAdapter = new UpiAppListAdapter(resolveInfoList, new UpiAppListAdapter.OnClickUpiApp() {
                    @Override
                    public void onClick(UPIApplicationInfo upiApplicationInfo, boolean isLast) {
                        // The isLast flag is ignored; each tap starts a payment aimed at that
                        // app's package.
                        generateUpiIntentCheckSum(upiApplicationInfo.getPackageName());
                    }
                });
                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
                upi_apps.setLayoutManager(layoutManager);
                upi_apps.setAdapter(upiAppListAdapter);
            } else {
                intentLayout.setVisibility(View.GONE);
                tvNoApps.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.something_went_wrong));
        }
    }

    private void generateUpiIntentCheckSum(String packageName) {
        try {
            // The amount is read back from the displayed text and scaled by 100, so "150" is sent
            // as 15000; a value such as "150.50" throws NumberFormatException and ends in the
            // error toast.
            long amount = Long.parseLong(tvAmount.getText().toString().trim()) * 100;

            JSONObject json = new JSONObject();
            json.put("merchantId", mid);
            json.put("merchantTransactionId", order_id);
            json.put("merchantUserId", Global.user.getId());
            json.put("amount", amount);
            json.put("mobileNumber", Global.user.getMobile());
            json.put("callbackUrl", callback_url);

            // Paying with this payment instrument.
            JSONObject paymentInstrument = new JSONObject();
            paymentInstrument.put("type", "UPI_INTENT");
            paymentInstrument.put("targetApp", packageName);
            json.put("paymentInstrument", paymentInstrument);

            JSONObject deviceContext = new JSONObject();
            deviceContext.put("deviceOS", "ANDROID");
            json.put("deviceContext", deviceContext);

            // The request body is the Base64 of the UTF-8 JSON, and this same string is hashed for
            // the checksum below.
            String payloadBase64 = Base64.encodeToString(json.toString().getBytes("UTF-8"), Base64.DEFAULT);
            // Checksum is the hex SHA-256 of payload + endpoint + salt, then "###" and the index,
            // e.g. "<hex>###1" for index "1".
            String checksum = sha256(payloadBase64 + apiEndPoint + salt) + "###" + index;

            B2BPGRequest b2BPGRequest = new B2BPGRequestBuilder().setData(payloadBase64).setChecksum(checksum).setUrl(apiEndPoint).build();

            try {
                // Builds an intent for the chosen package; if the SDK is not initialised this
                // throws PhonePeInitException and only a toast is shown.
                Intent intent = PhonePe.getImplicitIntent(this, b2BPGRequest, packageName);
                startActivityForResult(intent, B2B_PG_REQUEST_CODE);
            } catch (PhonePeInitException e) {
                e.printStackTrace();
                Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.something_went_wrong));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.something_went_wrong));
        }
    }

    private String sha256(final String key) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        // getBytes() with no charset encodes with the platform default charset.
        digest.update(key.getBytes());
        return getHexString(digest.digest());
    }

    private String getHexString(byte[] digest) {
        StringBuilder buffer = new StringBuilder();
        for (byte b : digest) {
            // Adding 0x100 forces three hex digits so substring(1) keeps a zero-padded pair: byte
            // -1 gives 511 = "1ff" → "ff", byte 10 gives 266 = "10a" → "0a".
            buffer.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
        }
        return buffer.toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == B2B_PG_REQUEST_CODE) {
            try {
                // The result is a "::"-separated string; e.g. "x::status:SUCCESS::y" splits into
                // "x", "status:SUCCESS" and "y".
                String result = data.getExtras().getString("key_txn_result");
                String[] transactionResults = result.split("::");

                for (int i = 0; i < transactionResults.length; i++) {
                    String status = transactionResults[i].trim();
                    // Only the first piece starting with "status" is used; the text after its
                    // first colon is toasted whatever it says.
                    if (status.startsWith("status")) {
                        String[] statusArray = status.split(":");
                        String value = statusArray[1];

                        Global.showToast(this, ToastType.INFORMATION, value);
                        // Only SUCCESS, in any case, returns RESULT_OK and closes; other statuses
                        // leave the list open so another app can be tried.
                        if (value.equalsIgnoreCase("SUCCESS")) {
                            setResult(Activity.RESULT_OK, new Intent(PhonePePayModeActivity.this, AddMoneyPhonePe.class));
                            finish();
                        }
                        break;
                    }
                }
            } catch (Exception e){
                // Any failure here, such as a result intent without extras, is only logged and the
                // screen stays open.
                e.printStackTrace();
            }
        }
    }
}
