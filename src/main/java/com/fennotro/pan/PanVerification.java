/*
 * Checks the format of a PAN typed by the user, sends it to the PAN_VERIFICATION path, and shows
 * the returned holder name. onVerifyClick gates the request on checkInput and passes the value
 * through Global.encrypt. onResponse handles the reply: on status "1" it opens a dialog with
 * "op_ref" as the holder name, otherwise it shows the server message as an error toast. Unlike the
 * other PAN screens, success keeps this activity open and clears the field for another lookup.
 */
package com.fennotro.pan;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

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

public class PanVerification extends AppCompatActivity implements ServerResponseListener {

    /**
     * Bound in onCreate and read by validation, sending and the success dialog's OK handler.
     */
    private TextInputEditText panNumber;
    private Button btnVerify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pan_verification);

        getSupportActionBar().setTitle(R.string.pan_verification);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        panNumber = findViewById(R.id.txtPanNumber);

        btnVerify = findViewById(R.id.btnVerify);
        ClickGuard.guard(btnVerify);
    }

    private Boolean checkInput() {
        Boolean valid = true;

        String panNo = panNumber.getText().toString().trim();

        if (panNo.equals("")) {
            panNumber.setError(getResources().getString(R.string.please_enter_pan_number));
            panNumber.requestFocus();
            valid = false;
        } else if (!panNo.matches("[A-Z]{5}[0-9]{4}[A-Z]{1}")) {
            panNumber.setError(getResources().getString(R.string.please_enter_valid_pan_number));
            panNumber.requestFocus();
            valid = false;
        }

        return valid;
    }

    /**
     * Not registered in code. Its public View signature suits a layout onClick attribute.
     */
    public void onVerifyClick(View v) {
        if (checkInput()) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("pan_number", Global.encrypt(panNumber.getText().toString().trim()));

            ServerRequest request = new ServerRequest(this, this, URLPaths.PAN_VERIFICATION, hashMap, this, true);
            request.execute();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Clearing the field on OK readies the form for the next PAN without leaving the screen.
     */
    private void showAlert(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setIcon(ContextCompat.getDrawable(this, R.drawable.baseline_check_circle_outline_24));

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                panNumber.setText("");
            }
        });

        builder.create().show();
    }

    @Override
    public void onResponse(String response, boolean error) {
        // Error replies produce nothing here. A malformed JSON reply or a missing key is caught
        // and only logged.
        if (!error) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");

                if (status.equals("1")) {
                    // The holder name comes from the reply's "op_ref" key, the same key the other
                    // PAN screens use for their results.
                    showAlert("Success", "Pan Holder Name : " + jsonObject.getString("op_ref"));
                } else Global.showToast(this, ToastType.ERROR, message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
