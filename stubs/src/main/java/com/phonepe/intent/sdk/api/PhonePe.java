// Stand-in for the PhonePe intent SDK (not served by a registry). It finds the installed UPI apps
// through the package manager and hands the signed request to the chosen one; the payment itself
// is the UPI app's and PhonePe's, which this stand-in does not reach.
package com.phonepe.intent.sdk.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.phonepe.intent.sdk.api.models.PhonePeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class PhonePe {
    private static Context context;
    private static PhonePeEnvironment environment;
    private static String merchantId, appId, flowId;

    public static boolean init(Context context, PhonePeEnvironment environment, String merchantId, String appId) {
        PhonePe.context = context.getApplicationContext();
        PhonePe.environment = environment;
        PhonePe.merchantId = merchantId;
        PhonePe.appId = appId;
        return true;
    }

    public static void setFlowId(String flowId) {
        PhonePe.flowId = flowId;
    }

    public static List<UPIApplicationInfo> getUpiApps() throws PhonePeInitException {
        PackageManager pm = requireContext().getPackageManager();
        List<UPIApplicationInfo> apps = new ArrayList<>();
        for (ResolveInfo info : pm.queryIntentActivities(new Intent(Intent.ACTION_VIEW, Uri.parse("upi://pay")), 0)) {
            apps.add(new UPIApplicationInfo(info.activityInfo.packageName, String.valueOf(info.loadLabel(pm))));
        }
        return apps;
    }

    /**
     * The context argument is ignored; only the one stored by init is checked, and without it both
     * this method and getUpiApps throw PhonePeInitException.
     */
    public static Intent getImplicitIntent(Context context, B2BPGRequest request, String packageName) throws PhonePeInitException {
        requireContext();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("upi://pay"));
        intent.setPackage(packageName);
        intent.putExtra("data", request.data);
        intent.putExtra("checksum", request.checksum);
        intent.putExtra("url", request.url);
        intent.putExtra("merchantId", merchantId);
        intent.putExtra("appId", appId);
        intent.putExtra("flowId", flowId);
        intent.putExtra("environment", environment.name());
        return intent;
    }

    private static Context requireContext() throws PhonePeInitException {
        if (context == null) {
            throw new PhonePeInitException("PhonePe.init was not called");
        }
        return context;
    }
}
