/*
 * Delivers the next question, or an error message on failure.
 */
package com.sysatia.latteforandroid.interfaces;

import com.sysatia.latteforandroid.datalatte.Question;

public interface OnNextQuestionListener {

    void onNext(Question question);

    void onFailed(String error);
}
