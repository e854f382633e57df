package com.huawei.speedup.cmnotifystrategy.cmeventdispatcher.listeners;

import com.huawei.speedup.bean.LanDevOnlineEvent;
import com.huawei.speedup.cmnotifystrategy.cmeventdispatcher.handlers.ICmEventHandler;

public interface ILanDevOnlineListener extends ICmEventHandler {
    void onLanDevOnline(LanDevOnlineEvent event);
}
