// Stand-in for the PhonePe intent SDK (not served by a registry): an installed UPI app.
package com.phonepe.intent.sdk.api;

public class UPIApplicationInfo {
    private final String packageName;
    private final String applicationName;

    public UPIApplicationInfo(String packageName, String applicationName) {
        this.packageName = packageName;
        this.applicationName = applicationName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getApplicationName() {
        return applicationName;
    }
}
