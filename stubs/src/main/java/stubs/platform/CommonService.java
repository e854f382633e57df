/* Stand-in for the gateway's common device service (stubs/): answers from settings. */
package stubs.platform;

import com.huawei.smartgateway.deviceservice.interfaces.commonservice.ICommonService;

public class CommonService implements ICommonService {

    private final String mac;

    private final String wanIp;

    private final String cloudAddress;

    public CommonService(String mac, String wanIp, String cloudAddress) {
        this.mac = mac;
        this.wanIp = wanIp;
        this.cloudAddress = cloudAddress;
    }

    @Override
    public String getDeviceMAC() {
        return mac;
    }

    @Override
    public String getDeviceCloudAddress() {
        return cloudAddress;
    }

    @Override
    public String getDeviceInternetWANIP() {
        return wanIp;
    }
}
