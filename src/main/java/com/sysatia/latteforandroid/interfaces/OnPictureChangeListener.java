/*
 * Reports whether the picture change succeeded; no separate failure callback exists.
 */
package com.sysatia.latteforandroid.interfaces;

public interface OnPictureChangeListener {
    void onChange(boolean success);
}
