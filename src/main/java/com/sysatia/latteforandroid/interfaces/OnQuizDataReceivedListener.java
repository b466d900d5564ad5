/*
 * Delivers received quiz data, or a failure reason.
 */
package com.sysatia.latteforandroid.interfaces;

import com.sysatia.latteforandroid.datalatte.Quiz;

public interface OnQuizDataReceivedListener {

    void onQuiz(Quiz quiz);

    void onFailed(String reason);
}
