package com.fennotro.data;

/**
 * Whole-reply codes of the backend. The app compares their string form with the decrypted reply,
 * so none of them may equal a plain reply that a screen reads itself ("0" to "3").
 */
public class ResponseCodes {

    public static Integer SUCCESS = 200;
    public static Integer EXISTS = 201;
    public static Integer DOES_NOT_EXIST = 202;

    public static Integer INVALID_API_KEY = 401;
    public static Integer INVALID_HASH = 402;
    public static Integer SESSION_TIMED_OUT = 403;
    public static Integer INVALID_PASSWORD = 404;
    public static Integer CUSTOMER_DEACTIVE = 405;
    public static Integer LOGOUT = 406;

    public static Integer SOMETHING_WENT_WRONG = 500;
    public static Integer LEDGER_BALANCE_LOW = 501;
    public static Integer INVALID_BALANCE_TYPE = 502;
    public static Integer LEDGER_NOT_FOUND = 503;
}
