package com.huawei.speedup.utils;

public class ArrayUtil
{
    public static boolean isStringValid(String str)
    {
        // An empty string counts as invalid.
        return null != str && !str.isEmpty();
    }

    public static boolean isByteArrayValid(byte[] array)
    {
        return null != array && 0 != array.length;
    }

    public static byte[] concat(byte[] first, byte[] second)
    {
        // first comes before second; e.g. lengths 16 and 32 give 48 bytes.
        byte[] result = new byte[first.length + second.length];
        System.arraycopy(first, 0, result, 0, first.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }
}
