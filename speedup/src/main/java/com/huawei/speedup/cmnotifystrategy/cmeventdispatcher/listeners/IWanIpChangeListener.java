/*
 * Receives each WanIpChange that WanIpChangeEventHandler parses from its JSON input.
 */
package com.huawei.speedup.cmnotifystrategy.cmeventdispatcher.listeners;

import com.huawei.speedup.bean.WanIpChange;

public interface IWanIpChangeListener extends ICmEventListener {
    void onWanIpChanged(WanIpChange event);
}
