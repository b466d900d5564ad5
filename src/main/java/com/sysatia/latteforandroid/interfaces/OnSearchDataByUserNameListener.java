/*
 * Delivers users found by a user name search, or an error message.
 */
package com.sysatia.latteforandroid.interfaces;

import com.sysatia.latteforandroid.datalatte.User;

import java.util.ArrayList;

public interface OnSearchDataByUserNameListener {

    void onDataFound(ArrayList<User> userList);

    void onFailed(String error);
}
