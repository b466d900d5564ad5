/*
 * Delivers sign-in validation data as text, or a failure reason.
 */
package com.sysatia.latteforandroid.interfaces;

public interface OnSignInValidatorListener {

    void onDataAvailable(String dataAvailable);

    void onFailed(String reason);

}
