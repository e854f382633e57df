package com.huawei.speedup.bean;

/**
 * usb device action type
 * <p>
 * public
 */
public enum UsbActionType {

    /**
     * USB_DEV_INSERT: insert device
     * USB_DEV_PULL: pull out device
     * MUST be declared same as service side!
     */
    USB_DEV_INSERT, USB_DEV_PULL
}
