package com.sysatia.latteforandroid.interfaces;

import com.sysatia.latteforandroid.datalatte.Quiz;

/**
 * Interfaz que define los métodos a ejecutar tras la aceptación de un desafío, o error ante dicha aceptación.
 */
public interface OnChallengeAcceptListener {

    /**
     * The success flag reports the outcome of accepting the challenge, and the quiz is the
     * accepted one.
     */
    void onAccept(boolean success, Quiz quiz);

    /**
     * Receives the error text if the acceptance could not be processed.
     */
    void onFailed(String error);

}
