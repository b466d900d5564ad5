/*
 * Receives purchaseItem's outcome: success after consumption, or an error message.
 */
package com.sysatia.utils;

import com.sysatia.billing.IabResult;
import com.sysatia.billing.Purchase;

public interface OnPurchaseListener {
    public void onSuccess(IabResult result, Purchase purchase);
    public void onFailed(String error);
}
