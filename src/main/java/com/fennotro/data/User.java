/*
 * A mutable holder of eight strings for the signed-in customer, each null until its setter runs.
 * Global.getTopicName reads type to build the notification topic.
 */
package com.fennotro.data;

import java.io.Serializable;

/**
 * The signed-in customer. HomeFragment fills it from the user-data reply, GetUserData completes it
 * with the profile's KYC status.
 */
public class User implements Serializable {
    String fname;
    String lname;
    String id;
    String mobile;
    String type;
    /**
     * email has a setter but no getter, so GetUserData writes it and it is read back only through
     * serialization or package access.
     */
    String email;
    String business_name;
    /**
     * Kept as text. To compare it with KYCStatus.VERIFIED, which is an Integer, turn one side into
     * the other's type first, since "1".equals(1) is false.
     */
    String kyc_status;

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public String getLname() {
        return lname;
    }

    public void setLname(String lname) {
        this.lname = lname;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getBusiness_name() {
        return business_name;
    }

    public void setBusiness_name(String business_name) {
        this.business_name = business_name;
    }

    public String getKyc_status() {
        return kyc_status;
    }

    public void setKyc_status(String kyc_status) {
        this.kyc_status = kyc_status;
    }
}
