/*
 * Eight strings fixed by the constructor; only the app name, logo and package name have getters,
 * and the rest travel with the object when it is serialized.
 */
package com.fennotro.data;

import java.io.Serializable;

/**
 * A UPI app that money can be added through, with the bank account it pays into.
 */
public class UPIApp implements Serializable {
    String id, appName, appLogo, appPackageName, upiID, customerBankID, name, acHolderName;

    public UPIApp(String id, String appName, String appLogo, String appPackageName, String upiID, String customerBankID, String name, String acHolderName) {
        this.id = id;
        this.appName = appName;
        this.appLogo = appLogo;
        this.appPackageName = appPackageName;
        this.upiID = upiID;
        this.customerBankID = customerBankID;
        this.name = name;
        this.acHolderName = acHolderName;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppLogo() {
        return appLogo;
    }

    public String getAppPackageName() {
        // The package name can be passed to Global.isAppInstalled to check that the app is on the
        // device.
        return appPackageName;
    }
}
