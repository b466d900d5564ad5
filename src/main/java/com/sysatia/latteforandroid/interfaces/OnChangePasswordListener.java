/*
 * Reports whether the password changed, or a failure reason.
 */
package com.sysatia.latteforandroid.interfaces;

public interface OnChangePasswordListener {

    void onChanged(boolean changed);

    void onFailed(String reason);
}
