/*
 * Reports the boolean outcome of a password recovery, or a failure reason.
 */
package com.sysatia.latteforandroid.interfaces;

public interface OnRecoverPasswordListener {
    void onSuccess(boolean response);

    void onFailed(String reason);
}
