package com.fennotro.data;

/**
 * Whether an amount is flat or a percentage, as the server sends it.
 */
public class ValueType {

    public static Integer FLAT = 1;
}
