package com.dalnonor.secureprefmanager.encryptor;

/**
 * Turns a value into the text stored for it, and back.
 */
public interface Encryptor {
    String encrypt(String value);

    String decrypt(String stored);
}
