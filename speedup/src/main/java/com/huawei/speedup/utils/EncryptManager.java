package com.huawei.speedup.utils;

import com.huawei.speedup.log.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC with a random IV; the cipher text is the hex of IV and encrypted bytes.
 */
public class EncryptManager
{
    private static final String TAG = EncryptManager.class.getSimpleName();

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private static final int IV_LENGTH = 16;

    /**
     * @return the cipher text, null when encryption fails
     */
    public static String encryptNoExpt(String plain, String key)
    {
        try
        {
            byte[] iv = new byte[IV_LENGTH];
            // A fresh IV per call makes the same plain text encrypt differently each time.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, toKey(key), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            // The first 32 hex characters are the IV. A 5-byte plain text pads to 16 bytes, giving
            // 64 hex characters in all.
            return HexFormat.of().formatHex(ArrayUtil.concat(iv, encrypted));
        }
        catch (Exception e)
        {
            Log.e(TAG, "encrypt failed");
            return null;
        }
    }

    /**
     * @return the plain text, null when decryption fails
     */
    public static String decryptNoExpt(String cipherText, String key)
    {
        try
        {
            // Non-hex input, or data shorter than the IV (copyOfRange then throws), returns null.
            byte[] data = HexFormat.of().parseHex(cipherText);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, toKey(key), new IvParameterSpec(Arrays.copyOf(data, IV_LENGTH)));
            return new String(cipher.doFinal(Arrays.copyOfRange(data, IV_LENGTH, data.length)), StandardCharsets.UTF_8);
        }
        catch (Exception e)
        {
            Log.e(TAG, "decrypt failed");
            return null;
        }
    }

    private static SecretKeySpec toKey(String key) throws Exception
    {
        // SHA-256 turns a key string of any length into 32 bytes, so AES uses a 256-bit key.
        return new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), "AES");
    }
}
