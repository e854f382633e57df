/*
 * Pairs a target address with a mutable list of DNS server strings, which the add and delete
 * helpers edit in place.
 */
package com.huawei.speedup.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * DNS bean info.
 * <p>
 * public
 */
public class DNSInfo {
    private String aimAddr;

    private List<String> dnsList = new ArrayList<String>();

    public String getAimAddr() {
        return aimAddr;
    }

    public void setAimAddr(String aimAddr) {
        this.aimAddr = aimAddr;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<String> getDnsList() {
        return dnsList;
    }

    public void setDnsList(List<String> dnsList) {
        this.dnsList = dnsList;
    }

    public boolean addDNS(String dns) {
        return dnsList.add(dns);
    }

    public boolean delDNS(String dns) {
        return dnsList.remove(dns);
    }

    /**
     * Empties the list by passing it to its own removeAll and returns that call's result.
     */
    public boolean delDNSAll() {
        return dnsList.removeAll(dnsList);
    }
}
