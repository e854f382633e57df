package com.huawei.speedup.bean;

/**
 * USB event.
 * <p>
 * public
 */
public class UsbEvent {
    /**
     * Event:USB event
     */
    private String Event;

    /**
     * ActionType: Insert; Pull
     * MUST be declared same as service side!
     */
    private String ActionType;

    /**
     * DeviceType, USB device type, must declared same as service side
     */
    private String DevType;

    /**
     * DeviceID
     */
    private String DevId;

    /**
     * DeviceName
     */
    private String DevName;

    /**
     * MountPath
     */
    private String MountPath;

    public String getEvent() {
        return Event;
    }

    public void setEvent(String event) {
        this.Event = event;
    }

    public String getActionType() {
        return ActionType;
    }

    /**
     * Stored as free text; nothing here checks it against UsbActionType, so an undeclared value is
     * kept as is.
     */
    public void setActionType(String actionType) {
        this.ActionType = actionType;
    }

    public String getDevType() {
        return DevType;
    }

    /**
     * DevType is also a string; converting it to UsbDeviceType is left to the caller, who must
     * handle a null result.
     */
    public void setDevType(String devType) {
        this.DevType = devType;
    }

    public String getDevId() {
        return DevId;
    }

    public void setDevId(String devId) {
        this.DevId = devId;
    }

    public String getDevName() {
        return DevName;
    }

    public void setDevName(String devName) {
        this.DevName = devName;
    }

    public String getMountPath() {
        return MountPath;
    }

    public void setMountPath(String mountPath) {
        this.MountPath = mountPath;
    }

}
