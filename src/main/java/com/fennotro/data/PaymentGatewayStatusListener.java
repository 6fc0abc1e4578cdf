/*
 * Receives the add-money status from PaymentGatewayStatus in one call; payment_gateway_allowed is
 * the only flag without a message.
 */
package com.fennotro.data;

public interface PaymentGatewayStatusListener {
    void onStatusResponse(Boolean regular_allowed, String regular_message, Boolean upi_allowed, String upi_message, Boolean bql_allowed, String bql_message, Boolean razorpay_allowed, String razorpay_message, Boolean payment_gateway_allowed, Boolean qr_allowed, String qr_message, Boolean imps_allowed, String imps_message, Boolean imps_has_charges, String imps_charges);
}
