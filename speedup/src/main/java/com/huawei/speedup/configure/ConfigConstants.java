/*
 * Shared keys and defaults for the speedup module. Configuration uses the property names to look
 * values up in config.properties. The same set holds the default logger settings, the event topic
 * for WAN state changes, and the message-ID limits and key separator that ConnectMessage and
 * NetManager use to build and bound TCP message IDs.
 */
package com.huawei.speedup.configure;

public interface ConfigConstants
{
    public static final String LOG_LEVEL = "loglevel";
    public static final String LOG_FILE = "logFile";
    public static final String LOG_FILE_SIZE = "logSize";
    public static final String SERVER_NAME = "serviceName";
    public static final String SERVER_CODE = "serverCode";
    public static final String CLOUD_ADDR = "cloudAddr";
    public static final String CLOUD_PORT = "cloudPort";
    public static final String DNS_FORWARD_IP = "DNSForwardIp";
    public static final String DNS_FILE_BUNDLE_PATH = "DNSFileBundlePath";
    public static final String DNS_FILE_PATH = "DNSFilePath";
    public static final String FLASH_STORAGE = "flashStorage";
    public static final String VPN_FILE_BUNDLE_PATH = "VPNFileBundlePath";
    public static final String VPN_FILE_PATH = "VPNFilePath";
    public static final String DEST_FILE_BUNDLE_PATH = "DestFileBundlePath";
    public static final String DEST_FILE_PATH = "DestFilePath";
    public static final String SEPPDUP_SERVICEID_KEY = "speedupServiceID";
    public static final String SEPPDUP_SPEEDVALUE_KEY = "speedupSpeed";
    public static final String DEFAULT_CONFIG = "config.properties";
    public static final String DEFAULT_LOGGER_NAME = "SpeedUp";
    public static final String DEFAULT_LOG_FILE = "/var/osgi/speedup/speedup.log";
    public static final String WAN_CHANGE_EVENT = "com/huawei/smartgateway/deviceservice/event/wanstatechange";
    public static final String DEBUGSWITCH = "debugSwitch";
    public static final String SWITCH_TRUE = "true";
    public static final String SWITCH_FALSE = "false";
    public static final boolean DEFAULT_SIM_FLAG = false;
    
    public static final int DEFAULT_LOG_FILE_SIZE = 300;
    public static final int KB = 1024;
    public static final int DEFAULT_LOG_LEVEL = 2;
    public static final int MILLISECOND = 1000;
    
    /**
     * Message IDs run from this default up to MESSAGEID_MAX. An ID equal to the default makes
     * ConnectMessage.getTCPKeyFromMsg fall back to the register state's class name instead of the
     * message type.
     */
    public static final int MESSAGEID_DEFAULT = 0;
    public static final int MESSAGEID_MAX = Integer.MAX_VALUE;
    public static final String MESSAGE_ID = "ID";
    /**
     * Joins the message type, or the state class name, to the message ID to form the key that
     * matches replies to waiting requests; for example, type "Query" with ID 5 gives "Query_5".
     */
    public static final String TCPMSG_SPLIT = "_";
}
