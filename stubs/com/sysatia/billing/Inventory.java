/*
 * Stand-in for Google Play's inventory of owned products (the Inventory of Google's billing
 * sample): the purchases not yet consumed, by product id.
 */
package com.sysatia.billing;

import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> purchases;

    Inventory(Map<String, Purchase> purchases) {
        this.purchases = purchases;
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
