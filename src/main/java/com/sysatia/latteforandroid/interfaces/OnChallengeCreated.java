package com.sysatia.latteforandroid.interfaces;

import com.sysatia.latteforandroid.datalatte.Quiz;

/**
 * Callbacks for creating a challenge: the created quiz on success, or an error message otherwise.
 */
public interface OnChallengeCreated {

    /**
     * Devuelve el objecto quiz que se ha creado.
     *
     * @param quiz desafío creado
     */
    void onCreate(Quiz quiz);

    /**
     * Mensaje de error en caso de no haberse creado el desafío.
     *
     * @param error mensaje de error
     */
    void onFailed(String error);
}
