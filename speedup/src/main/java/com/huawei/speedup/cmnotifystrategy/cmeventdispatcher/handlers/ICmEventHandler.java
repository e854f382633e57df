/*
 * Contract for a handler bound to one event type: it parses that event's JSON and passes it to its
 * registered listeners.
 */
package com.huawei.speedup.cmnotifystrategy.cmeventdispatcher.handlers;

import com.huawei.speedup.cmnotifystrategy.cmeventdispatcher.listeners.ICmEventListener;

public interface ICmEventHandler {
    String getEventType();

    void dealwithEvent(String jsonStr);

    boolean addCmListener(ICmEventListener cmListener);

    boolean removeCmListener(ICmEventListener cmListener);
}
