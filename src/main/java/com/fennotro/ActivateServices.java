/*
 * Lists the services a user can add and sends the new picks to the server for activation. onCreate
 * builds one row per eligible service through loadServices, reading the static service_status_list
 * and active_services_list on HomeActivity. onSendRequestClick collects the ids of checked,
 * enabled rows and hands them to sendRequest, which tags the call so onResponse passes the reply
 * to parseActivationRequestJSON. On success the screen sets RESULT_OK and finishes.
 */
package com.fennotro;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.data.ClickGuard;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ServiceStatus;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivateServices extends AppCompatActivity implements ServerResponseListener {

    /**
     * Tag of the request in flight; the initial 0 matches no request, so onResponse ignores
     * replies until sendRequest sets it to 2.
     */
    private Integer SERVER_REQUEST = 0;
    private final Integer SERVICE_ACTIVATION_REQUEST = 2;
    private Button btnSendRequest;
    private LinearLayout servicesLayout;
    /**
     * Read from the launching intent; it picks whether the result intent names AllServices or is
     * empty.
     */
    private Boolean isAllServices = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activate_services);

        getSupportActionBar().setTitle(R.string.activate_services);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        btnSendRequest = findViewById(R.id.btnSendRequest);
        servicesLayout = findViewById(R.id.servicesLayout);

        ClickGuard.guard(btnSendRequest);

        loadServices();

        Intent intent = getIntent();
        // Without the extra the flag stays false.
        if (intent.hasExtra("isAllServices")) {
            isAllServices = intent.getBooleanExtra("isAllServices", false);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void onSendRequestClick(View view) {
        JSONArray services = new JSONArray();
        // Disabled rows are the services that are already active: they stay checked but are not
        // sent again, so only the new picks count.
        for (int i = 0; i < servicesLayout.getChildCount(); i++) {
            View v = servicesLayout.getChildAt(i);
            TextView tvServiceID = v.findViewById(R.id.tvServiceID);
            CheckBox checkbox = v.findViewById(R.id.checkbox);

            if (checkbox.isChecked() && checkbox.isEnabled()) {
                String id = tvServiceID.getText().toString().trim();
                // An empty or non-numeric id leaves 0 and the row is skipped; for example "12 "
                // trims to "12" and is sent, while "" or "abc" are dropped, as is any id at or
                // below zero.
                int service_id = 0;
                try {
                    service_id = Integer.parseInt(id);
                } catch (Exception e) {
                }
                if (service_id > 0) services.put(service_id);
            }
        }

        // With no new valid picks nothing is sent and only the error toast shows.
        if (services.length() > 0) {
            sendRequest(services);
        } else {
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.please_select_the_services_you_want_to_activate));
        }
    }

    @Override
    public void onResponse(String response, boolean isNetworkError) {
        if (!isNetworkError) {
            // compareTo compares the Integer values, not the object references, so the tag check
            // holds for equal numbers.
            if (SERVER_REQUEST.compareTo(SERVICE_ACTIVATION_REQUEST) == 0) {
                parseActivationRequestJSON(response);
            }
        }
    }

    private void loadServices() {
        servicesLayout.removeAllViews();

        for (ServiceStatus serviceStatus : HomeActivity.service_status_list) {
            // A row is built only for services whose status is true and whose is_default is not
            // "1", so default services never show up here.
            if (serviceStatus.getStatus() && !(serviceStatus.getIs_default().equals("1"))) {

                View view = LayoutInflater.from(ActivateServices.this).inflate(R.layout.activate_service_view, null);

                TextView tvServiceID = view.findViewById(R.id.tvServiceID);
                CheckBox checkbox = view.findViewById(R.id.checkbox);
                TextView tvCharges = view.findViewById(R.id.tvCharges);
                TextView textView = view.findViewById(R.id.textView);

                tvServiceID.setText(serviceStatus.getService_id());
                checkbox.setText(serviceStatus.getService_name());
                tvCharges.setText(serviceStatus.getCharges());

                // Matches on the service id, so a service counts as active only if its exact id
                // string is in active_services_list.
                if (HomeActivity.active_services_list.contains(serviceStatus.getService_id())) {
                    textView.setVisibility(View.VISIBLE);
                    checkbox.setChecked(true);  // Already active services are shown checked.
                    checkbox.setEnabled(false); // And then disable it so the user can't change the value.
                } else {
                    textView.setVisibility(View.GONE);
                    checkbox.setChecked(false);
                    checkbox.setEnabled(true);
                }
                servicesLayout.addView(view);
            }
        }
    }

    private void parseActivationRequestJSON(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // getString throws when "status" or "message" is missing or the reply is not JSON; the
            // catch below turns that into the generic error toast.
            String status = jsonObject.getString("status");
            String message = jsonObject.getString("message");

            // Only status "1" counts as success; any other value shows the server's message and
            // keeps the screen open so the user can try again.
            if (status.equals("1")) {
                Global.showToast(this, ToastType.SUCCESS, message);

                Intent intent;
                if (isAllServices) {
                    intent = new Intent(this, AllServices.class);
                } else {
                    intent = new Intent();
                }
                // The caller gets RESULT_OK together with either the AllServices intent or an
                // empty one.
                setResult(RESULT_OK,intent);

                finish();
            } else {
                Global.showToast(this, ToastType.ERROR, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.something_went_wrong));
        }
    }

    private void sendRequest(JSONArray services) {
        HashMap<String, String> data = new HashMap<>();
        // The id array is serialised, e.g. [3,7], passed through Global.encrypt and sent as the
        // single "auth" field.
        data.put("auth", Global.encrypt(services.toString()));

        // The tag must be set before execute so that onResponse routes the reply to
        // parseActivationRequestJSON.
        SERVER_REQUEST = SERVICE_ACTIVATION_REQUEST;
        ServerRequest request = new ServerRequest(ActivateServices.this, this, URLPaths.ACTIVATE_SERVICE, data, this, true);
        request.execute();
    }
}
