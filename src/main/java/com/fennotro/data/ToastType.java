/*
 * Kinds of toast passed to Global.showToast; ErrorMessage uses ERROR.
 */
package com.fennotro.data;

public enum ToastType {
    SUCCESS, ERROR, WARNING, INFORMATION
}
