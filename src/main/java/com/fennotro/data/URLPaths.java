/*
 * Builds each backend address by appending a route name to BuildConfig.BASE_URL, plus four folder
 * addresses for images and receipts. All of them are compile-time constants, so the compiler
 * copies their values into each class that uses them, and changing BASE_URL needs those classes
 * rebuilt.
 */
package com.fennotro.data;

import com.fennotro.BuildConfig;

/**
 * Every backend address, all on BuildConfig.BASE_URL.
 */
public class URLPaths {

    /**
     * BASE_URL ends in a slash, so routes are appended without one; LOGIN_URL is BASE_URL followed
     * by login.
     */
    public static final String LOGIN_URL = BuildConfig.BASE_URL + "login";
    public static final String VALIDATE_PIN = BuildConfig.BASE_URL + "validate_pin";
    public static final String BALANCE_URL = BuildConfig.BASE_URL + "balance";
    public static final String USER_DATA_URL = BuildConfig.BASE_URL + "user_data";
    /**
     * GetUserData sends its profile request here.
     */
    public static final String GET_PROFILE_URL = BuildConfig.BASE_URL + "profile";
    /**
     * Changing a route text here only changes where the app sends requests; the server must answer
     * on the same route.
     */
    public static final String PAYMENT_GATEWAY_STATUS = BuildConfig.BASE_URL + "payment_gateway_status";
    public static final String OPERATOR_SEARCH = BuildConfig.BASE_URL + "operator_search";
    public static final String ACTIVATE_SERVICE = BuildConfig.BASE_URL + "activate_service";
    public static final String GET_OPERATORS = BuildConfig.BASE_URL + "operators";
    public static final String DTH_WRONG_RECHARGE = BuildConfig.BASE_URL + "dth_wrong_recharge";
    public static final String HEAVY_REFRESH = BuildConfig.BASE_URL + "heavy_refresh";
    public static final String TRANSACTION_HISTORY_URL = BuildConfig.BASE_URL + "transaction_history";
    public static final String MEMBER_CREDIT_DEBIT_REPORT = BuildConfig.BASE_URL + "member_credit_debit_report";
    public static final String SELF_CREDIT_DEBIT_REPORT = BuildConfig.BASE_URL + "self_credit_debit_report";
    public static final String MARK_FUND_PAID = BuildConfig.BASE_URL + "mark_fund_paid";
    public static final String KNOW_YOUR_PAN = BuildConfig.BASE_URL + "know_your_pan";
    public static final String PAN_VERIFICATION = BuildConfig.BASE_URL + "pan_verification";
    public static final String PAN_FIND_INSTANT = BuildConfig.BASE_URL + "pan_find_instant";
    public static final String GET_PAN_DATA = BuildConfig.BASE_URL + "pan_data";
    public static final String GET_PAN_DOCUMENT_LIST = BuildConfig.BASE_URL + "pan_document_list";
    public static final String NEW_PAN_APPLICATION = BuildConfig.BASE_URL + "new_pan_application";
    public static final String PAN_REPORT = BuildConfig.BASE_URL + "pan_report";
    public static final String GET_REFER_CODE = BuildConfig.BASE_URL + "refer_code";
    public static final String SUPPORT_URL = BuildConfig.BASE_URL + "support";
    public static final String GET_MIN_AMOUNT = BuildConfig.BASE_URL + "min_amount";
    public static final String PHONEPE_QR = BuildConfig.BASE_URL + "phonepe_qr";
    public static final String PHONEPE_REQUEST = BuildConfig.BASE_URL + "phonepe_request";
    public static final String BHOJWAL_GATEWAY_ORDER = BuildConfig.BASE_URL + "bhojwal_gateway_order";
    public static final String GET_UPI_APPS = BuildConfig.BASE_URL + "upi_apps";
    public static final String CHECK_EMAIL_ID_URL = BuildConfig.BASE_URL + "check_email";
    public static final String GENERATE_EMAIL_OTP = BuildConfig.BASE_URL + "email_otp";

    /**
     * Folder addresses end in a slash, so a file name can be appended directly, for example
     * OPERATOR_IMAGE_PATH plus an Operator's image_name.
     */
    public static final String SERVICE_IMAGE_PATH = BuildConfig.BASE_URL + "images/services/";
    public static final String OPERATOR_IMAGE_PATH = BuildConfig.BASE_URL + "images/operators/";
    public static final String REFER_IMAGE_PATH = BuildConfig.BASE_URL + "images/refer/";
    /**
     * Unlike the three folders above, receipts are not under images/.
     */
    public static final String PAN_RECEIPT_PATH = BuildConfig.BASE_URL + "pan_receipts/";
}
