/*
 * Carries one package notification: a numeric rule ID, the package body text, the client MAC, and
 * the source and destination addresses and ports with the protocol. Every field except the rule ID
 * is a string, and each setter stores its argument as given, with no parsing or checks.
 */
package com.huawei.speedup.bean;

/**
 * Notify package event.
 * <p>
 * public
 */
public class NotifyPackageEvent {

    /**
     * Rule ID
     */
    private int RuleID;

    /**
     * Package body
     */
    private String PackageBody;

    /**
     * Client MAC
     */
    private String MAC;

    /**
     * Source IP
     */
    private String SrcIP;

    /**
     * Source port
     */
    private String SrcPort;

    /**
     * Destination IP
     */
    private String DestIP;

    /**
     * Destination port
     */
    private String DestPort;

    /**
     * Protocol
     */
    private String Protocol;

    /**
     * The rule ID is a primitive int, so an event whose rule ID was never set reports 0 rather
     * than null.
     */
    public int getRuleID() {
        return RuleID;
    }

    public void setRuleID(int ruleID) {
        this.RuleID = ruleID;
    }

    public String getPackageBody() {
        return PackageBody;
    }

    public void setPackageBody(String packageBody) {
        this.PackageBody = packageBody;
    }

    public String getMAC() {
        return MAC;
    }

    public void setMAC(String mAC) {
        this.MAC = mAC;
    }

    public String getSrcIP() {
        return SrcIP;
    }

    public void setSrcIP(String srcIP) {
        this.SrcIP = srcIP;
    }

    /**
     * Ports are kept as text, such as "8080", and are never converted to numbers here.
     */
    public String getSrcPort() {
        return SrcPort;
    }

    public void setSrcPort(String srcPort) {
        this.SrcPort = srcPort;
    }

    public String getDestIP() {
        return DestIP;
    }

    public void setDestIP(String destIP) {
        this.DestIP = destIP;
    }

    public String getDestPort() {
        return DestPort;
    }

    public void setDestPort(String destPort) {
        this.DestPort = destPort;
    }

    public String getProtocol() {
        return Protocol;
    }

    public void setProtocol(String protocol) {
        this.Protocol = protocol;
    }

}
