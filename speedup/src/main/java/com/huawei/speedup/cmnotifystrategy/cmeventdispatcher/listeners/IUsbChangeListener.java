/*
 * Receives parsed UsbEvent objects from UsbChangeEventHandler while that handler holds its lock.
 */
package com.huawei.speedup.cmnotifystrategy.cmeventdispatcher.listeners;

import com.huawei.speedup.bean.UsbEvent;

public interface IUsbChangeListener extends ICmEventListener {
    void onUsbChanged(UsbEvent event);
}
