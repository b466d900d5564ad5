/*
 * Delivers the question list for resuming a quiz, or a failure reason.
 */
package com.sysatia.latteforandroid.interfaces;

import com.sysatia.latteforandroid.datalatte.Question;

import java.util.ArrayList;

public interface OnQuizResumeListener {
    void onResponse(ArrayList<Question> questionList);

    void onFailed(String reason);
}
