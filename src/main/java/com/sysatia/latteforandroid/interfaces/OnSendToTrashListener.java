/*
 * Reports whether sending to trash succeeded, or an error message.
 */
package com.sysatia.latteforandroid.interfaces;

public interface OnSendToTrashListener {
    void onSend(boolean success);

    void onFailed(String error);
}
