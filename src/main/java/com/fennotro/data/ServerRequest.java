/*
 * Sends one POST request through a shared Volley queue and hands the decrypted reply to a
 * ServerResponseListener. The constructor stores its inputs and, when showDialog is true, shows a
 * non-cancellable progress dialog straight away; the request goes out only when execute() is then
 * called. When Volley builds the body it calls getParameters, which decrypts each supplied value,
 * adds token, customer and, for most URLs, stored-password fields, then sends the JSON encrypted
 * as "data" alongside a "hash" of it. On the reply, certain ResponseCodes strings lead to toasts,
 * logout or the PIN screen instead of being passed on, and a failed decryption is logged to
 * Crashlytics and shown as a bottom sheet.
 */
package com.fennotro.data;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fennotro.BuildConfig;
import com.fennotro.EnterPIN;
import com.fennotro.R;

import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerRequest {
    Context context;
    Activity activity;
    String url;
    HashMap<String, String> parameters;
    ServerResponseListener serverResponseListener;
    /**
     * Unboxed by the if checks in both dialog methods, so it must be non-null.
     */
    Boolean showDialog;
    /**
     * Created lazily on the UI thread by showProgressDialog; stays null when showDialog is false
     * or before the posted runnable has run.
     */
    Dialog dialog;

    /**
     * Initialize Request Controller
     *
     * @param url                     enter URL
     * @param parameters              Pass Parameter
     * @param serverResponseListener  Initialize Server Response Listener
     * @param showDialog              Set Dialog
     */
    public ServerRequest(Context context, Activity activity, String url,
                         HashMap<String, String> parameters,
                         ServerResponseListener serverResponseListener, Boolean showDialog) {

        this.context = context;
        this.url = url;
        this.parameters = parameters;
        this.serverResponseListener = serverResponseListener;
        this.showDialog = showDialog;
        this.activity = activity;

        // The dialog therefore appears as soon as the object is built, before execute() is called.
        showProgressDialog();
    }

    /**
     * Show Progress Dialog
     */
    private void showProgressDialog() {
        // Posting to the UI thread lets the constructor be called from any thread, since the
        // dialog must be built and shown on the main thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (showDialog) {
                    // A dialog that already exists is reused rather than built again.
                    if (dialog == null) {
                        dialog = new Dialog(context);
                        dialog.setContentView(R.layout.progress_dialog);
                        // The back button cannot close it, so only dismissProgressDialog removes
                        // it.
                        dialog.setCancelable(false);
                        // The transparent window background leaves only the progress_dialog layout
                        // visible.
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    }

                    // Any exception from show() is printed and swallowed, so the request still
                    // goes ahead without a visible dialog.
                    try {
                        dialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Hide Progress Dialog
     */
    private void dismissProgressDialog() {
        // Each of the null and isShowing checks lets this run safely when the dialog was never
        // created or is already gone.
        if (showDialog) {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Start Server Request
     */
    public void execute() {
        // All requests share one queue from VolleySingleton, which is built from the application
        // context.
        RequestQueue requestQueue = VolleySingleton.getInstance(context.getApplicationContext()).getRequestQueue();

        StringRequest request = new StringRequest(Request.Method.POST, url, new
                Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The dialog is dismissed first so that it is gone whichever branch runs
                        // below.
                        dismissProgressDialog();

                        // A null result is treated as a decryption failure by the else branch
                        // further down.
                        String result = Global.decrypt(response);

                        if (result != null) {
                            // The reply is matched against ResponseCodes by string equality; only
                            // text that matches none of them reaches the listener as data.
                            if (result.equals(ResponseCodes.INVALID_API_KEY.toString()) || result.equals(ResponseCodes.INVALID_HASH.toString())) {
                                Global.showToast(context, ToastType.WARNING, context.getResources().getString(R.string.invalid_request));
                                serverResponseListener.onResponse("", true);
                            } else if (result.equals(ResponseCodes.SOMETHING_WENT_WRONG.toString())) {
                                Global.showToast(context, ToastType.WARNING, context.getResources().getString(R.string.something_went_wrong));
                                serverResponseListener.onResponse("", true);
                            } else if(result.equals(ResponseCodes.SESSION_TIMED_OUT.toString())) {
                                serverResponseListener.onResponse("", true);
                                Intent intent = new Intent(context, EnterPIN.class);
                                context.startActivity(intent);
                            } else if (result.equals(ResponseCodes.INVALID_PASSWORD.toString())) {
                                Global.showToast(context, ToastType.WARNING, context.getResources().getString(R.string.invalid_password));
                                Global.logout(context);
                            } else if (result.equals(ResponseCodes.CUSTOMER_DEACTIVE.toString())) {
                                Global.showToast(context, ToastType.WARNING, context.getResources().getString(R.string.your_account_has_been_deactivated));
                                Global.logout(context);
                            } else if (result.equals(ResponseCodes.LEDGER_BALANCE_LOW.toString()) || result.equals(ResponseCodes.INVALID_BALANCE_TYPE.toString()) || result.equals(ResponseCodes.LEDGER_NOT_FOUND.toString())) {
                                Global.showToast(context, ToastType.WARNING, context.getResources().getString(R.string.ledger_error_msg));
                            } else if (result.equals(ResponseCodes.LOGOUT.toString())) {
                                Global.logout(context);
                            } else {
                                // A decrypted reply that matches no code is passed on as data with
                                // the error flag false.
                                serverResponseListener.onResponse(result, false);
                            }
                        } else {
                            // The URL and raw response are logged before recordException so that
                            // they appear with the recorded error.
                            FirebaseCrashlytics.getInstance().log(url);
                            FirebaseCrashlytics.getInstance().log(response);
                            FirebaseCrashlytics.getInstance().recordException(new RuntimeException("Decryption Error"));

                            // Both buttons only close the sheet; the caller learns of the failure
                            // through the onResponse call below.
                            new BottomSheetMaterialDialog.Builder(activity)
                                    .setTitle(context.getResources().getString(R.string.error))
                                    .setMessage(context.getResources().getString(R.string.error_msg))
                                    .setCancelable(false)
                                    .setPositiveButton(context.getResources().getString(R.string.ok), R.drawable.ic_baseline_check_30, new AbstractDialog.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int which) {
                                            dialogInterface.dismiss();
                                        }
                                    })
                                    .setNegativeButton(context.getResources().getString(R.string.cancel), R.drawable.ic_baseline_close_24, new AbstractDialog.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int which) {
                                            dialogInterface.dismiss();
                                        }
                                    }).build().show();

                            // The listener receives an empty string with the error flag true, the
                            // same shape as the other failure paths.
                            serverResponseListener.onResponse("", true);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors and timeouts arrive here; the dialog is closed and ErrorMessage
                // shows a message for the error before the listener gets the error flag.
                dismissProgressDialog();
                ErrorMessage.displayErrorMessage(context, error, url);
                serverResponseListener.onResponse("", true);
            }
        }) {
            // Volley calls this while building the POST body, so encryption and the reads of
            // Global values happen at send time, not at construction.
            @Override
            public Map<String, String> getParams() {
                return getParameters();
            }
        };

        // 60 Second Wait
        request.setRetryPolicy(new DefaultRetryPolicy(60000,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The retry policy above allows zero retries, so a request that times out is not sent
        // again and goes straight to onErrorResponse.
        requestQueue.add(request);
    }

    /**
     * Generate Post Parameters
     *
     * @return Parameters
     */
    private Map<String, String> getParameters() {
        // Add Parameters
        Map<String, String> params = new HashMap<>();

        // Every value, including the added token fields, goes into this JSON object, which is
        // later encrypted and hashed as a whole.
        JSONObject jsonParams = new JSONObject();
        try {
            // Each value is passed through Global.decrypt before it is stored, so callers must
            // supply encrypted values.
            for (String key : parameters.keySet()) {
                jsonParams.put(key, Global.decrypt(parameters.get(key)));
            }

            // The API key from BuildConfig is added to every request.
            jsonParams.put("securityToken", BuildConfig.API_KEY);

            // The literal default is kept for LOGIN_URL and VALIDATE_PIN only. Tracing the
            // branches: LOGIN_URL sends that default, an empty customer_id and no password;
            // VALIDATE_PIN sends the default with Global.CUSTOMER_ID and the stored password; any
            // other URL sends Global.TOKEN, the customer ID and the password.
            String commanToken = "2020";
            String customerId = "";
            if (!url.equals(URLPaths.LOGIN_URL)) {
                if(!url.equals(URLPaths.VALIDATE_PIN)) {
                    commanToken = Global.TOKEN;
                }
                customerId = Global.CUSTOMER_ID;
                String password = "";
                // The Google login store is checked first; login_pref is read only when it has no
                // "pass" entry, and if neither store has a password, an empty string is sent.
                SharedPreferences googlePreference = context.getSharedPreferences("google_login_pref", Context.MODE_PRIVATE);
                if (googlePreference.contains("pass")) {
                    password = Global.decrypt(googlePreference.getString("pass", ""));
                } else {
                    SharedPreferences preferences = context.getSharedPreferences("login_pref", Context.MODE_PRIVATE);
                    if(preferences.contains("password")) {
                        password = Global.decrypt(preferences.getString("password", ""));
                    }
                }
                jsonParams.put("password", password);
            }
            jsonParams.put("comman_token", commanToken);
            jsonParams.put("customer_id", customerId);
            jsonParams.put("firebase_token", Global.FIREBASE_TOKEN);
        } catch (JSONException e) {
            // A JSONException is only printed, so whatever fields were added before it are still
            // encrypted and sent.
            e.printStackTrace();
        }

        // Both values come from the same plaintext JSON string: "data" carries it encrypted, and
        // "hash" is computed over the unencrypted text.
        String data = Global.encrypt(jsonParams.toString());
        String hash = PKDF2Hashing.generateHash(jsonParams.toString());

        params.put("data", data);
        params.put("hash", hash);

        return params;
    }
}
