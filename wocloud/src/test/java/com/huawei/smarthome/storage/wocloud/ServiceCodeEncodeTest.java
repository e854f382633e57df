/*
 * Captures what ServiceCodeEncode.main prints and checks that Configuration, given that text as
 * the server code for the same service name, gives the service name back as the service code.
 */
package com.huawei.smarthome.storage.wocloud;

import static org.junit.Assert.assertEquals;

import com.huawei.speedup.configure.ConfigConstants;
import com.huawei.speedup.configure.Configuration;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ServiceCodeEncodeTest
{
    @Test
    public void printedServerCodeDecryptsToTheServiceCode()
    {
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is swapped for a buffer and restored in the finally block even if main
        // throws, so later tests print to the console again.
        System.setOut(new PrintStream(printed));
        try
        {
            ServiceCodeEncode.main(new String[0]);
        }
        finally
        {
            System.setOut(console);
        }

        Configuration config = Configuration.getIntance();
        config.setValueByConfigName(ConfigConstants.SERVER_NAME, "com.huawei.smarthome.storage.wocloud");
        // trim drops the line break that println adds, leaving only the encoded code.
        config.setValueByConfigName(ConfigConstants.SERVER_CODE, printed.toString().trim());
        config.init(ConfigConstants.DEFAULT_CONFIG);
        assertEquals("com.huawei.smarthome.storage.wocloud", config.getServiceCode());
    }
}
