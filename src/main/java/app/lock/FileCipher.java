/*
 * Encrypts and decrypts file names with AES in CBC mode, using a key derived from a password by
 * PBKDF2. A shared static instance is read through getInstance and isValid and torn down by clear,
 * all under the class lock. encryptFileName and decryptFileName wrap the raw byte methods with
 * UTF-8 and URL-safe Base64, so the results can serve as file names.
 */
package app.lock;

import android.util.Base64;

import debug.DebugLog;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import logging.Logger;

/**
 * AES cipher for file names, keyed from a password with PBKDF2.
 */
public final class FileCipher {

    public static final String TAG = DebugLog.tag(FileCipher.class, new StringBuilder(), ": ");
    public static FileCipher instance;
    public SecretKeySpec key;
    public Cipher cipher;

    /**
     * Derives a 128-bit key with a fixed salt, so the same password always yields the same key,
     * and names encrypted in one session decrypt in another.
     */
    public FileCipher(String password) throws NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException {
        byte[] salt = "file_locker_cipher_key_salt".getBytes();
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        KeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 10, 128);
        SecretKey tmp = factory.generateSecret(spec);
        byte[] secret = tmp.getEncoded();
        key = new SecretKeySpec(secret, "AES");
        cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    }

    /**
     * Copies made with the copy constructor keep their own key and cipher references; only the
     * shared instance's fields are nulled.
     */
    public static void clear() {
        synchronized (FileCipher.class) {
            if (instance != null) {
                instance.key = null;
                instance.cipher = null;
                instance = null;
            }
        }
    }

    public static boolean isValid() {
        synchronized (FileCipher.class) {
            if (instance == null) {
                Logger.warn(TAG + "isValid: Instance is null");
                return false;
            }
        }
        return true;
    }

    public static FileCipher getInstance() {
        synchronized (FileCipher.class) {
            if (instance == null) {
                throw new NullPointerException("getInstance: Instance is null");
            }
            return instance;
        }
    }

    /**
     * Shares the other object's key and Cipher rather than copying them, so both objects drive the
     * same mutable Cipher.
     */
    public FileCipher(FileCipher cipher) {
        this.key = cipher.key;
        this.cipher = cipher.cipher;
    }

    /**
     * A len of -1 encrypts the whole array; any other value encrypts only the first len bytes. The
     * IV is the same on every call, so equal input gives equal output, and decrypt depends on that
     * same IV. The Cipher is re-initialized on each call, so calls on one instance must not
     * overlap.
     */
    public final byte[] encrypt(int len, byte[] value) throws InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        byte[] iv = "1234567890123456".getBytes();
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        if (len == -1) {
            return cipher.doFinal(value);
        }
        return cipher.doFinal(value, 0, len);
    }

    public final byte[] decrypt(int len, byte[] encrypted) throws InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        byte[] iv = "1234567890123456".getBytes();
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
        if (len == -1) {
            return cipher.doFinal(encrypted);
        }
        return cipher.doFinal(encrypted, 0, len);
    }

    public final String encryptFileName(String fileName) {
        try {
            // The flags drop line breaks and '=' and swap '+' and '/' for '-' and '_'. Example: a
            // 5-byte name pads to one 16-byte block, which gives 22 characters. Any failure
            // returns null.
            return Base64.encodeToString(encrypt(-1, fileName.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP | Base64.NO_PADDING | Base64.URL_SAFE);
        } catch (Exception e) {
            DebugLog.logError(new StringBuilder(), TAG, "encryptFileName: ", e);
        }
        return null;
    }

    public final String decryptFileName(String fileName) {
        try {
            // Returns null for input that isn't valid Base64, or whose padding fails to check, as
            // a key from another password usually causes.
            return new String(decrypt(-1, Base64.decode(fileName, Base64.NO_WRAP | Base64.NO_PADDING | Base64.URL_SAFE)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            DebugLog.logError(new StringBuilder(), TAG, "decryptFileName: ", e);
        }
        return null;
    }
}
