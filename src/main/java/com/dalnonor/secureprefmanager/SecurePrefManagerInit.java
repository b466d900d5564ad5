package com.dalnonor.secureprefmanager;

import android.content.Context;

import com.dalnonor.secureprefmanager.encryptor.AESEncryptor;
import com.dalnonor.secureprefmanager.encryptor.BlankEncryptor;
import com.dalnonor.secureprefmanager.encryptor.Encryptor;

/**
 * Initializer Class for {@link SecurePrefManager}
 * <p/>
 * Please initialize this Class before using {@link SecurePrefManager}'s getter and setter methods to avoid nullPointerException
 * <p/>
 * Use {@link SecurePrefManagerInit.Initializer} Class to do the same.
 */
public class SecurePrefManagerInit {
    /**
     * These static fields are shared by all callers and stay null until an Initializer runs
     * initialize().
     */
    private static Encryptor encryptor;
    private static Context context;

    public static Encryptor getEncryptor() {
        return encryptor;
    }

    public static Context getContext() {
        return context;
    }

    public static boolean isInit() {
        return isInit;
    }

    /**
     * Set only by Initializer.initialize(); nothing here ever resets it.
     */
    private static boolean isInit = false;

    /**
     * Initializer Class for {@link SecurePrefManager}
     */
    public static class Initializer {

        /**
         * Stays null unless setCustomEncryption is called, and then the default AES encryptor is
         * used.
         */
        private Encryptor encryptor = null;
        private Context context;
        /**
         * Defaults to false, so unless useEncryption(true) is called the values are stored through
         * BlankEncryptor.
         */
        private boolean useEncryption;

        /**
         * Initializes the {@link Initializer} class.
         *
         * @param context Context from which this is being called
         */
        public Initializer(Context context) {
            this.context = context;
        }

        /**
         * Whether to use Encryption or not, Encryption will use the default Encryptor {@link AESEncryptor}
         * unless a custom one was set
         *
         * @param useEncryption true if you want to use encryption, false otherwise
         * @return current initializer class(Builder Pattern)
         */
        public Initializer useEncryption(boolean useEncryption) {
            this.useEncryption = useEncryption;
            return this;
        }

        /**
         * Call this method to initialize the SecurePrefManager
         */
        public void initialize() {

            // A custom encryptor is ignored when encryption is off; order of the builder calls
            // does not matter, only their final state at initialize().
            if (!useEncryption) {
                SecurePrefManagerInit.encryptor = new BlankEncryptor(context);
            } else if (this.encryptor == null) {
                SecurePrefManagerInit.encryptor = new AESEncryptor(context);
            } else {
                SecurePrefManagerInit.encryptor = this.encryptor;
            }

            // The static context keeps whatever context was passed in, so an application context
            // avoids holding an Activity.
            SecurePrefManagerInit.context = context;
            // Calling initialize() again replaces the encryptor, so values written with one
            // encryptor may not read back with another.
            isInit = true;
        }

        /**
         * Call this method before calling {@link Initializer#initialize} method
         * <p/>
         * Sets the Custom {@link Encryptor} to be Used.
         *
         * @param encryptor the Encryptor to be used
         * @return current initializer class(Builder Pattern)
         */
        public Initializer setCustomEncryption(Encryptor encryptor) {
            this.encryptor = encryptor;
            return this;
        }
    }
}
