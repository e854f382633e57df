package com.huawei.speedup.bean;

/**
 * Wireless device change event.
 * <p>
 * public
 */
public class WirelessOnlineEvent {
    /**
     * Event of wireless device changed
     */
    private String Event;

    /**
     * MAC address of the device
     */
    private String MacAddr;

    /**
     * Holds the event name as received; nothing here checks it against CM_MSGEM_WIRELESSONLINE.
     */
    public String getEvent() {
        return Event;
    }

    public void setEvent(String event) {
        this.Event = event;
    }

    public String getMacAddr() {
        return MacAddr;
    }

    public void setMacAddr(String macAddr) {
        MacAddr = macAddr;
    }

}
