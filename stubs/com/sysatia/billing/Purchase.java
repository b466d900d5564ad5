/*
 * Stand-in for a Google Play in-app purchase record (the Purchase of Google's billing sample):
 * the product bought and the order id of its payment.
 */
package com.sysatia.billing;

public class Purchase {
    private final String sku, orderId;

    public Purchase(String sku, String orderId) {
        this.sku = sku;
        this.orderId = orderId;
    }

    public String getSku() { return sku; }

    public String getOrderId() { return orderId; }
}
