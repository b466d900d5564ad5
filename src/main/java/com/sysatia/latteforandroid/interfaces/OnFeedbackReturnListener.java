/*
 * Reports a boolean feedback response, or a failure reason.
 */
package com.sysatia.latteforandroid.interfaces;

public interface OnFeedbackReturnListener {
    void onResponse(boolean response);

    void onFailed(String reason);
}
