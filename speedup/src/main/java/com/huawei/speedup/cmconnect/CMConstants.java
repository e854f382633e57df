package com.huawei.speedup.cmconnect;

/**
 * Constants of CMConnect module communication interface.
 * <p>
 * public
 */
public interface CMConstants {

    /**
     * Time Unit: Milliseconds...
     */
    int MILLISECOND = 1000;
    
    /**
     * Unit: Millisecond, default is 5s.
     */
    int CMCFG_TIME_OUT_DEFAULT = 5000 ;
    
    /**
     * About 24 days, long time pending wait for request. 
     */
    int CMCFG_TIME_OUT_NONE = Integer.MAX_VALUE;

    /**
     * Return Code: Success, Value: 0
     */
    int CM_RETURN_SUCESS = 0;

    /**
     * Default fail code, Value: 1
     */
    int DEFAULT_FAIL_CODE = 1;

    /**
     * Internal error: timeout, Value: 80001
     */
    int CM_RETURN_TIMEOUT = 80001;

    /**
     * Internal error: process error, Value: 80002
     */
    int CM_RETURN_PORCESS_ERR = 80002;

    /**
     * Message Event: Wan state changes
     */
    String CM_MSGEM_WANSTATECHANGE = "WAN_IP_CHANGE";

    /**
     * Message Event: USB device changes
     */
    String CM_MSGEM_USBCHANGE = "USB_DEV_ACTION";

    /**
     * Message Event: WLAN device online
     */
    String CM_MSGEM_WIRELESSONLINE = "WLAN_DEV_ONLINE";

    /**
     * Message Event: LAN device online
     */
    String CM_LAN_DEV_ONLINE = "LAN_DEV_ONLINE";

    /**
     * Message Event: notify package
     */
    String CM_NOTIFY_PACKAGE = "NOTIFY_PACKAGE";
    
    /**
     * Message Event: destination address traffic detected
     */
    String CM_MSGEM_TRAFFIC_DETECTED = "NOTIFY_DEST_ADDRESS_DETECTED";

    /**
     * Message Event: destination address traffic disappeared
     */
    String CM_MSGEM_TRAFFIC_DISAPPER = "NOTIFY_DEST_ADDRESS_DISAPPEAR";

    /**
     * Json Key: CM module message Eventframe
     */
    String CM_MSGEM_EVENT = "Event";

    /**
     * Json Key: CM module message request type
     */
    String CM_MSGEM_CMDTYPE = "CmdType";
    
    /**
     * Json Key: CmConnect configuration switch
     */
    String CM_CFG_SWITCH = "CfgSwitch";

    /**
     * Json Key: CM module message return status
     */
    String CM_MSGEM_STATUS = "Status";

    /**
     * Json Key: CM module message flow number
     */
    String CM_MSGEM_SEQUENCEID = "SequenceId";

    /**
     * Json Key: CM module message fail reason
     */
    String CM_MSGEM_FAIL_REASON = "FailReason";

    /**
     * Message string: Message format error
     */
    String ERROR_FORMAT = "Error Message Format.";

    /**
     * Message string: Message receiver error
     */
    String ERROR_RECEIVER = "Message receiver failed.";

    /**
     * Message string: Message process error
     */
    String ERROR_PROCESS = "Message processing failed.";

    /**
     * Message string: Reply message type mismatch
     */
    String ERROR_EVENT_TYPE = "Reply Message Type mismatch.";

    /**
     * Message string: inner exception occurred
     */
    String EXP_RETURN_MSG = "Inner exception occured, please contact technical staff to solve the problem";
}
