/*
 * Statistic choices that getStatisticsFor sends as "xp", "points" or "victories".
 */
package com.sysatia.latteforandroid.datalatte;

public enum StatisticsType {

    XP, POINTS, VICTORIES
}
