package com.sysatia.latteforandroid.interfaces;

import com.sysatia.latteforandroid.datalatte.User;

import java.util.ArrayList;

/**
 * Interfaz con el método necesario para obtener las estadísticas de juego del jugador.
 */
public interface OnStatisticsResponseListener {

    /**
     * Receives the statistics as a list of users.
     */
    void onResponse(ArrayList<User> result);

    /**
     * Receives the error text when the statistics could not be obtained.
     */
    void onFailed(String error);
}
