package uk.co.tellelio.kindlefire.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A wrapper around SharedPreferences that encrypts values and, optionally, keys.
 * Values are encrypted with AES/CBC/PKCS5Padding and Base64 and keys are
 * encrypted with AES/ECB/PKCS5Padding and Base64 (so that they can be looked up).
 */
public final class SecurePreferences {

    private final SharedPreferences mPreferences;
    private final Cipher mEncryptCipher;
    private final Cipher mDecryptCipher;
    private final Cipher mKeyCipher;
    private final boolean mEncryptKeys;

    public SecurePreferences(
            Context context,
            String sharedPrefsName,
            boolean encryptKeys) {
        final String mask = "?@=AMQ*U9\u0007yF(W4P\u000e`'L4J^";

        try {
            mEncryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            mDecryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            mKeyCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            initCiphers(xorDecode(mask));
            mPreferences = context.getSharedPreferences(sharedPrefsName,
                    Context.MODE_PRIVATE);
            mEncryptKeys = encryptKeys;
        } catch (GeneralSecurityException e) {
            throw new WrappedException(e);
        } catch (UnsupportedEncodingException e) {
            throw new WrappedException(e);
        }
    }

    private String xorDecode(String message) {
        char[] key = new char[]{'X', 'X', 'X', 'X', 'X', 'X' };
        StringBuilder m = new StringBuilder();
        for (int i = 0; i < message.length(); ++i) {
            m.append((char) (message.charAt(i) ^ key[i % key.length]));
        }
        return m.toString();
    }

    public static void purgePrefStore(final String name) {
        File f = new File("/data/data/uk.co.tellelio.kindlefire/shared_prefs/", name + ".xml");
        f.delete();
    }

    public final void clearCredentials() {

        final SharedPreferences.Editor ed = mPreferences.edit();
        ed.remove(encryptKey("user.identifier"));
        ed.remove(encryptKey("user.secret"));
        ed.remove(encryptKey("user.type"));

        ed.apply();

    }

    public final void clear() {
        mPreferences.edit().clear().apply();
    }

    public final boolean containsKey(final String key) {
        return mPreferences.contains(encryptKey(key));
    }

    public final void removeValue(final String key) {
        mPreferences.edit().remove(encryptKey(key)).apply();
    }

    public final boolean getBoolean(final String key, final boolean defaultValue) {
        boolean value = defaultValue;
        if (mPreferences.contains(encryptKey(key))) {
            String securedEncodedValue = mPreferences.getString(encryptKey(key), "");
            try {
                value = Boolean.parseBoolean(decrypt(securedEncodedValue));
            } catch (NumberFormatException e) {
                value = defaultValue;
            }
        }
        return value;
    }

    public final int getInt(final String key, final int defaultValue) {
        int value = defaultValue;
        if (mPreferences.contains(encryptKey(key))) {
            String securedEncodedValue = mPreferences.getString(encryptKey(key), "");
            try {
                value = Integer.parseInt(decrypt(securedEncodedValue));
            } catch (NumberFormatException e) {
                value = defaultValue;
            }
        }
        return value;
    }

    public final long getLong(final String key, final long defaultValue) {

        long value = defaultValue;

        if (mPreferences.contains(encryptKey(key))) {

            String securedEncodedValue = mPreferences.getString(encryptKey(key), "");

            try {
                value = Long.parseLong(decrypt(securedEncodedValue));
            } catch (NumberFormatException e) {
                value = defaultValue;
            }

        }

        return value;

    }

    public final void remove(final String key) {

        mPreferences.edit().remove(encryptKey(key)).apply();

    }

    public final void put(final String key, final Boolean value) {
        if (value == null) {
            mPreferences.edit().remove(encryptKey(key)).apply();
        } else {
            storeValue(encryptKey(key), value.toString());
        }
    }

    public final void put(final String key, final Integer value) {
        if (value == null) {
            mPreferences.edit().remove(encryptKey(key)).apply();
        } else {
            storeValue(encryptKey(key), value.toString());
        }
    }

    public final void put(final String key, final Long value) {
        if (value == null) {
            mPreferences.edit().remove(encryptKey(key)).apply();
        } else {
            storeValue(encryptKey(key), value.toString());
        }
    }

    public final void put(final String key, final String value) {

        if (value == null) {
            mPreferences.edit().remove(encryptKey(key)).apply();
        } else {
            storeValue(encryptKey(key), value);
        }
    }

    public final String getString(final String key, final String defaultValue) {

        String value = defaultValue;

        if (mPreferences.contains(encryptKey(key))) {

            String securedEncodedValue = mPreferences.getString(encryptKey(key), "");

            value = decrypt(securedEncodedValue);

        }

        return value;

    }

    private void initCiphers(final String secureKey)
            throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException {
        IvParameterSpec ivSpec = createIv();
        SecretKeySpec secretKey = createKey(secureKey);

        mEncryptCipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
        mDecryptCipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
        mKeyCipher.init(Cipher.ENCRYPT_MODE, secretKey);
    }

    private String encrypt(final String value, final Cipher writer) {

        byte[] secureValue = null;

        try {

            secureValue = runCipher(writer, value.getBytes("UTF-8"));

        } catch (UnsupportedEncodingException e) {

            throw new WrappedException(e);

        }

        return Base64.encodeToString(secureValue, Base64.NO_WRAP);

    }

    private String encryptKey(final String key) {
        return mEncryptKeys ? encrypt(key, mKeyCipher) : key;
    }

    @SuppressWarnings("ConstantConditions")
    private String decrypt(final String securedEncodedValue) {

        byte[] encryptedBytes = Base64.decode(securedEncodedValue, Base64.NO_WRAP);
        byte[] valueBytes = runCipher(mDecryptCipher, encryptedBytes);

        try {
            return new String(valueBytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new WrappedException(e);
        }

    }

    private void storeValue(final String encryptedKey, final String value) {
        String securedEncodedValue = encrypt(value, mEncryptCipher);
        mPreferences.edit().putString(encryptedKey, securedEncodedValue).apply();
    }

    private static byte[] runCipher(final Cipher cipher, final byte[] bytes) {
        try {
            return cipher.doFinal(bytes);
        } catch (Exception e) {
            throw new WrappedException(e);
        }
    }

    private SecretKeySpec createKey(final String password)
            throws UnsupportedEncodingException, NoSuchAlgorithmException {
        byte[] keyBytes = createInitialVector(password);
        return new SecretKeySpec(keyBytes, "AES/CBC/PKCS5Padding");
    }

    private byte[] createInitialVector(final String password) throws UnsupportedEncodingException,
            NoSuchAlgorithmException {

        MessageDigest md = MessageDigest.getInstance("SHA-256");
        md.reset();
        byte[] keyBytes = md.digest(password.getBytes("UTF-8"));
        return keyBytes;

    }

    static class WrappedException extends RuntimeException {

        private static final long serialVersionUID = 1L;

        WrappedException(final Throwable e) {
            super(e);
        }

    }

    private IvParameterSpec createIv() {

        byte[] iv = new byte[mEncryptCipher.getBlockSize()];

        byte[] rnd = "fldsjfodasjifudslfjdsaofshaufihadsf".getBytes();
        System.arraycopy(rnd, 0, iv, 0, mEncryptCipher.getBlockSize());
        IvParameterSpec ivParams = new IvParameterSpec(iv);
        return ivParams;
    }

}
