/* Stand-in for the gateway device's VPN, DNS forwarding and traffic monitoring (stubs/): keeps what it is given, answers 0. */
package stubs.platform;

import com.huawei.smartgateway.deviceservice.interfaces.dnsservice.IDNSForwardService;
import com.huawei.smartgateway.deviceservice.interfaces.trafficmonitoringservice.ITrafficMonitoringService;
import com.huawei.smartgateway.deviceservice.interfaces.vpnservice.IVPNService;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceStandIn implements IVPNService, IDNSForwardService, ITrafficMonitoringService {

    /** LNS address to user name of each VPN set up. */
    public final Map<String, String> vpnConnections = new ConcurrentHashMap<String, String>();

    public final Set<String> vpnDestAddresses = ConcurrentHashMap.newKeySet();

    /** DNS server to the address it forwards to. */
    public final Map<String, String> dnsForwards = new ConcurrentHashMap<String, String>();

    /** Monitored address to its destination. */
    public final Map<String, String> trafficDestAddresses = new ConcurrentHashMap<String, String>();

    @Override
    public int setupVpn(String lnsAddr, short destPort, String userName, String password) {
        vpnConnections.put(lnsAddr, userName);
        return 0;
    }

    @Override
    public int disconnectVpn(String lnsAddr, String userName, String password) {
        vpnConnections.remove(lnsAddr);
        return 0;
    }

    @Override
    public int addVpnDestAddress(String[] destAddresses, String lnsAddr, String userName, String password) {
        vpnDestAddresses.addAll(Set.of(destAddresses));
        return 0;
    }

    @Override
    public int deleteVpnDestAddress(String[] destAddresses, String lnsAddr, String userName, String password) {
        vpnDestAddresses.removeAll(Set.of(destAddresses));
        return 0;
    }

    @Override
    public int addDnsForward(String[] dnsList, String aimAddr) {
        for (String dns : dnsList) {
            dnsForwards.put(dns, aimAddr);
        }
        return 0;
    }

    @Override
    public int deleteDnsForward(String[] dnsList) {
        for (String dns : dnsList) {
            dnsForwards.remove(dns);
        }
        return 0;
    }

    @Override
    public int addTrafficMonitoringDestAddress(String[] dnsList, String destAddr) {
        for (String dns : dnsList) {
            trafficDestAddresses.put(dns, destAddr);
        }
        return 0;
    }

    @Override
    public int deleteTrafficMonitoringDestAddress(String[] dnsList, String destAddr) {
        for (String dns : dnsList) {
            trafficDestAddresses.remove(dns);
        }
        return 0;
    }
}
