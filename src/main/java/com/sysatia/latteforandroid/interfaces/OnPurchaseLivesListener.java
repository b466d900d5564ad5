/*
 * Reports the total lives after a purchase, or a failure reason.
 */
package com.sysatia.latteforandroid.interfaces;

public interface OnPurchaseLivesListener {

    void onPurchase(int totalLives);

    void onFailed(String reason);
}
