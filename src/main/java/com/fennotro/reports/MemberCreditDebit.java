/*
 * Lists credit and debit transfers for a date range and an optional name or mobile filter, fetched
 * from one of two server paths chosen by the isSelfReport intent extra. onCreate fills both date
 * fields with today and starts a first search. The date pickers write dd/MM/yyyy into the fields,
 * and search converts them to yyyy-MM-dd before posting. The activity's onResponse hands the JSON
 * array to parseJSON, which turns each element into a string map behind the inner ListAdapter.
 * That adapter draws the rows and, as its own response listener, posts mark-paid requests and
 * reruns search when one succeeds.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.R;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MemberCreditDebit extends AppCompatActivity implements ServerResponseListener {

    ListView lvReport;
    EditText txtFromDate, txtToDate, txtNameMobile;
    Button btnSearch;
    private RelativeLayout empty_view;
    private ShimmerFrameLayout shimmer_layout;
    private LinearLayout nameMobileLayout;
    /**
     * Set once in onCreate from the intent. It picks the endpoint and title, hides the name/mobile
     * filter, and makes the adapter skip row click-through to the details screen.
     */
    private Boolean isSelfReport = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_credit_debit);

        getSupportActionBar().setTitle(R.string.member_credit_debit_report);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        txtFromDate = findViewById(R.id.txtFromDate);
        txtToDate = findViewById(R.id.txtToDate);
        btnSearch = findViewById(R.id.btnSearch);
        txtNameMobile = findViewById(R.id.txtNameMobile);
        lvReport = findViewById(R.id.lvReport);
        empty_view = findViewById(R.id.empty_view);
        shimmer_layout = findViewById(R.id.shimmer_layout);
        nameMobileLayout = findViewById(R.id.nameMobileLayout);

        Intent intent = getIntent();
        // Without the extra the flag stays false, which gives the member report.
        if (intent.hasExtra("isSelfReport")) {
            isSelfReport = intent.getBooleanExtra("isSelfReport", false);
            if (isSelfReport) {
                getSupportActionBar().setTitle(R.string.credit_debit_report);
            }
        }

        // Both bounds start at today's date in the same dd/MM/yyyy pattern that search parses, so
        // the first automatic search covers one day.
        txtFromDate.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
        txtToDate.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
        ClickGuard.guard(txtFromDate, txtToDate, btnSearch);

        // The shimmer placeholder stays until a successful response reaches onResponse, which
        // swaps it for the list. After an error response it stays visible.
        lvReport.setVisibility(View.GONE);
        shimmer_layout.setVisibility(View.VISIBLE);

        if (isSelfReport) {
            nameMobileLayout.setVisibility(View.GONE);
        }

        // The first load passes false as ServerRequest's showLoader argument. The search button
        // and the refresh after mark-paid pass true.
        search(false);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void onFromDateClick(View view) {
        final Calendar c = Calendar.getInstance();
        // When the field holds a parsable date, the picker opens on it. An unparsable value falls
        // back to now, and an empty field leaves the Calendar at now.
        if (!txtFromDate.getText().toString().trim().equals("")) {
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(txtFromDate.getText().toString().trim());
            } catch (ParseException e) {
                e.printStackTrace();
                date = new Date();
            }
            c.setTime(date);
        }
        int mYear = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, which is what DatePickerDialog takes, so no shift is
        // needed here. The +1 appears only when the chosen date is turned into a string.
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Date date;
                try {
                    // The month is shifted to one-based and the string is parsed and reformatted,
                    // which adds padding. For example, day 5 and monthOfYear 2 give "5/3/<year>",
                    // which becomes "05/03/<year>", so the field always matches the pattern search
                    // expects.
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                } catch (ParseException e) {
                    e.printStackTrace();
                    date = new Date();
                }
                String newDate = new SimpleDateFormat("dd/MM/yyyy").format(date);
                txtFromDate.setText(newDate);
            }
        }, mYear, mMonth, mDay);
        // Dates after today cannot be picked.
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        datePickerDialog.show();
    }

    /**
     * Works the same way as onFromDateClick, but reads and writes txtToDate.
     */
    public void onToDateClick(View view) {
        final Calendar c = Calendar.getInstance();
        if (!txtToDate.getText().toString().trim().equals("")) {
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(txtToDate.getText().toString().trim());
            } catch (ParseException e) {
                e.printStackTrace();
                date = new Date();
            }
            c.setTime(date);
        }
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Date date;
                try {
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                } catch (ParseException e) {
                    e.printStackTrace();
                    date = new Date();
                }
                String newDate = new SimpleDateFormat("dd/MM/yyyy").format(date);
                txtToDate.setText(newDate);
            }
        }, mYear, mMonth, mDay);
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        datePickerDialog.show();
    }

    public void onSearchClick(View view) {
        search(true);
    }

    /**
     * A date field that is empty or can't be parsed sends an empty string for that bound instead
     * of stopping the request. A valid "05/03/<year>" is sent as "<year>-03-05".
     */
    private void search(Boolean showLoader) {
        HashMap<String, String> postData = new HashMap<>();
        String fromDate = "";
        String toDate = "";
        if (!txtFromDate.getText().toString().trim().equals("")) {
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(txtFromDate.getText().toString().trim());
                fromDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if (!txtToDate.getText().toString().trim().equals("")) {
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(txtToDate.getText().toString().trim());
                toDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Every value passes through Global.encrypt before it is posted, empty strings included.
        postData.put("from_date", Global.encrypt(fromDate));
        postData.put("to_date", Global.encrypt(toDate));
        // In self mode this field is hidden but is still read and sent.
        postData.put("name_mobile", Global.encrypt(txtNameMobile.getText().toString().trim()));
        String urlPath = isSelfReport ? URLPaths.SELF_CREDIT_DEBIT_REPORT : URLPaths.MEMBER_CREDIT_DEBIT_REPORT;
        // The activity is passed as the listener, so the result comes back to onResponse below.
        new ServerRequest(this, this, urlPath, postData, this, showLoader).execute();
    }


    @Override
    public void onResponse(String response, boolean isError) {
        // On error nothing changes: the shimmer or the previous list stays as it was.
        if (!isError) {
            lvReport.setVisibility(View.VISIBLE);
            shimmer_layout.setVisibility(View.GONE);
            parseJSON(response);
        }
    }

    /**
     * Expects a top-level JSON array. Any exception, such as a response that is not an array or a
     * missing required key, ends the loop and keeps the rows parsed so far. The adapter is set
     * either way, so a bad response shows partial rows or the empty view.
     */
    private void parseJSON(String response) {
        // These are declared outside the loop, but each one is reassigned for every element before
        // it goes into the map, so no value carries over from one row to the next.
        String member_name = "", amount = "", date = "", remark = "", status = "", member_id = "", business_name = "", mobile_number = "";
        BigDecimal transferredAmount;
        ArrayList<HashMap<String, String>> list = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                transferredAmount = BigDecimal.ZERO;
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                String fund_transfer_id = "", payment_status = "", is_advance = "";

                // transfer_date, amount, status, narration and customer_display_id are required.
                // getString throws when one is absent, which ends parsing at that element.
                String transfer_date = jsonObject.getString("transfer_date");
                amount = jsonObject.getString("amount");
                status = jsonObject.getString("status");
                remark = jsonObject.getString("narration");
                // The name comes from transferer_name when that key exists; otherwise
                // downline_customer is read and must exist.
                member_name = jsonObject.has("transferer_name")
                        ? jsonObject.getString("transferer_name")
                        : jsonObject.getString("downline_customer");
                member_id = jsonObject.getString("customer_display_id");

                try {
                    // Converts the server's 24-hour timestamp to 12-hour form with an AM/PM
                    // marker, so "… 14:05:00" becomes "… 02:05:00 PM". A timestamp that can't be
                    // parsed leaves the date blank.
                    Date newDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(transfer_date);
                    date = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(newDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                    date = "";
                }

                try {
                    // A non-numeric amount shows as zero instead of dropping the row.
                    transferredAmount = new BigDecimal(amount);
                } catch (Exception e) {
                    transferredAmount = BigDecimal.ZERO;
                }

                // Optional keys default to empty strings, so the adapter's equals calls on status,
                // is_advance and payment_status never get null from this map.
                if (jsonObject.has("business_name"))
                    business_name = jsonObject.getString("business_name");
                else
                    business_name = "";

                if (jsonObject.has("mobile"))
                    mobile_number = jsonObject.getString("mobile");
                else
                    mobile_number = "";
                if (jsonObject.has("fund_transfer_id"))
                    fund_transfer_id = jsonObject.getString("fund_transfer_id");
                else
                    fund_transfer_id = "";
                if (jsonObject.has("payment_status"))
                    payment_status = jsonObject.getString("payment_status");
                else
                    payment_status = "";
                if (jsonObject.has("is_advance"))
                    is_advance = jsonObject.getString("is_advance");
                else
                    is_advance = "";

                HashMap<String, String> map = new HashMap<>();
                map.put("member_name", member_name);
                map.put("date", date);
                // stripTrailingZeros followed by toPlainString avoids exponent notation: "100.00"
                // becomes 1E+2 and then "100", and "1.50" becomes "1.5".
                map.put("amount", transferredAmount.stripTrailingZeros().toPlainString());
                map.put("member_id", member_id);
                map.put("remark", remark);
                map.put("status", status);
                map.put("business_name", business_name);
                map.put("mobile_number", mobile_number);
                map.put("fund_transfer_id", fund_transfer_id);
                map.put("payment_status", payment_status);
                map.put("is_advance", is_advance);
                list.add(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A new adapter is built on every response and replaces the previous list.
        ListAdapter adapter = new ListAdapter(MemberCreditDebit.this, R.layout.member_cr_dr_view, list);
        lvReport.setAdapter(adapter);
        // empty_view takes the list's place whenever the adapter has no rows.
        lvReport.setEmptyView(empty_view);
    }

    /**
     * Also implements ServerResponseListener, so mark-paid results come back here and not to the
     * activity's onResponse.
     */
    private class ListAdapter extends ArrayAdapter<HashMap<String, String>> implements ServerResponseListener {

        Context context;
        ArrayList<HashMap<String, String>> list;
        int resource;

        public ListAdapter(Context context, int resource, ArrayList<HashMap<String, String>> list) {
            super(context, resource, list);
            this.context = context;
            this.list = list;
            this.resource = resource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = LayoutInflater.from(context).inflate(resource, null);
            TextView tvMemberName = v.findViewById(R.id.tvMemberName);
            TextView tvAmount = v.findViewById(R.id.tvAmount);
            TextView tvDate = v.findViewById(R.id.tvDate);
            TextView tvStatus = v.findViewById(R.id.tvStatus);
            TextView txtBusinessName = v.findViewById(R.id.txtBusinessName);
            TextView txtMobileNumber = v.findViewById(R.id.txtMobileNumber);
            Button btnMarkPaid = v.findViewById(R.id.btnMarkPaid);

            // Both views are hidden on every row, even though their text is filled in below.
            txtBusinessName.setVisibility(View.GONE);
            txtMobileNumber.setVisibility(View.GONE);

            HashMap<String, String> map = list.get(position);
            tvMemberName.setText(map.get("member_name"));
            tvDate.setText(map.get("date"));
            tvAmount.setText(MemberCreditDebit.this.getResources().getString(R.string.rupee) + " " + map.get("amount"));

            // Status "1" is shown as a credit. Any other value is shown as a debit and hides the
            // mark-paid button.
            if (map.get("status").equals("1")) {
                tvStatus.setText(R.string.credit);
                tvStatus.setTextColor(ContextCompat.getColor(context, R.color.green));
                btnMarkPaid.setVisibility(View.VISIBLE);
                
                // Mark as Paid is enabled only if payment_status=1 and is_advance=1
                if (map.get("is_advance").equals("1") && map.get("payment_status").equals("1")) {
                    btnMarkPaid.setEnabled(true);
                    btnMarkPaid.setText(R.string.mark_paid);
                    btnMarkPaid.setBackgroundColor(ContextCompat.getColor(context, R.color.color_1));
                } else {
                    btnMarkPaid.setEnabled(false);
                    btnMarkPaid.setText(R.string.paid);
                    btnMarkPaid.setBackgroundColor(ContextCompat.getColor(context, R.color.green));
                }
            } else {
                tvStatus.setText(R.string.debit);
                tvStatus.setTextColor(ContextCompat.getColor(context, android.R.color.holo_red_dark));
                btnMarkPaid.setVisibility(View.GONE);
            }

            txtBusinessName.setText(map.get("business_name"));
            txtMobileNumber.setText(map.get("mobile_number"));

            // Only the member report opens MemberCreditDebitDetails, passing the whole row map as
            // the "Details" extra. The HashMap travels as a Serializable.
            if (!isSelfReport) {
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, MemberCreditDebitDetails.class);
                        intent.putExtra("Details", map);
                        startActivity(intent);
                    }
                });

                ClickGuard.guard(v);
            }

            // The listener is attached on every row, but it can only fire from a visible, enabled
            // button, which means a credit row with both flags set.
            btnMarkPaid.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    
                    HashMap<String, String> postData = new HashMap<>();
                    // Only the row's fund_transfer_id is posted. It is the empty default when the
                    // key was missing from the row.
                    postData.put("fund_transfer_id", Global.encrypt(map.get("fund_transfer_id")));
                    
                    // ListAdapter.this is the listener, so the reply reaches the adapter's
                    // onResponse, and true asks ServerRequest to show its loader.
                    new ServerRequest(context, MemberCreditDebit.this, URLPaths.MARK_FUND_PAID, postData, ListAdapter.this, true).execute();
                }
            });

            return v;
        }

        @Override
        public void onResponse(String response, boolean isError) {
            if (!isError) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");

                    if (status.equals("1")) {
                        Global.showToast(context, ToastType.SUCCESS, message);
                        
                        search(true);
                    } else {
                        Global.showToast(context, ToastType.ERROR, message);
                    }
                    
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
