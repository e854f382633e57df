/*
 * Holds the string fields of one service registration exchange, from the server address and
 * interval to the challenge and check codes. Every setter stores its argument unchanged, so no
 * value is validated or converted here, and an unset field reads back as null.
 */
package com.huawei.speedup.bean;

/**
 * Registry service request.
 * <p>
 * public
 */
public class RegistryBean {
    /**
     * Registry Result
     */
    private String Result;

    /**
     * Registry Service Name
     */
    private String ServiceName;

    /**
     * Registry server IP
     */
    private String ServerIP;

    /**
     * Registry Interval
     */
    private String Interval;

    /**
     * Registry Challenge Code
     */
    private String ChallengeCode;

    /**
     * Registry RPCMethod
     */
    private String RPCMethod;

    /**
     * Registry Service MAC
     */
    private String MAC;

    /**
     * Registry Service Code
     */
    private String CheckServiceCode;

    public String getCheckServiceCode() {
        return CheckServiceCode;
    }

    public void setCheckServiceCode(String checkServiceCode) {
        this.CheckServiceCode = checkServiceCode;
    }

    public String getMAC() {
        return MAC;
    }

    public void setMAC(String mAC) {
        this.MAC = mAC;
    }

    public String getRPCMethod() {
        return RPCMethod;
    }

    public void setRPCMethod(String rPCMethod) {
        this.RPCMethod = rPCMethod;
    }

    public String getResult() {
        return Result;
    }

    public void setResult(String result) {
        this.Result = result;
    }

    public String getServiceName() {
        return ServiceName;
    }

    public void setServiceName(String serviceName) {
        this.ServiceName = serviceName;
    }

    public String getChallengeCode() {
        return ChallengeCode;
    }

    public void setChallengeCode(String challengeCode) {
        this.ChallengeCode = challengeCode;
    }

    /**
     * The interval is text, such as "30", and no unit or numeric range is applied to it here.
     */
    public String getInterval() {
        return Interval;
    }

    public void setInterval(String interval) {
        this.Interval = interval;
    }

    /**
     * The server IP is not checked for format; any string, including an empty one, is kept.
     */
    public String getServerIP() {
        return ServerIP;
    }

    public void setServerIP(String serverIP) {
        this.ServerIP = serverIP;
    }
}
