package com.sysatia.latteforandroid.interfaces;

import com.sysatia.latteforandroid.datalatte.Quiz;

/**
 * Interfaz con los métodos necesarios para tratar el envío de las respuestas a las preguntas de un desafío.
 */
public interface OnSendAnswerResponseListener {

    /**
     * Receives the quiz as it stands after the answer was sent.
     */
    void onResponse(Quiz quiz);

    /**
     * Receives the error text when sending the answer failed.
     */
    void onFailed(String error);
}
