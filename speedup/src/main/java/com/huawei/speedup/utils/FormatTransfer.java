package com.huawei.speedup.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.huawei.speedup.bean.HttpRequestData;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class FormatTransfer
{
    /**
     * int to 4 bytes, big-endian
     */
    public static byte[] toHH(int n)
    {
        // Unsigned shifts plus the byte cast keep the low 8 bits of each part; for example 258
        // gives {0, 0, 1, 2}.
        return new byte[] {(byte)(n >>> 24), (byte)(n >>> 16), (byte)(n >>> 8), (byte)n};
    }

    /**
     * the first 4 bytes, big-endian, to int
     */
    public static int hBytesToInt(byte[] b)
    {
        // Masking with 0xFF stops negative bytes from sign-extending. Only b[0..3] are read, and
        // an array shorter than 4 throws ArrayIndexOutOfBoundsException. This is the inverse of
        // toHH.
        return ((b[0] & 0xFF) << 24) | ((b[1] & 0xFF) << 16) | ((b[2] & 0xFF) << 8) | (b[3] & 0xFF);
    }

    public static String bytesToString(byte[] b)
    {
        return new String(b, StandardCharsets.UTF_8);
    }

    /**
     * @return the value of key, null when the json, the key or the value is missing or invalid
     */
    public static String getStringFromJson(String json, String key)
    {
        JsonElement value = getValueFromJson(json, key);
        // getAsString also returns numbers and booleans as text.
        return null == value ? null : value.getAsString();
    }

    /**
     * @return the value of key, Integer.MAX_VALUE when it is missing or not an int
     */
    public static int getIntFromJson(String json, String key)
    {
        try
        {
            JsonElement value = getValueFromJson(json, key);
            // Integer.MAX_VALUE is the no-value marker, so a stored MAX_VALUE cannot be told apart
            // from a missing key. Text such as "abc" throws NumberFormatException and ends here as
            // well.
            return null == value ? Integer.MAX_VALUE : value.getAsInt();
        }
        catch (NumberFormatException e)
        {
            return Integer.MAX_VALUE;
        }
    }

    private static JsonElement getValueFromJson(String json, String key)
    {
        try
        {
            // Null or malformed json surfaces as a RuntimeException and, like a non-object root,
            // ends as null.
            JsonElement root = JsonParser.parseString(json);
            if (!root.isJsonObject())
            {
                return null;
            }
            JsonElement value = ((JsonObject)root).get(key);
            // Only primitives pass; nested objects, arrays and JSON null all come back as null.
            return null != value && value.isJsonPrimitive() ? value : null;
        }
        catch (RuntimeException e)
        {
            return null;
        }
    }

    public static String httpReqDataToJson(HttpRequestData data) throws IOException
    {
        return new Gson().toJson(data);
    }

    public static HttpRequestData jsonToHttpReqData(String json)
    {
        return new Gson().fromJson(json, HttpRequestData.class);
    }
}
