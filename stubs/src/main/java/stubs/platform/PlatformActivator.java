/*
 * Stand-in for the gateway platform's bundles (stubs/): registers the services this plug-in looks up.
 * The device MAC, WAN IP and cloud address come from the framework properties gateway.mac,
 * gateway.wan.ip and gateway.cloud.address.
 */
package stubs.platform;

import com.huawei.smartgateway.deviceservice.interfaces.commonservice.ICommonService;
import com.huawei.smartgateway.deviceservice.interfaces.dnsservice.IDNSForwardService;
import com.huawei.smartgateway.deviceservice.interfaces.trafficmonitoringservice.ITrafficMonitoringService;
import com.huawei.smartgateway.deviceservice.interfaces.vpnservice.IVPNService;
import com.huawei.smarthome.api.storage.IStorageServiceManager;
import com.huawei.smarthome.api.storage.factory.IStorageFactory;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class PlatformActivator implements BundleActivator {

    @Override
    public void start(BundleContext context) {
        context.registerService(ICommonService.class, new CommonService(context.getProperty("gateway.mac"),
                context.getProperty("gateway.wan.ip"), context.getProperty("gateway.cloud.address")), null);
        context.registerService(new String[] {IStorageFactory.class.getName(), IStorageServiceManager.class.getName()},
                new StorageServices(), null);
        context.registerService(new String[] {IVPNService.class.getName(), IDNSForwardService.class.getName(),
                ITrafficMonitoringService.class.getName()}, new DeviceStandIn(), null);
    }

    @Override
    public void stop(BundleContext context) {
    }
}
