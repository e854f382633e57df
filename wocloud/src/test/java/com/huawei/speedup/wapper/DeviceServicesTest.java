package com.huawei.speedup.wapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.huawei.smartgateway.deviceservice.interfaces.vpnservice.IVPNService;
import com.huawei.smarthome.storage.wocloud.TestGateway;
import com.huawei.speedup.bean.DNSInfo;
import com.huawei.speedup.bean.VpnInfo;
import com.huawei.speedup.common.CommonEngine;
import com.huawei.speedup.configure.Configuration;
import com.huawei.speedup.log.Log;
import com.huawei.speedup.utils.FileOperate;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

import stubs.platform.DeviceStandIn;

/**
 * The gateway device services reached through JniWapper, VPN persistence, the log and bundle helpers.
 */
public class DeviceServicesTest
{
    /**
     * Context of the test gateway, which the engine is reset to after any test that re-initialises
     * it.
     */
    private static BundleContext context;

    private static DeviceStandIn device;

    @BeforeClass
    public static void startEngine() throws Exception
    {
        // The engine must be initialised with the gateway context before any JniWapper call can
        // reach a device service.
        context = TestGateway.start();
        CommonEngine.getInstance().init(context);
        device = (DeviceStandIn)context.getService(context.getServiceReference(IVPNService.class));
    }

    @Test
    public void deviceInformationComesFromTheCommonService()
    {
        assertEquals(TestGateway.MAC, JniWapper.getDeviceMAC());
        assertEquals(TestGateway.WAN_IP, JniWapper.getDeviceInternetWANIP());
        assertEquals("127.0.0.1", JniWapper.getDeviceCloudAddress());
    }

    @Test
    public void vpnIsSetUpWithItsDestinationsAndTakenDown()
    {
        VpnInfo vpn = vpn("secret", "192.0.2.7", "192.0.2.8");

        assertEquals(JniWapper.RET_SUCCESS, JniWapper.setUpVpn(vpn));
        assertEquals(JniWapper.RET_SUCCESS, JniWapper.addVpnDestAddress(vpn));
        // Connections are keyed by the LNS address set in vpn(), with the user name as the value.
        assertEquals("user", device.vpnConnections.get("198.51.100.1"));
        assertTrue(device.vpnDestAddresses.containsAll(Arrays.asList("192.0.2.7", "192.0.2.8")));

        // Destinations are removed before the connection is dropped, leaving both maps empty for
        // the other tests.
        assertEquals(JniWapper.RET_SUCCESS, JniWapper.delVpnDestAddress(vpn));
        assertEquals(JniWapper.RET_SUCCESS, JniWapper.disconnctVpn(vpn));
        assertTrue(device.vpnDestAddresses.isEmpty());
        assertTrue(device.vpnConnections.isEmpty());
    }

    @Test
    public void dnsForwardsAndTrafficMonitoringReachTheDevice()
    {
        DNSInfo dns = new DNSInfo();
        dns.setAimAddr("192.0.2.53");
        dns.addDNS("www.example.com");

        assertEquals(JniWapper.RET_SUCCESS, JniWapper.setDNSForwardList(dns));
        assertEquals(JniWapper.RET_SUCCESS, JniWapper.addTrafficMonitoringDestAddress(dns, "192.0.2.99"));
        assertEquals("192.0.2.53", device.dnsForwards.get("www.example.com"));
        assertEquals("192.0.2.99", device.trafficDestAddresses.get("www.example.com"));

        assertEquals(JniWapper.RET_SUCCESS, JniWapper.delDNSForwardList(dns));
        assertEquals(JniWapper.RET_SUCCESS, JniWapper.deleteTrafficMonitoringDestAddress(dns, "192.0.2.99"));
        assertTrue(device.dnsForwards.isEmpty());
        assertTrue(device.trafficDestAddresses.isEmpty());
    }

    @Test
    public void invalidInputFailsWithoutReachingTheDevice()
    {
        assertEquals(JniWapper.RET_FAIL, JniWapper.setUpVpn(vpn(null, "192.0.2.7")));
        assertEquals(JniWapper.RET_FAIL, JniWapper.addVpnDestAddress(vpn("secret")));
        assertEquals(JniWapper.RET_FAIL, JniWapper.setDNSForwardList(new DNSInfo()));
        assertEquals(JniWapper.RET_FAIL, JniWapper.addTrafficMonitoringDestAddress(new DNSInfo(), "192.0.2.99"));
        assertTrue(device.vpnConnections.isEmpty());
        assertTrue(device.vpnDestAddresses.isEmpty());
        assertTrue(device.dnsForwards.isEmpty());
        assertTrue(device.trafficDestAddresses.isEmpty());
    }

    @Test
    public void savedVpnListIsReadBackEncryptedFromTheDataArea()
    {
        VpnInfo vpn = vpn("secret", "192.0.2.7", "192.0.2.8");
        VPNOperateWapper.getInstance().saveVpnInfoToFile(vpn);
        // Before VPNFilePath is configured, saving stores nothing that getVpnInfos can read back.
        assertNull(VPNOperateWapper.getInstance().getVpnInfos());

        Configuration.getIntance().setValueByConfigName("VPNFilePath", "vpn.cfg");
        VPNOperateWapper.getInstance().saveVpnInfoToFile(vpn);
        // The file in the gateway's data area must not hold the destination in plain text, so the
        // list is stored encrypted.
        assertFalse(FileOperate.readContent(context.getDataFile("vpn.cfg")).contains("192.0.2.7"));

        // After clearVpnInfo, getVpnInfos is still expected to return the saved destinations, read
        // back from the file.
        VPNOperateWapper.getInstance().clearVpnInfo();
        assertEquals(vpn.getVpnAddressList(), VPNOperateWapper.getInstance().getVpnInfos().getVpnAddressList());
        // clearVpnConfig leaves no VPN info in memory.
        JniWapper.clearVpnConfig();
        assertNull(VPNOperateWapper.getInstance().getVpnInfoInMemory());
    }

    @Test
    public void logWritesItsLevelToTheBundleTempFolder() throws Exception
    {
        Log.init();
        Log.i("DeviceServicesTest", "info line");
        Log.d("DeviceServicesTest", "debug line");

        String log = FileOperate.readContent(new File(FileOperate.getBundleTempDir(), "wocloud.log.0"));
        assertTrue(log.contains("info line"));
        // The debug line is absent while the info line is written, so the log level sits above
        // debug.
        assertFalse(log.contains("debug line"));
    }

    @Test
    public void bundleDirAndResourcesOfTheInstalledBundle() throws Exception
    {
        // A manifest with Bundle-ManifestVersion 2 and a symbolic name is enough to install the
        // jar as a bundle, and it carries one resource entry.
        File jar = Files.createTempFile("resources", ".jar").toFile();
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().putValue("Bundle-ManifestVersion", "2");
        manifest.getMainAttributes().putValue("Bundle-SymbolicName", "resources");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest))
        {
            out.putNextEntry(new JarEntry("data/hello.txt"));
            out.write("hello".getBytes(StandardCharsets.UTF_8));
        }
        Bundle bundle = context.installBundle(jar.toURI().toString());
        bundle.start();
        // Re-initialising with the new bundle's context makes getBundledir and
        // getResourceByContext refer to that bundle.
        CommonEngine.getInstance().init(bundle.getBundleContext());
        try (InputStream in = CommonEngine.getResourceByContext("data/hello.txt"))
        {
            // The expected dir is the jar's parent path without its first character and with a
            // trailing slash, so /tmp becomes tmp/.
            assertEquals(jar.getParent().substring(1) + "/", CommonEngine.getBundledir());
            assertEquals("hello", new String(in.readAllBytes(), StandardCharsets.UTF_8));
            // A missing resource yields null rather than an exception.
            assertNull(CommonEngine.getResourceByContext("data/missing.txt"));
        }
        finally
        {
            // Restores the gateway context so later tests reach the test gateway again.
            CommonEngine.getInstance().init(context);
        }
    }

    /**
     * Builds a VpnInfo with a fixed LNS address, port 1701 and user. Only the password and
     * destinations vary, and passing no destinations gives an empty list.
     */
    private static VpnInfo vpn(String password, String... destinations)
    {
        VpnInfo vpn = new VpnInfo();
        vpn.setVpnLnsAddr("198.51.100.1");
        vpn.setVpnDestPort((short)1701);
        vpn.setUserName("user");
        vpn.setPassword(password);
        vpn.setVpnAddressList(Arrays.asList(destinations));
        return vpn;
    }
}
