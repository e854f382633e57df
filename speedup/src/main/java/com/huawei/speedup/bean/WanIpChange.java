/*
 * Describes a WAN address change event: the event name, the IPv4 address and mask, and the IPv6
 * address with its prefix length. All values are stored as strings without parsing.
 */
package com.huawei.speedup.bean;

/**
 * Wan change event.
 * <p>
 * public
 */
public class WanIpChange {
    /**
     * Event:Wan ip change
     */
    private String Event;

    /**
     * Wan IP address.
     */
    private String IpAddr;

    /**
     * Wan subnet mask.
     */
    private String SubnetMask;

    /**
     * Wan IPV6 address.
     */
    private String IpV6Addr;

    /**
     * Wan IPV6 prefix length.
     */
    private String PrefixLen;

    public String getEvent() {
        return Event;
    }

    public void setEvent(String event) {
        this.Event = event;
    }

    public String getIpAddr() {
        return IpAddr;
    }

    public void setIpAddr(String ipAddr) {
        this.IpAddr = ipAddr;
    }

    public String getSubnetMask() {
        return SubnetMask;
    }

    public void setSubnetMask(String subnetMask) {
        this.SubnetMask = subnetMask;
    }

    public String getIpV6Addr() {
        return IpV6Addr;
    }

    public void setIpV6Addr(String ipV6Addr) {
        IpV6Addr = ipV6Addr;
    }

    /**
     * The prefix length is text, such as "64", so it is not checked against the 0 to 128 range of
     * IPv6 prefixes.
     */
    public String getPrefixLen() {
        return PrefixLen;
    }

    public void setPrefixLen(String prefixLen) {
        this.PrefixLen = prefixLen;
    }

}
