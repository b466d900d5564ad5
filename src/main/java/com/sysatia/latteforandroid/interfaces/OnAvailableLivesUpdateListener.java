/*
 * Delivers an updated lives count with the user, or a failure reason.
 */
package com.sysatia.latteforandroid.interfaces;

import com.sysatia.latteforandroid.datalatte.User;

public interface OnAvailableLivesUpdateListener {

    void onAvailableLivesUpdate(int availableLives, User user);

    void onFailed(String reason);
}
