package com.sysatia.latteforandroid.interfaces;

import com.sysatia.latteforandroid.datalatte.User;

/**
 * Interfaz con los métodos relativos al inicio de sesión. En caso de inicio correcto establecerá el usuario, en otro caso se envía
 * un mensaje de error mostrando el motivo por el que no ha sido posible.
 */
public interface OnSessionListener {

    /**
     * Receives the user who signed in.
     */
    void onSuccess(User user);

    /**
     * Called when sign-in is refused. The parameter is the message that says why.
     */
    void onDenied(String response);

    /**
     * Called when sign-in could not be completed because of an error.
     */
    void onError(String error);

}
