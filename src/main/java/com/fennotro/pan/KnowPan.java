/*
 * Collects an Aadhaar number, a customer name and a date of birth, checks the first two, and posts
 * all three to the KNOW_YOUR_PAN path through ServerRequest. The date field is filled from a
 * DatePickerDialog opened by onDobClick, which writes it as dd/MM/yyyy. onSendClick parses that
 * text again and sends it as yyyy-MM-dd. Every value passes through Global.encrypt before it goes
 * into the request map. The reply comes back to onResponse, which shows the server message and
 * closes the screen when status is "1".
 */
package com.fennotro.pan;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.R;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class KnowPan extends AppCompatActivity implements ServerResponseListener {

    /**
     * These are bound in onCreate, and every other method reads them, so none of them can run
     * before onCreate.
     */
    private TextInputEditText AadhaarNumber, CustomerName, dob;
    private Button btnSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_know_pan);

        getSupportActionBar().setTitle(R.string.know_your_pan);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        AadhaarNumber = findViewById(R.id.txtAadhaarNumber);
        CustomerName = findViewById(R.id.txtCustomerName);
        dob = findViewById(R.id.txtDob);
        btnSend = findViewById(R.id.btnSend);

        // Tapping the date field opens the picker instead of relying on typed input.
        dob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDobClick();
            }
        });

        ClickGuard.guard(btnSend, dob);
    }

    /**
     * Starts the picker on the date already in the field, or on today when the field is blank.
     * Text that does not parse as dd/MM/yyyy also falls back to today rather than failing.
     */
    private void onDobClick() {
        final Calendar c = Calendar.getInstance();

        if (!dob.getText().toString().trim().equals("")) {
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(dob.getText().toString().trim());
            } catch (ParseException e) {
                e.printStackTrace();
                date = new Date();
            }
            c.setTime(date);
        }

        // Calendar.MONTH is zero-based, the same as DatePickerDialog expects, so it is passed
        // through without adjustment.
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Date date;
                try {
                    // The picker's month is zero-based, so one is added. For example, picking 5
                    // March 1990 gives monthOfYear 2 and the string "5/3/1990", which format then
                    // pads to "05/03/1990".
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                } catch (ParseException e) {
                    e.printStackTrace();
                    date = new Date();
                }
                String formattedDate = new SimpleDateFormat("dd/MM/yyyy").format(date);

                dob.setText(formattedDate);
            }
        }, mYear, mMonth, mDay);

        // Caps the picker at the current moment, so a birth date in the future cannot be picked.
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        datePickerDialog.show();
    }

    /**
     * Stops at the first failing check, so only one field gets an error and the focus at a time.
     * The date of birth is not checked here.
     */
    private Boolean checkInput() {
        Boolean valid = true;

        String aadhaarNumber = AadhaarNumber.getText().toString().trim();
        String customerName = CustomerName.getText().toString().trim();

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
        } else if (customerName.equals("")) {
            CustomerName.setError(getResources().getString(R.string.please_enter_customer_name));
            CustomerName.requestFocus();
            valid = false;
        }

        return valid;
    }

    /**
     * Nothing in this class registers this handler. Its public signature taking a View is the form
     * a layout onClick attribute needs.
     */
    public void onSendClick(View v) {
        if (checkInput()) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("aadhaar_number", Global.encrypt(AadhaarNumber.getText().toString().trim()));
            hashMap.put("name", Global.encrypt(CustomerName.getText().toString().trim()));

            // If the date field is empty or does not parse, the ParseException leaves this as "",
            // and that empty value is still encrypted and sent.
            String dateOfBirth = "";
            try {
                Date dateOfBirthFrom = new SimpleDateFormat("dd/MM/yyyy").parse(dob.getText().toString().trim());
                // Converts the display form to the request form. For example, "05/03/1990" becomes
                // "1990-03-05".
                dateOfBirth = new SimpleDateFormat("yyyy-MM-dd").format(dateOfBirthFrom);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            hashMap.put("date_of_birth", Global.encrypt(dateOfBirth));

            ServerRequest request = new ServerRequest(this, this, URLPaths.KNOW_YOUR_PAN, hashMap, this, true);
            request.execute();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Does nothing when error is true. A malformed reply or a missing "status" or "message" key
     * throws, which is caught and only logged, so the user sees no feedback.
     */
    @Override
    public void onResponse(String response, boolean error) {
        if (!error) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");

                // On success the toast is shown before finish() closes this screen. Any other
                // status keeps the form open for another attempt.
                if (status.equals("1")) {
                    Global.showToast(KnowPan.this, ToastType.SUCCESS, message);
                    finish();
                } else Global.showToast(this, ToastType.ERROR, message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
