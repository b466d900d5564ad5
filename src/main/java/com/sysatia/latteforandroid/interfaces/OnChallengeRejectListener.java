/*
 * Reports whether a challenge was rejected, or an error message.
 */
package com.sysatia.latteforandroid.interfaces;

public interface OnChallengeRejectListener {

    void onReject(boolean rejected);

    void onFailed(String error);
}
