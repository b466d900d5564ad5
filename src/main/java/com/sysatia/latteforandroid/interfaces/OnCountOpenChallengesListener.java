/*
 * Delivers the count of open challenges, or an error message.
 */
package com.sysatia.latteforandroid.interfaces;

public interface OnCountOpenChallengesListener {
    void onCount(int result);

    void onFailed(String error);
}
