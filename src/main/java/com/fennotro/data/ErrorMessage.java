/*
 * Maps a Volley error to one of six string resources by its type, logs the request address and the
 * error to Crashlytics, then shows the chosen message as an error toast. context must be non-null,
 * since the message text is read from its resources.
 */
package com.fennotro.data;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.fennotro.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Tells the user why a request failed, and records the failure with its address.
 */
public class ErrorMessage {

    public static void displayErrorMessage(Context context, VolleyError error, String url) {
        int message;
        if (error instanceof NoConnectionError) {
            message = R.string.no_internet;
        } else if (error instanceof TimeoutError) {
            message = R.string.timeout_error;
        } else if (error instanceof AuthFailureError) {
            message = R.string.auth_failure_error;
        } else if (error instanceof ServerError) {
            message = R.string.server_error;
        } else if (error instanceof ParseError) {
            message = R.string.parse_error;
        } else {
            // Any other VolleyError, such as a plain NetworkError, gets the generic network
            // message.
            message = R.string.network_error;
        }
        // The address is logged before recordException, so it is attached to the report that call
        // produces.
        FirebaseCrashlytics.getInstance().log(url);
        FirebaseCrashlytics.getInstance().recordException(error);
        Global.showToast(context, ToastType.ERROR, context.getResources().getString(message));
    }
}
