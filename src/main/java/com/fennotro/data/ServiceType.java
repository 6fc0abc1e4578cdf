/*
 * Groups shared string codes for service types and names together with numeric IDs for individual
 * recharge and PAN services.
 */
package com.fennotro.data;

/**
 * The Integer IDs are meant for ServiceStatus.getServiceStatus(Integer, list), which matches them
 * against service_id as text.
 */
public class ServiceType {

    // Service type values
    public final static String RECHARGE = "1";
    public final static String BILL_PAYMENT = "2";
    public final static String DMT_AEPS = "3";
    public final static String UTILITIES = "4";

    // Service names
    public final static String USER_DMT = "DMT";
    public final static String USER_AEPS = "AePS";
    public final static String REFER_AND_EARN = "Refer & Earn";

    // Static IDs Of Recharge
    public static Integer PREPAID_ID = 1;
    public static Integer POSTPAID_ID = 2;
    public static Integer DTH_ID = 4;

    // Static IDs Of PAN services
    public static Integer KNOW_YOUR_PAN = 27;
    public static Integer PAN_VERIFICATION = 28;
    public static Integer PAN_FIND_INSTANT = 29;
    public static Integer OFFLINE_PAN = 30;

}
