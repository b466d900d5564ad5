/*
 * Delivers the users found among Facebook friends, or a failure reason.
 */
package com.sysatia.latteforandroid.interfaces;

import com.sysatia.latteforandroid.datalatte.User;

import java.util.ArrayList;

public interface OnFacebookFriendsListener {

    void onDataFound(ArrayList<User> userList);

    void onFailed(String reason);
}
