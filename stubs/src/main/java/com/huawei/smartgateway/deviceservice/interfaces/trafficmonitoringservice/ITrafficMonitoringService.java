/* Stand-in for the gateway platform (stubs/): written from this project's callers, not the platform's code. */
package com.huawei.smartgateway.deviceservice.interfaces.trafficmonitoringservice;

public interface ITrafficMonitoringService {

    int addTrafficMonitoringDestAddress(String[] dnsList, String destAddr);

    int deleteTrafficMonitoringDestAddress(String[] dnsList, String destAddr);
}
