/*
 * Hosts the start screen and keeps, in static fields, service data that other screens read and
 * write for the life of the process. onCreate puts HomeFragment into the container once. Each time
 * the options menu is prepared, the Refer & Earn item is shown or hidden from service_status_list,
 * and tapping it opens ReferAndEarn.
 */
package com.fennotro;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.data.ServiceStatus;
import com.fennotro.data.ServiceType;
import com.fennotro.profile.ReferAndEarn;
import com.fennotro.ui.HomeFragment;

import java.util.ArrayList;

/**
 * The start screen. It hosts HomeFragment and keeps the service lists that the screens share.
 */
public class HomeActivity extends AppCompatActivity {

    /**
     * Static, so a recreated activity sees the same list; it empties only when the process ends.
     */
    public static ArrayList<ServiceStatus> service_status_list = new ArrayList<>();
    public static ArrayList<String> active_services_list = new ArrayList<>();
    public static Boolean showAlertImage = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // On recreation the fragment manager restores HomeFragment by itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new HomeFragment()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    /**
     * Refer & Earn is offered only while its status from the last user-data reply is on.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.refer_layout).setVisible(ServiceStatus.getServiceStatus(ServiceType.REFER_AND_EARN, service_status_list));
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.refer_layout) {
            startActivity(new Intent(this, ReferAndEarn.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
