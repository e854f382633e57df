package com.huawei.speedup.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

public class MD5
{
    /**
     * @return 32 lowercase hex digits
     */
    public static String getMD5(String str)
    {
        try
        {
            // Hashing the UTF-8 bytes gives non-ASCII input the same digest on every platform.
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(digest);
        }
        catch (NoSuchAlgorithmException e)
        {
            // Every Java platform provides MD5, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }
}
