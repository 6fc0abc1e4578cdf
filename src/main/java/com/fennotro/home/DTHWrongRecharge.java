/*
 * Lets a user report a DTH recharge sent to the wrong number: it fetches the DTH operator list,
 * shows it as a selectable grid, validates the form and posts the report. Both server calls report
 * to the one onResponse callback, so the SERVER_REQUEST field records which call is pending and
 * onResponse branches on it. The operator request starts in onCreate, and parseOperatorJSON then
 * builds the adapter, optionally prefilling the wrong number and preselecting an operator from
 * intent extras. Submitting reads the adapter's selected index, so it only goes through once the
 * list has loaded and a tile is chosen.
 */
package com.fennotro.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.R;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.Global;
import com.fennotro.data.Operator;
import com.fennotro.data.ResponseCodes;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ServiceType;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DTHWrongRecharge extends AppCompatActivity implements ServerResponseListener {

    private GridView gvOperators;
    private EditText txtWrongNumber, txtRightNumber, txtDescription;
    private Button btnSubmit;

    /**
     * Tells onResponse which request it is answering; it is 0 before any call and is set to
     * GET_OPERATORS or SUBMIT_DATA just before each execute.
     */
    private Integer SERVER_REQUEST = 0;
    private final Integer GET_OPERATORS = 1;
    private final Integer SUBMIT_DATA = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dthwrong_recharge);

        getSupportActionBar().setTitle(R.string.dth_wrong_recharge);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        gvOperators = findViewById(R.id.gvOperators);
        txtWrongNumber = findViewById(R.id.txtWrongNumber);
        txtRightNumber = findViewById(R.id.txtRightNumber);
        txtDescription = findViewById(R.id.txtDescription);
        btnSubmit = findViewById(R.id.btnSubmit);

        // The service id is fixed to DTH here; the reply fills the grid through parseOperatorJSON.
        SERVER_REQUEST = GET_OPERATORS;
        HashMap<String, String> params = new HashMap<>();
        params.put("service_id", Global.encrypt(String.valueOf(ServiceType.DTH_ID)));
        ServerRequest request = new ServerRequest(DTHWrongRecharge.this, this, URLPaths.GET_OPERATORS, params, DTHWrongRecharge.this,true);
        request.execute();

        ClickGuard.guard(btnSubmit);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void onSubmitClick(View view) {
        // checkInput guarantees an adapter exists and a tile is selected, so getItem below always
        // gets a valid index.
        if (checkInput()) {
            OperatorAdapter adapter = (OperatorAdapter) gvOperators.getAdapter();
            Operator operator = adapter.getItem(adapter.getSelected_index());

            // Every value goes through Global.encrypt, and the numbers and description are trimmed
            // exactly as checkInput compared them.
            HashMap<String, String> params = new HashMap<>();
            params.put("operator_id", Global.encrypt(operator.getOperator_id()));
            params.put("incorrect_number", Global.encrypt(txtWrongNumber.getText().toString().trim()));
            params.put("correct_number", Global.encrypt(txtRightNumber.getText().toString().trim()));
            params.put("description", Global.encrypt(txtDescription.getText().toString().trim()));

            // Set before execute so the reply is routed to the submit branch of onResponse.
            SERVER_REQUEST = SUBMIT_DATA;
            ServerRequest request = new ServerRequest(DTHWrongRecharge.this, this, URLPaths.DTH_WRONG_RECHARGE, params, DTHWrongRecharge.this, true);
            request.execute();
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Replies flagged as errors are dropped without feedback; only successful replies are
        // inspected.
        if (!isError) {
            if (SERVER_REQUEST.compareTo(GET_OPERATORS) == 0) {
                // A bare "1" instead of a JSON array gets a warning; no adapter is set then, so
                // checkInput keeps asking for an operator.
                if (response.equals("1")) {
                    Global.showToast(DTHWrongRecharge.this, ToastType.WARNING, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                } else {
                    parseOperatorJSON(response);
                }
            } else if (SERVER_REQUEST.compareTo(SUBMIT_DATA) == 0) {
                // SUCCESS closes the screen, "3" reports that no recharge of the incorrect number
                // was found, and any other reply is a generic failure that leaves the form open
                // for another try.
                if (response.equals(ResponseCodes.SUCCESS.toString())) {
                    Global.showToast(DTHWrongRecharge.this, ToastType.SUCCESS, getResources().getString(R.string.submitted));
                    finish();
                } else if (response.equals("3")) {
                    Global.showToast(DTHWrongRecharge.this, ToastType.INFORMATION, getResources().getString(R.string.recharge_of_incorrect_number_not_found));
                } else {
                    Global.showToast(DTHWrongRecharge.this, ToastType.ERROR, getResources().getString(R.string.failed_to_submit));
                }
            }
        }
    }

    /**
     * Grid adapter tracking one selected tile; selected_index starts at -1, meaning nothing
     * chosen, and operator_id holds the id to preselect until its first match clears it.
     */
    private class OperatorAdapter extends ArrayAdapter<Operator> {
        private Context context;
        private int resource;
        private ArrayList<Operator> operatorList;
        private int selected_index = -1;
        private String operator_id;

        public OperatorAdapter(Context context, int resource, ArrayList<Operator> operatorList, String operator_id) {
            super(context, resource, operatorList);
            this.context = context;
            this.resource = resource;
            this.operatorList = operatorList;
            this.operator_id = operator_id;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            // A fresh row is inflated on every call, so the listener and selection styling are
            // rebuilt from selected_index on each redraw.
            convertView = layoutInflater.inflate(resource, null);

            ImageView operator_image = convertView.findViewById(R.id.operator_image);
            TextView tvOperator = convertView.findViewById(R.id.tvOperator);
            RelativeLayout background_layout = convertView.findViewById(R.id.background_layout);
            LinearLayout triangle_layout = convertView.findViewById(R.id.triangle_layout);

            Operator operator = operatorList.get(position);
            tvOperator.setText(operator.getOperator_name());
            Global.loadImage(context, operator_image, URLPaths.OPERATOR_IMAGE_PATH + operator.getImage_name());

            // Only the tile at selected_index gets the highlight border and triangle; every other
            // tile is reset, which is what clears the previous pick after notifyDataSetChanged.
            if (selected_index == position) {
                background_layout.setBackground(context.getResources().getDrawable(R.drawable.background_white_color1_border, null));
                triangle_layout.setVisibility(View.VISIBLE);
            } else {
                background_layout.setBackground(context.getResources().getDrawable(R.drawable.background_white_gray_border, null));
                triangle_layout.setVisibility(View.GONE);
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Recording the position and redrawing moves the highlight here; tapping the
                    // same tile again keeps it selected.
                    selected_index = position;
                    notifyDataSetChanged();
                }
            });
            ClickGuard.guard(convertView);

            // Preselect the operator passed in with the intent, once, so that redraws and later
            // taps keep the user's pick
            if (operator_id.equals(operator.getOperator_id())) {
                operator_id = "";
                // performClick runs the listener above, so preselection goes through the same path
                // as a tap.
                convertView.performClick();
            }

            return convertView;
        }

        public int getSelected_index() {
            return selected_index;
        }
    }

    /**
     * Turns the JSON array into Operator objects and installs a new adapter, which resets any
     * selection. A JSONException stops the loop and keeps only elements already parsed: for a
     * three-element array whose second item lacks "icon", the grid shows one operator.
     */
    private void parseOperatorJSON(String response) {
        ArrayList<Operator> operatorList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                String operator_id = object.getString("operator_id");
                String operator_name = object.getString("operator_name");
                String icon = object.getString("icon");
                operatorList.add(new Operator(operator_id, operator_name, icon, null));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Intent intent = getIntent();
        String operator_id = "";
        // Both extras must be present; then the wrong number is prefilled and locked, and the
        // operator id is handed to the adapter for preselection.
        if (intent.hasExtra("operator_id") && intent.hasExtra("number")) {
            operator_id = intent.getStringExtra("operator_id");
            String number = intent.getStringExtra("number");
            txtWrongNumber.setText(number);
            txtWrongNumber.setEnabled(false);
        }

        OperatorAdapter operatorAdapter = new OperatorAdapter(DTHWrongRecharge.this, R.layout.operator_view_1, operatorList, operator_id);
        gvOperators.setAdapter(operatorAdapter);
    }

    /**
     * Checks in a fixed order and stops at the first problem, flagging and focusing that field;
     * returns true only if every check passes. Example: wrong "9876" and right " 9876 " trim to
     * equal strings, so the right-number field is flagged.
     */
    private Boolean checkInput() {
        Boolean result = false;
        OperatorAdapter adapter = (OperatorAdapter) gvOperators.getAdapter();
        // The adapter is null until parseOperatorJSON has run, for example when the operator reply
        // was "1".
        if (adapter != null && adapter.getSelected_index() >= 0) {
            if (txtWrongNumber.getText().toString().trim().equals("")) {
                txtWrongNumber.setError(getResources().getString(R.string.please_enter_wrong_number));
                txtWrongNumber.requestFocus();
            } else if (txtRightNumber.getText().toString().trim().equals("")) {
                txtRightNumber.setError(getResources().getString(R.string.please_enter_right_number));
                txtRightNumber.requestFocus();
            } else if (txtWrongNumber.getText().toString().trim().equals(txtRightNumber.getText().toString().trim())) {
                txtRightNumber.setError(getResources().getString(R.string.incorrect_and_correct_number_cannot_be_same));
                txtRightNumber.requestFocus();
            } else if (txtDescription.getText().toString().trim().equals("")) {
                txtDescription.setError(getResources().getString(R.string.please_enter_description));
                txtDescription.requestFocus();
            } else {
                result = true;
            }
        } else {
            Global.showToast(DTHWrongRecharge.this, ToastType.ERROR, getResources().getString(R.string.please_select_operator));
        }
        return result;
    }

}
