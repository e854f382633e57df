package com.huawei.speedup.bean;

/**
 * LAN device online event.
 * <p>
 * public
 */
public class LanDevOnlineEvent {
    /**
     * MAC address of the device
     */
    private String MacAddr;

    public String getMacAddr() {
        return MacAddr;
    }

    /**
     * Stores the value as given; no format check is made on the MAC string.
     */
    public void setMacAddr(String macAddr) {
        MacAddr = macAddr;
    }
}
