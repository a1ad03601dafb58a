/*
 * Encrypts and decrypts bytes, text and Base64 strings under a password. encryptbb draws a fresh
 * salt and IV on every call and puts them in front of the output, so the same password and input
 * give different output each time. decryptbb reads them back from the front to rebuild the same
 * key and cipher. The string methods only convert to and from UTF-8 or Base64 around these two;
 * the encrypting ones throw on failure, while the decrypting ones return null.
 */
package com.zendania.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password-based AES, the cipher both ends of a chat (and the private space) use. A key is derived
 * from the password with PBKDF2 and a random salt; the data is sealed with AES-GCM, so a wrong
 * password fails instead of giving other bytes. Layout: salt(16) | iv(12) | cipher text and tag.
 */
public class AESCrypt {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Sizes in bytes of the salt and GCM IV, and the PBKDF2 iteration count. Changing any of them
     * makes existing cipher text unreadable.
     */
    private static final int SALT = 16, IV = 12, ITERATIONS = 1000;
    private static final SecureRandom RANDOM = new SecureRandom();

    private static Cipher cipher(int mode, String password, byte[] salt, byte[] iv) throws GeneralSecurityException {
        // A 256-bit key is derived anew on every call from the password, salt and iteration count.
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, ITERATIONS, 256);
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // 128 is the GCM tag length in bits, so the sealed output is the plain length plus 16
        // bytes.
        cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        return cipher;
    }

    public static byte[] encryptbb(String password, byte[] plain) throws GeneralSecurityException {
        byte[] salt = new byte[SALT], iv = new byte[IV];
        RANDOM.nextBytes(salt);
        RANDOM.nextBytes(iv);
        byte[] sealed = cipher(Cipher.ENCRYPT_MODE, password, salt, iv).doFinal(plain);
        // For example, 10 plain bytes give 16 + 12 + 10 + 16 = 54 bytes.
        byte[] out = new byte[SALT + IV + sealed.length];
        System.arraycopy(salt, 0, out, 0, SALT);
        System.arraycopy(iv, 0, out, SALT, IV);
        System.arraycopy(sealed, 0, out, SALT + IV, sealed.length);
        return out;
    }

    /** Throws when the password is wrong or the data was altered. */
    public static byte[] decryptbb(String password, byte[] data) throws GeneralSecurityException {
        // Input shorter than the salt plus the IV cannot be split. Input that is longer but still
        // too short for the tag fails in doFinal instead.
        if (data == null || data.length < SALT + IV) {
            throw new GeneralSecurityException("no cipher text");
        }
        byte[] salt = new byte[SALT], iv = new byte[IV];
        System.arraycopy(data, 0, salt, 0, SALT);
        System.arraycopy(data, SALT, iv, 0, IV);
        // Decrypts straight from offset 28 of the input, without copying the cipher text out
        // first.
        return cipher(Cipher.DECRYPT_MODE, password, salt, iv).doFinal(data, SALT + IV, data.length - SALT - IV);
    }

    /** Text in, Base64 cipher text out. */
    public static String encrypt(String password, String plain) throws GeneralSecurityException {
        return Base64.encodeToString(encryptbb(password, plain.getBytes(UTF8)), Base64.NO_WRAP);
    }

    /** The text, or null when the password is wrong or the input is no cipher text of this class. */
    public static String decrypt(String password, String base64Cipher) {
        try {
            // Any failure, including malformed Base64 or a wrong password, becomes null.
            return new String(decryptbb(password, Base64.decode(base64Cipher, Base64.DEFAULT)), UTF8);
        } catch (Exception e) {
            return null;
        }
    }

    /** Base64 data in (e.g. an amr or jpg file), Base64 cipher text out. */
    public static String encrypt64(String password, String base64Plain) throws GeneralSecurityException {
        return Base64.encodeToString(encryptbb(password, Base64.decode(base64Plain, Base64.DEFAULT)), Base64.NO_WRAP);
    }

    /** The Base64 data, or null when the password is wrong or the input is no cipher text of this class. */
    public static String decrypt64(String password, String base64Cipher) {
        try {
            return Base64.encodeToString(decryptbb(password, Base64.decode(base64Cipher, Base64.DEFAULT)), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }
}
