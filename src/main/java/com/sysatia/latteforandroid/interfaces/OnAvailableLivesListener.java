/*
 * Reports the user's available lives count, or a failure reason.
 */
package com.sysatia.latteforandroid.interfaces;

public interface OnAvailableLivesListener {

    void onAvailableLives(int availableLives);

    void onFailed(String reason);
}
