/*
 * Passes text through unchanged in both directions, so values are stored exactly as given; the
 * context is not used.
 */
package com.dalnonor.secureprefmanager.encryptor;

import android.content.Context;

/**
 * Stores values as they are.
 */
public class BlankEncryptor implements Encryptor {

    public BlankEncryptor(Context context) {
    }

    @Override
    public String encrypt(String value) {
        return value;
    }

    @Override
    public String decrypt(String stored) {
        return stored;
    }
}
