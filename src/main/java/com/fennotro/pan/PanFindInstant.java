/*
 * Sends a single Aadhaar number to the PAN_FIND_INSTANT path and shows the returned PAN.
 * onSendClick validates the field and builds a one-entry map, with the value passed through
 * Global.encrypt, for ServerRequest. The reply arrives at onResponse, which opens a dialog with
 * the server's "op_ref" value on success or shows the message as an error toast otherwise.
 */
package com.fennotro.pan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.R;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;

import java.util.HashMap;

import org.json.JSONObject;

public class PanFindInstant extends AppCompatActivity implements ServerResponseListener {

    /**
     * Bound in onCreate and read by both checkInput and onSendClick.
     */
    private TextInputEditText AadhaarNumber;
    private Button btnSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pan_find_instant);

        getSupportActionBar().setTitle(R.string.pan_find_instant);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        AadhaarNumber = findViewById(R.id.txtAadhaarNumber);
        btnSend = findViewById(R.id.btnSend);

        ClickGuard.guard(btnSend);
    }

    /**
     * Applies the same three Aadhaar checks as the other Aadhaar forms, in order: not blank,
     * digits only, exactly 12 characters. Only the first failure is reported.
     */
    private Boolean checkInput() {
        Boolean valid = true;

        String aadhaarNumber = AadhaarNumber.getText().toString().trim();

        if (aadhaarNumber.equals("")) {
            AadhaarNumber.setError(getResources().getString(R.string.please_enter_aadhar_number));
            AadhaarNumber.requestFocus();
            valid = false;
        } else if (!aadhaarNumber.matches("[0-9]+")) {
            AadhaarNumber.setError(getResources().getString(R.string.please_enter_valid_aadhar_number));
            AadhaarNumber.requestFocus();
            valid = false;
        } else if (aadhaarNumber.length() != 12) {
            AadhaarNumber.setError(getResources().getString(R.string.please_enter_valid_aadhar_number));
            AadhaarNumber.requestFocus();
            valid = false;
        }

        return valid;
    }

    /**
     * No listener is set for this in code. Its public View parameter matches what a layout onClick
     * attribute requires.
     */
    public void onSendClick(View v) {
        if (checkInput()) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("aadhaar_number", Global.encrypt(AadhaarNumber.getText().toString().trim()));

            // The request's reply is delivered to onResponse below.
            ServerRequest request = new ServerRequest(this, this, URLPaths.PAN_FIND_INSTANT, hashMap, this, true);
            request.execute();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onResponse(String response, boolean error) {
        // Error replies are ignored here, and parse failures or missing keys are caught and only
        // logged.
        if (!error) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");
                if (status.equals("1")) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(this);
                    // The PAN shown to the user is read from the reply's "op_ref" key. A missing
                    // key throws into the catch below, so no dialog appears.
                    alert.setMessage(getResources().getString(R.string.pan_number) + ": " + jsonObject.getString("op_ref"));
                    // Because the dialog cannot be cancelled, the only way out is OK, which closes
                    // the activity.
                    alert.setCancelable(false);
                    alert.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    alert.create().show();
                } else Global.showToast(this, ToastType.ERROR, message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
