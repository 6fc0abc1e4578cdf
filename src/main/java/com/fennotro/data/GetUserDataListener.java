/*
 * Callback through which GetUserData reports whether the profile reply was read into Global.user.
 */
package com.fennotro.data;

public interface GetUserDataListener {
    void onUserResponse(Boolean isSuccess);
}
