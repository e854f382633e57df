/* Stand-in for the gateway platform (stubs/): written from this project's callers, not the platform's code. */
package com.huawei.smartgateway.deviceservice.interfaces.commonservice;

public interface ICommonService {

    String getDeviceMAC();

    String getDeviceCloudAddress();

    String getDeviceInternetWANIP();
}
