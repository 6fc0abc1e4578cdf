/*
 * Collects a customer's email address, checks it on the device, then asks the server whether the
 * address is already registered. Only a reply of DOES_NOT_EXIST leads generateOTP to request an
 * email OTP. A successful OTP reply forwards the mobile number, email, OTP and refer code to
 * CustomerVerifyEmailOTP and closes this screen. Because the activity itself is the response
 * listener, SERVER_RESPONSE is set before each request, and onResponse reads it to tell the email
 * check from the OTP request.
 */
package com.fennotro;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.data.ClickGuard;
import com.fennotro.data.Global;
import com.fennotro.data.ResponseCodes;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;

import java.util.HashMap;

public class CustomerEmailVerification extends AppCompatActivity implements ServerResponseListener {

    private EditText txtEmailID;
    private Button btnSend;
    /**
     * The mobile number and refer code stay empty unless the launching intent carries both
     * MobileNumber and ReferCode.
     */
    private String MobileNumber = "";
    private Integer SERVER_RESPONSE = 0;
    private final Integer POST_EMAIL_ID = 3;
    private final Integer CHECK_EMAIL_ID = 4;

    private String refer_code ="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_email_verification);

        txtEmailID = findViewById(R.id.txtEmailID);
        btnSend = findViewById(R.id.btnSend);

        Intent intent = getIntent();
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("ReferCode")) {
            MobileNumber = intent.getStringExtra("MobileNumber");
            refer_code = intent.getStringExtra("ReferCode");
        }

        ClickGuard.guard(btnSend);
    }

    /**
     * On send button click check validation
     */
    public void onSendClick(View view) {
        // A request is sent only when the local check passes, so empty or badly formed addresses
        // never reach the server.
        if (checkEmailInput()) {

            HashMap<String, String> map = new HashMap<>();
            map.put("email", Global.encrypt(txtEmailID.getText().toString().trim()));

            // The mode must be set before execute, since onResponse reads it to pick the email
            // check branch.
            SERVER_RESPONSE = CHECK_EMAIL_ID;
            ServerRequest request = new ServerRequest(CustomerEmailVerification.this, CustomerEmailVerification.this, URLPaths.CHECK_EMAIL_ID_URL, map, CustomerEmailVerification.this, true);
            request.execute();
        }
    }

    /**
     * Validation check for edit text entry.
     */
    private Boolean checkEmailInput() {
        Boolean isValid = false;
        if (txtEmailID.getText().toString().trim().equals("")) {
            txtEmailID.setError(getResources().getString(R.string.please_enter_email_id));
            txtEmailID.requestFocus();
        } else if (!txtEmailID.getText().toString().trim().equals("") && !Patterns.EMAIL_ADDRESS.matcher(txtEmailID.getText().toString().trim()).matches()) {
            txtEmailID.setError(getResources().getString(R.string.please_enter_valid_email_id));
            txtEmailID.requestFocus();
        } else {
            isValid = true;
        }
        return isValid;
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {

            if (SERVER_RESPONSE.compareTo(POST_EMAIL_ID) == 0) {
                // The codes "0" to "3" each show a toast and keep the user on this screen. Any
                // other string is taken as the OTP and passed on.
                if (response.equals("0")) {
                    Global.showToast(this, ToastType.WARNING, getResources().getString(R.string.regenerate_otp));
                } else if (response.equals("1")) {
                    Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.please_enter_valid_email_id));
                } else if (response.equals("2")) {
                    Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.please_enter_email_id));
                } else if (response.equals("3")) {
                    Global.showToast(this, ToastType.WARNING, getResources().getString(R.string.company_email_id_not_found));
                } else {
                    Intent intent = new Intent(CustomerEmailVerification.this, CustomerVerifyEmailOTP.class);
                    intent.putExtra("MobileNumber", MobileNumber);
                    intent.putExtra("EmailID", txtEmailID.getText().toString().trim());
                    intent.putExtra("OTP", response);
                    intent.putExtra("ReferCode", refer_code);
                    startActivity(intent);
                    // finish removes this screen, so going back from the OTP screen does not
                    // return here.
                    finish();
                }
            } else if (SERVER_RESPONSE.compareTo(CHECK_EMAIL_ID) == 0 ) {
                // Only DOES_NOT_EXIST moves on to OTP generation. EXISTS shows a warning, and any
                // other reply does nothing.
                if (response.equals(ResponseCodes.DOES_NOT_EXIST.toString())) {
                    generateOTP();
                } else if(response.equals(ResponseCodes.EXISTS.toString())) {
                    Global.showToast(this, ToastType.WARNING, getResources().getString(R.string.email_id_already_exists));
                }
            }
        }
    }

    /**
     * If email id is not found then generate otp
     */
    private void generateOTP() {
        HashMap<String, String> map = new HashMap<>();
        map.put("email", Global.encrypt(txtEmailID.getText().toString().trim()));

        // Switching the mode here sends the next reply to the POST_EMAIL_ID branch. The same
        // trimmed address is encrypted again for this request.
        SERVER_RESPONSE = POST_EMAIL_ID;
        ServerRequest request = new ServerRequest(CustomerEmailVerification.this, CustomerEmailVerification.this, URLPaths.GENERATE_EMAIL_OTP, map, CustomerEmailVerification.this, true);
        request.execute();
    }
}
