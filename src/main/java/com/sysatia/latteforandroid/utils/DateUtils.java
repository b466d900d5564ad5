package com.sysatia.latteforandroid.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Clase con utilidades referidas al tiempo.
 */
public class DateUtils {

    /**
     * Traduce un String con una fecha a Long.
     *
     * @param time fecha en forma de String
     * @return valor Long de la fecha en String formato en milisegundos.
     */
    public static long parseToLong(String time) {
        // The pattern is read in the device's default time zone. A new instance is created per
        // call because SimpleDateFormat is not thread-safe.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // Returned unchanged when parsing fails, so 0 means that the date could not be parsed.
        long dateTimeMillis = 0;

        try {
            Calendar calendar = Calendar.getInstance();
            // A null argument makes parse throw NullPointerException, which is not caught here.
            calendar.setTime(df.parse(time));
            dateTimeMillis = calendar.getTimeInMillis();
        } catch (ParseException e) {
            // A parse failure is only logged. The caller still receives 0.
            LatteLog.errorMessage("Error to parse date: " + e.getMessage());
        }

        return dateTimeMillis;
    }

    /**
     * Calcula el momento en que se cumplen 24 horas después de created.
     *
     * @param created momento inicial
     * @return momento 24 horas después del momento inicial, en milisegundos
     */
    public static long getRemainingTime(long created) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(created);
        // Adds 24 hours of elapsed time. For example, created = 0 returns 86,400,000.
        calendar.add(Calendar.HOUR, 24);
        return calendar.getTimeInMillis();
    }

    /**
     * Determina si el tiempo desde la fecha inicial hasta el momento actual es superior a un día.
     *
     * @param date fecha inicial
     * @return verdadero en caso de que el tiempo sea mayor a un día
     */
    public static boolean isTimeOut(long date) {
        Date d1 = new Date(date + android.text.format.DateUtils.DAY_IN_MILLIS);
        Date d = Calendar.getInstance().getTime();

        boolean timeOut = false;

        // A value of 0 is treated as having no start date, so it never counts as timed out.
        if (date != 0)
            timeOut = d1.before(d);

        return timeOut;
    }

    /**
     * Calcula el momento en que se cumplen 8 horas después de lastUpdated.
     */
    public static long getRemainingTimeForNextLife(long lastUpdated) {

        Calendar calendarFuture = Calendar.getInstance();
        calendarFuture.setTimeInMillis(lastUpdated);
        // For example, lastUpdated = 0 returns 28,800,000, which is 8 hours in milliseconds.
        calendarFuture.add(Calendar.HOUR, 8);

        return calendarFuture.getTimeInMillis();
    }
}
