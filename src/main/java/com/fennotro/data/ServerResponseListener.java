/*
 * Implemented by GetUserData and PaymentGatewayStatus, which read response only when isError is
 * false.
 */
package com.fennotro.data;

public interface ServerResponseListener {
    void onResponse(String response, boolean isError);
}
