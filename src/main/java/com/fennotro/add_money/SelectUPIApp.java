/*
 * Shows a list of UPI payment apps fetched from the server and sends a tap on to the next step.
 * onCreate starts the GET_UPI_APPS request and reads the isDMT flag. onResponse passes a
 * successful reply to parseJSON, which builds UPIApp objects and binds them to the list through
 * ListAdapter. Tapping a row opens AddMoney with the chosen app and the isDMT flag when that app's
 * package is installed, and otherwise opens the store page for the package.
 */
package com.fennotro.add_money;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.BuildConfig;
import com.fennotro.R;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.UPIApp;
import com.fennotro.data.URLPaths;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectUPIApp extends AppCompatActivity implements ServerResponseListener {

    private ListView lvUPIApps;

    /**
     * Stays false unless the launching intent carries isDMT. Each tapped row forwards this value
     * to AddMoney.
     */
    private Boolean is_dmt = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_upiapp);

        getSupportActionBar().setTitle(R.string.select);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        lvUPIApps = findViewById(R.id.lvUPIApps);

        HashMap<String, String> params = new HashMap<>();
        // The request starts before the isDMT extra is read. This order is harmless because is_dmt
        // is only read later, when a row is tapped.
        ServerRequest request = new ServerRequest(this, this, URLPaths.GET_UPI_APPS, params, this, true);
        request.execute();

        Intent i = getIntent();
        if(i.hasExtra("isDMT")) {
            is_dmt = i.getBooleanExtra("isDMT", false);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onResponse(String output, boolean isError) {
        // Error replies are ignored, so no adapter is set and the list stays blank.
        if(!isError) {
            parseJSON(output);
        }
    }

    /**
     * Expects a JSON array of objects that each carry all eight string keys, and turns each object
     * into one UPIApp. A missing key or malformed text throws and stops the loop. The apps parsed
     * before the failure are still shown, because the adapter is set after the catch; for example,
     * if the third object lacks upi_id, only the first two apps appear.
     */
    private void parseJSON(String output) {
        ArrayList<UPIApp> upi_apps = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(output);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                String _id = jsonObject.getString("id");
                String _app_name = jsonObject.getString("app_name");
                String _app_logo = jsonObject.getString("app_logo");
                String _app_package_name = jsonObject.getString("app_package_name");
                String _upi_id = jsonObject.getString("upi_id");
                String _customer_bank_id = jsonObject.getString("customer_bank_id");
                String _ac_holder_name = jsonObject.getString("ac_holder_name");
                String _name = jsonObject.getString("name");

                // The constructor takes name before ac_holder_name, which is the reverse of the
                // order in which they are read above.
                upi_apps.add(new UPIApp(_id, _app_name, _app_logo, _app_package_name, _upi_id, _customer_bank_id, _name, _ac_holder_name));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ListAdapter adapter = new ListAdapter(this, R.layout.upi_app_view, upi_apps);
        lvUPIApps.setAdapter(adapter);
    }

    /**
     * Binds each UPIApp to a upi_app_view row. It keeps its own reference to the backing list so
     * getView can look up an entry by position.
     */
    private class ListAdapter extends ArrayAdapter<UPIApp> {
        private Context context;
        private int resource;
        private ArrayList<UPIApp> list;

        public ListAdapter(@NonNull Context context, int resource, @NonNull ArrayList<UPIApp> objects) {
            super(context, resource, objects);
            this.context = context;
            this.resource = resource;
            this.list = objects;
        }

        @NonNull
        @Override
        public View getView(final int position, @Nullable View view, @NonNull ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // A new row is inflated on every call and the recycled view is discarded, so each row
            // gets its own click listener bound to its own UPIApp.
            view = inflater.inflate(resource, null);

            ImageView ivAppLogo = view.findViewById(R.id.ivAppLogo);
            TextView tvAppName = view.findViewById(R.id.tvAppName);

            final UPIApp upiApp = list.get(position);

            tvAppName.setText(upiApp.getAppName());
            // The logo field holds a path relative to BuildConfig.IMAGE_PATH, which is prefixed
            // here.
            Global.loadImage(context, ivAppLogo, BuildConfig.IMAGE_PATH + upiApp.getAppLogo());

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Installation is checked when the row is tapped, not when the list is built.
                    // If the app is installed while this screen is open, the next tap goes to
                    // AddMoney.
                    if(Global.isAppInstalled(context, upiApp.getAppPackageName())) {
                        Intent intent = new Intent(context, AddMoney.class);
                        // UPIApp is passed as an intent extra, so it must be Parcelable or
                        // Serializable for this call to compile.
                        intent.putExtra("UPIApp", upiApp);
                        intent.putExtra("isDMT", is_dmt);
                        startActivity(intent);
                    } else {
                        // App not installed: open its Play Store page
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // The market: scheme needs an app that handles it. If none does,
                            // startActivity throws, the exception is caught and logged below, and
                            // the tap does nothing.
                            intent.setData(Uri.parse("market://details?id=" + upiApp.getAppPackageName()));
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            ClickGuard.guard(view);
            return view;
        }
    }
}
