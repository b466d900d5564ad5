/*
 * Delivers a received list of categories, or an error message on failure.
 */
package com.sysatia.latteforandroid.interfaces;

import com.sysatia.latteforandroid.datalatte.Category;

import java.util.ArrayList;

public interface OnCategoryListReceived {

    void onReceived(ArrayList<Category> categories);

    void onFailed(String error);
}
