/*
 * Sends the given parameters to the given address through ServerRequest and, as its listener,
 * turns the JSON reply into fifteen values passed to onStatusResponse in one call. Most flags come
 * with a message. payment_gateway_allowed comes alone, and the IMPS pair is followed by its charge
 * flag and charges text.
 */
package com.fennotro.data;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Asks which ways of adding money are open and hands the answer on. Each "_allowed" flag is on
 * only when the server sends "1". Nothing is handed on when the request or the reply fails.
 */
public class PaymentGatewayStatus implements ServerResponseListener {
    Context context;
    Activity activity;
    String url;
    HashMap<String, String> parameters;
    PaymentGatewayStatusListener listener;
    boolean showDialog;

    /**
     * url and parameters are stored as given and used unchanged when sendRequest runs.
     */
    public PaymentGatewayStatus(Context context, Activity activity, String url, HashMap<String, String> parameters, PaymentGatewayStatusListener listener, boolean showDialog) {
        this.context = context;
        this.activity = activity;
        this.url = url;
        this.parameters = parameters;
        this.listener = listener;
        this.showDialog = showDialog;
    }

    public void sendRequest() {
        new ServerRequest(context, activity, url, parameters, this, showDialog).execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            try {
                JSONObject s = new JSONObject(response);
                // Every key is read with getString, so one missing key throws and skips the
                // callback. The argument order must match the listener exactly, because
                // neighbouring parameters share the types Boolean and String.
                listener.onStatusResponse(s.getString("regular_allowed").equals("1"), s.getString("regular_message"),
                        s.getString("upi_allowed").equals("1"), s.getString("upi_message"),
                        s.getString("bql_allowed").equals("1"), s.getString("bql_message"),
                        s.getString("razorpay_allowed").equals("1"), s.getString("razorpay_message"),
                        s.getString("payment_gateway_allowed").equals("1"),
                        s.getString("qr_allowed").equals("1"), s.getString("qr_message"),
                        s.getString("imps_allowed").equals("1"), s.getString("imps_message"),
                        s.getString("imps_has_charges").equals("1"), s.getString("imps_charges"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
