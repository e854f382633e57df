/*
 * Wraps a single mutable list of VPN address strings; the getter returns the live list and the
 * setter replaces it.
 */
package com.huawei.speedup.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * VPN list.
 * <p>
 * public
 */
public class VpnList {
    private List<String> vpnAddressList = new ArrayList<String>();

    public List<String> getVpnAddressList() {
        return vpnAddressList;
    }

    public void setVpnAddressList(List<String> vpnAddressList) {
        this.vpnAddressList = vpnAddressList;
    }

}
