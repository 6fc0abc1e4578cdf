/*
 * Runs a heavy refresh for a customer number: it loads the operators for the service id passed in
 * the intent, lets the user pick one and enter a number, then sends both and shows the outcome in
 * a modal dialog. One onResponse handles both calls, and the SERVER_REQUEST field tells which one
 * is pending. The dialog reads the selected operator back from the grid's adapter and the number
 * from the text field, so both come from the screen's state when the reply arrives. Only a
 * successful status closes the activity; a failure leaves the form open for another attempt.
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
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.fennotro.R;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.Global;
import com.fennotro.data.Operator;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeavyRefresh extends AppCompatActivity implements ServerResponseListener {

    private GridView gvOperators;
    private EditText txtCustomerNumber;
    private Button btnProceed;

    private Integer SERVER_REQUEST = 0;
    private final Integer GET_OPERATORS = 1;
    private final Integer GET_DATA = 2;

    /**
     * Stays empty when the launching intent carries no service_id extra, and is still encrypted
     * and sent.
     */
    private String service_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heavy_refresh);

        getSupportActionBar().setTitle(R.string.heavy_refresh);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        gvOperators = findViewById(R.id.gvOperators);
        txtCustomerNumber = findViewById(R.id.txtCustomerNumber);
        btnProceed = findViewById(R.id.btnProceed);

        Intent intent = getIntent();
        if (intent.hasExtra("service_id")) {
            service_id = intent.getStringExtra("service_id");
        }

        // Set before execute so the reply goes to parseOperatorJSON.
        SERVER_REQUEST = GET_OPERATORS;
        HashMap<String, String> params = new HashMap<>();
        params.put("service_id", Global.encrypt(service_id));
        ServerRequest request = new ServerRequest(HeavyRefresh.this, this, URLPaths.GET_OPERATORS, params, HeavyRefresh.this, true);
        request.execute();

        ClickGuard.guard(btnProceed);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Replies flagged as errors are ignored without feedback.
        if (!isError) {
            if (SERVER_REQUEST.compareTo(GET_OPERATORS) == 0) {
                // A bare "1" gets a warning and no adapter is set, so checkInput keeps reporting
                // that no operator is selected.
                if (response.equals("1")) {
                    Global.showToast(HeavyRefresh.this, ToastType.WARNING, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                } else {
                    parseOperatorJSON(response);
                }
            } else if (SERVER_REQUEST.compareTo(GET_DATA) == 0) {
                try {
                    JSONObject json = new JSONObject(response);
                    // A missing "status" throws and lands in the catch below, which shows a
                    // generic error toast instead of a dialog.
                    String status = json.getString("status");

                    AlertDialog.Builder builder = new AlertDialog.Builder(HeavyRefresh.this);
                    View view = LayoutInflater.from(HeavyRefresh.this).inflate(R.layout.heavy_refresh_dialog, null);

                    TextView tvDescription = view.findViewById(R.id.tvDescription);
                    ImageView ivOperator = view.findViewById(R.id.ivOperator);
                    TextView tvOperator = view.findViewById(R.id.tvOperator);
                    TextView tvCustomerNumber = view.findViewById(R.id.tvCustomerNumber);
                    TextView tvCustomerName = view.findViewById(R.id.tvCustomerName);
                    ImageView ivStatus = view.findViewById(R.id.ivStatus);
                    Button btnOk = view.findViewById(R.id.btnOk);

                    // A success reply comes in one of three shapes: a nested "data" object with
                    // Message and CustomerName, a top-level "message" alone that leaves the
                    // customer name empty, or top-level "desc" and "customerName". Each shape
                    // needs all its keys, since getString throws on a missing one.
                    if (status.equals("1")) {
                        String desc = "", customerName = "";
                        if (json.has("data")){
                            JSONObject jsonObject = json.getJSONObject("data");
                            desc = jsonObject.getString("Message");
                            customerName = jsonObject.getString("CustomerName");
                        } else {
                            if (json.has("message")) {
                                desc = json.getString("message");
                            } else {
                                desc = json.getString("desc");
                                customerName = json.getString("customerName");
                            }
                        }

                        tvDescription.setText(desc);
                        tvCustomerName.setText(customerName);
                        ivStatus.setImageResource(R.drawable.ic_baseline_check_circle_24);
                        ivStatus.setColorFilter(ContextCompat.getColor(this, R.color.green));
                    } else {
                        // For any other status only "message" is read, and the customer name view
                        // is not set.
                        tvDescription.setText(json.getString("message"));
                        ivStatus.setImageResource(R.drawable.ic_baseline_cancel_24);
                        ivStatus.setColorFilter(ContextCompat.getColor(this, android.R.color.holo_red_dark));
                    }

                    // Read from the edit field when the reply arrives, trimmed the same way as
                    // when it was sent.
                    tvCustomerNumber.setText(txtCustomerNumber.getText().toString().trim());

                    OperatorAdapter adapter = (OperatorAdapter) gvOperators.getAdapter();
                    // onProceedClick only sends after checkInput confirmed a selection, so the
                    // index here is not -1.
                    Operator operator = adapter.getItem(adapter.getSelected_index());
                    tvOperator.setText(operator.getOperator_name());
                    Global.loadImage(this, ivOperator, URLPaths.OPERATOR_IMAGE_PATH + operator.getImage_name());

                    builder.setView(view);
                    // Back presses and outside taps cannot dismiss the dialog; only btnOk closes
                    // it.
                    builder.setCancelable(false);

                    final AlertDialog dialog = builder.create();
                    dialog.show();
                    btnOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Finishing only on success keeps the form on screen after a failed
                            // refresh.
                            if (status.equals("1")) {
                                finish();
                            }
                        }
                    });
                    ClickGuard.guard(btnOk);
                } catch (Exception e) {
                    e.printStackTrace();
                    Global.showToast(HeavyRefresh.this, ToastType.ERROR, getResources().getString(R.string.something_went_wrong));
                }
            }
        }
    }

    /**
     * Grid adapter tracking one selected tile, with selected_index -1 meaning nothing chosen;
     * unlike a preselecting adapter, selection here only comes from taps.
     */
    private class OperatorAdapter extends ArrayAdapter<Operator> {
        private Context context;
        private int resource;
        private ArrayList<Operator> operatorList;
        private int selected_index = -1;

        public OperatorAdapter(Context context, int resource, ArrayList<Operator> operatorList) {
            super(context, resource, operatorList);
            this.context = context;
            this.resource = resource;
            this.operatorList = operatorList;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            // A new row is inflated on every call, so styling and the click listener are rebuilt
            // from selected_index on each redraw.
            convertView = layoutInflater.inflate(resource, null);

            ImageView operator_image = convertView.findViewById(R.id.operator_image);
            TextView tvOperator = convertView.findViewById(R.id.tvOperator);
            RelativeLayout background_layout = convertView.findViewById(R.id.background_layout);
            LinearLayout triangle_layout = convertView.findViewById(R.id.triangle_layout);

            Operator operator = operatorList.get(position);
            tvOperator.setText(operator.getOperator_name());
            Global.loadImage(context, operator_image, URLPaths.OPERATOR_IMAGE_PATH + operator.getImage_name());

            // Only the tile at selected_index gets the highlight border and triangle; the others
            // are reset, which clears the old pick after notifyDataSetChanged.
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
                    // Recording the tapped position and refreshing the grid moves the highlight to
                    // this tile.
                    selected_index = position;
                    notifyDataSetChanged();
                }
            });
            ClickGuard.guard(convertView);

            return convertView;
        }

        /**
         * Read by checkInput, onProceedClick and the result dialog to find the chosen Operator.
         */
        public int getSelected_index() {
            return selected_index;
        }
    }

    /**
     * Builds Operator objects from the JSON array and installs a fresh adapter with no selection.
     * A JSONException stops the loop but keeps earlier elements: if the fourth of five entries
     * lacks "operator_name", three tiles appear, and a reply that is not an array at all gives an
     * empty grid.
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
        OperatorAdapter operatorAdapter = new OperatorAdapter(HeavyRefresh.this, R.layout.operator_view_1, operatorList);
        gvOperators.setAdapter(operatorAdapter);
    }

    /**
     * Requires a loaded adapter with a selected tile, then a non-blank customer number. A missing
     * operator gives a toast, while a blank number such as "  ", which trims to empty, is flagged
     * and focused.
     */
    private Boolean checkInput() {
        Boolean result = false;
        OperatorAdapter adapter = (OperatorAdapter) gvOperators.getAdapter();
        if (adapter != null && adapter.getSelected_index() >= 0) {
            if (txtCustomerNumber.getText().toString().trim().equals("")) {
                txtCustomerNumber.setError(getResources().getString(R.string.please_enter_customer_number));
                txtCustomerNumber.requestFocus();
            } else {
                result = true;
            }
        } else {
            Global.showToast(HeavyRefresh.this, ToastType.ERROR, getResources().getString(R.string.please_select_operator));
        }
        return result;
    }

    /**
     * Sends the chosen operator's id and the trimmed number, each through Global.encrypt, only
     * after checkInput passes.
     */
    public void onProceedClick(View view) {
        if (checkInput()) {
            OperatorAdapter adapter = (OperatorAdapter) gvOperators.getAdapter();
            Operator operator = adapter.getItem(adapter.getSelected_index());

            HashMap<String, String> params = new HashMap<>();
            params.put("operator_id", Global.encrypt(operator.getOperator_id()));
            params.put("number", Global.encrypt(txtCustomerNumber.getText().toString().trim()));

            // Set before execute so the reply goes to the dialog-building branch of onResponse.
            SERVER_REQUEST = GET_DATA;
            ServerRequest request = new ServerRequest(HeavyRefresh.this, this, URLPaths.HEAVY_REFRESH, params, HeavyRefresh.this, true);
            request.execute();
        }
    }

}
