/*
 * Shows the user's PAN application records as a searchable list. onCreate binds the views and runs
 * search straight away, and the search button runs it again. search turns the dd/MM/yyyy filter
 * dates into yyyy-MM-dd, encrypts all four filters with Global.encrypt, and posts them to
 * URLPaths.PAN_REPORT with this activity as the listener. The reply comes back through onResponse,
 * which passes the body to parsePanJSON; that method builds PanModal rows for PanAdapter. The two
 * date pickers only fill the date fields, and nothing is fetched until search runs.
 */
package com.fennotro.reports;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.R;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;
import com.fennotro.data.TransactionStatus;
import com.fennotro.data.URLPaths;
import com.fennotro.pan.offline_pan.data.PanModal;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PanReport extends AppCompatActivity implements ServerResponseListener {

    /**
     * These are the filter inputs that search reads; the two date fields hold dd/MM/yyyy text,
     * which the date pickers write.
     */
    private EditText txtFromDate, txtToDate, txtTxnId, txtName;
    private Button btnSearch;
    /**
     * The shimmer is shown while a request is in flight and is swapped back for the list in
     * onResponse; empty_view is attached to the list in parsePanJSON.
     */
    private ShimmerFrameLayout shimmer_layout;
    private RelativeLayout empty_view;
    private ListView lvPanTransactionList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pan_report);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.pan_report));

        txtFromDate = findViewById(R.id.txtFromDate);
        txtToDate = findViewById(R.id.txtToDate);
        txtTxnId = findViewById(R.id.txtTxnId);
        txtName = findViewById(R.id.txtName);
        btnSearch = findViewById(R.id.btnSearch);
        shimmer_layout = findViewById(R.id.shimmer_layout);
        empty_view = findViewById(R.id.empty_view);
        lvPanTransactionList = findViewById(R.id.lvPanTransactionList);

        ClickGuard.guard(btnSearch, txtFromDate, txtToDate);

        // The first search uses whatever the filter fields hold when the screen is created.
        search();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up does the same as Back.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void onFromDateClick(View view) {
        final Calendar calendar = Calendar.getInstance();

        // An empty field opens the picker on today. Otherwise the picker starts on the date
        // already entered, and text that doesn't parse falls back to the current moment.
        if (!txtFromDate.getText().toString().trim().equals("")) {
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(txtFromDate.getText().toString().trim());
            } catch (ParseException e) {
                e.printStackTrace();
                date = new Date();
            }
            calendar.setTime(date);
        }

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int selectedyear, int selectedmonth, int selectedday) {
                Date date;
                try {
                    // DatePicker months are zero-based, hence the +1. The text is parsed and
                    // formatted again so it gets zero padding: day 5 with month index 2 becomes
                    // "5/3/..." and is written out as "05/03/...", the same pattern search parses.
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(selectedday + "/" + (selectedmonth + 1) + "/" + selectedyear);
                } catch (ParseException e) {
                    e.printStackTrace();
                    date = new Date();
                }
                String selectedDate = new SimpleDateFormat("dd/MM/yyyy").format(date);
                txtFromDate.setText(selectedDate);
            }
        }, year, month, day);
        // Picks are capped at the current moment, so no future date can be chosen.
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        datePickerDialog.show();
    }

    /**
     * Works like onFromDateClick for the end of the range, with the same parse fallback and
     * future-date cap, but it writes to txtToDate.
     */
    public void onToDateClick(View view) {
        final Calendar calendar = Calendar.getInstance();

        if (!txtToDate.getText().toString().trim().equals("")) {
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(txtToDate.getText().toString().trim());
            } catch (ParseException e) {
                e.printStackTrace();
                date = new Date();
            }
            calendar.setTime(date);
        }

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int selectedyear, int selectedmonth, int selectedday) {
                Date date;
                try {
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(selectedday + "/" + (selectedmonth + 1) + "/" + selectedyear);
                } catch (ParseException e) {
                    e.printStackTrace();
                    date = new Date();
                }
                String selectedDate = new SimpleDateFormat("dd/MM/yyyy").format(date);
                txtToDate.setText(selectedDate);
            }
        }, year, month, day);
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        datePickerDialog.show();
    }

    public void onSearchClick(View view) {
        search();
    }

    private void search() {
        // The list is hidden and the shimmer shown until onResponse reverses this.
        lvPanTransactionList.setVisibility(View.GONE);
        shimmer_layout.setVisibility(View.VISIBLE);

        HashMap<String, String> data = new HashMap<>();

        // An empty or unparsable field goes out as an empty string. A valid one is reordered, so
        // "05/03/..." in the field is sent as "...-03-05".
        String from_date = "";
        if (!txtFromDate.getText().toString().trim().equals("")) {
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(txtFromDate.getText().toString().trim());
                from_date = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        String to_date = "";
        if(!txtToDate.getText().toString().trim().equals("")) {
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(txtToDate.getText().toString().trim());
                to_date = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // All four values are encrypted before sending, empty ones included.
        data.put("from_date", Global.encrypt(from_date));
        data.put("to_date", Global.encrypt(to_date));
        data.put("txn_id", Global.encrypt(txtTxnId.getText().toString().trim()));
        data.put("name", Global.encrypt(txtName.getText().toString().trim()));

        // This activity is both the context and the listener, so the reply arrives in onResponse.
        ServerRequest request = new ServerRequest(this, this, URLPaths.PAN_REPORT, data, this, true);
        request.execute();
    }

    @Override
    public void onResponse(String result, boolean isException) {
        // The list comes back on every reply; it is only refilled when there was no exception.
        lvPanTransactionList.setVisibility(View.VISIBLE);
        shimmer_layout.setVisibility(View.GONE);
        if (!isException) {
            parsePanJSON(result);
        }
    }

    /**
     * This method turns the reply body into PanModal rows and always finishes by setting a new
     * adapter, so each call replaces the previous list.
     */
    private void parsePanJSON(String response) {
        ArrayList<PanModal> panList = new ArrayList<>();

        try {
            JSONObject jsonObject = new JSONObject(response);

            // Rows are read only when status is "1". Any other status shows the server's message
            // as a warning toast and leaves the list empty.
            String status = jsonObject.getString("status");
            if (status.equals("1")) {
                JSONArray array = jsonObject.getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObj = array.getJSONObject(i);

                    String date = jsonObj.getString("created_at");

                    // If created_at doesn't parse, the current time is used. The value is then
                    // shown in 12-hour form, so "...14:05:09" becomes "02:05:09 PM" in an English
                    // locale.
                    Date createdDate = new Date();
                    try {
                        createdDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    String created_at = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(createdDate);

                    // optString gives "" for a missing key, so absent fields don't abort the row.
                    // created_at, read with getString, does abort it.
                    PanModal obj = new PanModal(jsonObj.optString("token"), jsonObj.optString("app_type"), jsonObj.optString("application_date"), jsonObj.optString("acknowledgement_no"),
                            jsonObj.optString("pan_number"), jsonObj.optString("applicant_category"), jsonObj.optString("last_name"), jsonObj.optString("first_name"), jsonObj.optString("middle_name"),
                            jsonObj.optString("name_on_card"), jsonObj.optString("name_on_aadhaar"), jsonObj.optString("aadhaar_number"), jsonObj.optString("aadhaar_enrolment_id"),
                            jsonObj.optString("gender"), jsonObj.optString("date_of_birth"), jsonObj.optString("father_last_name"), jsonObj.optString("father_first_name"),
                            jsonObj.optString("father_middle_name"), jsonObj.optString("communication_address"), jsonObj.optString("office_name"),
                            jsonObj.optString("resi_flat_no"), jsonObj.optString("resi_pincode"), jsonObj.optString("resi_premises"), jsonObj.optString("resi_street"), jsonObj.optString("resi_taluka"),
                            jsonObj.optString("resi_district"), jsonObj.optString("resi_state"), jsonObj.optString("std_code"), jsonObj.optString("mobile_number"), jsonObj.optString("email_address"),
                            jsonObj.optString("dispatch_state_id"), jsonObj.optString("identity_proof"), jsonObj.optString("address_proof"), jsonObj.optString("birth_date_proof"), jsonObj.optString("status"),
                            jsonObj.optString("document1"), jsonObj.optString("document2"), jsonObj.optString("remark"), created_at, jsonObj.optString("title"), jsonObj.optString("source_of_income"),
                            jsonObj.optString("profession_code"), jsonObj.optString("registration_number"));
                    panList.add(obj);
                }
            } else {
                String message = jsonObject.getString("message");
                Global.showToast(this, ToastType.WARNING, message);
            }
        } catch (Exception e) {
            // Any exception stops parsing here. Rows added before the failure are kept and still
            // shown.
            e.printStackTrace();
        }

        // The adapter is set even after a failure; an empty list then shows empty_view.
        lvPanTransactionList.setEmptyView(empty_view);
        PanAdapter adapter = new PanAdapter(this, R.layout.pan_report_layout, panList);
        lvPanTransactionList.setAdapter(adapter);
    }

    /**
     * The adapter draws each PanModal as a row and opens PanDetails when a row is tapped.
     */
    private class PanAdapter extends ArrayAdapter<PanModal> {

        Context context;
        int resource;
        ArrayList<PanModal> list;

        public PanAdapter(Context context, int resource, ArrayList<PanModal> list) {
            super(context, resource, list);

            this.context = context;
            this.list = list;
            this.resource = resource;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // A new row is inflated on every call, with no parent.
            View view = inflater.inflate(resource, null);

            TextView tvToken = view.findViewById(R.id.tvToken);
            TextView tvAppType = view.findViewById(R.id.tvAppType);
            TextView tvAck = view.findViewById(R.id.tvAck);
            TextView tvNameOnCard = view.findViewById(R.id.tvNameOnCard);
            TextView tvAadhaar = view.findViewById(R.id.tvAadhaar);
            TextView tvStatus = view.findViewById(R.id.tvStatus);

            LinearLayout itemLayout = view.findViewById(R.id.itemLayout);
            // Even positions get color_1_50 and odd ones get light_gray, which gives alternating
            // stripes.
            if (position % 2 == 0) {
                itemLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.color_1_50));
            } else {
                itemLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.light_gray));
            }

            final PanModal panModal = list.get(position);

            tvToken.setText(panModal.getToken());
            tvAppType.setText(panModal.getApp_type());
            tvNameOnCard.setText(panModal.getName_on_card());
            tvAadhaar.setText(panModal.getAadhaar_number());
            tvAck.setText(panModal.getAcknowledgement_no());

            // The colour is chosen from getStatusCode: green for success, red for failed or
            // refund, yellow for anything else. The text shown comes from getStatus.
            if(panModal.getStatusCode().equals(TransactionStatus.CONST_SUCCESS.toString())) {
                tvStatus.setTextColor(context.getResources().getColor(R.color.green));
                tvStatus.setText(panModal.getStatus());
            } else if(panModal.getStatusCode().equals(TransactionStatus.CONST_FAILED.toString()) || panModal.getStatusCode().equals(TransactionStatus.CONST_REFUND.toString())) {
                tvStatus.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                tvStatus.setText(panModal.getStatus());
            } else {
                tvStatus.setTextColor(context.getResources().getColor(R.color.yellow));
                tvStatus.setText(panModal.getStatus());
            }

            // A tap opens PanDetails with the whole PanModal as the "panDetails" extra. Passing an
            // object this way needs PanModal to be Parcelable or Serializable.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, PanDetails.class);
                    i.putExtra("panDetails", panModal);
                    context.startActivity(i);
                }
            });
            return view;
        }
    }
}
