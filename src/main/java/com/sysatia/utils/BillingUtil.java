/*
 * Wraps an in-app billing helper for buying consumable items. A single shared instance starts the
 * helper's asynchronous setup when it is created. purchaseItem launches the purchase flow for an
 * SKU, consumes the bought item and reports the outcome to an OnPurchaseListener. If the flow
 * returns no purchase, the inventory is searched for that SKU and any purchase found there is
 * consumed instead. disposeBillingHelper releases the helper, and getBillingHelper later builds a
 * new one without running setup.
 */
package com.sysatia.utils;

import android.app.Activity;
import android.widget.Toast;

import com.sysatia.billing.IabException;
import com.sysatia.billing.IabHelper;
import com.sysatia.billing.IabResult;
import com.sysatia.billing.Purchase;
import com.sysatia.doctortrivia.R;

public class BillingUtil {
    private static boolean isSetupStarted = false;
    private static BillingUtil instance = null;
    private IabHelper billingHelper;
    private final Activity context;

    /**
     * The first call creates the instance with its activity; later calls return that same instance
     * and ignore the activity passed in.
     */
    public static BillingUtil instance(Activity context) {
        if (instance == null) {
            instance = new BillingUtil(context);
        }

        return instance;
    }

    /**
     * Returns the existing helper, or builds one from the key resource when the field is null, for
     * example after disposeBillingHelper; startSetup is not called on a helper built here.
     */
    public IabHelper getBillingHelper() {
        String googleKey = context.getResources().getString(R.string.google_billing_key);
        if (billingHelper == null) {
            billingHelper = new IabHelper(context.getApplicationContext(), googleKey);
        }

        return billingHelper;
    }

    public BillingUtil(Activity context) {
        this.context = context;
        initSetup();
    }

    private void initSetup() {
        String googleKey = context.getResources().getString(R.string.google_billing_key);

        billingHelper = new IabHelper(context.getApplicationContext(), googleKey);
        billingHelper.enableDebugLogging(true);
        // Setup is asynchronous, so the constructor returns before this listener runs and
        // isSetupStarted is still false at that point.
        billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                // A failed setup shows a short toast and sets the flag to false.
                if (!result.isSuccess())
                {
                    isSetupStarted = false;
                    Toast.makeText(context.getApplicationContext(), "Intente m\u00e1s tarde...", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    isSetupStarted = true;
                }
            }
        });
    }

    /**
     * The SKU's toString text is the product id sent to the flow. onSuccess is called only after a
     * consumption succeeds. Some errors below are only printed, and in those cases the listener
     * gets no call.
     */
    public void purchaseItem(final SKU sku, final OnPurchaseListener purchaseListener) {
        if(context == null) {
            throw new NullPointerException("Missing context in BillingUtil class");
        }
        final Activity activity = context;
        try {
            try {
                billingHelper.launchPurchaseFlow(activity, sku.toString(), 10001, new IabHelper.OnIabPurchaseFinishedListener() {
                    @Override
                    public void onIabPurchaseFinished(final IabResult result, final Purchase info) {
                        try {
                            // The item is consumed only when the IAB result reports a verified purchase
                            if (result.isSuccess() && info != null) {
                                billingHelper.consumeAsync(info, new IabHelper.OnConsumeFinishedListener() {
                                    @Override
                                    public void onConsumeFinished(Purchase purchase, IabResult result) {
                                        if (result.isSuccess()) {
                                            purchaseListener.onSuccess(result, purchase);
                                        } else {
                                            purchaseListener.onFailed(result.getMessage());
                                        }
                                    }
                                });
                            } else {
                                // No purchase returned: look it up in the inventory and consume it from there
                                try {
                                    // A null purchase for this product id means there is nothing
                                    // to consume, so the message from the purchase result is
                                    // passed to onFailed.
                                    Purchase p = billingHelper.queryInventory().getPurchase(sku.toString());
                                    if (p == null) {
                                        purchaseListener.onFailed(result.getMessage());
                                        return;
                                    }
                                    billingHelper.consumeAsync(p, new IabHelper.OnConsumeFinishedListener() {
                                        @Override
                                        public void onConsumeFinished(Purchase purchase, IabResult result) {
                                            if (result.isSuccess()) {
                                                purchaseListener.onSuccess(result, purchase);
                                            } else {
                                                purchaseListener.onFailed(result.getMessage());
                                            }
                                        }
                                    });
                                } catch (IabException e) {
                                    // The listener is not notified in this branch; the helper's
                                    // async operation is ended and the error is only printed.
                                    if (billingHelper != null) {
                                        billingHelper.flagEndAsync();
                                    }
                                    e.printStackTrace();
                                }
                            }
                        } catch (IabHelper.IabAsyncInProgressException price) {
                            if (billingHelper != null) {
                                billingHelper.flagEndAsync();
                            }
                            purchaseListener.onFailed(price.getMessage());
                        }
                    }
                });
            } catch (IabHelper.IabAsyncInProgressException price) {
                if (billingHelper != null) {
                    billingHelper.flagEndAsync();
                }
                price.printStackTrace();
            }
        } catch(IllegalStateException ie) {
            if (billingHelper != null) {
                billingHelper.flagEndAsync();
            }
            purchaseListener.onFailed(ie.getMessage());
        }
    }

    /**
     * The field is set to null even when dispose throws because an operation is in progress, so
     * the next getBillingHelper call builds a new helper.
     */
    public void disposeBillingHelper() {
        if (billingHelper != null) {
            try {
                billingHelper.dispose();
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
        }

        billingHelper = null;
    }
}
