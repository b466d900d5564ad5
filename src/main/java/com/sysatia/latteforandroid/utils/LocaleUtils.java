package com.sysatia.latteforandroid.utils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TreeSet;

public class LocaleUtils {

    /**
     * Names of all countries the platform knows, in the device's language, sorted.
     */
    public static ArrayList<String> getAllCountries() {
        TreeSet<String> names = new TreeSet<String>(Collator.getInstance());
        for (String code : Locale.getISOCountries()) {
            String name = new Locale("", code).getDisplayCountry();
            if (name.length() > 0) names.add(name);
        }
        return new ArrayList<String>(names);
    }
}
