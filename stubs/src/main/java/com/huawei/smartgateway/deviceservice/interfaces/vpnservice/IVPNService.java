/* Stand-in for the gateway platform (stubs/): written from this project's callers, not the platform's code. */
package com.huawei.smartgateway.deviceservice.interfaces.vpnservice;

public interface IVPNService {

    int setupVpn(String lnsAddr, short destPort, String userName, String password);

    int disconnectVpn(String lnsAddr, String userName, String password);

    int addVpnDestAddress(String[] destAddresses, String lnsAddr, String userName, String password);

    int deleteVpnDestAddress(String[] destAddresses, String lnsAddr, String userName, String password);
}
