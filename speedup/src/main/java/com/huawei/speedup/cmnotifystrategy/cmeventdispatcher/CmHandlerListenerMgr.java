/*
 * Holds the fixed mapping from each CM listener interface to the handler class that serves it,
 * filled once in a static initializer. CmEventCenter.registerCmListener checks containsListener
 * and then instantiates the class from getHandler. A listener interface missing here therefore
 * cannot have listeners registered.
 */
package com.huawei.speedup.cmnotifystrategy.cmeventdispatcher;

import com.huawei.speedup.cmnotifystrategy.cmeventdispatcher.handlers.ICmEventHandler;
import com.huawei.speedup.cmnotifystrategy.cmeventdispatcher.handlers.impls.LanDevOnlineEventHandler;
import com.huawei.speedup.cmnotifystrategy.cmeventdispatcher.handlers.impls.NotifyPackageEventHandler;
import com.huawei.speedup.cmnotifystrategy.cmeventdispatcher.handlers.impls.UsbChangeEventHandler;
import com.huawei.speedup.cmnotifystrategy.cmeventdispatcher.handlers.impls.WanIpChangeEventHandler;
import com.huawei.speedup.cmnotifystrategy.cmeventdispatcher.handlers.impls.WirelessOnlineEventHandler;
import com.huawei.speedup.cmnotifystrategy.cmeventdispatcher.listeners.ICmEventListener;
import com.huawei.speedup.cmnotifystrategy.cmeventdispatcher.listeners.ILanDevOnlineListener;
import com.huawei.speedup.cmnotifystrategy.cmeventdispatcher.listeners.INotifyPackageListener;
import com.huawei.speedup.cmnotifystrategy.cmeventdispatcher.listeners.IUsbChangeListener;
import com.huawei.speedup.cmnotifystrategy.cmeventdispatcher.listeners.IWanIpChangeListener;
import com.huawei.speedup.cmnotifystrategy.cmeventdispatcher.listeners.IWirelessOnlineListener;

import java.util.HashMap;
import java.util.Map;

/**
 * CM Handler and Listener Management
 *
 */
public class CmHandlerListenerMgr {
    /**
     * Five entries. Keys must be the exact interface that CmEventCenter derives from a listener,
     * since lookup uses the Class object and does not follow inheritance.
     */
    private static Map<Class<? extends ICmEventListener>, Class<? extends ICmEventHandler>> mapListenerHandlerType
        = new HashMap<Class<? extends ICmEventListener>, Class<? extends ICmEventHandler>>();
    
    static {
        // listener interface -> handler class
        mapListenerHandlerType.put(IWanIpChangeListener.class, WanIpChangeEventHandler.class);
        mapListenerHandlerType.put(IUsbChangeListener.class, UsbChangeEventHandler.class);
        mapListenerHandlerType.put(IWirelessOnlineListener.class, WirelessOnlineEventHandler.class);        
        mapListenerHandlerType.put(ILanDevOnlineListener.class, LanDevOnlineEventHandler.class);
        mapListenerHandlerType.put(INotifyPackageListener.class, NotifyPackageEventHandler.class);
    }

    public static boolean containsListener(
            Class<? extends ICmEventListener> listenerClazz) {
        return mapListenerHandlerType.containsKey(listenerClazz);
    }

    /**
     * Returns null for an unmapped interface, which is why the caller tests containsListener
     * first.
     */
    public static Class<? extends ICmEventHandler> getHandler(
            Class<? extends ICmEventListener> listenerClazz) {
        return mapListenerHandlerType.get(listenerClazz);
    }
}
