/*
 * Delivers challenges in three lists, active, finished then open, or an error message on failure.
 */
package com.sysatia.latteforandroid.interfaces;

import com.sysatia.latteforandroid.datalatte.Quiz;

import java.util.ArrayList;

public interface OnCurrentChallengesListener {

    void onDataArrived(ArrayList<Quiz> activeList, ArrayList<Quiz> finishedList, ArrayList<Quiz> openList);

    void onFailed(String error);
}
