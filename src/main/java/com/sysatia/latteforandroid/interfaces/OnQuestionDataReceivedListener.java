/*
 * Delivers a received list of questions, or a failure reason on error.
 */
package com.sysatia.latteforandroid.interfaces;

import com.sysatia.latteforandroid.datalatte.Question;

import java.util.ArrayList;

public interface OnQuestionDataReceivedListener {

    void onQuestionList(ArrayList<Question> list);

    void onFailed(String reason);
}
