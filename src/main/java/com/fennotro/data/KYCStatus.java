package com.fennotro.data;

/**
 * KYC status codes as the server sends them in the profile.
 */
public class KYCStatus {

    public static Integer VERIFIED = 1;
}
