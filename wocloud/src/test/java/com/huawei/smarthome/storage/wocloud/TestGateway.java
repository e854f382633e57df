/*
 * Boots an embedded Felix OSGi framework whose launch properties carry the gateway MAC, WAN
 * address and cloud address, then starts the platform activator on its system bundle context. It
 * also provides helpers that the tests share. One starts a local cloud server for a given service
 * code. The others poll a condition until it holds or a deadline passes. Each start call builds a
 * separate framework with its own temporary storage directory.
 */
package com.huawei.smarthome.storage.wocloud;

import static org.junit.Assert.fail;

import com.huawei.speedup.register.impl.BunRegister;

import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.apache.felix.framework.FrameworkFactory;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

import stubs.cloud.StubCloud;
import stubs.platform.PlatformActivator;

/**
 * An embedded Felix framework holding the gateway platform stand-in, and the stand-in cloud on loopback.
 */
public class TestGateway
{
    public static final String MAC = "0A1B2C3D4E5F";

    public static final String WAN_IP = "127.0.0.1";

    public static BundleContext start() throws Exception
    {
        Map<String, String> config = new HashMap<String, String>();
        // A fresh temporary directory for every call keeps one framework's cache from being reused
        // by the next.
        config.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("felix").toString());
        config.put("gateway.mac", MAC);
        config.put("gateway.wan.ip", WAN_IP);
        config.put("gateway.cloud.address", "127.0.0.1");
        Framework framework = new FrameworkFactory().newFramework(config);
        framework.start();
        // The activator runs directly on the system bundle context rather than being installed as
        // a bundle, and it has finished starting before the context is handed back.
        new PlatformActivator().start(framework.getBundleContext());
        return framework.getBundleContext();
    }

    public static StubCloud startCloud(String serviceCode) throws Exception
    {
        Properties settings = new Properties();
        settings.setProperty("serviceCode", serviceCode);
        // Each cloud gets its own empty data directory, so files from an earlier cloud are never
        // seen.
        settings.setProperty("dataDir", Files.createTempDirectory("wocloud").toString());
        StubCloud cloud = new StubCloud(settings);
        cloud.start();
        return cloud;
    }

    public static void awaitOnline() throws InterruptedException
    {
        // Polls every 50 ms for up to 20 seconds. The state is compared by identity against the
        // ONLINE_STATE object, not with equals.
        await("online", () -> BunRegister.getInstance().getState() == BunRegister.getInstance().getONLINE_STATE(), 20000);
    }

    public static void await(String what, BooleanSupplier condition, long millis) throws InterruptedException
    {
        // The condition is tested before the deadline, so a condition that is already true returns
        // without sleeping. On timeout, fail throws an AssertionError, and that is what ends the
        // loop. For example, millis 300 allows about six 50 ms sleeps before the deadline check
        // fails.
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean())
        {
            if (System.currentTimeMillis() > end)
            {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }
}
