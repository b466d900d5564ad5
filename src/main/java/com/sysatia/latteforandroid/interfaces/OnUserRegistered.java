/*
 * Delivers the registered user's data, or an error message.
 */
package com.sysatia.latteforandroid.interfaces;

import com.sysatia.latteforandroid.datalatte.User;

public interface OnUserRegistered {

    void onSuccess(User userData);

    void onFailed(String error);
}
