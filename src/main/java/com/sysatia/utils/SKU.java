/*
 * Items that can be bought, each mapped to the product id that toString returns and purchaseItem
 * sends to billing.
 */
package com.sysatia.utils;

public enum SKU {
    SKU_05("drtrivia_vidas_05"), SKU_16("drtrivia_vidas_16"), SKU_30("drtrivia_vidas_30"), SKU_42("drtrivia_vidas_42"), SKU_66("drtrivia_vidas_66");
    private final String text;

    private SKU(final String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
