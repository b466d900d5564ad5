/*
 * Encrypts preference values with AES-CBC under a single 128-bit key that is kept Base64-encoded
 * in a separate preferences file. The constructor loads that key, or creates it on first use.
 * encrypt and decrypt then share it and exchange text of the form base64(IV) + ":" + base64(cipher
 * text).
 */
package com.dalnonor.secureprefmanager.encryptor;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (CBC, a random IV stored before the cipher text). The key is generated on first use and
 * kept on the device in its own SharedPreferences.
 */
public class AESEncryptor implements Encryptor {
    private final SecretKeySpec key;

    public AESEncryptor(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("secure_pref_manager_key", Context.MODE_PRIVATE);
        String stored = prefs.getString("aes_key", null);
        if (stored == null) {
            try {
                KeyGenerator generator = KeyGenerator.getInstance("AES");
                generator.init(128);
                stored = Base64.encodeToString(generator.generateKey().getEncoded(), Base64.NO_WRAP);
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
            // commit writes synchronously, so the new key is saved before the constructor returns
            // and before any value is encrypted with it.
            prefs.edit().putString("aes_key", stored).commit();
        }
        key = new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
    }

    @Override
    public String encrypt(String value) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // No IV is passed to init, so the cipher makes a random one and getIV returns it.
            // Base64 output never contains ':', so the separator stays unambiguous.
            return Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP) + ":"
                    + Base64.encodeToString(cipher.doFinal(value.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String decrypt(String stored) {
        // A string without ':' leaves parts[1] missing. That index error surfaces as
        // IllegalStateException, just like a wrong key or bad padding.
        String[] parts = stored.split(":");
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(Base64.decode(parts[0], Base64.NO_WRAP)));
            return new String(cipher.doFinal(Base64.decode(parts[1], Base64.NO_WRAP)), "UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
