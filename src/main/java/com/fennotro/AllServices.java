/*
 * Shows the enabled services from HomeActivity.service_status_list as tiles in three cards
 * (recharge, bill payment, utilities), and can also show an operator search box. Tapping a tile
 * goes through onServiceClick. Default services, and services whose id is in
 * HomeActivity.active_services_list, open directly. Any other service launches ActivateServices
 * for a result, and an OK result makes loadData refresh the active list. Search text and the
 * reload both reply through onResponse, which chooses its branch from SERVER_REQUEST. Each reply's
 * callback sets that field just before the call. A chosen search row opens MobilePrepaid or
 * Service with a ServiceStatus built from that row.
 */
package com.fennotro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.fennotro.data.ClickGuard;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ServiceStatus;
import com.fennotro.data.ServiceType;
import com.fennotro.data.URLPaths;
import com.fennotro.home.MobilePrepaid;
import com.fennotro.home.SelectOperator;
import com.fennotro.home.Service;
import com.fennotro.pan.KnowPan;
import com.fennotro.pan.PanFindInstant;
import com.fennotro.pan.PanVerification;
import com.fennotro.pan.offline_pan.PanMenu;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllServices extends AppCompatActivity implements ServerResponseListener {

    private CardView cvRecharge, cvBillPayment, cvUtilities;
    private GridLayout glRecharge, glBillPayment, glUtilities;
    /**
     * Tells onResponse which reply it is handling. It starts at 0, which matches neither branch,
     * and is set only inside the reply callbacks of the search and of loadData.
     */
    private Integer SERVER_REQUEST = 0;
    private final Integer OPERATOR_SEARCH = 1;
    private final Integer USER_DATA = 2;
    private LinearLayout searchView;
    private AutoCompleteTextView txtSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_services);

        getSupportActionBar().setTitle(R.string.all_services);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        cvRecharge = findViewById(R.id.cvRecharge);
        glRecharge = findViewById(R.id.glRecharge);
        cvBillPayment = findViewById(R.id.cvBillPayment);
        glBillPayment = findViewById(R.id.glBillPayment);
        cvUtilities = findViewById(R.id.cvUtilities);
        glUtilities = findViewById(R.id.glUtilities);
        searchView = findViewById(R.id.searchView);
        txtSearch = findViewById(R.id.txtSearch);
        // The search bar starts hidden. It is shown, and the action bar hidden, only when the
        // launching intent carries isSearchView set to true.
        searchView.setVisibility(View.GONE);

        Intent intent = getIntent();
        if (intent.hasExtra("isSearchView")) {
            Boolean isSearchView = intent.getBooleanExtra("isSearchView", false);
            if (isSearchView) {
                getSupportActionBar().hide();
                searchView.setVisibility(View.VISIBLE);
            }
        }

        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // This runs after every edit. Each change that leaves non-blank trimmed text sends
                // its own search request, so several replies may come back in turn for one typed
                // word.
                String text = txtSearch.getText().toString().trim();
                if (text.length() > 0) {

                    HashMap<String, String> postData = new HashMap<>();
                    // The query is sent through Global.encrypt under the key "string"; the raw
                    // text is never posted.
                    postData.put("string", Global.encrypt(text));
                    // Each reply sets the flag for itself, as a search and the reload can overlap.
                    ServerRequest request = new ServerRequest(AllServices.this, AllServices.this, URLPaths.OPERATOR_SEARCH, postData, (response, isError) -> {
                        SERVER_REQUEST = OPERATOR_SEARCH;
                        onResponse(response, isError);
                    }, false);
                    request.execute();
                } else {
                    // When the box is blank no request is sent. An empty adapter replaces the old
                    // one so earlier suggestions disappear.
                    SearchAdapter adapter = new SearchAdapter(AllServices.this, R.layout.operator_search_view, new ArrayList<OperatorSearch>());
                    txtSearch.setAdapter(adapter);
                }
            }
        });

        // The grids read HomeActivity.service_status_list, so that list must already be filled
        // before this activity opens.
        fillGridView();
    }

    /**
     * Registering click event for back menu bar button
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Method is used to fill all gridlayout with data
     */
    private void fillGridView() {
        // The same pass runs three times, once per ServiceType. Each pass clears its grid and adds
        // one tile for each status whose getStatus() is true and whose type matches. Example: two
        // enabled RECHARGE entries plus one disabled UTILITIES entry give glRecharge two tiles and
        // hide cvUtilities. An exception stops the rest of the work, but the sections already
        // built stay on screen.
        try {
            glRecharge.removeAllViews();
            for (final ServiceStatus serviceStatus : HomeActivity.service_status_list) {
                if (serviceStatus.getStatus() && serviceStatus.getType().equals(ServiceType.RECHARGE)) {

                    // The tile is inflated with a null parent, so its size comes only from the
                    // LayoutParams given to addView below.
                    final View view = LayoutInflater.from(AllServices.this).inflate(R.layout.gridlayout_item, null);
                    ImageView imageView = view.findViewById(R.id.imageView);
                    TextView textView = view.findViewById(R.id.textView);

                    Global.loadImage(this, imageView, URLPaths.SERVICE_IMAGE_PATH + serviceStatus.getImage());
                    textView.setText(serviceStatus.getService_name());

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onServiceClick(serviceStatus);
                        }
                    });

                    ClickGuard.guard(view);

                    GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                    // The column weight of 1.0 together with a width of 0 makes every tile in a
                    // row take an equal share of the grid's width, whatever its text or image
                    // size.
                    param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1.0f);
                    param.width = 0;
                    glRecharge.addView(view, param);
                }
            }

            // The card is hidden when no enabled service of this type exists, so no empty heading
            // is shown.
            if(glRecharge.getChildCount() == 0) {
                cvRecharge.setVisibility(View.GONE);
            }

            glBillPayment.removeAllViews();
            for (final ServiceStatus serviceStatus : HomeActivity.service_status_list) {
                if (serviceStatus.getStatus() && serviceStatus.getType().equals(ServiceType.BILL_PAYMENT)) {

                    final View view = LayoutInflater.from(AllServices.this).inflate(R.layout.gridlayout_item, null);
                    ImageView imageView = view.findViewById(R.id.imageView);
                    TextView textView = view.findViewById(R.id.textView);

                    Global.loadImage(this, imageView, URLPaths.SERVICE_IMAGE_PATH + serviceStatus.getImage());
                    textView.setText(serviceStatus.getService_name());

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onServiceClick(serviceStatus);
                        }
                    });

                    ClickGuard.guard(view);

                    GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                    param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1.0f);
                    param.width = 0;
                    glBillPayment.addView(view, param);
                }
            }

            if(glBillPayment.getChildCount() == 0) {
                cvBillPayment.setVisibility(View.GONE);
            }

            glUtilities.removeAllViews();
            for (final ServiceStatus serviceStatus : HomeActivity.service_status_list) {
                if (serviceStatus.getStatus() && serviceStatus.getType().equals(ServiceType.UTILITIES)) {

                    final View view = LayoutInflater.from(AllServices.this).inflate(R.layout.gridlayout_item, null);
                    ImageView imageView = view.findViewById(R.id.imageView);
                    TextView textView = view.findViewById(R.id.textView);

                    Global.loadImage(this, imageView, URLPaths.SERVICE_IMAGE_PATH + serviceStatus.getImage());
                    textView.setText(serviceStatus.getService_name());

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onServiceClick(serviceStatus);
                        }
                    });

                    ClickGuard.guard(view);

                    GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                    param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1.0f);
                    param.width = 0;
                    glUtilities.addView(view, param);
                }
            }

            if(glUtilities.getChildCount() == 0) {
                cvUtilities.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method is used for click on services
     */
    private void onServiceClick(ServiceStatus serviceStatus) {

        // An is_default value of exactly "1" skips the activation check. Any other value needs the
        // service id in the active list, which is read at click time, so a refreshed list takes
        // effect without rebuilding the tiles.
        if (serviceStatus.getIs_default().equals("1")) {
            openService(serviceStatus);
        } else {
            // Check service activate or not
            if (HomeActivity.active_services_list.contains(serviceStatus.getService_id())) {
                openService(serviceStatus);
            } else {
                activateService();
            }
        }
    }

    /**
     * If service is not active then activate service.
     */
    private void activateService() {
        Intent intent = new Intent(AllServices.this, ActivateServices.class);
        intent.putExtra("isAllServices", true);
        // The request code 9876 must match the check in onActivityResult, or the active list will
        // not reload after activation.
        startActivityForResult(intent, 9876);
    }

    /**
     * If the user activates a service from this activity then the data will be loaded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the activation screen triggers a reload. A cancelled activation
        // leaves the active list as it was.
        if (requestCode == 9876 && resultCode == RESULT_OK) {
            loadData();
        }
    }

    /**
     * Routes by comparing the service id with the string form of five ServiceType ids. Each match
     * opens its own screen, and any other id falls through to SelectOperator. Every branch passes
     * the whole ServiceStatus under the extra "ServiceStatus".
     */
    private void openService(ServiceStatus serviceStatus) {
        if (serviceStatus.getService_id().equals(ServiceType.PREPAID_ID.toString())) {
            Intent intent = new Intent(AllServices.this, MobilePrepaid.class);
            intent.putExtra("ServiceStatus", serviceStatus);
            startActivity(intent);
        } else if(serviceStatus.getService_id().equals(ServiceType.KNOW_YOUR_PAN.toString())) {
            Intent intent = new Intent(AllServices.this, KnowPan.class);
            intent.putExtra("ServiceStatus", serviceStatus);
            startActivity(intent);
        } else if(serviceStatus.getService_id().equals(ServiceType.PAN_VERIFICATION.toString())) {
            Intent intent = new Intent(AllServices.this, PanVerification.class );
            intent.putExtra("ServiceStatus", serviceStatus);
            startActivity(intent);
        } else if(serviceStatus.getService_id().equals(ServiceType.PAN_FIND_INSTANT.toString())) {
            Intent intent = new Intent(AllServices.this, PanFindInstant.class);
            intent.putExtra("ServiceStatus", serviceStatus);
            startActivity(intent);
        } else if(serviceStatus.getService_id().equals(ServiceType.OFFLINE_PAN.toString())) {
            Intent intent = new Intent(AllServices.this, PanMenu.class);
            intent.putExtra("ServiceStatus", serviceStatus);
            startActivity(intent);
        } else {
            Intent intent = new Intent(AllServices.this, SelectOperator.class);
            intent.putExtra("ServiceStatus", serviceStatus);
            startActivity(intent);
        }
    }

    /**
     * Fired when back button is clicked
     */
    public void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Error replies are dropped without any message to the user.
        if (!isError) {
            if (SERVER_REQUEST.compareTo(OPERATOR_SEARCH) == 0) {
                ArrayList<OperatorSearch> list = new ArrayList<>();
                try {
                    // The reply must be a JSON array of objects with six string fields. getString
                    // throws when a field is missing, and the catch keeps the rows parsed before
                    // that point, so the dropdown can show a partial list.
                    JSONArray data = new JSONArray(response);
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject jsonObject = data.getJSONObject(i);

                        String service_id = jsonObject.getString("service_id");
                        String service = jsonObject.getString("service");
                        String operator_id = jsonObject.getString("operator_id");
                        String operator_name = jsonObject.getString("operator_name");
                        String icon = jsonObject.getString("icon");
                        String type = jsonObject.getString("type");

                        OperatorSearch operatorSearch = new OperatorSearch(service_id, service, operator_id, operator_name, icon, type);
                        list.add(operatorSearch);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                SearchAdapter adapter = new SearchAdapter(AllServices.this, R.layout.operator_search_view, list);
                txtSearch.setAdapter(adapter);
                // The dropdown is opened by force so the new results show at once, without waiting
                // for the view's own filtering.
                txtSearch.showDropDown();

                // The listener is set again on each reply. It reads the picked row from the
                // adapter that is current at click time, so it always matches the list on screen.
                txtSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                        OperatorSearch operatorSearch = (OperatorSearch) txtSearch.getAdapter().getItem(position);
                        openService(operatorSearch);
                    }
                });
            } else if (SERVER_REQUEST.compareTo(USER_DATA) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("active_services");
                    // The old list is replaced only after active_services is found in the reply.
                    // If that key is missing the old list stays. If a later entry fails, the new
                    // list keeps only the ids read so far.
                    HomeActivity.active_services_list = new ArrayList<>();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        String service_id = object.getString("service_id");
                        HomeActivity.active_services_list.add(service_id);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * This method is used to open service after search
     */
    private void openService(OperatorSearch operatorSearch) {
        if (operatorSearch.service_id.equals(ServiceType.PREPAID_ID.toString())) {
            Intent intent = new Intent(AllServices.this, MobilePrepaid.class);
            intent.putExtra("OperatorID", operatorSearch.operator_id);
            intent.putExtra("OperatorName", operatorSearch.operator_name);
            intent.putExtra("ServiceStatus", new ServiceStatus(operatorSearch.service, true, operatorSearch.service_id, "", operatorSearch.type,"",""));
            startActivity(intent);
        } else {
            Intent intent = new Intent(AllServices.this, Service.class);
            intent.putExtra("OperatorID", operatorSearch.operator_id);
            intent.putExtra("OperatorName", operatorSearch.operator_name);
            intent.putExtra("ServiceStatus", new ServiceStatus(operatorSearch.service, true, operatorSearch.service_id, "", operatorSearch.type,"",""));
            startActivity(intent);
        }
    }

    /**
     * Holds one search result row. toString returns operator_name, which ArrayAdapter filtering
     * and AutoCompleteTextView use as the text placed in the box when a row is picked.
     */
    private class OperatorSearch {

        private String service_id, operator_id, service, operator_name, icon, type;

        public OperatorSearch(String service_id, String service, String operator_id, String operator_name, String icon, String type) {
            this.service_id = service_id;
            this.service = service;
            this.operator_id = operator_id;
            this.operator_name = operator_name;
            this.icon = icon;
            this.type = type;
        }

        @Override
        public String toString() {
            return operator_name;
        }
    }

    private class SearchAdapter extends ArrayAdapter<OperatorSearch> {

        private Context mContext;
        private int resource;

        public SearchAdapter(Context context, int resource, ArrayList<OperatorSearch> list) {
            super(context, resource, list);
            mContext = context;
            this.resource = resource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated for every position; convertView is not reused. Each row shows
            // the operator icon from OPERATOR_IMAGE_PATH plus the name and the service.
            View view = LayoutInflater.from(mContext).inflate(resource, null);
            ImageView imageView = view.findViewById(R.id.imageView);
            TextView tvOperatorName = view.findViewById(R.id.tvOperatorName);
            TextView tvServiceName = view.findViewById(R.id.tvServiceName);

            OperatorSearch operatorSearch = getItem(position);

            Global.loadImage(mContext, imageView, URLPaths.OPERATOR_IMAGE_PATH + operatorSearch.icon);
            tvOperatorName.setText(operatorSearch.operator_name);
            tvServiceName.setText(operatorSearch.service);

            return view;
        }
    }

    /**
     * Api call to load which services are active
     */
    private void loadData() {

        HashMap<String, String> postData = new HashMap<>();
        ServerRequest request = new ServerRequest(AllServices.this, AllServices.this, URLPaths.USER_DATA_URL, postData, (response, isError) -> {
            SERVER_REQUEST = USER_DATA;
            onResponse(response, isError);
        }, false);
        request.execute();
    }
}
