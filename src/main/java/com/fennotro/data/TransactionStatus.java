package com.fennotro.data;

/**
 * Transaction status codes as the server sends them.
 */
public class TransactionStatus {

    public static Integer CONST_SUCCESS = 1;
    public static Integer CONST_FAILED = 2;
    public static Integer CONST_PENDING = 3;
    public static Integer CONST_REFUND = 4;
    public static Integer CONST_REQUEST = 5;
}
