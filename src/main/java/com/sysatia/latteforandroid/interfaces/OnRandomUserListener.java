/*
 * Delivers a single user, or an error message on failure.
 */
package com.sysatia.latteforandroid.interfaces;

import com.sysatia.latteforandroid.datalatte.User;

public interface OnRandomUserListener {
    void onDataReceived(User user);

    void onFailed(String error);
}
