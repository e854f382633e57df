/* Stand-in for the gateway platform (stubs/): written from this project's callers, not the platform's code. */
package com.huawei.smartgateway.deviceservice.interfaces.dnsservice;

public interface IDNSForwardService {

    int addDnsForward(String[] dnsList, String aimAddr);

    int deleteDnsForward(String[] dnsList);
}
