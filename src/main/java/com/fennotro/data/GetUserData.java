/*
 * Sends an empty-parameter request to the profile address through ServerRequest and, as its
 * listener, reads the reply. kyc_status is required, while business_name and email are copied only
 * when present. Global.user is created if it is absent. Each call of onResponse ends in one
 * onUserResponse call, which is true only when parsing reached the end.
 */
package com.fennotro.data;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Fetches the customer's profile and completes Global.user with it, then tells the listener
 * whether that worked.
 */
public class GetUserData implements ServerResponseListener {
    Context context;
    Activity activity;
    GetUserDataListener listener;
    boolean showDialog;

    public GetUserData(Context context, Activity activity, GetUserDataListener listener, boolean showDialog) {
        this.context = context;
        this.activity = activity;
        this.listener = listener;
        this.showDialog = showDialog;
    }

    public void sendRequest() {
        new ServerRequest(context, activity, URLPaths.GET_PROFILE_URL, new HashMap<>(), this, showDialog).execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        boolean success = false;
        if (!isError) {
            try {
                JSONObject profile = new JSONObject(response);
                if (Global.user == null) {
                    Global.user = new User();
                }
                // A missing kyc_status throws here and the reply counts as failed, though a newly
                // created Global.user stays in place, empty.
                Global.user.setKyc_status(profile.getString("kyc_status"));
                if (profile.has("business_name")) {
                    Global.user.setBusiness_name(profile.getString("business_name"));
                }
                if (profile.has("email")) {
                    Global.user.setEmail(profile.getString("email"));
                }
                success = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Also reached on a request error, so the listener hears about both outcomes.
        listener.onUserResponse(success);
    }
}
