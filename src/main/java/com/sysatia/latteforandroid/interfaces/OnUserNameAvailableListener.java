/*
 * Signals availability with no argument; failure arrives as an Exception, not text.
 */
package com.sysatia.latteforandroid.interfaces;

public interface OnUserNameAvailableListener {

    void onAvailable();

    void onFailed(Exception error);

}
