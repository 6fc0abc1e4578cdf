/*
 * Acts as the PAN service menu. The ServiceStatus extra from the launching intent sets the action
 * bar title and is passed on to the form screen. The other buttons open the report screen or
 * external web pages. Each click handler is bound from the layout and starts a new activity
 * without finishing this one.
 */
package com.fennotro.pan.offline_pan;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.R;
import com.fennotro.data.ServiceStatus;
import com.fennotro.reports.PanReport;

public class PanMenu extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pan_menu);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Without a ServiceStatus extra the title keeps its default.
        Intent i = getIntent();
        if (i.hasExtra("ServiceStatus")) {
            ServiceStatus serviceStatus = (ServiceStatus) i.getSerializableExtra("ServiceStatus");
            getSupportActionBar().setTitle(serviceStatus.getService_name());
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Both form buttons pass the same ServiceStatus plus a PanType string, "NEW PAN" here and
     * "CORRECTION PAN" below, so PanForm tells the two flows apart by that value. Without the
     * extra the tap does nothing.
     */
    public void onNewPanClick(View view) {
        Intent i = getIntent();
        if (i.hasExtra("ServiceStatus")) {
            ServiceStatus serviceStatus = (ServiceStatus) i.getSerializableExtra("ServiceStatus");
            Intent intent = new Intent(PanMenu.this, PanForm.class);
            intent.putExtra("ServiceStatus", serviceStatus);
            intent.putExtra("PanType", "NEW PAN");
            startActivity(intent);
        }
    }

    public void onCorrectionClick(View view) {
        Intent i = getIntent();
        if (i.hasExtra("ServiceStatus")) {
            ServiceStatus serviceStatus = (ServiceStatus) i.getSerializableExtra("ServiceStatus");
            Intent intent = new Intent(PanMenu.this, PanForm.class);
            intent.putExtra("ServiceStatus", serviceStatus);
            intent.putExtra("PanType", "CORRECTION PAN");
            startActivity(intent);
        }
    }

    /**
     * Opens the report screen with no extras.
     */
    public void onPanReportClick(View view) {
        startActivity(new Intent(PanMenu.this, PanReport.class));
    }

    /**
     * Tracking and download both hand a fixed web page to whatever app handles ACTION_VIEW for it.
     */
    public void onTrackPanClick(View view) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://tin.tin.nsdl.com/pantan/StatusTrack.html")));
    }

    public void onDownloadPanClick(View view) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.onlineservices.nsdl.com/paam/requestAndDownloadEPAN.html")));
    }

}
