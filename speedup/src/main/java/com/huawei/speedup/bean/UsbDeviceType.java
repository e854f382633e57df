package com.huawei.speedup.bean;

/**
 * usb device type
 * <p>
 * public
 */
public enum UsbDeviceType {
    /**
     * USB device types with their codes
     */
    USB_SERIAL(1), USB_CDC_ACM(2), USB_HID(4), USB_STORAGE(8);

    private int usbDevCode = 0;

    /**
     * set dev code
     *
     * @param usbDeviceCode USB dev type.
     */
    UsbDeviceType(int usbDeviceCode) {
        this.usbDevCode = usbDeviceCode;
    }

    public int getUsbDevCode() {
        return usbDevCode;
    }

    /**
     * get Dev type by code
     *
     * @param code dev code
     * @return UsbDeviceType
     */
    public static UsbDeviceType getUsbDeviceTypeByCode(int code) {

        for (UsbDeviceType type : UsbDeviceType.values()) {
            if (type.getUsbDevCode() == code) {
                return type;
            }
        }
        // Any code not listed gives null, including a combined value such as 3 (1 | 2), because
        // only exact matches count.
        return null;
    }

}
