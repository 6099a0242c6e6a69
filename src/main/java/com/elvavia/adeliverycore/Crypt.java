package com.elvavia.adeliverycore;

import android.util.Base64;
import android.util.Log;

import com.elvavia.adeliverycore.exceptions.CryptExceptions;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Static helpers that encrypt values with a PBKDF2-derived AES key and store them as Base64
 * preference entries under "KEY_" + key.
 */
public class Crypt {

    private static final String PREF_KEY = "KEY_";

    private static String algoCrypt = "AES/CBC/PKCS5Padding";
    private static String keyAlgoCrypt = "PBKDF2WithHmacSHA1";

    private Crypt() {
    }

    /**
     * Method to encrypt some data and store it into the preferences
     *
     * @param key  this must be a unique key. The result is stored under it in the preferences
     * @param salt this must be something unique to user or something hashed
     * @param plainText data to encrypt
     */
    public static void encrypt(String key, String salt, String plainText) {
        try {

            // The preference key also serves as the PBKDF2 password; salt.getBytes() uses the
            // platform charset, so the same salt on a platform with a different default charset
            // would derive a different key.
            SecretKey secret = generateKey(key.toCharArray(), salt.getBytes());
            Cipher cipher = getCipher(algoCrypt, Cipher.ENCRYPT_MODE, secret);
            byte[] bytes = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            String value = Base64.encodeToString(bytes,  Base64.DEFAULT);

            // The stored entry name is PREF_KEY plus key, so key "token" is saved as "KEY_token".
            JNICore.INSTANCE.saveValueIntoPreferenceManager(PREF_KEY +key, value);

        } catch (CryptExceptions | NoSuchPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException | InvalidKeyException e) {
            Log.e(Crypt.class.getName(), "Encrypt Exception", e);
        }
    }

    // Uses an all-zero IV of the cipher's block size
    protected static Cipher getCipher(String algo, int mode, SecretKey secret)
            throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeyException {
        Cipher c = Cipher.getInstance(algo);
        // The IV length comes from the cipher, which is 16 bytes for AES. The same fixed IV is
        // used for every call, so with the same key and salt, identical plaintexts give identical
        // ciphertexts.
        c.init(mode, secret, new IvParameterSpec(new byte[c.getBlockSize()]));
        return c;
    }

    /**
     * Method to decrypt an encrypted preference value.
     *
     * @param key  the key the value was stored under
     * @param salt the salt used when encrypting
     * @return the decrypted value, or null if missing or on error
     */
    public static String decrypt(String key, String salt) {

            try {
                SecretKey secret = generateKey(key.toCharArray(), salt.getBytes());
                // A missing entry returns null without ever building the cipher.
                String value = JNICore.INSTANCE.getValueIntoPreferenceManager(PREF_KEY +key);
                if (value != null) {
                    byte[] bytes = Base64.decode(value, Base64.DEFAULT);
                    Cipher cipher = getCipher(algoCrypt, Cipher.DECRYPT_MODE, secret);
                    byte[] clearBytes = cipher.doFinal(bytes);
                    // Decoded with the platform default charset, while encrypt used UTF-8; both
                    // agree only when the default charset is UTF-8.
                    return new String(clearBytes);
                }
            } catch (CryptExceptions | NoSuchPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException | InvalidKeyException e) {
                Log.e(Crypt.class.getName(), "Decrypt Exception", e);
            }
        return null;
    }


    /*
     *  Method to generate a key a using PBKDF2 algorithm
     */
      public static SecretKey generateKey(char[] passphraseOrPin,   byte[] salt)
        throws CryptExceptions {

        SecretKeyFactory factory;
        try {
            factory = SecretKeyFactory.getInstance(keyAlgoCrypt);
        } catch (NoSuchAlgorithmException e) {
            Log.e(Crypt.class.getName(), "Generate Key NoSuchAlgorithmException", e);
            throw new CryptExceptions("Crypt generateKey error");
        }


        SecretKey key;
        // 1000 iterations and a 256-bit output, so the resulting key is AES-256.
        PBEKeySpec keySpec = new PBEKeySpec(passphraseOrPin, salt, 1000, 256);
        try {
            key = factory.generateSecret(keySpec);
        } catch (InvalidKeySpecException e) {
            Log.e(Crypt.class.getName(), "Generate Key InvalidKeySpecException", e);
            throw new CryptExceptions("Crypt generateKey error");
        }
        // Rewraps the PBKDF2 output bytes as an AES key so Cipher accepts it.
        SecretKey secret = new SecretKeySpec(key.getEncoded(), "AES");
        return secret;
    }
}
