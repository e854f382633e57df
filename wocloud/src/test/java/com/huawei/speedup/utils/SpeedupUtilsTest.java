/*
 * Checks the framing, JSON lookup, MD5 and cipher helpers that the speedup connection code relies
 * on. Each test builds its own input and asserts exact outputs, so the tests share no state and
 * need no order.
 */
package com.huawei.speedup.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.huawei.speedup.connect.impl.ConnectMessage;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

public class SpeedupUtilsTest
{
    @Test
    public void frameHeaderIsTheBigEndianLengthOfTheBody()
    {
        // 70000 needs more than two bytes, so the header uses all four: 70000 = 0x00011170, giving
        // 0, 1, 0x11, 0x70, most significant byte first.
        byte[] body = new byte[70000];
        byte[] frame = new ConnectMessage(body).toByteArray();

        assertArrayEquals(new byte[] {0, 1, 0x11, 0x70}, Arrays.copyOf(frame, 4));
        assertEquals(4 + body.length, frame.length);
        assertEquals(70000, ConnectMessage.getMessageLength(Arrays.copyOf(frame, 4)));
        // A negative value survives the toHH and hBytesToInt round trip, so the sign is kept.
        assertEquals(-2, FormatTransfer.hBytesToInt(FormatTransfer.toHH(-2)));
    }

    @Test
    public void jsonLookupsOfMissingKeysValuesOrJson()
    {
        String json = "{\"RPCMethod\":\"Boot\",\"ID\":12,\"Result\":null,\"Data\":{\"a\":1}}";

        assertEquals("Boot", FormatTransfer.getStringFromJson(json, "RPCMethod"));
        // A number comes back as its text, while an absent key, a null, an object value or
        // unparseable text all give null.
        assertEquals("12", FormatTransfer.getStringFromJson(json, "ID"));
        assertNull(FormatTransfer.getStringFromJson(json, "Event"));
        assertNull(FormatTransfer.getStringFromJson(json, "Result"));
        assertNull(FormatTransfer.getStringFromJson(json, "Data"));
        assertNull(FormatTransfer.getStringFromJson("not json {", "Event"));
        assertEquals(12, FormatTransfer.getIntFromJson(json, "ID"));
        // Integer.MAX_VALUE is returned both for a missing key and for a non-numeric value.
        assertEquals(Integer.MAX_VALUE, FormatTransfer.getIntFromJson(json, "Missing"));
        assertEquals(Integer.MAX_VALUE, FormatTransfer.getIntFromJson(json, "RPCMethod"));

        // A message without an ID parses to ID 0 and takes its type from RPCMethod.
        ConnectMessage withoutId = new ConnectMessage("{\"RPCMethod\":\"Boot\"}".getBytes(StandardCharsets.UTF_8));
        assertEquals(0, withoutId.getMsgID());
        assertEquals("Boot", withoutId.getMsgtype());
    }

    @Test
    public void md5IsThirtyTwoLowercaseHexDigits()
    {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5.getMD5(""));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.getMD5("abc"));
    }

    @Test
    public void cipherRoundTripAndWrongKey()
    {
        String key = MD5.getMD5("key");
        String cipher = EncryptManager.encryptNoExpt("com.huawei.smarthome.storage.wocloud", key);

        // Ciphertext is lowercase hex only, so stripping every other character leaves it
        // unchanged.
        assertEquals(cipher, cipher.replaceAll("[^0-9a-f]", ""));
        assertNotEquals("com.huawei.smarthome.storage.wocloud", cipher);
        assertEquals("com.huawei.smarthome.storage.wocloud", EncryptManager.decryptNoExpt(cipher, key));
        // A wrong key need not fail, only give something other than the plaintext, while input
        // that is not hex gives null.
        assertNotEquals("com.huawei.smarthome.storage.wocloud", EncryptManager.decryptNoExpt(cipher, MD5.getMD5("other")));
        assertNull(EncryptManager.decryptNoExpt("not hex", key));
    }
}
