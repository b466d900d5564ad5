/*
 * Stand-in for Google Play in-app billing (the IabHelper of Google's billing sample), which needs
 * the Play Store on a device. It reaches no store and answers unpaid: setup succeeds, no purchase
 * completes, the inventory holds only what was bought through it. Only test code may set payer.
 */
package com.sysatia.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class IabHelper {
    /** Pays for a product: the order id of a completed payment, or null when nothing was paid. */
    public interface Payer { String pay(String sku); }

    /** Nobody pays on this machine; only test code replaces it. */
    public static Payer payer = sku -> null;

    private static final String[] DESC = {"OK", "User Canceled", "Unknown", "Billing Unavailable", "Item unavailable",
            "Developer Error", "Error", "Item Already Owned", "Item not owned"};
    private final Map<String, Purchase> owned = new HashMap<>();
    private boolean setupDone, asyncInProgress, debug;

    public interface OnIabSetupFinishedListener { void onIabSetupFinished(IabResult result); }
    public interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished(IabResult result, Purchase info); }
    public interface OnConsumeFinishedListener { void onConsumeFinished(Purchase purchase, IabResult result); }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) { super(message); }
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    public static String getResponseDesc(int code) {
        return code + ":" + (code >= 0 && code < DESC.length ? DESC[code] : "Unknown IAB Helper Error");
    }

    public void enableDebugLogging(boolean enable) {
        debug = enable;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        setupDone = true;
        listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener)
            throws IabAsyncInProgressException {
        startAsync("launchPurchaseFlow");
        String orderId = payer.pay(sku);
        asyncInProgress = false;
        if (debug) Log.d("IabHelper", "Purchase of " + sku + ": " + orderId);
        if (orderId == null) {
            listener.onIabPurchaseFinished(new IabResult(1, "Purchase not completed"), null);
            return;
        }
        Purchase p = new Purchase(sku, orderId);
        owned.put(sku, p);
        listener.onIabPurchaseFinished(new IabResult(0, "Success"), p);
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        startAsync("consume");
        boolean consumed = owned.remove(purchase.getSku()) != null;
        asyncInProgress = false;
        listener.onConsumeFinished(purchase, consumed ? new IabResult(0, "Successful consume of sku " + purchase.getSku())
                : new IabResult(8, "Item not owned"));
    }

    public Inventory queryInventory() throws IabException {
        if (!setupDone) throw new IabException("IAB helper is not set up.");
        return new Inventory(new HashMap<>(owned));
    }

    /** No store screen is started, so there is never an activity result to handle. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void flagEndAsync() {
        asyncInProgress = false;
    }

    public void dispose() throws IabAsyncInProgressException {
        if (asyncInProgress) throw new IabAsyncInProgressException("Can't dispose because an async operation is in progress.");
        setupDone = false;
    }

    private void startAsync(String operation) throws IabAsyncInProgressException {
        if (!setupDone) throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        if (asyncInProgress) throw new IabAsyncInProgressException("Can't start " + operation + " because another async operation is in progress.");
        asyncInProgress = true;
    }
}
