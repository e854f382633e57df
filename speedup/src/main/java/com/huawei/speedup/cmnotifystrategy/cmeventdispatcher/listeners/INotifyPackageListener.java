/*
 * Receives each NotifyPackageEvent that NotifyPackageEventHandler parses, called on the
 * dispatching thread.
 */
package com.huawei.speedup.cmnotifystrategy.cmeventdispatcher.listeners;

import com.huawei.speedup.bean.NotifyPackageEvent;

public interface INotifyPackageListener extends ICmEventListener {
    void onNotifyPackage(NotifyPackageEvent event);
}
