/*
 * Keeps three ten-entry lists of rising thresholds for XP, points and victories; each getter reads
 * one list at the given level.
 */
package com.sysatia.latteforandroid.utils;

import java.util.ArrayList;

/**
 * Umbrales necesarios para alcanzar cada nivel, indexados por nivel.
 */
public class UserUtils {

    public static ArrayList<Integer> XP = new ArrayList<Integer>() {{
        add(50);
        add(150);
        add(300);
        add(500);
        add(1000);
        add(1500);
        add(2000);
        add(2500);
        add(3000);
        add(3500);
    }};

    public static ArrayList<Integer> POINTS = new ArrayList<Integer>() {{
        add(10);
        add(50);
        add(100);
        add(250);
        add(500);
        add(1000);
        add(1300);
        add(1700);
        add(2400);
        add(3000);
    }};

    public static ArrayList<Integer> VICTORIES = new ArrayList<Integer>() {{
        add(1);
        add(5);
        add(10);
        add(30);
        add(50);
        add(100);
        add(150);
        add(200);
        add(300);
        add(500);
    }};


    /**
     * Uses the level directly as index: level 0 gives 50, level 9 gives 3500, and values outside 0
     * to 9 throw IndexOutOfBoundsException.
     */
    public static int getNextLevelXP(int level) {
        return XP.get(level);
    }

    /**
     * Same indexing as XP: level 2 gives 100.
     */
    public static int getNextLevelPoints(int level) {
        return POINTS.get(level);
    }

    /**
     * Same indexing: level 3 gives 30 victories.
     */
    public static int getNextLevelVictories(int level) {
        return VICTORIES.get(level);
    }

}
