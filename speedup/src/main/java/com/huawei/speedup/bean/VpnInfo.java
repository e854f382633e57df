/*
 * Gathers VPN connection settings: the LNS address, the destination port, the credentials, and a
 * mutable address list that the add and delete helpers edit in place.
 */
package com.huawei.speedup.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * setting VPN.
 * <p>
 * public
 */
public class VpnInfo {
    /**
     * VPN LNS IP address.
     */
    private String vpnLnsAddr;

    /**
     * VPN destination port.
     */
    private short vpnDestPort;

    /**
     * VPN user name.
     */
    private String userName;

    /**
     * VPN password.
     */
    private String password;

    /**
     * VPN address list.
     */
    private List<String> vpnAddressList = new ArrayList<String>();

    public String getVpnLnsAddr() {
        return vpnLnsAddr;
    }

    public void setVpnLnsAddr(String vpnLnsAddr) {
        this.vpnLnsAddr = vpnLnsAddr;
    }

    public short getVpnDestPort() {
        return vpnDestPort;
    }

    /**
     * The port is a Java short with a range of -32768 to 32767, so a port such as 50000 cast to
     * short is stored as -15536. A port that was never set reads as 0.
     */
    public void setVpnDestPort(short vpnDestPort) {
        this.vpnDestPort = vpnDestPort;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<String> getVpnAddressList() {
        return vpnAddressList;
    }

    public void setVpnAddressList(List<String> vpnAddressList) {
        this.vpnAddressList = vpnAddressList;
    }

    public boolean addVpnAddress(String vpnAddress) {
        return vpnAddressList.add(vpnAddress);
    }

    /**
     * Removes only the first matching entry; addVpnAddress allows duplicates.
     */
    public boolean delVpnAddress(String vpnAddress) {
        return vpnAddressList.remove(vpnAddress);
    }

    public boolean delVpnAddressAll() {
        return vpnAddressList.removeAll(vpnAddressList);
    }
}
