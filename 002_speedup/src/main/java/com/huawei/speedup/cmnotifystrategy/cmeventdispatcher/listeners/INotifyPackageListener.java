package com.huawei.speedup.cmnotifystrategy.cmeventdispatcher.listeners;

import com.huawei.speedup.bean.NotifyPackageEvent;
import com.huawei.speedup.cmnotifystrategy.cmeventdispatcher.handlers.ICmEventHandler;

public interface INotifyPackageListener extends ICmEventHandler {
    void onNotifyPackage(NotifyPackageEvent event);
}
