package com.huawei.speedup.wapper;

import com.huawei.speedup.utils.EncryptManager;
import com.huawei.speedup.utils.MD5;

/**
 * AES of the speedup config files
 */
public class AESWapper {

    /**
     * The key is the MD5 hex of a fixed string, so it is the same on every start and files written
     * earlier remain decryptable.
     */
    private static final String KEY = MD5.getMD5("speedup.config.file");

    public static String encrypt(String plain) {
        return EncryptManager.encryptNoExpt(plain, KEY);
    }

    public static String decrypt(String cipher) {
        return EncryptManager.decryptNoExpt(cipher, KEY);
    }
}
