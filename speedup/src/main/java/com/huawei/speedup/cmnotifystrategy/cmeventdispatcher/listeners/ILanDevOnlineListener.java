/*
 * Receives each LanDevOnlineEvent parsed by LanDevOnlineEventHandler, once per registration.
 */
package com.huawei.speedup.cmnotifystrategy.cmeventdispatcher.listeners;

import com.huawei.speedup.bean.LanDevOnlineEvent;

public interface ILanDevOnlineListener extends ICmEventListener {
    void onLanDevOnline(LanDevOnlineEvent event);
}
