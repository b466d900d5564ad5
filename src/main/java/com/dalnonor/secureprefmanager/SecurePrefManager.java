package com.dalnonor.secureprefmanager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes boolean and string values in SharedPreferences through the encryptor that
 * {@link SecurePrefManagerInit} installed; initialize it first.
 */
public class SecurePrefManager {
    private final SharedPreferences prefs;

    private SecurePrefManager(Context context) {
        prefs = context.getSharedPreferences("secure_pref_manager", Context.MODE_PRIVATE);
    }

    public static SecurePrefManager with(Context context) {
        return new SecurePrefManager(context);
    }

    public <T> Getter<T> get(String key) {
        return new Getter<T>(key, null);
    }

    public Setter set(String key) {
        return new Setter(key);
    }

    public class Getter<T> {
        private final String key;
        private final T defaultValue;

        private Getter(String key, T defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
        }

        public <V> Getter<V> defaultValue(V value) {
            return new Getter<V>(key, value);
        }

        /**
         * The stored value, as a Boolean when the default is one, else as a String; the default
         * when nothing is stored.
         */
        @SuppressWarnings("unchecked")
        public T go() {
            String stored = prefs.getString(key, null);
            if (stored == null) return defaultValue;
            String value = SecurePrefManagerInit.getEncryptor().decrypt(stored);
            return (T) (defaultValue instanceof Boolean ? Boolean.valueOf(value) : value);
        }
    }

    public class Setter {
        private final String key;
        private Object value;

        private Setter(String key) {
            this.key = key;
        }

        public Setter value(Object value) {
            this.value = value;
            return this;
        }

        public void go() {
            prefs.edit().putString(key, SecurePrefManagerInit.getEncryptor().encrypt(String.valueOf(value))).apply();
        }
    }
}
