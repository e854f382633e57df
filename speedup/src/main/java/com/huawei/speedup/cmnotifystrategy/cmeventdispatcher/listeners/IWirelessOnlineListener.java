/*
 * Receives each WirelessOnlineEvent parsed by WirelessOnlineEventHandler, once for every time it
 * is registered.
 */
package com.huawei.speedup.cmnotifystrategy.cmeventdispatcher.listeners;

import com.huawei.speedup.bean.WirelessOnlineEvent;

public interface IWirelessOnlineListener extends ICmEventListener{
    void onWirelessDeviceOnline(WirelessOnlineEvent event);
}
