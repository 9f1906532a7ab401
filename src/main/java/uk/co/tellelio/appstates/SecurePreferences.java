/*
 * Stores strings, booleans, ints and longs in a private SharedPreferences file: each value becomes
 * text, is AES-encrypted in CBC mode and is saved as Base64 without line wraps. The constructor
 * builds three ciphers and initialises them all with one SHA-256-derived key, so initCiphers must
 * run before any encrypt or decrypt. Every public method passes its key through encryptKey, which,
 * when encryptKeys was true, encrypts the key with the ECB cipher. That cipher gives the same
 * output for the same input, so one logical key always maps to one stored name across put, get,
 * contains and remove.
 */
package uk.co.tellelio.appstates;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import uk.co.tellelio.appstates.util.Util;

public class SecurePreferences {
    private final Cipher encryptCipher;
    private final Cipher decryptCipher;
    /**
     * Encrypts keys only and is never used to decrypt, so stored names can be matched against a
     * key but not turned back into one.
     */
    private final Cipher keyCipher;
    private final SharedPreferences preferences;
    /**
     * Fixed at construction; changing it for an existing file would make entries written under the
     * other setting unreachable by key.
     */
    private final boolean keysEncrypted;

    public SecurePreferences(Context context, String prefName, boolean encryptKeys) {
        try {
            encryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            decryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            keyCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // Must follow the three getInstance calls, because initCiphers calls init on each of
            // those fields.
            initCiphers(Util.stringXor(""));

            preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
            keysEncrypted = encryptKeys;

        } catch (GeneralSecurityException e) {
            throw new SecurePreferencesException(e);
        } catch (UnsupportedEncodingException e) {
            throw new SecurePreferencesException(e);
        }
    }

    private String encryptKey(String key) {
        if (keysEncrypted) {
            return encrypt(key, keyCipher);
        }

        return key;
    }

    private void putEncryptedValue(String key, String value) {
        String newValue = encrypt(value, encryptCipher);
        preferences.edit().putString(key, newValue).apply();
    }

    /**
     * doFinal leaves the cipher reset to its init state, which lets one Cipher object be reused
     * for every value; any failure, such as bad padding when data was encrypted with a different
     * key, becomes the unchecked SecurePreferencesException.
     */
    private static byte[] runCipher(Cipher cipher, byte[] input) {
        try {
            return cipher.doFinal(input);

        } catch (Exception e) {
            throw new SecurePreferencesException(e);
        }
    }

    public static class SecurePreferencesException extends RuntimeException {
        private static final long serialVersionUID = 1L;

        public SecurePreferencesException(Throwable e) {
            super(e);
        }
    }

    public void clear() {
        preferences.edit().clear().apply();
    }

    public boolean containsKey(String key) {
        key = encryptKey(key);
        return preferences.contains(key);
    }

    /**
     * SHA-256 always yields 32 bytes whatever the input length, so the AES key is 256 bits.
     */
    protected byte[] createKeyBytes(String key) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.reset();
        return digest.digest(key.getBytes("UTF-8"));
    }

    protected String decrypt(final String value) {
        // Reverses encrypt: Base64 text to bytes, decrypt, then UTF-8; text that is not valid
        // Base64 makes Base64.decode throw IllegalArgumentException, and bytes that do not decrypt
        // make runCipher throw SecurePreferencesException.
        byte[] bytes = Base64.decode(value, Base64.NO_WRAP);
        bytes = runCipher(decryptCipher, bytes);
        try {
            return new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new SecurePreferencesException(e);
        }
    }

    protected String encrypt(String value, Cipher cipher) {
        byte[] data = null;
        try {
            data = value.getBytes("UTF-8");
            data = runCipher(cipher, data);
        } catch (UnsupportedEncodingException e) {
            throw new SecurePreferencesException(e);
        }
        // NO_WRAP keeps the text on one line, and decrypt decodes with the same flag.
        String result = Base64.encodeToString(data, Base64.NO_WRAP);
        return result;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        // encryptKey runs twice, once for the check and once for the read, and the key cipher
        // gives the same name both times; Boolean.parseBoolean returns false for any text other
        // than "true" in any case, so a stored non-boolean reads as false, not as the default.
        if (preferences.contains(encryptKey(key))) {
            String temp = preferences.getString(encryptKey(key), "");
            try {
                return Boolean.parseBoolean(decrypt(temp));
            } catch (NumberFormatException e) {
            }
        }

        return defaultValue;
    }

    public int getInt(String key, int defaultValue) {
        if (preferences.contains(encryptKey(key))) {
            String temp = preferences.getString(encryptKey(key), "");
            try {
                // Only a parse failure falls back to the default, e.g. stored text "abc" returns
                // defaultValue; a decryption failure still throws.
                return Integer.parseInt(decrypt(temp));
            } catch (NumberFormatException e) {
            }
        }

        return defaultValue;
    }

    protected IvParameterSpec getIv() {
        // The IV is one block long, 16 bytes for AES, and the same for every value, because both
        // CBC ciphers are initialised with it once; no IV is stored beside each value.
        byte[] iv = new byte[encryptCipher.getBlockSize()];
        System.arraycopy("".getBytes(), 0, iv, 0, Math.min("".getBytes().length, encryptCipher.getBlockSize()));

        return new IvParameterSpec(iv);
    }

    public long getLong(String key, long defaultValue) {
        if (preferences.contains(encryptKey(key))) {
            String temp = preferences.getString(encryptKey(key), "");
            try {
                return Long.parseLong(decrypt(temp));
            } catch (NumberFormatException e) {
            }
        }

        return defaultValue;
    }

    protected SecretKeySpec getSecretKey(String key) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        byte[] keyBytes = createKeyBytes(key);
        return new SecretKeySpec(keyBytes, "AES/CBC/PKCS5Padding");
    }

    public String getString(String key, String defaultValue) {
        String result = defaultValue;
        if (preferences.contains(encryptKey(key))) {
            String temp = preferences.getString(encryptKey(key), "");
            // Nothing is parsed here, so any failure in decrypt reaches the caller.
            result = decrypt(temp);
        }

        return result;
    }

    protected void initCiphers(String secretKey)
            throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException {
        IvParameterSpec ivSpec = getIv();
        SecretKeySpec secretKeySpec = getSecretKey(secretKey);

        encryptCipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivSpec);
        decryptCipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivSpec);
        // ECB mode takes no IV, so only the key is given.
        keyCipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
    }

    public void put(String key, Boolean value) {
        // A null value removes the entry instead of storing it, so a later get returns the
        // caller's default; the other put overloads do the same.
        if (value == null) {
            preferences.edit().remove(encryptKey(key)).apply();

        } else {
            putEncryptedValue(encryptKey(key), value.toString());
        }
    }

    public void put(String key, Integer value) {
        if (value == null) {
            preferences.edit().remove(encryptKey(key)).apply();

        } else {
            putEncryptedValue(encryptKey(key), value.toString());
        }
    }

    public void put(String key, Long value) {
        if (value == null) {
            preferences.edit().remove(encryptKey(key)).apply();

        } else {
            putEncryptedValue(encryptKey(key), value.toString());
        }
    }

    public void put(String key, String value) {
        if (value == null) {
            preferences.edit().remove(encryptKey(key)).apply();

        } else {
            putEncryptedValue(encryptKey(key), value);
        }
    }

    public void remove(String key) {
        preferences.edit().remove(encryptKey(key)).apply();
    }

    /**
     * The argument is treated as a key, so this does exactly what remove does.
     */
    public void removeValue(String value) {
        preferences.edit().remove(encryptKey(value)).apply();
    }
}
